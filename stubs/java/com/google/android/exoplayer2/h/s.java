// Stand-in for the media-player library's track groups (shrunk name).
package com.google.android.exoplayer2.h;

public class s {
}
