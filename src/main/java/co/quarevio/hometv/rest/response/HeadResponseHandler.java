/*
 * Turns a successful response into a name-to-value map of its headers and hands it, with the
 * status, to a subclass; the body is ignored.
 */
package co.quarevio.hometv.rest.response;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;

public abstract class HeadResponseHandler extends AsyncHttpResponseHandler {

	public abstract void onHeaders(HashMap<String, String> headers, int statusCode);
	
	@Override
	public abstract void onFailure(Throwable error, String content);

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseBody) {
		HashMap<String, String> headersMap = new HashMap<String, String>();
		
		for (int i = 0; i < headers.length; i++) {
			Header header = headers[i];
			// A repeated header name keeps only its last value.
			headersMap.put(header.getName(), header.getValue());
		}

		onHeaders(headersMap, statusCode);
	}

}
