// Stands in for ExoPlayer 1.x's PtsTimestampAdjusterProvider: keeps the timestamps of HLS sources in step.
package com.google.android.exoplayer.hls;

public final class PtsTimestampAdjusterProvider {
}
