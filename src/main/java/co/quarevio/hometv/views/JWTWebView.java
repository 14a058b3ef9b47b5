/*
 * Opens the JWT login page for the current device with script and DOM storage on, hiding the
 * supplied progress bar when a page finishes. A new WebViewClient is installed on every open()
 * call. That client does not let a certificate error pass: it shows a dialog explaining the
 * failure, whose single Cancel button cancels the pending request.
 */
package co.quarevio.hometv.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import co.quarevio.hometv.application.App;

public class JWTWebView extends WebView {
    final String TAG = "JWTWebView";

    public JWTWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void open(final ProgressBar webProgress) {
        Log.d(TAG, "Opening webview...");

        // The query carries device_type=mobile, trigger=init and the device UUID in that order,
        // joined to jwtLoginBaseUrl with '?', so the base setting must have no query of its own.
        final String url = App.getFlavorSetting("jwtLoginBaseUrl") + "?device_type=mobile&trigger=init&device_id=" + App.getDeviceUUID();

        final WebSettings webSettings = getSettings();
        // Script must be enabled for the page to run and to call any JavaScript interface object
        // added to this view.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);

        // History and cache, including disk files, are cleared first so a previous login page is
        // not restored or reused from cache.
        clearHistory();
        clearCache(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                Log.d(TAG, "onPageStarted");
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);

                Log.d(TAG, "onPageFinished");

                // Runs after each finished page; the bar goes away at the first one and is not
                // shown again by this client.
                webProgress.setVisibility(GONE);
                webProgress.bringToFront();
            }

            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // The request is never allowed to proceed: the dialog names the primary error, or
            // gives generic text for an unlisted code, and Cancel calls handler.cancel().
            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                Log.d(TAG, "onReceivedSslError");

                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                String message = "SSL Certificate error.";
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }
                message += " The page can not be opened.";

                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onLoadResource(final WebView view, final String url) {
                super.onLoadResource(view, url);
            }
        });

        loadUrl(url);
    }
}
