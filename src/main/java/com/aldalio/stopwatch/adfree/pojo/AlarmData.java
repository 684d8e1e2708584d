/*
 * Holds one alarm row as plain fields with a getter and setter each; no setter checks its value,
 * and the flags are stored as int rather than boolean.
 */
package com.aldalio.stopwatch.adfree.pojo;

import java.util.Date;

/**
 * One row of the alarm table (DBHelper).
 */
public class AlarmData {

	private int id;
	/**
	 * The setter keeps the given Date object itself, not a copy, so changing that Date later also
	 * changes this alarm's time and its place in DateComparator's order.
	 */
	private Date alarmTime;
	private String alarmLabel;
	/**
	 * Snooze values are plain ints with no unit or range check here; a fresh object has all of
	 * them at 0.
	 */
	private int snoozeDuration;
	private int isRepeat;
	private int isAlarmStatus;
	private int isAlarmScheduled;
	private int snoozeLeft;
	private int isSnoozed;
	private int snoozeTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(Date alarmTime) {
		this.alarmTime = alarmTime;
	}

	public String getAlarmLabel() {
		return alarmLabel;
	}

	public void setAlarmLabel(String alarmLabel) {
		this.alarmLabel = alarmLabel;
	}

	public int getSnoozeDuration() {
		return snoozeDuration;
	}

	public void setSnoozeDuration(int snoozeDuration) {
		this.snoozeDuration = snoozeDuration;
	}

	public int getIsRepeat() {
		return isRepeat;
	}

	public void setIsRepeat(int isRepeat) {
		this.isRepeat = isRepeat;
	}

	public int getIsAlarmStatus() {
		return isAlarmStatus;
	}

	public void setIsAlarmStatus(int isAlarmStatus) {
		this.isAlarmStatus = isAlarmStatus;
	}

	public int getIsAlarmScheduled() {
		return isAlarmScheduled;
	}

	public void setIsAlarmScheduled(int isAlarmScheduled) {
		this.isAlarmScheduled = isAlarmScheduled;
	}

	public int getSnoozeLeft() {
		return snoozeLeft;
	}

	public void setSnoozeLeft(int snoozeLeft) {
		this.snoozeLeft = snoozeLeft;
	}

	public int getIsSnoozed() {
		return isSnoozed;
	}

	public void setIsSnoozed(int isSnoozed) {
		this.isSnoozed = isSnoozed;
	}

	public int getSnoozeTime() {
		return snoozeTime;
	}

	public void setSnoozeTime(int snoozeTime) {
		this.snoozeTime = snoozeTime;
	}
}
