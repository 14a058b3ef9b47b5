// Part of the ExoPlayer 1.x stand-in: the player. It decodes nothing: it has its renderers load what they
// need (the HLS playlists) on a loading thread, then plays along the clock, through the states a real
// player reports, on the thread that made it.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

final class TimelinePlayer implements ExoPlayer {
    private final int minBufferMs;
    private final int minRebufferMs;
    private final Handler handler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable end = () -> update(STATE_ENDED, getPlayWhenReady());

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    private long positionMs;
    private long positionTime;
    // Work posted for an older prepare or seek is dropped.
    private int generation;

    TimelinePlayer(int minBufferMs, int minRebufferMs) {
        this.minBufferMs = minBufferMs;
        this.minRebufferMs = minRebufferMs;
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(final TrackRenderer... renderers) {
        final int prepare = ++generation;
        durationMs = UNKNOWN_TIME;
        update(STATE_PREPARING, playWhenReady);
        new Thread(() -> {
            long durationUs = UNKNOWN_TIME;
            IOException error = null;
            try {
                for (TrackRenderer renderer : renderers) {
                    durationUs = Math.max(durationUs, renderer.prepare());
                }
            } catch (IOException e) {
                error = e;
            }
            final long loadedUs = durationUs;
            final IOException loadError = error;
            handler.post(() -> {
                if (prepare != generation) {
                    return;
                }
                if (loadError != null) {
                    update(STATE_IDLE, playWhenReady);
                    for (Listener listener : listeners) {
                        listener.onPlayerError(new ExoPlaybackException(loadError));
                    }
                    return;
                }
                durationMs = loadedUs == UNKNOWN_TIME ? UNKNOWN_TIME : loadedUs / 1000;
                for (TrackRenderer renderer : renderers) {
                    renderer.onPrepared();
                }
                // Buffering here is a fixed wait of minBufferMs once loading is done, while
                // ExoPlayer waits until that much media is actually buffered.
                buffer(minBufferMs);
            });
        }, "ExoPlayer:Loader").start();
    }

    private void buffer(long bufferMs) {
        final int buffering = ++generation;
        update(STATE_BUFFERING, playWhenReady);
        handler.postDelayed(() -> {
            if (buffering == generation) {
                update(STATE_READY, playWhenReady);
            }
        }, bufferMs);
    }

    private void update(int newState, boolean newPlayWhenReady) {
        positionMs = getCurrentPosition();
        positionTime = SystemClock.elapsedRealtime();
        boolean changed = state != newState || playWhenReady != newPlayWhenReady;
        state = newState;
        playWhenReady = newPlayWhenReady;
        handler.removeCallbacks(end);
        if (state == STATE_READY && playWhenReady && durationMs != UNKNOWN_TIME) {
            handler.postDelayed(end, durationMs - positionMs);
        }
        if (changed) {
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        update(state, playWhenReady);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        positionTime = SystemClock.elapsedRealtime();
        if (state == STATE_BUFFERING || state == STATE_READY || state == STATE_ENDED) {
            buffer(minRebufferMs);
        }
    }

    @Override
    public void stop() {
        generation++;
        update(STATE_IDLE, playWhenReady);
    }

    @Override
    public void release() {
        generation++;
        handler.removeCallbacks(end);
        state = STATE_IDLE;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (state == STATE_READY && playWhenReady) {
            // The position here just follows the clock while the player is ready and playing,
            // capped at the duration, while ExoPlayer reads it from its renderers.
            position += SystemClock.elapsedRealtime() - positionTime;
        }
        return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
    }

    @Override
    public int getBufferedPercentage() {
        if (durationMs <= 0) {
            return 0;
        }
        // Here READY or ENDED counts as fully buffered and other states count as the played share,
        // while ExoPlayer uses its buffered position.
        return state == STATE_READY || state == STATE_ENDED ? 100 : (int) (getCurrentPosition() * 100 / durationMs);
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        // Messages run at once on the caller's thread, while ExoPlayer delivers sendMessage on its
        // playback thread without waiting.
        blockingSendMessage(target, messageType, message);
    }

    @Override
    public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
        try {
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            for (Listener listener : listeners) {
                listener.onPlayerError(e);
            }
        }
    }
}
