package com.lorreto.climatelive.weatherforecast.models.Weather;

/** Current conditions: the fields of an hour plus the summary and visibility (Dark Sky units: miles). */
public class Currently extends DataHour {

    private String summary;
    /**
     * AlarmService passes summary through Utils.getTextWeather before showing it.
     */
    private double visibility;

    public String getSummary() {
        return summary;
    }

    public double getVisibility() {
        return visibility;
    }
}
