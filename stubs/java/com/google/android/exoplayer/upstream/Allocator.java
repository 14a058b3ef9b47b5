// Stands in for ExoPlayer 1.x's Allocator: hands out media buffers.
package com.google.android.exoplayer.upstream;

/**
 * Declares no methods, unlike ExoPlayer's, which allocates and releases buffers.
 */
public interface Allocator {
}
