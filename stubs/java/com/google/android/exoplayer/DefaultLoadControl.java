// Stands in for ExoPlayer 1.x's DefaultLoadControl.
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.Allocator;

public class DefaultLoadControl implements LoadControl {
    /**
     * The allocator is ignored.
     */
    public DefaultLoadControl(Allocator allocator) {
    }
}
