/*
 * Runs the login screen and signs the user in by one of four routes chosen from
 * App.getLoginType(): a JWT web view, a CGT web view, Facebook, or a form with username,
 * subscriber id (or email) and password. A form login first checks AppData.sessionId. If it is
 * null, the login registers a single observer on the shared static loginSync, starts client
 * identification, and runs executeLogin from the observer. Every successful route ends in
 * loginSuccess. It copies service flags, tokens and user fields into AppData, JustData and the
 * key-value storage, starts a profile request, and calls proceed, which starts the background
 * services and opens the next activity. Other code reaches the live screen through the static
 * sInstance, logo and mLoginBtn, and onDestroy clears sInstance.
 */
package co.quarevio.hometv.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.DataLoginHelper;
import co.quarevio.hometv.FavoriteListUpdater;
import co.quarevio.hometv.JustData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.ReminderListUpdater;
import co.quarevio.hometv.UserDataUpdater;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.application.Starter;
import co.quarevio.hometv.cache.SpectarDataService;
import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.epg.EPGService;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.ErrorResponse;
import co.quarevio.hometv.rest.xml.LoginResponse;
import co.quarevio.hometv.rest.xml.ProfileResponse;
import co.quarevio.hometv.service.ServiceManager;
import co.quarevio.hometv.utilities.KeyValueStorage;
import co.quarevio.hometv.utilities.SynchronizationObserver;
import co.quarevio.hometv.utilities.Synchronizer;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.views.CGTWebView;
import co.quarevio.hometv.views.CGTWebViewJSInterface;
import co.quarevio.hometv.views.JWTWebView;
import co.quarevio.hometv.views.JWTWebViewJSInterface;
import co.quarevio.hometv.widget.SpectarData;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Arrays;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Overlay handling, popups, showError, getActivePopup and showYesNo are not declared here, so they
 * come from BaseActivity. The methods below use them to show progress and errors.
 */
public class LoginActivity extends BaseActivity {

    private EditText mUsernameBox;
    private EditText mPasswordBox;
    /**
     * Subscriber id box. It is locked when the id comes from storage or from setSubscriberID, and
     * it is editable when no id is known.
     */
    private EditText mSubscriberID;
    /**
     * Static so getLoginButtonBackgroundDrawable can read it without an instance. It holds the
     * button from the most recent onCreate that built the form layout.
     */
    private static Button mLoginBtn;
    /**
     * Created in onCreate and registered with the Facebook LoginManager in setupFacebook.
     * onActivityResult forwards results to it.
     */
    CallbackManager callbackManager;
    private ProgressBar webProgress;

    /**
     * Records the last value passed to hideInterFace. It is set on the calling thread, before the
     * posted visibility change has run.
     */
    private boolean formHidden = false;
    /**
     * Zero means no channel was requested. A nonzero value from the launch extras makes proceed
     * open MainActivity instead of the home screen.
     */
    private long channelId = 0;
    private RelativeLayout rlLogin;
    private LinearLayout mFooter;
    private LinearLayout mLoginForm;

    private LinearLayout mJWTLoginIntro;
    private JWTWebView mJWTLoginWebView;
    private Button jwtLoginBtn;
    private CGTWebView mCGTLoginWebView;
    private WebView webView;

    /**
     * Holds the subscriber id row. hideSubscriberId swaps this row for the email field.
     */
    private View subscriberIdLoginForm;
    private EditText emailLoginForm;
    /**
     * When true, the login listener reads the email field as the username, skips the username and
     * subscriber-id checks, and sends the username without an appended subscriber id.
     */
    private boolean hideSubscriberId = false;

    /**
     * Exposes the form's click listener so other code can start the same validation and login as a
     * tap on the button.
     */
    public View.OnClickListener loginClickL;

    /**
     * Static and shared across instances. It is set invisible in onCreate and shown only through
     * showLogoImageView.
     */
    private static ImageView logo;

    /** Login activity singleton instance */
    private static LoginActivity sInstance;

    /**
     * This represents whether this screen was called from logout.
     * If true, the overlay stays up when the client is identified again.
     */
    public static boolean calledFromLogout = false;

    /**
     * One synchronizer shared by all instances. onCreate and each identification attempt remove
     * its observers and recycle it, so an observer left from an earlier attempt cannot start a
     * second login.
     */
    public static Synchronizer loginSync = new Synchronizer(1);

    /**
     * Sets the boolean for the rememberMe checkbox
     * @param checked The value to set
     */
    public void setRememberMe(final boolean checked) {

        // findViewById returns null when the current layout has no cbRememberMe, and the next call
        // would then throw. Callers need a layout that contains the checkbox.
        CheckBox box = (CheckBox) findViewById(R.id.cbRememberMe);
        box.setChecked(checked);

    }

    /**
     * Sets the username and password in the form
     *
     * @param username A string to be set in the form
     * @param password A string to be set in the form
     */
    public void setLoginForm(final String username, final String password) {

        // Both boxes stay null under the JWT and CGT layouts, because onCreate returns before
        // assigning them. The null checks let onResume call this under any layout.
        if(mUsernameBox != null) {
            mUsernameBox.setText(username);
        }

        if(mPasswordBox != null) {
            mPasswordBox.setText(password);
        }

    }

    /**
     * Hides or shows the user interface on the login page
     *
     * @param hide true for hidding the interface, false for showing
     */
    public void hideInterFace(boolean hide) {

        // INVISIBLE keeps each view's layout space, so hiding and showing the views does not shift
        // the rest of the screen.
        final int visibility = (hide ? View.INVISIBLE : View.VISIBLE);

        // Posted to the UI thread because login callbacks such as executeCGTLogin's error handlers
        // call this method, and views may only be changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mJWTLoginWebView != null) {
                    mJWTLoginWebView.setVisibility(visibility);
                }

                if (mCGTLoginWebView != null) {
                    mCGTLoginWebView.setVisibility(visibility);
                }

                if (mLoginForm != null) {
                    mLoginForm.setVisibility(visibility);
                }

                if (mFooter != null) {
                    mFooter.setVisibility(visibility);
                }

            }
        });

        formHidden = hide;
    }

    /**
     * Final step of every successful login. It starts the data services, then replaces this screen
     * with the next one and finishes it, so Back does not return to the login.
     */
    private void proceed() {

        Log.d("Testing", "LoginActivity / Starting up services and going to Home activity");

        // Start services
        ServiceManager.startService(EPGService.class);
        // These services start before the activity switch. Their work can therefore run while the
        // next screen is loading.
        ServiceManager.startService(SpectarDataService.class);
        ServiceManager.startService(UserDataUpdater.class);
        ServiceManager.startService(ReminderListUpdater.class);
        ServiceManager.startService(FavoriteListUpdater.class);

        Intent intent;

        //if channel id is provided to this activity, start playing from main activity
        if(channelId != 0){

            // Playback path. MainActivity receives the channel id as the "channelId" extra and
            // gets no task flags.
            intent = new Intent(App.getContext(), MainActivity.class);
            intent.putExtra("channelId", channelId);
        }
        //else start home activity
        else {

            // CLEAR_TOP with SINGLE_TOP reuses an existing home activity in the task and removes
            // anything above it. NO_ANIMATION suppresses the transition.
            intent = new Intent(App.getContext(), App.getHomeActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Both static flags are set because which home class opens depends on
            // App.getHomeActivityClass().
            HRTHomeActivity.showLoading = true;
            HomeActivity.showLoading = true;
        }

        startActivity(intent);
        finish();

    }

    @Override
    protected void onStart() {

        Log.e("HomeTV Login", "onStart");

        // The connectivity check is skipped while another popup is showing, so a no-connection
        // error is never stacked over it. Under onCreate's no_connection extra, this is where the
        // error appears, once the content view exists.
        if(getActivePopup() == null) {

            Network.ConnectionStatus connectionStatus = Network.getConnectionStatus(this);

            if (connectionStatus.equals(Network.ConnectionStatus.NO_CONNECTION)) {

                // Show no network connection error
                showError(
                        L10N.getTarget("messages/lbl_error"),
                        L10N.getTarget("messages/lbl_error_no_internet_connection")
                );

                // Showing the logo gives the screen something visible behind the error when the
                // form cannot be used.
                showLogoImageView();
            }
        }

        super.onStart();
    }

    /**
     * Starts login with JWT token included in the web view
     */
    public void runJWTLogin(){
        // The JWT layout path in onCreate returns before any views are looked up, so this method
        // finds its own views each time it runs.
        mJWTLoginWebView = (JWTWebView) findViewById(R.id.jwt_login_web_view);
        mJWTLoginIntro = (LinearLayout) findViewById(R.id.jwt_login_intro);
        final JWTWebViewJSInterface jwtwvjsi = new JWTWebViewJSInterface(this);

        mJWTLoginWebView.setVisibility(View.VISIBLE);
        mJWTLoginIntro.setVisibility(View.GONE);

        // The bridge is added before open loads the page, so the page's scripts can reach it under
        // the name "JWT" and call back into this activity.
        mJWTLoginWebView.addJavascriptInterface(jwtwvjsi, "JWT");

        ProgressBar bar = (ProgressBar) findViewById(R.id.webProgress);
        // Clearing the cache and history makes each JWT login start from a freshly loaded page
        // rather than a stored copy.
        mJWTLoginWebView.clearCache(true);
        mJWTLoginWebView.clearHistory();
        mJWTLoginWebView.open(bar);
    }

    /**
     * Starts login with CGT token included in the web view
     */
    public void runCGTLogin(){
        // Same flow as runJWTLogin, but the bridge is named "CGT" and the web view's cache and
        // history are kept.
        mCGTLoginWebView = (CGTWebView) findViewById(R.id.cgt_login_web_view);
        final CGTWebViewJSInterface cgtwvjsi = new CGTWebViewJSInterface(this);

        mCGTLoginWebView.setVisibility(View.VISIBLE);

        mCGTLoginWebView.addJavascriptInterface(cgtwvjsi, "CGT");

        ProgressBar bar = (ProgressBar) findViewById(R.id.webProgress);
        mCGTLoginWebView.open(bar);
    }


    /**
     * Both branches return the static logo. The result is null until a form layout has been
     * created in some instance.
     */
    public static ImageView getLogoImage(){

        if(logo != null) {
            return logo;
        } else {
            return null;
        }
    }

    /**
     * Does nothing when no form layout has set the logo. Otherwise it only changes the logo's
     * visibility when the logo is hidden.
     */
    private void showLogoImageView(){
        if(logo != null) {
            if(logo.getVisibility() == View.INVISIBLE || logo.getVisibility() == View.GONE){
                logo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lets other screens reuse the login button's background. It returns null when no form layout
     * has been created.
     */
    public static Drawable getLoginButtonBackgroundDrawable(){
        if(mLoginBtn != null){
            return mLoginBtn.getBackground();
        } else {
            return null;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        Log.e("HomeTV Login", "onCreate");

        // Reports a screen view to the analytics tracker once per creation of this activity.
        App.getDefaultTracker().setScreenName("Login Activity");
        App.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

        // sInstance is set before super.onCreate, so getSelf returns this instance during the rest
        // of creation. The sync reset below discards observers from any earlier login screen.
        sInstance = this;
        loginSync.removeAllObservers();
        loginSync.recycle();

        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();

        // Runs before setContentView, so the layout is laid out full screen from the start. The
        // overlay is shown while the rest of setup runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.showOverlay();

        // The connection status is read once here and reused below for the no_connection and
        // remember_me decisions.
        final Network.ConnectionStatus[] connectionStatus = new Network.ConnectionStatus[]{Network.getConnectionStatus(this)};

        // Retrieve extras
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Check if channel id was passed
            if (extras.get("channelId") != null) {
                // extras.get is checked first because getLong returns 0 for a missing key. A
                // missing key and an explicit 0 both leave channelId at 0.
                channelId = extras.getLong("channelId");
            }

            // If there is no connection, show error
            if (extras.getBoolean("no_connection") && connectionStatus[0].equals(Network.ConnectionStatus.NO_CONNECTION)) {
                // onStart shows the no network connection error, once the content view is set
            } else if (extras.getBoolean("wait_starter")) {
                // wait_starter case. The loader layout is inflated only if no overlay view exists
                // yet, and the overlay is then shown with the app logo while startup work
                // finishes.
                if (mOverlay == null) {
                    mOverlay = this.getLayoutInflater().inflate(R.layout.loader_animation, null);
                }
                showOverlay(App.getAppLogoDrawable());
                if (emailLoginForm != null) {
                    emailLoginForm.setText(App.getStorage().readString("emailusername", ""));
                }
            }
        } else {

            // No extras and no UUID yet: the loader view is prepared now, so a later overlay call
            // has a view to show.
            if (AppData.UUID == null) {

                mOverlay = this.getLayoutInflater().inflate(R.layout.loader_animation, null);
            }
        }

        // JWT and CGT layouts return here without the form setup below, and their view fields stay
        // null. checkJWTLogin and checkCGTLogin wire those screens later.
        if (App.getLoginType() == App.LoginType.JWT) {
            setContentView(R.layout.jwt_login);
            return;
        }
        else if (App.getLoginType() == App.LoginType.CGT)
        {
            setContentView(R.layout.cgt_login);
            return;
        }
        else if (App.getLoginType() == App.LoginType.FACEBOOK) {
            // The Facebook layout also contains the regular form. After setupFacebook it continues
            // into the shared form setup below.
            setContentView(R.layout.hrt_login);
            setupFacebook();
        }
        else {
            setContentView(R.layout.login);
        }

        echoVersionData();

        // The logo starts invisible. showLogoImageView reveals it on no-connection errors and on
        // remember_me launches.
        logo = (ImageView) findViewById(R.id.logo);
        logo.setVisibility(View.INVISIBLE);

        rlLogin = (RelativeLayout) findViewById(R.id.rl_login);
        mLoginBtn = (Button) findViewById(R.id.btn_login);
        mUsernameBox = (EditText) findViewById(R.id.username);
        mPasswordBox = (EditText) findViewById(R.id.password);
        mSubscriberID = (EditText) findViewById(R.id.subscriber_id);
        mLoginForm = (LinearLayout) findViewById(R.id.login_form);
        mFooter = (LinearLayout) findViewById(R.id.footer);
        subscriberIdLoginForm = findViewById(R.id.user_subscriber_container);
        emailLoginForm = (EditText) findViewById(R.id.email);

        // Masks the password text.
        mPasswordBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The password input type switches the field to a monospace font, so the typeface is set
        // back to the default here.
        mPasswordBox.setTypeface(Typeface.DEFAULT);

        // Cleared on every form creation. Only a successful Facebook login sets it back to true.
        App.getStorage().storeBoolean("logged_with_facebook", false);

        Log.d("TestingLogin", "get sid");

        // When any-subscriber login is not allowed, the stored external id is filled in and
        // locked, and focus goes from username straight to password. Otherwise the field is
        // editable, and focus runs username, then subscriber id, then password.
        if(!AppData.shouldAllowAnySubscriberLogin()){

            mSubscriberID.setText(App.getStorage().readString("externalId", ""));
            mUsernameBox.setNextFocusForwardId(R.id.password);
            mSubscriberID.setEnabled(false);
        }
        else if(!AppData.shouldAllowAnySubscriberLogin()){

            mSubscriberID.setText(App.getStorage().readString("subscriberId", ""));
            mUsernameBox.setNextFocusForwardId(R.id.password);
            mSubscriberID.setEnabled(false);
        } else {
            mUsernameBox.setNextFocusDownId(R.id.subscriber_id);
            mSubscriberID.setNextFocusDownId(R.id.password);
            mSubscriberID.setEnabled(true);
        }
        Log.d("TestingLogin", "got sid");

        mUsernameBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Next or Done on the username box moves focus to the subscriber id when it is
            // enabled, and to the password otherwise. Returning false still lets the keyboard
            // apply its default action.
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                if(mSubscriberID.isEnabled())
                {
                    mSubscriberID.setFocusableInTouchMode(true);
                    mSubscriberID.requestFocus();
                }
                else
                {
                    mPasswordBox.setFocusableInTouchMode(true);
                    mPasswordBox.requestFocus();
                }

            return false;
            }

            return false;
                    }
        });

        Log.d("Testing:", "Pass 2");
        // Checks the fields in a fixed order: username or email, then password, then subscriber
        // id. The first empty field shows an error and stops the attempt. A valid attempt shows
        // the overlay and logs in, first identifying the client when there is no session.
        final View.OnClickListener loginListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                Log.d("Testing", "LoginActivity / Clicked on login");

                // In email mode a missing email box yields "", which then fails the empty-email
                // check.
                final String username = hideSubscriberId ? (emailLoginForm != null ? emailLoginForm.getText().toString() : "") : mUsernameBox.getText().toString();
                final String password = mPasswordBox.getText().toString();
                final String sID = mSubscriberID.getText().toString();

                // Validate username
                if(!hideSubscriberId && username.length() <= 0 ){

                    showError(
                            L10N.getTarget("messages/lbl_error"),
                            L10N.getTarget("messages/lbl_error_login_username_empty", "Niste upisali profil")
                    );

                    return;
                }

                // Validate email
                if(hideSubscriberId && username.length() <= 0 ){

                    // Email mode: the error is shown and focus is moved to the email field so the
                    // user can type straight away.
                    showError(
                            L10N.getTarget("messages/lbl_error"),
                            L10N.getTarget("messages/lbl_error_email_is_empty", "Niste upisali Email!")
                    );

                    if(emailLoginForm != null) {
                        emailLoginForm.requestFocus();
                    }

                    return;
                }

                // Validate password
                if(password.length() <= 0 ){

                    // The password is required in both modes.
                    showError(
                            L10N.getTarget("messages/lbl_error"),
                            L10N.getTarget("messages/lbl_error_login_password_empty", "Molimo upisali lozinku")
                    );

                    return;
                }

                // Validate subscriber id
                if(sID.length() <= 0 && !hideSubscriberId){

                    // The subscriber id is required only when the subscriber row is shown. Focus
                    // moves to the empty field.
                    showError(
                            L10N.getTarget("messages/lbl_error"),
                            L10N.getTarget("messages/lbl_error_login_subscriber_id_empty", "Niste upisali ID korisnika!")
                    );
                    mSubscriberID.setFocusableInTouchMode(true);
                    mSubscriberID.requestFocus();

                    return;
                }

                // Reads the stored client UUID before identification or login. loginSuccess later
                // hashes it into the access token.
                Starter.readUUID();
                if (mOverlay == null) {
                    mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);
                }
                // The overlay stays up until a failure path hides it or proceed leaves the screen.
                showOverlay(App.getAppLogoDrawable());

                Log.d("Testing:", "Pass 3");
                // Without a session id the login request cannot be sent, so the client is
                // identified first and the login runs from the sync observer.
                if (AppData.sessionId == null) {

                    Log.d("Testing:", "sessionid is null");

                    // Start identification
                    Log.d("Testing", "LoginActivity / Starting client identification");

                    // Removes earlier observers so this attempt's observer is the only one, and
                    // one identification triggers exactly one executeLogin from here.
                    loginSync.removeAllObservers();
                    loginSync.recycle();
                    // The listener is captured so executeLogin's failure handlers can reattach it
                    // to the button and container.
                    final View.OnClickListener self = this;
                    loginSync.addObserver(new SynchronizationObserver() {
                        @Override
                        public void onSynced(Synchronizer synchronizer) {

                            Log.d("Testing", "LoginActivity / Client identified");
                            if(hideSubscriberId){
                                executeLogin(self, username, password, sID);
                            }
                            else{
                                // In subscriber mode the server username is username@subscriberId.
                                // For example, "anna" with id "1042" is sent as "anna@1042".
                                executeLogin(self, username + '@' + sID, password, sID);
                            }
                        }
                    });

                    // The observer above runs executeLogin when loginSync reports identification
                    // as synced.
                    Starter.identifyClientWithRetrofit();

                } else {

                    // Removes the listener from the tapped view to block repeated submissions
                    // while the request is running. executeLogin's failure handlers reattach it.
                    view.setOnClickListener(null);
                    if(hideSubscriberId){
                        executeLogin(this, username, password, sID);
                    }
                    else {
                        executeLogin(this, username + '@' + sID, password, sID);
                    }
                }
            }
        };

        // Taps on the whole container also start a login, so both views get the same listener.
        if (rlLogin != null) {
            rlLogin.setOnClickListener(loginListener);
            mLoginBtn.setOnClickListener(loginListener);
        }
        else {
            mLoginBtn.setOnClickListener(loginListener);
        }

        loginClickL = loginListener;

        // On a remember_me launch with extras and an online connection, only the logo is revealed.
        // onResume fills in the stored credentials.
        if(App.getStorage().readBoolean("remember_me", false) && extras != null && !extras.getBoolean("no_connection") && !connectionStatus[0].equals(Network.ConnectionStatus.NO_CONNECTION)){
            showLogoImageView();
        }

        webView = (WebView) findViewById(R.id.webView);
        webProgress = (ProgressBar) findViewById(R.id.webProgress);

        // Layouts without the embedded web view stop here. The forgot-password, register and
        // app_killed handling below only runs when it exists.
        if(webView == null)
            return ;

        webView = (WebView) findViewById(R.id.webView);

        // JavaScript and DOM storage are enabled so the portal pages can run in this web view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.clearHistory();
        webView.clearCache(true);

        // Shows the progress bar while a page loads and hides it when loading finishes.
        // bringToFront keeps the bar above the web view.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webProgress.setVisibility(View.VISIBLE);
                webProgress.bringToFront();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webProgress.setVisibility(View.GONE);
                webProgress.bringToFront();
            }
        });

        if(findViewById(R.id.btn_forgot_password) != null) {
            findViewById(R.id.btn_forgot_password).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The portal page opens inside this screen's web view. onBackKeyPressed hides
                    // it again.
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl("https://portal.example/#/password-recovery?layout=0&offer_native_apllication_installation=0");
                }
            });
        }

        if(findViewById(R.id.btnRegister) != null) {
            findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The registration page may rotate freely. onBackKeyPressed puts the
                    // orientation back to sensor landscape.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl("https://portal.example/#/register?layout=0&offer_native_apllication_installation=0");
                }
            });
        }

        // Set elsewhere when the app was killed. The session-expired warning is shown once and the
        // flag is cleared so it does not repeat.
        if(App.getStorage().readBoolean("app_killed",false)){
            showError(
                    L10N.getTarget("messages/lbl_warning"),
                    L10N.getTarget("messages/lbl_error_session_expired", "Vaša sesija je istekla. Molimo logirajte se ponovno.")

            );

            App.getStorage().storeBoolean("app_killed", false);
        }
    }

    /**
     * Registers the Facebook result callback once the SDK is initialized. Success hands the access
     * token to executeFacebookLogin. Cancel and error only hide the overlay that the button
     * showed.
     */
    private void setupFacebook(){

        FacebookSdk.sdkInitialize(getApplicationContext(), new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult result) {

                        Log.d("facebooklogin", "success");

                        executeFacebookLogin(result.getAccessToken().getToken());

                    }

                    @Override
                    public void onCancel() {

                        Log.d("facebooklogin", "cancel");

                        hideOverlay();
                    }

                    @Override
                    public void onError(final FacebookException exception) {

                        Log.d("facebooklogin", "error");

                        hideOverlay();
                    }
                });
            }
        });

        // The button shows the overlay first, then makes sure the SDK is initialized before
        // requesting the public_profile and email read permissions.
        findViewById(R.id.fb_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showOverlay(App.getAppLogoDrawable());

                FacebookSdk.sdkInitialize(getApplicationContext(), new FacebookSdk.InitializeCallback() {
                    @Override
                    public void onInitialized() {
                        LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
                    }
                });

            }
        });
    }

    /**
     * Facebook login returns through an activity result. Without forwarding to callbackManager,
     * the callback registered in setupFacebook would never run.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the overlay after 500 ms. new Handler() binds to the calling thread's Looper, so this
     * must be called on a thread that has one, such as the UI thread.
     */
    public void finishedStarter() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideOverlay();
            }
        }, 500);

    }

    /**
     * The overlay hide is scheduled whatever the outcome. Only on success is the subscriber field
     * reset to empty and editable, with focus running username, then subscriber id, then password,
     * and the stored subscriberId cleared. cleanData also wipes the stored UUID and AppData.UUID.
     */
    public void finishedStarter(boolean success, final boolean cleanData) {

        finishedStarter();

        if(!success) return ;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSubscriberID != null) {
                    mSubscriberID.setText("");
                    mSubscriberID.setNextFocusForwardId(R.id.password);
                    mSubscriberID.invalidate();
                    mSubscriberID.setEnabled(true);
                    mSubscriberID.requestLayout();
                }
                if (mUsernameBox != null) {
                    mUsernameBox.setNextFocusForwardId(R.id.subscriber_id);
                    mUsernameBox.invalidate();
                }
                App.getStorage().storeString("subscriberId",null);

                if (cleanData) {
                    Starter.storeUUID("");
                    AppData.UUID = null;
                }

            }
        });

    }

    /**
     * Sets the entered subscriber id on the login form
     *
     * @param sID Subscriber id to enter
     */
    public void setSubscriberID(final String sID) {
        // Under the JWT and CGT layouts the form fields were never assigned, so the call is
        // ignored.
        if(App.getLoginType() == App.LoginType.JWT || App.getLoginType() == App.LoginType.CGT)

            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.d("TestingLogin", "set sid");
                finishedStarter();

                // A null sID falls back to the stored ids, preferring subscriberId. For example,
                // subscriberId "" and externalId "E7" shows "E7" locked. Both empty leaves the
                // field blank and editable.
                if (sID == null) {

                    String subscriberId = App.getStorage().readString("subscriberId", "");
                    String eID = App.getStorage().readString("externalId", "");

                    if(subscriberId.isEmpty() && eID.isEmpty()) {
                        mSubscriberID.setText("");
                        mSubscriberID.setEnabled(true);
                    }
                    else {
                        mSubscriberID.setText(subscriberId.isEmpty() ? eID : subscriberId);
                        mSubscriberID.setEnabled(false);
                    }
                } else {
                    mSubscriberID.setText(sID);
                    mUsernameBox.setNextFocusForwardId(R.id.password);
                    mUsernameBox.invalidate();
                    mSubscriberID.setEnabled(false);
                    mSubscriberID.requestLayout();
                    ((TextView)findViewById(R.id.copyright)).setText(L10N.getTarget("login/lbl_copyright", "Home tv copyright"));
                }
            }
        });

    }

    /**
     * true swaps the subscriber row for the email field, so the login listener reads the email.
     * false shows the subscriber row again and hides the email field when it exists.
     */
    public void hideSubscriberId(final boolean _hide){

        if(App.getLoginType() == App.LoginType.JWT || App.getLoginType() == App.LoginType.CGT)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hideSubscriberId = _hide;

                if(_hide) {
                    subscriberIdLoginForm.setVisibility(View.GONE);
                    emailLoginForm.setVisibility(View.VISIBLE);
                    emailLoginForm.setNextFocusDownId(R.id.password);
                }
                else {
                    subscriberIdLoginForm.setVisibility(View.VISIBLE);

                    if(emailLoginForm != null) {
                        emailLoginForm.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {

        Log.e("HomeTV Login", "onResume");

        super.onResume();

        // Help and legal texts are reloaded from storage only when the in-memory copies are empty.
        if (TextUtils.isEmpty(AppData.helpData)) {
            AppData.helpData = App.getStorage().readString("help_data", null);
        }

        if (TextUtils.isEmpty(AppData.legalData)) {
            AppData.legalData = App.getStorage().readString("legal_data", null);
        }

        // An overlay still showing from creation is hidden when the screen becomes active.
        if(isOverlayVisible()) {
            hideOverlay();
        }

        // For remembered users the form is refilled. The username comes from App first and from
        // stored "last-username" when that is empty, and the password from storage.
        if(App.getStorage().readBoolean("remember_me",false)){
            String lastUsername = App.getSelf().getLastUsername();
            setLoginForm(
                    (lastUsername == null || lastUsername.isEmpty()) ? App.getStorage().readString("last-username", "") : lastUsername,
                    App.getStorage().readString("password", "")
            );
            setRememberMe(true);
        }

    }

    /**
     * Starts and setups the JWT login process
     */
    public void checkJWTLogin() {

        rlLogin = (RelativeLayout) findViewById(R.id.rl_login);
        jwtLoginBtn = (Button) findViewById(R.id.jwt_login_btn);
        mJWTLoginIntro = (LinearLayout) findViewById(R.id.jwt_login_intro);
        final View.OnClickListener loginListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                if (sInstance == null) {
                    // The fallback is this instance, so the click still works after sInstance has
                    // been cleared.
                    sInstance = getSelfInstance();
                }

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                sInstance.runJWTLogin();
            }
        };

        if (rlLogin != null) {
            rlLogin.setOnClickListener(loginListener);
            jwtLoginBtn.setOnClickListener(loginListener);
        }
        else {
            jwtLoginBtn.setOnClickListener(loginListener);
        }
        // if we already have the jwt token
        if(AppData.subscriberID != null)
        {
            executeJWTLogin("");
        }
        else
        {
            mJWTLoginIntro.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Starts login process for user with JWT token
     *
     * @param jwtToken user JWT token.
     */
    public void executeJWTLogin(final String jwtToken) {
        // Success goes through loginSuccess with no credentials or subscriber id. The
        // logged_with_jwt flag is stored after loginSuccess has already called proceed.
        SpectarRestClient.User.JWTLogin(AppData.sessionId, jwtToken, new XMLResponseHandler<LoginResponse>(LoginResponse.class) {
            @Override
            public void onSuccessWithData(final LoginResponse login) {

                Log.d("jwt-login", "success");

                loginSuccess(login, null, null, null);
                App.getStorage().storeBoolean("logged_with_jwt", true);

            }

            @Override
            public void onSuccessWithError(String message, int failureCode) {

                Log.d("jwt-login", "success error");

                // The server's message is shown under a generic error title once the overlay is
                // gone.
                hideOverlay();

                showError(
                        L10N.getTarget("messages/lbl_error"),
                        message
                );
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onFailure(final Throwable error, final String content) {

                hideOverlay();

                // Failures without a message only hide the overlay. Other failures are parsed
                // below.
                if (failureHasNoMessage(content)) {
                    return;
                }

                Serializer s = new Persister();
                ErrorResponse r = null;
                try {
                    r = s.read(ErrorResponse.class, content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts login process for user with CGT token
     */
    public void checkCGTLogin() {

        // Goes through the static instance, which may be a different LoginActivity than this one.
        // Nothing happens when no instance is live.
        if (sInstance != null) {
            sInstance.runCGTLogin();
        }
    }

    /**
     * Starts login process for user with CGT token
     */
    public void executeCGTLogin(final String username, final String password) {

        // Forces remember-me, so loginSuccess stores the username and password given by the CGT
        // page.
        setRememberMe(true);
        SpectarRestClient.User.login(AppData.sessionId, username, password, new XMLResponseHandler<LoginResponse>(LoginResponse.class) {
            @Override
            public void onSuccessWithData(final LoginResponse login) {

                Log.d("cgt-login", "success");

                loginSuccess(login, username, password, null);
                App.getStorage().storeBoolean("logged_with_cgt", true);
            }

            @Override
            public void onSuccessWithError(String message, int failureCode) {

                Log.d("cgt-login", "success error");

                hideOverlay();
                // The interface is shown again so the user can retry after the web login hid it.
                hideInterFace(false);

                showError(
                        L10N.getTarget("messages/lbl_error"),
                        message
                );
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onFailure(final Throwable error, final String content) {

                hideOverlay();
                hideInterFace(false);

                if (failureHasNoMessage(content)) {
                    return;
                }

                Serializer s = new Persister();
                ErrorResponse r = null;
                try {
                    r = s.read(ErrorResponse.class, content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same handling as executeJWTLogin, with the Facebook access token as the credential.
     * logged_with_facebook is set only on success.
     */
    public void executeFacebookLogin(final String token) {

        SpectarRestClient.User.facebookLogin(AppData.sessionId, token, new XMLResponseHandler<LoginResponse>(LoginResponse.class) {
            @Override
            public void onSuccessWithData(final LoginResponse login) {

                Log.d("facebooklogin", "success");

                loginSuccess(login, null, null, null);
                App.getStorage().storeBoolean("logged_with_facebook", true);
            }

            @Override
            public void onSuccessWithError(String message, int failureCode) {

                Log.d("facebooklogin", "success error");

                hideOverlay();

                showError(
                        L10N.getTarget("messages/lbl_error"),
                        message
                );
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onFailure(final Throwable error, final String content) {

                hideOverlay();

                if (failureHasNoMessage(content)) {
                    return;
                }

                Serializer s = new Persister();
                ErrorResponse r = null;
                try {
                    r = s.read(ErrorResponse.class, content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends the form credentials with the current session id. Success goes to loginSuccess. Each
     * failure path reattaches self to the login button and container, because the listener may
     * have detached itself on submit.
     */
    public void executeLogin(final View.OnClickListener self, final String username, final String password, final String subscriberId) {

        Log.e("Testing", "LoginActivity / Starting login execute");

        SpectarRestClient.User.login(AppData.sessionId, username, password, new XMLResponseHandler<LoginResponse>(LoginResponse.class) {
            @Override
            public void onSuccessWithData(final LoginResponse login) {
                loginSuccess(login, username, password, subscriberId);
            }

            // Shows the interface again, then either reports no internet or offers a retry dialog.
            // It needs a current activity to host the dialog and does nothing without one.
            public void handleError(){

                hideInterFace(false);

                final BaseActivity currentActivity = App.getCurrentActivity();

                if(currentActivity == null)return;

                // When offline, the no-connection error and the logo replace the retry dialog.
                if(!Utilities.isNetworkAvailable(getBaseContext())){

                    showError(
                            L10N.getTarget("messages/lbl_error"),
                            L10N.getTarget("messages/lbl_error_no_internet_connection")
                    );
                    showLogoImageView();

                    return;
                }

                currentActivity.showYesNo(L10N.getTarget("messages/lbl_error"), L10N.getTarget("messages/lbl_error_login_content", "Došlo je do greške prilikom prijave!"),
                        L10N.getTarget("messages/lbl_try_again"), L10N.getTarget("messages/lbl_cancel"), new PopupCallback() {
                    @Override
                    public void onSuccess() {
                        // Try again shows the overlay again and resends the same login request.
                        // Cancel only logs.
                        showOverlay(App.getAppLogoDrawable());
                        handler.resendRequest();
                    }

                    @Override
                    public void onFailure() {

                        Log.d("Testing login", "login failure");
                    }
                });

            }

            @Override
            public void onFailure(final Throwable error, final String content) {

                Log.d("Testing login", content);
                Log.d("Testing login", "Error code" + error.toString());

                // Only failures whose content carries no message are reported to the server,
                // re-enable the button, and open handleError. Other failures take none of these
                // steps.
                if (failureHasNoMessage(content)) {

                    SpectarRestClient.Error.reportException(
                            null,
                            SpectarRestClient.Error.Level.ERR,
                            "Error during login: " + content,
                            Utilities.getStackTrace(),
                            null
                    );

                    Log.d("Login", "Error logging in: " + error.toString());
                    Log.d("Login", "Server responded with: " + content);

                    if (rlLogin != null) {
                        rlLogin.setOnClickListener(self);
                        mLoginBtn.setOnClickListener(self);
                    }
                    else {
                        mLoginBtn.setOnClickListener(self);
                    }

                    handleError();
                }
            }

            @Override
            public void onSuccessWithError(String message, int failureCode) {

                Log.d("Testing login", "Error logging in: " + message);
                Log.d("Testing login", "Status:" + failureCode);

                // Restores the listener so the user can correct the input and submit again, then
                // shows the server's message.
                if (rlLogin != null) {
                    rlLogin.setOnClickListener(self);
                    mLoginBtn.setOnClickListener(self);
                }
                else {
                    mLoginBtn.setOnClickListener(self);
                }

                Utilities.showErrorMessage(message);
            }
        });
    }

    /**
     * Applies a login response. It sets branding and service flags, derives and stores the tokens,
     * saves the remember-me choice and user fields, starts an asynchronous profile request, and
     * leaves through proceed without waiting for the profile.
     */
    private void loginSuccess(final LoginResponse login, final String username, final String password, final String subscriberId) {

        Log.d("Testing login", "LoginActivity / User successfully logged in");
        Log.d("Testing login", "User successfully logged in...");

        // Branding is replaced only when the response carries one. checkResources runs on the new
        // branding.
        if (login.appBranding != null) {

            Log.e("HomeTV Login", "Login Application branding obtained");

            AppData.appBranding = login.appBranding;
            AppData.appBranding.checkResources();
        }

        Log.d("Testing login", String.valueOf(login.services));

        final KeyValueStorage storage = App.getStorage();

        // Each service flag present in the response is parsed as an integer, where nonzero means
        // enabled: "1" gives true and "0" gives false. Flags missing from the response keep their
        // previous AppData values. A non-numeric value makes Integer.parseInt throw.
        if (login.services != null) {
            if(login.services.adds != null) {
                AppData._adds = Integer.parseInt(login.services.adds) != 0;
            }

            if(login.services.affiliates != null) {
                AppData._affiliates = Integer.parseInt(login.services.affiliates) != 0;
            }

            if(login.services.catchupTV != null) {
                AppData._catchupTV = Integer.parseInt(login.services.catchupTV) != 0;
            }

            if(login.services.clientApi != null) {
                AppData._clientApi = Integer.parseInt(login.services.clientApi) != 0;
            }

            if(login.services.cms != null) {
                AppData._cms = Integer.parseInt(login.services.cms) != 0;
            }

            if(login.services.epg != null) {
                AppData._epg = Integer.parseInt(login.services.epg) != 0;
            }

            if(login.services.geoLock != null) {
                AppData._geoLock = Integer.parseInt(login.services.geoLock) != 0;
            }

            if(login.services.linearChannel != null) {
                AppData._linearChannel = Integer.parseInt(login.services.linearChannel) != 0;
            }

            if(login.services.localization != null) {
                AppData._localization = Integer.parseInt(login.services.localization) != 0;
            }

            if(login.services.notifications != null) {
                AppData._notifications = Integer.parseInt(login.services.notifications) != 0;
            }

            if(login.services.parentalControll != null) {
                AppData._parental_control = Integer.parseInt(login.services.parentalControll) != 0;
            }

            if(login.services.playlist != null) {
                AppData._playlist = Integer.parseInt(login.services.playlist) != 0;
            }

            if(login.services.pushNotifications != null) {
                AppData._pushNotifications = Integer.parseInt(login.services.pushNotifications) != 0;
            }

            if(login.services.secureStreaming != null) {
                AppData._secureStreaming = Integer.parseInt(login.services.secureStreaming) != 0;
            }

            if(login.services.selfCarePortal != null) {
                AppData._selfCarePortal = Integer.parseInt(login.services.selfCarePortal) != 0;
            }

            if(login.services.statistics != null) {
                AppData._statistics = Integer.parseInt(login.services.statistics) != 0;
            }

            if(login.services.subscribers != null) {
                AppData._subscribers = Integer.parseInt(login.services.subscribers) != 0;
            }

            if(login.services.vod != null) {
                AppData._vod = Integer.parseInt(login.services.vod) != 0;
            }

            if(login.services.watchFolder != null) {
                AppData._watch_folder = Integer.parseInt(login.services.watchFolder) != 0;
            }

            if(login.services.webcast != null) {
                AppData._webcast = Integer.parseInt(login.services.webcast) != 0;
            }

            if(login.services.vodCatalog != null) {
                AppData._vod_catalog = Integer.parseInt(login.services.vodCatalog) != 0;
            }

            if(login.services.dailymotionSync != null) {
                AppData._dailymotion_sync = Integer.parseInt(login.services.dailymotionSync) != 0;
            }

            if(login.services.youtube_sync != null) {
                AppData._youtube_sync = Integer.parseInt(login.services.youtube_sync) != 0;
            }

            // App keeps its own copies of the VOD, catch-up and EPG flags, so they are refreshed
            // from the values just parsed.
            App.vodActive = AppData._vod;
            App.catchupActive = AppData._catchupTV;
            App.epgActive = AppData._epg;
        }

        // For token and Facebook logins under layouts without the box, the last username is left
        // unchanged.
        if (mUsernameBox != null) {
            App.getSelf().setLastUsername(mUsernameBox.getText().toString());
        }
        AppData.sessionToken = login.sessionToken;
        AppData.streamingToken = login.streamingToken;

        if (login.drm != null) {
            AppData.widevineLicenceUrl = login.drm.widevine_la_url;
        }

        // The access token is a SHA-1 hash built from the UUID and the new session token. It must
        // come after sessionToken is assigned above, and it changes whenever either input changes.
        AppData.accessToken = Utilities.hashWith("SHA-1", AppData.UUID, AppData.sessionToken);

        if (DataLoginHelper.doesDataExist) {
            DataLoginHelper.saveData(AppData.accessToken);
        }

        // profileId is set before AppData.store, so the persisted data includes it.
        AppData.profileId = String.valueOf(login.id);
        AppData.store();

        // Attaches the session identifiers to crash reports so crashes after login can be matched
        // to the session.
        Crashlytics.setString("UUID", AppData.UUID);
        Crashlytics.setString("ProfileID", AppData.profileId);
        Crashlytics.setString("SubscriberID", AppData.subscriberID);
        Crashlytics.setString("SessionID", AppData.sessionId);

        // Requires cbRememberMe in the current layout. findViewById would return null without it.
        CheckBox box = (CheckBox) LoginActivity.this.findViewById(R.id.cbRememberMe);

        // When the box is checked, the credentials given to this method are stored. For JWT and
        // Facebook logins they are null.
        if(box.isChecked()) {
            //remember me checked, was clicked and user is logged in, store username and password

            //setup boolean true
            App.keepUserLoggedIn = true;

            App.getStorage().storeBoolean("remember_me", true);
            App.getStorage().storeString("username", username);
            App.getStorage().storeString("password", password);

            if(hideSubscriberId) {
                App.getStorage().storeString("emailusername", username);
            }
        } else {
            App.getStorage().storeBoolean("remember_me", false);
        }

        // Store data which is not required to be shown under settings.
        storage.storeBoolean("data3g", login.use3g.value);
        // Whether mobile-data use is read-only is stored next to the value set above.
        storage.storeBoolean("data3g_readonly", login.use3g.isReadOnly);
        storage.storeString("pin", login.pin);
        storage.storeString("name", login.firstName);
        storage.storeString("surname", login.lastName);
        storage.storeString("email", login.email);
        storage.storeString("userRating", login.rating);
        // The rating is both stored and applied to JustData in memory, so code reading either
        // source gets the value right away.
        JustData.setRatingInt(login.rating);
        // A new login requires the PIN to be entered again.
        storage.storeBoolean("pinEntered", false);
        JustData.pinEntered = false;
        storage.storeString("pin", login.pin);
        JustData.pin = login.pin;
        // For token and Facebook logins this stores null. The profile response below overwrites
        // the key when it arrives.
        storage.storeString("subscriberId", subscriberId);
        storage.storeBoolean("hidePrograms", login.hidePrograms());
        JustData.setHidePrograms(login.hidePrograms());

        Log.d("Testing", "LoginActivity / Stored user data");

        // Obtain user profile
        Log.d("Testing", "LoginActivity / Starting getting user profile.");
        // Runs asynchronously, and proceed is called before it finishes. The profile values below
        // therefore reach storage after the next screen has started.
        SpectarRestClient.User.profile(AppData.sessionId, AppData.accessToken, new XMLResponseHandler<ProfileResponse>(ProfileResponse.class) {
            @Override
            public void onFailure(final Throwable error, final String content) {
                Log.e("RestClient", "Error obtaining profile info: " + error);
                Log.e("RestClient", "Server responded with: " + content);
            }

            @Override
            public void onSuccessWithData(ProfileResponse profileResponse) {
                Log.d("RememberMe", "LoginActivity / Got user profile " + profileResponse.subscriberId + " " + profileResponse.subscriptionExpirationDate + " " + profileResponse.activeDevices + " " + profileResponse.rating);
                storage.storeString("subscriptionExpirationDate", profileResponse.subscriptionExpirationDate);
                if (profileResponse.profileUpdateDate != null) {
                    // Stored as epoch milliseconds, and only when the profile carries a date.
                    storage.storeLong("profileUpdatedAt", profileResponse.profileUpdateDate.getTime());
                }
                storage.storeString("maxAllowedDevices", profileResponse.maxAllowedDevices);
                storage.storeString("activeDevices", profileResponse.activeDevices);
                storage.storeString("ratingType", profileResponse.ratingType);
                storage.storeString("rating", profileResponse.rating);
                storage.storeString("userRating", profileResponse.rating);
                JustData.setRating(profileResponse.rating);
                JustData.setRatingInt(profileResponse.rating);
                storage.storeString("subscriberId", profileResponse.subscriberId);
                // A second write to the same key, so subscriberId ends up holding the external id.
                storage.storeString("subscriberId", profileResponse.externalId);
                storage.storeString("externalId", profileResponse.externalId);
                storage.storeString("username", profileResponse.username);
                storage.storeString("pin", profileResponse.pin);
                JustData.pin = profileResponse.pin;
                storage.storeString("purchasePin", profileResponse.purchasePin);
                JustData.purchasePin = profileResponse.purchasePin;
                storage.storeString("app-lang", profileResponse.activeLanuage);
                storage.storeBoolean("forceFullscreen", profileResponse.forceFullscreen());
                storage.storeBoolean("pushNotifications", profileResponse.forcePushNotifications());

                // Filters are set up from the profile before the language is selected.
                FiltersHelper.setupFilters(profileResponse.activeFilters);

                storage.storeBoolean("hidePrograms", profileResponse.hidePrograms());
                JustData.setHidePrograms(profileResponse.hidePrograms());

                // Falls back to "en" when the profile has no active language.
                L10N.selectLanguage(profileResponse.activeLanuage != null ? profileResponse.activeLanuage : "en");
                Log.d("filters","got and setuped filters: " + profileResponse.activeFilters);
                SpectarData.packages = profileResponse.packages;
            }

            @Override
            public void onSuccessWithError(String message, int status) {
                Log.e("RestClient", "RememberMe: " + message);
            }
        });

        // Go on to the next screen
        proceed();
    }

    /**
     * Method that shows the client app version next to label specified by id "ver_box"
     * on the bottom area of the view.
     */
    private void echoVersionData() {
        // Layouts without the ver_box label skip the version text.
        TextView TV_versionData = (TextView) findViewById(R.id.ver_box);
        if(TV_versionData == null) return;
        TV_versionData.setText("(ver: " + App.getVersion() + ")");
    }

    @Override
    protected void onDestroy(){
        // Resets the static state, so a later login screen starts outside logout mode and getSelf
        // returns null until the next onCreate.
        calledFromLogout = false;
        sInstance = null;
        super.onDestroy();
    }

    @Override
    public boolean onBackKeyPressed() {
        // While the portal web view is showing, Back closes it: landscape is restored, an empty
        // URL is loaded to clear the page, and the progress bar is hidden. Otherwise Back finishes
        // this screen. Both cases consume the key.
        if(webView != null && webView.getVisibility() == View.VISIBLE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            webView.setVisibility(View.GONE);
            webView.loadUrl("");
            webProgress.setVisibility(View.GONE);
            return true;
        } else {
            this.finish();
            return true;
        }
    }

    /**
     * Getter for sInstance
     * @return Instance of LoginActivity
     */
    public static LoginActivity getSelf() {
        // Null after onDestroy or before any onCreate, so callers must check the result.
        return sInstance;
    }

    /**
     * Returns this activity instance
     * @return Instance of LoginActivity
     */
    private LoginActivity getSelfInstance() {
        // Used from the JWT click listener, where this would refer to the anonymous listener, to
        // get this activity instance.
        return this;
    }

}
