// Stands in for the maker's com.utility library (no registry serves it), written from the app's calls.
package com.utility;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilsLib {
    private static final String TAG = "UtilsLib";

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String getDateTime(long timeMillis, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(timeMillis));
    }

    // Logs every uncaught exception, then hands it on to the handler that was there before.
    public static void preventCrashError(Context context) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof CrashLogger) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogger(context.getPackageName(), previous));
    }

    private static class CrashLogger implements Thread.UncaughtExceptionHandler {
        private final String packageName;
        private final Thread.UncaughtExceptionHandler previous;

        CrashLogger(String packageName, Thread.UncaughtExceptionHandler previous) {
            this.packageName = packageName;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            Log.e(TAG, "Uncaught exception in " + packageName + " on thread " + thread.getName(), e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    }
}
