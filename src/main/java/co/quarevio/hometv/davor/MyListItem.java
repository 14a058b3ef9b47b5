/*
 * Plain data for one channel row, filled by Item and drawn by MyListAdapter.
 */
package co.quarevio.hometv.davor;

public class MyListItem {
    public String icon;
    public String title = null;
    public String channelName;
    public String start;
    public String end;

    public boolean isRadio;
    public boolean isCatchupEnabled;

    /**
     * Progress through the current programme as a whole number, zero with no programme.
     */
    public int weight;

    public boolean hide;

    public String streamUrl;
    public long channelId;
    public String rating;
    public int ratingInt;
    public String channelRating;
    public int channelRatingInt;
    public float aspectRatio;
    public boolean isAdultChannel;
}
