/*
 * Sorts AlarmData by Date.compareTo on alarmTime, so two alarms with equal times compare as 0.
 */
package com.aldalio.stopwatch.adfree.pojo;

import java.util.Comparator;

/**
 * Orders alarms by alarm time, earliest first (DBHelper.getLatestAlarm).
 */
public class DateComparator implements Comparator<AlarmData> {

	/**
	 * Throws NullPointerException if either alarmTime is null.
	 */
	public int compare(AlarmData first, AlarmData second) {
		return first.getAlarmTime().compareTo(second.getAlarmTime());
	}
}
