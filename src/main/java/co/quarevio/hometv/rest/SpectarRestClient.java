/*
 * Static client for the app's REST back end. init builds one Retrofit instance with a converter
 * factory that receives both Gson and Simple XML factories, and stores the ISpectarAPI service
 * that every nested group uses. Each nested static class covers one server area (favourite
 * channels, channels, reminders, user, device identification, error reports, VOD and the EPG
 * database file). Most methods enqueue an asynchronous call and turn the Retrofit response into
 * callbacks on a loopj-style handler, often casting it to a narrower XML or create-action type.
 * Several actions first look up their server path in the resource lists of
 * IdentifyResponse.modules, so that static data must be loaded before they run.
 */
package co.quarevio.hometv.rest;

import android.text.TextUtils;
import android.util.Log;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.rest.converters.MyConverterFactory;
import co.quarevio.hometv.rest.response.HeadResponseHandler;
import co.quarevio.hometv.rest.response.XMLListResponseHandler;
import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.BaseResponse;
import co.quarevio.hometv.rest.xml.ChannelList;
import co.quarevio.hometv.rest.xml.ErrorResponse;
import co.quarevio.hometv.rest.xml.FavoriteList;
import co.quarevio.hometv.rest.xml.IdentifyRequest;
import co.quarevio.hometv.rest.xml.IdentifyResponse;
import co.quarevio.hometv.rest.xml.LoginRequest;
import co.quarevio.hometv.rest.xml.LoginResponse;
import co.quarevio.hometv.rest.xml.MessageResponse;
import co.quarevio.hometv.rest.xml.ProfileResponse;
import co.quarevio.hometv.rest.xml.ReminderList;
import co.quarevio.hometv.rest.xml.UserUpdateRequest;
import co.quarevio.hometv.rest.xml.resource;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.Services.Services;
import co.quarevio.hometv.widget.CreateActionResponseHandler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Queue;

import junit.framework.Assert;

import okhttp3.Headers;
import okhttp3.HttpUrl;

import org.json.JSONObject;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Has no instance state; every member is static and the nested groups share retrofitClient and
 * apiService, which exist only after init has run.
 */
public final class SpectarRestClient {

    /**
     * Log tag used by init, the VOD group and the Database group; other groups log under their own
     * tags.
     */
    private final static String TAG = "SpectarRestClient";

    /**
     * Built by init. getImageProcessingUrl reads its base URL, so calling that method before init
     * throws NullPointerException.
     */
    private static Retrofit retrofitClient;
    /**
     * Generated ISpectarAPI implementation on which every nested group enqueues its calls; null
     * until init, so any request made before init fails with NullPointerException.
     */
    private static ISpectarAPI apiService;

    /**
     * Must run once before any other method here. Calling it again replaces both static fields,
     * and calls already enqueued keep the old instance.
     */
    public static void init() {
        // The flavor base URL with the script suffix becomes Retrofit's base; because it ends in
        // "client_api.php/", relative endpoint paths resolve beneath the script rather than
        // replacing it.
        HttpUrl clientAPIBaseUri = HttpUrl.get(URI.create(getProductionApiUrl()));
        Log.e(TAG, "init() clientAPIBaseUri:" + clientAPIBaseUri);
        // MyConverterFactory gets both the Gson and the Simple XML factories; the shown endpoints
        // return JsonElement in the VOD group and Simple XML annotated types elsewhere.
        retrofitClient = new Retrofit.Builder().baseUrl(clientAPIBaseUri)
            .addConverterFactory(new MyConverterFactory(GsonConverterFactory.create(), SimpleXmlConverterFactory.create())).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
        apiService = retrofitClient.create(ISpectarAPI.class);
    }

    /**
     * Appends the script name straight onto the flavor setting, so that setting must end with a
     * slash; a base ending in "/api/" gives ".../api/client_api.php/".
     */
    public static String getProductionApiUrl() {
        String baseUri = App.getFlavorSetting("client_api_base_url");
        // junit's assertNotNull throws AssertionFailedError when the flavor lacks the setting, so
        // a misconfigured build stops here instead of producing a URL that starts with "null".
        Assert.assertNotNull(baseUri);
        return baseUri + "client_api.php/";
    }

    /**
     * Same flavor setting as getProductionApiUrl but without the script suffix, for callers that
     * need the server root instead of the API entry point.
     */
    public static String getReallyBaseUrl() {
        String baseUri = App.getFlavorSetting("client_api_base_url");
        Assert.assertNotNull(baseUri);
        return baseUri;
    }

    /**
     * The Retrofit base already ends in "client_api.php/", so the result is that base followed by
     * "image/transform/".
     */
    public static String getImageProcessingUrl() {
        return retrofitClient.baseUrl().toString() + "image/transform/";
    }

    /**
     * Gives back a usable ErrorResponse in every case: a default holding the localized error label
     * and status "0" is prepared first, and only a successful parse replaces it. Any parse
     * exception is printed and the default is returned, so callers can read getMessage without a
     * null check.
     */
    private static ErrorResponse deserializeErrorFromXmlResponse(String responseXML) {
        final String lbl_error = L10N.getTarget("messages/lbl_error", "Greška");
        // A Persister built with the default constructor reads in strict mode, so an error body
        // with elements that ErrorResponse does not declare fails to parse and the default is
        // kept.
        Serializer xmlSerializer = new Persister();
        ErrorResponse errorResponse = new ErrorResponse();
        errorResponse.setErrorMessage(lbl_error);
        errorResponse.setErrorStatus("0");
        try {
            try {
                errorResponse = xmlSerializer.read(ErrorResponse.class, responseXML);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            return errorResponse;
        }
    }

    /**
     * Favourite-channel calls. list goes through apiService; create and delete resolve their
     * action path from the favourite-channel resources of the identify data.
     */
    public static class FavouriteChannel {
        private static final String baseUrl = "/favorite_channel";

        /**
         * Creates channel in favourite channel list.
         *
         * @param id        (required)
         * @param sessionId (required)
         * @param token     (required)
         */
        public static void create(@Required final long id, @Required String sessionId, @Required String token, AsyncHttpResponseHandler responseHandler) {
            // Local Simple XML type whose one element, channel_id, carries the channel id passed
            // to create.
            @Root
            class Request {
                @Element(name = "channel_id")
                private long id;

                public Request(long id) {
                    this.id = id;
                }
            }

            Request request = new Request(id);
            // An empty string from urlForServiceAction means the identify data lists no "create"
            // action, and the method returns at once without calling the handler.
            String url = urlForServiceAction("create");
            if (url.isEmpty()) return;
        }

        /**
         * Deletes channel from favourite channel list.
         *
         * @param id        (required)
         * @param sessionId (required)
         * @param token     (required)
         */
        public static void delete(@Required final long id, @Required String sessionId, @Required String token, AsyncHttpResponseHandler responseHandler) {
            // loopj request parameters with a single channel_id entry, the id written as a decimal
            // string.
            RequestParams requestParams = new RequestParams();
            String url = null;

            requestParams.put("channel_id", String.valueOf(id));

            // Returns without a callback when the favourite-channel resources list no "delete"
            // action.
            url = urlForServiceAction("delete");
            if (url.isEmpty()) return;
        }

        /**
         * responseHandler is declared as AsyncHttpResponseHandler, but both response branches cast
         * it to XMLListResponseHandler, so callers must pass that type or a ClassCastException is
         * thrown inside the callback.
         */
        public static void list(@Required String sessionId, @Required String token, final AsyncHttpResponseHandler responseHandler) {
            SpectarRestClient.apiService.favoriteChannelList(sessionId, token).enqueue(new Callback<FavoriteList>() {
                @Override
                public void onResponse(Call<FavoriteList> call, Response<FavoriteList> response) {
                    // A null handler is tolerated on the response path; onFailure below
                    // dereferences it without this check.
                    if (null == responseHandler) return;
                    // Any of three conditions counts as an error: an error body, no body, or a
                    // body whose data is null. When the body or data is missing but there is no
                    // error body, errorBody().string() throws NullPointerException and the catch
                    // reports the HTTP status message instead.
                    if ((response.errorBody() != null) || (response.body() == null) || (response.body().getData() == null)) {
                        try {
                            // string() reads and closes the OkHttp body, so the error body can be
                            // read only once per response.
                            ErrorResponse errorResponse = SpectarRestClient.deserializeErrorFromXmlResponse(response.errorBody().string());
                            ((XMLListResponseHandler) responseHandler).onSuccessWithError(errorResponse.getMessage());
                        } catch (Exception e) {
                            ((XMLListResponseHandler) responseHandler).onSuccessWithError(response.message());
                        }
                    } else {
                        ((XMLListResponseHandler) responseHandler).onSuccessWithData(response.body().getData());
                    }
                }

                @Override
                public void onFailure(Call<FavoriteList> call, Throwable t) {
                    responseHandler.onFailure(t, t.getMessage());
                }
            });
        }

        /**
         * Case-insensitive linear scan of the favourite-channel resources; with duplicate names
         * the first match wins, and "" is returned when none match. Throws NullPointerException if
         * IdentifyResponse.modules has not been set.
         */
        private static String urlForServiceAction(String name) {
            for (resource res : IdentifyResponse.modules.favoriteChannelResources.resources) {
                if (res.resourceName.equalsIgnoreCase(name)) {
                    return res.resourceValue;
                }
            }
            return "";
        }
    }

    /**
     * Channel list calls on apiService, plus an APIRequest factory and helpers that build or look
     * up action paths.
     */
    public static class Channel {
        private static final String baseUrl = "/channel";

        /**
         * Builds an APIRequest for the Channel group using the relative path from
         * urlForRestAction; for name "list" the logged and passed path is "/channel/list".
         */
        public static APIRequest action(String name) {
            Log.d("EPG_SERVICE", urlForRestAction(name));
            return APIRequest.forAction(Channel.class, name, urlForRestAction(name));
        }

        /**
         * Returns list of channels.
         *
         * @param filter    (optional)
         * @param offset    (optional)
         * @param count     (optional)
         * @param order     (optional)
         * @param sessionId (required)
         * @param token     (required)
         */
        public static void home(@Required String sessionId, @Required String token, String filter, long offset, int count, String order, final XMLListResponseHandler<co.quarevio.hometv.rest.xml.Channel> responseHandler) {
            // Sends only the session id and token to channelHome.
            SpectarRestClient.apiService.channelHome(sessionId, token).enqueue(new Callback<ChannelList>() {
                @Override
                public void onResponse(Call<ChannelList> call, Response<ChannelList> response) {
                    // Returns quietly for a null handler; onFailure below has no such check, so a
                    // null handler there would throw.
                    if (null == responseHandler) return;
                    // An error body takes precedence over any body. Its XML is parsed for a
                    // message, and if reading the body throws, the localized error label is
                    // reported instead.
                    if (response.errorBody() != null) {
                        String errorMsgToLocalize = "Greška";
                        try {
                            String err_msg = response.errorBody().string();
                            ErrorResponse errorResponse = SpectarRestClient.deserializeErrorFromXmlResponse(err_msg);
                            errorMsgToLocalize = errorResponse.getMessage();
                        } catch (Exception e) {
                            // Reached only when reading the error body fails, because
                            // deserializeErrorFromXmlResponse itself catches parse errors and
                            // returns its default.
                            errorMsgToLocalize = L10N.getTarget("messages/lbl_error", "Greška");
                            e.printStackTrace();
                        }
                        responseHandler.onSuccessWithError(errorMsgToLocalize);
                    } else if (null != response.body()) {
                        responseHandler.onSuccessWithData(response.body().getData());
                    }
                }

                @Override
                public void onFailure(Call<ChannelList> call, Throwable t) {
                    responseHandler.onFailure(t, t.getMessage());
                }
            });
        }

        /**
         * Returns list of channels.
         *
         * @param filter      (optional)
         * @param offset      (optional)
         * @param count       (optional)
         * @param order       (optional)
         * @param sessionId   (required)
         * @param accessToken (required)
         */
        public static void list(@Required String sessionId, @Required String accessToken, String filter, long offset, int count, String order, AsyncHttpResponseHandler responseHandler) {
            // The handler must be an XMLListResponseHandler for the success cast below and must be
            // non-null on both paths, since neither callback checks it.
            SpectarRestClient.apiService.channelList(sessionId, accessToken).enqueue(new Callback<ChannelList>() {
                @Override
                public void onResponse(Call<ChannelList> call, Response<ChannelList> response) {

                    // Unlike home, a missing body is reported through onFailure with a Throwable
                    // wrapping the raw error-body text, not through onSuccessWithError with a
                    // parsed message.
                    if (response.body() == null) {
                        String errorMsgToLocalize = getErrorMessageFromResponse(response);
                        responseHandler.onFailure(new Throwable(errorMsgToLocalize), errorMsgToLocalize);
                        return;
                    }
                    ((XMLListResponseHandler) responseHandler).onSuccessWithData(response.body().getData());
                }

                @Override
                public void onFailure(Call<ChannelList> call, Throwable t) {
                    responseHandler.onFailure(t, t.getMessage());
                }
            });
        }

        /**
         * Parse message from response.
         *
         * @param response  (required)
         */
        private static String getErrorMessageFromResponse(Response response) {
            String res;
            try {
                return response.errorBody().string();


            } catch (Exception e) {
                res = L10N.getTarget("messages/lbl_error", "Greška");
            }
            return res;
        }

        /**
         * Returns url for application action
         * @param action    (required)
         */
        private static String urlForRestAction(String action) {
            return baseUrl + "/" + action;
        }
            /**
            * Returns url for service action
            * @param action    (required)
            */
        private static String urlForServiceAction(String action) {
            for (resource r : IdentifyResponse.modules.channelResources.resources) {
                if (r.resourceName.equalsIgnoreCase(action))
                    return r.resourceValue;
            }
            return "";
        }
    }

    /**
     * Builds query parameters for the program-category list.
     */
    public static class EPGCategory {
        public static final String baseUrl = "/epg_program_category";

        /**
         * Returns list of categories.
         *
         * @param id          (optional)
         * @param name        (optional)
         * @param sessionId   (required)
         * @param accessToken (required)
         */
        public static void list(@Required final String sessionId, @Required final String accessToken, @Required final long id, @Required final String name, AsyncHttpResponseHandler responseHandler) {
            // The varargs RequestParams constructor takes alternating keys and values, so this
            // creates the session_id and access_token entries.
            RequestParams requestParams = new RequestParams("session_id", sessionId, "access_token", accessToken);
            // The id is written as a decimal string; a null name is passed on to RequestParams as
            // given.
            requestParams.put("id", String.valueOf(id));
            requestParams.put("name", name);
        }

        private static String urlForRestAction(String name) {
            return baseUrl + "/" + name;
        }
    }

    /**
     * Builds query parameters for the program-guide list.
     */
    public static class EPG {
        private static final String baseUrl = "/epg";

        /*
         * Returns list of programs.
         *
         * @param id           (optional)
         * @param channelID    (optional)
         * @param startDate     (optional)
         * @param endDate      (optional)
         * @param title        (optional)
         * @param subTitleName (optional)
         * @param isAdult      (optional)
         * @param offset       (optional)
         * @param sessionId    (required)
         * @param accessToken  (required)
         */
        public static void list(@Required final String sessionId, @Required final String accessToken, long id, long channelID, long startDate, long endDate, String title, String subTitleName, String isAdult, int offset, AsyncHttpResponseHandler responseHandler) {
            // Session id and access token become the first two parameters, using the alternating
            // key and value constructor.
            RequestParams requestParams = new RequestParams("session_id", sessionId, "access_token", accessToken);

            requestParams.put("id", String.valueOf(id));
            requestParams.put("channel_id", String.valueOf(channelID));
            // Timestamps are formatted by Utilities.getUTCTime with the pattern yyyyMMddHHmmss,
            // fourteen digits from year to second.
            requestParams.put("start", Utilities.getUTCTime(startDate, "yyyyMMddHHmmss"));
            requestParams.put("start", Utilities.getUTCTime(endDate, "yyyyMMddHHmmss"));
            requestParams.put("title", title);
            requestParams.put("subtitle", subTitleName);
            requestParams.put("category", isAdult);
            requestParams.put("date", String.valueOf(offset));
        }

        private static String urlForRestAction(String name) {
            return baseUrl + "/" + name;
        }
    }

    /**
     * Catch-up lookups; the action path comes from the catch-up resources of the identify data.
     */
    public static class Catchup {
        private static final String baseUrl = "/catchup";

        /**
         * @param id          (optional)
         * @param channelID   (optional)
         * @param sessionId   (required)
         * @param accessToken (required)
         */
        public static void byID(@Required final String sessionId, @Required final String accessToken, long id, long channelID, AsyncHttpResponseHandler responseHandler) {
            // Parameters carry the program id as epg_program_id and the channel id, both as
            // decimal strings.
            RequestParams requestParams = new RequestParams("epg_program_id", String.valueOf(id));
            requestParams.put("channel_id", String.valueOf(channelID));
            // Returns without a callback when the catch-up resources list no "list" action.
            String url = urlForServiceAction("list");
            if (url.isEmpty()) return;
        }

        private static String urlForRestAction(String name) {
            return baseUrl + "/" + name;
        }

        /**
         * Returns url for service action
         * @param name    (required)
         */
        private static String urlForServiceAction(String name) {
            // Case-insensitive scan of the catch-up resources; first match wins, "" when absent.
            for (resource rs : IdentifyResponse.modules.catchupResources.resources) {
                if (rs.resourceName.equalsIgnoreCase(name))
                    return rs.resourceValue;
            }
            return "";
        }
    }

    /**
     * Reminder create, delete and list calls, each with its own cast of the handler on the success
     * and error paths.
     */
    public static class Reminder {
        private static final String baseUrl = "/reminder";

        public static void create(@Required String sessionId, @Required String accessToken, @Required long epgProgramId, @Required long channelId, AsyncHttpResponseHandler responseHandler) {
            // The reminder id is left null because the server assigns it; Request marks id as
            // optional for this reason.
            Request created = new Request(null, epgProgramId, channelId);
            SpectarRestClient.apiService.reminderCreate(sessionId, accessToken, created).enqueue(new Callback<ReminderList>() {
                @Override
                public void onResponse(Call<ReminderList> call, retrofit2.Response<ReminderList> response) {
                    if (responseHandler == null) return;
                    // The handler must be a CreateActionResponseHandler; with no error body the
                    // body's data is passed on.
                    if (response.errorBody() == null) {
                        ((CreateActionResponseHandler) responseHandler).onSuccessWithData((response.body().getData()));
                    } else {
                        // The error-body XML is parsed for a message. If reading the body throws
                        // IOException, the HTTP status message is used instead.
                        ErrorResponse errorResponse = null;
                        try {
                            errorResponse = SpectarRestClient.deserializeErrorFromXmlResponse(response.errorBody().string());
                            ((CreateActionResponseHandler) responseHandler).onSuccessWithError(errorResponse.getMessage());
                        } catch (IOException e) {
                            ((CreateActionResponseHandler) responseHandler).onSuccessWithError(response.message());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReminderList> call, Throwable t) {
                    // Checks the handler here as well as in onResponse, so a null handler is safe
                    // on both paths of create.
                    if (responseHandler != null) {
                        ((CreateActionResponseHandler) responseHandler).onFailure(t, t.getMessage());
                    }
                }
            });
        }

        public static void delete(@Required final long id, @Required String sessionId, @Required String accessToken, AsyncHttpResponseHandler responseHandler) {
            Request delete = new Request(id, null, null);
            // Sends the reminder id directly as an argument to reminderDelete; the handler must be
            // an XMLResponseHandler.
            SpectarRestClient.apiService.reminderDelete(sessionId, accessToken, id).enqueue(new Callback<MessageResponse>() {
                @Override
                public void onResponse(Call<MessageResponse> call, retrofit2.Response<MessageResponse> response) {
                    if (responseHandler == null) return;
                    if (response.errorBody() == null) {
                        ((XMLResponseHandler) responseHandler).onSuccessWithData((response.body()));
                    } else {
                        ErrorResponse errorResponse = null;
                        try {
                            // Passes both the parsed message and the status to the handler. The
                            // IOException fallback uses the HTTP message and numeric code.
                            errorResponse = SpectarRestClient.deserializeErrorFromXmlResponse(response.errorBody().string());
                            ((XMLResponseHandler) responseHandler).onSuccessWithError(errorResponse.getMessage(), errorResponse.getStatus());
                        } catch (IOException e) {
                            ((XMLResponseHandler) responseHandler).onSuccessWithError(response.message(), response.code());
                        }
                    }
                }

                @Override
                public void onFailure(Call<MessageResponse> call, Throwable t) {
                    if (responseHandler != null) {
                        responseHandler.onFailure(t, t.getMessage());
                    }
                }
            });
        }

        /**
         * @param id        (optional)
         * @param sessionId (required)
         */
        public static void list(long id, @Required String sessionId, @Required String accessToken, AsyncHttpResponseHandler responseHandler) {
            // The id is forwarded unchanged to reminderList, together with the session id and
            // access token.
            SpectarRestClient.apiService.reminderList(sessionId, accessToken, id).enqueue(new Callback<ReminderList>() {
                @Override
                public void onResponse(Call<ReminderList> call, retrofit2.Response<ReminderList> response) {
                    if (responseHandler == null) return;
                    // Success requires no error body, a body, and a non-null reminders field;
                    // every other case takes the error branch.
                    if ((response.errorBody() == null) && (response.body() != null) && (response.body().reminders != null)) {
                        ((XMLListResponseHandler) responseHandler).onSuccessWithData(response.body().getData());
                    } else {
                        ErrorResponse errorResponse = null;
                        try {
                            // When the failure was only an empty body or a missing reminders
                            // field, errorBody() is null, the resulting exception is caught, and
                            // the handler receives the fixed "Reminder list is empty." text.
                            errorResponse = SpectarRestClient.deserializeErrorFromXmlResponse(response.errorBody().string());
                            ((XMLListResponseHandler) responseHandler).onSuccessWithError(errorResponse.getMessage());
                        } catch (Exception e) {
                            ((XMLListResponseHandler) responseHandler).onSuccessWithError("Reminder list is empty.");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReminderList> call, Throwable t) {
                    // Unlike onResponse, this path does not check the handler for null.
                    responseHandler.onFailure(t, t.getMessage());
                }
            });
        }

        /**
         * Returns url for service action
         *
         * @param name (required)
         */
        private static String urlForServiceAction(String name) {
            // Case-insensitive scan of the reminder resources; "" when no resource matches.
            for (resource rs : IdentifyResponse.modules.reminderResources.resources) {
                if (rs.resourceName.equalsIgnoreCase(name))
                    return rs.resourceValue;
            }
            return "";
        }

        /**
         * Simple XML body for reminder requests, holding the program and channel ids and
         * optionally a reminder id.
         */
        @Root
        public static class Request {
            /**
             * Not required, which lets create send a Request whose id is null.
             */
            @Element(name = "id", required = false)
            private Long id;
            @Element(name = "programe_id")
            private Long epgProgId;
            @Element(name = "channel_id")
            private Long channelId;

            public Request(Long id, Long epgProgId, Long channelId) {
                this.id = id;
                this.epgProgId = epgProgId;
                this.channelId = channelId;
            }

        }
    }

    /**
     * Login variants, logout, profile and user updates. The login calls share one response adapter
     * built by loginCallback.
     */
    public static class User {
        private static final String baseUrl = "/user";

        /**
         * Builds an APIRequest for the User group with the path "/user/" plus the action name.
         */
        public static APIRequest action(String name) {
            return APIRequest.forAction(User.class, name, urlForRestAction(name));
        }

        /**
         * Sends username and password with AppData.sessionId; the caller's Retrofit callback
         * receives the raw response.
         */
        public static void loginWithRetrofit(String username, String password, Callback<LoginResponse> callback) {
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setUsername(username);
            loginRequest.setPassword(password);
            SpectarRestClient.apiService.userLogin(AppData.sessionId, loginRequest).enqueue(callback);
        }

        /**
         * Sets user credentials
         *
         * @param username  (required)
         * @param password  (required)
         * @param sessionId (required)
         */
        public static void login(@Required final String sessionId, @Required String username, @Required String password, final XMLResponseHandler<LoginResponse> responseHandler) {
            // Delegates to loginWithRetrofit, so the request carries AppData.sessionId; the
            // handler is adapted through loginCallback.
            loginWithRetrofit(username, password, loginCallback(responseHandler));
        }

        /**
         * Adapter shared by the three login paths. An error body becomes onSuccessWithError with
         * the parsed message and status, a read failure becomes the HTTP message and code, and
         * anything else passes the body, possibly null, to onSuccessWithData.
         */
        private static Callback<LoginResponse> loginCallback(final XMLResponseHandler<LoginResponse> responseHandler) {
            return new Callback<LoginResponse>() {

                @Override
                public void onResponse(Call<LoginResponse> call, retrofit2.Response<LoginResponse> response) {
                    if (responseHandler == null) return;
                    if ((response.errorBody() != null)) {
                        try {
                            ErrorResponse errorResponse = SpectarRestClient.deserializeErrorFromXmlResponse(response.errorBody().string());
                            responseHandler.onSuccessWithError(errorResponse.getMessage(), errorResponse.getStatus());
                        } catch (IOException e) {
                            responseHandler.onSuccessWithError(response.message(), response.code());
                        }
                    } else {
                        responseHandler.onSuccessWithData(response.body());
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    if (responseHandler == null) return;
                    responseHandler.onFailure(t, t.getMessage());
                }
            };
        }

        /**
         * Sets user credentials for login with facebook
         *
         * @param sessionId     (required)
         * @param facebookToken (required)
         */
        public static void facebookLogin(@Required final String sessionId, @Required String facebookToken, AsyncHttpResponseHandler responseHandler) {
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setFacebookToken(facebookToken);
            // Login request that carries only the token passed as facebookToken; username and
            // password are not set.
            SpectarRestClient.apiService.userLogin(AppData.sessionId, loginRequest).enqueue(new Callback<LoginResponse>() {

                @Override
                public void onResponse(Call<LoginResponse> call, retrofit2.Response<LoginResponse> response) {
                    // A new adapter is created per response, and the handler is cast to
                    // XMLResponseHandler<LoginResponse>.
                    loginCallback((XMLResponseHandler<LoginResponse>) responseHandler).onResponse(call, response);
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    ((XMLResponseHandler) responseHandler).onFailure(t, "Facebook login failed.");
                }
            });
        }

        public static void JWTLogin(@Required final String sessionId, String jwtToken, AsyncHttpResponseHandler responseHandler) {
            // Local Simple XML holder whose username and password both default to the device UUID;
            // its values are copied into a LoginRequest below.
            @Root
            class Request {
                @Element
                private String username = App.getDeviceUUID();
                @Element
                private String password = App.getDeviceUUID();
                @Element
                private String jwt_token;

                public Request(String jwtToken) {
                    this.jwt_token = jwtToken;
                }
            }

            Request request = new Request(jwtToken);
            String url = urlForServiceAction("login");
            // TextUtils.isEmpty also treats null as empty; with no "login" action in the user
            // resources the method returns without calling the handler.
            if (TextUtils.isEmpty(url)) return;
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setUsername(request.username);
            loginRequest.setPassword(request.password);
            loginRequest.setJwtToken(request.jwt_token);
            // Unlike login and facebookLogin, this call sends the sessionId argument and not
            // AppData.sessionId.
            SpectarRestClient.apiService.userLogin(sessionId, loginRequest).enqueue(loginCallback((XMLResponseHandler<LoginResponse>) responseHandler));
        }

        /**
         * Destroys session and logouts user
         *
         * @param sessionId (required)
         */
        public static void logout(@Required final String sessionId, AsyncHttpResponseHandler responseHandler) {
            // Falls back to AppData.sessionId when the argument is null or empty; if both are
            // missing, no request is made and the handler is not called.
            String nonnullSessionId = (sessionId != null && !sessionId.isEmpty()) ? sessionId : AppData.sessionId;
            if (nonnullSessionId == null || nonnullSessionId.isEmpty()) return;
            SpectarRestClient.apiService.userLogout(nonnullSessionId).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, retrofit2.Response<BaseResponse> response) {
                    if (responseHandler != null) {
                        // The handler receives the HTTP status code and the body's string form.
                        responseHandler.onSuccess(response.code(), response.body().toString());
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    if (responseHandler != null) {
                        responseHandler.onFailure(t, t.getMessage());
                    }
                }
            });
        }

        /**
         * Gets user details
         *
         * @param sessionId   (required)
         * @param accessToken (required)
         */
        public static void profile(@Required String sessionId, @Required String accessToken, final XMLResponseHandler responseHandler) {
            // A null handler, session id or token ends the call silently; empty strings are
            // handled on the next lines.
            if ((null == responseHandler) || (null == sessionId) || (null == accessToken)) return;
            // Empty strings are replaced by the stored AppData values, so profile("", "", h) uses
            // AppData.sessionId and AppData.accessToken. If those are empty too, the call is
            // skipped.
            final String nonnullSessionId = (sessionId.isEmpty()) ? AppData.sessionId : sessionId;
            final String nonnullAccessToken = (accessToken.isEmpty()) ? AppData.accessToken : accessToken;
            if (null == nonnullSessionId || nonnullSessionId.isEmpty() || null == nonnullAccessToken || nonnullAccessToken.isEmpty())
                return;
            SpectarRestClient.apiService.userProfile(nonnullSessionId, nonnullAccessToken).enqueue(new Callback<ProfileResponse>() {
                @Override
                public void onResponse(Call<ProfileResponse> call, retrofit2.Response<ProfileResponse> response) {
                    if ((response.errorBody() != null)) {
                        try {
                            ErrorResponse errorResponse = SpectarRestClient.deserializeErrorFromXmlResponse(response.errorBody().string());
                            responseHandler.onSuccessWithError(errorResponse.getMessage(), errorResponse.getStatus());
                        } catch (IOException e) {
                            responseHandler.onSuccessWithError(response.message(), response.code());
                        }
                    } else {
                        responseHandler.onSuccessWithData(response.body());
                    }
                }

                @Override
                public void onFailure(Call<ProfileResponse> call, Throwable t) {
                    responseHandler.onFailure(t, t.getMessage());
                }
            });
        }

        /**
         * Updates user

         * @param sessionId    (required)
         * @param accToken     (required)
         * @param pinProtected (optional)
         */
        public static void update(@Required String sessionId, @Required String accToken, @Required long id, boolean pinProtected, boolean recording, boolean channelPopup, AsyncHttpResponseHandler responseHandler) {
            // Carries the PIN-protection, recording and channel-popup flags for the user with the
            // given id.
            UserUpdateRequest request = new UserUpdateRequest(pinProtected, recording, channelPopup);
            SpectarRestClient.apiService.userUpdate(sessionId, accToken, id, request).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (null != responseHandler) {
                        // The handler gets only the message field of the response body.
                        responseHandler.onSuccess(response.body().message);
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    if (null != responseHandler) {
                        responseHandler.onFailure(t, t.getMessage());
                    }
                }
            });
        }

        public static void updateBitrate(@Required String sessionId, @Required String token, @Required long id, @Required int bitrate, AsyncHttpResponseHandler responseHandler) {
            // Starts from an empty request and sets only the bitrate.
            UserUpdateRequest request = new UserUpdateRequest();
            request.setBitrate(bitrate);
            SpectarRestClient.apiService.userUpdate(sessionId, token, id, request).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (null != responseHandler) {
                        responseHandler.onSuccess(response.body().message);
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    if (null != responseHandler) {
                        responseHandler.onFailure(t, t.getMessage());
                    }
                }
            });
        }

        public static void updateFilters(@Required String sessionId, @Required String token, @Required long id, AsyncHttpResponseHandler responseHandler) {
            // Reads the active filters from FiltersHelper when this method is called, not when the
            // response arrives.
            UserUpdateRequest request = new UserUpdateRequest(FiltersHelper.getActiveFilters());
            SpectarRestClient.apiService.userUpdate(sessionId, token, id, request).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (null != responseHandler) {
                        responseHandler.onSuccess(response.body().toString());
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    if (null != responseHandler) {
                        responseHandler.onFailure(t, t.getMessage());
                    }
                }
            });
        }

        public static void updateParentalRating(@Required int labelIndex, @Required String pin, @Required String sessionId, @Required String token, @Required long userId, AsyncHttpResponseHandler responseHandler) {
            // Starts at "0"; each case replaces the whole builder content with one rating label.
            StringBuilder parental_rating = new StringBuilder("0");
            // Known indexes map to labels: 0 to "0+", 12 to "12+", 16 to "16+", 18 to "18+". Both
            // -1 and every other value, for example 7, give "0".
            switch (labelIndex) {
                case -1:
                default:
                    parental_rating.replace(0, parental_rating.length(), "0");
                    break;
                case 0:
                    parental_rating.replace(0, parental_rating.length(), "0+");
                    break;
                case 12:
                    parental_rating.replace(0, parental_rating.length(), "12+");
                    break;
                case 16:
                    parental_rating.replace(0, parental_rating.length(), "16+");
                    break;
                case 18:
                    parental_rating.replace(0, parental_rating.length(), "18+");
                    break;
            }
            // The request carries the PIN and the rating label chosen above.
            UserUpdateRequest request = new UserUpdateRequest(pin, parental_rating.toString());
            SpectarRestClient.apiService.userUpdate(sessionId, token, userId, request).enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    if (null != responseHandler) {
                        responseHandler.onSuccess(response.body().toString());
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    if (null != responseHandler) {
                        responseHandler.onFailure(t, t.getMessage());
                    }
                }
            });

        }

        private static String urlForRestAction(String name) {
            return baseUrl + "/" + name;
        }

        /**
         * Returns url for service action
         *
         * @param name (required)
         */
        private static String urlForServiceAction(String name) {
            // Unlike the other groups, this lookup checks IdentifyResponse.modules for null and
            // returns "" when it is absent.
            if (IdentifyResponse.modules != null) {
                for (resource rs : IdentifyResponse.modules.userResources.resources) {
                    if (rs.resourceName.equalsIgnoreCase(name))
                        return rs.resourceValue;
                }
            }
            return "";
        }
    }

    /**
     * Device identification. identify stores its Call in a static field so that repeatIdentifyCall
     * can send it again later.
     */
    public static class Config {
        /**
         * Last identify Call built by identify(int, ...); repeatIdentifyCall reads it.
         */
        static Call<IdentifyResponse> call;
        private static final String baseUrl = "/config";

        /**
         * Requires a prior identify(int, ...) call, since call is dereferenced without a null
         * check. clone is needed because a Retrofit Call can be executed only once; if the stored
         * call has not yet been executed, nothing is sent.
         */
        public static void repeatIdentifyCall(Callback<IdentifyResponse> callback) {
            if (call.isExecuted()) {
                call.clone().enqueue(callback);
            }
        }

        public static void identify(int version, LinkedHashMap<String, String> multipart, Callback<IdentifyResponse> callback) {
            IdentifyRequest request = new IdentifyRequest(multipart);
            // Cleared first so that a call from an earlier identify is not kept.
            call = null;
            // version selects the HTTP method: 1 for PUT and 0 for POST. Any other value leaves
            // call null and the enqueue below throws NullPointerException.
            if (version == 1) {
                call = SpectarRestClient.apiService.identifyPUT(request);
            } else if (version == 0) {
                call = SpectarRestClient.apiService.identifyPOST(request);
            }
            // Wraps the caller's callback so that a null callback is allowed on both paths.
            call.enqueue(new Callback<IdentifyResponse>() {
                @Override
                public void onResponse(Call<IdentifyResponse> call, Response<IdentifyResponse> response) {
                    if (null != callback) {
                        callback.onResponse(call, response);
                    }
                }

                @Override
                public void onFailure(Call<IdentifyResponse> call, Throwable t) {
                    if (null != callback) {
                        callback.onFailure(call, t);
                    }
                }
            });
        }

        /**
         * Logs the relative path and the name, then builds an APIRequest for the Config group.
         */
        public static APIRequest action(String name) {
            Log.d("SERVICE_TST", urlForRestAction(name));
            Log.d("SERVICE_TST", name);
            return APIRequest.forAction(Config.class, name, urlForRestAction(name));
        }

        public static void oldIdentify(@Required int version, @Required String playerId, @Required String playerVer, String device, String deviceVersion, String os, String osVer, String apiVer, @Required String uuid, String screenResolution, @Required int screenWidth, @Required int screenHeight, @Required int screenDPI, @Required boolean HWdecoding, @Required final int deviceStorageCapacity, @Required int deviceRAMmemory, @Required int deviceStorageFree, AsyncHttpResponseHandler responseHandler) {
            OldRequest request = new OldRequest(playerId, playerVer, device, deviceVersion, os, osVer, apiVer, uuid, screenResolution, screenWidth, screenHeight, screenDPI, HWdecoding, deviceStorageCapacity, deviceRAMmemory, deviceStorageFree);
        }

        public static void identify(@Required int version, @Required String appPubId, String timezone, String deviceModel, String os, String osVer, String apiVer, @Required String appVersion, @Required String notificationToken, String uuid, @Required int screenWidth, @Required int screenHeight, @Required int screenDPI_w, @Required int screenDPI_h, @Required boolean HWdecoding, @Required final long storageCapacity, @Required final long storageFree, @Required final long memoryCapacity, @Required final long memoryFree, AsyncHttpResponseHandler responseHandler) {
            // A null uuid is replaced by an empty string before the request is built; the other
            // arguments are copied as given.
            Request request = new Request(appPubId, timezone, deviceModel, os, osVer, apiVer, appVersion, notificationToken, (null != uuid) ? uuid : "", screenWidth, screenHeight, screenDPI_w, screenDPI_h, HWdecoding, storageCapacity, storageFree, memoryCapacity, memoryFree);
        }

        private static String urlForRestAction(String name) {
            return baseUrl + "/" + name;
        }

        /**
         * Simple XML request with root "request" holding player, device, screen and storage
         * fields; elements marked required=false may be left null.
         */
        @Root(name = "request")
        private static class OldRequest {
            @Element(name = "player_id")
            private String playerId;
            @Element(name = "player_version")
            private String playerVer;
            @Element(name = "device", required = false)
            private String device;
            @Element(name = "device_version", required = false)
            private String deviceVersion;
            @Element(name = "os", required = false)
            private String os;
            @Element(name = "os_version", required = false)
            private String osVer;
            @Element(name = "api_version", required = false)
            private String apiVer;
            @Element(name = "uuid")
            private String UUID;
            @Element(name = "screen_resolution", required = false)
            private String screenResolution;
            @Element(name = "screen_w")
            private int screenWidth;
            @Element(name = "screen_h")
            private int screenHeight;
            @Element(name = "screen_dpi")
            private int screenDPI;
            @Element(name = "hardware_decoding")
            private boolean HWdecoding;
            @Element(name = "device_storage_capacity")
            private int deviceStorageCapacity;
            @Element(name = "device_ram_memory")
            private int deviceRAMmemory;
            @Element(name = "device_storage_free")
            private int deviceStorageFree;

            public OldRequest(@Required String playerId, @Required String playerVer, String device, String deviceVersion, String os, String osVer, String apiVer, @Required String uuid, String screenResolution, @Required int screenWidth, @Required int screenHeight, @Required int screenDPI, @Required boolean HWdecoding, @Required final int deviceStorageCapacity, @Required int deviceRAMmemory, @Required int deviceStorageFree) {
                this.playerId = playerId;
                this.playerVer = playerVer;
                this.device = device;
                this.deviceVersion = deviceVersion;
                this.os = os;
                this.osVer = osVer;
                this.apiVer = apiVer;
                this.UUID = uuid;
                this.screenResolution = screenResolution;
                this.screenWidth = screenWidth;
                this.screenHeight = screenHeight;
                this.screenDPI = screenDPI;
                this.HWdecoding = HWdecoding;
                this.deviceStorageCapacity = deviceStorageCapacity;
                this.deviceRAMmemory = deviceRAMmemory;
                this.deviceStorageFree = deviceStorageFree;
            }
        }

        /**
         * Simple XML request with root "request" and the publication id as its one element.
         */
        @Root(name = "request")
        private static class SimpleRequest {
            @Element(name = "application_publication_id")
            private String appPubId;

            public SimpleRequest(@Required String appPubId) {
                this.appPubId = appPubId;
            }
        }

        /**
         * Simple XML request with root "request" holding the publication id and a uuid element.
         */
        @Root(name = "request")
        private static class POSTRequest {
            @Element(name = "application_publication_id")
            private String appPubId;
            @Element
            private String uuid;

            public POSTRequest(@Required String appPubId, String uuid) {
                this.appPubId = appPubId;
                this.uuid = uuid;
            }
        }

        /**
         * Simple XML identify body with root "request". Element names follow the server fields,
         * and the storage and memory sizes are long values.
         */
        @Root(name = "request")
        private static class Request {
            @Element(name = "application_publication_id")
            private String appPubId;
            @Element(name = "timezone")
            private String timezone;
            @Element(name = "device_model_string_id")
            private String deviceModel;
            @Element(name = "os", required = false)
            private String os;
            @Element(name = "os_version", required = false)
            private String osVer;
            @Element(name = "api_version", required = false)
            private String apiVer;
            @Element(name = "application_version")
            private String appVersion;
            @Element(name = "push_notification_token")
            private String notificationToken;
            @Element(name = "uuid")
            private String UUID;
            @Element(name = "screen_width")
            private int screenWidth;
            @Element(name = "screen_height")
            private int screenHeight;
            @Element(name = "screen_dpi_x")
            private int screenDPI_w;
            @Element(name = "screen_dpi_y")
            private int screenDPI_h;
            @Element(name = "hardware_decoding")
            private boolean HWdecoding;
            @Element(name = "device_storage_capacity")
            private long storageCapacity;
            @Element(name = "device_storage_free")
            private long storageFree;
            @Element(name = "device_memory_capacity")
            private long memoryCapacity;
            @Element(name = "device_memory_free")
            private long memoryFree;

            public Request(@Required String appPubId, String timezone, String deviceModel, String os, String osVer, String apiVer, @Required String appVersion, @Required String notificationToken, @Required String uuid, @Required int screenWidth, @Required int screenHeight, @Required int screenDPI_w, @Required int screenDPI_h, @Required boolean HWdecoding, @Required final long storageCapacity, @Required final long storageFree, @Required final long memoryCapacity, @Required final long memoryFree) {
                this.appPubId = appPubId;
                this.timezone = timezone;
                this.deviceModel = deviceModel;
                this.os = os;
                this.osVer = osVer;
                this.apiVer = apiVer;
                this.appVersion = appVersion;
                this.notificationToken = notificationToken;
                this.UUID = uuid;
                this.screenWidth = screenWidth;
                this.screenHeight = screenHeight;
                this.screenDPI_w = screenDPI_w;
                this.screenDPI_h = screenDPI_h;
                this.HWdecoding = HWdecoding;
                this.storageCapacity = storageCapacity;
                this.storageFree = storageFree;
                this.memoryCapacity = memoryCapacity;
                this.memoryFree = memoryFree;
            }
        }
    }

    /**
     * Exception reporting. Reports are queued and sent to the path of the "report_exception"
     * action, and reports whose send failed are put back for a later attempt.
     */
    public static class Error {
        private static final String baseUrl = "/error";
        /**
         * Reports waiting to be sent. reportException adds to it and drains it, and it is public,
         * so other code can reach it too.
         */
        public static Queue<Request> reportsQueue = new ArrayDeque<Request>();
            /**
             * Filled by failure callbacks with the exact report that failed; reportException moves
             * its contents back into reportsQueue.
             */
            private static ArrayList<Request> failedRequests = new ArrayList<Request>();

        /**
         * Returns url for application action
         *
         * @param name (required)
         */
        private static String urlForRestAction(String name) {
            return baseUrl + "/" + name;
        }

        /**
         * Returns url for service action
         *
         * @param name (required)
         */
        private static String urlForServiceAction(String name) {
            for (resource rs : IdentifyResponse.modules.errorResources.resources) {
                if (rs.resourceName.equalsIgnoreCase(name))
                    return rs.resourceValue;
            }
            return "";
        }

        /**
         * Severity levels numbered from 0 for EMERG to 7 for DEBUG.
         */
        public enum Level {
            EMERG(0),
            ALERT(1),
            CRIT(2),
            ERR(3),
            WARNING(4),
            NOTICE(5),
            INFO(6),
            DEBUG(7);

            private int level;

            Level(int level) {
                this.level = level;
            }

            /**
             * Number written into the level element of a report.
             */
            int toInt() {
                return level;
            }
        }

        public static void reportException(Long channelId, @Required Level level, @Required String description, @Required StackTraceElement[] stackTrace, AsyncHttpResponseHandler responseHandler) {
            Request req = new Request(channelId, level.toInt(), description, stackTrace);
            // The report is queued before the URL lookup, so if the action path is not available
            // it stays queued and is sent by a later call that finds one.
            reportsQueue.offer(req);
            String url = urlForServiceAction("report_exception");
            if (url.isEmpty()) return;
            // Drains the whole queue, including reports left from earlier calls. sent is final so
            // that the failure callback can record that exact report.
            while (!reportsQueue.isEmpty()) {
                final Request sent = reportsQueue.poll();
                SpectarRestClient.apiService.reportException(AppData.parseUrl(url), sent).enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        failedRequests.add(sent);
                    }
                });
            }
            // Moves reports recorded by failure callbacks back into the queue for a later call to
            // retry, then empties the failure list.
            reportsQueue.addAll(failedRequests);
            failedRequests.clear();
        }

        @Root(name = "request")
        public static class Request {
            @Element
            @Path("error")
            private int level;
            @Element
            @Path("error")
            private String description;
            /**
             * The channel id is optional, so reports built without one omit the element.
             */
            @Element(name = "channel_id", required = false)
            @Path("error")
            private Long channelId;
            @Element
            @Path("error")
            private String datetime;
            @Element(name = "internet_connection_type")
            @Path("error")
            private String netConnectionType;
            @Element(name = "mobile_data_connection")
            @Path("error")
            private String mobileDataConnectionType;
            @Element
            @Path("error")
            private String trace;

            /**
             * Convenience constructor for reports without a channel id.
             */
            public Request(int level, String description, StackTraceElement trace[]) {
                this(null, level, description, trace);
            }

            public Request(Long channelId, int level, String description, StackTraceElement[] stackTrace) {
                this.level = level;
                this.description = description;
                this.channelId = channelId;
                // getLocalTime is given epoch seconds, so milliseconds are divided by 1000 first;
                // the zone appears at the end of the pattern.
                this.datetime = Utilities.getLocalTime(System.currentTimeMillis() / 1000, "yyyy-MM-dd HH:mm:ss z");
                // Connection type and detail strings are taken when the report is built, not when
                // it is sent.
                Network.ConnectionStatus status = Network.getConnectionStatus(App.getContext());
                this.netConnectionType = status.getString();
                this.mobileDataConnectionType = status.getDetailsString();
                this.trace = "";
                // One line per stack frame, each ending with a newline; an empty array leaves
                // trace as "".
                for (StackTraceElement elem : stackTrace) {
                    this.trace += elem.toString() + "\n";
                }
            }
        }
    }

    /**
     * VOD calls returning JSON. Most resolve a service path through Services, return silently when
     * it is empty, add "/format/json", pass it through AppData.parseUrl and hand the body's JSON
     * text to the handler.
     */
    public static class VOD {
        public static void getTransactions(final JsonHttpResponseHandler responseHandler) {
            String path = Services.urlForServiceActionPurchase("transaction_log");
            if (path.isEmpty()) return;
            // The path is passed through parseUrl before the "/format/json" suffix is added.
            SpectarRestClient.apiService.getVODTransactions(AppData.parseUrl(path) + "/format/json").enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                    if (responseHandler != null) {
                        responseHandler.onSuccess(response.code(), null, response.body().toString());
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    if (responseHandler != null) {
                        responseHandler.onFailure(t, t.getMessage());
                    }
                }
            });
        }

        /**
         * With no structure base URL, the handler gets onFailure with a null Throwable. Neither
         * branch checks the handler for null, so a non-null handler is required.
         */
        public static void getCategories(final JsonHttpResponseHandler responseHandler) {
            Log.d(TAG, "VOD CATEGORIES: " + AppData.getVodStructureBaseUrl());
            if (AppData.getVodStructureBaseUrl() == null) {
                responseHandler.onFailure(null, "Error loading data.");
            } else {
                SpectarRestClient.apiService.getVODCategories(AppData.getVodStructureBaseUrl()).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                        responseHandler.onSuccess(response.code(), null, response.body().toString());
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        responseHandler.onFailure(t, t.getMessage());
                    }
                });
            }
        }

        /**
         * The caller's URL goes through parseUrl with no empty check, and the result is passed to
         * getVODbyUrl.
         */
        public static void getVODbyUrl(String url, final JsonHttpResponseHandler responseHandler) {
            SpectarRestClient.apiService.getVODbyUrl(AppData.parseUrl(url)).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                    if (responseHandler != null) {
                        responseHandler.onSuccess(response.code(), null, response.body().toString());
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    if (responseHandler != null) {
                        responseHandler.onFailure(t, t.getMessage());
                    }
                }
            });
        }

        public static void getPurchasedList(final JsonHttpResponseHandler responseHandler) {
            String path = Services.urlForServiceActionPurchase("list");
            if (path.isEmpty()) return;
            // The suffix is added after parseUrl runs.
            path = AppData.parseUrl(path) + "/format/json";
            // A request is made only when the resolved path contains neither "{" nor "}";
            // otherwise nothing is sent and the handler is not called.
            if (!path.contains("{") && !path.contains("}")) {
                SpectarRestClient.apiService.getPurchasedVODList(path).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                        if (responseHandler != null) {
                            responseHandler.onSuccess(response.code(), null, response.body().toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        if (responseHandler != null) {
                            responseHandler.onFailure(t, t.getMessage());
                        }
                    }
                });
            }
        }

        /**
         * Same path building as getPurchasedList but from the rating resources. The handler is
         * used without null checks.
         */
        public static void getRatedList(final JsonHttpResponseHandler responseHandler) {
            String path = Services.urlForServiceActionRating("list");
            if (path.isEmpty()) return;
            path = AppData.parseUrl(path) + "/format/json";
            SpectarRestClient.apiService.getRatedVODList(path).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                    responseHandler.onSuccess(response.code(), null, response.body().toString());
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    responseHandler.onFailure(t, t.getMessage());
                }
            });
        }

        /**
         * With a null or empty search base URL, the handler gets onFailure with a null Throwable
         * and no request is made. The handler is dereferenced before any null check, so it must be
         * non-null.
         */
        public static void getVideoByID(final int videoID, final JsonHttpResponseHandler responseHandler) {
            Log.e(TAG, "getVideoByID id:" + videoID + " VOD search base URL: " + AppData.getVodSearchBaseUrl());
            if (TextUtils.isEmpty(AppData.getVodSearchBaseUrl())) {
                responseHandler.onFailure(null, "Error loading data.");
                return;
            }
            // Built from the search base without parseUrl; for videoID 42 the path ends in
            // "/video_id/42".
            String url = AppData.getVodSearchBaseUrl() + "/video_id/" + videoID;
            SpectarRestClient.apiService.getVODbyVideoId(url).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                    if (responseHandler != null) {
                        responseHandler.onSuccess(response.code(), null, response.body().toString());
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    if (responseHandler != null) {
                        responseHandler.onFailure(t, t.getMessage());
                    }
                }
            });
        }

        public static void purchaseContent(String offer_code, final JsonHttpResponseHandler responseHandler) {
            String path = Services.urlForServiceActionPurchase("create");
            if (path.isEmpty()) return;
            // Unlike getTransactions, the suffix is added before parseUrl runs.
            path += "/format/json";
            String jsonString = "{\"request\":{\"offer_code\":\"" + offer_code + "\"}}";
            path = AppData.parseUrl(path);
            // The offer code is placed inside a request object, and the JSON is sent with an
            // explicit UTF-8 JSON content type.
            JSONObject purchase = Utilities.getJsonObjectFromString(jsonString);
            SpectarRestClient.apiService.purchaseVODContent(path, "application/json; charset=UTF-8", purchase).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                    // An error body becomes onFailure, with a Throwable holding the HTTP message
                    // and the raw error text from Channel.getErrorMessageFromResponse as the
                    // message.
                    if (responseHandler != null && response.errorBody() != null) {
                        responseHandler.onFailure(new Throwable(response.message()), Channel.getErrorMessageFromResponse(response));
                    } else if (responseHandler != null) {
                        responseHandler.onSuccess(response.code(), null, response.body().toString());
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    if (responseHandler != null) {
                        responseHandler.onFailure(t, t.getMessage());
                    }
                }
            });
        }

        public static void getPurchaseOptionsByVideoID(int videoID, final JsonHttpResponseHandler responseHandler) {
            String path = Services.urlForServiceActionPurchase("content_buy_options");
            if (path.isEmpty()) return;
            // The video id and the format suffix are added before parseUrl; for videoID 42 the
            // path ends in "/video_id/42/format/json".
            path = AppData.parseUrl(path + "/video_id/" + videoID + "/format/json");
            SpectarRestClient.apiService.getVODPurchaseOptionsByVideoId(path).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                    if (responseHandler != null) {
                        responseHandler.onSuccess(response.code(), null, response.body().toString());
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    if (responseHandler != null) {
                        responseHandler.onFailure(t, t.getMessage());
                    }
                }
            });
        }

        public static void rateVideo(final int rate, final int videoID, final JsonHttpResponseHandler responseHandler) {
            String path = Services.urlForServiceActionRating("create");
            if (path.isEmpty()) return;
            path += "/format/json";
            String jsonString = "{\"request\":{\"video_id\":\"" + videoID + "\", \"grade\":\"" + rate + "\"}}";
            path = AppData.parseUrl(path);
            // Body built with Gson as {"request":{"video_id":...,"grade":...}}, with both values
            // added as numbers.
            JsonObject object = new JsonObject();
            JsonObject element = new JsonObject();
            element.addProperty("video_id", videoID);
            element.addProperty("grade", rate);
            object.add("request", element);
            SpectarRestClient.apiService.rateVODVideoById(path, "application/json", object).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                    if (responseHandler != null) {
                        // A response without a body produces no callback at all.
                        if (response.body() != null) {
                            responseHandler.onSuccess(response.code(), null, response.body().toString());
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call, Throwable t) {
                    if (responseHandler != null) {
                        responseHandler.onFailure(t, t.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Location of the EPG database file, its derived name, and a HEAD request that checks the
     * remote file.
     */
    public static class Database {
        /**
         * Set by setURL, or filled in lazily from AppData.dbUrl by getDBName.
         */
        private static String dbUrl;

        public static String getDbUrl() {
            return dbUrl;
        }

        /**
         * Strips everything from the last ".zip" onward, so a URL ending in "/epg_3.zip" becomes
         * one ending in "/epg_3".
         */
        public static void setURL(String url) {
            dbUrl = url;
            try {
                // With no ".zip", lastIndexOf returns -1 and substring throws, so the catch keeps
                // the full URL; a null url throws NullPointerException there and leaves dbUrl
                // null.
                dbUrl = url.substring(0, url.lastIndexOf(".zip"));
            } catch (Exception e) {
                dbUrl = url;
            }
        }

        /**
         * Falls back to AppData.dbUrl when nothing was set, and to "epg_3" when that is null as
         * well.
         */
        public static String getDBName() {
            if (dbUrl == null) {
                dbUrl = AppData.dbUrl;
            }
            if (dbUrl == null) {
                return "epg_3";
            } else {
                // Keeps the text after the last "/"; "files/epg_7" gives "epg_7", and a value with
                // no "/" is returned whole because lastIndexOf gives -1.
                return dbUrl.substring(dbUrl.lastIndexOf('/') + 1);
            }
        }

        /**
         * Sends a HEAD request to getDbUrl(), which has no AppData fallback and may be null. The
         * handler must be non-null on both paths.
         */
        public static void check(final HeadResponseHandler responseHandler) {
            SpectarRestClient.apiService.headEpgDb(getDbUrl()).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                    // With no response or headers, the method returns and the handler is not
                    // called.
                    if (response == null || response.headers() == null) {
                        return;
                    } else {
                        Headers headers = response.headers();
                        // OkHttp Headers.get returns the last value for a name, so repeated
                        // headers keep one value in the map.
                        HashMap<String, String> map = new HashMap<String, String>(headers.size());
                        for (String name : headers.names()) {
                            map.put(name, headers.get(name));
                        }
                        // OkHttp lookups ignore case but HashMap keys do not, so this adds an
                        // exact "Last-Modified" key even if the server sent another casing. If the
                        // header is absent, the key maps to null.
                        map.put("Last-Modified", headers.get("Last-Modified")); // header names are case-insensitive
                        // The status code is read from the raw OkHttp response.
                        responseHandler.onHeaders(map, response.raw().code());
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Log.e(TAG, "Check db head method: onFailure:" + t);
                    responseHandler.onFailure(t, t.getMessage());
                }
            });
        }
    }
}
