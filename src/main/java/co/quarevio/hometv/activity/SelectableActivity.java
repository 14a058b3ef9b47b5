/*
 * Package-private contract for activities that wire up a SelectorMenu through
 * setupActivitySelector.
 */
package co.quarevio.hometv.activity;

import co.quarevio.hometv.widget.base.SelectorMenu;

interface SelectableActivity {
	void setupActivitySelector(SelectorMenu menu);
}
