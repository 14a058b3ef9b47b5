/*
 * Draws a horizontal progress bar from two weighted children. The indicator view has weight
 * percent/100 and the transparent spacer has the remainder, so the indicator covers that fraction
 * of the width over the layout's background colour. init() reads both colours and the starting
 * percent from XML attributes. setPercent() jumps straight to a value, while animatePercent()
 * moves the indicator weight through a ValueAnimator. Both keep the two weights summing to 1.
 */
package co.quarevio.hometv.widget.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import co.quarevio.hometv.R;

public class ProgressIndicator extends LinearLayout {

    private static final String TAG = "ProgressIndicator";

    /**
     * Duration in milliseconds, used when animatePercent gets zero or a negative duration.
     */
    private static final long DEFAULT_ANIMATION_DURATION = 250;

    /**
     * Starting value on a 0 to 100 scale, read from XML. setPercent and animatePercent change the
     * weights, not this field.
     */
    private float mPercent = 0f;

    private View mIndicator;
    private View mSpacer;

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    // ###################### private methods ######################

    private View createIndicator(Context context, float percent) {
        View indicator = new View(context);
        // A zero width plus a weight makes LinearLayout split the width by weight; weights 0.3 and
        // 0.7 give 30% and 70%.
        indicator.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, percent));
        return indicator;
    }

    private View createSpacer(Context context, float percent) {
        View spacer = new View(context);
        spacer.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, percent));
        return spacer;
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ProgressIndicator);
        int colorIndicator = arr.getColor(R.styleable.ProgressIndicator_piIndicatorColor, Color.WHITE);
        int colorBackground = arr.getColor(R.styleable.ProgressIndicator_piBackgroundColor, Color.BLACK);
        mPercent = arr.getFloat(R.styleable.ProgressIndicator_piPercent, 0f);
        arr.recycle();

        // Converts to a fraction; for example, piPercent 45 gives indicator weight 0.45 and spacer
        // weight 0.55.
        float percent = mPercent / 100f;

        mIndicator = createIndicator(context, percent);
        mSpacer = createSpacer(context, 1f - percent);

        this.setBackgroundColor(colorBackground);
        mIndicator.setBackgroundColor(colorIndicator);
        mSpacer.setBackgroundColor(Color.TRANSPARENT);

        this.setOrientation(HORIZONTAL);
        this.addView(mIndicator);
        this.addView(mSpacer);
    }

    // ###################### interface methods ######################

    public void setPercent(float percent) {
        LayoutParams lp = (LayoutParams) mIndicator.getLayoutParams();
        // For example, setPercent(75) sets the indicator weight to 0.75 and the spacer weight to
        // 0.25.
        lp.weight = percent / 100f;
        ((LayoutParams) mSpacer.getLayoutParams()).weight = 1f - lp.weight;
        // Weight changes only take effect after a new layout pass.
        mIndicator.requestLayout();
    }

    public void animatePercent(float percent, long duration) {
        final LayoutParams lp = (LayoutParams) mIndicator.getLayoutParams();
        // Animates from the current weight rather than from mPercent, so it continues from
        // wherever the bar is.
        ValueAnimator animator = ValueAnimator.ofFloat(lp.weight, percent / 100f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame updates both weights so they keep summing to 1.
                lp.weight = (float) animation.getAnimatedValue();
                ((LayoutParams) mSpacer.getLayoutParams()).weight = 1f - lp.weight;
                mIndicator.requestLayout();
            }
        });
        // For example, a duration of 0 falls back to 250 ms.
        animator.setDuration(duration <= 0 ? DEFAULT_ANIMATION_DURATION : duration);
        animator.start();
    }
}
