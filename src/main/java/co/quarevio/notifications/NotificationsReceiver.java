/*
 * Receives push broadcasts and turns GCM data messages into either an in-app yes/no popup or a
 * status-bar notification; any other message type is answered with two heartbeat broadcasts.
 * onReceive first checks the stored "pushNotifications" preference, then asks the
 * PushNotifications singleton for the message type. For a data message, getReminderInfo parses the
 * extras through getData, and sendNotification chooses the route. The popup path needs a current
 * activity in a foreground app and a matching channel in the EPG channel list. The notification
 * path builds a PendingIntent to PushNotificationsIntentService carrying the channel and programme
 * ids.
 */
package co.quarevio.notifications;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import java.util.List;

public class NotificationsReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationsReceiver";
    /**
     * Static, so ids keep counting across receiver instances in the same process; each post takes
     * the next value, so a new notification is added instead of replacing the previous one.
     */
    private static int notificationId = 0;

    private Context mContext;
    private NotificationManager mNotificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive intent: " + intent);

        // The opt-out check treats a missing key as enabled; if reading storage throws, the
        // exception is swallowed and the message is still handled.
        try {
            KeyValueStorage storage = new KeyValueStorage(context.getSharedPreferences("HomeTV-prefs-storage", Context.MODE_PRIVATE));
            if(!storage.readBoolean("pushNotifications", true)) {
                return;
            }
        } catch (Exception ignored) {}

        Log.d(TAG, "onreceiveasync: " + intent);

        mContext = context;

        PushNotifications notifications = PushNotifications.getInstance(context);
        switch(notifications.getMessageType(intent)) {
            case MESSAGE_TYPE_MESSAGE: // received actual push notification to display
                    try {
                        // When the sender does not match, getReminderInfo yields null and nothing
                        // is shown, since the resulting exception is caught and printed one level
                        // down.
                        sendNotification(getReminderInfo(intent.getExtras()));
                    }catch(NullPointerException e){}
                break;
            default:
                // any other message type: send the heartbeat broadcasts
                mContext.sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
                mContext.sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
                break;
        }
    }

    /**
     * Gives each PendingIntent its own request code, so FLAG_CANCEL_CURRENT on a new notification
     * does not cancel the intent held by an earlier one.
     */
    private static int pendingIntentRequestCode = 0;

    /**
     * Reads a string extra and converts it to the requested type, falling back to defaultVal when
     * parsing fails; a missing key also falls back, because parseLong and parseInt throw
     * NumberFormatException on null. Example: "vid" = "42" with Long.class gives 42L, while "abc"
     * or an absent key gives 0L. Any other class returns the raw string, or the default if it is
     * null.
     */
    private <T> T getData(Bundle bundle, String key, Class<T> tClass, T defaultVal) {
        if (tClass == Long.class) {
            try {
                return (T) Long.valueOf(Long.parseLong(bundle.getString(key)));
            } catch (NumberFormatException e) {
                return defaultVal;
            }
        } else if (tClass == Integer.class) {
            try {
                return (T) Integer.valueOf(Integer.parseInt(bundle.getString(key)));
            } catch (NumberFormatException e) {
                return defaultVal;
            }
        } else {
            String result = bundle.getString(key);
            return result != null ? (T) result : defaultVal;
        }
    }

    private ReminderNotification getReminderInfo(Bundle bundle) {
        String sender = bundle.getString("from");

        // Only messages whose "from" extra equals the configured sender id become reminders, read
        // from vid (channel), pid (programme), body (text), st and et (start and end times);
        // others return null.
        if (sender != null && sender.length() != 0 && PushNotifications.SENDER_ID.equals(sender)) {
            long channelId = getData(bundle, "vid", Long.class, 0L);
            String programmeId = getData(bundle, "pid", String.class, "");
            String reminderContent = getData(bundle, "body", String.class, "");
            String programme_start_time = getData(bundle, "st", String.class, "");
            String programme_end_time = getData(bundle, "et", String.class, "");
            return new ReminderNotification(channelId, programmeId, reminderContent, programme_start_time, programme_end_time);
        }
        return null;
    }

    /**
     * Fetched once per receiver instance and cached; relies on onReceive having set mContext
     * first.
     */
    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    private void sendNotification(ReminderNotification notif) {
        try {
            sendNotification(notif.reminderContent, notif.channelId, notif.programmeId);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True only if a running process named after the package has foreground importance; a null
     * process list counts as background.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Looks only at the top task and compares its top activity's package with this app's; an empty
     * task list is treated as foreground.
     */
    public boolean isAppForground(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> l = am.getRunningTasks(1);
        if(l.isEmpty())return true;
        ComponentName topActivity = l.get(0).topActivity;
        return topActivity.getPackageName().equals(mContext.getPackageName());
    }
    /**
     * With a current activity, a foreground app gets the popup and a background app gets a
     * notification with foreground=true. Without a current activity, or if the check throws,
     * control falls through to a notification with foreground=false. The channel id is narrowed to
     * int for the popup lookup.
     */
    private void sendNotification(String msg, long channelId, String programmeId) {
        try{
            if(App.getCurrentActivity()!=null){
                if(App.getContext()!=null && isAppForground(App.getContext())) {
                    showPopup((int)channelId, msg);
                }else{
                    sendNotificationToNotificationBar(msg, channelId, programmeId, true);
                }
                // This return stops the fallback below from posting a second notification after
                // the popup or foreground notification.
                return;
            }
        }catch(Exception e){

        }
        sendNotificationToNotificationBar(msg, channelId, programmeId, false);
    }
    private void sendNotificationToNotificationBar(String msg, long channelId, String programmeId, boolean foreground){

        Intent intent = new Intent(mContext, PushNotificationsIntentService.class);
        // Without a current activity the service intent carries FLAG_ACTIVITY_NEW_TASK; otherwise
        // it carries FLAG_ACTIVITY_CLEAR_TOP.
        if (!foreground) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }else{
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.setAction("ExtraHomeTVnotification");

        intent.putExtra("channelId",channelId);
        intent.putExtra("programId",programmeId);

        PendingIntent pendingIntent = PendingIntent.getService(mContext, pendingIntentRequestCode++, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // A trailing space separates the flavor's app name from the localized title that is
        // appended to it below.
        String appName = App.getFlavorSetting("app_name");
        if (appName != null) {
            appName += " ";
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                mContext).setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(appName + L10N.getTarget("messages/lbl_push_notification_title"))
                .setContentText(msg)
                .setAutoCancel(true);

        mBuilder.setContentIntent(pendingIntent);

        Log.e(TAG, "Creating push notification with id: " + notificationId);
        Log.e(TAG, "AppName: " + appName + " " + L10N.getTarget("messages/lbl_push_notification_title"));
        Log.e(TAG, "Notification message: " + msg + ", channelId: " + channelId);

        Notification notification = mBuilder.build();
        getNotificationManager().notify(notificationId++, notification);
    }

    /**
     * Does nothing unless there is a current activity and a channel with this id exists in
     * EPGData.channelMap; the lookup is a linear scan that stops at the first match.
     */
    private void showPopup(final int chan_id, String msg) {
        if (App.getCurrentActivity() == null) {
            return;
        }
        Channel chan = null;
        for(Channel c : EPGData.channelMap.toArray()) {
            if(c.id == chan_id) {
                chan = c;
                break;
            }
        }
        if(chan == null) {
            return;
        }
        final String logoUrl = chan.getLogoUrl();
        final Channel channel = chan;
        App.getCurrentActivity().showYesNo(
                L10N.getTarget("messages/lbl_push_notification_title", "Notifikacija"),
                msg,
                L10N.getTarget("messages/lbl_push_notification_watch", "Gledaj"),
                L10N.getTarget("messages/lbl_push_notification_cancel", "Odustani"),
                new BaseActivity.PopupCallback() {
                    @Override
                    public void onSuccess() {
                        // From MainActivity, "watch" closes the popup if that channel is already
                        // playing, or else starts its stream in place. From any other activity, it
                        // stores the stream on MainActivity statically and launches it with the
                        // "stream-url" extra.
                        if (App.getCurrentActivity().getClass().equals(MainActivity.class)) {
                            if (MainActivity.getChannelId() == channel.id) {
                                App.getCurrentActivity().closePopup();
                            } else {
                                ((MainActivity) App.getCurrentActivity()).startStream(channel.streamUrl, channel.id, logoUrl, channel.getAspectRatio());
                            }
                        } else {
                            MainActivity.setStreamUrl(channel.streamUrl, channel.id, logoUrl, channel.getAspectRatio());
                            Intent i = new Intent(App.getContext(), MainActivity.class);
                            i.putExtra("stream-url", channel.streamUrl);
                            App.getCurrentActivity().startActivity(i);
                        }
                    }

                    @Override
                    public void onFailure() {
                        // Cancel only closes the popup.
                        App.getCurrentActivity().closePopup();
                    }
                }
        );
    }
}
