// Stands in for the maker's com.utility library (no registry serves it), written from the app's calls.
package com.utility;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void loge(String message) {
        Log.e(TAG, message);
    }

    public static void loge(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
