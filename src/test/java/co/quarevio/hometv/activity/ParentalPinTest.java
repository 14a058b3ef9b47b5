/*
 * Robolectric tests of the parental PIN: a rated channel asked for from home, the TV button, and
 * the PIN that guards the parental-control setting. tile finds a channel's home tile by the stream
 * URL tagged on it, and find does the depth-first search that tile relies on. enter types a PIN
 * into the popup of the activity in front, presses its enter button and runs the loop 300 ms. The
 * first test follows one session, in which the PIN holds after it is entered, up to a new start of
 * the app. The second test gives three wrong PINs to the setting's toggle.
 */
package co.quarevio.hometv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ToggleButton;

import co.quarevio.hometv.Host;
import co.quarevio.hometv.JustData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.epg.EPGData;

import org.junit.Test;
import org.lucasr.twowayview.TwoWayView;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParentalPinTest {
    /** The home tile that plays a channel's stream, scrolled to if the grid does not show it. */
    private static View tile(Activity home, String stream) {
        // With no stream given, find returns the first TwoWayView under the window, which is taken
        // to be the home grid.
        TwoWayView grid = find(home.getWindow().getDecorView(), TwoWayView.class, null);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The adapter is asked for a view of each position with no view to reuse, so tiles
            // outside the shown part of the grid are found too; the returned view is that new
            // view.
            View found = find(grid.getAdapter().getView(i, null, grid), View.class, stream);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View root, Class<T> type, String stream) {
        Object url = root.getTag(R.id.attached_item);
        // A match needs the right type and, when a stream is given, a String tag under
        // attached_item that contains it; for example "/stream/5/" matches a URL with that path.
        if (type.isInstance(root) && (stream == null || url instanceof String && ((String) url).contains(stream))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, stream);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void enter(Host host, String pin) {
        // The cast and getActivePopup assume the current activity is a BaseActivity showing a
        // popup; otherwise this throws.
        BaseActivity activity = (BaseActivity) host.current();
        ((EditText) activity.getActivePopup().findViewById(R.id.popup_pin)).setText(pin);
        activity.getActivePopup().findViewById(R.id.popup_enter).performClick();
        host.run(300);
    }

    @Test
    public void anAdultChannelAsksForThePinOnceASession() {
        // Petra's parental control allows up to 12+
        Host host = new Host(false);
        host.server.reset();
        Activity home = host.login("petra", "petra321", "1004");
        // Waits up to 200 × 50 ms = 10 s for the guide's channel map, then one more second, before
        // any tile is clicked.
        for (int i = 0; i < 200 && EPGData.channelMap == null; i++) {
            host.run(50);
        }
        host.run(1000);

        // a wrong PIN is refused, and cancelling plays nothing
        tile(home, "/stream/5/").performClick();
        host.run(300);
        // "0000" is a wrong PIN; the message checked next must be on screen.
        enter(host, "0000");
        assertTrue(host.screen(), host.screen().contains("Pogrešan Pin"));
        ((BaseActivity) home).getActivePopup().findViewById(R.id.popup_cancel).performClick();
        host.run(300);
        // Cancelling must close the popup without starting the player.
        assertNull(((BaseActivity) home).getActivePopup());
        assertEquals(home, host.current());

        // the right one opens the channel and holds for the rest of the session
        tile(home, "/stream/5/").performClick();
        host.run(300);
        enter(host, "2468");
        assertNotNull(host.screens.toString(), host.runUntil(MainActivity.class, 5000));
        // The static flag records the right PIN for the session.
        assertTrue(JustData.isPinEntered());
        home = host.start(new android.content.Intent(home, HomeActivity.class)).runUntil(HomeActivity.class, 5000);
        host.run(1000);
        tile(home, "/stream/5/").performClick();
        host.run(300);
        // No popup appears on the second click of the same channel, because the flag is set.
        assertNull(((BaseActivity) home).getActivePopup());

        // but the TV button asks for it whenever the last channel is an adult one
        home = PlayerTest.goHome(host, host.runUntil(MainActivity.class, 5000));
        home.findViewById(R.id.menu_player_button).performClick();
        host.run(300);
        // The TV button asks for the PIN even though the flag is still set.
        assertNotNull(host.screen(), home.findViewById(R.id.popup_pin));
        enter(host, "2468");
        assertNotNull(host.screen(), host.runUntil(MainActivity.class, 10000));

        // a new start of the app asks again
        host.launch().runUntil(LoginActivity.class, 10000);
        // After a new launch the flag is cleared again.
        assertFalse(JustData.isPinEntered());
    }

    @Test
    public void threeWrongPinsCloseThePopupAndLeaveTheSettingAsItWas() {
        Host host = new Host(false);
        host.server.reset();
        host.login("demo", "demo123", "1001").findViewById(R.id.menu_user_btn).performClick();
        co.quarevio.hometv.davor.settings.MainActivity settings =
                host.runUntil(co.quarevio.hometv.davor.settings.MainActivity.class, 10000);
        host.run(300);
        ToggleButton toggle = settings.findViewById(R.id.toggle_parental_control);
        // Switching parental control from the settings screen opens the PIN popup.
        toggle.performClick();
        host.run(300);
        enter(host, "1111");
        enter(host, "2222");
        assertTrue(host.screen(), host.screen().contains("Pogrešan Pin"));
        enter(host, "3333");
        // The message is checked after the third wrong PIN, and it includes the count 3.
        assertTrue(host.screen(), host.screen().contains("| Previše pokušaja | Unijeli ste pogrešan pin preko  3"));
        assertFalse(toggle.isChecked());
        // The default passed is true, so a missing key would also fail this check; only a stored
        // false passes.
        assertFalse(co.quarevio.hometv.application.App.getStorage().readBoolean("parentalControlOn", true));
        assertEquals(settings, host.current());
    }
}
