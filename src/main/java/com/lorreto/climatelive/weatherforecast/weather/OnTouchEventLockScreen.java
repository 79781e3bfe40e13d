/*
 * Callback pair: one call for a touch and one for an unlock.
 */
package com.lorreto.climatelive.weatherforecast.weather;

public interface OnTouchEventLockScreen {
    void onTouch();

    void onUnLock();
}
