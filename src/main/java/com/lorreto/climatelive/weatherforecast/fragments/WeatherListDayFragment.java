/*
 * Shows the daily forecast as a list. onCreateView inflates the layout, sets Const.isDay and
 * increments Const.countAds, then calls init, which must come after inflation because it looks its
 * views up in the inflated view. init reads the serialized day list and the time zone from the
 * fragment arguments, merges native ads into a combined list and binds that list to the ListView
 * through AdapterWeatherRootList. The day list goes in the adapter's daily slot, with null in the
 * hourly slot. A banner ad is placed in the bottom container.
 */
package com.lorreto.climatelive.weatherforecast.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorreto.climatelive.weatherforecast.R;
import com.lorreto.climatelive.weatherforecast.adapters.AdapterWeatherRootList;
import com.lorreto.climatelive.weatherforecast.models.Weather.DataDay;
import com.lorreto.climatelive.weatherforecast.utils.Advertisements;
import com.lorreto.climatelive.weatherforecast.utils.Utils;
import com.lorreto.climatelive.weatherforecast.weather.Const;

import java.util.ArrayList;

public class WeatherListDayFragment extends BaseFragment {

    private View view;
    private String mTimeZone;
    private ListView lvDay;
    private LinearLayout llBannerBottom;
    /**
     * Combined list that is bound to the adapter: the day entries plus whatever Utils.addNativeAds
     * inserts, which is why its element type is Object.
     */
    private ArrayList<Object> arrDataDay = new ArrayList<>();
    /**
     * Raw day entries from the arguments, kept apart so the ads can be merged again from an
     * ad-free copy.
     */
    private ArrayList<DataDay> arrDataDayWeather = new ArrayList<>();
    private AdapterWeatherRootList adapter;

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Load Layout On View
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list_day, container, false);
        // Set boolean TAG Connect Fragment use CURRENT INFOR
        Const.isDay = true;
        Const.countAds++;

        init();
        return view;
    }

    /**
     * Rebuild the list from the daily data and insert native ads
     */

    private void addAdsToList() {
        // Clearing first means that a repeated call through refreshAdvertisements rebuilds the
        // list from the raw entries instead of adding a second set of ads.
        arrDataDay.clear();
        arrDataDay.addAll(arrDataDayWeather);
        Utils.addNativeAds(arrDataDay);
    }

    /**
     * Refresh Advertisements
     */
    public void refreshAdvertisements() {
        addAdsToList();
        // adapter is only assigned in init, so a refresh before then rebuilds the list without
        // notifying anything.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Control and Inition
     */


    private void init() {
        lvDay = (ListView) view.findViewById(R.id.lvDay);
        llBannerBottom = (LinearLayout) view.findViewById(R.id.ll_banner_bottom);
        loadBannerAds();
        mainActivity.changeTitleToolbar(getResources().getString(R.string.title_daily_weather));
        mainActivity.changeToobarIcon(getResources().getDrawable(R.drawable.ic_back));
        Bundle b = getArguments();
        // Save data Daily to arr
        arrDataDayWeather = (ArrayList<DataDay>) b.getSerializable("KEY_DAY");
        addAdsToList();
        // Save time zone
        mTimeZone = b.getString("KEY_TIMEZONE");
        // The temperature, distance and time-format flags are passed into the constructor here,
        // which is why the update methods build a new adapter instead of only notifying this one.
        adapter = new AdapterWeatherRootList(getActivity(), null, arrDataDay, mTimeZone, Const.TAG_WeatherListDayFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvDay.setAdapter(adapter);
        // The size is checked after the ads are merged, so any ad rows count; the list is hidden
        // and the main background is swapped only when the combined list is empty.
        if (arrDataDay.size() == 0) {
            lvDay.setVisibility(View.GONE);
            mainActivity.setBackground(R.drawable.bg_search_location);
        } else {
            lvDay.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    public void loadBannerAds() {
        Advertisements.addBannerAdsToContainer(getActivity(), llBannerBottom, Const.BANNER_ADS_OTHERS);
    }

    /**
     * Update Temperature
     */

    @Override
    public void updateTemperature() {
        super.updateTemperature();
        // A fresh adapter is built so that it receives the current isStatusTemperature value; the
        // old one holds the value it was constructed with.
        adapter = new AdapterWeatherRootList(getActivity(), null, arrDataDay, mTimeZone, Const.TAG_WeatherListDayFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvDay.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateDistance() {
        super.updateDistance();
        // Same rebuild as for temperature, done here to carry the new distance flag.
        adapter = new AdapterWeatherRootList(getActivity(), null, arrDataDay, mTimeZone, Const.TAG_WeatherListDayFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvDay.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

}
