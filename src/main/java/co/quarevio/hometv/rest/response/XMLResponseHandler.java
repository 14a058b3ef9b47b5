/*
 * Parses a successful XML body into one object of a given class and reports it through subclass
 * callbacks. Each onSuccess overload runs the parse on the executor inherited from
 * RecyclingResponseHandler. XMLResponse sanitizes the body and detects error responses, and Simple
 * XML then reads the cleaned text. A tag string tells the post-execute step whether to call
 * onSuccessWithData, onSuccessWithError with message and status, or onFailure.
 */
package co.quarevio.hometv.rest.response;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import co.quarevio.hometv.rest.xml.ErrorResponse;

import java.lang.reflect.Method;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public abstract class XMLResponseHandler<T> extends RecyclingResponseHandler {

	protected static final String TAG = "RestClient";

	private Serializer mXMLDeserializer;
	/**
	 * Class read by Persister; the constructors' cast is unchecked at runtime because of erasure.
	 */
	private Class<T> mResponseClazz;

	public XMLResponseHandler(Class<?> responseClazz) {
		super(null, null);
		mXMLDeserializer = new Persister();
		mResponseClazz = (Class<T>) responseClazz;
	}

	public XMLResponseHandler(Method requestMaker, List<Object> args, Class<?> responseClazz) {
		super(requestMaker, args);
		mXMLDeserializer = new Persister();
		mResponseClazz = (Class<T>) responseClazz;
	}

	public abstract void onSuccessWithData(T data);

	/**
	 * Receives what XMLResponse found for an error body; since either a message or a status of 1
	 * or more marks an error, the other may be empty.
	 */
	public abstract void onSuccessWithError(String message, int status);

	private void reportFailure(String message) {
		Log.e(TAG, message);
		onFailure(new Throwable(message), message);
	}

	private void handleResponse(String responseDataXML) {
		if (responseDataXML == null || responseDataXML.length() <= 0) {
			reportFailure("Response is empty");
			return;
		}

		XMLResponse response = new XMLResponse(responseDataXML, mResponseClazz);

		if (response.isErrorResponse()) {
			onSuccessWithError(response.getErrorMessage(), response.getErrorStatus());
			return;
		}

		T responseData = null;
		try {
			responseData = mXMLDeserializer.read(mResponseClazz, response.getData());
		} catch (Exception e) {
			reportFailure("Error deserializating XML response: " + e);
			return;
		}

		if (responseData == null) {
			reportFailure("Response is empty!");
			return;
		}

		onSuccessWithData(responseData);
	}

	/**
	 * Calls the inherited handler before logging, so the base class's failure handling still runs.
	 */
	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		Log.d("error", "error");
	}

	/**
	 * Returns false only when the body parses as ErrorResponse with both a non-empty message and a
	 * status of 1 or more, after calling onSuccessWithError; otherwise it returns true, e.g.
	 * message "Not found" with status 0 returns true and calls nothing.
	 */
	public boolean failureHasNoMessage(String responseData) {
		String errorMessage = null;
		int errorStatus = 0;

		try {
			ErrorResponse error = new Persister().read(ErrorResponse.class, responseData);
			errorMessage = error.getMessage();
			errorStatus = error.getStatus();
		} catch (Exception e) {
			Log.e(TAG, "Error checking for error response: " + e.toString());
			return true;
		}

		if (!TextUtils.isEmpty(errorMessage) && errorStatus >= 1) {
			onSuccessWithError(errorMessage, errorStatus);
			return false;
		}

		return true;
	}

	@Override
	public void onSuccess(String content) {
		// Task fields hand the parsed object, the XMLResponse and any exception from the
		// background step to onPostExecute.
		new AsyncTask<String, String, String>() {
			String response;
			XMLResponse xmlResponse;
			Exception ex;
			T responseData;

			@Override
			protected String doInBackground(String... params) {
				response = params[0];

				if (response == null || response.length() <= 0) {
					return "responseIsEmpty";
				}
				xmlResponse = new XMLResponse(response, mResponseClazz);

				if (xmlResponse.isErrorResponse()) {
					return "successWithError";
				}

				try {
					responseData = mXMLDeserializer.read(mResponseClazz, xmlResponse.getData());

				} catch (Exception e) {
					ex = e;
					return "errorDeserialize";
				}

				// A null read result is reported the same way as an empty body.
				if (responseData == null) {
					return "responseIsEmpty";
				}
				return null;
			}

			// Runs after doInBackground and maps its tag to a callback; null is the only success
			// tag.
			protected void onPostExecute(String result) {
				if (result == null) {
					onSuccessWithData(responseData);
				} else if ("responseIsEmpty".equals(result)) {
					reportFailure("Response is empty!");
				} else if ("successWithError".equals(result)) {
					onSuccessWithError(xmlResponse.getErrorMessage(), xmlResponse.getErrorStatus());
				} else if ("errorDeserialize".equals(result)) {
					reportFailure("Error deserializating XML response: " + ex);
				}
			}
		}.executeOnExecutor(executor, content);
	}

	@Override
	public void onSuccess(int statusCode, String content) {
		// Ignores the status code and does the same parsing as the single-argument overload.
		new AsyncTask<String, String, String>() {
			String response;
			XMLResponse xmlResponse;
			Exception ex;
			T responseData;

			@Override
			protected String doInBackground(String... params) {
				response = params[0];

				if (response == null || response.length() <= 0) {
					return "responseIsEmpty";
				}
				xmlResponse = new XMLResponse(response, mResponseClazz);

				if (xmlResponse.isErrorResponse()) {
					return "successWithError";
				}

				try {
					responseData = mXMLDeserializer.read(mResponseClazz, xmlResponse.getData());

				} catch (Exception e) {
					ex = e;
					return "errorDeserialize";
				}

				if (responseData == null) {
					return "responseIsEmpty";
				}
				return null;
			}

			protected void onPostExecute(String result) {
				if (result == null) {
					onSuccessWithData(responseData);
				} else if ("responseIsEmpty".equals(result)) {
					reportFailure("Response is empty!");
				} else if ("successWithError".equals(result)) {
					onSuccessWithError(xmlResponse.getErrorMessage(), xmlResponse.getErrorStatus());
				} else if ("errorDeserialize".equals(result)) {
					reportFailure("Error deserializating XML response: " + ex);
				}
			}
		}.executeOnExecutor(executor, content);

	}

}
