/*
 * Handles each incoming intent on a worker thread and routes its channelId extra to playback. If
 * MainActivity is the current activity and is on a different channel, the channel is streamed in
 * place when the app is in front; otherwise MainActivity is relaunched with it. If another
 * activity is current, MainActivity is launched. If there is no current activity, ProxyActivity is
 * launched instead. Activity work is posted to the current activity's UI thread, because
 * onHandleIntent does not run there.
 */
package co.quarevio.hometv.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.activity.ProxyActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.rest.xml.Channel;

import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class PushNotificationsIntentService extends IntentService {
	public static final String ACTION_FOO = "co.quarevio.hometv.service.action.FOO";
	public static final String ACTION_BAZ = "co.quarevio.hometv.service.action.BAZ";

	public static final String EXTRA_PARAM1 = "co.quarevio.hometv.service.extra.PARAM1";
	public static final String EXTRA_PARAM2 = "co.quarevio.hometv.service.extra.PARAM2";

	private static final String TAG = "PushNotifiIntentService";
	
	public PushNotificationsIntentService() {
		super("PushNotificationsIntentService");
	}

	@Override
    protected void onHandleIntent(final Intent intent) {
        Log.e(TAG, "onHandleIntent: " + intent);
        long channelId = 0;
        Bundle extras = intent.getExtras();
        if (extras != null) {
        	// A missing key gives -1, which still passes the nonzero check below; only an intent
        	// without extras keeps 0 and is ignored.
        	channelId = extras.getLong("channelId", -1);
            extras.getString("programId");
        }
        if (channelId != 0) {
			final long chid = channelId;
        	if (App.getCurrentActivity() != null) {
				if (App.getCurrentActivity().getClass().equals(MainActivity.class)) {
					// A notification for the channel that is already shown does nothing.
					if (MainActivity.getChannelId() != channelId) {
						App.getCurrentActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// This is reached only when MainActivity is current. If another
								// app's task is on top, the activity is relaunched with the
								// channel, which brings MainActivity forward rather than streaming
								// behind the other app.
								if (!isAppForground(getApplication())) {
									startMainActivity(chid);
								} else {
									((MainActivity) App.getCurrentActivity()).startStreamByChannelId(chid);
								}
							}
						});
					}
				} else {
					startMainActivity(channelId);
				}
			} else {
				startProxyActivity(channelId);
			}
        }
	}

	private boolean isAppForground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> task = activityManager.getRunningTasks(1);
		// Looks only at the most recent task; an empty list is treated as being in the foreground.
		return task.isEmpty() || task.get(0).topActivity.getPackageName().equals(context.getPackageName());
	}

	private void startMainActivity(long channelId) {
		final Intent finalIntent = new Intent(App.getContext(), MainActivity.class);
		// NEW_TASK is needed when starting from the application context, and CLEAR_TOP reuses an
		// existing MainActivity by clearing the activities above it.
		finalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		finalIntent.putExtra("channelId", channelId);
		App.getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// the player plays what it is given: the notification's channel
				Channel channel = EPGData.channelMap == null ? null : EPGData.channelMap.get(channelId);
				if (channel != null)
					MainActivity.setStreamUrl(channel.streamUrl, channel.id, channel.getLogoUrl(), channel.getAspectRatio());
				getApplication().startActivity(finalIntent);
			}
		});
	}

	private void startProxyActivity(long channelId) {
		Intent intent = new Intent(App.getContext(), ProxyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("channelId", channelId);
		getApplication().startActivity(intent);
	}

	private void handleActionFoo(String param1, String param2) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	private void handleActionBaz(String param1, String param2) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
}
