package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * ImageView that loads a thumbnail sized to its own measured dimensions, so it fetches only after
 * the first measure.
 */
public class WebImageView extends ImageView {
    private String mImageUrl, mImageAction, mDefaultImageUrl;
    /**
     * -1 marks a size that has not been measured yet.
     */
    private int mWidth = -1, mHeight = -1;
    private boolean imageSetupRequested = false;

	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
     * Sets bitmap fetched from url
     * @param url image url
     * @param action image action
     */
    public void setImage(String url, Mode action) {
        setImage(url, null, action);
    }

    /**
     * Sets bitmap fetched from url with specified default image from url
     * @param url image url
     * @param defaultImageUrl default image url
     * @param action image action
     */
    public void setImage(String url, String defaultImageUrl, Mode action) {
        // action must not be null. Before the first measure the request is only recorded and
        // onMeasure loads it; a later call replaces a pending request.
        mImageUrl = url;
        mDefaultImageUrl = defaultImageUrl;
        mImageAction = action.getAction();
        if (mWidth == -1 || mHeight == -1) {
            imageSetupRequested = true;
        } else {
            setupImage();
        }
    }
    
    private void setupImage() {
        imageSetupRequested = false;
        // Example: url "base", FIT, 200x100 gives "base/tasks/thumbnail_fit/width/200/height/100".
        // A measured size of 0 is sent as 0.
        UrlImageViewHelper.setUrlDrawable(this, mImageUrl +
                "/tasks/thumbnail_" + mImageAction + "/width/" + mWidth +
                "/height/" + mHeight);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        mWidth = width;
        mHeight = height;
        setMeasuredDimension(width, height);
        // Loads only a pending request; later measures update the size without reloading.
        if (imageSetupRequested == true) {
            setupImage();
        }
    }
    
    /**
     * Action modes on image
     */
    public enum Mode {
        /**
         * Display the image in its original aspect ratio and crops the bitmap if it is neccessary
         */
    	COVER("crop"),
        /**
         * Adjust the size of an image to fit a boundary
         */
        FIT("fit");
    	
        private String mAction;
        
    	Mode(String action) {
            mAction = action;
    	}
    	
        public String getAction() {
        	return mAction;
        }
    }
}
