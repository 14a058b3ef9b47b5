// Stands in for the Facebook Android SDK's ShareContent: what a share dialog shares.
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent {
    public abstract Uri getContentUrl();
}
