/*
 * A SeekBar used as a 0 to 100 progress display, with brand colours for its thumb, progress and
 * remaining-time layers. Colours come from AppData.appBranding, which the apply methods read
 * without a null check, so branding must be loaded before calling them. setPercent animates the
 * value on the view's UI thread. disable swaps in a transparent thumb and swallows touches until
 * enable restores the normal thumb.
 */
package co.quarevio.hometv.davor;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.SeekBar;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.R;

public class ProgressIndicator extends SeekBar {

    private boolean enabled = true;
    LayerDrawable progressBackgroundDrw;
    Drawable progressDrawable,
            backgroundDrawable,
            secondaryProgressDrawable;
    LayerDrawable progressThumb;
    private boolean appliedBrandingForProgressRemainingTime;

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();


    }

    public ProgressIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        // The range ends at 100 so a percent maps directly to progress.
        setMax(0);
        setMax(100);

        // The progress drawable must be a LayerDrawable with background, progress and
        // secondaryProgress layers, whose references are kept for later tinting.
        progressBackgroundDrw = (LayerDrawable) getProgressDrawable();
        backgroundDrawable = progressBackgroundDrw.findDrawableByLayerId(android.R.id.background);
        progressDrawable = progressBackgroundDrw.findDrawableByLayerId(android.R.id.progress);
        secondaryProgressDrawable = progressBackgroundDrw.findDrawableByLayerId(android.R.id.secondaryProgress);

        progressThumb = (LayerDrawable)getResources().getDrawable(R.drawable.progress_thumb);

        if (AppData.appBranding != null) {
            // ColorStateList needs one colour per state set, so four entries all use the catchup
            // colour and the thumb keeps it in every state.
            int colors[] = new int[] {
                    AppData.appBranding.getCatchupProgressColor(),
                            AppData.appBranding.getCatchupProgressColor(),
                            AppData.appBranding.getCatchupProgressColor(),
                            AppData.appBranding.getCatchupProgressColor(),


            };

            // Thumb tint lists exist only from Lollipop, so older devices keep the default thumb
            // colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                setThumbTintList(new ColorStateList(AppData.appBranding.getAndroidStates(), colors));

            }

        }


        refreshDrawableState();


    }

    /**
     * Posting runs the animation on the UI thread, so this may be called from any thread.
     */
    public void setPercent(final float percent) {
        post(new Runnable() {
            @Override
            public void run() {
                Log.d("progressUpdate", "current: " + getProgress() + ", set to: " + percent);
                // Animates from the current progress to the target over 200 ms with deceleration;
                // the percent is truncated, so 37.9 becomes 37.
                ObjectAnimator animator = ObjectAnimator.ofInt(ProgressIndicator.this, "progress", (int)percent);

                animator.setDuration(200);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();

                requestLayout();
                refreshDrawableState();

            }
        });
    }

    public void animatePercent(float percent, long duration) {
        setPercent(percent);
    }


    public void enable() {
        enabled = true;

        setThumb(getResources().getDrawable(R.drawable.progress_thumb));


    }
    public void disable() {
        enabled = false;

        setThumb(getResources().getDrawable(R.drawable.transparent_thumb));

    }
    public boolean enabled() {
        return enabled;
    }

    /**
     * Returning true while disabled consumes the touch so the user cannot drag the thumb.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return true;
        }
        return super.onTouchEvent(event);
    }



    public void applyBrandingForCatchupChannels() {
        // SRC_IN repaints the progress layer's visible pixels in the catchup colour, keeping its
        // shape.
        progressDrawable.setColorFilter(new PorterDuffColorFilter(AppData.appBranding.getCatchupProgressColor(), PorterDuff.Mode.SRC_IN));
        // Puts the kept layers back into the LayerDrawable so it draws the current layer objects.
        progressBackgroundDrw.setDrawableByLayerId(android.R.id.background, backgroundDrawable);
        progressBackgroundDrw.setDrawableByLayerId(android.R.id.progress, progressDrawable);
        progressBackgroundDrw.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryProgressDrawable);

        refreshDrawableState();
    }

    public void applyBrandingForNonCatchupChannels() {
        // Same as the catchup variant but with the non-catchup colour; calling either one switches
        // between them.
        progressDrawable.setColorFilter(new PorterDuffColorFilter(AppData.appBranding.getNonCatchupProgressColor(), PorterDuff.Mode.SRC_IN));
        progressBackgroundDrw.setDrawableByLayerId(android.R.id.background, backgroundDrawable);
        progressBackgroundDrw.setDrawableByLayerId(android.R.id.progress, progressDrawable);
        progressBackgroundDrw.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryProgressDrawable);

        refreshDrawableState();
    }

    public void applyBrandingForProgressRemainingTime() {
        // The flag makes this run once per view; later calls leave the remaining-time colour
        // unchanged.
        if (!appliedBrandingForProgressRemainingTime) {

        // Tints the background layer, the part beyond the progress, in the remaining-time colour.
        backgroundDrawable.setColorFilter(new PorterDuffColorFilter(AppData.appBranding.getProgressRemainingTimeColor(), PorterDuff.Mode.SRC_IN));
        progressBackgroundDrw.setDrawableByLayerId(android.R.id.background, backgroundDrawable);
        progressBackgroundDrw.setDrawableByLayerId(android.R.id.progress, progressDrawable);
        progressBackgroundDrw.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryProgressDrawable);
        refreshDrawableState();
        appliedBrandingForProgressRemainingTime = true;

        }
    }

}
