// Stand-in for the media-player library's adaptive track selection (shrunk name).
package com.google.android.exoplayer2.j;

import com.google.android.exoplayer2.k.l;

public final class a {
    public static final class a_2 {
        public a_2(l bandwidthMeter) {
        }
    }
}
