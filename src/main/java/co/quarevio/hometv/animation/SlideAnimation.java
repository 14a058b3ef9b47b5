/*
 * Slides one view in or out from a chosen side with a TranslateAnimation, choosing the direction
 * from the view's current visibility. slide makes the view visible before a slide in and hides it
 * after a slide out, and passes the start and end of the animation to the added listeners.
 * Instances come from SlideMovement.create.
 */
package co.quarevio.hometv.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.List;

public class SlideAnimation {

    public interface AnimationListener {
        void onStart(View view, Animation animation);

        void onEnd(View view, Animation animation);
    }

    /**
     * Empty listener, so callers override only onStart or onEnd.
     */
    public static class SimpleAnimationListener implements AnimationListener {
        @Override
        public void onStart(View view, Animation animation) {
        }

        @Override
        public void onEnd(View view, Animation animation) {
        }
    }

    private final View mView;
    private final SlideMovement.Side mSide;
    private final long mDuration;
    private final List<AnimationListener> mListeners = new ArrayList<>();

    SlideAnimation(View view, SlideMovement.Side side, long durationMs) {
        mView = view;
        mSide = side;
        mDuration = durationMs;
    }

    /**
     * Adds a listener; one added while the slide runs still gets onEnd.
     */
    public SlideAnimation addAnimationListener(AnimationListener listener) {
        mListeners.add(listener);
        return this;
    }

    public void slide() {
        // A view that is not VISIBLE (INVISIBLE or GONE) slides in; a visible view slides out.
        final boolean slideIn = mView.getVisibility() != View.VISIBLE;
        // Offsets are fractions of the view's own size: a slide in goes from 1 (one full size
        // away) to 0 (in place).
        float from = slideIn ? 1f : 0f;
        float to = slideIn ? 0f : 1f;
        // Example: LEFT with a slide in moves x from -1 to 0 of the view's width, so the view
        // enters from the left.
        float sign = (mSide == SlideMovement.Side.LEFT || mSide == SlideMovement.Side.TOP) ? -1f : 1f;
        boolean horizontal = mSide == SlideMovement.Side.LEFT || mSide == SlideMovement.Side.RIGHT;

        final TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, horizontal ? sign * from : 0f,
                Animation.RELATIVE_TO_SELF, horizontal ? sign * to : 0f,
                Animation.RELATIVE_TO_SELF, horizontal ? 0f : sign * from,
                Animation.RELATIVE_TO_SELF, horizontal ? 0f : sign * to);
        animation.setDuration(mDuration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                // Iterates over a copy, so a listener can add listeners during the callback
                // without the list changing under the loop.
                for (AnimationListener listener : new ArrayList<>(mListeners)) {
                    listener.onStart(mView, animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // A view sliding out is hidden only at the end, so it stays visible while it
                // moves.
                if (!slideIn) {
                    mView.setVisibility(View.GONE);
                }
                for (AnimationListener listener : new ArrayList<>(mListeners)) {
                    listener.onEnd(mView, animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        // A view sliding in must be visible before the animation starts, or nothing would be
        // drawn.
        if (slideIn) {
            mView.setVisibility(View.VISIBLE);
        }
        mView.startAnimation(animation);
    }
}
