/*
 * Drives a reminder toggle built from a RelativeLayout whose first child is a clock image and
 * whose second is a light indicator. The indicator's selected state mirrors whether the programme
 * has a reminder. A tap shakes the clock and sends a create or delete request, and the response
 * handler receives this button. When branding provides button-state colours, they tint the two
 * states of the reminder indicator drawable.
 */
package co.quarevio.hometv.widget;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.SpectarRestClient;

public class ReminderButton implements View.OnClickListener {

    private ProgrammeItem mProgramme;
    private AnimatorSet mClockShaker;

    private ImageView mLightIndicator;
    private ImageView mClock;

    public ReminderButton(RelativeLayout view, ProgrammeItem item) {
        mProgramme = item;

        // Child order is fixed: index 0 is the clock and index 1 the light indicator.
        mClock = (ImageView) view.getChildAt(0);
        mLightIndicator = (ImageView) view.getChildAt(1);

        mClockShaker = (AnimatorSet) AnimatorInflater.loadAnimator(App.getContext(), R.animator.reminder_shake);
        ImageView reminderIndicatorView = (ImageView) view.findViewById(R.id.ivSetReminderIndicator);
        if (null != reminderIndicatorView && (null != AppData.appBranding)) {
            if (AppData.appBranding.isButtonsStateBrandingAvailable()) {
                // Expects the indicator drawable to be a StateListDrawable whose first two
                // children are the active and inactive states.
                StateListDrawable reminderIndicatorViewDrawable = (StateListDrawable) reminderIndicatorView.getDrawable();
                DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) reminderIndicatorViewDrawable.getConstantState();
                Drawable[] children = drawableContainerState.getChildren();

                ColorFilter activeStateFilter = AppData.appBranding.getColorFilterForActiveState();
                ColorFilter inActiveStateFilter = AppData.appBranding.getColorFilterForInactiveState();

                Drawable stateIndicatorViewActiveStateDrawable = children[0];
                Drawable stateIndicatorViewInActiveStateDrawable = children[1];

                stateIndicatorViewActiveStateDrawable.setColorFilter(activeStateFilter);
                stateIndicatorViewInActiveStateDrawable.setColorFilter(inActiveStateFilter);
            }
        }
        // A null programme starts the indicator as inactive.
        setActive(null != mProgramme ? mProgramme.hasReminder : false);
        view.setOnClickListener(this);
    }

    public ProgrammeItem getProgramme() {
        return mProgramme;
    }

    public void setActive(boolean val) {
        mLightIndicator.setSelected(val);
    }

    /**
     * Acts on the layout passed to the constructor, which is the clock's parent.
     */
    public void setVisiblity(int val) {
        ((View)mClock.getParent()).setVisibility(val);
    }

    public int getVisibility() {
        return ((View)mClock.getParent()).getVisibility();
    }

    @Override
    public void onClick(View view) {
        // The loaded set is cloned so each tap animates on its own and the template stays
        // untouched.
        AnimatorSet shaker = mClockShaker.clone();
        shaker.setTarget(mClock);
        shaker.start();

        // Creating a reminder needs the programme's dbId and channel id; deleting one needs the
        // existing reminder id.
        if (!mProgramme.hasReminder) {
            // create reminder
            SpectarRestClient.Reminder.create(AppData.sessionId, AppData.accessToken, mProgramme.dbId, mProgramme.channel.id, ReminderActionResponseHandler.get(this, "setting"));
        } else {
            // delete reminder
            SpectarRestClient.Reminder.delete(mProgramme.reminder.id, AppData.sessionId, AppData.accessToken, ReminderActionResponseHandler.get(this, "removing"));
        }
    }
}
