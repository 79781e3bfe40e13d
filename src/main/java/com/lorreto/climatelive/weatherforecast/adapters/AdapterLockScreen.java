/*
 * Supplies the two pages of a ViewPager shown from a lock-screen service. Page 0 shows a live
 * clock, current weather, an hourly strip and an unlock bar, and page 1 shows detailed conditions,
 * hourly and daily lists and ad containers. The constructor registers a minute-tick receiver and
 * this adapter as an observer of three Const publishers, and starts loading two ads into shared
 * Const fields that instantiateItem later places into the pages. Both page builders read unit and
 * clock-format choices from string preferences and render the same WeatherEntity. A settings
 * dialog opened from page 0 switches the lock-screen service and three daily alarms on or off and
 * saves each choice. The owner must call unregisterReceiverClock when finished, because the tick
 * receiver is never unregistered anywhere else in this class.
 */
package com.lorreto.climatelive.weatherforecast.adapters;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.utility.others.AppUtils;
import com.lorreto.climatelive.weatherforecast.HomeActivity;
import com.lorreto.climatelive.weatherforecast.R;
import com.lorreto.climatelive.weatherforecast.database.PreferenceHelper;
import com.lorreto.climatelive.weatherforecast.models.Weather.Currently;
import com.lorreto.climatelive.weatherforecast.models.Weather.DataDay;
import com.lorreto.climatelive.weatherforecast.models.Weather.DataHour;
import com.lorreto.climatelive.weatherforecast.models.Weather.WeatherEntity;
import com.lorreto.climatelive.weatherforecast.service.AlarmService;
import com.lorreto.climatelive.weatherforecast.service.ServiceLockScreen;
import com.lorreto.climatelive.weatherforecast.utils.Advertisements;
import com.lorreto.climatelive.weatherforecast.utils.NotificationUtils;
import com.lorreto.climatelive.weatherforecast.utils.Utils;
import com.lorreto.climatelive.weatherforecast.weather.Const;
import com.lorreto.climatelive.weatherforecast.weather.OnMenuClickListener;
import com.lorreto.climatelive.weatherforecast.weather.OnMenuTouchListener;
import com.lorreto.climatelive.weatherforecast.weather.OnTouchEventLockScreen;
import com.lorreto.climatelive.weatherforecast.weather.UnlockBar;
import com.lorreto.climatelive.weatherforecast.weather.observer.distance.UpdateDistance;
import com.lorreto.climatelive.weatherforecast.weather.observer.formattime.UpdateTime;
import com.lorreto.climatelive.weatherforecast.weather.observer.temp.UpdateTemperature;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Also serves as the touch listener handed to the hourly and daily list adapters, and as an
 * observer of temperature, distance and time-format changes.
 */
public class AdapterLockScreen extends PagerAdapter implements OnMenuTouchListener,
        UpdateDistance, UpdateTime, UpdateTemperature {
    /**
     * The number of pages; instantiateItem handles exactly positions 0 and 1.
     */
    private static final int COUNT = 2;
    /**
     * Holds the Service given to the constructor, so every inflation, receiver registration,
     * dialog and startActivity call here runs from a service context rather than an activity.
     */
    private Context context;
    private WeatherEntity weatherEntity;
    private OnMenuClickListener onMenuClickListener;
    private OnTouchEventLockScreen onTouchEventLockScreen;
    private OpenListener onOpenListener;
    private String textLocation;
    private NotificationUtils notificationUtils;
    private ViewPager viewPager;

    /**
     * References to the page-0 clock views, kept outside the Viewholder so the tick receiver can
     * reach them; they stay null until page 0 has been built.
     */
    private TextView tvTimeCLock;
    private TextView tvTimeType;

    /**
     * Runs on each ACTION_TIME_TICK broadcast, which the system sends once a minute and which must
     * be registered at runtime as done in the constructor.
     */
    private BroadcastReceiver receiverClock = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setTimeClock();
        }
    };

    /**
     * Callback fired when either native ad on the details page is opened.
     */
    public interface OpenListener {
        void clickAds();
    }

    /**
     * Registers for ticks and observer updates, then starts both ad loads, so the ad views exist
     * in Const before the ViewPager asks for pages. The context must be a Service.
     */
    public AdapterLockScreen(Service service, WeatherEntity weatherEntity, String location,
                             OnMenuClickListener onMenuClickListener, OpenListener openListener,
                             OnTouchEventLockScreen onTouchEventLockScreen,
                             NotificationUtils notificationUtils, ViewPager viewPager) {
        this.context = service;
        this.weatherEntity = weatherEntity;
        this.onMenuClickListener = onMenuClickListener;
        this.onOpenListener = openListener;
        this.onTouchEventLockScreen = onTouchEventLockScreen;
        this.textLocation = location;
        // These registrations happen only here, while destroyItem removes them, so page
        // re-creation does not register again.
        Const.publisherTemPerature.registerObserver(this);
        Const.publisherDistance.registerObserver(this);
        Const.publisherTimeFormat.registerObserver(this);
        this.notificationUtils = notificationUtils;
        this.viewPager = viewPager;

        context.registerReceiver(receiverClock,
                new IntentFilter(Intent.ACTION_TIME_TICK));
        // Creates the left native ad and the banner that updateUILockHome and updateUILockDetails
        // attach; the other two native ads used on page 1 are read from Const as they stand and
        // are not created here.
        initNativeLockScreenLeft();
        initBannerLockScreen();
    }

    /**
     * Any exception is swallowed, so calling this twice, or after the receiver was already
     * removed, has no effect.
     */
    public void unregisterReceiverClock() {
        try {
            context.unregisterReceiver(receiverClock);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the new banner in Const.BANNER_ADS_OTHERS; both callbacks read that shared field when
     * they fire, so they act on whatever view it holds at that moment.
     */
    private void initBannerLockScreen() {
        Const.BANNER_ADS_OTHERS = Advertisements.initBannerAd(context, new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Const.BANNER_ADS_OTHERS.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // A loaded banner becomes visible only when AppUtils.isBannerAdsNeedToShow allows
                // it; otherwise it stays hidden just as on a load failure.
                if (AppUtils.isBannerAdsNeedToShow(context)) {
                    Const.BANNER_ADS_OTHERS.setVisibility(View.VISIBLE);
                } else {
                    Const.BANNER_ADS_OTHERS.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The native ad starts hidden or shown by its listener: failing to load hides it, a successful
     * load shows it without any further check.
     */
    private void initNativeLockScreenLeft() {
        Const.NATIVE_ADS_LOCK_SCREEN_LEFT = Advertisements.initNativeAdsLockScreenLeft(context, new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Const.NATIVE_ADS_LOCK_SCREEN_LEFT.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Const.NATIVE_ADS_LOCK_SCREEN_LEFT.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    /**
     * Each position gets its own layout and a fresh Viewholder, and the returned View itself is
     * the page key compared in isViewFromObject.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Placeholder returned only for a position outside 0 and 1, which getCount never produces;
        // it is not added to the container.
        View view = new View(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                view = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                assert view != null;
                // The child index matches the position, so the clock page sits before the details
                // page in the container.
                container.addView(view, 0);
                updateUILockHome(view, new Viewholder());
                break;
            case 1:
                view = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                assert view != null;
                container.addView(view, 1);
                updateUILockDetails(view, new Viewholder());
                break;
        }
        return view;
    }

    /**
     * Fills the details page. The whole body is skipped when weatherEntity is null, leaving the
     * inflated layout unfilled. With data present, the daily list must hold at least one day,
     * since index 0 is read for today's range and sun times.
     */
    private void updateUILockDetails(View view, Viewholder viewholder) {
        if (weatherEntity != null) {
            boolean isTemperature = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
            boolean isDistance = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DISTANCE", context));
            boolean timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", context));

            viewholder.llAdBannerLockScreen = (LinearLayout) view.findViewById(R.id.ll_ads_banner_lock_screen);
            viewholder.llAdViewLockTop = (LinearLayout) view.findViewById(R.id.ll_native_adview_lock_top);
            viewholder.llAdViewLockBotton = (LinearLayout) view.findViewById(R.id.ll_native_adview_lock_botton);

            // Places the shared banner and the two lock-screen native ads into this page's
            // containers before any listener is set on them.
            Advertisements.addBannerAdsToContainer(context, viewholder.llAdBannerLockScreen, Const.BANNER_ADS_OTHERS);
            Advertisements.addNativeAdsToContainer(context, viewholder.llAdViewLockTop, Const.NATIVE_ADS_LOCK_SCREEN);
            Advertisements.addNativeAdsToContainer(context, viewholder.llAdViewLockBotton, Const.NATIVE_ADS_LOCK_SCREEN_BOTTOM);

            // Both native ad listeners forward an opened ad to the OpenListener; the null checks
            // guard ads that were never created in Const.
            if (Const.NATIVE_ADS_LOCK_SCREEN != null) {
                Const.NATIVE_ADS_LOCK_SCREEN.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        onOpenListener.clickAds();
                    }
                });
            }

            if (Const.NATIVE_ADS_LOCK_SCREEN_BOTTOM != null) {
                Const.NATIVE_ADS_LOCK_SCREEN_BOTTOM.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        onOpenListener.clickAds();
                    }
                });
            }

            // A click on the banner is reported to the menu listener with true, the same value the
            // share and rate icons send.
            if (Const.BANNER_ADS_OTHERS != null) {
                Const.BANNER_ADS_OTHERS.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuClickListener.onClick(v, true);
                    }
                });
            }

            viewholder.tvTemperrature = (TextView) view.findViewById(R.id.tv_temperature_lock_details);
            viewholder.tvTypeTemperrature = (TextView) view.findViewById(R.id.tv_type_temperature_details);
            viewholder.tvMaxTemperature = (TextView) view.findViewById(R.id.tv_temperature_max_lock_details);
            viewholder.tvMinTemperature = (TextView) view.findViewById(R.id.tv_temperature_min_lock_details);
            viewholder.tvWind = (TextView) view.findViewById(R.id.tv_wind_details);
            viewholder.tvSpeed = (TextView) view.findViewById(R.id.tv_wind_speed_details);
            viewholder.tvSummary = (TextView) view.findViewById(R.id.tv_summary_details);
            viewholder.ivPrecipType = (ImageView) view.findViewById(R.id.iv_precip_type_lock_details);
            viewholder.recyclerViewDay = (RecyclerView) view.findViewById(R.id.rv_day_lock_details);
            viewholder.recyclerViewHour = (RecyclerView) view.findViewById(R.id.rv_hour_lock_details);

            viewholder.tvNameLock = (TextView) view.findViewById(R.id.tv_name_lock);
            viewholder.tvHumidityLock = (TextView) view.findViewById(R.id.tvHumidityLock);
            viewholder.tvPrecipitationLock = (TextView) view.findViewById(R.id.tvPrecipitationLock);
            viewholder.tvWindChillLock = (TextView) view.findViewById(R.id.tvWindChillLock);
            viewholder.tvSunriseLock = (TextView) view.findViewById(R.id.tvSunriseLock);
            viewholder.tvDewPointLock = (TextView) view.findViewById(R.id.tvDewPointLock);
            viewholder.tvCloudCoverLock = (TextView) view.findViewById(R.id.tvCloudCoverLock);
            viewholder.tvPressureLock = (TextView) view.findViewById(R.id.tvPressureLock);
            viewholder.tvSunsetLock = (TextView) view.findViewById(R.id.tvSunsetLock);

            viewholder.ivWeatherLock = (ImageView) view.findViewById(R.id.iv_weather_details_lock);
            viewholder.ivShareLock = (ImageView) view.findViewById(R.id.iv_share_details_lock);
            viewholder.ivRateLock = (ImageView) view.findViewById(R.id.iv_rate_details_lock);


            // Today's values come from element 0 of the daily data, while the current reading
            // comes from getCurrently.
            Calendar calendar = Calendar.getInstance();
            Currently currently = weatherEntity.getCurrently();
            ArrayList<DataDay> dataDays = weatherEntity.getDaily().getData();
            ArrayList<DataHour> dataHours = weatherEntity.getHourly().getData();
            DataDay dataDay = weatherEntity.getDaily().getData().get(0);
            String timezone = weatherEntity.getTimezone();
            Utils.getDayOfWeekStringForDetailWeather(calendar.getTimeInMillis(), timezone);

            // setSelected(true) puts the name view in the selected state, which a TextView needs
            // for marquee scrolling of a long location name.
            viewholder.tvNameLock.setText(textLocation);
            viewholder.tvNameLock.setSelected(true);

            viewholder.ivShareLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuClickListener.onClick(v, true);
                }
            });
            viewholder.ivRateLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuClickListener.onClick(v, true);
                }
            });

            // Cloud cover and humidity arrive as fractions and are shown as whole percentages,
            // e.g. 0.734 becomes "73 %"; pressure is rounded to whole mbar.
            viewholder.tvCloudCoverLock.setText(Math.round(currently.getCloudCover() * 100) + " %");
            viewholder.ivPrecipType.setImageResource(Utils.getIconWeatherDay(currently.getIcon()));
            viewholder.ivWeatherLock.setImageResource(Utils.getIconWeatherDay(currently.getIcon()));
            viewholder.tvHumidityLock.setText(Math.round(currently.getHumidity() * 100) + " %");
            viewholder.tvPressureLock.setText(Math.round(currently.getPressure()) + " mbar");
            viewholder.tvSummary.setText(Utils.getTextWeather(currently.getSummary(), context));
            viewholder.tvWind.setText(Utils.windDirectionFromDegress(currently.getWindBearing(), context));

            // When the time-format preference is true, each of sunrise and sunset is printed
            // through getHourAndMutineFormat followed by a space and the formatTimeHour text;
            // otherwise getHourAndMutine alone is used.
            if (timeFormat) {
                String currentTypeFormatSunrise = Utils.formatTimeHour(dataDays.get(0).getSunriseTime(), timezone);
                String currentTypeFormatSunset = Utils.formatTimeHour(dataDays.get(0).getSunsetTime(), timezone);
                viewholder.tvSunriseLock.setText(Utils.getHourAndMutineFormat(weatherEntity.getDaily().getData().get(0).getSunriseTime(), timezone) + " " + currentTypeFormatSunrise);
                viewholder.tvSunsetLock.setText(Utils.getHourAndMutineFormat(weatherEntity.getDaily().getData().get(0).getSunsetTime(), timezone) + " " + currentTypeFormatSunset);
            } else {
                viewholder.tvSunriseLock.setText(Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunriseTime(), timezone) + "");
                viewholder.tvSunsetLock.setText(Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunsetTime(), timezone) + "");
            }

            // A true distance preference selects kilometres, and a false or missing one selects
            // miles.
            if (isDistance) {
                showKilometres(currently, viewholder);
            } else {
                showMiles(currently, viewholder);
            }
            // A true temperature preference selects Fahrenheit, which prints the raw values; false
            // or missing selects Celsius, which converts them.
            if (isTemperature) {
                showFahrenheit(currently, dataDay, viewholder);
            } else {
                showCelsius(currently, dataDay, viewholder);
            }

            // This adapter is passed as the hourly list's touch listener, so touching the
            // horizontal strip reaches onTouch and keeps the ViewPager from taking the swipe.
            AdapterWeatherHour adapterWeatherHour = new AdapterWeatherHour(context, dataHours, timezone, isTemperature, timeFormat, null, AdapterLockScreen.this);
            viewholder.recyclerViewHour.setLayoutManager(new LinearLayoutManager(context, LinearLayout.HORIZONTAL, false));
            viewholder.recyclerViewHour.setItemAnimator(new DefaultItemAnimator());
            viewholder.recyclerViewHour.setAdapter(adapterWeatherHour);
            adapterWeatherHour.notifyDataSetChanged();

            // The daily list shares the same units and also gets this adapter as its touch
            // listener.
            AdapterWeatherDay adapterWeatherDay = new AdapterWeatherDay(context, dataDays, timezone, isTemperature, null, this);
            viewholder.recyclerViewDay.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            viewholder.recyclerViewDay.setItemAnimator(new DefaultItemAnimator());
            // With nested scrolling off, the vertical day list scrolls with its enclosing layout
            // instead of on its own.
            viewholder.recyclerViewDay.setNestedScrollingEnabled(false);

            // The 600-pixel minimum height is applied only on API 23 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                viewholder.recyclerViewDay.setMinimumHeight(600);
            }
            viewholder.recyclerViewDay.setAdapter(adapterWeatherDay);
            adapterWeatherDay.notifyDataSetChanged();
        }

    }

    /**
     * Fills the clock page. Ad placement, view lookup, the clock references and every listener are
     * set up even when weatherEntity is null; only the weather text and hourly strip depend on it.
     */
    private void updateUILockHome(View view, final Viewholder viewholder) {
        // Each flag is stored as a string; Boolean.parseBoolean gives true only for "true" in any
        // letter case, so a missing or other value counts as false.
        boolean isTemperature = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
        boolean isDistance = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DISTANCE", context));
        boolean timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", context));

        viewholder.llLockScreenLeft = (LinearLayout) view.findViewById(R.id.ll_native_lock_left);
        Advertisements.addNativeAdsToContainer(context, viewholder.llLockScreenLeft, Const.NATIVE_ADS_LOCK_SCREEN_LEFT);

        viewholder.tvSumaryLock = (TextView) view.findViewById(R.id.tv_summary_lock);
        viewholder.tvTypeTemperratureLock = (TextView) view.findViewById(R.id.tv_type_temperate_lock);
        viewholder.tvTimeHourLock = (TextView) view.findViewById(R.id.tv_time_hour_lock);
        viewholder.tvTypeTime = (TextView) view.findViewById(R.id.tv_type_time_lock_home);
        viewholder.tvTimeDayLock = (TextView) view.findViewById(R.id.tv_time_day_lock);
        viewholder.tvTempratureLock = (TextView) view.findViewById(R.id.tv_temperature_lock);
        viewholder.tvTempratureMaxLock = (TextView) view.findViewById(R.id.tv_temperature_max_lock);
        viewholder.tvTempratureMinLock = (TextView) view.findViewById(R.id.tv_temperature_min_lock);
        viewholder.tvWinSpeedLock = (TextView) view.findViewById(R.id.tv_wind_speed);
        viewholder.ivThumbnailLock = (ImageView) view.findViewById(R.id.iv_thumbnail_weather);
        viewholder.rvHourWeatherLock = (RecyclerView) view.findViewById(R.id.rv_hour_weather);
        viewholder.ivSettingLock = (ImageView) view.findViewById(R.id.iv_setting_lock);
        viewholder.ivCameraLock = (ImageView) view.findViewById(R.id.iv_camera_lock);
        viewholder.tvAddressLock = (TextView) view.findViewById(R.id.tv_address_lock);
        viewholder.ivUnLock = (UnlockBar) view.findViewById(R.id.iv_unlock);

        // Publishing these two views is what makes the tick receiver start updating the clock;
        // without weather data the first update comes at the next minute tick.
        tvTimeCLock = viewholder.tvTimeHourLock;
        tvTimeType = viewholder.tvTypeTime;

        viewholder.ivUnLock.setAnimationImage();
        // Unlocking is reported to the service-side OnTouchEventLockScreen, which decides how to
        // leave the lock screen.
        viewholder.ivUnLock.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
            @Override
            public void onUnlock() {
                onTouchEventLockScreen.onUnLock();
            }
        });
        // Every touch on the unlock bar is reported, and returning false lets the bar still handle
        // the event itself.
        viewholder.ivUnLock.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEventLockScreen.onTouch();
                return false;
            }
        });

        // The menu listener is notified before the settings dialog is built or shown.
        viewholder.ivSettingLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickListener.onClick(v, true);
                showMenuSettings(viewholder, v);
            }
        });

        // Opens HomeActivity as a fresh task; the try block keeps a failed start from skipping the
        // menu listener call that follows.
        viewholder.ivCameraLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(context, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the context is a Service, and
                    // CLEAR_TASK drops any existing activities of that task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onMenuClickListener.onClick(v, true);
            }
        });

        // Everything below needs weather data and at least one daily entry.
        if (weatherEntity != null) {
            Currently currently = weatherEntity.getCurrently();
            DataDay dataDay = weatherEntity.getDaily().getData().get(0);
            String timezone = weatherEntity.getTimezone();
            viewholder.ivUnLock.setContentDescription("Gif");
            viewholder.tvAddressLock.setText(textLocation);
            // The date uses the device's current time and default locale with pattern
            // "EEE.MM/dd/yyyy", not the forecast's timezone.
            viewholder.tvTimeDayLock.setText(new SimpleDateFormat("EEE.MM/dd/yyyy").format(Calendar.getInstance().getTime()) + "");
            viewholder.tvSumaryLock.setText(Utils.getTextWeather(currently.getSummary(), context));
            viewholder.ivThumbnailLock.setImageResource(Utils.getIconWeatherDay(currently.getIcon()));
            // Draws the clock immediately once the views are known, rather than waiting for the
            // next tick.
            setTimeClock();


            // Wind speed is shown as raw mi/h, or passed through Utils.convertMitoKm and rounded
            // for km/h.
            if (isDistance) {
                viewholder.tvWinSpeedLock.setText(Math.round(Utils.convertMitoKm(currently.getWindSpeed())) + " km/h");
            } else {
                viewholder.tvWinSpeedLock.setText(Math.round(currently.getWindSpeed()) + " mi/h");
            }

            // The Fahrenheit branch prints raw rounded values with unit "f"; the Celsius branch
            // converts each value with Utils.convertFtoC first and uses unit "c".
            if (isTemperature) {
                viewholder.tvTempratureLock.setText(Math.round(currently.getTemperature()) + "");
                viewholder.tvTempratureMinLock.setText(context.getString(R.string.max_temperature)
                        + Math.round(dataDay.getTemperatureMax()));
                viewholder.tvTempratureMaxLock.setText(context.getString(R.string.min_temperature)
                        + Math.round(dataDay.getTemperatureMin()));
                viewholder.tvTypeTemperratureLock.setText("f");
            } else {
                viewholder.tvTypeTemperratureLock.setText("c");
                // A rounded Celsius value from 1 to 9 gets a leading zero, so 5 prints as "05",
                // while 0, 10 and negative values such as -3 print as they are.
                if (Math.round(Utils.convertFtoC(currently.getTemperature())) < 10 & Math.round(Utils.convertFtoC(currently.getTemperature())) > 0) {
                    viewholder.tvTempratureLock.setText("0" + Math.round(Utils.convertFtoC(currently.getTemperature())));
                } else {
                    viewholder.tvTempratureLock.setText(Math.round(Utils.convertFtoC(currently.getTemperature())) + "");
                }
                viewholder.tvTempratureMinLock.setText(context.getString(R.string.max_temperature)
                        + Math.round(Utils.convertFtoC(dataDay.getTemperatureMax())));
                viewholder.tvTempratureMaxLock.setText(context.getString(R.string.min_temperature)
                        + Math.round(Utils.convertFtoC(dataDay.getTemperatureMin())));
            }

            // The hourly strip here uses the same adapter type and touch listener as the details
            // page, scrolling horizontally.
            AdapterWeatherHour adapterWeatherHour = new AdapterWeatherHour(context, weatherEntity.getHourly().getData(), timezone, isTemperature, timeFormat, null, AdapterLockScreen.this);
            viewholder.rvHourWeatherLock.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            viewholder.rvHourWeatherLock.setItemAnimator(new DefaultItemAnimator());
            viewholder.rvHourWeatherLock.setAdapter(adapterWeatherHour);
            adapterWeatherHour.notifyDataSetChanged();
        }
    }


    /**
     * Builds the settings dialog once per page Viewholder and reuses it on later clicks, but
     * re-reads both preferences and replaces both toggle listeners every time it is shown.
     */
    private void showMenuSettings(final Viewholder viewholder, View v) {
        if (viewholder.dialog == null) {
            viewholder.dialog = new Dialog(context);
            viewholder.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_rename, null);
            // requestFeature must run before setContentView, or the window rejects the feature.
            viewholder.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A Dialog created from a Service has no activity window to attach to, so it is given
            // a system-alert window type instead.
            viewholder.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            viewholder.dialog.setContentView(rootView);
            viewholder.dialog.setCancelable(true);
            Utils.setAutoWidthHeight(context, rootView, 90, WindowManager.LayoutParams.MATCH_PARENT);
        }

        ToggleButton tgLockScreenMenu = (ToggleButton) viewholder.dialog.findViewById(R.id.tg_lock_screen_menu);
        ToggleButton tgNotifiScreenMenu = (ToggleButton) viewholder.dialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView tvDone = (TextView) viewholder.dialog.findViewById(R.id.tvDoneLock);

        boolean isOpenNotification = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", context));

        // On the first show no toggle listener is attached yet, so these setChecked calls only
        // sync the toggles to saved state without starting or stopping anything.
        tgNotifiScreenMenu.setChecked(isOpenNotification);
        // The lock-screen flag is stored as a real boolean, while the notification flag is stored
        // and read as a "true" or "false" string.
        tgLockScreenMenu.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));

        // When system notifications are disabled the notification toggle is made non-clickable,
        // and its listener also checks again below.
        if (notificationUtils.isNotificationEnabled()) {
            tgNotifiScreenMenu.setClickable(true);
        } else {
            tgNotifiScreenMenu.setClickable(false);
        }

        // Starting or stopping the service happens before the flag is saved, and the saved value
        // always matches the new checked state.
        tgLockScreenMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startLockScreenOn();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
                } else {
                    stopLockScreenOff();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                }
            }
        });

        // If notifications are disabled, only a toast is shown and neither the alarms nor the
        // saved flag change.
        tgNotifiScreenMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!notificationUtils.isNotificationEnabled()) {
                    Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                } else {
                    if (isChecked) {
                        startNotification();
                        // Saved as a string so the Boolean.parseBoolean read in this dialog picks
                        // it up on the next show.
                        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", context);
                    } else {
                        cancelNotification();
                        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", context);
                    }
                }


            }
        });

        // Done reports false to the menu listener, unlike the other controls, then closes the
        // dialog and sends the unlock broadcast.
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClickListener.onClick(v, false);
                viewholder.dialog.dismiss();
                sendBroadcastNotifi();
            }
        });
        viewholder.dialog.show();
    }

    /**
     * Both helpers address ServiceLockScreen by an explicit intent; stopping a service that is not
     * running has no effect.
     */
    private void startLockScreenOn() {
        context.startService(new Intent(context, ServiceLockScreen.class));
    }

    private void stopLockScreenOff() {
        context.stopService(new Intent(context, ServiceLockScreen.class));
    }

    /**
     * Sends an implicit broadcast with this package-specific action; which receivers react is
     * decided outside this class.
     */
    private void sendBroadcastNotifi() {
        Intent intent = new Intent("com.lorreto.climatelive.weatherforecast.unlock");
        context.sendBroadcast(intent);
    }

    /**
     * Called from the list adapters on touch. ViewGroup.requestDisallowInterceptTouchEvent sets
     * the flag on the ViewPager itself and on its parents, so the current gesture goes to the list
     * instead of turning pages; the flag is cleared at the next ACTION_DOWN.
     */
    @Override
    public void onTouch(View v, int position) {
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Removes the page view and also unregisters this adapter from all three publishers on every
     * destroyed page.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        Const.publisherTemPerature.removeObserver(this);
        Const.publisherDistance.removeObserver(this);
        Const.publisherTimeFormat.removeObserver(this);
    }

    /**
     * Pages are keyed by their own View, matching what instantiateItem returns.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Per-page bag of view references, created fresh in instantiateItem; one page fills only the
     * fields its layout provides.
     */
    private class Viewholder {
        TextView tvDate;
        TextView tvHour;
        TextView tvTemperrature;
        TextView tvTypeTemperrature;
        TextView tvMaxTemperature;
        TextView tvMinTemperature;
        TextView tvWind;
        TextView tvSpeed;
        TextView tvSummary;
        TextView tvTypeTimeDetails;
        TextView tvWindSpeed;

        ImageView ivPrecipType;

        RecyclerView recyclerViewDay;
        RecyclerView recyclerViewHour;

        TextView tvSumaryLock;
        TextView tvTypeTemperratureLock;
        TextView tvTimeHourLock;
        TextView tvTypeTime;
        TextView tvTimeDayLock;
        TextView tvTempratureLock;
        TextView tvTempratureMaxLock;
        TextView tvTempratureMinLock;
        TextView tvWinSpeedLock;

        ImageView ivThumbnailLock;
        ImageView ivWeatherLock;

        RecyclerView rvHourWeatherLock;
        ImageView ivSettingLock;
        ImageView ivCameraLock;
        ImageView ivShareLock;
        ImageView ivRateLock;
        TextView tvAddressLock;
        UnlockBar ivUnLock;

        TextView tvNameLock;
        TextView tvHumidityLock;
        TextView tvPrecipitationLock;
        TextView tvWindChillLock;
        TextView tvSunriseLock;
        TextView tvDewPointLock;
        TextView tvCloudCoverLock;
        TextView tvPressureLock;
        TextView tvSunsetLock;

        NativeExpressAdView nativeAdViewLock;


        /**
         * Lazily created by showMenuSettings and kept so repeated clicks reuse one dialog.
         */
        private Dialog dialog;

        LinearLayout llAdViewLockTop;
        LinearLayout llAdViewLockBotton;
        LinearLayout llLockScreenLeft;
        LinearLayout llAdBannerLockScreen;
    }

    @Override
    public void updateDistance() {

    }

    @Override
    public void updateTemperature() {

    }

    @Override
    public void updateTimeFormat() {

    }

    /**
     * Converts each value with Utils.convertFtoC before rounding, and writes the apparent
     * temperature into the wind-chill view.
     */
    private void showCelsius(Currently currently, DataDay dataDay, Viewholder viewholder) {
        viewholder.tvWindChillLock.setText(Math.round(Utils.convertFtoC(currently.getApparentTemperature())) + "");
        viewholder.tvDewPointLock.setText(Math.round(Utils.convertFtoC(currently.getDewPoint())) + "");
        viewholder.tvTypeTemperrature.setText("c");
        // Same leading-zero rule as on the clock page: rounded values 1 through 9 print with a "0"
        // prefix.
        if (Math.round(Utils.convertFtoC(currently.getTemperature())) < 10 & Math.round(Utils.convertFtoC(currently.getTemperature())) > 0) {
            viewholder.tvTemperrature.setText("0" + Math.round(Utils.convertFtoC(currently.getTemperature())));
        } else {
            viewholder.tvTemperrature.setText(Math.round(Utils.convertFtoC(currently.getTemperature())) + "");
        }
        viewholder.tvMinTemperature.setText(Math.round(Utils.convertFtoC(dataDay.getTemperatureMin())) + "");
        viewholder.tvMaxTemperature.setText(Math.round(Utils.convertFtoC(dataDay.getTemperatureMax())) + "");
    }

    /**
     * Prints raw rounded values with unit "f", with no leading-zero padding.
     */
    private void showFahrenheit(Currently currently, DataDay dataDay, Viewholder viewholder) {
        viewholder.tvWindChillLock.setText(Math.round(currently.getApparentTemperature()) + "");
        viewholder.tvDewPointLock.setText(Math.round(currently.getDewPoint()) + "");
        viewholder.tvTypeTemperrature.setText("f");
        viewholder.tvTemperrature.setText(Math.round(currently.getTemperature()) + "");
        viewholder.tvMinTemperature.setText(Math.round(dataDay.getTemperatureMin()) + "");
        viewholder.tvMaxTemperature.setText(Math.round(dataDay.getTemperatureMax()) + "");
    }

    /**
     * DecimalFormat "#.######" keeps up to six decimals and drops trailing zeros, so a converted
     * 6.35 prints "6.35 mm" and 2.0 prints "2 mm".
     */
    private void showKilometres(Currently currently, Viewholder viewholder) {
        viewholder.tvPrecipitationLock.setText(new DecimalFormat("#.######")
                .format(Utils.convertInToMillimet(currently.getPrecipIntensity())) + " mm");
        viewholder.tvSpeed.setText(Math.round(Utils.convertMitoKm(currently.getWindSpeed())) + " km/h");
    }

    /**
     * The raw precipitation double is concatenated as is, so zero prints as "0.0 in"; wind speed
     * is rounded to whole mi/h.
     */
    private void showMiles(Currently currently, Viewholder viewholder) {
        viewholder.tvPrecipitationLock.setText(currently.getPrecipIntensity() + " in");
        viewholder.tvSpeed.setText(Math.round(currently.getWindSpeed()) + " mi/h");
    }


    /**
     * Three alarms at 6:00, 12:00 and 18:00, each under its own request code so the three
     * PendingIntents stay distinct; cancelNotification uses the same codes.
     */
    private void startNotification() {
        startANotif(111, 6, 0, 0);
        startANotif(112, 12, 0, 0);
        startANotif(113, 18, 0, 0);
    }

    /*Schedules a daily repeating alarm at the given time of day*/
    private void startANotif(final int request_code, final int hour, final int min, final int sec) {
        // Each alarm targets AlarmService through PendingIntent.getService with the given request
        // code; FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with that code.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmService.class);
        PendingIntent pending = PendingIntent.getService(context, request_code, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Only hour, minute and second are set, so the date stays today's.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        // A time already past today moves to tomorrow: at 14:30 the 6:00 alarm first fires
        // tomorrow at 6:00, while the 18:00 alarm fires today.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // RTC_WAKEUP uses wall-clock time and wakes the device, and INTERVAL_DAY repeats each
        // alarm every 24 hours.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
    }

    /**
     * Rebuilds a PendingIntent for AlarmService with each of the codes 111, 112 and 113 and passes
     * each to AlarmManager.cancel.
     */
    private void cancelNotification() {
        Intent intent1 = new Intent(context, AlarmService.class);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(context, 111, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pi);

        Intent intent2 = new Intent(context, AlarmService.class);
        AlarmManager am2 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent p2 = PendingIntent.getService(context, 112, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
        am2.cancel(p2);

        Intent intent3 = new Intent(context, AlarmService.class);
        AlarmManager am3 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent p3 = PendingIntent.getService(context, 113, intent3, PendingIntent.FLAG_CANCEL_CURRENT);
        am3.cancel(p3);
    }


    /**
     * Redraws the clock from the current time. The time-format preference is read on each call, so
     * a change shows on the next minute tick.
     */
    private void setTimeClock() {
        // Does nothing until updateUILockHome has stored both views.
        if (tvTimeCLock != null && tvTimeType != null) {
            try {
                boolean timeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", context));
                // True gives a 12-hour clock with pattern "hh:mm" plus the "a" AM/PM marker in the
                // second view, e.g. 14:05 as "02:05" and "PM"; false gives 24-hour "HH:mm" and
                // empties the marker view.
                if (timeFormat) {
                    String timeHour = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                    String typeFormatHour = UtilsLib.getDateTime(System.currentTimeMillis(), "a");


                    tvTimeCLock.setText(timeHour);
                    tvTimeType.setText(typeFormatHour);
                } else {
                    tvTimeCLock.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    tvTimeType.setText("");
                }

            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }
}
