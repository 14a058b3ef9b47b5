// Stands in for ExoPlayer 1.x's DefaultBandwidthMeter.
package com.google.android.exoplayer.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
