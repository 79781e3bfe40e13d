/*
 * The parsed forecast answer with its current, hourly and daily blocks, which have getters only.
 * Three setters let app code change a parsed entity: setCurrently swaps the current conditions,
 * and setUpdatedTime and setAddressFormatted add the fetch time and the place name.
 */
package com.lorreto.climatelive.weatherforecast.models.Weather;

import java.io.Serializable;

/** A forecast in Dark Sky's format, plus when and for which address the app fetched it. */
public class WeatherEntity implements Serializable {

    private String latitude = "";
    private String longitude = "";
    private String timezone;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    /**
     * Only setUpdatedTime writes it. If it is passed to GetWeatherDataHelper as lastUpdated in
     * milliseconds, a value 20 minutes old gets the request skipped with CODE_SKIPPED, while one
     * 40 minutes old or 0 lets it run.
     */
    private long updatedTime;
    private String addressFormatted;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public Currently getCurrently() {
        return currently;
    }

    public void setCurrently(Currently currently) {
        this.currently = currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }
}
