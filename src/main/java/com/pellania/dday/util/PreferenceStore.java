/*
 * Wraps one private SharedPreferences file in static getters and setters, so every caller that
 * passes a Context reads and writes the same key space. Each setter opens its own editor and
 * applies at once, so no two keys are ever written as one batch.
 */
package com.pellania.dday.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one preferences file that the list screen, the configure screen and the widget share.
 */
public class PreferenceStore {

    private static final String FILE_NAME = "com.pellania.dday";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // later get sees the value even before it reaches disk.
        preferences(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }
}
