package co.quarevio.hometv.activity;

import co.quarevio.hometv.widget.base.Drawer;

interface DrawerManagerExo {
	void setActiveDrawer(Drawer mDrawer);
	void closeActiveDrawer();
	Drawer getActiveDrawer();
}
