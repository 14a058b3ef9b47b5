// Stands in for ExoPlayer 1.x's TransferListener: told of data transfers.
package com.google.android.exoplayer.upstream;

/**
 * Declares no methods, unlike ExoPlayer's transfer callbacks.
 */
public interface TransferListener {
}
