/*
 * Serializable place with full and short names and with coordinates stored as strings, each
 * defaulting to "0".
 */
package com.lorreto.climatelive.weatherforecast.models;

import java.io.Serializable;

public class GeoPlace implements Serializable {
	public String full_address_name = "";
	public String short_address_name = "";
	public String latitude = "0";
	public String longitude = "0";

}
