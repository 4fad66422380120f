// Stand-in for the media-player library's default data source factory (shrunk name): it makes
// an m over the upstream factory's source, by default an HTTP source.
package com.google.android.exoplayer2.k;

import android.content.Context;

public final class n implements g.a {
    private final Context context;
    private final w<? super g> listener;
    private final g.a upstreamFactory;

    public n(Context context, String userAgent) {
        this(context, null, new p(userAgent, null));
    }

    public n(Context context, w<? super g> listener, g.a upstreamFactory) {
        this.context = context;
        this.listener = listener;
        this.upstreamFactory = upstreamFactory;
    }

    @Override
    public g a() {
        return new m(context, listener, upstreamFactory.a());
    }
}
