/*
 * Stores the application context in a static field when the process starts, so static code with no
 * context of its own can fetch it; the field is null until onCreate runs.
 */
package com.aldalio.stopwatch.adfree;

import android.app.Application;
import android.content.Context;

/**
 * The application named in the manifest. It keeps the application context so that the services'
 * static methods can reach settings and text to speech.
 */
public class MyApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
