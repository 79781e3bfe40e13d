/*
 * Stores a list of Address objects as one Gson JSON array under a single key in a private
 * SharedPreferences file. addDataBase and removeDataBase each read the whole list through
 * getAndress, change it, and write all of it back with saveDataBase. commit writes synchronously
 * before returning.
 */
package com.lorreto.climatelive.weatherforecast.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lorreto.climatelive.weatherforecast.models.Location.Address;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference {
    public static final String PREFS_NAME = "com.droidteam.weather.WEATHER_APP";
    public static final String WEATHER_LIST = "WEATHER_LIST";

    /**
     * Replaces the whole stored list. Mode 0 is MODE_PRIVATE.
     */
    public static void saveDataBase(Context context, List<Address> arrayAddres) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavorits = gson.toJson(arrayAddres);

        editor.putString(WEATHER_LIST, jsonFavorits);
        editor.commit();
    }

    /**
     * Starts a new list when none is stored. The address is appended with no duplicate check.
     */
    public static void addDataBase(Context context, Address mAddress) {
        List<Address> favorits = getAndress(context);
        if (favorits == null) {
            favorits = new ArrayList<>();
        }
        favorits.add(mAddress);
        saveDataBase(context, favorits);
    }

    /**
     * The index must lie within the stored list, or ArrayList.remove throws
     * IndexOutOfBoundsException. When nothing is stored, nothing happens.
     */
    public static void removeDataBase(Context context, int pposition) {
        List<Address> arrAndres = getAndress(context);
        if (arrAndres != null) {
            arrAndres.remove(pposition);
            saveDataBase(context, arrAndres);
        }
    }

    /**
     * Returns null, not an empty list, when the key was never written. The array is copied into an
     * ArrayList because Arrays.asList is fixed-size, and the add and remove callers change it.
     */
    public static ArrayList<Address> getAndress(Context context) {
        SharedPreferences settings;
        List<Address> favorits;

        settings = context.getSharedPreferences(PREFS_NAME, 0);

        if (settings.contains(WEATHER_LIST)) {
            String jsonAddres = settings.getString(WEATHER_LIST, null);
            Gson gson = new Gson();
            Address[] favoriteItems = gson.fromJson(jsonAddres, Address[].class);
            favorits = Arrays.asList(favoriteItems);
            return new ArrayList<>(favorits);
        } else {
            return null;
        }
    }
}
