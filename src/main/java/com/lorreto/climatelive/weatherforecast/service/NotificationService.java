/*
 * Keeps an ongoing status-bar notification with the current temperature for the chosen location.
 * Each intent runs request on the IntentService worker thread. request picks the address as the
 * lock screen does, cancels the notification when there is none, and starts a weather fetch.
 * onSuccess parses the reply, and customNotification then posts or cancels the notification
 * according to KEY_NOTIFICATION_SECOND. mTitle and weatherEntity carry the address text and the
 * result between these steps.
 */
package com.lorreto.climatelive.weatherforecast.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.utility.UtilsLib;
import com.lorreto.climatelive.weatherforecast.HomeActivity;
import com.lorreto.climatelive.weatherforecast.R;
import com.lorreto.climatelive.weatherforecast.database.Preference;
import com.lorreto.climatelive.weatherforecast.database.PreferenceHelper;
import com.lorreto.climatelive.weatherforecast.models.Location.Address;
import com.lorreto.climatelive.weatherforecast.models.Weather.Currently;
import com.lorreto.climatelive.weatherforecast.models.Weather.WeatherEntity;
import com.lorreto.climatelive.weatherforecast.network.GetWeatherDataHelper;
import com.lorreto.climatelive.weatherforecast.network.RequestCallback;
import com.lorreto.climatelive.weatherforecast.network.TaskType;
import com.lorreto.climatelive.weatherforecast.utils.Utils;

import java.lang.reflect.Type;

public class NotificationService extends IntentService implements Response.ErrorListener, RequestCallback {

    /**
     * Fixed id, so each post replaces the previous notification and cancel removes it.
     */
    public static final int NOTIFICATION_ID = 1122;
    private WeatherEntity weatherEntity;
    private Address mAddress = new Address();
    /**
     * Formatted address from the last request, shown as the notification's address line.
     */
    private String mTitle;

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        request();
    }

    /**
     * mAddress is reset to null first, so a missing preference cancels the notification instead of
     * reusing the last address. An address without geometry or location fetches nothing and leaves
     * the current notification as it is. So does having no network.
     */
    public void request() {
        boolean isStateCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", NotificationService.this);
        Type type = new TypeToken<Address>() {
        }.getType();
        mAddress = null;
        if (isStateCurrentLocation) {
            mAddress = PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, NotificationService.this);
        } else if (Preference.getAndress(NotificationService.this) != null && Preference.getAndress(NotificationService.this).size() > 0) {
            mAddress = Preference.getAndress(NotificationService.this).get(0);
        }
        if (mAddress == null) {
            NotificationManagerCompat.from(NotificationService.this).cancel(NOTIFICATION_ID);
        }
        if (mAddress != null && mAddress.getGeometry() != null && mAddress.getGeometry().getLocation() != null) {
            mTitle = mAddress.getFormatted_address();
            double sLongitude = mAddress.getGeometry().getLocation().getLng();
            double sLatitude = mAddress.getGeometry().getLocation().getLat();
            if (Utils.isNetworkConnected(this)) {
                // Passes -1 as the last-update time, while the lock screen passes the cached
                // entity's time.
                new GetWeatherDataHelper(TaskType.NOTIFI_TEMP_WEATHER, this).getWeatherData(sLatitude, sLongitude, -1L);
            }
        }
    }

    /**
     * Errors are ignored, so the notification keeps whatever it last showed.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * Cancels the notification when KEY_NOTIFICATION_SECOND is off. Posts nothing when no weather
     * was parsed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void customNotification() {
        boolean isNotifiSecond = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_SECOND", this);
        if (!isNotifiSecond) {
            NotificationManagerCompat.from(NotificationService.this).cancel(NOTIFICATION_ID);
        } else if (weatherEntity != null) {
            int degrees;
            Currently currently = weatherEntity.getCurrently();
            String temp;
            // KEY_TEMPERATURE is stored as text. "true" (case ignored) selects Fahrenheit, and
            // null or any other text selects Celsius, because Boolean.parseBoolean returns false
            // for those.
            boolean isTemperature = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", this));
            // negative temperatures map to icon levels past the positive range
            if (isTemperature) {
                // The API temperature is shown as Fahrenheit directly; the Celsius branch converts
                // it with Utils.convertFtoC.
                degrees = (int) Math.round(currently.getTemperature());
                temp = degrees + "\u00B0" + "F (" + Utils.getTextWeather(currently.getSummary(), this) + ")";
                // Example: -5°F gives level 140 - (-5) = 145. Readings of 0 and above are used as
                // their own level.
                if (-130 <= degrees && degrees <= (-1)) {
                    degrees = 140 - degrees;
                }
            } else {
                degrees = (int) Math.round(Utils.convertFtoC(currently.getTemperature()));
                temp = degrees + "\u00B0" + "C (" + Utils.getTextWeather(currently.getSummary(), this) + ")";
                // Example: -12°C gives level 60 + 12 = 72, and -60 gives 120.
                if (-60 <= degrees && degrees <= (-1)) {
                    degrees = 60 - degrees;
                }
            }
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_layout_notification);
            Intent notificationIntent = new Intent(this, HomeActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with no flags; the pending intent opens HomeActivity with the task
            // flags set above.
            PendingIntent contentIntent = PendingIntent.getActivity(NotificationService.this, 0, notificationIntent, 0);
            Notification.Builder mBuilder = new Notification.Builder(NotificationService.this);
            if (isTemperature) {
                // The second argument sets the icon's drawable level, so the chosen drawable shows
                // the frame for that level.
                mBuilder.setSmallIcon(R.drawable.temp_image_f, degrees);
            } else {
                mBuilder.setSmallIcon(R.drawable.temp_image_c, degrees);
            }
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setContent(remoteViews);
            // Ongoing plus FLAG_NO_CLEAR below keeps the notification from being dismissed by
            // swiping or clear-all.
            mBuilder.setOngoing(true);
            // Shows the time the notification is built: 24-hour by default, or 12-hour with AM/PM
            // when KEY_TIME_FORMAT parses as true.
            String dateFormat = "HH:mm";
            String timeHour = UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat);
            if (isStatusTimeFormat()) {
                dateFormat = "hh:mm a";
                timeHour = UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat);
            }
            remoteViews.setTextViewText(R.id.tv_temperature_second, temp);
            remoteViews.setTextViewText(R.id.tv_address_second, mTitle);
            remoteViews.setImageViewResource(R.id.iv_large_weather, Utils.getIconWeatherDay(currently.getIcon()));
            remoteViews.setImageViewResource(R.id.iv_small_weather, Utils.getIconWeatherMin(currently.getIcon()));
            remoteViews.setTextViewText(R.id.tv_time_system, timeHour);
            Notification notification = mBuilder.build();
            notification.flags |= Notification.FLAG_NO_CLEAR;
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Null or any text other than "true" (case ignored) means 24-hour.
     */
    public boolean isStatusTimeFormat() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", this));
    }

    /**
     * A null parse still reaches customNotification, which then changes nothing unless the setting
     * is off.
     */
    @Override
    public void onSuccess(TaskType taskType, String result) {
        if (taskType.equals(TaskType.NOTIFI_TEMP_WEATHER)) {
            weatherEntity = Utils.parseJsonData(result);
            customNotification();
        }
    }

    @Override
    public void onProgress(TaskType taskType, long transferedBytes, int totalSize) {

    }

    /**
     * Failures are ignored like errors, and no retry is scheduled here.
     */
    @Override
    public void onFailure(TaskType taskType, int errorCode, String errormsg) {

    }

    @Override
    public void onError(TaskType taskType, int errorCode, String errormsg) {

    }



}
