/*
 * Keeps one EPGDataCollector per Day in static state and starts them. init must run first, because
 * the other methods use the database, collector map and synchronizer it sets up. Each collector's
 * listener reports today's result through Observer.onFinished and then calls notifySync on the
 * shared Synchronizer, whose onSynced callback reports the full map through onFinshedAll.
 * executeAll starts every collector at once, while executeInOrder runs today's collector first and
 * starts the others when it finishes.
 */
package co.quarevio.hometv.epg;

import android.database.sqlite.SQLiteDatabase;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.SynchronizationObserver;
import co.quarevio.hometv.utilities.Synchronizer;
import co.quarevio.hometv.utilities.Utilities;

import java.util.LinkedHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EPGDataCollectorManager {

    private static SQLiteDatabase mDB;
    private static ChannelMap mChannelMap;

    /**
     * Insertion order starts at today, so executeAll, cancelTasks and the chained start in
     * executeInOrder walk the days from today onward.
     */
    private static LinkedHashMap<Day, EPGDataCollector> mDataCollectors = new LinkedHashMap<>();
    private static Observer mObserver;

    private static Synchronizer mCollectorSync;

    private static Day today;

    /**
     * Each collector gets its own listener that captures its timespan; only the collector whose
     * day equals today triggers onFinished.
     */
    public static EPGDataCollector getDataCollector4Timespan(final Utilities.Timespan timespan, ChannelMap aChannelMap) {
        return new EPGDataCollector(mDB, aChannelMap, new DataCollectorListener() {
            @Override
            public void onDataCollected(ChannelMap channelMap) {
                if (timespan.day == today && mObserver != null) {
                    mObserver.onFinished(channelMap);
                }
                mCollectorSync.notifySync();
            }
        }, timespan);
    }

    public static void init(SQLiteDatabase mDB, ChannelMap aChannelMap) {
        EPGDataCollectorManager.mDB = mDB;
        EPGDataCollectorManager.mChannelMap = aChannelMap;
        today = Utilities.getTodaysDay();
        Day[] values = Day.values();
        int len = values.length;

        // walk through all days starting from today; without catchup only days from ordinal 7 on get a collector
        int index = today.ordinal();
        // With len days and today at ordinal t, the loop visits t..len-1 and then 0..t-1, each
        // once. Without catchup only ordinals of 7 or more get a collector.
        do {
            if (App.isCatchupActive() || index >= 7) {
                Day day = values[index];
                EPGDataCollector collector = getDataCollector4Timespan(Utilities.getTimespan(day), aChannelMap);

                mDataCollectors.put(day, collector);
            }

            ++index;
            index %= len;
        } while (index != today.ordinal());

        // Listeners read mCollectorSync only when a task completes, so tasks must not finish
        // before init has assigned it.
        mCollectorSync = new Synchronizer(7, new SynchronizationObserver() {
            @Override
            public void onSynced(Synchronizer sync) {
                if (mObserver != null)
                    mObserver.onFinshedAll(mChannelMap);
            }
        });
    }

    public static EPGDataCollector getDataCollector(Day day) {
        return mDataCollectors.get(day);
    }

    /**
     * An AsyncTask can run only once, so a finished day is rerun through a new collector that
     * keeps the old timespan and channel map. The day must already have a collector.
     */
    public static void resetDataCollector(Day day) {
        EPGDataCollector old = mDataCollectors.get(day);
        EPGDataCollector newCollector = getDataCollector4Timespan(old.getTimespan(), mDataCollectors.get(day).getChannelMap());
        mDataCollectors.put(day, newCollector);
    }

    public static void executeAll(EPGService.IDsMap... idsMap) {
        executeAll(null, idsMap);
    }

    /**
     * Replaces the observer for all collectors; the overload above passes null, which leaves only
     * the synchronizer notifications.
     */
    public static void executeAll(Observer aObserver, EPGService.IDsMap... idsMap) {
        mObserver = aObserver;
        for (EPGDataCollector collector : mDataCollectors.values()) {
            Utilities.executeTask(collector, idsMap);
        }
    }

    public static void executeInOrder(Observer aObserver, final EPGService.IDsMap... IDs) {
        mObserver = aObserver;
        final Day day = Utilities.getTodaysDay();
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(10);
        // A new pool per call: 3 core threads and a queue bounded at 10.
        final Executor executor3 = new ThreadPoolExecutor(3, 128, 1, TimeUnit.SECONDS, queue);
        // Null when today has no collector, in which case the execute call below throws.
        final EPGDataCollector todaysCollector = mDataCollectors.get(day);
        if (!App.loadOnlyOne()) {
            // today's collector runs first, the remaining days start once it has finished
            mDataCollectors.remove(day);
            todaysCollector.startNextDay(new EPGDataCollector.onEnd() {
                @Override
                public void nextDays() {
                    for(EPGDataCollector collector : mDataCollectors.values()) {
                        // Clears any chaining left on the other collectors so they do not trigger
                        // this loop again.
                        collector.resetNextDays();
                        collector.executeOnExecutor(executor3, IDs);
                    }
                    mDataCollectors.put(day, todaysCollector);
                }
            });
        }
        todaysCollector.executeOnExecutor(executor3, IDs);
    }

    public static boolean setTaskObserver(AsyncTaskObserver aObserver) {
        // Uses the today captured in init, not the current date, and returns false when that day
        // has no collector.
        EPGDataCollector collector = mDataCollectors.get(today);
        if(collector == null) return false;
        collector.setTaskObserver(aObserver);
        return true;
    }

    public static void cancelTasks() {
        for (EPGDataCollector collector : mDataCollectors.values()) {
            collector.cancel(true);
        }
    }

    public interface Observer {
        void onFinished(ChannelMap channelMap);

        void onFinshedAll(ChannelMap fullChannelMap);
    }

    /**
     * Set by EPGDataCollector after the first successful load, so later collectors skip reloading
     * categories and genres.
     */
    public static boolean filtersCollected;
    public static boolean genresCollected;
}
