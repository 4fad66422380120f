// Stand-in for the media-player library's track selector (shrunk name).
package com.google.android.exoplayer2.j;

public class c {
    public c(a.a_2 trackSelectionFactory) {
    }
}
