/*
 * Wraps a raw XML body: it cleans the body and logs it line by line. At construction it checks
 * once whether the body parses as an error response, and the getters then report that error's
 * message and status.
 */
package co.quarevio.hometv.rest.response;

import android.text.TextUtils;
import android.util.Log;

import co.quarevio.hometv.rest.xml.ErrorResponse;
import co.quarevio.hometv.utilities.Utilities;

import org.simpleframework.xml.core.Persister;

public final class XMLResponse {

	public static final boolean LOGING_ENABLED = true;

	private static final String TAG = "XMLResponse";

	private String mResponseData;

	private boolean mIsErrorResponse = false;
	private String mErrorMessage = null;
	private int mErrorStatus = -1;

	public XMLResponse(String responseData, Class<?> responseClazz) {
		responseData = sanitizeXML(responseData);
		log(Utilities.prettifyXML(responseData, 4));
		mResponseData = responseData;

		ErrorResponse error = null;
		String errorMessage = null;
		int errorStatus = -1;

		try {
			error = new Persister().read(ErrorResponse.class, mResponseData);
			if (error != null) {
				errorMessage = error.getMessage();
				errorStatus = error.getStatus();
			}

		} catch (Exception e) {
			if (e != null) {
				Log.e(TAG, "Error checking for error response: " + e.toString());
			}
		}

		// Either a non-empty message or a status of 1 or more marks an error; a parse failure
		// leaves both at their defaults, so the body counts as ordinary data.
		if (!TextUtils.isEmpty(errorMessage) || errorStatus >= 1) {
			mIsErrorResponse = true;
			mErrorMessage = errorMessage;
			mErrorStatus = errorStatus;
		}
	}

	private void log(String message) {
		Log.i(TAG, "XML response");
		if (!LOGING_ENABLED || message == null)
			return;

		String[] lines = message.split("\\n");
		for (String line : lines)
			Log.i(TAG, line);

	}

	public static String sanitizeXML(String responseData) {
		responseData = responseData.replaceAll("&", "&amp;");
		// Drops empty elements without attributes in one pass, e.g. <a><b/><c> </c><d>x</d></a>
		// becomes <a><d>x</d></a>; an element emptied by this pass, as in <a><b/></a>, is kept.
		responseData = responseData.replaceAll("<(\\w+)(?:/>|>\\s*</\\1>)", "");
		return responseData;
	}

	public boolean isErrorResponse() {
		return mIsErrorResponse;
	}

	public String getData() {
		return mResponseData;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public int getErrorStatus() {
		return mErrorStatus;
	}
}
