package br.com.dordanex.popularfm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.content.res.Resources;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The station the app reads, served by the JDK on the addresses of strings.xml (127.0.0.1:8000),
 * so the tests need no icecast: an ICY stream with icy-metaint 16 and two titles, the now-playing
 * page and the colour page.
 */
final class TestStation {
    static volatile String nowPlaying;
    static volatile String colour;
    /** How many of the next streams end after their two titles, with streamStatus; others stay open. */
    static final AtomicInteger endingStreams = new AtomicInteger();
    static volatile int streamStatus;
    /**
     * Never cleared by reset(), so a test compares the count before and after what it does.
     */
    static final AtomicInteger streams = new AtomicInteger();
    static volatile Headers lastStreamRequest;
    /**
     * Streams that have sent their headers and whose handler has not yet returned.
     */
    static final AtomicInteger openStreams = new AtomicInteger();
    private static HttpServer server;

    /** Starts the station once, sets its defaults and runs AsyncTasks on the caller's thread. */
    static synchronized void reset() throws IOException {
        nowPlaying = "Pop &amp; Rock<br>Artist One - Song One";
        colour = "3";
        endingStreams.set(0);
        streamStatus = 200;
        // The background part of an AsyncTask then runs at once on the thread that executes it,
        // instead of on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
            // A pool is needed because a stream handler can block for about 20 seconds and would
            // otherwise hold up every other request behind it.
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/radio", TestStation::stream);
            server.createContext("/tocando.xsl", exchange -> page(exchange, nowPlaying));
            server.createContext("/cor.txt", exchange -> page(exchange, colour));
            server.start();
        }
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            // In paused looper mode, tasks posted to the main looper from other threads run only
            // when the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("condition not met in time");
    }

    /** Resources that give other values for some strings, as another build of the app would. */
    static Resources withStrings(Resources base, Map<Integer, String> strings) {
        return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                // containsKey rather than a null check, so an id mapped to null gives null and not
                // the base string.
                return strings.containsKey(id) ? strings.get(id) : super.getString(id);
            }
        };
    }

    private static void page(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
        // An empty body gives length 0, which this server treats as a chunked reply, still with no
        // bytes sent.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void stream(HttpExchange exchange) throws IOException {
        lastStreamRequest = exchange.getRequestHeaders();
        streams.incrementAndGet();
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        if (icy) {
            exchange.getResponseHeaders().add("icy-metaint", "16");
        }
        // The counter is always decremented, so it goes negative: set to 1, the first stream ends
        // and the next one reads 0 and stays open.
        boolean ends = endingStreams.getAndDecrement() > 0;
        int status = ends ? streamStatus : 200;
        // Length 0 makes a chunked 200 reply of unknown length; -1 declares no body for any other
        // status.
        exchange.sendResponseHeaders(status, status == 200 ? 0 : -1);
        openStreams.incrementAndGet();
        try (OutputStream out = exchange.getResponseBody()) {
            for (String title : new String[] {"Artist One - Song One", "Artist Two - Song Two"}) {
                out.write(new byte[16]);
                if (icy) {
                    out.write(block("StreamTitle='" + title + "';"));
                }
            }
            // Streams that stay open send 400 rounds 50 ms apart, about 20 seconds; with ICY each
            // round is 16 audio bytes plus a zero length byte, an empty metadata block.
            for (int i = 0; !ends && i < 400; i++) {
                out.write(new byte[icy ? 17 : 16]);
                out.flush();
                Thread.sleep(50);
            }
        } catch (IOException | InterruptedException closedByTheListener) {
        } finally {
            // Also runs when the listener disconnects, which surfaces as an IOException from
            // write.
            openStreams.decrementAndGet();
        }
    }

    /** An ICY metadata block: its length in 16-byte units, then the text padded with zeros. */
    static byte[] block(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // For "StreamTitle='Artist One - Song One';", 36 bytes round up to (36 + 15) / 16 * 16 =
        // 48, so the block is 49 bytes and its count is 3.
        byte[] block = new byte[1 + (bytes.length + 15) / 16 * 16];
        // A single count byte limits the text to 255 units, 4080 bytes; empty text gives a block
        // holding only the byte 0.
        block[0] = (byte) ((block.length - 1) / 16);
        System.arraycopy(bytes, 0, block, 1, bytes.length);
        return block;
    }
}
