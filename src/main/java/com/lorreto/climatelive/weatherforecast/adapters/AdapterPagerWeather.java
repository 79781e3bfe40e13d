/*
 * Feeds a ViewPager with one HomeFragment per address. When there are two or more addresses, it
 * adds a copy of the last address before the first and a copy of the first after the last, so
 * swiping past either end can wrap around. getItem maps pager positions to address indices and
 * caches each fragment in registeredFragments. loadData uses the same mapping to refresh a
 * fragment that has already been created.
 */
package com.lorreto.climatelive.weatherforecast.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.lorreto.climatelive.weatherforecast.fragments.HomeFragment;
import com.lorreto.climatelive.weatherforecast.models.Location.Address;

import java.util.ArrayList;

public class AdapterPagerWeather extends FragmentStatePagerAdapter {
    /**
     * Keyed by pager position; a null entry means the fragment has not been built yet.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    private ArrayList<Address> arrAddress = new ArrayList<>();
    private boolean reloadAd = true;

    public AdapterPagerWeather(FragmentManager fm, ArrayList<Address> arrAddresses) {
        super(fm);
        this.arrAddress = arrAddresses;
        if (this.arrAddress == null) this.arrAddress = new ArrayList<>();
        initPagerFragments();
    }

    private void initPagerFragments() {
        registeredFragments.clear();
        int itemsSize = arrAddress.size();
        // Example: 3 addresses give 5 slots (positions 0 to 4), while a single address gets no
        // wrap pages.
        final int numMaxHomeFragments = (itemsSize > 1) ? itemsSize + 2 : itemsSize;

        for (int i = 0; i < numMaxHomeFragments; i++) {
            registeredFragments.put(i, null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        final int itemSize = arrAddress.size();
        int positionItem;

        // With 3 addresses, positions 0, 1, 2, 3 and 4 map to addresses 2, 0, 1, 2 and 0. Position
        // 1 is the only one given false as the second fragment argument.
        if (position == 0) {
            positionItem = itemSize - 1;
        } else if (position == itemSize + 1) {
            positionItem = 0;
        } else {
            positionItem = position - 1;
        }

        // Reuses the cached fragment, so repeated calls for a position return the same instance.
        if (registeredFragments.get(position) == null) {
            registeredFragments.put(position, HomeFragment.newIntances(arrAddress.get(positionItem), (position != 1)));
        }
        return registeredFragments.get(position);
    }

    @Override
    public int getCount() {
        int itemsSize = arrAddress.size();
        return (itemsSize > 1) ? itemsSize + 2 : itemsSize;
    }

    public void loadData(int position) {
        int itemSize = arrAddress.size();
        boolean reLoadData = true;
        int positionItem;

        // The two wrap positions are never refreshed; with a single address, position 0 also takes
        // this branch, so nothing reloads.
        if (position == 0) {
            positionItem = itemSize - 1;
            reLoadData = false;
        } else if (position == itemSize + 1) {
            positionItem = 0;
            reLoadData = false;
        } else {
            positionItem = position - 1;
        }

        // Fragments that getItem has not created yet are skipped.
        if (registeredFragments.get(position) != null && reLoadData) {
            HomeFragment f = (HomeFragment) registeredFragments.get(position);
            f.reLoadData(arrAddress.get(positionItem), (positionItem == 0));
            f.loadAdvertisements();
        }
    }

    /**
     * Counts addresses without the two wrap pages, e.g. 3 rather than getCount's 5.
     */
    public int getRealCount() {
        return (arrAddress == null) ? 0 : arrAddress.size();
    }
}
