/*
 * Routes the launch to a screen. It reads the saved default mode, opens the stopwatch for 0 or the
 * timer for 1, and finishes itself.
 */
package com.aldalio.stopwatch.adfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After finish() this activity is destroyed, so it does not stay on the back stack behind
		// the screen it launches.
		finish();
		AppSettings appSettings = new AppSettings(getApplicationContext());
		int defaultModeIndex = appSettings.getDefaultMode();

		// stopwatch
		if (defaultModeIndex == 0) {
			startActivity(new Intent(this, StopwatchActivity.class));
		} else if (defaultModeIndex == 1) {// timer
			startActivity(new Intent(this, TimerActivity.class));
		}
	}

}
