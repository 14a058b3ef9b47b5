// Stands in for ExoPlayer 1.x's ExoPlaybackException: why playback failed.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
