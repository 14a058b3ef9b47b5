/*
 * AsyncHttpClient set up with a caller-chosen retry count, a 1500 ms retry interval and a
 * 20-second timeout.
 */
package co.quarevio.hometv.vod.Services;

import com.loopj.android.http.AsyncHttpClient;

public class RestClient extends AsyncHttpClient {

    protected String mBaseUrl;

    public RestClient(String baseUrl, int retries) {
        mBaseUrl = baseUrl;
        setMaxRetriesAndTimeout(retries, 1500);
        setTimeout(20000);
    }

}
