/*
 * Wraps Google Cloud Messaging for the app through a lazily created singleton. The singleton sorts
 * incoming intents into MessageType values and registers the device with the sender id from the
 * flavor settings. Registration runs on an AsyncTask that stores the returned id together with the
 * current app version, so getRegistarationID returns null after an app update. Failed attempts are
 * retried by chaining new tasks until maxRetries is reached. The static retryCounter makes
 * registerGCMAsync fail at once after any attempt has started.
 */
package co.quarevio.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.utilities.KeyValueStorage;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public final class PushNotifications {
    /**
     * message types
     */
    public enum MessageType {
        MESSAGE_TYPE_OTHER("other"),
        MESSAGE_TYPE_DELETED("deleted_messages"),
        MESSAGE_TYPE_MESSAGE("gcm"),
        MESSAGE_TYPE_SEND_ERROR("send_error");

        private String value;

        public String getValue () {
            return value;
        }

        MessageType (String type) {
            value = type;
        }

        /**
         * Null or any unrecognized string becomes MESSAGE_TYPE_OTHER; for example "gcm" gives
         * MESSAGE_TYPE_MESSAGE and "foo" gives MESSAGE_TYPE_OTHER.
         */
        public static MessageType from(String type) {
            if (type == null) {
                return MESSAGE_TYPE_OTHER;
            }
            if (type.equals(MESSAGE_TYPE_DELETED.getValue())) {
                return MESSAGE_TYPE_DELETED;
            }
            if (type.equals(MESSAGE_TYPE_MESSAGE.getValue())) {
                return MESSAGE_TYPE_MESSAGE;
            }
            if (type.equals(MESSAGE_TYPE_SEND_ERROR.getValue())) {
                return MESSAGE_TYPE_SEND_ERROR;
            }
            return MESSAGE_TYPE_OTHER;
        }
    }

    private static final String TAG = "PushNotifications";
    private static String KEY_GCM_REGISTRATION_ID = "gcm_registration_id";
    private static String KEY_GCM_REGISTERED_VERSION = "gcm_registered_version";

    /**
     * GCM sender id, read from the flavor settings
     */
    public static final String SENDER_ID = App.getFlavorSetting("gcm_sender_id");

    private Context mContext;
    private KeyValueStorage mAppStorage;
    private GoogleCloudMessaging gcm;
    private static PushNotifications self = null;

    private PushNotifications(Context applicationContext) {
        this.mContext = applicationContext;

        mAppStorage = App.getStorage();

        gcm = GoogleCloudMessaging.getInstance(mContext);
    }

    /**
     * The first caller's context is kept for the life of the singleton; later calls ignore their
     * argument.
     */
    public static PushNotifications getInstance(Context context) {
        if (self == null) {
            self = new PushNotifications(context);
        }
        return self;
    }

    public MessageType getMessageType(Intent intent) {
        // Returns null instead of a type when no GCM instance was obtained.
        if (gcm == null) {
            return null;
        }
        String msgType = gcm.getMessageType(intent);
        return MessageType.from(msgType);
    }

    /**
     * Returns registration ID
     * will return null if not registered,
     * or registered but old app version
     *
     * @return the registration ID
     */
    public String getRegistarationID() {
        String registrationId = mAppStorage.readString(KEY_GCM_REGISTRATION_ID, null);
        if (registrationId == null) { // if not found
            Log.v(TAG, "GCM registration not found.");
            return null;
        }


        // Check if app was updated; if so, the stored registration ID
        // is not returned.
        String registeredVersionId = mAppStorage.readString(KEY_GCM_REGISTERED_VERSION, "");
        // The stored version must equal App.getVersion() exactly; a missing version reads as "",
        // which differs from any non-empty current version.
        if (!(registeredVersionId.equals(App.getVersion()))) {
            Log.v(TAG, "App version changed.");
            return null;
        }
        return registrationId;
    }

    /**
     * Stores registration ID together with the current app version
     */
    private String setRegistrationID(String regId) {
        // A null or empty id is not stored, and null is returned.
        if (regId == null || regId.length() == 0) {
            return null;
        }
        mAppStorage.storeString(KEY_GCM_REGISTRATION_ID, regId);
        mAppStorage.storeString(KEY_GCM_REGISTERED_VERSION, App.getVersion());
        return regId;
    }

    private static int maxRetries = 5; // default value
    private static int retryCounter = 0; // increment before displaying

    /**
     *
     * @param callback - fired when the registration is complete
     */
    public void registerGCMAsync(RegistrationCallback callback) {
        // The first attempt increments retryCounter and nothing here resets it, so every later
        // call in this process fails through the callback.
        if (retryCounter != 0) {
            callback.onFailure(new Exception("Registration is already made!"));
            return;
        }
        new GCMRegisterTask(callback).execute();
    }

    /**
     * Registers the device with GCM.
     * On success, gives back {@link String} regId as reference
     * when calling {@link RegistrationCallback#onSuccess(String regid)}.
     * On failure gives back an {@link Exception} reference
     * when calling {@link RegistrationCallback#onFailure(Exception)}
     */
    class GCMRegisterTask extends AsyncTask<Void, Void, Boolean> {
        private RegistrationCallback callback;

        GCMRegisterTask(RegistrationCallback cb) {
            callback = cb;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The counter is static, so it counts attempts across chained tasks. With maxRetries
            // 5, failures on attempts 1 to 4 give 2 to 5, which is <= 5, so each returns true and
            // starts another task; a failure on attempt 5 gives 6 > 5 and reaches onFailure.
            retryCounter++;
            Log.i(TAG, "Registering device with GCM, " + retryCounter + ". try");
            String registrationId;

            try {

                if (gcm == null) {
                    Log.e(TAG, "Registration failed, cannot obtain GCM instance!");
                    callback.onFailure(new Exception("Cannot obtain GCM instance"));
                    return false;
                }
                registrationId = gcm.register(SENDER_ID);

                // save registration id together with the app version
                setRegistrationID(registrationId);

                Log.i(TAG, "Device successfully registered");
                // The callbacks are invoked from doInBackground, so they run on the AsyncTask
                // worker thread, not the main thread.
                callback.onSuccess(registrationId);

            } catch (Exception ex) {
                // retry until maxRetries is reached
                if ((retryCounter + 1) <= maxRetries) {
                    return true;
                }

                Log.e(TAG, "Error registering app with GCM: " + ex);
                if (callback != null) {
                    callback.onFailure(ex);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean register) {
            // true means retry; a fresh task is created because an AsyncTask instance can only be
            // executed once.
            if(!register) {
                return;
            }
            new GCMRegisterTask(callback).execute();
        }
    }

    public interface RegistrationCallback {
        public void onSuccess(String regid);
        public void onFailure(Exception ex);
    }
}
