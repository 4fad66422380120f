// Stand-in for the media-player library's media source (shrunk name): where the stream is and
// the factory of the data source that reads it.
package com.google.android.exoplayer2.h;

import android.net.Uri;

import com.google.android.exoplayer2.k.g;

public class a_2 {
    public final g.a dataSourceFactory;
    public final Uri uri;

    public a_2(g.a dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }
}
