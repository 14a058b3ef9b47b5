/*
 * Builds a list of display rows from the recommended channel map and hands it to an observer. The
 * constructor fills the list at once when the map exists and notifies the observer when done;
 * otherwise the list stays empty and no call is made. For each available, visible channel, one
 * MyListItem is built from the channel and its first programme, with start and end times,
 * progress, ratings and a hide flag from parental and adult settings. getRealItems swaps in a new
 * observer and delivers the list straight away unless collection is still running.
 */
package co.quarevio.hometv.davor;

import android.content.Context;

import co.quarevio.hometv.JustData;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.ChannelMap;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.Utilities;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.Random;

public class Item {

    /**
     * Holds MyListItem rows in channel order, one per channel that passes the filters.
     */
    private ArrayList items;
    private Context mContext;
    private Random r = new Random();
    /**
     * True only while populateData runs; getRealItems checks it to decide whether to deliver now.
     */
    private boolean collectingData = false;
    private boolean dataRequested = false;

    public interface DataObserver {
        void onDataObtained(Object data);
    }
    private DataObserver observer;

    public Item(Context context, DataObserver observer) {
        mContext = context;
        items = new ArrayList();
        this.observer = observer;

        if (EPGData.recommendedChannelsMap == null) return;
        collectingData = true;
        populateData(EPGData.recommendedChannelsMap, true);
    }

    private void populateData(ChannelMap map, boolean clear) {
        String icon, streamUrl;
        ProgrammeItem pi;
        // Unavailable channels and channels whose state or current programme's state is HIDDEN are
        // skipped.
        for (Channel channel: map.toArray()) {
            if (!channel.isAvailable()) continue;
            pi = Utilities.getFirstProgrammeItem(channel.programmes);
            // When the first programme is null and the channel is not hidden, the programme check
            // throws, the exception is caught and the channel is still listed with placeholder
            // times.
            try {
                if ((channel.getParentState() == ParentState.HIDDEN) || (pi.getParentState() == ParentState.HIDDEN)) {
                    continue;
                }
            } catch (Exception e) {
            }
            icon = channel.getLogoUrl();
            streamUrl = "";
            if (channel.streamUrl != null) streamUrl = channel.streamUrl.replaceAll("\\s*", "");
            MyListItem newItem = new MyListItem();
            newItem.icon = icon;
            newItem.channelName = channel.name == null ? "" : channel.name;
            newItem.streamUrl = streamUrl;
            newItem.channelId = channel.id;
            newItem.aspectRatio = channel.getAspectRatio();
            newItem.channelRating = channel.getRating();
            newItem.channelRatingInt = channel.getRatingInt();
            newItem.isRadio = channel.isRadio();
            newItem.isAdultChannel = channel.isAdultChannel();
            newItem.isCatchupEnabled = channel.isCatchupEnabled();

            try {
                // Starts loading the logo into the image cache ahead of display; failures are
                // ignored.
                UrlImageViewHelper.loadUrlDrawable(mContext, newItem.icon);
            } catch (Exception e) {

            }

            try {
                // Hidden when the channel rating maps to LOCKED, the current programme is LOCKED,
                // or adult content is disabled and the channel is adult; any exception here leaves
                // the row visible.
                newItem.hide = Utilities.getStateForRatingInt(newItem.channelRatingInt) == ParentState.LOCKED || (pi != null && pi.getParentState() == ParentState.LOCKED) || (!JustData.isAdultEnable() && channel.isAdultChannel());
            } catch (Exception e) {
                newItem.hide = false;
            }

            if (pi == null) {
                newItem.end = "--:--";
                newItem.start = "--:--";
                newItem.title = newItem.channelName;
                newItem.weight = 0;
            }
            else {
                // For the HRT app type the start field holds the whole range, such as "20:00 -
                // 21:00", while end still holds the stop time alone.
                if (App.getCurrentType() == App.Type.HRT) {
                    newItem.start = Utilities.getLocalTime(pi.start, "HH:mm") + " - " + Utilities.getLocalTime(pi.stop, "HH:mm");
                } else {
                    newItem.start = Utilities.getLocalTime(pi.start, "HH:mm");
                }

                newItem.end = Utilities.getLocalTime(pi.stop, "HH:mm");
                newItem.title = pi.title;
                // Progress through the programme is cast to int, so 42.7 becomes 42.
                newItem.weight = (int) pi.calculateProgress();
                newItem.rating = pi.ageRating;
                newItem.ratingInt = pi.ageRatingInt;
            }

            items.add(newItem);
        }
        collectingData = false;
        if (observer != null) observer.onDataObtained(items);
    }

    /**
     * The passed observer replaces the stored one in either case.
     */
    public void getRealItems(DataObserver observer) {
        this.observer = observer;
        if (collectingData) dataRequested = true;
        else observer.onDataObtained(items);
    }

    public void setObserver(DataObserver observer) {
        this.observer = observer;
    }

    public ArrayList getItems() {
        return items;
    }

    public int getNumberOfItems() {
        return items.size();
    }
}
