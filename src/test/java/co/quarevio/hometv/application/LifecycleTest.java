/*
 * Tests App's screen tracking and session restore on top of the real login flow from Host. The
 * front screen is the last controller in host.controllers, and the test pauses, stops and restarts
 * it by hand. In between it clears AppData fields to prove they are read back from storage. The
 * main looper is advanced with idleFor to step across the three-hour limit, one minute either
 * side.
 */
package co.quarevio.hometv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.R;
import co.quarevio.hometv.davor.settings.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    @Test
    public void theObserverKeepsOneScreenRestoresOnReturnAndEndsTheAppAfterThreeHoursAway() {
        Host host = new Host(false);
        host.server.reset();
        Activity home = host.login("demo", "demo123", "1001");
        assertNotNull(host.screens.toString(), home);

        // a new screen ends the one before it
        home.findViewById(R.id.menu_user_btn).performClick();
        MainActivity settings = host.runUntil(MainActivity.class, 10000);
        // Opening settings finishes home, so only one screen stays alive.
        assertTrue(home.isFinishing());
        assertEquals(settings, App.getCurrentActivity());

        // sent to the background and brought back: the session's data is read back from storage
        ActivityController<? extends Activity> front = host.controllers.get(host.controllers.size() - 1);
        front.pause().windowFocusChanged(false);
        front.stop();
        // Clearing the map proves the restart path reloads it instead of keeping it in memory.
        AppData._variables = null;
        front.restart().resume().windowFocusChanged(true);
        assertNotNull(AppData._variables);
        assertEquals(AppData.vscVariable, AppData._variables.get("{vsc}"));

        // away for three hours: the app ends
        front.pause().windowFocusChanged(false);
        // Three hours less one minute still keeps the screen; two more minutes cross the limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3).minusMinutes(1));
        assertFalse(settings.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(settings.isFinishing());
        // The shadow only records the kill, and the record is cleared so later tests start without
        // it.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void theSessionStoredAtLoginIsReadBackOnReturn() {
        Host host = new Host(false);
        host.server.reset();
        assertNotNull(host.screens.toString(), host.login("demo", "demo123", "1001"));
        // Kept to compare with the values read back after the restart.
        String session = AppData.sessionId;
        String token = AppData.accessToken;

        ActivityController<? extends Activity> front = host.controllers.get(host.controllers.size() - 1);
        front.pause().windowFocusChanged(false);
        front.stop();
        AppData.sessionId = null;
        AppData.accessToken = null;
        front.restart().resume().windowFocusChanged(true);
        assertEquals(session, AppData.sessionId);
        assertEquals(token, AppData.accessToken);
    }
}
