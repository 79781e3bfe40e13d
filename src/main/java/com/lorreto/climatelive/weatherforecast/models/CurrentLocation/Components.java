/*
 * Holds one address part: a long name, a short name and its type tags, all starting empty.
 */
package com.lorreto.climatelive.weatherforecast.models.CurrentLocation;

import java.util.ArrayList;

public class Components {
    public String long_name = "";
    public String short_name = "";
    public ArrayList<String> types = new ArrayList<String>();

}
