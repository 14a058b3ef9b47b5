/*
 * Models the active-device list returned by the client API, together with the two requests that
 * act on it. Gson fills the snake_case fields directly from the JSON keys, so field names must
 * match the payload. The static list request parses the reply and replaces the shared
 * AppData.user_active_devices with it, then re-initialises the active-device settings view if one
 * exists. An installation taken from that shared list can delete itself with a DELETE request. On
 * success, the callback removes it from the same list, stores the new count and re-initialises the
 * view again. Both requests read the session id and access token from AppData, so those must be
 * set first.
 */
package co.quarevio.hometv.model;

import android.util.Log;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class ApplicationInstallations implements Serializable {

    /**
     * Log tag for the delete callbacks; the list request logs under "Volley" instead.
     */
    public static String TAG = "ApplicationInstallation";

    /**
     * Device entries from the list response; Gson leaves it null when the key is absent from the
     * reply.
     */
    private ArrayList<ApplicationInstallation> application_installations;
    /**
     * Subscriber limits sent alongside the list, such as the device cap and whether deletion is
     * allowed.
     */
    private SubscriberInfo subscriber_info;

    public ArrayList<ApplicationInstallation> getApplicationInstallations() {
        return application_installations;
    }

    public void setApplicationInstallations(ArrayList<ApplicationInstallation> application_installations) {
        this.application_installations = application_installations;
    }

    public SubscriberInfo getSubscriberInfo() {
        return subscriber_info;
    }

    public void setSubscriberInfo(SubscriberInfo subscriber_info) {
        this.subscriber_info = subscriber_info;
    }

    /**
     * One registered installation of the app on a device, as listed by the API; its id is what the
     * delete request sends as the active device id.
     */
    public class ApplicationInstallation implements Serializable {

        private String id;
        private String os;
        private String last_access_date;
        /**
         * Capitalised like its type so Gson matches it to a JSON key spelled the same way;
         * renaming the field changes which key it reads.
         */
        private Application Application;
        private String application_version;
        private String remote_address;
        private String uuid;
        private String installation_date;
        /**
         * Same naming rule as Application: the field name is the JSON key Gson reads.
         */
        private DeviceModel DeviceModel;
        private String os_version;

        public String getId() {
            return id;
        }

        public void setId(String _id) {
            this.id = _id;
        }

        public String getOs() {
            return os;
        }

        public void setOs(String _os) {
            this.os = _os;
        }

        public String getLastAccessDate() {
            return last_access_date;
        }

        public void setLastAccessDate(String _last_access_date) {
            this.last_access_date = _last_access_date;
        }

        public Application getApplication() {
            return Application;
        }

        public void setApplication(Application _Application) {
            this.Application = _Application;
        }

        public String getApplicationVersion() {
            return application_version;
        }

        public void setApplicationVersion(String _application_version) {
            this.application_version = _application_version;
        }

        public String getRemoteAddress() {
            return remote_address;
        }

        public void setRemoteAddress(String _remote_address) {
            this.remote_address = _remote_address;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String _uuid) {
            this.uuid = _uuid;
        }

        public String getInstallationDate() {
            return installation_date;
        }

        public void setInstallationDate(String _installation_date) {
            this.installation_date = _installation_date;
        }

        public DeviceModel getDeviceModel() {
            return DeviceModel;
        }

        public void setDeviceModel(DeviceModel _DeviceModel) {
            this.DeviceModel = _DeviceModel;
        }

        public String getOsVersion() {
            return os_version;
        }

        public void setOsVersion(String _os_version) {
            this.os_version = _os_version;
        }


        /**
         * Builds the delete URL, shows the overlay and queues the request; all user feedback and
         * list updates happen later in the Volley callbacks.
         */
        public boolean deleteApplicationInstallation(){

            // One-element array because the anonymous callbacks can only capture effectively final
            // locals, yet they must write the outcome.
            final boolean[] success = new boolean[1];

            String queryStr = App.getFlavorSetting("client_api_base_url");
            // Session id, access token and this installation's id are concatenated as raw path
            // segments, without encoding.
            queryStr = queryStr + "client_api.php/application_installation/delete/session_id/" + AppData.sessionId + "/access_token/" + AppData.accessToken + "/active_device_id/" + id + "/format/json";

            // Captured so the callbacks can remove exactly this instance from the shared list.
            final ApplicationInstallation thisObject = this;

            // prepare the Request
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(com.android.volley.Request.Method.DELETE, queryStr, (JSONObject) null, new com.android.volley.Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    Log.e(TAG, "delete application installation onResponse:" + response.toString());

                    // A reply with a message key is checked against the known failure texts; a
                    // reply without one counts as success but leaves the list and view untouched.
                    if (response.has("message")){

                        boolean deleteFailed;
                        // Localised failure text, with a built-in default used when no translation
                        // is loaded.
                        String message = L10N.getTarget("settings/lbl_active_devices_delete_failed", "Nije moguće obrisati uređaj");

                        // Failure is recognised only by an exact match with one of these two
                        // texts; any other message is taken as a successful delete.
                        if (response.optString("message").equals("Unable to delete active device.") || response.optString("message").equals("Nije moguće obrisati uređaj"))
                            deleteFailed = true;
                        else
                            deleteFailed = false;

                        if (deleteFailed) {
                            // Used as a plain notice: one button label and callbacks that do
                            // nothing.
                            App.getCurrentActivity().showYesNo("", message, L10N.getTarget("messages/lbl_popup_error_btn"), null, new BaseActivity.PopupCallback() {
                                @Override
                                public void onFailure() {}

                                @Override
                                public void onSuccess() {}

                            });
                        }
                        else {

                            // Removal relies on the inherited Object equality, which is identity.
                            // It succeeds only when this object came from the current
                            // AppData.user_active_devices. If getList has replaced the list since,
                            // nothing is removed and no confirmation appears.
                            boolean removedFromCollection = AppData.user_active_devices.getApplicationInstallations().remove(thisObject);

                            if (removedFromCollection){

                                Log.e(TAG, "Deleted from collection:" + thisObject);

                                // Stays empty when the device model is missing, so the message
                                // then starts with " - ".
                                String deviceName = "";

                                if (thisObject.getDeviceModel() != null)
                                    deviceName = thisObject.getDeviceModel().getName();

                                App.getCurrentActivity().showYesNo("", deviceName + " - " + L10N.getTarget("settings_user/lbl_active_devices_delete_success"), L10N.getTarget("messages/lbl_popup_error_btn"), null, new BaseActivity.PopupCallback() {
                                    @Override
                                    public void onFailure() {}

                                    @Override
                                    public void onSuccess() {}

                                });

                                // Persists the remaining device count as a string under
                                // "activeDevices"; for example, three devices left stores "3".
                                App.getStorage().storeString("activeDevices", String.valueOf(AppData.user_active_devices.getApplicationInstallations().size()));

                                // Rebuilds the settings view from the updated list; unlike
                                // getList, this call does not check the view for null.
                                App.getActiveDeviceSettingsView().init(App.getContext());

                            }
                        }

                        // True here only when the message was not one of the known failure texts.
                        success[0] = !deleteFailed;
                    }
                    else {
                        success[0] = true;
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.e(TAG, "delete application installation onErrorResponse:" + error);

                    // Any network or HTTP error shows the same failure popup as a rejected delete.
                    String message = L10N.getTarget("settings/lbl_active_devices_delete_failed", "Nije moguće obrisati uređaj");

                    App.getCurrentActivity().showYesNo("", message, L10N.getTarget("messages/lbl_popup_error_btn"), null, new BaseActivity.PopupCallback() {
                        @Override
                        public void onFailure() {}

                        @Override
                        public void onSuccess() {}

                    });

                    success[0] = false;

                }
            });

            // The overlay goes up before the request is queued.
            App.getCurrentActivity().showOverlay();

            App.getSelf().addToRequestQueue(jsObjRequest, "application installation delete");

            return success[0];
        }
    }

    /**
     * Application id and name nested in an installation entry.
     */
    public class Application implements Serializable{

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String _id) {
            this.id = _id;
        }

        public String getName() {
            return name;
        }

        public void setName(String _name) {
            this.name = _name;
        }

    }

    /**
     * Device model nested in an installation; its name labels the delete confirmation.
     */
    public class DeviceModel implements Serializable{

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String _id) {
            this.id = _id;
        }

        public String getName() {
            return name;
        }

        public void setName(String _name) {
            this.name = _name;
        }

    }

    /**
     * Subscriber-level settings that arrive with the list response.
     */
    public class SubscriberInfo implements Serializable{

        /**
         * Kept as the string the API sends; it is not parsed to a number here.
         */
        private String max_allowed_devices;
        /**
         * Gson leaves it false when the key is missing.
         */
        private boolean is_app_install_delete_enabled;

        public String getMaxAllowedDevices() {
            return max_allowed_devices;
        }

        public void setMaxAllowedDevices(String _max_allowed_devices) {
            this.max_allowed_devices = _max_allowed_devices;
        }

        public boolean getIsAppInstallDeleteEnabled() {
            return is_app_install_delete_enabled;
        }

        public void setIsAppInstallDeleteEnabled(boolean _is_app_install_delete_enabled) {
            this.is_app_install_delete_enabled = _is_app_install_delete_enabled;
        }

    }

    /**
     * Fetches the installation list with a GET and, once a response is parsed, swaps it in as
     * AppData.user_active_devices. Errors are only logged, so the previous list stays in place.
     */
    public static void getList(){

        String queryStr = App.getFlavorSetting("client_api_base_url");

        queryStr = queryStr + "client_api.php/application_installation/list/session_id/" + AppData.sessionId + "/access_token/" + AppData.accessToken + "/format/json";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, queryStr, (JSONObject) null, new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Log.e("Volley", "Application installation list onResponse:" + response);

                // Gson maps the whole response onto this class. A reply lacking the expected keys
                // still yields an object with null fields, and that object replaces the shared
                // one.
                ApplicationInstallations applicationInstallations = new Gson().fromJson(response.toString(), ApplicationInstallations.class);

                if (applicationInstallations != null){

                    AppData.user_active_devices = applicationInstallations;

                    // The settings view may not exist when the list arrives, so it is refreshed
                    // only if present.
                    if(App.getActiveDeviceSettingsView() != null)
                    {
                        App.getActiveDeviceSettingsView().init(App.getContext());
                    }
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley", "Application installation list onError:" + error);
            }
        });

        App.getSelf().addToRequestQueue(jsObjRequest, "application installation list request");

    }
}
