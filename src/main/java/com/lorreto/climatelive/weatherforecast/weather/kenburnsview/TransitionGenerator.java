package com.lorreto.climatelive.weatherforecast.weather.kenburnsview;

import android.graphics.RectF;

public interface TransitionGenerator {
	public Transition generateNextTransition(RectF drawableBounds,
											 RectF viewport);
}
