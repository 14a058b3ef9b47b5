// Stands in for ExoPlayer 1.x's Variant: one stream of a master playlist.
package com.google.android.exoplayer.hls;

public final class Variant {
    public final String url;
    public final int width;
    public final int height;

    public Variant(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }
}
