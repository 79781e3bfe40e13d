package com.lorreto.climatelive.weatherforecast.network;

import android.content.Context;

/** Finds the device's place from its IP address; answers with TaskType CURRENT_LOCATION_IP. */
public class LocationHelper {

    private final RequestCallback callback;

    public LocationHelper(RequestCallback callback) {
        this.callback = callback;
    }

    public void getAddressFromNetwork(Context context) {
        // cancelPrevious is true: a new call cancels a pending IP lookup, so only the latest one
        // answers.
        new VolleyNetworkService().getResponseFromRequestGet(NetworkServices.ipLocation(),
                TaskType.CURRENT_LOCATION_IP.name(), true, callback, TaskType.CURRENT_LOCATION_IP);
    }
}
