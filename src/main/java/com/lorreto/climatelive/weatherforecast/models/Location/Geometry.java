/*
 * Wraps one Location point; an address keeps its coordinates here and is read through
 * getGeometry().getLocation().
 */
package com.lorreto.climatelive.weatherforecast.models.Location;

import java.io.Serializable;

public class Geometry implements Serializable {

    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
