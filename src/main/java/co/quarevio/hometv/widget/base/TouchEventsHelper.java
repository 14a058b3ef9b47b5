/*
 * Entry point for tap handling: forView attaches gesture detection to a view, and
 * SimpleTouchListener is a base that consumes neither a tap nor a double tap.
 */
package co.quarevio.hometv.widget.base;

import android.view.View;

public class TouchEventsHelper
{
	interface OnTouchListener
	{
		boolean onTap();
		boolean onDoubleTap();
	};
	
	public static class SimpleTouchListener implements OnTouchListener
	{
		@Override
        public boolean onTap()
		{
	        return false;
        }

		@Override
        public boolean onDoubleTap()
        {
	        return false;
        }
	};
	
	public static TouchEnabledView forView(View v)
	{
		return new TouchEnabledView(v);
	}
}
