/*
 * Tests the update prompt at login by faking the installed version name through the shadow package
 * manager and letting the app check it with the server. start sets the version, resets the server,
 * launches, and waits for the login screen and its popup. The @After method puts the current
 * version back and resets the server, so later tests see an up-to-date install. The test for the
 * current version sets no version itself and relies on that value.
 */
package co.quarevio.hometv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import co.quarevio.hometv.Host;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * JUnit makes a new instance for each test, so both fields are fresh per test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Host host = new Host(false);

    @After
    public void installTheCurrentVersionAgain() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName =
                "1.2.1 HOME.TV TO GO";
        host.server.reset();
    }

    /** Starts an installation of the given version, new to the server, up to the login screen with its popup. */
    private LoginActivity start(Host host, String version) {
        // Set before launch so the version check at startup reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
        host.server.reset();
        LoginActivity login = host.launch().runUntil(LoginActivity.class, 20000);
        // Polls up to 100 times and returns the screen even without a popup, leaving the assertion
        // to the caller.
        for (int i = 0; i < 100 && login.getActivePopup() == null; i++) {
            host.run(50);
        }
        return login;
    }

    @Test
    public void anOlderVersionIsOfferedTheUpdate() {
        LoginActivity login = start(host, "1.1.0 HOME.TV TO GO");
        assertTrue(host.screen(), host.screen().contains("Dostupna je nadogradnja"));

        // declined: the app goes on
        login.getActivePopup().findViewById(R.id.popup_cancel).performClick();
        // Declining starts no activity and leaves login running.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // accepted: the update page opens in the browser and the app closes
        login = start(new Host(false), "1.1.0 HOME.TV TO GO");
        login.getActivePopup().findViewById(R.id.popup_enter).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://downloads.example/hometv.apk", browser.getDataString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aVersionNoLongerSupportedMustBeUpdated() {
        LoginActivity login = start(host, "0.9 HOME.TV TO GO");
        assertNotNull(login.getActivePopup());
        assertTrue(host.screen(), host.screen().contains("morat"));
        // There is no enter button; the cancel button itself opens the download page and closes
        // the app.
        assertNull(login.getActivePopup().findViewById(R.id.popup_enter));
        login.getActivePopup().findViewById(R.id.popup_cancel).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals("https://downloads.example/hometv.apk", browser.getDataString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void theCurrentVersionIsNotAskedToUpdate() {
        host.server.reset();
        LoginActivity login = host.launch().runUntil(LoginActivity.class, 20000);
        // Keeps running so that a late popup would have time to show.
        host.run(2000);
        assertNull(host.screen(), login.getActivePopup());
        assertFalse(login.isFinishing());
    }
}
