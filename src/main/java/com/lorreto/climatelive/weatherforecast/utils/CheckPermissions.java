/*
 * getInstant creates the single instance on first call. The check reports whether READ_PHONE_STATE
 * is granted now, while the request opens the system dialog, whose answer comes back to the
 * Activity's onRequestPermissionsResult with REQUEST_PHONE_STATE as the request code.
 */
package com.lorreto.climatelive.weatherforecast.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks and asks for the phone-state permission the lock screen needs to see calls.
 */
public class CheckPermissions {

    /**
     * The request code the Activity compares in onRequestPermissionsResult to find this
     * permission's answer.
     */
    public static final int REQUEST_PHONE_STATE = 1010;
    private static CheckPermissions instant;

    private CheckPermissions() {
    }

    public static CheckPermissions getInstant() {
        if (instant == null) {
            instant = new CheckPermissions();
        }
        return instant;
    }

    public boolean checkAccessPhoneStatePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPhoneStatePermission(Context context) {
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
    }
}
