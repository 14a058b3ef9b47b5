/*
 * Runs the video-on-demand screen: it browses categories, videos and search results, and hosts an
 * HLS player and sharing controls. onCreate wires the views and starts from a video passed in the
 * intent, the cached top category, or a category download. Every navigation goes through setVOD,
 * which releases the player and either shows data the item already holds or downloads it and
 * parses it in the background with EvaluateData. showVOD then swaps the list adapter and the
 * header for the item's type, while breadcrumbs record the path so back and breadcrumb clicks
 * return to earlier items. Player callbacks are forwarded to one StateChangeListener.
 */
package co.quarevio.hometv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.VODAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.utilities.DataCallback;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.Services.Services;
import co.quarevio.hometv.vod.VOD;
import co.quarevio.hometv.vod.VODBreadcrumbs;
import co.quarevio.hometv.vod.VODCategory;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.VODHeader;
import co.quarevio.hometv.vod.VODPurchasedContent;
import co.quarevio.hometv.vod.VODSearchItem;
import co.quarevio.hometv.vod.VODType;
import co.quarevio.hometv.vod.VODVideoItem;
import co.quarevio.hometv.vod.iVODHolder;
import co.quarevio.hometv.widget.base.ExpandableFrame;
import co.quarevio.hometv.widget.base.ScrollDisabledListView;
import co.quarevio.hometv.widget.base.SelectorMenu;
import co.quarevio.hometv.widget.base.Toggler;
import co.quarevio.hometv.widget.base.VODVideoView;

import com.facebook.share.widget.ShareDialog;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the surface callback, audio-capabilities listener, player listener and ad-error
 * listener, so the player and surface lifecycles meet in this one class.
 */
public class VODActivity extends BaseActivity  implements
        SurfaceHolder.Callback, AudioCapabilitiesReceiver.Listener,
        ExoPlayerImpl.Listener, AdErrorEvent.AdErrorListener {

    private static final String TAG = "VODActivity";

    /**
     * The main list; the category or video header and a bottom spacer footer are attached to it as
     * list headers and footers.
     */
    private ScrollDisabledListView vod;
    private VODHeader vodHeader;
    private VODAdapter mAdapter;

    private VODVideoView vodVideoHeader;

    private VODBreadcrumbs breadcrumbs;

    private ExpandableFrame expandFrame;
    private Toggler searchButton;
    private EditText searchEditText;

    /**
     * Null whenever no video is loaded; releasePlayer sets it back to null, and the surface and
     * lifecycle callbacks skip player work while it is null.
     */
    private ExoPlayerImpl player;
    /**
     * Set when a new player is built so the next preparePlayer call runs prepare exactly once for
     * that player.
     */
    private boolean playerNeedsPrepare;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    private AspectRatioFrameLayout aspectVideoFrame;
    private View shutterView;
    private SurfaceView surfaceView;

    private ImageButton tvClosePopUp;
    private WebView wvPopup;

    // Share
    private View fbShare = null;
    private View twitterShare = null;

    /**
     * Static, so it is shared by every instance of this activity: search and setVOD set it to the
     * search text for search items and clear it to null for any other item.
     */
    public static String searchTerm;

    /**
     * Only one listener is kept; addStateChangeListener replaces any earlier one, and a null value
     * makes onStateChanged drop events.
     */
    public StateChangeListener listener;

    private ImageView searchImageView;
    private ImageView searchClearImageView;

    /**
     * While this stays false, loadPopupAd skips the web view setup and only hides the popup
     * container.
     */
    private boolean popupAdEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The calls after this rely on views from vod_layout, so setContentView must run before
        // loadPopupAd and setupPlayer look up their ids.
        super.onCreate(savedInstanceState);

        App.getDefaultTracker().setScreenName("VOD Activity");
        App.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.vod_layout);

        mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);

        loadPopupAd();

        setupPlayer();

        Log.e(TAG, "Intent:" + getIntent());
        if (getIntent() != null && getIntent().getCategories() != null && getIntent().getCategories().contains("android.intent.category.BROWSABLE")) {
            Log.e(TAG, "Activity started with implicit intent category BROWSABLE!");
        }

        // A video passed in the intent is opened directly; a video without a URL gets the path
        // "{vsc}/video/" plus its id, so an id of 42 gives "{vsc}/video/42".
        VODVideoItem video = null;
        if (getIntent().hasExtra("video")) {
            video = (VODVideoItem) getIntent().getSerializableExtra("video");
            if (video != null && video.getUrl() == null) {
                video.setUrl("{vsc}/video/" + video.getId());
            }
            // Clears the intent once the extra has been read, so later getIntent calls in this
            // instance do not see the same video again.
            setIntent(null);
        }

        searchEditText = (EditText) findViewById(R.id.search_text);
        searchImageView = (ImageView) findViewById(R.id.search_icon);
        searchClearImageView = (ImageView) findViewById(R.id.search_clear);

        searchClearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
            }
        });

        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = searchEditText.getText().toString();

                search(text);
            }
        });

        SelectorMenu selector = (SelectorMenu) findViewById(R.id.main_menu);
        setupActivitySelector(selector);

        vod = (ScrollDisabledListView) findViewById(R.id.lista);

        searchButton = (Toggler) findViewById(R.id.search_button);
        // The listener reads expandFrame only when clicked, and expandFrame is assigned further
        // down in onCreate, so this works only because no click can happen before onCreate ends.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                searchEditText.setVisibility(View.VISIBLE);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                searchEditText.setText("");
                expandFrame.toggle();
            }
        });

        // Only the keyboard's search action starts a search and consumes the event; other editor
        // actions return false and keep their default handling.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = searchEditText.getText().toString();

                    search(text);

                    return true;
                }

                return false;
            }
        });

        expandFrame = (ExpandableFrame) findViewById(R.id.vod_search_expand);

        // dodajemo spacer na kraj
        View empty = new View(this);
        // The spacer footer is as tall as the vod_margin dimension, which leaves that much empty
        // space after the last list row.
        empty.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.vod_margin)));

        vod.addFooterView(empty);

        vodVideoHeader = new VODVideoView(this, getWidth());
        vodVideoHeader.setMenu(findViewById(R.id.menu_wrapper));
        vodVideoHeader.setVideoHolder((FrameLayout) findViewById(R.id.containerForFullScreenVideo));


        vodHeader = new VODHeader(this);

        breadcrumbs = (VODBreadcrumbs) findViewById(R.id.breadcrumbs);

        // Breadcrumb views carry their iVODHolder as a tag; opening it passes false for the
        // breadcrumb flag, so going back to an earlier crumb does not push a duplicate.
        breadcrumbs.addOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null) { return; }

                iVODHolder item = (iVODHolder) v.getTag();

                setVOD(item, false, false);
            }
        });

        // Each scroll event redraws the video header, so it follows the list while that header is
        // attached.
        vod.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                vodVideoHeader.redraw();
            }
        });

        // Share
        fbShare = findViewById(R.id.fb_share);
        // The share buttons get handlers only when this screen was opened with a video extra;
        // otherwise clicking them does nothing.
        if(fbShare != null && video != null) {
            final VODVideoItem videoItem = video;
            fbShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareDialog.show((Activity) App.getContext(), videoItem.getShareLinkContent());
                }
            });
        }

        twitterShare = findViewById(R.id.twitter_share);
        if(twitterShare != null && video != null) {
            final VODVideoItem videoItem = video;
            twitterShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    TweetComposer.Builder builder = new TweetComposer.Builder(App.getContext());

                    // A null or non-empty summary takes this branch; an empty summary takes the
                    // else branch, which shares only the URL.
                    if(videoItem.getSummary() == null || !videoItem.getSummary().isEmpty()) {
                        String shareText = "";

                        int maxLength = 140 + 22; // 140 -> maximum tweet length | 22 -> share url length
                        // The text budget is 162 minus the share URL length: with a 40-character
                        // URL, textSize is 122, and a 200-character summary is cut to its first
                        // 122 characters, trimmed, plus "...". A summary shorter than textSize
                        // leaves shareText empty, so the tweet text is just a newline.
                        int textSize = maxLength - videoItem.getShareUrl().length();

                        if (videoItem.getSummary() != null && videoItem.getSummary().length() >= textSize) {
                            shareText = videoItem.getSummary().substring(0, textSize).trim() + "...";
                        }

                        builder.text(shareText + "\n");

                        // If the share URL cannot be parsed as a URL, the raw trimmed string is
                        // set as the tweet text, which replaces the text set above.
                        try {
                            URL url = new URL(videoItem.getShareUrl().trim());

                            builder.url(url);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();

                            builder.text(videoItem.getShareUrl().trim());
                        }
                    } else {
                        try {
                            URL url = new URL(videoItem.getShareUrl().trim());

                            builder.url(url);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();

                            builder.text(videoItem.getShareUrl().trim());
                        }
                    }

                    builder.show();
                }
            });
        }

        // The overlay stays on screen until a load ends; hideOverlay is called from showVOD, from
        // download failures, and from setVOD when the item has no URL.
        showOverlay(App.getAppLogoDrawable());

        if (video != null) {
            setVOD(video);
        } else {
            // Startup order: a passed video comes first, then a cached top category, and only when
            // neither exists are categories fetched from the server.
            if (getTopCategory() != null) {
                showTopCategory();
            } else {
                getCategories();
            }
        }
    }

    private void loadPopupAd() {
        // Inline HTML is loaded into a JavaScript-enabled web view, and the close button hides
        // both the web view and itself; nothing reopens them afterwards.
        if(popupAdEnabled) {
            tvClosePopUp = (ImageButton) findViewById(R.id.tvClosePopUp);

            wvPopup = (WebView) findViewById(R.id.wvPopup);
            wvPopup.getSettings().setJavaScriptEnabled(true);
            wvPopup.getSettings().setLoadWithOverviewMode(true);
            wvPopup.getSettings().setUseWideViewPort(true);
            wvPopup.setWebChromeClient(new WebChromeClient());
            wvPopup.loadData("<html xmlns='http://www.w3.org/1999/xhtml' xml:lang='en' lang='en'>\n" +
                    "<head>\n" +
                    "<title>Advertisement</title>\n" +
                    "<style type='text/css'>\n" +
                    "body {margin:0; height:100%; background-color:transparent; width:100%; text-align:center;}\n" +
                    "</style>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "<a href='https://ads.example/adserver/www/delivery/ck.php?oaparams=2__bannerid=8__zoneid=10__cb=627741159f__oadest=https%3A%2F%2Foperator.example' target='_blank'><img src='https://ads.example/adserver/www/images/8084892d38eb64b61906e8ffa3fa0323.png' width='100%' height='100%' alt='' title='' border='0' /></a><div id='beacon_627741159f' style='position: absolute; left: 0px; top: 0px; visibility: hidden;'><img src='https://ads.example/adserver/www/delivery/lg.php?bannerid=8&amp;campaignid=1&amp;zoneid=10&amp;cb=627741159f' width='0' height='0' alt='' style='width: 0px; height: 0px;' /></div>\n" +
                    "</body>\n" +
                    "</html>", "text/html", null);

            tvClosePopUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wvPopup.setVisibility(View.GONE);
                    tvClosePopUp.setVisibility(View.GONE);
                }
            });
        } else {
            // The popup container is looked up by id each time, and the null check lets layouts
            // without that container skip the step.
            if(findViewById(R.id.rl_popup_ad) != null) {
                findViewById(R.id.rl_popup_ad).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    // Implements SurfaceHolder.Callback
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // When the surface appears after the player was built, it is attached here; preparePlayer
        // also attaches the current surface itself, so either order of events works.
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
    }

    // Implements SurfaceHolder.Callback
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Clears the surface synchronously so the player stops drawing before the surface is
            // torn down.
            player.blockingClearSurface();
        }
    }

    // Implements AudioCapabilitiesReceiver.Listener
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        if (player == null) {
            return;
        }
    }

    // Implements ExoPlayerImpl.Listener
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Maps each player state to the matching listener method; unknown states are ignored.
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                Log.d("preparePlayer", "state buffering");
                if(listener!=null) listener.onBuffering();
                break;
            case ExoPlayer.STATE_ENDED:
                Log.d("preparePlayer", "state ended");
                if(listener!=null) listener.onEnded();
                break;
            case ExoPlayer.STATE_IDLE:
                Log.d("preparePlayer", "state idle");
                if(listener!=null) listener.onIdle();
                break;
            case ExoPlayer.STATE_PREPARING:
                Log.d("preparePlayer", "state preparing");
                if(listener!=null) listener.onPreparing();
                break;
            case ExoPlayer.STATE_READY:
                Log.d("preparePlayer", "state ready");
                if(listener!=null) listener.onReady();
                break;
            default:
                break;
        }
    }

    // Implements ExoPlayerImpl.Listener
    @Override
    public void onError(Exception e) {
    }

    // Implements ExoPlayerImpl.Listener
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        // Aspect ratio is width times pixel ratio over height: 1920 by 1080 at ratio 1.0 gives
        // about 1.78, and a height of 0 falls back to 1 so there is no division by zero.
        aspectVideoFrame.setAspectRatio(
                height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    /**
     * Returning false makes onPause pause playback instead of backgrounding the player; a subclass
     * can override this to keep audio playing.
     */
    protected boolean enableBackgroundAudio() {
        return false;
    }

    /**
     * Only a non-empty term starts a search, but the keyboard is hidden in every case; the term is
     * URL-encoded into the path, so "star wars" becomes "{vsc}/video_title/star+wars".
     */
    private void search(String term){
        if (term != null && term.length() > 0) {
            searchTerm = term;
            setVOD(new VODSearchItem("{vsc}/video_title/" + URLEncoder.encode(term), term), true, true);
        }

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(
                searchEditText.getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS
        );
    }

    private void getCategories() {
        // On success, the categories array is parsed with Gson into the static VODData.categories
        // list before showTopCategory runs. A null response or a missing array returns without
        // showing anything, and a failure shows the server's error text.
        SpectarRestClient.VOD.getCategories(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response == null) {
                    return;
                }

                JSONArray jsonArray = response.optJSONArray("categories");

                if (jsonArray == null) {
                    return;
                }

                VODData.categories = Services.getGson().fromJson(jsonArray.toString(),
                        new TypeToken<ArrayList<VODCategory>>() {}.getType());

                showTopCategory();
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                showError("Notice", errorResponse);
            }
        });
    }

    private void showTopCategory() {
        // Header item ids are read as category ids and looked up through VODData, then opened with
        // the overlay and a new breadcrumb.
        vodHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        vodHeader.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                iVODHolder item = VODData.getCategoryByID((int) id);
                setVOD(item);
            }
        });

        // The category header is added here for the first screen; showVOD later removes it and
        // adds it again when the shown item is a category.
        vod.addHeaderView(vodHeader);

        VODCategory item = getTopCategory();

        // The top category is added as the first crumb here, so the setVOD call below passes false
        // to avoid adding it a second time.
        breadcrumbs.addBreadcrumb(item, true);

        setVOD(item, false, false);
    }

    /**
     * The public overloads default to showing the overlay and adding a breadcrumb; only the
     * private three-argument form can turn these off.
     */
    public void setVOD(iVODHolder item) {
        setVOD(item, true);
    }

    public void setVOD(iVODHolder item, boolean showOverlay) {
        setVOD(item, showOverlay, true);
    }

    private void setVOD(final iVODHolder item, final boolean showOverlay, final boolean addBreadcrumb) {
        // An item with no URL cannot be loaded, so the overlay is hidden and nothing else changes.
        if (item == null || item.getUrl() == null) {
            hideOverlay();
            return;
        }

        if (item.getType() == VODType.SEARCH) {
            searchTerm = item.getName();
        } else {
            searchTerm = null;
        }

        // Any playing video is released before navigating, so a new item never opens on top of the
        // old stream.
        releasePlayer();

        // Items that already hold data are shown at once, without the overlay, the network check
        // or a download.
        if (item.containsData()) {
            showVOD(item, addBreadcrumb);
        } else {
            if (showOverlay) {
                showOverlay(App.getAppLogoDrawable());
            }

            // With no network, a localized error is shown and no request is made.
            if (!Utilities.isNetworkAvailable(getBaseContext())) {
                showError(
                        L10N.getTarget("messages/lbl_error"),
                        L10N.getTarget("messages/lbl_error_no_internet_connection")
                );

                return;
            }

            // Non-video items, and videos whose id VODData lists as purchased, are downloaded at
            // once. Otherwise purchased content is collected first and the download runs in its
            // callback, whatever Boolean it returns.
            if (item.getType() != VODType.VIDEO || VODData.isVODPurchased(((VODVideoItem) item).getId())) {
                downloadVod(item, addBreadcrumb);
            } else {
                VODPurchasedContent.collect(new DataCallback<Boolean>() {
                    @Override
                    public void onDataObtained(Boolean data) {
                        downloadVod(item, addBreadcrumb);
                    }
                });
            }

        }
    }

    private void downloadVod(final iVODHolder item, final boolean addBreadcrumb) {
        // The request URL comes from getVodUrl, so a subclass can change it. Successful JSON is
        // handed to EvaluateData for background parsing, and a failure with no text shows a fixed
        // message.
        SpectarRestClient.VOD.getVODbyUrl(getVodUrl(item), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                new EvaluateData(addBreadcrumb).execute(response, item);
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                hideOverlay();

                if (errorResponse == null) {
                    errorResponse = "Problem opening VOD.";
                }

                showError("Notice", errorResponse);
            }
        });
    }

    /**
     * A null item returns at once; this is what happens when EvaluateData produces no result.
     */
    private void showVOD(iVODHolder item, final boolean addBreadcrumb) {
        if (item == null) {
            return;
        }

        // Analytics
        App.getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory("VOD")
                .setAction("Category")
                .setLabel("Category: " + item.getType().toString())
                .build());

        if (addBreadcrumb) {
            breadcrumbs.addBreadcrumb(item);
        }

        // Each call builds a new adapter for the item; clicks on video rows are gated by the
        // item's parent state.
        mAdapter = new VODAdapter(this, item);

        mAdapter.addOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null) {
                    return;
                }

                final VODVideoItem item = (VODVideoItem) v.getTag();

                // HIDDEN rows ignore clicks, VISIBLE rows open at once, and any other state opens
                // only after enterPin succeeds, with 3 passed to enterPin as it stands; a failed
                // PIN does nothing.
                if (item.getParentState() == ParentState.HIDDEN) {
                    return;
                }

                if (item.getParentState() == ParentState.VISIBLE) {
                    setVOD(item);
                } else {
                    enterPin(3, new PopupCallback() {
                        @Override
                        public void onSuccess() {
                            setVOD(item);
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
            }
        });

        final iVODHolder vodDataHolder = item;

        // The adapter and header swap run 200 ms later on the list's thread. Both headers are
        // removed first, so only the one matching the new item's type is attached; other types
        // show no header.
        vod.postDelayed(new Runnable() {
            @Override
            public void run() {
                vod.setAdapter(mAdapter);
                vod.removeHeaderView(vodHeader);
                vod.removeHeaderView(vodVideoHeader);

                hideOverlay();

                Handler handler = new Handler();
                // The breadcrumb bar is scrolled a further 100 ms after the list is updated.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        breadcrumbs.scrollParent();
                    }
                }, 100);

                switch (vodDataHolder.getType()) {
                    case CATEGORY:
                        vodHeader.setParentCategory(((VODCategory) vodDataHolder).getId());
                        vod.addHeaderView(vodHeader);
                        break;
                    case VIDEO:
                        vodVideoHeader.setVideoItem((VODVideoItem) vodDataHolder);
                        vod.addHeaderView(vodVideoHeader);
                        break;
                    default:
                        break;
                }
            }
        }, 200);
    }

    // Evaluate data in background
    private class EvaluateData extends AsyncTask<Object, Object, iVODHolder> {

        private boolean addBreadcrumb = false;

        public EvaluateData(boolean addBreadcrumb) {
            this.addBreadcrumb = addBreadcrumb;
        }

        @Override
        protected iVODHolder doInBackground(Object... params) {
            // Expects exactly two parameters, the response JSONObject and the requested
            // iVODHolder; any other count, or a null value, yields null, which showVOD ignores.
            if (params.length != 2) {
                return null;
            }

            JSONObject response = (JSONObject) params[0];
            iVODHolder item = (iVODHolder) params[1];

            if (response == null || item == null) {
                return null;
            }

            VOD vod = Services.getGson().fromJson(response.toString(), VOD.class);

            // If request was for VOD video, then only first video object matters
            if (item.getType() == VODType.VIDEO) {
                // For a video request, the first element of the "video" array replaces the passed
                // item, and the requested URL is copied onto it because the parsed object carries
                // its own fields. A missing or empty array keeps the original item.
                JSONArray videos = response.optJSONArray("video");
                if (videos != null && videos.length() > 0) {
                    try {
                        item = Services.getGson().fromJson(videos.get(0).toString(), VODVideoItem.class);
                    } catch (JSONException e1) {
                        // If the first array entry cannot be read, the original item gets the
                        // parsed VOD and is returned unchanged.
                        item.setVOD(vod);
                        return item;
                    }

                    ((VODVideoItem) item).setUrl(((VODVideoItem) params[1]).getUrl());
                }
            }

            item.setVOD(vod);

            return item;
        }

        @Override
        protected void onPostExecute(iVODHolder result) {

            // A search with no listings shows a localized "no results" error and steps the
            // breadcrumbs back instead of showing an empty list.
            if (result instanceof VODSearchItem) {
                if (((VODSearchItem) result).vod.getListings().isEmpty()) {
                    showError(
                            L10N.getTarget("messages/lbl_error"),
                            L10N.getTarget("epg/lbl_epg_no_results", "Nije pronađen nijedan rezultat.")
                    );

                    breadcrumbs.backPress();

                    return;
                }
            }

            showVOD(result, addBreadcrumb);
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        // Back is offered first to the video header, then to the breadcrumbs; false is returned
        // only when neither consumes it, so the caller can handle it.
        if ( vodVideoHeader != null && vodVideoHeader.backPress()) {
            return true;
        } else if (breadcrumbs.backPress()) {
            return true;
        }
        return false;
    }

    protected VODCategory getTopCategory() {
        // When the app type is App.Type.HRT, the top video category is the root; for any other
        // type the main category is.
        if (App.getCurrentType() == App.Type.HRT) {
            return VODData.getTopVideoCategory();
        } else {
            return VODData.getMainCategory();
        }
    }

    public void restart() {
        breadcrumbs.restart();
    }

    /**
     * Public and overridable, so subclasses can rewrite the request URL; here it is just the
     * item's own URL.
     */
    public String getVodUrl(iVODHolder item) {
        return item.getUrl();
    }

    public void addStateChangeListener(StateChangeListener listener) {
        this.listener = listener;
    }

    public ExoPlayerImpl getPlayer() {
        return player;
    }

    public void removePlayer() {
        releasePlayer();
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public interface StateChangeListener {
        void onIdle();
        void onPreparing();
        void onBuffering();
        void onReady();
        void onEnded();
    }

    /**
     * The url is used only when no player exists yet; a call while a player is alive reuses it and
     * ignores the new url. A new player is registered for state callbacks, seeks to 0, then is
     * prepared once before the surface and play flag are applied.
     */
    public void preparePlayer(boolean playWhenReady, String url) {
        if (player == null) {
            player = new ExoPlayerImpl(getRendererBuilder(url));
            player.addListener(this);
            player.seekTo(0);
            playerNeedsPrepare = true;
        }
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }
        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * Builds an HLS renderer for the url, with a user agent from ExoPlayer's Util helper.
     */
    public ExoPlayerImpl.RendererBuilder getRendererBuilder(String url) {
        String userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
        return new HlsRendererBuilder(this, userAgent, url);
    }


    @Override
    public void onNewIntent(Intent intent) {
        // Releases any player first, then opens the new intent's video with the same default URL
        // rule as onCreate; an intent without a video only replaces the stored intent.
        releasePlayer();
        setIntent(intent);
        VODVideoItem video = (VODVideoItem) intent.getSerializableExtra("video");
        if (video != null) {
            if (video.getUrl() == null) {
                video.setUrl("{vsc}/video/" + video.getId());
            }
            setVOD(video);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.setBackgrounded(false);
        }

        // Fullscreen flags are applied again on resume when the video header is in fullscreen:
        // KitKat and later hide the navigation and status bars with sticky immersive mode, and
        // older versions use low-profile mode.
        if ( vodVideoHeader != null && vodVideoHeader.isFullScreen() ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                // Hide the nav bar and status bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // With background audio disabled, as it is here, leaving the screen pauses playback;
        // otherwise the player only switches to background mode.
        if (!enableBackgroundAudio()) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        } else {
            if (player != null) {
                player.setBackgrounded(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in setupPlayer, which runs in onCreate, and releases
        // the player; any exception from emptying the breadcrumb stack is ignored so
        // super.onDestroy still runs.
        audioCapabilitiesReceiver.unregister();
        releasePlayer();

        try {
            breadcrumbs.emptyStack();
        } catch (Exception ignored) {
        }

        super.onDestroy();
    }

    private void setupPlayer() {
        shutterView = findViewById(R.id.shutter);
        aspectVideoFrame =  (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        // Registering this activity as the surface callback links surface creation and teardown to
        // the player, in the way the surface callbacks above attach and clear it.
        surfaceView.getHolder().addCallback(this);

        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(this, this);
        audioCapabilitiesReceiver.register();
    }

}
