// Stands in for the Facebook Android SDK's FacebookSdk: initialisation, kept in this process.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context sContext;

    private FacebookSdk() {
    }

    public interface InitializeCallback {
        void onInitialized();
    }

    // This stand-in talks to no Facebook server, so it has no use for the application id.
    public static void setApplicationId(String applicationId) {
    }

    public static synchronized void sdkInitialize(Context context, InitializeCallback callback) {
        sContext = context.getApplicationContext();
        if (callback != null) {
            callback.onInitialized();
        }
    }

    public static synchronized boolean isInitialized() {
        return sContext != null;
    }
}
