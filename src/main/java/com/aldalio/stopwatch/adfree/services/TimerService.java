package com.aldalio.stopwatch.adfree.services;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.aldalio.stopwatch.adfree.AppSettings;
import com.aldalio.stopwatch.adfree.MyApplication;
import com.aldalio.stopwatch.adfree.db.DBHelper;
import com.aldalio.stopwatch.adfree.utils.AlarmAlertWakeLockUtil;
import com.aldalio.stopwatch.adfree.utils.ExtraWakeUpUtil;
import com.aldalio.stopwatch.adfree.utils.IConstants;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class TimerService extends Service {

	/** Timer instance */
	private Timer timer = new Timer();

	/** Minutes Value */
	public int minuteVal = 0;
	/** Seconds Value */
	public int secondVal = 0;
	/** Hours Value */
	public int hourVal = 0;

	/** Select Options */
	public boolean startSelected = false;
	public boolean pauseSelected = false;
	public boolean cancelSelected = false;

	private DBHelper dbHelper = null;
	private AlarmManager alarmManager = null;

	private static AppSettings appSettings;
	/** Keyguard lock disabled when the countdown ends on a locked device, given back on destroy */
	private KeyguardManager.KeyguardLock keyguardLock = null;

	@Override
	public void onCreate() {
		super.onCreate();
		dbHelper = new DBHelper(this);
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		startTimer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		_shutdownService();
	}

	@Override
	public IBinder onBind(Intent intent) {
		dbHelper = new DBHelper(this);
		startTimer();
		return null;
	}

	private static AppSettings getAppSettings() {
		if (appSettings == null)
			appSettings = new AppSettings(MyApplication.getAppContext());
		return appSettings;
	}

	/** Method to shutdown service */
	private void _shutdownService() {
		if (timer != null) {
			cancelTimer();
		}
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}
	}

	/** This Method will start timer task */
	public void startTimer() {

		// Without a stored record the counters are zeroed and no task runs.
		if (getPreviousValues() == null) {
			minuteVal = 0;
			secondVal = 0;
			hourVal = 0;
		} else {
			setPreviousValues();
			startSelected = true;
			pauseSelected = false;
			cancelSelected = false;

			// A cancelled java.util.Timer cannot be rescheduled, so every start needs a new one. The
			// running one is cancelled first, so a second start never adds a second task.
			timer.cancel();
			timer = new Timer();
			timer.schedule(new UpdateTimeTask(), 0, 1000);
		}
	}

	private void setPreviousValues() {
		Calendar calendar = Calendar.getInstance();
		int hour = 0, min = 0, secs = 0;
		// The stored record is read as the remaining "h:m:s", a comma, then text whose second
		// space-separated token is the clock time "H:M:S" when it was saved.
		String timerTime = dbHelper.getTimerAlarm().split(",")[1];
		hour = Integer.parseInt(timerTime.split(" ")[1].split(":")[0]);
		min = Integer.parseInt(timerTime.split(" ")[1].split(":")[1]);
		secs = Integer.parseInt(timerTime.split(" ")[1].split(":")[2]);
		String[] values = getPreviousValues().split(":");
		hourVal = Integer.parseInt(values[0]);
		minuteVal = Integer.parseInt(values[1]);
		secondVal = Integer.parseInt(values[2]);

		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY), secondOfMinute = calendar
				.get(Calendar.SECOND), minuteOfDay = calendar.get(Calendar.MINUTE);
		// Elapsed wall-clock time since saving, which is then taken off the saved remainder. Saved
		// at 10:00:00 with 0:05:00 left, now 10:02:30, gives 0:2:30 elapsed and 0:2:30 left.
		String diff = getDifference(hourOfDay, hour, minuteOfDay, min, secondOfMinute, secs);
		hour = Integer.parseInt(diff.split(":")[0]);
		min = Integer.parseInt(diff.split(":")[1]);
		secs = Integer.parseInt(diff.split(":")[2]);

		// A countdown that ran out while the service was down keeps one second, so the first tick
		// ends it, where the subtraction would wrap to nearly a day.
		if (hour * 3600 + min * 60 + secs >= hourVal * 3600 + minuteVal * 60 + secondVal) {
			hourVal = 0;
			minuteVal = 0;
			secondVal = 1;
			return;
		}
		String remaining = getDifference(hourVal, hour, minuteVal, min, secondVal,
				secs);
		hourVal = Integer.parseInt(remaining.split(":")[0]);
		minuteVal = Integer.parseInt(remaining.split(":")[1]);
		secondVal = Integer.parseInt(remaining.split(":")[2]);

	}

	/**
	 * Subtracts two times of day, borrowing by hand and wrapping hours at 24. The result is
	 * unpadded "h:m:s", e.g. 10:01:10 minus 9:59:50 gives "0:1:20".
	 */
	public String getDifference(int hour2, int hour1, int min2, int min1,
			int sec2, int sec1) {
		int diffSec, diffMin, diffHour;
		if (sec2 < sec1) {
			diffSec = sec2 + 60 - sec1;
			if (min2 == 0) {
				min2 = -1; // the minute step below then borrows an hour
			} else {
				min2 = min2 - 1;
			}
		} else {
			diffSec = sec2 - sec1;
		}
		if (min2 < min1) {
			diffMin = min2 + 60 - min1;
			if (hour2 == 0) {
				hour2 = 23;
			} else {
				hour2 = hour2 - 1;
			}
		} else {
			diffMin = min2 - min1;
		}
		if (hour2 < hour1) {
			diffHour = hour2 + 24 - hour1;
		} else {
			diffHour = hour2 - hour1;
		}
		return diffHour + ":" + diffMin + ":" + diffSec;
	}

	private String getPreviousValues() {
		String time = dbHelper.getTimerAlarm();
		if (time == null) {
			return null;
		} else {
			String[] values = time.split(",");
			String[] timerVals = values[0].split(":");
			return timerVals[0] + ":" + timerVals[1] + ":" + timerVals[2];
		}
	}

	private void handleScreenUnlock() {
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		boolean isKeyguardUp = keyguardManager.inKeyguardRestrictedInputMode();
		keyguardLock = keyguardManager.newKeyguardLock("TimerService");
		if (isKeyguardUp) {
			keyguardLock.disableKeyguard();
		}
	}

	/** This Method will pause timer task */
	public void pauseTimer() {
		startSelected = false;
		pauseSelected = true;
		cancelSelected = false;
		// Resuming goes through startTimer, which reloads from the database rather than from these
		// counters.
		timer.cancel();
	}

	/** This Method will cancel current timer and set hours, minutes and seconds as zero */
	public void cancelTimer() {
		startSelected = false;
		pauseSelected = false;
		cancelSelected = true;

		minuteVal = 0;
		secondVal = 0;
		hourVal = 0;
		timer.cancel();
	}

	/** Timer Task Class */
	private class UpdateTimeTask extends TimerTask {

		public void run() {

			if (secondVal > 0) {
				secondVal = secondVal - 1;
			} else {
				secondVal = 59;
				if (minuteVal > 0) {
					minuteVal = minuteVal - 1;
				} else {
					minuteVal = 59;
					if (hourVal > 0) {
						hourVal = hourVal - 1;
					}
				}
			}

			// schedule extra wake-up alarms shortly before the end
			if (hourVal == 0 && minuteVal == 0 && secondVal == 10) {
				Calendar additionalTime = Calendar.getInstance();
				additionalTime.add(Calendar.SECOND, 1);
				ExtraWakeUpUtil.setExtraAdditionalWakeupAlarms(
						additionalTime.getTimeInMillis(),
						getApplicationContext(), alarmManager);
			}

			// pop-up
			if (hourVal == 0 && minuteVal == 0 && secondVal == 0) {
				// Stopped first so the pop-up is sent only once.
				timer.cancel();
				Intent intent = new Intent(TimerService.this,
						AlarmReceiver.class);
				intent.putExtra(IConstants.ALARM_TYPE, IConstants.TIMER_ALARM);
				// ID 0 makes AlarmReceiver skip the database lookup and take its extra wake lock.
				intent.putExtra(IConstants.ALARM_ID, 0);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						TimerService.this, IConstants.TIMER_REQUEST_CODE,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);

				/** Acquire cpu wakelock and unlock the screen */
				AlarmAlertWakeLockUtil.acquireCpuWakeLock(getApplicationContext());
				handleScreenUnlock();

				// A trigger time of 0 is already past, so the alarm is delivered at once.
				alarmManager.set(AlarmManager.RTC_WAKEUP, 0, pendingIntent);

				// Removing the record keeps a later start from resuming a finished countdown.
				dbHelper.deleteTimerAlarm();
			}
		}
	}
}
