// Stands in for ExoPlayer 1.x's SampleSource: where a renderer's media comes from.
package com.google.android.exoplayer;

import android.graphics.Point;

import java.io.IOException;

public interface SampleSource {
    // Loads what playing needs, on a loading thread; returns the duration in microseconds or UNKNOWN_TIME.
    long prepare() throws IOException;

    // The size of the video, or null when it is not known.
    Point getVideoSize();
}
