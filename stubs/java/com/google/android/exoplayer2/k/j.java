// Stand-in for the media-player library's data spec (shrunk name).
package com.google.android.exoplayer2.k;

import android.net.Uri;

public final class j {
    public final Uri a_4;
    /** The length to read, -1 when unknown. */
    public final long e = -1;

    public j(Uri uri) {
        this.a_4 = uri;
    }
}
