// Stands in for ExoPlayer 1.x's DefaultHlsTrackSelector: the first variant, or the first audio rendition.
package com.google.android.exoplayer.hls;

import android.content.Context;

import java.util.List;

public final class DefaultHlsTrackSelector implements HlsTrackSelector {
    private final boolean audio;

    private DefaultHlsTrackSelector(boolean audio) {
        this.audio = audio;
    }

    public static DefaultHlsTrackSelector newDefaultInstance(Context context) {
        // The context goes unused, while ExoPlayer filters variants by display size and decoder
        // support.
        return new DefaultHlsTrackSelector(false);
    }

    public static DefaultHlsTrackSelector newAudioInstance() {
        return new DefaultHlsTrackSelector(true);
    }

    @Override
    public Variant select(HlsMasterPlaylist playlist) {
        List<Variant> streams = audio ? playlist.audios : playlist.variants;
        return streams.isEmpty() ? null : streams.get(0);
    }
}
