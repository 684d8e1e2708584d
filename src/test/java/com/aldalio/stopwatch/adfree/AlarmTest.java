/*
 * Drives the timer alarm end to end. Each test starts a countdown from the timer screen, sends the
 * scheduled end or wake-up alarm, opens the screen the receiver starts, and checks sound,
 * vibration, volume, keyguard and stored state. The last two tests create TimerService and wait
 * until it posts its own end alarm. Shadow state such as media info, call state and interactivity
 * is set before the step that reads it.
 */
package com.aldalio.stopwatch.adfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.aldalio.stopwatch.adfree.services.TimerService;
import com.aldalio.stopwatch.adfree.utils.IConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

public class AlarmTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	private AudioManager audio() {
		return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	}

	private Vibrator vibrator() {
		return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
	}

	private KeyguardManager keyguard() {
		return (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
	}

	/**
	 * Reads the shared keyguard state through a new lock; the tests use it to see whether the
	 * alarm screen lifted the keyguard and restored it.
	 */
	private boolean keyguardEnabled() {
		return shadowOf(keyguard().newKeyguardLock("test")).isEnabled();
	}

	/** The device's part: media info for a source that the app plays. */
	private void mediaFor(DataSource source) {
		// ShadowMediaPlayer only plays sources that have media info, here 3000 ms long with no
		// preparation delay. A source without it fails, which the fallback test relies on.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	private DataSource raw(int id) {
		// Builds the android.resource URI by numeric id, the form compared against the player's
		// data source.
		return DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + id));
	}

	/** Starts a countdown on the timer screen and returns its end alarm. */
	private ScheduledAlarm startCountdown(int seconds) {
		AppSettings settings = settings();
		// Mode 1 makes MainActivity open TimerActivity, which launch asserts.
		settings.setDefaultMode(1);
		settings.save();
		TimerActivity timer = launch(TimerActivity.class);
		TimerTest.setTime(timer, 0, 0, seconds);
		timer.findViewById(R.id.starttimerBtn).performClick();
		return TimerTest.endAlarm();
	}

	private ActivityController<CancelTimerScreen> alarmScreen;

	/** Sends the due alarm and opens the screen that AlarmReceiver starts. */
	private CancelTimerScreen fire(PendingIntent operation) throws Exception {
		operation.send();
		// Runs the receiver on the main looper so that its activity start is recorded.
		idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(CancelTimerScreen.class.getName(), opened.getComponent().getClassName());
		assertEquals(IConstants.START_ALARM, opened.getStringExtra(IConstants.ALARM_ACTION));
		// The controller is kept so a test can later pause, stop and destroy the screen.
		alarmScreen = Robolectric.buildActivity(CancelTimerScreen.class, opened).setup();
		return alarmScreen.get();
	}

	private static MediaPlayer player(CancelTimerScreen screen) throws Exception {
		// Reads the screen's private player, which is null when the alarm type plays no sound.
		Field field = CancelTimerScreen.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(screen);
	}

	@Test
	public void dueAlarmRingsTheRingtoneUntilCancelled() throws Exception {
		AppSettings settings = settings();
		settings.setVolume(5);
		settings.save();
		mediaFor(DataSource.toDataSource(settings.getRingtonePath()));
		ScheduledAlarm end = startCountdown(5);
		assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_MUSIC));

		// The screen is off before firing, so the alarm must wake the device and lift the
		// keyguard.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		CancelTimerScreen screen = fire(end.operation);
		assertFalse(keyguardEnabled());
		assertTrue(shadowOf(vibrator()).isVibrating());
		MediaPlayer player = player(screen);
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		// While ringing, the music stream is at its maximum; after cancel it is back to the saved
		// 5.
		assertEquals(audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		// The fired alarm has removed the stored run.
		assertNull(TimerTest.storedRow());
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses the player, and the return to idle resumes it.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(player.isPlaying());

		// Back is ignored; only the cancel button finishes the screen.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.canceltimerBtn).performClick();
		assertFalse(shadowOf(vibrator()).isVibrating());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(screen.isFinishing());
		alarmScreen.pause().stop().destroy();
		assertTrue(keyguardEnabled());
	}

	@Test
	public void anUnreadableRingtoneFallsBackToTheBuiltInSound() throws Exception {
		// Only the built-in sound gets media info, so the ringtone from the settings cannot play
		// and the screen falls back.
		mediaFor(raw(R.raw.traditional_alarm_clock));
		CancelTimerScreen screen = fire(startCountdown(5).operation);
		assertEquals(raw(R.raw.traditional_alarm_clock), shadowOf(player(screen)).getDataSource());
		assertTrue(player(screen).isPlaying());
		assertNull(TimerTest.storedRow());
	}

	@Test
	public void alarmTypeChoosesTheBundledSoundByNameOrSilence() throws Exception {
		AppSettings settings = settings();
		settings.setVolume(5);
		settings.setAlarmTypeIndex(0);
		settings.setAlarmSoundName("Alarm 2");
		settings.setVibrateOn(false);
		settings.save();
		// Alarm type 0 with the name "Alarm 2" is expected to play beeper_town.
		mediaFor(raw(R.raw.beeper_town));
		ScheduledAlarm end = startCountdown(5);
		CancelTimerScreen screen = fire(end.operation);
		assertEquals(raw(R.raw.beeper_town), shadowOf(player(screen)).getDataSource());
		assertTrue(player(screen).isPlaying());
		assertFalse(shadowOf(vibrator()).isVibrating());
		screen.findViewById(R.id.canceltimerBtn).performClick();

		settings.setAlarmSoundName("No Sound");
		settings.save();
		// The same end alarm is sent again after the sound name changes, so the screen reads the
		// settings anew.
		screen = fire(end.operation);
		assertNull(player(screen));
		screen.findViewById(R.id.canceltimerBtn).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void extraWakeUpAlarmTakesAWakeLockAndOpensNoScreen() throws Exception {
		startCountdown(5);
		ScheduledAlarm extra = null;
		for (ScheduledAlarm alarm : shadowOf(TimerTest.alarmManager()).getScheduledAlarms()) {
			// The extra wake-ups are the alarms carrying ALARM_SECONDS; the loop keeps the last
			// one found.
			if (shadowOf(alarm.operation).getSavedIntent().hasExtra(IConstants.ALARM_SECONDS)) {
				extra = alarm;
			}
		}
		assertNotNull(extra);
		// Cleared so that the latest wake lock is the one this send takes.
		ShadowPowerManager.clearWakeLocks();
		extra.operation.send();
		idle();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Whether TimerService has sent its end broadcast (an alarm due at time 0). */
	private static boolean serviceFired() {
		boolean fired = false;
		for (ScheduledAlarm alarm : shadowOf(TimerTest.alarmManager()).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// TimerService's end alarm shows up as scheduled at trigger time 0.
			fired |= alarm.triggerAtTime == 0 && IConstants.TIMER_ALARM.equals(intent.getStringExtra(IConstants.ALARM_TYPE));
		}
		return fired;
	}

	@Test
	public void timerServiceCountsTheStoredRunDownAndFiresTheAlarm() {
		// Restricted input mode makes the device look locked, so the service has a keyguard to
		// lift and restore.
		shadowOf(keyguard()).setinRestrictedInputMode(true);
		startCountdown(2);
		ServiceController<TimerService> service = Robolectric.buildService(TimerService.class).create();
		waitFor(() -> serviceFired());
		assertNull(TimerTest.storedRow());
		assertFalse(keyguardEnabled());
		service.destroy();
		assertTrue(keyguardEnabled());
	}

	@Test
	public void timerServiceFiresAtOnceForARunThatRanOutMeanwhile() {
		startCountdown(1);
		leave();
		// 2100 ms is past the one-second run, so the run has ended before the service starts.
		sleep(2100);
		Robolectric.buildService(TimerService.class).create();
		waitFor(() -> serviceFired());
	}
}
