package com.lorreto.climatelive.weatherforecast.database;

import java.util.HashMap;

/** In-memory cache of the forecasts shown by the home pages, by address. */
public class DataCache {

    private static DataCache instance;
    /**
     * Only getInstance is synchronized; get and push use the map with no lock. get returns null
     * for an unknown key.
     */
    private final HashMap<String, Object> data = new HashMap<>();

    private DataCache() {
    }

    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    public Object get(String key) {
        return data.get(key);
    }

    public void push(String key, Object value) {
        data.put(key, value);
    }
}
