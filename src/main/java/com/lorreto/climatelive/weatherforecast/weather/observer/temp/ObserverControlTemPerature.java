/*
 * Contract for a publisher that registers and removes UpdateTemperature observers and notifies
 * every registered one.
 */
package com.lorreto.climatelive.weatherforecast.weather.observer.temp;

public interface ObserverControlTemPerature {
    public void registerObserver(UpdateTemperature observer);

    public void removeObserver(UpdateTemperature observer);

    public void notifyObservers();
}
