package com.lorreto.climatelive.weatherforecast.models;

import java.io.Serializable;

/**
 * Every flag starts false, so a new instance has each option in the false state described below.
 */
public class Settings implements Serializable {

	// Control On/Off Notifi Change location
	public boolean isNotifi = false;

	// Control On/Off Notifi Change weather
	public boolean isNotifiSecond = false;

	// True is Fahrenheit, False is Celluis
	public boolean isTemperature = false;

	// True is Km, False is Mile
	public boolean isDistance = false;

	// True is 24, False is 12
	public boolean isTimeFormat = false;

	// Control On/Off Lockscreen
	public boolean isLockScreen = false;

}
