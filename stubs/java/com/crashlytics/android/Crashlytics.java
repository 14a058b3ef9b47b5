// Stands in for Fabric Crashlytics: the keys it would attach to crash reports go to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void setString(String key, String value) {
        Log.i("Crashlytics", key + " = " + value);
    }
}
