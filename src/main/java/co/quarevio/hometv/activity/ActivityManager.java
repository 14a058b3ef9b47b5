package co.quarevio.hometv.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.SelectorMenu;

import java.util.HashMap;
import java.util.Map;

/**
 * An activity manager for easy activity/view toggling.
 */
public class ActivityManager implements SelectorMenu.SelectionListener {
	private static final String TAG = "HomeTV ActivityManager";

	private static Class<? extends Activity> sStartActivityClass;

	private static ActivityManager sInstance;

	@SuppressWarnings("serial")
	private static final HashMap<Integer, Class<? extends Activity>> activitiesTable =
		new HashMap<Integer, Class<? extends Activity>>() {{
			put(R.id.menu_home_btn, App.getHomeActivityClass());
			put(R.id.menu_player_button, MainActivity.class);
			put(R.id.menu_epg_btn, EPGActivity.class);
			put(R.id.menu_user_btn, co.quarevio.hometv.davor.settings.MainActivity.class);
			put(R.id.vod_btn, VODActivity.class);
			put(R.id.aod_btn, AODActivity.class);
		}};

	private Class<? extends Activity> mCallerActivityClass;

	public static Integer getActivityId(Activity activity) {
		for (Map.Entry<Integer, Class<? extends Activity>> entry : activitiesTable.entrySet()) {
			if (entry.getValue() == activity.getClass())
				return entry.getKey();
		}
		return null;
	}

	private ActivityManager(Activity caller) {
		sStartActivityClass = caller.getClass();
	}

	public static ActivityManager getInstance(Activity caller) {
		if (sInstance == null) sInstance = new ActivityManager(caller);

		sInstance.mCallerActivityClass = caller.getClass();

		return sInstance;
	}

	public boolean goBack2Start() {
		if (mCallerActivityClass == HomeActivity.class) {
			return false;
		}

		if (mCallerActivityClass == sStartActivityClass) {
			return false;
		}

		Intent intent = new Intent(App.getCurrentActivity(), sStartActivityClass);
		App.getCurrentActivity().startActivity(intent);
		return true;
	}

	@Override
	public void onSelected(View view) {
		// fetch activity class
		final Class<? extends Activity> activityClass = activitiesTable.get(view.getId());

		// unknown view id, or already on the same activity: don't start anything
		if (activityClass == null || mCallerActivityClass == activityClass) {
			// If we are in VODActivity or AODActivity, back out to the
			// beginning of the selected list.
			if (mCallerActivityClass == VODActivity.class || mCallerActivityClass == AODActivity.class)
				((VODActivity) App.getCurrentActivity()).restart();
			
			return;
		}

		// looking at one of epg channel, needs pin
		if (activityClass == MainActivity.class) {
			// won't work if we have no channels
			if ((EPGData.recommendedChannelsMap == null || EPGData.recommendedChannelsMap.size() == 0)
					&& App.getCurrentActivity() != null) {
				App.getCurrentActivity().showError(
						L10N.getTarget("messages/lbl_warning"),
						L10N.getTarget("epg/lbl_epg_no_results", "Nema dostupnih kanala")
				);
				
				return;
			}

			if (MainActivity.getChannelId() >= 0l && EPGData.recommendedChannelsMap.get(MainActivity.getChannelId()) != null) {
				BaseActivity.PopupCallback callback = new BaseActivity.PopupCallback() {
					@Override
					public void onSuccess() {
						startByClass(activityClass);
					}

					@Override
					public void onFailure() {
						// avoid multiple toggles on tab toggler
						App.getCurrentActivity().findViewById(R.id.menu_home_btn).setSelected(true);
						App.getCurrentActivity().findViewById(R.id.menu_player_button).setSelected(false);
					}
				};

				if (EPGData.recommendedChannelsMap.get(MainActivity.getChannelId()).isAdult()) {
					App.getCurrentActivity().enterPin(5, callback);
					return;
				} else {
					try {
						// check if epg parser programme is child friendly
						if (!App.getCurrentActivity().enterPinInt(5,
									Utilities.getFirstProgrammeItem(EPGData.recommendedChannelsMap.get(MainActivity.getChannelId()).programmes).ageRatingInt,
									EPGData.recommendedChannelsMap.get(MainActivity.getChannelId()).getRatingInt(),
									callback)) {
							return;
						}
					} catch (NullPointerException npe) {
						npe.printStackTrace();
					}
				}
			}
		}

		startByClass(activityClass);
	}

	private void startByClass(Class<? extends Activity> targetClass) {
		Intent intent = new Intent(App.getCurrentActivity(), targetClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		App.getCurrentActivity().startActivity(intent);
	}
}
