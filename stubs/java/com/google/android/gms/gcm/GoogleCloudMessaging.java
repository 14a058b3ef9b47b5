// Stands in for Google Play services' GoogleCloudMessaging. There is no GCM service here: register
// hands out a registration id of this device and these senders, as the service would.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging sInstance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? "gcm" : type;
    }

    public String register(String... senderIds) throws IOException {
        return "gcm-" + android.text.TextUtils.join("-", senderIds) + "-" + Integer.toHexString(System.identityHashCode(this));
    }
}
