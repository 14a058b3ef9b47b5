/*
 * Builds ExoPlayer video and audio renderers for one HLS URL without blocking the caller.
 * buildRenderers checks that the context, user agent and URL are set, then starts an
 * AsyncRendererBuilder that loads the playlist once on the player's main looper. When the playlist
 * arrives, the nested builder wires chunk sources, sample sources and renderers and passes them to
 * player.onRenderers; a load error goes to player.onRenderersError instead. cancel marks the
 * pending builder so that a late playlist or error is dropped.
 */
package co.quarevio.hometv.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

/**
 * A {@link ExoPlayerImpl.RendererBuilder} for HLS.
 */
public class HlsRendererBuilder implements ExoPlayerImpl.RendererBuilder {

    /**
     * Allocation unit of 65536 bytes; the buffer sizes below are counts of these units.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * 256 units give a 16,777,216-byte (16 MiB) video buffer.
     */
    private static final int MAIN_BUFFER_SEGMENTS = 256;
    /**
     * 54 units give a 3,538,944-byte buffer for separate audio renditions.
     */
    private static final int AUDIO_BUFFER_SEGMENTS = 54;
    private static final int TEXT_BUFFER_SEGMENTS = 2;

    private final Context context;
    private final String userAgent;
    private final String url;

    /**
     * The builder in flight, kept so that cancel can silence its callbacks. It is replaced on each
     * buildRenderers call.
     */
    private AsyncRendererBuilder currentAsyncBuilder;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(ExoPlayerImpl player) {
        // With a missing or empty input nothing is started, so the player receives neither
        // renderers nor an error.
        if(context != null && userAgent != null && !userAgent.isEmpty() && url != null && !url.isEmpty()) {
            currentAsyncBuilder = new AsyncRendererBuilder(context, userAgent, url, player);
            currentAsyncBuilder.init();
        }

    }

    @Override
    public void cancel() {
        if (currentAsyncBuilder != null) {
            currentAsyncBuilder.cancel();
            currentAsyncBuilder = null;
        }
    }

    private static final class AsyncRendererBuilder implements ManifestFetcher.ManifestCallback<HlsPlaylist> {

        private final Context context;
        private final String userAgent;
        private final String url;
        private final ExoPlayerImpl player;
        private final ManifestFetcher<HlsPlaylist> playlistFetcher;

        /**
         * Set by cancel and checked first in both manifest callbacks.
         */
        private boolean canceled;

        public AsyncRendererBuilder(Context context, String userAgent, String url, ExoPlayerImpl player) {
            this.context = context;
            this.userAgent = userAgent;
            this.url = url;
            this.player = player;
            HlsPlaylistParser parser = new HlsPlaylistParser();
            playlistFetcher = new ManifestFetcher<>(url, new DefaultUriDataSource(context, userAgent),
                    parser);
        }

        public void init() {
            // Callbacks arrive on the player's main looper, the same thread on which onRenderers
            // is later called from onSingleManifest.
            playlistFetcher.singleLoad(player.getMainHandler().getLooper(), this);
        }

        public void cancel() {
            canceled = true;
        }

        @Override
        public void onSingleManifestError(IOException e) {
            if (canceled) {
                return;
            }

            player.onRenderersError(e);
        }

        @Override
        public void onSingleManifest(HlsPlaylist manifest) {
            if (canceled) {
                return;
            }

            Handler mainHandler = player.getMainHandler();
            // One load control, bandwidth meter and timestamp adjuster provider are shared by the
            // video and audio sources. Both buffers therefore draw on one allocator, adaptive
            // choices use one bandwidth estimate, and both streams' timestamps come from one
            // provider.
            LoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            PtsTimestampAdjusterProvider timestampAdjusterProvider
                    = new PtsTimestampAdjusterProvider();

            // Build the video renderer.
            DataSource videoDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
            HlsChunkSource videoChunkSource = new HlsChunkSource(true /* isMaster */, videoDataSource,
                    url, manifest, DefaultHlsTrackSelector.newDefaultInstance(context), bandwidthMeter,
                    timestampAdjusterProvider, HlsChunkSource.ADAPTIVE_MODE_SPLICE);
            HlsSampleSource videoSampleSource = new HlsSampleSource(videoChunkSource, loadControl,
                    MAIN_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, player,
                    0);
            // In this ExoPlayer constructor, 5000 ms is the allowed joining time and 50 is the
            // dropped-frame count that triggers a report to the player.
            MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context,
                    videoSampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, mainHandler, player, 50);

            // Build the audio renderer.
            final MediaCodecAudioTrackRenderer audioRenderer;
            boolean hasAudios = false;
            // Only a master playlist can list alternate audio renditions, so a plain media
            // playlist always takes the muxed-audio path.
            if (manifest instanceof HlsMasterPlaylist) {
                hasAudios = !((HlsMasterPlaylist) manifest).audios.isEmpty();
            }
            // Without alternate renditions, audio is decoded from the video sample source, meaning
            // the audio carried in the main stream.
            if (hasAudios) {
                DataSource audioDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
                HlsChunkSource audioChunkSource = new HlsChunkSource(false /* isMaster */, audioDataSource,
                        url, manifest, DefaultHlsTrackSelector.newAudioInstance(), bandwidthMeter,
                        timestampAdjusterProvider, HlsChunkSource.ADAPTIVE_MODE_SPLICE);
                HlsSampleSource audioSampleSource = new HlsSampleSource(audioChunkSource, loadControl,
                        AUDIO_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, player,
                        1);
                // With separate audio, the renderer reads both sample sources. The ids 0 and 1
                // passed to the sample sources above tell their events apart.
                audioRenderer = new MediaCodecAudioTrackRenderer(new SampleSource[] {videoSampleSource,
                        audioSampleSource}, MediaCodecSelector.DEFAULT, null, true, player.getMainHandler(),
                        player, AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
            } else {
                // Build the audio renderer.
                audioRenderer = new MediaCodecAudioTrackRenderer(videoSampleSource,
                        MediaCodecSelector.DEFAULT, null, true, player.getMainHandler(), player,
                        AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
            }

            // Slot 2 is left null, so only the video and audio renderers are handed to the player,
            // together with the shared bandwidth meter.
            TrackRenderer[] renderers = new TrackRenderer[3];
            renderers[0] = videoRenderer;
            renderers[1] = audioRenderer;
            // Invoke the callback.
            player.onRenderers(renderers, bandwidthMeter);
        }

    }

}
