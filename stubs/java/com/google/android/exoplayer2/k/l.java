// Stand-in for the media-player library's bandwidth meter (shrunk name); it measures nothing.
package com.google.android.exoplayer2.k;

public class l implements w<Object> {
}
