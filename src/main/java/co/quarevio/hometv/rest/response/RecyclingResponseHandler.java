package co.quarevio.hometv.rest.response;

import android.util.Log;

import co.quarevio.hometv.utilities.Utilities;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Keeps a static request method and its arguments so the request can be made again, with this
 * handler appended as the last argument.
 */
public class RecyclingResponseHandler extends AsyncHttpResponseHandler {

	private static final String TAG = "RecyclingResponseHandler";

	final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(10);
	/**
	 * Each handler instance gets its own pool. Ten core threads serve first, then ten queued tasks
	 * wait. Extra threads, up to 128, start only when the queue is full. Beyond that, execute
	 * throws RejectedExecutionException.
	 */
	final Executor executor = new ThreadPoolExecutor(10, 128, 1, TimeUnit.SECONDS, sPoolWorkQueue);

	private List<Object> requestArgs;
	private Method requestMaker;
	final public RecyclingResponseHandler handler;

	/**
	 * Constructor that accepts the request method and args for it to call
	 * at a later point in time.
	 */
	public RecyclingResponseHandler(Method requestMaker, List<Object> args) {
		this.requestMaker = requestMaker;
		requestArgs = args;
		// getArgsWithThis reads this field because inside its anonymous list, this refers to the
		// list.
		handler = this;
	}

	/**
	 * Method for setting up request method to call.
	 * 
	 * @param requestMaker
	 */
	public void setRequestMaker(Method requestMaker) {
		this.requestMaker = requestMaker;
	}

	/**
	 * Set up request args.
	 * 
	 * @param requestArgs
	 */
	public void setRequestArgs(List<Object> requestArgs) {
		this.requestArgs = requestArgs;
	}

	private List<Object> getArgsWithThis() {
		// Builds a fresh list on each call, so requestArgs is never changed. The handler always
		// comes last.
		return new ArrayList<Object>() {
			{
				addAll(requestArgs);
				add(handler);
			}
		};
	}

	/**
	 * Method that tries to resend original request by calling it via reflection.
	 * @return true if succeeded, false otherwise
	 */
	public boolean resendRequest() {
		// Returns false without trying, as after super(null, null) in the subclasses.
		if (requestMaker == null || requestArgs == null)
			return false;

		try {
			// The null target needs a static method whose parameters match the arguments plus this
			// handler. Any exception becomes false.
			requestMaker.invoke(null, Utilities.spreadList(getArgsWithThis(), Object.class));
		} catch (Exception e) {
			Log.e(TAG, "Error while resending original request: " + e);
			return false;
		}

		return true;
	}
}
