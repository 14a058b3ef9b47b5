/*
 * Shows the home screen, where recommended channels appear as a horizontal row of cover tiles.
 * onCreate builds the static parts: the menu, the language, an optional loading overlay and
 * prefetched category icons. onStart fills the row in one of two ways. If EPGData already holds
 * recommended and channel maps, it uses them directly; otherwise it posts an asynchronous fetch
 * through RecommendedChannelsHelper. Both paths end in next(). Static fields let other code reach
 * the live activity through getSelf() and keep the selected tile index across activity instances.
 */
package co.quarevio.hometv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.CoverTilesAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.application.Starter;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.davor.Categories;
import co.quarevio.hometv.epg.ChannelMap;
import co.quarevio.hometv.epg.DataRequester;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.EPGService;
import co.quarevio.hometv.epg.RecommendedChannelsHelper;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.service.ServiceManager;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.SelectorMenu;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import org.lucasr.twowayview.TwoWayView;

public class HomeActivity extends BaseActivity {

    private static HomeActivity sInstance;
    private static String TAG = "HomeActivity";
    private TwoWayView mCoverTable;
    public static boolean showLoading = true;
    private CoverTilesAdapter adapter;
    private static int coverPosition;


    public void notifyDataSetChanged() {
        if (mCoverTable != null && mCoverTable.getAdapter() != null
                && mCoverTable.getAdapter() instanceof CoverTilesAdapter) {

            ((CoverTilesAdapter) mCoverTable.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        setupActivitySelector((SelectorMenu) findViewById(R.id.main_menu));

        // getSelf() returns this reference until onDestroy clears it.
        sInstance = this;
        Log.e(TAG, "onCreate Intent:" + getIntent());


        Log.e(TAG, "onCreate check Browsable intent: "+App.browsableIntent);
        // A link intent that ProxyActivity stored replaces the launch intent, so getIntent() in
        // onStart and next() sees the link instead.
        if (App.browsableIntent != null) {
            setIntent(App.browsableIntent);
        }

        Intent intent = getIntent();
        Log.e(TAG, "Intent after checking for browsable intent:" + intent);

        // get saved app language
        String lang = App.getStorage().readString("app-lang", "en");

        // This must run before the caption lookup below so the caption uses the stored language,
        // which falls back to "en".
        L10N.selectLanguage(lang);

        TextView menuCaption = (TextView) findViewById(R.id.menu_caption);
        if (menuCaption != null) {
            menuCaption.setText(L10N.getTarget("home/lbl_title", "Naslovnica"));
        }

        // showLoading is static and is cleared here, so only the first HomeActivity in the process
        // shows the loader overlay; later instances skip it.
        if (showLoading) {
            mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);
            showOverlay(App.getAppLogoDrawable());
            showLoading = false;
        }

        mCoverTable = (TwoWayView) findViewById(R.id.home_cover_table);
        mCoverTable.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The gap between tiles is 2 dp, converted to pixels for this screen.
        mCoverTable.setItemMargin(Utilities.getUnitConverter(App.getContext()).dp2px(2.0F)); // Setting margin between items

        // Warms the image cache with each category's size-64 icon, kept for two days
        // (2*24*60*60*1000 = 172,800,000 ms).
        for (Categories.Category category : Categories.categoriesMap.values()) {
            UrlImageViewHelper.loadUrlDrawable(this, category.getIcon(64), 2 * 24 * 60 * 60 * 1000L);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        if (mCoverTable.getAdapter() != null)
            Log.d("HomeActivity", "Not empty adapter");
        else Log.d("HomeActivity", "Empty adapter");

        Display display = getWindowManager().getDefaultDisplay();

        ScreenInfo info = new ScreenInfo(display);
        int width = info.getWidth();
        int height = info.getHeight();
        // Width is forced to be the longer side. A display reported as 1080x1920 becomes width
        // 1920 and height 1080, and tile height is derived from this height.
        if (width < height) {
            int temp = width;
            width = height;
            height = temp;
        }

        Log.d("HomeScreen", "width: " + width + ", height: " + height);


        // Fast path: when both maps were loaded earlier, for example on a previous visit, tiles
        // are built at once without a fetch.
        if (EPGData.recommendedChannelsMap != null && EPGData.recommendedChannelsMap.size() > 0 &&
                EPGData.channelMap != null && EPGData.channelMap.size() > 0) {
            Log.d("Testing", "HomeActivity / Automatically start filling");

            Intent intent = getIntent();
            Log.e(TAG, "onStart intent: " + intent);

            final View overlay = findViewById(R.id.error_overlay);
            // Tile height is the landscape height minus the top drawer size; with height 1080 and
            // a 100 px drawer, tiles get 980 px.
            mCoverTable.setAdapter(adapter = new CoverTilesAdapter(this, EPGData.recommendedChannelsMap, height -
                    getBaseContext().getResources().getDimensionPixelSize(R.dimen.top_drawer_size)));
            // Restores the tile index saved through setCoverPosition.
            mCoverTable.setSelection(getCoverPosition());
            overlay.setVisibility(View.GONE);

            next();
        }
        else {
            // height is reassigned by the swap above, so a final copy is needed for use inside the
            // anonymous classes.
            final int finalHeight = height;
            final Handler handler = new Handler();
            // The Handler is bound to the thread running onStart, so the fetch starts after
            // onStart returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("HomeScreen", "started recommended channel list download");

                    RecommendedChannelsHelper.getDataAsync(new DataRequester() {
                        @Override
                        public void onDataObtained(ChannelMap result) {

                            Log.d("HomeScreen", "obtained recommended channel list download");

                            final View overlay = findViewById(R.id.error_overlay);

                            if (result.size() > 0) {
                                // The EPG service is stopped and started only when no recommended
                                // list existed before this result.
                                if (EPGData.recommendedChannelsMap == null || EPGData.recommendedChannelsMap.size() <= 0) {
                                    ServiceManager.stopService(EPGService.class);
                                    ServiceManager.startService(EPGService.class);
                                }

                                // Storing the result globally lets the next onStart take the fast
                                // path.
                                EPGData.recommendedChannelsMap = result;

                                mCoverTable.setAdapter(adapter = new CoverTilesAdapter(HomeActivity.this, EPGData.recommendedChannelsMap, finalHeight -
                                        getBaseContext().getResources().getDimensionPixelSize(R.dimen.top_drawer_size)));
                                overlay.setVisibility(View.GONE);
                            }
                            else {
                                // An empty result shows the error overlay instead of tiles.
                                overlay.setVisibility(View.VISIBLE);

                                // If a channel list exists, its first channel becomes
                                // MainActivity's initial stream, but only when no stream URL is
                                // set yet.
                                if (EPGData.channelMap != null && EPGData.channelMap.size() > 0) {
                                    Channel channel = EPGData.channelMap.toArray()[0];

                                    if (channel != null) {
                                        // The pattern "\\s*" strips every whitespace character
                                        // from the URL.
                                        String streamUrl = channel.streamUrl.replaceAll("\\s*", "");
                                        long channelId = channel.id;
                                        String logoUrl = channel.getLogoUrl();
                                        float aspectRatio = channel.getAspectRatio();

                                        if (MainActivity.getStreamUrl() == null) {
                                            Log.i("HomeScreen", "Setting initial stream url [" + streamUrl + "]");
                                            MainActivity.setStreamUrl(streamUrl, channelId, logoUrl, aspectRatio);
                                        }
                                    }
                                }
                            }

                            // This runs after both a filled and an empty result, so the loader
                            // overlay is hidden either way.
                            next();
                        }
                    });
                }
            });
        }
    }

    /**
     * Hides the loader and sets up push notifications only when the current intent carries
     * "setup-push-notifications" set to true.
     */
    private void next() {
        hideOverlay();

        Intent intent = getIntent();

        if (intent != null && intent.getBooleanExtra("setup-push-notifications", false)) {
            Starter.setupPushNotifications(this);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("Acitvity test:", "onDestroy");
        // After this, getSelf() returns null until another instance runs onCreate.
        sInstance = null;

        if (adapter != null) {
            adapter = null;
        }

        super.onDestroy();
    }

    public static HomeActivity getSelf() {
        return sInstance;
    }

    /**
     * coverPosition is static, so it outlives the activity; only the fast path in onStart reads
     * it.
     */
    public static void setCoverPosition(int coverPos) {
        coverPosition = coverPos;
    }

    public static int getCoverPosition() {
        return coverPosition;
    }

}
