/*
 * Wraps an ExoPlayer with three renderer slots and turns its callbacks into this class's Listener
 * events. prepare starts a build through the RendererBuilder, which answers with onRenderers or
 * onRenderersError. rendererBuildingState tracks idle, building and built, so getPlaybackState can
 * report preparing while renderers are still being made. The video surface is kept here and pushed
 * to the video renderer whenever either of them changes. State changes reach listeners only when
 * the pair of playWhenReady and playback state differs from the last pair reported.
 */
package co.quarevio.hometv.activity;

import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.upstream.BandwidthMeter;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayerImpl implements ExoPlayer.Listener, HlsSampleSource.EventListener,
        MediaCodecVideoTrackRenderer.EventListener, MediaCodecAudioTrackRenderer.EventListener {

    /**
     * Builds the renderers of a player, then calls its onRenderers (or onRenderersError).
     */
    public interface RendererBuilder {
        void buildRenderers(ExoPlayerImpl player);

        void cancel();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * Number of renderer slots; the video renderer must sit at index TYPE_VIDEO.
     */
    private static final int RENDERER_COUNT = 3;
    private static final int TYPE_VIDEO = 0;

    /**
     * Build states: IDLE before prepare or after an error or release, BUILDING while renderers are
     * being made, and BUILT once the player has been prepared with them.
     */
    private static final int RENDERER_BUILDING_STATE_IDLE = 1;
    private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
    private static final int RENDERER_BUILDING_STATE_BUILT = 3;

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    private final Handler mainHandler;
    /**
     * Copy-on-write, so a listener can be added while a callback loop is running over the list.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    private int rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    /**
     * The last pair sent to listeners; maybeReportPlayerState compares against it.
     */
    private int lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
    private boolean lastReportedPlayWhenReady;

    private Surface surface;
    private TrackRenderer videoRenderer;

    public ExoPlayerImpl(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        // Three renderers, a minimum buffer of 1000 ms and a minimum rebuffer of 5000 ms.
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 1000, 5000);
        player.addListener(this);
        // Bound to the looper of the thread that constructs this object.
        mainHandler = new Handler();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        // Until the renderers exist, this only stores the surface; onRenderers pushes it later.
        pushSurface(false);
    }

    public void blockingClearSurface() {
        surface = null;
        // Blocks until the playback thread has handled the message, so the surface is no longer in
        // use when this returns.
        pushSurface(true);
    }

    /**
     * In the background only the sound goes on: the video loses its surface until setSurface.
     */
    public void setBackgrounded(boolean backgrounded) {
        // Nothing happens when coming back to the foreground; the caller must call setSurface
        // again.
        if (backgrounded) {
            blockingClearSurface();
        }
    }

    public void prepare() {
        // A player already prepared with renderers is stopped before new ones are built.
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT) {
            player.stop();
        }
        // Any earlier build is cancelled before a new one starts.
        rendererBuilder.cancel();
        videoRenderer = null;
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILDING;
        // Reports the preparing state to listeners before the build starts.
        maybeReportPlayerState();
        rendererBuilder.buildRenderers(this);
    }

    void onRenderers(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
        // This must be set before pushSurface, which does nothing while videoRenderer is null.
        videoRenderer = renderers[TYPE_VIDEO];
        pushSurface(false);
        // The builder leaves the slots it has no renderer for empty.
        ArrayList<TrackRenderer> built = new ArrayList<>();
        // Empty slots are dropped, e.g. {video, audio, null} gives a two-element array to prepare.
        for (TrackRenderer renderer : renderers) {
            if (renderer != null) {
                built.add(renderer);
            }
        }
        player.prepare(built.toArray(new TrackRenderer[built.size()]));
        // Set after prepare; until the player reports a state, getPlaybackState maps the player's
        // idle state to preparing.
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILT;
    }

    void onRenderersError(Exception e) {
        for (Listener listener : listeners) {
            listener.onError(e);
        }
        // Back to idle, so getPlaybackState no longer reports preparing; the state report follows
        // the errors.
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        maybeReportPlayerState();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    public void release() {
        rendererBuilder.cancel();
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        surface = null;
        player.release();
    }

    private int getPlaybackState() {
        // While building, STATE_PREPARING is returned whatever the player itself reports.
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILDING) {
            return ExoPlayer.STATE_PREPARING;
        }
        int playerState = player.getPlaybackState();
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT && playerState == ExoPlayer.STATE_IDLE) {
            // The player is prepared, but its state change has not reached us yet.
            return ExoPlayer.STATE_PREPARING;
        }
        return playerState;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    // ExoPlayer.Listener

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        maybeReportPlayerState();
    }

    @Override
    public void onPlayerError(ExoPlaybackException exception) {
        // Marks the build as idle, so a later prepare does not stop the player first.
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        for (Listener listener : listeners) {
            listener.onError(exception);
        }
    }

    // MediaCodecVideoTrackRenderer.EventListener

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (Listener listener : listeners) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    private void maybeReportPlayerState() {
        boolean playWhenReady = player.getPlayWhenReady();
        int playbackState = getPlaybackState();
        // Example: with a last pair of (false, IDLE) and a current pair of (false, PREPARING),
        // listeners are called once; repeating the same pair calls them no more.
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            for (Listener listener : listeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
        }
    }

    private void pushSurface(boolean blockForSurfacePush) {
        // Before the renderers exist, the surface is only stored; onRenderers pushes it.
        if (videoRenderer == null) {
            return;
        }
        if (blockForSurfacePush) {
            player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        } else {
            // Does not wait; the surface is handed over on the playback thread later.
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        }
    }
}
