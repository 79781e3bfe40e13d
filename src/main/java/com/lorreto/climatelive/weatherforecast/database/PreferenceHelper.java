/*
 * Static helpers that read and write single values through SharedPreferences. Booleans go to a
 * separate preferences file named after each key. Strings, ints, Gson-serialized objects and the
 * location API key go to the default preferences. A value must therefore be read with the getter
 * that matches its saver, and every save commits synchronously.
 */
package com.lorreto.climatelive.weatherforecast.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class PreferenceHelper {

    private static final String PREFERENCE_NAME = "preference";
    private static Context context;
    private static String TAG = PreferenceHelper.class.getSimpleName();

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private PreferenceHelper() {
    }

    private static SharedPreferences getPreference() {
        return context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
    }

    public static void saveBooleanSPR(String key, boolean isValue, Context activity) {
        // The key also names the preferences file, so only getBooleanSPR, reading the same file,
        // sees this value.
        SharedPreferences mPrefs = activity.getSharedPreferences(key, 0);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(key, isValue);
        editor.commit();
    }

    public static boolean getBooleanSPR(String key, Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences(key, 0);
        // Returns false when unset, which can't be told apart from a stored false.
        return mPrefs.getBoolean(key, false);
    }

    public static void saveStringSPR(String key, String mId, Context activity) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putString(key, mId);
        editor.commit();
    }

    /**
     * The object is stored as a Gson JSON string under the key, to be read back with getObjectSPR.
     */
    public static void saveObjectSPR(Object mId, String key, Context context) {
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        Gson gson = new Gson();
        String json = gson.toJson(mId);
        prefsEditor.putString(key, json);
        prefsEditor.commit();
    }

    /**
     * A missing key yields "", for which Gson returns null. The result is cast to T unchecked, so
     * classType must match the stored shape, for example a TypeToken type for generic lists.
     */
    public static <T> T getObjectSPR(String key, Type classType, Context context) {
        Gson gson = new Gson();
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
        return gson.fromJson(json, classType);
    }

    public static String getStringKey(String key, Context context) {
        // Returns the literal "fail" when the key is absent, which is indistinguishable from a
        // stored "fail".
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "fail");
    }

    public static void saveIntSPR(String key, int mId, Context activity) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putInt(key, mId);
        editor.commit();
    }

    public static int getIntSPR(String key, Context context) {
        // Returns 0 when unset, which is indistinguishable from a stored 0.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    /**
     * Written under the fixed key "API_KEY" in the default preferences.
     */
    public static void saveApiKeyFindLocation(Context context, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("API_KEY", value);
        editor.commit();
    }

    public static String getApiKeyFindLocation(Context context) {
        // Falls back to a fixed literal when nothing has been saved under "API_KEY".
        return PreferenceManager.getDefaultSharedPreferences(context).getString("API_KEY", "YOUR_API_KEY");
    }
}
