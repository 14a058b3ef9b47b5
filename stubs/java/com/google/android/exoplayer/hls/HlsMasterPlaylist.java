// Stands in for ExoPlayer 1.x's HlsMasterPlaylist: the variant streams and the alternative audio renditions.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.ExoPlayer;

import java.util.List;

public class HlsMasterPlaylist extends HlsPlaylist {
    public final List<Variant> variants;
    public final List<Variant> audios;

    public HlsMasterPlaylist(String baseUri, List<Variant> variants, List<Variant> audios) {
        super(baseUri, ExoPlayer.UNKNOWN_TIME);
        this.variants = variants;
        this.audios = audios;
    }
}
