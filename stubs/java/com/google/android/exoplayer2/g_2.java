// Stand-in for the media-player library's renderers factory (shrunk name).
package com.google.android.exoplayer2;

import android.content.Context;

public class g_2 {
    /**
     * Keeps no context, unlike the library's factory.
     */
    public g_2(Context context) {
    }
}
