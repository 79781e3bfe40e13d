/*
 * Keeps UpdateDistance observers in an ArrayList and, on notifyObservers, calls updateDistance on
 * each one in registration order.
 */
package com.lorreto.climatelive.weatherforecast.weather.observer.distance;

import java.util.ArrayList;
import java.util.List;

public class PublisherDistance implements ObserverControlDistance {
    private List<UpdateDistance> _observer;

    public PublisherDistance() {
        _observer = new ArrayList<>();
    }

    @Override
    public void registerObserver(UpdateDistance observer) {
        // Duplicates are not filtered, so an observer added twice is called twice per notify.
        _observer.add(observer);
    }

    @Override
    public void removeObserver(UpdateDistance observer) {
        // Removes only the first entry equal to the argument, and does nothing if none matches.
        _observer.remove(observer);
    }

    @Override
    public void notifyObservers() {
        for (UpdateDistance observer : _observer) {
            observer.updateDistance();
        }
    }
}
