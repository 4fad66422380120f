// Stand-in for the media-player library's timeline (shrunk name).
package com.google.android.exoplayer2;

public class af {
}
