/*
 * Shows a countdown timer that either runs normally or, when launched with the alarm action extra,
 * acts as the ringing screen for a finished countdown. The run is kept in DBHelper as a record of
 * the set duration, the time it was last started or paused, and a state, so a later launch can
 * work out the remaining time from the clock and then resume or pause. Counting runs on a
 * java.util.Timer whose task decrements the shared hourVal, minuteVal and secondVal once a second
 * and posts updateUI to the UI thread, while TimerService is started and stopped alongside it. In
 * alarm mode the screen vibrates, loops the chosen sound at maximum music volume and pauses the
 * sound during phone calls. On cancel it restores the volume, removes the notification and closes.
 * A dialog edits and stores labelled presets.
 */
package com.aldalio.stopwatch.adfree;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldalio.stopwatch.adfree.db.DBHelper;
import com.aldalio.stopwatch.adfree.pojo.AlarmGeneralSettingsData;
import com.aldalio.stopwatch.adfree.services.AlarmReceiver;
import com.aldalio.stopwatch.adfree.services.TimerService;
import com.aldalio.stopwatch.adfree.utils.IConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CancelTimerScreen extends Activity implements View.OnClickListener{
	private TextView hourText,minuteText,secondText, miliSecondText;
	private TextView hourText_dialog,minuteText_dialog,secondText_dialog;
	private TextView sep0TextVal, sep1TextVal, sep2TextVal;
	private ImageView startImg, resetImg, plusImg,cancelImg;
	private ImageView hourPlusImg_dialog, hourMinusImg_dialog, minutePlusImg_dialog, minuteMinusImg_dialog, secondPlusImg_dialog, secondMinusImg_dialog;
	private ImageView saveBtn_dialog, cancelBtn_dialog;
	private DBHelper dbHelper=null;
	private Dialog presetSetterDialog=null;
	private EditText presetLabelEdit;
	private LinearLayout buttonBar;
	/**
	 * Live countdown values. The timer thread decrements them, updateUI shows them, and each click
	 * first re-reads them from the display.
	 */
	private int hourVal=0, minuteVal=0, secondVal=0;
	private int hourVal_dialog=0, minuteVal_dialog=0, secondVal_dialog=0;
	private Timer timer=null;
	private LinearLayout cancelButtonBar;
	private Intent timerService=null;
	/**
	 * Flags that pick the onClick branch: startSelected while counting, cancelSelected at launch
	 * and after cancel or reset, and pauseSelected once pauseTimer has run.
	 */
	private boolean startSelected=false,cancelSelected=true,pauseSelected=false;
	/**
	 * Duration for the next start, which startTimer copies into the live values.
	 */
	private int sethour=0,setmin=0,setSeconds=0;
	/**
	 * Set from the launch intent. It switches the screen into ringing mode, skips restoring a
	 * stored run and blocks the back key.
	 */
	private boolean isAlarmStarted = false;
	private MediaPlayer mediaPlayer=null;
	private AlarmGeneralSettingsData settings=null;
	private AudioManager audioManager = null;
	private Vibrator vibrator = null;
	final Handler mHandler = new Handler();
	private PowerManager.WakeLock wakeLock;
	/**
	 * Music volume read before the alarm raises it, and written back by cancelTimer.
	 */
	private int currentMediaVolume = 0;
	private boolean isCallActive = false;
	private TelephonyManager mTelephonyManager = null;
	private AppSettings appSettings;
	
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener()
	{
		public void onCallStateChanged(int state, String incomingNumber)
		{

			if(mTelephonyManager != null){
				// Any state other than idle, so both ringing and an ongoing call, counts as
				// active.
				if (state != TelephonyManager.CALL_STATE_IDLE){
					isCallActive=true;
					setInCallBehavoiur();

				}else{
					Log.i("message", "set call active false");
					isCallActive = false;
					setInCallBehavoiur();
				}
			}
		}
	};
	
	/**
	 * Pauses the alarm sound while a call is active and restarts it when the line goes idle. With
	 * no player, as outside alarm mode or after cancelTimer has released it, nothing happens.
	 */
	private void setInCallBehavoiur()
	{
		if (isCallActive)
		{
			if (mediaPlayer != null)
			{
				if (mediaPlayer.isPlaying())
				{
					mediaPlayer.pause();
				}
			}
		}
		else
		{
			if (mediaPlayer != null)
			{
				if (!mediaPlayer.isPlaying())
				{
					mediaPlayer.start();
				}
			}
		}
	}
	
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer);

		mTelephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
		// The listener registered here is removed in onDestroy.
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		// These window flags let the screen appear over the keyguard, switch the display on and
		// keep it on.
		setFlags();
		onConfigurationChanged(null);
		// dbHelper has to exist before initializeElements, which reads the settings and the stored
		// run through it.
		dbHelper=new DBHelper(this);
		// The alarm extra is checked before initializeElements, because that call restores a
		// stored run only when isAlarmStarted is false.
		if(getIntent().getExtras()!=null){
			if(getIntent().getExtras().getString(IConstants.ALARM_ACTION)!=null){
				isAlarmStarted=true;
			}
		}

		// Sets up the vibrator, views, service intent and wake lock that detectAlarm then uses.
		initializeElements();
		// Any exception from detectAlarm stops its remaining steps at that point and is swallowed,
		// so the activity still opens.
		try{
			detectAlarm();      	
		}catch(Exception problem){

		}
	}
	
	private void setFlags()
	{
		final Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The wake lock is built in initializeElements. Each resume acquires it once and the
		// matching onPause releases it.
		wakeLock.acquire();		
	}

	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onBackPressed()
	{
		// While the alarm rings, back does nothing and the cancel button is what stops the sound
		// and finishes.
		if (!isAlarmStarted)
		{
			finish();
		}
	}

	/**
	 * Runs on every launch. Vibration, the alarm layout, sound and record removal only happen when
	 * the launch carries the alarm action.
	 */
	private void detectAlarm() throws Exception
	{
		// AppSettings is created once and then reused.
		if (this.appSettings == null)
		{
			this.appSettings = new AppSettings(getApplicationContext());
		}

		if (isAlarmStarted && this.appSettings.isVibrateOn())
		{
			// The pattern waits 0 ms, vibrates for 2000 ms and rests for 3000 ms. Repeat index 0
			// loops it until cancelTimer calls vibrator.cancel().
			long[] pattern = {0, 2000, 3000};
			this.vibrator.vibrate(pattern, 0);
		}

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		if(isAlarmStarted){
			// Stops the countdown service, swaps the normal button bar for the cancel bar and
			// makes the preset button unclickable.
			stopService(timerService);
			startImg.setVisibility(View.GONE);
			resetImg.setVisibility(View.GONE);
			cancelImg.setVisibility(View.VISIBLE);
			buttonBar.setVisibility(View.GONE);
			cancelButtonBar.setVisibility(View.VISIBLE);
			disableAll();
			// The current music volume is saved before it may be raised to the maximum, so
			// cancelTimer can restore it.
			this.currentMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (!appSettings.isNoAlarmSound())
			{
				// setAlarmSound has to assign mediaPlayer before it is looped and started here.
				setAlarmSound();
				mediaPlayer.setLooping(true);

				// Hardware volume keys would target the music stream, though onKeyDown and onKeyUp
				// consume them.
				this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				audioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC,
						audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
						0);

				mediaPlayer.start();
			}

			// Removing the stored run means a later normal launch starts at zero instead of
			// restoring the run.
			dbHelper.deleteTimerAlarm();
		}

	}
	
	private void setAlarmSound() throws Exception
	{
		// Type 1 plays a ringtone from a file path. An empty or missing path, or a file that can't
		// be played, falls back to the built-in alarm clock sound.
		if (appSettings.getAlarmTypeIndex() == 1)
		{
			String ringTone = appSettings.getRingtonePath();
			if (ringTone != null)
			{
				if (ringTone.contains("/mnt"))
				{
					// Every "/mnt" occurrence is removed, so "/mnt/sdcard/a.mp3" becomes
					// "/sdcard/a.mp3".
					ringTone = ringTone.replace("/mnt", "").trim();
				}
			}
			if (ringTone != null && !ringTone.isEmpty())
			{

				mediaPlayer = new MediaPlayer();
				try
				{
					mediaPlayer.setDataSource(ringTone);
					mediaPlayer.prepare();
				}
				catch (Exception e)
				{
					// The failed player is released before the bundled sound replaces it.
					mediaPlayer.release();
					mediaPlayer = MediaPlayer.create(this, R.raw.traditional_alarm_clock);
				}
			}
			else
			{
				mediaPlayer = MediaPlayer.create(this, R.raw.traditional_alarm_clock);
			}
		}
		else
		{
			// Any other type picks a bundled sound by name, compared case-insensitively with
			// entries 2, 3 and 4 of the name list. Every other name gets the traditional alarm
			// clock.
			String selectedRingTone = appSettings.getAlarmSoundName();
			if (selectedRingTone
					.equalsIgnoreCase(appSettings.getAlarmSoundNameList()[2]
							.toString()))
			{
				mediaPlayer = MediaPlayer.create(this,
						R.raw.bavarian_mountains);
			}
			else if (selectedRingTone
					.equalsIgnoreCase(appSettings.getAlarmSoundNameList()[3]
							.toString()))
			{
				mediaPlayer = MediaPlayer.create(this, R.raw.beeper_town);
			}
			else if (selectedRingTone
					.equalsIgnoreCase(appSettings.getAlarmSoundNameList()[4]
							.toString()))
			{
				mediaPlayer = MediaPlayer.create(this, R.raw.ding_a_ling);
			}
			else
			{
				mediaPlayer = MediaPlayer.create(this,
						R.raw.traditional_alarm_clock);
			}
		}
	}

	private void initializeElements(){
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);		
		// General settings supply the brightness percentage used below.
		settings=dbHelper.getGeneralSettings();
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,"DoNotDimScreen");

		hourText=(TextView)findViewById(R.id.hourTextVal);
		minuteText=(TextView)findViewById(R.id.minuteTextVal);
		secondText=(TextView)findViewById(R.id.secondTextVal);
		miliSecondText=(TextView)findViewById(R.id.milisecondTextVal);

		sep0TextVal=(TextView)findViewById(R.id.sep0TextVal);
		sep1TextVal=(TextView)findViewById(R.id.sep1TextVal);
		sep2TextVal=(TextView)findViewById(R.id.sep2TextVal);

		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/digital-7 (italic).ttf");
		sep0TextVal.setTypeface(tf);
		sep1TextVal.setTypeface(tf);
		sep2TextVal.setTypeface(tf);
		hourText.setTypeface(tf);
		minuteText.setTypeface(tf);
		secondText.setTypeface(tf);
		miliSecondText.setTypeface(tf);

		startImg=(ImageView)findViewById(R.id.starttimerBtn);
		resetImg=(ImageView)findViewById(R.id.resetTimerBtn);
		cancelImg=(ImageView)findViewById(R.id.canceltimerBtn);
		buttonBar=(LinearLayout)findViewById(R.id.buttonBar);
		cancelButtonBar=(LinearLayout)findViewById(R.id.cancelButtonBar);
		startImg.setOnClickListener(this);
		resetImg.setOnClickListener(this);
		cancelImg.setClickable(true);
		cancelImg.setFocusable(true);
		cancelImg.setOnClickListener(this);
		plusImg=(ImageView)findViewById(R.id.plusImg);


		plusImg.setOnClickListener(this);

		// A Timer exists from the start, so pauseTimer can cancel one even when called during
		// restore, before any start.
		timer =new Timer();
		timerService=new Intent(this,TimerService.class);


		initializePresetSetterDialog();
		// Brightness is stored as a percentage, so 75 becomes 0.75 for the window.
		setBrightnessLevel(((float)settings.getBrightnessLevel())/100);
		// Only a normal launch restores a stored run. A ParseException from the restore is
		// ignored.
		if(!isAlarmStarted){
			try{
				startPrevioslyStopped();
			}catch(ParseException parseEx){

			}
		}
	}
	
	/**
	 * Sets this window's brightness override as a fraction, where 1 is full. Any exception leaves
	 * the earlier value in place.
	 */
	private void setBrightnessLevel(float brightness) 
	{
		try
		{
			WindowManager.LayoutParams lp = getWindow().getAttributes();      
			lp.screenBrightness = brightness;                       
			getWindow().setAttributes(lp);
		}
		catch (Exception e)
		{
		}
	}
	
	private void startPrevioslyStopped() throws ParseException
	{
		// With no stored record the display starts at zero and the button shows start.
		if(this.getPreviousValues()==null){
			minuteVal=0;
			secondVal=0;
			hourVal=0;
			startImg.setBackgroundResource(R.drawable.timer_start);
		}
		else
		{
			Calendar calendar=Calendar.getInstance();
			// The record reads "h:m:s,MM/dd/yyyy HH:mm:ss". The time after the space in the second
			// field is the clock time the run was last started or paused.
			String timerTime=dbHelper.getTimerAlarm().split(",")[1];

			int hour=Integer.parseInt(timerTime.split(" ")[1].split(":")[0]);
			int min=Integer.parseInt(timerTime.split(" ")[1].split(":")[1]);
			int secs=Integer.parseInt(timerTime.split(" ")[1].split(":")[2]);
			String[] values=this.getPreviousValues().split(":");
			hourVal=Integer.parseInt(values[0]);
			minuteVal=Integer.parseInt(values[1]);
			secondVal=Integer.parseInt(values[2]);

			int hourOfDay=calendar.get(Calendar.HOUR_OF_DAY);
			int minuteOfDay=calendar.get(Calendar.MINUTE);
			int secondOfMinute=calendar.get(Calendar.SECOND);

			// Elapsed time since then, as time of day. For example, a run started at 9:55:00 and
			// read at 10:01:30 gives "0:6:30".
			String diff=this.getDifference(hourOfDay, hour, minuteOfDay, min, secondOfMinute, secs);

			int gotHour=Integer.parseInt(diff.split(":")[0]);
			int gotMinutes=Integer.parseInt(diff.split(":")[1]);
			int gotSeconds=Integer.parseInt(diff.split(":")[2]);

			// Remaining time is the stored duration minus the elapsed time. For example, 0:10:0
			// minus 0:6:30 gives 3 minutes 30 seconds.
			String remaining=this.getDifference(hourVal, gotHour, minuteVal, gotMinutes, secondVal, gotSeconds);
			sethour=Integer.parseInt(remaining.split(":")[0]);
			setmin=Integer.parseInt(remaining.split(":")[1]);
			setSeconds=Integer.parseInt(remaining.split(":")[2]);

			// A run that ran out meanwhile stays stopped, where the subtraction would wrap to
			// nearly a day.
			if(!(sethour==0&&setmin==0&&setSeconds==0)
					&& gotHour*3600+gotMinutes*60+gotSeconds<hourVal*3600+minuteVal*60+secondVal)
			{
				// State 0 means the run was counting, so it resumes from the remaining time.
				// Otherwise it is shown paused with the values stored at pause.
				if(dbHelper.getTimerState()==0){
					startImg.setBackgroundResource(R.drawable.timer_stop);
					startTimer();
				}
				else
				{
					pauseTimer();
				}

			}
		}

		// Shows either the zeros or the restored values.
		updateUI();
	}
	
	private void cancelNotification(int notifID) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notifID);
	}
	
	/*Method to get Difference between two times of day*/
	public String getDifference(int hour2,int hour1,int min2,int min1,int sec2,int sec1)
	{
		// Returns time2 minus time1 on a 24-hour clock with borrowing, as unpadded "h:m:s". For
		// example, 10:05:03 minus 9:59:58 gives "0:5:5", and 0:00:10 minus 23:59:50 wraps to
		// "0:0:20".
		int diffSec;
		if(sec2<sec1){
			diffSec=sec2+60-sec1;
			if(min2==0){
				min2=-1; // the minute step below then borrows an hour
			}
			else{
				min2=min2-1;
			}
		}
		else{
			diffSec=sec2-sec1;
		}

		 
		int diffMin;
		if(min2<min1){
			diffMin=min2+60-min1;
			if(hour2==0){
				// Borrowing at hour 0 moves to hour 23 of the day before.
				hour2=23;
			}
			else
			{
				hour2=hour2-1;
			}
		}
		else{
			diffMin=min2-min1;
		}


		int diffHour;
		if(hour2<hour1){
			// A negative hour difference wraps by adding 24.
			diffHour=hour2+24-hour1;
		}
		else{
			diffHour=hour2-hour1;
		}

		return diffHour+":"+diffMin+":"+diffSec;
	}

	private void disableAll()
	{
		// Only the preset button is affected, so the dialog can't be opened while the alarm rings.
		plusImg.setClickable(false);
	}

	private void enableAll()
	{
		plusImg.setClickable(true);
	}

	/*Method to initialize Timer Preset Setter Dialog*/
	private void initializePresetSetterDialog(){
		// The dialog is built once and shown again each time plusImg is clicked.
		presetSetterDialog=new Dialog(this);
		presetSetterDialog.setTitle("Set Preset Time");
		presetSetterDialog.setContentView(R.layout.time_picker);
		presetLabelEdit=(EditText)findViewById(R.id.presetLabelValText);
		hourText_dialog=(TextView)presetSetterDialog.findViewById(R.id.hourTextVal_dialog);
		minuteText_dialog=(TextView)presetSetterDialog.findViewById(R.id.minuteTextVal_dialog);
		secondText_dialog=(TextView)presetSetterDialog.findViewById(R.id.secondTextVal_dialog);

		hourPlusImg_dialog=(ImageView)presetSetterDialog.findViewById(R.id.hourPlusImg_dialog);
		hourMinusImg_dialog=(ImageView)presetSetterDialog.findViewById(R.id.hourMinusImg_dialog);
		minutePlusImg_dialog=(ImageView)presetSetterDialog.findViewById(R.id.minutePlusImg_dialog);
		minuteMinusImg_dialog=(ImageView)presetSetterDialog.findViewById(R.id.minuteMinusImg_dialog);
		secondPlusImg_dialog=(ImageView)presetSetterDialog.findViewById(R.id.secondPlusImg_dialog);
		secondMinusImg_dialog=(ImageView)presetSetterDialog.findViewById(R.id.secondMinusImg_dialog);
		saveBtn_dialog=(ImageView)presetSetterDialog.findViewById(R.id.saveBtn);
		cancelBtn_dialog=(ImageView)presetSetterDialog.findViewById(R.id.cancelBtn);

		saveBtn_dialog.setOnClickListener(this);
		cancelBtn_dialog.setOnClickListener(this);
		hourPlusImg_dialog.setOnClickListener(this);
		hourMinusImg_dialog.setOnClickListener(this);
		minutePlusImg_dialog.setOnClickListener(this);
		minuteMinusImg_dialog.setOnClickListener(this);
		secondPlusImg_dialog.setOnClickListener(this);
		secondMinusImg_dialog.setOnClickListener(this);
	}


	//set previous timer values
	private void setTimerValues(){
		// A stored record overrides the display, so a paused run restarts from the values saved at
		// pause.
		if(this.getPreviousValues()!=null){
			String[] timerVals=this.getPreviousValues().split(":");
			hourText.setText(timerVals[0]);
			minuteText.setText(timerVals[1]);
			secondText.setText(timerVals[2]);
		}
		// The start duration always comes from what the display shows after that step.
		sethour=Integer.parseInt(hourText.getText().toString());
		setmin=Integer.parseInt(minuteText.getText().toString());
		setSeconds=Integer.parseInt(secondText.getText().toString());
	}

	//Method to read the stored timer value as hour:minute:second
	private String getPreviousValues(){
		String s;
		// Returns null when nothing is stored. A record starting "1:5:30," yields "1:5:30".
		String time=dbHelper.getTimerAlarm();
		if(time==null){
			s=null;
		}else{
			String[] values=time.split(",");
			String[] timerVals=values[0].split(":");
			s=timerVals[0]+":"+timerVals[1]+":"+timerVals[2];	
		}

		return s;
	}


	private void startTimer()
	{
		hourVal=sethour;
		minuteVal=setmin;
		secondVal=setSeconds;
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		String currDate=dateFormat.format(new Date());
		// Writes the record with state 0 and the current time, which startPrevioslyStopped later
		// subtracts from.
		dbHelper.insertTimerData(hourVal+":"+minuteVal+":"+secondVal+","+currDate, 0);
		Calendar cal=Calendar.getInstance();
		cal.add(Calendar.SECOND, secondVal-1);
		cal.add(Calendar.MINUTE, minuteVal);
		cal.add(Calendar.HOUR,hourVal);
		startSelected=true;
		cancelSelected=false;		
		// A fresh Timer is needed for each start, because a cancelled java.util.Timer can't
		// schedule again.
		timer =new Timer();
		// The first tick runs at once, so 0:0:3 shows 0:0:2 right away, and then one tick follows
		// each second.
		timer.schedule(new UpdateTimeTask(), 0,1000);
		startService(timerService);
	}

	/**
	 * Stops counting and the service. onClick then stores the displayed values with state 1.
	 */
	private void pauseTimer(){
		startImg.setBackgroundResource(R.drawable.timer_start);
		startSelected=false;
		pauseSelected=true;
		cancelSelected=false;
		timer.cancel();
		stopService(timerService);
	}

	private void resetTimer(){
		stopService(timerService);
		startImg.setBackgroundResource(R.drawable.timer_start);
		// Clears the stored run and every counter, and re-enables the preset button.
		dbHelper.deleteTimerAlarm();
		hourText.setText("00");
		minuteText.setText("00");
		secondText.setText("00");
		if(timer!=null)
		{
			timer.cancel();			
		}
		hourVal=0;
		minuteVal=0;
		secondVal=0;
		startSelected=false;
		cancelSelected=true;
		sethour=0;
		setmin=0;
		setSeconds=0;
		enableAll();
	}

	/*Method to Cancel Timer*/
	private void cancelTimer()
	{
		Log.i("Inside cancel Timer", "Inside cancel Timer");
		
		if (vibrator != null)
		{
			vibrator.cancel();
		}
		
		startSelected=false;
		cancelSelected=true;
		if(timer!=null)
		{
			timer.cancel();			
		}
		stopService(timerService);
		// Removing the record keeps a later launch from restoring this run.
		dbHelper.deleteTimerAlarm();
		hourVal=0;
		minuteVal=0;
		secondVal=0;

		// Only the ringing screen releases the player, restores the saved music volume, removes
		// the alarm notification and closes.
		if(isAlarmStarted){
			
			Log.i("Inside mediaplayer", "Inside mediaplayer");
			
			if (mediaPlayer != null)
			{
				mediaPlayer.release();
				mediaPlayer = null;
			}

			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMediaVolume, 0);

			cancelNotification(IConstants.TIMER_ALARM_NOTIFY_ID);
			
			finish();
		}


	}

	/*Method is called from Timertask to update timer*/
	private void updateUI(){
		// Each field is padded to two digits, so 7 shows as "07" and 12 as "12".
		if(minuteVal<10){
			minuteText.setText("0"+minuteVal);
		}
		else{
			minuteText.setText(minuteVal+"");
		}
		if(secondVal<10){
			secondText.setText("0"+secondVal);
		}
		else{
			secondText.setText(secondVal+"");
		}
		if(hourVal<10){
			hourText.setText("0"+hourVal);
		}
		else{
			hourText.setText(hourVal+"");
		}
	}

	private void handleDialogClickEvents(View v){
		// Runs on every click and first re-reads the dialog fields, so clicks on other views just
		// rewrite them unchanged.
		hourVal_dialog=Integer.parseInt(hourText_dialog.getText().toString());
		minuteVal_dialog=Integer.parseInt(minuteText_dialog.getText().toString());
		secondVal_dialog=Integer.parseInt(secondText_dialog.getText().toString());
		// Hour plus at 23 wraps to 0 and hour minus at 0 wraps to 23. Minutes and seconds wrap
		// between 0 and 59 in the same way.
		if(v==hourPlusImg_dialog){
			if(hourVal_dialog<23){
				hourVal_dialog++;
			}
			else{
				hourVal_dialog=0;
			}
		}
		else if(v==hourMinusImg_dialog){
			if(hourVal_dialog>0){
				hourVal_dialog--;
			}
			else{
				hourVal_dialog=23;
			}
		}
		else if(v==minutePlusImg_dialog){
			if(minuteVal_dialog<59){
				minuteVal_dialog++;
			}
			else{
				minuteVal_dialog=0;
			}
		}
		else if(v==minuteMinusImg_dialog){
			if(minuteVal_dialog>0){
				minuteVal_dialog--;
			}
			else{
				minuteVal_dialog=59;
			}
		}
		else if(v==secondPlusImg_dialog){
			if(secondVal_dialog<59){
				secondVal_dialog++;
			}
			else{
				secondVal_dialog=0;
			}
		}
		else if(v==secondMinusImg_dialog){
			if(secondVal_dialog>0){
				secondVal_dialog--;
			}
			else{
				secondVal_dialog=59;
			}
		}
		else if(v==saveBtn_dialog){

			// saveTimerPreset reads the dialog fields, which a save click leaves as they were.
			presetSetterDialog.dismiss();
			saveTimerPreset();
		}
		else if(v==cancelBtn_dialog){
			presetSetterDialog.dismiss();
		}

		// The fields are rewritten padded to two digits after every click.
		if(hourVal_dialog<10){
			hourText_dialog.setText("0"+hourVal_dialog);
		}
		else{
			hourText_dialog.setText(""+hourVal_dialog);	
		}
		if(minuteVal_dialog<10){
			minuteText_dialog.setText("0"+minuteVal_dialog);
		}
		else{
			minuteText_dialog.setText(""+minuteVal_dialog);	
		}
		if(secondVal_dialog<10){
			secondText_dialog.setText("0"+secondVal_dialog);
		}
		else{
			secondText_dialog.setText(""+secondVal_dialog);	
		}
	}

	private void handleTimerClickEvents(View v){
		// Brings the live values into line with the display and re-pads it before onClick picks a
		// branch.
		hourVal=Integer.parseInt(hourText.getText().toString());
		minuteVal=Integer.parseInt(minuteText.getText().toString());
		secondVal=Integer.parseInt(secondText.getText().toString());

		if(hourVal<10){
			hourText.setText("0"+hourVal);
		}
		else{
			hourText.setText(""+hourVal);	
		}
		if(minuteVal<10){
			minuteText.setText("0"+minuteVal);
		}
		else{
			minuteText.setText(""+minuteVal);	
		}
		if(secondVal<10){
			secondText.setText("0"+secondVal);
		}
		else{
			secondText.setText(""+secondVal);	
		}
	}

	public void onClick(View v) {
		// Both handlers run for every click before the branch below is chosen.
		handleDialogClickEvents(v);
		handleTimerClickEvents(v);
		Log.i("Inside click event", "Inside click event");
		
		// Cancelling a normal run swaps the cancel bar back for the main bar.
		if(v.equals(cancelImg) && startSelected){
			
			Log.i("Inside click event", "view == cancelImg && startSelected");
			
			cancelButtonBar.setVisibility(View.GONE);
			buttonBar.setVisibility(View.VISIBLE);
			cancelTimer();
		}else if(v.equals(cancelImg) && isAlarmStarted){
			
			Log.i("Inside click event", "view == cancelImg && isAlarmStarted");
			
			cancelTimer();
		}
		else if(v==startImg && startSelected){
			
			Log.i("Inside click event", "view == startImg && startSelected");
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			String currDate=dateFormat.format(new Date());
			pauseTimer();
			dbHelper.insertTimerData(getTimerValue()+","+currDate,1);
		}
		else if(v==startImg && (cancelSelected || pauseSelected)){
			
			Log.i("Inside click event", "view == startImg && (cancelSelected || pauseSelected");
			
			// The stored record, if any, takes priority over the display as the start duration.
			setTimerValues();
			// A zero duration is ignored.
			if(!(sethour==0&&setmin==0&&setSeconds==0))
			{
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				String currDate=dateFormat.format(new Date());
				startImg.setBackgroundResource(R.drawable.timer_stop);
				buttonBar.setVisibility(View.VISIBLE);
				cancelButtonBar.setVisibility(View.GONE);
				dbHelper.insertTimerData(getTimerValue()+","+currDate,0);
				startTimer();	
			}
		}
		else if(v==resetImg){
			
			resetTimer();
		}
		else if(v==plusImg){
			
			presetSetterDialog.show();
		}
	}

	/*Save Timer Preset Data to database*/
	private void saveTimerPreset()
	{
		// Builds the preset as "1h 5m 30s". Parsing drops the padding, so "05" becomes "5m".
		int hour=Integer.parseInt(hourText_dialog.getText().toString());
		int minute=Integer.parseInt(minuteText_dialog.getText().toString());
		int seconds=Integer.parseInt(secondText_dialog.getText().toString());
		String label=presetLabelEdit.getText().toString();
		String value=hour+"h"+" "+minute+"m"+" "+seconds+"s";
		dbHelper.insertTimerPresetData(value, label);
	}

	/*Method to return Timer values*/
	private String getTimerValue(){
		String hour=hourText.getText().toString();
		String min=minuteText.getText().toString();
		String second=secondText.getText().toString();

		// Pads each part to two digits, so "7" becomes "07" and "12" stays as it is, for the
		// stored record.
		if(Integer.parseInt(hour)<10){
			hour="0"+Integer.parseInt(hour);
		}

		if(Integer.parseInt(min)<10){
			min="0"+Integer.parseInt(min);
		}

		if(Integer.parseInt(second)<10){
			second="0"+Integer.parseInt(second);
		}

		return hour+":"+min+":"+second;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Volume keys are consumed on both down and up, so the volume can't be changed from this
		// screen.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			return true;
		}else{
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/*Timertask for counting the timer down once per second*/
	private class UpdateTimeTask extends TimerTask{
		/**
		 * Runs on the Timer's background thread once a second.
		 */
		public void run() {
			if(hourVal==0 && minuteVal==0 && secondVal==0){
				// At zero the timer stops, and the display stays at 00:00:00.
				timer.cancel();						
			}
			else{
				if(secondVal>0){
					secondVal--;						
				}
				else{
					// Borrowing turns 1:00:00 into 0:59:59 and 0:01:00 into 0:00:59.
					secondVal=59;
					if(minuteVal>0){
						minuteVal--;
					}
					else{
						minuteVal=59;
						if(hourVal>0){
							hourVal--;
						}
					}
				}
			}
			// Views may only be changed on the UI thread, so the display update is posted there.
			runOnUiThread(uiRunnable);
		}
	}

	//Runnable to update UI
	private Runnable uiRunnable = new Runnable(){
		public void run() {
			updateUI();

		}
	};
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops call-state updates, so the listener no longer reaches the player after the screen
		// is gone.
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		if (timer != null)
		{
			timer.cancel();
		}
		// Re-enables the keyguard through the lock kept in AlarmReceiver, then clears that shared
		// field so later screens find null.
		if (AlarmReceiver.keyguardLock != null)
		{
			AlarmReceiver.keyguardLock.reenableKeyguard();
			AlarmReceiver.keyguardLock = null;
		}
		
		try
		{
			// This only asks the runtime for a collection.
			System.gc();
		}
		catch (Exception e)
		{
			
		}
	}
}
