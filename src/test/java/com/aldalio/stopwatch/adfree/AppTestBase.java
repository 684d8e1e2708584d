/*
 * Launches screens through MainActivity, keeps the last screen's controller for leave, and polls
 * the main looper against real time for work done on other threads. After each test it stops the
 * stopwatch and countdown and clears the stopwatch's static vibrator.
 */
package com.aldalio.stopwatch.adfree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.aldalio.stopwatch.adfree.services.StopWatchService;
import com.aldalio.stopwatch.adfree.services.TimerVoiceService;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Starts screens the way the app does and waits on its threads; resets the services' static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@After
	public void resetServices() throws Exception {
		StopWatchService.resetStopWatch();
		TimerVoiceService.resetTimer();
		// The vibrator field is private and static, so it is cleared by reflection; otherwise it
		// would keep the previous test's vibrator.
		Field vibrator = StopWatchService.class.getDeclaredField("vibrator");
		vibrator.setAccessible(true);
		vibrator.set(null, null);
	}

	static AppSettings settings() {
		return new AppSettings(RuntimeEnvironment.getApplication());
	}

	/** Launches MainActivity and creates the screen that it opens. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T launch(Class<T> expected) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Fails when the settings send MainActivity to a screen other than the one expected.
		assertTrue(next.getComponent().getClassName().equals(expected.getName()));
		screenController = Robolectric.buildActivity(expected, next).setup();
		return (T) screenController.get();
	}

	/**
	 * Static and overwritten by each launch, so leave only reaches the latest screen.
	 */
	private static ActivityController<? extends Activity> screenController;

	/** Leaves the screen last launched, as the user does with Home. */
	static void leave() {
		// Pauses and stops without destroying, so the activity is not destroyed.
		screenController.pause().stop();
	}

	static void idle() {
		// Runs the tasks queued on the main looper that are due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI thread's queue until the condition holds, for at most five seconds. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		idle();
		// Polls every 10 ms, running the queue each time, since timers and services post from
		// their own threads; after 5000 ms the assertion fails with "timed out".
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(10);
			idle();
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}
}
