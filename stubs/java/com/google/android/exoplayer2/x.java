// Stand-in for the media-player library's player interface (shrunk name), with only the
// members this app calls.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.h.s;
import com.google.android.exoplayer2.j.g;

public interface x {

    /** The current window index. */
    int e();

    /** Player events; states are 1 idle, 2 buffering, 3 ready, 4 ended. */
    interface b {
        void a(af timeline, Object manifest, int reason);

        void a(s trackGroups, g trackSelections);

        void a(boolean isLoading);

        void a(boolean playWhenReady, int playbackState);

        void a_(int repeatMode);

        void a(h_2 error);

        void a(w playbackParameters);

        void a();
    }
}
