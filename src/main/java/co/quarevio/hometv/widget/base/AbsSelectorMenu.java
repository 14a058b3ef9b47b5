package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Menu that collects its selectors once inflated and whenever a view is added.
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
	 * Once finished appending views, now is a convenient time to call .getSelectors
	 * on the whole menu.
	 */
	@Override
	protected void onFinishInflate() {
		getSelectors(this);
	}
	
	@Override
	public void addView(View child) {
		super.addView(child);
		onViewAdded(child);
	}

	@Override
	public void addView(View child, int width, int height) {
		super.addView(child, width, height);
		onViewAdded(child);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		onViewAdded(child);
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
