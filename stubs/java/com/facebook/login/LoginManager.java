// Stands in for the Facebook Android SDK's LoginManager. There is no Facebook app to ask: a login succeeds
// with the current AccessToken (AccessToken.setCurrentAccessToken) and is cancelled when there is none.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();
    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (mCallback == null) {
            return;
        }
        if (token == null) {
            mCallback.onCancel();
        } else {
            mCallback.onSuccess(new LoginResult(token));
        }
    }
}
