/*
 * Periodically refreshes the reminder list from the REST service and publishes it as the shared
 * EPGData.reminderMap.
 */
package co.quarevio.hometv;

import android.util.Log;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.ReminderMap;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLListResponseHandler;
import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.rest.xml.ReminderList;
import co.quarevio.hometv.service.BackgroundService;

import java.util.List;

public class ReminderListUpdater extends BackgroundService {
    private static final int REPEAT_DELAY_DEFAULT = 15; // [min]
    /**
     * Minutes between runs, read once at class load, so later changes to the stored value are not
     * picked up.
     */
    private static final int REPEAT_DELAY = App.getStorage().readInteger(
            "reminder-list-refresh-interval",
            REPEAT_DELAY_DEFAULT);

    @Override
    protected long getRepeatDelay() {
        // Converts minutes to milliseconds in int arithmetic: the default 15 gives 900000, and the
        // result stays within int only for intervals up to 35791 minutes.
        return REPEAT_DELAY * 60 * 1000;
    }

    @Override
    protected void run(boolean firstRun) {
        // The first run sends no request; the list is fetched from the second run onward.
        if (firstRun) return;
        XMLListResponseHandler<Reminder> listener = new XMLListResponseHandler<Reminder>(ReminderList.class) {
            @Override
            public void onSuccessWithData(List<Reminder> list) {
                if (list.size() <= 0) {
                    Log.d("RestClient", "Zero reminders obtained!");
                } else {
                    Log.d("RestClient", "List of " + list.size() + " remainders obtained");
                }

                // The map is replaced even for an empty list, so zero reminders clears earlier
                // entries; error and failure callbacks keep the previous map.
                EPGData.reminderMap = new ReminderMap(list);
            }

            @Override
            public void onSuccessWithError(String error) {
                Log.d("", "");
            }

            @Override
            public void onFailure(Throwable e, String responseBody) {

            }
        };

        SpectarRestClient.Reminder.list(0L, AppData.sessionId, AppData.accessToken, listener);
    }
}
