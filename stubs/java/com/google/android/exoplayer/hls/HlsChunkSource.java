// Stands in for ExoPlayer 1.x's HlsChunkSource: the HLS stream that a sample source plays. Preparing it
// loads the media playlist of the selected variant.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HlsChunkSource {
    public static final int ADAPTIVE_MODE_SPLICE = 3;

    private final DataSource dataSource;
    private final String playlistUrl;
    private final HlsPlaylist playlist;
    private final HlsTrackSelector trackSelector;
    Variant selected;

    public HlsChunkSource(boolean isMaster, DataSource dataSource, String playlistUrl, HlsPlaylist playlist,
            HlsTrackSelector trackSelector, BandwidthMeter bandwidthMeter,
            PtsTimestampAdjusterProvider timestampAdjusterProvider, int adaptiveMode) {
        this.dataSource = dataSource;
        this.playlistUrl = playlistUrl;
        this.playlist = playlist;
        this.trackSelector = trackSelector;
    }

    // On a loading thread: the duration in microseconds, or UNKNOWN_TIME for a live stream.
    long prepare() throws IOException {
        if (!(playlist instanceof HlsMasterPlaylist)) {
            return playlist.durationUs;
        }
        selected = trackSelector.select((HlsMasterPlaylist) playlist);
        if (selected == null || selected.url == null) {
            return ExoPlayer.UNKNOWN_TIME;
        }
        String url = new URL(new URL(playlistUrl), selected.url).toString();
        try (InputStream in = dataSource.open(url)) {
            return new HlsPlaylistParser().parse(url, in).durationUs;
        }
    }
}
