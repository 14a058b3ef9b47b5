// Stands in for ExoPlayer 1.x's TrackRenderer: renders the media of its sample sources.
package com.google.android.exoplayer;

import java.io.IOException;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    final SampleSource[] sources;

    TrackRenderer(SampleSource... sources) {
        this.sources = sources;
    }

    // On the loading thread: the longest duration of the sources in microseconds, or UNKNOWN_TIME.
    long prepare() throws IOException {
        long durationUs = ExoPlayer.UNKNOWN_TIME;
        for (SampleSource source : sources) {
            durationUs = Math.max(durationUs, source.prepare());
        }
        return durationUs;
    }

    // On the player's thread, once the sources are prepared.
    void onPrepared() {
    }

    // This stand-in draws no picture, so no message (such as the surface) changes anything.
    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}
