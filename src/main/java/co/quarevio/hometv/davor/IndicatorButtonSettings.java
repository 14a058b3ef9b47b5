/*
 * A settings-screen variant of the indicator button that builds its views from its own layout
 * resource instead of the parent's. The parent passes the indicator image, label text, label
 * colours and an optional icon URL in Properties, and create applies them to the inflated views. A
 * non-empty icon URL is loaded from the network by UrlImageViewHelper into the icon view.
 */
package co.quarevio.hometv.davor;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.widget.base.IndicatorButton;
import co.quarevio.hometv.widget.base.TextField;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class IndicatorButtonSettings extends IndicatorButton {

    public IndicatorButtonSettings(Context context, int indicatorImage, int backgroundRes, String labelText, String icon) {
        super(context, indicatorImage, backgroundRes, labelText, icon);
    }

    public IndicatorButtonSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorButtonSettings(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The inflated root must hold a LinearLayout as its first child whose children are, in order,
     * the indicator image, the icon image and the label.
     */
    @Override
    protected void create(Context context, Properties properties) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.indicator_button_settings, this, false);
        mLightIndicator = (ImageView) ((LinearLayout) layout.getChildAt(0)).getChildAt(0);
        mIcon = (ImageView) ((LinearLayout) layout.getChildAt(0)).getChildAt(1);
        mLabel = (TextField) ((LinearLayout) layout.getChildAt(0)).getChildAt(2);

        // Only the indicator and the label are checked; a missing label or indicator stops
        // construction with an exception.
        if (mLightIndicator == null || mLabel == null) {
            throw new RuntimeException("Widget layout is invalid!");
        }

        mLightIndicator.setImageDrawable(properties.indicatorImage);
        // Empty or null icon strings leave the icon view untouched.
        if (!TextUtils.isEmpty(properties.icon)) {
            UrlImageViewHelper.setUrlDrawable(mIcon, properties.icon);
        }
        mLabel.setText(properties.labelText);
        mLabel.setTextColor(properties.labelColors);

        addView(layout);
    }
}
