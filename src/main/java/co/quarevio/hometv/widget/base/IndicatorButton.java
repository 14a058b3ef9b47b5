/*
 * Builds a button from the indicator_button layout: an indicator image, an optional icon loaded
 * from a URL and a text label. The code constructor and the XML constructors both fill a
 * Properties holder, and create applies it to the inflated views. When app branding supplies
 * button state colors, those colors replace the label colors, tint the indicator's state drawables
 * and filter the icon on selection. Otherwise the label colors come from an XML color list that is
 * cached across buttons.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class IndicatorButton extends FrameLayout {

    public static final String TAG = "IndicatorButton";

    /**
     * Static, so it is shared by every button; it holds up to six parsed color lists keyed by
     * resource id and drops the least recently used one.
     */
    private static LruCache<Integer, Object> sResourceCache = new LruCache<Integer, Object>(6);
    protected ImageView mLightIndicator;
    protected ImageView mIcon;
    protected TextField mLabel;

    /**
     * Branding colors take precedence, and colorsId is then ignored. A failed load, such as one
     * for id 0, returns null and is not cached, so it is tried again next time.
     */
    private ColorStateList getColorStateList(int colorsId) {

        if (AppData.appBranding != null && AppData.appBranding.isButtonsStateBrandingAvailable()) {
            return AppData.appBranding.getColorStateListForButtonsSelector();
        } else {
            Object tmp = sResourceCache.get(colorsId);
            if (tmp != null) {
                return (ColorStateList) tmp;
            }

            try {
                XmlResourceParser xmlParser = getResources().getXml(colorsId);
                ColorStateList colorStateList = ColorStateList.createFromXml(getResources(), xmlParser);
                sResourceCache.put(colorsId, colorStateList);

                return colorStateList;
            } catch (Exception e) {
                return null;
            }
        }
    }

    private Drawable getImage(int imageId) {
        return getResources().getDrawable(imageId);
    }

    /**
     * Only this constructor can set an icon URL; buttons built from XML leave it null, which hides
     * the icon.
     */
    public IndicatorButton(Context context, int imageId, int colorsId, String labelText, String icon) {
        super(context);

        Properties properties = new Properties();
        properties.indicatorImage = getImage(imageId);
        properties.icon = icon;
        properties.labelColors = getColorStateList(colorsId);
        properties.labelText = labelText;

        create(context, properties);
    }

    public IndicatorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        create(context, collectAttrs(context, attrs));
    }

    public IndicatorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        create(context, collectAttrs(context, attrs));
    }

    private Properties collectAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorButton);

        Properties properties = new Properties();
        /* indicator_image */
        properties.indicatorImage = a.getDrawable(R.styleable.IndicatorButton_indicatorImage);
        /* label_text */
        properties.labelText = a.getString(R.styleable.IndicatorButton_labelText);
        // This is 0 when the attribute is absent, and getColorStateList turns that into a null
        // color list.
        int colorsId = a.getResourceId(R.styleable.IndicatorButton_labelTextColors, 0);
        properties.labelColors = getColorStateList(colorsId);

        a.recycle();
        return properties;
    }

    @Override
    public void setSelected(boolean selected) {

        // Without branding, the icon keeps whatever filter it already had.
        if (AppData.appBranding != null && AppData.appBranding.isButtonsStateBrandingAvailable()) {
            if (selected) {
                mIcon.setColorFilter(AppData.appBranding.getColorFilterForActiveState(PorterDuff.Mode.SRC_ATOP));
            } else {
                mIcon.setColorFilter(AppData.appBranding.getColorFilterForInactiveState(PorterDuff.Mode.SRC_ATOP));
            }
        }

        super.setSelected(selected);
    }

    protected void create(Context context, Properties properties) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching so the children can be picked out first; the layout is added
        // to this frame at the end.
        LinearLayout buttonLayout = (LinearLayout) inflater.inflate(R.layout.indicator_button, this, false);
        /* light indicator */
        mLightIndicator = (ImageView) buttonLayout.getChildAt(0);
        /* icon */
        mIcon = (ImageView) buttonLayout.getChildAt(1);
        /* label TextField */
        mLabel = (TextField) buttonLayout.getChildAt(2);

        // check the right hierarchy of the LinearLayout 'indicator_button'
        if ((mLightIndicator == null) || (mLabel == null) || (mIcon == null)) {
            // The children are taken by index 0, 1 and 2, and a layout with fewer than three
            // children leaves a null that stops construction here.
            throw new RuntimeException("Widget layout is invalid!");
        }

        if (AppData.appBranding != null && AppData.appBranding.isButtonsStateBrandingAvailable()) {
            // tint the first two state drawables with the branding colors
            Drawable[] layers = ((DrawableContainer.DrawableContainerState) ((StateListDrawable) properties.indicatorImage).getConstantState()).getChildren();
            // Requires the indicator image to be a StateListDrawable; layer 0 gets the active
            // color and layer 1 the inactive one.
            layers[0].setColorFilter(AppData.appBranding.getColorFilterForActiveState(PorterDuff.Mode.SRC_ATOP));
            layers[1].setColorFilter(AppData.appBranding.getColorFilterForInactiveState(PorterDuff.Mode.SRC_ATOP));
        }

        mLightIndicator.setImageDrawable(properties.indicatorImage);
        // The icon shows only with a non-empty URL and when the app allows filter icons;
        // UrlImageViewHelper then loads it into the view.
        if (!TextUtils.isEmpty(properties.icon) && App.showEpgFilterIcons()) {
            mIcon.setVisibility(VISIBLE);
            UrlImageViewHelper.setUrlDrawable(mIcon, properties.icon);
        } else {
            mIcon.setVisibility(GONE);
        }

        mLabel.setText(properties.labelText);
        mLabel.setTextColor(properties.labelColors);

        this.addView(buttonLayout);
    }

    public void setTextSize(float size) {
        // The size is applied in dp, not sp, so it does not follow the user's font scale.
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * An inner class, so each instance belongs to an IndicatorButton.
     */
    public class Properties {
        /* lights indicator image */
        public Drawable indicatorImage;
        /* icon URL */
        public String icon;
        /* label text */
        public String labelText;
        /* label colors */
        public ColorStateList labelColors;

        protected Properties() {
        }
    }
}
