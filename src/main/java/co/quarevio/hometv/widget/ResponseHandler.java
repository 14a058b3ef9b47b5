/*
 * Handles failed reminder requests by logging them with the action word, showing a localized error
 * in the current activity and reporting the message through the REST client's error endpoint.
 */
package co.quarevio.hometv.widget;

import android.util.Log;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.utilities.Utilities;

class ResponseHandler {
	private static final String TAG = "ResponseHandler";
	private String mAction;

	public ResponseHandler(String action) {
		mAction = action;
	}

	public void onFailure(Throwable e, String error) {
		Log.e(TAG, "Error " + mAction + " reminder: " + e.toString());
		// Both paths report "Unable to set reminder" whatever mAction holds; only the log line
		// uses the action word.
		showErrorMessage("messages/lbl_reminder_unknown_error_content", "Unable to set reminder");
	}

	public void onSuccessWithError(String error) {
		Log.e(TAG, "Error " + mAction + " reminder: " + error);
		showErrorMessage("messages/lbl_reminder_error_content", "Unable to set reminder (" + error + ")");
	}

	private void showErrorMessage(String contentKey, String reportMessage) {
		App.getCurrentActivity().showError(
			L10N.getTarget("messages/lbl_error"),
			L10N.getTarget(contentKey, "Došlo je do pogreške prilikom zadavanja podsjetnika!"));

		SpectarRestClient.Error.reportException(null, SpectarRestClient.Error.Level.ERR, reportMessage, Utilities.getStackTrace(), null);
	}
}
