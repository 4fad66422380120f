// Stand-in for the media-player library's DASH media source (shrunk name): the player reads the
// manifest address through the manifest factory's data source, as for a progressive source; no
// manifest is parsed.
package com.google.android.exoplayer2.h.c;

import com.google.android.exoplayer2.h.i;

public final class d {
    public static final class c extends i.a {
        /**
         * The chunk source factory is ignored, unlike the library's.
         */
        public c(g.a chunkSourceFactory, com.google.android.exoplayer2.k.g.a manifestDataSourceFactory) {
            super(manifestDataSourceFactory);
        }
    }
}
