/*
 * Shows one on-demand item's detail page (poster, title, credits, genres, description, run time,
 * rating stars and share buttons) and drives trailer playback, full playback, purchase and rating
 * through the hosting VODActivity. The activity owns the player: this view asks it to prepare a
 * URL, registers a StateChangeListener whose callbacks swap the poster for the video surface, show
 * the spinner and restore the buttons when playback ends, and binds the activity's player to the
 * media controller. Video is drawn in a separate FrameLayout handed in through setVideoHolder,
 * which shrinkVideo places over the on-page placeholder and increaseVideo stretches to fill the
 * screen. setVideoHolder has to run before setVideoItem, because setVideoItem and reset use that
 * holder and its controller without null checks. Button visibility is recomputed at each step from
 * three facts: whether the item is purchased, whether it has a movie URL and whether it has a
 * preview URL.
 */
package co.quarevio.hometv.widget.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.AODActivity;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.VODActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.VODVideoItem;

import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Implements OnClickListener itself, so a single switch on view id serves every button that
 * setVideoItem wires to this instance.
 */
public class VODVideoView extends FrameLayout implements View.OnClickListener {

    private static String adURL = "https://ads.example/adserver/www/delivery/fc.php?script=apVideo:vast2&zoneid=4&mp4=1";

    /**
     * Reports the outcome of the purchase popup. purchaseContent reacts to onSuccess by revealing
     * play or trailer controls, and onCancel is also sent when the popup's PopupCallback reports a
     * failure.
     */
    public interface BuyCallback {
        void onSuccess();

        void onCancel();
    }

    /**
     * Poster image inside the external video holder. It is filled from the item's poster URL only
     * for audio items and shown during playback only for them.
     */
    private ImageView posterHolder;
    /**
     * True when the hosting context is an AODActivity; it turns on the poster path for audio
     * playback.
     */
    private boolean isAudio = false;

    private boolean isVideoPaused = false;
    private int width = 0;
    private int height = 0;
    /**
     * Tracks whether the video holder currently fills the screen. increaseVideo and shrinkVideo
     * set it, and backPress and the onEnded callbacks read it.
     */
    boolean isFullScreen = false;
    private Context context;
    /**
     * Owns the player: preparePlayer, getPlayer, releasePlayer, removePlayer and state listeners
     * all go through it.
     */
    private VODActivity activity;
    /**
     * Screen width in pixels, used by setImageDimen to size the poster and the video area.
     */
    private int screenWidth;

    public VODVideoView(Context context, int screenWidth) {
        super(context);
        // The cast throws ClassCastException unless the context is a VODActivity, so this view
        // works only inside that activity.
        this.activity = (VODActivity) context;
        this.screenWidth = screenWidth;
        init(context);
    }

    /**
     * Inflates the layout and caches its child views. On tablets the "Copy" views, container and
     * placeholder are never looked up and stay null, so every later use of them is guarded by
     * !isTablet.
     */
    private void init(Context context) {
        if (context instanceof AODActivity) isAudio = true;

        LayoutInflater.from(getContext()).inflate(R.layout.vod_view, this);

        // Temporary controller. setVideoHolder replaces it with the one found inside the external
        // holder.
        mMediaController = new MediaControllerFullscreen(getContext());

        // This resource flag decides the whole phone/tablet split for the view.
        isTablet = context.getResources().getBoolean(R.bool.isTablet);

        if (!isTablet) {
            container = (LinearLayout) findViewById(R.id.container);
            placeholder = (LinearLayout) findViewById(R.id.placeholder);
        }

        this.context = context;

        mVideoImage = (ImageView) findViewById(R.id.videoImage);
        mRating = (ImageView) findViewById(R.id.videoRating);
        mRating.setOnClickListener(this);

        if (!isTablet) {
            mRatingCopy = (ImageView) findViewById(R.id.videoRatingCopy);
            mRatingCopy.setOnClickListener(this);
        }
        mRatingHolder = findViewById(R.id.videoRatingHolder);

        if (!isTablet) mRatingHolderCopy = findViewById(R.id.videoRatingHolderCopy);

        mVideoHolder = (RelativeLayout) findViewById(R.id.video_holder);
        mAdVideoHolder = (FrameLayout) findViewById(R.id.ad_video_holder);
        mDirectorsFixTV = (TextView) findViewById(R.id.directorVODFixTV);
        mActorsFixTV = (TextView) findViewById(R.id.actorsVODFixTV);
        mWritersFixTV = (TextView) findViewById(R.id.writersVODFixTV);
        mProducersFixTV = (TextView) findViewById(R.id.producerVODFixTV);
        mEditorsFixTV = (TextView) findViewById(R.id.editorsVODFixTV);
        mAuthorsFixTV = (TextView) findViewById(R.id.authorsVODFixTV);
        mRecordingArtistsFixTV = (TextView) findViewById(R.id.recordingArtistVODFixTV);
        mStudioFixTV = (TextView) findViewById(R.id.studioVODFixTV);
        mDirectors = (VODTextViewsHolder) findViewById(R.id.videoDirectors);
        mProducers = (VODTextViewsHolder) findViewById(R.id.videoProducers);
        mActors = (VODTextViewsHolder) findViewById(R.id.videoActors);
        mWriters = (VODTextViewsHolder) findViewById(R.id.videoWriters);
        mEditors = (VODTextViewsHolder) findViewById(R.id.videoEditors);
        mAuthors = (VODTextViewsHolder) findViewById(R.id.videoAuthors);
        mRecordingArtists = (VODTextViewsHolder) findViewById(R.id.videoRecordingArtist);
        mStudio = (VODTextViewsHolder) findViewById(R.id.videoStudio);
        mGenres = (VODTextViewsHolder) findViewById(R.id.videoTags);
        if (!isTablet) mGeneresCopy = (VODTextViewsHolder) findViewById(R.id.videoTagsCopy);
        mTitle = (TextView) findViewById(R.id.videoTitle);
        mDescription = (TextView) findViewById(R.id.videoDescription);

        if (!isTablet)
            mDescriptionCopy = (TextView) findViewById(R.id.videoDescriptionCopy);

        mDuration = (TextView) findViewById(R.id.videoDuration);

        if (!isTablet) mDurationCopy = (TextView) findViewById(R.id.videoDurationCopy);

        mVideoRateBtn = findViewById(R.id.videoRateBtn);
        mVideoPlayImg = findViewById(R.id.videoPlayImage);
        mWatchTrailerButton = findViewById(R.id.watchTrailerBtn);
        videoBuy = (TextView) findViewById(R.id.videoBuyImage);

        playVideoFromTrailerBtn = (TextView) findViewById(R.id.watchVideoWhenTrailerIsPlayBtn);
        buyVideoFromTrailerBtn = (TextView) findViewById(R.id.buyVideoWhenTrailerIsPlayBtn);

        fbShare = findViewById(R.id.fb_share);
        twitterShare = findViewById(R.id.twitter);
    }

    @Override
    public void onClick(View view) {
        // The rating views carry the VODVideoItem as their tag, set in setVideoItem. The buy
        // button on the poster and the buy button over a playing trailer lead to the same purchase
        // flow.
        switch (view.getId()) {
            case R.id.videoRateBtn:
            case R.id.videoRating:
            case R.id.videoRatingCopy:
                showRatingPopup((VODVideoItem) view.getTag());
                break;
            case R.id.watchTrailerBtn:
                watchTrailer();
                break;
            case R.id.videoPlayImage:
                playVideo();
                break;
            case R.id.videoBuyImage:
                purchaseContent();
                break;
            case R.id.watchVideoWhenTrailerIsPlayBtn:
                watchVideoFromTrailer();
                break;
            case R.id.buyVideoWhenTrailerIsPlayBtn:
                purchaseContent();
                break;
            default:
                break;
        }
    }

    /**
     * Switches from a playing trailer to the full movie. The trailer player is released first, so
     * playVideo prepares a fresh player for the movie URL instead of running beside the old one.
     */
    private void watchVideoFromTrailer() {
        activity.releasePlayer();

        playVideoFromTrailerBtn.setVisibility(View.GONE);
        mWatchTrailerButton.setVisibility(View.VISIBLE);

        playVideo();
    }

    private void purchaseContent() {
        // After a successful purchase both buy buttons go away, and the next state depends on the
        // URLs. With a movie URL the film starts at once and the trailer button shows only if a
        // preview exists. With only a preview the trailer plays. With neither URL every play
        // control is hidden.
        showBuyPopup(mVideoItem, new BuyCallback() {
            @Override
            public void onSuccess() {
                String fullUrl = mVideoItem.getMovieUrl();
                String previewUrl = mVideoItem.getPreviewUrl();

                videoBuy.setVisibility(View.GONE);
                buyVideoFromTrailerBtn.setVisibility(View.GONE);

                if (fullUrl != null) {
                    activity.releasePlayer();
                    playVideo();

                    if (previewUrl != null)
                        mWatchTrailerButton.setVisibility(View.VISIBLE);
                    else
                        mWatchTrailerButton.setVisibility(View.GONE);

                    playVideoFromTrailerBtn.setVisibility(View.GONE);
                    mVideoPlayImg.setVisibility(View.GONE);
                } else if (previewUrl != null) { // watch trailer
                    watchTrailer();
                    playVideoFromTrailerBtn.setVisibility(View.GONE);
                    mWatchTrailerButton.setVisibility(View.GONE);
                } else {
                    mVideoPlayImg.setVisibility(View.GONE);
                    playVideoFromTrailerBtn.setVisibility(View.GONE);
                    mWatchTrailerButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Plays the preview URL. It returns early without changing the UI when the network check fails
     * or the item has no preview, and a warning popup is shown in both cases.
     */
    private void watchTrailer() {
        if (!networkAvailable()) return;

        // Resets the saved playback position for the new stream.
        position = 0;
        Log.d("VOD_VIDEO", "WATCH_TRAILER");
        final String previewUrl = mVideoItem.getPreviewUrl();
        final String fullUrl = mVideoItem.getMovieUrl();

        if (previewUrl == null) {
            ((BaseActivity) getContext()).showError(L10N.getTarget("messages/lbl_warning"), "Video / trailer is not available.");
            return;
        }

        // Maps player states onto the UI. Ready swaps the poster for the video surface and shows
        // the controller, preparing and buffering show the spinner, and ended tears the player
        // down and restores the poster controls.
        activity.addStateChangeListener(new VODActivity.StateChangeListener() {
            @Override
            public void onReady() {
                mVideoImage.setVisibility(View.GONE);
                videoHolder.setVisibility(View.VISIBLE);

                mMediaController.show();
                mMediaController.setProgress();

                if (progress != null) progress.setVisibility(View.GONE);
            }

            @Override
            public void onPreparing() {
                mMediaController.reset();

                if (progress != null) VODVideoView.this.progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBuffering() {
                if (progress != null) VODVideoView.this.progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onIdle() {
            }

            @Override
            public void onEnded() {
                // The end of playback is sent to analytics as a "Video Play" event labelled with
                // the item id; trailers are counted the same way as full videos.
                App.getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("VOD").setAction("Video Play").setLabel("Video ID: " + mVideoItem.getId()).build());

                activity.removePlayer();
                videoHolder.setVisibility(View.GONE);
                mVideoImage.setVisibility(View.VISIBLE);

                playVideoFromTrailerBtn.setVisibility(View.GONE);
                buyVideoFromTrailerBtn.setVisibility(View.GONE);

                if (mVideoItem.getPreviewUrl() == null)
                    mWatchTrailerButton.setVisibility(View.GONE);
                else
                    mWatchTrailerButton.setVisibility(View.VISIBLE);

                // Restores the poster controls. A purchased item gets the play button only when it
                // has a movie URL; an unpurchased item gets the buy button.
                if (VODData.isVODPurchased(mVideoItem.getId())) {
                    videoBuy.setVisibility(View.GONE);

                    if (fullUrl != null)
                        mVideoPlayImg.setVisibility(View.VISIBLE);
                    else
                        mVideoPlayImg.setVisibility(View.GONE);
                } else {
                    mVideoPlayImg.setVisibility(View.GONE);
                    videoBuy.setVisibility(View.VISIBLE);
                }

                // Leaves full screen so the poster page is visible again after the stream ends.
                if (isFullScreen()) backPress();

                mMediaController.resetCurrent();
            }
        });

        // The activity builds the player for the preview. getPlayer is read afterwards, so the
        // controller is bound to that new player.
        activity.preparePlayer(true, previewUrl);

        mMediaController.setPlayer(activity.getPlayer());

        mWatchTrailerButton.setVisibility(View.GONE);
        mMediaController.setVisibility(View.VISIBLE);
        mVideoImage.setVisibility(View.GONE);
        mVideoPlayImg.setVisibility(View.GONE);
        videoBuy.setVisibility(View.GONE);

        // While the trailer plays, a purchased item with a movie URL offers the overlay button
        // that switches to the film. An unpurchased item offers the overlay buy button instead.
        if (VODData.isVODPurchased(mVideoItem.getId())) {
            if (fullUrl == null)
                playVideoFromTrailerBtn.setVisibility(View.GONE);
            else
                playVideoFromTrailerBtn.setVisibility(View.VISIBLE);

            buyVideoFromTrailerBtn.setVisibility(View.GONE);
        } else {
            playVideoFromTrailerBtn.setVisibility(View.GONE);
            buyVideoFromTrailerBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gates playback on the connection type. Any status other than mobile data or no connection
     * returns true. Mobile data returns true only when the stored "data3g" setting is on, and that
     * setting defaults to false. In the remaining cases a warning popup is shown and the method
     * returns false.
     */
    private boolean networkAvailable() {
        boolean isEnabled3G = App.getStorage().readBoolean("data3g", false);
        Network.ConnectionStatus conn = Network.getConnectionStatus(getContext());

        if (conn.equals(Network.ConnectionStatus.MOBILE_DATA_CONNECTION)) {
            if (isEnabled3G) {
                return true;
            } else {
                ((BaseActivity) getContext()).showError(L10N.getTarget("messages/lbl_warning"), L10N.getTarget("messages/lbl_popup_3g_disabled", "Reprodukcija prilikom korištenja podatkovnog prometa nije dozvoljena. Ukoliko želite omogućiti istu možete to učiniti u postavkama."), new BaseActivity.ErrorPopupCallback() {
                    @Override
                    public void onClose() {
                    }
                });
            }
        } else if (conn.equals(Network.ConnectionStatus.NO_CONNECTION)) {
            ((BaseActivity) getContext()).showError(L10N.getTarget("messages/lbl_warning"), L10N.getTarget("messages/lbl_error_no_internet_connection"), new BaseActivity.ErrorPopupCallback() {
                @Override
                public void onClose() {
                }
            });
        } else {
            return true;
        }

        return false;
    }

    private void playVideo() {
        playVideoAfterAd();
    }

    /**
     * Plays the movie URL with the same listener pattern as watchTrailer, with two differences:
     * onReady also shows the poster for audio items, and onEnded always offers the play button to
     * a purchased item. It returns early with a warning when the network check fails or there is
     * no movie URL.
     */
    private void playVideoAfterAd() {
        if (!networkAvailable()) {
            return;
        }

        final String movieUrl = mVideoItem.getMovieUrl();
        final String previewUrl = mVideoItem.getPreviewUrl();

        Log.d("STREAMING", String.valueOf(movieUrl));

        if (movieUrl == null) {
            ((BaseActivity) getContext()).showError(L10N.getTarget("messages/lbl_warning"), "Video / trailer is not available.");
            return;
        }

        activity.addStateChangeListener(new VODActivity.StateChangeListener() {
            @Override
            public void onReady() {
                mVideoImage.setVisibility(View.GONE);
                videoHolder.setVisibility(View.VISIBLE);

                mMediaController.show();
                mMediaController.setProgress();

                // Audio has no picture, so the poster loaded in setVideoItem stands in for the
                // video surface.
                if (posterHolder != null && isAudio) posterHolder.setVisibility(View.VISIBLE);
                if (progress != null) progress.setVisibility(View.GONE);
            }

            @Override
            public void onPreparing() {
                mMediaController.reset();

                if (progress != null) VODVideoView.this.progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBuffering() {
                if (progress != null) VODVideoView.this.progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onIdle() {
            }

            @Override
            public void onEnded() {
                App.getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("VOD").setAction("Video Play").setLabel("Video ID: " + mVideoItem.getId()).build());

                activity.removePlayer();
                videoHolder.setVisibility(View.GONE);
                mVideoImage.setVisibility(View.VISIBLE);

                playVideoFromTrailerBtn.setVisibility(View.GONE);
                buyVideoFromTrailerBtn.setVisibility(View.GONE);

                if (mVideoItem.getPreviewUrl() == null)
                    mWatchTrailerButton.setVisibility(View.GONE);
                else
                    mWatchTrailerButton.setVisibility(View.VISIBLE);

                if (VODData.isVODPurchased(mVideoItem.getId())) {
                    videoBuy.setVisibility(View.GONE);
                    mVideoPlayImg.setVisibility(View.VISIBLE);
                } else {
                    mVideoPlayImg.setVisibility(View.GONE);
                    videoBuy.setVisibility(View.VISIBLE);
                }

                if (isFullScreen()) backPress();

                mMediaController.resetCurrent();
            }
        });

        // The overlay buttons belong to trailer playback, so both are hidden while the movie
        // plays. The trailer button stays available when a preview exists.
        playVideoFromTrailerBtn.setVisibility(View.GONE);
        buyVideoFromTrailerBtn.setVisibility(View.GONE);
        if (previewUrl != null) mWatchTrailerButton.setVisibility(View.VISIBLE);
        else mWatchTrailerButton.setVisibility(View.GONE);

        if (VODData.isVODPurchased(mVideoItem.getId())) {
            videoBuy.setVisibility(View.GONE);
            buyVideoFromTrailerBtn.setVisibility(View.GONE);
        } else {
            videoBuy.setVisibility(View.VISIBLE);
        }

        // Hides the poster and its play and buy buttons before the player starts.
        mVideoImage.setVisibility(View.GONE);
        mVideoPlayImg.setVisibility(View.GONE);
        videoBuy.setVisibility(View.GONE);

        // The player is prepared only after the UI state is set, and the controller is then bound
        // to the activity's new player.
        activity.preparePlayer(true, movieUrl);

        mMediaController.setPlayer(activity.getPlayer());
    }

    /**
     * Outside the HRT app type, an item already recorded as rated is refused with a warning.
     * Otherwise the activity's rating popup opens, and a confirmed rating is applied through
     * setRating.
     */
    private void showRatingPopup(VODVideoItem videoItem) {
        if (App.getCurrentType() != App.Type.HRT) {
            if (VODData.isVODRated(videoItem.getId())) {
                ((BaseActivity) getContext()).showError(L10N.getTarget("messages/lbl_warning"), L10N.getTarget("messages/lbl_already_rated_message", "Već ste ocijenili ovaj sadržaj."));
                return;
            }
        }

        ((BaseActivity) getContext()).showRating(videoItem, new BaseActivity.RatePopupCallback() {
            @Override
            public void onSuccess(float rating) {
                setRating(rating);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * BaseActivity runs the purchase and receives the BuyCallback itself as the last argument. The
     * PopupCallback only turns a failure into callback.onCancel, and skips that call when callback
     * is null.
     */
    private void showBuyPopup(final VODVideoItem videoItem, final BuyCallback callback) {
        ((BaseActivity) getContext()).showBuyPopup(
                videoItem,
                new BaseActivity.PopupCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure() {
                        if (callback != null) callback.onCancel();
                    }
                },
                callback
        );
    }

    /**
     * Fields ending in "Copy" mirror views of the phone layout and are null on tablets.
     */
    private ImageView mRating, mRatingCopy;
    private View mRatingHolder, mRatingHolderCopy;
    private TextView mDuration, mDurationCopy;
    private LinearLayout container;
    private LinearLayout placeholder;
    private boolean isTablet;

    /**
     * Each holder receives one entry per credit name in setVideoItem.
     */
    private VODTextViewsHolder mDirectors, mProducers, mActors, mAuthors, mRecordingArtists, mWriters, mEditors, mStudio;
    private VODTextViewsHolder mGeneresCopy;
    /**
     * Heading labels for the credit holders. setVideoItem hides each label when its list is empty
     * and picks a singular or plural heading from the count.
     */
    private TextView mDirectorsFixTV, mProducersFixTV, mWritersFixTV, mActorsFixTV, mEditorsFixTV, mAuthorsFixTV, mRecordingArtistsFixTV, mStudioFixTV;

    private VODTextViewsHolder mGenres;

    private TextView mTitle, mDescription, mDescriptionCopy;

    private View mVideoPlayImg;
    private View mWatchTrailerButton;

    /**
     * Spinner inside the external video holder. It is null until setVideoHolder runs, which is why
     * the state callbacks check it.
     */
    private View progress;

    /**
     * Item currently displayed. Every playback, purchase and rating path reads its URLs and id
     * from here.
     */
    private VODVideoItem mVideoItem;

    private ImageView mVideoImage;
    /**
     * On-page placeholder; when not in full screen, the external videoHolder copies its screen
     * position and size.
     */
    private RelativeLayout mVideoHolder;
    private FrameLayout mAdVideoHolder;

    private View mVideoRateBtn;
    /**
     * External FrameLayout supplied by setVideoHolder that hosts the player surface, controller,
     * spinner and poster.
     */
    private View videoHolder;

    private TextView playVideoFromTrailerBtn, buyVideoFromTrailerBtn, videoBuy;
    private View fbShare, twitterShare;
    private MediaControllerFullscreen mMediaController;
    private int position = 0;

    /**
     * Binds a new item to the page. Share buttons are wired first. reset then clears the previous
     * item's player and texts before the new labels, holders and texts are filled, so reset must
     * stay ahead of that filling. videoHolder must already be set, because reset and the
     * full-screen toggle use it directly.
     */
    public void setVideoItem(final VODVideoItem videoItem) {
        Log.d("VOD_VIDEO", "SET_VIDEO_ITEM");

        if (videoHolder != null) {
            videoHolder.setVisibility(View.VISIBLE);
            reCreateVideoTexture();
        }

        if (posterHolder != null) posterHolder.setVisibility(View.GONE);

        if (mMediaController != null) {
            mMediaController.reset();
        }

        // The tweet button appears only when the item has a share URL. A URL that cannot be parsed
        // is shared as plain text instead.
        if (twitterShare != null && videoItem.getShareUrl() != null) {
            twitterShare.setVisibility(View.VISIBLE);

            ((TextView) twitterShare).setText(L10N.getTarget("messages/lbl_share_on_twitter", (String) ((TextView) twitterShare).getText()));
            twitterShare.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TweetComposer.Builder builder = new TweetComposer.Builder(context);
                    try {
                        builder.url(new URL(videoItem.getShareUrl()));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        builder.text(videoItem.getShareUrl());
                    }
                    builder.show();
                }
            });
        }

        // When sharing is disabled or there is no link content, the button becomes INVISIBLE
        // rather than GONE, so it keeps its space in the layout.
        if (fbShare != null) {
            if (App.showFBShare() && videoItem.getShareLinkContent() != null) {
                fbShare.setVisibility(View.VISIBLE);

                ((TextView) fbShare).setText(L10N.getTarget("messages/lbl_share_on_facebook", (String) ((TextView) fbShare).getText()));

                fbShare.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShareDialog.show((Activity) getContext(), videoItem.getShareLinkContent());
                    }
                });
            } else {
                fbShare.setVisibility(View.INVISIBLE);
            }
        }

        // This listener replaces the one set above for the same button, so it decides what is
        // actually shared. It trims the URL and may put summary text in front of it.
        if (twitterShare != null && videoItem.getShareUrl() != null) {
            twitterShare.setVisibility(View.VISIBLE);

            twitterShare.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TweetComposer.Builder builder = new TweetComposer.Builder(context);

                    if (videoItem.getSummary() != null && videoItem.getSummary().isEmpty()) {
                        try {
                            builder.url(new URL(videoItem.getShareUrl().trim()));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            builder.text(videoItem.getShareUrl().trim());
                        }
                    } else {
                        // Number of characters left for the summary: 162 minus the share URL
                        // length, so a 40-character URL leaves 122.
                        int maxLen = 139 + 23 - videoItem.getShareUrl().length();

                        String summary = (videoItem.getSummary() != null && videoItem.getSummary().length() >= maxLen) ? videoItem.getSummary().substring(0, maxLen).trim() + "..." : "";
                        builder.text(summary + "\n");

                        try {
                            builder.url(new URL(videoItem.getShareUrl().trim()));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            builder.text(videoItem.getShareUrl().trim());
                        }
                    }

                    builder.show();
                }
            });
        }

        // Must be assigned before setRating below, which writes the halved rating back into
        // mVideoItem.
        mVideoItem = videoItem;
        reset();
        position = 0;
        isVideoPaused = false;

        playVideoFromTrailerBtn.setVisibility(View.GONE);
        buyVideoFromTrailerBtn.setVisibility(View.GONE);
        mVideoImage.setVisibility(View.VISIBLE);

        // Each new item starts in the small layout. The toggle listener changes the controller's
        // flag before resizing, because shrinkVideo does nothing while the controller still
        // reports full screen.
        mMediaController.setFullScreen(false);
        mMediaController.setOnToggleListener(new MediaControllerFullscreen.OnToggleListener() {
            @Override
            public void onExpand() {
                mMediaController.setFullScreen(true);
                if (menu != null) menu.setVisibility(View.INVISIBLE);
                videoHolder.setBackgroundColor(Color.BLACK);
                increaseVideo();
            }

            @Override
            public void onShrink() {
                mMediaController.setFullScreen(false);
                if (menu != null) menu.setVisibility(View.VISIBLE);
                videoHolder.setBackgroundColor(Color.TRANSPARENT);
                shrinkVideo();
            }
        });

        final String previewUrl = mVideoItem.getPreviewUrl();

        if (previewUrl == null)
            mWatchTrailerButton.setVisibility(View.GONE);
        else
            mWatchTrailerButton.setVisibility(View.VISIBLE);

        final String movieUrl = mVideoItem.getMovieUrl();

        // The final argument of setUrlDrawable is the cache lifetime in milliseconds.
        Utilities.addPictureTask(UrlImageViewHelper.setUrlDrawable(mVideoImage, videoItem.getImageUrl(), 0, 1728000000 /*20d*/), true);
        setRating(videoItem.getUserRating());

        mVideoRateBtn.setOnClickListener(this);
        mWatchTrailerButton.setOnClickListener(this);
        videoBuy.setOnClickListener(this);
        mVideoPlayImg.setOnClickListener(this);
        playVideoFromTrailerBtn.setOnClickListener(this);
        buyVideoFromTrailerBtn.setOnClickListener(this);
        // Every rating view is tagged with the item, because onClick reads the item back from the
        // clicked view's tag.
        mRatingHolder.setTag(videoItem);
        if (!isTablet) mRatingHolderCopy.setTag(videoItem);

        mVideoRateBtn.setTag(videoItem);
        mRating.setTag(videoItem);
        if (mRatingCopy != null) mRatingCopy.setTag(videoItem);

        mRatingHolder.setOnClickListener(this);
        if (!isTablet) mRatingHolderCopy.setOnClickListener(this);

        // Becomes true if any of the eight credit lists is non-empty. On phones it decides whether
        // the credits container or the placeholder is shown.
        boolean visible = false;

        // One director gets the singular heading and two or more get the plural. The same pattern
        // repeats for each credit type below.
        if (videoItem.getCredits().getDirectors().size() > 0) {
            mDirectorsFixTV.setVisibility(View.VISIBLE);
            if (videoItem.getCredits().getDirectors().size() == 1) {
                mDirectorsFixTV.setText(L10N.getTarget("vod/lbl_vod_director", "Redatelj:"));
            } else {
                mDirectorsFixTV.setText(L10N.getTarget("vod/lbl_vod_directors", "Redatelji:"));
            }

            visible = true;
        } else {
            mDirectorsFixTV.setVisibility(View.GONE);
        }

        if (videoItem.getCredits().getActors().size() > 0) {
            mActorsFixTV.setVisibility(View.VISIBLE);
            if (videoItem.getCredits().getActors().size() == 1)
                mActorsFixTV.setText(L10N.getTarget("vod/lbl_vod_actor", "Glumac:"));
            else
                mActorsFixTV.setText(L10N.getTarget("vod/lbl_vod_actors", "Glumci:"));

            visible = true;
        } else {
            mActorsFixTV.setVisibility(View.GONE);
        }

        if (videoItem.getCredits().getWriters().size() > 0) {
            mWritersFixTV.setVisibility(View.VISIBLE);
            if (videoItem.getCredits().getWriters().size() == 1) {
                mWritersFixTV.setText(L10N.getTarget("vod/lbl_vod_writer", "Scenarist:"));
            } else {
                mWritersFixTV.setText(L10N.getTarget("vod/lbl_vod_writers", "Scenaristi:"));
            }

            visible = true;
        } else {
            mWritersFixTV.setVisibility(View.GONE);
        }

        if (videoItem.getCredits().getProducers().size() > 0) {
            mProducersFixTV.setVisibility(View.VISIBLE);
            if (videoItem.getCredits().getProducers().size() == 1) {
                mProducersFixTV.setText(L10N.getTarget("vod/lbl_vod_produced_by", "Producent:"));
            } else {
                mProducersFixTV.setText(L10N.getTarget("vod/lbl_vod_produced_bys", "Producenti:"));
            }

            visible = true;
        } else {
            mProducersFixTV.setVisibility(View.GONE);
        }

        if (videoItem.getCredits().getStudioDisplay().size() > 0) {
            mStudioFixTV.setVisibility(View.VISIBLE);
            if (videoItem.getCredits().getStudioDisplay().size() == 1) {
                mStudioFixTV.setText(L10N.getTarget("vod/lbl_studio_display", "Studio:"));
            } else {
                mStudioFixTV.setText(L10N.getTarget("vod/lbl_studio_displays", "Studiji:"));
            }

            visible = true;
        } else {
            mStudioFixTV.setVisibility(View.GONE);
        }

        if (videoItem.getCredits().getEditors().size() > 0) {
            mEditorsFixTV.setVisibility(View.VISIBLE);
            if (videoItem.getCredits().getEditors().size() == 1) {
                mEditorsFixTV.setText(L10N.getTarget("video/lbl_vod_editor", "Urednik:"));
            } else {
                mEditorsFixTV.setText(L10N.getTarget("video/lbl_vod_editors", "Urednici:"));
            }

            visible = true;
        } else {
            mEditorsFixTV.setVisibility(View.GONE);
        }

        if (videoItem.getCredits().getAuthors().size() > 0) {
            mAuthorsFixTV.setVisibility(View.VISIBLE);
            if (videoItem.getCredits().getAuthors().size() == 1) {
                mAuthorsFixTV.setText(L10N.getTarget("video/lbl_vod_author", "Autor:"));
            } else {
                mAuthorsFixTV.setText(L10N.getTarget("video/lbl_vod_authors", "Autori:"));
            }

            visible = true;
        } else {
            mAuthorsFixTV.setVisibility(View.GONE);
        }

        if (videoItem.getCredits().getRecordingArtists().size() > 0) {
            mRecordingArtistsFixTV.setVisibility(View.VISIBLE);
            if (videoItem.getCredits().getRecordingArtists().size() == 1) {
                mRecordingArtistsFixTV.setText(L10N.getTarget("vod/lbl_recording_artist", "Glazbeni urednik:"));
            } else {
                mRecordingArtistsFixTV.setText(L10N.getTarget("vod/lbl_recording_artists", "Glazbeni urednici:"));
            }

            visible = true;
        } else {
            mRecordingArtistsFixTV.setVisibility(View.GONE);
        }

        // Tablets keep their layout as it is; only phones switch between these two views.
        if (visible && !isTablet) {
            container.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.GONE);
        } else if (!isTablet) {
            container.setVisibility(View.GONE);
            placeholder.setVisibility(View.VISIBLE);
        }

        String title = videoItem.getTitle();

        // A non-null year is appended in parentheses after the title.
        if (videoItem.getProperties().getYear() != null)
            title += " (" + videoItem.getProperties().getYear() + ")";

        mTitle.setText(title);
        // Only the first six genres are added, at indices 0 to 5. The third argument is true only
        // when the item has more than four genres, so an item with eight genres adds six tags,
        // each with the flag true.
        for (int i = 0; i < videoItem.getProperties().getGenres().size(); i++) {
            if (i >= 6) break;

            mGenres.addData(videoItem.getProperties().getGenres().get(i), VODTextView.Type.TAG, videoItem.getProperties().getGenres().size() > 4);
            if (!isTablet)
                mGeneresCopy.addData(videoItem.getProperties().getGenres().get(i), VODTextView.Type.TAG, videoItem.getProperties().getGenres().size() > 4);
        }

        // After adding, the last child view of each genre holder is hidden. On phones the copy
        // received the same entries in the loop above, so it also has a last child.
        if (mGenres.getChildCount() > 0) {
            mGenres.getChildAt(mGenres.getChildCount() - 1).setVisibility(View.GONE);

            if (!isTablet)
                mGeneresCopy.getChildAt(mGeneresCopy.getChildCount() - 1).setVisibility(View.GONE);
        }

        // Each credit holder is emptied with clearViews before it is refilled, so switching items
        // never stacks names from the previous one.
        mDirectors.clearViews();
        for (int i = 0; i < videoItem.getCredits().getDirectors().size(); i++) {

            mDirectors.addData(videoItem.getCredits().getDirectors().get(i), VODTextView.Type.DIRECTOR);

        }

        mProducers.clearViews();
        for (int i = 0; i < videoItem.getCredits().getProducers().size(); i++) {
            mProducers.addData(videoItem.getCredits().getProducers().get(i), VODTextView.Type.PRODUCER);
        }

        mActors.clearViews();
        for (int i = 0; i < videoItem.getCredits().getActors().size(); i++) {
            mActors.addData(videoItem.getCredits().getActors().get(i), VODTextView.Type.ACTOR);
        }

        mWriters.clearViews();
        for (int i = 0; i < videoItem.getCredits().getWriters().size(); i++) {
            mWriters.addData(videoItem.getCredits().getWriters().get(i), VODTextView.Type.WRITER);
        }

        mEditors.clearViews();
        for (int i = 0; i < videoItem.getCredits().getEditors().size(); i++) {
            mEditors.addData(videoItem.getCredits().getEditors().get(i), VODTextView.Type.EDITOR);
        }

        mAuthors.clearViews();
        for (int i = 0; i < videoItem.getCredits().getAuthors().size(); i++) {
            mAuthors.addData(videoItem.getCredits().getAuthors().get(i), VODTextView.Type.AUTHOR);
        }

        mRecordingArtists.clearViews();
        for (int i = 0; i < videoItem.getCredits().getRecordingArtists().size(); i++) {
            mRecordingArtists.addData(videoItem.getCredits().getRecordingArtists().get(i), VODTextView.Type.RECORDING_ARTIST);
        }

        mStudio.clearViews();
        for (int i = 0; i < videoItem.getCredits().getStudioDisplay().size(); i++) {
            mStudio.addData(videoItem.getCredits().getStudioDisplay().get(i), VODTextView.Type.STUDIO_DISPLAY);
        }

        mGenres.setTextSize(18);
        if (!isTablet) mGeneresCopy.setTextSize(18);
        mDescription.setText(videoItem.getSummary());
        if (!isTablet) mDescriptionCopy.setText(videoItem.getSummary());
        String displayRunTime = videoItem.getProperties().getDisplayRunTime();
        // The parental rating is appended unless it is null, "0+" or the literal string "null". A
        // run-time text T with rating "12" shows as "T (12)".
        if (videoItem.getParentalControl().getRating() != null && !"0+".equals(videoItem.getParentalControl().getRating()) && !"null".equals(videoItem.getParentalControl().getRating()))
            displayRunTime += " (" + videoItem.getParentalControl().getRating() + ")";
        mDuration.setText(displayRunTime);
        if (!isTablet) mDurationCopy.setText(displayRunTime);

        Log.d("TRAILER_TEST", String.valueOf(previewUrl));
        Log.d("TRAILER_TEST", String.valueOf(movieUrl));

        Log.d("purchased", "check purchased");
        // Final poster controls. Purchased with a movie URL shows the play button. Purchased
        // without one shows only the trailer button, when a preview exists. Not purchased shows
        // the buy button, plus the trailer button when a preview exists.
        if (VODData.isVODPurchased(videoItem.getId())) {
            videoBuy.setVisibility(View.GONE);
            buyVideoFromTrailerBtn.setVisibility(View.GONE);

            if (movieUrl == null) {
                mVideoPlayImg.setVisibility(View.GONE);
                playVideoFromTrailerBtn.setVisibility(View.GONE);

                if (previewUrl == null)
                    mWatchTrailerButton.setVisibility(View.GONE);
                else
                    mWatchTrailerButton.setVisibility(View.VISIBLE);
            } else {
                mVideoPlayImg.setVisibility(View.VISIBLE);
                playVideoFromTrailerBtn.setVisibility(View.GONE);
            }
        } else {
            mVideoPlayImg.setVisibility(View.GONE);
            videoBuy.setVisibility(View.VISIBLE);
            buyVideoFromTrailerBtn.setVisibility(View.GONE);
            playVideoFromTrailerBtn.setVisibility(View.GONE);

            if (previewUrl == null)
                mWatchTrailerButton.setVisibility(View.GONE);
            else
                mWatchTrailerButton.setVisibility(View.VISIBLE);
        }

        // Only audio items need the poster bitmap, so for video the method ends here.
        if (!isAudio) return;

        // Loads the bitmap asynchronously into posterHolder, which setVideoHolder must have
        // provided by the time the load finishes.
        UrlImageViewHelper.loadUrlDrawable(getContext(), videoItem.getPosterUrl(), new UrlImageViewCallback() {
            @Override
            public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                posterHolder.setImageBitmap(loadedBitmap);
            }
        });
    }

    private void reCreateVideoTexture() {
    }

    /**
     * Stores half the given value on the current item and picks the star drawable from the integer
     * part of the unhalved value, so 7.0 stores 3.5 and shows white_star_7. getIdentifier returns
     * 0 when no drawable has that name.
     */
    private void setRating(float rating) {
        double value = rating / 2.0;

        Log.d("USER_RATING", rating + " " + value + " set");
        mVideoItem.setUserRating((float) value);

        int imageResourceId = getResources().getIdentifier("white_star_" + (int) rating, "drawable", getContext().getPackageName());
        mRating.setImageResource(imageResourceId);
        if (!isTablet) mRatingCopy.setImageResource(imageResourceId);
    }

    /**
     * Clears the previous item's state. It removes the activity's player, hides the video holder,
     * empties the genre holders and four credit holders, blanks the texts, and clears the star
     * images with resource 0.
     */
    private void reset() {
        activity.removePlayer();
        videoHolder.setVisibility(View.GONE);

        mGenres.clear();
        if (!isTablet) mGeneresCopy.clear();
        mDirectors.clear();
        mWriters.clear();
        mProducers.clear();
        mActors.clear();
        mDescription.setText("");
        if (!isTablet) mDescriptionCopy.setText("");
        mDuration.setText("");
        if (!isTablet) mDurationCopy.setText("");

        mRating.setImageResource(0);
        if (!isTablet) mRatingCopy.setImageResource(0);
    }

    /**
     * Sizes the poster and video area only once. A positive layout width means sizing is already
     * done, while MATCH_PARENT and WRAP_CONTENT are negative constants and still lead to the
     * computation.
     */
    private void setImageDimen() {
        if (mVideoImage.getLayoutParams().width > 0) {
            return;
        }

        // Tablet: the width is the screen minus 300dp, capped at half the screen, and the height
        // follows a 3:2 ratio. At 1920 px and density 2 this gives 1320, capped to 960, with
        // height 640.
        if (isTablet) {
            int tmpWidth = (screenWidth - Utilities.getUnitConverter(getContext()).dp2px(300f));
            int pWidth = Math.min(tmpWidth, screenWidth / 2);
            int pHeight = (int) ((float) pWidth / 1.5f);

            // mVideoHolder was found by this same id, so its assignments below set the final size.
            // The width field keeps the uncapped value.
            findViewById(R.id.video_holder).getLayoutParams().width = width = tmpWidth;
            findViewById(R.id.video_holder).getLayoutParams().height = height = pHeight;

            mVideoImage.getLayoutParams().width = pWidth;
            mVideoImage.getLayoutParams().height = pHeight;

            mVideoHolder.getLayoutParams().width = pWidth;
            mVideoHolder.getLayoutParams().height = pHeight;
        } else {
            // Phone: the width is the screen minus 300dp with no cap, and the height follows 3:2.
            // At 1280 px and density 2 this gives 680 by 453.
            int pWidth = (screenWidth - Utilities.getUnitConverter(getContext()).dp2px(300f));
            int pHeight = (int) ((float) pWidth / 1.5f);

            findViewById(R.id.video_holder).getLayoutParams().width = width = pWidth;
            findViewById(R.id.video_holder).getLayoutParams().height = height = pHeight;

            mVideoImage.getLayoutParams().width = pWidth;
            mVideoImage.getLayoutParams().height = pHeight;

            mVideoHolder.getLayoutParams().width = pWidth;
            mVideoHolder.getLayoutParams().height = pHeight;
        }
    }

    /**
     * Removes the activity's player when the page leaves the window, so playback stops with it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (videoHolder != null) {
            videoHolder.setVisibility(View.GONE);
        }
        activity.removePlayer();
        videoHolder.setVisibility(View.GONE);
    }

    /**
     * Re-aligns the external holder with the on-page placeholder; it does nothing until both
     * holders exist.
     */
    public void redraw() {
        if (videoHolder == null || mVideoHolder == null) return;

        shrinkVideo();
    }

    /**
     * Expands the external holder to fill its parent by zeroing its margins and using
     * MATCH_PARENT, then hides the menu and the system bars. menu is used here without a check, so
     * setMenu must have been called before full screen is entered.
     */
    public void increaseVideo() {
        menu.setVisibility(View.INVISIBLE);
        isFullScreen = true;

        ((MarginLayoutParams) videoHolder.getLayoutParams()).leftMargin = 0;
        ((MarginLayoutParams) videoHolder.getLayoutParams()).topMargin = 0;
        videoHolder.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoHolder.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoHolder.requestLayout();
        menu.requestLayout();

        // Immersive sticky mode exists from KitKat on; older versions only dim the bars with
        // low-profile mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * Places the external holder over mVideoHolder, using the placeholder's screen coordinates as
     * margins and copying its size. It returns without change while the controller still reports
     * full screen, so callers clear that flag first, as backPress and onShrink do.
     */
    public void shrinkVideo() {
        if (mMediaController.isFullScreen()) {
            return;
        }
        isFullScreen = false;

        int[] location = new int[2];
        mVideoHolder.getLocationOnScreen(location);

        ((MarginLayoutParams) videoHolder.getLayoutParams()).leftMargin = location[0];
        ((MarginLayoutParams) videoHolder.getLayoutParams()).topMargin = location[1];
        videoHolder.getLayoutParams().width = mVideoHolder.getWidth();
        videoHolder.getLayoutParams().height = mVideoHolder.getHeight();
        videoHolder.requestLayout();

        if (menu != null) {
            menu.setVisibility(View.VISIBLE);
        }

        ((Activity) getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Must be called before setVideoItem. It replaces the controller from init with the one inside
     * this holder and supplies the spinner and poster views. The screen stays on while the holder
     * is shown, a tap on the video shows or hides the controller, and the poster and video sizes
     * are computed last.
     */
    public void setVideoHolder(FrameLayout videoHolder) {
        this.videoHolder = videoHolder;

        mMediaController = (MediaControllerFullscreen) videoHolder.findViewById(R.id.mediaController);
        progress = videoHolder.findViewById(R.id.progress);
        posterHolder = (ImageView) videoHolder.findViewById(R.id.poster_holder);

        videoHolder.setKeepScreenOn(true);

        videoHolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMediaController.isShowing()) {
                    mMediaController.hide();
                } else {
                    mMediaController.show();
                }
            }
        });

        setImageDimen();
    }

    /**
     * Returns true when the back press was used to leave full screen, so the caller should not
     * also close the page; otherwise it returns false.
     */
    public boolean backPress() {
        if (isFullScreen) {
            mMediaController.setFullScreen(false);
            if (menu != null) menu.setVisibility(View.VISIBLE);
            videoHolder.setBackgroundColor(Color.TRANSPARENT);
            shrinkVideo();

            return true;
        }

        return false;
    }

    public MediaControllerFullscreen getMediaController() {
        return mMediaController;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * Page menu that is hidden during full screen and shown again on shrink. It may be null,
     * except where increaseVideo uses it.
     */
    private View menu;

    public void setMenu(View menu) {
        this.menu = menu;
    }
}
