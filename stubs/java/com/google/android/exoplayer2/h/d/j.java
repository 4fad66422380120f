// Stand-in for the media-player library's HLS media source (shrunk name): the player reads the
// playlist address through the factory's data source, as for a progressive source; no playlist
// is parsed.
package com.google.android.exoplayer2.h.d;

import com.google.android.exoplayer2.h.i;
import com.google.android.exoplayer2.k.g;

public final class j {
    public static final class a extends i.a {
        public a(g.a dataSourceFactory) {
            super(dataSourceFactory);
        }
    }
}
