// Stands in for the maker's com.utility library (no registry serves it), written from the app's calls.
package com.utility.others;

import android.util.Log;

public class Logging {
    private static final String TAG = "Logging";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
