/*
 * Shows styled text in a WebView. init reads XML attributes for font file, alignment, colors and
 * size and builds one CSS string from them; setContents wraps the text and that CSS into an HTML
 * page. The view stays GONE while a page loads. When loading finishes it becomes visible and runs
 * a script that reports the html element's scroll width and height to the WebContentSize object
 * registered as "porthole". Each setContents call repeats this load cycle.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.quarevio.hometv.R;
import co.quarevio.hometv.utilities.Utilities;

import java.text.MessageFormat;

public class TextArea extends WebView {
    /**
     * The numeric values match the integer read from the taTextAlign attribute; str gives the CSS
     * text-align keyword, e.g. JUSTIFY becomes "justify".
     */
    public enum TextAlignment {
        LEFT(0), CENTER(1), RIGHT(2), JUSTIFY(3);

        private int value;

        TextAlignment(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public String str() {
            return name().toLowerCase();
        }

        /**
         * Any integer other than 0 to 3 gives null.
         */
        public static TextAlignment fromValue(int i) {
            switch (i) {
                case 0:
                    return LEFT;

                case 1:
                    return CENTER;

                case 2:
                    return RIGHT;

                case 3:
                    return JUSTIFY;

                default:
                    return null;
            }
        }
    }

    // ---- private --------------------------------------------------------------------------------

    private static final String js_getContentSize = "javascript:" + "(function(){"
                                              + "var htmlNode = document.querySelector('html');" + "window.porthole.setContentSize(htmlNode.scrollWidth, htmlNode.scrollHeight);"
                                              + " }())";

    /**
     * MessageFormat template: the quoted '{' and '}' produce literal CSS braces. {0} is the font's
     * asset path, {1} the family name, {2} the alignment, {3} the text color and {4} the
     * background color.
     */
    private static String sCssText = "@font-face '{' font-family: {1}; " + "src: url(\"file:///android_asset/{0}\"); '}' " + "body '{' "
                                     + "margin: 0; padding: 0; background: {4}; color: {3}; text-align: {2}; font-family: {1}; " + " -webkit-hyphens: auto; hyphens: auto; '}'";

    /**
     * Receives the CSS and then the body text through String.format; the text is inserted without
     * escaping, so any markup in it is rendered as HTML.
     */
    private static String sHtmlText = "<html>" + "<head><style>%s</style></head>" + "<body>%s</body>" + "</html>";

    private WebContentSize mContentSize;
    private String mCssText;
    private String mText;

    // ---- public methods -------------------------------------------------------------------------

    public TextArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor no attributes are read and no page is loaded.
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    public TextArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    public void init(Context context, AttributeSet attrs) {
        mContentSize = new WebContentSize(this);
        // Must be registered before any page loads, so that the size script finds window.porthole.
        addJavascriptInterface(mContentSize, "porthole");
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setVisibility(View.GONE);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextArea);

        // fonts
        String fontFile = ta.getString(R.styleable.TextArea_taFontFile);
        // The family is the file name up to its first dot, e.g. "Serif.ttf" gives "Serif"; a name
        // with no dot makes indexOf return -1 and substring throw.
        String fontFamily = fontFile.substring(0, fontFile.indexOf("."));

        String text = ta.getString(R.styleable.TextArea_taContents);
        TextAlignment alignment = TextAlignment.fromValue(ta.getInteger(R.styleable.TextArea_taTextAlign, TextAlignment.LEFT.value()));

        // When the attributes are absent, the background defaults to opaque black and the text
        // color to fully transparent black.
        int backgroundColor = ta.getColor(R.styleable.TextArea_taBackgroundColor, 0xFF000000);
        int color = ta.getColor(R.styleable.TextArea_taTextColor, 0x00000000);
        String sTextSize = ta.getString(R.styleable.TextArea_taTextSize);

        int textSize;

        // Only one or two digits followed by "sp" are parsed, e.g. "18sp" gives 18; "18dp",
        // "120sp" or a missing value fall back to the default size.
        if (sTextSize != null && sTextSize.matches("\\d{1,2}sp")) { // Two digit "sp" typical size
            textSize = Integer.valueOf(sTextSize.substring(0, sTextSize.indexOf("sp")));
        } else {
            // Return the default font size
            textSize = Utilities.getDefaultTextSize(context);
        }

        WebSettings ws = getSettings();
        ws.setDefaultFontSize(textSize);
        ws.setJavaScriptEnabled(true);

        /*
         * Disables the auto-fit (wide viewport) feature.
         */
        ws.setUseWideViewPort(false);

        setBackgroundColor(backgroundColor);

        mCssText = MessageFormat.format(sCssText, fontFile, fontFamily, alignment.str(), Utilities.color2hex(color), Utilities.color2hex(backgroundColor));

        setContents(text);
    }

    public void setContents(String text) {
        // if text is null then it is replaced by empty string
        if (text == null) {
            text = "";
        }

        mText = text;

        String html = String.format(sHtmlText, mCssText, text);

        // A new client is installed on every call so that each finished page is shown and then
        // measured.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.setVisibility(View.VISIBLE);
                view.loadUrl(js_getContentSize);
            }

        });

        setVisibility(View.GONE);

        // Uses the asset base URL so that relative references in the text resolve against the
        // app's assets.
        loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    public String getContents() {
        return mText;
    }
}
