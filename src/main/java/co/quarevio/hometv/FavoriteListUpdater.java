/*
 * Background job that periodically fetches the subscriber's favorite channels and replaces
 * EPGData.favoriteList with their channel ids. The refresh interval is given in minutes and read
 * once from storage, with a default of 15. Each run calls the favorite-list endpoint with the
 * session id and access token from AppData. Only a successful response with data updates the list.
 */
package co.quarevio.hometv;

import android.util.Log;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLListResponseHandler;
import co.quarevio.hometv.rest.xml.FavoriteChannel;
import co.quarevio.hometv.rest.xml.FavoriteList;
import co.quarevio.hometv.service.BackgroundService;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListUpdater extends BackgroundService {
    private static final int REPEAT_DELAY_DEFAULT = 15;
    /**
     * Read once when the class initializes, so a later change to "favorite-list-refresh-interval"
     * takes effect only in a new process.
     */
    private static final int REPEAT_DELAY = App.getStorage().readInteger("favorite-list-refresh-interval", REPEAT_DELAY_DEFAULT);

    @Override
    protected long getRepeatDelay() {
        // Converts minutes to milliseconds in int arithmetic, for example 15 * 60 * 1000 = 900000.
        // The product fits only up to 35791 minutes.
        return REPEAT_DELAY * 60 * 1000;
    }

    @Override
    protected void run(boolean first) {
        SpectarRestClient.FavouriteChannel.list(AppData.sessionId, AppData.accessToken, new XMLListResponseHandler<FavoriteChannel>(FavoriteList.class) {
            @Override
            public void onSuccessWithError(String msg) {
                Log.d("", "");
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Log.d("", "");
            }

            @Override
            public void onSuccessWithData(List<FavoriteChannel> favorites) {
                if (favorites.size() <= 0) {
                    Log.d("RestClient", "Zero favorite obtained!");
                } else {
                    Log.d("RestClient", "List of " + favorites.size() + " favorite obtained");
                }
                // A new list is assigned rather than the old one cleared, so code holding the
                // previous list keeps it unchanged. An empty response yields an empty list.
                EPGData.favoriteList = new ArrayList<Long>();
                for (FavoriteChannel c: favorites) {
                    EPGData.favoriteList.add(Long.valueOf(c.id));
                }

            }
        });
    }
}
