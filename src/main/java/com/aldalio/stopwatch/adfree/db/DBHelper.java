/*
 * Stores and reads the app's persistent state in one private SQLite database: alarms and their
 * per-alarm settings, one default alarm with its settings, general settings, single-row quick-nap,
 * countdown and egg-timer records, a list of timer presets, per-alarm skip flags, small one-row
 * flag tables and stopwatch laps. All methods share one database handle. Each method that reads or
 * writes checks whether the handle is open, reopens it through the stored context if not, and most
 * close it again before returning, so methods can call one another and each finds the handle
 * closed afterwards. The constructor runs the table-creation statements and must come first.
 * getLatestAlarm works out the next alarm to ring: it loads active alarms, moves each to its next
 * firing date, sorts them and relabels the first with a display string.
 */
package com.aldalio.stopwatch.adfree.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.aldalio.stopwatch.adfree.pojo.AlarmData;
import com.aldalio.stopwatch.adfree.pojo.AlarmGeneralSettingsData;
import com.aldalio.stopwatch.adfree.pojo.AlarmSettingsData;
import com.aldalio.stopwatch.adfree.pojo.DateComparator;
import com.aldalio.stopwatch.adfree.pojo.LapStatistics;
import com.aldalio.stopwatch.adfree.utils.HelpUtil;
import com.aldalio.stopwatch.adfree.utils.IConstants;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Holds no cached rows; its only state is the database handle and the context used to reopen it,
 * so two instances over the same context see the same data.
 */
public class DBHelper {

	/**
	 * Static, so every construction overwrites it for all callers; it holds the on-disk location
	 * of the database file as reported by the context.
	 */
	public static File databasePath = null;
	/**
	 * Shared handle reused by every method; it is closed after most operations and reopened on
	 * demand by the isOpen check at the start of each method.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Kept so that later methods can reopen the database after the handle has been closed.
	 */
	private Context context = null;

	public DBHelper(Context context) {

		// The parameter is passed to open rather than using the field, because the field is not
		// assigned until the next statement.
		open(context);
		this.context = context;
		databasePath = context.getDatabasePath(IDBConstants.DATABASE_NAME);

		// The creation statements run on every construction, before any other method, so every
		// table the other methods query has been created before first use.
		db.execSQL(IDBConstants.CREATE_TABLE_ALARM);
		db.execSQL(IDBConstants.CREATE_TABLE_ALARM_SETTING);
		db.execSQL(IDBConstants.CREATE_TABLE_GENERALSETTINGS);
		db.execSQL(IDBConstants.CREATE_TABLE_QUICKNAP);
		db.execSQL(IDBConstants.CREATE_TABLE_TIMER);
		db.execSQL(IDBConstants.CREATE_TABLE_TIMER_PRESET);
		db.execSQL(IDBConstants.CREATE_TABLE_EGG_TIMER);
		db.execSQL(IDBConstants.CREATE_NOTIFICATION_TABLE);
		db.execSQL(IDBConstants.CREATE_DEFAULT_TABLE_ALARM);
		db.execSQL(IDBConstants.CREATE_TABLE_DEFAULT_ALARM_SETTING);
		db.execSQL(IDBConstants.CREATE_EXTRA_TABLE);
		db.execSQL(IDBConstants.CREATE_SPLASHSOUND_TABLE);
		db.execSQL(IDBConstants.CREATE_SHOWNOTIFICATION_TABLE);
		db.execSQL(IDBConstants.CREATE_SKIPALARM_TABLE);
		db.execSQL(IDBConstants.CREATE_LAP_TABLE);

		// Closing here means the first public call after construction always goes through its
		// reopen branch.
		db.close();
	}

	// ===============================================================
	// OPEN DATABASE FUNCTION
	// ===============================================================

	private void open(Context ctx) {

		// MODE_PRIVATE keeps the file readable only by this app; a null factory gives the default
		// cursor type.
		db = ctx.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
				Context.MODE_PRIVATE, null);

	}

	/**
	 * Keeps a single quick-nap row with id 1: inserts it when the table is empty, otherwise
	 * overwrites row 1; getQuickNapTime reads the three stored values back as one comma-joined
	 * string.
	 */
	public void insertQuickNapData(String quickNapTime, int selectedValue) {

		// Any exception, from formatting to the SQL calls, is swallowed, so the caller gets no
		// signal that nothing was stored.
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"MM/dd/yyyy HH:mm:ss");
			// Records when the nap was saved, using the device's default time zone and locale in
			// the same pattern the alarm methods use.
			String currDate = dateFormat.format(new Date());

			if (!db.isOpen()) {
				db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
						Context.MODE_PRIVATE, null);

			}
			ContentValues initialValues = new ContentValues();

			initialValues.put(IDBConstants.ID_COLUMN, 1);
			initialValues.put(IDBConstants.QUICKNAPTIME, quickNapTime);
			initialValues.put(IDBConstants.SELETEDVALUE, selectedValue);
			initialValues.put(IDBConstants.QUICKNAPINSERTEDTIME, currDate);

			// The row count only decides between insert and update; the update itself always
			// targets id 1.
			String query = "SELECT * FROM " + IDBConstants.QUICKNAP_TABLE;
			Cursor cursor = db.rawQuery(query, null);
			if (cursor.getCount() == 0) {
				db.insert(IDBConstants.QUICKNAP_TABLE, null, initialValues);

			} else {
				db.update(IDBConstants.QUICKNAP_TABLE, initialValues,
						IDBConstants.ID_COLUMN + "=1", null);
			}
			cursor.close();
			db.close();

		} catch (Exception ex) {

		}
	}

	/**
	 * Expects timerTime as two comma-separated parts: for "A,B", A goes to the timer-time column
	 * and B to the inserted-time column; without a comma, split()[1] throws and the catch drops
	 * the whole write.
	 */
	public void insertTimerData(String timerTime, int pauseSelected) {

		try {
			// getTimerAlarm doubles as an existence check: null means no timer row yet; it closes
			// the handle, which is why the reopen check that follows is needed.
			String alarmData = getTimerAlarm();

			if (!db.isOpen()) {
				db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
						Context.MODE_PRIVATE, null);

			}
			ContentValues initialValues = new ContentValues();

			initialValues.put(IDBConstants.ID_COLUMN, 1);
			initialValues.put(IDBConstants.TIMERTIME,
					timerTime.split(",")[0]);
			initialValues.put(IDBConstants.TIMERINSERTEDTIME,
					timerTime.split(",")[1]);
			initialValues.put(IDBConstants.PAUSESELECTED, pauseSelected);

			// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and that
			// value is only logged.
			long val;
			if (alarmData == null) {
				val = db.insert(IDBConstants.TIMER_TABLE, null, initialValues);
				Log.i("MESSAGE", val + "");

			} else {
				// Updates row 1, the same fixed id the insert branch uses, so the table holds at
				// most that one timer.
				db.update(IDBConstants.TIMER_TABLE, initialValues,
						IDBConstants.ID_COLUMN + "=1", null);
			}

			db.close();

		} catch (Exception ex) {

		}
	}

	/**
	 * Same single-row pattern as the quick-nap table, keyed by id 1, with the same comma rule for
	 * timerTime plus the egg size and type strings stored as given.
	 */
	public void insertEggTimerData(String timerTime, String eggSize,
			String eggType) {

		try {

			if (!db.isOpen()) {
				db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
						Context.MODE_PRIVATE, null);

			}
			ContentValues initialValues = new ContentValues();

			initialValues.put(IDBConstants.ID_COLUMN, 1);
			initialValues.put(IDBConstants.TIMERTIME,
					timerTime.split(",")[0]);
			initialValues.put(IDBConstants.TIMERINSERTEDTIME,
					timerTime.split(",")[1]);
			initialValues.put(IDBConstants.EGG_SIZE, eggSize);
			initialValues.put(IDBConstants.EGG_TYPE, eggType);

			String query = "SELECT * FROM " + IDBConstants.EGG_TIMER_TABLE;
			Cursor cursor = db.rawQuery(query, null);
			if (cursor.getCount() == 0) {
				db.insert(IDBConstants.EGG_TIMER_TABLE, null, initialValues);

			} else {
				db.update(IDBConstants.EGG_TIMER_TABLE, initialValues,
						IDBConstants.ID_COLUMN + "=1", null);
			}
			cursor.close();
			db.close();
		} catch (Exception ex) {

		}
	}

	/**
	 * Appends one preset per call with no duplicate check; the id is put as null so the table
	 * definition decides the stored id, which getAllIDSForTimerPresets and deleteTimerPreset then
	 * use.
	 */
	public void insertTimerPresetData(String presetVal, String label) {
		try {

			if (!db.isOpen()) {
				db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
						Context.MODE_PRIVATE, null);

			}
			ContentValues initialValues = new ContentValues();

			initialValues.putNull(IDBConstants.ID_COLUMN);
			initialValues.put(IDBConstants.TIMER_PRESET_VALUE, presetVal);
			initialValues.put(IDBConstants.TIMER_PRESET_LABEL, label);

			db.insert(IDBConstants.TIMER_PRESET_TABLE, null, initialValues);

			db.close();

		} catch (Exception ex) {

		}

	}

	/**
	 * Adds an alarm row and returns the id the database assigned, or 0 if any step throws, since
	 * lastID is only set after the id query succeeds.
	 */
	public int insertAlarmData(AlarmData alarm) {
		Cursor cursor = null;
		int lastID = 0;
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"MM/dd/yyyy HH:mm:ss");

			// The handle is reopened before the insert because the id query that follows must run
			// on the same connection.
			if (!db.isOpen()) {
				db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
						Context.MODE_PRIVATE, null);

			}
			ContentValues initialValues = new ContentValues();

			initialValues.putNull(IDBConstants.ID_COLUMN);
			// The Date is written as text in MM/dd/yyyy HH:mm:ss; getAlarms, getActiveAlarms and
			// getAlarmById parse it back with the same pattern, so changing one side alone breaks
			// the others.
			initialValues.put(IDBConstants.ALARMTIME,
					dateFormat.format(alarm.getAlarmTime()));
			initialValues.put(IDBConstants.ALARMLABEL, alarm.getAlarmLabel());
			initialValues.put(IDBConstants.SNOOZEDURATION,
					alarm.getSnoozeDuration());
			initialValues.put(IDBConstants.ISREPEAT, alarm.getIsRepeat());
			initialValues.put(IDBConstants.ISALARMSTATUS,
					alarm.getIsAlarmStatus());
			initialValues.put(IDBConstants.ISALARMSCHEDULED,
					alarm.getIsAlarmScheduled());
			initialValues.put(IDBConstants.ISSNOOZED, alarm.getIsSnoozed());
			initialValues.put(IDBConstants.SNOOZETIME, alarm.getSnoozeTime());

			db.insert(IDBConstants.ALARM_TABLE_NAME, null, initialValues);

			// last_insert_rowid() is per connection, so it must run on this handle before it is
			// closed; after a close and reopen it would no longer report this insert.
			String lastIDQuery = "SELECT last_insert_rowid()";
			cursor = db.rawQuery(lastIDQuery, null);
			cursor.moveToFirst();
			lastID = cursor.getInt(0);
			cursor.close();
			db.close();
		} catch (Exception e) {

		}
		return lastID;
	}

	/**
	 * Remembers which alarm id the notification shows, in one row with id 1: inserted when the
	 * table is empty, otherwise only the alarm-id column of row 1 is updated.
	 */
	public void insertNextAlarmNotification(int alarmID) {

		try {
			if (!db.isOpen()) {
				db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
						Context.MODE_PRIVATE, null);

			}
			String query = "SELECT * FROM " + IDBConstants.NOTIFICATION_TABLE;
			Cursor cursor = db.rawQuery(query, null);

			if (cursor.getCount() == 0) {
				ContentValues initialValues = new ContentValues();

				initialValues.put(IDBConstants.ID_COLUMN, 1);
				initialValues.put(IDBConstants.NOTIFICATION_ALARM_ID, alarmID);
				db.insert(IDBConstants.NOTIFICATION_TABLE, null, initialValues);

			} else {
				ContentValues initialValues = new ContentValues();
				initialValues.put(IDBConstants.NOTIFICATION_ALARM_ID, alarmID);
				db.update(IDBConstants.NOTIFICATION_TABLE, initialValues,
						IDBConstants.ID_COLUMN + "=" + 1, null);
			}
			cursor.close();
			db.close();
		} catch (Exception ex) {

		}

	}

	/**
	 * Returns the alarm id stored by insertNextAlarmNotification, read from column 1 of the first
	 * row; 0 when the table is empty or a call throws.
	 */
	public int getNextAlarmInNotification() {
		int alarmID = 0;
		try {

			if (!db.isOpen()) {
				db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
						Context.MODE_PRIVATE, null);

			}
			String query = "SELECT * FROM " + IDBConstants.NOTIFICATION_TABLE;
			Cursor cursor = db.rawQuery(query, null);

			if (cursor.getCount() == 0) {
				alarmID = 0;
				cursor.close();
				db.close();
			} else {
				cursor.moveToFirst();
				alarmID = cursor.getInt(1);
				cursor.close();
				db.close();
			}
		} catch (Exception ex) {

		}
		return alarmID;

	}

	/**
	 * Adds one settings row per call, linked to its alarm through ALARM_ID; the row's own id is
	 * put as null, and there is no check for an existing row for the same alarm.
	 */
	public void insertAlarmSettingsData(AlarmSettingsData alarmSettings) {

		try {

			if (!db.isOpen()) {
				db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
						Context.MODE_PRIVATE, null);

			}
			ContentValues initialValues = new ContentValues();

			initialValues.putNull(IDBConstants.ID_COLUMN);
			initialValues.put(IDBConstants.ALARM_ID,
					alarmSettings.getAlarmId());
			initialValues.put(IDBConstants.ALARMSOUNDNAME,
					alarmSettings.getAlarmSoundName());
			initialValues.put(IDBConstants.ALARMSOUNDPATH,
					alarmSettings.getAlarmSoundPath());
			initialValues.put(IDBConstants.ISALARMSOUNDFROMMUSIC,
					alarmSettings.getIsAlarmFromMusic());
			initialValues.put(IDBConstants.ALARMVOLUME,
					alarmSettings.getAlarmVolume());
			initialValues.put(IDBConstants.ISSHAKETODISMISS,
					alarmSettings.getIsShakeToDismiss());
			initialValues.put(IDBConstants.ISPUZZLETODISMISS,
					alarmSettings.getIsPuzzleToDismiss());
			initialValues.put(IDBConstants.ISSHAKETOSNOOZE,
					alarmSettings.getIsShakeToSnooze());
			initialValues.put(IDBConstants.ISPUZZLETOSNOOZE,
					alarmSettings.getIsPuzzleToSnooze());
			initialValues.put(IDBConstants.ISMAXSNOOZELIMIT,
					alarmSettings.getIsMaxSnoozeLimit());
			initialValues.put(IDBConstants.MAXSNOOZEAMOUNT,
					alarmSettings.getMaxSnoozeAmount());
			initialValues.put(IDBConstants.ISSHOWSNOOZEPRESETS,
					alarmSettings.getIsShowSnoozePresets());
			initialValues.put(IDBConstants.ISDISABLESNOOZE,
					alarmSettings.getIsDisableSnooze());
			initialValues.put(IDBConstants.ISGRADUALINCREASE,
					alarmSettings.getIsGradualIncrease());
			initialValues.put(IDBConstants.GRADUALLENGTH,
					alarmSettings.getGradualLengthTime());
			initialValues.put(IDBConstants.REPEATDAYS,
					alarmSettings.getRepeatDays());
			initialValues.put(IDBConstants.ISVIBRATING,
					alarmSettings.getIsVibrating());
			initialValues.put(IDBConstants.MATHDIFFICULTYLEVEL,
					alarmSettings.getMathDifficultyLevel());
			initialValues.put(IDBConstants.ISMATHTOSNOOZE,
					alarmSettings.getIsMathToSnooze());
			initialValues.put(IDBConstants.ISMATHTODISMISS,
					alarmSettings.getIsMathToDismiss());
			initialValues.put(IDBConstants.NOOFCORRECTIONSMATH,
					alarmSettings.getNoOfCorrectionsMath());
			initialValues.put(IDBConstants.ISALARMINSILENTMODE,
					alarmSettings.getIsAlarmInSilentMode());
			initialValues.put(IDBConstants.INCALLALARMBEHAVIOUR,
					alarmSettings.getInCallAlarmBehaviour());
			initialValues.put(IDBConstants.ALARMSOUND_TYPE,
					alarmSettings.getAlarmSoundType());

			db.insert(IDBConstants.ALARM_SETTINGS_TABLE, null, initialValues);
			db.close();
		} catch (Exception ex) {

		}

	}

	/**
	 * Builds the first-run general settings and delegates the write; exceptions from the delegate
	 * are swallowed here.
	 */
	public void insertDefaultSettings() {
		try {
			AlarmGeneralSettingsData settings = new AlarmGeneralSettingsData();
			settings.setBackgroundTheme("Theme 1");
			settings.setBrightnessLevel(3);
			settings.setCountDownAlarmSoundName("Traditional Alarm Clock");
			settings.setCountDownAlarmSoundPath("/data/bell.wav");
			// Integer flags in these settings use 1 for on and 0 for off, matching how
			// getActualString tests getIs24hourFormat() == 1.
			settings.setIs24hourFormat(0);
			settings.setIsButtonSounds(0);
			settings.setIsCountDownAlarmSoundFromMusic(0);
			settings.setIsDoubleTapFlashLignt(0);
			settings.setIsQuickNapAlarmSoundFromMusic(0);
			settings.setQuickNapAlarmSoundName("Traditional Alarm Clock");
			settings.setQuickNapAlarmSoundPath("/data/chime.wav");
			// The delegate writes fixed values for brightness (75), home brightness (75), vacation
			// mode, shake sensitivity and night-mode screen, so the brightness of 3 set above
			// never reaches the table.
			insertAlarmGeneralSettingsData(settings);
		} catch (Exception ex) {

		}
	}

	/**
	 * Writes general settings only when the table is empty; once row 1 exists the call just closes
	 * the handle, so changes must go through updateGeneralSettingsData. Exceptions are not caught
	 * here and reach the caller.
	 */
	public void insertAlarmGeneralSettingsData(
			AlarmGeneralSettingsData generalSettings) {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}

		String query = "SELECT * FROM "
				+ IDBConstants.ALARM_GENERALSETTINGS_TABLE;
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.getCount() == 0) {
			ContentValues initialValues = new ContentValues();

			initialValues.put(IDBConstants.ID_COLUMN, 1);
			initialValues.put(IDBConstants.BACKGROUNDTHEME,
					generalSettings.getBackgroundTheme());
			initialValues.put(IDBConstants.ISTWHOURFORMAT,
					generalSettings.getIs24hourFormat());
			// Fixed starting values are used for brightness, home brightness, vacation mode, shake
			// sensitivity and night-mode screen, whatever the passed object holds.
			initialValues.put(IDBConstants.BRIGHTNESSLEVEL, 75);
			initialValues.put(IDBConstants.ISBUTTONSOUNDS,
					generalSettings.getIsButtonSounds());
			initialValues.put(IDBConstants.ALARMSOUND_QUICKNAP_NAME,
					generalSettings.getQuickNapAlarmSoundName());
			initialValues.put(IDBConstants.ALARMSOUND_QUICKNAP_PATH,
					generalSettings.getQuickNapAlarmSoundPath());
			initialValues.put(IDBConstants.ISALARMSOUND_QUICKNAP_FROMMUSIC,
					generalSettings.getIsQuickNapAlarmSoundFromMusic());
			initialValues.put(IDBConstants.ALARMSOUND_COUNTDOWN_NAME,
					generalSettings.getCountDownAlarmSoundName());
			initialValues.put(IDBConstants.ALARMSOUND_COUNTDOWN_PATH,
					generalSettings.getCountDownAlarmSoundPath());
			initialValues.put(
					IDBConstants.ISALARMSOUND_COUNTDOWN_FROMMUSIC,
					generalSettings.getIsCountDownAlarmSoundFromMusic());
			initialValues.put(IDBConstants.ISDOUBLETAPFLASHLIGHT,
					generalSettings.getIsDoubleTapFlashLignt());
			initialValues.put(IDBConstants.ISNIGHTMODE,
					generalSettings.getIsNightMode());
			initialValues.put(IDBConstants.HOMEBRIGHTNESSLEVEL, 75);
			initialValues.put(IDBConstants.ISVACATIONMODEON, 0);
			initialValues.put(IDBConstants.SHAKESENSITIVITY, "Normal");
			initialValues.put(IDBConstants.ISNIGHTMODESCREEN, 0);

			db.insert(IDBConstants.ALARM_GENERALSETTINGS_TABLE, null,
					initialValues);
			cursor.close();
			db.close();
			// Seeds the splash-sound flag to 1 on first run; it must follow the close above
			// because insertSplashSoundData reopens the handle on its own.
			insertSplashSoundData(1);
		} else {

			cursor.close();
			db.close();
		}

	}

	/**
	 * Overwrites every alarm column of the row whose id equals alarmData.getId(); an id that
	 * matches no row changes nothing, and exceptions reach the caller.
	 */
	public void updateAlarmData(AlarmData alarmData) {

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"MM/dd/yyyy HH:mm:ss");

		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}
		ContentValues initialValues = new ContentValues();

		initialValues.put(IDBConstants.ALARMTIME,
				dateFormat.format(alarmData.getAlarmTime()));
		initialValues.put(IDBConstants.ALARMLABEL, alarmData.getAlarmLabel());
		initialValues.put(IDBConstants.SNOOZEDURATION,
				alarmData.getSnoozeDuration());
		initialValues.put(IDBConstants.ISREPEAT, alarmData.getIsRepeat());
		initialValues.put(IDBConstants.ISALARMSTATUS,
				alarmData.getIsAlarmStatus());
		initialValues.put(IDBConstants.ISALARMSCHEDULED,
				alarmData.getIsAlarmScheduled());
		// The snooze-left column is written here; insertAlarmData does not write it.
		initialValues.put(IDBConstants.SNOOZELEFT, alarmData.getSnoozeLeft());
		initialValues.put(IDBConstants.ISSNOOZED, alarmData.getIsSnoozed());
		initialValues.put(IDBConstants.SNOOZETIME, alarmData.getSnoozeTime());

		db.update(IDBConstants.ALARM_TABLE_NAME, initialValues,
				IDBConstants.ID_COLUMN + "=" + alarmData.getId(), null);

		db.close();

	}

	/**
	 * Rows are matched by ALARM_ID rather than by the settings row's own id, and ALARM_ID is not
	 * among the values, so the link to the alarm stays as it was.
	 */
	public void updateAlarmSettingsData(AlarmSettingsData alarmSettings) {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}
		ContentValues initialValues = new ContentValues();

		initialValues.put(IDBConstants.ALARMSOUNDNAME,
				alarmSettings.getAlarmSoundName());
		initialValues.put(IDBConstants.ALARMSOUNDPATH,
				alarmSettings.getAlarmSoundPath());
		initialValues.put(IDBConstants.ISALARMSOUNDFROMMUSIC,
				alarmSettings.getIsAlarmFromMusic());
		initialValues.put(IDBConstants.ALARMVOLUME,
				alarmSettings.getAlarmVolume());
		initialValues.put(IDBConstants.ISSHAKETODISMISS,
				alarmSettings.getIsShakeToDismiss());
		initialValues.put(IDBConstants.ISPUZZLETODISMISS,
				alarmSettings.getIsPuzzleToDismiss());
		initialValues.put(IDBConstants.ISSHAKETOSNOOZE,
				alarmSettings.getIsShakeToSnooze());
		initialValues.put(IDBConstants.ISPUZZLETOSNOOZE,
				alarmSettings.getIsPuzzleToSnooze());
		initialValues.put(IDBConstants.ISMAXSNOOZELIMIT,
				alarmSettings.getIsMaxSnoozeLimit());
		initialValues.put(IDBConstants.MAXSNOOZEAMOUNT,
				alarmSettings.getMaxSnoozeAmount());
		initialValues.put(IDBConstants.ISSHOWSNOOZEPRESETS,
				alarmSettings.getIsShowSnoozePresets());
		initialValues.put(IDBConstants.ISDISABLESNOOZE,
				alarmSettings.getIsDisableSnooze());
		initialValues.put(IDBConstants.ISGRADUALINCREASE,
				alarmSettings.getIsGradualIncrease());
		initialValues.put(IDBConstants.GRADUALLENGTH,
				alarmSettings.getGradualLengthTime());
		initialValues.put(IDBConstants.REPEATDAYS,
				alarmSettings.getRepeatDays());
		initialValues.put(IDBConstants.ISVIBRATING,
				alarmSettings.getIsVibrating());
		initialValues.put(IDBConstants.MATHDIFFICULTYLEVEL,
				alarmSettings.getMathDifficultyLevel());
		initialValues.put(IDBConstants.ISMATHTOSNOOZE,
				alarmSettings.getIsMathToSnooze());
		initialValues.put(IDBConstants.ISMATHTODISMISS,
				alarmSettings.getIsMathToDismiss());
		initialValues.put(IDBConstants.NOOFCORRECTIONSMATH,
				alarmSettings.getNoOfCorrectionsMath());
		initialValues.put(IDBConstants.ISALARMINSILENTMODE,
				alarmSettings.getIsAlarmInSilentMode());
		initialValues.put(IDBConstants.INCALLALARMBEHAVIOUR,
				alarmSettings.getInCallAlarmBehaviour());
		initialValues.put(IDBConstants.ALARMSOUND_TYPE,
				alarmSettings.getAlarmSoundType());

		db.update(IDBConstants.ALARM_SETTINGS_TABLE, initialValues,
				IDBConstants.ALARM_ID + "=" + alarmSettings.getAlarmId(), null);
		db.close();
	}

	/**
	 * Unlike insertAlarmGeneralSettingsData, every field comes from the passed object, including
	 * the brightness values the insert fixes at 75.
	 */
	public void updateGeneralSettingsData(
			AlarmGeneralSettingsData generalSettings) {

		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}
		ContentValues initialValues = new ContentValues();
		initialValues.put(IDBConstants.BACKGROUNDTHEME,
				generalSettings.getBackgroundTheme());
		initialValues.put(IDBConstants.ISTWHOURFORMAT,
				generalSettings.getIs24hourFormat());
		initialValues.put(IDBConstants.BRIGHTNESSLEVEL,
				generalSettings.getBrightnessLevel());
		initialValues.put(IDBConstants.ISBUTTONSOUNDS,
				generalSettings.getIsButtonSounds());
		initialValues.put(IDBConstants.ALARMSOUND_QUICKNAP_NAME,
				generalSettings.getQuickNapAlarmSoundName());
		initialValues.put(IDBConstants.ALARMSOUND_QUICKNAP_PATH,
				generalSettings.getQuickNapAlarmSoundPath());
		initialValues.put(IDBConstants.ISALARMSOUND_QUICKNAP_FROMMUSIC,
				generalSettings.getIsQuickNapAlarmSoundFromMusic());
		initialValues.put(IDBConstants.ALARMSOUND_COUNTDOWN_NAME,
				generalSettings.getCountDownAlarmSoundName());
		initialValues.put(IDBConstants.ALARMSOUND_COUNTDOWN_PATH,
				generalSettings.getCountDownAlarmSoundPath());
		initialValues.put(IDBConstants.ISALARMSOUND_COUNTDOWN_FROMMUSIC,
				generalSettings.getIsCountDownAlarmSoundFromMusic());
		initialValues.put(IDBConstants.ISDOUBLETAPFLASHLIGHT,
				generalSettings.getIsDoubleTapFlashLignt());
		initialValues.put(IDBConstants.ISNIGHTMODE,
				generalSettings.getIsNightMode());
		initialValues.put(IDBConstants.HOMEBRIGHTNESSLEVEL,
				generalSettings.getHomeBrighnessLevel());
		initialValues.put(IDBConstants.ISVACATIONMODEON,
				generalSettings.getIsVacationModeOn());
		initialValues.put(IDBConstants.SHAKESENSITIVITY,
				generalSettings.getShakeSensitivity());
		initialValues.put(IDBConstants.ISNIGHTMODESCREEN,
				generalSettings.getIsNightModeScreen());

		db.update(IDBConstants.ALARM_GENERALSETTINGS_TABLE, initialValues,
				IDBConstants.ID_COLUMN + "=1", null);

		db.close();
	}

	/**
	 * Maps columns by position: 0 id, 1 time text, 2 label, 3 snooze duration, 4 repeat, 5 status,
	 * 6 scheduled; later columns are not read, so snooze-left, snoozed and snooze time keep
	 * AlarmData's defaults.
	 */
	public List<AlarmData> getAlarms() throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"MM/dd/yyyy HH:mm:ss");

		List<AlarmData> alarms = new ArrayList<AlarmData>();
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}
		String query = "SELECT * FROM " + IDBConstants.ALARM_TABLE_NAME;

		Cursor cursor = db.rawQuery(query, null);

		// A stored time that does not match the pattern makes parse throw ParseException, which
		// leaves the loop and reaches the caller.
		while (cursor.moveToNext()) {
			AlarmData alarm = new AlarmData();
			alarm.setId(cursor.getInt(0));
			alarm.setAlarmTime(dateFormat.parse(cursor.getString(1)));
			alarm.setAlarmLabel(cursor.getString(2));
			alarm.setSnoozeDuration(cursor.getInt(3));
			alarm.setIsRepeat(cursor.getInt(4));
			alarm.setIsAlarmStatus(cursor.getInt(5));
			alarm.setIsAlarmScheduled(cursor.getInt(6));
			alarms.add(alarm);
		}
		cursor.close();
		db.close();

		return alarms;

	}

	/**
	 * Same position mapping as getAlarms, limited to rows whose status column is 1; getLatestAlarm
	 * relies on this list.
	 */
	public List<AlarmData> getActiveAlarms() throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"MM/dd/yyyy HH:mm:ss");

		List<AlarmData> alarms = new ArrayList<AlarmData>();
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}
		String query = "SELECT * FROM " + IDBConstants.ALARM_TABLE_NAME
				+ " WHERE " + IDBConstants.ISALARMSTATUS + "=1";

		Cursor cursor = db.rawQuery(query, null);

		while (cursor.moveToNext()) {
			AlarmData alarm = new AlarmData();
			alarm.setId(cursor.getInt(0));
			alarm.setAlarmTime(dateFormat.parse(cursor.getString(1)));
			alarm.setAlarmLabel(cursor.getString(2));
			alarm.setSnoozeDuration(cursor.getInt(3));
			alarm.setIsRepeat(cursor.getInt(4));
			alarm.setIsAlarmStatus(cursor.getInt(5));
			alarm.setIsAlarmScheduled(cursor.getInt(6));
			alarms.add(alarm);
		}
		cursor.close();
		db.close();

		return alarms;

	}

	/**
	 * Returns true when at least one alarm row has status 1; it only counts rows and reads no
	 * columns.
	 */
	public boolean isActiveAlarm() {
		boolean value = false;
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}
		String query = "SELECT * FROM " + IDBConstants.ALARM_TABLE_NAME
				+ " WHERE " + IDBConstants.ISALARMSTATUS + "=1";
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.getCount() == 0) {
			value = false;
			cursor.close();
			db.close();

		} else {
			cursor.close();
			db.close();
			value = true;

		}

		return value;

	}

	/**
	 * Returns "time,selected,inserted" from columns 1 to 3 of row 1, or null when no quick-nap row
	 * exists, so callers must split on commas and handle null.
	 */
	public String getQuickNapTime() {
		String result = null;
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}
		String query = "SELECT * FROM " + IDBConstants.QUICKNAP_TABLE
				+ " WHERE " + IDBConstants.ID_COLUMN + "=1";
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.getCount() == 0) {
			result = null;
			cursor.close();
			db.close();

		} else {
			cursor.moveToFirst();
			String time = cursor.getString(1);
			int selectedVal = cursor.getInt(2);
			String quicknapInsertedTime = cursor.getString(3);
			cursor.close();
			db.close();

			result = time + "," + selectedVal + "," + quicknapInsertedTime;

		}

		return result;

	}

	/**
	 * Each entry is "id,value,label" from columns 0 to 2, in the order the query returns rows; the
	 * id part is what deleteTimerPreset expects.
	 */
	public List<String> getAllTimerPresets() {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}
		String query = "SELECT * FROM " + IDBConstants.TIMER_PRESET_TABLE;
		Cursor cursor = db.rawQuery(query, null);

		List<String> values = new ArrayList<String>();

		// Counts rows as they are read; the returned list is built independently of it.
		int iteration = 0;
		while (cursor.moveToNext()) {
			String val = cursor.getString(0) + "," + cursor.getString(1) + ","
					+ cursor.getString(2);
			values.add(val);
			iteration++;

		}

		cursor.close();
		db.close();

		return values;

	}

	/**
	 * Returns column 2 then column 1 joined by a comma, or null when the timer table is empty;
	 * insertTimerData uses the null case to choose insert over update.
	 */
	public String getTimerAlarm() {
		String result = null;
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}
		String query = "SELECT * FROM " + IDBConstants.TIMER_TABLE;
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.getCount() == 0) {
			result = null;
			cursor.close();
			db.close();

		} else {
			cursor.moveToFirst();
			String timeEntered = cursor.getString(1);
			String timerSetVal = cursor.getString(2);

			cursor.close();
			db.close();

			result = timerSetVal + "," + timeEntered;

		}

		return result;

	}

	/**
	 * Returns column 3 of the first timer row, the value stored as pauseSelected; it has no empty
	 * check, so getInt throws when no timer row exists.
	 */
	public int getTimerState() {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);
		}
		String query = "SELECT * FROM " + IDBConstants.TIMER_TABLE;
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();

		int val = cursor.getInt(3);
		cursor.close();
		db.close();
		return val;
	}

	/**
	 * Returns "col2,col1,size,type" from columns 2, 1, 3 and 4, or null when no egg-timer row
	 * exists.
	 */
	public String getEggTimerAlarm() {
		String result = null;
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}
		String query = "SELECT * FROM " + IDBConstants.EGG_TIMER_TABLE;
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.getCount() == 0) {
			result = null;

			cursor.close();
			db.close();

		} else {
			cursor.moveToFirst();
			String timeEntered = cursor.getString(1);
			String timerSetVal = cursor.getString(2);
			String eggSizeVal = cursor.getString(3);
			String eggTypeVal = cursor.getString(4);

			cursor.close();
			db.close();

			result = timerSetVal + "," + timeEntered + "," + eggSizeVal + ","
					+ eggTypeVal;

		}

		return result;

	}

	/**
	 * Always returns an object: when no row matches, it is a fresh AlarmSettingsData with its
	 * defaults and no alarm id set. Values are read by column position, 2 to 24, so the order here
	 * must follow the table definition, not the order used when inserting.
	 */
	public AlarmSettingsData getAlarmSettingsByAlarmId(Integer alarmId) {

		AlarmSettingsData settingsData = new AlarmSettingsData();
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);
		}
		// The id is concatenated into the SQL; a null Integer yields "= null", which matches no
		// row in SQLite, so the empty default object comes back.
		String query = "SELECT * FROM " + IDBConstants.ALARM_SETTINGS_TABLE
				+ " WHERE " + IDBConstants.ALARM_ID + " =" + alarmId;

		Cursor cursor = db.rawQuery(query, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();

			settingsData.setAlarmId(alarmId);
			settingsData.setAlarmSoundName(cursor.getString(2));
			settingsData.setAlarmSoundPath(cursor.getString(3));
			settingsData.setIsAlarmFromMusic(cursor.getInt(4));
			settingsData.setAlarmVolume(cursor.getInt(5));
			settingsData.setIsShakeToDismiss(cursor.getInt(6));
			settingsData.setIsPuzzleToDismiss(cursor.getInt(7));
			settingsData.setIsShakeToSnooze(cursor.getInt(8));
			settingsData.setIsPuzzleToSnooze(cursor.getInt(9));
			settingsData.setIsMaxSnoozeLimit(cursor.getInt(10));
			settingsData.setMaxSnoozeAmount(cursor.getInt(11));
			settingsData.setIsShowSnoozePresets(cursor.getInt(12));
			settingsData.setRepeatDays(cursor.getString(13));
			settingsData.setIsDisableSnooze(cursor.getInt(14));
			settingsData.setIsGradualIncrease(cursor.getInt(15));
			settingsData.setGradualLengthTime(cursor.getInt(16));
			settingsData.setIsVibrating(cursor.getInt(17));
			settingsData.setMathDifficultyLevel(cursor.getString(18));
			settingsData.setIsMathToSnooze(cursor.getInt(19));
			settingsData.setIsMathToDismiss(cursor.getInt(20));
			settingsData.setNoOfCorrectionsMath(cursor.getInt(21));
			settingsData.setIsAlarmInSilentMode(cursor.getInt(22));
			settingsData.setInCallAlarmBehaviour(cursor.getString(23));
			settingsData.setAlarmSoundType(cursor.getInt(24));

		}
		cursor.close();
		db.close();
		return settingsData;
	}

	/**
	 * Expects the id to exist: without a count check, reading from the empty cursor throws when no
	 * row matches.
	 */
	public AlarmData getAlarmById(int alarmID) {

		AlarmData alarm = new AlarmData();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"MM/dd/yyyy HH:mm:ss");

		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);
		}
		String query = "SELECT * FROM " + IDBConstants.ALARM_TABLE_NAME
				+ " WHERE " + IDBConstants.ID_COLUMN + " =" + alarmID;

		Cursor cursor = db.rawQuery(query, null);

		cursor.moveToFirst();

		// A time that fails to parse is skipped silently and the alarm keeps AlarmData's default
		// time, while the other fields are still filled.
		try {
			alarm.setAlarmTime(dateFormat.parse(cursor.getString(1)));
		} catch (ParseException e) {

		}
		alarm.setId(cursor.getInt(0));
		alarm.setAlarmLabel(cursor.getString(2));
		alarm.setSnoozeDuration(cursor.getInt(3));
		alarm.setIsRepeat(cursor.getInt(4));
		alarm.setIsAlarmStatus(cursor.getInt(5));
		alarm.setIsAlarmScheduled(cursor.getInt(6));
		alarm.setSnoozeLeft(cursor.getInt(7));
		alarm.setIsSnoozed(cursor.getInt(8));
		alarm.setSnoozeTime(cursor.getInt(9));

		cursor.close();
		db.close();

		return alarm;

	}

	/**
	 * Creates the default row on first use: when the table is empty it inserts defaults and
	 * queries again, so the read that follows has a row unless that insert failed.
	 */
	public AlarmGeneralSettingsData getGeneralSettings() {

		AlarmGeneralSettingsData settings = new AlarmGeneralSettingsData();

		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);
		}
		String query = "SELECT * FROM "
				+ IDBConstants.ALARM_GENERALSETTINGS_TABLE;

		Cursor cursor = db.rawQuery(query, null);

		if (cursor.getCount() == 0) {
			// insertDefaultSettings closes the handle, so it is reopened before the second query.
			insertDefaultSettings();
			cursor.close();
			if (!db.isOpen()) {
				db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
						Context.MODE_PRIVATE, null);
			}

			cursor = db.rawQuery(query, null);

		}
		// Columns are read by position, 1 to 16, matching the column order the table was created
		// with.
		cursor.moveToFirst();
		settings.setBackgroundTheme(cursor.getString(1));
		settings.setIs24hourFormat(cursor.getInt(2));
		settings.setBrightnessLevel(cursor.getInt(3));
		settings.setIsButtonSounds(cursor.getInt(4));
		settings.setQuickNapAlarmSoundName(cursor.getString(5));
		settings.setQuickNapAlarmSoundPath(cursor.getString(6));
		settings.setIsQuickNapAlarmSoundFromMusic(cursor.getInt(7));
		settings.setCountDownAlarmSoundName(cursor.getString(8));
		settings.setCountDownAlarmSoundPath(cursor.getString(9));
		settings.setIsCountDownAlarmSoundFromMusic(cursor.getInt(10));
		settings.setIsDoubleTapFlashLignt(cursor.getInt(11));
		settings.setIsNightMode(cursor.getInt(12));
		settings.setHomeBrighnessLevel(cursor.getInt(13));
		settings.setIsVacationModeOn(cursor.getInt(14));
		settings.setShakeSensitivity(cursor.getString(15));
		settings.setIsNightModeScreen(cursor.getInt(16));

		cursor.close();
		db.close();

		return settings;

	}

	/**
	 * Clears the alarm's SharedPreferences entry, using the alarm id as the key (a null value
	 * removes the key, and commit writes synchronously), then deletes its settings and its alarm
	 * row, and finally sets its skip flag to 0.
	 */
	public void deleteAlarmAndAlarmSettings(int alarmID, SharedPreferences prefs) {

		// deleting from SharedPreferences
		prefs.edit()
				.putString(String.valueOf(alarmID), null).commit();

		// deleting from DB
		if (!db.isOpen()) {
			// Settings are deleted before the alarm row; the two deletes are separate statements,
			// not one transaction, so a failure between them leaves the alarm row in place.
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);
		}

		String query1 = "DELETE FROM " + IDBConstants.ALARM_SETTINGS_TABLE
				+ " WHERE " + IDBConstants.ALARM_ID + "=" + alarmID;
		String query2 = "DELETE FROM " + IDBConstants.ALARM_TABLE_NAME
				+ " WHERE " + IDBConstants.ID_COLUMN + "=" + alarmID;

		db.execSQL(query1);
		db.execSQL(query2);
		db.close();

		// insertSkipAlarm opens its own handle; when the alarm has no skip row yet, this creates
		// one with value 0 rather than leaving the table untouched.
		insertSkipAlarm(alarmID, 0);
	}

	/**
	 * Deletes the single quick-nap row, id 1, so getQuickNapTime returns null afterwards.
	 */
	public void deleteQuickNapAlarm() {

		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);
		}

		String query = "DELETE FROM " + IDBConstants.QUICKNAP_TABLE
				+ " WHERE " + IDBConstants.ID_COLUMN + "=1";

		db.execSQL(query);
		db.close();
	}

	/**
	 * Deletes timer row 1, after which getTimerAlarm returns null and the next insertTimerData
	 * inserts instead of updating.
	 */
	public void deleteTimerAlarm() {

		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);
		}

		String query = "DELETE FROM " + IDBConstants.TIMER_TABLE + " WHERE "
				+ IDBConstants.ID_COLUMN + "=1";

		db.execSQL(query);
		db.close();
	}

	/**
	 * Deletes egg-timer row 1; getEggTimerAlarm returns null afterwards.
	 */
	public void deleteEggTimerAlarm() {

		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);
		}

		String query = "DELETE FROM " + IDBConstants.EGG_TIMER_TABLE
				+ " WHERE " + IDBConstants.ID_COLUMN + "=1";

		db.execSQL(query);
		db.close();
	}

	/**
	 * The array is sized from the row count before iterating, so index i holds column 0 of the
	 * i-th row; an empty table gives an empty array, not null.
	 */
	public int[] getAllIDSForTimerPresets() {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);
		}

		String query = "SELECT * FROM " + IDBConstants.TIMER_PRESET_TABLE;
		Cursor cursor = db.rawQuery(query, null);
		int[] ids = new int[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			ids[i] = cursor.getInt(0);
			i++;

		}

		cursor.close();
		db.close();

		return ids;

	}

	/**
	 * Deletes the preset whose id column equals ID; an id that matches no row deletes nothing.
	 */
	public void deleteTimerPreset(int ID) {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);
		}

		String query = "DELETE FROM " + IDBConstants.TIMER_PRESET_TABLE
				+ " WHERE " + IDBConstants.ID_COLUMN + "=" + ID;

		db.execSQL(query);
		db.close();

	}

	/**
	 * Returns null when no alarm is active. Otherwise every active alarm gets its next firing date
	 * (repeating alarms through getClosestDate, others through getClosestDateForSimpleAlarm), the
	 * list is sorted with DateComparator, and the first entry is returned with its label replaced
	 * by the display string.
	 */
	public AlarmData getLatestAlarm() {

		List<AlarmData> activeAlarms = null;
		try {
			// A ParseException is swallowed here, which leaves activeAlarms null for the size
			// check below.
			activeAlarms = getActiveAlarms();
		} catch (ParseException e) {

		}
		List<AlarmData> repeatAlarms = new ArrayList<AlarmData>();
		List<AlarmData> simpleAlarms = new ArrayList<AlarmData>();
		List<AlarmData> allAlarms = new ArrayList<AlarmData>();
		if (activeAlarms.size() == 0) {
			return null;
		} else {
			for (AlarmData alarm : activeAlarms) {
				if (alarm.getIsRepeat() == 1) {
					Date date = getClosestDate(alarm);
					// The new time is set only on the in-memory object; nothing is written back to
					// the alarm table.
					alarm.setAlarmTime(date);
					repeatAlarms.add(alarm);
				} else {
					Date date = getClosestDateForSimpleAlarm(alarm);
					alarm.setAlarmTime(date);
					simpleAlarms.add(alarm);
				}
			}

			// Repeating alarms go into the list before simple ones, so if DateComparator ranks two
			// alarms equal, the sort, which is stable, keeps the repeating one first.
			allAlarms.addAll(repeatAlarms);
			allAlarms.addAll(simpleAlarms);
			Collections.sort(allAlarms, new DateComparator());
			AlarmData data = allAlarms.get(0);

			// Calls getGeneralSettings, which opens and closes the handle, so this step does more
			// database work after the active alarms were loaded.
			String timeString = getActualString(data);
			data.setAlarmLabel(timeString);

			return data;
		}

	}

	/**
	 * Builds the label for the next alarm: a leading space, then "Today" when the alarm falls on
	 * today's weekday at a time still ahead, otherwise the short weekday name, then a space and
	 * the time from HelpUtil.getTime in 12- or 24-hour form per general settings.
	 */
	public String getActualString(AlarmData alarm) {
		SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
		SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");

		Calendar currentCal = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is used directly as the index into
		// weekdays_short, so that array needs valid entries at indexes 1 to 7.
		int currDay = currentCal.get(Calendar.DAY_OF_WEEK);
		int currHour = currentCal.get(Calendar.HOUR_OF_DAY);
		int currMin = currentCal.get(Calendar.MINUTE);

		Calendar cal = Calendar.getInstance();
		cal.setTime(alarm.getAlarmTime());
		int day = cal.get(Calendar.DAY_OF_WEEK);
		int hour = Integer.parseInt(hourFormat.format(alarm.getAlarmTime()));
		int min = Integer.parseInt(minuteFormat.format(alarm.getAlarmTime()));

		String dayString = IConstants.weekdays_short[day];
		// Example: on Tuesday at 10:30, an alarm for Tuesday 10:15 has the same hour and 15 <= 30,
		// so it gets " " plus the Tuesday name; a Tuesday 11:00 alarm has a later hour and gets "
		// Today".
		if (currDay == day) {
			if (hour == currHour) {
				// An alarm at exactly the current minute counts as passed, matching the <= test in
				// the date methods below.
				if (min <= currMin) {
					dayString = " " + dayString;
				} else {
					dayString = " Today";
				}
			} else {
				if (hour < currHour) {
					dayString = " " + dayString;
				} else {
					dayString = " Today";
				}
			}

		} else {
			// Any other weekday keeps its short name; nothing here produces a "Tomorrow" wording.
			dayString = " " + dayString;
		}
		boolean format = getGeneralSettings().getIs24hourFormat() == 1;
		String timeString = HelpUtil.getTime(format, hour, min);
		return dayString + " " + timeString;
	}

	/**
	 * Uses only the hour and minute of the stored time and ignores its date: the result is today
	 * at that time when it is still ahead, otherwise tomorrow. Example at 14:20: an alarm at 16:00
	 * gives today, one at 09:00 or exactly 14:20 gives tomorrow.
	 */
	public Date getClosestDateForSimpleAlarm(AlarmData alarm) {
		Calendar currentCal = Calendar.getInstance();

		int currHour = currentCal.get(Calendar.HOUR_OF_DAY);
		int currMin = currentCal.get(Calendar.MINUTE);

		// Hour and minute are taken by formatting to "HH:mm" and splitting on the colon, so
		// "09:05" gives 9 and 5 after parseInt.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		String val = dateFormat.format(alarm.getAlarmTime());
		String hour = val.split(":")[0];
		String min = val.split(":")[1];

		int daysToAdd = 0;

		if (Integer.parseInt(hour) == currHour) {
			if (Integer.parseInt(min) <= currMin) {
				daysToAdd = 1;
			} else {
				daysToAdd = 0;
			}
		} else {
			if (Integer.parseInt(hour) < currHour) {
				daysToAdd = 1;
			} else {
				daysToAdd = 0;
			}

		}
		// Calendar.add carries into month and year, so adding one day on the last day of a month
		// or year lands on the next one correctly.
		currentCal.add(Calendar.DAY_OF_YEAR, daysToAdd);
		// Only hour and minute are replaced, so the seconds and milliseconds of the current moment
		// remain in the result.
		setCalendar(currentCal, alarm);

		return currentCal.getTime();
	}

	/**
	 * For repeating alarms, decides whether today's time has passed (same rule as the simple
	 * case), asks HelpUtil.getClosestAlarmDay for a weekday number from the repeat-days string,
	 * and moves the current date forward to that weekday at the alarm's hour and minute.
	 */
	public Date getClosestDate(AlarmData alarm) {
		boolean currentDayPassed = false;

		SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
		SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");

		// Reads this alarm's settings row, which opens and closes the handle, once per repeating
		// alarm in getLatestAlarm.
		AlarmSettingsData settings = getAlarmSettingsByAlarmId(alarm.getId());
		String repeatDays = settings.getRepeatDays();

		Calendar currentCal = Calendar.getInstance();

		int currHour = currentCal.get(Calendar.HOUR_OF_DAY);
		int alarmHour = Integer.parseInt(hourFormat
				.format(alarm.getAlarmTime()));

		int currMin = currentCal.get(Calendar.MINUTE);
		int alarmMin = Integer.parseInt(minuteFormat.format(alarm
				.getAlarmTime()));

		if (alarmHour == currHour) {
			if (alarmMin <= currMin) {
				currentDayPassed = true;
			} else {
				currentDayPassed = false;
			}
		} else {
			if (alarmHour < currHour) {
				currentDayPassed = true;
			} else {
				currentDayPassed = false;
			}

		}

		int currDay = currentCal.get(Calendar.DAY_OF_WEEK);

		int intDay = HelpUtil.getClosestAlarmDay(repeatDays, currDay,
				currentDayPassed);

		int daysToAdd;
		// Examples with today Tuesday (3): target 5 adds 5 - 3 = 2 days; target 2 wraps to (7 + 2)
		// - 3 = 6 days; target 3 adds 0 days, or 7 when today's time has already passed.
		if (intDay >= currDay) {
			daysToAdd = intDay - currDay;
			if (currentDayPassed && (currDay == intDay)) {
				daysToAdd = 7;

			}
		} else {
			daysToAdd = (7 + intDay) - currDay;
		}

		currentCal.add(Calendar.DAY_OF_YEAR, daysToAdd);

		setCalendar(currentCal, alarm);

		return currentCal.getTime();
	}

	/**
	 * Copies hour and minute from the alarm's time onto cal in place; other fields of cal,
	 * including seconds, are left as they are.
	 */
	private void setCalendar(Calendar cal, AlarmData alarm) {
		SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
		SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");

		int hour = Integer.parseInt(hourFormat.format(alarm.getAlarmTime()));
		int min = Integer.parseInt(minuteFormat.format(alarm.getAlarmTime()));

		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);

	}

	/**
	 * Reads the default alarm's settings from DEFAULT_ALARM_SETTINGS, always the row whose
	 * ALARM_ID is 1; with no such row it returns a fresh object with only its defaults, alarm id
	 * unset.
	 */
	public AlarmSettingsData getDefaultAlarmSettings() {
		AlarmSettingsData settingsData = new AlarmSettingsData();
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);
		}
		String query = "SELECT * FROM DEFAULT_ALARM_SETTINGS WHERE "
				+ IDBConstants.ALARM_ID + " =1";

		Cursor cursor = db.rawQuery(query, null);
		// Same column positions, 2 to 24, as getAlarmSettingsByAlarmId, so both tables must share
		// one column layout.
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();

			settingsData.setAlarmId(1);
			settingsData.setAlarmSoundName(cursor.getString(2));
			settingsData.setAlarmSoundPath(cursor.getString(3));
			settingsData.setIsAlarmFromMusic(cursor.getInt(4));
			settingsData.setAlarmVolume(cursor.getInt(5));
			settingsData.setIsShakeToDismiss(cursor.getInt(6));
			settingsData.setIsPuzzleToDismiss(cursor.getInt(7));
			settingsData.setIsShakeToSnooze(cursor.getInt(8));
			settingsData.setIsPuzzleToSnooze(cursor.getInt(9));
			settingsData.setIsMaxSnoozeLimit(cursor.getInt(10));
			settingsData.setMaxSnoozeAmount(cursor.getInt(11));
			settingsData.setIsShowSnoozePresets(cursor.getInt(12));
			settingsData.setRepeatDays(cursor.getString(13));
			settingsData.setIsDisableSnooze(cursor.getInt(14));
			settingsData.setIsGradualIncrease(cursor.getInt(15));
			settingsData.setGradualLengthTime(cursor.getInt(16));
			settingsData.setIsVibrating(cursor.getInt(17));
			settingsData.setMathDifficultyLevel(cursor.getString(18));
			settingsData.setIsMathToSnooze(cursor.getInt(19));
			settingsData.setIsMathToDismiss(cursor.getInt(20));
			settingsData.setNoOfCorrectionsMath(cursor.getInt(21));
			settingsData.setIsAlarmInSilentMode(cursor.getInt(22));
			settingsData.setInCallAlarmBehaviour(cursor.getString(23));
			settingsData.setAlarmSoundType(cursor.getInt(24));

		}
		cursor.close();
		db.close();
		return settingsData;
	}

	/**
	 * Returns the default alarm, row id 1 of DEFAULT_ALARM, or null when that row does not exist;
	 * column positions match getAlarmById.
	 */
	public AlarmData getDefaultAlarm() {

		AlarmData alarm = new AlarmData();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"MM/dd/yyyy HH:mm:ss");

		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);
		}
		String query = "SELECT * FROM DEFAULT_ALARM WHERE "
				+ IDBConstants.ID_COLUMN + " =1";

		Cursor cursor = db.rawQuery(query, null);

		if (cursor.getCount() == 0) {
			alarm = null;
			cursor.close();
			db.close();
		} else {
			cursor.moveToFirst();

			// An unparsable stored time is skipped silently, leaving AlarmData's default time on
			// the returned object.
			try {
				alarm.setAlarmTime(dateFormat.parse(cursor.getString(1)));
			} catch (ParseException e) {

			}
			alarm.setId(cursor.getInt(0));
			alarm.setAlarmLabel(cursor.getString(2));
			alarm.setSnoozeDuration(cursor.getInt(3));
			alarm.setIsRepeat(cursor.getInt(4));
			alarm.setIsAlarmStatus(cursor.getInt(5));
			alarm.setIsAlarmScheduled(cursor.getInt(6));
			alarm.setSnoozeLeft(cursor.getInt(7));
			alarm.setIsSnoozed(cursor.getInt(8));
			alarm.setSnoozeTime(cursor.getInt(9));
			cursor.close();
			db.close();
		}
		return alarm;

	}

	/**
	 * Empties the alarm settings, alarm and skip tables in that order with separate statements;
	 * the prefs argument is not touched by the body.
	 */
	public void deleteAllAlarms(SharedPreferences prefs) {

		// deleting from DB
		if (!db.isOpen()) {
			// Reopens the handle only if an earlier call closed it; the deletes below then run on
			// whichever handle is current.
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);
		}

		String query1 = "DELETE FROM " + IDBConstants.ALARM_SETTINGS_TABLE;
		String query2 = "DELETE FROM " + IDBConstants.ALARM_TABLE_NAME;
		String query3 = "DELETE FROM ALARM_SKIP";

		db.execSQL(query1);
		db.execSQL(query2);
		db.execSQL(query3);
		db.close();
	}

	/**
	 * Empties both default-alarm tables, settings first, after which getDefaultAlarm returns null.
	 */
	public void deleteDefaultAlarm() {

		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);
		}
		String query1 = "DELETE FROM DEFAULT_ALARM_SETTINGS";
		String query2 = "DELETE FROM DEFAULT_ALARM";

		db.execSQL(query1);
		db.execSQL(query2);
		db.close();

	}

	/**
	 * Overwrites the DEFAULT_ALARM row whose id equals alarmData.getId(); insertDefaultAlarmData
	 * always uses id 1, so the passed alarm must carry 1 to match.
	 */
	public void updateDefaultAlarmData(AlarmData alarmData) {

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"MM/dd/yyyy HH:mm:ss");

		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);
		}
		ContentValues initialValues = new ContentValues();

		initialValues.put(IDBConstants.ALARMTIME,
				dateFormat.format(alarmData.getAlarmTime()));
		initialValues.put(IDBConstants.ALARMLABEL, alarmData.getAlarmLabel());
		initialValues.put(IDBConstants.SNOOZEDURATION,
				alarmData.getSnoozeDuration());
		initialValues.put(IDBConstants.ISREPEAT, alarmData.getIsRepeat());
		initialValues.put(IDBConstants.ISALARMSTATUS,
				alarmData.getIsAlarmStatus());
		initialValues.put(IDBConstants.ISALARMSCHEDULED,
				alarmData.getIsAlarmScheduled());
		initialValues.put(IDBConstants.SNOOZELEFT, alarmData.getSnoozeLeft());
		initialValues.put(IDBConstants.ISSNOOZED, alarmData.getIsSnoozed());
		initialValues.put(IDBConstants.SNOOZETIME, alarmData.getSnoozeTime());

		db.update("DEFAULT_ALARM", initialValues,
				IDBConstants.ID_COLUMN + "=" + alarmData.getId(), null);

		db.close();

	}

	/**
	 * Updates DEFAULT_ALARM_SETTINGS rows by ALARM_ID, with the same field list as
	 * updateAlarmSettingsData.
	 */
	public void updateDefaultAlarmSettingsData(AlarmSettingsData alarmSettings) {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}
		ContentValues initialValues = new ContentValues();

		initialValues.put(IDBConstants.ALARMSOUNDNAME,
				alarmSettings.getAlarmSoundName());
		initialValues.put(IDBConstants.ALARMSOUNDPATH,
				alarmSettings.getAlarmSoundPath());
		initialValues.put(IDBConstants.ISALARMSOUNDFROMMUSIC,
				alarmSettings.getIsAlarmFromMusic());
		initialValues.put(IDBConstants.ALARMVOLUME,
				alarmSettings.getAlarmVolume());
		initialValues.put(IDBConstants.ISSHAKETODISMISS,
				alarmSettings.getIsShakeToDismiss());
		initialValues.put(IDBConstants.ISPUZZLETODISMISS,
				alarmSettings.getIsPuzzleToDismiss());
		initialValues.put(IDBConstants.ISSHAKETOSNOOZE,
				alarmSettings.getIsShakeToSnooze());
		initialValues.put(IDBConstants.ISPUZZLETOSNOOZE,
				alarmSettings.getIsPuzzleToSnooze());
		initialValues.put(IDBConstants.ISMAXSNOOZELIMIT,
				alarmSettings.getIsMaxSnoozeLimit());
		initialValues.put(IDBConstants.MAXSNOOZEAMOUNT,
				alarmSettings.getMaxSnoozeAmount());
		initialValues.put(IDBConstants.ISSHOWSNOOZEPRESETS,
				alarmSettings.getIsShowSnoozePresets());
		initialValues.put(IDBConstants.ISDISABLESNOOZE,
				alarmSettings.getIsDisableSnooze());
		initialValues.put(IDBConstants.ISGRADUALINCREASE,
				alarmSettings.getIsGradualIncrease());
		initialValues.put(IDBConstants.GRADUALLENGTH,
				alarmSettings.getGradualLengthTime());
		initialValues.put(IDBConstants.REPEATDAYS,
				alarmSettings.getRepeatDays());
		initialValues.put(IDBConstants.ISVIBRATING,
				alarmSettings.getIsVibrating());
		initialValues.put(IDBConstants.MATHDIFFICULTYLEVEL,
				alarmSettings.getMathDifficultyLevel());
		initialValues.put(IDBConstants.ISMATHTOSNOOZE,
				alarmSettings.getIsMathToSnooze());
		initialValues.put(IDBConstants.ISMATHTODISMISS,
				alarmSettings.getIsMathToDismiss());
		initialValues.put(IDBConstants.NOOFCORRECTIONSMATH,
				alarmSettings.getNoOfCorrectionsMath());
		initialValues.put(IDBConstants.ISALARMINSILENTMODE,
				alarmSettings.getIsAlarmInSilentMode());
		initialValues.put(IDBConstants.INCALLALARMBEHAVIOUR,
				alarmSettings.getInCallAlarmBehaviour());
		initialValues.put(IDBConstants.ALARMSOUND_TYPE,
				alarmSettings.getAlarmSoundType());

		db.update("DEFAULT_ALARM_SETTINGS", initialValues,
				IDBConstants.ALARM_ID + "=" + alarmSettings.getAlarmId(), null);
		db.close();

	}

	/**
	 * Writes the default alarm with fixed id 1 and always returns 1, whether the insert succeeded
	 * or not. The handle is not closed here, so the next method's isOpen check finds it open and
	 * reuses it.
	 */
	public int insertDefaultAlarmData(AlarmData alarm) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"MM/dd/yyyy HH:mm:ss");

		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}

		ContentValues initialValues = new ContentValues();

		initialValues.put(IDBConstants.ID_COLUMN, 1);
		initialValues.put(IDBConstants.ALARMTIME,
				dateFormat.format(alarm.getAlarmTime()));
		initialValues.put(IDBConstants.ALARMLABEL, alarm.getAlarmLabel());
		initialValues.put(IDBConstants.SNOOZEDURATION,
				alarm.getSnoozeDuration());
		initialValues.put(IDBConstants.ISREPEAT, alarm.getIsRepeat());
		initialValues.put(IDBConstants.ISALARMSTATUS, alarm.getIsAlarmStatus());
		initialValues.put(IDBConstants.ISALARMSCHEDULED,
				alarm.getIsAlarmScheduled());
		initialValues.put(IDBConstants.ISSNOOZED, alarm.getIsSnoozed());
		initialValues.put(IDBConstants.SNOOZETIME, alarm.getSnoozeTime());

		// SQLiteDatabase.insert reports a conflict by returning -1 instead of throwing, so when
		// row 1 already exists this call leaves it unchanged; use updateDefaultAlarmData to change
		// it.
		db.insert("DEFAULT_ALARM", null, initialValues);
		return 1;
	}

	/**
	 * Writes the default alarm's settings as row id 1; the ALARM_ID stored is whatever the object
	 * carries, while getDefaultAlarmSettings only finds the row when that value is 1.
	 */
	public void insertDefaultAlarmSettingsData(
			AlarmSettingsData alarmSettings) {

		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);
		}
		ContentValues initialValues = new ContentValues();

		initialValues.put(IDBConstants.ID_COLUMN, 1);
		initialValues.put(IDBConstants.ALARM_ID, alarmSettings.getAlarmId());
		initialValues.put(IDBConstants.ALARMSOUNDNAME,
				alarmSettings.getAlarmSoundName());
		initialValues.put(IDBConstants.ALARMSOUNDPATH,
				alarmSettings.getAlarmSoundPath());
		initialValues.put(IDBConstants.ISALARMSOUNDFROMMUSIC,
				alarmSettings.getIsAlarmFromMusic());
		initialValues.put(IDBConstants.ALARMVOLUME,
				alarmSettings.getAlarmVolume());
		initialValues.put(IDBConstants.ISSHAKETODISMISS,
				alarmSettings.getIsShakeToDismiss());
		initialValues.put(IDBConstants.ISPUZZLETODISMISS,
				alarmSettings.getIsPuzzleToDismiss());
		initialValues.put(IDBConstants.ISSHAKETOSNOOZE,
				alarmSettings.getIsShakeToSnooze());
		initialValues.put(IDBConstants.ISPUZZLETOSNOOZE,
				alarmSettings.getIsPuzzleToSnooze());
		initialValues.put(IDBConstants.ISMAXSNOOZELIMIT,
				alarmSettings.getIsMaxSnoozeLimit());
		initialValues.put(IDBConstants.MAXSNOOZEAMOUNT,
				alarmSettings.getMaxSnoozeAmount());
		initialValues.put(IDBConstants.ISSHOWSNOOZEPRESETS,
				alarmSettings.getIsShowSnoozePresets());
		initialValues.put(IDBConstants.ISDISABLESNOOZE,
				alarmSettings.getIsDisableSnooze());
		initialValues.put(IDBConstants.ISGRADUALINCREASE,
				alarmSettings.getIsGradualIncrease());
		initialValues.put(IDBConstants.GRADUALLENGTH,
				alarmSettings.getGradualLengthTime());
		initialValues.put(IDBConstants.REPEATDAYS,
				alarmSettings.getRepeatDays());
		initialValues.put(IDBConstants.ISVIBRATING,
				alarmSettings.getIsVibrating());
		initialValues.put(IDBConstants.MATHDIFFICULTYLEVEL,
				alarmSettings.getMathDifficultyLevel());
		initialValues.put(IDBConstants.ISMATHTOSNOOZE,
				alarmSettings.getIsMathToSnooze());
		initialValues.put(IDBConstants.ISMATHTODISMISS,
				alarmSettings.getIsMathToDismiss());
		initialValues.put(IDBConstants.NOOFCORRECTIONSMATH,
				alarmSettings.getNoOfCorrectionsMath());
		initialValues.put(IDBConstants.ISALARMINSILENTMODE,
				alarmSettings.getIsAlarmInSilentMode());
		initialValues.put(IDBConstants.INCALLALARMBEHAVIOUR,
				alarmSettings.getInCallAlarmBehaviour());
		initialValues.put(IDBConstants.ALARMSOUND_TYPE,
				alarmSettings.getAlarmSoundType());

		db.insert("DEFAULT_ALARM_SETTINGS", null, initialValues);
		db.close();

	}

	/**
	 * Upserts the terms flag in EXTRA_TABLE row 1; the update has no WHERE clause, so it writes
	 * every row, and only the id and this flag are set, leaving the notification-icon column as it
	 * was.
	 */
	public void insertISTERMSSHOWN(int value) {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}
		String query = "SELECT * FROM " + IDBConstants.EXTRA_TABLE
				+ " WHERE " + IDBConstants.ID_COLUMN + "=1";
		Cursor cursor = db.rawQuery(query, null);
		ContentValues initialValues = new ContentValues();
		initialValues.put(IDBConstants.ID_COLUMN, 1);
		initialValues.put(IDBConstants.ISTERMSSHOWN, value);

		if (cursor.getCount() == 0) {
			db.insert(IDBConstants.EXTRA_TABLE, null, initialValues);

		} else {
			// With a null where clause, update applies to all rows of the table.
			db.update(IDBConstants.EXTRA_TABLE, initialValues, null, null);
		}
		cursor.close();
		db.close();

	}

	/**
	 * Same upsert as insertISTERMSSHOWN, for the notification-icon column; either method can
	 * create row 1 in EXTRA_TABLE.
	 */
	public void insertNotificationIcon(int value) {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}
		String query = "SELECT * FROM " + IDBConstants.EXTRA_TABLE
				+ " WHERE " + IDBConstants.ID_COLUMN + "=1";
		Cursor cursor = db.rawQuery(query, null);
		ContentValues initialValues = new ContentValues();
		initialValues.put(IDBConstants.ID_COLUMN, 1);
		initialValues.put(IDBConstants.NOTIFICATIONICON, value);

		if (cursor.getCount() == 0) {
			db.insert(IDBConstants.EXTRA_TABLE, null, initialValues);

		} else {
			db.update(IDBConstants.EXTRA_TABLE, initialValues, null, null);
		}
		cursor.close();
		db.close();

	}

	/**
	 * Returns column 2 of EXTRA_TABLE row 1, or 0 when that row does not exist.
	 */
	public int getNotificationIcon() {
		int icon = 0;
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}
		String query = "SELECT * FROM " + IDBConstants.EXTRA_TABLE
				+ " WHERE " + IDBConstants.ID_COLUMN + "=1";
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.getCount() == 0) {
			cursor.close();
			db.close();
		} else {
			cursor.moveToFirst();
			db.close();
			icon = cursor.getInt(2);
			cursor.close();
		}

		return icon;

	}

	/**
	 * Returns true as soon as EXTRA_TABLE row 1 exists, without reading the stored flag, so a row
	 * created by insertNotificationIcon or with value 0 also counts as shown.
	 */
	public boolean isTermsShown() {
		boolean shown = false;
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}
		String query = "SELECT * FROM " + IDBConstants.EXTRA_TABLE
				+ " WHERE " + IDBConstants.ID_COLUMN + "=1";
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.getCount() == 0) {
			cursor.close();
			db.close();
		} else {

			cursor.close();
			db.close();
			shown = true;

		}

		return shown;

	}

	/**
	 * Returns the splash-sound flag from column 1 of row 1, or 1 when no row exists, so sound is
	 * treated as on by default.
	 */
	public int getSplashSoundStatus() {
		int status = 1;
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}
		String query = "SELECT * FROM SPLASH_TABLE WHERE "
				+ IDBConstants.ID_COLUMN + "=1";
		Cursor cursor = db.rawQuery(query, null);
		// moveToFirst on an empty cursor just returns false, so calling it before the count check
		// is harmless.
		cursor.moveToFirst();

		if (cursor.getCount() == 0) {
			cursor.close();
			db.close();
		} else {
			db.close();
			status = cursor.getInt(1);
			cursor.close();
		}

		return status;

	}

	/**
	 * Upserts the splash flag in row 1; the update branch has no WHERE clause and so writes every
	 * row of the table.
	 */
	public void insertSplashSoundData(int value) {

		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}
		String query = "SELECT * FROM SPLASH_TABLE WHERE "
				+ IDBConstants.ID_COLUMN + "=1";
		Cursor cursor = db.rawQuery(query, null);
		ContentValues initialValues = new ContentValues();
		initialValues.put(IDBConstants.ID_COLUMN, 1);
		initialValues.put("ISPLAYSOUND", value);

		if (cursor.getCount() == 0) {
			db.insert("SPLASH_TABLE", null, initialValues);

		} else {
			db.update("SPLASH_TABLE", initialValues, null, null);
		}
		cursor.close();
		db.close();

	}

	/**
	 * Returns the show-notification flag from column 1 of row 1, defaulting to 1 when no row
	 * exists.
	 */
	public int getNotificationStatus() {
		int status = 1;
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}
		String query = "SELECT * FROM SHOW_NOTIFICATION_TABLE WHERE "
				+ IDBConstants.ID_COLUMN + "=1";
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();

		if (cursor.getCount() == 0) {
			cursor.close();
			db.close();
		} else {
			db.close();
			status = cursor.getInt(1);
			cursor.close();
		}

		return status;

	}

	/**
	 * Upserts the show-notification flag in row 1, with the same whole-table update as the splash
	 * flag.
	 */
	public void insertShowNotificationData(int value) {

		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}
		String query = "SELECT * FROM SHOW_NOTIFICATION_TABLE WHERE "
				+ IDBConstants.ID_COLUMN + "=1";
		Cursor cursor = db.rawQuery(query, null);
		ContentValues initialValues = new ContentValues();
		initialValues.put(IDBConstants.ID_COLUMN, 1);
		initialValues.put("ISSHOWNOTIFICATION", value);

		if (cursor.getCount() == 0) {
			db.insert("SHOW_NOTIFICATION_TABLE", null, initialValues);

		} else {
			db.update("SHOW_NOTIFICATION_TABLE", initialValues, null, null);
		}
		cursor.close();
		db.close();

	}

	/**
	 * Keeps one skip row per alarm, found by ALARM_ID: a new row gets a null id and the alarm id,
	 * an existing one only has its skip value replaced.
	 */
	public void insertSkipAlarm(int alarmID, int skipVal) {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}

		String query = "SELECT * FROM ALARM_SKIP WHERE "
				+ IDBConstants.ALARM_ID + "=" + alarmID;
		Cursor cursor = db.rawQuery(query, null);
		ContentValues initialValues = new ContentValues();
		initialValues.put("ISSKIP", skipVal);

		if (cursor.getCount() == 0) {
			initialValues.putNull(IDBConstants.ID_COLUMN);
			initialValues.put(IDBConstants.ALARM_ID, alarmID);
			db.insert("ALARM_SKIP", null, initialValues);

		} else {
			db.update("ALARM_SKIP", initialValues, IDBConstants.ALARM_ID + "="
					+ alarmID, null);
		}

		cursor.close();
		db.close();

	}

	/**
	 * Returns column 2 of the alarm's skip row, or 0 when it has none; deleteAllAlarms empties
	 * this table, after which every alarm reads 0.
	 */
	public int isAlarmSkipped(int alarmID) {
		if (!db.isOpen()) {
			db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
					Context.MODE_PRIVATE, null);

		}

		String query = "SELECT * FROM ALARM_SKIP WHERE "
				+ IDBConstants.ALARM_ID + "=" + alarmID;
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		int value;

		if (cursor.getCount() == 0) {

			value = 0;
		} else {
			value = cursor.getInt(2);
		}

		cursor.close();
		db.close();

		return value;
	}

	/**
	 * Numbers laps as the current row count plus one, so with 3 laps stored the new lap gets id 4,
	 * and numbering restarts at 1 after deleteAllLaps. Failures are swallowed.
	 */
	public void insertLap(String totalTime, String currentTime,
			Integer totalSeconds) {

		try {
			// getNumberOfLaps closes the handle, so it is reopened before the insert.
			int count = getNumberOfLaps();

			if (!db.isOpen()) {
				db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
						Context.MODE_PRIVATE, null);
			}

			ContentValues initialValues = new ContentValues();

			initialValues.put(IDBConstants.ID_COLUMN, count + 1);
			initialValues.put(IDBConstants.TOTAL_TIME, totalTime);
			initialValues.put(IDBConstants.CURRENT_TIME, currentTime);
			initialValues.put(IDBConstants.TOTAL_SECONDS, totalSeconds);

			db.insert(IDBConstants.LAP_TABLE, null, initialValues);
			db.close();

		} catch (Exception ex) {

		}

	}

	/**
	 * Counts the rows in LAP_TABLE; 0 when the table is empty or a call throws.
	 */
	public int getNumberOfLaps() {
		int count = 0;
		try {

			if (!db.isOpen()) {
				db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
						Context.MODE_PRIVATE, null);
			}
			String query = "SELECT * FROM LAP_TABLE";
			Cursor cursor = db.rawQuery(query, null);
			count = cursor.getCount();
			cursor.close();
			db.close();

		} catch (Exception ex) {

		}
		return count;
	}

	/**
	 * Returns each lap as "id,col1,col2". isCurrentLaps 0 orders by id and 1 by TOTAL_SECONDS; any
	 * other value adds no ORDER BY. isDesc appends DESC to whatever query was built.
	 */
	public List<String> getLaps(boolean isDesc, int isCurrentLaps) {

		List<String> laps = new ArrayList<String>();

		try {

			if (!db.isOpen()) {
				db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
						Context.MODE_PRIVATE, null);
			}
			String query = "SELECT * FROM LAP_TABLE";
			if (isCurrentLaps == 0) {
				query = query + " ORDER BY " + IDBConstants.ID_COLUMN;
			} else {
				if (isCurrentLaps == 1) {
					query = query + " ORDER BY TOTAL_SECONDS";
				}

			}
			if (isDesc) {
				query = query + " DESC";
			}

			Cursor cursor = db.rawQuery(query, null);

			while (cursor.moveToNext()) {

				String id = String.valueOf(cursor.getInt(0));
				String totalTime = cursor.getString(1);
				String currentTime = cursor.getString(2);
				String finalString = id + "," + totalTime + "," + currentTime;
				laps.add(finalString);

			}
			cursor.close();
			db.close();

			// On an exception the method falls through to the later return, handing back whatever
			// laps were collected before the failure.
			return laps;

		} catch (Exception ex) {

		}

		return laps;
	}

	/**
	 * Fills the statistics from three queries on one handle: column 2 of the lap with the smallest
	 * TOTAL_SECONDS (setFastest), column 2 of the largest (setLowest), and the lap count and
	 * average. Any exception makes the method return null rather than partial statistics.
	 */
	public LapStatistics getLapStatictics() {

		LapStatistics lapStatistics = new LapStatistics();

		try {

			if (!db.isOpen()) {
				db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
						Context.MODE_PRIVATE, null);
			}
			String query = "SELECT * FROM LAP_TABLE ORDER BY TOTAL_SECONDS";

			Cursor cursor = db.rawQuery(query, null);

			if (cursor.moveToNext()) {

				lapStatistics.setFastest(cursor.getString(2));

			}
			cursor.close();

			query = "SELECT * FROM LAP_TABLE ORDER BY TOTAL_SECONDS DESC";
			cursor = db.rawQuery(query, null);
			if (cursor.moveToNext()) {
				lapStatistics.setLowest(cursor.getString(2));
			}
			cursor.close();

			// On an empty table COUNT gives 0 and AVG gives NULL, so the count is set to "0" and
			// the average stays unset.
			query = "SELECT COUNT(" + IDBConstants.ID_COLUMN
					+ ") AS COUNT, AVG(TOTAL_SECONDS) AS AVERAGE FROM LAP_TABLE";
			cursor = db.rawQuery(query, null);

			while (cursor.moveToNext()) {
				if (cursor.getString(0) != null) {
					lapStatistics.setLapCount(cursor.getString(0));
				}
				if (cursor.getString(1) != null) {
					// AVG yields a real number; getInt truncates it, so an average of 125.7 units
					// becomes 125 before formatting.
					lapStatistics.setAverage(getTimeFromSeconds(cursor
							.getInt(1)));
				}

			}
			cursor.close();
			db.close();

		} catch (Exception ex) {
			lapStatistics = null;
		}

		return lapStatistics;
	}

	/**
	 * Splits a count of units as 36000 per hour, 600 per minute and 10 per second, with the
	 * remainder as the single digit after the dot. Example: 37265 gives 1 hour (rest 1265), 2
	 * minutes (rest 65), 6 seconds, remainder 5, so "01:02:06.5".
	 */
	private String getTimeFromSeconds(int seconds) {

		int hours = 0, minutes = 0, sec = 0, miliSec = 0;

		if (seconds / 36000 > 0) {
			// seconds / 36000 is integer division and already truncated, so Math.ceil gets a whole
			// number and leaves it unchanged; the same holds for the minute and second steps.
			hours = (int) Math.ceil(seconds / 36000);
			seconds = seconds - hours * 36000;
		}

		if (seconds / 600 > 0) {
			minutes = (int) Math.ceil(seconds / 600);
			seconds = seconds - minutes * 600;
		}

		if (seconds / 10 > 0) {
			sec = (int) Math.ceil(seconds / 10);
			seconds = seconds - sec * 10;
		}

		miliSec = seconds;

		return getFormattedInt(hours) + ":" + getFormattedInt(minutes) + ":"
				+ getFormattedInt(sec) + "." + miliSec;

	}

	/**
	 * Pads values below 10 with one leading zero; values of 100 or more, such as long hour counts,
	 * come out with three or more digits.
	 */
	private String getFormattedInt(int intVal) {

		if (intVal < 10) {
			return "0" + intVal;
		}

		return String.valueOf(intVal);

	}

	/**
	 * Empties LAP_TABLE, after which insertLap restarts numbering at 1 and getLapStatictics
	 * reports a count of "0"; failures are swallowed.
	 */
	public void deleteAllLaps() {

		try {

			if (!db.isOpen()) {
				db = context.openOrCreateDatabase(IDBConstants.DATABASE_NAME,
						Context.MODE_PRIVATE, null);
			}
			String query = "DELETE FROM LAP_TABLE";
			db.execSQL(query);
			db.close();

		} catch (Exception ex) {

		}

	}

}
