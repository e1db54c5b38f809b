/*
 * Reads and writes boolean settings in the private preferences file named config, opening it from
 * the given context on each call.
 */
package com.tortetec.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's stored settings, such as the privacy consent under "accept". */
public class SharedPreferencesUtil {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return preferences(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // apply stores the value in memory at once and writes the file in the background, so a
        // getBoolean right after sees the new value.
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
