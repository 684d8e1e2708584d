/*
 * Drives the stopwatch screen against StopWatchService, whose public static counters and flags the
 * tests both read and overwrite to jump the clock ahead. The service counts in real time, so the
 * tests wait with sleep and poll with waitFor instead of only idling the looper. Lap rows are read
 * by asking the list adapter for each row view, and the display is read as one hh:mm:ss.cc string.
 * Settings are changed through AppSettings and saved; where the screen reads a setting only when
 * it is created, the test builds a new activity afterwards.
 */
package com.aldalio.stopwatch.adfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.aldalio.stopwatch.adfree.db.DBHelper;
import com.aldalio.stopwatch.adfree.services.StopWatchService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

public class StopwatchTest extends AppTestBase {

	private StopwatchActivity screen;

	private ImageView view(int id) {
		return (ImageView) screen.findViewById(id);
	}

	private String display() {
		return text(screen, R.id.hourTextVal) + ":" + text(screen, R.id.minuteTextVal) + ":"
				+ text(screen, R.id.secondTextVal) + "." + text(screen, R.id.milisecondTextVal);
	}

	/** Shown rows as "Lap 01|total|lap". */
	private List<String> rows() {
		// Each row is built by getView with a null convertView, so every row is freshly inflated
		// and bound before its three text views are read.
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(text(row, R.id.lapIndexVal) + "|" + text(row, R.id.totalIndexVal) + "|"
					+ text(row, R.id.currentIndexVal));
		}
		return rows;
	}

	/** Sets the running lap to the given time, then taps Lap and waits for the stored row. */
	private void lapAt(int second, int hundredths) {
		// The row count is taken before the tap so the wait below can check for exactly one new
		// stored row.
		int before = rows().size();
		StopWatchService.secondVal_lap = second;
		StopWatchService.miliSecondVal_lap = hundredths;
		// The lap counter keeps running during this pause and the tap, which is why callers match
		// the hundredths loosely (for example 5.9x for 5.90).
		sleep(15);
		view(R.id.stopwatchLapImg).performClick();
		waitFor(() -> rows().size() == before + 1);
	}

	@Test
	public void startStopResumeResetAndBackKeepsCounting() {
		screen = launch(StopwatchActivity.class);
		assertEquals("00:00:00.00", display());
		long started = System.nanoTime();
		view(R.id.stopwatchStartImg).performClick();
		// Starting swaps the start button's background to the stop drawable.
		assertEquals(R.drawable.stopwatch_stop, resId(view(R.id.stopwatchStartImg).getBackground()));
		waitFor(() -> !display().equals("00:00:00.00"));
		// the count keeps up with the clock: late ticks are caught up, not added up
		sleep(4000);
		// Both values are in hundredths of a second: for example, after 4.10 s, elapsed is 410 and
		// counted must be at least 407. Minutes are not added in, so this check only holds for
		// runs under a minute.
		int counted = StopWatchService.secondVal * 100 + StopWatchService.miliSecondVal;
		long elapsed = (System.nanoTime() - started) / 10000000;
		assertTrue(counted + " of " + elapsed, counted >= elapsed - 3);

		view(R.id.stopwatchStartImg).performClick();
		assertEquals(R.drawable.stopwatch_start, resId(view(R.id.stopwatchStartImg).getBackground()));
		// The short sleep and idle let a tick already under way land before the frozen value is
		// taken.
		sleep(30);
		idle();
		String frozen = display();
		sleep(100);
		idle();
		assertEquals(frozen, display());

		view(R.id.stopwatchStartImg).performClick();
		// The display is fixed-width and zero-padded, so comparing the strings orders them by
		// time.
		waitFor(() -> display().compareTo(frozen) > 0);
		lapAt(0, 10);
		// Reset clears both the lap list and the service's counters.
		view(R.id.stopwatchResetImg).performClick();
		waitFor(() -> rows().isEmpty());
		assertEquals("00:00:00.00", display());
		assertEquals(0, StopWatchService.secondVal + StopWatchService.miliSecondVal);

		view(R.id.stopwatchStartImg).performClick();
		StopWatchService.minuteVal = 5;
		// Back does not finish the screen. After leave() the service still holds minute 5, and a
		// newly built activity shows 05 with the stop drawable, so the count kept going.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		leave();
		sleep(30);
		assertEquals(5, StopWatchService.minuteVal);
		screen = Robolectric.buildActivity(StopwatchActivity.class).setup().get();
		assertEquals("05", text(screen, R.id.minuteTextVal));
		assertEquals(R.drawable.stopwatch_stop, resId(view(R.id.stopwatchStartImg).getBackground()));
	}

	@Test
	public void lapsAreListedSortedAndStoredOnStop() {
		screen = launch(StopwatchActivity.class);
		view(R.id.stopwatchStartImg).performClick();
		lapAt(5, 90);
		lapAt(13, 0);
		// Lap 01's total depends on real elapsed time, so only its format is matched; its lap time
		// is the 5.9x that was set.
		assertTrue(rows().get(0), rows().get(0).matches("Lap 01\\|00:00:\\d\\d\\.\\d\\d\\|00:00:05\\.9\\d"));
		assertTrue(rows().get(1).matches("Lap 02\\|.*\\|00:00:13\\.0\\d"));

		// The sort button toggles descending order, stores it in settings and swaps the icon.
		view(R.id.sortImg).performClick();
		waitFor(() -> rows().get(0).startsWith("Lap 02"));
		assertTrue(settings().isLapDescOrder());
		assertEquals(R.drawable.sort_desc, resId(view(R.id.sortImg).getDrawable()));

		// by lap length, longest first: 13.0 s before 5.9 s
		lapAt(9, 0);
		view(R.id.sortByImg).performClick();
		waitFor(() -> rows().get(0).startsWith("Lap 02"));
		assertTrue(rows().get(1).startsWith("Lap 03"));
		assertTrue(rows().get(2).startsWith("Lap 01"));

		// With add-lap on, stopping the stopwatch stores one more lap (4 rows in all) and leaves
		// the service not started.
		AppSettings settings = settings();
		settings.setAddLapOn(true);
		settings.save();
		view(R.id.stopwatchStartImg).performClick();
		waitFor(() -> rows().size() == 4);
		assertFalse(StopWatchService.started);
	}

	@Test
	public void statisticsShowCountFastestSlowestAndAverage() {
		screen = launch(StopwatchActivity.class);
		view(R.id.stopwatchStartImg).performClick();
		// With minute 1 on the lap counter, the first lap is 1:05.3x; with one lap the average
		// equals that lap, shown to tenths.
		StopWatchService.minuteVal_lap = 1;
		lapAt(5, 30);
		view(R.id.statisticsImg).performClick();
		waitFor(() -> text(screen, R.id.totalNumberOfLapsTxt).equals("1"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.statisticsRelative).getVisibility());
		assertEquals("00:01:05.3", text(screen, R.id.averageTxt));

		lapAt(2, 0);
		waitFor(() -> text(screen, R.id.totalNumberOfLapsTxt).equals("2"));
		assertTrue(text(screen, R.id.fatestTxt).startsWith("00:00:02.0"));
		assertTrue(text(screen, R.id.slowestTxt).startsWith("00:01:05.3"));
		// The average is truncated to tenths: laps of 65.3x s and 2.0x s sum to 67.30 to 67.48,
		// half of which is 33.65 to 33.74, shown as 33.6.
		assertEquals("00:00:33.6", text(screen, R.id.averageTxt));

		// A second tap goes back to the laps, and the statistics panel is hidden as INVISIBLE
		// rather than GONE.
		view(R.id.statisticsImg).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lapBoxRelative).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.statisticsRelative).getVisibility());
		waitFor(() -> rows().size() == 2);
	}

	@Test
	public void promptsSpeakAndVibrateAtTheIntervalAndTheSoundButtonToggles() {
		screen = launch(StopwatchActivity.class);
		view(R.id.stopwatchStartImg).performClick();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// Setting the counters to 29.90 s makes the 30-second mark come almost at once; the spoken
		// text has a trailing space, and index 1 of the vibration pattern is a 1000 ms buzz.
		StopWatchService.secondVal = 29;
		StopWatchService.miliSecondVal = 90;
		waitFor(() -> "30 seconds ".equals(shadowOf(tts).getLastSpokenText()));
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		waitFor(() -> shadowOf(vibrator).getPattern() != null);
		assertEquals(1000L, shadowOf(vibrator).getPattern()[1]);

		view(R.id.voicePrompImg).performClick();
		assertFalse(settings().isVoicePrompt());
		assertEquals(R.drawable.sound_off, resId(view(R.id.voicePrompImg).getDrawable()));
		// With sound off, running on past the 60-second mark must not add a second spoken prompt.
		StopWatchService.secondVal = 59;
		StopWatchService.miliSecondVal = 90;
		waitFor(() -> StopWatchService.minuteVal == 1);
		sleep(200);
		assertEquals(1, shadowOf(tts).getSpokenTextList().size());

		AppSettings settings = settings();
		// With the voice prompt interval set to Never, the sound button cannot turn prompts back
		// on.
		settings.setVoicePrompIndex(0);
		settings.save();
		view(R.id.voicePrompImg).performClick();
		assertFalse(settings().isVoicePrompt());
	}

	@Test
	public void volumeKeysFollowTheSetting() {
		screen = launch(StopwatchActivity.class);
		// With volume buttons on, up starts, down adds a lap while running, up stops, and down
		// resets once stopped, which also clears the list.
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertTrue(StopWatchService.started);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		waitFor(() -> rows().size() == 1);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertTrue(StopWatchService.stopped);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertTrue(StopWatchService.reset);
		waitFor(() -> rows().isEmpty());

		AppSettings settings = settings();
		settings.setVolumeButtons(false);
		settings.save();
		// With the setting off, both key events return false, so the system handles them, and the
		// stopwatch does not start.
		assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(screen.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(StopWatchService.started);
	}

	private void key(int code) {
		// Both halves of each key press must report the event as consumed.
		assertTrue(screen.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
		assertTrue(screen.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code)));
	}

	/** Two accelerometer readings 150 ms apart whose axis sum changes by 30: a force of about 2000. */
	private void shake(Sensor sensor) {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// sendSensorEventToListeners reaches only listeners registered at the time of the call, so
		// the screen must already be created.
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor).setValues(new float[] {0, 0, 0}).build());
		sleep(150);
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor).setValues(new float[] {10, 10, 10}).build());
	}

	@Test
	public void shakeAboveTheChosenSensitivityDoesTheChosenAction() {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the screen is launched, so the screen can find it when
		// it starts.
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(manager).addSensor(sensor);
		screen = launch(StopwatchActivity.class);
		// At the default sensitivity this shake is too weak to act; at index 2 the same shake
		// starts the stopwatch.
		shake(sensor);
		assertFalse(StopWatchService.started);

		AppSettings settings = settings();
		settings.setShakeSensitiveIndex(2);
		settings.save();
		screen = Robolectric.buildActivity(StopwatchActivity.class).setup().get();
		shake(sensor);
		assertTrue(StopWatchService.started);

		// Shake action 2 with add-lap on: the service stays started while the seconds drop below
		// the 20 that was set, so the run restarted, and no lap was stored.
		settings.setStopwatchShake(2);
		settings.setAddLapOn(true);
		settings.save();
		StopWatchService.secondVal = 20;
		screen = Robolectric.buildActivity(StopwatchActivity.class).setup().get();
		shake(sensor);
		assertTrue(StopWatchService.started);
		assertTrue(StopWatchService.secondVal < 20);
		// The pause and idle give any lap write time to reach the database before it is counted.
		sleep(100);
		idle();
		assertEquals(0, new DBHelper(screen).getNumberOfLaps());
	}

	@Test
	public void firstRunDialogShowsOnceAndItsLinksOpen() {
		// The first-run dialog shows on the first launch; each link and button starts a VIEW
		// intent, and the negative button only dismisses the dialog.
		screen = launch(StopwatchActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.websiteText).performClick();
		assertEquals("http://stopwatch-maker.example/", nextView());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(nextView().startsWith("market://search"));
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertEquals("http://stopwatch-maker.example/support/", nextView());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());

		// A second launch shows no new dialog, so the shown list still holds only the first one.
		launch(StopwatchActivity.class);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	private String nextView() {
		// The looper is idled first so the launch started by the click is recorded before it is
		// read.
		idle();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}
}
