/*
 * Counts a countdown down in static hour, minute and second fields on a java.util.Timer thread.
 * Each time the seconds left are a whole multiple of the prompt interval, it speaks them through
 * the text to speech provider. Start reads the interval and starts the engine, stop cancels the
 * Timer and shuts the engine down, and reset also zeroes the fields. All state is static, so there
 * is one countdown per process.
 */
package com.aldalio.stopwatch.adfree.services;

import com.aldalio.stopwatch.adfree.AppSettings;
import com.aldalio.stopwatch.adfree.MyApplication;
import com.aldalio.stopwatch.adfree.utils.TtsProviderFactory;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Voice prompts for the countdown, driven like StopWatchService through static state:
 * TimerActivity sets the time left, then starts, stops and resets it. While it counts down it
 * speaks the time left at the voice prompt interval.
 */
public class TimerVoiceService {

	// Voice Prompt switch
	public static boolean voicePrompt;
	/** Prompt interval in seconds, read from the settings at each start and when set to null. */
	public static Integer voicePromptSeconds = null;

	/** Hours Value */
	public static int hourVal = 0;
	/** Minutes Value */
	public static int minuteVal = 0;
	/** Seconds Value */
	public static int secondVal = 0;
	/** Milliseconds Value */
	public static int miliSecondVal = 0;

	/** Timer instance, null while not counting */
	private static Timer timer = null;
	/**
	 * Provider from the last start; stop shuts it down but keeps the reference, and the next start
	 * replaces it.
	 */
	private static TtsProviderFactory ttsProviderImpl;

	/**
	 * Counts down once a second from the time set, the first second at once, as TimerActivity's
	 * display does. A start while counting changes nothing.
	 */
	public static synchronized void startTimer() {
		// Without this guard a second start would run a second Timer and count twice as fast.
		if (timer != null) {
			return;
		}
		voicePromptSeconds = getVoicePromptSeconds();
		// The engine starts before the first tick, but it answers asynchronously, so an early
		// prompt may be dropped.
		startTTS();
		timer = new Timer();
		timer.schedule(new UpdateTimeTask(), 0, 1000);
	}

	/** Stops counting and keeps the time left, so a later start resumes it. */
	public static synchronized void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Runs even when no Timer was active, so a stop after the countdown ended still shuts the
		// engine down.
		if (ttsProviderImpl != null) {
			ttsProviderImpl.shutdown();
		}
	}

	/** Stops counting and clears the time left. */
	public static synchronized void resetTimer() {
		stopTimer();
		hourVal = 0;
		minuteVal = 0;
		secondVal = 0;
		miliSecondVal = 0;
	}

	/** Countdown Task Class */
	private static class UpdateTimeTask extends TimerTask {

		public void run() {
			// The tick that reaches zero does not stop; the next tick, a second later, finds all
			// zero and stops, cancelling this Timer from its own thread.
			if (hourVal == 0 && minuteVal == 0 && secondVal == 0) {
				stopTimer();
				return;
			}
			// Borrows like a clock: 0:01:00 becomes 0:00:59, and 1:00:00 becomes 0:59:59.
			if (secondVal > 0) {
				secondVal--;
			} else {
				secondVal = 59;
				if (minuteVal > 0) {
					minuteVal--;
				} else {
					minuteVal = 59;
					hourVal--;
				}
			}
			if (voicePromptSeconds == null) {
				voicePromptSeconds = getVoicePromptSeconds();
			}
			int secondsLeft = hourVal * 3600 + minuteVal * 60 + secondVal;
			// With a 30-second interval, 0:01:31 ticks to 0:01:30; 90 % 30 is 0, so it speaks.
			// Zero time left is never spoken.
			if (secondsLeft != 0 && secondsLeft % voicePromptSeconds.intValue() == 0) {
				handleVoicePrompt();
			}
		}
	}

	private static AppSettings getAppSettings() {
		return new AppSettings(MyApplication.getAppContext());
	}

	private static Integer getVoicePromptSeconds() {
		if (getAppSettings().isVoicePromptCustom()) {
			return getAppSettings().getVoicePromptCustomSecs();
		}
		return getAppSettings().getVoicePromptSecs();
	}

	/** As in StopWatchService, a prompt needs both the switch and an index above 0. */
	private static boolean isVoicePrompt() {
		return getAppSettings().isVoicePrompt() && getAppSettings().getVoicePromptIndex() > 0;
	}

	private static void startTTS() {
		ttsProviderImpl = TtsProviderFactory.getInstance();
		if (ttsProviderImpl != null) {
			ttsProviderImpl.init(MyApplication.getAppContext());
		}
	}

	/** Speaks the time left, such as "1 minute 30 seconds ". Zero parts are left out. */
	private static void handleVoicePrompt() {
		String toSpeak = "";
		if (hourVal > 0) {
			toSpeak = toSpeak + hourVal + (hourVal > 1 ? " hours " : " hour ");
		}
		if (minuteVal > 0) {
			toSpeak = toSpeak + minuteVal + (minuteVal > 1 ? " minutes " : " minute ");
		}
		if (secondVal > 0) {
			toSpeak = toSpeak + secondVal + (secondVal > 1 ? " seconds " : " second ");
		}
		if (ttsProviderImpl != null && isVoicePrompt()) {
			ttsProviderImpl.say(toSpeak);
		}
	}
}
