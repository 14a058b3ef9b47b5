/*
 * Holds branding values bound from XML by Simple XML and applies them to Android views and
 * drawables. Color elements are hex digits without a leading '#'. Each color getter first checks
 * the value with its isAvailable method, then prefixes '#' and parses it, and returns 0 when the
 * check fails. checkResources loads the logo into the login screen's ImageView and tints the ring
 * drawable. brandingEPGMenu colors the EPG menu background, tints the state children of two toggle
 * buttons and gives the day labels a ColorStateList that depends on whether each label is
 * selected. That list is also kept in a static field so other code can read it after
 * brandingEPGMenu has run.
 */
package co.quarevio.hometv.rest.xml;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.LoginActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.widget.DaysSelectorMenu;
import co.quarevio.hometv.widget.base.TextField;
import co.quarevio.hometv.widget.base.Toggler;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ApplicationBranding {

    private static final String TAG = "ApplicationBranding";
    /**
     * Hex digits with no '#', for example "ff3366". Used for selected labels and for the active
     * state of buttons.
     */
    @Element(name = "app_foreground_color", required = false)
    public String foregroundColor;
    /**
     * Same format as foregroundColor. Used for unselected labels and for the inactive state of
     * buttons.
     */
    @Element(name = "app_inactive_color", required = false)
    public String inactiveColor;
    /**
     * Logo URL. It counts as usable only when it contains ".png".
     */
    @Element(name = "app_branding_logo", required = false)
    public String brandingLogo;
    @Element(name = "app_branding_logo_small", required = false)
    public String brandingLogoSmall;
    @Element(name = "app_partner_key", required = false)
    public String partnerKey;
    @Element(name = "app_contact", required = false)
    public String contact;
    @Element(name = "app_help", required = false)
    public String help;
    @Element(name = "app_footer", required = false)
    public String footer;
    @Element(name = "app_info", required = false)
    public String info;
    /**
     * Tints the ring drawable in checkResources.
     */
    @Element(name = "app_splash_loadbar_color", required = false)
    public String splashLoadBarColor;
    @Element(name = "app_selected_color", required = false)
    public String selectedColor;
    /**
     * Applied both to the menu root and to its hot corner view.
     */
    @Element(name = "app_menu_background", required = false)
    public String menuBackgroundColor;
    @Element(name = "app_catchup_timeline", required = false)
    public String catchupProgressColor;
    @Element(name = "app_non_catchup_timeline", required = false)
    public String nonCatchupProgressColor;
    @Element(name = "app_remaining_timeline_time", required = false)
    public String progressRemainingTime;
    @Element(name = "app_channel_logo_background", required = false)
    public String channelLogoBackground;
    @Element(name = "app_no_thumbnail", required = false)
    public String noThumbnail;
    @Element(name = "app_footer_system", required = false)
    public String footerSystem;

    /**
     * Shared by all instances. It stays null until setupEpgMenuButtonsStateColor runs with both
     * colors available.
     */
    private static ColorStateList epgMenuDaySelectorColorStateList;

    /**
     * Returns null before any branding run and after a run where either color was missing.
     */
    public static ColorStateList getEpgMenuDaySelectorColorStateList(){
        return epgMenuDaySelectorColorStateList;
    }

    public String getBrandingLogoSmall() {
        return brandingLogoSmall;
    }

    /**
     * Example: "ff0000" becomes "#ff0000" and parses to 0xFFFF0000, because a six-digit value gets
     * full alpha. When the color is unavailable the result is 0, which as an ARGB int is fully
     * transparent. Any other text that lacks '/' goes to Color.parseColor, which throws
     * IllegalArgumentException for a color it does not recognise.
     */
    public int getForegroundColor() {
        if (isAvailableForegroundColor()) {
            return Color.parseColor("#" + foregroundColor);
        } else {
            return 0;
        }
    }

    /**
     * Same prefix-and-parse scheme as getForegroundColor, returning 0 when the value is
     * unavailable.
     */
    public int getInactiveColor() {
        if (isAvailableInactiveColor()) {
            return Color.parseColor("#" + inactiveColor);
        } else {
            return 0;
        }
    }

    /**
     * Same scheme as getForegroundColor. setupEpgMenuBackgroundColor checks availability before
     * calling it.
     */
    public int getMenuBackgroundColor() {
        if (isAvailableMenuBackgroundColor()) {
            return Color.parseColor("#" + menuBackgroundColor);
        } else {
            return 0;
        }
    }

    /**
     * Same scheme as getForegroundColor, returning 0 when the value is unavailable.
     */
    public int getCatchupProgressColor() {
        if (isAvailableCatchupProgressColor()) {
            return Color.parseColor("#" + catchupProgressColor);
        } else {
            return 0;
        }
    }

    /**
     * Same scheme as getForegroundColor, returning 0 when the value is unavailable.
     */
    public int getNonCatchupProgressColor() {
        if (isAvailableNonCatchupProgressColor()) {
            return Color.parseColor("#" + nonCatchupProgressColor);
        } else {
            return 0;
        }
    }

    /**
     * Same scheme as getForegroundColor, guarded by the private isAvailableProgressRemainingTime
     * check.
     */
    public int getProgressRemainingTimeColor() {
        if (isAvailableProgressRemainingTime()) {
            return Color.parseColor("#" + progressRemainingTime);
        } else {
            return 0;
        }
    }

    /**
     * Defaults to SRC_IN, which keeps the target's alpha and replaces its color.
     */
    public ColorFilter getColorFilterForActiveState() {
        return getColorFilterForActiveState(PorterDuff.Mode.SRC_IN);
    }

    /**
     * A new filter is built on each call. If the foreground color is unavailable, the filter is
     * built from 0.
     */
    public ColorFilter getColorFilterForActiveState(PorterDuff.Mode mode) {
        return new PorterDuffColorFilter(getForegroundColor(), mode);
    }

    /**
     * Defaults to SRC_IN, like the active-state filter.
     */
    public ColorFilter getColorFilterForInactiveState() {
        return getColorFilterForInactiveState(PorterDuff.Mode.SRC_IN);
    }

    /**
     * A new filter is built on each call from getInactiveColor, which is 0 when that color is
     * unavailable.
     */
    public ColorFilter getColorFilterForInactiveState(PorterDuff.Mode mode) {
        return new PorterDuffColorFilter(getInactiveColor(), mode);
    }

    //// Image Processing

    /**
     * Check all images that we need from server and do one by one loading and apply.
     */
    public void checkResources() {
        //// BITMAPS
        // BrandingLogo:
        final ImageView logoImage = LoginActivity.getLogoImage();

        // The URL is handed to UrlImageViewHelper only when there is both a view and a .png URL.
        // The helper then sets the downloaded image on the view.
        if (isAvailableBrandingLogo()) {
            Log.e(TAG, "Setting logo image: " + brandingLogo + " for image: " + logoImage);
            if (logoImage != null) {
                UrlImageViewHelper.setUrlDrawable(logoImage, brandingLogo);
            }
        }
        // The view is made visible whether or not a branded logo was set, so with no usable URL
        // its existing image shows.
        if (logoImage != null) {
            logoImage.setVisibility(View.VISIBLE);
        }

        //// COLORS
        if (isAvailableSplashLoadBarColor()) {
            Log.e(TAG, "Foreground color: #" + splashLoadBarColor);

            // The ring drawable is loaded from application resources and tinted with SRC_IN. It is
            // not attached to any view here.
            Drawable drawable = getDrawableByResourceId(R.drawable.ring);
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#" + splashLoadBarColor), PorterDuff.Mode.SRC_IN));
            }
        }
    }


    /**
     * Reads the button's drawable state as a DrawableContainerState and returns child 1, the
     * inactive image. An id of 0 yields null. The view must exist and the child must be a
     * BitmapDrawable, or the casts throw.
     */
    private BitmapDrawable getMenuButtonInactiveDrawableByResourceId(View menu, int id) {
        return id != 0 ? (BitmapDrawable) ((DrawableContainer.DrawableContainerState) ((ImageView) menu.findViewById(id)).getDrawable().getConstantState()).getChildren()[1] : null;
    }

    /**
     * Same lookup as the inactive variant, but returns child 0, the active image.
     */
    private BitmapDrawable getMenuButtonActiveDrawableByResourceId(View menu, int id) {
        return id != 0 ? (BitmapDrawable) ((DrawableContainer.DrawableContainerState) ((ImageView) menu.findViewById(id)).getDrawable().getConstantState()).getChildren()[0] : null;
    }

    /**
     * Child order follows the container's state list: index 0 is taken as active and index 1 as
     * inactive. Both must be BitmapDrawables.
     */
    private BitmapDrawable getActiveStateDrawable(ImageView view) {
        return (BitmapDrawable) ((DrawableContainer.DrawableContainerState) view.getDrawable().getConstantState()).getChildren()[0];
    }

    private BitmapDrawable getInactiveStateDrawable(ImageView view) {
        return (BitmapDrawable) ((DrawableContainer.DrawableContainerState) view.getDrawable().getConstantState()).getChildren()[1];
    }

    // EPG menu setup
    public void brandingEPGMenu(View root) {
        // The background is set before the button and label colors. Each step checks its own
        // colors, so one can apply without the other.
        setupEpgMenuBackgroundColor(root);
        setupEpgMenuButtonsStateColor(root);
    }

    /**
     * Precondition: root contains epg_days_selector, because menu is used without a null check
     * once both colors are available. Each child of the menu must be a LinearLayout whose first
     * child is a TextField.
     */
    private void setupEpgMenuButtonsStateColor(View root) {
        final DaysSelectorMenu menu = (DaysSelectorMenu) root.findViewById(R.id.epg_days_selector);

        final Toggler btnReminders = (Toggler) root.findViewById(R.id.epg_btn_reminders);
        final Toggler btnFilters = (Toggler) root.findViewById(R.id.epg_btn_filters);

        // Clearing the static list stops a list from an earlier branding being handed out when
        // this branding lacks either color.
        if (!isButtonsStateBrandingAvailable()) {
            epgMenuDaySelectorColorStateList = null;
            return;
        }
        epgMenuDaySelectorColorStateList = getColorStateListForButtonsSelector();

        // Toggler is passed where an ImageView is expected, so the filters go onto its drawable's
        // state children rather than onto the view. A missing button is skipped.
        if (btnFilters != null) {
            getActiveStateDrawable(btnFilters).setColorFilter(getColorFilterForActiveState());
            getInactiveStateDrawable(btnFilters).setColorFilter(getColorFilterForInactiveState());
        }
        if (btnReminders != null) {
            getActiveStateDrawable(btnReminders).setColorFilter(getColorFilterForActiveState());
            getInactiveStateDrawable(btnReminders).setColorFilter(getColorFilterForInactiveState());
        }
        // Every day entry's label gets the same shared list, so its text color follows its
        // selected state.
        for (int i = 0, j = menu.getChildCount(); i < j; i++) {
            LinearLayout child = (LinearLayout) menu.getChildAt(i);
            TextField text = ((TextField) child.getChildAt(0));
            text.setTextColor(epgMenuDaySelectorColorStateList);
        }
    }

    /**
     * A ColorStateList takes the first row whose listed states all hold, and a negative id means
     * that state must be off. Every row requires enabled and forbids activated and focused. A
     * focused, disabled or activated view therefore matches no row and gets the list's default
     * color.
     */
    public int[][] getAndroidStates() {

        return new int[][]{
                new int[]{android.R.attr.state_selected, android.R.attr.state_pressed, -android.R.attr.state_activated, android.R.attr.state_enabled, -android.R.attr.state_focused},
                new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed, -android.R.attr.state_activated, android.R.attr.state_enabled, -android.R.attr.state_focused},
                new int[]{-android.R.attr.state_selected, android.R.attr.state_pressed, -android.R.attr.state_activated, android.R.attr.state_enabled, -android.R.attr.state_focused},
                new int[]{-android.R.attr.state_selected, -android.R.attr.state_pressed, -android.R.attr.state_activated, android.R.attr.state_enabled, -android.R.attr.state_focused}
        };
    }

    /**
     * Colors pair with getAndroidStates by index: rows 0 and 1 are selected and rows 2 and 3 are
     * not, so pressing never changes the color. Example: an enabled, selected, unpressed,
     * unfocused label matches row 1 and gets the foreground color.
     */
    public ColorStateList getColorStateListForButtonsSelector() {
        int[][] states = getAndroidStates();
        int[] colors = new int[]{

                getForegroundColor(), // Selected, pressed
                getForegroundColor(), // Selected
                getInactiveColor(), // Not selected, pressed
                getInactiveColor(), // Not selected

        };

        return new ColorStateList(states, colors);
    }

    /**
     * Without a usable menu color nothing is set, so the root and hot corner keep their layout
     * backgrounds.
     */
    private void setupEpgMenuBackgroundColor(View root) {
        Log.e(TAG, "Setup menu: " + root + " background color: " + menuBackgroundColor);
        if (isAvailableMenuBackgroundColor()) {
            int menuBackground = getMenuBackgroundColor();
            root.setBackgroundColor(menuBackground);
            final View hotCorner = root.findViewById(R.id.epg_hot_corner);
            if (hotCorner != null) {
                hotCorner.setBackgroundColor(menuBackground);
            }
        }
    }

    /**
     * A color counts as available when it is present and contains no '/'. No other format check is
     * made before parsing.
     */
    public boolean isAvailableForegroundColor() {
        return foregroundColor != null && !foregroundColor.contains("/");
    }

    public boolean isAvailableInactiveColor() {
        return inactiveColor != null && !inactiveColor.contains("/");
    }

    /**
     * Any value containing ".png" anywhere in its text passes.
     */
    public boolean isAvailableBrandingLogo() {
        return brandingLogo != null && brandingLogo.contains(".png");
    }

    public boolean isAvailableBrandingLogoSmall() {
        return brandingLogoSmall != null && brandingLogoSmall.contains(".png");
    }

    public boolean isAvailableSplashLoadBarColor() {
        return splashLoadBarColor != null && !splashLoadBarColor.contains("/");
    }

    public boolean isAvailableMenuBackgroundColor() {
        return menuBackgroundColor != null && !menuBackgroundColor.contains("/");
    }

    public boolean isAvailableCatchupProgressColor() {
        return catchupProgressColor != null && !catchupProgressColor.contains("/");
    }

    public boolean isAvailableNonCatchupProgressColor() {
        return nonCatchupProgressColor != null && !nonCatchupProgressColor.contains("/");
    }

    private boolean isAvailableProgressRemainingTime() {
        return progressRemainingTime != null && !progressRemainingTime.contains("/");
    }

    /**
     * Button branding needs both colors, because each toggle gets one active filter and one
     * inactive filter.
     */
    public boolean isButtonsStateBrandingAvailable() {
        return isAvailableForegroundColor() && isAvailableInactiveColor();
    }

    private Drawable getDrawableByResourceId(int id) {
        return ContextCompat.getDrawable(App.getContext(), id);
    }
}
