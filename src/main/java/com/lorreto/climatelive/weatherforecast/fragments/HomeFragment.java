/*
 * Shows the weather for one saved address, or an ad page in its place when the address is flagged
 * as an ad view. reLoadData reads the WeatherUpdate cached in DataCache under the formatted
 * address and renders it through updateUI, calling request instead when there is no entry or the
 * entry is older than GetWeatherDataHelper.UPDATE_INTERVAL. A WEATHER_REQUEST success in onSuccess
 * parses the JSON, pushes a fresh WeatherUpdate into the cache under the same key and renders it,
 * while the failure callbacks stop the refresh spinner and set the default background. A
 * background thread started in onActivityCreated calls doWork once a second to keep the clock text
 * current until onDestroyView interrupts it. updateTemperature, updateDistance and
 * updateTimeFormat redraw values after a unit setting changes, using the fields that updateUI last
 * filled.
 */
package com.lorreto.climatelive.weatherforecast.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.utility.UtilsLib;
import com.utility.others.AppUtils;
import com.lorreto.climatelive.weatherforecast.R;
import com.lorreto.climatelive.weatherforecast.adapters.AdapterWeatherDay;
import com.lorreto.climatelive.weatherforecast.adapters.AdapterWeatherHour;
import com.lorreto.climatelive.weatherforecast.database.DataCache;
import com.lorreto.climatelive.weatherforecast.database.Preference;
import com.lorreto.climatelive.weatherforecast.database.PreferenceHelper;
import com.lorreto.climatelive.weatherforecast.models.Location.Address;
import com.lorreto.climatelive.weatherforecast.models.Weather.Currently;
import com.lorreto.climatelive.weatherforecast.models.Weather.DataDay;
import com.lorreto.climatelive.weatherforecast.models.Weather.DataHour;
import com.lorreto.climatelive.weatherforecast.models.Weather.WeatherEntity;
import com.lorreto.climatelive.weatherforecast.models.WeatherUpdate;
import com.lorreto.climatelive.weatherforecast.network.GetWeatherDataHelper;
import com.lorreto.climatelive.weatherforecast.network.TaskType;
import com.lorreto.climatelive.weatherforecast.utils.Advertisements;
import com.lorreto.climatelive.weatherforecast.utils.Utils;
import com.lorreto.climatelive.weatherforecast.weather.Const;
import com.lorreto.climatelive.weatherforecast.weather.OnMenuClickListener;
import com.lorreto.climatelive.weatherforecast.weather.OnMenuTouchListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for the swipe gesture, for the two "more" buttons and for the
 * row click and touch callbacks of both adapters, so every interaction lands in the methods below.
 */
public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        OnMenuClickListener, OnMenuTouchListener {

    /**
     * Static, so it is shared by every HomeFragment instance. setRemoveLocation appends formatted
     * addresses to it, and reLoadData removes an address once it has shown cached data for it.
     */
    private static List<String> locationToRefresh = new ArrayList<>();
    private AdapterWeatherDay dayAdapter;
    private AdapterWeatherHour hourAdapter;
    private TextView tvHour, tvSunriseHome, tvMinTemperature, tvSunsetHome, tvMaxTemperature, tvTypeTime,
            tvTemperrature,
            tvTypeTemperrature, tvWind, tvWindSpeed, tvSpeed, tvDate, tvSummary, tvHumidityHome, tvDewPointHome,
            tvWindchillHome,
            tvCloudCoverHome, tvPressureHome, tvPrecipitationHome;
    private RecyclerView recyclerViewDay, recyclerViewHour;
    /**
     * Replaced in updateUI with the hourly and daily lists from the parsed entity. Both start
     * empty, so the size checks in onClick block the "more" screens until data has been shown.
     */
    private ArrayList<DataDay> arrDataDay = new ArrayList<>();
    private ArrayList<DataHour> arrDataHour = new ArrayList<>();
    private ImageView ivWeatherHome, ivPrecipType, ivRateHome, ivShareHome;
    /**
     * The first daily entry, which supplies today's minimum and maximum. It is set in the
     * constructor so it is not null before the first updateUI.
     */
    private DataDay dataDay;
    /**
     * Time of the latest reLoadData check, compared against the time stored in the cached
     * WeatherUpdate.
     */
    private long longInMillis = 0;
    private LinearLayout llNativeHome, llNativeAdTwo, llNativeAdView, llNativeBottom, llAdBannerBottom,
            llHomeWeather, llAddToLocation;
    private View view;
    private Address mAddress;
    private String mTimezone;
    private Currently mCurrently;
    private WeatherEntity weatherEntity;
    private ScrollView scrollWeather, scrollPageAds;
    private GetWeatherDataHelper getWeatherDataHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * When true, updateUI also saves the rendered entity to shared preferences under
     * KEY_ADD_DATABASE_WEATHER.
     */
    private boolean isPageFirst;
    /**
     * Set in onAttach. doWork casts it to Activity to reach the UI thread, and both doWork and
     * CountDownRunner do nothing while it is null.
     */
    private Context mContext;
    private ProgressDialog progressDialog;
    private RelativeLayout llAdview;
    /**
     * Runs CountDownRunner. It is started in onActivityCreated and interrupted in onDestroyView.
     */
    private Thread myThread;

    /**
     * Gives the entity, the current conditions, the address and today's entry non-null defaults.
     * onCreateView then replaces mAddress with the address stored in the arguments.
     */
    public HomeFragment() {
        weatherEntity = new WeatherEntity();
        mCurrently = new Currently();
        mAddress = new Address();
        dataDay = new DataDay();
    }

    /**
     * Stores the address, as a Serializable, and the load flag in the arguments bundle. The
     * framework restores that bundle when it recreates the fragment, which is why onCreateView
     * reads the address from it rather than from a field.
     */
    public static HomeFragment newIntances(Address address, boolean isLoadData) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("Load", isLoadData);
        bundle.putSerializable("Address", address);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Dismisses the dialog only if it is showing, then drops the reference so a repeated call does
     * nothing.
     */
    private void closeLoadingView() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        init();
        // The lock label is hidden only when more than three addresses are saved. For example,
        // four saved addresses hide it, while three, none or a null list show it.
        if (Preference.getAndress(getContext()) != null && Preference.getAndress(getContext()).size() > 3) {
            mainActivity.getTvLockHome().setVisibility(View.GONE);
        } else {
            mainActivity.getTvLockHome().setVisibility(View.VISIBLE);
        }
        // Replaces the default address from the constructor with the one packed by newIntances.
        mAddress = (Address) getArguments().getSerializable("Address");
        // The helper receives this fragment. The TaskType callbacks below handle the
        // WEATHER_REQUEST results that request starts.
        getWeatherDataHelper = new GetWeatherDataHelper(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as a Context but stored from an Activity, so doWork can cast it back to call
        // runOnUiThread.
        mContext = activity;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The clock thread starts here, after onCreateView has bound tvHour and tvTypeTime,
        // because doWork writes to those views.
        Runnable runnable = new CountDownRunner();
        myThread = new Thread(runnable);
        myThread.start();
        // Ads are refreshed only when this page is the one the user currently sees.
        if (getUserVisibleHint()) {
            mainActivity.refreshAds();
        }
    }

    /**
     * Each argument is appended as given, so duplicates become separate entries. List.remove in
     * reLoadData drops only the first match, so adding "A" twice needs two cached reloads of "A"
     * to clear it.
     */
    public static void setRemoveLocation(String... location) {
        for (String add : location) {
            locationToRefresh.add(add);
        }
    }

    /**
     * Main entry for showing a page. It stores the address and the first-page flag, updates the
     * toolbar title and the lock label, then fills either the ad layout or the weather layout.
     */
    public void reLoadData(Address address, boolean isPageFirst) {
        mAddress = address;
        this.isPageFirst = isPageFirst;
        boolean isAddView = mAddress.isAdView(); // page shows ads instead of weather
        assert mainActivity != null;
        // Same rule as in onCreateView: more than three saved addresses hide the lock label.
        if (Preference.getAndress(getContext()) != null && Preference.getAndress(getContext()).size() > 3) {
            mainActivity.getTvLockHome().setVisibility(View.GONE);
        } else {
            mainActivity.getTvLockHome().setVisibility(View.VISIBLE);
        }
        mainActivity.setTitleToolbar(mAddress.getFormatted_address());
        // Ad page: both weather containers are hidden, each native container is shown or hidden by
        // its Const flag, and then it is filled through Utils.
        if (isAddView) {
            llHomeWeather.setVisibility(View.GONE);
            llAdview.setVisibility(View.GONE);
            shouldShowAdsContainer(llNativeAdTwo, Const.HOME_NATIVE_BANNER);
            shouldShowAdsContainer(llNativeHome, Const.HOME_NATIVE_HOME);
            Utils.addBannerAdsToContainer(llNativeAdTwo, Const.BANNER_ADS);
            Utils.addNativeAdsToContainerHome(llNativeHome, Const.NATIVE_INFO_HOME);
            scrollPageAds.fullScroll(ScrollView.FOCUS_UP);
        } else {
            llHomeWeather.setVisibility(View.VISIBLE);
            llAdview.setVisibility(View.GONE);
            scrollWeather.fullScroll(ScrollView.FOCUS_UP);
            WeatherUpdate weatherInDb = null;
            // Any exception from the lookup or the cast leaves weatherInDb null, which leads to a
            // network request.
            try {
                weatherInDb = (WeatherUpdate) DataCache.getInstance().get(mAddress.getFormatted_address());
            } catch (Exception ignored) {
            }
            longInMillis = System.currentTimeMillis();
            if (weatherInDb != null) {
                // request again if the cached data is older than 30 minutes
                if (longInMillis - weatherInDb.getTime() > GetWeatherDataHelper.UPDATE_INTERVAL) {
                    request();
                } else {
                    // show weather   backgrond
                    mainActivity.setBackGroundHomeWeather(Utils.getBackground(weatherInDb.getWeatherData().getCurrently()
                            .getIcon()));
                    updateUI(weatherInDb.getWeatherData());
                    // The refresh mark is cleared only on this cached path. A page that goes
                    // through request keeps its entry.
                    if (locationToRefresh.contains(mAddress.getFormatted_address())) {
                        locationToRefresh.remove(mAddress.getFormatted_address());
                    }
                }
            } else {
                request();
            }
        }
    }

    /**
     * Uses the Advertisements helper with the host activity. An ad page fills its home native and
     * banner containers; a weather page fills the two native containers and the bottom banner that
     * init hid.
     */
    public void loadAdvertisements() {
        if (mAddress.isAdView()) {
            llHomeWeather.setVisibility(View.GONE);
            llAdview.setVisibility(View.GONE);
            Advertisements.addNativeAdsToContainer(getActivity(), llNativeHome, Const.NATIVE_INFO_HOME);
            Advertisements.addBannerAdsToContainer(getActivity(), llNativeAdTwo, Const.BANNER_ADS);
            scrollPageAds.fullScroll(ScrollView.FOCUS_UP);
        } else {
            Advertisements.addNativeAdsToContainer(getActivity(), llNativeAdView, Const.NATIVE_ADS_HOME_SCREEN);
            Advertisements.addNativeAdsToContainer(getActivity(), llNativeBottom, Const.NATIVE_ADS_HOME_SCREEN_BOTTOM);
            Advertisements.addBannerAdsToContainer(getActivity(), llAdBannerBottom, Const.BANNER_ADS);
        }
    }

    /**
     * Maps the flag to VISIBLE or GONE; GONE also removes the container from layout.
     */
    private void shouldShowAdsContainer(LinearLayout llAdsContainer, boolean show) {
        if (show)
            llAdsContainer.setVisibility(View.VISIBLE);
        else
            llAdsContainer.setVisibility(View.GONE);
    }

    /**
     * Returns without a request, and without touching the spinner, when the address has no
     * coordinates. Online, it sends the cached entity's updatedTime to the helper. Offline, it
     * sets the default background, stops the spinner and shows the network toast.
     */
    private void request() {
        if (mAddress == null || mAddress.getGeometry() == null || mAddress.getGeometry().getLocation() == null) {
            return;
        }
        double sLongitude = mAddress.getGeometry().getLocation().getLng();
        double sLatitude = mAddress.getGeometry().getLocation().getLat();
        try {
            if (Utils.isNetworkConnected(getContext())) {
                // Stays 0 when there is no cached entry, or when reading it throws.
                long lastUpdated = 0;
                try {
                    lastUpdated =
                            ((WeatherUpdate) DataCache.getInstance().get(mAddress.getFormatted_address()))
                                    .getWeatherData().getUpdatedTime();
                } catch (Exception ignored) {

                }
                // The progress dialog opens before the call. onSuccess, onError and onFailure
                // close it through Utils.dismissCurrentDialog.
                Utils.showProgress(getContext(), getContext().getString(R.string.alert_loading_data));
                getWeatherDataHelper.getWeatherData(sLatitude, sLongitude, lastUpdated);
            } else {
                mainActivity.setBackGroundHomeWeather(R.drawable.bg1);
                swipeRefreshLayout.setRefreshing(false);
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Triggered by the swipe gesture. It requests again even if the cached data is still fresh,
     * then calls clickLocation on the host.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        request();
        mainActivity.clickLocation(true);

    }

    /**
     * Binds every view from the inflated layout and attaches the listeners. It must run after view
     * is set, which onCreateView does just before calling it.
     */
    public void init() {
        llAddToLocation = (LinearLayout) view.findViewById(R.id.ll_click_location);
        // Tapping the add-location row opens the host's location screen.
        llAddToLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.startMyLocationActivity();
            }
        });
        llNativeHome = (LinearLayout) view.findViewById(R.id.ll_native_home_page);
        llNativeAdTwo = (LinearLayout) view.findViewById(R.id.ll_ads_two);
        llNativeAdView = (LinearLayout) view.findViewById(R.id.ll_native_adview);
        llAdBannerBottom = (LinearLayout) view.findViewById(R.id.ll_AdView_Botton);
        llNativeBottom = (LinearLayout) view.findViewById(R.id.ll_native_adview_bottom);
        llHomeWeather = (LinearLayout) view.findViewById(R.id.ll_home_weather);
        llAdview = (RelativeLayout) view.findViewById(R.id.ll_adsview);
        llHomeWeather.setVisibility(View.VISIBLE);


        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The refresh spinner uses the red_strip colour.
        swipeRefreshLayout.setColorSchemeResources(R.color.red_strip);

        scrollWeather = (ScrollView) view.findViewById(R.id.scrollWeather);
        scrollPageAds = (ScrollView) view.findViewById(R.id.scroll_page_ads);
        assert mainActivity != null;
        tvTypeTime = (TextView) view.findViewById(R.id.tv_type_time);
        tvDate = (TextView) view.findViewById(R.id.tvDate);
        tvHour = (TextView) view.findViewById(R.id.tvHour);
        tvTemperrature = (TextView) view.findViewById(R.id.tvTemperature);
        tvTypeTemperrature = (TextView) view.findViewById(R.id.tvTypeTemperature);
        tvMaxTemperature = (TextView) view.findViewById(R.id.tvMaxTemperature);
        tvMinTemperature = (TextView) view.findViewById(R.id.tvMinTemperature);
        tvWindSpeed = (TextView) view.findViewById(R.id.tvWindSpeed);
        tvWind = (TextView) view.findViewById(R.id.tvWind);
        tvSpeed = (TextView) view.findViewById(R.id.tvSpeed);
        tvSummary = (TextView) view.findViewById(R.id.tvSummary);
        ivPrecipType = (ImageView) view.findViewById(R.id.ivPrecipType);


        ivRateHome = (ImageView) view.findViewById(R.id.iv_rate_home);
        ivShareHome = (ImageView) view.findViewById(R.id.iv_share_home);
        tvHumidityHome = (TextView) view.findViewById(R.id.tvHumidity);
        tvPrecipitationHome = (TextView) view.findViewById(R.id.tvPrecipitation);
        tvWindchillHome = (TextView) view.findViewById(R.id.tvWillHome);
        tvSunriseHome = (TextView) view.findViewById(R.id.tvSunrise);
        tvDewPointHome = (TextView) view.findViewById(R.id.tvDewPoint);
        tvCloudCoverHome = (TextView) view.findViewById(R.id.tvCloudCover);
        tvPressureHome = (TextView) view.findViewById(R.id.tvPressure);
        tvSunsetHome = (TextView) view.findViewById(R.id.tvSunset);

        ivWeatherHome = (ImageView) view.findViewById(R.id.ivWeatherHome);
        recyclerViewDay = (RecyclerView) view.findViewById(R.id.rvDay);
        recyclerViewHour = (RecyclerView) view.findViewById(R.id.rvHour);
        TextView tvMoreHour = (TextView) view.findViewById(R.id.llMoreHour);
        TextView tvMoreDay = (TextView) view.findViewById(R.id.llMoreDay);

        // The two native containers and the bottom banner inside the weather layout start hidden.
        llNativeAdView.setVisibility(View.GONE);
        llNativeBottom.setVisibility(View.GONE);
        llAdBannerBottom.setVisibility(View.GONE);
        tvMoreHour.setOnClickListener(this);
        tvMoreDay.setOnClickListener(this);
        recyclerViewHour.setOnClickListener(this);
        recyclerViewDay.setOnClickListener(this);


        scrollWeather.fullScroll(ScrollView.FOCUS_UP);
        scrollPageAds.fullScroll(ScrollView.FOCUS_UP);

        // Initial listener that lets the swipe layout intercept touches. It returns false so the
        // ScrollView still handles the touch itself.
        scrollWeather.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // Pull-to-refresh is enabled only at the top of the scroll view. For example, a scrollY of
        // 0 enables it and a scrollY of 120 disables it, so dragging down in mid-page scrolls the
        // content instead of refreshing.
        scrollWeather.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollWeather.getScrollY() == 0)
                    swipeRefreshLayout.setEnabled(true);
                else
                    swipeRefreshLayout.setEnabled(false);

            }
        });
        ivShareHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.shareApps(getActivity());
            }
        });
        ivRateHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to rateApps, which passes the host activity to AppUtils.updateApp.
                rateApps();
            }
        });

    }

    private void rateApps() {
        AppUtils.updateApp(mainActivity);
    }

    /**
     * Closes both dialogs and stops the spinner for every task type. Only a WEATHER_REQUEST clears
     * the helper's requesting flag and parses the response; a null parse result leaves the cache
     * and the screen unchanged. The base class is called last.
     */
    @Override
    public void onSuccess(TaskType TAG, String respones) {
        closeLoadingView();
        Utils.dismissCurrentDialog();
        swipeRefreshLayout.setRefreshing(false);
        if (TAG.equals(TaskType.WEATHER_REQUEST)) {
            getWeatherDataHelper.setRequesting(false);
            weatherEntity = Utils.parseJsonData(respones);
            if (weatherEntity != null) {
                // The updatedTime stamped here is what request later reads back and sends to the
                // helper as lastUpdated.
                weatherEntity.setAddressFormatted(mAddress.getFormatted_address());
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                WeatherUpdate weatherUpdate = new WeatherUpdate();
                weatherUpdate.setWeatherData(weatherEntity);
                weatherUpdate.setTime(System.currentTimeMillis());
                weatherUpdate.setLocation_name(mAddress.getFormatted_address());
                // Stored under the formatted address, the same key that reLoadData and request
                // read. The WeatherUpdate time set just above is what the freshness check compares
                // against.
                DataCache.getInstance().push(mAddress.getFormatted_address(), weatherUpdate);
                updateUI(weatherEntity);
            }
            swipeRefreshLayout.setRefreshing(false);
            mainActivity.clickLocation(true);
        }
        super.onSuccess(TAG, respones);
    }

    /**
     * Saves the entity when this is the first page, scrolls both views to the top and takes the
     * current conditions and timezone. Everything else runs only when the timezone is non-empty,
     * so an entity without one changes no text.
     */
    private void updateUI(WeatherEntity weatherEntity) {
        if (isPageFirst) {
            PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
        }
        scrollWeather.fullScroll(ScrollView.FOCUS_UP);
        scrollPageAds.fullScroll(ScrollView.FOCUS_UP);
        mCurrently = weatherEntity.getCurrently();
        mTimezone = weatherEntity.getTimezone();
        if (!TextUtils.isEmpty(mTimezone)) {
            tvDate.setText(Utils.getDayOfWeekStringForDetailWeather(System.currentTimeMillis(), mTimezone));
            tvHour.setText(Utils.getHourAndMutine(mCurrently.getTime(), mTimezone));

            tvSummary.setText(Utils.getTextWeather(mCurrently.getSummary(), getContext()));
            // These lists back the adapters, the "more" screens and the later unit-change redraws.
            arrDataHour = weatherEntity.getHourly().getData();
            arrDataDay = weatherEntity.getDaily().getData();
            // Treats the first daily entry as today, so at least one daily entry is required.
            dataDay = arrDataDay.get(0);
            // In 12-hour mode the time gets formatTimeHour's suffix after a space; otherwise
            // getHourAndMutine alone is shown.
            if (isStatusTimeFormat()) {
                String typeFormatSunrise = Utils.formatTimeHour(arrDataDay.get(0).getSunriseTime(), mTimezone);
                String typeFormatSunset = Utils.formatTimeHour(arrDataDay.get(0).getSunsetTime(), mTimezone);
                tvSunriseHome.setText(Utils.getHourAndMutineFormat(weatherEntity.getDaily().getData().get(0)
                        .getSunriseTime(), mTimezone)
                        + " " + typeFormatSunrise);
                tvSunsetHome.setText(Utils.getHourAndMutineFormat(weatherEntity.getDaily().getData()
                        .get(0).getSunsetTime(), mTimezone)
                        + " " + typeFormatSunset);
            } else {
                tvSunriseHome.setText(""
                        + Utils.getHourAndMutine(weatherEntity.getDaily().getData()
                        .get(0).getSunriseTime(), mTimezone));
                tvSunsetHome.setText(""
                        + Utils.getHourAndMutine(weatherEntity.getDaily().getData()
                        .get(0).getSunsetTime(), mTimezone));
            }
            // Updates the clock at once instead of waiting for the next CountDownRunner tick.
            doWork();

            if (isStatusTemperature()) {     // if true = F  else  C
                tvTemperrature.setText("" + Math.round(mCurrently.getTemperature()));
                tvMinTemperature.setText("" + Math.round(dataDay.getTemperatureMin()));
                tvMaxTemperature.setText("" + Math.round(dataDay.getTemperatureMax()));
                tvTypeTemperrature.setText("F");
            } else {
                // A Celsius reading from 1 to 9 gets a leading zero, so a value rounding to 7
                // shows "07". A value of 0 or 10 and above, or a negative one, is shown as it
                // rounds.
                if ((Math.round(Utils.convertFtoC(mCurrently.getTemperature())) < 10)
                        & (Math.round(Utils.convertFtoC(mCurrently.getTemperature())) > 0)) {
                    tvTemperrature.setText("0" + Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
                } else {
                    tvTemperrature.setText("" + Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
                }
                tvMinTemperature.setText("" + Math.round(Utils.convertFtoC(dataDay.getTemperatureMin())));
                tvMaxTemperature.setText("" + Math.round(Utils.convertFtoC(dataDay.getTemperatureMax())));
                tvTypeTemperrature.setText("C");
            }
            // Wind speed is read in miles and converted when the distance setting is true. The
            // label switches between the km and mi strings.
            if (isStatusDistance()) {
                tvWindSpeed.setText("" + Math.round(Utils.convertMitoKm(mCurrently.getWindSpeed())));
                tvSpeed.setText(R.string.distance_km);
            } else {
                tvWindSpeed.setText("" + Math.round(mCurrently.getWindSpeed()));
                tvSpeed.setText(R.string.distance_mi);
            }

            // Cloud cover and humidity are fractions scaled to percent. For example, 0.634 becomes
            // 63.4, which rounds to "63%".
            tvCloudCoverHome.setText(Math.round(mCurrently.getCloudCover() * 100) + "%");
            ivWeatherHome.setImageResource(Utils.getIconWeatherDay(mCurrently.getIcon()));
            tvHumidityHome.setText(Math.round(mCurrently.getHumidity() * 100) + "%");
            tvPressureHome.setText(Math.round(mCurrently.getPressure()) + " mbar");   // hPa

            if (isStatusTemperature()) {
                tvWindchillHome.setText("" + Math.round(mCurrently.getApparentTemperature()));
                tvDewPointHome.setText("" + Math.round(mCurrently.getDewPoint()));
            } else {
                tvWindchillHome.setText("" + Math.round(Utils.convertFtoC(mCurrently.getApparentTemperature())));
                tvDewPointHome.setText("" + Math.round(Utils.convertFtoC(mCurrently.getDewPoint())));
            }
            // convert presipIntensity
            if (isStatusDistance()) {
                // Precipitation intensity is converted from inches to millimetres and formatted
                // with up to six decimals and no trailing zeros, so 2.0 shows as "2 mm" and 0.5 as
                // "0.5 mm". In imperial mode the raw double is shown with " in".
                tvPrecipitationHome.setText(String.valueOf(new DecimalFormat("#.######")
                        .format(Utils.convertInToMillimet(mCurrently.getPrecipIntensity())) + " mm"));
            } else {
                tvPrecipitationHome.setText(mCurrently.getPrecipIntensity() + " in");
            }

            // hour

            hourAdapter = new AdapterWeatherHour(getContext(), arrDataHour, mTimezone, isStatusTemperature(),
                    isStatusTimeFormat(), this, this);
            // A new adapter is built each time so it captures the current temperature and
            // time-format settings, which it receives only in its constructor.
            recyclerViewHour.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                    false));
            recyclerViewHour.setItemAnimator(new DefaultItemAnimator());
            recyclerViewHour.setAdapter(hourAdapter);
            hourAdapter.notifyDataSetChanged();
            // day
            dayAdapter = new AdapterWeatherDay(getContext(), arrDataDay, mTimezone, isStatusTemperature(), this, this);
            recyclerViewDay.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
                    false));
            recyclerViewDay.setItemAnimator(new DefaultItemAnimator());
            // Nested scrolling is off so the day list moves with the outer ScrollView. On API 23
            // and above it also gets a minimum height of 600 pixels.
            recyclerViewDay.setNestedScrollingEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                recyclerViewDay.setMinimumHeight(600);
            }
            recyclerViewDay.setAdapter(dayAdapter);
            dayAdapter.notifyDataSetChanged();

            // Converts the wind bearing in degrees into a direction label.
            tvWind.setText(Utils.windDirectionFromDegress(mCurrently.getWindBearing(), getContext()));
            ivPrecipType.setImageResource(Utils.getIconWeatherDay(mCurrently.getIcon()));
            // The host background follows the current icon, the same mapping that reLoadData uses
            // for cached data.
            mainActivity.setBackGroundHomeWeather(Utils.getBackground(mCurrently.getIcon()));
            scrollWeather.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    swipeRefreshLayout.requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            });
            // setOnTouchListener keeps only the last listener, so this one stays in effect and
            // replaces the one from init. Touches ask the swipe layout not to intercept, and the
            // scroll listener still enables refresh only at the top.
            scrollWeather.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    swipeRefreshLayout.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            scrollWeather.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (scrollWeather.getScrollY() == 0)
                        swipeRefreshLayout.setEnabled(true);
                    else
                        swipeRefreshLayout.setEnabled(false);
                }
            });
        }
    }

    /**
     * Redraws every temperature field from mCurrently and dataDay in the selected unit, using the
     * same zero-padding rule as updateUI. Both adapters are rebuilt because each receives the
     * temperature flag in its constructor.
     */
    @Override
    public void updateTemperature() {
        super.updateTemperature();
        if (isStatusTemperature()) {
            tvWindchillHome.setText("" + Math.round(mCurrently.getApparentTemperature()));
            tvDewPointHome.setText("" + Math.round(mCurrently.getDewPoint()));
            tvTemperrature.setText("" + Math.round(mCurrently.getTemperature()));
            tvMinTemperature.setText("" + Math.round(dataDay.getTemperatureMin()));
            tvMaxTemperature.setText("" + Math.round(dataDay.getTemperatureMax()));
            tvTypeTemperrature.setText("F");
        } else {
            tvWindchillHome.setText("" + Math.round(Utils.convertFtoC(mCurrently.getApparentTemperature())));
            tvDewPointHome.setText("" + Math.round(Utils.convertFtoC(mCurrently.getDewPoint())));
            tvMinTemperature.setText("" + Math.round(Utils.convertFtoC(dataDay.getTemperatureMin())));
            tvMaxTemperature.setText("" + Math.round(Utils.convertFtoC(dataDay.getTemperatureMax())));
            tvTypeTemperrature.setText("C");
            if ((Math.round(Utils.convertFtoC(mCurrently.getTemperature())) < 10)
                    & (Math.round(Utils.convertFtoC(mCurrently.getTemperature())) > 0)) {
                tvTemperrature.setText("0" + Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
            } else {
                tvTemperrature.setText("" + Math.round(Utils.convertFtoC(mCurrently.getTemperature())));
            }
        }
        hourAdapter = new AdapterWeatherHour(getContext(), arrDataHour, mTimezone, isStatusTemperature(),
                isStatusTimeFormat(), this, this);
        dayAdapter = new AdapterWeatherDay(getContext(), arrDataDay, mTimezone, isStatusTemperature(), this,
                this);
        recyclerViewHour.setAdapter(hourAdapter);
        recyclerViewDay.setAdapter(dayAdapter);
        hourAdapter.notifyDataSetChanged();
        dayAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws only precipitation and wind speed, with the same conversions and formats as
     * updateUI.
     */
    @Override
    public void updateDistance() {
        super.updateDistance();
        if (isStatusDistance()) {
            tvPrecipitationHome.setText(String.valueOf(new DecimalFormat("#.######")
                    .format(Utils.convertInToMillimet(mCurrently.getPrecipIntensity())) + " mm"));
            tvWindSpeed.setText(String.valueOf(Math.round(Utils.convertMitoKm(mCurrently.getWindSpeed()))));
            tvSpeed.setText(R.string.distance_km);
        } else {
            tvPrecipitationHome.setText(mCurrently.getPrecipIntensity() + " in");
            tvWindSpeed.setText(String.valueOf(Math.round(mCurrently.getWindSpeed())));
            tvSpeed.setText(R.string.distance_mi);
        }
    }

    /**
     * Does nothing before the first render, while mTimezone is still null. Only the hour adapter
     * is rebuilt, because the day adapter's constructor takes no time-format flag.
     */
    @Override
    public void updateTimeFormat() {
        super.updateTimeFormat();
        if (mTimezone != null) {
            if (isStatusTimeFormat()) {
                // Reads today's sunrise and sunset from arrDataDay, which updateUI filled in the
                // same call that set mTimezone.
                String typeFormatSunrise = Utils.formatTimeHour(arrDataDay.get(0).getSunriseTime(), mTimezone);
                String typeFormatSunset = Utils.formatTimeHour(arrDataDay.get(0).getSunsetTime(), mTimezone);
                tvSunriseHome.setText(Utils.getHourAndMutineFormat(arrDataDay.get(0).getSunriseTime(), mTimezone)
                        + " " + typeFormatSunrise);
                tvSunsetHome.setText(Utils.getHourAndMutineFormat(arrDataDay.get(0).getSunsetTime(), mTimezone)
                        + " " + typeFormatSunset);
            } else {
                tvSunriseHome.setText("" + Utils.getHourAndMutine(arrDataDay.get(0).getSunriseTime(), mTimezone));
                tvSunsetHome.setText("" + Utils.getHourAndMutine(arrDataDay.get(0).getSunsetTime(), mTimezone));
            }
            doWork();

            hourAdapter = new AdapterWeatherHour(getContext(), arrDataHour, mTimezone, isStatusTemperature(),
                    isStatusTimeFormat(), this, this);
            recyclerViewHour.setAdapter(hourAdapter);
            hourAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Calls the base class first, then closes the dialogs, calls clickLocation on the host, sets
     * the default background, stops the spinner and shows msg.
     */
    @Override
    public void onFailure(TaskType TAG, int code, String msg) {
        super.onFailure(TAG, code, msg);
        closeLoadingView();
        Utils.dismissCurrentDialog();
        mainActivity.clickLocation(true);
        mainActivity.setBackGroundHomeWeather(R.drawable.bg1);
        swipeRefreshLayout.setRefreshing(false);
        showToast(msg);
    }

    /**
     * For a WEATHER_REQUEST it clears the helper's requesting flag. A CODE_SKIPPED error keeps the
     * current background, and an empty message shows no toast. The base class is called last.
     */
    @Override
    public void onError(TaskType TAG, int code, String msg) {
        closeLoadingView();
        Utils.dismissCurrentDialog();
        swipeRefreshLayout.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + mAddress.getFormatted_address());
        if (TAG.equals(TaskType.WEATHER_REQUEST)) {
            getWeatherDataHelper.setRequesting(false);
            mainActivity.clickLocation(true);
            if (code != GetWeatherDataHelper.CODE_SKIPPED) {
                mainActivity.setBackGroundHomeWeather(R.drawable.bg1);
            }
            swipeRefreshLayout.setRefreshing(false);
            if (!msg.isEmpty()) {
                showToast(msg);
            }
        }
        super.onError(TAG, code, msg);
    }

    /**
     * Volley-level error: calls the base class, closes the loading view, sets the default
     * background and stops the spinner.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        closeLoadingView();
        mainActivity.setBackGroundHomeWeather(R.drawable.bg1);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The "more" buttons open the full hourly or daily list only when that list has entries. The
     * list and the timezone go in the bundle, the title text is enabled and the drawer is locked
     * closed before the fragment is pushed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMoreHour:
                if (arrDataHour.size() != 0) {
                    mainActivity.weatherListHourFragment = new WeatherListHourFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_HOURLY", arrDataHour);
                    bundle.putString("KEY_TIMEZONE", mTimezone);
                    mainActivity.weatherListHourFragment.setArguments(bundle);
                    mainActivity.enableTextTitle(true);
                    NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.pushFragment(mainActivity.weatherListHourFragment, true);
                }
                break;
            case R.id.llMoreDay:
                if (arrDataDay.size() != 0) {
                    mainActivity.weatherListDayFragment = new WeatherListDayFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_DAY", arrDataDay);
                    bundle.putString("KEY_TIMEZONE", mTimezone);
                    mainActivity.weatherListDayFragment.setArguments(bundle);
                    mainActivity.enableTextTitle(true);
                    NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.pushFragment(mainActivity.weatherListDayFragment, true);

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Row callback from the adapters. A long click and a short click open the same screen, and
     * unlike the buttons above there is no size check, since a row only exists when the list has
     * data.
     */
    @Override
    public void onClick(View view, boolean isLongClick) {
        switch (view.getId()) {
            case R.id.rl_day:
            case R.id.ll_day:
                mainActivity.weatherListDayFragment = new WeatherListDayFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_DAY", arrDataDay);
                bundle.putString("KEY_TIMEZONE", mTimezone);
                mainActivity.weatherListDayFragment.setArguments(bundle);
                mainActivity.enableTextTitle(true);
                NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.pushFragment(mainActivity.weatherListDayFragment, true);

                break;
            case R.id.ll_hour:
                mainActivity.weatherListHourFragment = new WeatherListHourFragment();
                Bundle bundleHour = new Bundle();
                bundleHour.putSerializable("KEY_HOURLY", arrDataHour);
                bundleHour.putString("KEY_TIMEZONE", mTimezone);
                mainActivity.weatherListHourFragment.setArguments(bundleHour);
                mainActivity.enableTextTitle(true);
                NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.pushFragment(mainActivity.weatherListHourFragment, true);
                break;
            default:
                break;
        }
    }

    /**
     * A touch on a day or hour row stops the host's view pager from intercepting the gesture, so
     * the row can receive it.
     */
    @Override
    public void onTouch(View view, int position) {
        switch (view.getId()) {
            case R.id.ll_day:
                mainActivity.getViewpager().requestDisallowInterceptTouchEvent(true);
                break;
            case R.id.ll_hour:
                mainActivity.getViewpager().requestDisallowInterceptTouchEvent(true);
                break;

            default:
                break;
        }
    }

    /**
     * Interrupting the clock thread before the views are torn down ends its once-a-second writes
     * to tvHour and tvTypeTime.
     */
    @Override
    public void onDestroyView() {
        myThread.interrupt();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Can be called from the clock thread, so the view updates are posted to the UI thread. The
     * 12-hour format shows "hh:mm" with the AM/PM marker in tvTypeTime; the 24-hour format shows
     * "HH:mm" and hides the marker.
     */
    private void doWork() {
        if (mContext != null) {
            try {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the Runnable runs later on the UI thread.
                        if (mContext != null) {
                            if (isStatusTimeFormat()) {
                                tvHour.setText(Utils.getDateTime(mTimezone, "hh:mm"));
                                tvTypeTime.setText(Utils.getDateTime(mTimezone, "a"));
                                tvTypeTime.setVisibility(View.VISIBLE);
                            } else {
                                tvHour.setText(Utils.getDateTime(mTimezone, "HH:mm"));
                                tvTypeTime.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Loops until its thread is interrupted, calling doWork and then sleeping one second.
     * Interrupting the thread during sleep throws InterruptedException, which clears the flag, so
     * the handler sets it again to end the loop. If mContext is null when the thread starts, the
     * thread exits at once.
     */
    class CountDownRunner implements Runnable {
        @Override
        public void run() {
            if (mContext != null) {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        doWork();
                        Thread.sleep(1000); // Pause of 1 Second
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

}
