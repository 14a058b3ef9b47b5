// Stands in for ExoPlayer 1.x's BandwidthMeter: estimates the bandwidth.
package com.google.android.exoplayer.upstream;

/**
 * Declares no methods, unlike ExoPlayer's bitrate estimate.
 */
public interface BandwidthMeter {
}
