/*
 * Animates the width of a horizontal LinearLayout between a base width and that width plus a
 * delta, both read as pixel sizes from attributes. When the view is attached, the state is set by
 * comparing the declared width with the base width. toggle and shrink pick an animation from
 * mState, and getWidthAnimator builds it from the current on-screen width to the chosen end.
 * startAnimating then moves mState to EXPANDED or NORMAL and reports start and end, with the
 * action, to the listener. Each toggle or shrink call replaces the listener, even with null.
 */
package co.quarevio.hometv.widget.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.animation.SimpleAnimatorListener;

public class HorizontalExpandableLayout extends LinearLayout {

    private static int DEFAULT_DURATION = 250;
    private int mDuration;
    /**
     * Collapsed width in pixels; the expanded width is this plus mDelta.
     */
    private int mWidth;
    private int mDelta;
    private Expansion.State mState = Expansion.State.NORMAL;
    /**
     * Action of the most recently built animator, which is the one passed to listener callbacks.
     */
    private Expansion.Action mAnimationAction;
    private ValueAnimator mAnimator;
    private ExpansionListener mListener;

    public HorizontalExpandableLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        mDelta = 0;
        mListener = null;
    }

    public HorizontalExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mDelta = 0;
        mListener = null;
        init(context, attrs);
    }

    public HorizontalExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        mDelta = 0;
        mListener = null;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalExpandableLayout);
        mDelta = a.getDimensionPixelSize(R.styleable.HorizontalExpandableLayout_hexDelta, 0);
        mWidth = a.getDimensionPixelSize(R.styleable.HorizontalExpandableLayout_hexWidth, 0);
        mDuration = a.getInteger(R.styleable.HorizontalExpandableLayout_hexDuration, DEFAULT_DURATION);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a declared width equal to the base width counts as collapsed; any other value,
        // including MATCH_PARENT or WRAP_CONTENT, is treated as expanded.
        if (mWidth == getLayoutParams().width) {
            mState = Expansion.State.NORMAL;
        } else {
            mState = Expansion.State.EXPANDED;
        }
    }

    public Expansion.State getState() {
        return mState;
    }

    /**
     * Toggle layouts expanding or shrinking with custom duration
     *
     * @param duration custom expanding/shrinking duration
     * @param listener listener to receive callbacks
     */
    public void toggle(long duration, ExpansionListener listener) {
        toggleState(duration, listener);
    }

    /**
     * Toggle layouts expanding or shrinking with default duration
     *
     * @param listener listener to receive callbacks
     */
    public void toggle(ExpansionListener listener) {
        toggleState(-1, listener);
    }

    /**
     * Toggle layouts expanding or shrinking with default duration
     */
    public void toggle() {
        toggleState(-1, null);
    }

    private void toggleState(long duration, ExpansionListener listener) {
        // With no delta both ends are the same width, so nothing is animated and the listener is
        // kept.
        if (mDelta == 0) {
            return;
        }
        if (duration <= 0) {
            duration = mDuration;
        }
        // Set before the switch so the animation started below reports to this listener; passing
        // null clears the previous one.
        mListener = listener;
        switch (mState) {
            case NORMAL:
                mAnimator = getWidthAnimator(Expansion.Action.EXPAND, duration);
                startAnimating(mAnimator, Expansion.State.EXPANDING);
                break;
            // A running animation is reversed by cancelling it and starting again from the width
            // it had reached.
            case EXPANDING:
                cancelCurrentAnimation();
                mAnimator = getWidthAnimator(Expansion.Action.SHRINK, duration);
                startAnimating(mAnimator, Expansion.State.SHRINKING);
                break;
            case EXPANDED:
                mAnimator = getWidthAnimator(Expansion.Action.SHRINK, duration);
                startAnimating(mAnimator, Expansion.State.SHRINKING);
                break;
            case SHRINKING:
                cancelCurrentAnimation();
                mAnimator = getWidthAnimator(Expansion.Action.EXPAND, duration);
                startAnimating(mAnimator, Expansion.State.EXPANDING);
                break;
            default: //do nothing
        }
    }

    /**
     * Shrinks layout with default duration
     */
    public void shrink() {
        doShrinking(-1, null);
    }

    /**
     * Shrinks layout with custom duration
     *
     * @param duration custom duration
     */
    public void shrink(long duration) {
        doShrinking(duration, null);
    }

    /**
     * Shrinks layout with custom duration and listener
     * hooks. Any running animation is cancelled first, so the
     * shrink animation also works while the layout is expanding.
     * IMPORTANT: you need to provide listener or null if not need
     *
     * @param duration custom duration
     * @param listener listener to receive callbacks
     */
    public void shrink(long duration, ExpansionListener listener) {
        doShrinking(duration, listener);
    }

    private void doShrinking(long duration, ExpansionListener listener) {
        if (mDelta == 0) {
            return;
        }
        if (duration <= 0) {
            duration = mDuration;
        }
        mListener = listener;
        // Every case falls through to the EXPANDED branch, so a shrink starts from any state. For
        // example, in NORMAL at a base width of 200 it runs from 200 to 200 and still reports
        // start and end.
        switch (mState) {
            case NORMAL:
                cancelCurrentAnimation();
            case SHRINKING:
                cancelCurrentAnimation();
            case EXPANDING:
                cancelCurrentAnimation();
            case EXPANDED:
                cancelCurrentAnimation();
                mAnimator = getWidthAnimator(Expansion.Action.SHRINK, duration);
                startAnimating(mAnimator, Expansion.State.SHRINKING);
                break;
            default:
                return;
        }
    }

    private ValueAnimator getWidthAnimator(final Expansion.Action action, long duration) {
        mAnimationAction = action;
        // With a base of 200 and a delta of 80, expanding targets 280 and shrinking targets 200.
        // Because the animation starts from getWidth(), one reversed at 250 continues from 250.
        int to = action.equals(Expansion.Action.EXPAND) ? (mWidth + mDelta) : mWidth;
        ValueAnimator animator = ValueAnimator.ofInt(getWidth(), to);
        animator.setDuration(duration);

        final HorizontalExpandableLayout self = this;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                // Each frame writes the value into this view's layout width and requests layout,
                // so the width follows the animation.
                self.getLayoutParams().width = animatedValue;
                self.requestLayout();
            }
        });
        return animator;
    }

    /**
     * The state changes when the animator reports its start. At the end, EXPANDING becomes
     * EXPANDED and any other state becomes NORMAL.
     */
    private void startAnimating(ValueAnimator animator, final Expansion.State nextState) {
        animator.setInterpolator(new DecelerateInterpolator());
        final HorizontalExpandableLayout self = this;
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mState = nextState;
                if (mListener != null) {
                    mListener.onStart(self, mAnimationAction);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mState == Expansion.State.EXPANDING) {
                    mState = Expansion.State.EXPANDED;
                } else {
                    mState = Expansion.State.NORMAL;
                }
                if (mListener != null) {
                    mListener.onEnd(self, mAnimationAction);
                }
            }
        });
        animator.start();
    }

    /**
     * mAnimator is null before the first animation. Listeners are removed first, so neither cancel
     * nor end runs the end handler, and mState stays as it was until the next animation sets it.
     */
    public void cancelCurrentAnimation() {
        if (mAnimator == null) {
            return;
        }
        mAnimator.removeAllListeners();
        mAnimator.cancel();
        mAnimator.end();
    }

    /**
     * Both callbacks receive the action of the animation being reported.
     */
    public interface ExpansionListener {
        void onStart(HorizontalExpandableLayout view, Expansion.Action action);

        void onEnd(HorizontalExpandableLayout view, Expansion.Action action);
    }
}
