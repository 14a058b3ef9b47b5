/*
 * Robolectric tests of app start-up: each test launches the app through Host, waits for the login
 * screen, and then checks either that identify left a session id in AppData or which error popup
 * the login screen shows. sessionAfterStart and popupAfterStart follow the same order: clear
 * AppData.sessionId, launch, wait up to 20 s for LoginActivity, then poll. The refused-start cases
 * point the REST client at an address where nothing listens and call SpectarRestClient.init()
 * after each change of the address.
 */
package co.quarevio.hometv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.LoginActivity;
import co.quarevio.hometv.rest.SpectarRestClient;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StarterTest {
    private static String sessionAfterStart(Host host) {
        // Clearing the id first makes the poll below wait for a session opened by this launch, not
        // one left by an earlier start or test.
        AppData.sessionId = null;
        host.launch();
        assertNotNull(host.runUntil(LoginActivity.class, 20000));
        // Runs at most 200 steps of 50 ms, about 10 s of host time, and stops as soon as a session
        // id appears.
        for (int i = 0; i < 200 && AppData.sessionId == null; i++) {
            host.run(50);
        }
        assertNotNull("identify opened no session", AppData.sessionId);
        return AppData.sessionId;
    }

    @Test
    public void identifyRegistersOnceThenOpensSessionsAndReRegistersAnUnknownDevice() throws Exception {
        Host host = new Host(false);
        host.server.reset();
        Starter.storeUUID("f0f0f0f0-unknown-device");

        // the server does not know the stored UUID: PUT is refused with 406, POST registers the device anew
        String first = sessionAfterStart(host);
        // After the refused PUT and the new POST, the stored UUID is the one the server issued, so
        // it differs from the seeded value and equals AppData.UUID.
        String uuid = Starter.readUUID();
        assertNotEquals("f0f0f0f0-unknown-device", uuid);
        assertEquals(uuid, AppData.UUID);

        // a later start keeps the device's UUID and only opens a new session with PUT
        String second = sessionAfterStart(host);
        assertEquals(uuid, Starter.readUUID());
        // Each start opens its own session, so the two ids differ even though the device UUID
        // stays the same.
        assertNotEquals(first, second);
    }

    /** Starts the app and returns the message of the popup that the login screen shows, or null. */
    private static String popupAfterStart(Host host) {
        AppData.sessionId = null;
        host.launch();
        BaseActivity login = host.runUntil(LoginActivity.class, 20000);
        assertNotNull(host.screens.toString(), login);
        // Up to 100 steps of 100 ms; if no popup is open by then the method returns null and the
        // caller's assertion fails.
        for (int i = 0; i < 100 && login.getActivePopup() == null; i++) {
            host.run(100);
        }
        View popup = login.getActivePopup();
        return popup == null ? null : ((TextView) popup.findViewById(R.id.popup_error)).getText().toString();
    }

    private static void assertTryAgainOffered(String message) {
        // The expected text is looked up through L10N, so the assertion holds in whichever
        // language is active.
        assertEquals(L10N.getTarget("messages/lbl_client_identify_network_error_content"), message);
    }

    /** Starts the app with nothing listening at the server's address, and returns the popup's message. */
    private static String popupAfterRefusedStart(Host host) {
        String address = App.getFlavorSetting("client_api_base_url");
        try {
            // The finally block restores the saved address even when an assertion fails, so later
            // tests still reach the test server.
            Host.setFlavor("client_api_base_url", "http://127.0.0.1:1/");
            SpectarRestClient.init();
            return popupAfterStart(host);
        } finally {
            Host.setFlavor("client_api_base_url", address);
            SpectarRestClient.init();
        }
    }

    @Test
    public void aNewDeviceThatCannotConnectIsOfferedToTryAgain() throws Exception {
        Host host = new Host(false);
        host.server.reset();
        // sUUIDStorage is a private static File; deleting it leaves Starter with no stored UUID,
        // as on a device that never registered.
        Field uuidFile = Starter.class.getDeclaredField("sUUIDStorage");
        uuidFile.setAccessible(true);
        ((File) uuidFile.get(null)).delete();
        assertTryAgainOffered(popupAfterRefusedStart(host));
    }

    @Test
    public void aKnownDeviceThatCannotConnectIsOfferedToTryAgain() {
        Host host = new Host(false);
        host.server.reset();
        Starter.storeUUID("f0f0f0f0-unknown-device");
        assertTryAgainOffered(popupAfterRefusedStart(host));
    }

    @Test
    public void aKnownDeviceThatTheServerAnswersWithAnErrorIsOfferedToTryAgain() {
        Host host = new Host(false);
        host.server.reset();
        sessionAfterStart(host);
        // setConfig returns the previous value, which the finally block puts back; with a
        // different publication id the server answers the already registered device with an error.
        String id = host.server.setConfig("application_publication_id", "another-app");
        try {
            assertTryAgainOffered(popupAfterStart(host));
        } finally {
            host.server.setConfig("application_publication_id", id);
        }
    }
}
