/*
 * Checks the ICY metadata path at two points. First, IcyInputStream is fed a hand-built byte
 * stream with metaInt 4. Second, IcyDataSource decides from the icy-metaint header whether to wrap
 * a connection's stream. Both run on in-memory streams and a stub connection, so no network is
 * used.
 */
package br.com.dordanex.popularfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IcyStreamTest {

    @Test
    public void readerGetsOnlyAudioAndListenerEachPairOfEachBlock() throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        raw.write("abcd".getBytes());
        // A zero length byte is an empty metadata block, sitting after the first four audio bytes.
        raw.write(0);
        raw.write("efgh".getBytes());
        raw.write(TestStation.block("StreamTitle='A - B';StreamUrl='';"));
        raw.write("ij".getBytes());
        // hands out at most three bytes a read, so the block is cut across reads
        InputStream trickle = new FilterInputStream(new ByteArrayInputStream(raw.toByteArray())) {
            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                return super.read(buffer, offset, Math.min(length, 3));
            }
        };
        List<String> pairs = new ArrayList<>();
        // metaInt 4 matches the four-byte audio runs above, and a null charset falls back to
        // UTF-8.
        IcyInputStream icy = new IcyInputStream(trickle, 4, (key, value) -> pairs.add(key + "=" + value), null);

        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        // Trace: read() gives "a"; the next read, capped at 3, gives "bcd". The empty block is
        // then skipped and the reads give "efg" and "h". The text block is consumed in three-byte
        // pieces, then "ij" arrives, and finally -1 from the source.
        audio.write(icy.read());
        byte[] buffer = new byte[5];
        for (int count; (count = icy.read(buffer, 0, buffer.length)) != -1; ) {
            audio.write(buffer, 0, count);
        }
        assertEquals("abcdefghij", audio.toString());
        assertEquals(Arrays.asList("StreamTitle=A - B", "StreamUrl="), pairs);
        // audioLeft is still 2 at this point, so this -1 comes from the end of the source, not
        // from a missing length byte.
        assertEquals(-1, icy.read());
    }

    @Test
    public void onlyAPositiveIcyMetaIntWrapsTheStream() throws IOException {
        IcyDataSource source = new IcyDataSource(null);
        for (String header : new String[] {null, "abc", "0"}) {
            // A null, non-numeric or zero value must hand back the connection's own stream
            // unwrapped.
            assertSame(RAW, source.openStream(connection(header)));
        }
        assertTrue(source.openStream(connection("16")) instanceof IcyInputStream);
    }

    /**
     * A single shared empty stream lets assertSame tell when the stream came back unwrapped.
     */
    private static final InputStream RAW = new ByteArrayInputStream(new byte[0]);

    private static HttpURLConnection connection(String icyMetaInt) {
        // connect and disconnect do nothing, and only icy-metaint has a header value, so
        // openStream never touches a network.
        return new HttpURLConnection(null) {
            @Override
            public String getHeaderField(String name) {
                return "icy-metaint".equals(name) ? icyMetaInt : null;
            }

            @Override
            public InputStream getInputStream() {
                return RAW;
            }

            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
    }
}
