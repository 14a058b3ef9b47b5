/*
 * List view that drops drag gestures while setVideoExpand(true) is in effect, and otherwise
 * handles touches normally.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Disables scrolling by touch while a video is expanded
 */
public class ScrollDisabledListView extends ListView {

    private boolean isVideoExpand;

    public ScrollDisabledListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isVideoExpand = false;
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isVideoExpand = false;
    }

    public ScrollDisabledListView(Context context) {
        super(context);
        isVideoExpand = false;
    }

    public void setVideoExpand(boolean expand) {
        isVideoExpand = expand;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only move events are swallowed; down and up still pass, so taps reach the items.
        // Returning true marks the event consumed without passing it to the list's scroll handling
        // or its children.
        if(ev.getAction() == MotionEvent.ACTION_MOVE && isVideoExpand) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

}
