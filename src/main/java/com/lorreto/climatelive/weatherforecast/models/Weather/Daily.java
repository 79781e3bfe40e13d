/*
 * The daily block of a forecast; getData returns the stored list itself, with one DataDay per day.
 */
package com.lorreto.climatelive.weatherforecast.models.Weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Daily implements Serializable {

    private ArrayList<DataDay> data;

    public ArrayList<DataDay> getData() {
        return data;
    }
}
