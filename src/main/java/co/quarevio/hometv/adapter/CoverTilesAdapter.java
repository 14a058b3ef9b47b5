/*
 * Feeds the home screen's horizontal TwoWayView with columns of channel tiles, where each column
 * stacks mRows tiles taken from a filtered channel list. The constructor sizes the tiles from the
 * screen height and keeps the sizes in static fields shared by all instances, then prepareData
 * copies the channel map and drops hidden or unavailable channels. getView builds or reuses a
 * vertical LinearLayout for each column and fills every tile with its current programme, parental
 * lock state, logo and cover image. It also tags each tile with the data coverListener reads on
 * click, which then asks BaseActivity for a PIN and, on success, hands the stream to MainActivity
 * and starts it.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.quarevio.hometv.JustData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.davor.ProgressIndicator;
import co.quarevio.hometv.davor.SetupElements;
import co.quarevio.hometv.epg.ChannelMap;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.LockView;
import co.quarevio.hometv.widget.base.TextField;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.TwoWayView;

public class CoverTilesAdapter extends BaseAdapter {

    private List<Channel> mChannels = new ArrayList<Channel>();

    /**
     * Tiles per column. The constructor replaces this default with SetupElements.getHomeRows().
     */
    private int mRows = 2;

    /**
     * These sizes are static, so the first instance's tile size carries over to later instances.
     * The defaults are computed only while the values are still zero.
     */
    private static int mWidth = 0;

    private static int mHeight = 0;

    /**
     * Size requested from the image server. It is reduced from the tile size when tiles are large.
     */
    private static int imageWidth = 0;

    private static int imageHeight = 0;

    /**
     * Cover images are cached for two minutes in milliseconds. Logos are cached for ten days.
     */
    final long cacheDuration = 1000 * 60 * 2;

    private Context mContext;

    private ChannelMap mChannelMap;

    private int height;

    public CoverTilesAdapter(Context context, ChannelMap channelMap, int homeScreenHeight) {
        Log.d("pictureTasks", "covertiles");
        mContext = context;
        mChannelMap = channelMap;
        SetupElements setupElements = new SetupElements(context);
        mRows = setupElements.getHomeRows();
        height = homeScreenHeight;

        // Example: a homeScreenHeight of 1000 with 2 rows gives an mHeight of 500, and the width
        // becomes 500 × 1.775 = 887.
        if (mHeight == 0) {
            mHeight = height / mRows;
            imageHeight = mHeight;
        }

        if (mWidth == 0) {
            mWidth = (int) (mHeight * 1.775);
            imageWidth = mWidth;
        }

        // The mixed layout takes its width from a dimension resource. It overrides the width on
        // every construction, unlike the zero-guarded defaults above.
        if(App.getHomeScreenType()==App.HomeScreenType.LINEAR_VOD_MIX ){
            mWidth = (int) context.getResources().getDimension(R.dimen.hrt_home_channel_width);
            imageWidth = mWidth;
            imageHeight = mHeight;
        }

        // Both checks can apply in turn. A width of 887 becomes 295 and stops there, while a width
        // of 1500 becomes 500 and then 250.
        if (imageWidth > 700) {
            imageWidth = imageWidth / 3;
            imageHeight = imageHeight / 3;
        }
        if (imageWidth > 400) {
            imageWidth = imageWidth / 2;
            imageHeight = imageHeight / 2;
        }

        // JustData receives the full tile size, not the reduced image size.
        JustData.homeImgWidth = mWidth;
        JustData.homeImgHeight = mHeight;
        prepareData();
    }

    /**
     * Builds a thumbnail request on the channel's liveImageUrl, sized to the reduced image
     * dimensions.
     */
    private String getCoverImageUrl(Channel element) {
        return element.liveImageUrl + "/tasks/thumbnail_fix/width/" +
                imageWidth + "/height/" +
                imageHeight + "/format/thumbnail";
    }

    private String getLogoUrl(Channel element) {
        return element.getLogoUrl();
    }

    /**
     * Prefetches each channel's cover and logo into the UrlImageViewHelper cache, using the same
     * cache lifetimes as getView.
     */
    private void downloadAllImages() {
        for (Channel element : mChannels) {
            String coverImageUrl = getCoverImageUrl(element);
            if (coverImageUrl != null) {
                UrlImageViewHelper.loadUrlDrawable(mContext, coverImageUrl, cacheDuration);
            }
            UrlImageViewHelper.loadUrlDrawable(mContext, getLogoUrl(element), 1000 * 60 * 60 * 24 * 10);
        }
    }

    /**
     * Rebuilds mChannels from the map. A channel stays when neither it nor its first programme is
     * HIDDEN and it is available. If that check throws, for example because getFirstProgrammeItem
     * returned null, only the channel's own state decides. If that second check also fails, the
     * channel is dropped.
     */
    private void prepareData() {
        if (mChannels == null) {
            mChannels = new ArrayList<>();
        }
        mChannels.clear();

        Channel[] elements = this.mChannelMap.toArray();
        int count = elements.length;
        for (int i = 0; i < count; i++) {
            final Channel element = elements[i];
            try {
                if (element.getParentState() != ParentState.HIDDEN &&
                        Utilities.getFirstProgrammeItem(element.programmes).getParentState() != ParentState.HIDDEN &&
                            element.isAvailable()) {
                    mChannels.add(element);
                }
            } catch (Exception e) {
                try {
                    if (element.getParentState() != ParentState.HIDDEN) {
                        mChannels.add(element);
                    }
                }catch (Exception exception){

                }
            }
        }
    }

    @Override
    public int getCount() {
        // Counts columns, not channels: 7 channels over 2 rows give ceil(3.5) = 4 columns.
        return (int) Math.ceil((float) mChannels.size() / mRows);
    }

    @Override
    public Channel getItem(int position) {
        // Indexes the channel list itself. getView passes it channel indices computed as column ×
        // mRows plus the row.
        return mChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reads the tags that getView stored on the tile: the cleaned stream URL, the channel index,
     * the parental state, the rating string and the column position.
     */
    View.OnClickListener coverListener = new View.OnClickListener() {
        private static final String TAG = "HomeScreen";

        @Override
        public void onClick(View v) {
            String streamUrl;
            final int coverPosition = (int) v.getTag(R.id.cover_position);
            int channelPosition = (int) v.getTag(R.id.channel_id);
            streamUrl = (String) v.getTag(R.id.attached_item);
            final Channel channel = getItem(channelPosition);
            // Clicks on hidden or unavailable channels are ignored. Locked channels go on to the
            // PIN prompt.
            if (v.getTag(R.id.parent_state) == ParentState.HIDDEN || !channel.isAvailable()) {
                return;
            }
            HomeActivity.setCoverPosition(coverPosition);
            final String finalStreamUrl = streamUrl;
            ((BaseActivity) mContext).enterPin(5, (String) v.getTag(R.id.rating), channel.getRating(), new BaseActivity.PopupCallback() {
                @Override
                public void onSuccess() {
                    // The stream is registered on MainActivity before the activity starts, and the
                    // channel id is also passed as an intent extra.
                    MainActivity.setStreamUrl(finalStreamUrl, channel.id, channel.getLogoUrl(), channel.getAspectRatio());
                    Intent mainPlayerActivityIntent = new Intent(App.getContext(), MainActivity.class);
                    mainPlayerActivityIntent.putExtra("channelId", channel.id);
                    mContext.startActivity(mainPlayerActivityIntent);
                }

                @Override
                public void onFailure() {
                    Log.d("", "");
                }
            });
        }
    };

    /**
     * Once an image arrives, hides the progress view that getView stored as the cover image's tag.
     */
    UrlImageViewCallback callback = new UrlImageViewCallback() {

        @Override
        public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {

            final Object tag = imageView.getTag();
            if (tag instanceof View) {
                ((View) tag).setVisibility(View.GONE);
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("pictureTasks", "position: " + position);
        // A null context returns convertView as it came in, without filling it.
        LinearLayout columnLayout = (LinearLayout) convertView;
        if (mContext == null) {
            return columnLayout;
        }

        if (columnLayout == null) {
            columnLayout = new LinearLayout(mContext);
            columnLayout.setOrientation(LinearLayout.VERTICAL);
            columnLayout.setBackgroundColor(Color.parseColor("#2b2b2b"));
            columnLayout.setLayoutParams(new TwoWayView.LayoutParams(mWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            columnLayout.setWeightSum(mRows);
        }

        // Removes the black filler view that an earlier short column left behind, found by its
        // View.class tag, before the column is refilled.
        final View view = columnLayout.findViewWithTag(View.class);
        if (view != null) {
            columnLayout.removeView(view);
        }

        // Example: with 2 rows, column 3 covers channels 6 and 7. The last column holds fewer
        // tiles when the channel count does not divide evenly.
        int pos = position * mRows;
        final int nextPos = Math.min(pos + mRows, mChannels.size());
        for (int i = pos; i < nextPos; i++) {
            // Reuses the tile at the same slot of a recycled column, and inflates a new tile with
            // its ViewHolder only when that slot is empty.
            TileView tileLayout = (TileView) columnLayout.getChildAt(i - pos);
            ViewHolder holder;
            if (tileLayout == null) {
                if(App.getHomeScreenType()==App.HomeScreenType.LINEAR_VOD_MIX){
                    tileLayout = (TileView) LayoutInflater.from(mContext).inflate(R.layout.hrthome_cover_tile, null);
                } else {
                    tileLayout = (TileView) LayoutInflater.from(mContext).inflate(R.layout.home_cover_tile, null);
                }
                // A height of 0 with weight 1 lets weightSum mRows give each tile an equal share
                // of the column.
                tileLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                columnLayout.addView(tileLayout);
                holder = new ViewHolder();
                holder.coverImage = (ImageView) tileLayout.findViewById(R.id.channel_cover);
                holder.channelLogo = (ImageView) tileLayout.findViewById(R.id.channel_logo);
                holder.programmeTitle = (TextField) tileLayout.findViewById(R.id.programme_title);
                holder.startTime = (TextField) tileLayout.findViewById(R.id.programme_start);
                holder.progressIndicator = (ProgressIndicator) tileLayout.findViewById(R.id.progress_indicator);
                tileLayout.setTag(holder);
            } else {
                holder = (ViewHolder) tileLayout.getTag();
            }
            final View epgNextProgramme = tileLayout.findViewById(R.id.epg_next_programme);
            final LockView lockView = (LockView) tileLayout.findViewById(R.id.lockView);
            final View bottomGradient = tileLayout.findViewById(R.id.gradient_holder);
            final View progressBar = tileLayout.findViewById(R.id.progressBar);

            final Channel element = getItem(i);
            tileLayout.setTag(R.id.attached_item, element);
            int ageRating = 0;
            String ageRatingSt = "";
            // Falls back to a lookup by channel id when the channel carries no programme list
            // entry.
            ProgrammeItem currentProgramme = Utilities.getFirstProgrammeItem(element.programmes);
            if (currentProgramme == null) {
                currentProgramme = Utilities.getFirstProgrammeItem(element.id);
            }

            // Add programme data
            if (currentProgramme != null && currentProgramme.start < System.currentTimeMillis() / 1000) {
                ageRatingSt = currentProgramme.ageRating;
                ageRating = currentProgramme.ageRatingInt;
                holder.programmeTitle.setText(currentProgramme.title);

                if(App.getHomeScreenType()==App.HomeScreenType.LINEAR_VOD_MIX){
                    holder.startTime.setText(Utilities.formatTime(currentProgramme.start, "HH:mm") +" - "+ Utilities.formatTime(currentProgramme.stop, "HH:mm"));
                } else {
                    holder.startTime.setText(Utilities.formatTime(currentProgramme.start, "HH:mm"));
                }
                holder.startTime.setVisibility(View.VISIBLE);
                if (holder.progressIndicator != null) {
                    float progress = currentProgramme.calculateProgress();
                    holder.progressIndicator.setPercent(progress);
                }
            } else {
                holder.programmeTitle.setText(element.name);
                holder.startTime.setText("");
                holder.startTime.setVisibility(View.GONE);
                if (holder.progressIndicator != null) {
                    holder.progressIndicator.setPercent(0);
                }
            }

            // While no stream is set yet, the first tile of column 0 seeds MainActivity with its
            // stream URL, with whitespace stripped. If that throws, null is stored together with
            // the channel's other details.
            if (MainActivity.getStreamUrl() == null && position == 0 && i == pos) {
                String streamURI = "";
                try {
                    streamURI = element.streamUrl.replaceAll("\\s*", "");
                    MainActivity.setStreamUrl(streamURI, element.id, element.getLogoUrl(), element.getAspectRatio());
                } catch (Exception e) {
                    MainActivity.setStreamUrl(null, element.id, element.getLogoUrl(), element.getAspectRatio());
                }
            }
            // Derives the tile's state from the programme's and the channel's numeric ratings.
            // ageRating stays 0 when there is no current programme.
            ParentState parentState = Utilities.getStateForRatingsInt(ageRating, element.getRatingInt());
            // Adult channels stay locked while parental control is active and neither the PIN nor adult content is enabled
            if (App.isParentalActive() && !JustData.isPinEntered() && !JustData.isAdultEnable() && element.isAdultChannel()) {
                // Lock content
                parentState = ParentState.LOCKED;
            }

            // VISIBLE shows the programme info and the gradient, while LOCKED and HIDDEN both hide
            // the info and show the lock. The gradient is changed only outside the mixed layout.
            switch (parentState) {
                case VISIBLE:
                    epgNextProgramme.setVisibility(View.VISIBLE);
                    lockView.showProgram();
                    if(App.getHomeScreenType() != App.HomeScreenType.LINEAR_VOD_MIX){
                        bottomGradient.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.epg_current_info_gradient));
                    }
                    break;
                case LOCKED:
                    epgNextProgramme.setVisibility(View.INVISIBLE);
                    lockView.showLock();
                    if(App.getHomeScreenType() != App.HomeScreenType.LINEAR_VOD_MIX){
                        bottomGradient.setBackgroundDrawable(null);
                    }
                    break;
                case HIDDEN:
                    epgNextProgramme.setVisibility(View.INVISIBLE);
                    lockView.showLock();
                    if(App.getHomeScreenType() != App.HomeScreenType.LINEAR_VOD_MIX){
                        bottomGradient.setBackgroundDrawable(null);
                    }
                    break;
            }

            // attached_item now holds the cleaned stream URL string instead of the Channel set
            // earlier, because coverListener reads it as a String. If streamUrl is null the
            // replace throws and the tile gets no click listener.
            try {
                tileLayout.setTag(R.id.attached_item, element.streamUrl.replaceAll("\\s*", ""));
                tileLayout.setTag(R.id.channel_id, i);
                tileLayout.setTag(R.id.parent_state, parentState);
                tileLayout.setTag(R.id.rating, ageRatingSt);
                tileLayout.setTag(R.id.cover_position, position);
                tileLayout.setOnClickListener(coverListener);
            } catch (Exception e) {
                tileLayout.setOnClickListener(null);
            }

            // Download handles are registered with Utilities.addPictureTask. Logos are cached for
            // ten days.
            holder.logoImageDownload = UrlImageViewHelper.setUrlDrawable(holder.channelLogo, getLogoUrl(element), null, 1000 * 60 * 60 * 24 * 10);
            Utilities.addPictureTask(holder.logoImageDownload);
            if (progressBar != null) {

                // The progress view is kept as the image's tag so that callback can hide it when
                // the download completes.
                holder.coverImage.setTag(progressBar);

                Utilities.addPictureTask(holder.coverImageDownload = UrlImageViewHelper.setUrlDrawable(holder.coverImage, getCoverImageUrl(element), null, cacheDuration, callback));
                // If setUrlDrawable already put a drawable on the view, the progress view hides at
                // once. Otherwise it stays visible until callback runs.
                if (holder.coverImage.getDrawable() != null) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
        // When a reused column has more tiles than this column needs, the extra tiles are removed
        // and a black filler of weight 1 is added. Because weightSum stays mRows, the remaining
        // tiles keep their usual height. The filler is tagged View.class so the next reuse can
        // find and remove it.
        int delta = nextPos - pos;
        int layoutCount = columnLayout.getChildCount();
        if (layoutCount > delta) {
            columnLayout.removeViews(delta, layoutCount - delta);
            final View v = new View(mContext);
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            v.setBackgroundColor(Color.BLACK);
            v.setTag(View.class);
            columnLayout.addView(v);
        }

        return columnLayout;
    }
}
