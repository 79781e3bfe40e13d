/*
 * onStartCommand calls request, which picks an address: the saved current-location address when
 * KEY_CURRENT_LOCATION is on, otherwise the first saved address. With notifications on, a point
 * for that address and a network connection, it asks for the forecast with lastUpdated 0, so the
 * 30-minute freshness check does not skip it; otherwise the service stops at once. Every callback
 * ends in stopSelf, and onSuccess first parses the answer and posts the notification.
 * START_NOT_STICKY keeps the system from restarting the service after killing it.
 */
package com.lorreto.climatelive.weatherforecast.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.reflect.TypeToken;
import com.lorreto.climatelive.weatherforecast.HomeActivity;
import com.lorreto.climatelive.weatherforecast.database.Preference;
import com.lorreto.climatelive.weatherforecast.database.PreferenceHelper;
import com.lorreto.climatelive.weatherforecast.manager.AppNotificationManager;
import com.lorreto.climatelive.weatherforecast.models.Location.Address;
import com.lorreto.climatelive.weatherforecast.models.Weather.Currently;
import com.lorreto.climatelive.weatherforecast.models.Weather.WeatherEntity;
import com.lorreto.climatelive.weatherforecast.network.GetWeatherDataHelper;
import com.lorreto.climatelive.weatherforecast.network.RequestCallback;
import com.lorreto.climatelive.weatherforecast.network.TaskType;
import com.lorreto.climatelive.weatherforecast.utils.Utils;

import java.lang.reflect.Type;

/**
 * Started by the daily alarms (6, 12 and 18 h): fetches the weather of the current (or first saved)
 * location and shows it as a notification that opens HomeActivity.
 */
public class AlarmService extends Service implements RequestCallback {

    /**
     * Written by onSuccess and read by showNotification, which runs right after it.
     */
    private WeatherEntity weatherEntity;
    private Address mAddress = new Address();
    /**
     * Set in request before the forecast call and used both as the notification title and as the
     * start of its message.
     */
    private String mTitle;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        request();
        return START_NOT_STICKY;
    }

    public void request() {
        // The setting is stored as text: Boolean.parseBoolean gives true only for "true", ignoring
        // case, so a missing or other value turns notifications off.
        boolean isNotification = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", AlarmService.this));
        boolean isStateCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", AlarmService.this);
        Type type = new TypeToken<Address>() {
        }.getType();
        // Resetting to null makes sure the empty Address from the field initializer can never pass
        // the check below.
        mAddress = null;
        if (isStateCurrentLocation) {
            mAddress = PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, AlarmService.this);
        } else if (Preference.getAndress(AlarmService.this) != null && Preference.getAndress(AlarmService.this).size() > 0) {
            mAddress = Preference.getAndress(AlarmService.this).get(0);
        }
        if (isNotification && mAddress != null && mAddress.getGeometry() != null
                && mAddress.getGeometry().getLocation() != null && Utils.isNetworkConnected(this)) {
            mTitle = mAddress.getFormatted_address();
            double sLongitude = mAddress.getGeometry().getLocation().getLng();
            double sLatitude = mAddress.getGeometry().getLocation().getLat();
            // Zero as the last update time makes the freshness check fail, since the current time
            // minus 0 is far over 30 minutes.
            new GetWeatherDataHelper(TaskType.ALARM_WEATHER, this).getWeatherDataOutsideApplication(sLatitude, sLongitude, 0);
        } else {
            // Stops at once when there is nothing to fetch, so the service does not linger.
            stopSelf();
        }
    }

    public void showNotification() {
        if (weatherEntity != null && weatherEntity.getCurrently() != null) {
            Currently currently = weatherEntity.getCurrently();
            String temp;
            // "true" means Fahrenheit as served, rounded, e.g. 68.4 gives "68°F"; otherwise the
            // value goes through Utils.convertFtoC and is shown with °C.
            boolean isTemperature = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", this));
            if (isTemperature) {
                temp = Math.round(currently.getTemperature()) + "\u00B0" + "F";
            } else {
                temp = Math.round(Utils.convertFtoC(currently.getTemperature())) + "\u00B0" + "C";
            }
            String message = mTitle + ": " + temp + " (" + Utils.getTextWeather(currently.getSummary(), this) + ")";
            AppNotificationManager.showPushNotification(this, mTitle, message, new Intent(this, HomeActivity.class));
        }
    }

    @Override
    public void onSuccess(TaskType taskType, String result) {
        // Only the alarm's own task type is parsed; any other answer just stops the service.
        if (taskType.equals(TaskType.ALARM_WEATHER)) {
            weatherEntity = Utils.parseJsonData(result);
            showNotification();
        }
        stopSelf();
    }

    @Override
    public void onProgress(TaskType taskType, long transferedBytes, int totalSize) {

    }

    @Override
    public void onFailure(TaskType taskType, int errorCode, String errormsg) {
        stopSelf();
    }

    @Override
    public void onError(TaskType taskType, int errorCode, String errormsg) {
        // This also runs for a skipped request with CODE_SKIPPED, and it stops the service like
        // any failure.
        stopSelf();
    }
}
