/*
 * Periodically reloads the user's account data. Each run, including the first, refreshes VOD
 * purchases, ratings and transactions when VOD is active. It then requests the profile and copies
 * its fields into persistent key-value storage and the static AppData and JustData holders. The
 * profile handler also rebuilds the EPG filters and switches the UI language, so every refresh can
 * re-localize the current activity.
 */
package co.quarevio.hometv;

import android.util.Log;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.davor.settings.VODTransactions;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.ProfileResponse;
import co.quarevio.hometv.service.BackgroundService;
import co.quarevio.hometv.utilities.KeyValueStorage;
import co.quarevio.hometv.vod.VODPurchasedContent;
import co.quarevio.hometv.vod.VODRatedContent;
import co.quarevio.hometv.widget.SpectarData;

import org.apache.http.client.HttpResponseException;

public class UserDataUpdater extends BackgroundService {
    private static final int REPEAT_DELAY_DEFAULT = 15; // [min]
    /**
     * Minutes between runs, read once from "user-profile-refresh-interval" when the class loads,
     * defaulting to 15.
     */
    private static final int REPEAT_DELAY = App.getStorage().readInteger(
            "user-profile-refresh-interval",
            REPEAT_DELAY_DEFAULT);

    /**
     * Captured at construction and used by the anonymous response handler below.
     */
    private KeyValueStorage storage = App.getStorage();

    @Override
    protected long getRepeatDelay() {
        return REPEAT_DELAY * 60 * 1000;
    }

    @Override
    protected void run(boolean firstRun) {
        // VOD collection is started before the profile request and does not depend on its result.
        if (App.isVodActive()) {
            VODPurchasedContent.collect();
            VODRatedContent.collect();
            VODTransactions.collectTransactions(null);
        }
        SpectarRestClient.User.profile(AppData.sessionId, AppData.accessToken,
                new XMLResponseHandler<ProfileResponse>(ProfileResponse.class) {
                    @Override
                    public void onSuccessWithData(ProfileResponse profile) {
                        storage.storeString("subtitleLanguage", profile.subtitleLanguage);
                        storage.storeString("subscriptionExpirationDate", profile.subscriptionExpirationDate);

                        // A missing update date leaves the previously stored timestamp unchanged.
                        if (profile.profileUpdateDate != null) {
                            storage.storeLong("profileUpdatedAt", profile.profileUpdateDate.getTime());
                        }

                        storage.storeString("maxAllowedDevices", profile.maxAllowedDevices);

                        storage.storeString("activeDevices", profile.activeDevices);

                        storage.storeString("ratingType", profile.ratingType);
                        storage.storeString("rating", profile.rating);
                        // The same rating goes under both "rating" and "userRating", and into
                        // JustData in both string and integer form.
                        storage.storeString("userRating", profile.rating);
                        JustData.setRating(profile.rating);
                        JustData.setRatingInt(profile.rating);

                        // which one is correct? or should be: subscriptionId?
                        storage.storeString("subscriberId", profile.subscriberId);
                        // This second write replaces the value just stored, so the "subscriberId"
                        // key ends up holding externalId.
                        storage.storeString("subscriberId", profile.externalId);
                        storage.storeString("externalId", profile.externalId);

                        storage.storeString("username", profile.username);

                        storage.storeString("pin", profile.pin);
                        JustData.pin = profile.pin;

                        storage.storeString("purchasePin", profile.purchasePin);
                        JustData.purchasePin = profile.purchasePin;

                        // A null language is stored as is and kept in AppData.defaultLanguage,
                        // while the selectLanguage call below substitutes "en".
                        storage.storeString("app-lang", profile.activeLanuage);
                        AppData.defaultLanguage = profile.activeLanuage;

                        storage.storeBoolean("forceFullscreen", profile.forceFullscreen());

                        FiltersHelper.setupFilters(profile.activeFilters);

                        storage.storeBoolean("hidePrograms", profile.hidePrograms());
                        JustData.setHidePrograms(profile.hidePrograms());

                        // Re-localizes the current activity's views on every successful refresh,
                        // even when the language is unchanged.
                        L10N.selectLanguage(profile.activeLanuage != null ? profile.activeLanuage : "en");
                        Log.d("filters", "got and setuped filters: " + profile.activeFilters);
                        SpectarData.packages = profile.packages;

                        JustData.setAdultEnable(profile.adultEnable);
                    }

                    @Override
                    public void onSuccessWithError(String error, int code) {
                        Log.e("RestClient", "Error obtaining profile info: " + error);
                    }

                    @Override
                    public void onFailure(Throwable e, String responseBody) {
                        Log.e("RestClient", "Error obtaining profile info: " + e);
                        Log.e("RestClient", "Server responded with: " + responseBody);
                        // Only an exception of exactly HttpResponseException, not a subclass, is
                        // inspected; a 406 status is routed to onSuccessWithError with code -1,
                        // which logs the response body as an error.
                        if (HttpResponseException.class.equals(e.getClass())) {
                            int statusCode = ((HttpResponseException)e).getStatusCode();
                            if (406 == statusCode) {
                                onSuccessWithError(responseBody, -1);
                            }
                        }
                    }
                });
    }
}
