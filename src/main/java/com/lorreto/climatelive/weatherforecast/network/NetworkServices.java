package com.lorreto.climatelive.weatherforecast.network;

import com.lorreto.climatelive.weatherforecast.database.PreferenceHelper;
import com.lorreto.climatelive.weatherforecast.utils.Utils;

/**
 * URLs of the web services. Their origins are Java system properties (read at each call) whose defaults are
 * the public services, so that runs here can point them at a local server.
 */
public class NetworkServices {

    private static final String DARK_SKY_KEY = "YOUR_API_KEY";

    private static String forecastUrl() {
        return System.getProperty("climatelive.forecast.url", "https://api.darksky.net");
    }

    private static String geocodeUrl() {
        return System.getProperty("climatelive.geocode.url", "https://maps.googleapis.com");
    }

    private static String ipLocationUrl() {
        return System.getProperty("climatelive.iplocation.url", "https://ipwho.is");
    }

    private static String geocodeKey() {
        // Read from preferences on every call, so a key changed while the app runs applies to the
        // next URL.
        return PreferenceHelper.getApiKeyFindLocation(BaseApplication.getInstance());
    }

    public static String searchAddress(String text) {
        // Only the typed text is URL-encoded. Coordinates print as plain numbers, e.g.
        // latlng=10.5,-3.25.
        return geocodeUrl() + "/maps/api/geocode/json?address=" + Utils.urlEncodeString(text) + "&key=" + geocodeKey();
    }

    public static String reverseGeocoding(double lat, double lng) {
        return geocodeUrl() + "/maps/api/geocode/json?latlng=" + lat + "," + lng + "&key=" + geocodeKey();
    }

    public static String forecast(double lat, double lng) {
        // The key is a path segment before the coordinates, not a query parameter.
        return forecastUrl() + "/forecast/" + DARK_SKY_KEY + "/" + lat + "," + lng;
    }

    public static String ipLocation() {
        // No IP is given in the path, so the service looks up the address the request comes from.
        return ipLocationUrl() + "/";
    }
}
