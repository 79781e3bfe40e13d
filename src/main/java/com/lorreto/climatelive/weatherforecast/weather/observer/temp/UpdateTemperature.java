package com.lorreto.climatelive.weatherforecast.weather.observer.temp;

/**
 * Callback that the temperature publisher calls on each of its registered listeners.
 */
public interface UpdateTemperature {
    public void updateTemperature();
}
