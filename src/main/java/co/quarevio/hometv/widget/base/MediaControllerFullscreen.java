/*
 * VideoControllerView that drives an ExoPlayerImpl through an inner MediaPlayerControl. It stays
 * in its own layout, showing and hiding by visibility instead of being added to an anchor.
 * Full-screen state lives in mFullScreen. The control's toggleFullScreen only asks the
 * OnToggleListener to expand or shrink, and the button icon changes once setFullScreen records the
 * new state. Extra methods let the owner refresh, clear or rewind the shown progress.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;

import co.quarevio.hometv.activity.ExoPlayerImpl;

public class MediaControllerFullscreen extends VideoControllerView {

    public interface OnToggleListener {
        void onExpand();

        void onShrink();
    }

    private ExoPlayerImpl mExoPlayer;
    private OnToggleListener mToggleListener;
    private boolean mFullScreen;

    private final MediaPlayerControl mControl = new MediaPlayerControl() {
        @Override
        public void start() {
            // Play and pause set the play-when-ready flag, which isPlaying reports back.
            mExoPlayer.setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            mExoPlayer.setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            // Long milliseconds are narrowed to the int that MediaPlayerControl uses.
            return (int) mExoPlayer.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return (int) mExoPlayer.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            mExoPlayer.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            return mExoPlayer.getPlayWhenReady();
        }

        @Override
        public int getBufferPercentage() {
            return mExoPlayer.getBufferedPercentage();
        }

        @Override
        public boolean canPause() {
            // These are always true, so every first show enables pause, rewind and fast-forward.
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public boolean isFullScreen() {
            return mFullScreen;
        }

        @Override
        public void toggleFullScreen() {
            if (mToggleListener == null) {
                return;
            }
            // mFullScreen is not changed here; it changes only through setFullScreen.
            if (mFullScreen) {
                mToggleListener.onShrink();
            } else {
                mToggleListener.onExpand();
            }
        }
    };

    public MediaControllerFullscreen(Context context) {
        super(context);
    }

    public MediaControllerFullscreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(ExoPlayerImpl player) {
        mExoPlayer = player;
        // Without a player the control is unset too, since its methods would dereference a null
        // player.
        setMediaPlayer(player == null ? null : mControl);
    }

    public void setOnToggleListener(OnToggleListener listener) {
        mToggleListener = listener;
    }

    @Override
    protected boolean attach() {
        // Always succeeds, so show() proceeds even without an anchor view.
        setVisibility(VISIBLE);
        return true;
    }

    @Override
    protected boolean detach() {
        setVisibility(GONE);
        return true;
    }

    @Override
    public boolean isShowing() {
        // Read from visibility rather than mShowing. A controller made GONE elsewhere is made
        // visible again by the next show().
        return getVisibility() == VISIBLE;
    }

    /**
     * Shows the current position of the player.
     */
    public void setProgress() {
        updateProgress();
    }

    /**
     * Clears position, duration and buffer, for a stream that is being prepared.
     */
    public void reset() {
        showProgress(0, 0, 0);
    }

    /**
     * Moves the shown position back to the start, keeping the duration.
     */
    public void resetCurrent() {
        // Uses the duration from the last progress shown; after reset() that is 0.
        showProgress(0, mDuration, 0);
    }

    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
        setFullscreen(fullScreen);
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }
}
