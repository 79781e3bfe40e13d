/*
 * Caches GeoPlace objects in shared preferences as one JSON object string under GEO_PLACES, keyed
 * by "latitude,longitude". savePlace serializes a place with Gson on a background AsyncTask and
 * adds it only when its key is absent. getPlace reads the same string on the calling thread and
 * deserializes the matching entry. Because saving is asynchronous, a getPlace right after
 * savePlace may not yet see the new entry.
 */
package com.lorreto.climatelive.weatherforecast.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.lorreto.climatelive.weatherforecast.models.GeoPlace;

import org.json.JSONObject;

public class PlaceUtils {
    public static final String GEO_PLACES = "GEO_PLACES";

    /**
     * Method to save place data
     * @param context Context
     * @param geoPlace place object to save
     */
    public static void savePlace(@NonNull Context context, @NonNull GeoPlace geoPlace) {
        // SERIAL_EXECUTOR runs saves one at a time, so two saves never interleave their
        // read-modify-write of the whole string and drop an entry.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // The "{}" default gives an empty object on the first save.
                    JSONObject allPlaces = new JSONObject(SharedPreference.getString(context,
                            GEO_PLACES, "{}"));

                    StringBuilder key = new StringBuilder();
                    key.append(geoPlace.latitude).append(",").append(geoPlace.longitude);
                    // Existing entries are never overwritten; saving changed details at the same
                    // coordinates keeps the old entry.
                    if(!allPlaces.has(key.toString().trim())) {
                        JSONObject geoPlaceObj = new JSONObject(new Gson().toJson(geoPlace));
                        DebugLog.loge("Save Place:\n" + geoPlaceObj.toString());
                        allPlaces.put(key.toString().trim(), geoPlaceObj);
                        SharedPreference.setString(context, GEO_PLACES, allPlaces.toString());
                    }
                } catch(Exception e) {
                    // Malformed stored JSON or a serialization failure is logged, and nothing is
                    // written.
                    DebugLog.loge(e);
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Method to get Place detailed.
     * @param context Context
     * @param latitude String latitude of place
     * @param longitude String longitude of place
     * @return Object of GeoPlace
     */
    public static GeoPlace getPlace(@NonNull Context context, String latitude, String longitude) {
        StringBuilder key = new StringBuilder();

        String jsonData = SharedPreference.getString(context, GEO_PLACES, "{}");
        // The text must match what savePlace appended; "12.34" and "12.340" give different keys,
        // so the lookup would miss.
        key.append(latitude).append(",").append(longitude);

        try {
            JSONObject allPlaces = new JSONObject(jsonData);
            if(allPlaces.has(key.toString().trim())) {
                Gson gson = new Gson();
                JSONObject geoPlaceObj = allPlaces.getJSONObject(key.toString().trim());

                return gson.fromJson(String.valueOf(geoPlaceObj), GeoPlace.class);
            }
        } catch(Exception e) {
            DebugLog.loge(e);
        }
        // Null means no entry for the key or a parse failure.
        return null;
    }
}
