// Stands in for the PictureTask that this app's modified UrlImageViewHelper returns: one image request.
package com.koushikdutta.urlimageviewhelper;

import android.os.AsyncTask;

public class PictureTask {
    public String targetUrl;
    public AsyncTask asyncOperation;

    public void cancelAsyncOperation() {
        if (asyncOperation != null) {
            asyncOperation.cancel(true);
        }
    }
}
