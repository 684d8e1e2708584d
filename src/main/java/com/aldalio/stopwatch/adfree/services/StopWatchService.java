/*
 * Runs a stopwatch whose state lives entirely in static fields, so screens drive and read it
 * through static methods rather than binding, and onBind returns null. startStopWatch holds a
 * partial wake lock, replaces any running java.util.Timer with one ticking every 10 ms, reads the
 * prompt intervals and starts text-to-speech. Each tick advances a lap counter and a main counter
 * in hundredths of a second. At each whole second the main count is tested against the voice and
 * vibration intervals, and a match runs its prompt on a new thread. stopStopWatch and
 * resetStopWatch cancel the timer, release the lock and shut speech down.
 */
package com.aldalio.stopwatch.adfree.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.aldalio.stopwatch.adfree.AppSettings;
import com.aldalio.stopwatch.adfree.MyApplication;
import com.aldalio.stopwatch.adfree.utils.TtsProviderFactory;

import java.util.Timer;
import java.util.TimerTask;

public class StopWatchService extends Service {

	private static Context context;

	// Voice Prompt switch
	public static boolean voicePrompt;

	/** Timer instance */
	private static Timer timer = null;
	/** Hours Value */
	public static int hourVal = 0;
	/** Minutes Value */
	public static int minuteVal = 0;
	/** Seconds Value */
	public static int secondVal = 0;
	/** Milliseconds Value */
	public static int miliSecondVal = 0;

	/** Hours Value */
	public static int hourVal_lap = 0;
	/** Minutes Value */
	public static int minuteVal_lap = 0;
	/** Seconds Value */
	public static int secondVal_lap = 0;
	/** Milliseconds Value */
	public static int miliSecondVal_lap = 0;

	/**
	 * At most one of these three flags is true: startStopWatch, stopStopWatch and resetStopWatch
	 * each set their own and clear the other two, and all are false until one of them runs.
	 */
	public static boolean started = false;
	public static boolean stopped = false;
	public static boolean reset = false;

	private static PowerManager powerManager = null;
	private static PowerManager.WakeLock wakeLock = null;
	private static Vibrator vibrator = null;
	private static AppSettings appSettings;
	private static TtsProviderFactory ttsProviderImpl;

	private static Runnable lapDataRunnable = new Runnable() {
		public void run() {
			updateLapData();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock is created only here, so before onCreate it is null and startStopWatch
		// runs without one, its exception being swallowed.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
		_startService();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Releasing a lock that is not held throws, so the catch lets destroy go on after a
			// stop or reset has already released it.
			wakeLock.release();
		} catch (Exception e) {
		}
		_shutdownService();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (vibrator == null) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
		// START_STICKY asks the system to recreate the service if it is killed while started.
		return START_STICKY;
	}

	/** Stopwatch Method to start stopwatch */
	public static void startStopWatch(Context context) {
		if (vibrator == null) {
			vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
		}
		try {
			// Wake locks count acquisitions by default, so the isHeld check keeps a restart from
			// adding a second hold that one release would not undo.
			if (!wakeLock.isHeld())
				wakeLock.acquire();
		} catch (Exception e) {
		}
		// Without cancelling the old timer a second start would add another 10 ms task, and the
		// count would run twice as fast.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		started = true;
		reset = false;
		stopped = false;
		// Ticks every 10 ms at a fixed rate, so a late tick is caught up rather than delaying the
		// rest; miliSecondVal counts hundredths and 100 ticks roll one second. The prompt intervals
		// are set below, after scheduling. The first prompt check comes only at that first
		// rollover.
		timer.scheduleAtFixedRate(new UpdateTimeTask(), 0, 10);

		voicePromptSeconds = getVoicePromptSeconds();
		vibrationPromptSeconds = getVibrationPromptSeconds();

		startTTS();
	}

	/** Update Lap Time Method */
	private static void updateLapData() {
		// Rolls over like the main counter: at 0:59:59.99 the hundredths go to 0, seconds to 0,
		// minutes reach 60, and the minute test then turns that into 1:00:00.00.
		if (miliSecondVal_lap < 99) {
			miliSecondVal_lap += 1;
		} else {
			miliSecondVal_lap = 0;
			if (secondVal_lap < 59) {
				secondVal_lap += 1;
			} else {
				secondVal_lap = 0;
				minuteVal_lap += 1;
			}
			if (minuteVal_lap == 60) {
				hourVal_lap += 1;
				minuteVal_lap = 0;
			}
		}
	}

	/** Stopwatch Task Class */
	private static class UpdateTimeTask extends TimerTask {

		public void run() {
			// The lap counter advances on the same tick before the main one.
			updateLapData();
			if (miliSecondVal < 99) {
				miliSecondVal += 1;
			} else {
				miliSecondVal = 0;
				if (secondVal < 59) {
					secondVal += 1;
				} else {
					secondVal = 0;
					minuteVal += 1;
				}
				if (minuteVal == 60) {
					hourVal += 1;
					minuteVal = 0;
				}

				// Handle voice prompt or vibration prompt
				if ((hourVal * 3600 + minuteVal * 60 + secondVal) != 0
						&& ((hourVal * 3600 + minuteVal * 60 + secondVal)
								% voicePromptSeconds.intValue() == 0 || (hourVal * 3600 + minuteVal
								* 60 + secondVal)
								% vibrationPromptSeconds.intValue() == 0)) {
					// Prompts use the whole elapsed seconds: at 1:01:30 the value is 3690, so a 30 s
					// interval fires, and so does a one-hour interval at each whole hour. Both
					// intervals are used as divisors and must be nonzero.
					if ((hourVal * 3600 + minuteVal * 60 + secondVal)
							% voicePromptSeconds.intValue() == 0) {
						handleVoicePrompt();
					}
					if ((hourVal * 3600 + minuteVal * 60 + secondVal)
							% vibrationPromptSeconds.intValue() == 0) {
						handleVibratePrompt();
					}
				}
			}
		}
	}

	/** Stopwatch Reset Method */
	public static void resetStopWatch() {
		try {
			wakeLock.release();
		} catch (Exception e) {
		}
		// Reset clears both the main and the lap counters, unlike stop.
		hourVal = 0;
		minuteVal = 0;
		secondVal = 0;
		miliSecondVal = 0;
		hourVal_lap = 0;
		minuteVal_lap = 0;
		secondVal_lap = 0;
		miliSecondVal_lap = 0;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		reset = true;
		started = false;
		stopped = false;

		// Only the voice interval is read again here; the vibration interval is read on the next
		// start.
		voicePromptSeconds = getVoicePromptSeconds();
		stopTTS();
	}

	/** Stopwatch Stop Method */
	public static void stopStopWatch() {
		try {
			wakeLock.release();
		} catch (Exception e) {
		}

		// Counters are left as they are, so a later startStopWatch continues counting from the
		// stopped time.
		stopped = true;
		reset = false;
		started = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		stopTTS();
	}

	/** Method to start service */
	private static void _startService() {
	}

	/** Method to shutdown service */
	private void _shutdownService() {
		// Destroying the service stops ticking but leaves the static counters and flags as they
		// were.
		if (timer != null) {
			timer.cancel();
		}
	}

	private static AppSettings getAppSettings() {
		// A new AppSettings is built on every call, so each getter below makes its own instance.
		appSettings = new AppSettings(MyApplication.getAppContext());
		return appSettings;
	}

	// counters
	private static Integer voicePromptSeconds = null;
	private static Integer vibrationPromptSeconds = null;

	private static Integer getVoicePromptSeconds() {
		Integer voicePromptSecond = 0;
		// The custom interval wins when the custom option is on; otherwise the preset interval is
		// used.
		if (getAppSettings().isVoicePromptCustom()) {
			voicePromptSecond = getAppSettings().getVoicePromptCustomSecs();
		} else {
			voicePromptSecond = getAppSettings().getVoicePromptSecs();
		}
		return voicePromptSecond;
	}

	private static Integer getVibrationPromptSeconds() {
		Integer vibrationPromptSecond = 0;
		if (getAppSettings().isVibrationPromptCustom()) {
			// A custom vibration prompt uses the same custom interval as voice.
			vibrationPromptSecond = getAppSettings().getVoicePromptCustomSecs();
		} else {
			vibrationPromptSecond = getAppSettings().getVibrationPointSecs();
		}
		return vibrationPromptSecond;
	}

	private static boolean isVoicePrompt() {
		// Checked inside the prompt thread when a prompt fires, so switching prompts off takes
		// effect at once, while the interval stays as read at start.
		return getAppSettings().isVoicePrompt()
				&& getAppSettings().getVoicePromptIndex() > 0;
	}

	private static boolean isVibrationPrompt() {
		return getAppSettings().isVibrationPrompt()
				&& getAppSettings().getVibrationPromptIndex() > 0;
	}

	private static void startTTS() {
		ttsProviderImpl = TtsProviderFactory.getInstance();
		if (ttsProviderImpl != null) {
			ttsProviderImpl.init(MyApplication.getAppContext());
			Log.i("startTTS()", "call init done");
		}
	}

	private static void stopTTS() {
		if (ttsProviderImpl != null) {
			ttsProviderImpl.shutdown();
			Log.i("stopTTS()", "call shutdown done");
		}
	}

	private static void handleVibratePrompt() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				if (isVibrationPrompt()) {
					// vibrate
					long[] pattern = new long[] { 0, 1000, 5000 };
					vibrator.vibrate(pattern, 0);
					try {
						// The thread sleeps through the first one-second pulse and then cancels,
						// so each prompt buzzes only about once.
						Thread.sleep(1000);
						// Stop the vibrator
						if (vibrator != null) {
							vibrator.cancel();
						}
					} catch (InterruptedException e) {
					}
				}
			}
		});
		thread.start();
	}

	private static void handleVoicePrompt() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String toSpeak = "";
				// Builds the phrase from the nonzero parts only: at 1:01:30 it is "1 hour 1 minute
				// 30 seconds ", with singular words used for a value of 1.
				if (hourVal > 0) {
					if (hourVal > 1)
						toSpeak = toSpeak + hourVal + " hours ";
					else
						toSpeak = toSpeak + hourVal + " hour ";
				}
				if (minuteVal > 0) {
					if (minuteVal > 1) {
						toSpeak = toSpeak + minuteVal + " minutes ";
					} else {
						toSpeak = toSpeak + minuteVal + " minute ";
					}
				}
				if (secondVal > 0) {
					if (secondVal > 1) {
						toSpeak = toSpeak + secondVal + " seconds ";
					} else {
						toSpeak = toSpeak + secondVal + " second ";
					}
				}
				// Nothing is spoken when speech was never started or the voice prompt is off,
				// though the phrase is still built.
				if (ttsProviderImpl != null && isVoicePrompt()) {
					ttsProviderImpl.say(toSpeak);
					Log.i("handleVoicePrompt()", "call say done");
				}
			}
		});
		thread.start();
	}
}
