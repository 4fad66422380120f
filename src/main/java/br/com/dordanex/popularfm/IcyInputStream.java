/*
 * Strips the in-band metadata from a shoutcast/icecast body so the reader sees audio only. Both
 * read methods go through the array read, which caps every request at audioLeft so that no read
 * runs into a metadata block. Once audioLeft reaches zero, the next read first calls readMetadata,
 * which consumes the length byte and the whole block, reports its pairs and resets the counter to
 * metaInt.
 */
package br.com.dordanex.popularfm;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gives its reader only the audio bytes of a shoutcast/icecast stream. After every metaInt audio
 * bytes the stream carries one length byte N and N*16 bytes of text such as
 * "StreamTitle='Artist - Song';StreamUrl='';", padded with zero bytes; each key='value' pair of
 * that block goes to the listener.
 */
public class IcyInputStream extends InputStream {
    /**
     * The match is non-greedy and uses DOTALL, so a value ends at the first "';" and may span
     * lines; the zero padding after the last pair never matches.
     */
    private static final Pattern PAIR = Pattern.compile("(\\w+)='(.*?)';", Pattern.DOTALL);

    private final InputStream in;
    private final int metaInt;
    private final PlayerCallback listener;
    private final Charset charset;
    /**
     * Counts the audio bytes still due before the next length byte; it starts at metaInt because
     * the stream opens with audio.
     */
    private int audioLeft;

    public IcyInputStream(InputStream in, int metaInt, PlayerCallback listener, String charset) {
        this.in = in;
        this.metaInt = metaInt;
        this.audioLeft = metaInt;
        this.listener = listener;
        this.charset = Charset.forName(charset != null ? charset : "UTF-8");
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        // Masking keeps a byte of 0xff as 255, so it cannot be taken for end of stream.
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (audioLeft == 0 && !readMetadata()) {
            return -1;
        }
        // For example, with audioLeft 3 a 5-byte request asks in for only 3 bytes.
        int count = in.read(buffer, offset, Math.min(length, audioLeft));
        if (count > 0) {
            audioLeft -= count;
        }
        return count;
    }

    /**
     * Reads one metadata block and hands on its pairs; false when the stream ends first.
     */
    private boolean readMetadata() throws IOException {
        int size = in.read();
        if (size < 0) {
            return false;
        }
        // A length byte of zero gives an empty block: no pairs are reported, but the counter still
        // resets.
        byte[] block = new byte[size * 16];
        // in.read may return fewer bytes than asked, so the loop repeats until the block is full.
        // A 33-byte text arrives as N=3, which is 48 bytes, the last 15 of them zeros.
        for (int done = 0; done < block.length; ) {
            int count = in.read(block, done, block.length - done);
            if (count < 0) {
                return false;
            }
            done += count;
        }
        // The counter is reset only after the whole block has been consumed, so a block cut off by
        // end of stream ends the read instead of being passed on as audio.
        audioLeft = metaInt;
        Matcher pair = PAIR.matcher(new String(block, charset));
        while (pair.find()) {
            listener.playerMetadata(pair.group(1), pair.group(2));
        }
        return true;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
