/*
 * Callback for a remove-ads click, given the context to act with.
 */
package com.lorreto.climatelive.weatherforecast.weather;

import android.content.Context;

public interface RemoveAdsClickListener {
    void onRemoveAdsClick(Context mContext);
}
