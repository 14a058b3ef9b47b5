/*
 * Holds the fields of one reminder push message; at construction, Utilities.getTime converts the
 * start and end strings in "yyyy-MM-dd HH:mm:ss" form to long values.
 */
package co.quarevio.notifications;

import co.quarevio.hometv.utilities.Utilities;

class ReminderNotification {
    long channelId;
    String programmeId;
    String reminderContent;
    long startTime;
    long endTime;

    ReminderNotification(long wChannelId, String wProgrammeId, String wReminderContent, String wStartTime, String wEndTime) {
        channelId = wChannelId;
        programmeId = wProgrammeId;
        reminderContent = wReminderContent;
        startTime = Utilities.getTime(wStartTime, "yyyy-MM-dd HH:mm:ss");
        endTime = Utilities.getTime(wEndTime, "yyyy-MM-dd HH:mm:ss");
     }
}
