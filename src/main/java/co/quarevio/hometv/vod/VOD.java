/*
 * Holds Gson-deserialized VOD content: video listings plus a flat list of videos. Listings are
 * offered only when they have videos, and videos are looked up by ID with hidden ones left out.
 * The data can be cleared in place, and a parent category can be handed to every listing.
 */
package co.quarevio.hometv.vod;

import co.quarevio.hometv.utilities.ParentState;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class VOD implements Serializable {
    @SerializedName("video_listings")
    protected ArrayList<VODListing> listings;
    @SerializedName("videos")
    protected ArrayList<VODVideoItem> videos;

    /**
     * Returns items in the order of videoIDs, skipping an ID with no match or a HIDDEN item, and
     * adding a repeated ID again; for example, IDs {7,3,7} with 3 hidden give [7,7].
     */
    public ArrayList<VODVideoItem> getVideos(int[] videoIDs) {
        ArrayList<VODVideoItem> retVal = new ArrayList<>();

        for (int videoID : videoIDs) {
            for (VODVideoItem videoItem : videos) {
                if (videoID == videoItem.getId()) {
                    if (!(videoItem.getParentState() == ParentState.HIDDEN))
                        retVal.add(videoItem);

                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Listings with no videos are left out of the result, not removed from the stored list.
     */
    public ArrayList<VODListing> getListings() {
        ArrayList<VODListing> availableListings = new ArrayList<>();

        for (VODListing l : listings) {
            if (l.getVideos().size() > 0)
                availableListings.add(l);
        }

        return availableListings;
    }

    public void resetData() {
        if (listings != null)
            listings.clear();

        if (videos != null)
            videos.clear();
    }

    public boolean containsData() {
        if (listings != null && videos != null && listings.size() != 0 && videos.size() != 0)
            return true;

        return false;
    }

    public void setParentCategory(iVODHolder category) {
        for (VODListing listing : listings) {
            listing.setParentCategory(category);
        }
    }

}
