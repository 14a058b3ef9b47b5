/*
 * Base EPG programme model holding times, descriptive fields, ratings and credit lists, plus
 * helpers that derive display values from them. Start and stop are compared with clock values in
 * seconds for the progress and now-playing checks. The dbId and the attached channel build the
 * image and share URLs. The Facebook and Twitter share helpers use those URLs.
 */
package co.quarevio.hometv.model;

import android.content.Context;
import android.net.Uri;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.utilities.Utilities;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

abstract class Programme implements Serializable {
    public String id;
    public String title;
    public String originalTitle;
    public String subtitle;
    public String description;
    public ProgrammeType type;
    public long start;
    public long stop;
    public String episodeNum;
    public String seasonNum;
    public String partNum;
    public String partsNum;
    public String starRating;
    public int year;
    /**
     * -1 means no rating; setRating overwrites it only when the numerator is positive.
     */
    public float rating = -1;
    public String episodeName;
    public String imageUri;
    public String resizableImageUri;
    public int progress;
    public long dbId;
    public co.quarevio.hometv.rest.xml.Channel channel;
    public String categoryName;
    public String categoryIcon;
    public String ageRating = "";
    public int ageRatingInt = 0;
    public int categoryID = -1;
    public ArrayList<String> actors = new ArrayList<>();
    public ArrayList<String> directors = new ArrayList<>();
    public ArrayList<String> writers = new ArrayList<>();
    public HashMap<String, String> credits = new HashMap<>();
    public ArrayList<Integer> genres = new ArrayList<>();
    public String rawEpisodeInfo;
    public Integer date;

    /**
     * Percentage of the programme elapsed now. For example, start 1000, stop 4600 and now 1900
     * give 900/3600, which is 25. Outside the broadcast window it returns 0 without updating
     * progress.
     */
    public int calculateProgress() {
        long programDuration = stop - start;
        long currentDuration = Utilities.getCurrentLocalTime() - start;
        if (currentDuration < 0 || currentDuration > programDuration)
            return 0;
        progress = (int) (100.0f * (float) currentDuration / (float) programDuration);
        return progress;
    }

    /**
     * Like calculateProgress, but measured against the clock shifted back by offset. A time before
     * start passes through and gives a negative percentage. A time up to 10 past stop gives over
     * 100: start 0, stop 100 and shifted time 105 give 105.
     */
    public int getProgressWithOffset(long offset) {
        long programDuration = stop - start;
        long currentDuration = (Utilities.getCurrentLocalTime() - offset - start);
        if (currentDuration < 0 || currentDuration > programDuration){
            if (currentDuration - programDuration > 10) {
                //Treat as error, if difference between current time and stop is more than 10 seconds
                return 0;
            }
        }
        return (int) (100.0f * (float) currentDuration / (float) programDuration);
    }

    public String getCategoryIconUrl() {
        if (categoryIcon != null)
            return categoryIcon;
        return "";
    }

    //Ret. 64xN Icon
    public String getGenreIconUrl() {
        // Uses only the first genre; an empty list or an unknown genre id yields an empty string.
        if (genres.size() == 0)
            return "";
        FiltersHelper.Genre genre = FiltersHelper.getGenreById(genres.get(0));
        if (genre == null)
            return "";
        return genre.getIcon(64);
    }

    /**
     * Parses "numerator/denominator" and accepts a comma decimal in the numerator, so "7,5/10"
     * gives 0.75. A string without a slash, or with non-numeric parts, throws. A zero or negative
     * numerator leaves rating unchanged.
     */
    public void setRating(String ratingStr) {
        if (ratingStr == null)
            return;

        String[] parts = ratingStr.split("/");
        float numerator = Float.parseFloat(parts[0].replaceAll(",", "."));
        float denominator = Float.parseFloat(parts[1]);

        if (numerator <= 0)
            return;
        else rating = numerator / denominator;
    }

    /**
     * Built from the images base URL and dbId; the imageUri field is not read here.
     */
    public String getImageUri() {
        return AppData.getImagesBaseUrl() + "/epg_program_id/" + dbId;
    }

    /**
     * Null when there is no channel or the channel has no share URL; otherwise the channel's URL
     * with this programme's dbId as a query parameter.
     */
    public String getShareUrl() {
        if (channel != null && channel.hasShareUrl()) {
            return channel.shareUrl + "?program_id=" + dbId;
        } else {
            return null;
        }
    }

    /**
     * Returns null after showing an error popup when there is no share URL or the Facebook SDK is
     * not initialised.
     */
    public ShareLinkContent getShareLinkContent() {
        ShareLinkContent linkContent = null;
        boolean isFacebookReady = getShareUrl() != null && FacebookSdk.isInitialized();
        if (isFacebookReady) {
            Uri uri = Uri.parse(getShareUrl());
            linkContent = new ShareLinkContent.Builder().setContentUrl(uri).build();
        } else {
            App.getCurrentActivity().showError(
                    L10N.getTarget("messages/lbl_error", "Greška"),
                    L10N.getTarget("messages/lbl_can_not_share_on_facebook", "Dijeljenje sadržaja na Facebook trenutno nije moguće.")
            );
        }

        return linkContent;
    }

    /**
     * Returns null only when context is null.
     */
    public TweetComposer.Builder getTwitterBuilder(Context context) {
        TweetComposer.Builder builder = null;
        if (context != null) {
            builder = new TweetComposer.Builder(context);
            String text = "";
            if (description != null && !description.isEmpty()) {
                // Leaves room for the share URL within 137 characters. With a 37-character URL, up
                // to 100 characters of the description are kept, trimmed, with "..." appended when
                // the text is cut.
                int length = 137 - (getShareUrl() != null ? getShareUrl().length() : 0) - text.length();
                if (length > description.length())
                    text = description.trim();
                else
                    text = description.substring(0, length).trim() + "...";
            }
            builder.text(text);
            builder.image(Uri.parse(getImageUri()));
            try {
                // Without a share URL the constructor throws MalformedURLException, so the tweet
                // is built with no link.
                URL url = new URL(getShareUrl());
                builder.url(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return builder;
    }

    public boolean seriesInfoNotExists() {
        // True when all four series fields are null, or when season and episode are both null or
        // empty.
        return (seasonNum == null && episodeNum == null && partNum == null && partsNum == null) || ((seasonNum == null || seasonNum.isEmpty()) && (episodeNum == null || episodeNum.isEmpty()));
    }

    public boolean starRatingExists() {
        return starRating != null && !starRating.isEmpty();
    }

    public boolean isPlayingNow() {
        // The programme is live from start inclusive until stop exclusive.
        long currentTime = System.currentTimeMillis() / 1000L; // conversion to seconds
        return start <= currentTime && stop > currentTime;
    }


}
