/*
 * Carries four already formatted strings from the lap calculation to the screen; it does no
 * arithmetic or formatting itself.
 */
package com.aldalio.stopwatch.adfree.pojo;

/**
 * Lap statistics as display text: lap count, fastest, slowest (lowest) and average lap.
 */
public class LapStatistics {

	/**
	 * All four are null until set, and lapCount is text, so it must be parsed before any counting.
	 */
	private String lapCount;
	private String fastest;
	private String lowest;
	private String average;

	public String getLapCount() {
		return lapCount;
	}

	public void setLapCount(String lapCount) {
		this.lapCount = lapCount;
	}

	public String getFastest() {
		return fastest;
	}

	public void setFastest(String fastest) {
		this.fastest = fastest;
	}

	public String getLowest() {
		return lowest;
	}

	public void setLowest(String lowest) {
		this.lowest = lowest;
	}

	public String getAverage() {
		return average;
	}

	public void setAverage(String average) {
		this.average = average;
	}
}
