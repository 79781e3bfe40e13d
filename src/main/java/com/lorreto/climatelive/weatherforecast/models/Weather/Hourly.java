/*
 * The hourly block of a forecast; getData returns the stored list itself, not a copy.
 */
package com.lorreto.climatelive.weatherforecast.models.Weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Hourly implements Serializable {

    private ArrayList<DataHour> data;

    public ArrayList<DataHour> getData() {
        return data;
    }
}
