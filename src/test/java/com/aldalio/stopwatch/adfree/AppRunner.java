/*
 * Prints the text, check boxes and named images of the first screen, and of any dialog showing
 * over it, so the launch can be read without a device.
 */
package com.aldalio.stopwatch.adfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric, which stands in for the Android device: it launches
 * MainActivity as the launcher does, follows the screen that it opens and prints what that
 * screen shows. Run alone: mvn -q test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

	@Test
	public void start() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Any target other than TimerActivity is taken to be the stopwatch screen.
		Class<? extends Activity> screenClass = next.getComponent().getClassName().endsWith("TimerActivity")
				? TimerActivity.class : StopwatchActivity.class;
		Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
		StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getSimpleName() + "\n");
		print(screen.getWindow().getDecorView(), out);
		// Only the latest dialog is printed, and only while it is showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("Dialog:\n");
			print(dialog.getWindow().getDecorView(), out);
		}
		System.out.println(out);
	}

	private static void print(View view, StringBuilder out) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// CheckBox is a TextView, so it is printed with its label and a [box] mark; a TextView
			// with empty text prints nothing.
			out.append(((TextView) view).getText()).append(view instanceof CheckBox ? " [box]" : "").append('\n');
		} else if (view instanceof ImageView && view.getId() != View.NO_ID) {
			// Images without an id are skipped; the others print their resource entry name.
			out.append("[").append(view.getResources().getResourceEntryName(view.getId())).append("]\n");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
