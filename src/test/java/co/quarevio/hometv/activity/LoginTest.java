package co.quarevio.hometv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.JustData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.views.CGTWebViewJSInterface;
import co.quarevio.hometv.views.JWTWebViewJSInterface;
import co.quarevio.hometv.widget.SpectarData;
import co.quarevio.standin.StandInServer;

import com.facebook.AccessToken;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Host host;

    /**
     * Each test gets a new Host and a server reset, so config changes, stored logins and the guide
     * shift made by another test do not carry over.
     */
    @Before
    public void setUp() {
        host = new Host(false);
        host.server.reset();
    }

    /** Starts the app from the launcher (flavour settings as key, value pairs) and waits until identify is done. */
    private LoginActivity start(String... flavor) {
        for (int i = 0; i < flavor.length; i += 2) {
            Host.setFlavor(flavor[i], flavor[i + 1]);
        }
        // Fails with the screens seen so far if Login is not reached within 20 s of host time.
        LoginActivity login = host.launch().runUntil(LoginActivity.class, 20000);
        assertNotNull(host.screens.toString(), login);
        // Identify fills the session id. This waits up to 200 × 50 ms for it, then 500 ms more for
        // the screen to apply what identify returned. The wait is not asserted, so a start without
        // identify still goes on.
        for (int i = 0; i < 200 && AppData.sessionId == null; i++) {
            host.run(50);
        }
        host.run(500);
        return login;
    }

    /**
     * Fills only username and password. The subscriber field keeps what identify put there, so
     * callers that need another subscriber set it first.
     */
    private HomeActivity logIn(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        HomeActivity home = host.runUntil(HomeActivity.class, 20000);
        assertNotNull(host.screens.toString(), home);
        return home;
    }

    /** The message of the popup in front, or null. */
    private String popup() {
        // Assumes the screen in front is a BaseActivity. Null means no popup is open.
        View popup = ((BaseActivity) host.current()).getActivePopup();
        return popup == null ? null : ((TextView) popup.findViewById(R.id.popup_error)).getText().toString();
    }

    /**
     * Throws if no popup is open. The 300 ms let the popup's closing and whatever the button
     * starts run.
     */
    private void answer(int button) {
        ((BaseActivity) host.current()).getActivePopup().findViewById(button).performClick();
        host.run(300);
    }

    /** Ends every activity, as when the app is swiped away, so that the next launch is a fresh start. */
    private void closeApp() {
        // Finishes every activity the host created, including ones already finished.
        for (int i = 0; i < host.controllers.size(); i++) {
            host.controllers.get(i).get().finish();
        }
        host.run(200);
        // The static session id outlives the finished activities. It is cleared so the next launch
        // is not taken for one that already identified.
        AppData.sessionId = null;
    }

    /** Starts the app again for a remembered user whose silent login the server refuses: its message, then Login. */
    private void refusedAtTheNextStart(String message) {
        // A remembered user must pass through RememberMe. Its message may come only after the
        // silent login is answered, so this polls up to 100 × 100 ms.
        host.launch().runUntil(RememberMeActivity.class, 20000);
        for (int i = 0; i < 100 && popup() == null; i++) {
            host.run(100);
        }
        assertEquals(message, popup());
        // Cancel is the answer that leads to the Login screen.
        answer(R.id.popup_cancel);
        assertNotNull(host.screens.toString(), host.runUntil(LoginActivity.class, 20000));
    }

    private void setNetwork(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Down still broadcasts Wi-Fi info, marked DISCONNECTED, while the active network becomes
        // null, so both the broadcast and a query of the manager report no connection.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, up,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(up ? wifi : null);
        // Changing the shadow alone notifies nobody. The broadcast is what the app's receivers
        // react to.
        Host.deliver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        host.run(500);
    }

    @Test
    public void logInWithUsernameSubscriberIdAndPassword() {
        LoginActivity login = start();
        EditText subscriber = login.findViewById(R.id.subscriber_id);
        // The subscriber id comes from identify, and the field is locked while the server does not
        // allow other subscribers.
        assertEquals("1001", subscriber.getText().toString());
        assertFalse(subscriber.isEnabled());
        logIn(login, "demo", "demo123");
        assertEquals("1", AppData.profileId);
    }

    @Test
    public void logInWithEmailWhenIdentifyHidesTheSubscriberId() {
        // setConfig returns the former value, which the finally block puts back even when an
        // assertion fails.
        String before = host.server.setConfig("hide_login_subscriber_id", "1");
        try {
            LoginActivity login = start();
            assertEquals(View.GONE, login.findViewById(R.id.user_subscriber_container).getVisibility());
            assertEquals(View.VISIBLE, login.findViewById(R.id.email).getVisibility());
            ((EditText) login.findViewById(R.id.password)).setText("demo123");
            login.findViewById(R.id.btn_login).performClick();
            host.run(300);
            // With the subscriber fields hidden, an empty email is refused on the device before
            // any request.
            assertEquals("Niste upisali Email!", popup());
            answer(R.id.popup_cancel);
            ((EditText) login.findViewById(R.id.email)).setText("ana@example.invalid");
            login.findViewById(R.id.btn_login).performClick();
            assertNotNull(host.screens.toString(), host.runUntil(HomeActivity.class, 20000));
            assertEquals("1", AppData.profileId);
        } finally {
            host.server.setConfig("hide_login_subscriber_id", before);
        }
    }

    @Test
    public void emptyFieldsAndAWrongPasswordShowTheirMessagesAndKeepTheLoginScreen() {
        // Makes the subscriber field editable, so the empty-subscriber check can be reached.
        String before = host.server.setConfig("allow_any_subscriber_login", "1");
        try {
            LoginActivity login = start();
            EditText subscriber = login.findViewById(R.id.subscriber_id);
            assertTrue(subscriber.isEnabled());
            // Rows are username, subscriber id, password and expected message. Their order follows
            // the order of the checks: profile, password, subscriber id, and only then the
            // server's answer.
            String[][] steps = {{"", "", "", "Niste upisali profil"}, {"demo", "", "", "Molimo upišite lozinku"},
                    {"demo", "", "demo123", "Niste upisali ID korisnika!"},
                    {"demo", "1001", "wrong", "Wrong username or password."}};
            for (String[] step : steps) {
                ((EditText) login.findViewById(R.id.username)).setText(step[0]);
                subscriber.setText(step[1]);
                ((EditText) login.findViewById(R.id.password)).setText(step[2]);
                login.findViewById(R.id.btn_login).performClick();
                // Long enough for the server's refusal in the last row. The device-side checks
                // need less.
                host.run(1500);
                assertEquals(step[3], popup());
                answer(R.id.popup_cancel);
                assertSame(login, host.current());
            }
            // None of the failed attempts may leave a token behind.
            assertEquals(null, AppData.accessToken);
        } finally {
            host.server.setConfig("allow_any_subscriber_login", before);
        }
    }

    @Test
    public void rememberMeLogsInSilentlyAtTheNextStartAndARefusedLoginReturnsToTheLoginScreen() {
        LoginActivity login = start();
        login.findViewById(R.id.cbRememberMe).performClick();
        logIn(login, "demo", "demo123");
        host.run(1000);

        closeApp();
        // Only screens from the new launch count for the check that Login was skipped.
        host.screens.clear();
        host.launch();
        assertNotNull(host.screens.toString(), host.runUntil(HomeActivity.class, 20000));
        assertFalse(host.screens.toString(), host.screens.toString().contains("LoginActivity"));
        // The screen before Home must have been RememberMe, which did the silent login.
        assertTrue(host.controllers.get(host.controllers.size() - 2).get() instanceof RememberMeActivity);

        // the password was changed elsewhere: the silent login is refused
        closeApp();
        // The silent login sends the stored password, so overwriting it makes the server refuse.
        App.getStorage().storeString("password", "changed-elsewhere");
        refusedAtTheNextStart("Wrong username or password.");
    }

    @Test
    public void jwtWebLoginFinishesWithTheTokenThePageHandsBack() {
        // a JWT deployment's identify names no subscriber, so the app offers the web login
        String before = host.server.setConfig("subscriber_id", null);
        try {
            LoginActivity login = start("login_type", "JWT");
            assertEquals(View.VISIBLE, login.findViewById(R.id.jwt_login_intro).getVisibility());
            login.findViewById(R.id.jwt_login_btn).performClick();
            WebView page = login.findViewById(R.id.jwt_login_web_view);
            // The page is opened with the device id, so the server can tie the web login to this
            // device.
            assertEquals(App.getFlavorSetting("jwtLoginBaseUrl") + "?device_type=mobile&trigger=init&device_id="
                    + App.getDeviceUUID(), shadowOf(page).getLastLoadedUrl());
            ((JWTWebViewJSInterface) shadowOf(page).getJavascriptInterface("JWT")).callback("jwt-of-demo", "success");
            assertNotNull(host.screens.toString(), host.runUntil(HomeActivity.class, 20000));
            assertEquals("1", AppData.profileId);
        } finally {
            host.server.setConfig("subscriber_id", before);
        }
    }

    @Test
    public void cgtWebLoginLogsInWithTheCredentialsThePageHandsBack() {
        LoginActivity login = start("login_type", "CGT");
        WebView page = login.findViewById(R.id.cgt_login_web_view);
        // Unlike JWT, the CGT page is loaded at once, without a button.
        assertEquals(App.getFlavorSetting("cgtLoginBaseUrl") + "?device_id=" + App.getDeviceUUID() + "&device_type=mobile",
                shadowOf(page).getLastLoadedUrl());
        CGTWebViewJSInterface cgt = (CGTWebViewJSInterface) shadowOf(page).getJavascriptInterface("CGT");
        // a wrong password: the server's message, and the page is back for another try
        cgt.callback("demo@1001", "wrong");
        host.run(1500);
        // host.screen() joins the visible texts with " | ", so the bars make this match the whole
        // message.
        assertTrue(host.screen(), host.screen().contains("| Wrong username or password. |"));
        // The refused login leaves the page in place for another try.
        assertTrue(page.isShown());
        answer(R.id.popup_cancel);
        cgt.callback("demo@1001", "demo123");
        assertNotNull(host.screens.toString(), host.runUntil(HomeActivity.class, 20000));
        // The checkbox was never touched: a CGT login stores remember_me by itself.
        assertTrue(App.getStorage().readBoolean("remember_me", false));
    }

    @Test
    public void facebookLoginButtonLogsInWithTheFacebookTokenAndARefusalShowsTheServersMessage() {
        LoginActivity login = start("login_type", "FACEBOOK");
        // The button's login uses the current Facebook token, so it is set before the click.
        AccessToken.setCurrentAccessToken(new AccessToken("facebook-token-of-demo"));
        try {
            // the server knows no user for the token: its message, and the user can try again
            host.server.setConfig("social_login_user", "nobody");
            login.findViewById(R.id.fb_login).performClick();
            host.run(1500);
            assertEquals("Wrong username or password.", popup());
            answer(R.id.popup_cancel);
            assertSame(login, host.current());
            host.server.setConfig("social_login_user", "demo");
            // Remember-me is needed for the silent login at the next start below.
            login.findViewById(R.id.cbRememberMe).performClick();
            login.findViewById(R.id.fb_login).performClick();
            assertNotNull(host.screens.toString(), host.runUntil(HomeActivity.class, 20000));
            assertTrue(App.getStorage().readBoolean("logged_with_facebook", false));

            // remembered, the next start logs in with the token; refused, it shows the message and goes to Login
            host.run(1000);
            closeApp();
            host.server.setConfig("social_login_user", "nobody");
            refusedAtTheNextStart("Wrong username or password.");
        } finally {
            // The current token is static and would leak into the next test.
            AccessToken.setCurrentAccessToken(null);
            host.server.setConfig("social_login_user", "demo");
        }
    }

    @Test
    public void aRememberedFacebookLoginWhoseTokenIsGoneReturnsToTheLoginScreen() {
        LoginActivity login = start("login_type", "FACEBOOK");
        AccessToken.setCurrentAccessToken(new AccessToken("facebook-token-of-demo"));
        try {
            login.findViewById(R.id.cbRememberMe).performClick();
            login.findViewById(R.id.fb_login).performClick();
            assertNotNull(host.screens.toString(), host.runUntil(HomeActivity.class, 20000));
            host.run(1000);
            closeApp();
            // the Facebook session ended before the next start: the silent login has no token, and goes to Login
            AccessToken.setCurrentAccessToken(null);
            // Without a token the silent login fails before reaching the server, with this
            // device-side message.
            refusedAtTheNextStart("Username or password missing.");
        } finally {
            AccessToken.setCurrentAccessToken(null);
        }
    }

    @Test
    public void forgotPasswordOpensTheRecoveryPageInPlaceAndBackClosesIt() {
        LoginActivity login = start();
        login.findViewById(R.id.btn_forgot_password).performClick();
        WebView web = login.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("https://portal.example/#/password-recovery?layout=0&offer_native_apllication_installation=0",
                shadowOf(web).getLastLoadedUrl());
        // Back closes the recovery page in place; the Login activity must not finish.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, web.getVisibility());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginHydratesTheProfile() {
        String before = host.server.setConfig("allow_any_subscriber_login", "1");
        try {
            LoginActivity login = start();
            ((EditText) login.findViewById(R.id.subscriber_id)).setText("1002");
            logIn(login, "ivan", "ivan456");
            // The profile is fetched after Home opens, so this polls up to 100 × 50 ms for its
            // first stored value.
            for (int i = 0; i < 100 && App.getStorage().readString("externalId", null) == null; i++) {
                host.run(50);
            }
            assertEquals("EXT-1002", App.getStorage().readString("externalId", null));
            assertEquals("2027-06-30 23:59:59", App.getStorage().readString("subscriptionExpirationDate", null));
            assertEquals("2", App.getStorage().readString("maxAllowedDevices", null));
            assertEquals("1111", JustData.purchasePin);
            assertEquals("4321", JustData.pin);
            assertEquals("en", App.getStorage().readString("app-lang", null));
            assertTrue(App.getStorage().readBoolean("forceFullscreen", false));
            assertTrue(App.getStorage().readBoolean("pushNotifications", false));
            assertTrue(App.getStorage().readBoolean("hidePrograms", false));
            // The profile's packages land in SpectarData as well as in storage.
            assertEquals(1, SpectarData.packages.size());
        } finally {
            host.server.setConfig("allow_any_subscriber_login", before);
        }
    }

    @Test
    public void logOutFromTheMenuAndFromTheSettings() {
        HomeActivity home = logIn(start(), "demo", "demo123");
        host.run(1000);
        home.findViewById(R.id.menu_logout_btn).performClick();
        host.run(300);
        // Enter confirms the logout question.
        answer(R.id.popup_enter);
        LoginActivity login = host.runUntil(LoginActivity.class, 20000);
        assertNotNull(host.screens.toString(), login);
        assertEquals(null, AppData.accessToken);

        // Back at Login, identify runs again, so this waits as start() does before logging in
        // again.
        for (int i = 0; i < 200 && AppData.sessionId == null; i++) {
            host.run(50);
        }
        host.run(500);
        home = logIn(login, "demo", "demo123");
        host.run(1000);
        // The user button opens the settings, which have their own logout.
        home.findViewById(R.id.menu_user_btn).performClick();
        co.quarevio.hometv.davor.settings.MainActivity settings =
                host.runUntil(co.quarevio.hometv.davor.settings.MainActivity.class, 20000);
        assertNotNull(host.screens.toString(), settings);
        host.run(500);
        settings.findViewById(R.id.btn_logout).performClick();
        assertNotNull(host.screens.toString(), host.runUntil(LoginActivity.class, 20000));
        assertEquals(null, AppData.accessToken);
    }

    @Test
    public void losingTheNetworkSendsTheUserBackToTheLoginScreen() {
        logIn(start(), "demo", "demo123");
        host.run(1000);
        try {
            setNetwork(false);
            LoginActivity login = host.runUntil(LoginActivity.class, 20000);
            assertNotNull(host.screens.toString(), login);
            host.run(500);
            assertTrue(host.screen(), host.screen().contains(
                    co.quarevio.hometv.L10N.getTarget("messages/lbl_error_no_internet_connection")));
        } finally {
            // Runs even when an assertion fails, so the later steps and the next test start with
            // Wi-Fi.
            setNetwork(true);
        }
    }

    @Test
    public void aChangeToMobileDataKeepsTheUserWhereHeWas() {
        LoginActivity login = start();
        // Wi-Fi first, so the change below is from Wi-Fi to mobile data, not from no network.
        setNetwork(true);
        HomeActivity home = logIn(login, "demo", "demo123");
        host.run(1000);
        try {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf(cm).setActiveNetworkInfo(mobile);
            Host.deliver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile));
            host.run(1000);
            // A connection that stays up, on another type, must not send the user anywhere.
            assertSame(host.screens.toString(), home, host.current());
        } finally {
            setNetwork(true);
        }
    }

    @Test
    public void aStartWithoutNetworkShowsTheNoInternetMessage() {
        try {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network before the launch, so identify and the first screen see it
            // missing.
            shadowOf(cm).setActiveNetworkInfo(null);
            LoginActivity login = host.launch().runUntil(LoginActivity.class, 20000);
            assertNotNull(host.screens.toString(), login);
            host.run(500);
            assertTrue(host.screen(), host.screen().contains(" | " + co.quarevio.hometv.L10N.getTarget(
                    "messages/lbl_error_no_internet_connection") + " |"));
            // The message is shown over the Login screen, not instead of it.
            assertTrue(host.screen(), login.findViewById(R.id.btn_login).isShown());
            // once it is closed, the next message shows
            answer(R.id.popup_cancel);
            login.findViewById(R.id.btn_login).performClick();
            host.run(300);
            assertTrue(host.screen(), host.screen().contains(" | Niste upisali profil |"));
        } finally {
            setNetwork(true);
        }
    }

    @Test
    public void aLoginThatGetsNoAnswerIsReportedToTheServer() {
        LoginActivity login = start();
        ((EditText) login.findViewById(R.id.username)).setText("demo");
        ((EditText) login.findViewById(R.id.password)).setText("demo123");
        // the server is out of reach while the login is under way, and back when the app handles the failure
        host.server.stop();
        login.findViewById(R.id.btn_login).performClick();
        try {
            // A real sleep, not host time: the request gets time to fail while the server is down.
            // An interrupt ends the test.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // A new server on the port of the API base URL receives the error report that the failure
        // handling sends.
        StandInServer server = StandInServer.start(java.net.URI.create(App.getFlavorSetting("client_api_base_url")).getPort());
        host.run(3000);
        // Exactly one report: the failure is reported once.
        assertEquals(1, server.errorReports().size());
        Map<String, String> report = server.errorReports().get(0);
        assertTrue(report.toString(), report.get("description").startsWith("Error during login: "));
        assertEquals("3", report.get("level"));
        assertTrue(report.toString(), report.get("trace").contains("SpectarRestClient$User"));
        assertEquals(co.quarevio.hometv.L10N.getTarget("messages/lbl_error_login_content",
                "Došlo je do greške prilikom prijave!"), popup());
    }
}
