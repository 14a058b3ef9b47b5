/*
 * Wires one reminder row's clock and indicator images to a delete request for that reminder. A
 * click plays a shake animation, then asks the REST client to delete the reminder by id using the
 * session id and access token from AppData. A confirmed "ok" drops the entry from
 * EPGData.reminderMap, clears the programme's reminder fields, dims the button and refreshes the
 * adapter. A failure also refreshes the adapter, but removes the map entry only when the error
 * text contains one fixed server message.
 */
package co.quarevio.hometv.widget;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.EPGRemindersAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.MessageResponse;
import co.quarevio.hometv.rest.xml.Reminder;

public class ReminderRemoveButton implements View.OnClickListener {
	private Reminder mReminder;
	private ImageView mClock;
	private ImageView mLightIndicator;
	private EPGRemindersAdapter mAdapter;
	private AnimatorSet mClockShaker;

	public ReminderRemoveButton(RelativeLayout view, Reminder reminder, EPGRemindersAdapter adapter) {
		mReminder = reminder;
		mAdapter = adapter;
		// The layout must hold the clock ImageView at child 0 and the indicator ImageView at child
		// 1; any other order fails the casts.
		mClock = (ImageView) view.getChildAt(0);
		mLightIndicator = (ImageView) view.getChildAt(1);
		mClockShaker = (AnimatorSet) AnimatorInflater.loadAnimator(App.getContext(), R.animator.reminder_shake);

		setActive(true);

		view.setOnClickListener(this);
	}

	public void setActive(boolean active) {
		mLightIndicator.setSelected(active);
		mClock.setAlpha(active ? 1.0f : 0.55f);
	}

	@Override
	public void onClick(View view) {
		// Each click clones the loaded template, so every shake gets its own animator and the
		// template is never started itself.
		AnimatorSet clockShaker = mClockShaker.clone();
		clockShaker.setTarget(mClock);
		clockShaker.start();
		// Inside the anonymous handler, this is the handler, so the button is captured here to dim
		// it on success.
		final ReminderRemoveButton self = this;

		SpectarRestClient.Reminder.delete(
			mReminder.id,
			AppData.sessionId,
			AppData.accessToken,
			new XMLResponseHandler<MessageResponse>(MessageResponse.class) {
				public static final String TAG = "ResponseHandler";

				@Override
				public void onFailure(Throwable e, String error) {
					Log.e(TAG, "Error removing reminder: " + e.toString());

					if (error != null && error.contains("Sadržaj je već izbrisan")) {
						EPGData.reminderMap.remove(mReminder.programmeId);
					}

					mAdapter.update();
				}

				@Override
				public void onSuccessWithData(MessageResponse response) {
					// Any reply other than "ok" leaves the map, the programme and the button
					// unchanged and logs nothing.
					if (!response.message.equals("ok"))
						return;

					ProgrammeItem programme = mReminder.programme;
					EPGData.reminderMap.remove(mReminder.programmeId);

					if (programme != null) {
						programme.hasReminder = false;
						programme.reminder = null;
					}

					self.setActive(false);
					mAdapter.update();
				}

				@Override
				public void onSuccessWithError(String error, int statusCode) {
					Log.e(TAG, "Error removing reminder: " + error);
				}
			});
	}
}
