/*
 * Toggles the menu drawer, coordinating with the other drawers through DrawerManagerExo. When
 * nothing is open, the menu opens; when the menu is open, it closes. When another drawer is open,
 * that drawer is closed first and a pending flag is set, so onClosed opens the menu once that
 * close finishes.
 */
package co.quarevio.hometv.activity;

import co.quarevio.hometv.widget.base.Drawer;

class MenuDrawerListenerExo extends Drawer.StateListener {
    private DrawerManagerExo mDrawerManager;
    private Drawer mMenuDrawer;
    private boolean mToggleRequested = false;

    public MenuDrawerListenerExo(DrawerManagerExo dm, Drawer menuDrawer) {
        mDrawerManager = dm;
        mMenuDrawer = menuDrawer;
    }

    public void postToggle() {
        Drawer activeDrawer = mDrawerManager.getActiveDrawer();
        if (activeDrawer == null) {
            mMenuDrawer.open();
            return;
        }

        if (activeDrawer == mMenuDrawer) {
            mMenuDrawer.close();
            return;
        }
        mDrawerManager.closeActiveDrawer();
        mToggleRequested = true;
    }

    @Override
    public void onOpened(Drawer drawer) {
        super.onOpened(drawer);

        // A pending toggle that sees the menu drawer open closes it and clears the flag instead.
        if (mToggleRequested) {
            if (drawer == mMenuDrawer) {
                mMenuDrawer.close();
                mToggleRequested = false;
            }
        }
    }

    @Override
    public void onClosed(Drawer drawer) {
        super.onClosed(drawer);

        if (mToggleRequested) {
            mMenuDrawer.open();
            mToggleRequested = false;
        }
    }
}
