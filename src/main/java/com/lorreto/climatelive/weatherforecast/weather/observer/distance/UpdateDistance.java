/*
 * Callback that a distance publisher invokes on each registered listener.
 */
package com.lorreto.climatelive.weatherforecast.weather.observer.distance;

public interface UpdateDistance {
    public void updateDistance();
}
