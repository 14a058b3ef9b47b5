/*
 * Binds one channel from XML and adds client-side state for its programme guide. The constructor
 * runs init, which gives every Day an empty programme list and a true show flag, and points
 * todayProgrammes at the current day's list. As a result, lookups by Day find a list for every
 * day. Server flags count as set only when they equal "1" or 1. Rating, parental state, catch-up,
 * aspect ratio and image URLs are worked out on demand from the bound fields and from settings
 * held in JustData, AppData and Utilities.
 */
package co.quarevio.hometv.rest.xml;

import android.text.TextUtils;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.JustData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.Utilities;

import java.io.Serializable;
import java.util.LinkedHashMap;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Channel object represents special model that connect other ones with each other.
 */
@Root(strict=false)
public final class Channel implements Serializable
{
    @Element(name = "content_audience", required = false)
    public ContentAudiance contentAudiance;

    @Element(name = "epg_channel_id", required = false)
    public long epgChannelId;

    @Element(name = "img", required = false)
    public String logoUrl;

    @Element(name="name", required = false)
    public String name;

    @Element(name = "available", required = false)
    public int available;

    /**
     * This element is required: parsing fails without an id element.
     */
    @Element
    public long id;

    @Element(name = "live_img", required = false)
    public String liveImageUrl;

    @Element(name = "display_aspect_height", required = false)
    public Integer displayAspectHeight;

    @Element(name = "display_aspect_width", required = false)
    public Integer displayAspectWidth;

    @Element(name = "url", required = false)
    public String streamUrl;

    @Element(name = "number", required = false)
    public int number;

    @Element(name="rating", required=false)
    public String rating;

    @Element(name = "force_pin", required = false)
    public String forcePin;

    @Element(name = "catchup", required = false)
    public Catchup cathcup;

    @Element(name = "share_url", required = false)
    public String shareUrl;

    @Element(name = "audio_only", required = false)
    public String audioOnly;

    @Element(required = false)
    public String description;

    @Element(name = "drm", required = false)
    public Drm drm;

    @Element(name = "assets", required = false)
    public Assets assets;

    public Assets getAssets()
    {
        return assets;
    }

    public void setAssets(Assets assets)
    {
        this.assets = assets;
    }

    /**
     * True whenever a closed_captions element exists, whatever languages it holds.
     */
    public boolean hasSubtitles()
    {
        if (getAssets() != null && getAssets().linear != null && getAssets().linear.closed_captions != null)
            return true;
        else
            return false;
    }

    @Element(required = false)
    public int favorite;

    public boolean showPrevious = false;

    /**
     * Cache for getRatingInt; -1 means the rating has not been computed yet.
     */
    private int ratingInt = -1;
    
    /**
     * init fills this map in Day.values() order, and LinkedHashMap keeps that order when
     * iterating.
     */
    public LinkedHashMap<Day,SafeList<ProgrammeItem>> programmesMap = new LinkedHashMap<Day, SafeList<ProgrammeItem>>();

    public SafeList<ProgrammeItem> programmes = new SafeList<ProgrammeItem>();

    public LinkedHashMap<Day, Boolean> show = new LinkedHashMap<Day, Boolean>();

    public boolean hide = false;

    /**
     * The same list object as programmesMap's entry for the day that was current at construction,
     * so anything added through one shows in both.
     */
    public SafeList<ProgrammeItem> todayProgrammes;

    public Channel()
    {
        init(this);
    }

    /**
     * Reads the server's adult flag directly. Unlike isAdult, it ignores the adult-enabled
     * setting.
     */
    public boolean isAdultChannel()
    {
        return (contentAudiance != null && "1".equals(contentAudiance.isAdult)) ? true : false;
    }

    public boolean hasShareUrl()
    {
        return !TextUtils.isEmpty(shareUrl);
    }

    /**
     * Example: a width of 1920 and a height of 1080 give about 1.778. A missing or zero side gives
     * 0.
     */
    public Float getAspectRatio()
    {
        if (displayAspectHeight == null || displayAspectWidth == null || displayAspectHeight == 0 || displayAspectWidth == 0)
        {
            return 0f;
        }
        return ((float) displayAspectWidth / (float) displayAspectHeight);
    }

    public boolean isCatchupEnabled()
    {
        return (cathcup != null && cathcup.enabled == 1) ? true : false;
    }

    public int getCatchupDuration()
    {
        if (!isCatchupEnabled())
            return 0;
        return cathcup.duration;
    }

    /**
     * Returns an empty string when catch-up is off; otherwise returns the bound unit, which may be
     * null.
     */
    public String getCatchupDurationUnit()
    {
        if (!isCatchupEnabled())
            return "";
        return cathcup.durationUnit;
    }

    public boolean isAvailable()
    {
        return (available == 1) ? true : false;
    }

    /**
     * Adult channels report "99+" instead of their own rating.
     */
    public String getRating()
    {
        if (isAdult()) return "99+";
        return rating;
    }

    /**
     * The adult check runs on every call, before the cache, and gives 18. Otherwise the last
     * character is dropped and the rest parsed, so "12+" gives 12. A null or unparseable rating
     * caches 0, and the cached value is returned on later calls.
     */
    public int getRatingInt()
    {
        if (isAdult()) return 18;
        if (ratingInt >= 0)
        {
            return ratingInt;
        }
        try
        {
            ratingInt = Integer.parseInt(rating.substring(0, rating.length() - 1));
        }
        catch (Exception e)
        {
            ratingInt = 0;
        }
        return ratingInt;
    }

    public boolean isAdult()
    {
        // Once adult content is enabled, no channel is treated as adult
        if (JustData.isAdultEnable())
        {
            return false;
        }

        return (forcePin != null && "1".equals(forcePin)) ? true : false;        
    }

    public boolean isRadio()
    {
        return (!TextUtils.isEmpty(audioOnly) && "1".equals(audioOnly)) ? true : false;
    }

    /**
     * After init the list for every day exists. Items are matched by string id, and no match gives
     * null.
     */
    public ProgrammeItem getProgramme(Day day, String id)
    {
        for(ProgrammeItem item : programmesMap.get(day))
        {
            if (item.id.equals(id))
            {
                return item;
            }
        }
        return null;
    }
    
    /**
     * dbId must be numeric, or Long.valueOf throws NumberFormatException. Days are searched in
     * Day.values() order and the first match is returned.
     */
    public ProgrammeItem getProgrammeByID(String dbId)
    {
        if (dbId == null || dbId.isEmpty()) return null;
        Long id = Long.valueOf(dbId);
        for (Day day : Day.values())
        {
            for(ProgrammeItem item : programmesMap.get(day))
            {
                if (item.dbId == id)
                {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Puts a new empty list and a true show flag for every day, so calling it again on a loaded
     * channel drops its programmes.
     */
    public void init(Channel channel)
    {
        Day today = Utilities.getTodaysDay();
        for (Day day : Day.values())
        {
            SafeList<ProgrammeItem> list = new SafeList<ProgrammeItem>();
            channel.programmesMap.put(day, list);
            channel.show.put(day, true);
            if (day.equals(today))
            {
                channel.todayProgrammes = list;
            }
        }
    }

    /**
     * Recomputed from getRatingInt on each call; the field only keeps the most recent result.
     */
    public ParentState getParentState()
    {
        parentState = Utilities.getStateForRatingInt(getRatingInt());
        return parentState;
    }

    private ParentState parentState = ParentState.UNKOWN;

    /**
     * Example: with a list logo size of 100, "/tasks/thumbnail_h/height/100" is appended to the
     * bound img URL.
     */
    public String getLogoUrl()
    {
        return logoUrl + "/tasks/thumbnail_h/height/" + Utilities.getListLogoSize();
    }

    /**
     * Returns null while AppData._imageTransform is unset; otherwise builds the poster URL from
     * that value and the channel id.
     */
    public String getPosterUrl()
    {
        if (AppData._imageTransform == null){
            return null;
        }
        return AppData._imageTransform + "/video_id/" + id + "/format/poster";
    }
}
