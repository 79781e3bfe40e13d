// Stands in for the maker's com.utility library (no registry serves it), written from the app's calls.
package com.utility.others;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class AppUtils {
    private static final String TAG = "AppUtils";

    public static boolean isBannerAdsNeedToShow(Context context) {
        return !SettingsPreferences.isRemoveAds(context);
    }

    public static boolean isInterstitalAdsNeedToShow(Context context) {
        return !SettingsPreferences.isRemoveAds(context);
    }

    public static void showAbout(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(appName(context))
                .setMessage("Version " + appVersion(context))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void updateApp(Context context) {
        openStorePage(context);
    }

    public static void updateRateClicked(Context context) {
        openStorePage(context);
    }

    // Searches the store for the maker's package namespace (e.g. "com.lorreto").
    public static void moreAppClicked(Context context) {
        String packageName = context.getPackageName();
        int second = packageName.indexOf('.', packageName.indexOf('.') + 1);
        String maker = Uri.encode(second > 0 ? packageName.substring(0, second) : packageName);
        if (!startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + maker)))) {
            startActivity(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/search?q=" + maker + "&c=apps")));
        }
    }

    public static void sendFeedbackByEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + appName(context) + " " + appVersion(context));
        startActivity(context, intent);
    }

    public static void launchUrl(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void openStorePage(Context context) {
        String packageName = context.getPackageName();
        if (!startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))) {
            startActivity(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private static boolean startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No app can open " + intent.getData(), e);
            return false;
        }
    }

    private static String appName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    private static String appVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Own package not found", e);
            return "";
        }
    }
}
