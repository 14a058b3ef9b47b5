/*
 * A text view whose typeface comes from the XML attribute typeface, written as "family|extension"
 * with otf or ttf as the extension. The font is loaded from the assets folder fonts and shared
 * between instances through a static cache. The attribute constructors also set a line spacing
 * multiplier of 1.3; the context-only constructor leaves font and spacing at their defaults.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.widget.TextView;

import co.quarevio.hometv.R;

public class TextField extends TextView
{
	private static String TAG = "TextField";

	/**
	 * Allows spaces around both parts; the family may contain letters, digits, underscores and
	 * hyphens, and may be empty.
	 */
	private static String getNamePattern()
	{
		return "\\s*[A-Za-z0-9_-]*\\s*\\|\\s*(?:otf|ttf)\\s*";
	}
	
	private static String PATTERN = getNamePattern();
	
	// ---- private ------------------------------------------------------------------------------
	
	private static LruCache<String, Typeface> sTypefaceCache = new LruCache<String, Typeface>(12);

	// ---- private methods ----------------------------------------------------------------------

	private void setFont(Context context, AttributeSet attrs)
	{
		if (attrs == null)
			return;

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextField, 0, R.style.AppTheme);
		String font = ta.getString(R.styleable.TextField_typeface);
		ta.recycle();
		
		if (!font.matches(PATTERN))
		{
			Log.e(TAG, "Invalid value for typeface parameter! Must be in form: \"<font family>|<variant>|<container>\"");
			return;
		}
		
		// For example, " Roboto | ttf " splits into family "Roboto" and path "fonts/Roboto.ttf".
		String [] desc = font.split("\\|");
		String family = desc[0].trim();
		String typeface = "fonts/" + family + "." + desc[1].trim();		
		
		// The cache key is the family alone, so the extension only matters on the first load of a
		// family. The cache keeps at most 12 typefaces.
		Typeface tf = sTypefaceCache.get(family);
		
		if(tf == null)
		{
			tf = Typeface.createFromAsset(context.getAssets(), typeface);
			sTypefaceCache.put(family, tf);
		}


		setTypeface(tf);
		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG); // enable subpixel text positioning
	}

	// ---- public methods -----------------------------------------------------------------------

	public TextField(Context context)
	{
		super(context);
	}

	public TextField(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setFont(context, attrs);
		setLineSpacing(0.f, 1.3f);
	}

	public TextField(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setFont(context, attrs);
		setLineSpacing(0.f, 1.3f);
	}
}
