/*
 * Contract for a publisher that registers and removes UpdateTime observers and notifies every
 * registered one.
 */
package com.lorreto.climatelive.weatherforecast.weather.observer.formattime;

public interface ObserverControlTime {
    public void registerObserver(UpdateTime observer);

    public void removeObserver(UpdateTime observer);

    public void notifyObservers();
}
