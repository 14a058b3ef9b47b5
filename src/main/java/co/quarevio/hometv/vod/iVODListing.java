/*
 * Contract for a view that shows a VODListing with a click listener and a filter flag, and stores
 * its state when saveData is called.
 */
package co.quarevio.hometv.vod;

import android.view.View;

public interface iVODListing
{
	void setListing(VODListing listing, View.OnClickListener listener, boolean filter);

	void saveData();
}
