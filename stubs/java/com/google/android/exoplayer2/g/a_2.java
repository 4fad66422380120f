// Stand-in for the media-player library's metadata (shrunk name).
package com.google.android.exoplayer2.g;

public interface a_2 {
    /** The entry count. */
    int a();

    /** One entry. */
    Object a(int index);
}
