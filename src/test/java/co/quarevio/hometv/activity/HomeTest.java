/*
 * Robolectric tests of the home screen and of the HRT lobby, built on the static helpers of
 * PlayerTest. Each test logs in through home(), which stubs the media player and waits until the
 * tile of channel 2 is laid out. It then clicks tiles or buttons and steps the Host's main loop
 * with run, runUntil or until before checking what is in front. The HRT tests set flavour values
 * with Host.setFlavor before logging in, and then expect an HRTHomeActivity.
 */
package co.quarevio.hometv.activity;

import static co.quarevio.hometv.activity.PlayerTest.home;
import static co.quarevio.hometv.activity.PlayerTest.tile;
import static co.quarevio.hometv.activity.PlayerTest.until;
import static co.quarevio.hometv.activity.PlayerTest.watch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import co.quarevio.hometv.Host;
import co.quarevio.hometv.R;

import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host(false);
        // A Wi-Fi network is reported before every test, so a user who has not allowed mobile data
        // is not refused playback.
        PlayerTest.network(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Throws if the id is not found under the view or is not a TextView, so it only suits ids
     * known to be on the tile.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void homeGridShowsTheRecommendedChannelsWithWhatIsOnNow() throws Exception {
        Activity home = home(host, "demo", "demo123", "1001");
        // the channels the stand-in recommends (channels.csv, home = 1), each with its programme of the moment
        for (long id = 1; id <= 5; id++) {
            // scrollTo moves the row's selection one position at a time, running 100 ms after each
            // step, and returns null if the tile never gets laid out.
            View tile = PlayerTest.scrollTo(host, home, id);
            assertNotNull("tile of channel " + id, tile);
            if (id != 5) {
                // "10" + id gives the guide's key, for example "103" for channel 3; row 0 of
                // onAirNow is the programme on air and column 2 is its title.
                assertEquals(EPGTest.onAirNow("10" + id)[0][2], text(tile, R.id.programme_title));
            }
        }
        // tile only looks at laid-out children, so this checks that no channel 6 tile is shown
        // after the scroll to channel 5.
        assertEquals(null, tile(home, 6));
    }

    @Test
    public void aRatedChannelAsksForThePin() {
        Activity home = home(host, "luka", "luka246", "1005");
        // a 12+ channel for a user allowed 0+: the PIN is asked, and cancelling stays on home
        PlayerTest.scrollTo(host, home, 4).performClick();
        // The 300 ms let the click's PIN popup come up before it is looked for.
        host.run(300);
        assertNotNull(host.screen(), home.findViewById(R.id.popup_pin));
        home.findViewById(R.id.popup_cancel).performClick();
        host.run(300);
        assertTrue(host.screen(), host.current() instanceof HomeActivity);
    }

    @Test
    public void theTvButtonGoesBackToTheLastChannel() {
        Activity home = home(host, "demo", "demo123", "1001");
        MainActivity player = watch(host, home, 2);
        home = PlayerTest.goHome(host, player);
        home.findViewById(R.id.menu_player_button).performClick();
        // runUntil returns null if no MainActivity is in front within 5000 ms, which the next
        // assertion reports with the screen's text.
        player = host.runUntil(MainActivity.class, 5000);
        assertNotNull(host.screen(), player);
        // getChannelId is static, so it reports the channel the newly started player was given.
        assertEquals(2, MainActivity.getChannelId());
    }

    @Test
    public void hrtLobbyShowsChannelsAndVideos() {
        Host.setFlavor("app_type", "HRT");
        Host.setFlavor("home_screen_type", "LINEAR_VOD_MIX");
        Activity lobby = home(host, "demo", "demo123", "1001");
        assertTrue(host.screen(), lobby instanceof HRTHomeActivity);
        // the channel row (it plays in the HRT player, see PlayerTest) and the first listing of the main VOD category
        assertNotNull(tile(lobby, 1));
        // A GONE error overlay means the channel row loaded without an error.
        assertEquals(View.GONE, lobby.findViewById(R.id.error_overlay_channel).getVisibility());
        // The VOD row fills in later than the channel row, so it is polled every 100 ms for up to
        // 10 s.
        assertTrue(host.screen(), until(host, () -> video(lobby.findViewById(R.id.home_vod_table)) != null, 10000));
        // a video of that row opens in the VOD screen
        View video = video(lobby.findViewById(R.id.home_vod_table));
        // The title is read from the tile's tag before the click, so it can then be looked for on
        // the VOD screen.
        String title = ((co.quarevio.hometv.vod.VODVideoItem) video.getTag()).getTitle();
        video.performClick();
        assertNotNull(host.screen(), host.runUntil(VODActivity.class, 5000));
        assertTrue(host.screen(), until(host, () -> host.screen().contains(title), 5000));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void hrtLobbyAsksForTheSameChannelPicturesWhenShownAgain() {
        Host.setFlavor("app_type", "HRT");
        Host.setFlavor("home_screen_type", "LINEAR_VOD_MIX");
        host.server.reset();
        Activity lobby = home(host, "demo", "demo123", "1001");
        // sent to the background and brought back: the channel row is laid out anew
        TwoWayView row = lobby.findViewById(R.id.home_channel_table);
        Object before = row.getAdapter();
        // The last controller is the one started last, which is the lobby in front.
        ActivityController<? extends Activity> front = host.controllers.get(host.controllers.size() - 1);
        // Pause and stop followed by restart and resume is the same cycle the activity goes
        // through when sent to the background and brought back.
        front.pause().stop();
        front.restart().resume();
        // Once a new adapter is in place and tile 2 is shown again, the row has been laid out a
        // second time.
        assertTrue(host.screen(), until(host, () -> row.getAdapter() != before && tile(lobby, 2) != null, 10000));
        // the picture size asked for each channel (live_channel_id/N/tasks/thumbnail_fix/width/W/height/H)
        Set<String> sizes = new TreeSet<>();
        for (String request : host.server.requests()) {
            if (request.contains("/tasks/thumbnail_fix/")) {
                // Everything up to and including "/tasks/thumbnail_fix/" is cut off, so only the
                // size part remains, for example "width/W/height/H". The TreeSet keeps each size
                // only once.
                sizes.add(request.replaceFirst(".*/tasks/thumbnail_fix/", ""));
            }
        }
        // Exactly one size means the first and the second layout asked for the same width and
        // height.
        assertEquals(sizes.toString(), 1, sizes.size());
    }

    /** The first video tile under a view. */
    private static View video(View view) {
        // A video tile is a view tagged with a VODVideoItem that also has a click listener; a
        // tagged view without a listener is searched through like any other view.
        if (view.getTag() instanceof co.quarevio.hometv.vod.VODVideoItem && view.hasOnClickListeners()) {
            return view;
        }
        // The instanceof test in the loop condition ends the search at leaf views; the children
        // are searched depth-first, in order.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = video(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void hrtLobbyShowsTheWeather() {
        Host.setFlavor("app_type", "HRT");
        Host.setFlavor("home_screen_type", "LINEAR_VOD_MIX");
        // the feed's reply comes in while the lobby's start holds the main thread and memory is collected
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((ActivityLifecycleCallbacks) Proxy
                .newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ActivityLifecycleCallbacks.class},
                        (proxy, method, args) -> {
                            // Only onActivityPostStarted of an HRTHomeActivity runs the loop: 20
                            // collections with a 100 ms sleep each hold the main thread for about
                            // 2 s. Every other callback returns at once, and the proxy returns
                            // null, which suits these void methods.
                            for (int i = 0; method.getName().equals("onActivityPostStarted")
                                    && args[0] instanceof HRTHomeActivity && i < 20; i++) {
                                System.gc();
                                Thread.sleep(100);
                            }
                            return null;
                        }));
        home(host, "demo", "demo123", "1001");
        // the stand-in's feed (weather.csv): town, temperature, humidity; the carousel turns from town to town
        String[][] feed = {{"Zagreb", "14.2°", "71%"}, {"Split", "19.8°", "55%"}, {"Osijek", "13.1°", "76%"},
            {"Dubrovnik", "20.4°", "58%"}, {"Varaždin", "12.7°", "80%"}, {"Rijeka", "17.5°", "63%"}};
        // The first town found between " | " separators decides the result. If " | Split |" is
        // shown, then " | 19.8°" and " | 55%" must be shown too. If no town is shown yet, until
        // tries again for up to 10 s.
        assertTrue(host.screen(), until(host, () -> {
            String screen = host.screen();
            for (String[] town : feed) {
                if (screen.contains(" | " + town[0] + " |")) {
                    return screen.contains(" | " + town[1]) && screen.contains(" | " + town[2]);
                }
            }
            return false;
        }, 10000));
    }
}
