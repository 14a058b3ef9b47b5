// Stands in for ExoPlayer 1.x's MediaCodecSelector: which decoder a renderer uses.
package com.google.android.exoplayer;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
