// Stands in for ExoPlayer 1.x's HlsSampleSource: the samples of an HLS chunk source.
package com.google.android.exoplayer.hls;

import android.graphics.Point;
import android.os.Handler;

import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.SampleSource;

import java.io.IOException;

/**
 * Only the chunk source is kept; the load control, buffer size and event listener are ignored, so
 * unlike ExoPlayer no load events are reported.
 */
public class HlsSampleSource implements SampleSource {
    public interface EventListener {
    }

    private final HlsChunkSource chunkSource;

    public HlsSampleSource(HlsChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution,
            Handler eventHandler, EventListener eventListener, int eventSourceId) {
        this.chunkSource = chunkSource;
    }

    @Override
    public long prepare() throws IOException {
        return chunkSource.prepare();
    }

    @Override
    public Point getVideoSize() {
        Variant variant = chunkSource.selected;
        return variant == null || variant.width == 0 ? null : new Point(variant.width, variant.height);
    }
}
