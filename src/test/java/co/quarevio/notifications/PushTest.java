/*
 * Robolectric tests of push handling for a logged-in user on Wi-Fi. Pushes come either as intents
 * started on MyFirebaseMessagingService or as the older GCM broadcast passed through Host.deliver.
 * With the app in front, a popup offers to watch the channel; with another task on top, a
 * notification is posted instead and tapping it switches the player. loggedIn() is the shared
 * setup and behind() fakes the running tasks. The last test checks the push token that the first
 * identify registers.
 */
package co.quarevio.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Ivan, on Wi-Fi, takes push messages; the channel list is loaded before they come. */
    private static Host loggedIn() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network; the javadoc's user takes pushes on it.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Host host = new Host(false);
        host.server.reset();
        assertNotNull(host.screens.toString(), host.login("ivan", "ivan456", "1002"));
        // Waits up to 200 steps of 50 ms until the channel map has entries.
        for (int i = 0; i < 200 && (EPGData.channelMap == null || EPGData.channelMap.size() == 0); i++) {
            host.run(50);
        }
        return host;
    }

    /** What Firebase hands the app's messaging service for a push about a channel. */
    private Intent push(String channelId, String body) {
        // vid carries the channel id, pid and body go with it; the same extras appear in the GCM
        // reminder below.
        return new Intent(app, MyFirebaseMessagingService.class).putExtra("vid", channelId).putExtra("pid", "1")
                .putExtra("body", body);
    }

    private static void watch(Host host) {
        ((BaseActivity) host.current()).getActivePopup().findViewById(R.id.popup_enter).performClick();
    }

    @Test
    public void pushesInFrontOfferToWatchTheChannelAndTheLegacyReminderSwitchesIt() throws Exception {
        Host host = loggedIn();
        app.startService(push("2", "Utakmica počinje"));
        host.run(500);
        assertTrue(host.screen(), host.screen().contains("| Utakmica počinje | Cancel | Watch"));
        watch(host);
        assertNotNull(host.screens.toString(), host.runUntil(MainActivity.class, 5000));
        // Watching switches the player to channel 2 and to a stream URL for that channel.
        assertEquals(2, MainActivity.getChannelId());
        assertTrue(MainActivity.getStreamUrl(), MainActivity.getStreamUrl().contains("/stream/2/"));

        // the older GCM reminder push: only from the app's sender, and it switches the player's channel
        Intent reminder = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("vid", "3")
                .putExtra("pid", "1").putExtra("body", "Crtići počinju").putExtra("st", "2030-01-01 10:00:00")
                .putExtra("et", "2030-01-01 11:00:00");
        // The copy with sender "999" is ignored. putExtra then changes the reminder itself to
        // carry SENDER_ID, and it keeps that sender for the later delivery.
        Host.deliver(new Intent(reminder).putExtra("from", "999"));
        host.run(500);
        assertNull(((BaseActivity) host.current()).getActivePopup());
        Host.deliver(reminder.putExtra("from", PushNotifications.SENDER_ID));
        host.run(500);
        assertTrue(host.screen(), host.screen().contains("| Crtići počinju | Cancel | Watch"));
        watch(host);
        host.run(500);
        assertEquals(3, MainActivity.getChannelId());
        assertTrue(MainActivity.getStreamUrl(), MainActivity.getStreamUrl().contains("/stream/3/"));

        // turned off in the settings: nothing shows
        App.getStorage().storeBoolean("pushNotifications", false);
        app.startService(push("2", "Opet utakmica"));
        Host.deliver(reminder);
        host.run(500);
        assertNull(((BaseActivity) host.current()).getActivePopup());
    }

    /** Another app is in front: the app runs behind it. */
    private void behind() {
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        // A top activity from another package makes the app count as running behind.
        other.topActivity = new ComponentName("org.example.launcher", "org.example.launcher.Home");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(other));
    }

    @Test
    public void pushBehindPostsANotificationThatSwitchesTheChannel() throws Exception {
        Host host = loggedIn();
        behind();

        app.startService(push("2", "Utakmica počinje"));
        host.run(500);
        assertNull(((BaseActivity) host.current()).getActivePopup());
        // Takes the first notification posted, the one for this push.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("HOME.TV TO GO Push notifications", shadowOf(notification).getContentTitle());
        assertEquals("Utakmica počinje", shadowOf(notification).getContentText());

        // Sending the contentIntent acts like tapping the notification.
        notification.contentIntent.send();
        MainActivity player = host.runUntil(MainActivity.class, 5000);
        assertNotNull(host.screens.toString(), player);
        // The notification's intent carries channel 2 as a long extra.
        assertEquals(2, player.getIntent().getLongExtra("channelId", 0));
        host.run(500);
        assertEquals(2, MainActivity.getChannelId());
        assertTrue(MainActivity.getStreamUrl(), MainActivity.getStreamUrl().contains("/stream/2/"));
    }

    @Test
    public void pushBehindWithoutAChannelIsPostedAsANotification() throws Exception {
        Host host = loggedIn();
        behind();

        // The push has a body but no vid, so no channel is attached.
        app.startService(new Intent(app, MyFirebaseMessagingService.class).putExtra("body", "Novi filmovi u videoteci"));
        host.run(500);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Novi filmovi u videoteci", shadowOf(notification).getContentText());
    }

    @Test
    public void theFirstIdentifySendsThePushToken() throws Exception {
        Host host = new Host(false);
        host.server.reset();
        assertNotNull(host.screens.toString(), host.login("demo", "demo123", "1001"));

        // the token the app registered and stored is the one the server holds for this installation
        String token = App.getStorage().readString("gcm_registration_id", "");
        assertFalse(token.isEmpty());
        assertEquals(App.getVersion(), App.getStorage().readString("gcm_registered_version", ""));
        URL devices = new URL(App.getFlavorSetting("client_api_base_url")
                + "client_api.php/application_installation/list/session_id/" + AppData.sessionId + "/access_token/"
                + AppData.accessToken + "/format/json");
        try (InputStream in = devices.openStream()) {
            String list = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // The server's device list for this session has to hold the same token as
            // push_notification_token.
            assertTrue(list, list.contains("\"push_notification_token\":\"" + token + "\""));
        }
    }
}
