// Stands in for the maker's com.utility library (no registry serves it), written from the app's calls.
// Keeps the pushed message and the promotion in the "com.utility.settings" preferences file.
package com.utility.others;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPreferences {
    private static final String PREFS_NAME = "com.utility.settings";
    private static final String KEY_NORMAL_DIALOG_SHOW = "normal_dialog_show";
    private static final String KEY_NORMAL_DIALOG_MESSAGE = "normal_dialog_message";
    private static final String KEY_PROMOTION_DIALOG_MESSAGE = "promotion_dialog_message";
    private static final String KEY_FIRST_TIME_USER = "first_time_user";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getPromotionDialogMessage(Context context) {
        return prefs(context).getString(KEY_PROMOTION_DIALOG_MESSAGE, "");
    }

    public static void setPromotionDialogMessage(Context context, String message) {
        prefs(context).edit().putString(KEY_PROMOTION_DIALOG_MESSAGE, message).apply();
    }

    public static boolean isNormalDialogShow(Context context) {
        return prefs(context).getBoolean(KEY_NORMAL_DIALOG_SHOW, false);
    }

    public static void setNormalDialogShow(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_NORMAL_DIALOG_SHOW, show).apply();
    }

    public static String getNormalDialogMessage(Context context) {
        return prefs(context).getString(KEY_NORMAL_DIALOG_MESSAGE, "");
    }

    // True only the first time it is asked after install; the answer is remembered from then on.
    public static boolean isFirstTimeUser(Context context) {
        SharedPreferences prefs = prefs(context);
        boolean firstTime = prefs.getBoolean(KEY_FIRST_TIME_USER, true);
        if (firstTime) {
            prefs.edit().putBoolean(KEY_FIRST_TIME_USER, false).apply();
        }
        return firstTime;
    }

    // "Remove ads" is a purchase; this app has no way to buy it, so it is always unpaid.
    public static boolean isRemoveAds(Context context) {
        return false;
    }
}
