/*
 * Reads and writes single ints in one private preferences file named after the app's package;
 * writes go through apply, so they return before reaching storage.
 */
package mygame.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Ints kept in the app's shared preferences.
 */
public class PreUtil {
    static SharedPreferences getPref(Context context) {
        // Every call asks the context for the same file, found by the package name.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPref(context).getInt(key, defaultValue);
    }

    public static void setInt(Context context, String key, int value) {
        getPref(context).edit().putInt(key, value).apply();
    }
}
