/*
 * Image view that loads a rotation animator from resources and starts it on itself during
 * construction. A tag of "ccw" selects the rotate_ccw resource instead of rotate.
 */
package co.quarevio.hometv.widget.base;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import co.quarevio.hometv.R;

public class RotatingImageView extends ImageView{

    private Context mContext;

    public RotatingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Skips the animator in the layout editor preview, where isInEditMode() is true.
        if (!isInEditMode()) {
            init();
        }
    }

    public RotatingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public void init() {
        // A null tag or a tag of another type fails the equals check and gets the default
        // rotation.
        int resId = "ccw".equals(this.getTag()) ?  R.animator.rotate_ccw : R.animator.rotate;
        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, resId);
        set.setTarget(this);
        set.start();
    }

}
