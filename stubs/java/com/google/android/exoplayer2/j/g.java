// Stand-in for the media-player library's track selections (shrunk name).
package com.google.android.exoplayer2.j;

public class g {
}
