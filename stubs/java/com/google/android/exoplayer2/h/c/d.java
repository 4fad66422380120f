// Stand-in for the media-player library's DASH media source (shrunk name): the player reads the
// manifest address through the manifest factory's data source; no manifest is parsed.
package com.google.android.exoplayer2.h.c;

import android.net.Uri;

import com.google.android.exoplayer2.h.a_2;

public final class d {
    public static final class c {
        private final com.google.android.exoplayer2.k.g.a manifestDataSourceFactory;

        public c(g.a chunkSourceFactory, com.google.android.exoplayer2.k.g.a manifestDataSourceFactory) {
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public a_2 a(Uri uri) {
            return new a_2(manifestDataSourceFactory, uri);
        }
    }
}
