// Stands in for Fresco's SimpleDraweeView: an ImageView that loads an http(s) image URI itself.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class SimpleDraweeView extends ImageView {
    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        // Fresco loads other schemes itself, but here ImageView does.
        if (uri != null && uri.getScheme() != null && uri.getScheme().startsWith("http")) {
            UrlImageViewHelper.setUrlDrawable(this, uri.toString());
        } else {
            super.setImageURI(uri);
        }
    }
}
