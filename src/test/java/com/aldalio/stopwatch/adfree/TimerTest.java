/*
 * Drives the timer screen, with default mode 1 saved before each test. Times are entered through
 * the picker dialog opened from the display. Starting schedules alarms that are read back through
 * the AlarmManager shadow, and run state is kept in a DBHelper row that storedRow and
 * getTimerState expose. The voice countdown is checked through TimerVoiceService's static fields.
 * The static helpers take the screen or the application context as a parameter, so they do not
 * depend on this class's screen field.
 */
package com.aldalio.stopwatch.adfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.aldalio.stopwatch.adfree.db.DBHelper;
import com.aldalio.stopwatch.adfree.services.TimerVoiceService;
import com.aldalio.stopwatch.adfree.utils.IConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class TimerTest extends AppTestBase {

	private TimerActivity screen;

	/**
	 * Runs before every test, so each launch sees the timer as the saved default mode.
	 */
	@Before
	public void timerIsTheDefaultMode() {
		AppSettings settings = settings();
		settings.setDefaultMode(1);
		settings.save();
	}

	static AlarmManager alarmManager() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	/** The scheduled end alarm (type TIMER_ALARM), or null. */
	static ScheduledAlarm endAlarm() {
		// Scans every scheduled alarm and reads the ALARM_TYPE extra from its saved intent; the
		// first one of type TIMER_ALARM is returned, and alarms of other types are skipped.
		for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (IConstants.TIMER_ALARM.equals(intent.getStringExtra(IConstants.ALARM_TYPE))) {
				return alarm;
			}
		}
		return null;
	}

	private View view(int id) {
		return screen.findViewById(id);
	}

	private String display() {
		return text(screen, R.id.hourTextVal) + ":" + text(screen, R.id.minuteTextVal) + ":"
				+ text(screen, R.id.secondTextVal);
	}

	private Dialog picker() {
		return ShadowDialog.getLatestDialog();
	}

	private static void tap(Dialog dialog, int id, int times) {
		// Clicks the view times times; a count of 0 does nothing.
		for (int i = 0; i < times; i++) {
			dialog.findViewById(id).performClick();
		}
	}

	/** Sets the display with the picker opened from the display, as the user does. */
	static void setTime(TimerActivity screen, int hours, int minutes, int seconds) {
		// Each plus tap adds one unit from the picker's starting value, so the time is exact only
		// when the picker opens at 00:00:00.
		screen.findViewById(R.id.topDisplay).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		tap(picker, R.id.hourPlusImg_dialog, hours);
		tap(picker, R.id.minutePlusImg_dialog, minutes);
		tap(picker, R.id.secondPlusImg_dialog, seconds);
		picker.findViewById(R.id.saveBtn).performClick();
	}

	static String storedRow() {
		return new DBHelper(RuntimeEnvironment.getApplication()).getTimerAlarm();
	}

	@Test
	public void pickerStartPauseResumeResetAndTheEndAlarm() {
		screen = launch(TimerActivity.class);
		view(R.id.topDisplay).performClick();
		Dialog picker = picker();
		assertTrue(picker.isShowing());
		// When the picker is opened from the display, the preset label row is hidden.
		assertEquals(View.INVISIBLE, picker.findViewById(R.id.presetLabelRelative_dialog).getVisibility());
		// Hour minus from 00 wraps to 23, and two plus taps then wrap it to 01.
		tap(picker, R.id.hourMinusImg_dialog, 1);
		assertEquals("23", text(picker.findViewById(R.id.saveBtn).getRootView(), R.id.hourTextVal_dialog));
		tap(picker, R.id.hourPlusImg_dialog, 2);
		tap(picker, R.id.minutePlusImg_dialog, 2);
		View secondPlus = picker.findViewById(R.id.secondPlusImg_dialog);
		// Holding the seconds plus button down repeats the increment until ACTION_UP, so at least
		// two steps are counted.
		secondPlus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		waitFor(() -> !text(secondPlus.getRootView(), R.id.secondTextVal_dialog).equals("00"));
		sleep(250);
		secondPlus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		int held = Integer.parseInt(text(secondPlus.getRootView(), R.id.secondTextVal_dialog));
		assertTrue(held >= 2);
		picker.findViewById(R.id.saveBtn).performClick();
		assertFalse(picker.isShowing());
		assertEquals(String.format("01:02:%02d", held), display());

		long before = System.currentTimeMillis();
		view(R.id.starttimerBtn).performClick();
		assertEquals(R.drawable.timer_stop, resId(view(R.id.starttimerBtn).getBackground()));
		// Getting timer state 0 means the countdown is running; pausing stores 1.
		assertEquals(0, new DBHelper(screen).getTimerState());
		long due = endAlarm().getTriggerAtMs() - before;
		// The end alarm is due within the set time: with held = 4 that is 3724 s, and the alarm
		// must fall after 3721 s and no later than 3724 s, allowing for counting that has already
		// begun.
		assertTrue(due > (3720 + held - 3) * 1000L && due <= (3720 + held) * 1000L);
		// The end alarm is one of four alarms scheduled in all.
		assertEquals(4, shadowOf(alarmManager()).getScheduledAlarms().size());
		waitFor(() -> !display().equals(String.format("01:02:%02d", held - 1)) && !display().endsWith(":" + held));

		// Pausing cancels the end alarm and stores state 1, and the display stays frozen for more
		// than a second.
		view(R.id.starttimerBtn).performClick();
		assertEquals(R.drawable.timer_start, resId(view(R.id.starttimerBtn).getBackground()));
		assertNull(endAlarm());
		assertEquals(1, new DBHelper(screen).getTimerState());
		String paused = display();
		sleep(1100);
		idle();
		assertEquals(paused, display());

		// Resuming schedules the end alarm again.
		view(R.id.starttimerBtn).performClick();
		assertNotNull(endAlarm());
		assertEquals(0, new DBHelper(screen).getTimerState());

		// Reset clears the display, the stored row and the end alarm; starting again at 00:00:00
		// schedules nothing.
		view(R.id.resetTimerBtn).performClick();
		assertEquals("00:00:00", display());
		assertNull(storedRow());
		assertNull(endAlarm());
		view(R.id.starttimerBtn).performClick();
		assertNull(storedRow());
		assertNull(endAlarm());
	}

	@Test
	public void startBorrowsOnlyFromWholeMinutes() {
		screen = launch(TimerActivity.class);
		// For 1:00:30 the end is due after 3626 s and no later than 3630 s, while the stored row
		// still starts with hour 1 and minute 0, so the hour was not turned into minutes while
		// seconds were left.
		setTime(screen, 1, 0, 30);
		long before = System.currentTimeMillis();
		view(R.id.starttimerBtn).performClick();
		long due = endAlarm().getTriggerAtMs() - before;
		assertTrue(String.valueOf(due), due > 3626 * 1000L && due <= 3630 * 1000L);
		assertTrue(storedRow().startsWith("1:0:"));
	}

	@Test
	public void aStoredRunIsRestoredRunningOrPaused() {
		screen = launch(TimerActivity.class);
		setTime(screen, 0, 10, 0);
		view(R.id.starttimerBtn).performClick();
		leave();
		// A relaunch restores a running count from storage (00:09:5x, stop drawable); a paused one
		// comes back with the same display, the start drawable and no end alarm.
		screen = launch(TimerActivity.class);
		waitFor(() -> display().startsWith("00:09:5"));
		assertEquals(R.drawable.timer_stop, resId(view(R.id.starttimerBtn).getBackground()));

		view(R.id.starttimerBtn).performClick();
		String paused = display();
		sleep(1100);
		leave();
		screen = launch(TimerActivity.class);
		assertEquals(paused, display());
		assertEquals(R.drawable.timer_start, resId(view(R.id.starttimerBtn).getBackground()));
		assertNull(endAlarm());
	}

	@Test
	public void aCountdownThatRanOutIsNotRestartedAndOneEndingOnScreenGoesIdle() {
		screen = launch(TimerActivity.class);
		setTime(screen, 0, 0, 1);
		view(R.id.starttimerBtn).performClick();
		leave();
		sleep(2100);
		screen = launch(TimerActivity.class);
		// After a 1-second count has run out off screen, the relaunched display must not wrap
		// round to 23 hours, and the timer is left idle.
		assertFalse(display(), display().startsWith("23"));
		assertEquals(R.drawable.timer_start, resId(view(R.id.starttimerBtn).getBackground()));

		view(R.id.resetTimerBtn).performClick();
		setTime(screen, 0, 0, 2);
		view(R.id.starttimerBtn).performClick();
		// A count that ends on screen goes back to the start drawable at 00:00:00, enables the
		// preset plus image again and clears the stored row; the end alarm is still in the
		// scheduled list.
		waitFor(() -> resId(view(R.id.starttimerBtn).getBackground()) == R.drawable.timer_start);
		assertEquals("00:00:00", display());
		assertTrue(view(R.id.plusImg).isClickable());
		assertNull(storedRow());
		assertNotNull(endAlarm());
	}

	@Test
	public void differenceOfTimesOfDayWrapsAtMidnight() {
		screen = launch(TimerActivity.class);
		// Arguments come in pairs per unit (first hour, second hour, first minute, and so on), and
		// the result is the first time minus the second, unpadded and wrapped at midnight:
		// 00:00:10 minus 23:59:50 is 0:0:20, and 00:00:00 minus 00:00:10 is 23:59:50.
		assertEquals("0:0:20", screen.getDifference(0, 23, 0, 59, 10, 50));
		assertEquals("0:5:40", screen.getDifference(10, 9, 5, 59, 20, 40));
		assertEquals("23:59:50", screen.getDifference(0, 0, 0, 0, 0, 10));
	}

	@Test
	public void presetsNeedALabelAreListedFillTheDisplayAndDelete() {
		screen = launch(TimerActivity.class);
		// The plus image opens the same picker with the label row visible; saving without a label
		// shows a toast and keeps the picker open.
		view(R.id.plusImg).performClick();
		Dialog picker = picker();
		assertEquals(View.VISIBLE, picker.findViewById(R.id.presetLabelRelative_dialog).getVisibility());
		tap(picker, R.id.minutePlusImg_dialog, 3);
		picker.findViewById(R.id.saveBtn).performClick();
		assertEquals("Please enter Preset Label.", ShadowToast.getTextOfLatestToast());
		assertTrue(picker.isShowing());

		EditText label = (EditText) picker.findViewById(R.id.presetLabelValText);
		// Clicking the label field opens an entry dialog whose OK copies the typed text back into
		// the field.
		label.performClick();
		AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(entry.isShowing());
		((EditText) entry.findViewById(R.id.label_edit)).setText("Eggs, soft");
		entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Eggs, soft", label.getText().toString());
		picker.findViewById(R.id.saveBtn).performClick();
		assertFalse(picker.isShowing());

		// A saved preset appears as one row showing its label and its zero-padded duration.
		ListView list = screen.getListView();
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Eggs, soft", text(row, R.id.presetIndexVal));
		assertEquals("00:03:00", text(row, R.id.durationIndexVal));

		view(R.id.resetTimerBtn).performClick();
		// Clicking a preset row fills the display with its duration.
		list.performItemClick(row, 0, 0);
		assertEquals("00:03:00", display());

		// Deleting asks for confirmation first, and only the positive button removes the row.
		row.findViewById(R.id.deletePresetImg).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to delete this preset?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void voicePromptsSpeakTheTimeLeftAndFollowPauseResetAndTheSoundButton() {
		screen = launch(TimerActivity.class);
		// A 32-second count speaks "30 seconds " once after the speech engine reports a successful
		// init.
		setTime(screen, 0, 0, 32);
		view(R.id.starttimerBtn).performClick();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		waitFor(() -> "30 seconds ".equals(shadowOf(tts).getLastSpokenText()));
		assertEquals(1, shadowOf(tts).getSpokenTextList().size());
		// a second start while counting does not start a second count
		TimerVoiceService.startTimer();
		sleep(1100);
		// One second of counting from 30 leaves 28 or 29 depending on tick alignment; a second
		// count running alongside would take it lower.
		int left = TimerVoiceService.secondVal;
		assertTrue(left == 28 || left == 29);

		view(R.id.starttimerBtn).performClick();
		// Pausing freezes the service's seconds, the sound button turns voice prompts off and
		// swaps its icon, and reset zeroes the seconds.
		int paused = TimerVoiceService.secondVal;
		sleep(1100);
		assertEquals(paused, TimerVoiceService.secondVal);

		view(R.id.voicePrompImg).performClick();
		assertFalse(settings().isVoicePrompt());
		assertEquals(R.drawable.sound_off, resId(((ImageView) view(R.id.voicePrompImg)).getDrawable()));

		view(R.id.resetTimerBtn).performClick();
		assertEquals(0, TimerVoiceService.secondVal);
	}
}
