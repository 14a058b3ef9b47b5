/*
 * Adapts one channel's programme list for a ProgrammeList, and can hide programmes that have
 * already started when the list is for today. The constructor and resetData both count the
 * programmes whose start lies after the current epoch second. getCount and getItem then expose
 * either the whole list or only the future tail, shifting positions by the number of past items.
 * getView fills a ProgrammeRow for each item and marks it locked, selected or old, using the
 * item's flags, StaticsHelper's active programme and the Day.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.quarevio.hometv.R;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.widget.ChannelColumn;
import co.quarevio.hometv.widget.ProgrammeList;
import co.quarevio.hometv.widget.ProgrammeRow;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends ItemAdapter<ProgrammeItem> {
    private Day day;
    /**
     * Number of programmes that start after the moment of the last count. It is computed only when
     * isToday is set and stays 0 otherwise.
     */
    private int futureCount = 0;
    private int totalCount = 0;
    private boolean showPrevious = false;
    private boolean isToday = false;
    protected List<ProgrammeItem> mProgrammes = new ArrayList<>();
    private ChannelColumn mChannelColumn;

    public ChannelAdapter(Context context, List<ProgrammeItem> programmes, ChannelColumn channelColumn, boolean showPrevious, boolean ifToday, Day day) {
        super(context, programmes);
        this.totalCount = programmes.size();
        this.futureCount = 0;
        this.day = day;
        this.showPrevious = showPrevious;
        this.isToday = ifToday;
        if (ifToday) {
            long currentTime = System.currentTimeMillis() / 1000;
            for (ProgrammeItem p : programmes) {
                // getItem treats the last futureCount entries as the future ones. That matches
                // this count only when the list is in start order.
                if (p.start > currentTime) {
                    this.futureCount++;
                }
            }
        }
        this.mProgrammes = programmes;
        this.mChannelColumn = channelColumn;
    }

    @Override
    public int getCount() {
        // Example: with 10 programmes, 3 of them still to come today and showPrevious off, the
        // count is 3. On any other day all 10 are counted.
        if (showPrevious || !isToday) {
            return totalCount;
        } else {
            return futureCount;
        }
    }

    @Override
    public ProgrammeItem getItem(int position) {
        if (position < totalCount - futureCount) {
            mProgrammes.get(position).isOld = true;
        } else {
            mProgrammes.get(position).isOld = false;
        }

        if (showPrevious || !isToday) {
            return mProgrammes.get(position);
        } else {
            // Skips the past programmes. With 10 items and 3 future ones, position 0 returns item
            // 7.
            return mProgrammes.get(position + totalCount - futureCount);
        }
    }


    public void resetData(List<ProgrammeItem> mProgrammes, ChannelColumn channelColumn, boolean showPrevious, boolean ifToday, Day day) {
        if (this.mProgrammes == null) {
            this.mProgrammes = new ArrayList<>();
        }
        this.showPrevious = showPrevious;
        this.isToday = ifToday;
        this.day = day;
        // Clearing is skipped when the same list is passed back, because clear() would empty the
        // very data that is about to be counted.
        if (this.mProgrammes != mProgrammes) {
            this.mProgrammes.clear();
        }
        this.totalCount = mProgrammes.size();
        this.futureCount = 0;

        if (ifToday) {
            long currentTime = System.currentTimeMillis() / 1000;
            for (ProgrammeItem p : mProgrammes) {
                if (p.start > currentTime) {
                    this.futureCount++;
                }
            }
        }

        this.mProgrammes = mProgrammes;

        this.mChannelColumn = channelColumn;
        notifyDataSetChanged();
    }

    /**
     * Only changes the flag. getCount reflects it, but the list is redrawn only after a later
     * notifyDataSetChanged.
     */
    public void setShowPrevious(boolean showPrevious) {
        this.showPrevious = showPrevious;
    }

    public boolean isShowPrevious() {
        return showPrevious;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProgrammeRow row = null;
        if (convertView instanceof ProgrammeRow) {
            row = (ProgrammeRow) convertView;
        }
        // A recycled view that is not a ProgrammeRow is dropped so that a fresh row is inflated.
        // The parent is cast to ProgrammeList, so this adapter only works inside that list.
        return getView(position, row, (ProgrammeList) parent);
    }

    private View getView(int position, ProgrammeRow usedView, ProgrammeList parent) {

        ProgrammeRow row = null;
        if (usedView == null) {
            row = (ProgrammeRow) LayoutInflater.from(mContext).inflate(R.layout.epg_upcoming_programme_row, parent, false);
        } else {
            row = usedView;
        }

        ProgrammeItem element = getItem(position);
        row.setTag(R.id.attached_item, element);
        row.setChannel(mChannelColumn);

        String title = "";
        // Hidden programmes show a lock and get an empty title.
        if (element.hide) {
            row.showlock();
        } else {
            row.showProgramm();
            title = element.title;
        }
        Log.d("EPG_TEST", title);
        row.populate(element.start, title, element.getCategoryIconUrl());
        // The row whose id matches StaticsHelper.activeProgramme is selected and stored as
        // StaticsHelper.usedView. Every other row is explicitly deselected, because rows are
        // recycled and may still carry an earlier selection.
        if (StaticsHelper.activeProgramme != null) {
            if (element.id.equals(StaticsHelper.activeProgramme.id)) {
                row.select(true, false);
                StaticsHelper.usedView = row;
            } else {
                row.select(false, false);
            }
        } else {
            row.select(false, false);
        }
        Log.d("CHANNEL_ADAPTER", day.label() + " ");
        // For today, each item's own isOld flag decides. On other days every row is marked old
        // when getDayNumber() is zero or less, and none is marked old otherwise.
        if (isToday) {
            row.setIsOld(element.isOld);
        } else {
            if (day.getDayNumber() <= 0) {
                row.setIsOld(true);
            } else {
                row.setIsOld(false);
            }
        }

        return row;

    }
}
