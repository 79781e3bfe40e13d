package com.lorreto.climatelive.weatherforecast.models.Location;

import java.util.ArrayList;

/** Answer of a geocoding search: the places found for the typed text. */
public class ResultSearch {

    /**
     * The same list is handed out, so a change made by a caller shows here.
     */
    private ArrayList<Address> results;

    public ArrayList<Address> getResults() {
        return results;
    }
}
