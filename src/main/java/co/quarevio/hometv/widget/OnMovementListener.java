/*
 * Touch listener that helps a TwoWayView keep a vertical drag: once the finger moves vertically
 * more than the system touch slop from where it went down, the table's parents are asked not to
 * intercept touch events until the finger lifts.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;

import org.lucasr.twowayview.TwoWayView;

public class OnMovementListener implements View.OnTouchListener {

    private static String TAG = "Movement Listener";
    private TwoWayView mTable;
    private Adapter mAdapter;
    private float firstY;
    private int mTouchSlop;
    private boolean scrolling = false;

    public OnMovementListener(Context context, TwoWayView view) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mTable = view;
        mAdapter = mTable.getAdapter();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                firstY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float y = event.getY();
                final float dy = y - firstY;
                final float yDiff = Math.abs(dy);

                // The scrolling flag makes this request once per gesture; ACTION_UP clears it and
                // lifts the block.
                if (!scrolling && yDiff > mTouchSlop) {
                    scrolling = true;
                    mTable.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                scrolling = false;
                mTable.requestDisallowInterceptTouchEvent(false);
                break;
        }

        // Returning false leaves the event to the view's own handling.
        return false;
    }
}
