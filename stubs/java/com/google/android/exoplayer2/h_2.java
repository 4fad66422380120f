// Stand-in for the media-player library's playback error (shrunk name).
package com.google.android.exoplayer2;

public class h_2 extends Exception {
    public h_2(String message) {
        super(message);
    }
}
