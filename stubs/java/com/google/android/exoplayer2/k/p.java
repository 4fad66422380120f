// Stand-in for the media-player library's HTTP data source factory (shrunk name): its sources
// read over HttpURLConnection and send the user agent.
package com.google.android.exoplayer2.k;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class p implements r.b {
    private final String userAgent;

    public p(String userAgent, w<? super g> listener) {
        this.userAgent = userAgent;
    }

    @Override
    public g a() {
        return new HttpSource();
    }

    private final class HttpSource implements r {
        private HttpURLConnection connection;
        private InputStream stream;

        @Override
        public long a(j dataSpec) throws IOException {
            connection = (HttpURLConnection) new URL(dataSpec.a_4.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            // No connect or read timeout is set, so a stalled server blocks this thread; the
            // library's HTTP source defaults to eight-second timeouts.
            stream = connection.getInputStream();
            return connection.getContentLengthLong();
        }

        @Override
        public Uri a() {
            return connection == null ? null : Uri.parse(connection.getURL().toString());
        }

        @Override
        public int a(byte[] buffer, int offset, int readLength) throws IOException {
            return stream.read(buffer, offset, readLength);
        }

        @Override
        public void b() {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
    }
}
