/*
 * Base screen behaviour shared by the app's activities: at most one popup registered as active at
 * a time, a fading loading overlay, PIN and parental checks, deep-link parsing that starts
 * playback, and logout. Each show method wraps its popup in a Runnable. The Runnable runs on the
 * UI thread at once when no popup is active; otherwise it waits in a FIFO queue. removePopup
 * detaches a popup and polls the next queued Runnable, so queued popups appear one after another.
 * The setContentView overrides bring up the overlay on every layout change, and hideOverlay later
 * fades it out. resolveImplicitIntentData stores a channel id and programme id, and
 * startLinearPlayer consumes them together with App.browsableIntent, then resets them.
 */
package co.quarevio.hometv.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.FavoriteListUpdater;
import co.quarevio.hometv.JustData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.LocalizedLayoutInflater;
import co.quarevio.hometv.R;
import co.quarevio.hometv.ReminderListUpdater;
import co.quarevio.hometv.UserDataUpdater;
import co.quarevio.hometv.animation.SimpleAnimatorListener;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.application.Starter;
import co.quarevio.hometv.cache.SpectarDataService;
import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.epg.DatabaseAsyncTask;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.EPGDataCollectorManager;
import co.quarevio.hometv.epg.EPGDatabaseHelper;
import co.quarevio.hometv.epg.EPGService;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.service.ServiceManager;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.utilities.ViewInfo;
import co.quarevio.hometv.vod.Services.Services;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.VODPurchasePackage;
import co.quarevio.hometv.vod.VODPurchasedContent;
import co.quarevio.hometv.vod.VODRatedContent;
import co.quarevio.hometv.vod.VODVideoItem;
import co.quarevio.hometv.widget.VODBuyPopupRadioGroup;
import co.quarevio.hometv.widget.base.SelectorMenu;
import co.quarevio.hometv.widget.base.TextField;
import co.quarevio.hometv.widget.base.VODVideoView;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses get the popup queue, overlay and key routing from here. The hooks goBack,
 * onBackKeyPressed, onBackKeyHold, onSearchKeyPressed and onMenuKeyPressed all return false in
 * this class, so key handling falls through to the later steps of the chain unless a subclass
 * consumes the key.
 */
public class BaseActivity extends Activity implements HardwareKeysListener, SelectableActivity {


    private static final String TAG = "BaseActivity";
    /**
     * Used by startLinearPlayer as the second argument to L10N.getTarget for an unavailable
     * channel. Like the constant below it, this one is public and not final.
     */
    public static String WATCH_CONTENT_MESSAGE_2 = "Poštovani, za odabrani kanal postoji samo EPG prikaz. Kontaktirajte korisničku podršku za više informacija.";
    /**
     * Second argument to L10N.getTarget when a finished programme is requested on a channel
     * without catch-up.
     */
    private static String WATCH_CONTENT_MESSAGE_3 = "Poštovani, odabrani kanal nema snimalicu ili usluga snimalice nije dostupna u Vašoj pretplati. Kontaktirajte korisničku podršku za više informacija.";
    public static String WATCH_CONTENT_MESSAGE_4 = "Poštovani, odabrani kanal se ne nalazi u Vašem paketu. Kontaktirajte korisničku podršku za više informacija.";
    /**
     * Second argument to L10N.getTarget when no single matching programme can be played.
     */
    private static String WATCH_CONTENT_MESSAGE_1 = "Poštovani, odabrani sadržaj nije dostupan za gledanje.";

    /**
     * Static, so one flag is shared by every instance. Whichever activity was resumed or paused
     * last decides its value through setVisible.
     */
    protected static boolean visible;
    /**
     * Re-entry guard for startLinearPlayer. It is set once a browsable intent is found and cleared
     * at the end of that method.
     */
    protected boolean startingLinearPlayer;
    /**
     * Raised at the start of resolveImplicitIntentData and lowered at its end.
     */
    protected boolean resolvingImplicitData;

    /**
     * Inflated in onCreate only when the intent carries an "overlay-id" extra. When it is null,
     * every overlay method returns early.
     */
    protected View mOverlay;
    /**
     * The popup views are inflated once in onCreate and tagged with R.id.popup_type so closePopup
     * can tell them apart. They are reused for every showing and set to null in onDestroy, which
     * makes later Runnables return early.
     */
    private View mPopupError;
    private View mPopupGCM;
    private View mPopupPin;
    private View mPopupYesNo;
    private View mPopupInfo;
    private View mRatingPopup;
    private View mBuyPopup;
    /**
     * The popup attached through addPopupView. While it is non-null, most show requests are queued
     * instead of run, and addPopupView refuses a second popup.
     */
    private View mActivePopup;
    /**
     * Collected through addInfatedViewInfo so that localizeAllViews can re-apply translations to
     * every registered view.
     */
    private List<ViewInfo> mViewInfos = new ArrayList<>();
    /**
     * Built lazily on the first call to getDensity, getWidth or getHeight, and reused afterwards.
     */
    private ScreenInfo mScreen;
    /**
     * Pending popup Runnables in FIFO order. removePopup drains them one per removal, and
     * clearPopupQueue or finish drops them all.
     */
    private Queue<Runnable> mPopupActions = new LinkedList<>();
    private State mState;
    private FocusChangeListener mFocusChangeListener;
    /**
     * Holds the most recently loaded animator set. Each overlay call overwrites it, so earlier
     * sets keep running untracked.
     */
    private AnimatorSet ring;

    public boolean isStartingLinearPlayer() {
        return startingLinearPlayer;
    }

    public View getActivePopup() {
        return mActivePopup;
    }

    public State getState() {
        return mState;
    }

    public void clearPopupQueue() {
        mPopupActions.clear();
    }

    public boolean checkPendingPopups() {
        return mPopupActions.size() > 0;
    }

    /**
     * Does nothing while another popup is active, so the given view is not attached in that case.
     * The first popup creates the keyboard resize workaround; later ones only reset it for this
     * activity.
     */
    public void addPopupView(View view, ViewGroup.LayoutParams params) {
        if (mActivePopup != null) return;
        mActivePopup = view;
        addContentView(view, params);
        if (workaround == null)
            workaround = AndroidBug5497Workaround.assistActivity(this);
        else
            workaround.reset(this);
    }

    /**
     * Detaches the view from any parent and clears mActivePopup only if this view was the active
     * one. It then starts the next queued Runnable even when the removed view was not the active
     * popup, for example the buy popup, which is attached without addPopupView.
     */
    public void removePopup(View view) {

        if (view == null) return;
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
            parent.removeView(view);
        if (mActivePopup == view)
            mActivePopup = null;
        if (!mPopupActions.isEmpty())
            this.runOnUiThread(mPopupActions.poll());

    }

    /**
     * Every inflation in this class goes through this override, onCreate's popups included, so
     * they all use LocalizedLayoutInflater.
     */
    @Override
    public LayoutInflater getLayoutInflater() {
        return LocalizedLayoutInflater.from(this);
    }

    public void addInfatedViewInfo(ViewInfo vi) {
        mViewInfos.add(vi);
    }

    /**
     * Re-localizes each view registered through addInfatedViewInfo, in the order they were added.
     */
    public void localizeAllViews() {
        for (ViewInfo info : mViewInfos)
            info.localizeView();
    }

    /**
     * This is the deferral pattern shared by the show methods. The popup runs now if nothing is
     * active; otherwise it waits in mPopupActions until removePopup dequeues it.
     */
    public void showInfo(String info) {
        Runnable r = new InfoPopupRunnable(info);
        if (mActivePopup == null)
            runOnUiThread(r);
        else
            mPopupActions.offer(r);
    }

    /**
     * A null video item is ignored without notifying the callback.
     */
    public void showRating(VODVideoItem videoItem, RatePopupCallback callback) {
        if (videoItem == null) {
            return;
        }
        Runnable r = new RatingRunnable(videoItem, callback);
        if (mActivePopup == null)
            runOnUiThread(r);
        else
            mPopupActions.offer(r);
    }

    /**
     * The buy Runnable attaches its view without addPopupView, so the buy popup never becomes
     * mActivePopup through this path.
     */
    public void showBuyPopup(VODVideoItem videoItem, PopupCallback callback, VODVideoView.BuyCallback buyCallback) {
        if (videoItem == null) {
            return;
        }
        Runnable r = new BuyRunnable(videoItem, callback, buyCallback);
        if (mActivePopup == null)
            runOnUiThread(r);
        else
            mPopupActions.offer(r);
    }

    /**
     * A null callback is allowed; the error popup then just closes.
     */
    public void showError(String title, String error, ErrorPopupCallback callback) {
        Runnable r = new ErrorPopupRunnable(title, error, callback);
        if (mActivePopup == null)
            runOnUiThread(r);
        else
            mPopupActions.offer(r);
    }

    public void showError(String title, String error) {
        showError(title, error, null);
    }

    /**
     * The message is reformatted into spaced groups by GCMPopupRunnable's constructor at once,
     * even if the popup is queued.
     */
    public void showGCMPopup(String title, String error, ErrorPopupCallback callback) {
        Runnable r = new GCMPopupRunnable(title, error, callback);
        if (mActivePopup == null)
            runOnUiThread(r);
        else
            mPopupActions.offer(r);
    }

    public void showGCMPopup(String title, String error) {
        showGCMPopup(title, error, null);
    }

    /**
     * Uses localized OK and Cancel labels from the messages keys.
     */
    public void showYesNo(String title, String message, PopupCallback callback) {
        showYesNo(title, message, L10N.getTarget("messages/lbl_ok"), L10N.getTarget("messages/lbl_cancel"), callback);
    }

    /**
     * If the yes/no popup is already showing, a request whose message equals the text in its
     * popup_error view is dropped, so repeated identical confirmations do not pile up in the
     * queue.
     */
    public void showYesNo(String title, String message, String ok, String cancel, PopupCallback callback) {
        if (mActivePopup != null && mActivePopup == mPopupYesNo) {
            View view = mActivePopup.findViewById(R.id.popup_error);
            if (view != null && view instanceof TextView) {
                if (message != null && message.equals(((TextView) view).getText()))
                    return;
            }
        }
        Runnable r = new YesNoPopupRunnable(title, message, ok, cancel, callback);
        if (mActivePopup == null)
            runOnUiThread(r);
        else {
            // Guards against a null queue before offering the Runnable.
            if (mPopupActions == null)
                mPopupActions = new LinkedList<>();
            mPopupActions.offer(r);
        }
    }

    /**
     * Same check as the overload below, with runCallback true, so onSuccess fires on the
     * immediate-success path.
     */
    public boolean enterPin(int maxRetries, String channelAge, String channelValue,
                            PopupCallback callback) {
        return enterPin(maxRetries, channelAge, channelValue, callback, true);
    }

    /**
     * A non-positive maxRetries becomes 5. The PIN popup is shown only when parental control is
     * active, the PIN is not yet entered, and the stored rating rejects either the channel age or
     * the channel value. In that case it returns false and the popup later reports to the
     * callback. Otherwise it returns true and calls onSuccess only when runCallback is set.
     */
    public boolean enterPin(int maxRetries, String channelAge, String channelValue,
                         PopupCallback callback, boolean runCallback) {

        if (maxRetries <= 0)
            maxRetries = 5;

        String storedValue = JustData.getRating();
        if (App.isParentalActive() && !JustData.isPinEntered()
                && (!Utilities.allowRating(storedValue, channelAge)
                || !Utilities.allowRating(storedValue, channelValue))) {
            Runnable r = new EnterPinRunnable(maxRetries, callback);
            if (mActivePopup == null)
                runOnUiThread(r);
            else
                mPopupActions.offer(r);
            return false;
        }
        if (callback != null && runCallback)
            callback.onSuccess();
        return true;
    }

    /**
     * Two gates. First, without an entered PIN or adult access, any is18Root content asks for the
     * PIN. Second, when "parentalControlOn" is stored true and no PIN is entered, a rating below
     * either value asks too. Example: rating 12, channelAge 16, gate one passed: 12 < 16 shows the
     * popup and returns false.
     */
    public boolean enterPinInt(int maxRetries, int channelAge, int channelValue,
                               boolean is18Root, PopupCallback callback) {

        if (maxRetries <= 0)
            maxRetries = 5;

        int ratingValue = JustData.getRatingInt();
        boolean adultEnable = JustData.isAdultEnable();

        boolean allow = false;

        // An entered PIN or enabled adult content passes the first gate; otherwise only
        // non-adult-root content passes.
        if (JustData.isPinEntered())
            allow = true;
        else if (adultEnable)
            allow = true;
        else
            allow = !is18Root;

        //Parental control check for age grouping and is adult enable
        if (!allow) {
            Runnable r = new EnterPinRunnable(maxRetries, callback);
            if (mActivePopup == null)
                runOnUiThread(r);
            else
                mPopupActions.offer(r);
            return false;
        } else {
            if (!JustData.isPinEntered() && App.getStorage().readBoolean("parentalControlOn", false)) {
                if (ratingValue < channelAge || ratingValue < channelValue) {
                    Runnable r = new EnterPinRunnable(maxRetries, callback);
                    if (mActivePopup == null)
                        runOnUiThread(r);
                    else
                        mPopupActions.offer(r);
                    return false;
                }
            }
            // This success path always calls onSuccess when a callback is given; this overload has
            // no runCallback flag.
            if (callback != null)
                callback.onSuccess();
        }
        return true;
    }

    /**
     * Only the numeric rating gate, with no adult-root check. For example, rating 18 against
     * channelAge 16 and channelValue 12 passes, because neither comparison is lower, and onSuccess
     * runs at once.
     */
    public boolean enterPinInt(int maxRetries, int channelAge, int channelValue,
                               PopupCallback callback) {

        if (maxRetries <= 0)
            maxRetries = 5;

        int ratingValue = JustData.getRatingInt();

        if (!JustData.isPinEntered() && App.getStorage().readBoolean("parentalControlOn", false)) {
            if (ratingValue < channelAge || ratingValue < channelValue) {
                Runnable r = new EnterPinRunnable(maxRetries, callback);
                if (mActivePopup == null)
                    runOnUiThread(r);
                else
                    mPopupActions.offer(r);
                return false;
            }
        }
        if (callback != null)
            callback.onSuccess();
        return true;
    }

    /**
     * The overloads fill defaults in a chain: store true, purchasePin false, parental false,
     * turnOffParental false.
     */
    public void enterPin(int maxRetries, PopupCallback callback) {
        enterPin(maxRetries, callback, true);
    }

    public void enterPin(int maxRetries, PopupCallback callback, boolean store) {
        enterPin(maxRetries, callback, store, false);
    }


    public void enterPin(int maxRetries, PopupCallback callback, boolean store, boolean purchasePin) {
        enterPin(maxRetries, callback, store, purchasePin, false);
    }

    public void enterPin(int maxRetries, PopupCallback callback, boolean store, boolean purchasePin, boolean parental) {
        enterPin(maxRetries, callback, store, purchasePin, parental, false);
    }

    /**
     * Unlike the other show methods, this one also runs at once when the buy popup is the active
     * one, so a PIN can be asked on top of a purchase.
     */
    public void enterPin(int maxRetries, PopupCallback callback, boolean store, boolean purchasePin, boolean parental, boolean turnOffParental) {
        if (maxRetries <= 0)
            maxRetries = 5;
        Runnable r = new EnterPinRunnable(maxRetries, callback, store, purchasePin, parental, turnOffParental);
        if (mActivePopup == null || mActivePopup == mBuyPopup)
            runOnUiThread(r);
        else
            mPopupActions.offer(r);
    }

    public void showOverlay() {
        showOverlay(null);
    }

    /**
     * Tracks whether the overlay was last shown or hidden. It is not tied to the overlay view's
     * actual visibility.
     */
    private boolean overlayVisible = false;

    public boolean isOverlayVisible(){
        return overlayVisible;
    }
    /**
     * While a popup is active, the popup is left alone and only the channel logo fades in, and
     * only on MainActivity with a logo given. Otherwise pending popups are dropped, the overlay is
     * attached if needed, and the loader group fades in.
     */
    public void showOverlay(String channelLogo) {
        if (mOverlay == null)
            return;

        overlayVisible = true;
        if (mActivePopup != null) {
            if (App.getCurrentActivity().getClass().equals(MainActivity.class) && channelLogo != null) {
                ImageView imageView = (ImageView) mOverlay.findViewById(R.id.logo_loader);
                // The loader logo may be absent from this overlay layout; the method then stops
                // before loading a URL.
                if (imageView == null)
                    return;
                UrlImageViewHelper.setUrlDrawable(imageView, channelLogo);
                ring = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.alpha_show);
                ring.setTarget(imageView);
                ring.start();
            }
            return;
        }
        // The queue is cleared before removing the active popup because removePopup polls the
        // queue, and a queued popup would otherwise open over the overlay.
        clearPopupQueue();
        removePopup(getActivePopup());

        // The overlay stays attached after hideOverlay, which only sets it GONE, so it is added
        // again only after removeOverlay detached it.
        if (mOverlay.getParent() == null)
            addContentView(mOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (channelLogo != null) {
            ImageView imageView = (ImageView) mOverlay.findViewById(R.id.logo_loader);
            UrlImageViewHelper.setUrlDrawable(imageView, channelLogo);
            ring = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.alpha_show);
            ring.setTarget(imageView);
            ring.start();
        }
        // hideOverlay leaves the overlay GONE, so visibility is restored when the fade-in starts.
        // Any exception from that call is swallowed.
        ring = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.alpha_0_1);
        ring.setTarget(mOverlay.findViewById(R.id.loader_group));
        ring.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mOverlay != null) {
                    try {
                        mOverlay.setVisibility(View.VISIBLE);
                    } catch (Exception e) {

                    }
                }
            }
        });
        ring.start();
    }

    /**
     * Always clears popups, unlike the String overload. The logo is the small branding logo when
     * branding provides one, otherwise the given drawable resource.
     */
    public void showOverlay(int logoResId) {
        if (mOverlay == null)
            return;

        overlayVisible = true;

        clearPopupQueue();
        removePopup(getActivePopup());

        if (mOverlay.getParent() == null)
            addContentView(mOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView imageView = (ImageView) mOverlay.findViewById(R.id.logo_loader);
        if (AppData.appBranding != null && AppData.appBranding.isAvailableBrandingLogoSmall())
            UrlImageViewHelper.setUrlDrawable(imageView, AppData.appBranding.brandingLogoSmall);
        else
            imageView.setImageDrawable(getResources().getDrawable(logoResId));

        ring = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.alpha_show);
        ring.setTarget(imageView);
        ring.start();
        ring = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.alpha_0_1);
        ring.setTarget(mOverlay.findViewById(R.id.loader_group));
        ring.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mOverlay != null) {
                    mOverlay.setVisibility(View.VISIBLE);
                }
            }
        });
        ring.start();
    }

    /**
     * Detaches the overlay at once with no animation. hideOverlay, in contrast, fades it and keeps
     * it attached.
     */
    public void removeOverlay() {
        overlayVisible = false;
        if (mOverlay == null)
            return;

        ViewGroup parent = (ViewGroup) mOverlay.getParent();
        if (parent != null)
            parent.removeView(mOverlay);
    }

    /**
     * Fades the logo and the loader group out. The overlay becomes GONE only when the fade ends,
     * so an earlier showOverlay still finds it attached.
     */
    public void hideOverlay() {
        Log.e(TAG, "hideOverlay");

        overlayVisible = false;
        if (mOverlay == null)
            return;

        ImageView imageView = (ImageView) mOverlay.findViewById(R.id.logo_loader);
        if (imageView != null) {
            ring = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.alpha_close);
            ring.setTarget(imageView);
            ring.start();
        }

        ring = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.alpha_1_0);
        ring.setTarget(mOverlay.findViewById(R.id.loader_group));
        ring.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mOverlay != null)
                    mOverlay.setVisibility(View.GONE);
            }

        });
        ring.start();
    }

    /**
     * Inflates through the localized inflater, hides the VOD and EPG menu entries when those
     * features are inactive, then shows the overlay. Each new layout therefore starts covered
     * until the screen calls hideOverlay.
     */
    @Override
    public void setContentView(int layoutResID) {

        View parent = getLayoutInflater().inflate(layoutResID, null);
        super.setContentView(parent);
        if (!App.isVodActive()) {
            removeVOD();
        }
        if (!App.isEpgActive()) {
            removeEPG();
        }
        this.showOverlay();//force on every change
    }

    /**
     * Same post-processing as the resource overload, for a view built by the caller.
     */
    @Override
    public void setContentView(View view) {

        super.setContentView(view);
        if (!App.isVodActive()) {
            removeVOD();
        }
        if (!App.isEpgActive()) {
            removeEPG();
        }
        this.showOverlay();//force on every change
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {

        super.setContentView(view, params);
        if (!App.isVodActive()) {
            removeVOD();
        }
        if (!App.isEpgActive()) {
            removeEPG();
        }
        this.showOverlay();//force on every change
    }

    /**
     * Each id is looked up in the current layout; ids that layout lacks are skipped.
     */
    protected void removeVOD() {
        View divider = findViewById(R.id.vod_btn_divider);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }

        View button = findViewById(R.id.vod_btn);
        if (button != null) {
            button.setVisibility(View.GONE);
        }
        View aodButton = findViewById(R.id.aod_btn);
        if (aodButton != null) {
            aodButton.setVisibility(View.GONE);
        }
        View aodDivider = findViewById(R.id.aod_btn_divider);
        if (aodDivider != null) {
            aodDivider.setVisibility(View.GONE);
        }
    }

    protected void removeEPG() {
        View divider = findViewById(R.id.epg_btn_divider);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
        View button = findViewById(R.id.menu_epg_btn);
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Created by the first addPopupView and reset by later ones.
     */
    AndroidBug5497Workaround workaround;

    /**
     * Order matters here: state and the overlay and popup views are prepared before
     * super.onCreate, so a subclass onCreate that calls super first can show popups at once. A
     * restored instance (non-null savedInstanceState) also launches ProxyActivity with a cleared
     * task, and the rest of creation still runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mState = State.CREATED;
        Log.e(TAG, "onCreate");

        if (savedInstanceState != null) {
            Intent intent = new Intent(App.getContext(), ProxyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // Routes uncaught exceptions on the current thread to the App instance.
        Thread.currentThread().setUncaughtExceptionHandler(App.getSelf());
        {
            // An extra of -1, or no extra at all, leaves mOverlay null, which disables the overlay
            // for this activity.
            int resId = getIntent().getIntExtra("overlay-id", -1);
            if (resId != -1) {
                mOverlay = getLayoutInflater().inflate(resId, null);
            }
        }
        {
            LayoutInflater inflater = getLayoutInflater();
            mPopupError = inflater.inflate(R.layout.popup_error, null);
            mPopupError.setTag(R.id.popup_type, "error");
            mPopupGCM = inflater.inflate(R.layout.popup_gcm, null);
            mPopupGCM.setTag(R.id.popup_type, "gcm");
            mPopupPin = inflater.inflate(R.layout.popup_pin, null);
            mPopupPin.setTag(R.id.popup_type, "pin");
            mPopupYesNo = inflater.inflate(R.layout.popup_yesno, null);
            mPopupYesNo.setTag(R.id.popup_type, "yes-no");
            mPopupInfo = inflater.inflate(R.layout.popup_info, null);
            mPopupInfo.setTag(R.id.popup_type, "info");
            mRatingPopup = inflater.inflate(R.layout.popup_rating, null);
            mRatingPopup.setTag(R.id.popup_type, "rating");
            mBuyPopup = inflater.inflate(R.layout.popup_buy, null);
            mBuyPopup.setTag(R.id.popup_type, "buy");
        }

        // The connection listener is registered only while JustData reports it inactive.
        if (JustData.networkListenerInactive)
            setupNetworkListener();

        super.onCreate(savedInstanceState);


    }


    /**
     * Needs the EPG channel map, no run already in progress, and a stored browsable intent. For a
     * VIEW action or BROWSABLE category, it looks up intentChannelId and picks a path: play the
     * programme, catch-up, live, an error, or home. The deep-link fields are reset afterwards,
     * except on the two early returns.
     */
    public void startLinearPlayer() {

        if (EPGData.channelMap == null || startingLinearPlayer)

            return;

        Log.e(TAG, "StartLinearPlayer called");

        Log.e(TAG, "intentProgrammeID:" + intentProgrammeID + " intentChannelId:" + intentChannelId);

        Intent browsableIntent = App.browsableIntent;
        if (browsableIntent == null) {
            return;
        }

        startingLinearPlayer = true;
        String action = browsableIntent.getAction();
        Set<String> set = browsableIntent.getCategories();

        // The && binds tighter than the ||, so a VIEW action qualifies whatever its categories
        // are.
        if (Intent.ACTION_VIEW.equals(action) || set != null && set.contains(Intent.CATEGORY_BROWSABLE)) {

            ProgrammeItem programmeItem = null;
            Channel channel = EPGData.channelMap.get(intentChannelId);

            Intent intent = new Intent(App.getContext(), MainActivity.class);
            if (channel != null && channel.isAvailable()) {

                if (!intentProgrammeID.isEmpty()) {

                    // Truncation happens before digits are stripped. For example, "a1234567890"
                    // becomes "a12345678" and then "12345678", and "12a34" becomes "1234".
                    int length = intentProgrammeID.length();
                    if (length > 9) length = 9;

                    intentProgrammeID = intentProgrammeID.substring(0, length);
                    intentProgrammeID = intentProgrammeID.replaceAll("[^\\d]", "");


                    EPGDatabaseHelper helper = EPGDatabaseHelper.getHelper();
                    SQLiteDatabase database = helper.getReadableDatabase();
                    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                    builder.setTables("epg_program");
                    // Both values are bound as query parameters, the programme's row id and the
                    // channel's EPG id.
                    String[] bindValues = new String[]{intentProgrammeID, String.valueOf(channel.epgChannelId)};
                    // A single projection element holding all column names; SQLite receives it as
                    // a comma-separated column list.
                    String[] projection = {"id, epg_channel_id, program_id, start, stop, title"};
                    Cursor cursor = null;
                    try {
                        cursor = builder.query(database, projection,
                                "id = ? AND epg_channel_id = ?",
                                bindValues,
                                null, null, null);
                        int curCount = cursor.getCount();

                        Log.e(TAG, "Cursor count:" + curCount);


                        // An item is built only when exactly one row matches. Zero or several
                        // matches leave programmeItem null, which leads to the "can not play"
                        // yes/no popup below.
                        if (curCount == 1) {
                            programmeItem = new ProgrammeItem();
                            while (cursor.moveToNext()) {
                                programmeItem.dbId = DatabaseAsyncTask.getValue(cursor, Long.class,
                                        cursor.getColumnIndex("id"));
                                programmeItem.id = DatabaseAsyncTask.getValue(cursor, String.class,
                                        cursor.getColumnIndex("program_id"));
                                programmeItem.start = DatabaseAsyncTask.getUTCTime(DatabaseAsyncTask.getValue(cursor,
                                        String.class, cursor.getColumnIndex("start")));

                                programmeItem.stop = DatabaseAsyncTask.getUTCTime(DatabaseAsyncTask.getValue(cursor,
                                        String.class, cursor.getColumnIndex("stop")));

                                programmeItem.title = DatabaseAsyncTask.getValue(cursor,
                                        String.class, cursor.getColumnIndex("title"));

                                programmeItem.channel = channel;

                                Log.e(TAG, "Programme item:" + programmeItem.id + ", " + programmeItem.dbId + ", " + programmeItem.start + ", " + programmeItem.stop + ", " +
                                        programmeItem.title + ", " + programmeItem.channel.name);

                            }
                        }
                    } catch (Exception e) {

                        Log.e(TAG, "Cursor exception e:" + e);
                        e.printStackTrace();
                    }
                    // The cursor is closed after the try, whether the query succeeded or threw.
                    if (cursor != null)
                        cursor.close();
                }


                // Times are compared in seconds (milliseconds / 1000). A programme whose stop is
                // at or before now has ended and needs catch-up. Example: stop 1700, now 1800
                // leads here. Without catch-up, a yes/no popup offers live TV or home.
                if (programmeItem != null && programmeItem.stop <= System.currentTimeMillis() / 1000) {

                    String linearError = "";
                    if (!channel.isCatchupEnabled())
                        linearError = L10N.getTarget("messages/lbl_linear_no_catchup", WATCH_CONTENT_MESSAGE_3);

                    if (linearError.isEmpty()) {
                        if (!JustData.isPinEntered()) {
                            final ProgrammeItem finalProgrammeItem = programmeItem;
                            // Asks for the PIN when the stored rating is below the programme or
                            // channel rating; a correct PIN plays the programme, a failure goes
                            // home.
                            enterPinInt(5, programmeItem.ageRatingInt, programmeItem.channel.getRatingInt(), new PopupCallback() {
                                @Override
                                public void onSuccess() {

                                    startPlayerActivity(channel, finalProgrammeItem);
                                }

                                @Override
                                public void onFailure() {

                                    startHomeActivity();
                                }
                            });
                        } else
                            startPlayerActivity(channel, programmeItem);
                    } else {
                        showYesNo(L10N.getTarget("messages/lbl_error", "Greška"), linearError,
                                L10N.getTarget("messages/watch_live_tv", "Uživo"),
                                L10N.getTarget("messages/home_page", "Naslovnica"), new PopupCallback() {
                                    @Override
                                    public void onSuccess() {
                                        startPlayerActivity(channel, null);
                                    }

                                    @Override
                                    public void onFailure() {

                                        startHomeActivity();
                                    }
                                });
                    }
                } else if (programmeItem != null && programmeItem.start < System.currentTimeMillis() / 1000) {
                    if (!JustData.isPinEntered()) {
                        final ProgrammeItem finalProgrammeItem = programmeItem;
                        enterPinInt(5, programmeItem.ageRatingInt, programmeItem.channel.getRatingInt(), new PopupCallback() {
                            @Override
                            public void onSuccess() {

                                startPlayerActivity(channel, finalProgrammeItem);
                            }

                            @Override
                            public void onFailure() {

                                startHomeActivity();
                            }
                        });
                    } else
                        startPlayerActivity(channel, programmeItem);
                } else {
                    showYesNo(L10N.getTarget("messages/lbl_error", "Greška"), L10N.getTarget("messages/lbl_linear_can_not_play", WATCH_CONTENT_MESSAGE_1), "Uživo TV", "Naslovnica", new PopupCallback() {
                        @Override
                        public void onSuccess() {

                            startPlayerActivity(channel, null);
                        }

                        @Override
                        public void onFailure() {

                            startHomeActivity();
                        }
                    });
                }

            } else if (channel != null && !channel.isAvailable()) {
                // The channel exists but isAvailable is false.
                showError(L10N.getTarget("messages/lbl_error", "Greška"), L10N.getTarget("messages/lbl_watch_subscribe_epg", WATCH_CONTENT_MESSAGE_2), new ErrorPopupCallback() {
                    @Override
                    public void onClose() {
                        startHomeActivity();
                    }
                });
            } else if (channel == null) {
                // No channel with this id is in the EPG channel map.
                showError(L10N.getTarget("messages/lbl_error", "Greška"), L10N.getTarget("messages/lbl_watch_subscribe", WATCH_CONTENT_MESSAGE_4), new ErrorPopupCallback() {
                    @Override
                    public void onClose() {
                        startHomeActivity();
                    }
                });
            } else {
                showError(L10N.getTarget("messages/lbl_error", "Greška"), "Došlo je do greške prilikom pokretanja kanala.", new ErrorPopupCallback() {
                    @Override
                    public void onClose() {
                        startHomeActivity();
                    }
                });
            }

        }
        // Clearing App.browsableIntent also makes a second startLinearPlayer call right after this
        // one stop at the null-intent check.
        App.browsableIntent = null;
        intentChannelId = 0;
        intentProgrammeID = "";
        startingLinearPlayer = false;
    }


    /**
     * Configures MainActivity's static stream state and then starts MainActivity. Both branches do
     * the same thing, whatever the current activity is. A programme takes priority over the
     * channel, and with both null nothing starts.
     */
    private void startPlayerActivity(Channel channel, @Nullable ProgrammeItem programmeItem) {
        Intent intent = new Intent(App.getContext(), MainActivity.class);
        BaseActivity activity = App.getCurrentActivity();
        if (activity instanceof MainActivity) {
            if (programmeItem != null) {
                setupPlayerForProgramme(programmeItem);
                startActivity(intent);
            } else if (channel != null) {
                setupPlayerForLiveWatch(channel);

                startActivity(intent);

            }
        } else {
            if (programmeItem != null) {
                setupPlayerForProgramme(programmeItem);
                startActivity(intent);
            } else if (channel != null) {
                setupPlayerForLiveWatch(channel);
                startActivity(intent);
            }
        }
    }


    /**
     * Catch-up playback needs channel support; otherwise the programme's channel plays live.
     */
    private void setupPlayerForProgramme(ProgrammeItem item) {

        if (item.channel.isCatchupEnabled()) {
            setupPlayerForCatchupWatch(item);
        } else {
            setupPlayerForLiveWatch(item.channel);
        }
    }

    /**
     * Sets the static catch-up flag before handing over the programme, so MainActivity knows which
     * URL kind it received.
     */
    private void setupPlayerForCatchupWatch(ProgrammeItem programmeItem) {
        MainActivity.shouldPlayCatchup = true;
        MainActivity.setStreamCatchupStreamUrl(programmeItem);
    }

    private void setupPlayerForLiveWatch(Channel channel) {
        // The regex "\\s*" removes every whitespace character from the stream URL before it is
        // handed over.
        MainActivity.setStreamUrl(channel.streamUrl.replaceAll("\\s*", ""), channel.id, channel.getLogoUrl(), channel.getAspectRatio());
    }

    /**
     * Does nothing when the current activity is already HomeActivity. CLEAR_TOP with SINGLE_TOP
     * brings an existing home instance forward instead of stacking a new one.
     */
    protected void startHomeActivity() {
        if (!(App.getCurrentActivity() instanceof HomeActivity)) {
            Intent homeIntent = new Intent(App.getContext(), App.getHomeActivityClass());
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(homeIntent);
        }
    }


    /**
     * Deep-link state filled by resolveImplicitIntentData and reset by startLinearPlayer.
     */
    private String intentProgrammeID = "";
    protected long intentChannelId = 0;

    /**
     * Returns early when both ids are already known. Three URI shapes are parsed: a query with
     * "url=", a fragment route, or plain path segments. When the channel map is loaded, playback
     * starts; otherwise the ids stay stored for a later startLinearPlayer call.
     */
    public void resolveImplicitIntentData(Intent intent) {

        if (isIntentDataResolved())
            return;

        if (intent == null)
            return;

        Log.e(TAG, "resolveImplicitIntentData()");

        resolvingImplicitData = true;
        Uri data = intent.getData();
        String scheme = data.getScheme();
        String host = data.getHost();
        String fragment = data.getEncodedFragment();
        String encodedPath = data.getEncodedPath();
        String query = Uri.decode(data.getEncodedQuery());
        List<String> segments = data.getPathSegments();

        if (query != null && query.contains("url=")) {
            // Example query "url=x/linear/42?pid=777": the text after the last '=' gives "777",
            // and the text between the last '/' and the following '?' gives channel 42.
            int startIndex = query.lastIndexOf("=") + 1;
            int chIdStart = query.lastIndexOf("/") + 1;
            int chIdEnd = (query.indexOf("?", chIdStart));
            intentProgrammeID = query.substring(startIndex);
            intentChannelId = Long.parseLong(query.substring(chIdStart, chIdEnd));
        } else {
            if (fragment != null) {

                if (fragment.startsWith("/not-available/linear") || fragment.startsWith("/linear")) {
                    // TextUtils.split keeps the leading empty string. "/linear/42?pid=7" splits to
                    // ["", "linear", "42?pid=7"] (index 2), and "/not-available/linear/42?pid=7"
                    // has four parts with the id at index 3.
                    int chIdIndex = 0;
                    if (fragment.startsWith("/not-available/linear")) {
                        chIdIndex = 3;
                    } else if (fragment.startsWith("/linear")) {
                        chIdIndex = 2;
                    } else {
                        chIdIndex = 3;
                    }
                    Log.e(TAG, "URI starts with /linear should start player");
                    String[] array = TextUtils.split(fragment, "/");
                    if (array.length == 4 || array.length == 3) {
                        String encChanId = array[chIdIndex].split("\\?")[0];
                        // The programme id is whatever follows the first '=' in that segment, or
                        // empty when there is no '='.
                        intentProgrammeID = array[chIdIndex].contains("=") ? array[chIdIndex].substring(array[chIdIndex].indexOf("=") + 1).trim() : "";
                        intentChannelId = Integer.parseInt(encChanId);

                        // If this starts playback, the shared call further down returns at once
                        // because startLinearPlayer has already cleared App.browsableIntent.
                        if (EPGData.channelMap != null && !startingLinearPlayer)

                            startLinearPlayer();
                    }

                } else if (fragment.startsWith("/not-available/video") || fragment.startsWith("/video")) {

                    // For example, "/video/a/123/b" splits to ["", "video", "a", "123", "b"] (five
                    // parts, id at index 3). The not-available form shifts the id to index 4.
                    int videoIndex = 2; //video id

                    if (fragment.startsWith("/not-available/video")) {
                        videoIndex = 4;
                    } else if (fragment.startsWith("/video")) {
                        videoIndex = 3;
                    } else {
                        videoIndex = 4;
                    }

                    Log.e(TAG, "URI starts with /video should start VOD player");
                    String[] array = TextUtils.split(fragment, "/");
                    if ((array.length == 6 || array.length == 5) && array[videoIndex].matches("\\d+")) {


                        // Fetches the video by id. The first element of the "video" array is
                        // parsed with Gson and opened in VODActivity, and a failed request shows a
                        // not-found error.
                        SpectarRestClient.VOD.getVideoByID(Integer.parseInt(array[videoIndex]), new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                if (response.has("video")) {
                                    try {
                                        final JSONArray array = response.getJSONArray("video");

                                        VODVideoItem videoItem = Services.getGson().fromJson(array.get(0).toString(), VODVideoItem.class);
                                        if (videoItem != null)
                                            openVodHolder(videoItem);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                            @Override
                            public void onFailure(Throwable e, String errorResponse) {
                                showError(L10N.getTarget("messages/lbl_error", "Greška"), "Sadržaj nije pronađen.");
                            }
                        });
                    }
                } else { // ?pid=

                    // Any other fragment is taken as carrying only a programme id after its last
                    // '='.
                    intentProgrammeID = fragment.substring(fragment.lastIndexOf("=") + 1);

                }

            } else if (segments != null && segments.size() > 0) {
                // ind points just after a "linear" segment. For example, "/linear/42" gives
                // ["linear", "42"] and ind 1. Without a match ind stays 0, and the first segment
                // is parsed as the channel id.
                int ind = 0;
                if (segments.size() == 4 && (segments.get(2).equals("linear") || segments.get(2).equals("/not-available/linear"))) {
                    ind = 3;
                } else if (segments.size() == 3 && (segments.get(1).equals("linear") || segments.get(1).equals("/not-available/linear"))) {
                    ind = 2;
                } else if (segments.size() == 2 && (segments.get(0).equals("linear") || segments.get(0).equals("/not-available/linear"))) {
                    ind = 1;
                }
                String chid = segments.get(ind);
                if (!chid.isEmpty() && intentChannelId == 0) {
                    intentChannelId = Integer.parseInt(chid);
                }

                // Takes the programme id from the query after its first '=', and only when no id
                // was found yet.
                if ((intentProgrammeID == null || intentProgrammeID.isEmpty()) && query != null)
                    intentProgrammeID = query.substring(query.indexOf("=") + 1).trim(); // pid

            }
        }

        if (EPGData.channelMap != null && !startingLinearPlayer)
            startLinearPlayer();

        resolvingImplicitData = false;
    }

    /**
     * True only when both a non-zero channel id and a non-empty programme id are stored.
     */
    public boolean isIntentDataResolved() {
        return intentChannelId != 0 && intentProgrammeID != null && !intentProgrammeID.isEmpty();
    }

    private void openVodHolder(VODVideoItem videoItem) {
        Intent intent = new Intent(this, VODActivity.class);
        intent.putExtra("video", videoItem);
        startActivity(intent);
    }

    /**
     * When the status becomes NO_CONNECTION, shows a warning and, unless the current activity is
     * LoginActivity, sends it to login and finishes it. Exceptions from that redirect are
     * swallowed.
     */
    private void setupNetworkListener() {

        Log.d("Testing network", "This is called");
        Network.setConnectionStatusListener(getBaseContext(), new Network.ConnectionStatusListener() {
            @Override
            public void onStatusChanged(Network.ConnectionStatus oldStatus, Network.ConnectionStatus newStatus, String additionalMsg) {
                if (newStatus == Network.ConnectionStatus.NO_CONNECTION) {
                    showError(L10N.getTarget("messages/lbl_warning"), L10N.getTarget("messages/lbl_error_no_internet_connection"));
                }
                try {
                    if (newStatus == Network.ConnectionStatus.NO_CONNECTION && !(App.getCurrentActivity() instanceof LoginActivity)) {
                        App.getCurrentActivity().redirectLogin();
                        App.getCurrentActivity().finish();
                    }
                } catch (Exception e) {

                }
                Log.d("network", "network status changed to " + newStatus);
            }
        });

    }

    /**
     * Drops queued popups and the active one first, so the confirmation below can show at once.
     * Without kept login it logs out immediately.
     */
    public void terminate() {
        clearPopupQueue();
        removePopup(mActivePopup);
        if (!App.keepUserLoggedIn)
            logout();
        else {
            showYesNo(
                    "Upozorenje",
                    "Zbog grešaka u komunikaciji s udaljenim poslužiteljem aplikacija nije u mogućnosti nastaviti s radom. Želite li se odjaviti i pokušati s drugim profilom?",
                    "Da",
                    "Ne",
                    new BaseActivity.PopupCallback() {
                        @Override
                        public void onSuccess() {
                            logout();
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
        }
    }

    public void redirectLogin() {
        startActivity(new Intent(App.getContext(), LoginActivity.class));
        finish();
    }

    /**
     * Clearing the queue first prevents popups queued for this activity from running after it
     * finishes.
     */
    @Override
    public void finish() {
        clearPopupQueue();
        super.finish();
    }

    /**
     * Destroys the info popup's WebView and drops the popup and overlay references; Runnables
     * still pending find null views and return early.
     */
    @Override
    protected void onDestroy() {
        Log.d("Activity", "onDestroy");
        super.onDestroy();
        if (mPopupInfo != null && mPopupInfo.findViewById(R.id.infoTxt) != null) {
            ((WebView) mPopupInfo.findViewById(R.id.infoTxt)).destroy();
        }

        mPopupError = null;
        mPopupPin = null;
        mPopupYesNo = null;
        mPopupInfo = null;
        mPopupGCM = null;
        mRatingPopup = null;
        mBuyPopup = null;
        mOverlay = null;

    }


    @Override
    protected void onStart() {
        mState = State.RUNNING;
        Log.e(TAG, "onStart");
        Log.e(TAG, "onStart getIntent(): " + getIntent());
        super.onStart();

    }


    @Override
    protected void onStop() {
        mState = State.STOPPED;
        super.onStop();
        Log.d("Activity", "onStop");
    }

    @Override
    protected void onPause() {
        mState = State.PAUSED;
        Log.d("Activity", "onPause");
        super.onPause();
        // setVisible is overridden below, so this only lowers the shared static flag.
        setVisible(false);
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
        setVisible(true);
    }

    /**
     * Forwards focus gains and losses to the registered listener, if any.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mFocusChangeListener == null)
            return;
        if (hasFocus) {
            mFocusChangeListener.onFocused(this);
        } else
            mFocusChangeListener.onFocusLost(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e(TAG, "onNewIntent: " + intent);
        super.onNewIntent(intent);
    }

    public void setFocusChangeListener(FocusChangeListener changeListener) {
        this.mFocusChangeListener = changeListener;
    }

    /**
     * Does not call super, so the window itself is never shown or hidden here; only the static
     * flag changes.
     */
    @Override
    public void setVisible(boolean status) {
        BaseActivity.visible = status;
    }

    public boolean isVisible() {
        return visible;
    }

    public void removeFocusChangeListener() {
        this.mFocusChangeListener = null;
    }

    /**
     * Passes a null event; onKeyDown then returns false instead of calling super whenever its own
     * chain declines the key.
     */
    public boolean performActionBack() {
        return onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }

    public boolean performActionMenu() {
        return onKeyDown(KeyEvent.KEYCODE_MENU, null);
    }

    /**
     * Search and menu are swallowed while any popup is active. Back tries, in order: closing a
     * popup, the subclass hooks, ActivityManager's return to the start screen, and super. An
     * exception is logged and control falls through to the default handling at the end.
     */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                try {
                    return mActivePopup != null || onSearchKeyPressed() || super.onKeyDown(keyCode, event);
                } catch (Exception e) {
                    Log.d(TAG, "error", e);
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                try {
                    return mActivePopup != null || onMenuKeyPressed() || super.onKeyDown(keyCode, event);
                } catch (Exception e) {
                    Log.d(TAG, "error", e);
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                try {
                    return closePopup() || onBackKeyPressed() || goBack()
                            || ActivityManager.getInstance(this).goBack2Start() || super.onKeyDown(keyCode, event);
                } catch (Exception e) {
                    Log.d(TAG, "error", e);
                }
                break;
        }
        if (event != null)
            return super.onKeyDown(keyCode, event);
        return false;
    }

    @Override
    public boolean onKeyLongPress(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A long press on back goes only to onBackKeyHold, which returns false by default.
                return onBackKeyHold();
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Returns true whenever a popup is active, but removes only info, buy and rating popups.
     * Error, yes/no, PIN and GCM popups stay, so back is consumed until one of their buttons
     * closes them.
     */
    public boolean closePopup() {
        if (mActivePopup == null)
            return false;
        if (mActivePopup.getTag(R.id.popup_type).equals("info") || mActivePopup.getTag(R.id.popup_type).equals("buy") || mActivePopup.getTag(R.id.popup_type).equals("rating"))
            removePopup(mActivePopup);
        return true;
    }

    /**
     * Writes "(version)" into the ver_box field found in the menu's parent; layouts without that
     * field are left unchanged.
     */
    private void echoVersionData(SelectorMenu menu) {
        final TextField tv = (TextField) ((ViewGroup) menu.getParent()).findViewById(R.id.ver_box);
        if (tv == null) return;
        tv.setText("(" + App.getVersion() + ")");
    }

    /**
     * Applies branding, selects this activity's entry and routes menu selections to
     * ActivityManager. The scale button shows only on MainActivity when "forceFullscreen" is not
     * stored true. Logout asks for confirmation first.
     */
    @Override
    public void setupActivitySelector(SelectorMenu menu) {
        Integer activityID = ActivityManager.getActivityId(this);

        if (menu != null) {

            Log.e(TAG, "setupActivitySelector");
            setupMenuButtonsStateDrawables(menu);
        }

        ImageView ivAppLogoSmall = (ImageView) findViewById(R.id.ivAppLogoSmall);
        if (ivAppLogoSmall != null && AppData.appBranding != null && AppData.appBranding.isAvailableBrandingLogoSmall()) {
            UrlImageViewHelper.setUrlDrawable(ivAppLogoSmall, AppData.appBranding.getBrandingLogoSmall());
        }
        if (activityID != null && menu != null) {
            menu.performSelect(activityID);
            menu.setSelectionListener(ActivityManager.getInstance(this));
            View epgBtn = menu.findViewById(R.id.menu_scale_btn);
            if (getClass() == MainActivity.class && !App.getStorage().readBoolean("forceFullscreen", false)) {
                epgBtn.setVisibility(View.VISIBLE);
            } else {
                epgBtn.setVisibility(View.GONE);
            }
            menu.findViewById(R.id.menu_logout_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showYesNo(L10N.getTarget("messages/lbl_warning"), L10N.getTarget("settings_user/lbl_logout_confirmation", "Jeste li sigurni da se želite odjaviti?"),
                            L10N.getTarget("settings_user/lbl_logout_confirmation_title", "Odjava"), L10N.getTarget("messages/lbl_cancel"),
                            new PopupCallback() {
                                @Override
                                public void onSuccess() {
                                    logout();
                                }

                                @Override
                                public void onFailure() {
                                }
                            });
                }
            });

        }
    }

    /**
     * Each colour is applied only when branding provides it. The menu's parent must be a
     * RelativeLayout for the background colour.
     */
    private void setupMenuButtonsStateDrawables(SelectorMenu menu) {
        Log.e(TAG, "setupMenuButtonsStateDrawables for menu:" + menu);

        if (AppData.appBranding != null) {
            if (AppData.appBranding.isAvailableMenuBackgroundColor()) {
                RelativeLayout menuParentView = ((RelativeLayout) menu.getParent());
                menuParentView.setBackgroundColor(AppData.appBranding.getMenuBackgroundColor());
            }
            if (AppData.appBranding.isAvailableForegroundColor()) {
                setActiveMenuButtonsDrawable(menu, AppData.appBranding.getColorFilterForActiveState());
            }
            if (AppData.appBranding.isAvailableInactiveColor()) {
                setInactiveMenuButtonsDrawable(menu, AppData.appBranding.getColorFilterForInactiveState());
            }
        }
    }


    /**
     * The active-state image is child 0 of each button's drawable container; the inactive one,
     * used below, is child 1.
     */
    private void setActiveMenuButtonsDrawable(SelectorMenu menu, ColorFilter colorFilter) {
        BitmapDrawable fullsBBtn = getMenuButtonActiveDrawableByResourceId(menu, R.id.ivFullScreenMenuBtn);
        BitmapDrawable homeBBtn = getMenuButtonActiveDrawableByResourceId(menu, R.id.ivHomeMenuBtn);
        BitmapDrawable playerBBtn = getMenuButtonActiveDrawableByResourceId(menu, R.id.ivPlayerMenuBtn);
        BitmapDrawable epgBBtn = getMenuButtonActiveDrawableByResourceId(menu, R.id.ivEpgMenuBtn);
        BitmapDrawable userSettingsBBtn = getMenuButtonActiveDrawableByResourceId(menu, R.id.ivUserSettingMenuBtn);
        BitmapDrawable logoutBBtn = getMenuButtonActiveDrawableByResourceId(menu, R.id.ivLogoutMenuBtn);

        if (fullsBBtn != null)
            fullsBBtn.setColorFilter(colorFilter);
        if (homeBBtn != null)
            homeBBtn.setColorFilter(colorFilter);
        if (playerBBtn != null)
            playerBBtn.setColorFilter(colorFilter);
        if (epgBBtn != null)
            epgBBtn.setColorFilter(colorFilter);
        if (userSettingsBBtn != null)
            userSettingsBBtn.setColorFilter(colorFilter);
        if (logoutBBtn != null)
            logoutBBtn.setColorFilter(colorFilter);
        Log.e(TAG, "setActiveMenuButtonsDrawable Color Filter:" + colorFilter);
    }

    private void setInactiveMenuButtonsDrawable(SelectorMenu menu, ColorFilter colorFilter) {

        BitmapDrawable fullsBBtn = getMenuButtonInactiveDrawableByResourceId(menu, R.id.ivFullScreenMenuBtn);
        BitmapDrawable homeBBtn = getMenuButtonInactiveDrawableByResourceId(menu, R.id.ivHomeMenuBtn);
        BitmapDrawable playerBBtn = getMenuButtonInactiveDrawableByResourceId(menu, R.id.ivPlayerMenuBtn);
        BitmapDrawable epgBBtn = getMenuButtonInactiveDrawableByResourceId(menu, R.id.ivEpgMenuBtn);
        BitmapDrawable userSettingsBBtn = getMenuButtonInactiveDrawableByResourceId(menu, R.id.ivUserSettingMenuBtn);
        BitmapDrawable logoutBBtn = getMenuButtonInactiveDrawableByResourceId(menu, R.id.ivLogoutMenuBtn);

        if (fullsBBtn != null)
            fullsBBtn.setColorFilter(colorFilter);
        if (homeBBtn != null)
            homeBBtn.setColorFilter(colorFilter);
        if (playerBBtn != null)
            playerBBtn.setColorFilter(colorFilter);
        if (epgBBtn != null)
            epgBBtn.setColorFilter(colorFilter);
        if (userSettingsBBtn != null)
            userSettingsBBtn.setColorFilter(colorFilter);
        if (logoutBBtn != null)
            logoutBBtn.setColorFilter(colorFilter);
        Log.e(TAG, "setInactiveMenuButtonsDrawable Color Filter:" + colorFilter);
    }

    /**
     * A resource id of 0 yields null. Otherwise the view must be an ImageView whose drawable is a
     * DrawableContainer with a BitmapDrawable at index 1.
     */
    private BitmapDrawable getMenuButtonInactiveDrawableByResourceId(SelectorMenu menu, int resID) {
        if (resID == 0)
            return null;
        ImageView buttonView = (ImageView) menu.findViewById(resID);
        Drawable stateDrawable = buttonView.getDrawable();
        DrawableContainer.DrawableContainerState drawableContainer = (DrawableContainer.DrawableContainerState) stateDrawable.getConstantState();
        return (BitmapDrawable) drawableContainer.getChildren()[1];
    }

    private BitmapDrawable getMenuButtonActiveDrawableByResourceId(SelectorMenu menu, int resID) {
        if (resID == 0)
            return null;
        ImageView imageView = (ImageView) menu.findViewById(resID);
        Drawable stateDrawable = imageView.getDrawable();
        DrawableContainer.DrawableContainerState drawableContainer = (DrawableContainer.DrawableContainerState) stateDrawable.getConstantState();
        return (BitmapDrawable) drawableContainer.getChildren()[0];
    }

    /**
     * Order matters: the server logout is sent with the session id before the session fields are
     * cleared. After that come the PINs, in storage and in memory, the background services and the
     * cache. Finally the login screen opens with CLEAR_TOP and this activity finishes.
     */
    private void realLogout(int status) {
        EPGDataCollectorManager.cancelTasks();
        AppData.removeFromStorage();

        Log.d("Identify:", "sessionId" + AppData.sessionId);
        Log.d("Identify:", "UUID" + AppData.UUID);


        SpectarRestClient.User.logout(AppData.sessionId, null);


        AppData.sessionId = null;
        AppData.sessionToken = null;
        AppData.accessToken = null;
        AppData.profileId = null;
        AppData.user_active_devices = null;

        if (EPGData.recommendedChannelsMap != null) EPGData.recommendedChannelsMap.clear();
        LoginActivity.calledFromLogout = true;
        // Both the persisted and the in-memory PIN state are reset, so the next user must enter
        // their own PIN.
        App.getStorage().storeBoolean("pinEntered", false);
        App.getStorage().storeString("purchasePin", null);
        App.getStorage().storeString("pin", null);
        JustData.pinEntered = false;
        JustData.purchasePin = null;
        JustData.pin = null;
        ServiceManager.stopService(EPGService.class);
        ServiceManager.stopService(SpectarDataService.class);
        ServiceManager.stopService(UserDataUpdater.class);
        ServiceManager.stopService(ReminderListUpdater.class);
        ServiceManager.stopService(FavoriteListUpdater.class);
        final SpectarDataService dataService = SpectarDataService.getInstance();
        if (dataService != null) dataService.deleteCache();

        Log.d("Identify:", "UUID" + AppData.UUID);

        Intent loginIntent = new Intent(App.getContext(), LoginActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Covers the screen with the app logo overlay, performs the logout, then starts client
     * identification again.
     */
    public void logout() {
        showOverlay(App.getAppLogoDrawable());
        realLogout(0);
        Starter.identifyClientWithRetrofit();

    }

    public boolean goBack() {
        return false;

    }

    @Override
    public boolean onBackKeyPressed() {
        return false;
    }

    @Override
    public boolean onBackKeyHold() {
        return false;
    }

    @Override
    public boolean onSearchKeyPressed() {
        return false;
    }

    @Override
    public boolean onMenuKeyPressed() {
        return false;
    }

    public ScreenInfo.Density getDensity() {
        if (mScreen == null)
            mScreen = new ScreenInfo(getWindowManager().getDefaultDisplay());
        return mScreen.getDensity();
    }

    /**
     * Returns the longer display side as the width and the shorter as the height. For example, a
     * 1080x1920 display gives width 1920 and height 1080 in either orientation.
     */
    public int getWidth() {
        if (mScreen == null)
            mScreen = new ScreenInfo(getWindowManager().getDefaultDisplay());
        return Math.max(mScreen.getHeight(), mScreen.getWidth());
    }

    public int getHeight() {
        if (mScreen == null)
            mScreen = new ScreenInfo(getWindowManager().getDefaultDisplay());
        return Math.min(mScreen.getHeight(), mScreen.getWidth());
    }

    /**
     * Hides the keyboard only when some view holds focus; the window token comes from that view.
     */
    private void hideKeyboard() {

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public interface PopupCallback {
        void onSuccess();

        void onFailure();
    }

    public interface ErrorPopupCallback {
        void onClose();
    }

    public interface RatePopupCallback {
        void onSuccess(float rating);

        void onFailure();
    }


    /**
     * Shows the shared PIN popup and counts attempts down from maxRetriesAllowed. storePin
     * controls whether success sets "pinEntered". purchasePin compares against the purchase PIN.
     * parentalPopup shows the age radio group and saves the choice. turningOffParental sends
     * rating -1.
     */
    public class EnterPinRunnable implements Runnable {
        int maxRetriesAllowed;
        PopupCallback callback;
        private EditText enteredPin;
        private String pin;
        private TextView name;

        private final boolean storePin;
        private final boolean purchasePin;
        private final boolean parentalPopup;
        private final boolean turningOffParental;
        /**
         * Sent to the server as the rating when no known radio button is checked.
         */
        int ageGroup = -1;
        /**
         * Remaining attempts; reaching zero closes the popup and reports failure.
         */
        int count;
        RadioGroup ratingGroup;

        private EnterPinRunnable(int retries, PopupCallback callback) {
            this.callback = callback;
            maxRetriesAllowed = retries;
            storePin = true;
            purchasePin = false;
            parentalPopup = false;
            turningOffParental = false;
            count = maxRetriesAllowed;
        }

        private EnterPinRunnable(int retries, PopupCallback callback, boolean store) {
            this.callback = callback;
            maxRetriesAllowed = retries;
            storePin = store;
            purchasePin = false;
            parentalPopup = false;
            turningOffParental = false;
            count = maxRetriesAllowed;

        }

        private EnterPinRunnable(int retries, PopupCallback callback, boolean store, boolean purchasePin) {
            this.callback = callback;
            maxRetriesAllowed = retries;
            storePin = store;
            this.purchasePin = purchasePin;
            parentalPopup = false;
            turningOffParental = false;
            count = maxRetriesAllowed;

        }

        private EnterPinRunnable(int retries, PopupCallback callback, boolean store, boolean purchasePin, boolean parentalPopup) {
            this.callback = callback;
            maxRetriesAllowed = retries;
            storePin = store;
            this.purchasePin = purchasePin;
            this.parentalPopup = parentalPopup;
            turningOffParental = false;
            count = maxRetriesAllowed;

        }

        private EnterPinRunnable(int retries, PopupCallback callback, boolean store, boolean purchasePin, boolean parentalPopup, boolean turningOffParental) {
            this.callback = callback;
            maxRetriesAllowed = retries;
            storePin = store;
            this.purchasePin = purchasePin;
            this.parentalPopup = parentalPopup;
            this.turningOffParental = turningOffParental;
            count = maxRetriesAllowed;

        }


        @Override
        public void run() {
            if (mPopupPin == null)
                return;
            // The buy popup is hidden while the PIN is asked and shown again on cancel, success or
            // exhausted attempts.
            if (mBuyPopup != null && mBuyPopup.isShown())
                mBuyPopup.setVisibility(View.GONE);
            addPopupView(mPopupPin, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


            // Uses the in-memory PINs only when both are cached. Otherwise it reads the needed one
            // from storage (defaulting to "") and caches it in JustData.
            if (JustData.pin != null && JustData.purchasePin != null) {
                if (!purchasePin) {
                    pin = JustData.pin;
                } else
                    pin = JustData.purchasePin;
            } else {
                if (!purchasePin) {
                    pin = JustData.pin = App.getStorage().readString("pin", "");
                } else
                    pin = JustData.purchasePin = App.getStorage().readString("purchasePin", "");
            }

            // Recolours each radio button's two state backgrounds with the branding colours.
            // parseColor reads "#AARRGGBB", so "#00" gives a fully transparent fill and "#55" an
            // alpha of 85/255, about a third. This assumes six-hex-digit colours and non-null
            // branding.
            if (parentalPopup && mPopupPin.findViewById(R.id.parental_control_popup_layout) != null && mPopupPin.findViewById(R.id.tv_parental_control_pin) != null) {
                mPopupPin.findViewById(R.id.parental_control_popup_layout).setVisibility(View.VISIBLE);
                mPopupPin.findViewById(R.id.tv_parental_control_pin).setVisibility(View.VISIBLE);
                RadioGroup group = (RadioGroup) mPopupPin.findViewById(R.id.parental_control_popup_layout).findViewById(R.id.radio_group_parental_control);
                for (int i = 0; i < group.getChildCount(); i++) {
                    Drawable[] states = ((DrawableContainer.
                            DrawableContainerState) ((StateListDrawable) ((RadioButton) group.getChildAt(i))
                            .getBackground()).
                            getConstantState()).getChildren();
                    GradientDrawable gd = (GradientDrawable) ((StateListDrawable) states[0]).getCurrent();
                    gd.setColor(Color.parseColor("#00" + AppData.appBranding.inactiveColor));
                    gd.setStroke(2, AppData.appBranding.getInactiveColor());
                    gd = (GradientDrawable) ((StateListDrawable) states[1]).getCurrent();
                    gd.setColor(Color.parseColor("#55" + AppData.appBranding.foregroundColor));
                    gd.setStroke(2, AppData.appBranding.getForegroundColor());
                }
                // Preselects from the current rating: 0 and -1 map to child 0, 12 to child 1, 16
                // to child 3 and 18 to child 2. Any other value checks nothing. Outside the
                // parental case ratingGroup is left as it was.
                ratingGroup = (RadioGroup) findViewById(R.id.radio_group_parental_control);
                int ratingValue = JustData.getRatingInt();
                switch (ratingValue) {
                    case 0:
                        ((RadioButton) ratingGroup.getChildAt(0)).setChecked(true);
                        break;
                    case 12:
                        ((RadioButton) ratingGroup.getChildAt(1)).setChecked(true);
                        break;
                    case 16:
                        ((RadioButton) ratingGroup.getChildAt(3)).setChecked(true);
                        break;
                    case 18:
                        ((RadioButton) ratingGroup.getChildAt(2)).setChecked(true);
                        break;
                    case -1:
                        ((RadioButton) ratingGroup.getChildAt(0)).setChecked(true);
                        break;
                }
            } else if (mPopupPin.findViewById(R.id.parental_control_popup_layout) != null && mPopupPin.findViewById(R.id.tv_parental_control_pin) != null) {
                mPopupPin.findViewById(R.id.parental_control_popup_layout).setVisibility(View.GONE);
                mPopupPin.findViewById(R.id.tv_parental_control_pin).setVisibility(View.GONE);
            }
            name = (TextView) mPopupPin.findViewById(R.id.popup_name);
            enteredPin = (EditText) mPopupPin.findViewById(R.id.popup_pin);
            name.setText(L10N.getTarget("messages/lbl_parental_control_title", "Molimo unesite pin!"));
            enteredPin.setText("");
            enteredPin.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            // The Done or Search IME action, or an Enter key press, submits the PIN the same way
            // the enter button does.
            enteredPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                            actionId == EditorInfo.IME_ACTION_DONE ||
                            (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        performClick(ratingGroup);
                        return true;
                    }

                    return false;
                }
            });

            // Cancelling closes the popup, restores the buy popup and reports onFailure without
            // using an attempt.
            mPopupPin.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    removePopup(mPopupPin);
                    if (mBuyPopup != null)
                        mBuyPopup.setVisibility(View.VISIBLE);

                    hideKeyboard();

                    if (callback != null)
                        callback.onFailure();
                }
            });

            mPopupPin.findViewById(R.id.popup_enter).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    performClick(ratingGroup);
                }
            });

        }

        /**
         * Input that is not exactly four characters is ignored and does not cost an attempt. A
         * wrong PIN clears the field and decrements count. Example: with 3 retries, the third
         * wrong entry reaches 0, closes the popup, calls onFailure and shows the quota error.
         */
        private void performClick(RadioGroup radioGroup) {
            if (enteredPin.getText() == null || enteredPin.getText().length() != 4)
                return;

            // An empty cached PIN falls back to the stored "pin" value, even for a purchase PIN.
            if (pin.isEmpty() || "".equals(pin))
                pin = App.getStorage().readString("pin", "");

            if (enteredPin.getText().toString().equals(pin)) {
                name.setText(L10N.getTarget("messages/lbl_parental_control_pin_ok", "Ispravan Pin"));
                removePopup(mPopupPin);
                if (mBuyPopup != null)
                    mBuyPopup.setVisibility(View.VISIBLE);

                // Only a stored, non-purchase PIN unlocks rated content for the session; purchase
                // PINs never set "pinEntered".
                if (storePin && !purchasePin) {
                    App.getStorage().storeBoolean("pinEntered", true);
                    JustData.pinEntered = true;
                }
                if (radioGroup != null && parentalPopup) {
                    switch (radioGroup.getCheckedRadioButtonId()) {
                        case R.id.btn_parental_0: {
                            ageGroup = 0;
                            JustData.setRatingInt("0+");
                            JustData.setRating("0+");
                            break;
                        }
                        case R.id.btn_parental_12: {
                            ageGroup = 12;
                            JustData.setRatingInt("12+");
                            JustData.setRating("12+");
                            break;
                        }
                        case R.id.btn_parental_16: {
                            ageGroup = 16;
                            JustData.setRatingInt("16+");
                            JustData.setRating("16+");
                            break;

                        }
                        case R.id.btn_parental_18: {

                            ageGroup = 18;
                            JustData.setRatingInt("18+");
                            JustData.setRating("18+");
                            break;
                        }
                    }
                    // After a rating change, "pinEntered" is cleared so the new limit applies to
                    // the next protected content.
                    App.getStorage().storeBoolean("pinEntered", false);
                    JustData.pinEntered = false;
                    SpectarRestClient.User.updateParentalRating(ageGroup, pin, AppData.sessionId, AppData.accessToken, Long.valueOf(AppData.profileId), null);
                    App.getStorage().storeString("rating", JustData.getRating());
                    JustData.ratingChanged();
                }
                // Turning parental control off sends rating -1 to the server and stores "0"
                // locally.
                if (turningOffParental) {
                    SpectarRestClient.User.updateParentalRating(-1, pin, AppData.sessionId, AppData.accessToken, Long.valueOf(AppData.profileId), null);
                    App.getStorage().storeString("rating", "0");
                }

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);

                hideKeyboard();

                if (callback != null)
                    callback.onSuccess();
            } else {
                name.setText(L10N.getTarget("messages/lbl_parental_control_wrong_pin", "Pogrešan Pin"));
                enteredPin.setText("");
                --count;
                if (count == 0) {
                    removePopup(mPopupPin);
                    if (mBuyPopup != null)
                        mBuyPopup.setVisibility(View.VISIBLE);
                    if (storePin) {
                        App.getStorage().storeBoolean("pinEntered", false);
                        JustData.pinEntered = false;
                    }
                    if (callback != null)
                        callback.onFailure();
                    showError(L10N.getTarget("messages/lbl_parental_control_quota_exceeded", "Previše pokušaja"), L10N.getTarget("messages/lbl_parental_control_error_a", "Unijeli ste pogrešan pin preko ") + " " + maxRetriesAllowed + " " + L10N.getTarget("messages/lbl_parental_control_error_b", " puta. Pokušajte opet kasnije."));
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                    hideKeyboard();
                }
            }
        }

    }

    /**
     * Removes the overlay first so the popup is not covered, and returns if the view is already
     * attached. A button with an empty or null label is hidden.
     */
    private class YesNoPopupRunnable implements Runnable {
        private String title;
        public String message;
        private String okLabel;
        private String cancelLabel;
        private PopupCallback callback;

        private YesNoPopupRunnable(String title, String message, String ok, String cancel,
                                   PopupCallback callback) {

            this.title = title;
            this.message = message;
            this.okLabel = ok;
            this.cancelLabel = cancel;
            this.callback = callback;
        }

        public void run() {
            removeOverlay();
            if (mPopupYesNo == null)
                return;
            if (mPopupYesNo.getParent() != null)
                return;
            addPopupView(mPopupYesNo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ViewGroup parent = (ViewGroup) mPopupYesNo.getParent();
            TextView ok = null;
            TextView cancel = null;
            if (parent != null) {
                ok = (TextView) parent.findViewById(R.id.popup_enter);
                cancel = (TextView) parent.findViewById(R.id.popup_cancel);
                ((TextView) parent.findViewById(R.id.popup_name)).setText(title);
                ((TextView) parent.findViewById(R.id.popup_error)).setText(message);
            }

            if (okLabel != null && okLabel.length() > 0) {
                ok.setText(okLabel);
                ok.setVisibility(View.VISIBLE);
            } else
                ok.setVisibility(View.GONE);

            if (cancelLabel != null && cancelLabel.length() > 0) {
                cancel.setText(cancelLabel);
                cancel.setVisibility(View.VISIBLE);
            } else
                cancel.setVisibility(View.GONE);

            // Both buttons remove the popup before calling the callback, so a popup opened from
            // the callback is not blocked as a second active popup.
            if (ok != null) {
                ok.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        removePopup(mPopupYesNo);
                        if (callback != null)
                            callback.onSuccess();
                    }
                });
            }

            if (cancel != null) {
                cancel.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        removePopup(mPopupYesNo);
                        if (callback != null)
                            callback.onFailure();
                    }
                });
            }
        }
    }

    /**
     * Returns without attaching when the view is already shown. The close button removes it and
     * then calls onClose.
     */
    private class ErrorPopupRunnable implements Runnable {
        private String title;
        private String message;
        private ErrorPopupCallback callback;

        private ErrorPopupRunnable(String title, String message, ErrorPopupCallback callback) {

            this.title = title;
            this.message = message;
            this.callback = callback;
        }

        public void run() {
            if (mPopupError == null)
                return;
            removeOverlay();
            if (mPopupError.getParent() != null)
                return;

            addPopupView(mPopupError, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ViewGroup parent = (ViewGroup) mPopupError.getParent();
            if (parent == null)
                return;
            ((TextView) parent.findViewById(R.id.popup_name)).setText(title);
            ((TextView) parent.findViewById(R.id.popup_error)).setText(message);
            parent.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    removePopup(mPopupError);
                    if (callback != null)
                        callback.onClose();
                }
            });
        }
    }

    private class GCMPopupRunnable implements Runnable {
        private String title;
        private String message;
        private ErrorPopupCallback callback;

        private GCMPopupRunnable(String title, String message, ErrorPopupCallback callback) {
            this.title = title;
            this.message = formatRegistrationID(message, 16);
            this.callback = callback;
        }

        /**
         * Inserts two spaces every separateOnIndex characters. Because i steps by 1 +
         * separateOnIndex after a two-character insert, a 40-character message gets spaces before
         * original characters 16 and 31, giving groups of 16, 15 and 9.
         */
        private String formatRegistrationID(String message, int separateOnIndex) {
            StringBuilder sb = new StringBuilder(message);
            for (int i = separateOnIndex; i < sb.length(); i += 1 + separateOnIndex)
                sb.insert(i, "  ");
            return sb.toString();
        }

        public void run() {
            if (mPopupGCM == null)
                return;
            removeOverlay();
            if (mPopupGCM.getParent() != null)
                return;

            addPopupView(mPopupGCM, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ViewGroup parent = (ViewGroup) mPopupGCM.getParent();
            ((TextView) parent.findViewById(R.id.popup_name)).setText(title);
            ((TextView) parent.findViewById(R.id.popup_error)).setText(message);
            parent.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    removePopup(mPopupGCM);
                    if (callback != null)
                        callback.onClose();
                }
            });
        }
    }

    /**
     * Re-inflates popup_info on each showing, replacing the onCreate instance. It keeps the view
     * invisible until the HTML is loaded, and any touch on the popup closes it.
     */
    private class InfoPopupRunnable implements Runnable {
        private String content;

        public InfoPopupRunnable(String content) {
            this.content = content;
        }

        public void run() {
            if (mPopupInfo == null)
                return;
            removeOverlay();
            if (mPopupInfo.getParent() != null)
                return;

            mPopupInfo = getLayoutInflater().inflate(R.layout.popup_info, null);
            mPopupInfo.setTag(R.id.popup_type, "info");
            mPopupInfo.setVisibility(View.INVISIBLE);
            addPopupView(mPopupInfo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ViewGroup parent = (ViewGroup) mPopupInfo.getParent();
            WebView txt = (WebView) parent.findViewById(R.id.infoTxt);

            // Empty or null content is replaced by the localized "settings/lbl_unknown" text.
            if (TextUtils.isEmpty(content))
                content = L10N.getTarget("settings/lbl_unknown", "(nema informacija)");

            content = "<p>" + content + "</p>";
            String html = content;
            // The content has just been wrapped in "<p>", so it starts with '<' and the unescape
            // branch is the one taken.
            if (content.startsWith("<"))
                html = StringEscapeUtils.unescapeHtml(html);
            else
                html = StringEscapeUtils.escapeHtml(html);
            txt.getSettings().setDefaultTextEncodingName("utf-8");
            txt.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Alpha 1 of 255 makes the WebView background almost fully transparent; software
            // layering goes with this setting.
            txt.setBackgroundColor(Color.argb(1, 0, 0, 0));
            String style = "<style>* { color: #808080 }hr { border: 1px solid #808080; }h1, h2, h3, h4 { color: #fff; font-size: 22px !important; }html { background: #000; padding: 10px; } </style>";
            txt.loadData(html + style, "text/html; charset=utf-8", "utf-8");
            mPopupInfo.setVisibility(View.VISIBLE);
            mPopupInfo.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.setOnTouchListener(null);
                    removePopup(mPopupInfo);
                    return true;
                }
            });
        }
    }

    /**
     * rating stays -1 until a star is tapped. Stars 1 to 5 show images white_star_2 to
     * white_star_10, and the chosen star count is sent as the rating.
     */
    private class RatingRunnable implements Runnable {
        RatePopupCallback callback;
        VODVideoItem videoItem;

        int rating = -1;

        private RatingRunnable(VODVideoItem vid, RatePopupCallback callback) {
            this.callback = callback;
            videoItem = vid;

        }

        @Override
        public void run() {
            addPopupView(mRatingPopup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ViewGroup parent = (ViewGroup) mRatingPopup.getParent();
            final ImageView rate = (ImageView) parent.findViewById(R.id.rating);
            final TextView ok = (TextView) parent.findViewById(R.id.popup_rate);
            final View cancel = parent.findViewById(R.id.popup_cancel);
            final View progres = parent.findViewById(R.id.popup_loader);
            progres.setVisibility(View.GONE);
            rate.setImageResource(R.drawable.white_star_0);
            cancel.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    removePopup(mRatingPopup);
                    if (callback != null)
                        callback.onFailure();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Confirming without a chosen star only closes the popup, with no callback.
                    if (rating == -1) {
                        removePopup(mRatingPopup);
                        return;
                    }
                    progres.setVisibility(View.VISIBLE);
                    SpectarRestClient.VOD.rateVideo(rating, videoItem.getId(), new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            VODRatedContent content = Services.getGson().fromJson(response.toString(), VODRatedContent.class);
                            removePopup(mRatingPopup);
                            if (content == null) return;
                            VODData.setRatedContents(content);
                            showError(L10N.getTarget("vod/lbl_vod_rate_title", "Rate it"), content.getMessage());

                            // The returned grade is doubled and capped at 10, matching the 2-to-10
                            // star images. For example, grade 4 gives 8 and grade 6 gives 10, and
                            // -1 skips the callback.
                            if (callback != null && content.getGrade() != -1)
                                callback.onSuccess(Math.min(content.getGrade() * 2, 10));
                        }

                        @Override
                        public void onFailure(Throwable e, String response) {
                            removePopup(mRatingPopup);
                            if (response != null)
                                showError(L10N.getTarget("messages/lbl_error"), response);
                            if (callback != null)
                                callback.onFailure();

                        }
                    });

                }
            });

            View.OnClickListener onClickListener = new View.OnClickListener() {

                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.rate1:
                            rating = 1;
                            rate.setImageResource(R.drawable.white_star_2);
                            break;
                        case R.id.rate2:
                            rating = 2;
                            rate.setImageResource(R.drawable.white_star_4);
                            break;
                        case R.id.rate3:
                            rating = 3;
                            rate.setImageResource(R.drawable.white_star_6);
                            break;
                        case R.id.rate4:
                            rating = 4;
                            rate.setImageResource(R.drawable.white_star_8);
                            break;
                        case R.id.rate5:
                            rating = 5;
                            rate.setImageResource(R.drawable.white_star_10);
                            break;
                    }
                }
            };
            parent.findViewById(R.id.rate1).setOnClickListener(onClickListener);
            parent.findViewById(R.id.rate2).setOnClickListener(onClickListener);
            parent.findViewById(R.id.rate3).setOnClickListener(onClickListener);
            parent.findViewById(R.id.rate4).setOnClickListener(onClickListener);
            parent.findViewById(R.id.rate5).setOnClickListener(onClickListener);


        }
    }

    /**
     * Loads the purchase packages for the video into a radio list and remembers the selected
     * offer. After the purchase PIN is entered, it buys that offer. The view is attached with
     * addContentView, so it is never mActivePopup, and back does not close it through closePopup.
     */
    private class BuyRunnable implements Runnable {
        PopupCallback callback;
        VODVideoView.BuyCallback buyCallback;
        VODVideoItem videoItem;
        String offerS;

        private BuyRunnable(VODVideoItem vid, PopupCallback callback, VODVideoView.BuyCallback buyCallback) {
            this.callback = callback;
            videoItem = vid;
            this.buyCallback = buyCallback;
        }

        @Override
        public void run() {
            if (mBuyPopup.getParent() != null)
                return;

            addContentView(mBuyPopup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Log.d("VOD_PURCHASE", videoItem.getName());
            Log.d("VOD_PURCHASE", videoItem.getTitle());
            Log.d("VOD_PURCHASE", videoItem.getId() + "");

            ViewGroup parent = (ViewGroup) mBuyPopup.getParent();

            final TextView ok = (TextView) parent.findViewById(R.id.buy_popup_buy);
            final ScrollView scrollView = (ScrollView) parent.findViewById(R.id.buy_popup_scroll);

            final View cancel = parent.findViewById(R.id.buy_popup_cancel);
            final View progres = parent.findViewById(R.id.buy_popup_loader);
            // The loader shows and old options are cleared. The buy label reads a zero price until
            // an offer is picked.
            progres.setVisibility(View.VISIBLE);
            scrollView.removeAllViews();
            ok.setText(String.format("Kupi (0.00 %s)", AppData.currency));
            SpectarRestClient.VOD.getPurchaseOptionsByVideoID(videoItem.getId(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Only hiding the loader is posted to the UI thread.
                    BaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progres.setVisibility(View.GONE);
                        }
                    });

                    JSONArray data = response.optJSONArray("packages");

                    ArrayList<VODPurchasePackage> items = Services.getGson().fromJson(data.toString(), new TypeToken<ArrayList<VODPurchasePackage>>() {
                    }.getType());
                    for (VODPurchasePackage vpp : items) {
                        Log.d("VOD_PURCHASE", vpp.getName());
                    }

                    // Choosing a package option stores its offer code and updates the buy label
                    // with that offer's price and AppData.currency.
                    new VODBuyPopupRadioGroup(BaseActivity.this, scrollView, items, new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            VODPurchasePackage.VODPurchaseOffer vodpo = (VODPurchasePackage.VODPurchaseOffer) group.findViewById(checkedId).getTag();
                            if (vodpo == null) return;
                            offerS = vodpo.getOffer();
                            ok.setText("Kupi (" + vodpo.getPrice() + " " + AppData.currency + ")");

                        }
                    });
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    removePopup(mBuyPopup);
                    showError(L10N.getTarget("messages/lbl_warning"), response);
                    if (callback != null)
                        callback.onFailure();

                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    removePopup(mBuyPopup);
                    if (callback != null)
                        callback.onFailure();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Buy is ignored until an offer has been chosen.
                    if (offerS == null) return;

                    progres.setVisibility(View.VISIBLE);

                    // Three attempts with store false and purchasePin true: the purchase PIN is
                    // checked and "pinEntered" is left untouched. A failed or cancelled PIN only
                    // hides the loader and keeps the buy popup open.
                    enterPin(3, new PopupCallback() {
                        @Override
                        public void onSuccess() {

                            SpectarRestClient.VOD.purchaseContent(offerS, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    // buyCallback fires only when the user closes the success
                                    // notice, while callback.onSuccess fires right after the buy
                                    // popup is removed.
                                    showError("Notice", "Successfully bought content!", new ErrorPopupCallback() {
                                        @Override
                                        public void onClose() {
                                            if (buyCallback != null)
                                                buyCallback.onSuccess();
                                        }
                                    });
                                    VODPurchasedContent.parseData(response);
                                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                                    removePopup(mBuyPopup);
                                    if (callback != null)
                                        callback.onSuccess();
                                }

                                @Override
                                public void onFailure(Throwable e, String response) {
                                    showError(L10N.getTarget("messages/lbl_warning"), response);
                                    removePopup(mBuyPopup);
                                    if (callback != null)
                                        callback.onFailure();

                                }
                            });

                        }

                        @Override
                        public void onFailure() {
                            progres.setVisibility(View.GONE);
                        }
                    }, false, true);
                }
            });
        }
    }
}
