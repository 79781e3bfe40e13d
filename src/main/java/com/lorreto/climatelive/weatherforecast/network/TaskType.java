/*
 * Labels which request an answer belongs to; the helpers also use name() as the Volley queue tag.
 */
package com.lorreto.climatelive.weatherforecast.network;

public enum TaskType {
    WEATHER_REQUEST,
    LOCATION_REQUEST,
    CURRENT_LOCATION_IP,
    ADDRESS_FROM_LOCATION,
    LOCK_WEATHER,
    NOTIFI_TEMP_WEATHER,
    ALARM_WEATHER,
    WIDGET_WEATHER
}
