/*
 * Android service that polls registered API requests on a Handler and caches the latest valid
 * reply for each URL. Callers get a Value holder from registerRequest, which a
 * CachingHttpResponseHandler fills; a URL already registered returns its existing holder. The
 * running instance is exposed statically between onCreate and onDestroy, and deleteCache drops the
 * holders and cancels every pending poll.
 */
package co.quarevio.hometv.cache;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import co.quarevio.hometv.rest.APIRequest;
import co.quarevio.hometv.utilities.UniqueList;
import co.quarevio.hometv.utilities.Value;

import java.util.HashMap;
import java.util.Map;

public class SpectarDataService extends Service {

    private static final String TAG = "SpectarDataService";
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
     * is not running.
     */
    private static SpectarDataService self;
    private Handler handler = new Handler();
    private UniqueList<String> endpoints = new UniqueList<String>();
    private Map<String, Value<ResponseData>> responses = new HashMap<String, Value<ResponseData>>();

    public static SpectarDataService getInstance() {
        return self;
    }

    @Override
    public void onCreate() {
        self = this;
        Log.d(TAG, "(1) Service created");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        self = null;
        handler = null;
        Log.d(TAG, "(0) Service destroyed");
        super.onDestroy();
    }

    public Value<ResponseData> registerRequest(APIRequest req, final long repeatInterval) {

        final String url = req.getUrl();

        // A false result from add is treated as an earlier registration, so the repeatInterval
        // passed on a repeat call has no effect.
        if(!this.endpoints.add(url)) {
            Log.i(TAG, "Request for \"" + url + "\" is already registered");
            return this.responses.get(url);
        }

        final APIRequest request = req;
        Value<ResponseData> result = new Value<ResponseData>();

        this.responses.put( url, result );

        request.setResponseHandler( CachingHttpResponseHandler.cacheIn(result) );

        // The first run comes one second after registration, and each run then reposts itself
        // after repeatInterval milliseconds until onDestroy nulls the handler.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Executing background request: " + url);
                request.execute();
                if(SpectarDataService.this.handler != null) {
                    SpectarDataService.this.handler.postDelayed(this, repeatInterval);
                }
            }
        }, 1000);

        Log.i(TAG, "Request for \"" + url + "\" added to cache!");
        return result;
    }

    public void deleteCache() {
        this.responses.clear();
        this.endpoints.clear();
        if (this.handler != null) this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
