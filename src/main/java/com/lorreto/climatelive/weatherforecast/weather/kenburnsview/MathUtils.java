/*
 * Static float helpers for comparing rectangle shapes, where a ratio is width divided by height.
 */
package com.lorreto.climatelive.weatherforecast.weather.kenburnsview;

import android.graphics.RectF;

public final class MathUtils {
	protected static float truncate(float value, int power) {
		float multiplier = (float) Math.pow(10, power);
		// Example: truncate(1.77777f, 3) scales to 1777.77, rounds to 1778 and divides back to
		// 1.778.
		return (float) Math.round(value * multiplier) / multiplier;
	}

	protected static boolean haveSameAspectRatio(RectF rectA, RectF rectB) {
		final float arA = truncate(getRectRatio(rectA), 3);
		final float arB = truncate(getRectRatio(rectB), 3);
		// The ratios match when, after rounding to three decimals, they differ by at most 0.01.
		return Math.abs(arA - arB) <= 0.01f;
	}

	protected static float getRectRatio(RectF rect) {
		return rect.width() / rect.height();
	}
}
