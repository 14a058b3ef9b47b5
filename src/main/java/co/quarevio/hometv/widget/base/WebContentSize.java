/*
 * Holds a web content size reported from JavaScript as two numeric strings, which package code
 * reads back through the getters.
 */
package co.quarevio.hometv.widget.base;

import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import co.quarevio.hometv.utilities.Utilities;

class WebContentSize {
    private static final String TAG = "WebContentSize";
    private WebView mWebView;
    /**
     * Both stay WRAP_CONTENT until a call to setContentSize parses them.
     */
    private int width = WindowManager.LayoutParams.WRAP_CONTENT, height = WindowManager.LayoutParams.WRAP_CONTENT;

    public WebContentSize(WebView webView) {
        this.mWebView = webView;
    }

    /**
     * Set content size from javascript
     * @param width width of the web content
     * @param height height of the web content
     */
    public void setContentSize(String width, String height) {
        // Returns early, keeping the previous values, unless eachNotNull accepts both strings.
        // parseInt throws NumberFormatException on text such as "12.5"; if only height fails,
        // width is already updated.
        if (!Utilities.eachNotNull(width, height)) {
            return;
        }
        this.width = Integer.parseInt(width);
        this.height = Integer.parseInt(height);
        Log.d(TAG, "Content size from javascript, width = " + this.width + ", height = " + this.height);
    }

    int getHeight() {
        return height;
    }

    int getWidth() {
        return width;
    }
}
