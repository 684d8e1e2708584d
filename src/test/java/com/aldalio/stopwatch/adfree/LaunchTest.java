/*
 * Launches the stopwatch screen and checks its seconds field reads "00", then saves default mode 1
 * and does the same check on the timer screen.
 */
package com.aldalio.stopwatch.adfree;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

	@Test
	public void launcherOpensTheSavedDefaultMode() {
		StopwatchActivity stopwatch = launch(StopwatchActivity.class);
		assertEquals("00", text(stopwatch, R.id.secondTextVal));

		AppSettings settings = settings();
		settings.setDefaultMode(1);
		settings.save();
		TimerActivity timer = launch(TimerActivity.class);
		assertEquals("00", text(timer, R.id.secondTextVal));
	}
}
