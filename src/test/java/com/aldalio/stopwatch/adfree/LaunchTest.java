package com.aldalio.stopwatch.adfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherOpensTheSavedDefaultMode() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(StopwatchActivity.class.getName(), next.getComponent().getClassName());
		StopwatchActivity stopwatch = Robolectric.buildActivity(StopwatchActivity.class, next).setup().get();
		assertEquals("00", ((TextView) stopwatch.findViewById(R.id.secondTextVal)).getText().toString());

		AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
		settings.setDefaultMode(1);
		settings.save();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(TimerActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
