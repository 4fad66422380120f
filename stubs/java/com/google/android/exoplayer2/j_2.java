// Stand-in for the media-player library's player factory (shrunk name).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.j.c;

public final class j_2 {
    /**
     * All three arguments are ignored; the library builds its player from them.
     */
    public static ae a(g_2 renderersFactory, c trackSelector, e_2 loadControl) {
        return new ae();
    }
}
