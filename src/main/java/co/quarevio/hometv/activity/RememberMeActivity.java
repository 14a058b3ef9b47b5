/*
 * Restores a saved sign-in without showing a login form. It shows the home layout under a loading
 * overlay, or, when started with a "channelId" extra, only records that channel. It then logs in
 * with the current Facebook access token or with the username, subscriber ID and password kept in
 * App storage. On success, loginSuccess copies service flags, tokens, user fields and endpoint
 * names into AppData, storage and JustData, sends a profile request, and proceed starts background
 * services and opens MainActivity for the channel or the home activity. Nothing in this class
 * calls executeLogin; its caller must pass the IdentifyResponse, and sInstance exposes the live
 * instance between onCreate and onDestroy.
 */
package co.quarevio.hometv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.ErrorStatus;
import co.quarevio.hometv.FavoriteListUpdater;
import co.quarevio.hometv.JustData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.ReminderListUpdater;
import co.quarevio.hometv.UserDataUpdater;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.cache.SpectarDataService;
import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.epg.EPGService;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.ErrorResponse;
import co.quarevio.hometv.rest.xml.IdentifyResponse;
import co.quarevio.hometv.rest.xml.LoginResponse;
import co.quarevio.hometv.rest.xml.ProfileResponse;
import co.quarevio.hometv.service.ServiceManager;
import co.quarevio.hometv.utilities.KeyValueStorage;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.SpectarData;
import co.quarevio.hometv.widget.base.SelectorMenu;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class RememberMeActivity extends BaseActivity {
    private static final String TAG = "RememberMeActivity";
    /**
     * Set in onCreate and cleared in onDestroy, so getSelf returns null before the first creation
     * and after destruction.
     */
    private static RememberMeActivity sInstance;
    /**
     * Zero means no channel was requested; proceed opens MainActivity only when this is nonzero.
     */
    private long channelId = 0;

    public static String _vodCatalogStructure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        Log.e(TAG, "onCreate");
        // Published before super.onCreate, so getSelf already returns this instance while the base
        // class sets up.
        sInstance = this;

        super.onCreate(savedInstanceState);


        // getExtras() is tested for null before the key lookup, so a launch with no extras takes
        // this branch instead of throwing. The channel branch sets no content view and shows no
        // overlay.
        if (getIntent().getExtras() == null || getIntent().getExtras().get("channelId") == null) {
            setContentView(R.layout.home);
            setupActivitySelector((SelectorMenu) findViewById(R.id.main_menu));
            // The null checks let layouts without the scale button or caption still load; the
            // logout button below has no such check and must exist in the layout.
            if (findViewById(R.id.menu_scale_btn) != null) findViewById(R.id.menu_scale_btn).setVisibility(View.GONE);

            TextView txt = (TextView) findViewById(R.id.menu_caption);
            if (txt != null) txt.setText(L10N.getTarget("home/lbl_title", "Naslovnica"));

            // Logout abandons the automatic sign-in and sends the user to the normal login screen
            // through redirectLogin.
            findViewById(R.id.menu_logout_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectLogin();
                }
            });

            // The overlay view is inflated only once and reused if it already exists.
            if (mOverlay == null)
                mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);
            // The logo overlay covers the screen while login runs; error paths call hideOverlay,
            // and success ends with finish.
            showOverlay(App.getAppLogoDrawable());
        }else {
            // Bundle.getLong returns 0 when the value is not a long, which proceed treats as no
            // channel.
            channelId = getIntent().getExtras().getLong("channelId");
        }


        // Stored "app-lang" decides the language until the profile response replaces it, with "en"
        // when nothing is stored.
        L10N.selectLanguage(App.getStorage().readString("app-lang", "en"));

    }

    @Override
    protected void onStart() {
        Log.e(TAG, "onStart");
        // Connectivity is checked only when no popup is showing, so an open popup is not covered
        // by a second error. With no connection the user gets an error and is sent to login before
        // super.onStart runs.
        if (getActivePopup() == null) {
            if (Network.getConnectionStatus(this).equals(Network.ConnectionStatus.NO_CONNECTION)) {
                showError(L10N.getTarget("messages/lbl_error"), L10N.getTarget("messages/lbl_error_no_internet_connection"));
                redirectLogin();
            }
        }


        super.onStart();
    }

    /**
     * Execute login request
     *
     * @param identifyResponse IdentifyResponse that we got from server
     */
    public void executeLogin(final IdentifyResponse identifyResponse) {
        Log.d("Testing", "LoginActivity / Starting login execute");
        // Facebook login is used when a current access token exists and either the stored
        // "logged_with_facebook" flag is true or the SDK is initialized. Example: flag false, SDK
        // initialized, token present gives the Facebook path; flag true but no token gives the
        // password path.
        if ((App.getStorage().readBoolean("logged_with_facebook", false) || FacebookSdk.isInitialized()) && AccessToken.getCurrentAccessToken() != null) {
            // Both paths send AppData.sessionId, so it must already hold the session from the
            // identify step.
            SpectarRestClient.User.facebookLogin(AppData.sessionId, AccessToken.getCurrentAccessToken().getToken(), new XMLResponseHandler<LoginResponse>(LoginResponse.class) {
                @Override
                public void onSuccessWithData(LoginResponse loginResponse) {
                    Log.d("facebooklogin","success");

                    // The Facebook path has no stored username, password or subscriber ID, so
                    // nulls are passed and loginSuccess stores a null "subscriberId".
                    loginSuccess(identifyResponse, loginResponse, null, null, null);
                    // The flag is written after loginSuccess, which has already called proceed, so
                    // it mainly affects which path the next launch takes.
                    App.getStorage().storeBoolean("logged_with_facebook", true);
                }

                @Override
                public void onSuccessWithError(String error, int errorCode) {
                    Log.d("facebooklogin","success error");
                    hideOverlay();
                    showError(L10N.getTarget("messages/lbl_error"), error, new ErrorPopupCallback() {
                        @Override
                        public void onClose() {
                            redirectLogin();
                        }
                    });
                }

                @Override
                public void onFailure(Throwable throwable, String errorResponse) {
                    // With no network the error is shown but the overlay is left in place.
                    // Otherwise the overlay is hidden, and a message is parsed from the body only
                    // when failureHasNoMessage returns false.
                    if (!Utilities.isNetworkAvailable(getBaseContext())) {
                        showError(L10N.getTarget("messages/lbl_error"), L10N.getTarget("messages/lbl_error_no_internet_connection"));
                    } else {
                        hideOverlay();
                        if (!failureHasNoMessage(errorResponse)) {
                            // The failure body is read as XML into ErrorResponse with Simple XML's
                            // Persister. If parsing throws, only the stack trace is printed and no
                            // popup appears.
                            Serializer serializer = new Persister();
                            try {
                                ErrorResponse response = serializer.read(ErrorResponse.class, errorResponse);
                                showError(L10N.getTarget("messages/lbl_error"), response.getMessage());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } else {
            final String subscriberId = App.getStorage().readString("subscriberId", null);
            String userName = App.getStorage().readString("username", null);
            String userEmailname = App.getStorage().readString("emailusername", null);
            final String password = App.getStorage().readString("password", null);

            // The account name joins username and subscriber ID with "@" when a subscriber ID is
            // stored. Example: "ana" and "123" give "ana@123"; with no subscriber ID it stays
            // "ana".
            String username = subscriberId != null ? userName + "@" + subscriberId : userName;
            // Final copies let the anonymous response handler below capture these values.
            final String finalUsername = username;
            // A stored email username takes priority over the built name; TextUtils.isEmpty treats
            // both null and "" as absent.
            String loginName = TextUtils.isEmpty(userEmailname) ? username : userEmailname;

            // Only the presence of the session id is logged, not its value.
            Log.d("SESSION_ID", "Session id available: " + (AppData.sessionId != null));


            Log.e(TAG, "starting rememberME login");
            SpectarRestClient.User.login(AppData.sessionId, loginName, password, new XMLResponseHandler<LoginResponse>(LoginResponse.class) {

                // Helper called from onFailure, not an override. It redirects first, then shows
                // popups on whichever activity App reports as current, and returns silently when
                // there is none.
                public void handleError() {
                    redirectLogin();
                    final BaseActivity activity = App.getCurrentActivity();
                    if (activity == null) {
                        return;
                    }

                    if (!Utilities.isNetworkAvailable(getBaseContext())) {
                        showError(L10N.getTarget("messages/lbl_error"), L10N.getTarget("messages/lbl_error_no_internet_connection"));
                    } else {

                        Log.d("Login", "Active connection: " + Network.getConnectionStatus(LoginActivity.getSelf()).getString());
                        // "Try again" shows the overlay and resends the same request through
                        // handler.resendRequest; "cancel" only logs.
                        activity.showYesNo(L10N.getTarget("messages/lbl_error"),
                                L10N.getTarget("messages/lbl_error_login_content", "Došlo je do greške prilikom prijave!"),
                                L10N.getTarget("messages/lbl_try_again"),
                                L10N.getTarget("messages/lbl_cancel"), new PopupCallback() {
                                    @Override
                                    public void onSuccess() {
                                        showOverlay(App.getAppLogoDrawable());
                                        handler.resendRequest();
                                    }

                                    @Override
                                    public void onFailure() {
                                        Log.d("Testing login", "login failure");
                                    }
                                });
                    }
                }


                @Override
                public void onFailure(Throwable throwable, String errorResponse) {
                    Log.d("Testing login", errorResponse);
                    Log.d("Testing login", "Error code" + throwable.toString());

                    // Only failures for which failureHasNoMessage returns true are reported to the
                    // server at ERR level with a stack trace and passed to handleError. Other
                    // failures leave the screen as it is.
                    if (failureHasNoMessage(errorResponse)) {
                        SpectarRestClient.Error.reportException(null, SpectarRestClient.Error.Level.ERR, "Error during login: " + errorResponse, Utilities.getStackTrace(), null);
                        Log.d("Login", "Error logging in: " + throwable.toString());
                        Log.d("Login", "Server responded with: " + errorResponse);
                        handleError();

                    }
                }

                @Override
                public void onSuccessWithData(LoginResponse loginResponse) {
                    loginSuccess(identifyResponse, loginResponse, finalUsername, password, subscriberId);
                }

                @Override
                public void onSuccessWithError(String error, int errorCode) {
                    Log.d("Testing login", "Error logging in: " + error);
                    Log.d("Testing login", "Status:" + errorCode);

                    // Both branches show the same popup and redirect to login; the early return
                    // keeps a second popup from opening for wrong credentials.
                    if (errorCode == ErrorStatus.WRONG_CREDENTIALS) {
                        Utilities.showErrorMessage(error, new ErrorPopupCallback() {
                            @Override
                            public void onClose() {
                                redirectLogin();
                            }
                        });
                        return;
                    }


                    Utilities.showErrorMessage(error, new ErrorPopupCallback() {
                        @Override
                        public void onClose() {
                            redirectLogin();
                        }
                    });

                }
            });
        }
    }//executeLogin method end

    /**
     * Action to do on success on login request
     *
     * @param loginResponse LoginResponse that we got from server
     */
    private void loginSuccess(IdentifyResponse identifyResponse, LoginResponse loginResponse, String finalUsername, String password, String subscriberId) {
        Log.d("Testing login", "LoginActivity / User successfully logged in");
        Log.d("Testing login", "User successfully logged in...");

        // Branding is replaced only when the response carries one, and checkResources runs on the
        // new value.
        if (loginResponse.appBranding != null) {
            Log.e("RememberMeActivity","Login Application branding obtained");
            AppData.appBranding = loginResponse.appBranding;
            AppData.appBranding.checkResources();
        }

        // Captured as final so the profile handler below can write to the same storage.
        final KeyValueStorage storage = App.getStorage();


        // Each service flag arrives as a numeric string and any nonzero value enables it. Example:
        // "1" gives true, "0" gives false. A missing flag leaves the previous AppData value, and a
        // non-numeric string makes parseInt throw NumberFormatException.
        if (loginResponse.services != null) {
            if (loginResponse.services.adds != null)
                AppData._adds = Integer.parseInt(loginResponse.services.adds) != 0;
            if (loginResponse.services.affiliates != null)
                AppData._affiliates = Integer.parseInt(loginResponse.services.affiliates) != 0;
            if (loginResponse.services.catchupTV != null)
                AppData._catchupTV = Integer.parseInt(loginResponse.services.catchupTV) != 0;
            if (loginResponse.services.clientApi != null)
                AppData._clientApi = Integer.parseInt(loginResponse.services.clientApi) != 0;
            if (loginResponse.services.cms != null)
                AppData._cms = Integer.parseInt(loginResponse.services.cms) != 0;
            if (loginResponse.services.epg != null)
                AppData._epg = Integer.parseInt(loginResponse.services.epg) != 0;
            if (loginResponse.services.geoLock != null)
                AppData._geoLock = Integer.parseInt(loginResponse.services.geoLock) != 0;
            if (loginResponse.services.linearChannel != null)
                AppData._linearChannel = Integer.parseInt(loginResponse.services.linearChannel) != 0;
            if (loginResponse.services.localization != null)
                AppData._localization = Integer.parseInt(loginResponse.services.localization) != 0;
            if (loginResponse.services.notifications != null)
                AppData._notifications = Integer.parseInt(loginResponse.services.notifications) != 0;
            if (loginResponse.services.parentalControll != null) {
                AppData._parental_control = Integer.parseInt(loginResponse.services.parentalControll) != 0;

                // The parental-control flag is also written to storage under "parentalControlOn",
                // but only when the response includes it.
                if(AppData._parental_control)storage.storeBoolean("parentalControlOn",true);
                else storage.storeBoolean("parentalControlOn",false);
            }
            if (loginResponse.services.playlist != null)
                AppData._playlist = Integer.parseInt(loginResponse.services.playlist) != 0;
            if (loginResponse.services.pushNotifications != null)
                AppData._pushNotifications = Integer.parseInt(loginResponse.services.pushNotifications) != 0;
            if (loginResponse.services.secureStreaming != null)
                AppData._secureStreaming = Integer.parseInt(loginResponse.services.secureStreaming) != 0;
            if (loginResponse.services.selfCarePortal != null)
                AppData._selfCarePortal = Integer.parseInt(loginResponse.services.selfCarePortal) != 0;
            if (loginResponse.services.statistics != null)
                AppData._statistics = Integer.parseInt(loginResponse.services.statistics) != 0;
            if (loginResponse.services.subscribers != null)
                AppData._subscribers = Integer.parseInt(loginResponse.services.subscribers) != 0;
            if (loginResponse.services.vod != null)
                AppData._vod = Integer.parseInt(loginResponse.services.vod) != 0;
            if (loginResponse.services.watchFolder != null)
                AppData._watch_folder = Integer.parseInt(loginResponse.services.watchFolder) != 0;
            if (loginResponse.services.webcast != null)
                AppData._webcast = Integer.parseInt(loginResponse.services.webcast) != 0;
            if (loginResponse.services.vodCatalog != null)
                AppData._vod_catalog = Integer.parseInt(loginResponse.services.vodCatalog) != 0;
            if (loginResponse.services.dailymotionSync != null)
                AppData._dailymotion_sync = Integer.parseInt(loginResponse.services.dailymotionSync) != 0;
            if (loginResponse.services.youtube_sync != null)
                AppData._youtube_sync = Integer.parseInt(loginResponse.services.youtube_sync) != 0;

            // App mirrors these three flags, and only when a services section was present.
            App.vodActive = AppData._vod;
            App.catchupActive = AppData._catchupTV;
            App.epgActive = AppData._epg;

        }//If(Services)



        // Both tokens are overwritten on every login, even with null.
        AppData.sessionToken = loginResponse.sessionToken;

        AppData.streamingToken = loginResponse.streamingToken;

        // The Widevine licence URL changes only when a drm section is present.
        if (loginResponse.drm != null) {
            AppData.widevineLicenceUrl = loginResponse.drm.widevine_la_url;
        }

        // The access token is a SHA-1 hash built from the device UUID and the new session token.
        // It must be computed after sessionToken is set, because the profile request below sends
        // it.
        AppData.accessToken = Utilities.hashWith("SHA-1", AppData.UUID, AppData.sessionToken);

        AppData.profileId = String.valueOf(loginResponse.id);

        // Endpoint names come from the static IdentifyResponse.modules, which is dereferenced
        // without a check and so must be non-null by now.
        if (IdentifyResponse.modules.userResources != null) {
            AppData.userProfileService = IdentifyResponse.modules.userResources.getValueByName("profile");
        }

        // Runs once the tokens, profile id and profile service are in AppData.
        AppData.store();

        // These custom keys attach the current identifiers to Crashlytics crash reports.
        Crashlytics.setString("UUID", AppData.UUID);
        Crashlytics.setString("ProfileID", AppData.profileId);
        Crashlytics.setString("SubscriberID", AppData.subscriberID);
        Crashlytics.setString("SessionID", AppData.sessionId);
        Crashlytics.setString("SessionToken", AppData.sessionToken);
        Crashlytics.setString("StreamingToken", AppData.streamingToken);

        // use3g is read without a null check, so the login response must include it.
        storage.storeBoolean("data3g", loginResponse.use3g.value);
        storage.storeBoolean("data3g_readonly", loginResponse.use3g.isReadOnly);

        storage.storeString("pin", loginResponse.pin);
        storage.storeString("name", loginResponse.firstName);
        storage.storeString("surname", loginResponse.lastName);
        storage.storeString("email", loginResponse.email);
        storage.storeString("userRating", loginResponse.rating);
        JustData.setRating(loginResponse.rating);
        JustData.setRatingInt(loginResponse.rating);

        // The PIN-entered state is cleared in both storage and JustData on every successful login.
        storage.storeBoolean("pinEntered", false);
        JustData.pinEntered = false;
        storage.storeString("pin", loginResponse.pin);
        JustData.pin = loginResponse.pin;



        // On the Facebook path this stores null; the profile handler later overwrites the key.
        storage.storeString("subscriberId", subscriberId);

        // Written here from the login response and again from the profile response, if that call
        // succeeds.
        storage.storeBoolean("hidePrograms", loginResponse.hidePrograms());
        JustData.setHidePrograms(loginResponse.hidePrograms());

        // Each block copies named endpoints from one resource group. A missing group leaves the
        // matching AppData fields unchanged, and getValueByName's result is stored as returned.
        if (IdentifyResponse.modules.userResources != null) {
            AppData._userLogin = IdentifyResponse.modules.userResources.getValueByName("login");
            AppData._userLogout = IdentifyResponse.modules.userResources.getValueByName("logout");
            AppData._userPasswordRecovery = IdentifyResponse.modules.userResources.getValueByName("password_recovery");
            AppData._userProfile = IdentifyResponse.modules.userResources.getValueByName("profile");
            AppData._userUpdate = IdentifyResponse.modules.userResources.getValueByName("update");
        }

        if (IdentifyResponse.modules.imageResources != null) {
            AppData._imageTransform = IdentifyResponse.modules.imageResources.getValueByName("transform");
        }

        if (IdentifyResponse.modules.vodCatalogResources != null) {
            AppData._vodCatalogStructure = IdentifyResponse.modules.vodCatalogResources.getValueByName("structure");
            AppData._vodCatalogSearch = IdentifyResponse.modules.vodCatalogResources.getValueByName("search");
        }

        if (IdentifyResponse.modules.vodResources != null) {
            AppData._vodChannel = IdentifyResponse.modules.vodResources.getValueByName("channel");
            AppData._vodList = IdentifyResponse.modules.vodResources.getValueByName("list");
        }

        if (IdentifyResponse.modules.vodRatingResources != null) {
            AppData._vodRatingCreate = IdentifyResponse.modules.vodRatingResources.getValueByName("create");
            AppData._vodRatingList = IdentifyResponse.modules.vodRatingResources.getValueByName("list");
        }

        if (IdentifyResponse.modules.epgResources != null) {
            AppData._epgGenre = IdentifyResponse.modules.epgResources.getValueByName("genre");
            AppData._epgLastUpdated = IdentifyResponse.modules.epgResources.getValueByName("last_updated");
            AppData._epgList = IdentifyResponse.modules.epgResources.getValueByName("list");
            AppData._epgProgramCategory = IdentifyResponse.modules.epgResources.getValueByName("program_category");
            AppData._epgRecomended = IdentifyResponse.modules.epgResources.getValueByName("recomended");
        }

        if (IdentifyResponse.modules.errorResources != null) {
            AppData._errorReporting = IdentifyResponse.modules.errorResources.getValueByName("report_exception");
        }

        if (IdentifyResponse.modules.favoriteChannelResources != null) {
            AppData._favoriteCreate = IdentifyResponse.modules.favoriteChannelResources.getValueByName("create");
            AppData._favoriteDelete = IdentifyResponse.modules.favoriteChannelResources.getValueByName("delete");
            AppData._favoriteList = IdentifyResponse.modules.favoriteChannelResources.getValueByName("list");
        }

        if (IdentifyResponse.modules.playReadyResources != null) {
            AppData._playReadyLicence = IdentifyResponse.modules.playReadyResources.getValueByName("licence");
        }

        if (IdentifyResponse.modules.channelResources != null) {
            AppData._channelList = IdentifyResponse.modules.channelResources.getValueByName("list");
            AppData._channelHome = IdentifyResponse.modules.channelResources.getValueByName("home");
        }

        if (IdentifyResponse.modules.reminderResources != null) {
            AppData._reminderCreate = IdentifyResponse.modules.reminderResources.getValueByName("create");
            AppData._reminderDelete = IdentifyResponse.modules.reminderResources.getValueByName("delete");
            AppData._reminderList = IdentifyResponse.modules.reminderResources.getValueByName("list");
        }

        if (IdentifyResponse.modules.purchaseResources != null) {
            AppData._purchaseContentBuyOptions = IdentifyResponse.modules.purchaseResources.getValueByName("content_buy_options");
            AppData._purchaseCreate = IdentifyResponse.modules.purchaseResources.getValueByName("create");
            AppData._purchaseList = IdentifyResponse.modules.purchaseResources.getValueByName("list");
            AppData._purchaseTransactionLog = IdentifyResponse.modules.purchaseResources.getValueByName("transaction_log");
        }

        if (IdentifyResponse.modules.catchupResources != null) {
            AppData._catchupList = IdentifyResponse.modules.catchupResources.getValueByName("list");
        }


        Log.d("Testing", "Remember / Stored user data");
        Log.d("Testing", "Remember / Starting getting user profile.");
        // The profile request is asynchronous and proceed runs right after it is sent, without
        // waiting. Its handler writes into storage, JustData, filters and language, and its popups
        // are shown through this activity.
        SpectarRestClient.User.profile(AppData.sessionId, AppData.accessToken, new XMLResponseHandler<ProfileResponse>(ProfileResponse.class) {
            @Override
            public void onFailure(Throwable throwable, String errorResponse) {
                Log.e("RestClient", "Error obtaining profile info: " + throwable);
                Log.e("RestClient", "Server responded with: " + errorResponse);
            }

            @Override
            public void onSuccessWithData(ProfileResponse profileResponse) {
                Log.d("RememberMe", "RememberMe / Got user profile " + profileResponse.subscriberId + " " + profileResponse.subscriptionExpirationDate + " " + profileResponse.activeDevices + " " + profileResponse.rating);
                // The profile update date is stored as epoch milliseconds, and only when present.
                storage.storeString("subscriptionExpirationDate", profileResponse.subscriptionExpirationDate);
                if (profileResponse.profileUpdateDate != null) {
                    storage.storeLong("profileUpdatedAt", profileResponse.profileUpdateDate.getTime());
                }

                storage.storeString("maxAllowedDevices", profileResponse.maxAllowedDevices);
                storage.storeString("activeDevices", profileResponse.activeDevices);
                storage.storeString("ratingType", profileResponse.ratingType);
                storage.storeString("rating", profileResponse.rating);
                storage.storeString("userRating", profileResponse.rating);
                JustData.setRating(profileResponse.rating);
                JustData.setRatingInt(profileResponse.rating);

                // Both writes use the "subscriberId" key, so the stored value ends up as
                // externalId.
                storage.storeString("subscriberId", profileResponse.subscriberId);
                storage.storeString("subscriberId", profileResponse.externalId);
                storage.storeString("externalId", profileResponse.externalId);
                storage.storeString("username", profileResponse.username);
                storage.storeString("pin", profileResponse.pin);
                JustData.pin = profileResponse.pin;
                storage.storeString("purchasePin", profileResponse.purchasePin);
                JustData.purchasePin = profileResponse.purchasePin;

                // The stored language may be null, but selectLanguage falls back to "en". Example:
                // activeLanuage null stores null yet selects "en".
                storage.storeString("app-lang", profileResponse.activeLanuage);
                storage.storeBoolean("pushNotifications", profileResponse.forcePushNotifications());
                storage.storeBoolean("forceFullscreen", profileResponse.forceFullscreen());

                FiltersHelper.setupFilters(profileResponse.activeFilters);
                storage.storeBoolean("hidePrograms", profileResponse.hidePrograms());
                JustData.setHidePrograms(profileResponse.hidePrograms());
                //Setup default language if is null
                L10N.selectLanguage(profileResponse.activeLanuage != null ? profileResponse.activeLanuage : "en");

                Log.d("filters","got and setuped filters: " + profileResponse.activeFilters);

                // The package list from the profile replaces SpectarData.packages.
                SpectarData.packages = profileResponse.packages;

            }

            @Override
            public void onSuccessWithError(String error, int errorCode) {
                Log.d("Testing login", "Error logging in: " + error);
                Log.d("Testing login", "Status:" + errorCode);

                // Wrong credentials send the user to login after the popup. Other errors show a
                // no-connection message or the server error, without redirecting.
                if (errorCode == ErrorStatus.WRONG_CREDENTIALS) {
                    Utilities.showErrorMessage(error, new ErrorPopupCallback() {
                        @Override
                        public void onClose() {
                            redirectLogin();
                        }
                    });
                    return;
                }

                if (Network.getConnectionStatus(LoginActivity.getSelf()).equals(Network.ConnectionStatus.NO_CONNECTION)) {
                    showError(L10N.getTarget("messages/lbl_error"), L10N.getTarget("messages/lbl_error_no_internet_connection"));
                } else {
                    Utilities.showErrorMessage(error);
                }
            }
        });

        proceed();
    }

    /**
     * Start services and go to Home activity
     */
    private void proceed() {
        // Starts five background services for EPG, cached data, user data, reminders and
        // favorites, then leaves this screen.
        Log.d("Testing", "LoginActivity / Starting up services and going to Home activity");

        ServiceManager.startService(EPGService.class);
        ServiceManager.startService(SpectarDataService.class);
        ServiceManager.startService(UserDataUpdater.class);
        ServiceManager.startService(ReminderListUpdater.class);
        ServiceManager.startService(FavoriteListUpdater.class);
        Intent intent;
        // A channel launch opens MainActivity with the channel extra. Example: channelId 42 puts
        // 42 under "channelId".
        if (channelId != 0){

            intent = new Intent(App.getContext(), MainActivity.class);
            intent.putExtra("channelId", channelId);
        } else {
            intent = new Intent(App.getContext(), App.getHomeActivityClass());
            // CLEAR_TOP with SINGLE_TOP reuses an existing home activity and removes activities
            // above it; NO_ANIMATION suppresses the transition.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            // Both home activity classes get showLoading set, since App decides which one is
            // launched.
            HRTHomeActivity.showLoading=true;
            HomeActivity.showLoading = true;


        }

        startActivity(intent);
        // finish removes this activity from the back stack, so Back from the next screen does not
        // return to it.
        finish();
    }

    public static RememberMeActivity getSelf() {
        return sInstance;
    }

    @Override
    public boolean onBackKeyPressed() {
        // Back closes the activity and returns true to mark the key as handled.
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        sInstance = null;
        super.onDestroy();
    }


}
