/*
 * Home screen activity that shows a row of recommended channel tiles, a VOD listing and an
 * optional weather carousel, and sends deep links to the live or VOD player. onCreate reads any
 * pending browsable intent before it builds the layout. onStart starts two independent loads, the
 * recommended channel map and the main VOD category, and each ends in one notifySync on the
 * Synchronizer created there. When both have reported, the observer draws the channels and the VOD
 * listing, hides the loading overlay and attaches weather data. onResume and onPause start and
 * stop a timer that refreshes the on-screen date and clock, and getSelf exposes the live instance.
 */
package co.quarevio.hometv.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.WeatherData;
import co.quarevio.hometv.adapter.CoverTilesAdapter;
import co.quarevio.hometv.adapter.VODListingAdapter;
import co.quarevio.hometv.adapter.WeatherAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.application.Starter;
import co.quarevio.hometv.davor.Categories;
import co.quarevio.hometv.epg.ChannelMap;
import co.quarevio.hometv.epg.DataRequester;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.RecommendedChannelsHelper;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.rest.xml.weather.Croatia;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.SynchronizationObserver;
import co.quarevio.hometv.utilities.Synchronizer;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.Services.Services;
import co.quarevio.hometv.vod.VOD;
import co.quarevio.hometv.vod.VODCategory;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.VODType;
import co.quarevio.hometv.vod.VODVideoItem;
import co.quarevio.hometv.vod.iVODHolder;
import co.quarevio.hometv.vod.iVODListing;
import co.quarevio.hometv.widget.AutoCarousel;
import co.quarevio.hometv.widget.base.RotatingImageView;
import co.quarevio.hometv.widget.base.SelectorMenu;
import co.quarevio.hometv.widget.base.VODListingPagerView;
import co.quarevio.hometv.widget.base.VODListingView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

public class HRTHomeActivity extends BaseActivity {

    private static String TAG = "HRTHomeActivity";

    /**
     * Recommended channels for the tile row. onStart fills it either from EPGData or from the
     * async download, and showChannelMap draws it once the sync completes.
     */
    private ChannelMap channelMap;

    private TwoWayView mCoverTable;
    private CoverTilesAdapter adapter;
    /**
     * Tile height in pixels. It is read from resources in onCreate and passed to each
     * CoverTilesAdapter.
     */
    private int finalHeight;

    /**
     * Channel and programme ids taken from a /linear deep link in onCreate. The values 0 and empty
     * string mean no such link was parsed.
     */
    private long intentChannelId = 0;
    private String intentProgrammeID = "";

    /**
     * Most recently created instance, returned by getSelf. It is cleared in onDestroy, so it is
     * null when no home activity is alive.
     */
    private static HRTHomeActivity sInstance;

    /**
     * Recreated in every onStart, so each start waits for a fresh pair of notifySync calls before
     * the home layout is built.
     */
    private Synchronizer synchronizer;
    /**
     * VOD root shown in the listing area. initVod sets it when content is already loaded, and
     * EvaluateData sets it after a download; it may stay null.
     */
    private iVODHolder vodHolder;
    private FrameLayout vodHolderView;
    private AutoCarousel carousel;
    private XMLResponseHandler<Croatia> weatherHandler; // loopj holds its handler weakly: kept here until the reply is in

    /**
     * Static, so the loading overlay appears only on the first onCreate in the process and later
     * instances start without it.
     */
    public static boolean showLoading = true;

    /**
     * Refreshes the tile row in place. It does nothing before onCreate has found the table, or
     * while no adapter of the expected type is set.
     */
    public void notifyDataSetChanged() {
        if (mCoverTable != null && mCoverTable.getAdapter() != null) {
            if (mCoverTable.getAdapter() instanceof CoverTilesAdapter) {
                ((CoverTilesAdapter) mCoverTable.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate");

        sInstance = this;

        Log.e(TAG, "onCreate Intent:" + getIntent());

        // Use the browsable intent stored in App, if one is pending
        Log.e(TAG, "onCreate check Browsable intent: " + App.browsableIntent);
        // A deep link saved in App replaces the launch intent, so both the parsing below and the
        // push-notification extra read in onSynced see it.
        if (App.browsableIntent != null) {
            setIntent(App.browsableIntent);
        }

        Intent intent = getIntent();
        Log.e(TAG, "Intent after checking for browsable intent:" + intent);

        if ((intent!= null && intent.getAction() == Intent.ACTION_VIEW) || (intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_BROWSABLE))) {
            Uri target = intent.getData();
            String scheme = target.getScheme();
            String host = target.getHost();
            String fragment = target.getEncodedFragment();
            String path = target.getEncodedPath();
            String query = target.getEncodedQuery();
            target.getPathSegments();

            // Example: the fragment "/linear/42?programme=abc" splits on the slash into "",
            // "linear" and "42?programme=abc". Length 3 passes the check, the text before '?'
            // gives channel 42, and the text after the first '=' gives programme "abc".
            if(fragment != null && fragment.startsWith("/linear") && TextUtils.split(fragment, "/").length > 2) {
                Log.e(TAG, "URI starts with /linear should start player");
                String[] segments = TextUtils.split(fragment, "/");

                String channel_id = segments[2].split("\\?")[0];
                // With no '=' in the segment, indexOf gives -1, so the whole segment, channel id
                // included, becomes the programme id.
                intentProgrammeID = segments[2].substring(segments[2].indexOf("=") + 1).trim();

                intentChannelId = Integer.parseInt(channel_id);
            }
            else if (fragment != null && fragment.startsWith("/video")) {
                Log.e(TAG, "URI starts with /video should start VOD player");
                String[] segments = TextUtils.split(fragment, "/");

                // Needs exactly five parts with a numeric fourth one. For example,
                // "/video/a/123/b" gives "", "video", "a", "123", "b" and fetches video 123; any
                // other shape is ignored without a message.
                if(segments.length == 5 && segments[3].matches("\\d+")) {
                    SpectarRestClient.VOD.getVideoByID(Integer.parseInt(segments[3]), new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(JSONObject response) {

                            if (response.has("video")) {

                                try {

                                    JSONArray itemArray = response.getJSONArray("video");

                                    // Only the first entry of the video array is used, and it is
                                    // opened in VODActivity through openVodHolder.
                                    VODVideoItem item = Services.getGson().fromJson(itemArray.get(0).toString(), VODVideoItem.class);
                                    if(item != null) {
                                        openVodHolder(item);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                        @Override
                        public void onFailure(Throwable error, String errorMessage) {
                            showError(L10N.getTarget("messages/lbl_error", "Greška"), "Sadržaj nije pronađen.");
                        }
                    });
                }
            }

            // Cleared only once a view or browsable intent has been handled, so a later onCreate
            // does not replay the same link.
            App.browsableIntent = null;
        }

        App.getDefaultTracker().setScreenName("Lobby Activity");
        App.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.hrt_home);

        vodHolderView = (FrameLayout) findViewById(R.id.home_vod_table);
        carousel = (AutoCarousel) findViewById(R.id.carousel);

        View menu = findViewById(R.id.menu_wrapper);
        Log.e(TAG, "onCreate menu: "+menu);


        // The language comes from the stored "app-lang" setting, defaulting to "en". It must be
        // selected before the L10N lookups that follow.
        L10N.selectLanguage(App.getStorage().readString("app-lang", "en"));
        TextView menuCaption = (TextView)findViewById(R.id.menu_caption);
        if(menuCaption != null) menuCaption.setText(L10N.getTarget("home/lbl_title", "Naslovnica"));

        if (showLoading)
        {
            mOverlay= getLayoutInflater().inflate(R.layout.loader_animation, null);

            Log.e(TAG, "onCreate trying application branding: " + AppData.appBranding);
            if(AppData.appBranding != null && AppData.appBranding.foregroundColor != null && !AppData.appBranding.foregroundColor.contains("/")) {
                ((RotatingImageView) mOverlay.findViewById(R.id.loader)).getDrawable();
            }

            showOverlay(App.getAppLogoDrawable());
            // The flag is cleared right after the overlay is shown. The overlay is hidden again in
            // onSynced, or in initVod when the VOD request fails.
            showLoading = false;
        }

        SelectorMenu selectorMenu = (SelectorMenu) findViewById(R.id.main_menu);
        setupActivitySelector(selectorMenu);

        mCoverTable = (TwoWayView) findViewById(R.id.home_channel_table);
        mCoverTable.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A 1 dp gap between tiles, converted to pixels for the current screen density.
        mCoverTable.setItemMargin(Utilities.getUnitConverter(App.getContext()).dp2px(1.0f));

        // Preload the category icons
        for (co.quarevio.hometv.davor.Categories.Category category : Categories.categoriesMap.values()) {
            // Warms the image cache for every category icon. The value 172800000 ms is a 48-hour
            // cache lifetime.
            UrlImageViewHelper.loadUrlDrawable(this, category.getIcon(64), 172800000L);
        }

        finalHeight = (int) getResources().getDimension(R.dimen.hrt_home_channel_height);
    }

    @Override
    protected void onPause() {

        Log.e(TAG,"onPause");
        super.onPause();

        // A cancelled Timer cannot schedule again, which is why onResume creates a fresh one.
        if (timer != null) timer.cancel();
    }

    @Override
    protected void onResume() {

        Log.e(TAG,"onResume");
        super.onResume();

        timer = new Timer();
        // Runs at once and then every 20000 ms (20 s). The task runs on the timer's own thread, so
        // the view updates are posted to the UI thread.
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {

                HRTHomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView tv = (TextView) findViewById(R.id.current_date);
                        tv.setText(Utilities.getCurrentTime("dd.MM.yyyy"));
                        TextView tv1 = (TextView) findViewById(R.id.current_time);
                        tv1.setText(Utilities.getCurrentTime("HH:mm"));
                    }
                });

            }
        }, 0, 20000);
    }

    /**
     * Replaced in each onResume and cancelled in onPause.
     */
    Timer timer=new Timer();

    @Override
    protected void onStart() {
        Log.e(TAG,"onStart");

        // Keeps the screen awake while loading. The flag is cleared in onSynced.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onStart();

        // The count 2 matches the two loads started below, the channel map and the VOD data, each
        // of which ends in one notifySync.
        synchronizer = new Synchronizer(2, new SynchronizationObserver() {
            @Override
            public void onSynced(Synchronizer synchronizer) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                showChannelMap(channelMap);
                // vodHolder is null when the VOD load failed or EvaluateData returned nothing. The
                // listing area is then left as it is.
                if (vodHolder != null)
                    showVOD(vodHolder);
                Log.e(TAG,"Observer onSynced hiding overlay");
                hideOverlay();// End loader if necessary

                Log.e(TAG,"Observer onSynced hiding overlay");

                if(App.isActiveFlavorSetting("enable_weather_widget")) {
                    // Cached weather is shown at once, and the request started below replaces the
                    // adapter when its reply arrives.
                    if (WeatherData.containsData()) {
                        WeatherAdapter weatherAdapter = new WeatherAdapter(HRTHomeActivity.this, WeatherData.getList());
                        carousel.setAdapter(weatherAdapter);
                    }
                }
                Intent intent = getIntent();
                // Read from the current intent, which may be the deep link swapped in by onCreate.
                if (intent != null && intent.getBooleanExtra("setup-push-notifications", false))
                    Starter.setupPushNotifications(HRTHomeActivity.this);

                if (findViewById(R.id.scroller) != null) {
                    // Posted rather than run directly, so the scroll back to the top happens after
                    // the content filled in above is in place.
                    findViewById(R.id.scroller).post(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.scroller).scrollTo(0, 0);
                        }
                    });
                }
            }
        });

        getCategories();

        if (App.isActiveFlavorSetting("enable_weather_widget"))
            new AsyncHttpClient().get(App.getFlavorSetting("weather_feed_url"), weatherHandler = new XMLResponseHandler<Croatia>(Croatia.class) {
                @Override
                public void onSuccessWithData(Croatia croatia) {
                    WeatherData.updateList(croatia.towns);
                    carousel.setAdapter(new WeatherAdapter(HRTHomeActivity.this, WeatherData.getList()));
                }

                @Override
                public void onSuccessWithError(String message, int status) {
                }
            });

        // Fast path: when both maps are already in EPGData from an earlier start, the stored
        // recommendations are reused and the channel half of the sync is reported at once.
        if (EPGData.recommendedChannelsMap != null && EPGData.recommendedChannelsMap.size() > 0 && EPGData.channelMap != null && EPGData.channelMap.size() > 0) {
            Log.d("Testing", "HomeActivity / Automatically start filling");
            findViewById(R.id.error_overlay_channel).setVisibility(View.GONE);
            channelMap = EPGData.recommendedChannelsMap;
            synchronizer.notifySync();
        } else {
            Handler handler = new Handler();
            // Otherwise the download starts from a posted runnable after onStart returns. Its
            // result is stored in the field before the sync is reported.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "started recommended channel list download");

                    RecommendedChannelsHelper.getDataAsync(new DataRequester() {
                        @Override
                        public void onDataObtained(ChannelMap channelMap) {
                            HRTHomeActivity.this.channelMap = channelMap;
                            synchronizer.notifySync();
                        }
                    });

                }
            });
        }
    }

    @Override
    protected void onDestroy() {

        Log.e(TAG,"onDestroy");

        // Clearing the static reference makes getSelf return null rather than a destroyed
        // activity.
        sInstance = null;
        if (adapter != null)
            adapter = null;
        super.onDestroy();
    }

    public static HRTHomeActivity getSelf() {
        return sInstance;
    }

    /**
     * Starts the VOD half of the sync. It uses the cached main category when there is one;
     * otherwise it downloads the category list into VODData and then calls initVod. A failed
     * request still reports the sync, so the home screen can complete.
     */
    private void getCategories() {

        if(VODData.getMainCategory() != null) {
            initVod(VODData.getMainCategory());
            return;
        }

        SpectarRestClient.VOD.getCategories(new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {

                if (response == null)
                    return;

                JSONArray jsonCat = response.optJSONArray("categories");
                if (jsonCat == null)
                    return;

                VODData.categories = Services.getGson().fromJson(jsonCat.toString(), new TypeToken<ArrayList<VODCategory>>(){}.getType());

                initVod(VODData.getMainCategory());

            }

            @Override
            public void onFailure(Throwable error, String errorMessage) {
                synchronizer.notifySync();
                showError("Notice", errorMessage);
            }
        });

    }

    /**
     * Loads the VOD content of the given holder, and every branch ends in one notifySync. That
     * happens at once when content is already attached or there is no network, after EvaluateData
     * when the request succeeds, or in onFailure.
     */
    private void initVod(final iVODHolder vodHolder) {

        if(vodHolder.getVOD() != null) {
            this.vodHolder = vodHolder;
            synchronizer.notifySync();
            return;
        }

        if(!Utilities.isNetworkAvailable(getBaseContext())) {

            synchronizer.notifySync();
            showError(L10N.getTarget("messages/lbl_error"), L10N.getTarget("messages/lbl_error_no_internet_connection"));

            return;
        }

        SpectarRestClient.VOD.getVODbyUrl(vodHolder.getUrl(), new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(JSONObject response) {

                    Log.e(TAG, "initVod getVodByUrl onSuccess");
                    // Parsing is handed to a background AsyncTask, so the Gson work stays off the
                    // UI thread.
                    new EvaluateData().execute(response, vodHolder);

                }

                @Override
                public void onFailure(Throwable error, String errorMessage) {

                    synchronizer.notifySync();
                    hideOverlay();
                    Log.e(TAG, "initVod hiding overlay");
                    // A null message falls back to a fixed English text before it is shown.
                    if (errorMessage == null) errorMessage = "Problem opening VOD.";
                    showError("Notice", errorMessage);
                }
            });

    }

    /**
     * Builds a view for the first listing only. PAGER listings get a pager view; other types get a
     * list view whose height is the poster height for SINGLE_NARROW and the thumbnail height
     * otherwise. The view becomes the only child of the VOD area.
     */
    private void showVOD(final iVODHolder vodHolder) {

        final VODListing listing = vodHolder.getVOD().getListings().get(0);

        View view;

        if(listing.getType() == VODListing.Type.PAGER) {
            view = new VODListingPagerView(this);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, VODData.getPagerHeight(this)));
        }

        else {
            view = new VODListingView(this, new VODListingAdapter(this, listing));

            int itemHeight = VODData.getThumbItemHeight(this);
            if(listing.getType() == VODListing.Type.SINGLE_NARROW)
                itemHeight = VODData.getPosterItemHeight(this);

            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
        }

        final iVODListing listingView = (iVODListing) view;

        listingView.saveData();

        listingView.setListing(listing, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Items carry their VODVideoItem in the view tag. Untagged views and hidden items
                // are ignored and visible items open directly; any other parent state must pass
                // enterPin first, and a failed PIN does nothing.
                if(v.getTag() == null)
                    return;

                final VODVideoItem videoItem = (VODVideoItem) v.getTag();

                if(videoItem.getParentState() == ParentState.HIDDEN)
                    return;

                if(videoItem.getParentState() == ParentState.VISIBLE) {
                    openVodHolder(videoItem);
                    return;
                }

                enterPin(3, new PopupCallback() {

                    @Override
                    public void onSuccess() {
                        openVodHolder(videoItem);
                    }

                    @Override
                    public void onFailure() { }
                });

            }

        }, false);

        // Clearing first keeps a single listing view even when onSynced runs again on a later
        // onStart.
        vodHolderView.removeAllViews();
        vodHolderView.addView(view);

    }

    /**
     * Passes the item to VODActivity as the "video" extra.
     */
    private void openVodHolder(final VODVideoItem item) {
        Intent intent = new Intent(HRTHomeActivity.this, VODActivity.class);
        intent.putExtra("video", item);
        startActivity(intent);
    }

    /**
     * A non-empty map is saved to EPGData.recommendedChannelsMap, which lets the next onStart take
     * the fast path, and becomes the tile adapter. Otherwise the empty-state overlay is shown, and
     * the first EPG channel is offered to MainActivity as the initial stream only if no stream is
     * set yet.
     */
    private void showChannelMap(ChannelMap channelMap) {
        Log.d(TAG, "obtained recommended channel list download");

        View overlay = findViewById(R.id.error_overlay_channel);

        if (channelMap != null && channelMap.size() > 0) {
            EPGData.recommendedChannelsMap = channelMap;

            adapter = new CoverTilesAdapter(this, EPGData.recommendedChannelsMap, finalHeight);
            mCoverTable.setAdapter(adapter);
            overlay.setVisibility(View.GONE);
        } else {
            overlay.setVisibility(View.VISIBLE);


            // if there are no recommended channels on EPG, use the first channel in the list for preview
            if(EPGData.channelMap != null && EPGData.channelMap.size() > 0) {
                Channel channel = EPGData.channelMap.toArray()[0];
                if (channel != null) {
                    // Removes all whitespace from the URL, so "a b" becomes "ab".
                    String streamUrl = channel.streamUrl.replaceAll("\\s*", "");
                    long channelID = channel.id;
                    String channelLogo = channel.getLogoUrl();
                    float aspectRatio = channel.getAspectRatio();
                    if (MainActivity.getStreamUrl() == null) {
                        Log.i(TAG, "Setting initial stream url [" + streamUrl + "]");
                        MainActivity.setStreamUrl(streamUrl, channelID, channelLogo, aspectRatio);
                    }
                }
            }
        }
    }

    /**
     * Turns a VOD reply into a holder on a background thread and hands it back on the UI thread.
     * It expects exactly (JSONObject reply, iVODHolder holder) and yields null for any other shape
     * or a null argument.
     */
    private class EvaluateData extends AsyncTask<Object, Object, iVODHolder> {

        @Override
        protected iVODHolder doInBackground(Object ... params) {

            if(params.length != 2)
                return null;

            JSONObject response = (JSONObject) params[0];
            iVODHolder vodHolder = (iVODHolder) params[1];

            if(response == null || vodHolder == null)
                return null;


            VOD vod = Services.getGson().fromJson(response.toString(), VOD.class);

            // For a VIDEO holder, the first entry of the reply's video array replaces the holder
            // itself, so the returned object can differ from the one passed in. A missing, empty
            // or unreadable array keeps the original holder.
            if(vodHolder.getType() == VODType.VIDEO) {

                    JSONArray itemArray = response.optJSONArray("video");

                    if(itemArray != null && itemArray.length() > 0) {

                        try {
                            vodHolder = Services.getGson().fromJson(itemArray.get(0).toString(), VODVideoItem.class);
                        } catch (JSONException e) {}
                    }

            }

            // The whole reply, parsed as VOD, is attached to whichever holder remains after the
            // step above.
            vodHolder.setVOD(vod);

            return vodHolder;
        }

        @Override
        protected void onPostExecute(iVODHolder vodHolder) {
            // Runs on the UI thread. A null result still reports the sync, and onSynced then skips
            // showVOD.
            HRTHomeActivity.this.vodHolder = vodHolder;
            synchronizer.notifySync();
        }

    }

}
