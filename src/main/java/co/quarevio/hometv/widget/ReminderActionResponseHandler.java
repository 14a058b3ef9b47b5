/*
 * Picks the reminder response handler: "setting" gives a create handler, and any other action a
 * delete handler.
 */
package co.quarevio.hometv.widget;

import com.loopj.android.http.AsyncHttpResponseHandler;

class ReminderActionResponseHandler {
    public static AsyncHttpResponseHandler get(ReminderButton button, String action) {
        return action.equals("setting") ? new CreateActionResponseHandler(button) : new DeleteActionResponseHandler(button);
    }
}
