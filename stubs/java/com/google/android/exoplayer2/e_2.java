// Stand-in for the media-player library's load control (shrunk name).
package com.google.android.exoplayer2;

public class e_2 {
}
