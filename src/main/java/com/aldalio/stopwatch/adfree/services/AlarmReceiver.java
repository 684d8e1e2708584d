package com.aldalio.stopwatch.adfree.services;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.aldalio.stopwatch.adfree.CancelTimerScreen;
import com.aldalio.stopwatch.adfree.db.DBHelper;
import com.aldalio.stopwatch.adfree.pojo.AlarmData;
import com.aldalio.stopwatch.adfree.utils.AlarmAlertWakeLockUtil;
import com.aldalio.stopwatch.adfree.utils.ExtraWakeUpUtil;
import com.aldalio.stopwatch.adfree.utils.IConstants;

public class AlarmReceiver extends BroadcastReceiver {

	private int alarmID = 0;
	private DBHelper dbHelper = null;
	private PowerManager pm = null;
	private KeyguardManager km = null;
	private Context context = null;
	/** Keyguard lock disabled for the timer screen; CancelTimerScreen gives it back when it closes */
	public static KeyguardManager.KeyguardLock keyguardLock = null;

	public void onReceive(Context context, Intent intent) {
		this.context = context;
		try {

			Bundle bundle = intent.getExtras();
			/** Acquire power manager */
			pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			/** Acquire keyguard manager */
			km = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);

			dbHelper = new DBHelper(context);

			String alarmType = bundle.getString(IConstants.ALARM_TYPE);
			alarmID = bundle.getInt(IConstants.ALARM_ID);

			// An ID of 0 is what TimerService sends when its countdown ends. Only that path takes
			// the extra wake lock, for ALARM_SECONDS seconds, or 0 if absent.
			if (alarmID == 0) {
				/** Acquire wakeup lock */
				if (bundle != null) {
					int seconds = bundle.getInt(IConstants.ALARM_SECONDS, 0);
					ExtraWakeUpUtil.acquireWakeLock(context, seconds);
				}
			}

			// A nonzero ID must still match a stored alarm. If the row is gone, the broadcast is
			// dropped.
			if (alarmID != 0) {
				AlarmData alarmData = dbHelper.getAlarmById(alarmID);
				if (alarmData == null) {
					return;
				}
			}

			if (alarmType.equalsIgnoreCase(IConstants.TIMER_ALARM)) {
				/** Acquire cpu wakelock and unlock the screen */
				acquireWaKeLocks();

				Intent timerIntent = new Intent(context,
						CancelTimerScreen.class);
				timerIntent.putExtra(IConstants.ALARM_ACTION,
						IConstants.START_ALARM);
				// Required because a receiver's context is not an activity.
				timerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(timerIntent);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Keeps the CPU awake, then disables the keyguard only while the screen is off, so the timer
	 * screen can show; that screen re-enables it when it closes. Failures are ignored.
	 */
	private void acquireWaKeLocks() {
		/** Acquire cpu wake lock */
		try {
			AlarmAlertWakeLockUtil.acquireCpuWakeLock(context);
		} catch (Exception e) {
		}

		/** Check for screen is turned on or off */
		if (!pm.isScreenOn()) {
			try {
				/** Acquire keyguard lock */
				keyguardLock = km.newKeyguardLock("TAG");
				/** Disable keyguard */
				keyguardLock.disableKeyguard();
			} catch (Exception e) {
			}
		}
	}
}
