/*
 * Spreads three wake-up alarms around a countdown's end, each taking a short partial wake lock
 * through AlarmReceiver, so the device stays awake across the moment the timer alarm is due.
 */
package com.aldalio.stopwatch.adfree.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.aldalio.stopwatch.adfree.services.AlarmReceiver;

/**
 * Extra wake-ups around the end of a countdown, so a sleeping device is awake when the timer
 * alarm is due.
 */
public class ExtraWakeUpUtil {

	/** Wake-ups are set this far apart, one before the given time, one at it and one after. */
	private static final int EXTRA_ALARM_GAP_SECONDS = 10;
	/** Each wake-up holds the device awake until the next one. */
	private static final int EXTRA_ALARM_HOLD_SECONDS = 15;
	private static final String EXTRA_WAKEUP_ALARM = "EXTRA_WAKEUP_ALARM";

	/**
	 * Sets three RTC_WAKEUP alarms at time - 10 s, time and time + 10 s. Each goes to
	 * AlarmReceiver with ALARM_ID 0, which only takes a wake lock for ALARM_SECONDS; its type is
	 * not TIMER_ALARM, so it opens no screen. Setting them again replaces the earlier ones.
	 */
	public static void setExtraAdditionalWakeupAlarms(long time, Context context,
			AlarmManager alarmManager) {
		// With holds of 15 s and gaps of 10 s, each hold overlaps the next wake-up by 5 s.
		for (int i = 0; i < 3; i++) {
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.putExtra(IConstants.ALARM_TYPE, EXTRA_WAKEUP_ALARM);
			intent.putExtra(IConstants.ALARM_ID, 0);
			intent.putExtra(IConstants.ALARM_SECONDS, EXTRA_ALARM_HOLD_SECONDS);
			// Request code EXTRA_ALARM + i gives each of the three its own PendingIntent, so they
			// do not replace each other.
			PendingIntent sender = PendingIntent.getBroadcast(context,
					IConstants.EXTRA_ALARM + i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// (i - 1) gives -1, 0 and 1: for time 100000 ms the alarms fall at 90000, 100000 and
			// 110000 ms. The 1000L keeps the product a long.
			alarmManager.set(AlarmManager.RTC_WAKEUP,
					time + (i - 1) * EXTRA_ALARM_GAP_SECONDS * 1000L, sender);
		}
	}

	/** Holds a partial wake lock for the given number of seconds. */
	public static void acquireWakeLock(Context context, int seconds) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"stopwatch:ExtraWakeUp");
		// A new lock is made per call and released only by its timeout; seconds * 1000L avoids int
		// overflow.
		wakeLock.acquire(seconds * 1000L);
	}
}
