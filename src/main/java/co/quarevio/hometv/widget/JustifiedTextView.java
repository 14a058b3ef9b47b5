package co.quarevio.hometv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.widget.TextView;

import co.quarevio.hometv.R;

/** Wrapper for TextView class used to modify standard text rendering
 * (justified text and custom fonts).
 */
public class JustifiedTextView extends android.widget.TextView {
    /**
     * Font setup and 1.5 line spacing run only in the attribute constructors. Views built with the
     * one-argument constructor keep the default typeface and spacing.
     */
    private static String TAG = "JustifiedTextView";

    /**
     * Matches values such as "tahoma|ttf" or " roboto | otf ", with whitespace around either part.
     */
    private static String PATTERN = getNamePattern();

    private int mViewWidth;
    private int mLineY;

    //  <editor-fold desc="Inner classes">
    /* Cache of loaded typefaces, keyed by font family name. */
    private static LruCache<String, Typeface> sTypefaceCache = new LruCache<>(12);
    //  </editor-fold>

    //  <editor-fold desc="Override base class constructors and methods">
    public JustifiedTextView(final Context context) {
        super(context);
    }

    public JustifiedTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setFont(context, attrs);
        // Line spacing 1.5 goes with the 1.5 × text size offset that onDraw uses for the first
        // baseline.
        setLineSpacing(0.0f, 1.5f);
    }

    public JustifiedTextView(final Context context, @Nullable final AttributeSet attrs,
                             final int defStyle) {
        super(context, attrs, defStyle);
        setFont(context, attrs);
        setLineSpacing(0.0f, 1.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is taken from the line count, replacing the height TextView measured.
        setMeasuredDimension(getMeasuredWidth(), (int)(getLineHeight() + getLineSpacingMultiplier()) * getLineCount());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas c) {
        // setup paint's color
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        // The text is drawn by hand, so the paint needs the current state color; otherwise
        // state-dependent colors would not show.
        paint.drawableState = getDrawableState();

        // store view border
        mViewWidth = getMeasuredWidth();

        /* save and width of text to String
         * (same processing as in original TextView.onDraw()) */
        String text;
        if (getText() instanceof SpannableString) {
            SpannableString scanString = (SpannableString) getText();
            text = scanString.toString();
        } else {
            text = getText().toString();
        }
        // reset line's Y offset and move it to the first baseline
        mLineY = 0;
        // With a 20px text size the first baseline sits at y = 30.
        mLineY += getTextSize() * 1.5;

        Layout layout = getLayout();
        // for every text line
        for (int i = 0; i < layout.getLineCount(); i++) {
            /* get index of first and last character;
             * substring this line is needed to measure space occupied by text
             * (because we draw line by line in sequence, not entire paragraph at once */
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            // A line ending in a manual break keeps its trailing '\n'. needScale depends on that.
            String line = text.substring(lineStart, lineEnd);
            // measure the space occupied by the text.
            float widthOfLine = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());

            // draw text without stretching in two cases:
            // 1) this is last line (just draw paragraph line as is)
            // 2) line ends with manual break (draw line like autoscaling breaks it)
            if (i == layout.getLineCount() - 1 || !needScale(line)) {
                c.drawText(line, 0, mLineY, paint);
            }
            // here we split the line into single characters and draw them
            // justifying to whole view width (custom text aligning)
            else {
                // Only lines that wrapped automatically are stretched to the view width.
                drawScaledText(c, lineStart, line, widthOfLine);
            }

            // shift mLineY by height of line height
            mLineY += getLineHeight();
        }
    }
    //  </editor-fold>

    //  <editor-fold desc="Core methods">
    /**
     * Stretches text to view border.
     */
    private void drawScaledText(Canvas canvas, int lineStart, String line, float lineWidth) {
        // Draws each character separately and adds an equal share of the leftover width after it.
        // Example: a 300px view, a 260px line and 20 characters give a gapWidth of 2px.
        float currentX = 0;

        /* when line is first paragraph line,
         * draw it with first character shift added */
        if (isFirstLineOfParagraph(lineStart, line)) {
            // Paragraph starts keep their two-space indent at natural width, so only the remaining
            // characters share the gap.
            String blanks = "  ";
            canvas.drawText(blanks, currentX, mLineY, getPaint());
            float bw = StaticLayout.getDesiredWidth(blanks, getPaint());
            currentX += bw;
            // remove leading characters from text to draw the rest like a normal line
            line = line.substring(2);
        }

        /* calculate difference between main view border and line width
         * and spread space across all characters */
        float gapWidth = (mViewWidth - lineWidth) / (line.length());

        /* draw all characters in line separately and append
         * calculated space between them */
        for (int i = 0; i < line.length(); i++) {
            String c = String.valueOf(line.charAt(i));
            float cw = StaticLayout.getDesiredWidth(c, getPaint());
            canvas.drawText(c, currentX, mLineY, getPaint());
            // append current character width and space between characters to 'x'
            currentX += cw + (gapWidth - 1);
        }
    }

    /** Check text for first line beginning. */
    private boolean isFirstLineOfParagraph(int lineStart, String line) {
        // A line begins a paragraph when it starts with two spaces and has more than three
        // characters.
        return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1)== ' ';
    }

    /** Checks if line ends with manual break. */
    private boolean needScale(String line) {
        // An empty line counts as a manual break and is drawn unstretched.
        if (line.length() == 0) {
            return false;
        }
        return line.charAt(line.length() - 1) != '\n';
    }

    private void setFont(final Context context, final AttributeSet attrs) {
        // Without attributes, the view keeps the default typeface.
        if (attrs == null) {
            return;
        }

        TypedArray arrayFromTheme = context.getTheme().obtainStyledAttributes(R.style.AppTheme, R.styleable.TextField);
        String fontDeclarationFromTheme = arrayFromTheme.getString(R.styleable.TextField_typeface);
        TypedArray arrayFromThisElement = context.obtainStyledAttributes(attrs, R.styleable.TextField);
        String fontDeclarationFromElement = arrayFromThisElement.getString(R.styleable.TextField_typeface);
        // Both arrays are recycled only after their strings are read.
        arrayFromTheme.recycle();
        arrayFromThisElement.recycle();

        // If the theme declaration is malformed, no font is applied, even when the element's own
        // declaration is valid.
        if (!fontDeclarationFromTheme.matches(PATTERN)) {
            Log.e(TAG, "Invalid value for typeface parameter! Must be in form: \""
                    + "<font family>|<variant>|<container>\"");
            return;
        }
        /* Check if element defines font declaration - in positive case,
           use locally declared values to set font */
        if (TextUtils.isEmpty(fontDeclarationFromElement)
                || !fontDeclarationFromElement.matches(PATTERN)) {
            // use font declaration got from theme
            String[] params = fontDeclarationFromTheme.split("\\|");
            final String name = params[0].trim(),
                variant = params[1].trim();
            String assetPath = "fonts/" + name + "." + variant;
            // Typefaces are loaded from assets once per family name and then reused by every view.
            Typeface typeface = sTypefaceCache.get(name);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                sTypefaceCache.put(name, typeface);
            }

            setTypeface(typeface);
            // The subpixel text flag is set only when the theme's font is used.
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        } else {
            // use local values
            String[] params = fontDeclarationFromElement.split("\\|");
            final String name = params[0].trim(),
                variant = params[1].trim();
            String assetPath = "fonts/" + name + "." + variant;
            Typeface typeface = sTypefaceCache.get(name);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                sTypefaceCache.put(name, typeface);
            }

            setTypeface(typeface);
        }
    }

    /** Creates regular expression pattern used to parse XML attribute value.
     * Expected form is "<font family>|<extension>"
     * (e.g. "tahoma|ttf")
     */
    private static String getNamePattern() {
        // The family may contain letters, digits, '_' and '-' and may be empty. The extension must
        // be otf or ttf.
        return String.format("\\s*[A-Za-z0-9_-]*\\s*\\|\\s*(?:%s)\\s*", "otf|ttf");
    }
    //  </editor-fold>
}
