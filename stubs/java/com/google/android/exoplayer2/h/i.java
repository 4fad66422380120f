// Stand-in for the media-player library's progressive media source (shrunk name).
package com.google.android.exoplayer2.h;

import android.net.Uri;

import com.google.android.exoplayer2.k.g;

public final class i {
    public static class a {
        private final g.a dataSourceFactory;

        public a(g.a dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public a_2 a(Uri uri) {
            return new a_2(dataSourceFactory, uri);
        }
    }
}
