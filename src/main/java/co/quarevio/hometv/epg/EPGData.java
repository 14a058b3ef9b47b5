/*
 * Holds EPG state as static, process-wide fields: channel maps, reminder and recording maps, and
 * favourite channel ids. Its helpers derive the longest catch-up window, empty one day's
 * programmes, and link reminders to programme items. channelMap must be set before
 * removeDataForDay or attachReminders, and reminderMap before attachReminders.
 */
package co.quarevio.hometv.epg;

import android.database.Cursor;

import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.SafeList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class EPGData {

    public static ChannelMap channelMap;
    public static ChannelMap recommendedChannelsMap;

    public static ReminderMap reminderMap;
    public static ReminderMap recordedMap;
    public static List<Long> favoriteList = new ArrayList<>();

    /**
     * Returns the longest catch-up in whole days over all channels, or 0 with no map. Hours are
     * divided by 24 with truncation, e.g. 36 gives 1 and 23 gives 0; any other unit is ignored.
     */
    public static int getCatchupDuration() {
        if (channelMap == null) {
            return 0;
        }
        int duration = 0;
        for (Channel channel : channelMap.values()) {
            if (channel.cathcup != null && "days".equals(channel.cathcup.durationUnit) && channel.cathcup.duration > duration) {
                duration = channel.cathcup.duration;
            }
            else if (channel.cathcup != null && "hours".equals(channel.cathcup.durationUnit) && channel.cathcup.duration / 24 > duration) {
                duration = channel.cathcup.duration / 24;
            }
        }
        return duration;
    }

    public static void removeDataForDay(Day day) {
        for (Channel channel : channelMap.values()) {
            // Clears each channel's list for that day in place, so every channel must already hold
            // an entry for the day.
            channel.programmesMap.get(day).clear();
        }
    }

    /**
     * For every programme it looks up a reminder by dbId and sets hasReminder. On a match it links
     * item and reminder both ways and starts a credits load and a genres load for that programme.
     */
    public static void attachReminders() {
        Channel[] channels = channelMap.toArray();
        for (Channel channel : channels) {
            // Each channel's programmesMap is locked while its days and items are walked.
            synchronized (channel.programmesMap) {
                for (Map.Entry<Day, SafeList<ProgrammeItem>> dayProgrammes : channel.programmesMap.entrySet()) {
                    for (ProgrammeItem item : dayProgrammes.getValue()) {
                        Reminder reminder = reminderMap.get(item.dbId);
                        if (reminder == null) {
                            item.hasReminder = false;
                        }
                        else {
                            item.hasReminder = true;
                            item.reminder = reminder;
                            reminder.programme = item;
                            // Runs on every call, so a description such as "&amp;lt;" becomes
                            // "&lt;" after one call and "<" after the next.
                            reminder.description = StringEscapeUtils.unescapeHtml(reminder.description);
                            new LoadCredits().execute(reminder.programme, null);
                            new LoadGenres().execute(reminder.programme, null);
                        }
                    }
                }
            }
        }
    }


    /**
     * Same lookup as the key-based DatabaseAsyncTask.getValue, but nothing is caught, so cursor
     * exceptions reach the caller.
     */
    protected static <T> T getValue(Cursor cursor, Class<T> type, String key) {
        int index = key.equals("id") ? 0 : cursor.getColumnIndex(key);
        if (type == String.class) {
            return (T) cursor.getString(index);
        } else if (type == Integer.class) {
            return (T) Integer.valueOf(cursor.getInt(index));
        } else if (type == Long.class) {
            return (T) Long.valueOf(cursor.getLong(index));
        }
        return null;
    }

}
