// Stand-in for the media-player library's default data source (shrunk name): it hands each call
// to the upstream source.
package com.google.android.exoplayer2.k;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

public final class m implements g {
    private final g upstream;

    public m(Context context, w<? super g> listener, g upstream) {
        this.upstream = upstream;
    }

    @Override
    public long a(j dataSpec) throws IOException {
        // Every address goes to the upstream source; the library's default source opens file,
        // asset and content addresses itself.
        return upstream.a(dataSpec);
    }

    @Override
    public Uri a() {
        return upstream.a();
    }

    @Override
    public int a(byte[] buffer, int offset, int readLength) throws IOException {
        return upstream.a(buffer, offset, readLength);
    }

    @Override
    public void b() throws IOException {
        upstream.b();
    }
}
