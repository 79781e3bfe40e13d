/*
 * City, country and coordinates as the IP-location answer gives them. The class has only getters,
 * so it is filled by deserializing that answer and not by app code.
 */
package com.lorreto.climatelive.weatherforecast.models;

/** The place the IP-location service finds for this device. */
public class LocationNetwork {

    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
