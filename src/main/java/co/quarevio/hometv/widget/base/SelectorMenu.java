/*
 * Turns a view tree into a single-choice menu. getSelectors walks the hierarchy, registers each
 * view tagged "button" or "button selected" under its id, and gives it a click handler. A click on
 * an unselected selector goes through onSelected, which moves the selected state with select, runs
 * that selector's click listeners in the order they were added, and then calls the single
 * SelectionListener. mSelected is the one view that all these paths share; performSelect changes
 * it from code without firing any listener.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectorMenu extends AbsSelectorMenu
{
	private static final String TAG = "SelectorMenu";
	
	// ---- protected ----------------------------------------------------------------------------

	protected HashMap<Integer, View> mSelectors;
	/**
	 * Holds one listener list per registered id, created in getSelectors; an id that was never
	 * registered has no entry.
	 */
	protected HashMap<Integer, ArrayList<OnClickListener>> mOnClickListeners;
	protected View mSelected;
	protected SelectionListener mListener;

	// ---- public -------------------------------------------------------------------------------

	public interface SelectionListener
	{
		public void onSelected(View v);
	};

	// -------------------------------------------------------------------------------------------

	public SelectorMenu(Context context)
	{
		super(context);

		mSelectors = new HashMap<Integer, View>();
		mOnClickListeners = new HashMap<Integer, ArrayList<OnClickListener>>();
		mSelected = null;
		mListener = null;
	}

	public SelectorMenu(Context context, AttributeSet attr)
	{
		super(context, attr);

		mSelectors = new HashMap<Integer, View>();
		mOnClickListeners = new HashMap<Integer, ArrayList<OnClickListener>>();
		mSelected = null;
		mListener = null;
	}

	public SelectorMenu(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);

		mSelectors = new HashMap<Integer, View>();
		mOnClickListeners = new HashMap<Integer, ArrayList<OnClickListener>>();
		mSelected = null;
		mListener = null;
	}
	
	/**
	 * The tag is matched with equals, so only a tag equal to one of the two strings counts; a view
	 * without a tag is never a selector.
	 */
	protected boolean isButton(View v)
	{
		if(v.getTag() != null)
		{
			if(v.getTag().equals("button") || v.getTag().equals("button selected"))
				return true;
			else
				return false;		
		}
		else
			return false;
	}

	protected boolean isSelected(View v)
	{
		if(v.getTag() != null)
		{
			if(v.getTag().equals("button selected"))
				return true;
			else
				return false;
		}
		else
			return false;
	}

	/**
	 * Walks the tree depth-first. Finding a selector ends the descent, so children of a selector
	 * are never searched; any other ViewGroup has its children visited in order. A second view
	 * with the same id replaces the first and resets its listener list.
	 */
	@Override
	protected void getSelectors(View v)
	{
		
		// determine if button or not
		if(isButton(v))
		{
			int id = v.getId();
			
			if(id == View.NO_ID)
				throw new RuntimeException("Selector must have id defined in xml!");
			
			mSelectors.put(id, v);
			
			// alloc onclick listener array, to allow multiple listeners per selector
			mOnClickListeners.put(id, new ArrayList<View.OnClickListener>());
			
			// if button is selected
			if(isSelected(v))
				select(id);
			
			// Selecting the initial "button selected" view through select fires no listeners,
			// unlike a user click. The handler ignores clicks on the view already selected, so
			// listeners run only when the selection changes.
			v.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// if currently selected don't do anything
					if(mSelected != null && v.getId() == mSelected.getId())
						return;
					onSelected(v, v.getId());
				}
			});
			
			return; 
		}
		
		// check if objects are viewGroup object (branch) and recursively call getSelectors() until no viewGroup objects are found (leaf)
		if(!(v instanceof ViewGroup))
			return;
		
		ViewGroup vg = (ViewGroup) v;

		for(int i = 0, imax = vg.getChildCount(); i < imax; ++i)
			getSelectors(vg.getChildAt(i));
	}

	/**
	 * Returns false and keeps the current selection when id is not registered. Otherwise it clears
	 * the previous view's selected state before marking the new one, so at most one selector is
	 * selected at a time.
	 */
	protected boolean select(int id)
	{
		Log.d("TAG","TEST");
		if(mSelectors.get(id) == null)
			return false;

		// unselect current selection if existing
		if(mSelected != null)
			mSelected.setSelected(false);

		// select new selection
		mSelectors.get(id).setSelected(true);
		mSelected = mSelectors.get(id);
		
		Log.d(TAG, "Selected selector: id = " + id + " [" + mSelectors.get(id) + "]");
		
		return true;
	}
	
	/**
	 * Assumes id is registered, because its listener list is read without a null check.
	 */
	protected void onSelected(View v, int id)
	{
		select(id);
		
		// perform user defined follow up
		for(OnClickListener listener : mOnClickListeners.get(id))
			listener.onClick(v);

		if(mListener != null)
			mListener.onSelected(v);
	}

	// ---- public interface ---------------------------------------------------------------------

	public boolean performSelect(View v)
	{
		// A null view leaves the selection unchanged and still reports true.
		if(v == null)
			return true;
		else
			return select(v.getId());
	}

	public boolean performSelect(int id)
	{
		return select(id);
	}

	/**
	 * id must already be registered by getSelectors; otherwise the lookup yields null and the call
	 * throws NullPointerException. Listeners for one id run in the order they were added.
	 */
	public void addOnSelectorClickListener(int id, View.OnClickListener listener)
	{
		mOnClickListeners.get(id).add(listener); // all listeners are executed when a selector is selected
	}

	public void removeAllOnSelectorClickListeners(int id)
	{
		mOnClickListeners.get(id).clear();
	}

	public void setSelectionListener(SelectionListener listener)
	{
		mListener = listener;
	}
	
	public void removeSelectionListener(SelectionListener listener)
	{
		mListener = null;
	}
}
