package com.lorreto.climatelive.weatherforecast.weather.observer.formattime;

/**
 * Callback that the time publisher calls on each of its registered listeners.
 */
public interface UpdateTime {
    public void updateTimeFormat();
}
