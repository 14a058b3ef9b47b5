package co.quarevio.hometv.utilities;

import co.quarevio.hometv.model.ProgrammeItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

// -6 (a week ago) to 0 (yesterday) are the catch-up days; 1..7 are weekdays as in Calendar.DAY_OF_WEEK
public enum Day {
	DAYS_AGO_7(-6), DAYS_AGO_6(-5), DAYS_AGO_5(-4), DAYS_AGO_4(-3), DAYS_AGO_3(-2), DAYS_AGO_2(-1), YESTERDAY(0),
	SUNDAY(1), MONDAY(2), TUESDAY(3), WEDNESDAY(4), THURSDAY(5), FRIDAY(6), SATURDAY(7);

	private final int mDayNumber;

	Day(int dayNumber) {
		mDayNumber = dayNumber;
	}

	public int getDayNumber() {
		return mDayNumber;
	}

	/**
	 * @return the day with that number (-6..7), or null
	 */
	public static Day byDayNumber(int dayNumber) {
		for (Day day : values()) {
			if (day.mDayNumber == dayNumber) {
				return day;
			}
		}
		return null;
	}

	/**
	 * @return the day after this one, or null after the last day of the coming week
	 */
	public Day getNextDay() {
		if (mDayNumber < 0) {
			return byDayNumber(mDayNumber + 1);
		}
		Day today = Utilities.getTodaysDay();
		if (mDayNumber == 0) {
			return today;
		}
		Day next = byDayNumber(mDayNumber % 7 + 1);
		return next == today ? null : next;
	}

	/**
	 * @return the day before this one (yesterday for today), or null before the oldest catch-up day
	 */
	public Day getPreviousDay() {
		if (mDayNumber <= 0) {
			return byDayNumber(mDayNumber - 1);
		}
		if (this == Utilities.getTodaysDay()) {
			return YESTERDAY;
		}
		return byDayNumber(mDayNumber == 1 ? 7 : mDayNumber - 1);
	}

	/**
	 * @return the date of this day as a header label, e.g. "24.05."
	 */
	public String label() {
		if (mDayNumber <= 0) {
			return Utilities.getDayLabelInPast(mDayNumber);
		}
		int daysAhead = (ordinal() - Utilities.getTodaysDay().ordinal() + 7) % 7;
		return Utilities.getDayLabelInPast(daysAhead + 1);
	}

	/**
	 * @return this catch-up day and the following days up to today that the map holds
	 */
	public ArrayList<Day> getNextDaysCatchup(LinkedHashMap<Day, SafeList<ProgrammeItem>> programmesMap) {
		ArrayList<Day> days = new ArrayList<>();
		for (Day day = this; day != null; day = day.getNextDay()) {
			if (programmesMap.containsKey(day)) {
				days.add(day);
			}
			if (day.mDayNumber > 0) {
				break;
			}
		}
		return days;
	}
}
