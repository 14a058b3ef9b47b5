/*
 * Robolectric tests of the programme guide screen, EPGActivity. Each test logs in through Host,
 * opens the guide from the home menu and works the guide's grid, day menu, filters, search field
 * and details column. It checks what they show against EPGData's in‑memory maps and the server's
 * data. Helpers find a channel's column by scrolling the EPGTable to it and matching the attached
 * Channel tag, and a programme's row by scrolling that column's ListView; host.run drives the main
 * looper after each step so loads and layouts can finish. call sends requests with the current
 * session to the client API the app uses, both to act as another device of the user and to read
 * back reminders and the profile. onAirNow and day read the server's programmes.csv to tell which
 * programme is on air.
 */
package co.quarevio.hometv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.EPGAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.ChannelColumn;
import co.quarevio.hometv.widget.DaysSelectorMenu;
import co.quarevio.hometv.widget.EPGTable;
import co.quarevio.hometv.widget.FiltersMenu;
import co.quarevio.hometv.widget.base.LockView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EPGTest {
    /**
     * host and epg are set by open and read by every helper below, so each test must call open
     * before anything else.
     */
    private Host host;
    private EPGActivity epg;

    /** Logs in, opens the guide from the main menu and waits for its grid. */
    private EPGActivity open(String user, String password, String subscriberId) {
        host = new Host(false);
        Activity home = host.login(user, password, subscriberId);
        assertNotNull(host.screens.toString(), home);
        home.findViewById(R.id.menu_epg_btn).performClick();
        epg = host.runUntil(EPGActivity.class, 10000);
        // Waits up to 300 times 50 ms for the grid's adapter; the assertion that follows fails
        // with the screen's text if it never came.
        for (int i = 0; i < 300 && table().getAdapter() == null; i++) {
            host.run(50);
        }
        assertNotNull(host.screen(), table().getAdapter());
        // every category shown, whatever an earlier run left
        View all = ((FiltersMenu) epg.findViewById(R.id.epg_filters_menu)).getChildAt(0);
        // The tag -1 marks the entry for all genres. Clicking it while it is selected turns every
        // genre off, as the filter test shows, so it is clicked only when it is unselected.
        assertEquals(-1, all.getTag(R.id.genre_id));
        if (!all.isSelected()) {
            all.performClick();
            host.run(300);
        }
        return epg;
    }

    /** The programmes that a channel's column lists. */
    private List<String> titles(String channel) {
        ListView list = (ListView) column(channel).findViewById(R.id.epg_channel_programmes_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Entries that are not a ProgrammeItem are skipped, so only programme titles are
            // collected.
            if (list.getItemAtPosition(i) instanceof ProgrammeItem) {
                titles.add(((ProgrammeItem) list.getItemAtPosition(i)).title);
            }
        }
        return titles;
    }

    private EPGTable table() {
        return (EPGTable) epg.findViewById(R.id.epg_table);
    }

    /** The channels in the grid, in order. */
    private List<String> channels() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < table().getAdapter().getCount(); i++) {
            names.add(((Channel) table().getAdapter().getItem(i)).name);
        }
        return names;
    }

    /** Scrolls the grid to a channel and returns its column. */
    private ChannelColumn column(String channel) {
        // indexOf gives -1 for a channel not in the grid. The search below then finds no column
        // and throws with the grid's channel list.
        table().setSelection(channels().indexOf(channel));
        host.run(200);
        for (int i = 0; i < table().getChildCount(); i++) {
            // The grid's children are matched by their attached Channel, because a child's index
            // is not its adapter position once the grid has scrolled.
            if (((Channel) table().getChildAt(i).getTag(R.id.attached_item)).name.equals(channel)) {
                return (ChannelColumn) table().getChildAt(i);
            }
        }
        throw new AssertionError(channel + " not in the grid: " + channels());
    }

    /** Scrolls a column to a programme and returns its row. */
    private View row(ChannelColumn column, String title) {
        ListView list = (ListView) column.findViewById(R.id.epg_channel_programmes_list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ProgrammeItem && ((ProgrammeItem) item).title.equals(title)) {
                list.setSelection(i);
                host.run(200);
                // A ListView keeps views only for visible rows, so the child index is the position
                // minus the first visible position. For example, position 12 with first visible 10
                // gives child 2.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError(title + " not in " + texts(column));
    }

    /** Picks a day: 0 today, -1 yesterday, 1 tomorrow. */
    private void pickDay(int fromToday) {
        DaysSelectorMenu days = (DaysSelectorMenu) epg.findViewById(R.id.epg_days_selector);
        for (int i = 0; i < days.getChildCount(); i++) {
            // Today's entry is found by comparing the Day tag by identity, and the child offset by
            // fromToday is clicked. With the 14 entries from DAYS_AGO_7, today sits at index 7, so
            // -2 clicks index 5 and 1 clicks index 8.
            if (days.getChildAt(i).getTag(R.id.attached_item) == Utilities.getTodaysDay()) {
                days.getChildAt(i + fromToday).performClick();
                host.run(300);
                return;
            }
        }
        fail("no today in the day menu");
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Host.texts appends the texts of the view tree. The assertions compare with strings of
        // the form " | a | b".
        Host.texts(view, out);
        return out.toString();
    }

    private static Intent nextStarted() {
        // Takes the next intent from the shadow application's queue of started activities. A call
        // before a click empties the queue, so the call after the click returns that click's
        // intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Calls the stand-in with the app's session, as another client of the same user would. */
    private static String call(String method, String call, String body) throws Exception {
        // "/S/T" in the call is replaced with the session and token segments from AppData. For
        // example, "reminder/list/S/T/id/0" becomes
        // "reminder/list/session_id/<session>/access_token/<token>/id/0".
        HttpURLConnection c = (HttpURLConnection) new URL(App.getFlavorSetting("client_api_base_url") + "client_api.php/"
                + call.replace("/S/T", "/session_id/" + AppData.sessionId + "/access_token/" + AppData.accessToken))
                .openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            // setDoOutput must come before getOutputStream. It is used only when there is a body.
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Codes from 400 up are read from the error stream, so a failed request returns the
        // server's body instead of getInputStream throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Opens a programme's details in a channel's column and returns them. */
    private View details(String channel, String title) {
        ChannelColumn column = column(channel);
        row(column, title).performClick();
        host.run(500);
        return column.getDetailsColumn();
    }

    private ProgrammeItem programme(String channel, String title) {
        return (ProgrammeItem) row(column(channel), title).getTag(R.id.attached_item);
    }

    private String serverReminders() throws Exception {
        return call("GET", "reminder/list/S/T/id/0", null);
    }

    private boolean pinAsked() {
        // The PIN field exists only once a popup has been built, hence the null check before
        // isShown.
        return epg.findViewById(R.id.popup_pin) != null && epg.findViewById(R.id.popup_pin).isShown();
    }

    private void enterPin(String pin) {
        ((EditText) epg.findViewById(R.id.popup_pin)).setText(pin);
        epg.findViewById(R.id.popup_enter).performClick();
        host.run(500);
    }

    /**
     * The lines of programmes.csv (channel;minutes;title;...;description) of an EPG channel's programme on air at
     * this time of day, [0], and of the one after it, [1].
     */
    static String[][] onAirNow(String epgChannelId) throws Exception {
        List<String[]> day = day(epgChannelId);
        // Adds each programme's minutes from midnight until the sum passes the current minute of
        // the day. For example, with durations 360 and 90 at 07:00 (minute 420): the sum is 360
        // (not past 420, so i becomes 1), then 450 (past 420, so the loop stops), giving i = 1.
        int minute = LocalTime.now().toSecondOfDay() / 60, from = 0, i = 0;
        while ((from += Integer.parseInt(day.get(i)[1])) <= minute) {
            i++;
        }
        // The modulo makes the programme after the day's last one the day's first.
        return new String[][] {day.get(i), day.get((i + 1) % day.size())};
    }

    /** The lines of programmes.csv of an EPG channel: its day, from midnight. */
    private static List<String[]> day(String epgChannelId) throws Exception {
        List<String[]> day = new ArrayList<>();
        // The path is relative to the working directory of the test run. split with -1 keeps
        // trailing empty fields, so every line keeps all its columns.
        for (String line : Files.readAllLines(Paths.get("stubs/server/data/programmes.csv"))) {
            if (line.startsWith(epgChannelId + ";")) {
                day.add(line.split(";", -1));
            }
        }
        return day;
    }

    @Test
    public void syncLoadsTheGuideDayByDay() throws Exception {
        open("demo", "demo123", "1001");
        // The guide must already be in its database file, with a stored version and the dirty flag
        // cleared, once the grid is shown.
        File db = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "databases/epg_3");
        assertTrue(db.length() > 0);
        assertTrue(App.getStorage().readLong("epg-db-version", 0L) > 0);
        assertFalse(App.getStorage().readBoolean("db-dirty", true));
        // Waits until channel 1 has programmes for DAYS_AGO_7, the oldest day, before each day's
        // titles are checked.
        for (int i = 0; i < 200 && EPGData.channelMap.get(1L).programmesMap.get(Day.DAYS_AGO_7).isEmpty(); i++) {
            host.run(50);
        }
        assertEquals(6, EPGData.channelMap.size());
        // today, the six days to come and, with catch-up on, the seven days before
        for (Day day : Day.values()) {
            List<String> titles = new ArrayList<>();
            for (ProgrammeItem p : EPGData.channelMap.get(1L).programmesMap.get(day)) {
                titles.add(Utilities.getLocalTime(p.start, "HH:mm") + " " + p.title);
            }
            assertTrue(day + " " + titles, titles.contains("06:00 Dobro jutro") && titles.contains("19:30 Dnevnik"));
        }
        // every hour and a half it syncs again, with the reminders set meanwhile on another device
        pickDay(1);
        long basketball = programme("Drugi program", "Košarka").dbId;
        // The reminder is created through the API and not in the app, so it can reach
        // EPGData.reminderMap only through the next sync.
        call("POST", "reminder/create/S/T", "<reminder><programe_id>" + basketball + "</programe_id></reminder>");
        // The old map is kept so that a new instance shows a sync has replaced it.
        Object before = EPGData.channelMap;
        // Moves the main looper's clock 90 minutes ahead, so the scheduled sync comes due without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(90));
        // Waits for a new map and also for channel 2's today to be filled, since the map may be
        // replaced before its programmes arrive.
        for (int i = 0; i < 200 && (EPGData.channelMap == before
                || EPGData.channelMap.get(2L).programmesMap.get(Utilities.getTodaysDay()).isEmpty()); i++) {
            host.run(50);
        }
        assertTrue(EPGData.channelMap != before);
        assertEquals(6, EPGData.channelMap.size());
        assertTrue(EPGData.reminderMap.containsKey(basketball));
        // Deletes the reminder on the server again, by the id the sync brought, so the server's
        // list is as it was before.
        call("DELETE", "reminder/delete/S/T/id/" + EPGData.reminderMap.get(basketball).id, null);
    }

    @Test
    public void gridShowsChannelsAndTheirProgrammes() throws Exception {
        open("demo", "demo123", "1001");
        assertEquals(List.of("Prvi program", "Drugi program", "Dječji kanal", "Film kanal", "Noćni kanal",
                "Radio Jedan"), channels());
        // Column 2 of the csv line is the title, so each column must show the programme on air
        // now.
        assertTrue(host.screen(), texts(column("Prvi program")).contains(onAirNow("101")[0][2]));
        assertTrue(host.screen(), texts(column("Film kanal")).contains(onAirNow("104")[0][2]));
    }

    @Test
    public void pickDayShowsPastDaysForCatchupChannelsOnly() {
        open("demo", "demo123", "1001");
        DaysSelectorMenu days = (DaysSelectorMenu) epg.findViewById(R.id.epg_days_selector);
        // the longest catch-up (seven days) back and the week to come
        assertEquals(14, days.getChildCount());
        assertEquals(Day.DAYS_AGO_7, days.getChildAt(0).getTag(R.id.attached_item));
        pickDay(1);
        assertEquals(6, channels().size());
        assertTrue(texts(column("Dječji kanal")).contains("00:00 | Noćni crtići | 06:00 | Jutarnji crtići"));
        pickDay(-1);
        // On a past day only channels with catch-up stay in the grid.
        assertEquals(List.of("Prvi program", "Drugi program", "Film kanal"), channels());
        // Film kanal keeps three days: what is older is listed but cannot be played back
        pickDay(-2);
        ChannelColumn film = column("Film kanal");
        row(film, "Komedija").performClick();
        host.run(500);
        // Two days back is within Film kanal's three days, so catch-up can be played. Four days
        // back, below, the programme still opens its details but the play button is gone.
        assertEquals(View.VISIBLE, film.getDetailsColumn().findViewById(R.id.epg_play_catchup_btn).getVisibility());
        pickDay(-4);
        film = column("Film kanal");
        row(film, "Drama").performClick();
        host.run(500);
        assertTrue(texts(film.getDetailsColumn()).contains("Drama"));
        assertEquals(View.GONE, film.getDetailsColumn().findViewById(R.id.epg_play_catchup_btn).getVisibility());
    }

    @Test
    public void programmeDetailsShowCreditsAndGenres() {
        open("demo", "demo123", "1001");
        pickDay(1);
        ChannelColumn prvi = column("Prvi program");
        row(prvi, "Popodnevni film").performClick();
        host.run(1000);
        String details = texts(prvi.getDetailsColumn());
        for (String shown : new String[] {"Popodnevni film", ", 14:00, ", " 2h  0min", "Film", "Komedija",
                "Obiteljska komedija", "Ivo Ivić", "Marko Marić"}) {
            assertTrue(shown + " not in " + details, details.contains(shown));
        }
        // Opening the details also makes this column the grid's focused channel.
        assertEquals(prvi, table().getFocusedChannel());
    }

    @Test
    public void theGenreLineNamesTheGenresAndNothingMore() {
        open("demo", "demo123", "1001");
        pickDay(1);
        TextView genres = details("Prvi program", "Popodnevni film").findViewById(R.id.epg_details_programme_type);
        host.run(500);
        assertEquals("Komedija", genres.getText().toString());
    }

    @Test
    public void detailsShownAgainInTheColumnShowWhatTheNextProgrammeHas() {
        open("demo", "demo123", "1001");
        pickDay(1);
        // the stand-in's guide has no original titles, episodes or star ratings: the film is given them
        ProgrammeItem film = programme("Prvi program", "Popodnevni film");
        film.originalTitle = "Family Comedy";
        film.episodeName = "Prva epizoda";
        film.seasonNum = "2";
        film.episodeNum = "5";
        film.starRating = "4/5";
        // Another programme's details are opened first, so the film's details are then bound into
        // a column that has already shown a programme.
        details("Prvi program", "Dnevnik");
        View details = details("Prvi program", "Popodnevni film");
        assertTrue(texts(details), texts(details).contains(" | Family Comedy, 2012"));
        for (int id : new int[] {R.id.epg_details_episode_name, R.id.epg_details_season_label,
                R.id.epg_details_season_number, R.id.epg_details_episode_label, R.id.epg_details_episode_number,
                R.id.epg_details_star_rating_title, R.id.epg_details_star_rating}) {
            assertTrue(epg.getResources().getResourceEntryName(id), details.findViewById(id).isShown());
        }
    }

    @Test
    public void playLiveOrCatchupFromTheGuide() {
        open("demo", "demo123", "1001");
        ChannelColumn prvi = column("Prvi program");
        // Empties the started-activity queue, so the next call returns the play button's intent.
        nextStarted();
        prvi.findViewById(R.id.channel_btn_play).performClick();
        Intent live = nextStarted();
        assertEquals(MainActivity.class.getName(), live.getComponent().getClassName());
        // Live play passes the channel's plain stream URL as the stream-url extra.
        assertEquals(EPGData.channelMap.get(1L).streamUrl, live.getStringExtra("stream-url"));
        pickDay(-1);
        prvi = column("Prvi program");
        row(prvi, "Dnevnik").performClick();
        host.run(500);
        prvi.getDetailsColumn().findViewById(R.id.epg_play_catchup_btn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Catch-up play adds chunk_time and delay, both numbers, to the channel's stream URL. The
        // URL is quoted so its dots and question marks match literally.
        assertTrue(MainActivity.getStreamUrl(), MainActivity.getStreamUrl().matches(
                java.util.regex.Pattern.quote(EPGData.channelMap.get(1L).streamUrl) + "&chunk_time=\\d+&delay=\\d+"));
    }

    @Test
    public void showEarlierProgrammesOfToday() throws Exception {
        open("demo", "demo123", "1001");
        ChannelColumn prvi = column("Prvi program");
        ListView list = (ListView) prvi.findViewById(R.id.epg_channel_programmes_list);
        View previous = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // The row whose whole text is " | PRETHODNO" is the one that opens the earlier
            // programmes; the last such row is kept.
            previous = texts(list.getChildAt(i)).equals(" | PRETHODNO") ? list.getChildAt(i) : previous;
        }
        previous.performClick();
        host.run(300);
        // the whole day; the programme on air stays on top, and the list repeats it in its place (not the day's first)
        String onAir = onAirNow("101")[0][2];
        List<String> day = new ArrayList<>();
        for (String[] programme : day("101")) {
            // day leaves out every line with the on-air title, while List.remove on the shown
            // titles below drops only its first occurrence.
            if (!programme[2].equals(onAir)) {
                day.add(programme[2]);
            }
        }
        List<String> shown = titles("Prvi program");
        shown.remove(onAir);
        assertEquals(day, shown);
        // Once the earlier programmes are shown, the row that opened them is gone.
        assertFalse(texts(prvi).contains("PRETHODNO"));
    }

    @Test
    public void unlockLockedChannelsAndProgrammesWithThePin() {
        open("petra", "petra321", "1004");
        pickDay(1);
        // The lock of the adult channel's column is reached through the adapter's ViewHolder set
        // as its tag.
        LockView channelLock = ((EPGAdapter.ViewHolder) column("Noćni kanal").getTag()).lock;
        assertEquals(LockView.State.LOCKED, channelLock.getState());
        View film = row(column("Prvi program"), "Večernji film");
        // A locked programme's row hides its title until the PIN is entered.
        assertFalse(texts(film).contains("Večernji film"));
        film.findViewById(R.id.lockView).performClick();
        host.run(300);
        assertTrue(host.screen(), pinAsked());
        // A wrong PIN leaves the popup open. The right one closes it and unlocks both the
        // programme and the channel column for the session.
        enterPin("1111");
        assertTrue(host.screen(), pinAsked());
        enterPin("2468");
        assertFalse(host.screen(), pinAsked());
        assertTrue(texts(row(column("Prvi program"), "Večernji film")).contains("Večernji film"));
        assertEquals(LockView.State.HIDDEN, ((EPGAdapter.ViewHolder) column("Noćni kanal").getTag()).lock.getState());
    }

    @Test
    public void parentalHideLeavesOutChannelsAndProgrammesAboveTheRating() {
        // This account's parental setting hides, rather than locks, what is rated above its limit.
        open("ivan", "ivan456", "1002");
        pickDay(1);
        // every category, but nothing above 12+: no Noćni kanal, no 16+ film
        assertEquals(List.of("Prvi program", "Drugi program", "Dječji kanal", "Film kanal", "Radio Jedan"), channels());
        assertTrue(titles("Prvi program").contains("Obiteljska serija"));
        assertFalse(titles("Prvi program").contains("Večernji film"));
        assertEquals(List.of("Kratki filmovi", "Jutarnja serija", "Komedija", "Serija: Obala", "Drama",
                "Obiteljski film", "Serija: Grad", "Filmski magazin", "Premijera", "Kratki filmovi"), titles("Film kanal"));
    }

    @Test
    public void filterByCategoryAndSearchByTitle() throws Exception {
        open("demo", "demo123", "1001");
        pickDay(1);
        FiltersMenu menu = (FiltersMenu) epg.findViewById(R.id.epg_filters_menu);
        assertFalse(menu.isShown());
        epg.findViewById(R.id.epg_btn_filters).performClick();
        assertTrue(menu.isShown());
        assertEquals(" | Sve | Informativni | Sport | Film | Serija | Dječji | Dokumentarni | Zabava", texts(menu));
        // Clicking the third entry turns its genre off. The profile's active filters then list 1
        // and 3 to 7, without 2.
        menu.getChildAt(2).performClick();
        host.run(1000);
        assertEquals(List.of("Noćni dokumentarac", "Divljina Velebita", "Sportske vijesti", "Stari gradovi",
                "Sportske vijesti", "Noćni dokumentarac"), titles("Drugi program"));
        // The filter choice is saved in the user's profile on the server.
        assertTrue(call("GET", "user/profile/S/T", null).contains("<active_filters>1,3,4,5,6,7</active_filters>"));
        // none at all, then every one again
        menu.getChildAt(0).performClick();
        // The first click on the all entry, while it is not selected, selects every genre; the
        // second turns every genre off.
        host.run(300);
        assertTrue(menu.getChildAt(0).isSelected());
        menu.getChildAt(0).performClick();
        host.run(300);
        // music and adult programmes are no filter's: they stay
        assertEquals(List.of("Prvi program", "Noćni kanal", "Radio Jedan"), channels());
        assertEquals(List.of("Noćna glazba", "Noćna glazba"), titles("Prvi program"));
        menu.getChildAt(0).performClick();
        host.run(300);
        assertEquals(6, channels().size());
        // a search keeps the programmes whose title holds the term
        search("FILM");
        assertEquals(List.of("Prvi program", "Dječji kanal", "Film kanal", "Noćni kanal"), channels());
        assertEquals(List.of("Popodnevni film", "Večernji film"), titles("Prvi program"));
        search("nothing like this");
        assertEquals(List.of(), channels());
        assertTrue(host.screen(), epg.findViewById(R.id.error_overlay).isShown());
        // today, a search lists the earlier programmes too; an empty term shows the whole day again
        search("film");
        // Today during a search shows earlier programmes without the row that opens them. An empty
        // term brings back the full grid and that row.
        pickDay(0);
        assertFalse(texts(column("Prvi program")).contains("PRETHODNO"));
        search("");
        assertEquals(6, channels().size());
        assertTrue(texts(column("Prvi program")).contains("PRETHODNO"));
    }

    @Test
    public void aColumnFirstLaidOutDuringASearchListsTheEarlierProgrammesToo() {
        open("demo", "demo123", "1001");
        // today; Film kanal's column is laid out for the first time only after the search
        search("film");
        List<String> first = titles("Film kanal");
        // The same search run twice must list the same programmes in a column first laid out
        // during the search.
        search("film");
        assertEquals(titles("Film kanal"), first);
    }

    /** Types a term into the guide's search field and presses the keyboard's search key. */
    private void search(String term) {
        EditText field = epg.findViewById(R.id.epg_search_text);
        field.setText(term);
        // onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key; 300 ms of
        // looper time lets the grid refilter.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.run(300);
    }

    @Test
    public void shareAProgrammeOnFacebookOrTwitter() {
        open("demo", "demo123", "1001");
        pickDay(1);
        ProgrammeItem film = programme("Prvi program", "Popodnevni film");
        // The shared link is the channel's shareUrl with the programme's database id as
        // program_id.
        String link = EPGData.channelMap.get(1L).shareUrl + "?program_id=" + film.dbId;
        assertTrue(link, link.matches("http://.*/share/linear/1\\?program_id=\\d+"));
        View details = details("Prvi program", "Popodnevni film");
        nextStarted();
        details.findViewById(R.id.fb_share).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does, so the
        // text is read from the inner intent.
        Intent shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(link, shared.getStringExtra(Intent.EXTRA_TEXT));
        details.findViewById(R.id.twitter_share).performClick();
        shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The twitter_share text puts words from the programme's details before the link, while
        // fb_share sends the link alone.
        assertEquals("Obiteljska komedija " + link, shared.getStringExtra(Intent.EXTRA_TEXT));
        // Facebook sharing is a setting of the build
        Host.setFlavor("show_fb_share", "false");
        details = details("Prvi program", "Dnevnik");
        assertEquals(View.GONE, details.findViewById(R.id.fb_share).getVisibility());
        assertTrue(details.findViewById(R.id.twitter_share).isShown());
    }

    @Test
    public void setAndRemoveAReminder() throws Exception {
        open("demo", "demo123", "1001");
        pickDay(1);
        ProgrammeItem film = programme("Prvi program", "Popodnevni film");
        View button = details("Prvi program", "Popodnevni film").findViewById(R.id.epg_reminder_btn);
        View light = button.findViewById(R.id.ivSetReminderIndicator);
        assertTrue(button.isShown());
        assertFalse(light.isSelected());
        button.performClick();
        host.run(1000);
        // Setting a reminder marks the light, adds the programme to the server's list and puts it
        // in EPGData.reminderMap under its dbId. The second click undoes all three.
        assertTrue(light.isSelected());
        assertTrue(serverReminders().contains("<programe_id>" + film.dbId + "</programe_id>"));
        assertEquals(film, EPGData.reminderMap.get(film.dbId).programme);
        button.performClick();
        host.run(1000);
        assertFalse(light.isSelected());
        assertFalse(serverReminders().contains("<programe_id>" + film.dbId + "</programe_id>"));
        assertFalse(EPGData.reminderMap.containsKey(film.dbId));
        // none on what is on air, nor on what has passed on a catch-up channel
        pickDay(0);
        ChannelColumn prvi = column("Prvi program");
        ((ListView) prvi.findViewById(R.id.epg_channel_programmes_list)).getChildAt(1).performClick();
        host.run(500);
        assertFalse(prvi.getDetailsColumn().findViewById(R.id.epg_reminder_btn).isShown());
        pickDay(-1);
        // No reminder button for a past programme on a catch-up channel.
        assertFalse(details("Prvi program", "Dnevnik").findViewById(R.id.epg_reminder_btn).isShown());
    }

    @Test
    public void reminderErrorsAreShownAndReported() throws Exception {
        open("demo", "demo123", "1001");
        pickDay(1);
        ProgrammeItem news = programme("Prvi program", "Kasne vijesti");
        View button = details("Prvi program", "Kasne vijesti").findViewById(R.id.epg_reminder_btn);
        button.performClick();
        host.run(1000);
        // removed meanwhile on another device
        call("DELETE", "reminder/delete/S/T/id/" + EPGData.reminderMap.get(news.dbId).id, null);
        int reports = host.server.errorReports().size();
        button.performClick();
        host.run(1000);
        assertTrue(host.screen(), host.screen().contains("Podsjetnik nije moguće spremiti."));
        // The failure shows the popup and sends exactly one error report to the server.
        assertEquals(reports + 1, host.server.errorReports().size());
        epg.findViewById(R.id.popup_cancel).performClick();
        // the session has ended on the server
        host.server.reset();
        details("Prvi program", "Dnevnik").findViewById(R.id.epg_reminder_btn).performClick();
        host.run(1000);
        assertTrue(host.screen(), host.screen().contains("Podsjetnik nije moguće spremiti."));
        assertTrue(host.server.errorReports().toString().contains("Unable to set reminder (Not identified.)"));
        // A failed set leaves the programme's hasReminder false.
        assertFalse(programme("Prvi program", "Dnevnik").hasReminder);
    }

    @Test
    public void reminderListInSettingsAndItsUpkeep() throws Exception {
        open("demo", "demo123", "1001");
        pickDay(1);
        details("Prvi program", "Popodnevni film").findViewById(R.id.epg_reminder_btn).performClick();
        host.run(500);
        details("Drugi program", "Košarka").findViewById(R.id.epg_reminder_btn).performClick();
        host.run(500);
        // one set on another device comes with the next refresh of the list, a quarter of an hour later
        call("POST", "reminder/create/S/T", "<reminder><programe_id>" + programme("Film kanal", "Premijera").dbId
                + "</programe_id><channel_id>4</channel_id></reminder>");
        // The reminder from the API is not yet in the map. Fifteen minutes of looper time bring
        // the refresh that adds it.
        assertEquals(2, EPGData.reminderMap.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        host.run(1000);
        assertEquals(3, EPGData.reminderMap.size());
        epg.findViewById(R.id.menu_user_btn).performClick();
        Activity settings = host.runUntil(co.quarevio.hometv.davor.settings.MainActivity.class, 10000);
        settings.findViewById(R.id.epg).performClick();
        host.run(500);
        // The reminder entry in settings shows the count of reminders in brackets.
        assertTrue(host.screen(), host.screen().contains("(3)"));
        settings.findViewById(R.id.reminder).performClick();
        host.run(1000);
        TwoWayView list = (TwoWayView) settings.findViewById(R.id.epg_settings_reminders_table);
        assertEquals(3, list.getAdapter().getCount());
        // The first row of the settings list is Košarka; removing it there deletes it on the
        // server too, leaving two.
        assertTrue(host.screen(), texts(list.getChildAt(0)).contains("Košarka"));
        list.getChildAt(0).findViewById(R.id.epg_reminder_btn).performClick();
        host.run(1000);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, serverReminders().split("<reminder>").length - 1);
        // selectAll removes every remaining reminder from the server and from EPGData.reminderMap,
        // and the count shows 0.
        settings.findViewById(R.id.selectAll).performClick();
        host.run(1000);
        assertFalse(serverReminders().contains("<reminder>"));
        assertEquals(0, EPGData.reminderMap.size());
        assertTrue(host.screen(), host.screen().contains("Aktivni podsjetnici | (0)"));
    }
}
