/*
 * Callback that reports a boolean state together with a string tag.
 */
package com.lorreto.climatelive.weatherforecast.weather;

public interface OnStateLockScreenListener {
    void onStateLock(boolean isState, String TAG);
}
