/*
 * Retrofit endpoint declarations for the SPECTAR backend. Relative paths are resolved against the
 * Retrofit base URL, with session id, access token and ids placed into the path through @Path.
 * Endpoints that take @Url get their full address from the caller at call time. The custom @Xml
 * and @Json annotations are kept at runtime, so they are visible on each method by reflection.
 * Retrofit passes method annotations to its converter factories, so these markers can choose
 * between an XML parser and a JSON parser for the response.
 */
package co.quarevio.hometv.rest;

import co.quarevio.hometv.rest.xml.BaseResponse;
import co.quarevio.hometv.rest.xml.ChannelList;
import co.quarevio.hometv.rest.xml.FavoriteList;
import co.quarevio.hometv.rest.xml.IdentifyRequest;
import co.quarevio.hometv.rest.xml.IdentifyResponse;
import co.quarevio.hometv.rest.xml.LoginRequest;
import co.quarevio.hometv.rest.xml.LoginResponse;
import co.quarevio.hometv.rest.xml.MessageResponse;
import co.quarevio.hometv.rest.xml.ProfileResponse;
import co.quarevio.hometv.rest.xml.ReminderList;
import co.quarevio.hometv.rest.xml.UserUpdateRequest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * Each method returns a Call that does nothing until execute or enqueue is called on it.
 */
public interface ISpectarAPI {

    /**
     * The same IdentifyRequest body is sent by POST here and by PUT in identifyPUT.
     */
    @Xml
    @POST("config/identify")
    Call<IdentifyResponse> identifyPOST(@Body IdentifyRequest data);

    @Xml
    @PUT("config/identify")
    Call<IdentifyResponse> identifyPUT(@Body IdentifyRequest data);


    @Xml
    @POST("user/login/session_id/{session_id}/")
    Call<LoginResponse> userLogin(@Path("session_id") String sessionId, @Body LoginRequest data);

    @Xml
    @POST("user/logout/session_id/{session_id}/")
    Call<BaseResponse> userLogout(@Path("session_id") String sessionId);

    @Xml
    @GET("user/profile/session_id/{session_id}/access_token/{access_token}/")
    Call<ProfileResponse> userProfile(@Path("session_id") String sessionId,
                                      @Path("access_token") String accessToken);

    /**
     * Unlike most paths here, this one ends without a slash, and so do userUpdate, reminderList
     * and reminderDelete.
     */
    @Xml
    @GET("favorite_channel/list/session_id/{session_id}/access_token/{access_token}")
    Call<FavoriteList> favoriteChannelList(@Path("session_id") String sessionId,
                                           @Path("access_token") String accessToken);

    /**
     * The numeric user id goes into the path as its decimal string, and the changed fields go in
     * the XML body.
     */
    @Xml
    @PUT("user/update/session_id/{session_id}/access_token/{access_token}/id/{id}")
    Call<BaseResponse> userUpdate(@Path("session_id") String sessionId,
                                  @Path("access_token") String accessToken,
                                  @Path("id") Long id,
                                  @Body UserUpdateRequest data);


    /**
     * channelList and channelHome share the ChannelList response type and differ only in the path.
     */
    @Xml
    @GET("channel/list/session_id/{session_id}/access_token/{access_token}/")
    Call<ChannelList> channelList(@Path("session_id") String sessionId,
                                  @Path("access_token") String accessToken);

    @Xml
    @GET("channel/home/session_id/{session_id}/access_token/{access_token}/")
    Call<ChannelList> channelHome(@Path("session_id") String sessionId,
                                  @Path("access_token") String accessToken);

    /**
     * The reminder id is a boxed Long, so a null id fails when the call is built rather than
     * producing an empty segment.
     */
    @Xml
    @GET("reminder/list/session_id/{session_id}/access_token/{access_token}/id/{reminderId}")
    Call<ReminderList> reminderList(@Path("session_id") String sessionId,
                                    @Path("access_token") String accessToken,
                                    @Path("reminderId") Long reminderId);

    /**
     * The body type SpectarRestClient.Reminder.Request is nested in another class, and the result
     * is parsed as a ReminderList.
     */
    @Xml
    @POST("reminder/create/session_id/{session_id}/access_token/{access_token}/")
    Call<ReminderList> reminderCreate(@Path("session_id") String sessionId,
                                      @Path("access_token") String accessToken,
                                      @Body SpectarRestClient.Reminder.Request xmlRequest);

    @Xml
    @DELETE("reminder/delete/session_id/{session_id}/access_token/{access_token}/id/{reminderId}")
    Call<MessageResponse> reminderDelete(@Path("session_id") String sessionId,
                                         @Path("access_token") String accessToken,
                                         @Path("reminderId") Long reminderId);

    /**
     * There is no format annotation, and Retrofit requires Void as the response type for HEAD, so
     * only status and headers come back.
     */
    @HEAD
    Call<Void> headEpgDb(@Url String url);

    /**
     * The whole target address comes from the caller; Retrofit resolves it against the base URL,
     * so an absolute URL replaces the base.
     */
    @Xml
    @POST
    Call<BaseResponse> reportException(@Url String url, @Body SpectarRestClient.Error.Request data);



    // VOD
    @Json
    @POST
    Call<JsonElement> purchaseVODContent(@Url String url,
                                         @Header("Content-Type") String contentType,
                                         @Body JSONObject data);

    @Json
    @GET
    Call<JsonElement> getVODTransactions(@Url String url);

    @Json
    @GET
    Call<JsonElement> getVODPurchaseOptionsByVideoId(@Url String url);

    @Json
    @GET
    Call<JsonElement> getPurchasedVODList(@Url String url);

    @Json
    @GET
    Call<JsonElement> getVODCategories(@Url String url);

    @Json
    @GET
    Call<JsonElement> getVODbyVideoId(@Url String url);

    @Json
    @GET
    Call<JsonElement> getVODbyUrl(@Url String url);

    /**
     * The body is a Gson JsonObject, while purchaseVODContent takes an org.json JSONObject, so the
     * configured converter must be able to serialize both. The caller supplies the Content-Type
     * header for each call.
     */
    @Json
    @POST
    Call<JsonElement> rateVODVideoById(@Url String url,
                                       @Header("Content-Type") String contentType,
                                       @Body JsonObject jsonData);

    @Json
    @GET
    Call<JsonElement> getRatedVODList(@Url String url);



    /**
     * Annotation to define JSON response for api service.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface Json {

    }

    /**
     * Annotation to define XML response for api service.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface Xml {

    }
}
