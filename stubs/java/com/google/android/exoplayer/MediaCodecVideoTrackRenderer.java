// Stands in for ExoPlayer 1.x's MediaCodecVideoTrackRenderer: it tells its listener the size of the video.
package com.google.android.exoplayer;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {
    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    private final Handler eventHandler;
    private final EventListener eventListener;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector,
            int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
            int maxDroppedFrameCountToNotify) {
        super(source);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    void onPrepared() {
        final Point size = sources[0].getVideoSize();
        if (size != null && eventListener != null) {
            // The size is reported once at preparation with rotation 0 and ratio 1 fixed, while
            // ExoPlayer reports each decoded format's real values.
            eventHandler.post(() -> eventListener.onVideoSizeChanged(size.x, size.y, 0, 1f));
        }
    }
}
