// Stand-in for the media-player library's transfer listener (shrunk name).
package com.google.android.exoplayer2.k;

public interface w<S> {
}
