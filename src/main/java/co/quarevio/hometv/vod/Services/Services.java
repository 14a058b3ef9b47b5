/*
 * Static entry points for the video-on-demand catalog, purchase and rating endpoints. Each call
 * builds a URL, usually passes it through AppData.parseUrl, and issues it on the one shared
 * RestClient, mostly wrapping the caller's handler in JSONHttpResponseMiddleware. Catalog URLs
 * come from AppData base URLs. Purchase and rating URLs are looked up by name in the resource
 * lists held by IdentifyResponse.modules, which must be populated before those calls. The lazily
 * built Gson uses the shared Exclude strategy in both directions.
 */
package co.quarevio.hometv.vod.Services;

import android.content.Context;
import android.util.Log;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.xml.IdentifyResponse;
import co.quarevio.hometv.rest.xml.resource;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class Services {
    public static final String TAG = "JSONmiddleware";

    public enum type {
        ;
    }

    //The URL for the Catalog
    private static final String BASE_URL = "http://catalog.vodservice.example/";
    /**
     * Created once at class initialization with the URL from getBaseUrl and 3 retries; every
     * request in this class goes through it.
     */
    protected static RestClient mRestClient = new RestClient(getBaseUrl(), 3);
    private static Gson gson;

    public static Gson getGson() {
        // Built on first use and then reused, so every caller shares one Gson with the same
        // exclusion rules.
        if (gson == null) {
            gson = new GsonBuilder()
                    .addDeserializationExclusionStrategy(exclude)
                    .addSerializationExclusionStrategy(exclude)
                    .create();
        }
        return gson;
    }

    private static Exclude exclude = new Exclude();

    /* Skips every field that has no @SerializedName annotation */
    static class Exclude implements ExclusionStrategy {
        @Override
        public boolean shouldSkipField(FieldAttributes fa) {

            SerializedName gsonAnnotation = fa.getAnnotation(SerializedName.class);
            boolean matchName = gsonAnnotation != null;

            return !matchName;
        }

        /**
         * No class is skipped as a whole, so filtering happens field by field.
         */
        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }

    }

    public static String getBaseUrl() {
        return SpectarRestClient.getProductionApiUrl();
    }

    /* Return the list of categories */
    public static void getCategories(JsonHttpResponseHandler handler) {
        // With no structure base URL, the caller's own handler is failed at once with a null
        // throwable. No request is made and the middleware is not involved.
        if (AppData.getVodStructureBaseUrl() == null) {
            handler.onFailure(null, "Error loading data.");
            return;
        }
        Log.d("URL_TEST", "CATEGORIES: " + AppData.getVodStructureBaseUrl());

        mRestClient.get(AppData.getVodStructureBaseUrl(), new JSONHttpResponseMiddleware(handler));
    }

    /* Get a specific category by its ID. */

    public static void getCategoryByID(int id, JsonHttpResponseHandler handler) {
        if (AppData.getVodSearchBaseUrl() == null) {
            handler.onFailure(null, "Error loading data.");
            return;
        }

        // For example, id 12 requests the search base URL followed by "/category_id/12".
        mRestClient.get(AppData.getVodSearchBaseUrl() + "/category_id/" + id, new JSONHttpResponseMiddleware(handler));
    }

    /*
    Get details of specific category by url
     */

    public static void getCategoryByUrl(String url, JsonHttpResponseHandler handler) {
        // The URL goes through AppData.parseUrl with no null check here, unlike the ID-based
        // lookups.
        mRestClient.get(AppData.parseUrl(url), new JSONHttpResponseMiddleware(handler));
    }


    /* Get details of specific video by its ID
    */

    public static void getVideoByID(int videoID, JsonHttpResponseHandler handler) {
        Log.e(TAG, "getVideoByID id:" + videoID + " VOD search base URL: " + AppData.getVodSearchBaseUrl());
        if (AppData.getVodSearchBaseUrl() == null) {
            handler.onFailure(null, "Error loading data.");
            return;
        }
        // For example, videoID 7 requests the search base URL followed by "/video_id/7".
        mRestClient.get(AppData.getVodSearchBaseUrl() + "/video_id/" + videoID, new JSONHttpResponseMiddleware(handler));
    }

    /*
    Get details of specific video by URL
     */

    public static void getVideoByUrl(String url, JsonHttpResponseHandler handler) {
        mRestClient.get(AppData.parseUrl(url), new JSONHttpResponseMiddleware(handler));
    }

    /*
    GET details about specific title
     */
    public static void getVODByUrl(String url, JsonHttpResponseHandler handler){
        mRestClient.get(AppData.parseUrl(url),new JSONHttpResponseMiddleware(handler));
    }

    /**
     * Despite its parameter, this behaves exactly like getVODByUrl: the argument is parsed and
     * fetched as a URL.
     */
    public static void getVODByTitle(String url, JsonHttpResponseHandler handler){
        mRestClient.get(AppData.parseUrl(url),new JSONHttpResponseMiddleware(handler));
    }

    public static void getTransactions(JsonHttpResponseHandler handler) {
        String serviceActionPurchaseUrl = urlForServiceActionPurchase("transaction_log");
        // An empty string means the resource was not found, and the call returns without ever
        // invoking the handler.
        if (serviceActionPurchaseUrl.isEmpty()) {
            return;
        }

        // Here "/format/json" is appended after parseUrl. purchaseContent and
        // getPurchaseOptionsByVideoID append it before parseUrl instead.
        String url = AppData.parseUrl(serviceActionPurchaseUrl) + "/format/json";
        mRestClient.get(url, new JSONHttpResponseMiddleware(handler));
    }

    public static void getPurchasedList(JsonHttpResponseHandler handler) {
        String serviceActionPurchaseUrl = urlForServiceActionPurchase("list");
        if (serviceActionPurchaseUrl.isEmpty()) {
            return;
        }

        String url = AppData.parseUrl(serviceActionPurchaseUrl) + "/format/json";
        // If a brace is still present after parsing, nothing is requested and the handler gets no
        // callback.
        if (url.contains("{") || url.contains("}")) {
            return;
        }

        mRestClient.get(url, new JSONHttpResponseMiddleware(handler));
    }

    public static void getRatedList(JsonHttpResponseHandler handler) {
        String serviceActionRatingUrl = urlForServiceActionRating("list");
        if (serviceActionRatingUrl.isEmpty()) {
            return;
        }

        String url = AppData.parseUrl(serviceActionRatingUrl) + "/format/json";
        mRestClient.get(url, new JSONHttpResponseMiddleware(handler));
    }

    public static void purchaseContent(Context context, String offerCode, JsonHttpResponseHandler handler) {

        String serviceActionPurchaseUrl = urlForServiceActionPurchase("create");
        if (serviceActionPurchaseUrl.isEmpty()) {
            return;
        }

        String url = serviceActionPurchaseUrl + "/format/json";

        // JSONObject.quote escapes the code. For example, ABC gives
        // {"request":{"offer_code":"ABC"}}, and a null offerCode becomes the text "null".
        String json = "{\"request\":{\"offer_code\":" + JSONObject.quote(String.valueOf(offerCode)) + "}}";

        StringEntity entity;
        try {
            // If the entity cannot be built, the method returns silently with no callback.
            entity = new StringEntity(json, "UTF-8");
        } catch (Exception ignore) {
            return;
        }

        mRestClient.post(context, AppData.parseUrl(url), entity, "application/json;UTF-8", new JSONHttpResponseMiddleware(handler));
    }

    public static void getPurchaseOptionsByVideoID(int videoID, JsonHttpResponseHandler handler) {

        String serviceActionPurchaseUrl = urlForServiceActionPurchase("content_buy_options");
        if (serviceActionPurchaseUrl.isEmpty()) {
            return;
        }

        // For example, videoID 42 gives the resource URL followed by "/video_id/42/format/json"
        // before parsing.
        String url = serviceActionPurchaseUrl + "/video_id/" + videoID + "/format/json";
        Log.d("PURCHASE_VOD", AppData.parseUrl(url));
        mRestClient.get(AppData.parseUrl(url), new JSONHttpResponseMiddleware(handler));
    }

    public static void rateVideo(Context context, int rating, int videoId, AsyncHttpResponseHandler handler) {
        String serviceActionRatingUrl = urlForServiceActionRating("create");
        if (serviceActionRatingUrl.isEmpty()) {
            return;
        }

        String url = serviceActionRatingUrl + "/format/json";

        // Both numbers are sent as JSON strings. For example, rating 4 on video 9 gives
        // {"request":{"video_id":"9", "grade":"4"}}.
        String json = "{\"request\":{\"video_id\":\"" + videoId + "\", \"grade\":\"" + rating + "\"}}";

        StringEntity entity;
        try {
            entity = new StringEntity(json, "UTF-8");
        } catch (Exception ignore) {
            return;
        }

        // The handler is passed unwrapped, so any AsyncHttpResponseHandler is accepted and the
        // middleware's logging and forwarding do not apply.
        mRestClient.post(context, AppData.parseUrl(url), entity, "application/json;UTF-8", handler);
    }

    private static String getSessionIdAccessTokenParams() {
        return "/session_id/" + AppData.sessionId + "/access_token/" + AppData.accessToken;
    }

    private static void logParams(RequestParams params, String url) {
        Log.i(TAG, url + ": " + params.toString());
    }

    /**
     * Returns the value of the first resource whose name matches case-insensitively. It returns ""
     * when the list is null or nothing matches, and callers treat "" as a reason to skip the
     * request.
     */
    public static String urlForServiceActionPurchase(String resourceNameToSearchFor) {
        if (IdentifyResponse.modules.purchaseResources.resources == null) return "";

        for (resource resource : IdentifyResponse.modules.purchaseResources.resources) {
            if (resource.resourceName.equalsIgnoreCase(resourceNameToSearchFor)) {
                return resource.resourceValue;
            }
        }

        return "";
    }

    /**
     * Works the same way over the rating resources; callers again take "" to mean the request is
     * skipped.
     */
    public static String urlForServiceActionRating(String resourceNameToSearchFor) {
        if (IdentifyResponse.modules.vodRatingResources.resources == null) return "";

        for (resource resource : IdentifyResponse.modules.vodRatingResources.resources) {
            if (resource.resourceName.equalsIgnoreCase(resourceNameToSearchFor)) {
                return resource.resourceValue;
            }
        }

        return "";
    }
}
