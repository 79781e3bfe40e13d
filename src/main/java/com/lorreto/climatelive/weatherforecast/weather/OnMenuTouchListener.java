/*
 * Callback for a touch on a view together with an item position.
 */
package com.lorreto.climatelive.weatherforecast.weather;

import android.view.View;

public interface OnMenuTouchListener {
    void onTouch(View view, int position);
}
