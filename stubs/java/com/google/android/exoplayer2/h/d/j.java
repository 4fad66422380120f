// Stand-in for the media-player library's HLS media source (shrunk name): the player reads the
// playlist address through the factory's data source; no playlist is parsed.
package com.google.android.exoplayer2.h.d;

import android.net.Uri;

import com.google.android.exoplayer2.h.a_2;
import com.google.android.exoplayer2.k.g;

public final class j {
    public static final class a {
        private final g.a dataSourceFactory;

        public a(g.a dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public a_2 a(Uri uri) {
            return new a_2(dataSourceFactory, uri);
        }
    }
}
