/*
 * Builds the sources for the player, choosing once, at construction, between an IcyDataSource that
 * reports to the PlayerCallback and an m built from the context, the listener and a fresh product
 * of the upstream factory. The shorter constructors chain into the full one and create the
 * upstream as p(userAgent, listener); the shortest passes a null listener.
 */
package br.com.dordanex.popularfm;

import android.content.Context;

import com.google.android.exoplayer2.k.g;
import com.google.android.exoplayer2.k.m;
import com.google.android.exoplayer2.k.p;
import com.google.android.exoplayer2.k.w;

public final class IcyDataSourceFactory implements g.a {

    private final Context context;
    private final w<? super g> listener;
    private final g.a upstreamFactory;
    private boolean icyEnabled = false;
    private PlayerCallback callback;

    public IcyDataSourceFactory(Context context, w<? super g> listener, g.a factory, boolean icyEnabled, PlayerCallback callback) {
        // Only the application context is kept, so the factory never holds on to a shorter-lived
        // caller context.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.upstreamFactory = factory;
        this.icyEnabled = icyEnabled;
        this.callback = callback;
    }

    public IcyDataSourceFactory(Context context, String userAgent, w<? super g> listener,
                                 boolean icyEnabled, PlayerCallback callback) {
        this(context, listener, new p(userAgent, listener), icyEnabled, callback);
    }

    public IcyDataSourceFactory(Context context, String userAgent, boolean icyEnabled, PlayerCallback callback) {
        this(context, userAgent, null, icyEnabled, callback);
    }

    @Override
    public g a() {
        if (icyEnabled) {
            return new IcyDataSource(callback);
        } else {
            return new m(context, listener, upstreamFactory
                    .a());
        }
    }

}
