package co.quarevio.hometv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.quarevio.hometv.Host;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.CoverTilesAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.davor.MyListItem;
import co.quarevio.hometv.davor.ScrollingListView;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.EPGService;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.Drawer;
import co.quarevio.hometv.widget.base.Shelf;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The static helpers are shared by other tests, ParentalPinTest among them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /** Every stream the device's player was asked to open. */
    static final List<String> opened = new ArrayList<>();
    /** How many of the next openings the device's decoder fails, and how many stall before their first picture. */
    static int decoderFailures;
    static int stalls;

    private Host host;

    @Before
    public void setUp() {
        // Wi-Fi by default; tests about mobile data set it themselves.
        host = new Host(false);
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** The device's player: fetches the playlist from the stand-in and plays it, or reports the failure. */

    static void streams() {
        // Must run before a stream is opened: it clears the counters and installs the provider the
        // media player shadow asks for every data source.
        opened.clear();
        decoderFailures = 0;
        stalls = 0;
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String url = url(source);
            opened.add(url);
            // One hour of media. A preparation delay of -1 means preparation never completes.
            // stalls-- spends one stall per opening and goes negative afterwards, which counts as
            // none: with stalls = 1, only the next opening stalls.
            MediaInfo info = new MediaInfo(3600000, stalls-- > 0 ? -1 : 0);
            info.scheduleEventAtOffset(1, (mp, shadow) -> videoSize(mp, 1024, 576));
            // The playlist is really fetched from the server. Because of the short-circuit, a
            // decoder failure is spent only on an opening the server answers with 200.
            if (status(url) != 200 || decoderFailures-- > 0) {
                info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
            return info;
        });
    }

    /** The decoder tells the size of the video once it has its first frame. */

    static void videoSize(MediaPlayer mp, int width, int height) {
        // MediaPlayer has no getter for this listener, so it is read from the private field. It
        // stays null until the app registers one.
        MediaPlayer.OnVideoSizeChangedListener listener =
                (MediaPlayer.OnVideoSizeChangedListener) field(MediaPlayer.class, mp, "mOnVideoSizeChangedListener");
        if (listener != null) {
            listener.onVideoSizeChanged(mp, width, height);
        }
    }

    static String url(DataSource source) {
        // The shadow keeps the URL only in this private field.
        return (String) field(DataSource.class, source, "dataSource");
    }

    /**
     * A null target reads a static field, as guideLoaded() does for the service instance.
     */
    static Object field(Class<?> type, Object target, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static int status(String url) {
        try {
            return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
        } catch (Exception e) {
            // A connection failure counts as -1, which the provider treats like any non-200
            // answer.
            return -1;
        }
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network without a broadcast, so it only affects what the app queries
        // from now on.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Android creates the video surface once the player's window is shown. */

    static void surface(MainActivity player) {
        // The video SurfaceView is the first child of video_frame. Robolectric creates no surface,
        // so its callbacks are called by hand.
        SurfaceView view = (SurfaceView) ((ViewGroup) player.findViewById(R.id.video_frame)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
    }

    /**
     * Checks the condition before the deadline, so a condition that already holds passes at once.
     * On timeout it returns false instead of failing; callers decide whether to assert.
     */
    static boolean until(Host host, BooleanSupplier condition, long millis) {
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); host.run(100)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
        return true;
    }

    /** The home tile of a channel. */

    static View tile(Activity home, long channelId) {
        TwoWayView table = home.findViewById(
                home instanceof HomeActivity ? R.id.home_cover_table : R.id.home_channel_table);
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup column = (ViewGroup) table.getChildAt(i);
            for (int j = 0; j < column.getChildCount(); j++) {
                // The tag holds the adapter position, not the channel id. Only laid-out children
                // are searched.
                Object index = column.getChildAt(j).getTag(R.id.channel_id);
                if (index != null && ((CoverTilesAdapter) table.getAdapter()).getItem((int) index).id == channelId) {
                    return column.getChildAt(j);
                }
            }
        }
        return null;
    }

    /** Scrolls the home row until the channel's tile is shown. */

    static View scrollTo(Host host, Activity home, long channelId) {
        TwoWayView table = home.findViewById(
                home instanceof HomeActivity ? R.id.home_cover_table : R.id.home_channel_table);
        // Selects one position after another, at most the adapter's count, until the tile is laid
        // out. Returns null if it never shows.
        for (int i = 0; tile(home, channelId) == null && i < table.getAdapter().getCount(); i++) {
            table.setSelection(i);
            host.run(100);
        }
        return tile(home, channelId);
    }

    static void pin(Host host, String pin) {
        Activity front = host.current();
        ((EditText) front.findViewById(R.id.popup_pin)).setText(pin);
        front.findViewById(R.id.popup_enter).performClick();
        host.run(300);
    }

    /** The message of the popup in front, if one is shown. */

    static String popup(Activity activity) {
        TextView text = activity.findViewById(R.id.popup_error);
        // A popup that exists but is hidden counts as none.
        return text == null || !text.isShown() ? null : text.getText().toString();
    }

    static void swipe(Activity activity, float x1, float y1, float x2, float y2) {
        // Down, four moves at quarter steps 10 ms apart, and up at 50 ms: from x 20 to 300, the
        // moves pass 90, 160, 230 and 300.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 4; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Whether the EPG service's sync (at login, again for the home screen, then every 90 minutes) has ended. */
    static boolean guideLoaded() {
        // The service keeps itself in a static field. Before it exists, nothing counts as loaded.
        Object service = field(EPGService.class, null, "self");
        return service != null && !(boolean) field(EPGService.class, service, "collectingData");
    }

    /** Logs in and opens the home screen, with the tiles of the recommended channels. */

    static Activity home(Host host, String user, String password, String subscriberId) {
        // The provider must be in place before login, since the home screen can start playback.
        streams();
        Activity home = host.login(user, password, subscriberId);
        assertNotNull(host.screens.toString(), home);
        // Channel 2's tile showing is what marks the home screen as ready.
        assertTrue(host.screen(), until(host, () -> tile(home, 2) != null, 15000));
        return home;
    }

    /** Opens a channel from its home tile; returns the player once it plays. */

    static MainActivity watch(Host host, Activity home, long channelId) {
        scrollTo(host, home, channelId).performClick();
        MainActivity player = host.runUntil(MainActivity.class, 10000);
        assertNotNull(host.screen(), player);
        surface(player);
        // The result is not asserted here; tests that need playback check it themselves.
        until(host, () -> MainActivity.isPlayerReady, 5000);
        return player;
    }

    /** The menu's home button; returns the home screen (the flavour's, or the one the menu was built with). */
    static Activity goHome(Host host, Activity from) {
        from.findViewById(R.id.menu_home_btn).performClick();
        assertTrue(host.screen(), until(host, () -> host.current() instanceof HomeActivity
                || host.current() instanceof HRTHomeActivity, 5000));
        return host.current();
    }

    static String stream(long channelId) {
        // The base URL is used as a prefix with no added slash: channel 3 gives base +
        // "stream/3/index.m3u8".
        return App.getFlavorSetting("client_api_base_url") + "stream/" + channelId + "/index.m3u8";
    }

    /** Opens the channel list with a swipe and taps a channel in it. */

    static void switchTo(Host host, MainActivity player, long channelId) {
        swipeOpen(host, player, R.id.left_drawer);
        ScrollingListView list = player.findViewById(R.id.lista);
        int position = 0;
        // Not bounded: the channel must be in the list. Rows that are not MyListItem are skipped.
        while (!(list.getItemAtPosition(position) instanceof MyListItem)
                || ((MyListItem) list.getItemAtPosition(position)).channelId != channelId) {
            position++;
        }
        list.setSelection(position);
        host.run(200);
        // getChildAt counts only visible rows, hence the offset by the first visible position.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        host.run(300);
    }

    /** Swipes a side drawer open (left: from the left edge to the right), again if a drawer was still moving. */

    static void swipeOpen(Host host, MainActivity player, int drawerId) {
        Drawer drawer = player.findViewById(drawerId);
        float width = player.getWindow().getDecorView().getWidth();
        // The left drawer is swiped from 20 px to width − 20; the right drawer the other way. At
        // most three tries.
        float from = drawerId == R.id.left_drawer ? 20 : width - 20;
        for (int i = 0; i < 3 && drawer.getState() != Drawer.State.OPEN; i++) {
            swipe(player, from, 60, width - from, 70);
            until(host, () -> drawer.getState() == Drawer.State.OPEN, 1500);
        }
        assertEquals(Drawer.State.OPEN, drawer.getState());
    }

    /** Pulls the list of programmes down, which loads the day before the ones it shows. */

    static void pull(Host host, ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 60 px, from y 5 to 605, are far enough to trigger the pull.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, 5 + 60 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 50, 605, 0));
        host.run(300);
    }

    /** Opens the list of programmes with a swipe and taps a past one rated above the given age. */

    static ProgrammeItem catchUpRated(Host host, MainActivity player, int above) {
        swipeOpen(host, player, R.id.right_drawer);
        ListView list = player.findViewById(R.id.next_programmes);
        // Each of up to three rounds scans the list, then pulls to load one more earlier day.
        for (int pulls = 0; pulls < 3; pulls++) {
            for (int p = 0; p < list.getCount(); p++) {
                Object item = list.getItemAtPosition(p);
                if (item instanceof ProgrammeItem && ((ProgrammeItem) item).ageRatingInt > above
                        && ((ProgrammeItem) item).stop < System.currentTimeMillis() / 1000) {
                    list.setSelection(p);
                    host.run(300);
                    list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, 0);
                    host.run(300);
                    return (ProgrammeItem) item;
                }
            }
            list.setSelection(0);
            host.run(200);
            pull(host, list);
        }
        throw new AssertionError("no past programme above " + above + ": " + host.screen());
    }

    @Test
    public void playsTheChannelFromTheStandIn() throws Exception {
        // demo allows playback over mobile data (use_mobile_networks)
        network(ConnectivityManager.TYPE_MOBILE);
        MainActivity player = watch(host, home(host, "demo", "demo123", "1001"), 1);
        assertTrue(host.screen(), MainActivity.isPlayerReady);
        assertTrue(player.mMediaPlayer.isPlaying());
        assertEquals(1, opened.size());
        // Every live stream is opened with a token in the query.
        assertTrue(opened.get(0), opened.get(0).startsWith(stream(1) + "?token=stk-"));
        // the loader is gone and the channel's current programme is shown at the bottom
        assertEquals(EPGTest.onAirNow("101")[0][2],
                ((TextView) player.findViewById(R.id.pl_current_programme_title)).getText().toString());
        assertEquals(Drawer.State.OPEN, ((Drawer) player.findViewById(R.id.bottom_drawer)).getState());
    }

    @Test
    public void switchesChannelFromTheChannelList() {
        MainActivity player = watch(host, home(host, "luka", "luka246", "1005"), 2);
        switchTo(host, player, 3);
        assertTrue(until(host, () -> MainActivity.getChannelId() == 3 && MainActivity.isPlayerReady, 5000));
        assertTrue(opened.toString(), opened.get(opened.size() - 1).startsWith(stream(3)));
        assertTrue(player.mMediaPlayer.isPlaying());
        // an adult channel asks for the PIN first (luka: parental lock, 0+)
        switchTo(host, player, 5);
        assertNotNull(host.screen(), player.findViewById(R.id.popup_pin));
        // The switch waits for the PIN; the channel stays 3 until it is given.
        assertEquals(3, MainActivity.getChannelId());
        pin(host, "2468");
        assertTrue(until(host, () -> MainActivity.getChannelId() == 5 && MainActivity.isPlayerReady, 5000));
        assertTrue(opened.toString(), opened.get(opened.size() - 1).startsWith(stream(5)));
    }

    @Test
    public void theChannelListShowsTheStartTheProgressAndTheEndSideBySide() {
        MainActivity player = watch(host, home(host, "demo", "demo123", "1001"), 1);
        swipeOpen(host, player, R.id.left_drawer);
        // a finger drags the list up and holds it there
        ScrollingListView list = player.findViewById(R.id.lista);
        // No ACTION_UP, so the finger is still down while the overlay is checked.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, 200 - 15 * i, 0));
        }
        host.run(300);
        // the overlay over the list's current channel: the one whose start time is filled in
        ViewGroup holder = (ViewGroup) list.getParent();
        for (int i = 0; i < holder.getChildCount(); i++) {
            TextView start = holder.getChildAt(i).findViewById(R.id.channel_current_programme_start);
            if (start != null && start.getText().length() > 0) {
                View title = holder.getChildAt(i).findViewById(R.id.title);
                assertTrue(start.getWidth() < title.getWidth());
                assertTrue(holder.getChildAt(i).findViewById(R.id.channel_current_programme_progress).getWidth() > 0);
                return;
            }
        }
        throw new AssertionError("no programme in the channel list: " + host.screen());
    }

    @Test
    public void showsNowAndNextAndTheProgrammeDetails() throws Exception {
        MainActivity player = watch(host, home(host, "demo", "demo123", "1001"), 1);
        // the shelf at the bottom shows its handle (the programme on air); the details lie below the edge
        Shelf shelf = player.findViewById(R.id.programmes_listing);
        assertFalse(shelf.isOpened());
        // Closed, the shelf is moved down by its height minus its handle's, within half a pixel,
        // so only the handle shows.
        assertEquals(shelf.getHeight() - shelf.getChildAt(0).getHeight(), shelf.getTranslationY(), 0.5f);
        assertTrue(shelf.getTranslationY() > 0);
        shelf.getChildAt(0).performClick();
        host.run(1000);
        assertTrue(shelf.isOpened());
        assertEquals(0f, shelf.getTranslationY(), 0.5f);
        String[][] onAir = EPGTest.onAirNow("101");
        assertEquals(onAir[0][8], ((TextView) player.findViewById(R.id.programme_description)).getText().toString());
        // a swipe to the left shows what comes next (late in the evening, tomorrow's first programme ends the screen)
        swipeOpen(host, player, R.id.right_drawer);
        // The trailing " |" added to the screen lets the last text on it match like the others.
        assertTrue(host.screen(), (host.screen() + " |").contains(" | " + onAir[1][2] + " |"));
    }

    @Test
    public void catchUpStartOverPauseAndBackToLive() {
        // The HRT flavour shows the More and Start Over controls.
        Host.setFlavor("app_type", "HRT");
        MainActivity player = watch(host, home(host, "demo", "demo123", "1001"), 1);
        assertEquals(View.VISIBLE, player.findViewById(R.id.more).getVisibility());
        ProgrammeItem now = MainActivity.currentProgrammeItem;
        player.findViewById(R.id.start_over).performClick();
        assertTrue(until(host, () -> opened.size() == 2 && player.mMediaPlayer.isPlaying(), 5000));
        // catch-up: the live stream asked for now (chunk_time), that many seconds back (delay)
        Matcher m = Pattern.compile("&chunk_time=(\\d+)&delay=(\\d+)$").matcher(opened.get(1));
        assertTrue(opened.get(1), m.find() && opened.get(1).startsWith(stream(1) + "?token=stk-"));
        // The delay is how far back the programme began: chunk_time 1000 and start 400 give delay
        // 600.
        assertEquals(Long.parseLong(m.group(1)) - now.start, Long.parseLong(m.group(2)));
        assertEquals(View.VISIBLE, player.findViewById(R.id.live).getVisibility());
        // pause, and play on from where it stopped: the delay grows by the pause
        player.findViewById(R.id.pause).performClick();
        assertFalse(player.mMediaPlayer.isPlaying());
        // A pause of 2.1 s, so the next delay must be at least 2 s larger.
        host.run(2100);
        player.findViewById(R.id.pause).performClick();
        assertTrue(until(host, () -> opened.size() == 3 && player.mMediaPlayer.isPlaying(), 5000));
        Matcher later = Pattern.compile("&delay=(\\d+)$").matcher(opened.get(2));
        assertTrue(opened.get(2), later.find());
        assertTrue(opened.get(2), Long.parseLong(later.group(1)) >= Long.parseLong(m.group(2)) + 2);
        // back to live
        player.findViewById(R.id.live).performClick();
        assertTrue(until(host, () -> opened.size() == 4 && player.mMediaPlayer.isPlaying(), 5000));
        // Live has no delay in its URL.
        assertFalse(opened.get(3), opened.get(3).contains("delay"));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.live).getVisibility());
    }

    @Test
    public void favouriteChannelsAreMarkedInThePlayer() {
        Host.setFlavor("app_type", "HRT");
        Activity home = home(host, "demo", "demo123", "1001");
        // the stand-in's favourites of demo: channels 1 and 3
        MainActivity player = watch(host, home, 1);
        assertEquals(R.drawable.live_screen_favorite,
                shadowOf(((ImageView) player.findViewById(R.id.favorite)).getDrawable()).getCreatedFromResId());
        player = watch(host, goHome(host, player), 2);
        assertNull(((ImageView) player.findViewById(R.id.favorite)).getDrawable());
    }

    @Test
    public void ratedContentIsCheckedAgainWhileWatching() {
        Activity home = home(host, "petra", "petra321", "1004");
        // a channel whose programme on air petra (12+) may watch without the PIN
        long channel = Utilities.getFirstProgrammeItem(EPGData.channelMap.get(1L).todayProgrammes).ageRatingInt <= 12 ? 1 : 4;
        MainActivity player = watch(host, home, channel);
        assertTrue(host.screen(), player.mMediaPlayer.isPlaying());
        // a past programme above her rating starts from the list of programmes without a question...
        ProgrammeItem rated = catchUpRated(host, player, 12);
        assertTrue(until(host, () -> player.mMediaPlayer.isPlaying(), 5000));
        assertTrue(opened.get(opened.size() - 1), opened.get(opened.size() - 1).contains("&delay="));
        assertEquals(rated.title, MainActivity.currentProgrammeItem.title);
        // ...until the EPG cleaner's next round (every 2 minutes): paused, and the PIN is asked
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        host.run(300);
        assertNotNull(host.screen(), player.findViewById(R.id.popup_pin));
        assertFalse(player.mMediaPlayer.isPlaying());
        // Cancel: the channel plays live again, and the next round asks nothing
        player.findViewById(R.id.popup_cancel).performClick();
        assertTrue(until(host, () -> player.mMediaPlayer.isPlaying(), 5000));
        // Compared without the query, since the token changes.
        assertEquals(stream(channel), opened.get(opened.size() - 1).replaceFirst("\\?.*", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        host.run(300);
        assertNull(host.screen(), player.findViewById(R.id.popup_pin));
        assertTrue(host.screen(), player.mMediaPlayer.isPlaying());
        // with the PIN, the rated programme plays on
        catchUpRated(host, player, 12);
        assertTrue(until(host, () -> player.mMediaPlayer.isPlaying(), 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        host.run(300);
        pin(host, "2468");
        assertTrue(host.screen(), player.mMediaPlayer.isPlaying());
    }

    @Test
    public void aRatedProgrammeThatBeginsWhileWatchingIsChecked() {
        // the guide moved so that Prvi program's Dnevnik (0+, until 20:00 in programmes.csv) ends 30 s from now,
        // followed by Večernji film (16+)
        LocalDateTime end = LocalDateTime.now().plusSeconds(30);
        host.server.shiftGuide(Duration.between(end.toLocalDate().atTime(20, 0), end).getSeconds());
        try {
            MainActivity player = watch(host, home(host, "petra", "petra321", "1004"), 1);
            assertTrue(host.screen(), player.mMediaPlayer.isPlaying() && LocalDateTime.now().isBefore(end));
            // Wall-clock wait, up to 35 s, until the moved programme change has passed.
            assertTrue(until(host, () -> LocalDateTime.now().isAfter(end), 35000));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            host.run(300);
            assertNotNull(host.screen(), player.findViewById(R.id.popup_pin));
            assertFalse(player.mMediaPlayer.isPlaying());
        } finally {
            // Puts the guide back even when an assertion fails.
            host.server.shiftGuide(0);
        }
    }

    @Test
    public void scalesTheVideoToFillTheScreen() {
        MainActivity player = watch(host, home(host, "demo", "demo123", "1001"), 1);
        View scale = player.findViewById(R.id.menu_scale_btn);
        assertEquals(View.VISIBLE, scale.getVisibility());
        SurfaceView video = (SurfaceView) ((ViewGroup) player.findViewById(R.id.video_frame)).getChildAt(0);
        scale.performClick();
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) video.getLayoutParams();
        // A negative margin means the video is larger than the frame and is cropped to fill it.
        assertTrue(margins.leftMargin < 0 || margins.topMargin < 0);
        scale.performClick();
        margins = (ViewGroup.MarginLayoutParams) video.getLayoutParams();
        assertTrue(margins.leftMargin >= 0 && margins.topMargin >= 0);
    }

    @Test
    public void scalingBeforeThePictureHasASizeLeavesThePlayerOn() {
        Activity home = home(host, "demo", "demo123", "1001");
        // the stream is slow to load: no picture yet, so no size
        stalls = 10;
        scrollTo(host, home, 1).performClick();
        MainActivity player = host.runUntil(MainActivity.class, 10000);
        host.run(500);
        View scale = player.findViewById(R.id.menu_scale_btn);
        scale.performClick();
        scale.performClick();
        host.run(300);
        assertEquals(player, host.current());
    }

    @Test
    public void mobileDataBlocksPlaybackForAUserWhoDidNotAllowIt() {
        network(ConnectivityManager.TYPE_MOBILE);
        Activity home = home(host, "ivan", "ivan456", "1002");
        // Channel 2's tile is known to be laid out, since home() waited for it.
        tile(home, 2).performClick();
        MainActivity player = host.runUntil(MainActivity.class, 10000);
        // the guide arrives while playback is refused, from the sync that the home screen started and from the
        // refresh every 90 minutes: neither opens the stream
        assertTrue(host.screen(), until(host, PlayerTest::guideLoaded, 15000));
        Object guide = EPGData.channelMap;
        // Advances 90 minutes to fire the periodic refresh, then waits for a new map.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(90));
        assertTrue(host.screen(), until(host, () -> EPGData.channelMap != guide && guideLoaded(), 15000));
        assertEquals(host.screen(), L10N.getTarget("messages/lbl_popup_3g_disabled", ""), popup(player));
        // No surface was added: playback never started.
        assertEquals(0, ((ViewGroup) player.findViewById(R.id.video_frame)).getChildCount());
        player.findViewById(R.id.popup_cancel).performClick();
        home = host.runUntil(HomeActivity.class, 5000);
        assertNotNull(host.screen(), home);
        assertTrue(opened.isEmpty());
        // over Wi-Fi the same channel plays
        network(ConnectivityManager.TYPE_WIFI);
        assertTrue(watch(host, home, 2).mMediaPlayer.isPlaying());
    }

    @Test
    public void playbackErrorsOfferARetry() {
        Activity home = home(host, "demo", "demo123", "1001");
        // Only the next opening that gets a 200 fails in the decoder.
        decoderFailures = 1;
        MainActivity player = watch(host, home, 3);
        host.run(500);
        String error = "Došlo je do greške prilikom reprodukcije video sadržaja!";
        assertEquals(error, popup(player));
        assertFalse(player.mMediaPlayer.isPlaying());
        // try again: this time the stream stalls, and 25 s without a picture bring the same question
        stalls = 1;
        player.findViewById(R.id.popup_enter).performClick();
        host.run(500);
        assertNull(popup(player));
        assertFalse(MainActivity.isPlayerReady);
        // 25 s without a first picture bring the playback error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        host.run(300);
        assertEquals(error, popup(player));
        player.findViewById(R.id.popup_enter).performClick();
        assertTrue(until(host, () -> player.mMediaPlayer.isPlaying(), 5000));
        // Three openings: the failed one, the stalled one and the one that plays.
        assertEquals(3, opened.size());
        assertNull(popup(player));
    }
}
