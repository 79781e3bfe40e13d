/*
 * Posts a single notification that opens the given intent when tapped. It builds a PendingIntent
 * and a NotificationCompat notification and passes them to the system NotificationManager. The
 * class keeps no state.
 */
package com.lorreto.climatelive.weatherforecast.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.lorreto.climatelive.weatherforecast.R;

public class AppNotificationManager {

    private static final int SPAM_NOTI_ID = 10002;
    private static final int PREMIUM_PURCHASES = 10003;
    private static final int EDIT_PROFILE = 10004;
    private static final int FORCE_UPDATE_ID = 10005;

    @SuppressWarnings("deprecation")
    public static void showPushNotification(Context context, String title, String message, Intent notifyIntent) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from the current time, so calls made in different milliseconds post
        // separate notifications and use separate PendingIntent request codes instead of replacing
        // each other.
        int pushId = (int) Math.abs(System.currentTimeMillis());
        Notification note = new Notification(R.drawable.ic_notification, message, System.currentTimeMillis());
        // NEW_TASK lets the activity be started from a non-activity context. CLEAR_TOP with
        // SINGLE_TOP reuses an instance of the target that is already running instead of stacking
        // a new one.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, pushId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setSmallIcon(R.drawable.ic_notification);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.getNotification();
        // AUTO_CANCEL removes the notification when it is tapped; ONLY_ALERT_ONCE prevents repeat
        // sound and vibration if this id is posted again.
        notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notification.sound = sound;
        // Only vibration comes from the defaults, because the sound is set explicitly just above.
        notification.defaults = Notification.DEFAULT_VIBRATE;
        mNotificationManager.notify(pushId, notification);
    }

}
