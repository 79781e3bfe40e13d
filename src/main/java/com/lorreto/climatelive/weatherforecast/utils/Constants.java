package com.lorreto.climatelive.weatherforecast.utils;

/**
 * Constants class which store constants/keys which are use for
 * global purpose application wide.
 */
public interface Constants {
    String RESULT_DATA_KEY = "com.lorreto.climatelive.weatherforecast.RESULT_DATA_KEY";
    String LOCATION_DATA_EXTRA = "com.lorreto.climatelive.weatherforecast.LOCATION_DATA_EXTRA";
    String RECEIVER = "com.lorreto.climatelive.weatherforecast.RECEIVER";

    /**
     * At most four decimals, trailing zeros dropped: 10.123456 becomes "10.1235", 10.5 stays
     * "10.5".
     */
    String DECIMAL_FORMAT_LAT_LNG = "#.####";
}
