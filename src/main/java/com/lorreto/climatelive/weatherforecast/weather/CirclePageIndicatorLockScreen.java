package com.lorreto.climatelive.weatherforecast.weather;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Dots of the lock screen pager: one per page, as its adapter has no copied pages.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    public CirclePageIndicatorLockScreen(Context context) {
        super(context);
    }

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getDotCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        // Every adapter position is a real page, so the adapter's own count is the dot count.
        return viewPager.getAdapter().getCount();
    }

    /**
     * Positions map one to one to dots, with no copies to fold back.
     */
    @Override
    protected int getCurrentDot() {
        return viewPager.getCurrentItem();
    }
}
