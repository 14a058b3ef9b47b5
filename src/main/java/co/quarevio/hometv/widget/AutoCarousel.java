/*
 * A ListView that advances itself one row every ten seconds while attached to a window and ignores
 * touch input. A Timer started in onAttachedToWindow drives each step through runnables posted to
 * the UI thread, and onDetachedFromWindow cancels it.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.Timer;
import java.util.TimerTask;

public class AutoCarousel extends ListView{
	Timer timer = new Timer();
	int current = 0;
	
	public AutoCarousel(Context context, AttributeSet set) {
		super(context,set);
	}
	public AutoCarousel(Context context) {
		super(context);
	}
	
	public AutoCarousel(Context context, AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
	}
	
	@Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        timer = new Timer();
        
        timer.scheduleAtFixedRate(new TimerTask(){
			@Override
			public void run() {
				// Runs on the timer thread; a tick with no adapter is skipped, and the scrolling
				// is posted to the UI thread.
				if(getAdapter() == null)return;
				post(new Runnable(){
					@Override
					public void run() {
						current++;
						smoothScrollToPositionFromTop(current, 0, 250);
						// The 300 ms delay lets the 250 ms smooth scroll finish before
						// setSelection snaps the row to the top.
						postDelayed(new Runnable(){
							@Override
							public void run() {
								setSelection(current);
							}
						},300);
					}
				});
			}
		},0,10000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(timer != null){
        	timer.cancel();
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consuming every touch without calling super keeps the list from being scrolled by hand.
        return true;
    }
}
