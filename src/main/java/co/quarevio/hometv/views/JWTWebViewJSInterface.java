/*
 * Receives the JWT login result from page script: it stores the token in AppData, hides
 * LoginActivity's web interface, and continues with a token login or with Starter's client
 * identification.
 */
package co.quarevio.hometv.views;

import android.util.Log;
import android.webkit.JavascriptInterface;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.activity.LoginActivity;
import co.quarevio.hometv.application.Starter;

public class JWTWebViewJSInterface {
    final String TAG = "JWTWebViewJSInterface";
    LoginActivity loginActivity;

    public JWTWebViewJSInterface(final LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    /**
     * Invoked from page script on a WebView background thread; the token is stored before the
     * status check, so it is overwritten on failure too, and only a status of exactly "success"
     * leads to executeJWTLogin.
     */
    @JavascriptInterface
    public void callback(final String token, final String status) {
        Log.d(TAG, "callback status: " + status);
        Log.d(TAG, "callback token: " + (token != null ? "<hidden>" : null));

        AppData.jwtToken = token;

        loginActivity.hideInterFace(true);

        if(status.equals("success")) {
            loginActivity.executeJWTLogin(token);
        }else{
            Starter.identifyClientWithRetrofit();
        }
    }

    @JavascriptInterface
    public void close() {
    }

}
