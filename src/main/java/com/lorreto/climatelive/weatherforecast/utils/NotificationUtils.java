/*
 * Asks the system on every call whether notifications are allowed for the app, so a change in
 * system settings is seen without creating a new object.
 */
package com.lorreto.climatelive.weatherforecast.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Tells whether the user allows this app's notifications.
 */
public class NotificationUtils {

    private Context mContext;

    public NotificationUtils(Context context) {
        this.mContext = context;
    }

    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(mContext).areNotificationsEnabled();
    }
}
