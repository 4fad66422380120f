/*
 * Streams audio for the player over a plain HttpURLConnection and asks the server for interleaved
 * ICY metadata. a(j) opens the connection to the URL in dataSpec.a_4 and gets its stream from
 * openStream. openStream wraps that stream in IcyInputStream when the icy-metaint header gives a
 * positive interval. a(byte[],int,int) reads from whichever stream was chosen, and b() closes it
 * and drops the connection. The connection and stream fields are shared state, so a(j) must run
 * before any read, and b() clears both for the next open.
 */
package br.com.dordanex.popularfm;

import android.net.Uri;

import com.google.android.exoplayer2.k.g;
import com.google.android.exoplayer2.k.j;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IcyDataSource implements g {
    private static final String TAG = "IcyDataSource";

    private final PlayerCallback listener;
    private HttpURLConnection connection = null;
    private InputStream inputStream = null;
    private boolean metadataEnabled = true;

    public IcyDataSource(final PlayerCallback listener) {
        this.listener = listener;
    }

    /**
     * Errors from disconnect are swallowed and the field is nulled either way, so a() returns null
     * afterwards.
     */
    private void disconnect() {
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (final Exception e) {
            }
            connection = null;
        }
    }

    @Override
    public long a(j dataSpec) throws IOException {


        connection = (HttpURLConnection) new URL(dataSpec.a_4.toString()).openConnection();
        // Sending Icy-Metadata: 1 is the ICY convention for asking a server to put metadata blocks
        // inside the audio.
        connection.setRequestProperty("Icy-Metadata", "1");

        try {
            inputStream = openStream(connection);
        } catch (Exception e) {
            // Any failure while fetching headers or the body drops the connection and is rethrown
            // as an IOException that keeps only the message.
            disconnect();
            throw new IOException(e.getMessage());
        }

        return dataSpec.e;
    }

    @Override
    public Uri a() {
        if (connection == null) {
            return null;
        }

        return Uri.parse(connection.getURL().toString());
    }

    protected InputStream openStream(final HttpURLConnection connection) throws IOException {
        final String icyMetaIntHeader = connection.getHeaderField("icy-metaint");
        InputStream inputStream = connection.getInputStream();

        if (!metadataEnabled) {
            return inputStream;
        }

        // A header of "8192" wraps the stream with interval 8192, while a missing header, "0", a
        // negative value or a non-number such as "abc" leaves the raw stream.
        if (icyMetaIntHeader != null) {
            int icyMetaInt = -1;
            try {
                icyMetaInt = Integer.parseInt(icyMetaIntHeader);
            } catch (final Exception e) {
                icyMetaInt = -1;
            }

            if (icyMetaInt > 0) {
                inputStream = new IcyInputStream(inputStream, icyMetaInt, listener, null);
            }
        }
        return inputStream;
    }

    @Override
    public int a(byte[] buffer, int offset, int readLength) throws IOException {
        return inputStream.read(buffer, offset, readLength);
    }

    @Override
    public void b() throws IOException {
        try {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new IOException(e.getMessage());
                }
            }
        } finally {
            // Because this runs in a finally block, the stream is cleared and the connection
            // dropped even when close throws.
            inputStream = null;
            disconnect();
        }
    }
}
