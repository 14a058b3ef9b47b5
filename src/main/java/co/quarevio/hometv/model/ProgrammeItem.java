/*
 * EPG programme entry as shown in the guide, with UI flags, reminder state and navigation to
 * neighbouring programmes. Catchup availability is computed from the attached channel's duration
 * settings and cached per item after the first call. Previous and next lookups walk the channel's
 * programmesMap day by day and find this item by its position in a list. They then step to the
 * adjacent entry, crossing into the neighbouring day's list at either end.
 */
package co.quarevio.hometv.model;

import android.util.Log;

import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.Utilities;

import java.util.LinkedHashMap;

public class ProgrammeItem extends Programme {

    private final static String TAG = "ProgrammeItem";
    boolean selected = false;
    public boolean show;
    public Reminder reminder;

    public boolean hide = false;
    public boolean hasReminder = false;
    public boolean emptyGenres = true; // no genres
    public boolean emptyCredits = true;

    public boolean isOld = false;


    /**
     * Parental state derived from the numeric age rating through Utilities.
     */
    public ParentState getParentState() {

        return Utilities.getStateForRatingInt(ageRatingInt);

    }

    /**
     * -1 until the first isOutOfCatchupAvailabilty call converts the channel setting; the
     * converted value stays cached for this item afterwards.
     */
    private long catchupDurationInSeconds = -1;

    /**
     * True when the programme started or ended before the catchup window opens; a 7-day setting
     * gives 604800 seconds, so anything that started more than a week ago is out. The channel must
     * be set. A unit other than days or hours leaves the cache at -1, which places the window
     * start one second ahead. Every programme that has already started then counts as out.
     */
    public boolean isOutOfCatchupAvailabilty() {

        if (catchupDurationInSeconds == -1) {

            int catchupDuration = channel.getCatchupDuration();
            String catchupDurationUnit = channel.getCatchupDurationUnit();

            // Unit matching is case-insensitive.
            if (catchupDurationUnit.toLowerCase().equals("days")) {
                catchupDurationInSeconds = catchupDuration * 24 * 60 * 60;
            } else if (catchupDurationUnit.toLowerCase().equals("hours")) {
                catchupDurationInSeconds = catchupDuration * 60 * 60;
            }

        }


        long currentTimeInSeconds = System.currentTimeMillis() / 1000;

        long catchupStartInSeconds = currentTimeInSeconds - catchupDurationInSeconds;

        boolean ret = false;

        if (stop < catchupStartInSeconds || start < catchupStartInSeconds) {
            ret = true;
        }

        return ret;
    }


    /**
     * Get previous programme,
     * returns null if this is the first that we have.
     *
     * @return previous programme
     */
    public ProgrammeItem getPreviousProgramme() {
        ProgrammeItem previousProgramme = null;
        if (channel != null) {
            if (channel.programmesMap != null) {
                if (channel.programmesMap.size() > 0) {
                    LinkedHashMap<Day, SafeList<ProgrammeItem>> programmesMap = channel.programmesMap;
                    // Day.values() order decides which list is searched first; the first list that
                    // contains this item wins.
                    loop:
                    for (Day day : Day.values()) {
                        SafeList<ProgrammeItem> programmeItems = programmesMap.get(day);
                        if (programmeItems != null && programmeItems.size() > 0) {
                            // Neither ProgrammeItem nor Programme overrides equals, so indexOf
                            // finds this exact instance only.
                            int currentIndex = programmeItems.indexOf(this);
                            if (currentIndex != -1) {
                                if (currentIndex != 0) {
                                    previousProgramme = programmeItems.get(currentIndex - 1);
                                    break loop;
                                } else {
                                    // At the start of a day, takes the second-to-last entry of the
                                    // previous day's list, and only when that list has more than
                                    // two items; a 10-item list gives index 8. Otherwise the loop
                                    // moves on and may end with null.
                                    SafeList<ProgrammeItem> previousProgrammeList = programmesMap.get(day.getPreviousDay());
                                    if (previousProgrammeList != null && previousProgrammeList.size() > 2) {
                                        previousProgramme = previousProgrammeList.get(previousProgrammeList.size() - 2);
                                        break loop;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        Log.e(TAG, "previous programme title:" + (previousProgramme == null ? "" : previousProgramme.title));
        return previousProgramme;
    }

    /**
     * returns null if this is the last that we have.
     *
     * @return next programme
     */
    public ProgrammeItem getNextProgramme() {
        ProgrammeItem nextProgramme = null;
        if (channel != null) {
            if (channel.programmesMap != null) {
                if (channel.programmesMap.size() > 0) {
                    LinkedHashMap<Day, SafeList<ProgrammeItem>> programmesMap = channel.programmesMap;
                    loop:
                    for (Day day : Day.values()) {
                        SafeList<ProgrammeItem> programmeItems = programmesMap.get(day);
                        if (programmeItems != null && programmeItems.size() > 0) {
                            int currentIndex = programmeItems.indexOf(this);
                            if (currentIndex != -1) {
                                if (currentIndex != programmeItems.size() - 1) {
                                    nextProgramme = programmeItems.get(currentIndex + 1);
                                    break loop;
                                } else {
                                    // At the end of a day, takes the entry at index 1 of the next
                                    // day's list, again only when that list has more than two
                                    // items.
                                    SafeList<ProgrammeItem> nextProgrammeList = programmesMap.get(day.getNextDay());
                                    if (nextProgrammeList != null && nextProgrammeList.size() > 2) {
                                        nextProgramme = nextProgrammeList.get(1);
                                        break loop;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        Log.e(TAG, "next programme title:" + (nextProgramme == null ? "" : nextProgramme.title));
        return nextProgramme;
    }
}
