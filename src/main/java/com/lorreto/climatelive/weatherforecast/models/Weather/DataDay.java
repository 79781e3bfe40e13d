/*
 * One day of a forecast, reached through the Daily list of a WeatherEntity and filled by
 * deserialization, since it has no setters. Unlike DataHour it has no single temperature: it has
 * the day's minimum, maximum and apparent maximum, plus sunrise and sunset times.
 */
package com.lorreto.climatelive.weatherforecast.models.Weather;

import java.io.Serializable;

/** One day of the daily forecast (Dark Sky units). */
public class DataDay implements Serializable {

    /**
     * Unix seconds, while Java dates take milliseconds: multiply by 1000 first, so 1500000000
     * becomes 1500000000000L.
     */
    private long time;
    private String icon;
    /**
     * Sunrise and sunset are in the same unix seconds; their difference is the daylight length,
     * e.g. 43200 seconds is 12 hours.
     */
    private long sunriseTime;
    private long sunsetTime;
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;
    private double dewPoint;
    /**
     * Humidity, like cloudCover, is a fraction from 0 to 1, so 0.65 means 65 percent.
     */
    private double humidity;
    private double pressure;
    private double windSpeed;
    /**
     * Degrees clockwise from true north, so 0 is north and 90 is east.
     */
    private double windBearing;
    private double cloudCover;
    private double precipIntensity;

    public long getTime() {
        return time;
    }

    public String getIcon() {
        return icon;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }
}
