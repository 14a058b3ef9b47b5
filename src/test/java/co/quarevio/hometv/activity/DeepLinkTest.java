/*
 * Robolectric tests of how the app handles a web link to the portal. Each test builds a browsable
 * VIEW intent for a portal URL and lets Host resolve it to the activity whose filter takes it. It
 * then starts that activity and drives the main looper until the expected screen or player state
 * appears. The helpers set up what the links need: onWifi fakes a connected Wi‑Fi network and
 * resets the Host's server, guideArrived waits for EPGData.channelMap, and programme reads
 * programme ids from the downloaded guide database. The cases cover programmes on air and past,
 * channel links without a programme, video links, links that start the app before login, the HRT
 * lobby flavor and an activity restored after its process died.
 */
package co.quarevio.hometv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Parcel;
import android.widget.EditText;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.JustData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.EPGDatabaseHelper;
import co.quarevio.hometv.vod.VODVideoItem;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /** A link opened from the browser or another app: Android hands it to the activity whose filter takes it. */
    private static Intent link(String url) {
        // The intent carries CATEGORY_BROWSABLE because Android only lets a link from a browser
        // reach intent filters that declare that category, so Host.resolve picks the same activity
        // a real link would.
        return Host.resolve(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE));
    }

    /** The last programme of an EPG channel in the downloaded guide that matches a condition on start and stop. */
    private static String programme(int epgChannel, String when) {
        // The SQL condition compares start and stop as text against this string, so it only orders
        // correctly if the columns hold the same fixed-width form; the default time zone is used.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Every "now" in the condition becomes the quoted current time. For example, "stop <= now"
        // becomes stop <= '<current time>'. Ordering by start descending with LIMIT 1 then gives
        // the latest match, so for "stop <= now" it is the programme that ended most recently.
        try (Cursor c = EPGDatabaseHelper.getHelper().getReadableDatabase().rawQuery("SELECT id FROM epg_program"
                + " WHERE epg_channel_id = " + epgChannel + " AND " + when.replace("now", "'" + now + "'")
                + " ORDER BY start DESC LIMIT 1", null)) {
            // The condition is the failure message, so an empty result (moveToFirst false) names
            // the case that found no programme.
            assertTrue(when, c.moveToFirst());
            return c.getString(0);
        }
    }

    private static Host onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The shadow reports a connected Wi‑Fi network before the Host is built, so the app sees a
        // network from its start.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Host host = new Host(false);
        // The server is reset on each new Host, so every test that begins here starts on it
        // afresh.
        host.server.reset();
        return host;
    }

    /** Waits until the guide's channels have come. */
    private static void guideArrived(Host host) {
        // Polls up to 200 times 50 ms, about 10 s of looper time, for the channel map to be set.
        // The extra second afterwards lets the work that follows its arrival finish. The loop does
        // not fail by itself if the guide never comes; later assertions do.
        for (int i = 0; i < 200 && EPGData.channelMap == null; i++) {
            host.run(50);
        }
        host.run(1000);
    }

    @Test
    public void linksPlayAProgrammeLiveOrFromTheArchiveOrOpenAVideo() {
        Host host = onWifi();
        // The list of opened screens is the failure message, so a timeout shows where navigation
        // stopped.
        assertNotNull(host.screens.toString(), host.login("demo", "demo123", "1001"));
        guideArrived(host);

        // on air now, on a channel with an archive: played from its start
        host.start(link("https://portal.example/#/linear/1?pid=" + programme(101, "start <= now AND stop > now")));
        assertNotNull(host.screens.toString(), host.runUntil(MainActivity.class, 5000));
        assertEquals(1, MainActivity.getChannelId());
        assertTrue(MainActivity.getStreamUrl(), MainActivity.getStreamUrl().contains("/stream/1/"));
        assertTrue(MainActivity.getStreamUrl(), MainActivity.getStreamUrl().contains("&delay="));

        // over, on a channel without an archive: the user is offered the live channel instead
        host.start(link("https://portal.example/linear/3?pid=" + programme(103, "stop <= now")));
        host.run(500);
        assertTrue(host.screen(), host.screen().contains("naknadno gledanje. | Naslovnica | Uživo"));
        ((BaseActivity) host.current()).getActivePopup().findViewById(R.id.popup_enter).performClick();
        host.run(1000);
        assertEquals(3, MainActivity.getChannelId());
        assertFalse(MainActivity.getStreamUrl(), MainActivity.getStreamUrl().contains("&delay="));

        // not in the guide of the channel: nothing to play from the link, live or home are offered
        host.start(link("https://portal.example/#/linear/2?pid=" + programme(101, "stop <= now")));
        host.run(500);
        assertTrue(host.screen(), host.screen().contains("| Naslovnica | Uživo TV"));
        ((BaseActivity) host.current()).getActivePopup().findViewById(R.id.popup_cancel).performClick();
        assertNotNull(host.screens.toString(), host.runUntil(HomeActivity.class, 5000));

        // a video of the catalogue
        host.start(link("https://portal.example/#/video/film/10/ljeto-na-otoku"));
        assertNotNull(host.screens.toString(), host.runUntil(VODActivity.class, 5000));
        host.run(1000);
        assertTrue(host.screen(), host.screen().contains("| Ljeto na otoku |"));
    }

    /** Petra logs in and enters her PIN for the adult channel, which holds for the rest of the session. */
    private static Host pinEntered() {
        Host host = onWifi();
        Activity home = host.login("petra", "petra321", "1004");
        assertNotNull(host.screens.toString(), home);
        guideArrived(host);
        // PlayerTest.scrollTo and PlayerTest.pin drive the same steps as the player tests. The
        // assertion after them stops the helper if the PIN was not accepted.
        PlayerTest.scrollTo(host, home, 5).performClick();
        host.run(300);
        PlayerTest.pin(host, "2468");
        assertTrue(JustData.isPinEntered());
        return host;
    }

    @Test
    public void aLinkToTheProgrammeOnAirPlaysItOnceThePinWasEntered() {
        Host host = pinEntered();
        host.start(link("https://portal.example/#/linear/1?pid=" + programme(101, "start <= now AND stop > now")));
        // Polls the player's channel id for up to 5 s. The delay parameter then shows the
        // programme was played from its start and not live.
        assertTrue(host.screen(), PlayerTest.until(host, () -> MainActivity.getChannelId() == 1, 5000));
        assertTrue(MainActivity.getStreamUrl(), MainActivity.getStreamUrl().contains("&delay="));
    }

    @Test
    public void aLinkToAPastProgrammePlaysItOnceThePinWasEntered() {
        Host host = pinEntered();
        host.start(link("https://portal.example/#/linear/2?pid=" + programme(102, "stop <= now")));
        assertTrue(host.screen(), PlayerTest.until(host, () -> MainActivity.getChannelId() == 2, 5000));
        assertTrue(MainActivity.getStreamUrl(), MainActivity.getStreamUrl().contains("&delay="));
    }

    /** The HRT lobby, opened by a link that started the app, once the user has logged in and the guide is there. */
    private static Activity hrtLobbyFrom(Host host, String url) {
        // The flavor settings are set before the link starts the app, so the whole start, through
        // login, runs as that flavor.
        Host.setFlavor("app_type", "HRT");
        Host.setFlavor("home_screen_type", "LINEAR_VOD_MIX");
        host.start(link(url));
        Activity lobby = host.login("demo", "demo123", "1001");
        // The link is started before login, so the screen that login returns must already be the
        // HRT lobby.
        assertTrue(host.screens.toString(), lobby instanceof HRTHomeActivity);
        guideArrived(host);
        return lobby;
    }

    @Test
    public void aLinkWithoutAFragmentOpensTheHrtLobby() {
        hrtLobbyFrom(onWifi(), "https://portal.example/linear/1");
    }

    @Test
    public void aChannelLinkWithoutAProgrammeOpensTheLobbyAndOffersTheChannelLive() {
        Host host = onWifi();
        hrtLobbyFrom(host, "https://portal.example/#/linear/1");
        // the same link and its form without a fragment, while the app runs
        for (String url : new String[] {"https://portal.example/#/linear/1", "https://portal.example/linear/1"}) {
            host.start(link(url));
            host.run(500);
            assertTrue(host.screen(), host.screen().contains("| Naslovnica | Uživo TV"));
            ((BaseActivity) host.current()).getActivePopup().findViewById(R.id.popup_enter).performClick();
            assertNotNull(host.screens.toString(), host.runUntil(MainActivity.class, 5000));
            assertEquals(1, MainActivity.getChannelId());
        }
    }

    @Test
    public void aVideoLinkWithAWordForItsNumberOpensTheLobby() {
        Host host = onWifi();
        // "ljeto" stands where the video's number goes. The link must leave the lobby open, both
        // at start and, below, while the app runs.
        Activity lobby = hrtLobbyFrom(host, "https://portal.example/#/video/film/ljeto/ljeto-na-otoku");
        // and again while the app runs
        host.start(link("https://portal.example/#/video/film/ljeto/ljeto-na-otoku"));
        host.run(1000);
        assertEquals(lobby, host.current());
    }

    @Test
    public void theVideoOfALinkGoesToItsScreenInAParcel() {
        Host host = onWifi();
        assertNotNull(host.screens.toString(), host.login("demo", "demo123", "1001"));
        // The same wait as guideArrived without the extra second, since this test needs only the
        // channel map before the link.
        for (int i = 0; i < 200 && EPGData.channelMap == null; i++) {
            host.run(50);
        }
        host.start(link("https://portal.example/#/video/film/10/ljeto-na-otoku"));
        assertNotNull(host.screens.toString(), host.runUntil(VODActivity.class, 5000));
        // Android hands an intent to another screen written into a parcel
        Parcel parcel = Parcel.obtain();
        // The controller list is searched for the first activity that is a VODActivity. Its intent
        // is written out as Android does when it hands an intent to another screen.
        host.controllers.stream().filter(c -> c.get() instanceof VODActivity).findFirst().get().getIntent()
                .writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; without this, createFromParcel would read from where
        // writing ended.
        parcel.setDataPosition(0);
        // The video extra must survive serialization as a VODVideoItem with the id 10 taken from
        // the link.
        assertEquals(10, ((VODVideoItem) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("video")).getId());
    }

    @Test
    public void aLinkThatStartsTheAppOpensOnceTheUserHasLoggedIn() {
        Host host = onWifi();
        // The link is started before anyone has logged in, so the app has to hold it until the
        // login screen has done its work.
        host.start(link("https://portal.example/#/video/film/10/ljeto-na-otoku"));
        LoginActivity login = host.runUntil(LoginActivity.class, 20000);
        // Waits up to 10 s for AppData.sessionId before the credentials are typed, so the login
        // click has a session to use.
        for (int i = 0; i < 200 && AppData.sessionId == null; i++) {
            host.run(50);
        }
        ((EditText) login.findViewById(R.id.username)).setText("demo");
        ((EditText) login.findViewById(R.id.password)).setText("demo123");
        login.findViewById(R.id.btn_login).performClick();
        // home, and the video over it
        assertNotNull(host.screens.toString(), host.runUntil(VODActivity.class, 20000));
        host.run(1000);
        assertTrue(host.screen(), host.screen().contains("| Ljeto na otoku |"));
    }

    @Test
    public void anActivityRestoredAfterItsProcessDiedRestartsTheAppFromTheLauncher() {
        Host host = new Host(false).launch();
        assertNotNull(host.runUntil(LoginActivity.class, 20000));
        // Recreating the newest activity plays the restore that follows a process death. The next
        // started activity is then expected to be ProxyActivity with CLEAR_TASK and NEW_TASK set,
        // so the old task is cleared and the app starts afresh.
        host.controllers.get(host.controllers.size() - 1).recreate();
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProxyActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
