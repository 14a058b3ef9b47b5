/*
 * A pinned-header list that counts days downward for loading earlier programmes. The counter
 * starts at 2, each setNewDay() call lowers it by one, and getPreviousDay turns the current value
 * into a Day or null when loading should stop.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.util.AttributeSet;

import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.pinnedheader.PinnedHeaderListView;

public class UpNextListView extends PinnedHeaderListView {
	public int currentDay = 2;

	public UpNextListView(Context context) {
		super(context);
	}

	public UpNextListView(Context ctx, AttributeSet at) {
		super(ctx, at);
	}

	public UpNextListView(Context ctx, AttributeSet at, int def) {
		super(ctx, at, def);
	}

	public void resetDays() {
		currentDay = 2;
	}

	public void setNewDay() {
		currentDay--;
	}

	public void setNewDay(int day) {
		currentDay = day;
	}

	public int getCurrentDay() {
		return currentDay;
	}

	/**
	 * Worked values: 2 gives null, 1 gives today, 0 through -6 go to Day.byDayNumber, and anything
	 * below -6 gives null; one setNewDay() from the start therefore yields today.
	 */
	public Day getPreviousDay() {
		// stop checking if we reach max of -6 days
		if (currentDay == 2 || currentDay < -6) {
			return null;
		}

		if (currentDay == 1) {
			return Utilities.getTodaysDay();
		}

		return Day.byDayNumber(currentDay);
	}
}
