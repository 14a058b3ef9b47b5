/*
 * Reveals and hides its child views one after another with a slide from above. Children start
 * invisible on attach. open() and close() each post one delayed task per child, 50 ms apart, and
 * each task starts a 350 ms translate animation. The closed flag blocks repeated calls and lets
 * pending tasks from the opposite call skip themselves, so a close() made while open() is still
 * staggering stops the remaining children from sliding in.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class PopupLayout extends LinearLayout {
	
	/**
	 * Starts true to match the children hidden on attach.
	 */
	private boolean closed = true;
	
	public PopupLayout(Context context) {
		super(context);
	}
	
	public PopupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PopupLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onAttachedToWindow(){
		// INVISIBLE rather than GONE keeps each child's layout space, so the slides move children
		// into and out of their laid-out places.
		super.onAttachedToWindow();
		
		//hide all child views
		for(int i = 0; i < getChildCount(); i++)
			getChildAt(i).setVisibility(View.INVISIBLE);
	}
	
	public void open(){
		if(!closed)
			return;
		closed = false;
		
		for(int i = 0; i < getChildCount(); i++){
			// A final copy of the index is needed for the anonymous Runnable; the child is looked
			// up by this index only when the task runs.
			final int finalI = i;
			// Example: with four children the tasks run at 0, 50, 100 and 150 ms, so the last
			// slide ends at 150 + 350 = 500 ms.
			postDelayed(new Runnable(){
				public void run(){
					// Skips this child if close() ran after open() posted the task.
					if(closed)
						return;
					
					Animation anim = inFromTopAnimation();
					anim.setAnimationListener(new Animation.AnimationListener(){

						@Override
						public void onAnimationStart(
								Animation animation) {
							// Shown when its slide starts rather than when open() is called, so
							// the child does not appear in place during its delay.
							getChildAt(finalI).setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd(
								Animation animation) {
						}

						@Override
						public void onAnimationRepeat(
								Animation animation) {
						}
						
					});
					
					getChildAt(finalI).startAnimation(anim);
				}
			}, i * 50);
		}
	}
	
	public void close(){
		if(closed)
			return;
		closed = true;
		
		for(int i = 0; i < getChildCount(); i++){
			final int finalI = i;
			postDelayed(new Runnable(){
				public void run(){
					if(!closed)
						return;
					
					Animation anim = outToTopAnimation();
					anim.setAnimationListener(new Animation.AnimationListener(){

						@Override
						public void onAnimationStart(
								Animation animation) {
						}

						@Override
						public void onAnimationEnd(
								Animation animation) {
							// Hidden only once the slide-out ends, so the child stays visible
							// while it moves away.
							getChildAt(finalI).setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationRepeat(
								Animation animation) {
						}
						
					});
					
					getChildAt(finalI).startAnimation(anim);
				}
			}, i * 50);
		}
	}
	
	/**
	 * Starts one parent width to the right and slides to its place in 350 ms, speeding up along
	 * the way.
	 */
	private Animation inFromRightAnimation() {

        Animation inFromRight = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromRight.setDuration(350);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }
	
	private Animation outToLeftAnimation() {

        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
        );
        outtoLeft.setDuration(350);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

	private Animation inFromLeftAnimation() {

        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromLeft.setDuration(350);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    private Animation outToRightAnimation() {
        Animation outtoRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  +1.0f,
                Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f
        );
        outtoRight.setDuration(350);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

    /**
     * Moves from one parent height above (-1.0 relative to parent) down to the child's own
     * position; open() uses this.
     */
    private Animation inFromTopAnimation() {

        Animation inFromTop = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
        Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromTop.setDuration(350);
        inFromTop.setInterpolator(new AccelerateInterpolator());
        return inFromTop;
    }
    
    /**
     * The reverse of the slide-in, from the child's position up by one parent height; close() uses
     * this.
     */
    private Animation outToTopAnimation() {

        Animation outToTop = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   -1.0f
        );
        outToTop.setDuration(350);
        outToTop.setInterpolator(new AccelerateInterpolator());
        return outToTop;
    }
}
