/*
 * Sends one REST call by invoking a static request method, found by class and name, with stored
 * arguments and a response handler appended, or replays a cached response instead. Calls chain as
 * forAction, then withParams and withHandler, then optionally cachedBy, then execute. cachedBy
 * registers a copy of the request with SpectarDataService and keeps the cached-response holder it
 * returns. The copy shares the same method and argument holders, so arguments set afterwards are
 * seen by both.
 */
package co.quarevio.hometv.rest;

import android.util.Log;

import co.quarevio.hometv.cache.ResponseData;
import co.quarevio.hometv.cache.SpectarDataService;
import co.quarevio.hometv.rest.response.RecyclingResponseHandler;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.utilities.Value;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Chainable interface to streamline different type of REST requests to SPECTAR.
 */
public final class APIRequest
{
    private static final String TAG = "APIRequest";

    private String mURL;
    /**
     * Value holders rather than plain fields, so cachedBy can pass these same instances to the
     * registered copy.
     */
    private Value<Method> mRequestMaker = new Value<>();
    private Value<List<Object>> mRequestArgs = new Value<>();
    private RecyclingResponseHandler mResponseHandler;
    private AsyncHttpResponseHandler handleOnce;

    private SpectarDataService mCachingService;
    private Value<ResponseData> mCachedResponse;

    private APIRequest(Value<Method> requestMaker, Value<List<Object>> requestArgs, String url)
    {
        mRequestMaker = requestMaker;
        mRequestArgs = requestArgs;
        mURL = url;
        Log.d("URL_TEST", "BB " + mURL);
    }

    private APIRequest(Class<?> requestLibraryClass, String requestMethodName, String url)
    {
        mURL = url;
        mRequestMaker.set(Utilities.getStaticMethod(requestLibraryClass, requestMethodName));
    }

    public static APIRequest forAction(Class<?> requestLibraryClass, String requestMethodName, String url)
    {
        return new APIRequest(requestLibraryClass, requestMethodName, url);
    }

    /**
     * Takes precedence over mResponseHandler on both the cached and the network path in execute,
     * and nothing here clears it; unlike withHandler it returns nothing, so it cannot be chained.
     */
    public void setResponseHandler(AsyncHttpResponseHandler handleOnce)
    {
        this.handleOnce = handleOnce;
    }

    public APIRequest withHandler(RecyclingResponseHandler handler)
    {
        mResponseHandler = handler;
        return this;
    }

    public APIRequest withParams(Object... args)
    {
        // Replaces earlier arguments by setting the shared holder, so a copy registered earlier by
        // cachedBy sees them too.
        mRequestArgs.set(new ArrayList<>(Arrays.asList(args)));
        return this;
    }

    public APIRequest cachedBy(SpectarDataService dataService, int cachingMinutes)
    {
        if (dataService == null) return this;
        // Minutes become milliseconds in int arithmetic, e.g. 5 gives 5 * 60 * 1000 = 300000.
        mCachedResponse = (mCachingService = dataService).registerRequest(new APIRequest(mRequestMaker, mRequestArgs, mURL),
                cachingMinutes * 60 * 1000);
        return this;
    }

    @SuppressWarnings("unchecked")
    public boolean execute()
    {
        if (!Utilities.eachNotNull(mRequestMaker, mRequestArgs)) return false;
        // The cache path runs only after cachedBy got a non-null service and its holder currently
        // contains a response.
        if (mCachingService != null && mCachedResponse != null && !mCachedResponse.isNull())
        {
            ResponseData cachedData = mCachedResponse.get().deepClone();
            // Age in minutes, with the stored timestamp treated as seconds: now = 1000 s and
            // timestamp = 880 gives 120 / 60 = 2.00.
            float timeDiff = ((System.currentTimeMillis() / 1000 - cachedData.timestamp) / 60f);
            Log.d(TAG, "Request is responded from response cache. (delta = " + String.format("%.2f", timeDiff) + " min.)");

            final AsyncHttpResponseHandler handler = handleOnce != null ? handleOnce : mResponseHandler;
            if (handler == null)
                return true;
            // A stored response may hold a failure; isValid decides whether it is replayed through
            // onSuccess or onFailure.
            if (cachedData.isValid())
                handler.onSuccess(cachedData.statusCode, cachedData.headers, cachedData.content);
            else
                handler.onFailure(cachedData.error, cachedData.content);
            return true;
        }

        // The recycling handler gets the method and arguments even when handleOnce is the one that
        // will receive the response.
        if (mResponseHandler != null)
        {
            mResponseHandler.setRequestMaker(mRequestMaker.get());
            mResponseHandler.setRequestArgs(mRequestArgs.get());
        }

        // The handler is always the last argument, so the reflected method's final parameter must
        // accept it; if neither handler is set, null is passed.
        final List<Object> combinedArgs = new ArrayList<Object>()
        {{
                addAll(mRequestArgs.get());
                if (handleOnce != null)
                    add(handleOnce);
                else
                    add(mResponseHandler);
        }};

        try
        {
            // The target is null because the method is static. A true result means only that the
            // call started, and the response arrives through the handler. Any exception, including
            // one thrown inside the method, is logged and yields false.
            mRequestMaker.get().invoke(null, Utilities.spreadList(combinedArgs, Object.class));
            return true;
        }
        catch (Exception e)
        {
            Log.e(TAG, "Error while invoking request maker: " + e);
            return false;
        }
    }

    public String getUrl()
    {
        return mURL;
    }
}
