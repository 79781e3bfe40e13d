package com.lorreto.climatelive.weatherforecast.models.Weather;

import java.io.Serializable;

/** Current conditions (Dark Sky units: F, mph, inches per hour, mbar, miles, unix seconds). */
public class Currently implements Serializable {

    private long time;
    private String summary;
    private String icon;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private double precipIntensity;
    private double visibility;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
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

    public double getVisibility() {
        return visibility;
    }
}
