/*
 * Starts the client's session with the backend. A device UUID is kept as one line in a hidden file
 * under app storage, with key-value storage as the fallback. When no UUID is found, a POST
 * identify sends the full device parameter set and push token, saves the returned UUID and runs
 * identifyClientWithRetrofit again. With a UUID on hand, a PUT identify sends only UUID and
 * appPubId, and its response fills AppData, DataLoginHelper, Data and persistent storage, drives
 * the login screen and may offer an app update before push registration. Failures become error or
 * retry popups on the current activity.
 */
package co.quarevio.hometv.application;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.DataLoginHelper;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.LoginActivity;
import co.quarevio.hometv.activity.RememberMeActivity;
import co.quarevio.hometv.client.DeviceInfo;
import co.quarevio.hometv.client.DeviceStorage;
import co.quarevio.hometv.client.Memory;
import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.xml.IdentifyResponse;
import co.quarevio.hometv.rest.xml.variable;
import co.quarevio.hometv.utilities.DataCallback;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.Data;
import co.quarevio.notifications.PushNotifications;
import co.quarevio.xliff.LocalizationManager;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import junit.framework.Assert;

import org.apache.commons.lang.StringEscapeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Starter {

    private static final String TAG = "Starter";

    static {
        // Static initializers run in textual order when the class loads, so the REST client is
        // initialised once before any method here can issue an identify call.
        SpectarRestClient.init();
    }

    /**
     * Built once at class load from the path Utilities reports as internal storage. It is the
     * parent folder of the UUID file below.
     */
    private final static File sAppStorageExternalDir = new File(Utilities.getInternalStorage(),
            "Android/data/co.quarevio.hometv/files/");

    static {
        // Creates the folder at class load so that storeUUID can write the UUID file without first
        // checking for its parent directory.
        if (!sAppStorageExternalDir.exists()) {
            sAppStorageExternalDir.mkdirs();
        }
    }

    /**
     * Hidden file whose only content is the UUID. The field is not final so that readUUID can
     * point it at the path again.
     */
    private static File sUUIDStorage = new File(sAppStorageExternalDir, ".hometv");

    /**
     * Returns the first line of the UUID file, also copying it into AppData.UUID. A missing or
     * unreadable file throws FileNotFoundException or another IOException, and the value then
     * comes from the "appUUID" storage key, which storeUUID writes when the file cannot be
     * written. The fallback path leaves AppData.UUID untouched. A null result, whether from an
     * empty file or from an absent key, is what makes identifyClientWithRetrofit take the POST
     * path.
     */
    public static String readUUID() {
        if (!sUUIDStorage.exists()) {
            // Builds a File for the same folder and name. A File object alone does not create
            // anything on disk, so a file that is still absent is handled by the catch below.
            sUUIDStorage = new File(sAppStorageExternalDir, ".hometv");
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(sUUIDStorage));
            AppData.UUID = reader.readLine();
            Log.d("Identify:", "AppData.UUID 3: " + AppData.UUID);
            return AppData.UUID;
        } catch (IOException e) {
            return App.getStorage().readString("appUUID", null);
        }
    }

    /**
     * Overwrites the file with the UUID (append is false) and no line break, which is why readLine
     * in readUUID gets back the whole value. It returns true when the file was written. It returns
     * false after saving to the "appUUID" key instead, which is the place readUUID checks when
     * reading the file fails.
     */
    public static boolean storeUUID(String uuid) {
        try {
            FileWriter output = new FileWriter(sUUIDStorage, false);
            output.write(uuid);
            output.close();
            return true;
        } catch (IOException e) {
            App.getStorage().storeString("appUUID", uuid);
            return false;
        }
    }

    /**
     * Does nothing if a push registration ID already exists. Otherwise it registers
     * asynchronously, and on failure shows a localized error popup on the given activity and
     * reports the failure to the backend at ERR level. Success needs no action here.
     */
    public static void setupPushNotifications(final BaseActivity currentActivity) {

        PushNotifications pushNotifications = PushNotifications.getInstance(App.getContext());

        if (pushNotifications.getRegistarationID() != null) {
            return;
        }

        pushNotifications.registerGCMAsync(new PushNotifications.RegistrationCallback() {
            @Override
            public void onFailure(Exception e) {
                currentActivity.showError(L10N.getTarget("messages/lbl_error"), L10N.getTarget("messages/lbl_gcm_error_content", "Došlo je do pogreške u registriranju push notifikacija"));
                SpectarRestClient.Error.reportException(null, SpectarRestClient.Error.Level.ERR, "GCM registration failure", Utilities.getStackTrace(), null);
            }

            @Override
            public void onSuccess(String token) {
            }

        });
    }

    public static void setupWebImageHelper() {

        // Tells UrlImageViewHelper not to base its cached image expiry on HTTP expiration headers.
        UrlImageViewHelper.useHTTPExpirationHeader(false);
    }

    /**
     * Delivers a push token to the callback, or null when there is no PushNotifications instance
     * or registration fails. A cached registration ID is delivered synchronously, and otherwise
     * the callback runs when the async registration ends. A null callback makes the method return
     * without starting registration.
     */
    public static void getGCMToken(final DataCallback<String> dataCallback) {
        if (dataCallback == null) {
            return;
        }
        PushNotifications pushNotifications = PushNotifications.getInstance(App.getContext());

        String GCMToken;

        if (pushNotifications == null) {
            dataCallback.onDataObtained(null);
            return;
        }

        GCMToken = pushNotifications.getRegistarationID();

        if (GCMToken != null) {
            dataCallback.onDataObtained(GCMToken);
            return;
        }

        pushNotifications.registerGCMAsync(new PushNotifications.RegistrationCallback() {
            @Override
            public void onSuccess(String registrationId) {
                dataCallback.onDataObtained(registrationId);
            }

            @Override
            public void onFailure(Exception e) {
                dataCallback.onDataObtained(null);
            }
        });
    }

    /**
     * Gathers device, screen, storage, memory and app details into an ordered map for the POST
     * identify, then hands the map to the callback once a push token is known. It also overwrites
     * AppData.UUID with App.getDeviceUUID(), so the POST carries that value rather than anything
     * read from the UUID file.
     */
    public static void obtainParams(final DataCallback<LinkedHashMap<String, String>> dataCallback) {

        final DeviceInfo deviceInfo = new DeviceInfo();

        WindowManager windowManager = (WindowManager) App.getSelf().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        final ScreenInfo screenInfo = new ScreenInfo(display);

        AppData.UUID = App.getDeviceUUID();
        // Anonymous LinkedHashMap subclass filled by an instance initializer. LinkedHashMap keeps
        // insertion order, so the parameters reach SpectarRestClient in the order listed.
        final LinkedHashMap<String, String> identifyParams = new LinkedHashMap<String, String>() {

            {
                put("appPubId", AppData.appPubId);
                put("timezone", Calendar.getInstance().getTimeZone().getID());
                put("deviceModel", deviceInfo.product.getModel());
                put("os", "android");
                put("osVer", deviceInfo.version.getRelease());
                put("apiVer", "1.0");
                put("appVer", App.getVersion());
                // Placeholder that reserves the key's place. A later put on an existing key in a
                // LinkedHashMap keeps the original position, so the real token stays eighth in the
                // order.
                put("pushNotificationToken", "");
                put("UUID", AppData.UUID);
                put("screenWidth", String.valueOf(screenInfo.getWidth()));
                put("screenHeight", String.valueOf(screenInfo.getHeight()));
                // The same DPI value is sent for both the X and Y keys, and HWDecoding is always
                // reported as "true".
                put("screenDpiX", String.valueOf(screenInfo.getDPI()));
                put("screenDpiY", String.valueOf(screenInfo.getDPI()));
                put("HWDecoding", String.valueOf(true));
                put("deviceStorageCapacity", String.valueOf(DeviceStorage.totalSpace(false)));
                put("deviceStorageFree", String.valueOf(DeviceStorage.freeSpace(false)));
                put("deviceMemoryCapacity", String.valueOf(Memory.getTotalSize()));
                put("deviceMemoryFree", String.valueOf(Memory.getFreeSize()));
            }
        };

        // The map is completed and handed on only inside this callback. Because getGCMToken may
        // answer after an asynchronous registration, the caller's callback can run later than this
        // method returns.
        getGCMToken(new DataCallback<String>() {
            @Override
            public void onDataObtained(String token) {
                if (token == null) {
                    // A missing token is sent as an empty string, so the pushNotificationToken key
                    // is always present with a non-null value.
                    token = "";
                }
                identifyParams.put("pushNotificationToken", token);
                dataCallback.onDataObtained(identifyParams);
            }
        });
    }

    /**
     * Entry point of the identify exchange. It first loads appPubId from the flavor settings;
     * Assert.assertNotNull throws AssertionFailedError when that setting is missing, so identify
     * never runs without it. Example: on first launch readUUID returns null and a POST follows;
     * after that POST saves UUID "abc", this method runs again, reads "abc" and takes the PUT
     * path.
     */
    public static void identifyClientWithRetrofit() {
        Log.e(TAG, "identifyClientWithRetrofit");
        AppData.appPubId = App.getFlavorSetting("application_publication_id");
        Assert.assertNotNull(AppData.appPubId);

        // Null here means neither the file nor the "appUUID" storage key held a value.
        String uuid = readUUID();
        if (uuid == null) {
            obtainParams(new DataCallback<LinkedHashMap<String, String>>() {
                @Override
                public void onDataObtained(LinkedHashMap<String, String> identifyParams) {
                    makePostConfigIdentifyApiCall(identifyParams);
                }
            });
        } else {
            AppData.UUID = uuid;
            // The PUT identify needs only these two keys, because the server already knows the
            // device from the earlier POST.
            LinkedHashMap<String, String> identifyParams = new LinkedHashMap<String, String>();
            identifyParams.put("UUID", uuid);
            identifyParams.put("appPubId", AppData.appPubId);
            makePutConfigIdentifyApiCall(identifyParams);
        }
    }

    private static void makePostConfigIdentifyApiCall(LinkedHashMap<String, String> identifyParams) {
        // Passes 0 to Config.identify, where the PUT path passes 1, and gives it a callback that
        // holds its own retry and error handling.
        SpectarRestClient.Config.identify(0, identifyParams, new Callback<IdentifyResponse>() {
            // Keeps a reference to this callback so the retry popup can hand the same handler back
            // to repeatIdentifyCall.
            Callback<IdentifyResponse> currentCallback = this;

            @Override
            public void onFailure(Call<IdentifyResponse> call, Throwable e) {
                Log.e(TAG, "identifyClientWithRetrofit() onFailure:" + e);
                Log.e(TAG, "Obtaining UUID failure: " + e.toString());

                // Sorts failures by the exception's text. Connection, unknown-host and
                // HttpResponseException errors go to handleError with no message, which then
                // checks connectivity. Any other failure shows its exception text to the user as
                // the error content.
                if (e.toString().contains("java.net.ConnectException") || e.toString().contains("java.net.UnknownHostException") || e.toString().contains("org.apache.http.client.HttpResponseException: Error")) {
                    handleError(null);
                } else {
                    Log.e(TAG, "Server responded with: " + e);
                    handleError(e.toString());
                }
            }

            // Picks one reaction in a fixed order. With no current activity it does nothing. A
            // message is shown as an error popup. With no network it shows a no-connection error.
            // Otherwise a yes/no popup offers a retry, which shows the overlay and repeats the
            // identify with this same callback, or a cancel, which redirects to login.
            public void handleError(String remoteMessage) {
                final BaseActivity currentActivity = App.getCurrentActivity();
                if (currentActivity == null) {
                    return;
                }

                if (!TextUtils.isEmpty(remoteMessage)) {
                    currentActivity.showError(L10N.getTarget("messages/lbl_error"), remoteMessage);
                    return;
                }

                Network.ConnectionStatus connectionStatus = Network.getConnectionStatus(currentActivity);
                if (connectionStatus.equals(Network.ConnectionStatus.NO_CONNECTION)) {
                    currentActivity.showError(L10N.getTarget("messages/lbl_error"), L10N.getTarget("messages/lbl_error_no_internet_connection"));
                    return;
                }

                currentActivity.showYesNo(
                        L10N.getTarget("messages/lbl_error"),
                        L10N.getTarget("messages/lbl_client_identify_network_error_content"),
                        L10N.getTarget("messages/lbl_try_again"),
                        L10N.getTarget("messages/lbl_cancel"),
                        new BaseActivity.PopupCallback() {
                            @Override
                            public void onSuccess() {
                                currentActivity.showOverlay();
                                SpectarRestClient.Config.repeatIdentifyCall(currentCallback);
                            }

                            @Override
                            public void onFailure() {
                                // Reads the current activity again at click time, because it can
                                // differ from the one captured when the popup opened. The redirect
                                // is skipped when the login screen is already showing.
                                if (!(App.getCurrentActivity() instanceof LoginActivity)) {
                                    App.getCurrentActivity().redirectLogin();
                                }
                            }
                        }
                );
            }

            @Override
            public void onResponse(Call<IdentifyResponse> call, Response<IdentifyResponse> response) {
                Log.e(TAG, "identifyClientWithRetrofit() onResponse:" + response);

                // Retrofit's body() is null for non-2xx responses and for an empty body, so both
                // cases end in handleError(null) and its connectivity check.
                IdentifyResponse responseData = response.body();

                if (responseData == null) {
                    handleError(null);
                    return;
                }
                Log.d("Identify POST", "called");
                // Saves the new UUID before identifying again, because the next pass gets the UUID
                // from readUUID. If the file write fails, storeUUID keeps it under "appUUID",
                // where readUUID looks after a failed file read.
                AppData.UUID = responseData.UUID;
                Starter.storeUUID(AppData.UUID);

                // reidentify
                Starter.identifyClientWithRetrofit();
            }
        });
    }

    private static void makePutConfigIdentifyApiCall(LinkedHashMap<String, String> identifyParams) {
        // PUT identify. Its failure classification and handleError behave the same way as in the
        // POST callback above.
        SpectarRestClient.Config.identify(1, identifyParams, new Callback<IdentifyResponse>() {
            Callback<IdentifyResponse> currentCallback = this;

            @Override
            public void onFailure(Call<IdentifyResponse> call, Throwable e) {
                Log.e(TAG, "identifyClientWithRetrofit() onFailure:" + e);
                Log.e(TAG, "Obtaining UUID failure: " + e.toString());

                if (e.toString().contains("java.net.ConnectException") || e.toString().contains("java.net.UnknownHostException") || e.toString().contains("org.apache.http.client.HttpResponseException: Error")) {
                    handleError(null);
                } else {
                    Log.e(TAG, "Server responded with: " + e);
                    handleError(e.toString());
                }
            }

            public void handleError(String remoteMessage) {
                final BaseActivity currentActivity = App.getCurrentActivity();
                if (currentActivity == null) {
                    return;
                }

                if (!TextUtils.isEmpty(remoteMessage)) {
                    currentActivity.showError(L10N.getTarget("messages/lbl_error"), remoteMessage);
                    return;
                }

                Network.ConnectionStatus connectionStatus = Network.getConnectionStatus(currentActivity);
                if (connectionStatus.equals(Network.ConnectionStatus.NO_CONNECTION)) {
                    currentActivity.showError(L10N.getTarget("messages/lbl_error"), L10N.getTarget("messages/lbl_error_no_internet_connection"));
                    return;
                }

                currentActivity.showYesNo(
                        L10N.getTarget("messages/lbl_error"),
                        L10N.getTarget("messages/lbl_client_identify_network_error_content"),
                        L10N.getTarget("messages/lbl_try_again"),
                        L10N.getTarget("messages/lbl_cancel"),
                        new BaseActivity.PopupCallback() {
                            @Override
                            public void onSuccess() {
                                currentActivity.showOverlay();
                                SpectarRestClient.Config.repeatIdentifyCall(currentCallback);
                            }

                            @Override
                            public void onFailure() {
                                if (!(App.getCurrentActivity() instanceof LoginActivity)) {
                                    App.getCurrentActivity().redirectLogin();
                                }
                            }
                        }
                );
            }

            // Turns null into an empty string so the tag-stripping calls below always have a
            // string to work on.
            private String ensureString(String value) {
                if (value == null)
                    return "";

                return value;
            }

            @Override
            public void onResponse(Call<IdentifyResponse> call, Response<IdentifyResponse> response) {
                Log.e(TAG, "identifyClientWithRetrofit() onResponse:" + response);

                // a rejected UUID falls back to a fresh POST identify
                if (response.raw() != null && (response.raw().message().equals("Not Acceptable") || response.raw().code() == 406)) {
                    // This check runs before body() is read, because a 406 response has a null
                    // body and would otherwise reach handleError. obtainParams rebuilds the full
                    // parameter set, including App.getDeviceUUID(), and the POST callback then
                    // saves the UUID it receives and identifies again.
                    Starter.obtainParams(new DataCallback<LinkedHashMap<String, String>>() {
                        @Override
                        public void onDataObtained(LinkedHashMap<String, String> identifyParams) {
                            makePostConfigIdentifyApiCall(identifyParams);
                        }
                    });
                    return;
                }

                IdentifyResponse responseData = response.body();

                Log.d("Identify PUT", "called");

                Log.d("Starter", "Session initialized...");

                // Other non-2xx responses also leave the body null and are handled as a
                // network-style error.
                if (responseData == null) {
                    handleError(null);
                    return;
                }

                // Chooses the app ID in this order: the value from the server if it is non-empty,
                // then the flavor setting, then App.getFacebookAppIdForFlavor(). configureFacebook
                // runs whichever one was chosen.
                if (responseData.facebookAppId != null && !responseData.facebookAppId.isEmpty()) {
                    App.FACEBOOK_APP_ID = responseData.facebookAppId;
                } else {
                    App.FACEBOOK_APP_ID = App.getFlavorSetting("facebook_app_id");
                    if (App.FACEBOOK_APP_ID == null || App.FACEBOOK_APP_ID.isEmpty()) {
                        App.FACEBOOK_APP_ID = App.getFacebookAppIdForFlavor();
                    }
                }

                App.configureFacebook();

                // Each key is replaced only when the server sent a non-empty value, so otherwise
                // the existing App values are kept for configureTwitter.
                if (responseData.twitterCustomerKey != null && !responseData.twitterCustomerKey.isEmpty()) {
                    App.TWITTER_KEY = responseData.twitterCustomerKey;
                }

                if (responseData.twitterCustomerSecretKey != null && !responseData.twitterCustomerSecretKey.isEmpty()) {
                    App.TWITTER_SECRET = responseData.twitterCustomerSecretKey;
                }

                App.configureTwitter();

                AppData.sessionId = responseData.sessionId;
                AppData.appBranding = responseData.appBranding;
                // Branding resources are checked only when the response includes branding.
                if (AppData.appBranding != null) {
                    Log.e(TAG, "Identify Application branding obtained: " + AppData.appBranding);
                    AppData.appBranding.checkResources();
                }

                // Null means the server left the flag out, in which case the current AppData
                // setting is kept.
                if (responseData.allowAnySubscriberLogin != null) {
                    AppData.allowAnySubscriberLogin = responseData.allowAnySubscriberLogin;
                }

                Log.d("Identify:", "Session id:" + responseData.sessionId);
                // Only the value 1 turns auto-login on; 0, 2 or any other number turns it off.
                AppData.autoLogin = responseData.autoLogin == 1;
                AppData.deliveryMethod = responseData.deliveryMethod;
                AppData.epgImagesBaseUrl = responseData.epgImgBaseUrl;
                AppData.genresIconsBaseUrl = responseData.genreIconBaseUrl;
                AppData.categoryIconsBaseUrl = responseData.categoryIconBaseUrl;
                AppData.currency = responseData.currency;
                // Strips paragraph tags and trims the result. For example, "<p>Terms</p> " becomes
                // "Terms", and a null field becomes "".
                AppData.legalData = ensureString(responseData.legalData).replaceAll("<p>", "").replaceAll("</p>", "").trim();
                AppData.helpData = ensureString(responseData.helpData).replaceAll("<p>", "").replaceAll("</p>", "").trim();
                AppData.dbUrl = responseData.dbUrl;
                AppData.dbTemplateUrl = responseData.dbUrl;
                AppData.localizationUrl = responseData.localizationUrl;
                AppData.subscriberID = responseData.subscriberID;
                // A language already saved under "app-lang" wins over the server's default.
                // Example: with nothing saved and a server default of "en", "en" is saved and
                // selected. If both are missing, an empty string is saved and passed to L10N.
                String lang = App.getStorage().readString("app-lang", "");
                if (lang.isEmpty() && responseData.defaultLanguage != null) {
                    lang = responseData.defaultLanguage;
                }
                App.getStorage().storeString("app-lang", lang);
                AppData.defaultLanguage = lang;
                L10N.selectLanguage(AppData.defaultLanguage);

                // The {vsc} value is read by name, and then every variable is copied into a new
                // map that replaces the old one, with the last value winning for a repeated name.
                // A response without variables leaves the previous AppData values in place.
                if (responseData.variables != null) {
                    AppData.vscVariable = responseData.variables.getValueByName("{vsc}");

                    AppData._variables = new HashMap<String, String>();
                    for (variable entry : responseData.variables) {
                        AppData._variables.put(entry.variableName, entry.variableValue);
                    }
                }
                //store identify data
                App.getStorage().storeString("legal_data", AppData.legalData);
                App.getStorage().storeString("help_data", AppData.helpData);
                App.getStorage().storeString("application_id", responseData.applicationID);
                // modules is a static field on IdentifyResponse. The four refresh intervals are
                // saved only when that field is set, and they are read from its resource groups.
                if (IdentifyResponse.modules != null) {
                    App.getStorage().storeInteger("user-profile-refresh-interval", IdentifyResponse.modules.userResources.getRefreshIntervalFor("profile"));
                    App.getStorage().storeInteger("channel-home-refresh-interval", IdentifyResponse.modules.channelResources.getRefreshIntervalFor("home"));
                    App.getStorage().storeInteger("reminder-list-refresh-interval", IdentifyResponse.modules.reminderResources.getRefreshIntervalFor("list"));
                    App.getStorage().storeInteger("favorite-list-refresh-interval", IdentifyResponse.modules.favoriteChannelResources.getRefreshIntervalFor("list"));
                }

                App.getStorage().storeString("subscriberId", responseData.subscriberID);
                App.getStorage().storeBoolean("hideSubscriberId", responseData.hideSubscriberId());

                // A remember-me screen receives the whole response and logs in with it. Any other
                // screen gets DataLoginHelper filled from the modules, and the data is saved with
                // the access token only when one is present.
                if (App.getCurrentActivity() instanceof RememberMeActivity) {
                    ((RememberMeActivity) App.getCurrentActivity()).executeLogin(responseData);
                } else {
                    DataLoginHelper.doesDataExist = true;
                    if (IdentifyResponse.modules != null) {
                        DataLoginHelper.imageResources = IdentifyResponse.modules.imageResources;
                        DataLoginHelper.vodCatalogResources = IdentifyResponse.modules.vodCatalogResources;
                        DataLoginHelper.vodResources = IdentifyResponse.modules.vodResources;
                        DataLoginHelper.vodRatingResources = IdentifyResponse.modules.vodRatingResources;
                        DataLoginHelper.epgResources = IdentifyResponse.modules.epgResources;
                        DataLoginHelper.errorResources = IdentifyResponse.modules.errorResources;
                        DataLoginHelper.favoriteChannelResources = IdentifyResponse.modules.favoriteChannelResources;
                        DataLoginHelper.playReadyResources = IdentifyResponse.modules.playReadyResources;
                        DataLoginHelper.channelResources = IdentifyResponse.modules.channelResources;
                        DataLoginHelper.reminderResources = IdentifyResponse.modules.reminderResources;
                        DataLoginHelper.purchaseResources = IdentifyResponse.modules.purchaseResources;
                        DataLoginHelper.catchupResources = IdentifyResponse.modules.catchupResources;
                    }
                    if (AppData.accessToken != null) {
                        DataLoginHelper.saveData(AppData.accessToken);
                    }
                }

                if (App.getCurrentActivity() instanceof LoginActivity) {

                    // The remember_me flag is cleared before the login attempt, so the automatic
                    // login is tried at most once. It runs only when both the saved username and
                    // password are non-empty.
                    if (App.getStorage().readBoolean("remember_me", false)) {

                        App.getStorage().storeBoolean("remember_me", false);

                        String username = App.getStorage().readString("username", "");
                        String password = App.getStorage().readString("password", "");
                        String subscriberID = App.getStorage().readString("subscriberId", "");
                        if (!"".equals(username) && !"".equals(password)) {
                            LoginActivity.getSelf().setRememberMe(true);
                            LoginActivity.getSelf().setLoginForm(username, password);
                            LoginActivity.getSelf().executeLogin(LoginActivity.getSelf().loginClickL, username, password, subscriberID);
                        }
                    }

                    // When any subscriber may log in, the login screen is told the starter has
                    // finished. Otherwise the subscriber ID field is filled from the response.
                    if (AppData.shouldAllowAnySubscriberLogin()) {
                        ((LoginActivity) App.getCurrentActivity()).finishedStarter(true, false);
                    } else {
                        ((LoginActivity) App.getCurrentActivity()).setSubscriberID(responseData.subscriberID);
                    }

                    ((LoginActivity) App.getCurrentActivity()).hideSubscriberId(responseData.hideSubscriberId());

                    // Each login type triggers its own check on the login screen.
                    if (App.getLoginType() == App.LoginType.JWT) {
                        ((LoginActivity) App.getCurrentActivity()).checkJWTLogin();
                    }

                    if (App.getLoginType() == App.LoginType.CGT) {
                        ((LoginActivity) App.getCurrentActivity()).checkCGTLogin();
                    }
                }


                // Bitrates and languages go to the shared Data holders and are also saved to
                // storage.
                Data.bitrates = responseData.bitrates;
                responseData.bitrates.dumpToStorage(App.getStorage());

                Data.languages = responseData.languages;
                responseData.languages.dumpToStorage(App.getStorage());

                if (responseData.localizationUrl == null) {
                    LocalizationManager.updateLocalization(AppData.localizationUrl);
                    Log.d("MyDebug:", "Translation" + AppData.localizationUrl);
                } else {
                    LocalizationManager.updateLocalization(responseData.localizationUrl);
                    Log.d("MyDebug:", "Translation" + AppData.localizationUrl);
                }


                // The database client is pointed at the URL assigned to AppData.dbUrl above.
                SpectarRestClient.Database.setURL(AppData.dbUrl);

                // Popups are attached to the login activity rather than the current one. When it
                // is null, the update branches show nothing and push registration is not set up.
                final BaseActivity currentActivity = LoginActivity.getSelf();

                // The update URL is XML-unescaped first, so "&amp;" in the response becomes "&". A
                // forced update shows a popup whose only way out starts the upgrade. An optional
                // update lets the user choose, and either choice then sets up push notifications.
                if (responseData.appUpdateUrl != null) {
                    final String url = StringEscapeUtils.unescapeXml(responseData.appUpdateUrl);
                    Log.i(TAG, "Received update url: " + url);
                    if (responseData.appForceUpdate) {
                        Log.i(TAG, "Forcing app update to version: " + responseData.appLatestVersion + ", current: " + App.getVersion());
                        if (currentActivity != null) {
                            currentActivity.showError(
                                    L10N.getTarget("messages/lbl_warning"),
                                    L10N.getTarget("messages/lbl_update_true", "Kako biste nastavili koristiti aplikaciju morat cete je nadograditi"),
                                    new BaseActivity.ErrorPopupCallback() {
                                        @Override
                                        public void onClose() {
                                            startUpgrade(currentActivity, url);
                                            Starter.setupPushNotifications(currentActivity);
                                        }
                                    });
                        }
                    } else {
                        Log.i(TAG, "Notifying user about latest version: " + responseData.appLatestVersion + ", current: " + App.getVersion());
                        if (currentActivity != null) {
                            currentActivity.showYesNo(
                                    L10N.getTarget("messages/lbl_warning"),
                                    L10N.getTarget("messages/lbl_update_false", "Dostupna je nadogradnja"),
                                    L10N.getTarget("messages/lbl_popup_pin_btn_ok", "OK"),
                                    L10N.getTarget("messages/lbl_popup_pin_btn_cancel", "Otkaži"),
                                    new BaseActivity.PopupCallback() {
                                        @Override
                                        public void onSuccess() {
                                            startUpgrade(currentActivity, url);
                                            Starter.setupPushNotifications(currentActivity);
                                        }

                                        @Override
                                        public void onFailure() {
                                            Starter.setupPushNotifications(currentActivity);
                                        }
                                    });
                        }
                    }
                } else if (currentActivity != null) {
                    // With no update pending, the overlay is removed on the main thread through a
                    // Handler, except when the login screen was opened by a logout.
                    if (!LoginActivity.calledFromLogout) {
                        new Handler(currentActivity.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                currentActivity.removeOverlay();
                            }
                        });
                    }
                    Starter.setupPushNotifications(currentActivity);
                }
                // Reached after every response that had a body, whether or not an update was
                // offered. The 406 and null-body cases return earlier and do not reach it.
                LoginActivity.loginSync.notifySync();

            }

            // Opens the URL with an ACTION_VIEW intent, then finishes whichever activity is
            // current at that moment, which can differ from the context used to start the intent.
            private void startUpgrade(Context context, String url) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(browserIntent);
                App.getCurrentActivity().finish();
            }
        });
    }
}
