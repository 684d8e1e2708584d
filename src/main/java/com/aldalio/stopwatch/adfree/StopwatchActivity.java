/*
 * Runs a stopwatch screen whose running time lives in static fields of StopWatchService. The
 * activity copies those fields into its own total and lap counters, and a Timer then ticks every
 * 10 ms, advancing them by one hundredth and posting a display refresh to the UI thread. Clicks,
 * volume keys and accelerometer shakes all pass through onClick. A lap request only sets
 * lapInsert; the next tick copies the time into the captured* fields and posts insertLap, which
 * writes to DBHelper, zeroes the lap counters and reloads the list. The list and the statistics
 * panel share one area, and list reloads run getLaps on a background thread before returnRes fills
 * the adapter on the UI thread.
 */
package com.aldalio.stopwatch.adfree;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldalio.stopwatch.adfree.db.DBHelper;
import com.aldalio.stopwatch.adfree.pojo.LapStatistics;
import com.aldalio.stopwatch.adfree.services.StopWatchService;
import com.aldalio.stopwatch.adfree.utils.IConstants;
import com.aldalio.stopwatch.adfree.utils.OrientationsUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StopwatchActivity extends ListActivity implements View.OnClickListener,SensorEventListener {
	
	/**
	 * Lap storage, used by the background list loads, by insertLap and by the statistics queries;
	 * onCreate creates it before initializeElements starts the first load.
	 */
	private DBHelper dbHelper = null;
	private TextView hourText,minuteText,secondText,miliSecondText,sep0TextVal,sep1TextVal,sep2TextVal,totalNumberOfLapsTxt,fatestTxt,slowestTxt,averageTxt;
	private ImageView startImg,lapImg,resetImg,settingsImg,sortImg,sortByImg,statisticsImg,voicePrompImg;
	
	private RelativeLayout lapBoxRelative;
	private LinearLayout statisticsRelative;
	private View tapjoyView;
	
	/**
	 * Only one Timer is kept; startStopWatch, stopStopWatch, resetStopWatch and onDestroy each
	 * cancel the old one before it is dropped or replaced.
	 */
	private Timer timer = null;
	/**
	 * Displayed total time. Each tick copies these from StopWatchService and advances them by one
	 * hundredth; miliSecondVal runs 0 to 99 and then carries into seconds.
	 */
	private int hourVal = 0;
	private int minuteVal = 0;
	private int secondVal = 0;
	private int miliSecondVal = 0;
	
	/**
	 * Time since the last lap, laid out the same way as the total; processLapInsert and
	 * resetStopWatch set it back to zero.
	 */
	private int hourVal_lap = 0;
	private int minuteVal_lap = 0;
	private int secondVal_lap = 0;
	private int miliSecondVal_lap = 0;
	
	private Intent stopWatchService = null;
	
	/**
	 * True while the start image shows the stop picture; it picks the onClick branch and decides
	 * whether insertLap records anything.
	 */
	private boolean startSelected = false;
	/**
	 * Blocks a second reset click until a start click clears it.
	 */
	private boolean resetSelected = false;
	
	private PowerManager.WakeLock wakeLock;
	
	final Handler mHandler = new Handler();
	
	  private SharedPreferences prefs;
	
	/**
	 * Rows as comma strings "index,total,lap", as LapsAdapter.getView splits them; getLaps
	 * replaces the whole list on a background thread.
	 */
	private ArrayList<String> m_elements = null;
	private LapsAdapter m_adapter = null;
	
	private Runnable viewElements;
	
	/**
	 * Saved in AppSettings, passed to DBHelper.getLaps, and used by returnRes to pick the sort
	 * icon.
	 */
	private boolean lapDescOrder = false;
	
	/**
	 * Tells which panel is visible; while it is true, lap changes refresh the statistics instead
	 * of reloading the list.
	 */
	private boolean isStatistics = false;
	private LapStatistics lapStatistics;
	
	private static class ViewHolder {
		LinearLayout rowRelative;
		TextView indexVal;
		TextView totalTimeVal;
		TextView currentTimeVal;
	}
	
	
	/**
	 * Starts at 0 and is toggled between 0 and 1 by the sort-by image, then passed to
	 * DBHelper.getLaps.
	 */
	private int orderBy;
	/**
	 * Time of the last accelerometer sample that was used; -1 makes the first sample pass the 100
	 * ms gate in handleAcceleroMeter.
	 */
	private long lastUpdate = -1;
	private long mLastShake;
	private long currentTime = -1;

	/**
	 * The previous sample's axes, compared with the current ones to measure the shake force; they
	 * start at zero.
	 */
	private float last_x;
	private float last_y;
	private float last_z;
	private float current_x;
	private float current_y;
	private float current_z;
	private float currenForce;
	/**
	 * Static, so every instance shares it; setShakeSensitvity overwrites it, and 2500 stays only
	 * if the saved index is outside 0 to 2.
	 */
	private static int FORCE_THRESHOLD = 2500;
	

	/**
	 * Index positions of the three axes in SensorEvent.values.
	 */
	private final int DATA_X = SensorManager.DATA_X;
	private final int DATA_Y = SensorManager.DATA_Y;
	private final int DATA_Z = SensorManager.DATA_Z;
	
	
	private SensorManager sensorManager;
	private List<Sensor> sensors;
	private Sensor sensor;
	private AudioManager audioManager = null;
	
	private AppSettings appSettings;
	
	/**
	 * A request flag set by onClick and read by UpdateTimeTask, so it is only acted on while the
	 * timer is ticking.
	 */
	private boolean lapInsert = false;
	
	private boolean update_display_ad;
	
	private boolean isVoicePrompt;
	
	
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stopwatch);
        // Called directly so that the portrait lock also applies at first launch, not only on
        // later configuration changes.
        onConfigurationChanged(null);
        
        
        this.dbHelper = new DBHelper(this);
        
        this.initializeElements();
        
        
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Applies the portrait lock again after every configuration change.
    	this.setRequestedOrientation(OrientationsUtil.getPortraitOrientation());
    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Keeps the screen on while the activity is in front; onPause releases the lock, so the
    	// two stay paired.
    	this.wakeLock.acquire();
    	
    	
        
    }
    
    
    @Override
    protected void onPause() {
    	super.onPause();
    		
    	this.wakeLock.release();
    }
    
    
    @Override
    public void onStop() {
    	super.onStop();
    	// Stops shake detection while the screen is hidden; onStart registers the listener again.
    	sensorManager.unregisterListener(this);
    }
    
    
    @Override
    public void onStart() {
    	super.onStart();
    	// handleAcceleroMeter raises this to 400 when it uses a sample.
    	this.DELAY = 100;
    	
    	if (sensor!=null){
			// If registration fails, the error is ignored and shakes simply have no effect.
			try{
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}catch(Exception ex){
			}
			
		}
    	
    }
    
    
    private void initializeElements() {
    	
    	
    	
    	this.sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
    	
    	
		// The first accelerometer is used. With none, sensor stays null and shake handling is off.
		this.sensors =  sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if(this.sensors.size()>0){
			this.sensor = this.sensors.get(0);
		}
    	
    	 if(this.sensor!=null) {
    		try{
    			this.sensorManager.registerListener(this, this.sensor, 
			             SensorManager.SENSOR_DELAY_GAME);
    		}catch(Exception ex) {
    			
    		}
    	   
    	 }
    	
    
    	
    	this.appSettings = new AppSettings(this.getApplicationContext());
    	// Default mode 1 opens the timer screen
    	if(appSettings.getDefaultMode()==1) {
    		startActivity(new Intent(this.getApplicationContext(),TimerActivity.class));
    	}
    	
    	// Must come after appSettings is created, because it reads the saved sensitivity index.
    	this.setShakeSensitvity();
    	
    	
    	this.audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
    
    	// Sets the music stream to the saved volume; flag 0 shows no volume UI.
    	this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.appSettings.getVolume(), 0);
    	
    	
    	this.lapDescOrder = this.appSettings.isLapDescOrder();
    	
    	this.isVoicePrompt = this.appSettings.isVoicePrompt();
    	// The voice prompt choice is handed to the service through its static field.
    	StopWatchService.voicePrompt = this.isVoicePrompt;
    	
    	
    	this.lapBoxRelative = (RelativeLayout) this.findViewById(R.id.lapBoxRelative);
    	this.statisticsRelative = (LinearLayout) this.findViewById(R.id.statisticsRelative);
    	
    	PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
    	 // Created here and acquired in onResume, which always follows onCreate, so the lock
    	 // exists before it is first acquired.
    	 this.wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
        
    	this.startImg = (ImageView) this.findViewById(R.id.stopwatchStartImg);
		this.lapImg = (ImageView) this.findViewById(R.id.stopwatchLapImg);
		this.resetImg = (ImageView) this.findViewById(R.id.stopwatchResetImg);
		this.sortImg = (ImageView) this.findViewById(R.id.sortImg);
		this.sortByImg = (ImageView) this.findViewById(R.id.sortByImg);
		this.statisticsImg = (ImageView) this.findViewById(R.id.statisticsImg);
		this.voicePrompImg = (ImageView) this.findViewById(R.id.voicePrompImg);
		this.settingsImg = (ImageView) this.findViewById(R.id.settingsImg);
		
		
		this.startImg.setOnClickListener(this);
		this.lapImg.setOnClickListener(this);
		this.resetImg.setOnClickListener(this);
		this.sortImg.setOnClickListener(this);
		this.sortByImg.setOnClickListener(this);
		this.statisticsImg.setOnClickListener(this);
		this.voicePrompImg.setOnClickListener(this);
		this.settingsImg.setOnClickListener(this);
		
		
		this.hourText = (TextView) this.findViewById(R.id.hourTextVal);
		this.minuteText = (TextView) this.findViewById(R.id.minuteTextVal);
		this.secondText = (TextView) this.findViewById(R.id.secondTextVal);
		this.miliSecondText = (TextView) this.findViewById(R.id.milisecondTextVal);
		this.sep0TextVal = (TextView) this.findViewById(R.id.sep0TextVal);
		this.sep1TextVal = (TextView) this.findViewById(R.id.sep1TextVal);
		this.sep2TextVal = (TextView) this.findViewById(R.id.sep2TextVal);
		
		
		this.totalNumberOfLapsTxt =  (TextView) this.findViewById(R.id.totalNumberOfLapsTxt);
		this.fatestTxt = (TextView) this.findViewById(R.id.fatestTxt);
		this.slowestTxt = (TextView) this.findViewById(R.id.slowestTxt);
		this.averageTxt = (TextView) this.findViewById(R.id.averageTxt);
		
		
		
		
		// The same font is set on the digits and the separators, so they match.
		Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/digital-7 (italic).ttf");
		this.sep0TextVal.setTypeface(tf);
		this.sep1TextVal.setTypeface(tf);
		this.sep2TextVal.setTypeface(tf);
		
		this.hourText.setTypeface(tf);
		this.minuteText.setTypeface(tf);
		this.secondText.setTypeface(tf);
		this.miliSecondText.setTypeface(tf);
		
		
		this.m_elements = new ArrayList<String>();
		// The adapter keeps its own items. getLaps later replaces m_elements, and returnRes copies
		// the new rows into the adapter.
		this.m_adapter = new LapsAdapter(this,R.layout.laprow, m_elements);
		this.setListAdapter(this.m_adapter);
    	
    	// Shared list-reload task. Each reload starts a new thread with it, and any exception is
    	// swallowed, so a failed load leaves the list as it was.
    	this.viewElements = new Runnable(){
    		public void run() {
    			try{
    				getElements();
    			}catch (Exception e) {
    				
    			}
    					
    		}
    	};
    	Thread thread =  new Thread(null, viewElements, "MagentoBackground");
    	thread.start();
		
		
		// The Intent is kept for startService and stopService. startPrevioslyStopped then restores
		// the service's static time, so reopening the screen shows the time that kept running.
		this.stopWatchService = new Intent(this, StopWatchService.class);
		this.startPrevioslyStopped();
		
		if(!this.isVoicePrompt) {
			this.voicePrompImg.setImageResource(R.drawable.sound_off);
		}
		
		
		// Runs last, after the views and settings are ready; it shows the first-run dialog at most
		// once.
		this.openDialog();
	}
	
	
	/**
	 * Maps saved index 0, 1 or 2 to a force threshold, least to most sensitive; any other index
	 * keeps the current threshold.
	 */
	private void setShakeSensitvity() {
		if(this.appSettings.getShakeSensitiveIndex() == 0) {
			FORCE_THRESHOLD = IConstants.SHAKE_SENSITIVITY_LEAST_SENSITIVE;
    	}
    	else  if(this.appSettings.getShakeSensitiveIndex() == 1) {
    		FORCE_THRESHOLD = IConstants.SHAKE_SENSITIVITY_NORMAL_SENSITIVE;
    	}
    	else  if(this.appSettings.getShakeSensitiveIndex() == 2) {
    		FORCE_THRESHOLD = IConstants.SHAKE_SENSITIVITY_VERY_SENSITIVE;
    	}
	}
	
	
	/**
	 * Copies the service's static counters before updateUI, so the digits show the saved time at
	 * once.
	 */
	private void startPrevioslyStopped() {
		this.hourVal = StopWatchService.hourVal;
		this.minuteVal = StopWatchService.minuteVal;
		this.secondVal = StopWatchService.secondVal;
		this.miliSecondVal = StopWatchService.miliSecondVal;
		
		
		this.hourVal_lap = StopWatchService.hourVal_lap;
		this.minuteVal_lap = StopWatchService.minuteVal_lap;
		this.secondVal_lap = StopWatchService.secondVal_lap;
		this.miliSecondVal_lap = StopWatchService.miliSecondVal_lap;
		
		this.updateUI();
		
		// If the service was running, ticking starts again. If it was stopped, any timer is
		// cancelled. If neither flag is set, the screen stays at its first state.
		if(StopWatchService.started) {
			startSelected = true;
			this.startImg.setBackgroundResource(R.drawable.stopwatch_stop);
			this.startStopWatch();
		}
		else if(StopWatchService.stopped) {
			startSelected = false;
			this.startImg.setBackgroundResource(R.drawable.stopwatch_start);
			this.stopStopWatch();
		}
		
	}
	
	
	/**
	 * Copies the service's lap counters and then advances them by one hundredth with the same
	 * carry as the total. For example, 0:59.99 becomes 1:00.00, and 59:59.99 rolls minutes from 60
	 * to 0 and adds an hour.
	 */
	private void updateLapData() {
		this.hourVal_lap = StopWatchService.hourVal_lap;
		this.minuteVal_lap = StopWatchService.minuteVal_lap;
		this.secondVal_lap = StopWatchService.secondVal_lap;
		this.miliSecondVal_lap = StopWatchService.miliSecondVal_lap;
		
		
		if ( this.miliSecondVal_lap < 99) {
		    
			this.miliSecondVal_lap ++;
		} else {
		    this.miliSecondVal_lap = 0;
		    
		    
		    if ( this.secondVal_lap < 59) {
		      this.secondVal_lap++;
		    } else {
		    	this.secondVal_lap = 0;
		    	this.minuteVal_lap++;
		    }
		    if ( this.minuteVal_lap == 60) {
		    	this.minuteVal_lap = 0;
		    	this.hourVal_lap++;
		    }
		  }
		
	
		
		
	}
	
	
	
	
	/**
	 * Pads each field to two digits, so 5 shows as "05". Hours of 100 or more show three digits.
	 * Ticks reach this through uiRunnable, so it runs on the UI thread.
	 */
	private void updateUI() {
		
		if (this.hourVal < 10) {
			
			this.hourText.setText("0"+this.hourVal);
		} else {
			this.hourText.setText(""+this.hourVal);
		}
		
		if (this.minuteVal < 10) {
			
			this.minuteText.setText("0"+this.minuteVal);
		} else {
			this.minuteText.setText(""+this.minuteVal);
		}
		
		if (this.secondVal < 10) {
			
			this.secondText.setText("0"+this.secondVal);
		} else {
			this.secondText.setText(""+this.secondVal);
		}
		
		if (this.miliSecondVal < 10) {
			
			this.miliSecondText.setText("0"+this.miliSecondVal);
		} else {
			this.miliSecondText.setText(""+this.miliSecondVal);
		}
		
		
		
		
		
	}
	
	/**
	 * Cancels any earlier timer so that only one is ticking, then schedules a tick right away and
	 * every 10 ms after that.
	 */
	private void startStopWatch() {
		if(this.timer!=null) {
			this.timer.cancel();
			this.timer = null;
		}
		this.timer = new Timer();
		this.timer.schedule(new UpdateTimeTask(), 0, 10);
		
		// The service is started before its static start call; resetStopWatch stops it again.
		this.startService(this.stopWatchService);
		
		StopWatchService.startStopWatch(this.getApplicationContext());
		
		
		
	}
	
	/**
	 * onClick calls deleteLap first, so the reload or statistics refresh here shows the emptied
	 * data.
	 */
	private void resetStopWatch() {
		
		if(this.timer!=null) {
			this.timer.cancel();
			this.timer = null;
		}
		
		StopWatchService.resetStopWatch();
		
		this.hourVal = 0;
		this.minuteVal = 0;
		this.secondVal = 0;
		this.miliSecondVal = 0;
		
		this.hourText.setText("00");
		this.minuteText.setText("00");
		this.secondText.setText("00");
		this.miliSecondText.setText("00");
		
		this.hourVal_lap = 0;
		this.minuteVal_lap = 0;
		this.secondVal_lap = 0;
		this.miliSecondVal_lap = 0;
		
		// Refreshes whichever panel is visible.
		if(this.isStatistics) {
			this.lapStatistics = this.dbHelper.getLapStatictics();
			this.loadStatistics();
		}
		else {
			Thread thread =  new Thread(null, viewElements, "MagentoBackground");
	    	thread.start();
		}
		
		// Only reset stops the service; a plain stop leaves it running.
		this.stopService(this.stopWatchService);
		
	}
	
	/**
	 * Cancelling the timer freezes the digits at the last tick's values.
	 */
	private void stopStopWatch() {
		if(this.timer!=null) {
			this.timer.cancel();
			this.timer = null;
		}
		
		
		StopWatchService.stopStopWatch();
		
	}
	
	
	private boolean continueTimer = true;
	private boolean stopSelected = false;
	
	
	private int DELAY = 100;
	
	/**
	 * All inputs pass through here: volume keys and shakes call it with the matching image. A
	 * start click when not started starts; when started it stops, either at once or, with the
	 * add-lap setting on, by queuing a final lap.
	 */
	@Override
	public void onClick(View view) {
		
		if(view == this.startImg && !this.startSelected) {
			this.startImg.setBackgroundResource(R.drawable.stopwatch_stop);
			this.startSelected = true;
			this.stopSelected = false;
			this.resetSelected = false;
			this.continueTimer = true;
			this.startStopWatch();
		}
		else if(view == this.startImg && this.startSelected) {
			this.startImg.setBackgroundResource(R.drawable.stopwatch_start);
			
			// With add-lap on, the timer is not stopped here. continueTimer stops the tick from
			// copying new values, and the next tick captures the frozen time for a lap. insertLap
			// then stops the timer and clears startSelected.
			if(this.appSettings.isAddLapOn()) {
				this.continueTimer = false;
				this.stopSelected = true;
				
				this.lapInsert = true;
			}
			else {
				this.continueTimer = false;
				this.stopStopWatch();
				this.stopSelected = true;
				this.startSelected = false;
				this.resetSelected = false;
				
			}
			
			
		}
		else if(view == this.lapImg) {
			// Laps are only requested while running.
			if(this.startSelected) {
				this.lapInsert = true;
			}
		}
		else if(view == this.resetImg && !this.resetSelected){
			this.startSelected = false;
			this.stopSelected = false;
			this.resetSelected = true;
			// A lap still pending from an add-lap Stop goes with the reset.
			this.lapInsert = false;
			this.deleteLap();
			this.resetStopWatch();
			this.startImg.setBackgroundResource(R.drawable.stopwatch_start);
		}
		else if(view == this.sortImg) {
			this.handleSortClick();
		}
		else if(view == this.statisticsImg) {
			this.handleStatisticsClick();
		}
		else if(view == this.sortByImg) {
			this.handleSortByClick();
		}
		else if(view == this.voicePrompImg) {
			
			// The toggle works only when the saved voice prompt index is not zero; the choice is
			// saved right away.
			if(this.appSettings.getVoicePromptIndex() !=0 ) {
				this.isVoicePrompt = !this.isVoicePrompt;
				this.appSettings.setVoicePrompt(this.isVoicePrompt);
		    	this.appSettings.save();
		    	
		    	if(this.isVoicePrompt) {
		    		this.voicePrompImg.setImageResource(R.drawable.sound_on);
		    	}
		    	else {
		    		this.voicePrompImg.setImageResource(R.drawable.sound_off);
		    	}
				
			}
		}
		else if(view == this.settingsImg) {
			Intent settingsIntent = new Intent(this.getApplicationContext(),SettingsActivity.class);
			startActivity(settingsIntent);
		}
		
	}
	
	
	private void handleSortClick() {
		// Sorting is ignored while the statistics panel is shown. Otherwise the order is flipped,
		// saved and the list reloaded.
		if (!this.isStatistics) {

			this.lapDescOrder = !this.lapDescOrder;
			this.appSettings.setLapDescOrder(this.lapDescOrder);
			this.appSettings.save();

			
			Thread thread = new Thread(null, viewElements, "MagentoBackground");
			thread.start();
			

		}
	}
	
	private void handleStatisticsClick() {
		if (this.isStatistics) {

			this.isStatistics = false;
			this.statisticsImg.setImageResource(R.drawable.statistics);
			this.lapBoxRelative.setVisibility(View.VISIBLE);
			this.statisticsRelative.setVisibility(View.INVISIBLE);

			Thread thread = new Thread(null, viewElements, "MagentoBackground");
			thread.start();

		} else {
			this.isStatistics = true;
			this.statisticsImg.setImageResource(R.drawable.lap_times);
			this.lapBoxRelative.setVisibility(View.INVISIBLE);
			this.statisticsRelative.setVisibility(View.VISIBLE);

			try {
				// Blocks the UI thread for 400 ms before reading the statistics.
				Thread.sleep(400);
			} catch (InterruptedException e) {
			}
			this.lapStatistics = this.dbHelper.getLapStatictics();
			this.loadStatistics();

		}
	}
	
	private void handleSortByClick() {
		// orderBy starts at 0 and only takes 0 or 1, so each click switches it and reloads the
		// list.
		if(this.orderBy == 0) {
			this.orderBy = 1;
		}
		else if(this.orderBy == 1) {
			this.orderBy = 0;
		}
		Thread thread =  new Thread(null, viewElements, "MagentoBackground");
    	thread.start();
	}
	
	/**
	 *  Shows the lap statistics on the UI thread.
	 */
	private void loadStatistics() {

		// The extra thread only posts loadStatisticsUI, so the views are updated later on the UI
		// thread.
		new Thread(new Runnable() {
			public void run() {
				StopwatchActivity.this.runOnUiThread(loadStatisticsUI);
			}
		}).start();
	}
	
	private Runnable loadStatisticsUI = new Runnable() {
		public void run() {

			// Null statistics leave the previous texts on screen.
			if (StopwatchActivity.this.lapStatistics != null) {
				StopwatchActivity.this.totalNumberOfLapsTxt
						.setText(StopwatchActivity.this.lapStatistics.getLapCount());

				StopwatchActivity.this.fatestTxt
						.setText(StopwatchActivity.this.lapStatistics.getFastest());
				StopwatchActivity.this.slowestTxt
						.setText(StopwatchActivity.this.lapStatistics.getLowest());
				StopwatchActivity.this.averageTxt
						.setText(StopwatchActivity.this.lapStatistics.getAverage());

			}
		}
	};
	
	
	/**
	 * Posted by UpdateTimeTask when a lap is requested, so insertLap runs on the UI thread.
	 */
	private Runnable lapDataRunnable = new Runnable() {
		public void run() {
			StopwatchActivity.this.insertLap();
		}
	};
	
	
	
	private void insertLap() {
		// Clears the request so a later tick does not record the same lap again.
		this.lapInsert = false;
		// For an add-lap stop, the timer is cancelled before recording, so no later tick can
		// change the counters.
		if(this.stopSelected) {
			this.stopStopWatch();
		}
		if(this.startSelected) {
			// Builds "HH:MM:SS.hh" from the captured values; 0 h, 1 min, 5 s and 30 hundredths
			// gives "00:01:05.30".
			String currentTime = this.getFormattedInt(this.capturedHourVal_lap) 
					+ ":" + this.getFormattedInt(this.capturedMinVal_lap) +
					":" + this.getFormattedInt(this.capturedSecVal_lap) + "."
					+ this.getFormattedInt(this.capturedMiliSecVal_lap);

			String totalTime = this.getFormattedInt(this.capturedHourVal)
					+ ":" + this.getFormattedInt(this.capturedMinVal) +
					":" + this.getFormattedInt(this.capturedSecVal) + "."
					+ this.getFormattedInt(this.capturedMiliSecVal);
			
			this.dbHelper.insertLap(totalTime,currentTime,this.getTotalLapSeconds());
			
			// Keeps the statistics panel current when it is the visible one.
			if(this.isStatistics) {
				this.lapStatistics = this.dbHelper.getLapStatictics();
				this.loadStatistics();
			}

			this.processLapInsert();
			
			
			
		}
		
		// Ends an add-lap stop: startSelected stayed true so that the lap above could be recorded,
		// and is cleared only now.
		if(this.stopSelected) {
			this.startSelected = false;
			this.resetSelected = false;
		}
		
		
		
	}
	
	
	/**
	 * Zeroes the lap counters in both the service and the activity, so the next tick starts the
	 * new lap at zero, then reloads the list.
	 */
	private void processLapInsert() {
		StopWatchService.hourVal_lap = 0;
		StopWatchService.minuteVal_lap = 0;
		StopWatchService.secondVal_lap = 0;
		StopWatchService.miliSecondVal_lap = 0;
		
		this.hourVal_lap = 0;
		this.minuteVal_lap = 0;
		this.secondVal_lap = 0;
		this.miliSecondVal_lap = 0;
		
		Thread thread =  new Thread(null, viewElements, "MagentoBackground");
    	thread.start();
	}
	
	
	/**
	 * Uses the live lap counters, not the captured* copies, in tenths of a second, as DBHelper reads
	 * TOTAL_SECONDS: hours*36000 + minutes*600 + seconds*10 + hundredths/10. For example, 0 h,
	 * 1 min, 5 s and 30 hundredths gives 600 + 50 + 3 = 653.
	 */
	private int getTotalLapSeconds() {
		return (hourVal_lap*60*60*10) + (minuteVal_lap*60*10) + (secondVal_lap*10) + miliSecondVal_lap / 10;
	}
	
	
	/**
	 * Pads to two digits: 7 gives "07" and 12 gives "12".
	 */
	private String getFormattedInt(int intVal) {
		return (intVal<10)?("0"+intVal):(""+intVal);
	}
	
	
	private void deleteLap() {
		 // Removes every stored lap; onClick calls it just before resetStopWatch.
		 this.dbHelper.deleteAllLaps();
	}
	
	
	
	public void onDestroy() {
		super.onDestroy();
		// Cancels the timer so no tick posts UI work after the activity is destroyed.
		if(this.timer!=null) {
			this.timer.cancel();
			this.timer = null;
		}
		try {
			System.gc();
		}catch (Exception e) {
			
		}
	}
	
	
	
	
	
	public void onBackPressed() {
		// Sends the task to the background instead of finishing the activity, so its state and
		// timer stay alive.
		moveTaskToBack(true);
	}
	
	/**
	 * Written on the timer thread just before lapDataRunnable is posted, and read by insertLap on
	 * the UI thread.
	 */
	private int capturedHourVal = 0;
	private int capturedMinVal = 0;
	private int capturedSecVal = 0;
	private int capturedMiliSecVal = 0;
	
	
	private int capturedHourVal_lap = 0;
	private int capturedMinVal_lap = 0;
	private int capturedSecVal_lap = 0;
	private int capturedMiliSecVal_lap = 0;
	
	
	
	/**
	 * Runs on the Timer's own thread every 10 ms, so it changes fields and posts view work to the
	 * UI thread.
	 */
	private class UpdateTimeTask extends TimerTask {

		@Override
		public void run() {
			
			// While a stop is pending, the copy and advance are skipped, so the values keep their
			// last tick.
			if(StopwatchActivity.this.continueTimer) {
				StopwatchActivity.this.hourVal = StopWatchService.hourVal;
				StopwatchActivity.this.minuteVal = StopWatchService.minuteVal;
				StopwatchActivity.this.secondVal = StopWatchService.secondVal;
				StopwatchActivity.this.miliSecondVal =  StopWatchService.miliSecondVal;
				StopwatchActivity.this.updateLapData();
				
				// Same carry as updateLapData: 0:00:59.99 becomes 00:01:00.00.
				if ( StopwatchActivity.this.miliSecondVal < 99) {
				    StopwatchActivity.this.miliSecondVal ++;
				} else {
					StopwatchActivity.this.miliSecondVal = 0;
				    if ( StopwatchActivity.this.secondVal < 59) {
				    	StopwatchActivity.this.secondVal++;
				    } else {
				    	StopwatchActivity.this.secondVal = 0;
				    	StopwatchActivity.this.minuteVal++;
				    }
				    if ( StopwatchActivity.this.minuteVal == 60) {
				    	StopwatchActivity.this.hourVal++;
				    	StopwatchActivity.this.minuteVal = 0;
				    }
				}
				
				
			}
			
			// The time is captured on the timer thread in the same tick that computed it, and
			// insertLap then runs on the UI thread. The next tick may change the live fields
			// before insertLap runs, so the time strings must come only from the captured* copies.
			if(StopwatchActivity.this.lapInsert) {
				
				StopwatchActivity.this.lapInsert = false;
				StopwatchActivity.this.capturedHourVal = StopwatchActivity.this.hourVal;
				StopwatchActivity.this.capturedHourVal_lap = hourVal_lap;
				
				
				StopwatchActivity.this.capturedSecVal = StopwatchActivity.this.secondVal;
				StopwatchActivity.this.capturedSecVal_lap  = secondVal_lap;
				
				
				StopwatchActivity.this.capturedMiliSecVal = StopwatchActivity.this.miliSecondVal;
				StopwatchActivity.this.capturedMiliSecVal_lap = miliSecondVal_lap;
				
				
				StopwatchActivity.this.capturedMinVal = StopwatchActivity.this.minuteVal;
				StopwatchActivity.this.capturedMinVal_lap = minuteVal_lap;
				
				
				StopwatchActivity.this.runOnUiThread(lapDataRunnable);
				
			}
			
			
			
			// A refresh is posted on every tick, even when continueTimer is false.
			StopwatchActivity.this.runOnUiThread(uiRunnable);
			
			
		}

		
	}
	
	
	private Runnable uiRunnable = new Runnable() {
		
		public void run() {
			StopwatchActivity.this.updateUI();
		}
	};
	
	
	
	/**
	 * A single holder field is reused and reassigned on each getView call.
	 */
	private class LapsAdapter extends ArrayAdapter<String> {
	
		private ArrayList<String> items;
		private ViewHolder holder;
		
		public LapsAdapter(Context context, int textViewResourceId,ArrayList<String> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
	
			View v = convertView;
			String data = this.items.get(position);
	
			if (v == null) {
	
				LayoutInflater vi = (LayoutInflater) StopwatchActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with no parent, because the row is given back to the ListView.
				v = vi.inflate(R.layout.laprow, null);
				
				
				holder = new ViewHolder();

				holder.rowRelative = (LinearLayout) v
						.findViewById(R.id.indexRelative);
				

				holder.indexVal = (TextView) v
						.findViewById(R.id.lapIndexVal);
				holder.totalTimeVal = (TextView) v
						.findViewById(R.id.totalIndexVal);
				holder.currentTimeVal = (TextView) v
						.findViewById(R.id.currentIndexVal);
				
				v.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
	
			// A null row keeps whatever the reused view last showed.
			if (data != null) {
	
				holder.rowRelative.setBackgroundResource(R.drawable.lap_preset_bar);
				
				String[] vals = data.split(",");
				
				// Indexes up to 9 get a leading zero ("Lap 07"). A non-numeric first part makes
				// parseInt throw.
				if(Integer.parseInt(vals[0]) <= 9) {
					holder.indexVal.setText("Lap 0"+vals[0]);
				}
				else {
					holder.indexVal.setText("Lap "+vals[0]);
				}
				
				
				holder.totalTimeVal.setText(vals[1]);
				holder.currentTimeVal.setText(vals[2]);
				
				
				
			}
	
			return v;
		}
	
	}
	
	
	
	/**
	 * With the volume buttons setting on, volume keys are consumed on key down so the system
	 * volume does not change. The action itself runs in onKeyUp.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (this.appSettings.isVolumeButtons() && ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))) {
	        // ignore these 
	       return true;
	    }
	    else {
	        return super.onKeyDown(keyCode, event);      
	    }

	}
	  
	  /**
	   * Runs on a background thread started through viewElements.
	   */
	  private void getElements() throws Exception {
		this.getLaps();
	  }
	
	  
	  private void getLaps() throws ParseException {
			// The database query runs off the UI thread. The cast expects an ArrayList; a
			// ClassCastException would be swallowed by viewElements.
			List<String> laps = this.dbHelper.getLaps(this.lapDescOrder,this.orderBy);

			this.m_elements = (ArrayList<String>) laps;
			
			// Adapter changes must happen on the UI thread, so the rows are handed to returnRes.
			runOnUiThread(returnRes);
	  }
	  
	  
	  
	  private Runnable returnRes = new Runnable() {

			public void run() {
				
				// Clears first, so an empty or null result shows an empty list.
				StopwatchActivity.this.m_adapter.clear();
				
				if ((StopwatchActivity.this.m_elements != null)
						&& (StopwatchActivity.this.m_elements.size() > 0)) {
					StopwatchActivity.this.m_adapter.notifyDataSetChanged();
					for (int i = 0; i < StopwatchActivity.this.m_elements.size(); i++)
						StopwatchActivity.this.m_adapter.add(StopwatchActivity.this.m_elements.get(i));
				}
				StopwatchActivity.this.m_adapter.notifyDataSetChanged();
				
				// Keeps the sort icon in step with the saved order after each reload.
				if(StopwatchActivity.this.lapDescOrder) {
					StopwatchActivity.this.sortImg.setImageResource(R.drawable.sort_desc);
				}
				else {
					StopwatchActivity.this.sortImg.setImageResource(R.drawable.sort_asc);
				}
			}
	  };
	

	  
		/**
		 * With the volume buttons setting on, volume up toggles start and stop. Volume down adds a
		 * lap while running and resets otherwise. Returning true keeps the key from reaching the
		 * system.
		 */
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			// Without the volume-buttons setting, the keys keep their normal behaviour.
			if (!this.appSettings.isVolumeButtons()) {
				return super.onKeyUp(keyCode, event);
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

				this.onClick(this.startImg);

			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

				if (this.startSelected) {
					this.onClick(this.lapImg);
				} else {
					this.onClick(this.resetImg);
				}

			} else {

				return super.onKeyUp(keyCode, event);
			}
			return true;
		}
		
		
		private void onShake() {
			
			// Indexes 0 to 3 match the cases below; any other value does nothing.
			int stopwatchShakeIndex = this.appSettings.getStopwatchShake();
			
			switch(stopwatchShakeIndex) {
			
				// start / stop
				case 0:
					this.onClick(this.startImg);
					break;
					
				// stop and reset
				case 1:
					
					// Stops and resets only while running. The reset clears any lap queued by an
					// add-lap stop.
					if(this.startSelected) {
						this.onClick(this.startImg);
						this.onClick(this.resetImg);
					}
					break;
					
				// stop, reset and start again
				case 2:
					
					// The reset sets startSelected to false, so the third click takes the start
					// branch and starts again from zero.
					if(this.startSelected) {
						this.onClick(this.startImg);
						this.onClick(this.resetImg);
						this.onClick(this.startImg);
					}
					break;
					
				// add a lap
				case 3:
					if(this.startSelected) {
						this.onClick(this.lapImg);
					}
					break;
				
			}
		}
	  
	  
	  
	  

		@Override
		public void onSensorChanged(SensorEvent event) {
			
			
			
			
			// Locks on the activity while the event is dispatched.
			synchronized (this) {
				switch (event.sensor.getType()) {

				case Sensor.TYPE_ACCELEROMETER:
					this.handleAcceleroMeter(event);
					break;
				}
			}
		}


		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
		
		
		private void handleAcceleroMeter(SensorEvent event) {
    	    
    	    // Samples with fewer than three values are ignored.
    	    if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && event.values.length >= 3)
    	    {
    	    	
    	        currentTime = System.currentTimeMillis();
    	        
    	        
    	        // Samples closer than 100 ms to the last used one are skipped, so the force is
    	        // measured over at least about 100 ms.
    	        if(currentTime - lastUpdate > 100)
    	        {
    	        	DELAY = 400;
    	        	long diffTime = currentTime - lastUpdate;
    	        	current_x = event.values[DATA_X];
    	        	current_y = event.values[DATA_Y];
    	        	current_z = event.values[DATA_Z];
    	        	// The change in the sum of the axes, per millisecond, times 10000. A change of
    	        	// 30 over 120 ms gives 2500, which does not exceed the default threshold.
    	        	// Because lastUpdate starts at -1, the first sample is divided by a very large
    	        	// time and gives almost no force.
    	        	currenForce = (Math.abs(current_x + current_y + current_z - last_x - last_y - last_z) / diffTime) * 10000;
    	        	
    	        	Log.i("difftime", String.valueOf(diffTime));
    	        	
    	        	

    	        
    	        	// A shake is handled at most once every two seconds
    	        	if(currenForce > FORCE_THRESHOLD && currentTime - mLastShake > 2000)
    	        	{
    	             	Log.i("shake detected","shake detected");
    	             	// onShake is called before mLastShake is updated, so the two-second gap
    	             	// counts from the start of this shake.
    	             	this.onShake();
    	             	mLastShake = currentTime;
    	        	}
    	           
    	        // The reference sample and time only move forward for samples that passed the 100
    	        // ms gate.
    	        last_x = current_x;
    	        last_y = current_y;
    	        last_z = current_z;
    	        lastUpdate = currentTime;
    	        }
    	    }
		}
		
		
		private void showMoreApps() {
			try{
				// Opens a store search with ACTION_VIEW; if no app handles it, the error is
				// ignored.
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pub:\"Example Publisher\"")));
			}catch(Exception e) {
		
			}
		}	
		
		
		private void openDialog(){    
			    // The dialog's only state is one boolean in the default shared preferences.
			    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			    // Read value, if not set, will default to false
			    boolean isShown = prefs.getBoolean("ISDIALOGSHOWN", false);

			    // The flag is saved before the dialog is shown, so the dialog appears at most once
			    // even if the app closes while it is open.
			    if(!isShown){
			    	LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    	View layout = inflater.inflate(R.layout.ratedialogtext, null); 
			       
			    	AlertDialog.Builder builder = new AlertDialog.Builder(this)
			    		.setView(layout);
			    	
			    		// Store a value to the preference to remember that dialog is shown to the user           
			            prefs.edit().putBoolean("ISDIALOGSHOWN", true).commit();

			        	AlertDialog dialog = builder.create();
			        	// The text inside the dialog opens a web page when tapped; a failure to
			        	// open it is ignored.
			        	TextView linkText=(TextView)layout.findViewById(R.id.websiteText);
			        		linkText.setTextColor(IConstants.LINKCOLOR);
			                    
			        		linkText.setOnClickListener(new View.OnClickListener(){
			        			public void onClick(View v) {
			        				
			        				try{
			        					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://stopwatch-maker.example/")));

			        				}catch (Exception e){
			        					
			        				}
			        			}   				
			        		});

			                linkText.setMovementMethod(LinkMovementMethod.getInstance());
			                
			        	// Back and outside touches cannot cancel the dialog, so one of the three
			        	// buttons must close it.
			        	dialog.setCancelable(false);
			        	dialog.setButton("More Apps", new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int whichButton){
			                	try{
			                		StopwatchActivity.this.showMoreApps();
			                	}catch(Exception e){
			                		
			                	}
			                }
			             });
			        	dialog.setButton3("Help", new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int whichButton){
			                	try{
			                		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://stopwatch-maker.example/support/")));	
			                	}catch(Exception e){
			                		
			                	}
			                }
			             });
			        	dialog.setButton2("Close", new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int whichButton){
			                	dialog.dismiss();
			                }
			             });

			        	
			        dialog.show();
			        
			    }
			}
	
	
}
