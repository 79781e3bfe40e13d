/*
 * Pairs a WeatherEntity with a fetch time and a location name, all set from outside through
 * setters. location_name has a setter but no getter, so nothing reads it back through this class.
 * Every nested forecast class is Serializable too, so the whole object can be serialized as one.
 */
package com.lorreto.climatelive.weatherforecast.models;

import com.lorreto.climatelive.weatherforecast.models.Weather.WeatherEntity;

import java.io.Serializable;

/** A forecast kept in DataCache with the time it was fetched. */
public class WeatherUpdate implements Serializable {

    private long time;
    private WeatherEntity weatherData;
    private String location_name;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public WeatherEntity getWeatherData() {
        return weatherData;
    }

    public void setWeatherData(WeatherEntity weatherData) {
        this.weatherData = weatherData;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }
}
