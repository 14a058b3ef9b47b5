/*
 * Robolectric tests of the settings screen, driven as a user would drive it through Host: log in,
 * open the settings from the menu, click views, and run the host clock. Each test then checks both
 * the text on screen (host.screen()) and what the test server stored. server() sends raw HTTP
 * calls to that server. recorded() reads the server's state for the session the app opened, using
 * AppData.sessionId and accessToken. otherDevice() registers a second installation of the same
 * user and logs it in, so a test can add devices or change the user's data from elsewhere. Most
 * tests reset the server in a finally block because they change the profile or the device list.
 */
package co.quarevio.hometv.davor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.utilities.LanguageList;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.Data;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** Logs in and opens the settings from the main menu, as the user does. */
    private static MainActivity openSettings(Host host, String user, String password, String subscriberId) {
        // The reset comes first so the profile and device list start from the server's initial
        // state.
        host.server.reset();
        Activity home = host.login(user, password, subscriberId);
        assertNotNull(host.screens.toString(), home);
        home.findViewById(R.id.menu_user_btn).performClick();
        MainActivity settings = host.runUntil(MainActivity.class, 10000);
        assertNotNull(host.screens.toString(), settings);
        // Gives the settings screen 300 ms of host time to fill in its fields.
        host.run(300);
        return settings;
    }

    /** One call straight to the server (method, path after client_api.php/, XML body); the answer's text. */
    private static String server(String method, String call, String body) throws Exception {
        // Example: call "user/profile" becomes <client_api_base_url>client_api.php/user/profile.
        HttpURLConnection c = (HttpURLConnection) new URL(App.getFlavorSetting("client_api_base_url")
                + "client_api.php/" + call).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws on getInputStream for codes 400 and above, so their body is
        // read from the error stream instead.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            // The "\\A" delimiter makes the whole body a single token; an empty body makes next()
            // throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** What the server keeps for the session the app opened. */
    private static String recorded(String call) throws Exception {
        // Example: recorded("user/profile") sends GET
        // user/profile/session_id/<AppData.sessionId>/access_token/<AppData.accessToken>.
        return server("GET", call + "/session_id/" + AppData.sessionId + "/access_token/" + AppData.accessToken, null);
    }

    private static String element(String xml, String name) {
        // (?s) lets . cross line breaks. The greedy leading .* makes the match land on the last
        // element of that name: for "<a><b>1</b><b>2</b></a>" and name b, the result is "2". If no
        // such element exists, the text comes back unchanged.
        return xml.replaceFirst("(?s).*<" + name + ">(.*?)</" + name + ">.*", "$1");
    }

    /** Another device of the same user, logged in straight against the server: its session path. */
    private static String otherDevice(String model, String user, String password) throws Exception {
        String app = "<application_publication_id>" + App.getFlavorSetting("application_publication_id")
                + "</application_publication_id>";
        // POST config/identify registers a new installation; the uuid element of its answer is the
        // device id used from here on.
        String uuid = element(server("POST", "config/identify", "<request>" + app + "<uuid>" + model
                + "</uuid><device_model_string_id>" + model + "</device_model_string_id></request>"), "uuid");
        // PUT config/identify with that uuid opens a session for the device.
        String session = element(server("PUT", "config/identify", "<request>" + app + "<uuid>" + uuid
                + "</uuid></request>"), "session_id");
        // The login answer's session_token is needed to build the access token.
        String token = element(server("POST", "user/login/session_id/" + session, "<loginRequest><username>" + user
                + "</username><password>" + password + "</password></loginRequest>"), "session_token");
        // Returns a path fragment "session_id/<s>/access_token/<t>" that callers append to a call;
        // the token is Utilities.hashWith("SHA-1", uuid, token), the same form recorded() takes
        // from AppData.
        return "session_id/" + session + "/access_token/" + Utilities.hashWith("SHA-1", uuid, token);
    }

    private static View popupButton(MainActivity settings, int id) {
        return settings.getActivePopup().findViewById(id);
    }

    @Test
    public void settingsOpenOnTheUsersProfileAndTheScreensAreReported() {
        ShadowLog.clear();
        Host host = new Host(false);
        MainActivity settings = openSettings(host, "demo", "demo123", "1001");

        String screen = host.screen();
        for (String shown : new String[] {"User", "EPG", "System", "Transactions", "Ana Horvat", "demo@EXT-1001",
                "ana@example.invalid", "Osnovni paket (BASIC), Filmski paket (PLUS)", "2030-12-31 23:59:59",
                "1.2.1 HOME.TV TO GO", "Roditeljska zaštita je isključena."}) {
            // Each expected text has to appear as a whole cell between " | " separators, so text
            // that only contains it does not count.
            assertTrue(shown + " in " + screen, screen.contains(" | " + shown + " |"));
        }
        assertTrue(screen, screen.contains("(1)"));
        assertFalse(((ToggleButton) settings.findViewById(R.id.toggle_parental_control)).isChecked());

        // analytics and crash reports: the screens the user went through, and the session as a key
        StringBuilder reported = new StringBuilder();
        // ShadowLog was cleared at the start of this test, so only messages logged during this
        // test are joined here, one per line.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            reported.append(item.msg).append('\n');
        }
        assertTrue(reported.toString(), reported.toString().contains("screen=Login Activity")
                && reported.toString().contains("screen=Settings Activity")
                && reported.toString().contains("SessionID = " + AppData.sessionId));
    }

    @Test
    public void parentalControlTurnsOnWithARatingChangesItAndTurnsOffWithThePin() throws Exception {
        Host host = new Host(false);
        MainActivity settings = openSettings(host, "demo", "demo123", "1001");
        try {
            // on: the PIN popup offers the rating levels
            settings.findViewById(R.id.toggle_parental_control).performClick();
            host.run(300);
            assertTrue(host.screen(), host.screen().contains("| 0+ | 12+ | 18+ |"));
            ((EditText) settings.findViewById(R.id.popup_pin)).setText("1234");
            settings.findViewById(R.id.btn_parental_12).performClick();
            popupButton(settings, R.id.popup_enter).performClick();
            // Confirming the level brings up a new MainActivity, while the old one is finishing;
            // later checks use the new instance.
            MainActivity restarted = host.runUntil(MainActivity.class, 5000);
            host.run(1000);
            assertTrue(settings.isFinishing());
            // The rating is read back from the server's profile, not only from the screen.
            assertEquals("12+", element(recorded("user/profile"), "rating"));
            assertTrue(((ToggleButton) restarted.findViewById(R.id.toggle_parental_control)).isChecked());
            assertEquals("12+", ((TextView) restarted.findViewById(R.id.lbl_parental_protection_on)).getText());
            assertEquals("12+", ((TextView) restarted.findViewById(R.id.rating)).getText());

            // change the level
            restarted.findViewById(R.id.btn_parental_control_edit).performClick();
            host.run(300);
            ((EditText) restarted.findViewById(R.id.popup_pin)).setText("1234");
            restarted.findViewById(R.id.btn_parental_18).performClick();
            popupButton(restarted, R.id.popup_enter).performClick();
            host.run(300);
            // After the level changes, the current activity is taken as the settings screen, and
            // the old reference is not used again.
            MainActivity changed = (MainActivity) host.current();
            host.run(1000);
            assertEquals("18+", element(recorded("user/profile"), "rating"));
            assertEquals("18+", ((TextView) changed.findViewById(R.id.lbl_parental_protection_on)).getText());
            assertEquals("18+", ((TextView) changed.findViewById(R.id.rating)).getText());

            // off
            changed.findViewById(R.id.toggle_parental_control).performClick();
            host.run(300);
            ((EditText) changed.findViewById(R.id.popup_pin)).setText("1234");
            popupButton(changed, R.id.popup_enter).performClick();
            host.run(300);
            MainActivity off = (MainActivity) host.current();
            host.run(1000);
            // Turning control off stores the rating as "0", not "0+".
            assertEquals("0", element(recorded("user/profile"), "rating"));
            assertFalse(((ToggleButton) off.findViewById(R.id.toggle_parental_control)).isChecked());
            assertEquals(View.GONE, off.findViewById(R.id.rl_parental_control_on_info).getVisibility());
            assertEquals("Roditeljska zaštita je isključena.", ((TextView) off.findViewById(R.id.rating)).getText());
        } finally {
            // The profile's rating was changed, so the reset puts it back for later tests.
            host.server.reset();
        }
    }

    @Test
    public void selfCarePortalOpensInABrowserOtherThanTheProvidersOwnApps() {
        Host host = new Host(false);
        // Settings are started directly without a login; the portal button needs no session here.
        MainActivity settings = (MainActivity) host.start(new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class)).current();

        // no browser answers: Chrome is asked for
        settings.findViewById(R.id.btn_selfCarePortal).performClick();
        // No activity resolves the view intent yet, so the app names com.android.chrome as the
        // component.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://selfcare-portal.example", opened.getDataString());
        assertEquals("com.android.chrome", opened.getComponent().getPackageName());

        // of the browsers that answer, the provider's own app is passed over
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://selfcare-portal.example"));
        // Both packages answer the portal URL; the assertion below expects the first one, and the
        // second is passed over.
        for (String browser : new String[] {"org.example.browser", "com.morescreens.portal"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = browser;
            info.activityInfo.name = browser + ".Main";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, info);
        }
        settings.findViewById(R.id.btn_selfCarePortal).performClick();
        opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("org.example.browser", opened.getComponent().getPackageName());
    }

    @Test
    public void activeDevicesAreListedSortedShownAndAnotherOneDeleted() throws Exception {
        Host host = new Host(false);
        host.server.reset();
        // Two other devices plus this one make the three rows counted below.
        otherDevice("Tablet", "demo", "demo123");
        String laptop = otherDevice("Laptop", "demo", "demo123");
        host.login("demo", "demo123", "1001").findViewById(R.id.menu_user_btn).performClick();
        MainActivity settings = host.runUntil(MainActivity.class, 10000);
        try {
            settings.findViewById(R.id.viewBtnActiveDevices).performClick();
            host.run(2000);
            TableLayout table = settings.findViewById(R.id.tblActiveDevices);
            assertEquals(3, table.getChildCount());

            // sorted by device name, then the other way round
            settings.findViewById(R.id.thDevice).performClick();
            assertEquals("Laptop", ((TextView) table.getChildAt(0).findViewById(R.id.txtDevice)).getText());
            assertEquals("Tablet", ((TextView) table.getChildAt(2).findViewById(R.id.txtDevice)).getText());
            settings.findViewById(R.id.thDevice).performClick();
            assertEquals("Tablet", ((TextView) table.getChildAt(0).findViewById(R.id.txtDevice)).getText());

            // this device: no delete, and its details
            View self = table.getChildAt(1);
            assertEquals("robolectric", ((TextView) self.findViewById(R.id.txtDevice)).getText());
            self.findViewById(R.id.imgBtn_delete).performClick();
            host.run(300);
            // Tapping delete on this device's own row opens no popup.
            assertEquals(null, settings.getActivePopup());
            self.findViewById(R.id.imgBtn_info).performClick();
            host.run(500);
            assertTrue(host.screen(), host.screen().contains("| IP address | 127.0.0.1"));
            settings.findViewById(R.id.txtBtn_back_from_fragment).performClick();
            host.run(500);

            // the tablet was removed from the laptop meanwhile: the server refuses, the row stays
            String tablet = AppData.user_active_devices.getApplicationInstallations().get(0).getId();
            // The delete is sent with the laptop's session, so the app's list still shows a tablet
            // that the server no longer has.
            server("DELETE", "application_installation/delete/" + laptop + "/active_device_id/" + tablet
                    + "/format/json", null);
            table = settings.findViewById(R.id.tblActiveDevices);
            // In descending order, row 0 is the tablet.
            table.getChildAt(0).findViewById(R.id.imgBtn_delete).performClick();
            host.run(300);
            assertTrue(host.screen(), host.screen().contains("Obrisati uređaj?\nTablet"));
            popupButton(settings, R.id.popup_enter).performClick();
            host.run(2000);
            assertTrue(host.screen(), host.screen().contains("Brisanje uređaja nije uspjelo."));
            popupButton(settings, R.id.popup_enter).performClick();
            // After the failed delete the table still has its three rows.
            assertEquals(3, table.getChildCount());

            // the laptop goes
            table.getChildAt(2).findViewById(R.id.imgBtn_delete).performClick();
            host.run(300);
            popupButton(settings, R.id.popup_enter).performClick();
            host.run(2000);
            assertTrue(host.screen(), host.screen().contains("Laptop - uređaj je obrisan."));
            assertEquals(2, table.getChildCount());
            assertFalse(recorded("application_installation/list/format/json").contains("Laptop"));

            // after a log out, another user of this device sees only this user's devices
            settings.findViewById(R.id.txtBtn_back_from_fragment).performClick();
            host.run(500);
            // Counting the requests first lets the check below look only at calls made from the
            // log out onward.
            int beforeLogout = host.server.requests().size();
            settings.findViewById(R.id.btn_logout).performClick();
            host.login("ivan", "ivan456", "1002").findViewById(R.id.menu_user_btn).performClick();
            // the log out opens one session, the one that ivan logs in with: a second one would take its place
            List<String> calls = host.server.requests();
            // Exactly one identify PUT may follow the log out.
            assertEquals(1, calls.subList(beforeLogout, calls.size()).stream()
                    .filter("PUT /client_api.php/config/identify"::equals).count());
            settings = host.runUntil(MainActivity.class, 10000);
            settings.findViewById(R.id.viewBtnActiveDevices).performClick();
            // Running the pending fragment transaction makes the table view exist before the host
            // clock advances.
            settings.getFragmentManager().executePendingTransactions();
            table = settings.findViewById(R.id.tblActiveDevices);
            // Waits up to 100 steps of 100 ms for the new user's list to fill the table.
            for (int i = 0; i < 100 && table.getChildCount() == 0; i++) {
                host.run(100);
            }
            // After the reset, ivan's only device is this one.
            assertEquals(1, table.getChildCount());
            assertEquals("robolectric", ((TextView) table.getChildAt(0).findViewById(R.id.txtDevice)).getText());
        } finally {
            host.server.reset();
        }
    }

    @Test
    public void aColumnHeadTappedWhileTheDevicesAreFetchedWaitsForTheList() {
        Host host = new Host(false);
        MainActivity settings = openSettings(host, "demo", "demo123", "1001");
        settings.findViewById(R.id.viewBtnActiveDevices).performClick();
        // The transaction runs but the host clock does not, so the device list request is still
        // unanswered when the header is tapped.
        settings.getFragmentManager().executePendingTransactions();
        // the list has been asked for and has not come yet
        settings.findViewById(R.id.thDevice).performClick();
        host.run(2000);
        // After the reset demo has only this device, and its single row still arrives even though
        // the tap came before the list.
        assertEquals(1, ((TableLayout) settings.findViewById(R.id.tblActiveDevices)).getChildCount());
    }

    @Test
    public void aQuestionAfterAMessageWithOnlyOkStillOffersCancel() throws Exception {
        Host host = new Host(false);
        host.server.reset();
        otherDevice("Tablet", "demo", "demo123");
        otherDevice("Laptop", "demo", "demo123");
        host.login("demo", "demo123", "1001").findViewById(R.id.menu_user_btn).performClick();
        MainActivity settings = host.runUntil(MainActivity.class, 10000);
        try {
            settings.findViewById(R.id.viewBtnActiveDevices).performClick();
            host.run(2000);
            // The ascending sort puts the laptop in row 0.
            settings.findViewById(R.id.thDevice).performClick();
            TableLayout table = settings.findViewById(R.id.tblActiveDevices);
            // the laptop goes: its message has only OK
            table.getChildAt(0).findViewById(R.id.imgBtn_delete).performClick();
            host.run(300);
            popupButton(settings, R.id.popup_enter).performClick();
            host.run(2000);
            assertTrue(host.screen(), host.screen().contains("Laptop - uređaj je obrisan."));
            // Closes the laptop's OK-only message before the next question.
            popupButton(settings, R.id.popup_enter).performClick();
            // the question for the tablet has both answers again
            View tablet = table.getChildAt(0).findViewById(R.id.txtDevice);
            // With the laptop gone, the tablet may be in row 0 or row 1, so the row is chosen by
            // its name.
            tablet = "Tablet".contentEquals(((TextView) tablet).getText()) ? table.getChildAt(0) : table.getChildAt(1);
            tablet.findViewById(R.id.imgBtn_delete).performClick();
            host.run(300);
            assertTrue(host.screen(), host.screen().contains("Obrisati uređaj?\nTablet"));
            assertTrue(host.screen(), popupButton(settings, R.id.popup_cancel).isShown());
        } finally {
            host.server.reset();
        }
    }

    @Test
    public void aRatingOf16StaysWhenTheLevelIsConfirmedAsItIs() throws Exception {
        Host host = new Host(false);
        host.server.reset();
        // the user's level was set to 16+ elsewhere
        server("PUT", "user/update/" + otherDevice("Tablet", "demo", "demo123") + "/id/1",
                "<request><rating>16+</rating></request>");
        host.login("demo", "demo123", "1001").findViewById(R.id.menu_user_btn).performClick();
        MainActivity settings = host.runUntil(MainActivity.class, 10000);
        try {
            host.run(300);
            settings.findViewById(R.id.btn_parental_control_edit).performClick();
            host.run(300);
            ((EditText) settings.findViewById(R.id.popup_pin)).setText("1234");
            // The PIN is confirmed without picking a level, and the check below expects 16+ to
            // stay.
            popupButton(settings, R.id.popup_enter).performClick();
            host.run(1000);
            assertEquals("16+", element(recorded("user/profile"), "rating"));
        } finally {
            host.server.reset();
        }
    }

    private static View labelled(View root, String text) {
        // This is a depth-first search; contentEquals compares the label's CharSequence with the
        // wanted text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // The loop condition checks for ViewGroup on each pass, so a leaf view skips the loop and
        // the method returns null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = labelled(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void epgFiltersAreSavedOnTheServer() throws Exception {
        Host host = new Host(false);
        MainActivity settings = openSettings(host, "demo", "demo123", "1001");
        try {
            settings.findViewById(R.id.epg).performClick();
            host.run(500);
            settings.findViewById(R.id.filter).performClick();
            host.run(500);
            View sport = labelled(settings.findViewById(R.id.epg_setting_filters_menu), "Sport");
            // Climbs from the label to the ancestor that carries an Integer genre_id tag, which is
            // the view that toggles the filter.
            while (!(sport.getTag(R.id.genre_id) instanceof Integer)) {
                sport = (View) sport.getParent();
            }
            int genre = (Integer) sport.getTag(R.id.genre_id);
            sport.performClick();
            host.run(1000);
            // Wrapping the list in commas keeps genre 1 from matching inside "12,3": the check
            // searches for ",1," in ",12,3,".
            assertFalse(("," + element(recorded("user/profile"), "active_filters") + ",").contains("," + genre + ","));
            assertEquals("Označi sve", ((TextView) settings.findViewById(R.id.selectAll)).getText());

            settings.findViewById(R.id.selectAll).performClick();
            host.run(1000);
            // Select all stores every genre id from 1 to 7.
            assertEquals("1,2,3,4,5,6,7", element(recorded("user/profile"), "active_filters"));
        } finally {
            host.server.reset();
        }
    }

    @Test
    public void languageMobileDataAndPushAreSavedWhenLeavingTheSystemTab() throws Exception {
        Host host = new Host(false);
        MainActivity settings = openSettings(host, "demo", "demo123", "1001");
        try {
            settings.findViewById(R.id.system).performClick();
            host.run(500);
            settings.findViewById(R.id.lang_selector).performClick();
            host.run(500);
            ((View) labelled(settings.findViewById(R.id.lang_container), "en").getParent()).performClick();
            host.run(500);
            assertEquals("User profile", ((TextView) settings.findViewById(R.id.menu_caption)).getText());

            // The first mobile-data click switches with no popup. The second one asks, and
            // cancelling keeps the value from the first click, which the data3g check below
            // confirms.
            settings.findViewById(R.id.push).performClick();
            settings.findViewById(R.id.mobiledata).performClick();
            assertEquals(null, settings.getActivePopup());
            settings.findViewById(R.id.mobiledata).performClick();
            host.run(300);
            assertTrue(host.screen(), host.screen().contains("mobile"));
            popupButton(settings, R.id.popup_cancel).performClick();

            // Switching to the user tab leaves the system tab, which is when the profile is sent
            // to the server.
            settings.findViewById(R.id.user).performClick();
            host.run(1000);
            String profile = recorded("user/profile");
            assertEquals("1", element(profile, "push_notifications"));
            assertEquals("en", element(profile, "application_language"));
            assertEquals("full_screen", element(profile, "picture_format"));
            assertTrue(App.getStorage().readBoolean("data3g", false));
            assertEquals("en", App.getStorage().readString("app-lang", ""));
        } finally {
            // Puts the default language back so later tests see their expected texts.
            co.quarevio.hometv.L10N.selectLanguage(App.getFlavorSetting("default_language"));
            host.server.reset();
        }
    }

    @Test
    public void languageSelectorOpensAndClosesBeforeTheLanguagesHaveCome() {
        Host host = new Host(false);
        LanguageList languages = Data.languages;
        // settings brought back in a new process, before identify has answered
        Data.languages = null;
        try {
            MainActivity settings = (MainActivity) host.start(new Intent(RuntimeEnvironment.getApplication(),
                    MainActivity.class)).current();
            settings.findViewById(R.id.system).performClick();
            host.run(500);
            settings.findViewById(R.id.lang_selector).performClick();
            host.run(500);
            settings.findViewById(R.id.lang_selector).performClick();
            host.run(500);
            // Opening and closing the selector with no languages ends with the select label
            // hidden.
            assertEquals(View.GONE, settings.findViewById(R.id.select_label).getVisibility());
        } finally {
            Data.languages = languages;
        }
    }

    @Test
    public void mobileDataStaysAsTheOperatorFixedIt() {
        Host host = new Host(false);
        MainActivity settings = openSettings(host, "ivan", "ivan456", "1002");
        settings.findViewById(R.id.system).performClick();
        host.run(500);
        ToggleButton data = settings.findViewById(R.id.mobiledata);
        assertFalse(data.isChecked());
        assertFalse(data.isEnabled());
        // The operator-fixed switch is dimmed through its parent's alpha of 0.5, checked within
        // 0.01.
        assertEquals(0.5f, ((View) data.getParent()).getAlpha(), 0.01f);
    }

    @Test
    public void transactionsListTheUsersPurchases() throws Exception {
        Host host = new Host(false);
        host.server.reset();
        // setPaid(true) turns on paid content on the server; the purchase below relies on it.
        host.server.setPaid(true);
        try {
            String phone = otherDevice("Phone", "demo", "demo123");
            // This call sends a JSON body, unlike the XML bodies of the other calls.
            server("POST", "purchase/create/" + phone, "{\"request\":{\"offer_code\":\"RENT-10-48H\"}}");
            host.login("demo", "demo123", "1001").findViewById(R.id.menu_user_btn).performClick();
            MainActivity settings = host.runUntil(MainActivity.class, 10000);
            host.run(1000);
            settings.findViewById(R.id.transaction).performClick();
            host.run(1000);
            assertTrue(host.screen(), host.screen().contains("| Ljeto na otoku | "));
            assertTrue(host.screen(), host.screen().contains("| 2.99 EUR"));
        } finally {
            host.server.reset();
        }
    }
}
