/*
 * Defines an abstract text-to-speech interface with init, say and shutdown. getInstance loads the
 * implementation by reflection from the class TtsProviderImpl in this package and caches it in
 * sInstance for later calls.
 */
package com.aldalio.stopwatch.adfree.utils;

import android.content.Context;
import android.os.Build;

public abstract class TtsProviderFactory {

    public abstract void init(Context context);

    public abstract void say(String text);

    public abstract void shutdown();

    /**
     * Below API 4 this returns null without caching, so each call checks again. Any reflection
     * failure, such as a missing class, a class that does not extend this type, or no usable
     * no-argument constructor, is rethrown as IllegalStateException.
     */
    public static TtsProviderFactory getInstance() {
        if (sInstance == null) {
              // TTS was introduced in API 4 so return null if the version is lower than this.
              if (Integer.parseInt(Build.VERSION.SDK) < 4) {
                  return null;
              }

              try {
                  Class<? extends TtsProviderFactory> clazz =
                      Class.forName(
                          TtsProviderFactory.class.getPackage().getName() + "."
                          + "TtsProviderImpl")
                          .asSubclass(TtsProviderFactory.class);

                  sInstance = clazz.newInstance();
              } catch (Exception e) {
                  throw new IllegalStateException(e);
              }
        }
        return sInstance;
    }
    private static TtsProviderFactory sInstance;
}
