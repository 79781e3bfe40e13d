/*
 * Shows the hourly forecast as a list, mirroring the daily list screen. onCreateView inflates the
 * layout, sets Const.isHour and increments Const.countAds, then calls init. init reads the hourly
 * list under "KEY_HOURLY" and the time zone from the arguments, merges native ads into a combined
 * list and binds it through AdapterWeatherRootList. The hourly list fills the adapter's first slot
 * and null fills the daily slot. The adapter is rebuilt when the temperature, distance or
 * time-format setting changes, so each new adapter receives the current flags.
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
import com.lorreto.climatelive.weatherforecast.models.Weather.DataHour;
import com.lorreto.climatelive.weatherforecast.utils.Advertisements;
import com.lorreto.climatelive.weatherforecast.utils.Utils;
import com.lorreto.climatelive.weatherforecast.weather.Const;

import java.util.ArrayList;

public class WeatherListHourFragment extends BaseFragment {
    private View view;
    private String mTimeZone;
    private ListView lvHourly;
    private LinearLayout llBannerBottom;
    /**
     * Raw hourly entries from the arguments; this is null if the arguments had nothing under
     * "KEY_HOURLY".
     */
    private ArrayList<DataHour> arrDataHour = new ArrayList<>();
    /**
     * Combined list bound to the adapter: the hourly entries plus the inserted native ads.
     */
    private ArrayList<Object> arrHourly = new ArrayList<>();
    private LinearLayout llAdBannerHour;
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
        view = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        Const.isHour = true;
        Const.countAds++;
        init();
        return view;
    }

    /**
     * Refresh Advertisements
     */
    public void refreshAdvertisements() {
        addAdsToList();
        // adapter is null until init runs; a refresh before then only rebuilds the combined list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void addAdsToList() {
        // With a missing "KEY_HOURLY" the raw list is null and nothing is copied. On the first run
        // arrHourly then stays empty, so init hides the list.
        if (arrDataHour != null) {
            // Clearing before copying keeps repeated refreshes from stacking extra ad rows.
            arrHourly.clear();
            arrHourly.addAll(arrDataHour);
            Utils.addNativeAds(arrHourly);
        }
    }


    private void init() {
        lvHourly = (ListView) view.findViewById(R.id.lvHour);
        llBannerBottom = (LinearLayout) view.findViewById(R.id.ll_banner_bottom);

        loadBannerAds();

        mainActivity.changeTitleToolbar(getResources().getString(R.string.title_hourly_weather));
        mainActivity.changeToobarIcon(getResources().getDrawable(R.drawable.ic_back));

        Bundle b = getArguments();
        // Save data Hourly to arr
        arrDataHour = (ArrayList<DataHour>) b.getSerializable("KEY_HOURLY");
        addAdsToList();
        // Save time zone
        mTimeZone = b.getString("KEY_TIMEZONE");
        // The unit and time-format flags are captured here at construction time.
        adapter = new AdapterWeatherRootList(getActivity(), arrHourly, null, mTimeZone, Const.TAG_WeatherListHourFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvHourly.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The check counts ad rows too, because it runs after the merge; only a fully empty list
        // hides the view and swaps the background.
        if (arrHourly.size() == 0) {
            lvHourly.setVisibility(View.GONE);
            mainActivity.setBackground(R.drawable.bg_search_location);
        } else {
            lvHourly.setVisibility(View.VISIBLE);
        }
    }

    public void loadBannerAds() {
        Advertisements.addBannerAdsToContainer(getActivity(), llBannerBottom, Const.BANNER_ADS_OTHERS);
    }

    @Override
    public void updateTemperature() {
        super.updateTemperature();
        // Rebuilt so that the new adapter carries the current temperature flag.
        adapter = new AdapterWeatherRootList(getActivity(), arrHourly, null, mTimeZone, Const.TAG_WeatherListHourFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvHourly.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateDistance() {
        super.updateDistance();
        // Rebuilt so that the new adapter carries the current distance flag.
        adapter = new AdapterWeatherRootList(getActivity(), arrHourly, null, mTimeZone, Const.TAG_WeatherListHourFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvHourly.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateTimeFormat() {
        super.updateTimeFormat();
        // Rebuilt so that the new adapter carries the current 12/24-hour flag.
        adapter = new AdapterWeatherRootList(getActivity(), arrHourly, null, mTimeZone, Const.TAG_WeatherListHourFragment, isStatusTemperature(), isStatusDistance(), isStatusTimeFormat());
        lvHourly.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

}
