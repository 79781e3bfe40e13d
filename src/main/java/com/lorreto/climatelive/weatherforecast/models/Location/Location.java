/*
 * A latitude and longitude pair fixed at construction with no setters; LocationService builds one
 * from the device's location fix.
 */
package com.lorreto.climatelive.weatherforecast.models.Location;

import java.io.Serializable;

public class Location implements Serializable {

    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
