/*
 * Media controller bar built in code, with rewind, play/pause and fast-forward buttons, the
 * current time, a seek bar, the total time and a full-screen button, all acting on a
 * MediaPlayerControl. show() attaches the bar to the anchor view, refreshes it and posts messages
 * to a main-looper Handler. That handler refreshes progress about once a second while playing and
 * hides the bar after a timeout. Dragging the seek bar seeks continuously and pauses the
 * refreshes. Subclasses change how the bar appears by overriding attach, detach and isShowing.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class VideoControllerView extends FrameLayout {

    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();
    }

    /**
     * Auto-hide delay in milliseconds used by show().
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Message codes for MessageHandler: FADE_OUT hides the bar, and SHOW_PROGRESS refreshes it and
     * may reschedule itself.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;

    /**
     * Null until setMediaPlayer; every action returns early while it is null.
     */
    protected MediaPlayerControl mPlayer;
    private ViewGroup mAnchor;
    /**
     * True from a successful attach until detach; the base isShowing reads it.
     */
    private boolean mShowing;
    /**
     * True while the user holds the seek thumb, so periodic updates do not move it.
     */
    private boolean mDragging;
    private ImageButton mPauseButton, mRewButton, mFfwdButton, mFullscreenButton;
    private SeekBar mProgress;
    private TextView mCurrentTime, mEndTime;
    /**
     * Duration last passed to showProgress, kept for subclasses.
     */
    protected int mDuration;
    /**
     * Static handler holding a weak reference, so queued messages do not keep a discarded view
     * alive.
     */
    private final Handler mHandler = new MessageHandler(this);

    public VideoControllerView(Context context) {
        super(context);
        makeControllerView();
    }

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        makeControllerView();
    }

    private void makeControllerView() {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // Black at alpha 0xCC, about 80 percent opaque.
        bar.setBackgroundColor(0xCC000000);

        mRewButton = addButton(bar, android.R.drawable.ic_media_rew, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rewind steps back 5 seconds; fast-forward below jumps 15 seconds.
                seekBy(-5000);
            }
        });
        mPauseButton = addButton(bar, android.R.drawable.ic_media_pause, new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopButtonClick();
            }
        });
        mFfwdButton = addButton(bar, android.R.drawable.ic_media_ff, new OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBy(15000);
            }
        });

        mCurrentTime = addTime(bar);
        mProgress = new SeekBar(getContext());
        // Progress is kept in thousandths of the duration.
        mProgress.setMax(1000);
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        // Zero width with weight 1 gives the seek bar all the width the buttons and times leave.
        bar.addView(mProgress, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mEndTime = addTime(bar);

        mFullscreenButton = addButton(bar, android.R.drawable.ic_menu_zoom, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) {
                    return;
                }
                mPlayer.toggleFullScreen();
                // Re-reads the player's state so the icon matches whatever the toggle did.
                updateFullScreen();
            }
        });

        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private ImageButton addButton(LinearLayout bar, int icon, OnClickListener listener) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(icon);
        button.setBackgroundColor(0);
        button.setOnClickListener(listener);
        bar.addView(button);
        return button;
    }

    private TextView addTime(LinearLayout bar) {
        TextView time = new TextView(getContext());
        time.setTextColor(0xFFFFFFFF);
        // Raw pixels, not dp.
        time.setPadding(8, 0, 8, 0);
        bar.addView(time);
        return time;
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        // With a null player both updates return early, so the icons keep their last state.
        updatePausePlay();
        updateFullScreen();
    }

    /**
     * Sets the view the controller is shown over (at its bottom).
     */
    public void setAnchorView(ViewGroup view) {
        // An attached controller is first removed from the old anchor. With mShowing reset, the
        // next show() attaches it to the new one.
        if (mShowing && mAnchor != null) {
            mAnchor.removeView(this);
            mShowing = false;
        }
        mAnchor = view;
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Shows the controller and hides it after timeout ms (0: stays until hide()).
     */
    public void show(int timeout) {
        // Attach and first setup run only when not already showing. Focus, button states and
        // progress are set at that point.
        if (!isShowing() && attach()) {
            updateProgress();
            mPauseButton.requestFocus();
            disableUnsupportedButtons();
            mShowing = true;
        }
        updatePausePlay();
        updateFullScreen();

        // Removing before sending keeps a single progress loop running. Re-posting FADE_OUT means
        // each call pushes the hide back by the full timeout: show() at 0 ms and again at 2000 ms
        // hides at 5000 ms.
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        mHandler.removeMessages(FADE_OUT);
        if (timeout != 0) {
            mHandler.sendEmptyMessageDelayed(FADE_OUT, timeout);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void hide() {
        // Stops the progress loop before the bar leaves its parent.
        mHandler.removeMessages(SHOW_PROGRESS);
        if (detach()) {
            mShowing = false;
        }
    }

    protected boolean attach() {
        // Without an anchor this fails, and show() skips the setup.
        if (mAnchor == null) {
            return false;
        }
        mAnchor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return true;
    }

    protected boolean detach() {
        if (mAnchor == null) {
            return false;
        }
        mAnchor.removeView(this);
        return true;
    }

    /**
     * Runs only when the bar is first attached, so capability changes show on the next attach.
     */
    private void disableUnsupportedButtons() {
        if (mPlayer == null) {
            return;
        }
        mPauseButton.setEnabled(mPlayer.canPause());
        mRewButton.setEnabled(mPlayer.canSeekBackward());
        mFfwdButton.setEnabled(mPlayer.canSeekForward());
    }

    /**
     * Shows the position of the player on the seek bar and in the times; returns the position.
     */
    protected int updateProgress() {
        // While dragging, this returns 0 without touching the bar, so the thumb stays under the
        // finger.
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        showProgress(position, duration, mPlayer.getBufferPercentage());
        return position;
    }

    protected void showProgress(int position, int duration, int bufferPercent) {
        mDuration = duration;
        // 1000L keeps the product in long: 3,000,000 ms times 1000 would overflow an int. For
        // example, 90,000 of 3,600,000 ms gives 25. A duration of 0 shows 0 instead of dividing by
        // zero.
        mProgress.setProgress(duration > 0 ? (int) (1000L * position / duration) : 0);
        // The buffer percentage is scaled to thousandths, so 45 percent becomes 450.
        mProgress.setSecondaryProgress(bufferPercent * 10);
        mEndTime.setText(stringForTime(duration));
        mCurrentTime.setText(stringForTime(position));
    }

    private static String stringForTime(int timeMs) {
        // Negative times show as zero. 3,725,000 ms gives "1:02:05", and 65,000 ms gives "01:05";
        // the hour field appears only from one hour up. Locale.US fixes the digits used.
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public void updatePausePlay() {
        if (mPlayer == null) {
            return;
        }
        // The icon offers the opposite action: a playing player shows pause.
        mPauseButton.setImageResource(mPlayer.isPlaying() ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }

    public void updateFullScreen() {
        if (mPlayer == null) {
            return;
        }
        setFullscreen(mPlayer.isFullScreen());
    }

    /**
     * Shows the full screen button for the given state (in full screen it offers to shrink).
     */
    public void setFullscreen(boolean fullscreen) {
        // In full screen the button shows the close icon, otherwise the zoom icon.
        mFullscreenButton.setImageResource(fullscreen ? android.R.drawable.ic_menu_close_clear_cancel
                : android.R.drawable.ic_menu_zoom);
    }

    /**
     * Acts as a click on the play/pause button: pauses a playing player, resumes a paused one.
     */
    public void stopButtonClick() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePausePlay();
        // show() after the toggle restarts the auto-hide timer and the progress loop.
        show();
    }

    private void seekBy(int deltaMs) {
        if (mPlayer == null) {
            return;
        }
        mPlayer.seekTo(mPlayer.getCurrentPosition() + deltaMs);
        // The bar is refreshed at once, and show() restarts the hide timer.
        updateProgress();
        show();
    }

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // A one-hour timeout keeps the bar up during the drag; stopping the drag restores the
            // default.
            show(3600000);
            mDragging = true;
            // The periodic refresh stops while dragging.
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Changes made by showProgress come with fromUser false and are ignored, so refreshing
            // the bar never seeks.
            if (mPlayer == null || !fromUser) {
                return;
            }
            // Maps thousandths back to milliseconds in long: progress 500 of a 3,600,000 ms
            // duration seeks to 1,800,000. The seek repeats on every change while dragging.
            int position = (int) ((long) mPlayer.getDuration() * progress / 1000L);
            mPlayer.seekTo(position);
            mCurrentTime.setText(stringForTime(position));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // mDragging must be cleared first, or updateProgress would return without refreshing
            // the bar.
            mDragging = false;
            updateProgress();
            updatePausePlay();
            show();
        }
    };

    private static class MessageHandler extends Handler {
        private final WeakReference<VideoControllerView> mView;

        MessageHandler(VideoControllerView view) {
            // The main looper makes messages run on the UI thread whichever thread built the view.
            super(Looper.getMainLooper());
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoControllerView view = mView.get();
            // The view has been collected, so the message is dropped.
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case FADE_OUT:
                    view.hide();
                    break;
                case SHOW_PROGRESS:
                    int position = view.updateProgress();
                    // Reschedules only while shown, playing and not dragging. A paused player ends
                    // the loop until the next show().
                    if (!view.mDragging && view.isShowing() && view.mPlayer != null && view.mPlayer.isPlaying()) {
                        // Aims at the next whole second of playback: at position 12,300 ms the
                        // delay is 700 ms.
                        sendEmptyMessageDelayed(SHOW_PROGRESS, 1000 - (position % 1000));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
