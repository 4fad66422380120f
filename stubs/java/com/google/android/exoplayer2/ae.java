// Stand-in for the media-player library's player (shrunk name). It decodes and plays nothing
// (audio output is a device), but it loads for real: it opens the media source's data source and
// reads the stream through it, reporting loading and state changes to its listeners on the thread
// that made it.
package com.google.android.exoplayer2;

import android.os.Handler;

import com.google.android.exoplayer2.h.a_2;
import com.google.android.exoplayer2.k.g;
import com.google.android.exoplayer2.k.j;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ae implements x {
    private final Handler handler = new Handler();
    private final List<x.b> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int state = 1;
    private volatile boolean released;
    private volatile g dataSource;

    public void a(x.b listener) {
        listeners.add(listener);
    }

    public void b(x.b listener) {
        listeners.remove(listener);
    }

    /** Metadata outputs hear nothing: this player decodes no stream. */
    public void a(com.google.android.exoplayer2.g.f output) {
    }

    /** Prepares: buffering, then the source is read on a thread of its own. */
    public void a(final a_2 mediaSource) {
        post(null, 2, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                load(mediaSource);
            }
        }, "player-loader").start();
    }

    public void a(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            post(null, 0, null);
        }
    }

    /** Stops reading and closes the data source; nothing more is reported. */
    public void c() {
        released = true;
        close();
    }

    @Override
    public int e() {
        // Fixed at 0; the library's player reports the window that is actually playing.
        return 0;
    }

    private void load(a_2 mediaSource) {
        dataSource = mediaSource.dataSourceFactory.a();
        try {
            dataSource.a(new j(mediaSource.uri));
            // Ready is reported as soon as the source opens, before any byte is read; the
            // library's player reports ready only once enough media is buffered.
            post(true, 3, null);
            byte[] buffer = new byte[4096];
            // Bytes are read and dropped as fast as they arrive; the library's loader stops
            // reading when its load control finds the buffer full.
            while (!released && dataSource.a(buffer, 0, buffer.length) != -1) {
                // the bytes would go to the decoder
            }
            post(false, 4, null);
        } catch (IOException e) {
            post(false, 1, new h_2(e.getMessage()));
        } finally {
            close();
        }
    }

    private void close() {
        g source = dataSource;
        if (source != null) {
            try {
                source.b();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reports an error (if any), a loading change (if not null) and the state (0 keeps it). */
    private void post(final Boolean loading, final int newState, final h_2 error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (newState != 0) {
                    state = newState;
                }
                for (x.b listener : listeners) {
                    if (error != null) {
                        listener.a(error);
                    }
                    if (loading != null) {
                        listener.a(loading);
                    }
                    listener.a(playWhenReady, state);
                }
            }
        });
    }
}
