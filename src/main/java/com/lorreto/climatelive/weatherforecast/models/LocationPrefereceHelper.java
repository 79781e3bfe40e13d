/*
 * Saves and reads one integer location position under the key "POSITION" through PreferenceHelper.
 * Instances hold no state, so a new one can be made for each call.
 */
package com.lorreto.climatelive.weatherforecast.models;

import android.content.Context;

import com.lorreto.climatelive.weatherforecast.database.PreferenceHelper;

public class LocationPrefereceHelper {

    public LocationPrefereceHelper() {

    }

    // Save
    public void setLocationPosition(int position, Context context) {
        // The same key is used by getLocationPosition, so the two calls must stay in sync.
        PreferenceHelper.saveIntSPR("POSITION", position, context);
    }

    // Get
    public int getLocationPosition(Context context) {
        return PreferenceHelper.getIntSPR("POSITION", context);
    }

}
