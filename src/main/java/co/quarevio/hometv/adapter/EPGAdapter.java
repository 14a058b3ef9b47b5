/*
 * Feeds the EPG table with one column per channel for a chosen day. prepareData filters the
 * channel map into mChannels by catch-up support, per-day visibility and parental state, and
 * toggles an error overlay that sits next to the table. getView then builds each column from that
 * list: it places a separate first programme when the day is today, locks columns under parental
 * control and hands the rest of the day's programmes to a nested ChannelAdapter. The constructor
 * fixes the image size and runs a first prepareData, so the table must already sit inside a parent
 * that holds the error overlay.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

import co.quarevio.hometv.JustData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.EPGActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.ChannelMap;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.ChannelColumn;
import co.quarevio.hometv.widget.EPGTable;
import co.quarevio.hometv.widget.ProgrammeList;
import co.quarevio.hometv.widget.ProgrammeRow;
import co.quarevio.hometv.widget.base.LockView;
import co.quarevio.hometv.widget.base.OverlayLayout;

import com.koushikdutta.urlimageviewhelper.PictureTask;

import java.util.ArrayList;
import java.util.List;

public class EPGAdapter extends BaseAdapter {

    /**
     * Channels that passed the last prepareData filter; getCount, getItem and getView read only
     * this list, never the map itself.
     */
    private List<Channel> mChannels = new ArrayList<Channel>();
    private List<PictureTask> mImageTasks = new ArrayList<PictureTask>();
    private EPGTable mEPGTable;
    private ChannelMap mChannelMap;
    private boolean mToday;
    private Context mContext;
    private Day mDay;
    /**
     * Image width and height in pixels, fixed once in the constructor.
     */
    final int w;
    final int h;
    /**
     * Search flag from the last prepareData call; when true, getView treats every channel as if
     * showPrevious were set.
     */
    private boolean isSearch;

    public EPGAdapter(Context context, ChannelMap channelMap, Day mDay, EPGTable epgTable, boolean mToday) {

        Log.d("Stack trace", Log.getStackTraceString(new Exception()));

        StackTraceElement st[] = Thread.currentThread().getStackTrace();

        this.mContext = context;
        this.mChannelMap = channelMap;
        this.mEPGTable = epgTable;
        this.mToday = mToday;
        this.mDay = mDay;

        int columnWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.epg_channel_column_width);
        int columnHeight = (int) (columnWidth / 1.775f);

        // When the resource width is within 10 px of the home screen image width, the home image
        // size is reused as is; otherwise the height follows a 1.775 ratio, so a 355 px column
        // gives 200 px.
        if (Math.abs(columnWidth - JustData.homeImgWidth) < 10) {
            w = JustData.homeImgWidth;
            h = JustData.homeImgHeight;
        } else {
            w = columnWidth;
            h = columnHeight;
        }

        // Runs the first filter pass with search off; mEPGTable must already have a parent here,
        // because prepareData reaches the error overlay through it.
        prepareData();

    }

    /**
     * Switches day and search mode; pending image tasks are cancelled before the list is rebuilt
     * for the new day.
     */
    public void resetAdapter(Day d, boolean today, boolean isSearch) {
        this.mToday = today;
        this.mDay = d;
        clearImageTasks();
        prepareData(isSearch);
    }

    /**
     * Rebuilds the list from the new map with search turned off, because the no-argument
     * prepareData passes false.
     */
    public void changeChannelMap(ChannelMap channelMap) {
        this.mChannelMap = channelMap;
        prepareData();
    }

    /**
     * Child views of one channel column, stored as the column's tag so recycled columns skip the
     * lookups.
     */
    public static class ViewHolder {

        public ProgrammeList programmesList;
        public OverlayLayout overlay;
        public ProgrammeRow firstProgramme;
        public LockView lock;
    }

    /**
     * Prefers the image of the first programme in the channel's list and falls back to the
     * channel's live image when that is null or empty; the result can still be null.
     */
    private String getCoverImage(Channel channel) {
        String coverImage = null;
        if (channel.programmes != null) {
            ProgrammeItem programmeItem = channel.programmes.safeGet(0);
            if (programmeItem != null) {
                coverImage = programmeItem.getImageUri();
            }
        }
        if (coverImage == null || coverImage.length() <= 0) {
            coverImage = channel.liveImageUrl;
        }
        return coverImage;
    }

    /**
     * Clear image tasks
     */
    public void clearImageTasks() {
        // Each task's running operation, if it has one, is cancelled with interruption allowed;
        // tasks without one are passed over.
        for (PictureTask task : mImageTasks) {
            AsyncTask ao = task.asyncOperation;
            if (ao != null) {
                ao.cancel(true);
            }
        }
    }

    /**
     * Prepare data to display
     */
    public void prepareData() {
        prepareData(false);
    }

    /**
     * Rebuilds mChannels from the map and shows the error overlay when nothing is left to display.
     */
    public void prepareData(boolean isSearch) {

        this.isSearch = isSearch;

        ViewGroup parent = (ViewGroup) mEPGTable.getParent();
        View errorOverlays = parent
                .findViewById(R.id.error_overlay);

        // A null or empty map shows the overlay and returns before mChannels is cleared or
        // refilled.
        if (mChannelMap == null || mChannelMap.size() == 0) {
            errorOverlays.setVisibility(View.VISIBLE);
            return;
        }

        mChannels.clear();

        Channel[] channels = mChannelMap.toArray();

        for (Channel channel : channels) {

            // Channels without catch-up are dropped for days numbered zero or below.
            if (!channel.isCatchupEnabled() && mDay.getDayNumber() <= 0) {
                continue;
            }
            if (channel.show.get(mDay) == false) {
                continue;
            }

            // Locked channels stay in the list but are flagged hide, which getView turns into a
            // lock over the column; hidden ones are dropped, and visible ones have the flag
            // cleared so a flag set on an earlier pass does not stick.
            switch (channel.getParentState()) {
                case LOCKED:
                    channel.hide = true;
                    break;
                case HIDDEN:
                    continue;
                case VISIBLE:
                    channel.hide = false;
                    break;
            }

            mChannels.add(channel);

            prepareImages(channel);

        }

        // The overlay is shown when every channel was filtered out, for example a map of three
        // channels that are all HIDDEN.
        if (mChannels.size() == 0) {
            errorOverlays.setVisibility(View.VISIBLE);
        } else {
            errorOverlays.setVisibility(View.GONE);
        }

    }

    public void prepareImages(Channel channel) {
    }

    @Override
    public int getCount() {
        return mChannels.size();
    }

    @Override
    public Channel getItem(int position) {
        return mChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Both casts assume the adapter is attached only to an EPGTable whose recycled views are
     * ChannelColumn instances.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, (ChannelColumn) convertView, (EPGTable) parent);
    }

    /**
     * Counts column inflations across all adapters; it feeds only the debug log.
     */
    static int id = 0;

    private View getView(int position, ChannelColumn convertView,
                         final EPGTable parent) {

        ViewHolder holder;
        // A new column is inflated and its children are looked up once; the lock listener is
        // attached here, so recycled columns keep it.
        if (convertView == null) {
            id++;

            Log.d("testing", "number: " + id);

            convertView = (ChannelColumn) LayoutInflater.from(mContext).inflate(R.layout.epg_channel_column, parent, false);

            holder = new ViewHolder();
            holder.programmesList = (ProgrammeList) convertView.findViewById(R.id.epg_channel_programmes_list);
            holder.overlay = (OverlayLayout) convertView.findViewById(R.id.channel_overlay);
            holder.lock = (LockView) convertView.findViewById(R.id.lockView);
            holder.lock.setOnClickListener(lockCLickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Channel channel = getItem(position);
        // The channel is stored under a separate tag key, leaving the default tag for the holder.
        convertView.setTag(R.id.attached_item, channel);
        convertView.setEPGTable(parent);


        Log.d("EPGAdapter DEBUG:", "" + position);
        Log.d("EPGAdapter DEBUG:", "" + channel.logoUrl);
        holder.programmesList.addChannelHeader(channel, channel.id,
                channel.logoUrl);

        // Index of the first programme taken into the list below
        int index = 0;
        ProgrammeItem item = null;

        // Process first listing differently in case of today being active
        // day
        if (mToday) {

            // For today, Utilities picks the first programme from the day's list; if that yields
            // nothing, a lookup by channel id is tried, and any exception from it is swallowed.
            item = Utilities.getFirstProgrammeItem(channel.programmesMap.get(mDay));

            // If item is null try getting it by channel id
            if (item == null) {
                try {
                    item = Utilities.getFirstProgrammeItem(channel.id);
                } catch (Exception ex) {
                }
            }

            // The no-programmes overlay appears only when no first programme was found and the
            // day's list is null or empty; a found item or a non-empty list hides it.
            if (item == null
                    && (channel.programmesMap.get(mDay) == null || channel.programmesMap.get(mDay).size() == 0)) {

                holder.overlay.setVisibility(View.VISIBLE);
            } else {

                holder.overlay.setVisibility(View.GONE);

                // No first programme found although the day has programmes
                if (item == null) {
                    // With programmes on the day but no first item, the first slot is hidden; the
                    // flag passed is true only for catch-up channels that either show previous
                    // items or are shown during a search.
                    holder.programmesList.hideFirstProgramme((channel.showPrevious || isSearch) && channel.isCatchupEnabled());
                } else {
                    holder.programmesList.addFirstProgramme(item, convertView, channel.showPrevious || isSearch);
                }
            }

            // Today's lower list always starts after element 0.
            index = 1;

        } else {
            // Other days have no separate first slot, and the overlay depends only on whether
            // element 0 exists.
            holder.programmesList.hideFirstProgramme(true);
            item = channel.programmesMap.get(mDay).safeGet(0);

            if (item == null) {
                holder.overlay.setVisibility(View.VISIBLE);
            } else {
                holder.overlay.setVisibility(View.GONE);
            }
        }

        // Parental control locks the column and blocks interaction when the channel was flagged
        // hide, or when it is an adult channel and neither a PIN has been entered nor adult
        // content enabled.
        if (App.isParentalActive()
                && (channel.hide || (!JustData.isPinEntered() && !JustData.isAdultEnable() && channel.isAdultChannel()))) {

            holder.lock.showLock();
            holder.programmesList.setDisableInteracting(true);

        } else {

            holder.lock.showProgram();
            holder.programmesList.setDisableInteracting(false);
        }

        // Processing other entries
        ArrayList<ProgrammeItem> programmes = new ArrayList<ProgrammeItem>();

        try {
            // If the first programme is the very same object as element 1, it is skipped too, so
            // it is not listed twice: for [A, B, C] with first item B the lower list holds only C,
            // while with first item A it holds B and C. A list that is too short or null is
            // ignored here.
            if (mToday
                    && channel.programmesMap.get(mDay)
                    .get(index) == item) {
                index++;
            }
        } catch (Exception ex) {

        }

        for (; index < channel.programmesMap.get(mDay).size(); index++) {

            // A globally stored active programme whose id appears in this column's list is reset
            // to null.
            if (StaticsHelper.activeProgramme != null

                    && StaticsHelper.activeProgramme.id.equals(channel.programmesMap.get(mDay).get(index).id)) {
                StaticsHelper.activeProgramme = null;
            }

            Log.d("TEST_CHANNEL_ITEM", channel.programmesMap.get(mDay).get(index).title + " " + channel.programmesMap.get(mDay).get(index).start);

            // Only programmes whose show flag is set reach the nested adapter.
            if (channel.programmesMap.get(mDay).get(index).show) {
                programmes.add(channel.programmesMap.get(mDay).get(index));
            }
        }


        // The list's adapter may be wrapped in a HeaderViewListAdapter, so the ChannelAdapter
        // inside is unwrapped and reset with the new programmes instead of being replaced; a fresh
        // one is created only the first time. The today flag compares Day references, so it is
        // true only when mDay is the same instance that Utilities returns.
        if (holder.programmesList.getAdapter() != null) {
            if (holder.programmesList.getAdapter() instanceof HeaderViewListAdapter) {
                ChannelAdapter adapter = ((ChannelAdapter) ((HeaderViewListAdapter) holder.programmesList.getAdapter()).getWrappedAdapter());
                adapter.resetData(programmes, convertView, (channel.showPrevious || isSearch), mDay == Utilities.getTodaysDay(), mDay);
            } else if (holder.programmesList.getAdapter() instanceof ChannelAdapter) {
                ChannelAdapter adapter = ((ChannelAdapter) holder.programmesList.getAdapter());
                adapter.resetData(programmes, convertView, (channel.showPrevious || isSearch), mDay == Utilities.getTodaysDay(), mDay);
            }
        } else {
            ChannelAdapter adapter = new ChannelAdapter(mContext, programmes, convertView, (channel.showPrevious || isSearch), mDay == Utilities.getTodaysDay(), mDay);
            holder.programmesList.setAdapter(adapter);
        }
        // Recycled columns are scrolled back to the top.
        holder.programmesList.setSelection(0);

        // A details column left over from the channel previously shown in this view is removed,
        // and its animation is cancelled.
        if (convertView.getDetailsColumn() != null) {
            convertView.removeView(convertView.getDetailsColumn());
            convertView.cancelCurrentAnimation();
        }

        return convertView;
    }

    /**
     * Always marks the adapter as showing today, whatever day is passed, before redrawing the
     * columns.
     */
    public void notifyDataSetChanged(Day day) {
        mToday = true;
        mDay = day;
        super.notifyDataSetChanged();
    }

    /**
     * Clicking a lock asks for a PIN through the hosting BaseActivity, so mContext must be one. On
     * success the channel list is rebuilt with the current search flag, the current EPGActivity
     * refilters its programmes and the table redraws; a failed entry changes nothing.
     */
    private View.OnClickListener lockCLickListener = new View.OnClickListener() {
        public void onClick(View v) {

            ((BaseActivity) mContext).enterPin(5, new BaseActivity.PopupCallback() {
                @Override
                public void onSuccess() {

                    prepareData(isSearch);
                    ((EPGActivity) App.getCurrentActivity()).filterProgrammes();

                    getCount();
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure() {
                }
            });
        }
    };
}
