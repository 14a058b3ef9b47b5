/*
 * A BackgroundService that asks EPGService for the channel data, recalculates the progress of
 * today's programmes, and refreshes whichever known screen is current. When that screen is
 * MainActivity, it also rebuilds its lists and checks the playing channel's rating and the current
 * programme's age rating against the parental settings. With adult content enabled it stops there.
 * If programmes are hidden and either rating is refused, it pauses playback and shows a warning
 * whose close finishes the player. Otherwise it asks for a PIN, restarting the video on success
 * and switching to the previous channel on failure.
 */
package co.quarevio.hometv.epg;

import android.util.Log;

import co.quarevio.hometv.JustData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.EPGActivity;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.service.BackgroundService;
import co.quarevio.hometv.utilities.KeyValueStorage;
import co.quarevio.hometv.utilities.Utilities;

public class EPGCleaner extends BackgroundService {

    private static final String TAG = "EPGCleaner";
    /**
     * Evaluates to 120000, which getRepeatDelay returns as the delay between runs.
     */
    private static final long REPEAT_DELAY = 2 * 60 * 1000;

    @Override
    protected long getRepeatDelay() {
        return REPEAT_DELAY;
    }

    @Override
    protected void run(boolean firstRun) {
        // firstRun is not used; all the work happens in the callback once EPGService supplies the
        // map.
        EPGService.getSelf().getDataAsync(new DataRequester() {
            @Override
            public void onDataObtained(ChannelMap channelMap) {
                try {
                    Log.i(TAG, "Cleaning EPG data...");
                    // Iterates over an array taken from the map rather than over the map itself.
                    Channel[] channelArray = channelMap.toArray();
                    for (Channel channel : channelArray) {
                        for (int i = 0; i < channel.todayProgrammes.size(); i++) {
                            ProgrammeItem item = channel.todayProgrammes.get(i);
                            item.calculateProgress();
                        }
                    }
                    // Exact class comparisons, so a subclass of any of these activities matches
                    // none of the branches.
                    if (App.getCurrentActivity().getClass().equals(EPGActivity.class)) {
                        ((EPGActivity) App.getCurrentActivity()).refreshEPGBottomsUP();
                    }
                    if (App.getCurrentActivity().getClass().equals(HomeActivity.class)) {
                        ((HomeActivity) App.getCurrentActivity()).notifyDataSetChanged();
                    }
                    if (App.getCurrentActivity().getClass().equals(HRTHomeActivity.class)) {
                        ((HRTHomeActivity) App.getCurrentActivity()).notifyDataSetChanged();
                    }

                    if (App.getCurrentActivity().getClass().equals(MainActivity.class)) {

                        ((MainActivity) App.getCurrentActivity()).initChannelList();
                        // The quick-look view is rebuilt only while the player is not ready.
                        if (!MainActivity.isPlayerReady) {
                            ((MainActivity) App.getCurrentActivity()).initQuickLook();
                        }
                        ((MainActivity) App.getCurrentActivity()).initProgrammesItem();
                        ((MainActivity) App.getCurrentActivity()).refreshAdapter();

                        String ratingString = null;
                        String ageRatingCode = "";

                        // Stops at the channel matching MainActivity's current id. If none
                        // matches, ratingString stays null and ageRatingCode stays empty for the
                        // checks below.
                        for (Channel channel : channelArray) {
                            if (channel.id == MainActivity.getChannelId()) {
                                ratingString = channel.getRating();
                                int ratingCode = channel.getRatingInt();

                                if (MainActivity.currentProgrammeItem != null){
                                    ageRatingCode = MainActivity.currentProgrammeItem.ageRating;
                                    int ageRatingInt = MainActivity.currentProgrammeItem.ageRatingInt;

                                }

                                break;
                            }
                        }

                        // With adult content enabled, neither the hide check nor the PIN prompt
                        // runs.
                        if(JustData.isAdultEnable()){
                            return;
                        }

                        if(JustData.hidePrograms()){
                            // Playback is blocked if either the programme's age rating or the
                            // channel's rating is refused for the stored rating level.
                            if (Utilities.allowRating(JustData.getRating(), ageRatingCode) == false || Utilities.allowRating(JustData.getRating(), ratingString) == false){
                                ((MainActivity) App.getCurrentActivity()).pausePlay();

                                KeyValueStorage storage = App.getStorage();
                                // Language comes from "app-lang" and defaults to "hr" when the key
                                // or the storage is missing; only "en" selects the English text.
                                String code = storage != null ? storage.readString("app-lang", "hr") : "hr";

                                String text;
                                if ("en".equals(code)) {
                                    text = "Current content is not available due to the parental control settings.";
                                }
                                else {
                                    text = "Trenutni sadr\u017eaj nije dostupan zbog postavki roditeljske za\u0161tite.";
                                }

                                // Closing the warning calls finishSoft on whatever activity is
                                // current at that moment, cast to MainActivity.
                                App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_warning"), text, new BaseActivity.ErrorPopupCallback() {
                                    @Override
                                    public void onClose() {
                                        ((MainActivity) App.getCurrentActivity()).finishSoft();
                                    }
                                });

                                // Returning here skips the PIN prompt.
                                return;
                            }
                        }

                        // enterPin reports whether a dialog was shown; the callbacks restart the
                        // video on success and start the previous channel on failure.
                        final boolean dialogShown = App.getCurrentActivity().enterPin(5,
                                ageRatingCode,
                                ratingString,
                                new BaseActivity.PopupCallback() {
                                    @Override
                                    public void onSuccess() {
                                        ((MainActivity) App.getCurrentActivity()).restartVideo();
                                    }
                                    @Override
                                    public void onFailure() {
                                        ((MainActivity) App.getCurrentActivity()).startPrevious();
                                    }
                                },
                                false
                        );
                        // With no dialog shown, playback is paused.
                        if (!dialogShown) {
                            ((MainActivity) App.getCurrentActivity()).pausePlay();
                        }
                    }
                } catch (NullPointerException e) {
                    // A NullPointerException anywhere above, such as when no activity is current,
                    // ends this run after printing the trace.
                    e.printStackTrace();
                }
            }
        });
    }

}
