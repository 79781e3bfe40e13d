/*
 * One hour of a forecast, filled by deserialization, with no setters. Hourly holds a list of
 * these, and Currently extends this class to reuse the same fields for the present conditions, so
 * changing a field here also changes what Currently exposes. AlarmService reads the temperature
 * through a Currently: rounded as Fahrenheit, or passed through Utils.convertFtoC for Celsius.
 */
package com.lorreto.climatelive.weatherforecast.models.Weather;

import java.io.Serializable;

/** One hour of the hourly forecast (Dark Sky units: F, mph, inches per hour, mbar, unix seconds). */
public class DataHour implements Serializable {

    /**
     * Unix seconds: multiply by 1000 for Java milliseconds, so 1500000000 becomes 1500000000000L.
     */
    private long time;
    private String icon;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    /**
     * A fraction from 0 to 1, as are cloudCover's values, so 0.8 means 80 percent.
     */
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private double precipIntensity;

    public long getTime() {
        return time;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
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
