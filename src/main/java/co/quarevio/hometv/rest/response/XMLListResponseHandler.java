/*
 * Parses a successful XML body into the list carried by a Response class and reports the result
 * through one of three callbacks. Each onSuccess overload starts a background task on the executor
 * inherited from RecyclingResponseHandler. That task sanitizes and error-checks the body via
 * XMLResponse, deserializes it with Simple XML, and returns a tag naming the outcome. The task's
 * post-execute step, which AsyncTask runs on the main thread, maps that tag to onSuccessWithData,
 * onSuccessWithError or onFailure.
 */
package co.quarevio.hometv.rest.response;

import android.os.AsyncTask;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public abstract class XMLListResponseHandler<T> extends RecyclingResponseHandler {

	protected static final String TAG = "RestClient";

	private Serializer mXMLDeserializer;
	/**
	 * Must name a class implementing Response<T>; the constructors' cast is unchecked at runtime
	 * because of erasure.
	 */
	private Class<? extends Response<T>> mResponseClazz;

	/**
	 * Leaves the request maker and arguments null, so resendRequest returns false until they are
	 * set.
	 */
	public XMLListResponseHandler(Class<?> responseClazz) {
		super(null, null);
		mXMLDeserializer = new Persister();
		mResponseClazz = (Class<? extends Response<T>>) responseClazz;
	}

	public XMLListResponseHandler(Method requestMaker, List<Object> args, Class<?> responseClazz) {
		super(requestMaker, args);
		mXMLDeserializer = new Persister();
		mResponseClazz = (Class<? extends Response<T>>) responseClazz;
	}

	public abstract void onSuccessWithData(List<T> data);

	public abstract void onSuccessWithError(String errorMessage);

	@Override
	public abstract void onFailure(Throwable error, String content);

	/**
	 * Logs the message and passes it to onFailure as both the throwable's text and the content.
	 */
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
			Log.d("Error testing", "XML response" + response.toString());
			onSuccessWithError(response.getErrorMessage());
			return;
		}

		Response<T> responseData = null;
		try {
			responseData = mXMLDeserializer.read(mResponseClazz, response.getData());
		} catch (Exception e) {
			reportFailure("Error deserializating XML response: " + e);
			return;
		}

		List<T> list = null;

		if (responseData == null || (list = responseData.getData()) == null) {
			reportFailure("Response is empty!");
			return;
		}

		onSuccessWithData(list);
	}

	@Override
	public void onSuccess(String content) {
		Log.d("TestingAsync", "preasync");

		// Fields of the anonymous task carry the parsed objects and any exception from
		// doInBackground to onPostExecute, which reads them after the background step finishes.
		new AsyncTask<String, String, String>() {
			String response;
			XMLResponse xmlResponse;
			Exception ex;
			List<T> responseData;

			@Override
			protected String doInBackground(String... params) {
				response = params[0];

				// Null or zero-length bodies end here with the same tag used when the parsed list
				// is null.
				if (response == null || response.length() <= 0) {
					return "responseIsEmpty";
				}
				xmlResponse = new XMLResponse(response, mResponseClazz);

				if (xmlResponse.isErrorResponse()) {
					return "successWithError";
				}

				Response<T> parsed;
				try {
					parsed = mXMLDeserializer.read(mResponseClazz, xmlResponse.getData());

				} catch (Exception e) {
					ex = e;
					return "errorDeserialize";
				}
				// Assigns the list while testing it, so the null check and the success callback
				// use the result of one getData call.
				if (parsed == null || (responseData = parsed.getData()) == null) {
					return "responseIsEmpty";
				}

				return null;
			}

			// Dispatches by tag: null means success with the list, and the other tags route to the
			// error or failure callbacks.
			protected void onPostExecute(String result) {
				Log.d("TestingAsync", "on post");
				if (result == null) {
					onSuccessWithData(responseData);
				} else if ("responseIsEmpty".equals(result)) {
					reportFailure("Response is empty!");
				} else if ("successWithError".equals(result)) {
					onSuccessWithError(xmlResponse.getErrorMessage());
				} else if ("errorDeserialize".equals(result)) {
					reportFailure("Error deserializating XML response: " + ex);
				}
			}
		}.executeOnExecutor(executor, content);
	}

	@Override
	public void onSuccess(int statusCode, String content) {
		// Ignores the status code and repeats the parsing done by the single-argument overload.
		Log.d("TestingAsync", "preasync");

		new AsyncTask<String, String, String>() {
			String response;
			XMLResponse xmlResponse;
			Exception ex;
			List<T> responseData;

			@Override
			protected String doInBackground(String... params) {
				response = params[0];
				Log.d("ASYNC_TEST", String.valueOf(response));
				if (response == null || response.length() <= 0) {
					return "responseIsEmpty";
				}
				xmlResponse = new XMLResponse(response, mResponseClazz);

				if (xmlResponse.isErrorResponse()) {
					return "successWithError";
				}

				Response<T> parsed;
				try {
					parsed = mXMLDeserializer.read(mResponseClazz, xmlResponse.getData());

				} catch (Exception e) {
					ex = e;
					return "errorDeserialize";
				}
				if (parsed == null || (responseData = parsed.getData()) == null) {
					return "responseIsEmpty";
				}

				return null;
			}

			protected void onPostExecute(String result) {
				Log.d("TestingAsync", "on post");
				if (result == null) {
					onSuccessWithData(responseData);
				} else if ("responseIsEmpty".equals(result)) {
					reportFailure("Response is empty!");
				} else if ("successWithError".equals(result)) {
					onSuccessWithError(xmlResponse.getErrorMessage());
				} else if ("errorDeserialize".equals(result)) {
					reportFailure("Error deserializating XML response: " + ex);
				}
			}
		}.executeOnExecutor(executor, content);
	}
}
