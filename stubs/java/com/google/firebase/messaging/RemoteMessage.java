// Stands in for Firebase Cloud Messaging's RemoteMessage: a data message, whose data are an intent's extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> mData = new HashMap<String, String>();

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            mData.put(key, String.valueOf(extras.get(key)));
        }
    }

    /**
     * Unlike Firebase's, keeps reserved keys too.
     */
    public Map<String, String> getData() {
        return mData;
    }

    // a data message has no notification part
    public Notification getNotification() {
        return null;
    }

    public static class Notification {
    }
}
