/*
 * Version name, version code and flavor, fixed as compile-time constants in source.
 */
package com.lorreto.climatelive.weatherforecast.models.Location;

public class BuildConfigUtil {
    public static final String VERSION_NAME = "";
    public static final int VERSION_CODE = 3;
    public final static String FLAVOR = "";
}
