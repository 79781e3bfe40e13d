// Stands in for the maker's com.utility library (no registry serves it), written from the app's calls.
package com.utility;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharedPreference {

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
