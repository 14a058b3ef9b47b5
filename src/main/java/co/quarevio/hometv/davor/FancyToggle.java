/*
 * A selectable layout that inflates its three stacked images from a layout resource and flips its
 * own selected state on each click. The look of each state is left to the images' selectors,
 * reacting to the selected flag.
 */
package co.quarevio.hometv.davor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.quarevio.hometv.R;

public class FancyToggle extends RelativeLayout {

    private ImageView mBg;
    private ImageView mOff;
    private ImageView mOn;

    public FancyToggle(Context context) {
        super(context);
        init(context);
    }

    public FancyToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FancyToggle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with attachToRoot false returns the layout's own root, whose children are then
        // read by index before it is added.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.fancy_toggle, this, false);
        // The layout must list background, off image and on image as its first three children in
        // this order, or a child is missing and init throws.
        mBg = (ImageView) layout.getChildAt(0);
        mOff = (ImageView) layout.getChildAt(1);
        mOn = (ImageView) layout.getChildAt(2);

        if (mBg == null || mOff == null || mOn == null) {
            throw new RuntimeException("Widget layout is invalid!");
        }
        addView(layout);
    }

    private void toogleState() {

        setSelected(!isSelected());
    }

    /**
     * Flips the selected state before the parent runs, so click listeners already see the new
     * state.
     */
    @Override
    public boolean performClick() {
        toogleState();
        return super.performClick();
    }
}
