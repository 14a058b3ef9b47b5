/*
 * Turns incoming Firebase data messages into either an in-app popup or a status-bar notification.
 * Each message is first checked against the stored "pushNotifications" preference (default true).
 * The payload's "vid", "pid" and "body" entries then pick the route: a popup when an activity is
 * current and the app reports being in the foreground, otherwise a notification whose tap starts
 * PushNotificationsIntentService with the channel and program ids. The popup looks the channel up
 * in EPGData.channelMap and can start or switch its stream in MainActivity. Static counters keep
 * request codes and notification ids distinct across messages.
 */
package co.quarevio.notifications;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.service.PushNotificationsIntentService;
import co.quarevio.hometv.utilities.KeyValueStorage;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private final String TAG = "MyFCMService";
    private NotificationManager mNotificationManager;

    /**
     * Incremented for every notification so each PendingIntent has its own request code; with a
     * repeated code and an equal intent, getService would hand back the existing PendingIntent and
     * a tap could open an earlier message's channel and program.
     */
    private static int pendingIntentRequestCode = 0;

    /**
     * Post-incremented per notification, so each message gets a new id and is shown beside earlier
     * ones instead of replacing them; the first id used is 0.
     */
    private static int notificationId = 0;
    private Context mContext;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "onMessageReceived remoteMessage: " + remoteMessage);

        // The context is taken lazily from App on the first message and reused afterwards.
        if (mContext == null){
            mContext = App.getContext();
        }

        // Any failure while reading the preference is swallowed, so the message is then handled as
        // if notifications were allowed.
        try {
            KeyValueStorage keyValueStorage = new KeyValueStorage(mContext.getSharedPreferences("HomeTV-prefs-storage", Context.MODE_PRIVATE));
            boolean allowNotifications = keyValueStorage.readBoolean("pushNotifications", true);

            if(!allowNotifications) return;
        } catch (Exception ignore) {}

        // Check if message contains a data payload.
        if (remoteMessage != null && remoteMessage.getData() != null) {
            Log.e(TAG, "onMessageReceived() message: " + remoteMessage.getData().get("body"));

            Map<String, String> messageMap = remoteMessage.getData();

            // Stays 0 when "vid" is missing or not numeric, because Long.valueOf(null) also throws
            // NumberFormatException.
            long channelId = 0;
            try {
                channelId = Long.valueOf(messageMap.get("vid"));
            } catch (NumberFormatException ignore) {}
            String programId = messageMap.get("pid");
            String messageText = messageMap.get("body");

            messageMap.keySet();

            Log.e(TAG, "notification:" + remoteMessage.getNotification());

            // Three routes: current activity and foreground gives a popup; current activity but
            // not foreground gives a CLEAR_TOP notification; no current activity gives a NEW_TASK
            // notification. An exception anywhere in this block, including inside showPopup, falls
            // through to the NEW_TASK notification.
            try {
                if (App.getCurrentActivity() != null) {
                    if(App.getContext()!= null && isAppForground(App.getContext())){
                        showPopup((int)channelId, messageText);
                        return;
                    }
                    sendNotificationToNotificationsBar(messageText, channelId, programId, true);
                    return;
                }
            } catch (Exception ignore) {}
            sendNotificationToNotificationsBar(messageText, channelId, programId, false);
        } else {
            Log.e(TAG, "onMessageReceived: remoteMessage or data is null!");
        }

        // Reached only after the no-activity notification or a null payload, because the popup and
        // CLEAR_TOP routes and the disabled-preference check all return early.
        mContext.sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
        mContext.sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
    }

    private void sendNotificationToNotificationsBar(String msg, long channelId, String programId, boolean stopOtherActivities) {
        Intent intent = new Intent(mContext, PushNotificationsIntentService.class);
        // setFlags replaces any earlier flags, so exactly one of the two flags is set on the
        // intent.
        if(!stopOtherActivities){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.setAction("ExtraHomeTVnotification");
        // send info to which channel to switch after we reopen app
        intent.putExtra("channelId", channelId);
        intent.putExtra("programId", programId);

        // FLAG_ONE_SHOT lets the PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getService(mContext, pendingIntentRequestCode++,
                intent, PendingIntent.FLAG_ONE_SHOT);

        // Prefixes the title with the flavor's app name and a space, for example "Name " plus the
        // localized label; when the setting is missing the prefix is empty.
        String appName = App.getFlavorSetting("app_name");
        if (appName != null) {
            appName += " ";
        } else {
            appName = "";
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(appName + L10N.getTarget("settings_system/lbl_push_notifications"))
                        .setContentText(msg)
                        .setAutoCancel(true);

        // Tapping the notification sends the service intent, and setAutoCancel removes the
        // notification at the same time.
        mBuilder.setContentIntent(pendingIntent);

        Log.e(TAG, "Creating push notification with id: " + notificationId + " pendingIntentRequestCode:" + pendingIntentRequestCode);
        Log.e(TAG, "AppName: " + appName + " " + L10N.getTarget("messages/lbl_push_notification_title"));
        Log.e(TAG, "Notification message: " + msg + ", channelId: " + channelId);
        getNotificationManager().notify(notificationId++, mBuilder.build());

    }

    /**
     * Only the most recent task is checked through getRunningTasks(1); an empty list is counted as
     * foreground. The parameter, not the field, supplies the context.
     */
    public boolean isAppForground(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> l = am.getRunningTasks(1);
        return l.isEmpty() || l.get(0).topActivity.getPackageName().equals(mContext.getPackageName());
    }

    private void showPopup(int channelId, String messageText){
        if(App.getCurrentActivity() == null){
            return;
        }

        Channel channel = null;
        // Linear search by id; when no channel matches, the method returns and no popup or
        // notification is shown.
        for (Channel ch : EPGData.channelMap.toArray()) {
            if (ch.id == channelId) {
                channel = ch;
                break;
            }
        }

        if(channel == null){
            return;
        }

        String channelLogoUrl = channel.getLogoUrl();
        // A final copy is needed because the anonymous callback below captures it.
        Channel finalChannel = channel;
        // An unavailable channel gets only a close button and a null callback, so nothing can be
        // started from that popup.
        if(!channel.isAvailable()){
            App.getCurrentActivity().showYesNo(L10N.getTarget("messages/lbl_push_notification_title", "Notifikacija"), messageText,
                    L10N.getTarget("settings_user/lbl_close", "Zatvori"), null, null);
        } else {
            App.getCurrentActivity().showYesNo(L10N.getTarget("messages/lbl_push_notification_title", "Notifikacija"), messageText,
                    L10N.getTarget("messages/lbl_push_notification_watch", "Gledaj"), L10N.getTarget("messages/lbl_push_notification_cancel", "Odustani"),
                    new BaseActivity.PopupCallback() {
                        @Override
                        public void onSuccess() {
                            // An exact class match, so a subclass of MainActivity takes the else
                            // branch.
                            if (App.getCurrentActivity().getClass().equals(MainActivity.class)) {
                                // When the requested channel is already playing, the popup is
                                // closed without restarting the stream.
                                if (MainActivity.getChannelId() == finalChannel.id) {
                                    App.getCurrentActivity().closePopup();
                                } else {
                                    ((MainActivity) App.getCurrentActivity()).startStream(finalChannel.streamUrl, finalChannel.id, channelLogoUrl, finalChannel.getAspectRatio());
                                }
                            } else {
                                // The stream details are stored in MainActivity's static state
                                // before the activity is started with the "stream-url" extra.
                                MainActivity.setStreamUrl(finalChannel.streamUrl, finalChannel.id, channelLogoUrl, finalChannel.getAspectRatio());
                                Intent switchChannelIntent = new Intent(App.getContext(), MainActivity.class);
                                switchChannelIntent.putExtra("stream-url", finalChannel.streamUrl);
                                App.getCurrentActivity().startActivity(switchChannelIntent);
                            }
                        }

                        @Override
                        public void onFailure() {
                            App.getCurrentActivity().closePopup();
                        }
                    });
        }
    }

    /**
     * The manager is fetched from the App context on first use and then cached.
     */
    private NotificationManager getNotificationManager(){
        if(mNotificationManager == null){
            mNotificationManager =(NotificationManager) App.getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return mNotificationManager;
    }
}
