package co.quarevio.hometv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StarterTest {
    private static String sessionAfterStart(Host host) {
        AppData.sessionId = null;
        host.launch();
        assertNotNull(host.runUntil(LoginActivity.class, 20000));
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
        String uuid = Starter.readUUID();
        assertNotEquals("f0f0f0f0-unknown-device", uuid);
        assertEquals(uuid, AppData.UUID);

        // a later start keeps the device's UUID and only opens a new session with PUT
        String second = sessionAfterStart(host);
        assertEquals(uuid, Starter.readUUID());
        assertNotEquals(first, second);
    }
}
