// Stand-in for the media-player library's data source (shrunk name).
package com.google.android.exoplayer2.k;

import android.net.Uri;

import java.io.IOException;

public interface g {
    /** Opens the source; returns the length, or -1 when unknown. */
    long a(j dataSpec) throws IOException;

    /** The address opened, or null. */
    Uri a();

    /** Reads up to readLength bytes; -1 at the end of the stream. */
    int a(byte[] buffer, int offset, int readLength) throws IOException;

    /** Closes the source. */
    void b() throws IOException;

    /** Makes data sources. */
    interface a {
        g a();
    }
}
