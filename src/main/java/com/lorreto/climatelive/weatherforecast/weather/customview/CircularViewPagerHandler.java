package com.lorreto.climatelive.weatherforecast.weather.customview;

import android.support.v4.view.ViewPager;

import com.lorreto.climatelive.weatherforecast.adapters.AdapterPagerWeather;
import com.lorreto.climatelive.weatherforecast.models.Location.Address;

import java.util.ArrayList;

/**
 * Makes the home pager circular: AdapterPagerWeather puts a copy of the last page before the first and a copy
 * of the first page after the last; once scrolling settles on a copy, the pager jumps without animation to the
 * page it copies. The selected page loads its weather (the adapter ignores loads of the copies).
 */
public class CircularViewPagerHandler implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private AdapterPagerWeather adapter;
    private ArrayList<Address> addresses;
    private int currentPosition;

    public CircularViewPagerHandler(ViewPager viewPager, AdapterPagerWeather adapter, ArrayList<Address> addresses) {
        this.viewPager = viewPager;
        this.adapter = adapter;
        this.addresses = addresses;
        // Taken from the pager, so an idle state before any selection still sees the right item.
        this.currentPosition = viewPager.getCurrentItem();
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // Loads on every selection, copies included.
        adapter.loadData(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Jumps only once scrolling is idle, so the jump does not cut into the settling animation.
        if (state != ViewPager.SCROLL_STATE_IDLE) {
            return;
        }
        int size = addresses.size();
        // With 0 or 1 address no jump is made.
        if (size <= 1) {
            return;
        }
        // With n addresses item 0 copies page n and item n + 1 copies page 1; e.g. 3 addresses: 0
        // goes to 3, 4 goes to 1. The jump fires onPageSelected, which moves currentPosition and
        // loads the real page.
        if (currentPosition == 0) {
            viewPager.setCurrentItem(size, false);
        } else if (currentPosition == size + 1) {
            viewPager.setCurrentItem(1, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
