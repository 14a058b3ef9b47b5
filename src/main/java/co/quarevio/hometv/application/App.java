/*
 * Acts as the process-wide hub. onCreate stores the instance in a static field that every static
 * accessor reads through, so those accessors return null or throw until it has run. Build-flavour
 * behaviour comes from a properties asset that is read once and cached, and it yields the layout,
 * login and home screen types plus several on/off switches. A registered lifecycle observer
 * supplies the current and previous activity, shared preferences hold the device id and last
 * username, and uncaughtException reports a crash before passing it on.
 */
package co.quarevio.hometv.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.davor.settings.ActiveDevicesSettings;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.utilities.KeyValueStorage;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

public class App extends Application implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "App";
    private static final String PREFS_NAME = "HomeTV-prefs-storage";
    /**
     * Properties file in the assets that getFlavorSettings loads once and caches.
     */
    private static final String FLAVOR_SETTINGS = "flavor.properties";

    /** Layout family of the build. */
    public enum Type { DEFAULT, HRT }

    /** How the user signs in: the username/password form, a JWT or CGT web page, or Facebook. */
    public enum LoginType { DEFAULT, JWT, CGT, FACEBOOK }

    /** Home screen: cover tiles, or rows of channels and VOD. */
    public enum HomeScreenType { DEFAULT, LINEAR_VOD_MIX }

    public static Intent browsableIntent;
    public static boolean keepUserLoggedIn;
    /**
     * vodActive, epgActive and catchupActive are returned unchanged by isVodActive, isEpgActive
     * and isCatchupActive; nothing in this class writes them.
     */
    public static boolean vodActive;
    public static boolean epgActive;
    public static boolean catchupActive;
    /**
     * Read by configureFacebook; when empty, the SDK is not given an explicit application id.
     */
    public static String FACEBOOK_APP_ID;
    public static String TWITTER_KEY;
    public static String TWITTER_SECRET;
    public static ActiveDevicesSettings activeDeviceSettingsView;

    /**
     * Set only in onCreate; before that, getStorage returns null and methods that dereference it
     * directly, such as getVersion, throw.
     */
    private static App sSelf;
    private static KeyValueStorage sStorage;
    /**
     * Null until first read; afterwards it is a Properties object even when the asset could not be
     * read, so a failed read is not retried.
     */
    private static Properties sFlavorSettings;
    private static Tracker sTracker;

    private ApplicationObserver mObserver;
    private RequestQueue mRequestQueue;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        sSelf = this;
        // Captured so that uncaughtException can hand crashes on to whichever handler was default
        // when the app was created.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        mObserver = new ApplicationObserver();
        registerActivityLifecycleCallbacks(mObserver);
    }

    public static App getSelf() {
        return sSelf;
    }

    public static Context getContext() {
        return sSelf;
    }

    public static KeyValueStorage getStorage() {
        // Created on the first call and reused after that; a call made before onCreate returns
        // null, and a later call then creates the storage.
        if (sStorage == null && sSelf != null) {
            sStorage = new KeyValueStorage(sSelf.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
        }
        return sStorage;
    }

    public static BaseActivity getCurrentActivity() {
        return sSelf == null || sSelf.mObserver == null ? null : sSelf.mObserver.getCurrentActivity();
    }

    public static BaseActivity getPreviousActivity() {
        return sSelf == null || sSelf.mObserver == null ? null : sSelf.mObserver.getPreviousActivity();
    }

    private static synchronized Properties getFlavorSettings() {
        if (sFlavorSettings == null && sSelf != null) {
            Properties settings = new Properties();
            try {
                InputStream in = sSelf.getAssets().open(FLAVOR_SETTINGS);
                try {
                    settings.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // A missing or unreadable asset is only logged; the empty Properties is still
                // cached, so every key reads as null and every enum falls back to its default.
                Log.e(TAG, "Cannot read " + FLAVOR_SETTINGS + ": " + e);
            }
            sFlavorSettings = settings;
        }
        return sFlavorSettings;
    }

    /**
     * @return the flavour's value for key, or null when it has none
     */
    public static String getFlavorSetting(String key) {
        Properties settings = getFlavorSettings();
        return settings == null ? null : settings.getProperty(key);
    }

    /**
     * @return whether the flavour sets key to true (or 1)
     */
    public static boolean isActiveFlavorSetting(String key) {
        String value = getFlavorSetting(key);
        // Example: " True " and "1" give true; "yes", "0", an empty value or a missing key give
        // false.
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
    }

    private static <E extends Enum<E>> E getFlavorEnum(String key, Class<E> type, E defaultValue) {
        String value = getFlavorSetting(key);
        // A missing or empty value yields the default without logging; only an unrecognised value
        // is logged.
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            // Uppercased with Locale.ROOT so the match does not depend on the device language; for
            // example, "linear_vod_mix" becomes LINEAR_VOD_MIX.
            return Enum.valueOf(type, value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Unknown " + key + ": " + value);
            return defaultValue;
        }
    }

    public static Type getCurrentType() {
        return getFlavorEnum("app_type", Type.class, Type.DEFAULT);
    }

    public static LoginType getLoginType() {
        return getFlavorEnum("login_type", LoginType.class, LoginType.DEFAULT);
    }

    public static HomeScreenType getHomeScreenType() {
        return getFlavorEnum("home_screen_type", HomeScreenType.class, HomeScreenType.DEFAULT);
    }

    public static Class<? extends Activity> getHomeActivityClass() {
        // Any type other than HRT opens HomeActivity, including the DEFAULT used when app_type is
        // absent or unknown.
        return getCurrentType() == Type.HRT ? HRTHomeActivity.class : HomeActivity.class;
    }

    public static int getAppLogoDrawable() {
        return R.mipmap.ic_launcher;
    }

    public static boolean isParentalActive() {
        return AppData._parental_control;
    }

    public static boolean isVodActive() {
        return vodActive;
    }

    public static boolean isEpgActive() {
        return epgActive;
    }

    public static boolean isCatchupActive() {
        return catchupActive;
    }

    public static boolean showFBShare() {
        return isActiveFlavorSetting("show_fb_share");
    }

    public static boolean showEpgFilterIcons() {
        return isActiveFlavorSetting("show_epg_filter_icons");
    }

    public static boolean loadOnlyOne() {
        return isActiveFlavorSetting("load_only_one");
    }

    public static ActiveDevicesSettings getActiveDeviceSettingsView() {
        return activeDeviceSettingsView;
    }

    public static String getVersion() {
        try {
            return sSelf.getPackageManager().getPackageInfo(sSelf.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * @return this installation's device id, a UUID made once and kept in the storage
     */
    public static synchronized String getDeviceUUID() {
        String deviceId = getStorage().readString("device-id", null);
        // An empty stored value is treated like none; the method is synchronized so that two
        // threads cannot each generate and store a different id.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            getStorage().storeString("device-id", deviceId);
        }
        return deviceId;
    }

    public static synchronized Tracker getDefaultTracker() {
        if (sTracker == null) {
            sTracker = GoogleAnalytics.getInstance(sSelf).newTracker(getFlavorSetting("ga_tracking_id"));
        }
        return sTracker;
    }

    /**
     * @return the Facebook application id the manifest declares for this flavour, or null
     */
    public static String getFacebookAppIdForFlavor() {
        try {
            ApplicationInfo info = sSelf.getPackageManager().getApplicationInfo(sSelf.getPackageName(), PackageManager.GET_META_DATA);
            // Null both when the manifest has no meta-data at all and when the key is absent.
            return info.metaData == null ? null : info.metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void configureFacebook() {
        // The id is set before sdkInitialize so that initialisation runs with it; without an id,
        // setApplicationId is skipped.
        if (!TextUtils.isEmpty(FACEBOOK_APP_ID)) {
            FacebookSdk.setApplicationId(FACEBOOK_APP_ID);
        }
        FacebookSdk.sdkInitialize(getContext(), new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                Log.i(TAG, "Facebook SDK initialized for " + FACEBOOK_APP_ID);
            }
        });
    }

    /**
     * Twitter is only used through TweetComposer, which needs no initialisation: this records
     * which consumer key the shares go out under.
     */
    public static void configureTwitter() {
        Log.i(TAG, TextUtils.isEmpty(TWITTER_KEY) ? "No Twitter consumer key" : "Twitter consumer key: " + TWITTER_KEY);
    }

    /**
     * Ends the application: finishes its activities and its process.
     */
    public static void killApp() {
        BaseActivity current = getCurrentActivity();
        if (current != null) {
            // finishAffinity ends this activity and those below it in its task before the kill;
            // with no current activity, only the kill happens.
            current.finishAffinity();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // A null or empty tag falls back to "App", so every request carries a tag.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        if (mRequestQueue == null) {
            // Built on first use from the application context, so the queue does not hold on to an
            // activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(request);
    }

    public String getLastUsername() {
        return getStorage().readString("last-username", null);
    }

    public void setLastUsername(String username) {
        getStorage().storeString("last-username", username);
    }

    /**
     * Called when the last activity goes away: drops the requests whose answers nobody awaits any more.
     */
    public void onDestroy() {
        Log.i(TAG, "Application destroyed");
        if (mRequestQueue != null) {
            // The filter accepts every request, so all of them are cancelled whatever their tag.
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "Uncaught exception in " + thread.getName(), ex);
        try {
            SpectarRestClient.Error.reportException(null, SpectarRestClient.Error.Level.CRIT,
                    "Uncaught exception: " + ex, ex.getStackTrace(), null);
        } catch (Throwable reportFailure) {
            Log.e(TAG, "Cannot report the exception: " + reportFailure);
        }
        // Forwarding to itself would recurse without end, so when no handler was saved, or the
        // saved one is this object, the process is killed directly.
        if (mDefaultHandler != null && mDefaultHandler != this) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
