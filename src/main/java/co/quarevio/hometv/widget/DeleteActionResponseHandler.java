/*
 * Handles the XML reply to removing a programme's reminder for a ReminderButton. Only a message of
 * exactly "ok" clears the entry in EPGData.reminderMap, the programme's reminder fields and the
 * button's active state. Error replies and failures go to a ResponseHandler built with "removing".
 */
package co.quarevio.hometv.widget;

import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.MessageResponse;

class DeleteActionResponseHandler extends XMLResponseHandler<MessageResponse> {
    private ReminderButton mButton;
    private ResponseHandler mErrors = new ResponseHandler("removing");

    public DeleteActionResponseHandler(ReminderButton button) {
        super(MessageResponse.class);
        mButton = button;
    }

    @Override
    public void onSuccessWithData(MessageResponse response) {
        // Any other message, including null, leaves the programme and the button unchanged.
        if (!"ok".equals(response.message))
            return;

        ProgrammeItem programme = mButton.getProgramme();
        EPGData.reminderMap.remove(programme.dbId);
        programme.hasReminder = false;
        programme.reminder = null;
        mButton.setActive(false);
    }

    @Override
    public void onSuccessWithError(String error, int status) {
        // The status code is not used.
        mErrors.onSuccessWithError(error);
    }

    @Override
    public void onFailure(Throwable e, String error) {
        mErrors.onFailure(e, error);
    }
}
