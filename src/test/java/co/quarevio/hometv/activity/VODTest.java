/*
 * Drives the video and audio catalogue screens end to end under Robolectric. Each test logs in
 * through Host, opens a catalogue from the home menu, and clicks views found by id, type or tag.
 * It then advances the host until the expected text is on screen. Assertions check both the
 * visible screen and the request log kept by host.server, so a test proves the app showed and
 * fetched what it should. The fields host and vod are set by open, so open must run before the
 * helpers that read them.
 */
package co.quarevio.hometv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.Host;
import co.quarevio.hometv.R;
import co.quarevio.hometv.vod.VODCategory;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.VODHeader;
import co.quarevio.hometv.vod.VODVideoItem;

import java.util.Arrays;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The video and audio catalogues (VODActivity, AODActivity) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VODTest {
    /**
     * Replaced by open for each test, and its server is reset before login.
     */
    private Host host;
    private VODActivity vod;

    /** Logs in, then opens the catalogue (vod_btn) or the audio catalogue (aod_btn) from the home menu. */
    private void open(String user, String password, String subscriber, int menuButton) {
        host = new Host(false);
        host.server.reset();
        host.login(user, password, subscriber).findViewById(menuButton).performClick();
        // The audio screen also comes back here; the audio test later asserts it is an
        // AODActivity.
        vod = host.runUntil(VODActivity.class, 10000);
        // The message lists the screens seen, which shows where navigation stopped if no catalogue
        // opened.
        assertNotNull(host.screens.toString(), vod);
        // Waits for a title known to be on the first page of each catalogue, so a test starts only
        // after the first listing has been drawn.
        until(menuButton == R.id.aod_btn ? "Podcasti" : "Mali medo (2022)");
    }

    /**
     * Polls the screen text with host.run(100) at most 100 times, then asserts. The failure
     * message carries the screen and all logged requests, which tells a request that was never
     * sent from an answer that was not drawn.
     */
    private void until(String text) {
        for (int i = 0; i < 100 && !host.screen().contains(text); i++) {
            host.run(100);
        }
        assertTrue(host.screen() + host.server.requests(), host.screen().contains(text));
    }

    /**
     * Depth-first search that returns the first shown view matching the predicate, in child order.
     * A hidden view prunes its whole subtree, so nothing inside a hidden layout is matched. A
     * parent is tested before its children, so a matching container wins over a matching child.
     */
    private View find(View view, Predicate<View> which) {
        if (!view.isShown()) {
            return null;
        } else if (which.test(view)) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), which);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View find(Predicate<View> which) {
        // Starts at the decor view, so the whole activity window is searched, not only the content
        // view.
        return find(vod.getWindow().getDecorView(), which);
    }

    /**
     * True only when a view with that id exists and is shown, because find skips hidden subtrees.
     */
    private boolean shows(int id) {
        return find(v -> v.getId() == id) != null;
    }

    private void click(int id) {
        View view = find(v -> v.getId() == id);
        // The resource entry name makes a failure readable instead of printing a raw id number.
        assertNotNull("no " + vod.getResources().getResourceEntryName(id) + " on " + host.screen(), view);
        view.performClick();
        // Gives the app time to react, for example to open a popup, before the next lookup.
        host.run(300);
    }

    /**
     * Tiles are recognised by the VODVideoItem tag they carry, matched on its id; returns null
     * while no such tile is shown.
     */
    private View tile(int videoId) {
        return find(v -> v.getTag() instanceof VODVideoItem && ((VODVideoItem) v.getTag()).getId() == videoId);
    }

    /** Taps the tile of a video in the listings once it is there. */
    private void tap(int videoId) {
        // Same polling bound as until. The tile is looked up again after the assert because the
        // earlier result is not kept.
        for (int i = 0; i < 100 && tile(videoId) == null; i++) {
            host.run(100);
        }
        assertNotNull("no video " + videoId + " on " + host.screen(), tile(videoId));
        tile(videoId).performClick();
    }

    /** Taps a sub-category in the category header. */
    private void category(String name) {
        // The header must be shown, or the cast value is null and the next line throws. A name
        // with no match clicks nothing, so only the caller's following until reports the failure.
        VODHeader header = (VODHeader) find(v -> v instanceof VODHeader);
        for (int i = 0; i < header.getAdapter().getCount(); i++) {
            if (((VODCategory) header.getAdapter().getItem(i)).getName().equals(name)) {
                header.performItemClick(header.getChildAt(i), i, header.getAdapter().getItemId(i));
            }
        }
    }

    /** The breadcrumbs, from the top category to the page shown. */
    private String crumbs() {
        // Joins the text of each TextView child of the breadcrumbs layout and ignores other
        // children; labels Videoteka and Dokumentarci give "Videoteka > Dokumentarci".
        StringBuilder out = new StringBuilder();
        ViewGroup crumbs = vod.findViewById(R.id.breadcrumbs);
        for (int i = 0; i < crumbs.getChildCount(); i++) {
            if (crumbs.getChildAt(i) instanceof TextView) {
                // The separator is added only once something is already in the buffer, so there is
                // none before the first label.
                out.append(out.length() > 0 ? " > " : "").append(((TextView) crumbs.getChildAt(i)).getText());
            }
        }
        return out.toString();
    }

    /**
     * Types into popup_pin and confirms with popup_enter. The same helper serves the purchase PIN
     * popup and the parental PIN popup, since both use these ids.
     */
    private void pin(String pin) {
        ((EditText) vod.findViewById(R.id.popup_pin)).setText(pin);
        click(R.id.popup_enter);
    }

    /**
     * Waits for the offer list and picks the first radio button in tree order. It then waits for
     * the buy button to show that offer's price, because the price text is what proves the choice
     * took effect.
     */
    private void buyFirstOffer() {
        until("24 h");
        ((RadioButton) find(v -> v instanceof RadioButton)).performClick();
        until("Kupi (1.99 EUR)");
        click(R.id.buy_popup_buy);
    }

    /**
     * Substring match over every logged request line; lines include the HTTP method, as the "POST
     * /client_api.php/..." checks show.
     */
    private boolean requested(String part) {
        return host.server.requests().stream().anyMatch(r -> r.contains(part));
    }

    /** The player asked the stand-in for that stream, got its playlist and knows its length. */
    private void untilPlaying(String stream) {
        // Waits for three things together: the stream was requested, a player exists, and it
        // reports a positive duration, which needs the playlist to have been loaded.
        for (int i = 0; i < 100 && !(requested(stream) && vod.getPlayer() != null
                && vod.getPlayer().getDuration() > 0); i++) {
            host.run(100);
        }
        assertTrue("not playing " + stream + ": " + host.screen() + host.server.requests(), requested(stream)
                && vod.getPlayer().getDuration() > 0);
    }

    /**
     * Sets a connected network of the given type as the shadow ConnectivityManager's active
     * network, so the app's next connectivity check sees mobile or wifi.
     */
    private void network(int type) {
        shadowOf((ConnectivityManager) vod.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    @Test
    public void browseTheCatalogueByCategoryAndBreadcrumbs() {
        open("demo", "demo123", "1001", R.id.vod_btn);
        assertEquals("Videoteka", crumbs());
        // Both parts must appear somewhere in the log, not necessarily in the same request.
        assertTrue(requested("/vod_catalog/search/") && requested("/category_id/1"));

        category("Dokumentarci");
        until("Dokumentarci | Najnovije");
        assertEquals("Videoteka > Dokumentarci", crumbs());
        // Tile 13 belongs to the Dokumentarci sub-category and is the paid video used in later
        // tests.
        assertNotNull(host.screen(), tile(13));

        // back goes up to the top category
        vod.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Waiting for the top category's first title confirms the listing itself reloaded, not
        // only the breadcrumbs.
        until("Mali medo (2022)");
        assertEquals("Videoteka", crumbs());
    }

    @Test
    public void searchFindsByTitleAndNoResultGoesBack() {
        open("demo", "demo123", "1001", R.id.vod_btn);
        EditText field = vod.findViewById(R.id.search_text);
        // The search button opens the field; the query is then sent with the search icon.
        click(R.id.search_button);
        field.setText("medo");
        click(R.id.search_icon);
        // A search result page is titled by category and query, and the query becomes the last
        // breadcrumb.
        until("Videoteka | medo");
        assertEquals("Videoteka > medo", crumbs());
        assertTrue(requested("/video_title/medo"));
        assertNotNull(host.screen(), tile(12));

        click(R.id.search_clear);
        assertEquals("", field.getText().toString());
        // The second query is sent with the keyboard's search action instead of the icon, so both
        // paths are covered; the space travels as "+".
        field.setText("nema toga");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("Nije pronađen nijedan rezultat.");
        assertTrue(requested("/video_title/nema+toga"));
        // Cancelling the no-result popup returns to the top category listing.
        click(R.id.popup_cancel);
        until("Mali medo (2022)");
        assertEquals("Videoteka", crumbs());
    }

    @Test
    public void videoDetailsShowTheItemAndLinkToItsGenre() {
        open("demo", "demo123", "1001", R.id.vod_btn);
        tap(12);
        until("Pustolovine malog medvjeda u šumi.");
        for (String text : new String[] {"Mali medo (2022)", "Animirani", "25min", "Redatelj: | Petra Perić",
                "Glumac: | Luka Lukić", "Play", "Trailer"}) {
            assertTrue(text + " in " + host.screen(), host.screen().contains(text));
        }
        // The breadcrumb uses the title without its year.
        assertEquals("Videoteka > Mali medo", crumbs());
        assertTrue(requested("/video_id/12"));

        // the genre tag opens the catalogue page of that genre
        find(v -> v instanceof TextView && v.hasOnClickListeners()
                && ((TextView) v).getText().toString().equals("Animirani")).performClick();
        // A genre opened from the details page keeps the video in the breadcrumbs and adds the
        // genre after it.
        until("Animirani | Najnovije");
        assertEquals("Videoteka > Mali medo > Animirani", crumbs());
        assertTrue(requested("/genre_id/3"));
    }

    @Test
    public void trailerPlaysThePreviewAndOffersTheFullVideo() {
        open("demo", "demo123", "1001", R.id.vod_btn);
        tap(12);
        until("Pustolovine malog medvjeda u šumi.");
        click(R.id.watchTrailerBtn);
        untilPlaying("/vod/12/preview.m3u8?token=stk-");
        // While the trailer of a free video plays, watching the full video is offered and buying
        // is not.
        assertTrue(shows(R.id.watchVideoWhenTrailerIsPlayBtn));
        assertFalse(shows(R.id.buyVideoWhenTrailerIsPlayBtn));

        click(R.id.watchVideoWhenTrailerIsPlayBtn);
        // Switching from trailer to movie asks for movie.m3u8 with a token of the same prefix.
        untilPlaying("/vod/12/movie.m3u8?token=stk-");
    }

    @Test
    public void playStartsTheMovieOfAFreeVideo() {
        open("demo", "demo123", "1001", R.id.vod_btn);
        tap(12);
        until("Pustolovine malog medvjeda u šumi.");
        // Video 12 shows no buy button, so it can be played directly.
        assertFalse(shows(R.id.videoBuyImage));
        click(R.id.videoPlayImage);
        untilPlaying("/vod/12/movie.m3u8?token=stk-");
        // The full URL carries AppData.streamingToken and dm=hls.
        assertTrue(requested("/vod/12/movie.m3u8?token=" + AppData.streamingToken + "&dm=hls"));
        // Playback starts without another tap.
        assertTrue(vod.getPlayer().getPlayWhenReady());
        assertTrue(shows(R.id.watchTrailerBtn));
    }

    @Test
    public void buyingAsksForThePurchasePinAndFailsWithTheServersMessage() {
        open("demo", "demo123", "1001", R.id.vod_btn);
        category("Dokumentarci");
        tap(13);
        until("Dokumentarac o podmorju Jadrana.");
        // Video 13 has no play button until it is bought.
        assertFalse(shows(R.id.videoPlayImage));
        click(R.id.videoBuyImage);
        buyFirstOffer();
        // Buy options are fetched for this video in JSON format.
        assertTrue(requested("/purchase/content_buy_options/") && requested("/video_id/13/format/json"));

        // the purchase PIN, not the parental one
        pin("1234");
        // With PIN 1234 nothing is posted to purchase/create, so the PIN is refused before any
        // purchase request.
        until("Pogrešan Pin");
        assertFalse(requested("/purchase/create/"));
        // With 0000 the purchase is posted and the server refuses it. After cancelling, the buy
        // button stays and play stays hidden.
        pin("0000");
        until("Plaćanje nije odobreno.");
        assertTrue(requested("POST /client_api.php/purchase/create/"));
        click(R.id.popup_cancel);
        assertTrue(shows(R.id.videoBuyImage));
        assertFalse(shows(R.id.videoPlayImage));
    }

    @Test
    public void ratingSendsTheGradeOnceAndShowsTheServersThanks() {
        open("demo", "demo123", "1001", R.id.vod_btn);
        tap(12);
        until("Pustolovine malog medvjeda u šumi.");
        click(R.id.videoRateBtn);
        // Selects the rate4 option before sending.
        click(R.id.rate4);
        click(R.id.popup_rate);
        until("Hvala na ocjeni.");
        assertTrue(requested("POST /client_api.php/vod_rating/create/"));
        click(R.id.popup_cancel);

        // the same video cannot be rated twice
        click(R.id.videoRateBtn);
        // The refusal is checked only by its message text.
        until("Već ste ocijenili ovaj sadržaj.");
    }

    @Test
    public void shareSendsTheVideosLinkToFacebookAndTwitter() {
        open("demo", "demo123", "1001", R.id.vod_btn);
        tap(12);
        until("Pustolovine malog medvjeda u šumi.");
        for (int button : new int[] {R.id.fb_share, R.id.twitter}) {
            // Each button starts a chooser wrapping an intent whose text ends with the video's
            // share path. getNextStartedActivity removes the intent it returns, so the second
            // button's chooser is read on its own.
            find(v -> v.getId() == button).performClick();
            Intent chooser = shadowOf(vod).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text, text.endsWith("/share/video/12"));
        }
    }

    @Test
    public void audioOnDemandOpensTheAudioCatalogueAndPlaysWithAPoster() {
        open("demo", "demo123", "1001", R.id.aod_btn);
        assertTrue(vod instanceof AODActivity);
        assertEquals("Audio", crumbs());
        // The audio catalogue starts from category 5.
        assertTrue(requested("/category_id/5"));
        tap(14);
        until("Razgovori s glazbenicima.");
        click(R.id.videoPlayImage);
        untilPlaying("/vod/14/movie.m3u8");
        // The poster is polled separately, up to 50 steps, once playback is confirmed.
        for (int i = 0; i < 50 && !shows(R.id.poster_holder); i++) {
            host.run(100);
        }
        assertTrue(shows(R.id.poster_holder));
    }

    @Test
    public void accountSyncCollectsPurchasesRatingsAndTransactions() {
        open("demo", "demo123", "1001", R.id.vod_btn);
        // the sync that login starts, and that runs again at each refresh interval
        for (int i = 0; i < 50 && VODData.ratedContents == null; i++) {
            host.run(100);
        }
        // Each of the three lists is requested by the sync.
        assertTrue(requested("/purchase/list/") && requested("/vod_rating/list/")
                && requested("/purchase/transaction_log/"));
        // purchasedContents is expected sorted, which the binarySearch in the unpaid test relies
        // on.
        assertEquals("[11, 12, 14]", Arrays.toString(VODData.purchasedContents));
        // An empty array, not null, means the rating list arrived with no entries; the loop above
        // waits on exactly this field.
        assertEquals(0, VODData.ratedContents.length);
    }

    @Test
    public void lockedItemsOpenOnlyWithTheParentalPin() {
        // On this account video 10 asks for a parental PIN.
        open("luka", "luka246", "1005", R.id.vod_btn);
        tap(10);
        until("Molimo unesite pin!");
        pin("1357");
        until("Pogrešan Pin");
        // With the wrong PIN the details of video 10 are not even requested.
        assertFalse(requested("/video_id/10"));
        pin("2468");
        until("Obitelj provodi ljeto na malom dalmatinskom otoku.");
        assertTrue(requested("/video_id/10"));
    }

    @Test
    public void unpaidItemsOnlyPlayTheTrailerUntilTheyArePaid() {
        open("demo", "demo123", "1001", R.id.vod_btn);
        category("Dokumentarci");
        tap(13);
        until("Dokumentarac o podmorju Jadrana.");
        click(R.id.watchTrailerBtn);
        untilPlaying("/vod/13/preview.m3u8");
        assertFalse(shows(R.id.watchVideoWhenTrailerIsPlayBtn));
        assertTrue(shows(R.id.buyVideoWhenTrailerIsPlayBtn));

        // From here the server accepts payments, so the same 0000 PIN now completes the purchase.
        host.server.setPaid(true);
        click(R.id.buyVideoWhenTrailerIsPlayBtn);
        buyFirstOffer();
        pin("0000");
        until("Successfully bought content!");
        click(R.id.popup_cancel);
        // Once the success popup closes, the full movie plays without another tap.
        untilPlaying("/vod/13/movie.m3u8");
        assertFalse(shows(R.id.videoBuyImage));
        assertTrue(Arrays.binarySearch(VODData.purchasedContents, 13) >= 0);
    }

    @Test
    public void playIsBlockedOnMobileDataUnlessTheUserAllowsIt() {
        // ivan does not allow playing over mobile data
        open("ivan", "ivan456", "1002", R.id.vod_btn);
        // The network is set before the tap so the check made at play time sees mobile data.
        network(ConnectivityManager.TYPE_MOBILE);
        tap(12);
        until("Pustolovine malog medvjeda u šumi.");
        click(R.id.videoPlayImage);
        until("Playback over mobile data is off.");
        // Blocked before any stream request is made.
        assertFalse(requested("/vod/12/movie.m3u8"));
        click(R.id.popup_cancel);

        // On wifi the same play button now streams.
        network(ConnectivityManager.TYPE_WIFI);
        click(R.id.videoPlayImage);
        untilPlaying("/vod/12/movie.m3u8");
    }
}
