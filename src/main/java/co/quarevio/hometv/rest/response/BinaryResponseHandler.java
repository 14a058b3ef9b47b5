/*
 * Adapts a stream response handler limited to zip content into two abstract callbacks, so
 * subclasses receive the body length and stream without the status code.
 */
package co.quarevio.hometv.rest.response;

import com.loopj.android.http.StreamResponseHandler;

import java.io.InputStream;

public abstract class BinaryResponseHandler {

	private static final String[] allowedTypes = { "application/zip" };
	private StreamResponseHandler mResponseHandler;

	public BinaryResponseHandler() {
		// Captured so the anonymous handler forwards to the subclass's callbacks rather than to
		// its own same-named methods.
		final BinaryResponseHandler owner = this;
		mResponseHandler = new StreamResponseHandler(allowedTypes) {

			@Override
			public void onFailure(Throwable error, String errorMessage) {
				owner.onFailure(error, errorMessage);
			}

			@Override
			public void onSuccess(int statusCode, long contentLength, InputStream stream) {
				owner.onSuccess(contentLength, stream);
			}
		};
	}

	public StreamResponseHandler getHandler() {
		return mResponseHandler;
	}

	public abstract void onSuccess(long length, InputStream stream);

	public abstract void onFailure(Throwable error, String content);

}
