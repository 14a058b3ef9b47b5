// Stands in for Twitter Kit's TweetComposer: without the Twitter app, the tweet goes to the system's
// share chooser.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {
    public static class Builder {
        private final Context mContext;
        private String mText = "";
        private Uri mImage;
        private URL mUrl;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder image(Uri image) {
            mImage = image;
            return this;
        }

        public Builder url(URL url) {
            mUrl = url;
            return this;
        }

        /**
         * Always opens a share chooser, unlike Twitter Kit, which sends to the Twitter app or else
         * a web tweet page.
         */
        public void show() {
            Intent send = new Intent(Intent.ACTION_SEND).setType(mImage == null ? "text/plain" : "image/*")
                    .putExtra(Intent.EXTRA_TEXT, mUrl == null ? mText : mText + " " + mUrl);
            if (mImage != null) {
                send.putExtra(Intent.EXTRA_STREAM, mImage);
            }
            mContext.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
