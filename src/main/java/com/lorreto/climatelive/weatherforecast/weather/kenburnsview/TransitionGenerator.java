/*
 * Contract for building the next Transition from a drawable's bounds and the viewport it is drawn
 * into.
 */
package com.lorreto.climatelive.weatherforecast.weather.kenburnsview;

import android.graphics.RectF;

import com.flaviofaria.kenburnsview.Transition;

public interface TransitionGenerator {
	public Transition generateNextTransition(RectF drawableBounds,
											 RectF viewport);
}
