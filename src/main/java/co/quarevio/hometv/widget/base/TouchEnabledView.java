/*
 * Routes a view's touches through a GestureDetector and reports confirmed single taps and double
 * taps to a TouchEventsHelper.OnTouchListener, whose return value becomes the consumed flag.
 * captureTouchEvents swaps in a handler that consumes every touch, which stops gesture detection
 * for that view.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class TouchEnabledView
{
	private GestureDetector mGestureDetector;
	private Context mContext;
	private View mTarget;
	private TouchEventsHelper.OnTouchListener mListener;

	TouchEnabledView(View target)
	{
		mTarget = target;
		mContext = target.getContext();

		mGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				// Set a listener through setTouchListener before any tap arrives, because
				// mListener is used here without a null check.
				return mListener.onTap();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				return mListener.onDoubleTap();
			}
		});

		mTarget.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent e)
			{
				return mGestureDetector.onTouchEvent(e);
			}
		});
	}

	public void setTouchListener(TouchEventsHelper.OnTouchListener listener)
	{
		mListener = listener;
	}
	
	public void captureTouchEvents()
	{
		mTarget.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
	}
};
