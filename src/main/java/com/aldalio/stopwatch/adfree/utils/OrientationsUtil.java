package com.aldalio.stopwatch.adfree.utils;

import android.content.pm.ActivityInfo;
import android.os.Build;

public class OrientationsUtil {
    /** Returns portrait orientation screen constant - SCREEN_ORIENTATION_SENSOR_PORTRAIT if SDK version
     * is 9+, SCREEN_ORIENTATION_PORTRAIT otherwise. */
    public static int getPortraitOrientation() {
        // Build.VERSION.SDK is a String, and parsing it throws NumberFormatException if it is not
        // numeric. From API 9 the sensor variant lets the device use either portrait direction.
        return Integer.valueOf(Build.VERSION.SDK) >= 9
            ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /** Returns landscape orientation screen constant - SCREEN_ORIENTATION_SENSOR_LANDSCAPE if SDK version
     * is 9+, SCREEN_ORIENTATION_LANDSCAPE otherwise. */
    public static int getLandscapeOrientation() {
        return Integer.valueOf(Build.VERSION.SDK) >= 9 
            ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
}
