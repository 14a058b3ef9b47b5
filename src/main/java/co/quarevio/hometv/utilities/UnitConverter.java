/*
 * Converts density-independent pixels to screen pixels, using the display metrics of the given
 * context as read when the converter is created.
 */
package co.quarevio.hometv.utilities;

import android.content.Context;
import android.util.DisplayMetrics;

public class UnitConverter {

	private final DisplayMetrics mMetrics;

	private UnitConverter(Context context) {
		mMetrics = context.getResources().getDisplayMetrics();
	}

	public static UnitConverter withContext(Context context) {
		return new UnitConverter(context);
	}

	public Integer dp2px(float dp) {
		// Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 and becomes 5.
		return Math.round(dp * mMetrics.density);
	}
}
