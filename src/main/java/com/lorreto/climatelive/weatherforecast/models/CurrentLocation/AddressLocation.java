/*
 * Holds one reverse-geocoding result: the readable address, its component parts and a Geometry
 * with the point. It has only getters, so its values come from deserializing the answer, and it is
 * Serializable so it can be passed between components.
 */
package com.lorreto.climatelive.weatherforecast.models.CurrentLocation;

import com.lorreto.climatelive.weatherforecast.models.Location.Geometry;

import java.io.Serializable;
import java.util.ArrayList;

/** One result of reverse geocoding. */
public class AddressLocation implements Serializable {

    private String formatted_address;
    private ArrayList<Components> address_components;
    private Geometry geometry;

    public String getFormatted_address() {
        return formatted_address;
    }

    public ArrayList<Components> getAddress_components() {
        return address_components;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
