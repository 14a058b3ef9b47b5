/*
 * Image view that holds one rotate AnimatorSet, loaded and targeted at itself during construction.
 * Callers start and end it through startAnimation() and endAnimation(). It also starts
 * automatically when the rotateOnStart XML attribute is true. init() must run before
 * checkRotatiton(), because startAnimation() uses mAnimation.
 */
package co.quarevio.hometv.widget.base;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import co.quarevio.hometv.R;

public class RotatingImageView2 extends ImageView {

    private Context mContext;
    private AnimatorSet mAnimation;

    public RotatingImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
        checkRotatiton(attrs);
    }

    public RotatingImageView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
        checkRotatiton(attrs);
    }

    public void init() {
        mAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.rotate);
        mAnimation.setTarget(this);
    }

    public void startAnimation() {
        mAnimation.start();
    }

    public void endAnimation() {
        // Per the Animator API, end() jumps the animation to its final values instead of freezing
        // it mid-turn.
        mAnimation.end();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    // starts the rotation right away when rotateOnStart is set
    private void checkRotatiton(AttributeSet attrs) {
        final TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.RotatingImageView2);
        // Without a styled-attribute array, the rotation is not auto-started.
        if (a == null) {
            return;
        }
        // The attribute defaults to false, so rotation stays off unless the layout requests it.
        if (a.getBoolean(R.styleable.RotatingImageView2_rotateOnStart, false)) {
            startAnimation();
        }
        a.recycle();
    }

}
