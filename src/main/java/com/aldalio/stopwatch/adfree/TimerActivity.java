/*
 * Runs a countdown timer screen: the user picks hours, minutes and seconds in a picker dialog or
 * from a saved preset, then starts, pauses, cancels or resets the count, and presets are listed,
 * added and deleted through DBHelper. While counting, a java.util.Timer task lowers hourVal,
 * minuteVal and secondVal once a second and posts display updates to the UI thread, and an
 * RTC_WAKEUP alarm is set for the end time. Each start or pause writes one timer record holding
 * the duration and the wall-clock time it was written, with state 0 for running and 1 for paused.
 * startPrevioslyStopped reads that record on create and on resume, subtracts the elapsed time, and
 * then resumes, shows the paused value or clears everything. Holding a picker button repeats its
 * step every 200 ms through a scheduled executor that sends messages to a main-thread Handler.
 */
package com.aldalio.stopwatch.adfree;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldalio.stopwatch.adfree.db.DBHelper;
import com.aldalio.stopwatch.adfree.services.AlarmReceiver;
import com.aldalio.stopwatch.adfree.services.TimerService;
import com.aldalio.stopwatch.adfree.services.TimerVoiceService;
import com.aldalio.stopwatch.adfree.utils.ExtraWakeUpUtil;
import com.aldalio.stopwatch.adfree.utils.IConstants;
import com.aldalio.stopwatch.adfree.utils.OrientationsUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TimerActivity extends ListActivity implements
		View.OnClickListener, View.OnTouchListener, View.OnKeyListener {

	private DBHelper dbHelper = null;
	private SharedPreferences prefs;
	private AudioManager audioManager;
	private RelativeLayout topDisplay;
	private TextView hourText;
	private TextView minuteText;
	private TextView secondText;
	private TextView miliSecondText;
	private TextView sep0TextVal;
	private TextView sep1TextVal;
	private TextView sep2TextVal;
	private ImageView startImg;
	private ImageView resetImg;
	private ImageView cancelImg;
	private ImageView plusImg;
	private Dialog presetSetterDialog = null;
	private LinearLayout buttonBar;
	private LinearLayout cancelButtonBar;
	private EditText presetLabelEdit;

	/* Dialog Elements */
	private TextView hourText_dialog;
	private ImageView hourPlusImg_dialog;
	private ImageView hourMinusImg_dialog;
	private ImageView minutePlusImg_dialog;
	private ImageView minuteMinusImg_dialog;
	private TextView minuteText_dialog;
	private TextView secondText_dialog;
	private ImageView secondPlusImg_dialog;
	private ImageView secondMinusImg_dialog;

	private ImageView saveBtn_dialog;
	private ImageView cancelBtn_dialog;
	private RelativeLayout presetLabelRelative_dialog;

	/**
	 * The current countdown shown on the main display. It is changed by the tick thread and by
	 * restore, and each click re-reads it from the text views.
	 */
	private int hourVal = 0;
	private int minuteVal = 0;
	private int secondVal = 0;
	/**
	 * The picker dialog's values, re-read from the dialog's text before each click is handled.
	 */
	private int hourVal_dialog = 0;
	private int minuteVal_dialog = 0;
	private int secondVal_dialog = 0;

	/**
	 * Non-null only while the count is ticking. It is cancelled and cleared on pause, reset, stop,
	 * end of count and when the activity pauses.
	 */
	private Timer timer = null;

	private Intent timerService = null;
	/**
	 * startSelected is true while counting, cancelSelected after a reset or cancel, and
	 * pauseSelected after a pause. onClick picks its branch from these flags.
	 */
	private boolean startSelected = false;
	private boolean cancelSelected = true;
	private boolean pauseSelected = false;
	/**
	 * The duration that the next startTimer copies into hourVal, minuteVal and secondVal.
	 */
	private int sethour = 0;
	private int setmin = 0;
	private int setSeconds = 0;

	/**
	 * Set when the launching intent carries IConstants.ALARM_ACTION. In that case cancel closes
	 * the activity.
	 */
	private boolean isAlarmStarted = false;
	private MediaPlayer mediaPlayer = null;
	final Handler mHandler = new Handler();

	private PresetsAdapter m_adapter = null;
	private ArrayList<String> m_elements = null;
	private AlarmManager alarmManager;
	private AppSettings appSettings;
	private boolean isVoicePrompt;
	private ImageView voicePrompImg;
	private ImageView settingsImg;

	private AlertDialog editDialog;
	private ScheduledExecutorService mUpdater;
	private Handler newHandler;
	private static final int MSG_INC_MIN = 0;
	private static final int MSG_DEC_MIN = 1;
	private static final int MSG_INC_HOUR = 2;
	private static final int MSG_DEC_HOUR = 3;
	private static final int MSG_INC_SEC = 4;
	private static final int MSG_DEC_SEC = 5;

	/**
	 * Messages sent by UpdateCounterTask for a held dialog stepper and handled by newHandler.
	 */
	private static final int MSG_INC_MIN_dialog = 6;
	private static final int MSG_DEC_MIN_dialog = 7;
	private static final int MSG_INC_HOUR_dialog = 8;
	private static final int MSG_DEC_HOUR_dialog = 9;
	private static final int MSG_INC_SEC_dialog = 10;
	private static final int MSG_DEC_SEC_dialog = 11;

	/**
	 * Posted by the tick task so the display is redrawn on the UI thread.
	 */
	private Runnable uiRunnable = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	/**
	 * Posted when the count reaches zero. It clears state and the stored record, re-enables the
	 * controls and shows the start icon.
	 */
	private Runnable endRunnable = new Runnable() {
		public void run() {
			resetValues();
			enableAll();
			startImg.setBackgroundResource(R.drawable.timer_start);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer);
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Calls the method directly so that the portrait lock applies from the start.
		onConfigurationChanged(null);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		dbHelper = new DBHelper(this);
		// An IConstants.ALARM_ACTION extra means the timer alarm opened the screen, so
		// initializeElements skips its restore.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getString(IConstants.ALARM_ACTION) != null) {
			isAlarmStarted = true;
		}
		initializeElements();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(OrientationsUtil.getPortraitOrientation());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the count from the stored record each time the screen returns. This also
		// restarts ticking after onPause cancelled the timer.
		try {
			startPrevioslyStopped();
		} catch (final ParseException e) {
			// DO noting
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ticking stops while the screen is not in front, but the end alarm stays set. onResume
		// later recomputes the time left from the record.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Records the timer screen as the last activity used.
		if (prefs != null) {
			prefs.edit()
					.putInt(IConstants.LAST_ACTIVITY, IConstants.TIMER_ACTIVITY).commit();
		}
	}

	private void initializeElements() {
		appSettings = new AppSettings(getApplicationContext());
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Sets the music stream to the stored volume each time the screen is built.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, appSettings.getVolume(), 0);
		isVoicePrompt = appSettings.isVoicePrompt();
		// TimerVoiceService reads the prompt setting from this static field.
		TimerVoiceService.voicePrompt = isVoicePrompt;

		topDisplay = (RelativeLayout) findViewById(R.id.topDisplay);
		topDisplay.setOnClickListener(this);
		this.hourText = (TextView) findViewById(R.id.hourTextVal);
		this.minuteText = (TextView) findViewById(R.id.minuteTextVal);
		this.secondText = (TextView) findViewById(R.id.secondTextVal);
		this.miliSecondText = (TextView) findViewById(R.id.milisecondTextVal);
		sep0TextVal = (TextView) findViewById(R.id.sep0TextVal);
		sep1TextVal = (TextView) findViewById(R.id.sep1TextVal);
		sep2TextVal = (TextView) findViewById(R.id.sep2TextVal);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/digital-7 (italic).ttf");
		sep0TextVal.setTypeface(tf);
		sep1TextVal.setTypeface(tf);
		sep2TextVal.setTypeface(tf);
		hourText.setTypeface(tf);
		minuteText.setTypeface(tf);
		secondText.setTypeface(tf);
		miliSecondText.setTypeface(tf);
		this.startImg = (ImageView) findViewById(R.id.starttimerBtn);
		this.resetImg = (ImageView) findViewById(R.id.resetTimerBtn);
		this.cancelImg = (ImageView) findViewById(R.id.canceltimerBtn);
		this.voicePrompImg = (ImageView) findViewById(R.id.voicePrompImg);
		this.settingsImg = (ImageView) findViewById(R.id.settingsImg);

		this.buttonBar = (LinearLayout) findViewById(R.id.buttonBar);
		this.cancelButtonBar = (LinearLayout) findViewById(R.id.cancelButtonBar);

		this.startImg.setOnClickListener(this);
		this.resetImg.setOnClickListener(this);
		this.cancelImg.setOnClickListener(this);
		this.voicePrompImg.setOnClickListener(this);
		this.settingsImg.setOnClickListener(this);

		this.plusImg = (ImageView) findViewById(R.id.plusImg);
		plusImg.setOnClickListener(this);

		// The adapter keeps this first list as its own. loadPresets later points m_elements at the
		// list read from the database, and returnRes copies that list in.
		this.m_elements = new ArrayList<String>();
		this.m_adapter = new PresetsAdapter(this, R.layout.laprow, m_elements);
		setListAdapter(this.m_adapter);
		loadPresets();
		// Created on the UI thread, so messages sent from the repeat executor are handled there
		// and may change views.
		newHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_INC_MIN:
					incMinutes();
					break;
				case MSG_DEC_MIN:
					decMinutes();
					break;
				case MSG_INC_HOUR:
					incHour();
					break;
				case MSG_DEC_HOUR:
					decHour();
					break;
				case MSG_INC_SEC:
					incSeconds();
					break;
				case MSG_DEC_SEC:
					decSeconds();
					break;
				case MSG_INC_MIN_dialog:
					incMinutes_dialog();
					break;
				case MSG_DEC_MIN_dialog:
					decMinutes_dialog();
					break;
				case MSG_INC_HOUR_dialog:
					incHour_dialog();
					break;
				case MSG_DEC_HOUR_dialog:
					decHour_dialog();
					break;
				case MSG_INC_SEC_dialog:
					incSeconds_dialog();
					break;
				case MSG_DEC_SEC_dialog:
					decSeconds_dialog();
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			}
		};
		timerService = new Intent(this, TimerService.class);
		initializePresetSetterDialog();
		// An alarm launch skips the restore here, but onResume still runs it.
		if (!isAlarmStarted) {
			try {
				startPrevioslyStopped();
			} catch (final ParseException e) {
				// Do nothing
			}
		}
		if (!isVoicePrompt) {
			voicePrompImg.setImageResource(R.drawable.sound_off);
		}
	}

	private void incSeconds() {
		if (secondVal < 59) {
			secondVal++;
		} else {
			secondVal = 0;
		}
		if (secondVal < 10) {
			secondText.setText("0" + secondVal);
		} else {
			secondText.setText("" + secondVal);

		}
	}

	private void decSeconds() {
		if (secondVal > 0) {
			secondVal--;
		} else {
			secondVal = 59;
		}
		if (secondVal < 10) {
			secondText.setText("0" + secondVal);
		} else {
			secondText.setText("" + secondVal);

		}
	}

	private void incMinutes() {
		if (minuteVal < 59) {
			minuteVal++;
		} else {
			minuteVal = 0;
		}
		if (minuteVal < 10) {
			minuteText.setText("0" + minuteVal);
		} else {
			minuteText.setText("" + minuteVal);

		}
	}

	private void decMinutes() {
		if (minuteVal > 0) {
			minuteVal--;
		} else {
			minuteVal = 59;
		}
		if (minuteVal < 10) {
			minuteText.setText("0" + minuteVal);
		} else {
			minuteText.setText("" + minuteVal);

		}
	}

	private void incHour() {
		if (hourVal < 23) {
			hourVal++;
		} else {
			hourVal = 0;
		}
		if (hourVal < 10) {
			hourText.setText("0" + hourVal);
		} else {
			hourText.setText("" + hourVal);
		}
	}

	private void decHour() {
		if (hourVal > 0) {
			hourVal--;
		} else {
			hourVal = 23;
		}
		if (hourVal < 10) {
			hourText.setText("0" + hourVal);
		} else {
			hourText.setText("" + hourVal);
		}
	}

	/**
	 * The dialog steppers wrap around: seconds and minutes go from 59 to 0 and back, and hours
	 * from 23 to 0. Each value is always shown with two digits, so 7 becomes 07.
	 */
	private void incSeconds_dialog() {
		if (secondVal_dialog < 59) {
			secondVal_dialog++;
		} else {
			secondVal_dialog = 0;
		}
		if (secondVal_dialog < 10) {
			secondText_dialog.setText("0" + secondVal_dialog);
		} else {
			secondText_dialog.setText("" + secondVal_dialog);

		}
	}

	private void decSeconds_dialog() {
		if (secondVal_dialog > 0) {
			secondVal_dialog--;
		} else {
			secondVal_dialog = 59;
		}
		if (secondVal_dialog < 10) {
			secondText_dialog.setText("0" + secondVal_dialog);
		} else {
			secondText_dialog.setText("" + secondVal_dialog);

		}
	}

	private void incMinutes_dialog() {
		if (minuteVal_dialog < 59) {
			minuteVal_dialog++;
		} else {
			minuteVal_dialog = 0;
		}
		if (minuteVal_dialog < 10) {
			minuteText_dialog.setText("0" + minuteVal_dialog);
		} else {
			minuteText_dialog.setText("" + minuteVal_dialog);

		}
	}

	private void decMinutes_dialog() {
		if (minuteVal_dialog > 0) {
			minuteVal_dialog--;
		} else {
			minuteVal_dialog = 59;
		}
		if (minuteVal_dialog < 10) {
			minuteText_dialog.setText("0" + minuteVal_dialog);
		} else {
			minuteText_dialog.setText("" + minuteVal_dialog);

		}
	}

	private void incHour_dialog() {
		if (hourVal_dialog < 23) {
			hourVal_dialog++;
		} else {
			hourVal_dialog = 0;
		}
		if (hourVal_dialog < 10) {
			hourText_dialog.setText("0" + hourVal_dialog);
		} else {
			hourText_dialog.setText("" + hourVal_dialog);
		}
	}

	private void decHour_dialog() {
		if (hourVal_dialog > 0) {
			hourVal_dialog--;
		} else {
			hourVal_dialog = 23;
		}
		if (hourVal_dialog < 10) {
			hourText_dialog.setText("0" + hourVal_dialog);
		} else {
			hourText_dialog.setText("" + hourVal_dialog);
		}
	}

	/**
	 * Only one executor runs at a time. The first step comes 200 ms after the press, then one
	 * every 200 ms until stopUpdating shuts it down.
	 */
	private void startUpdating(View v) {
		if (mUpdater == null) {
			mUpdater = Executors.newSingleThreadScheduledExecutor();
			mUpdater.scheduleAtFixedRate(new UpdateCounterTask(v), 200, 200,
					TimeUnit.MILLISECONDS);
		}
	}

	private void stopUpdating() {
		mUpdater.shutdownNow();
		mUpdater = null;
	}

	/**
	 * Returning false lets the view still deliver its click. A tap therefore gives one step
	 * through onClick, and holding adds repeated steps. ACTION_CANCEL also ends the repeat.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isReleased = (event.getAction() == MotionEvent.ACTION_UP || event
				.getAction() == MotionEvent.ACTION_CANCEL);
		boolean isPressed = (event.getAction() == MotionEvent.ACTION_DOWN);

		if (isReleased) {
			stopUpdating();
		} else if (isPressed) {
			startUpdating(v);
		}

		return (false);
	}

	/**
	 * Gives the same press-and-hold repeat for the D-pad centre and Enter keys.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean isKeyOfInterest = (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER);
		boolean isReleased = (event.getAction() == KeyEvent.ACTION_UP);
		boolean isPressed = (event.getAction() == KeyEvent.ACTION_DOWN && event
				.getAction() != KeyEvent.ACTION_MULTIPLE);

		if (isKeyOfInterest && isReleased) {
			stopUpdating();
		} else if (isKeyOfInterest && isPressed) {
			startUpdating(v);
		}

		return (false);
	}

	/**
	 * Runs on the executor thread and only sends a message; the value change happens in
	 * newHandler. Only the six dialog stepper buttons register the touch and key listeners, so one
	 * branch always sets message.
	 */
	private class UpdateCounterTask implements Runnable {
		private View v;
		private int message;

		public UpdateCounterTask(View v) {
			this.v = v;
		}

		public void run() {
			if (v == hourPlusImg_dialog) {
				message = MSG_INC_HOUR_dialog;
			} else if (v == hourMinusImg_dialog) {
				message = MSG_DEC_HOUR_dialog;
			} else if (v == secondPlusImg_dialog) {
				message = MSG_INC_SEC_dialog;
			} else if (v == secondMinusImg_dialog) {
				message = MSG_DEC_SEC_dialog;
			} else if (v == minutePlusImg_dialog) {
				message = MSG_INC_MIN_dialog;
			} else if (v == minuteMinusImg_dialog) {
				message = MSG_DEC_MIN_dialog;
			}
			newHandler.sendEmptyMessage(message);
		}
	}

	/**
	 * Restores the timer from the DBHelper record. The record's time of day is subtracted from the
	 * current time to get the elapsed time, and the elapsed time from the stored duration to get
	 * the time left. Example: 0:10:00 stored at 10:00:00 and restored at 10:03:20 gives elapsed
	 * 0:3:20 and 0:6:40 left, and with state 0 the count resumes from 00:06:40.
	 */
	private void startPrevioslyStopped() throws ParseException {
		// With no record, the count is zeroed, state is cleared and the start icon is shown.
		if (getPreviousValues() == null) {
			this.minuteVal = 0;
			this.secondVal = 0;
			this.hourVal = 0;
			enableAll();
			resetValues();
			startImg.setBackgroundResource(R.drawable.timer_start);
			updateUI();
		} else {
			if (getPreviousValues() != null) {
				Calendar calendar = Calendar.getInstance();
				String time = dbHelper.getTimerAlarm();
				// Only the HH:mm:ss part after the space is read and the date is ignored, so
				// getDifference measures elapsed time within 24 hours.
				String timerTime = time.split(",")[1];
				int hour = Integer.parseInt(timerTime.split(" ")[1].split(":")[0]);
				int min = Integer.parseInt(timerTime.split(" ")[1].split(":")[1]);
				int secs = Integer.parseInt(timerTime.split(" ")[1].split(":")[2]);
				String[] values = getPreviousValues().split(":");
				hourVal = Integer.parseInt(values[0]);
				minuteVal = Integer.parseInt(values[1]);
				secondVal = Integer.parseInt(values[2]);
				int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
				int minuteOfDay = calendar.get(Calendar.MINUTE);
				int secondOfMinute = calendar.get(Calendar.SECOND);
				String diff = getDifference(hourOfDay, hour, minuteOfDay, min, secondOfMinute, secs);
				int gotHour = Integer.parseInt(diff.split(":")[0]);
				int gotMinutes = Integer.parseInt(diff.split(":")[1]);
				int gotSeconds = Integer.parseInt(diff.split(":")[2]);
				String remaining = getDifference(hourVal, gotHour, minuteVal, gotMinutes,
						secondVal, gotSeconds);
				sethour = Integer.parseInt(remaining.split(":")[0]);
				setmin = Integer.parseInt(remaining.split(":")[1]);
				setSeconds = Integer.parseInt(remaining.split(":")[2]);
				// A remaining time of zero, or one that ran out meanwhile, leaves the timer stopped,
				// where the subtraction would wrap to nearly a day. State 0 was written by a
				// start and state 1 by a pause (see onClick), so only 0 resumes the countdown. A
				// paused timer keeps showing the stored time left, because hourVal and the others
				// are not replaced by the computed figures.
				if ((sethour != 0 || setmin != 0 || setSeconds != 0) && gotHour * 3600 + gotMinutes * 60
						+ gotSeconds < hourVal * 3600 + minuteVal * 60 + secondVal) {
					if (dbHelper.getTimerState() == 0) {
						startImg.setBackgroundResource(R.drawable.timer_stop);
						iniTimerVoiceService(sethour, setmin, setSeconds);
						startTimer();
					} else {
						pauseTimer();
					}
				}
				updateUI();
			} else {
				this.minuteVal = 0;
				this.secondVal = 0;
				this.hourVal = 0;
				enableAll();
				resetValues();
				startImg.setBackgroundResource(R.drawable.timer_start);
				updateUI();
			}
		}
	}

	/**
	 * Subtracts h1:m1:s1 from h2:m2:s2 with borrows, wraps past midnight, and returns H:M:S
	 * without padding. Example: for 10:05:20 minus 9:59:50, seconds borrow to 30 and min2 drops to
	 * 4, then minutes borrow to 5 and hour2 drops to 9, and hours give 0, so the result is 0:5:30.
	 * 0:00:10 minus 23:59:50 gives 0:0:20.
	 */
	public String getDifference(int hour2, int hour1, int min2, int min1, int sec2,
			int sec1) {
		int diffHour;
		int diffMin;
		int diffSec;
		if (sec2 < sec1) {
			diffSec = sec2 + 60 - sec1;
			if (min2 == 0) {
				min2 = -1; // the minute step below then borrows an hour
			} else {
				min2 -= 1;
			}
		} else {
			diffSec = sec2 - sec1;
		}
		if (min2 < min1) {
			diffMin = min2 + 60 - min1;
			// Borrowing from hour 0 wraps to 23, the hour before midnight.
			if (hour2 == 0) {
				hour2 = 23;
			} else {
				hour2 -= 1;
			}
		} else {
			diffMin = min2 - min1;
		}
		// A negative hour difference is taken across midnight, so 1 minus 23 gives 2.
		if (hour2 < hour1) {
			diffHour = hour2 + 24 - hour1;
		} else {
			diffHour = hour2 - hour1;
		}
		return (diffHour + ":" + diffMin + ":" + diffSec);
	}

	/**
	 * Runs when idle, so the add-preset button works again.
	 */
	private void enableAll() {
		plusImg.setClickable(true);
		topDisplay.setClickable(true);
	}

	/**
	 * Builds the picker dialog once; onClick shows it again each time it is needed. Whether the
	 * label row is visible decides if saving also stores a preset.
	 */
	private void initializePresetSetterDialog() {
		presetSetterDialog = new Dialog(this);
		presetSetterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		presetSetterDialog.setContentView(R.layout.time_picker);
		presetLabelEdit = (EditText) presetSetterDialog
				.findViewById(R.id.presetLabelValText);
		presetLabelEdit.setOnClickListener(this);
		// The label field is not focusable by touch, so a tap reaches onClick, which opens
		// editDialog for the label instead of typing in place.
		presetLabelEdit.setFocusableInTouchMode(false);
		presetLabelRelative_dialog = (RelativeLayout) presetSetterDialog
				.findViewById(R.id.presetLabelRelative_dialog);
		hourText_dialog = (TextView) presetSetterDialog.findViewById(R.id.hourTextVal_dialog);
		minuteText_dialog = (TextView) presetSetterDialog.findViewById(R.id.minuteTextVal_dialog);
		secondText_dialog = (TextView) presetSetterDialog
				.findViewById(R.id.secondTextVal_dialog);

		hourPlusImg_dialog = (ImageView) presetSetterDialog.findViewById(R.id.hourPlusImg_dialog);
		hourMinusImg_dialog = (ImageView) presetSetterDialog.findViewById(R.id.hourMinusImg_dialog);
		minutePlusImg_dialog = (ImageView) presetSetterDialog.findViewById(R.id.minutePlusImg_dialog);
		minuteMinusImg_dialog = (ImageView) presetSetterDialog.findViewById(R.id.minuteMinusImg_dialog);

		secondPlusImg_dialog = (ImageView) presetSetterDialog.findViewById(R.id.secondPlusImg_dialog);
		secondMinusImg_dialog = (ImageView) presetSetterDialog.findViewById(R.id.secondMinusImg_dialog);
		saveBtn_dialog = (ImageView) presetSetterDialog.findViewById(R.id.saveBtn);
		cancelBtn_dialog = (ImageView) presetSetterDialog.findViewById(R.id.cancelBtn);
		saveBtn_dialog.setOnClickListener(this);
		cancelBtn_dialog.setOnClickListener(this);
		hourPlusImg_dialog.setOnClickListener(this);
		hourMinusImg_dialog.setOnClickListener(this);
		minutePlusImg_dialog.setOnClickListener(this);
		minuteMinusImg_dialog.setOnClickListener(this);
		secondPlusImg_dialog.setOnClickListener(this);
		secondMinusImg_dialog.setOnClickListener(this);

		secondPlusImg_dialog.setOnTouchListener(this);
		secondPlusImg_dialog.setOnKeyListener(this);

		secondMinusImg_dialog.setOnTouchListener(this);
		secondMinusImg_dialog.setOnKeyListener(this);

		hourPlusImg_dialog.setOnTouchListener(this);
		hourPlusImg_dialog.setOnKeyListener(this);

		hourMinusImg_dialog.setOnTouchListener(this);
		hourMinusImg_dialog.setOnKeyListener(this);

		minuteMinusImg_dialog.setOnTouchListener(this);
		minuteMinusImg_dialog.setOnKeyListener(this);

		minutePlusImg_dialog.setOnTouchListener(this);
		minutePlusImg_dialog.setOnKeyListener(this);
		// Ask for a preset label
		LayoutInflater factory = LayoutInflater.from(TimerActivity.this);
		final View textEntryView = factory.inflate(R.layout.dialog_text_entry,
				null);
		final TextView view = (TextView) textEntryView
				.findViewById(R.id.label_edit);
		// The entry field gets the label's text only once, when the dialog is built.
		view.setText(presetLabelEdit.getText().toString());
		editDialog = new AlertDialog.Builder(TimerActivity.this)
				.setTitle("Enter Preset Label")
				.setView(textEntryView)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* User clicked OK so do some stuff */
								presetLabelEdit.setText(view.getText()
										.toString());
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* User cancelled the dialog */
							}
						}).create();
	}

	/**
	 * A stored record takes precedence over the display, so after a pause the stored paused time
	 * is used; otherwise the shown fields are. The three parsed numbers become the duration that
	 * startTimer uses.
	 */
	private void setTimerValues() {
		if (getPreviousValues() != null) {
			String[] timerVals = getPreviousValues().split(":");
			hourText.setText(timerVals[0]);
			minuteText.setText(timerVals[1]);
			secondText.setText(timerVals[2]);
		}
		sethour = Integer.parseInt(hourText.getText().toString());
		setmin = Integer.parseInt(minuteText.getText().toString());
		setSeconds = Integer.parseInt(secondText.getText().toString());
	}

	/**
	 * Returns the first three colon fields of the part before the comma in the stored record, or
	 * null when no record exists.
	 */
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

	/**
	 * Starts the count from sethour, setmin and setSeconds. It writes a record with that duration,
	 * the current time and state 0, so a later restore measures elapsed time from this start.
	 */
	private void startTimer() {
		hourVal = sethour;
		minuteVal = setmin;
		secondVal = setSeconds;
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		String currDate = dateFormat.format(new Date());
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, secondVal - 1);
		cal.add(Calendar.MINUTE, minuteVal);
		cal.add(Calendar.HOUR, hourVal);
		disablePartialElements();
		startSelected = true;
		cancelSelected = false;
		// The guard stops a second call, such as a restore in initializeElements followed by one
		// in onResume, from scheduling a second tick task.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new UpdateTimeTask(), 0, 1000);
		}
		// A whole number of hours is stored and alarmed one second short: 1:00:00 becomes 0:59:59.
		if (minuteVal == 0 && hourVal != 0 && secondVal == 0) {
			minuteVal = 59;
			hourVal--;
			secondVal = 59;
		}
		dbHelper.insertTimerData(hourVal + ":" + minuteVal + ":" + secondVal + ","
				+ currDate, 0);
		TimerVoiceService.startTimer();
		setTimerAlarm();
	}

	/**
	 * The alarm time is now plus the duration less one second, so 0:01:30 fires in 89 seconds. The
	 * request code and intent match those in cancelTimerAlarm so that cancel finds this alarm, and
	 * setting the same PendingIntent again replaces an earlier alarm.
	 */
	private void setTimerAlarm() {
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra(IConstants.ALARM_TYPE, IConstants.TIMER_ALARM);
		intent.putExtra(IConstants.ALARM_ID, 0);
		PendingIntent sender = PendingIntent.getBroadcast(this,
				IConstants.TIMER_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, secondVal - 1);
		cal.add(Calendar.MINUTE, minuteVal);
		cal.add(Calendar.HOUR, hourVal);
		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
		// The extra wake-up alarms get the same end time.
		ExtraWakeUpUtil.setExtraAdditionalWakeupAlarms(cal.getTimeInMillis(), this,
				alarmManager);
	}

	/**
	 * Builds a PendingIntent equal to the one in setTimerAlarm. Matching uses the request code and
	 * the intent, not its extras.
	 */
	private void cancelTimerAlarm() {
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra(IConstants.ALARM_TYPE, IConstants.TIMER_ALARM);
		intent.putExtra(IConstants.ALARM_ID, 0);
		PendingIntent sender = PendingIntent.getBroadcast(this,
				IConstants.TIMER_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(sender);
	}

	/**
	 * Stops ticking, the voice service and the end alarm, but keeps the record. The pause branch
	 * of onClick then overwrites the record with the shown time and state 1.
	 */
	private void pauseTimer() {
		startImg.setBackgroundResource(R.drawable.timer_start);
		startSelected = false;
		pauseSelected = true;
		cancelSelected = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		TimerVoiceService.stopTimer();
		cancelTimerAlarm();
	}

	/**
	 * Full reset: cancels the alarm and deletes the record, then zeroes the display, the counters
	 * and the duration and resets the voice service.
	 */
	private void resetTimer() {
		cancelTimerAlarm();
		startImg.setBackgroundResource(R.drawable.timer_start);
		dbHelper.deleteTimerAlarm();
		hourText.setText("00");
		minuteText.setText("00");
		secondText.setText("00");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		hourVal = 0;
		minuteVal = 0;
		secondVal = 0;
		startSelected = false;
		cancelSelected = true;
		sethour = 0;
		setmin = 0;
		setSeconds = 0;
		TimerVoiceService.resetTimer();
		enableAll();
	}

	/**
	 * Clears the count and flags and deletes the stored record, so a later restore finds nothing.
	 * It does not touch the display or the alarm.
	 */
	private void resetValues() {
		startSelected = false;
		cancelSelected = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		stopService(timerService);
		dbHelper.deleteTimerAlarm();
		hourVal = 0;
		minuteVal = 0;
		secondVal = 0;
	}

	/**
	 * Cancel stops the alarm and the count. When the alarm opened the screen, it also stops any
	 * playing sound and closes the screen.
	 */
	private void cancelTimer() {
		cancelTimerAlarm();
		resetValues();
		if (isAlarmStarted) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			this.finish();
		}
	}

	/**
	 * Zero-pads each field to two digits, so 5 shows as 05.
	 */
	private void updateUI() {
		if (minuteVal < 10) {
			minuteText.setText("0" + minuteVal);
		} else {
			minuteText.setText(minuteVal + "");

		}
		if (secondVal < 10) {
			secondText.setText("0" + secondVal);
		} else {
			secondText.setText(secondVal + "");

		}
		if (hourVal < 10) {
			hourText.setText("0" + hourVal);
		} else {
			hourText.setText(hourVal + "");

		}
	}

	/**
	 * Runs for every click, main-screen ones included, so the dialog's three fields must always
	 * hold numbers. It re-reads them so that the steppers work from what is shown.
	 */
	private void handleDialogClickEvents(View view) {
		hourVal_dialog = Integer.parseInt(hourText_dialog.getText().toString());
		minuteVal_dialog = Integer.parseInt(minuteText_dialog.getText()
				.toString());
		secondVal_dialog = Integer.parseInt(secondText_dialog.getText().toString());

		if (view == presetLabelEdit) {
			editDialog.show();
		}

		if (view == hourPlusImg_dialog) {
			incHour_dialog();
		} else if (view == hourMinusImg_dialog) {
			decHour_dialog();
		} else if (view == minutePlusImg_dialog) {
			incMinutes_dialog();
		} else if (view == minuteMinusImg_dialog) {
			decMinutes_dialog();
		} else if (view == secondPlusImg_dialog) {
			incSeconds_dialog();
		} else if (view == secondMinusImg_dialog) {
			decSeconds_dialog();
		} else if (view == saveBtn_dialog) {
			if (presetLabelRelative_dialog.getVisibility() == View.VISIBLE
					&& presetLabelEdit.getText().toString().trim().length() == 0) {
				Toast.makeText(getApplicationContext(), "Please enter Preset Label.",
						Toast.LENGTH_LONG).show();
				return;
			}
			presetSetterDialog.dismiss();
			saveTimerPreset();
		} else if (view == cancelBtn_dialog) {
			presetSetterDialog.dismiss();
		}

		if (hourVal_dialog < 10) {
			hourText_dialog.setText("0" + hourVal_dialog);
		} else {
			hourText_dialog.setText("" + hourVal_dialog);
		}
		if (minuteVal_dialog < 10) {
			minuteText_dialog.setText("0" + minuteVal_dialog);
		} else {
			minuteText_dialog.setText("" + minuteVal_dialog);

		}
		if (secondVal_dialog < 10) {
			secondText_dialog.setText("0" + secondVal_dialog);
		} else {
			secondText_dialog.setText("" + secondVal_dialog);

		}
	}

	/**
	 * Syncs the countdown fields from the main display on every click.
	 */
	private void handleTimerClickEvents(View view) {
		// Handle events of setting timer here

		hourVal = Integer.parseInt(hourText.getText().toString());
		minuteVal = Integer.parseInt(minuteText.getText().toString());
		secondVal = Integer.parseInt(secondText.getText().toString());

	}

	/**
	 * The order of branches matters. Cancel and start are checked against the flags first, so the
	 * same start button pauses while counting and starts when stopped or paused.
	 */
	public void onClick(View view) {
		handleDialogClickEvents(view);
		handleTimerClickEvents(view);

		if ((view == cancelImg) && (startSelected)) {
			this.cancelButtonBar.setVisibility(View.GONE);
			this.buttonBar.setVisibility(View.VISIBLE);
			cancelTimer();
		} else if ((view == cancelImg) && (isAlarmStarted)) {
			cancelTimer();
		} else if ((view == startImg) && (startSelected)) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			String currDate = dateFormat.format(new Date());
			// A pause stores the shown time as the new duration, with state 1 and the current
			// time.
			pauseTimer();
			dbHelper.insertTimerData(getTimerValue() + "," + currDate, 1);
		} else if ((view == startImg) && (cancelSelected || pauseSelected)) {
			setTimerValues();
			// A zero duration does nothing.
			if (sethour != 0 || setmin != 0 || setSeconds != 0) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				String currDate = dateFormat.format(new Date());
				startImg.setBackgroundResource(R.drawable.timer_stop);
				buttonBar.setVisibility(View.VISIBLE);
				cancelButtonBar.setVisibility(View.GONE);
				dbHelper.insertTimerData(getTimerValue() + "," + currDate, 0);
				startTimer();
			}
		} else if (view == resetImg) {
			resetTimer();
		} else if (view == plusImg) {
			// With the label row shown, saving also adds a preset.
			presetLabelRelative_dialog.setVisibility(View.VISIBLE);
			presetSetterDialog.show();
		} else if (view == topDisplay) {
			if (!startSelected) {
				// With the label row hidden, saving only sets the display; taps are ignored while
				// counting.
				presetLabelRelative_dialog.setVisibility(View.INVISIBLE);
				presetSetterDialog.show();
			}
		} else if (view == voicePrompImg) {
			int value = appSettings.getVoicePromptIndex();
			// Toggling works only when the voice prompt setting index is not 0.
			if (value != 0) {
				isVoicePrompt = !isVoicePrompt;
				appSettings.setVoicePrompt(isVoicePrompt);
				appSettings.save();
				if (isVoicePrompt) {
					voicePrompImg.setImageResource(R.drawable.sound_on);
				} else {
					voicePrompImg.setImageResource(R.drawable.sound_off);
				}
			}
		} else if (view == settingsImg) {
			Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
			startActivity(settingsIntent);
		}
	}

	/**
	 * Runs on the java.util.Timer thread once a second and counts down with borrow: 1:00:00
	 * becomes 0:59:59. At 0:00:00 it cancels the timer, which stops further ticks. Views may only
	 * be touched on the UI thread, so the display update is posted through runOnUiThread. The
	 * screen then goes back to idle, as after the alarm's cancel; the end alarm stays due.
	 */
	private class UpdateTimeTask extends TimerTask {
		public void run() {
			if (hourVal == 0 && minuteVal == 0 && secondVal == 0) {
				timer.cancel();
				runOnUiThread(endRunnable);
			} else if (secondVal > 0) {
				secondVal--;
			} else {
				secondVal = 59;
				if (minuteVal > 0) {
					minuteVal--;
				} else {
					minuteVal = 59;
					// Reached only with hours above 0, because 0:00:00 is handled first.
					if (hourVal > 0) {
						hourVal--;
					}
				}
			}
			// On the last tick this is posted after endRunnable, so the display shows 00:00:00
			// after the reset.
			runOnUiThread(uiRunnable);
		}
	}

	/**
	 * While counting, the add-preset button does nothing. The display stays clickable, but onClick
	 * ignores it while startSelected is true.
	 */
	private void disablePartialElements() {
		plusImg.setClickable(false);
	}

	/**
	 * Reads the dialog's values. With the label row shown, it stores a preset as zero-padded
	 * HH:MM:SS (1, 5, 0 gives 01:05:00) and reloads the list. In both cases the time goes to the
	 * main display and to the voice service.
	 */
	private void saveTimerPreset() {
		int hour = Integer.parseInt(hourText_dialog.getText().toString());
		int minute = Integer.parseInt(minuteText_dialog.getText().toString());
		int seconds = Integer.parseInt(secondText_dialog.getText().toString());
		if (presetLabelRelative_dialog.getVisibility() == View.VISIBLE) {
			String label = presetLabelEdit.getText().toString();
			String value = (hour < 10 ? "0" + hour : hour + "") + ":"
					+ (minute < 10 ? "0" + minute : minute + "") + ":"
					+ (seconds < 10 ? "0" + seconds : seconds + "");
			dbHelper.insertTimerPresetData(value, label);
			loadPresets();
		}
		if (hour < 10) {
			hourText.setText("0" + hour);
		} else {
			hourText.setText(hour + "");
		}
		if (minute < 10) {
			minuteText.setText("0" + minute);
		} else {
			minuteText.setText(minute + "");
		}
		if (seconds < 10) {
			secondText.setText("0" + seconds);
		} else {
			secondText.setText(seconds + "");
		}
		iniTimerVoiceService(hour, minute, seconds);
	}

	/**
	 * Passes the duration through the static fields of TimerVoiceService and clears
	 * voicePromptSeconds.
	 */
	private void iniTimerVoiceService(int hour, int minute, int second) {
		TimerVoiceService.voicePromptSeconds = null;
		TimerVoiceService.hourVal = hour;
		TimerVoiceService.minuteVal = minute;
		TimerVoiceService.secondVal = second;
		TimerVoiceService.miliSecondVal = 0;
	}

	/**
	 * Zero-pads each shown field, so 5 becomes 05; values of 10 or more stay as shown.
	 */
	private String getTimerValue() {
		String hour = hourText.getText().toString();
		String min = minuteText.getText().toString();
		String second = secondText.getText().toString();
		if (Integer.parseInt(hour) < 10) {
			hour = "0" + Integer.parseInt(hour);
		}
		if (Integer.parseInt(min) < 10) {
			min = "0" + Integer.parseInt(min);
		}
		if (Integer.parseInt(second) < 10) {
			second = "0" + Integer.parseInt(second);
		}
		return hour + ":" + min + ":" + second;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			System.gc();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the task to the background, and the event is still passed on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows preset rows from the list passed to the constructor; that same list is what returnRes
	 * clears and refills.
	 */
	private class PresetsAdapter extends ArrayAdapter<String> {

		private ArrayList<String> items;

		public PresetsAdapter(Context context, int textViewResourceId,
				ArrayList<String> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses a recycled row when one is given.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.timer_preset_row, null);
			}
			String data = items.get(position);
			if (data != null) {
				TextView presetVal = (TextView) v.findViewById(R.id.presetIndexVal);
				TextView durationVal = (TextView) v.findViewById(R.id.durationIndexVal);
				ImageView delVal = (ImageView) v.findViewById(R.id.deletePresetImg);
				// Each row is "id,HH:MM:SS,label", and the label may hold commas. The id goes into
				// the delete icon's tag.
				String vals[] = data.split(",", 3);
				if (vals.length == 3) {
					presetVal.setText(vals[2]);
					durationVal.setText(vals[1]);
					delVal.setTag(vals[0]);
				}
				delVal.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Presets can be deleted only while the timer is not counting. Deleting
						// asks for confirmation first, then reloads the list.
						if (!startSelected) {
							final int presetId = Integer.parseInt(v.getTag().toString());
							new AlertDialog.Builder(v.getContext())
									.setMessage("Are you sure you want to delete this preset?")
									.setCancelable(false)
									.setPositiveButton("Yes",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dbHelper.deleteTimerPreset(presetId);
													loadPresets();
												}
											}).setNegativeButton("No", null).show();
						}
					}
				});
			}
			return v;
		}
	}

	/**
	 * Runs on the UI thread after each load: it empties the adapter and adds every element of
	 * m_elements. This needs m_elements not to be the adapter's own list; getPresets reassigns it
	 * before posting this.
	 */
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			m_adapter.clear();
			if (m_elements != null && m_elements.size() > 0) {
				m_adapter.notifyDataSetChanged();
				for (int i = 0; i < m_elements.size(); i++)
					m_adapter.add(m_elements.get(i));
			}
			m_adapter.notifyDataSetChanged();
		}
	};

	private Runnable viewElements;

	/**
	 * Each call starts a new thread that reads the presets and posts returnRes. Exceptions on that
	 * thread are dropped, which leaves the shown list unchanged.
	 */
	private void loadPresets() {
		// Load the presets on a background thread
		if (this.viewElements == null) {
			this.viewElements = new Runnable() {
				@Override
				public void run() {
					try {
						getElements();
					} catch (final Exception e) {
					}
				}
			};
		}
		Thread thread = new Thread(viewElements);
		thread.start();
	}

	private void getElements() throws Exception {
		getPresets();
	}

	private void getPresets() throws ParseException {
		final List<String> presets = this.dbHelper.getAllTimerPresets();
		// The cast needs getAllTimerPresets to return an ArrayList.
		m_elements = (ArrayList<String>) presets;
		runOnUiThread(returnRes);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Picking a preset while idle puts its HH:MM:SS, the middle field of id,HH:MM:SS,label, on
		// the display and into the voice service. Start then uses it, unless a stored record
		// exists.
		if (!startSelected) {
			String time = (String) getListAdapter().getItem(position);
			time = time.split(",")[1];
			String[] item = time.split(":");
			hourText.setText(item[0]);
			minuteText.setText(item[1]);
			secondText.setText(item[2]);
			iniTimerVoiceService(Integer.parseInt(item[0]), Integer.parseInt(item[1]),
					Integer.parseInt(item[2]));
		}
	}
}
