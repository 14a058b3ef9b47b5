package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Menu that collects its selectors whenever a view is added, the inflated ones too.
 */
public abstract class AbsSelectorMenu extends LinearLayout implements ViewObserver {
        
	AbsSelectorMenu(Context context) {
		super(context);
	}
	
	AbsSelectorMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	AbsSelectorMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The views appended while inflating were collected as each was added.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	@Override
	public void addView(View child) {
		super.addView(child);
	}

	@Override
	public void addView(View child, int width, int height) {
		super.addView(child, width, height);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
	}

	
	/**
	 * Calls getSelectors when new View is added. 
	 */
	@Override
	public void onViewAdded(View view) {
		getSelectors(view);
	}

	@Override
	public void onViewRemoved(View view) {
	}

	/**
	 * Collects the selectors found in the given view.
	 * @param root_view
	 */
	protected abstract void getSelectors(View root_view);
}
