// Stand-in for the media-player library's HTTP data source type (shrunk name).
package com.google.android.exoplayer2.k;

public interface r extends g {
    /** Makes HTTP data sources. */
    interface b extends g.a {
    }
}
