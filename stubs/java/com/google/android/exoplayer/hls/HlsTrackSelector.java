// Stands in for ExoPlayer 1.x's HlsTrackSelector: picks the stream of a master playlist to play.
package com.google.android.exoplayer.hls;

public interface HlsTrackSelector {
    // The chosen variant, or null when the playlist offers none of this kind.
    Variant select(HlsMasterPlaylist playlist);
}
