/*
 * Vertical LinearLayout that slides between open and closed by animating translationY. A click on
 * its first child toggles it, unless it is locked, already moving, or attached to a Drawer that is
 * not OPEN. slide() animates over 300 ms, then records the new state and calls the open or close
 * listener only on a real change. close() jumps to closed without animation. onLayout reapplies
 * the rest position whenever layout runs outside an animation.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

// the first child is the handle, always shown; the others are the content, below the parent's bottom while closed
public class Shelf extends LinearLayout {

    public interface OnShelfOpenListener {
        void onShelfOpened(Shelf shelf);
    }

    public interface OnShelfCloseListener {
        void onShelfClosed(Shelf shelf);
    }

    private static final int DURATION = 300;

    // the drawer this shelf is the second step of
    Drawer mDrawer;
    private OnShelfOpenListener mOpenListener;
    private OnShelfCloseListener mCloseListener;
    private boolean mOpened = false;
    private boolean mMoving = false;
    private boolean mLocked = false;
    // a hard lock also keeps animateOpen() from opening, and unlock() does not lift it
    private boolean mHardLocked = false;

    public Shelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View handle) {
                // Drawer.restartTimer runs before the checks, so even an ignored click calls it.
                Drawer.restartTimer();
                if (isLocked() || mMoving || (mDrawer != null && mDrawer.getState() != Drawer.State.OPEN))
                    return;
                if (mOpened)
                    animateClose();
                else
                    animateOpen();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Keeps the rest position right when the size changes; during a slide, the animation owns
        // the translation.
        if (!mMoving)
            setTranslationY(mOpened ? 0 : closedOffset());
    }

    public void setOnDrawerOpenListener(OnShelfOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnDrawerCloseListener(OnShelfCloseListener listener) {
        mCloseListener = listener;
    }

    public void animateOpen() {
        // Only the hard lock stops this. The soft lock blocks handle clicks alone, and neither
        // lock stops animateClose.
        if (!mHardLocked)
            slide(true);
    }

    public void animateClose() {
        slide(false);
    }

    public void close() {
        // A cancelled animation does not run its end action, so mMoving and the state are set here
        // by hand.
        animate().cancel();
        mMoving = false;
        setTranslationY(closedOffset());
        setOpened(false);
    }

    public boolean isOpened() {
        return mOpened;
    }

    public boolean isMoving() {
        return mMoving;
    }

    public void lock() {
        mLocked = true;
    }

    public void unlock() {
        mLocked = false;
    }

    public boolean isLocked() {
        return mLocked || mHardLocked;
    }

    public void hardLock() {
        mHardLocked = true;
    }

    public void hardUnlock() {
        mHardLocked = false;
    }

    private void slide(final boolean open) {
        mMoving = true;
        animate().translationY(open ? 0 : closedOffset()).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                mMoving = false;
                setOpened(open);
            }
        });
    }

    private void setOpened(boolean opened) {
        // Listeners fire only on a change, so closing a shelf that is already closed calls no one.
        if (opened == mOpened)
            return;
        mOpened = opened;
        if (opened && mOpenListener != null)
            mOpenListener.onShelfOpened(this);
        else if (!opened && mCloseListener != null)
            mCloseListener.onShelfClosed(this);
    }

    private int closedOffset() {
        // Leaves only the first child's height in place. A 400 px shelf with an 80 px handle moves
        // down 320 px.
        return getChildCount() == 0 ? 0 : getHeight() - getChildAt(0).getHeight();
    }
}
