/*
 * Formats alarm times for display and finds the next repeat day of the week; both are pure
 * functions of their arguments.
 */
package com.aldalio.stopwatch.adfree.utils;

/**
 * Time helpers for the alarm rows (DBHelper).
 */
public class HelpUtil {

	/**
	 * Display time of an hour and minute: "HH:mm" on the 24-hour clock, otherwise "h:mm AM" or
	 * "h:mm PM". For example, 13:05 gives "13:05" or "1:05 PM", and 0:30 gives "12:30 AM".
	 */
	public static String getTime(boolean is24HourFormat, int hour, int minute) {
		String min = (minute < 10) ? "0" + minute : "" + minute;
		if (is24HourFormat) {
			return ((hour < 10) ? "0" + hour : "" + hour) + ":" + min;
		}
		// Hours 0 and 12 both map to 12; the AM or PM suffix comes from the 24-hour value.
		int hour12 = (hour % 12 == 0) ? 12 : hour % 12;
		return hour12 + ":" + min + ((hour < 12) ? " AM" : " PM");
	}

	/**
	 * Returns the next repeat day, in Calendar numbering (SUNDAY = 1 to SATURDAY = 7). repeatDays
	 * lists the repeat days as comma-separated Calendar numbers, such as "2,4,6". The search starts
	 * today, or tomorrow when today's time has passed, and goes round the week once; today is
	 * returned when no day is listed.
	 */
	public static int getClosestAlarmDay(String repeatDays, int today, boolean todayPassed) {
		// Wrapping in commas makes each day an exact token, so a match on ",2," never hits part of
		// another number.
		String days = "," + (repeatDays == null ? "" : repeatDays.replace(" ", "")) + ",";
		for (int i = todayPassed ? 1 : 0; i <= 7; i++) {
			// From today 6 with todayPassed and "2,4,6": i = 1 gives 7, i = 2 gives 1, and i = 3
			// gives 2, which is returned. i = 7 is today a week on.
			int day = (today - 1 + i) % 7 + 1;
			if (days.contains("," + day + ",")) {
				return day;
			}
		}
		return today;
	}
}
