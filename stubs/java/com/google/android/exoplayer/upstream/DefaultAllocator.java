// Stands in for ExoPlayer 1.x's DefaultAllocator.
package com.google.android.exoplayer.upstream;

public class DefaultAllocator implements Allocator {
    /**
     * The size is ignored; ExoPlayer's hands out buffers of it.
     */
    public DefaultAllocator(int individualAllocationSize) {
    }
}
