/*
 * Serializable address entry holding an id, formatted text, a geometry, a city and a country. The
 * isAdView flag marks an entry as an ad item rather than a location. The two-argument constructor
 * sets only the text and that flag, leaving geometry null and id 0. The no-argument constructor
 * leaves the text and geometry null and the flag false.
 */
package com.lorreto.climatelive.weatherforecast.models.Location;

import java.io.Serializable;

public class Address implements Serializable {

    private int id;
    private String formatted_address;
    private Geometry geometry;
    public String city = "";
    public String country = "";
    /**
     * Starts false, so entries built with the no-argument constructor are never ad items unless
     * setAdView is called.
     */
    private boolean isAdView = false;

    public Address() {

    }

    public Address(String formatted_address, boolean isAdView) {
        this.formatted_address = formatted_address;
        this.isAdView = isAdView;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isAdView() {
        return isAdView;
    }

    public void setAdView(boolean adView) {
        isAdView = adView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

}
