/*
 * Loads one day's programme guide from an SQLite database in the background and puts the
 * programmes into the shared channel map. doInBackground first loads categories and genres once
 * per process, guarded by the static flags on EPGDataCollectorManager. It then queries the
 * programmes of the given EPG channels that overlap the timespan, files them under each mapped
 * video channel, and lets FiltersHelper filter the result. Progress goes to an optional
 * AsyncTaskObserver as a percentage. On completion the task observer, the listener and an optional
 * onEnd chain callback run in that order.
 */
package co.quarevio.hometv.epg;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import co.quarevio.hometv.davor.Categories;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EPGDataCollector extends DatabaseAsyncTask<EPGService.IDsMap, Float, ChannelMap> {

    private static final String TAG = "EPGDataCollector";

    private DataCollectorListener mListener;
    /**
     * Kept whole so EPGDataCollectorManager can build a replacement collector for the same day and
     * window.
     */
    private Utilities.Timespan timespan;
    /**
     * Shared with other collectors and the caller; this task clears and refills only the
     * programmesMap entry for mDay of each channel.
     */
    private ChannelMap mChannelMap;
    private SQLiteDatabase mDB;

    private AsyncTaskObserver mTaskObserver;

    private Day mDay;
    private String mStartTime, mEndTime;

    /**
     * Run from onPostExecute after the listener; null means nothing is chained.
     */
    private onEnd nextDays;

    public Utilities.Timespan getTimespan() {
        return timespan;
    }

    public ChannelMap getChannelMap() {
        return mChannelMap;
    }

    /**
     * Day, start and end are read out of timespan here once, so the query uses the values present
     * at construction.
     */
    public EPGDataCollector(SQLiteDatabase mDB, ChannelMap channelMap, DataCollectorListener dataCollectorListener, Utilities.Timespan timespan, AsyncTaskObserver taskObserver) {
        this.timespan = timespan;
        this.mDB = mDB;
        this.mChannelMap = channelMap;
        this.mListener = dataCollectorListener;
        this.mDay = timespan.day;
        this.mStartTime = timespan.start;
        this.mEndTime = timespan.end;

        mTaskObserver = taskObserver;
    }

    public EPGDataCollector(SQLiteDatabase mDB, ChannelMap channelMap, DataCollectorListener dataCollectorListener, Utilities.Timespan timespan) {
        this(mDB, channelMap, dataCollectorListener, timespan, null);
    }

    /**
     * Starts nothing itself; it only stores the callback that onPostExecute will invoke, so it
     * must be set before the task finishes.
     */
    public void startNextDay(onEnd nextDays) {
        this.nextDays = nextDays;
    }

    public void resetNextDays() {
        this.nextDays = null;
    }

    public void setTaskObserver(AsyncTaskObserver observer) {
        this.mTaskObserver = observer;
    }

    @Override
    protected void onPreExecute() {
        if (mTaskObserver != null) {
            mTaskObserver.onPreExecute();
        }
    }

    /**
     * The selection keeps programmes that start inside [start, end] or that stop at or after start
     * while starting at or before end, so a programme already running when the window opens is
     * included too.
     */
    private void collectAllProgramsData(EPGService.IDsMap... idsMaps) {
        Log.d(TAG, "[" + mDay + "] Collecting programmes between: " + mStartTime + " - " + mEndTime);

        Log.d("Testing", "EPGDataCollector / Started collectAllProgramsData for " + mDay);

        // With no IDs the method returns before the per-channel lists are cleared, so the day
        // keeps whatever programmes it already had.
        if (idsMaps.length == 0) return;

        String whereClause = "";

        // create where string
        int index = 0;
        // Builds one placeholder per map; three maps give "?, ?, ?". Duplicate channel IDs just
        // repeat a value inside IN.
        for (EPGService.IDsMap map : idsMaps) {
            ++index;
            whereClause += "?";
            if (index < idsMaps.length) whereClause += ", ";
        }

        String selection = "epg_channel_id IN ("+whereClause+") AND ( (start >= ? " +
                "AND start <= ?) OR (stop >= ? AND start <= ?) )";
        // Argument order must match the placeholders: the channel IDs first, then start, end,
        // start, end. Two maps therefore give six arguments.
        String[] args = new String[idsMaps.length + 4];

        index = 0;
        for (EPGService.IDsMap map : idsMaps) {
            args[index++] = String.valueOf(map.channelID);
        }
        args[index++] = mStartTime;
        args[index++] = mEndTime;
        args[index++] = mStartTime;
        args[index++] = mEndTime;

        Log.d("Testing", "EPGDataCollector / Creating SQLiteQueryBuilder, setting tables");
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        qBuilder.setTables("epg_program");

        Log.d("Testing", "EPGDataCollector / Querying database");
        Cursor cursor = null;
        // Requires every channel in the map to already hold a list for mDay. Clearing happens
        // before the query, so a failed query leaves the lists empty.
        for (Channel channel : mChannelMap.values()) {
            channel.programmesMap.get(mDay).clear();
        }
        Log.d("Testing", "EPGDataCollector / Got count");
        // One EPG channel can feed several video channels. The maps (5, 10) and (5, 11) give 5 →
        // [10, 11], so each programme of EPG channel 5 is added to both channels.
        HashMap<Long, List<Long>> channelVideoMap = new HashMap<>();

        for (EPGService.IDsMap map : idsMaps) {
            long channelID = map.channelID;
            long videoID = map.videoID;
            List<Long> list = channelVideoMap.get(channelID);
            if (list == null) {
                list = new ArrayList<>();
                list.add(videoID);
                channelVideoMap.put(channelID, list);
            } else {
                list.add(videoID);
            }
        }

        // A query error is only logged; cursor stays null and no programmes are added. Ordering by
        // start keeps each channel's list in start-time order.
        try {
            cursor = qBuilder.query(mDB, null, selection, args, null, null, "start");
        } catch (Exception e) {
            Log.e(TAG, "error: " + e);
        }

        Log.d("Testing", "EPGDataCollector / Finished database query");

        Log.d(TAG, "[" + mDay + "] queried database");
        if (cursor != null) {
            int count = cursor.getCount();
            Log.d("Testing", "EPGDataCollector / starting while loop");
            int channelIdIndex = -1;
            int idIndex = -1;
            int programIdIndex = -1;
            int startIndex = -1;
            int stopIndex = -1;
            int titleIndex = -1;
            int episodeNumIndex = -1;
            int seasonIndex = -1;
            int episodeIndex = -1;
            int partIndex = -1;
            int partsIndex = -1;
            int starRatingIndex = -1;
            int dateIndex = -1;
            int subTitleIndex = -1;
            int originalTitleIndex = -1;
            int ratingIndex = -1;
            int categoryIndex = -1;
            int descriptionIndex = -1;

            while (cursor.moveToNext()) {

                // Column indexes are resolved once, on the first row; -1 in channelIdIndex marks
                // that this has not happened yet.
                if (channelIdIndex == -1) {
                    channelIdIndex = cursor.getColumnIndex("epg_channel_id");
                    programIdIndex = cursor.getColumnIndex("program_id");
                    idIndex = cursor.getColumnIndex("id");
                    startIndex = cursor.getColumnIndex("start");
                    stopIndex = cursor.getColumnIndex("stop");
                    titleIndex = cursor.getColumnIndex("title");
                    ratingIndex = cursor.getColumnIndex("rating");
                    categoryIndex = cursor.getColumnIndex("epg_program_category_id");
                    descriptionIndex = cursor.getColumnIndex("description");
                    episodeNumIndex = cursor.getColumnIndex("episode_num");
                    seasonIndex = cursor.getColumnIndex("season");
                    episodeIndex = cursor.getColumnIndex("episode");
                    partIndex = cursor.getColumnIndex("part");
                    partsIndex = cursor.getColumnIndex("parts_num");
                    dateIndex = cursor.getColumnIndex("date");
                    starRatingIndex = cursor.getColumnIndex("star_rating");
                    subTitleIndex = cursor.getColumnIndex("sub_title");
                    originalTitleIndex = cursor.getColumnIndex("original_title");
                }

                List<Long> videoIDs = channelVideoMap.get(getValue(cursor, Long.class, channelIdIndex));

                // One item is built per row and the same instance is added to every video channel
                // mapped to the row's EPG channel.
                ProgrammeItem programme = new ProgrammeItem();
                programme.dbId = getValue(cursor, Long.class, idIndex);
                programme.id = getValue(cursor, String.class, programIdIndex);
                programme.start = getUTCTime(getValue(cursor, String.class, startIndex));
                programme.stop = getUTCTime(getValue(cursor, String.class, stopIndex));
                programme.title = getValue(cursor, String.class, titleIndex);
                programme.rawEpisodeInfo = getValue(cursor, String.class, episodeNumIndex);
                programme.seasonNum = getValue(cursor, String.class, seasonIndex);
                programme.episodeNum = getValue(cursor, String.class, episodeIndex);
                programme.partNum = getValue(cursor, String.class, partIndex);
                programme.partsNum = getValue(cursor, String.class, partsIndex);
                programme.starRating = getValue(cursor, String.class, starRatingIndex);
                programme.date = getValue(cursor, Integer.class, dateIndex);
                programme.episodeName = getValue(cursor, String.class, subTitleIndex);
                programme.originalTitle = getValue(cursor, String.class, originalTitleIndex);

                // The raw text is always kept. A trailing "+" form such as "12+" also sets
                // ageRatingInt to 12. "PG" leaves it unset, and an unparsable "x+" is ignored.
                String rating = getValue(cursor, String.class, ratingIndex);
                programme.ageRating = rating;
                if (rating != null) {
                    try {
                        if (rating.endsWith("+")) {
                            programme.ageRatingInt = Integer.parseInt(rating.substring(0, rating.length() - 1));
                        }
                    } catch (Exception ignore) {
                    }
                }

                programme.categoryID = getValue(cursor, Integer.class, categoryIndex);
                // Relies on collectCategories having filled Categories earlier in the same
                // doInBackground run.
                programme.categoryName = Categories.getCategoryNameById(programme.categoryID);
                programme.categoryIcon = Categories.getCategoryIconById(programme.categoryID);
                programme.description = getValue(cursor, String.class, descriptionIndex);

                for (Long videoID : videoIDs) {
                    try {
                        // Because the instance is shared, channel ends up as whatever the last
                        // iteration assigned. A video ID absent from the map throws, and the catch
                        // skips it.
                        programme.channel = mChannelMap.get(videoID);
                        mChannelMap.get(videoID).programmesMap.get(mDay).add(programme);
                    } catch (Exception e) {
                    }
                }

                // The position is zero-based, so four rows report 0, 25, 50 and 75 and the value
                // never reaches 100.
                publishProgress((float) cursor.getPosition() / (float) count * 100);
            }
            cursor.close();
        }
        Log.d("Testing", "EPGDataCollector / Finished parsing programs for " + mDay);
    }

    /**
     * Registers every category row in Categories, and rows with use_as_filter equal to 1 also
     * become filters using the category's first icon. The flag is set only after the loop
     * completes, so an exception leaves it false and the next collector tries again.
     */
    private void collectCategories() {
        if (EPGDataCollectorManager.filtersCollected) {
            return;
        }

        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        qBuilder.setTables("epg_program_category_set");

        try {
            Cursor cursor = qBuilder.query(mDB, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {

                while (cursor.moveToNext()) {
                    Integer use = getValue(cursor, Integer.class, "use_as_filter");
                    Integer id = getValue(cursor, Integer.class, "id");
                    String name = getValue(cursor, String.class, "name");
                    String icon = getValue(cursor, String.class, "icon");

                    Categories.Category category = Categories.addCategory(id, name, icon);

                    if (use == 1) {
                        // category can be used as a filter
                        FiltersHelper.addFilter(id, name, category.getIcon(0));
                    }
                }
            }
            // Reached only when no exception occurred above.
            if (cursor != null)
                cursor.close();
            EPGDataCollectorManager.filtersCollected = true;
        } catch (Exception e) {
            Log.e(TAG, "Error collecting category for given programme!", e);
        }
    }

    /**
     * Has no catch of its own: an exception propagates to doInBackground and leaves
     * genresCollected false, so a later collector retries.
     */
    private void collectGenres() {
        if (EPGDataCollectorManager.genresCollected) {
            return;
        }

        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        qBuilder.setTables("genre");
        Cursor cursor = qBuilder.query(mDB, null, null, null, null, null, null); // null -> all columns

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Integer id = getValue(cursor, Integer.class, "id");
                String name = getValue(cursor, String.class, "name");

                FiltersHelper.addGenre(id, name);
            }
            cursor.close();
        }
        EPGDataCollectorManager.genresCollected = true;
        Log.d(TAG, "Genres collected!");
    }

    /**
     * Category or genre failures are logged and programme loading still proceeds. Filtering runs
     * after the day's lists have been rebuilt.
     */
    @Override
    protected ChannelMap doInBackground(EPGService.IDsMap... idsMaps) {
        try {
            collectCategories();
            collectGenres();
        } catch (Exception e) {
            Log.e(TAG, "Error while collecting data from EPG db!", e);
        }

        collectAllProgramsData(idsMaps);
        FiltersHelper.filterOutProgrammes(mChannelMap, mDay);

        Log.d(TAG, "[" + mDay + "] Programmes between: " + mStartTime + " - " + mEndTime +
                " collected!");

        return mChannelMap;
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        // Only the first value is forwarded.
        if (mTaskObserver != null && values.length >= 1)
            mTaskObserver.onProgressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(ChannelMap channelMap) {
        // The listener receives the same shared map this task filled, and the chained callback
        // runs last.
        if (mTaskObserver != null) mTaskObserver.onPostExecute();
        if (mListener != null) mListener.onDataCollected(channelMap);
        if(nextDays != null) {
            nextDays.nextDays();
        }
    }

    /**
     * A single-method callback used to start further collectors once this one finishes.
     */
    public interface onEnd {
        void nextDays();
    }
}
