/*
 * Holds UpdateTime observers in an ArrayList and, on notifyObservers, calls updateTimeFormat on
 * each one in the order they were registered.
 */
package com.lorreto.climatelive.weatherforecast.weather.observer.formattime;

import java.util.ArrayList;
import java.util.List;

public class PublisherTime implements ObserverControlTime {
    private List<UpdateTime> _observers;

    public PublisherTime() {
        _observers = new ArrayList<>();
    }

    @Override
    public void registerObserver(UpdateTime observer) {
        // No duplicate check, so registering twice means two callbacks.
        _observers.add(observer);
    }

    @Override
    public void removeObserver(UpdateTime observer) {
        // Drops only the first equal entry.
        _observers.remove(observer);
    }

    @Override
    public void notifyObservers() {
        for (UpdateTime observer : _observers) {
            observer.updateTimeFormat();
        }
    }
}
