package com.lorreto.climatelive.weatherforecast.weather;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a click coming less than MIN_CLICK_INTERVAL ms after the last one.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 600;
    private long lastClickTime;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        // elapsedRealtime is monotonic, so a change of the wall clock cannot block or let through
        // clicks.
        long now = SystemClock.elapsedRealtime();
        // lastClickTime is 0 before any click, so the first click always passes.
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        // Only accepted clicks restart the window. E.g. clicks at t, t + 500, t + 700 ms: the
        // first and the third pass.
        lastClickTime = now;
        onSingleClick(v);
    }
}
