/*
 * Holds process-wide static state that the screens, services and widget read and write directly.
 * It has one ad request built when the class loads, slots for ad views and their flags,
 * unit-change publishers, fragment tags and the current weather and location index. Nothing here
 * synchronizes access, and the mutable fields keep whatever value was assigned last.
 */
package com.lorreto.climatelive.weatherforecast.weather;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.lorreto.climatelive.weatherforecast.models.Weather.WeatherEntity;
import com.lorreto.climatelive.weatherforecast.weather.observer.distance.PublisherDistance;
import com.lorreto.climatelive.weatherforecast.weather.observer.formattime.PublisherTime;
import com.lorreto.climatelive.weatherforecast.weather.observer.temp.PublisherTemPerature;

/**
 * State shared by the screens, services and the widget: ad views and flags, unit publishers, list tags.
 */
public class Const {
    /**
     * Built once when the class loads and then reused for every ad load.
     */
    public static final AdRequest AD_REQUEST = new AdRequest.Builder().build();

    /**
     * The unassigned fields hold Java defaults until code sets them: null for the views and
     * weatherEntity, false for the flags and 0 for the ints. Readers must therefore handle null.
     */
    public static AdView BANNER_ADS;
    public static AdView BANNER_ADS_OTHERS;

    public static NativeExpressAdView NATIVE_ADS_HOME_SCREEN;
    public static NativeExpressAdView NATIVE_ADS_HOME_SCREEN_BOTTOM;
    public static NativeExpressAdView NATIVE_INFO_HOME;
    public static NativeExpressAdView NATIVE_ADS_LIST_1;
    public static NativeExpressAdView NATIVE_ADS_LIST_2;
    public static NativeExpressAdView NATIVE_ADS_LOCK_SCREEN;
    public static NativeExpressAdView NATIVE_ADS_LOCK_SCREEN_BOTTOM;
    public static NativeExpressAdView NATIVE_ADS_LOCK_SCREEN_LEFT;

    public static boolean HOME_NATIVE_TOP;
    public static boolean HOME_NATIVE_BOTTOM;
    public static boolean HOME_NATIVE_BANNER;
    public static boolean HOME_NATIVE_HOME;

    public static boolean isDay;
    public static boolean isHour;
    public static int countAds;
    public static boolean isCheckTgLockScreen;

    /**
     * These are final and created when the class loads, so every caller subscribes to and
     * publishes through the same publisher instances.
     */
    public static final PublisherTemPerature publisherTemPerature = new PublisherTemPerature();
    public static final PublisherDistance publisherDistance = new PublisherDistance();
    public static final PublisherTime publisherTimeFormat = new PublisherTime();

    public static final String TAG_WeatherListDayFragment = "WeatherListDayFragment";
    public static final String TAG_WeatherListHourFragment = "WeatherListHourFragment";

    public static WeatherEntity weatherEntity;
    public static int positionLocation;
}
