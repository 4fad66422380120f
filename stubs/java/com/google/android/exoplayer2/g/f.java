// Stand-in for the media-player library's metadata output (shrunk name).
package com.google.android.exoplayer2.g;

public interface f {
    void a(a_2 metadata);
}
