/*
 * Provides a RelativeLayout parent that resizes itself to a child Drawer. fitDrawer takes the
 * drawer's current width for LEFT or RIGHT, or its height for TOP or BOTTOM, and writes it into
 * the container's own layout params.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import co.quarevio.hometv.animation.SlideMovement;

public class DrawerContainer extends RelativeLayout {
	public DrawerContainer(Context context) {
		super(context);
	}
	
	public DrawerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DrawerContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void fitDrawer(Drawer drawer) {
		// Only a direct child is fitted; any other drawer is ignored.
		if( drawer.getParent() != this ) return;
		
		SlideMovement.Side side = drawer.getSide();
		
		switch( side ) {
			case LEFT : case RIGHT:
				ensureWidth( drawer.getWidth() );
				break;
			case TOP: case BOTTOM:
				ensureHeight( drawer.getHeight() );
				break;
			default:
				return;
		}
	}
	
	private void ensureHeight(int height) {
		// Returns early when the sizes already match, which avoids a needless layout pass.
		if( this.getHeight() == height ) return;
			
		this.getLayoutParams().height = height;
		requestLayout();
	}

	private void ensureWidth(int width) {
		if( this.getWidth() == width ) return;
		
		this.getLayoutParams().width = width;
		requestLayout();
	}
}
