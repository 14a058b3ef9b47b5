/*
 * Overlay layout whose behaviour depends on whether the current activity is MainActivity. In
 * MainActivity, onTouchEvent returns false so touches fall through to views beneath; anywhere else
 * it consumes them. When attached in MainActivity with tag "loader", the overlay is made fully
 * opaque and its background is cleared.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;

public class OverlayLayout extends RelativeLayout{

    private boolean allowTouch;

    public OverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        allowTouch = false;
    }

    public OverlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        allowTouch = false;
    }

    public void allowTouch(boolean value) {
        allowTouch = value;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Any exception, such as having no current activity, is caught and printed, so
            // attaching never fails here.
            if((App.getCurrentActivity().getClass().equals(MainActivity.class)) && (getTag() != null && getTag().toString().equals("loader"))) {
                this.setAlpha(1.0f);
                this.setBackgroundResource(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true consumes the touch; returning false lets it pass to the views behind.
        return !App.getCurrentActivity().getClass().equals(MainActivity.class);
    }
}
