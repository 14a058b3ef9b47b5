/*
 * Wraps one AsyncHttpClient to send SPECTAR requests asynchronously. Results go to the caller's
 * loopj handlers, and the methods return before any response arrives. POST and PUT bodies are
 * objects serialized to UTF-8 XML with Simple XML's Persister. Overloads choose between appending
 * a postfix to the base URL and using an absolute URL. RequestParams are never sent as a query
 * string; getUrlWithSlashedParams turns them into key/value path segments.
 */
package co.quarevio.hometv.rest;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.StreamResponseHandler;

import java.io.StringWriter;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

class RestClient
{
    protected static final String TAG = "RestClient";

    /**
     * Passed only with the XML POST and PUT requests; other verbs are sent without a context.
     */
    protected Context                     mContext;
    private AsyncHttpClient               mClient;
    private Serializer                    mXMLSerializer;
    protected String                      mBaseUrl;

    public RestClient(Context context, String baseUrl, int numRetries)
    {
        mXMLSerializer = new Persister();
        mClient = new AsyncHttpClient();

        mContext = context;
        mBaseUrl = baseUrl;

        // The second argument is loopj's pause between retries, 1500 ms here; setMaxRetries reuses
        // the same value.
        mClient.setMaxRetriesAndTimeout(numRetries, 1500);
    }

    public AsyncHttpClient getAsyncClient()
    {
        return mClient;
    }

    /**
     * The new client does not get the constructor's retry setting, so it runs with library
     * defaults until setMaxRetries is called. Callers still holding the result of getAsyncClient
     * keep the old instance.
     */
    public void reinitClient()
    {
        this.mClient = new AsyncHttpClient();
    }

    public String getAPIUrl()
    {
        // Removes every occurrence of "client_api.php", so "host/api/client_api.php" becomes
        // "host/api/".
        return mBaseUrl.replace("client_api.php", "");
    }

    private String getCompleteUrl(String postfix)
    {
        // Plain concatenation with no separator added, so either the base URL or the postfix must
        // supply the slash.
        return mBaseUrl + postfix;
    }

    /**
     * Serialization happens before the verb is checked. A serialization error returns false and
     * sends nothing. Any verb other than POST or PUT also returns false and sends nothing. A true
     * result means only that the request was handed to the client.
     */
    private <T> boolean xmlRestRequest(int requestType, String url, T data, AsyncHttpResponseHandler responseHandler)
    {
        final StringWriter writer = new StringWriter();
        StringEntity xmlEntity;

        try
        {
            mXMLSerializer.write(data, writer);
            xmlEntity = new StringEntity(writer.toString(), "UTF-8");
        }
        catch (Exception e)
        {
            Log.e(TAG, "Error creating REST http request: " + e.toString());
            return false;
        }

        switch (requestType)
        {
            case RestMethod.POST:
                Log.d(TAG,"HTTP POST " + url);
                // Logs the full serialized XML body at debug level.
                Log.d(TAG, writer.toString());
                mClient.post(mContext, url, xmlEntity, "application/xml; charset=UTF-8", responseHandler);
                return true;
            case RestMethod.PUT:
                Log.d(TAG,"HTTP PUT " + url);
                Log.d(TAG, writer.toString());
                mClient.put(mContext, url, xmlEntity, "application/xml; charset=UTF-8", responseHandler);
                return true;
            default:
                return false;
        }
    }

    public void setMaxRetries(int numRetries)
    {
        mClient.setMaxRetriesAndTimeout(numRetries, 1500);
    }

    //region <Download stream>
    public void download(String url, StreamResponseHandler responseHandler)
    {
        mClient.get(url, responseHandler);
    }
    //endregion

    //region <HEAD>
    public void head(String url, AsyncHttpResponseHandler responseHandler)
    {
        mClient.head(url, responseHandler);
    }
    //endregion

    //region <POST>
    public <T> boolean post(String postfix, T data, AsyncHttpResponseHandler responseHandler)
    {
        return xmlRestRequest(RestMethod.POST, getCompleteUrl(postfix), data, responseHandler);
    }

    /**
     * With absoluteUrl false, url is treated as a postfix and resolved against mBaseUrl.
     */
    public <T> boolean post(String url, T data, AsyncHttpResponseHandler responseHandler, boolean absoluteUrl)
    {
        return (absoluteUrl) ? xmlRestRequest(RestMethod.POST, url, data, responseHandler) :
                               post(url, data, responseHandler);
    }

    public <T> boolean post(String postfix, RequestParams requestParams, T data, AsyncHttpResponseHandler responseHandler)
    {
        return xmlRestRequest(RestMethod.POST, getUrlWithSlashedParams(getCompleteUrl(postfix), requestParams), data, responseHandler);
    }

    public <T> boolean post(String url, RequestParams requestParams, T data, AsyncHttpResponseHandler responseHandler, boolean absoluteUrl)
    {
        return (absoluteUrl) ? xmlRestRequest(RestMethod.POST, getUrlWithSlashedParams(url, requestParams), data, responseHandler) :
                               post(url, requestParams, data, responseHandler);
    }

    /**
     * Only path segments built from requestParams are sent, with no body; the type parameter T is
     * not used.
     */
    public <T> void post(String postfix, RequestParams requestParams, AsyncHttpResponseHandler responseHandler)
    {
        String url = getUrlWithSlashedParams(getCompleteUrl(postfix), requestParams);
        mClient.post(url, responseHandler);
    }

    /**
     * Both branches post the same way; they differ only in whether mBaseUrl is prepended.
     */
    public <T> void post(String url, RequestParams requestParams, AsyncHttpResponseHandler responseHandler, boolean absoluteUrl)
    {
        if (!absoluteUrl)
        {
            String urlWithParams = getUrlWithSlashedParams(getCompleteUrl(url), requestParams);
            mClient.post(urlWithParams, responseHandler);
        }
        else
        {
            String urlWithParams = getUrlWithSlashedParams(url, requestParams);

            mClient.post(urlWithParams, responseHandler);
        }
    }
    //endregion

    //region <PUT>
    public <T> boolean put(String postfix, T data, AsyncHttpResponseHandler responseHandler)
    {
        return xmlRestRequest(RestMethod.PUT, getCompleteUrl(postfix), data, responseHandler);
    }

    public <T> boolean put(String url, T data, AsyncHttpResponseHandler responseHandler, boolean absoluteUrl)
    {
        return (absoluteUrl) ? xmlRestRequest(RestMethod.PUT, url, data, responseHandler) :
                               put(url, data, responseHandler);
    }

    public <T> boolean put(String postfix, RequestParams requestParams, T data, AsyncHttpResponseHandler responseHandler)
    {
        return xmlRestRequest(RestMethod.PUT, getUrlWithSlashedParams(getCompleteUrl(postfix), requestParams), data, responseHandler);
    }

    public <T> boolean put(String url, RequestParams requestParams, T data, AsyncHttpResponseHandler responseHandler, boolean absoluteUrl)
    {
        return (absoluteUrl) ? xmlRestRequest(RestMethod.PUT, getUrlWithSlashedParams(url, requestParams), data, responseHandler) :
                               put(url, requestParams, data, responseHandler);
    }
    //endregion

    //region <DELETE>
    public <T> void delete(String postfix, RequestParams requestParams, AsyncHttpResponseHandler responseHandler)
    {
        String url = getUrlWithSlashedParams(getCompleteUrl(postfix), requestParams);
        mClient.delete(url, responseHandler);
    }

    /**
     * With absoluteUrl false, delegates to the postfix overload above.
     */
    public <T> void delete(String url, RequestParams requestParams, AsyncHttpResponseHandler responseHandler, boolean absoluteUrl)
    {
        if (absoluteUrl)
        {
            String urlWithParams = getUrlWithSlashedParams(url, requestParams);
            mClient.delete(urlWithParams, responseHandler);
        }
        else
            delete(url, requestParams, responseHandler);
    }
    //endregion

    //region <GET>
    public <T> void get(String url, AsyncHttpResponseHandler responseHandler)
    {
        // Sends url unchanged: no base URL is prepended, no parameters are added and nothing is
        // logged.
        mClient.get(url, responseHandler);
    }

    public <T> void get(String postfix, RequestParams requestParams, AsyncHttpResponseHandler responseHandler)
    {
        String url = getCompleteUrl(postfix);
        Log.d(TAG,"HTTP GET " + url);

        mClient.get(getUrlWithSlashedParams(url, requestParams), responseHandler);
    }

    /**
     * Same as the absoluteUrl overload below, with the flag moved to the first position.
     */
    public <T> void get(boolean isUrl, String postfix, RequestParams requestParams, AsyncHttpResponseHandler responseHandler)
    {
        String url = (isUrl) ? postfix : getCompleteUrl(postfix);
        Log.d(TAG,"HTTP GET " + url);

        mClient.get(getUrlWithSlashedParams(url, requestParams), responseHandler);
    }

    public <T> void get(String url, RequestParams requestParams, AsyncHttpResponseHandler responseHandler, boolean absoluteUrl)
    {
        if (!absoluteUrl)
            url = getCompleteUrl(url);

        Log.d(TAG,"HTTP GET " + url);
        mClient.get(getUrlWithSlashedParams(url, requestParams), responseHandler);
    }

    public <T> void get(String url, RequestParams requestParams, AsyncHttpResponseHandler responseHandler, boolean absoluteUrl, boolean volatileChannels)
    {
        // Either flag being true keeps url as given, so volatileChannels alone also skips the base
        // URL.
        if (!volatileChannels && !absoluteUrl)
            url = getCompleteUrl(url);

        Log.d(TAG, "HTTP GET " + url);
        mClient.get(getUrlWithSlashedParams(url, requestParams), responseHandler);
    }
    //endregion

    private String getUrlWithSlashedParams(String baseUrl, RequestParams params)
    {
        // With null params the URL is returned untouched, without the trailing-slash step.
        if (params == null) return baseUrl;

        // Ensures a slash before the first segment, e.g. "x/list" becomes "x/list/".
        baseUrl = (!baseUrl.endsWith("/")) ? baseUrl + "/" : baseUrl;
        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        List<BasicNameValuePair> paramList = params.getParamsList();
        for (BasicNameValuePair p : paramList)
        {
            String key = p.getName();
            String value = p.getValue();

            // Pairs whose value is the text "null" or "0" are dropped, so a real zero can't be
            // sent this way. Keys and values are appended without URL encoding.
            if (!"null".equals(value) && !"0".equals(value))
            {
                urlBuilder.append(key);
                urlBuilder.append("/");
                urlBuilder.append(value);
                urlBuilder.append("/");
            }
        }
        baseUrl = urlBuilder.toString();
        // Cuts the final character. {id=5, page=0} on "x/list" gives "x/list/id/5/" and then
        // "x/list/id/5". With nothing kept, the added slash is removed, and a base that already
        // ended in "/" loses that slash: "x/" becomes "x".
        return baseUrl.substring(0, baseUrl.length() - 1);
    }
}
