/*
 * Couples a Drawer and a Shelf into a two-stage panel: opening runs drawer first and then shelf,
 * and closing runs shelf first and then drawer. It listens to both and advances the sequence from
 * their callbacks. The shelf is kept locked while the drawer is closed and unlocked once the
 * drawer has opened. Requests that arrive mid-animation are stored in drawerCloseRequested and
 * drawerOpenRequested and carried out when the drawer settles; chained marks an openAll sequence.
 */
package co.quarevio.hometv.widget.base;

import android.view.View;

import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;

public class TwoStepDrawer extends Drawer.StateListener implements Shelf.OnShelfOpenListener,
        Shelf.OnShelfCloseListener
{
    private Drawer mDrawer;
    private Shelf mShelf;
    private boolean drawerCloseRequested = false;
    private boolean drawerOpenRequested = false;
    private boolean chained = false;
    private StateListener mListener;

    public interface StateListener
    {
        void onDrawerClosed();

        void onDrawerOpened();

        void onShelfClosed();

        void onShelfOpened();

        /**
         * onOpened follows onShelfOpened and onClosed follows onDrawerClosed, so these two mark
         * the fully open and fully closed ends.
         */
        public void onOpened();

        public void onClosed();
    }

    ;

    TwoStepDrawer(Drawer drawer, Shelf shelf)
    {
        mShelf = shelf;
        mDrawer = drawer;
        mShelf.mDrawer = mDrawer;
        mShelf.setOnDrawerOpenListener(this);
        mShelf.setOnDrawerCloseListener(this);
        mDrawer.addStateListener(this);
    }

    /**
     * Afterwards only onShelfClosed and onShelfOpened check for null references; the other methods
     * dereference mShelf or mDrawer directly.
     */
    public void clearData()
    {
        mListener = null;
        mDrawer = null;
        mShelf = null;
    }

    public void hide()
    {
        mShelf.setVisibility(View.GONE);
    }

    public void show()
    {
        mShelf.setVisibility(View.VISIBLE);
    }

    public void setStateListener(StateListener listener)
    {
        mListener = listener;
    }

    public void removeStateListener()
    {
        mListener = null;
    }

    public static TwoStepDrawer generateFrom(Drawer drawer, Shelf shelf)
    {
        return new TwoStepDrawer(drawer, shelf);
    }

    /**
     * The shelf counts as closed only when it is neither open nor animating.
     */
    public boolean isShelfClosed()
    {
        return !mShelf.isOpened() && !mShelf.isMoving();
    }

    /**
     * Closing starts with the shelf. The drawer follows from onShelfClosed, or right away if the
     * shelf is already closed.
     */
    public void closeAll()
    {
        closeShelf();
    }

    private void closeDrawer()
    {
        if (mDrawer != null)
        {
            switch (mDrawer.getState())
            {
                case OPEN:
                    mDrawer.close();
                    break;

                case OPENING:
                    // The close is replayed in onOpened once the opening animation ends.
                    drawerCloseRequested = true; // drawer will be closed when opened
                    break;

                default:
                    break;
            }
        }
    }

    private void closeShelf()
    {
        if (!isShelfClosed())
        {
            mShelf.animateClose();
        }
        else
        {
            closeDrawer();
        }
    }

    /**
     * Sets chained so that, when the drawer reports opened, openShelf may proceed even if the
     * drawer state is already OPEN.
     */
    public void openAll()
    {
        chained = true;

        openDrawer();
    }

    public void openDrawer()
    {
        // if shelf is in opened state do nothing
        if (!isShelfClosed())
        {
            return;
        }

        // If the drawer is closing, the open is deferred to onClosed; a drawer that is opening or
        // open is left alone.
        switch (mDrawer.getState())
        {
            case CLOSED:
                mDrawer.open();
                break;

            case CLOSING:
                drawerOpenRequested = true; // drawer will be reopened when closed
                break;

            default:
                break;
        }
    }

    public void openShelf()
    {
        // only open an idle, unlocked shelf while the drawer is not fully open, or when openAll chains it
        if (isShelfClosed() && !mShelf.isLocked() && (chained || mDrawer.getState() != Drawer.State.OPEN))
        {
            mShelf.animateOpen();
        }
    }

    public void forceOpenShelf()
    {
        mShelf.animateOpen();
    }

    @Override
    public void onOpen(Drawer drawer)
    {
        super.onOpen(drawer);
    }

    @Override
    public void onOpened(Drawer drawer)
    {
        super.onOpened(drawer);

        if (mListener != null)
        {
            mListener.onDrawerOpened();
        }

        // This unlock is what lets openShelf pass its isLocked check.
        mShelf.unlock();

        // A pending close wins over opening the shelf. For example, closeAll during OPENING sets
        // the flag, and here the drawer closes again instead of showing the shelf.
        if (drawerCloseRequested)
        {
            mDrawer.close();
            drawerCloseRequested = false;
        }
        else
        {
            openShelf();

            if (chained)
            {
                chained = false;
            }
        }
    }

    @Override
    public void onClose(Drawer drawer)
    {
        super.onClose(drawer);
    }

    @Override
    public void onClosed(Drawer drawer)
    {
        super.onClosed(drawer);

        // The shelf is locked and closed whenever the drawer closes, so it cannot open again until
        // the drawer reopens.
        mShelf.lock();
        mShelf.close();

        if (mListener != null)
        {
            mListener.onDrawerClosed();
            mListener.onClosed();
        }

        if (drawerOpenRequested)
        {
            mDrawer.open();
            drawerOpenRequested = false;
        }
    }

    @Override
    public void onShelfClosed(Shelf shelf)
    {
        if (mShelf != null)
        {
            mShelf.lock();
        }

        if (mListener != null)
        {
            mListener.onShelfClosed();
        }

        // Second step of closing: the drawer follows the shelf.
        closeDrawer();
    }

    @Override
    public void onShelfOpened(Shelf shelf)
    {
        if (mListener != null)
        {
            mListener.onShelfOpened();
            mListener.onOpened();
        }

        // If shelf opened open drawer
        if (mDrawer != null)
        {
            // Asks the drawer to open after the shelf has opened; forceOpenShelf can open the
            // shelf whatever the drawer's state.
            mDrawer.open();
        }
        // After the listener calls, refreshes the credits when the current activity is
        // MainActivity.
        if (App.getCurrentActivity() instanceof MainActivity)
        {
            MainActivity m = (MainActivity) App.getCurrentActivity();
            m.fillCredits();
        }
    }
}
