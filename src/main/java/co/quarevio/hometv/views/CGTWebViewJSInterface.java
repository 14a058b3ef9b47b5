/*
 * Bridge the CGT login page's script calls to hand credentials back to LoginActivity: each call
 * hides the web interface and then either logs in with them or falls back to Starter's client
 * identification.
 */
package co.quarevio.hometv.views;

import android.util.Log;
import android.webkit.JavascriptInterface;

import co.quarevio.hometv.activity.LoginActivity;
import co.quarevio.hometv.application.Starter;

public class CGTWebViewJSInterface {
    final String TAG = "CGTWebViewJSInterface";
    LoginActivity loginActivity;

    public CGTWebViewJSInterface(final LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    /**
     * Page script invokes this on a WebView background thread, not the UI thread; both values must
     * be non-null for a login attempt, otherwise identifyClientWithRetrofit runs instead.
     */
    @JavascriptInterface
    public void callback(final String username, final String password) {
        Log.d(TAG, "Callback username: " + username);
        // Only whether a password arrived is logged, never its value.
        Log.d(TAG, "Callback password: " + (password != null ? "<hidden>" : null));

        loginActivity.hideInterFace(true);

        if(username != null && password != null) {
            loginActivity.executeCGTLogin(username, password);
        }else{
            Starter.identifyClientWithRetrofit();
        }
    }

    @JavascriptInterface
    public void close() {
    }

}
