// Stands in for ExoPlayer 1.x's HlsPlaylist: an HLS playlist; a media playlist knows its duration.
package com.google.android.exoplayer.hls;

public class HlsPlaylist {
    public final String baseUri;
    // In microseconds; ExoPlayer.UNKNOWN_TIME for a live stream or a master playlist.
    public final long durationUs;

    public HlsPlaylist(String baseUri, long durationUs) {
        this.baseUri = baseUri;
        this.durationUs = durationUs;
    }
}
