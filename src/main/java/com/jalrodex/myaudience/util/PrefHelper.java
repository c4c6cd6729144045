/*
 * Wraps the default SharedPreferences. The typed getters fall back to the default when the stored
 * value has another type, and the setters write each key in its own edit.
 */
package com.jalrodex.myaudience.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default SharedPreferences file, the same file PreferenceActivity
 * screens (SettingActivity) use, so every screen sees the same values.
 */
public class PrefHelper {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defValue) {
        try {
            return getPreferences(context).getString(key, defValue);
        } catch (ClassCastException e) {
            // The key holds another type.
            return defValue;
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        try {
            return getPreferences(context).getBoolean(key, defValue);
        } catch (ClassCastException e) {
            // Same fallback as getString when the key holds a value that is not a boolean.
            return defValue;
        }
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once, so a following getString sees the new value,
        // and it writes to disk in the background.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
