/*
 * A one-method listener that IcyInputStream calls once per pair, in block order.
 */
package br.com.dordanex.popularfm;

/**
 * Receives the key/value pairs found in the stream, such as StreamTitle.
 */
public interface PlayerCallback {
    void playerMetadata(String key, String value);
}
