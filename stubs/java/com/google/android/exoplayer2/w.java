// Stand-in for the media-player library's playback parameters (shrunk name).
package com.google.android.exoplayer2;

public class w {
    /** The pitch. */
    public float c = 1f;
}
