/*
 * Back-press callback; BackPressListener treats true as handled by a child.
 */
package com.lorreto.climatelive.weatherforecast.weather;

public interface OnBackPressListener {
    boolean onBackPressed();
}
