/*
 * Stores UpdateTemperature observers in an ArrayList, and notifyObservers calls updateTemperature
 * on each one in registration order.
 */
package com.lorreto.climatelive.weatherforecast.weather.observer.temp;

import java.util.ArrayList;
import java.util.List;

public class PublisherTemPerature implements ObserverControlTemPerature {
    private List<UpdateTemperature> _observers;

    public PublisherTemPerature() {
        _observers = new ArrayList<>();
    }

    @Override
    public void registerObserver(UpdateTemperature observer) {
        // The same observer can be added more than once and is then notified once per entry.
        _observers.add(observer);
    }

    @Override
    public void removeObserver(UpdateTemperature observer) {
        // Removes only the first equal entry.
        _observers.remove(observer);
    }

    @Override
    public void notifyObservers() {
        for (UpdateTemperature observer : _observers) {
            observer.updateTemperature();
        }
    }
}
