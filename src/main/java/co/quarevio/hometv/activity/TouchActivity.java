/*
 * Turns raw touch input into gesture callbacks for activities built on this class. onCreate builds
 * a GestureDetector whose listener forwards flings, confirmed single taps, long presses and down
 * events to this activity's overridable hooks, and onTouchEvent passes each touch event to that
 * detector. Flings go through handleFling, which picks one direction and calls the matching swipe
 * hook. The default hooks return false, reporting events as unhandled until a subclass overrides
 * them.
 */
package co.quarevio.hometv.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.b50.gesticulate.SwipeDetector;

public class TouchActivity extends BaseActivity {
    private GestureDetector mGestureDetector;
    /**
     * The anonymous listener needs this reference because inside it, this means the listener, not
     * the activity.
     */
    private final TouchActivity self = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mGestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {
                        return self.handleFling(e1, e2, velocityX, velocityY);
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        return self.onTap();
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        self.onLongPress();
                    }

                    @Override
                    public boolean onDown(MotionEvent e) {
                        return self.onDown();
                    }
                });
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The detector returns what the listener's hooks return, so subclasses decide whether a
        // touch counts as consumed.
        return mGestureDetector.onTouchEvent(e);
    }

    private boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // 200 is added to both velocities before classification, so a velocityX of -150
            // becomes 50 and 300 becomes 500.
            int velocity = 200;
            SwipeDetector s = new SwipeDetector(e1, e2,
                    velocityX + velocity, velocityY + velocity);

            // The first matching direction wins, so at most one swipe hook runs per fling.
            if (s.isRightSwipe()) {
                return onSwipeRight();
            } else if (s.isLeftSwipe()) {
                return onSwipeLeft();
            } else if (s.isUpSwipe()) {
                return onSwipeUp();
            } else if (s.isDownSwipe()) {
                return onSwipeDown();
            }
        } catch (Exception e) {}
        // Also reached when detection or a hook throws, because the catch discards the exception.
        return false;    // Return false if no swipe direction was detected
    }

    public boolean onDown() {
        return false;
    }

    public void onLongPress() {
        return;
    }

    public boolean onSwipeDown() {
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSwipeUp() {
        return false;
    }

    /**
     * Called only for confirmed single taps, not for a tap that begins a double tap.
     */
    public boolean onTap() {
        return false;
    }
}
