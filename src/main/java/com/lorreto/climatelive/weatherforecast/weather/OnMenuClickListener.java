/*
 * Callback for a click on a view, passing whether it was long.
 */
package com.lorreto.climatelive.weatherforecast.weather;

import android.view.View;

public interface OnMenuClickListener {
    void onClick(View view, boolean isLongClick);
}
