/*
 * Runs an action on the main thread once a fixed delay passes without a restart. restart drops any
 * pending post of the current action and posts it again, so each call pushes the run back by the
 * full delay. stop drops the pending post.
 */
package co.quarevio.hometv.widget.base;

import android.os.Handler;
import android.os.Looper;

public class IdleTimer {

    private Handler mHandler;
    private Runnable mAction;
    private long mDelay;

    private IdleTimer(long delay) {
        mHandler = new Handler(Looper.getMainLooper());
        mDelay = delay;
    }

    public static IdleTimer notifyAfter(long delay) {
        return new IdleTimer(delay);
    }

    public IdleTimer setAction(Runnable action) {
        mAction = action;
        return this;
    }

    public IdleTimer start() {
        return restart();
    }

    public IdleTimer restart() {
        mHandler.removeCallbacks(mAction);
        mHandler.postDelayed(mAction, mDelay);
        return this;
    }

    public IdleTimer stop() {
        mHandler.removeCallbacks(mAction);
        return this;
    }
}
