/*
 * Contract for a publisher that registers and removes UpdateDistance observers and notifies all of
 * them.
 */
package com.lorreto.climatelive.weatherforecast.weather.observer.distance;

public interface ObserverControlDistance {
    void registerObserver(UpdateDistance observer);

    void removeObserver(UpdateDistance observer);

    void notifyObservers();
}
