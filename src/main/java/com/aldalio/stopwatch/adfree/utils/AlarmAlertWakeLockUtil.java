/*
 * Holds one process-wide wake lock, created on first use, that each call renews for a minute.
 */
package com.aldalio.stopwatch.adfree.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while a due timer alarm opens its screen (AlarmReceiver, TimerService).
 */
public class AlarmAlertWakeLockUtil {

	/**
	 * 60 * 1000 = 60000 ms; the timed acquire lets the lock lapse after that with no explicit
	 * release.
	 */
	private static final long CPU_WAKE_LOCK_MILLIS = 60 * 1000;
	/**
	 * Created once and kept for the life of the process, so later calls reuse the same lock.
	 */
	private static PowerManager.WakeLock sCpuWakeLock;

	/**
	 * Acquires a partial wake lock that also wakes the device. It is not reference counted, so a
	 * second call only renews the one-minute hold.
	 */
	public static void acquireCpuWakeLock(Context context) {
		if (sCpuWakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
					"stopwatch:AlarmAlertWakeLock");
			sCpuWakeLock.setReferenceCounted(false);
		}
		sCpuWakeLock.acquire(CPU_WAKE_LOCK_MILLIS);
	}
}
