package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class Toggler extends ImageView
{	
	private void toogleState()
	{
		setSelected(!isSelected());
	}
	
	/**
	 * The state flips before super.performClick, so click listeners already see the new selected
	 * state.
	 */
	@Override
    public boolean performClick()
	{
        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onClick() listener on the view, if any
        toogleState();
        return super.performClick();
    }
	
	public Toggler(Context context)
	{
		super(context);
	}
	
	public Toggler(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public Toggler(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
