package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.utilities.UnitConverter;

/**
 * Thumbnail layer that can show a lock image over a program
 * or be hidden to show the program itself.
 */
public class LockView extends ImageView implements View.OnClickListener {

    private Context mContext;
    private State state = State.VISIBLE;

    /**
     * LOCKED shows the lock image, VISIBLE shows the background without an image, and HIDDEN hides
     * the layer.
     */
    public enum State {LOCKED, HIDDEN, VISIBLE}

    public LockView(Context context) {
        super(context);
        init(context);
    }

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        // Only the attribute constructor applies the lockBackgroundColor attribute.
        setBackgroundColor(attrs);
    }

    private void init(Context context) {
        mContext = context;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setScaleType(ScaleType.CENTER_INSIDE);
        setVisibility(GONE);
        // 5 dp on every side, e.g. 10 px at density 2.
        int dp5 = UnitConverter.withContext(context).dp2px(5.0F);
        setPadding(dp5, dp5, dp5, dp5);
    }

    /**
     * Is used for show progress with lock image bounds
     */
    public void showLock() {
        setVisibility(VISIBLE);
        setImageResource(R.drawable.lock_thumbnail);
        state = State.LOCKED;
    }

    /**
     * Is used for show progress without lock image bounds
     */
    public void hideLock() {
        setVisibility(VISIBLE);
        // Resource id 0 clears the image and leaves only the background.
        setImageResource(0);
        state = State.VISIBLE;
    }

    /**
     * Is used for show progress and hide thumbnail layer
     */
    public void showProgram() {
        setVisibility(GONE);
        state = State.HIDDEN;
    }


    private void setBackgroundColor(AttributeSet attrs) {
        TypedArray a;
        a = mContext.obtainStyledAttributes(attrs, R.styleable.LockView);
        if (a == null) {
            return;
        }
        // Falls back to epg_play_bg when the attribute is absent.
        int color = a.getColor(R.styleable.LockView_lockBackgroundColor, mContext.getResources().getColor(R.color.epg_play_bg));
        a.recycle();
        setBackgroundColor(color);
    }

    public State getState() {
        return state;
    }

    @Override
    public void onClick(View v) {

    }
}
