/*
 * Records async HTTP results into a shared Value holder so the last good response stays readable
 * after a request ends. Both callbacks wrap their arguments in ResponseData and pass it through
 * updateResponseData before the parent handler runs.
 */
package co.quarevio.hometv.cache;

import co.quarevio.hometv.utilities.Value;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class CachingHttpResponseHandler extends AsyncHttpResponseHandler {

    private Value<ResponseData> responseData;

    private CachingHttpResponseHandler(Value<ResponseData> response) {
        responseData = response;
    }

    public static CachingHttpResponseHandler cacheIn( Value<ResponseData> cachedResponse ) {
        return new CachingHttpResponseHandler( cachedResponse );
    }

    public static boolean updateResponseData(Value<ResponseData> cachedResponse, ResponseData response) {
        if(!response.isValid()) {
            return false;
        }
        cachedResponse.set(response);
        return true;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        updateResponseData(responseData, new ResponseData(statusCode, headers, content));
        super.onSuccess(statusCode, headers, content);
    }

    @Override
    public void onFailure(Throwable error, String content) {
        // A failure builds an error-carrying ResponseData, which isValid rejects, so the holder
        // keeps its previous response.
        updateResponseData(responseData, new ResponseData(error, content));
        super.onFailure(error, content);
    }
}
