/*
 * Extends ListView into an EPG channel column with three kinds of header view above the rows: a
 * channel header with logo and play button, a card for the first programme, and a "previous" text
 * button. addChannelHeader and addFirstProgramme inflate their header once, cache its child views
 * in a holder stored as the view's tag, and rebind that header on later calls, so they can be
 * called again with new data. The previous button carries the Channel as its tag. Tapping it flags
 * the channel and the ChannelAdapter to show earlier programmes, then detaches the button. Headers
 * appear in the order of addHeaderView calls, which is why the button is removed and re-added
 * after the first programme card.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.quarevio.hometv.JustData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.adapter.ChannelAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.davor.ProgressIndicator;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.UnitConverter;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.TextField;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class ProgrammeList extends ListView {
    /**
     * Both constructors are the XML inflation ones and run init, so showPrevious exists before any
     * header method is called.
     */
    public ProgrammeList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgrammeList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Used to inflate headers, and cast to BaseActivity in the play handler, so the list needs a
     * BaseActivity context.
     */
    private Context mContext;
    /**
     * Inflated on the first addChannelHeader call and reused afterwards; its tag holds the
     * ChannelHeaderHolder.
     */
    private FrameLayout mChannelHeader;
    private Drawable mLoader;

    /**
     * When true, dispatchTouchEvent swallows ACTION_MOVE events so the list cannot be dragged,
     * while taps still get through.
     */
    private boolean disableInteracting = false;

    public void setDisableInteracting(boolean disableInteracting) {
        this.disableInteracting = disableInteracting;
    }

    private void init(Context context) {
        setDividerHeight(1);
        mContext = context;

        mLoader = mContext.getResources().getDrawable(R.drawable.loader_150);

        // Created once here; the same TextView is attached and detached as a header by
        // hideFirstProgramme, addFirstProgramme and its own click listener.
        showPrevious = new TextView(context);
        // AbsListView.LayoutParams are needed because the view lives as a list header; its height
        // is 30 dp converted to pixels.
        showPrevious.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, UnitConverter
                .withContext(context).dp2px(30f).intValue()));
        showPrevious.setGravity(Gravity.CENTER);
        showPrevious.setText(L10N.getTarget("epg/lbl_previous", "PREVIOUS"));
    }

    /**
     * Maps any visible position inside the header rows to 0. With two headers, a first visible
     * position of 1 gives 0, while 5 is returned as is, still counting the headers.
     */
    public int getFirstPosition() {
        int first = this.getFirstVisiblePosition();
        int headers = this.getHeaderViewsCount();

        if (first <= headers - 1) {
            return 0;
        }
        return first;
    }

    /**
     * Exposes the protected computeVerticalScrollOffset to callers outside the view.
     */
    public int getScrollOffset() {
        return computeVerticalScrollOffset();
    }

    /**
     * Binds the channel header: the logo thumbnail from apiUrl, the channel id on the play button,
     * and play visibility from channel availability and the parental state of today's first
     * programme.
     */
    public void addChannelHeader(Channel channel, long channelId, String apiUrl) {
        // A fresh holder is filled only when the header is inflated; otherwise it is replaced by
        // the one saved in the header's tag.
        ChannelHeaderHolder holder = new ChannelHeaderHolder();

        boolean addNew = false;
        if (mChannelHeader == null) {
            mChannelHeader = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.programme_list_header, this, false);

            holder.channelLogo = (ImageView) mChannelHeader.findViewById(R.id.channel_logo);
            holder.playBtn = (ImageView) mChannelHeader.findViewById(R.id.channel_btn_play);
            addNew = true;
        } else {
            holder = (ChannelHeaderHolder) mChannelHeader.getTag();
        }

        // Stops before binding when Utilities.eachNotNull returns false for the two views, in
        // which case the header is not added to the list either.
        if (!Utilities.eachNotNull(holder.channelLogo, holder.playBtn)) {
            return;
        }

        // The logo URL is the thumbnail_h task at the list logo height; 864000000 is the cache
        // lifetime in milliseconds, ten days.
        Utilities.addPictureTask(UrlImageViewHelper.setUrlDrawable(holder.channelLogo,
                apiUrl + "/tasks/thumbnail_h/height/" + Utilities.getListLogoSize(), null, 864000000L));
        // Stored under R.id.channel_id for code that reads the play button's tag.
        holder.playBtn.setTag(R.id.channel_id, channelId);

        // Defaults used when the channel has no programme today: an empty rating and UNKOWN, which
        // leave the play button visible.
        String rating = "";
        ParentState st = ParentState.UNKOWN;

        ProgrammeItem item = Utilities.getFirstProgrammeItem(channel.todayProgrammes);
        if (item != null) {
            rating = item.ageRating;
            st = item.getParentState();
        }
        if (channel.isAvailable()) {
            // A HIDDEN first programme hides the button but keeps its space, since INVISIBLE does
            // not collapse the layout.
            if (st == ParentState.HIDDEN) {
                holder.playBtn.setVisibility(View.INVISIBLE);
            } else {
                holder.playBtn.setVisibility(View.VISIBLE);
            }

            // Copied to a final local so the click listener can capture it.
            final String programmeRating = rating;
            holder.playBtn.setOnClickListener(new View.OnClickListener() {

                final String sTAG = "EPGScreen";

                @Override
                public void onClick(View view) {
                    // Without a stream URL the tap does nothing, not even the PIN prompt.
                    if (channel.streamUrl == null) {
                        return;
                    }

                    // Every whitespace character is stripped from the URL; the channel values are
                    // read at tap time, not when the header was bound.
                    final String streamUrl = channel.streamUrl.replaceAll("\\s*", "");
                    final long id = channel.id;
                    final String logo = channel.getLogoUrl();
                    final float aspectRatio = channel.getAspectRatio();
                    final String channelRating = channel.getRating();

                    ((BaseActivity) mContext).enterPin(5, programmeRating, channelRating, new BaseActivity.PopupCallback() {
                        @Override
                        public void onSuccess() {

                            // Runs from the success callback of enterPin, which received the
                            // programme and channel ratings; the stream goes both to
                            // MainActivity's static setter and into the "stream-url" extra of the
                            // intent that opens it.
                            MainActivity.setStreamUrl(streamUrl, id, logo, aspectRatio);
                            Intent playIntent = new Intent(App.getContext(), MainActivity.class);
                            playIntent.putExtra("stream-url", streamUrl);
                            mContext.startActivity(playIntent);
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
            });
        } else {
            // Unavailable channels never show the play button, whatever the parental state.
            holder.playBtn.setVisibility(View.INVISIBLE);
        }
        // The play label copies the button's visibility so both show or hide together.
        mChannelHeader.findViewById(R.id.channel_btn_play_label).setVisibility(holder.playBtn.getVisibility());

        // Saving the holder lets the next call skip the findViewById lookups.
        mChannelHeader.setTag(holder);

        // Added only once; later calls just rebind the existing header.
        if (addNew) {
            addHeaderView(mChannelHeader);
        }

        // The previous button keeps the channel so its click listener can set that channel's
        // showPrevious flag.
        showPrevious.setTag(channel);
    }

    private TextView showPrevious;
    private ProgrammeRow mFirstProgramme;
    /**
     * Detaches the previous button, marks its channel and the ChannelAdapter to include earlier
     * programmes, and refreshes the list. Once headers exist, ListView wraps the adapter in a
     * HeaderViewListAdapter, so both shapes are handled.
     */
    private View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // removeHeaderView is called only while the button is attached, since it may already
            // be gone.
            if (showPrevious.getParent() != null) {
                removeHeaderView(showPrevious);
            }

            if (v.getTag() instanceof Channel) {
                ((Channel) v.getTag()).showPrevious = true;
            }

            if (getAdapter() instanceof HeaderViewListAdapter) {
                ((ChannelAdapter) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter()).setShowPrevious(true);
                ((ChannelAdapter) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            } else if (getAdapter() instanceof ChannelAdapter) {
                ((ChannelAdapter) getAdapter()).setShowPrevious(true);
                ((ChannelAdapter) getAdapter()).notifyDataSetChanged();
            }
        }
    };
    /**
     * Shared by every list: once a cover image loads, the view stored in the ImageView's tag is
     * hidden; addFirstProgramme stores the loader there.
     */
    static UrlImageViewCallback imageViewCallback = new UrlImageViewCallback() {
        @Override
        public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
            if (imageView.getTag() instanceof View) {
                ((View) imageView.getTag()).setVisibility(View.GONE);
            }
        }
    };

    /**
     * Removes the first programme card and forgets it, so the next addFirstProgramme inflates a
     * new one. With catch-up active, it then shows the previous button when hideIt is false and
     * detaches it when true.
     */
    public void hideFirstProgramme(boolean hideIt) {

        if (null != mFirstProgramme) {
            removeHeaderView(mFirstProgramme);
            mFirstProgramme = null;
        }

        // Without catch-up, the previous button is left as it is.
        if (!App.isCatchupActive() || showPrevious == null) {
            return;
        }

        if (showPrevious.getParent() == null) {
            showPrevious.setOnClickListener(previousClickListener);

            if (!hideIt) {
                // Removing before adding keeps ListView from holding the same header twice.
                removeHeaderView(showPrevious);
                addHeaderView(showPrevious);
            }
        }

        if (showPrevious.getParent() != null && hideIt) {
            removeHeaderView(showPrevious);
        }

    }

    /**
     * Builds or rebinds the first programme card and returns it. A HIDDEN programme instead
     * removes the card via hideFirstProgramme and returns null, as does a card whose views are
     * missing.
     */
    public ProgrammeRow addFirstProgramme(ProgrammeItem item, ChannelColumn channel, boolean hidden) {
        String imgUrl;

        // default is written first, but every state other than HIDDEN lands there, since case
        // labels are matched by value, not by order.
        switch (item.getParentState()) {
            default:
                // The channel's live image is preferred; the programme's own image is the fallback
                // when that is null or empty.
                imgUrl = item.channel.liveImageUrl;
                if (imgUrl == null || "".equals(imgUrl)) {
                    imgUrl = item.getImageUri();
                }

                String title = item.title;
                long start = item.start;
                long end = item.stop;
                int progress = item.progress;

                boolean addNew = false;

                FirstProgrammeHolder holder = new FirstProgrammeHolder();
                // Inflated once and kept in mFirstProgramme; its holder is saved in the tag at the
                // end for later calls.
                if (mFirstProgramme == null) {
                    mFirstProgramme = (ProgrammeRow) LayoutInflater.from(mContext).inflate(R.layout.programme_list_first_programme, this, false);

                    holder.infoBlock = (ViewGroup) mFirstProgramme.findViewById(R.id.channel_current_programme_info);

                    holder.coverImage = (ImageView) mFirstProgramme.findViewById(R.id.channel_current_programme_cover_image);
                    holder.title = (TextField) mFirstProgramme.findViewById(R.id.channel_current_programme_title);
                    holder.startTime = (TextField) mFirstProgramme.findViewById(R.id.channel_current_programme_start);
                    holder.endTime = (TextField) mFirstProgramme.findViewById(R.id.channel_current_programme_end);
                    holder.progressIndicator = (ProgressIndicator) mFirstProgramme.findViewById(R.id.channel_current_programme_progress);
                    if (holder.progressIndicator != null) {
                        holder.progressIndicator.disable();
                    }
                    holder.iconCategory = (ImageView) mFirstProgramme.findViewById(R.id.programme_icon);

                    addNew = true;
                } else {
                    holder = (FirstProgrammeHolder) mFirstProgramme.getTag();
                }

                // A null result means nothing was bound; a card inflated in this call is then not
                // added as a header.
                if (!Utilities.eachNotNull(holder.coverImage, holder.title, holder.startTime,
                        holder.endTime, holder.progressIndicator)) {
                    return null;
                }

                // Seconds since the epoch, the unit item.start is compared in.
                long now = System.currentTimeMillis() / 1000;

                // A programme that has not started, e.g. one starting 1000 s from now, shows the
                // live image, hides its info block and turns off details on tap.
                if (item.start > now) {

                    imgUrl = item.channel.liveImageUrl;
                    holder.infoBlock.setVisibility(View.INVISIBLE);

                    mFirstProgramme.showDetails = false;
                } else {
                    holder.infoBlock.setVisibility(View.VISIBLE);
                }

                // Repeated because the upcoming branch may have swapped in a null or empty live
                // image.
                if (imgUrl == null || "".equals(imgUrl)) {
                    imgUrl = item.getImageUri();
                }

                // Load image
                int imgWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.epg_channel_column_width);
                // The height keeps a 1.775 width-to-height ratio: a 355 px column width gives 200
                // px.
                int imgHeight = (int) (imgWidth / 1.775f);

                // A width within 10 px of the home screen image takes its exact size. For example,
                // 355 against a home width of 360 uses 360 and the home height.
                if (Math.abs(imgWidth - JustData.homeImgWidth) < 10) {

                    imgWidth = JustData.homeImgWidth;
                    imgHeight = JustData.homeImgHeight;
                }
                // The cover image's parent gets the computed height and a new layout pass.
                View cover = (View) holder.coverImage.getParent();
                cover.getLayoutParams().height = imgHeight;
                cover.requestLayout();

                View loader = mFirstProgramme.findViewById(R.id.progressBar);

                // The loader stays hidden when an image from an earlier bind is still shown.
                if (holder.coverImage.getDrawable() != null) {
                    loader.setVisibility(View.GONE);
                } else {
                    loader.setVisibility(View.VISIBLE);
                }

                if (imgUrl != null) {
                    // The loader is stored in the image's tag so imageViewCallback can hide it
                    // once the thumbnail arrives.
                    holder.coverImage.setTag(loader);
                    // Requests a thumbnail_crop of exactly the computed size, e.g.
                    // .../thumbnail_crop/width/360/height/203, with a cache duration of 0.
                    UrlImageViewHelper.setUrlDrawable(holder.coverImage,
                            imgUrl + "/tasks/" + "thumbnail_crop/width/" + imgWidth + "/height/" + imgHeight, null, 0L, imageViewCallback);
                } else {
                    // With no URL at all, the old image and the loader are cleared.
                    loader.setVisibility(View.GONE);
                    holder.coverImage.setImageDrawable(null);
                }

                holder.title.setText(title);
                // Start and stop times are shown as local HH:mm.
                holder.startTime.setText(Utilities.getLocalTime(start, "HH:mm"));
                holder.endTime.setText(Utilities.getLocalTime(end, "HH:mm"));

                // Remaining-time branding is applied first, then the catch-up or non-catch-up
                // branding for the channel.
                holder.progressIndicator.applyBrandingForProgressRemainingTime();
                if (item.channel.isCatchupEnabled()) {
                    holder.progressIndicator.applyBrandingForCatchupChannels();
                } else {
                    holder.progressIndicator.applyBrandingForNonCatchupChannels();
                }

                holder.progressIndicator.setPercent(progress);
                // The category icon is cached for 432000000 ms, five days.
                UrlImageViewHelper.setUrlDrawable(holder.iconCategory, item.getCategoryIconUrl(), null, 432000000L);

                // The holder goes under the default tag and the programme under
                // R.id.attached_item, which ProgrammeRow.performClick reads.
                mFirstProgramme.setTag(holder);
                mFirstProgramme.setTag(R.id.attached_item, item);
                mFirstProgramme.setChannel(channel);


                // Sets the card's lock overlay from the parental state; a state without a case
                // leaves the overlay unchanged.
                switch (item.getParentState()) {


                    case HIDDEN:
                        mFirstProgramme.hideProgramm();
                        break;
                    case LOCKED:
                        mFirstProgramme.showlock();
                        break;
                    case VISIBLE:
                        mFirstProgramme.showProgramm();
                        break;
                }


                // Added once; the header's position is set by the order of addHeaderView calls.
                if (addNew) {
                    addHeaderView(mFirstProgramme);
                }

                // With catch-up active, the previous button goes below the card when the row is
                // not hidden and the channel has catch-up; otherwise it is detached.
                if (App.isCatchupActive()) {

                    if (showPrevious.getParent() == null) {
                        showPrevious.setOnClickListener(previousClickListener);


                        if (!hidden && item.channel.isCatchupEnabled()) {
                            removeHeaderView(showPrevious);
                            // Re-adding places it after the card in the header order.
                            addHeaderView(showPrevious);

                        }


                    }

                    // An attached button is either moved to the end of the headers or removed,
                    // which also covers a button left attached by an earlier bind.
                    if (showPrevious.getParent() != null) {

                        if (!hidden && item.channel.isCatchupEnabled()) {
                            removeHeaderView(showPrevious);
                            addHeaderView(showPrevious);
                        } else {
                            removeHeaderView(showPrevious);
                        }
                    }

                }


                return mFirstProgramme;
            case HIDDEN:
                // Falls out of the switch to return null.
                hideFirstProgramme(hidden);
        }

        return null;
    }

    /**
     * Returning true for ACTION_MOVE consumes the drag before the ListView sees it, so the list
     * cannot scroll. DOWN and UP still reach super, so taps work.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_MOVE && disableInteracting) {
            return true;
        }

        return super.dispatchTouchEvent(event);
    }


    /**
     * View caches kept in each header's tag.
     */
    class ChannelHeaderHolder {
        public ImageView channelLogo;
        public ImageView playBtn;
    }

    class FirstProgrammeHolder {
        public TextField title, startTime, endTime;
        public ImageView coverImage, iconCategory;
        public ViewGroup infoBlock;

        public ProgressIndicator progressIndicator;
    }

}
