/*
 * Drives the settings screen through Robolectric and checks both what it shows and what it stores
 * in AppSettings. Each test first calls open(), which reaches the screen from a main screen's
 * settings icon and stores it in the shared field screen; the helpers tap, checked, choose and
 * customSeconds all read that field, so they only work after open(). Choice rows are worked
 * through the latest AlertDialog, and the test idles after each dialog click before asserting. The
 * nested MediaStore provider is registered under the media authority so that looking up the picked
 * ringtone's title returns one known row.
 */
package com.aldalio.stopwatch.adfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import com.aldalio.stopwatch.adfree.services.StopWatchService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class SettingsTest extends AppTestBase {

	/**
	 * Set by open() in each test; every helper below reads it, so calling them before open()
	 * throws a NullPointerException.
	 */
	private SettingsActivity screen;

	/** Opens the settings screen from the settings icon of the given screen. */
	private SettingsActivity open(Activity from) {
		// Opening happens in three steps: click the icon, take the intent the click started, then
		// build SettingsActivity from that same intent so any extras the caller put on it reach
		// the screen.
		from.findViewById(R.id.settingsImg).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its views are bound
		// before the test reads them.
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	private void tap(int id) {
		screen.findViewById(id).performClick();
	}

	private boolean checked(int id) {
		return ((CheckBox) screen.findViewById(id)).isChecked();
	}

	/** Opens a row's single-choice dialog and picks an item. */
	private void choose(int row, int item) {
		tap(row);
		// Clicking an item goes through the shadow of the dialog that tap(row) just showed; idling
		// afterwards lets the effects of the choice land before the caller reads the stored value
		// or the label.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	private String next(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so two calls in a row yield two
		// different launches.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private AudioManager audio() {
		// Under Robolectric the shadow AudioManager keeps stream volumes in memory, so a value set
		// here can be read back in the same test.
		return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
	}

	@Test
	public void opensFromBothScreensShowsTheStoredValuesAndGoesBackToTheDefaultMode() {
		screen = open(launch(StopwatchActivity.class));
		// A fresh run shows mode 0 (stopwatch) checked and the default values listed below.
		assertTrue(checked(R.id.stopwatchCheckBox));
		assertFalse(checked(R.id.timerCheckBox));
		assertEquals("100%", text(screen, R.id.settingsVolumeValue));
		assertEquals("30 seconds", text(screen, R.id.settingVoicePromptVal));
		assertEquals("30 seconds", text(screen, R.id.settingVibratePromptVal));
		assertEquals("Every 14s", text(screen, R.id.settingCustomPromptVal));
		assertEquals("Least Sensitive", text(screen, R.id.settingShakeSensitivityVal));
		assertEquals("Ringtone", text(screen, R.id.settingAlarmTypeVal));
		assertEquals("Alarm 1", text(screen, R.id.settingAlarmSoundVal));
		assertTrue(checked(R.id.volumeButtonsCheckBox) && checked(R.id.vibrateOnCheckBox));
		assertTrue(checked(R.id.shakeStartStopCheckBox) && !checked(R.id.addLapTimeCheckBox));
		// The back arrow starts the screen of the stored default mode, which is still the
		// stopwatch here.
		tap(R.id.backImg);
		assertEquals(StopwatchActivity.class.getName(), next(screen));

		// The two mode boxes behave like radio buttons: tapping the timer box stores 1 and
		// unchecks the stopwatch box, and tapping it a second time leaves 1 stored instead of
		// clearing it.
		tap(R.id.timerCheckBox);
		assertEquals(1, settings().getDefaultMode());
		assertFalse(checked(R.id.stopwatchCheckBox));
		tap(R.id.timerCheckBox);
		assertEquals(1, settings().getDefaultMode());
		// The system back key also leads to the default-mode screen, which is now the timer.
		screen.onBackPressed();
		assertEquals(TimerActivity.class.getName(), next(screen));

		screen = open(launch(TimerActivity.class));
		assertTrue(checked(R.id.timerCheckBox));
		// Tapping the whole stopwatch row, not only its box, is enough to store mode 0.
		tap(R.id.settingStopwatch);
		assertEquals(0, settings().getDefaultMode());
		assertTrue(checked(R.id.stopwatchCheckBox) && !checked(R.id.timerCheckBox));
	}

	@Test
	public void volumeIsStoredOnOkOnlyAndTheScreensSetTheMusicStream() {
		screen = open(launch(StopwatchActivity.class));
		// Cancel must leave both the stored volume and the shown percentage unchanged, even though
		// the bar was moved.
		tap(R.id.settingVolume);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) dialog.findViewById(R.id.volumeBar)).setProgress(5);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("100%", text(screen, R.id.settingsVolumeValue));

		tap(R.id.settingVolume);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) dialog.findViewById(R.id.volumeBar)).setProgress(5);
		// Only OK commits the bar: progress 5 is stored as 5, shown as "33%", and applied to the
		// music stream at once.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(5, settings().getVolume());
		assertEquals("33%", text(screen, R.id.settingsVolumeValue));
		assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_MUSIC));

		// The stream is changed behind the app's back; launching the stopwatch sets it back to the
		// stored 5.
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		launch(StopwatchActivity.class);
		assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void promptChoicesAndCustomSecondsAreCheckedStoredAndUsedByTheStopwatch() {
		screen = open(launch(StopwatchActivity.class));
		// Item 0 of the voice prompt list is "Never", which turns voice prompts off altogether.
		choose(R.id.settingVoicePrompt, 0);
		assertFalse(settings().isVoicePrompt());
		assertEquals("Never", text(screen, R.id.settingVoicePromptVal));
		choose(R.id.settingVibrationPrompt, 1);
		assertEquals(20, settings().getVibrationPointSecs());
		assertEquals("20 seconds", text(screen, R.id.settingVibratePromptVal));
		// Item 2 moves vibration off the 20-second interval; the run at the end of this test
		// checks that no vibration comes by 12 s.
		choose(R.id.settingVibrationPrompt, 2);

		// A lone space counts as empty and only raises a toast; "9" is below the minimum of 10 and
		// is rejected, so the stored custom value stays 14.
		customSeconds(" ");
		assertEquals("Seconds are not defined.", ShadowToast.getTextOfLatestToast());
		customSeconds("9");
		assertEquals("Seconds can not be less 10.", ShadowToast.getTextOfLatestToast());
		assertEquals(14, settings().getVoicePromptCustomSecs());
		// A twelve-digit entry is too big for an int; it is kept as its first nine digits.
		customSeconds("123456789012");
		assertEquals("Every 123456789s", text(screen, R.id.settingCustomPromptVal));
		// Surrounding spaces are trimmed before the value is parsed.
		customSeconds(" 12 ");
		assertEquals("Every 12s", text(screen, R.id.settingCustomPromptVal));
		// Item 4 selects the custom interval, so the voice prompt period becomes the custom 12 s.
		choose(R.id.settingVoicePrompt, 4);
		assertTrue(settings().isVoicePrompt() && settings().isVoicePromptCustom());
		assertEquals(12, settings().getVoicePromptSecs());

		// the stopwatch speaks every 12 s, and still vibrates every 30 s only
		StopwatchActivity stopwatch = launch(StopwatchActivity.class);
		stopwatch.findViewById(R.id.stopwatchStartImg).performClick();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The test calls the init listener by hand with SUCCESS, so the app is told that speech is
		// ready before any prompt is due.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// These static counters are shared with the running service; setting them to 11.90 s makes
		// the 12-second mark come within about a tenth of a second.
		StopWatchService.secondVal = 11;
		StopWatchService.miliSecondVal = 90;
		waitFor(() -> "12 seconds ".equals(shadowOf(tts).getLastSpokenText()));
		// This gives a vibration time to show up before the test asserts that none was made.
		sleep(200);
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertNull(shadowOf(vibrator).getPattern());
	}

	private void customSeconds(String input) {
		// Opens the custom-seconds dialog, types the input and presses OK; the caller checks the
		// toast or the label that results.
		tap(R.id.settingCustomPrompt);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTextSecond)).setText(input);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void boxesAndChoicesStoreTheirValues() {
		screen = open(launch(StopwatchActivity.class));
		// Tapping the row toggles its box as well as the stored flag.
		tap(R.id.settingVibrateOn);
		assertFalse(settings().isVibrateOn() || checked(R.id.vibrateOnCheckBox));
		// Add-lap can be toggled from its box or from its row, and both paths store the same flag.
		tap(R.id.addLapTimeCheckBox);
		assertTrue(settings().isAddLapOn());
		tap(R.id.settingAddLapTime);
		assertFalse(settings().isAddLapOn() || checked(R.id.addLapTimeCheckBox));
		tap(R.id.volumeButtonsCheckBox);
		assertFalse(settings().isVolumeButtons());

		// The shake actions exclude each other: stop/reset stores 1 and unchecks start/stop,
		// add-lap stores 3 and unchecks stop/reset, and tapping the checked add-lap box again
		// keeps 3.
		tap(R.id.shakeStopResetCheckBox);
		assertEquals(1, settings().getStopwatchShake());
		assertFalse(checked(R.id.shakeStartStopCheckBox));
		tap(R.id.shakeAddLapTimeCheckBox);
		assertEquals(3, settings().getStopwatchShake());
		assertFalse(checked(R.id.shakeStopResetCheckBox));
		tap(R.id.shakeAddLapTimeCheckBox);
		assertEquals(3, settings().getStopwatchShake());

		// Each choice stores its item index and shows that item's label; item 0 of the alarm sound
		// list is stored as a no-sound flag, not as an index.
		choose(R.id.settingShakeSensitivity, 2);
		assertEquals(2, settings().getShakeSensitiveIndex());
		assertEquals("Very Sensitive", text(screen, R.id.settingShakeSensitivityVal));
		choose(R.id.settingAlarmType, 0);
		assertEquals(0, settings().getAlarmTypeIndex());
		assertEquals("Alarm", text(screen, R.id.settingAlarmTypeVal));
		choose(R.id.settingAlarmSound, 0);
		assertTrue(settings().isNoAlarmSound());
		assertEquals("No Sound", text(screen, R.id.settingAlarmSoundVal));
	}

	/** The device's media store, holding one ringtone. */
	public static class MediaStore extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "title"});
			cursor.addRow(new Object[] {7, "Bells"});
			return cursor;
		}

		public String getType(Uri uri) {
			return "audio/ogg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void ringtonePickerResultIsStoredAndShareAndMoreAppsOpen() {
		screen = open(launch(StopwatchActivity.class));
		// The path from before the pick is kept so the test can prove that a cancelled pick leaves
		// it unchanged.
		String before = settings().getRingtonePath();
		tap(R.id.settingRingtone);
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
		Uri picked = Uri.parse("content://media/internal/audio/media/7");
		// Gives the shadow media player a 1000 ms duration and no prepare delay for the picked
		// URI, so a player pointed at it has media info to use.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen, picked), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowContentResolver.registerProviderInternal("media", new MediaStore());
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		assertEquals(before, settings().getRingtonePath());
		// Only an OK result with EXTRA_RINGTONE_PICKED_URI stores the URI string and shows the
		// title from the provider.
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
		assertEquals(picked.toString(), settings().getRingtonePath());
		assertEquals("Bells", text(screen, R.id.settingRingtoneVal));

		tap(R.id.settingShareWithFriends);
		// Share opens a chooser that wraps an ACTION_SEND intent; its text ends with the store
		// link for this app's package.
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=com.aldalio.stopwatch.adfree"));
		tap(R.id.settingSeeMore);
		assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("market://"));
	}
}
