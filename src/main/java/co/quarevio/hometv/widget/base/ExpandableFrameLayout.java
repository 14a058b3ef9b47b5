/*
 * Opens and closes this frame by animating its width or height between zero and a target size.
 * onAttachedToWindow takes child 0 and calls initLayout, which picks the starting state from the
 * frame's own declared size and records the child's declared size. toggle, expand and shrink check
 * mState and cancel an opposite animation if one is running. getSizeAnimator then builds a
 * ValueAnimator that rewrites this view's layout size on every frame, and startAnimating moves
 * mState to EXPANDED or NORMAL and notifies the optional listener.
 */
package co.quarevio.hometv.widget.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.animation.SimpleAnimatorListener;

/**
 * Frame layout that animates expanding or shrinking of its size,
 * either vertically or horizontally.
 * The target size is the initial size of its first child, or
 * the parent's size when the child matches its parent.
 */
public class ExpandableFrameLayout extends FrameLayout {

    private static final String TAG = "ExpandableFrame";
    private static int DEFAULT_DURATION = 250;
    /**
     * Stays true while the target must be read from the parent before each animation; it is
     * cleared once the child turns out to declare a size of its own.
     */
    private boolean mCalculateFinalSize = true;
    private Expansion.State mState = Expansion.State.NORMAL;
    private ValueAnimator mAnimator;
    private ExpansionListener mListener = null;
    private int mDuration = DEFAULT_DURATION;
    private Direction mDirection;
    private View mChild;
    /**
     * Child's declared layout size along the animated axis, so it may be MATCH_PARENT rather than
     * pixels.
     */
    private int mInitialSize = 0;
    /**
     * Pixel size that expansion grows to and that shrinking starts from.
     */
    private int mFinalSize = 0;

    public ExpandableFrameLayout(Context context) {
        super(context);
    }

    public ExpandableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExpandableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Only the constructors that receive attributes call this; without the attributes the
     * direction is vertical and the duration is 250 ms.
     */
    public void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableFrame);
        mDirection = Direction.fromValue(a.getInteger(R.styleable.ExpandableFrame_expandDirection, Direction.VERTICAL.value()));
        mDuration = a.getInteger(R.styleable.ExpandableFrame_expandAnimDuration, mDuration);
    }

    /**
     * True in every state but NORMAL, so a frame that is still shrinking counts as visible.
     */
    public boolean isVisible() {
        return mState != Expansion.State.NORMAL;
    }

    public boolean isActive() {
        return mState == Expansion.State.EXPANDED || mState == Expansion.State.EXPANDING;
    }

    public boolean isExpanded() {
        return mState == Expansion.State.EXPANDED;
    }

    /**
     * A declared size of 0 along the animated axis means the frame starts collapsed; any other
     * declared size marks it expanded and replaces that size with MATCH_PARENT.
     */
    private void setupStartSize() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (mDirection == Direction.VERTICAL) {
            if (params.height == 0) {
                mState = Expansion.State.NORMAL;
            } else {
                mState = Expansion.State.EXPANDED;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } else {
            if (params.width == 0) {
                mState = Expansion.State.NORMAL;
            } else {
                mState = Expansion.State.EXPANDED;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    /**
     * If the child declared anything but MATCH_PARENT, that value is the target and recalculation
     * is switched off. Otherwise the parent's current size is written into the child's params and
     * returned. For example, a vertical frame in a 720 px tall parent targets 720, and that size
     * is read again for every animation.
     */
    private int setupTargetSize() {
        ViewGroup.LayoutParams params = mChild.getLayoutParams();
        if (mInitialSize != ViewGroup.LayoutParams.MATCH_PARENT) {
            mCalculateFinalSize = false;
            return mInitialSize;
        }
        View parent = (View) getParent();

        if (mDirection == Direction.VERTICAL) {
            return params.height = parent.getHeight();
        }
        return params.width = parent.getWidth();
    }

    private void setupInitialSize() {
        ViewGroup.LayoutParams params = mChild.getLayoutParams();
        if (mDirection == Direction.VERTICAL) {
            mInitialSize = params.height;
        } else {
            mInitialSize = params.width;
        }
    }

    /**
     * The frame's own params are settled before the child's size is recorded, and requestLayout
     * applies any switch to MATCH_PARENT.
     */
    private void initLayout() {
        setupStartSize();
        setupInitialSize();
        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mChild = getChildAt(0);
        // Without a child nothing is set up, so the state stays NORMAL and both sizes stay 0.
        if (mChild == null) {
            return;
        }
        initLayout();
    }

    public void setExpansionListener(ExpansionListener listener) {
        mListener = listener;
    }

    public void removeExpansionListener() {
        mListener = null;
    }

    /**
     * Toggle layout's expanding or shrinking with default duration
     */
    public void toggle() {
        switch (mState) {
            case NORMAL:
            case SHRINKING:
                expand();
                break;

            case EXPANDED:
            case EXPANDING:
                shrink();
                break;
        }
    }

    /**
     * Shrinks layout with default duration
     */
    public void shrink() {
        doShrinking(-1);
    }

    /**
     * Expand layout with default duration
     */
    public void expand() {
        doExpanding(-1);
    }

    /**
     * A duration of zero or less means the configured mDuration.
     */
    private void doShrinking(long duration) {
        if (duration <= 0) {
            duration = mDuration;
        }
        switch (mState) {
            case NORMAL:
            case SHRINKING:
                return;
            // The running expansion is cancelled, then execution falls through to start the shrink
            // as it would from EXPANDED.
            case EXPANDING:
                cancelCurrentAnimation();
            case EXPANDED:
                mAnimator = getSizeAnimator(Expansion.Action.SHRINK, duration);
                startAnimating(mAnimator, Expansion.State.SHRINKING);
                break;
        }
    }

    private void doExpanding(long duration) {
        if (duration <= 0) {
            duration = mDuration;
        }
        // Only NORMAL and SHRINKING go on to animate, and a running shrink is cancelled first.
        switch (mState) {
            case NORMAL:
                break;
            case SHRINKING:
                cancelCurrentAnimation();
                break;
            case EXPANDING:
            case EXPANDED:
                return;
        }
        mAnimator = getSizeAnimator(Expansion.Action.EXPAND, duration);
        startAnimating(mAnimator, Expansion.State.EXPANDING);
    }

    /**
     * Expansion runs from 0 to mFinalSize and shrinking runs from mFinalSize to 0, whatever size a
     * cancelled animation had reached.
     */
    private ValueAnimator getSizeAnimator(final Expansion.Action action, long duration) {
        if (mCalculateFinalSize) {
            mFinalSize = setupTargetSize();
            // The child's params may just have taken the parent's size, so the child is laid out
            // again.
            mChild.requestLayout();
        }
        int from, to;
        if (action.equals(Expansion.Action.EXPAND)) {
            from = 0;
            to = mFinalSize;
        } else {
            from = mFinalSize;
            to = 0;
        }
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        final ExpandableFrameLayout self = this;
        // With mFinalSize 720, an expansion writes values from 0 up to 720 into this view's
        // height, one per frame.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                if (mDirection == Direction.HORIZONTAL) {
                    self.getLayoutParams().width = animatedValue;
                } else {
                    self.getLayoutParams().height = animatedValue;
                }
                self.requestLayout();
            }
        });
        return animator;
    }

    /**
     * The new state is set when the animator reports its start. onExpand fires only when an
     * expansion starts, and onShrinked only when a shrink ends.
     */
    public void startAnimating(ValueAnimator animator, final Expansion.State nextState) {

        final ExpandableFrameLayout self = this;
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mState = nextState;
                if (mListener == null) {
                    return;
                }
                if (mState == Expansion.State.EXPANDING) {
                    mListener.onExpand(self);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mState == Expansion.State.EXPANDING) {
                    mState = Expansion.State.EXPANDED;
                } else {
                    mState = Expansion.State.NORMAL;
                }
                if (mListener == null) {
                    return;
                }
                if (mState == Expansion.State.NORMAL) {
                    mListener.onShrinked(self);
                }
            }
        });
        animator.start();
    }

    /**
     * Listeners are removed first because cancel reports an end, which would otherwise overwrite
     * the state set by the caller's next animation.
     */
    private void cancelCurrentAnimation() {
        mAnimator.removeAllListeners();
        mAnimator.cancel();
    }

    public interface ExpansionListener {
        void onExpand(ExpandableFrameLayout view);

        void onShrinked(ExpandableFrameLayout view);
    }

    /**
     * The integer values match the expandDirection attribute, and fromValue returns null for any
     * other number.
     */
    public enum Direction {
        HORIZONTAL(0), VERTICAL(1);
        private int value;

        public int value() {
            return value;
        }

        public static Direction fromValue(int value) {
            switch (value) {
                case 0:
                    return HORIZONTAL;
                case 1:
                    return VERTICAL;
            }
            return null;
        }

        Direction(int value) {
            this.value = value;
        }
    }
}
