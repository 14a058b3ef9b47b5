/*
 * Handles the XML reply to creating a reminder for the programme of a ReminderButton. On success,
 * each returned Reminder is linked to that programme and given the channel logo URL. It is then
 * stored in EPGData.reminderMap under its programme id and set as the programme's reminder, after
 * which the button is updated. Error replies and failures go to a ResponseHandler built with
 * "setting".
 */
package co.quarevio.hometv.widget;

import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.response.XMLListResponseHandler;
import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.rest.xml.ReminderList;

import java.util.List;

public class CreateActionResponseHandler extends XMLListResponseHandler<Reminder> {
    private ReminderButton mButton;
    private ResponseHandler mErrors = new ResponseHandler("setting");

    public CreateActionResponseHandler(ReminderButton button) {
        super(ReminderList.class);
        mButton = button;
    }

    @Override
    public void onSuccessWithData(List<Reminder> reminders) {
        // The programme is read once, so every reminder in the reply is attached to it. With
        // several reminders, the last one stays as programme.reminder.
        ProgrammeItem programme = mButton.getProgramme();
        for (Reminder reminder : reminders) {
            reminder.programme = programme;
            reminder.channelLogoUrl = programme.channel.logoUrl;
            EPGData.reminderMap.put(reminder.programmeId, reminder);

            programme.hasReminder = true;
            programme.reminder = reminder;
        }
        // With an empty list the loop does not run, so the button shows whatever hasReminder
        // already held.
        mButton.setActive(programme.hasReminder);
    }

    @Override
    public void onSuccessWithError(String error) {
        mErrors.onSuccessWithError(error);
    }

    @Override
    public void onFailure(Throwable e, String error) {
        mErrors.onFailure(e, error);
    }
}
