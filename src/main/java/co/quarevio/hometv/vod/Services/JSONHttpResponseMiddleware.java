/*
 * Sits between the HTTP client and a caller's JsonHttpResponseHandler. Each callback is logged.
 * JSON-object successes and both overridden failure cases are passed on to the wrapped recipient,
 * and failures always reach it through onFailure(Throwable, String). When the recipient is null,
 * the forwarding overrides only log.
 */
package co.quarevio.hometv.vod.Services;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class JSONHttpResponseMiddleware extends JsonHttpResponseHandler {

    private static final String TAG = "JSONmiddleware";
    /**
     * May be null; the three forwarding overrides check it before passing anything on.
     */
    private JsonHttpResponseHandler mRecipient;

    public JSONHttpResponseMiddleware(JsonHttpResponseHandler handler) {
        super();
        mRecipient = handler;
    }

    @Override
    public void onFailure(Throwable e, JSONObject errorResponse) {
        Log.e(TAG, "onFailure");
        Log.e(TAG, errorResponse != null ? errorResponse.toString() : "", e);
        if (mRecipient == null) {
            return;
        }

        // The original throwable is replaced by a new one carrying only its message, or the
        // fallback text, and is routed through the string overload so the recipient is reached in
        // one place.
        String message = e.getMessage();
        if (message == null) {
            message = "Some error";
        }

        onFailure(new Throwable(message), "");
    }

    @Override
    public void onFailure(Throwable e, String response) {
        Log.e(TAG, "onFailure");
        if (mRecipient == null) {
            return;
        }

        Log.e(TAG, response, e);

        String message = e.getMessage();
        if (message == null) {
            message = "Some error";
        }

        // The recipient gets the message as the response text, not the raw body logged above.
        mRecipient.onFailure(e, message);
    }

    @Override
    public void onSuccess(JSONObject response) {
        Log.e(TAG, "onSuccess response: " + response);
        Log.d(TAG, response.toString());

        if (mRecipient == null) {
            return;
        }

        super.onSuccess(response);

        try {
            HashMap jsonResponse = Services.getGson().fromJson(response.toString(), HashMap.class);
            String stringJsonResponse = jsonResponse.toString();
        } catch (Exception ignored) {

        }
        mRecipient.onSuccess(response);
    }

    /**
     * Only logged and handed to the base class; the recipient is not called here.
     */
    @Override
    public void onSuccess(String response) {
        Log.e(TAG, "onSuccess content: " + response);
        super.onSuccess(response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        Log.e(TAG, "onSuccess status code: " + statusCode + " content: " + response + " headers: " + headers);
        super.onSuccess(statusCode, headers, response);
    }

}
