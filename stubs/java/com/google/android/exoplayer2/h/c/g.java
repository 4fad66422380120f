// Stand-in for the media-player library's DASH chunk source (shrunk name).
package com.google.android.exoplayer2.h.c;

public final class g {
    public static final class a {
        public a(com.google.android.exoplayer2.k.g.a dataSourceFactory) {
        }
    }
}
