/*
 * Callback for an item view's click at a position, with a long-click flag.
 */
package com.lorreto.climatelive.weatherforecast.weather;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position, boolean isLongClick);
}
