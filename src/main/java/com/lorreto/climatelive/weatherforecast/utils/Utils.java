/*
 * Static helpers for a weather app: ad placement in view containers, mapping forecast icon and
 * summary strings to drawables and localized text, unit and time formatting, Gson parsing,
 * sharing, service and widget control, and a single shared progress dialog. The ad helpers share
 * state with other screens through the static Const.HOME_NATIVE_* flags, which they set from ad
 * listener callbacks. addNativeAds and isNativeAds use the same spacing, so positions marked by
 * one match items inserted by the other. The gzip and Base64 helpers form a private chain
 * (compress, extract, isCompressed) that only encodeBase64 and decodeBase64 call. The progress
 * helpers hold one static dialog and replace it on each showProgress call.
 */
package com.lorreto.climatelive.weatherforecast.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;
import com.utility.DebugLog;
import com.lorreto.climatelive.weatherforecast.R;
import com.lorreto.climatelive.weatherforecast.models.CurrentLocation.CurrentLocation;
import com.lorreto.climatelive.weatherforecast.models.Weather.WeatherEntity;
import com.lorreto.climatelive.weatherforecast.service.LockScreen;
import com.lorreto.climatelive.weatherforecast.weather.Const;
import com.lorreto.climatelive.weatherforecast.widgets.WidgetsProvider;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class Utils {

    /**
     * Request code for the overlay-settings screen, so the calling Activity can recognize the
     * result of requestOverlayPermission in onActivityResult.
     */
    public final static int REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS = 1102;

    /**
     * Prepares a native ad for the top slot, but adds it to the container only when it finishes
     * loading. The listener must therefore be set before loading completes. Setting it here
     * replaces any listener the ad already had. A null ad just hides the container.
     */
    public static void addNativeAdsToContainer(final ViewGroup container, final NativeExpressAdView nativeAds) {
        if (nativeAds != null) {
            // The removeAllViews() will remove any views already attached.
            container.removeAllViews();
            // Remove the parent of the ad if there is one.
            if ((nativeAds.getParent() != null) ) {
                ((ViewGroup) nativeAds.getParent()).removeView(nativeAds);

            }
            nativeAds.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    container.setVisibility(View.GONE);
                    // Other code reads this shared flag to learn whether the top native ad is
                    // available.
                    Const.HOME_NATIVE_TOP = false;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Const.HOME_NATIVE_TOP = true;
                    container.setVisibility(View.VISIBLE);
                    // Clears the container again before adding the ad, in case other views were
                    // put there between setup and load.
                    container.removeAllViews();
                    container.addView(nativeAds);

                }
            });

        } else {
            container.setVisibility(View.GONE);
        }

    }

    /**
     * Shows an ad in the exit dialog right away, with no listener. The ad is shown only if it is
     * enabled, so a disabled ad leaves the container with its previous visibility and contents.
     */
    public static void addNativeAdsToExitDialog(final ViewGroup container, NativeExpressAdView nativeAds) {
        if (nativeAds != null) {
            if (nativeAds.getParent() != null) {
                ((ViewGroup) nativeAds.getParent()).removeView(nativeAds);
            }
            if (nativeAds.isEnabled()) {
                container.setVisibility(View.VISIBLE);
                container.removeAllViews();
                container.addView(nativeAds);
            }
        } else {
            container.setVisibility(View.GONE);
        }

    }

    /**
     * Adds the ad to the container at once, unlike the top-slot helper. The listener then only
     * toggles visibility and the HOME_NATIVE_BOTTOM flag as the ad fails or loads.
     */
    public static void addNativeAdsToContainerBotton(final ViewGroup container, NativeExpressAdView nativeAds) {
        if (nativeAds != null) {
            // The removeAllViews() will remove any views already attached.
            container.removeAllViews();
            // Remove the parent of the ad if there is one.
            if ((nativeAds.getParent() != null)) {
                ((ViewGroup) nativeAds.getParent()).removeView(nativeAds);

            }
            container.addView(nativeAds);
            nativeAds.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Const.HOME_NATIVE_BOTTOM = false;
                    container.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Const.HOME_NATIVE_BOTTOM = true;
                    container.setVisibility(View.VISIBLE);
                }
            });
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Banner variant: the view is attached straight away, and the listener sets HOME_NATIVE_BANNER
     * and shows or hides the container according to the load result.
     */
    public static void addBannerAdsToContainer(final ViewGroup container, final AdView adView) {
        if (adView != null) {
            // The removeAllViews() will remove any views already attached.
            container.removeAllViews();
            // Remove the parent of the ad if there is one.
            if ((adView.getParent() != null)) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Const.HOME_NATIVE_BANNER = false;
                    container.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Const.HOME_NATIVE_BANNER = true;
                    container.setVisibility(View.VISIBLE);
                }
            });

            container.addView(adView);
        } else {
            container.setVisibility(View.GONE);
        }

    }

    /**
     * Depends on the shared HOME_NATIVE_HOME flag instead of checking for null. The caller must
     * pass a non-null ad whenever that flag is set, because the ad is used without a check.
     */
    public static void addNativeAdsToContainerHome(ViewGroup container, NativeExpressAdView nativeAds) {
        if (Const.HOME_NATIVE_HOME) {
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            // Remove the parent of the ad if there is one.

            if ((nativeAds.getParent() != null)) {
                ((ViewGroup) nativeAds.getParent()).removeView(nativeAds);
            }
            container.addView(nativeAds);

        } else {
            container.setVisibility(View.GONE);
        }

    }

    /**
     * Inserts ad markers into the list in place, alternating NATIVE_ADS_LIST_1 and
     * NATIVE_ADS_LIST_2, one after every two original items. Example with 5 items a..e: i=2
     * inserts AD1 at 2; i=4 inserts AD2 at 4+1=5; i=6 fails 6+2<=7. Result: a,b,AD1,c,d,AD2,e.
     */
    public static void addNativeAds(List<Object> mListItems) {

        int curAdsObj = 1;
        int addedAdsItem = 0;

        if (mListItems.size() > 2) {
            // The loop bound reads the list size on every pass, so the size grows as markers are
            // added, while addedAdsItem shifts each insert index past the markers already placed.
            for (int i = 2; i < mListItems.size(); i += 2) {

                if ((i + addedAdsItem) <= mListItems.size()) {

                    if (curAdsObj == 1) {
                        mListItems.add(i + addedAdsItem, Const.NATIVE_ADS_LIST_1);
                        addedAdsItem++;
                        curAdsObj = 2;
                    } else if (curAdsObj == 2) {
                        mListItems.add(i + addedAdsItem, Const.NATIVE_ADS_LIST_2);
                        addedAdsItem++;
                        curAdsObj = 1;
                    }

                }

            }
        } else {
            // With two or fewer items, a single marker is appended at the end instead.
            mListItems.add(Const.NATIVE_ADS_LIST_1);
        }
    }

    // native ads position
    public static boolean isNativeAds(int position, int total_count) {
        if (total_count > 2) {
            int tempCount = 0;
            List<Integer> lsAds = new ArrayList<>();
            for (int i = 0; i < total_count; i++) {

                if (tempCount > 0 && tempCount % 2 == 0) {
                    lsAds.add(i);
                    tempCount = 0;
                } else {
                    tempCount++;
                }
            }


            for (Integer i : lsAds) {
                if (position == i) {
                    return true;
                }
            }

            return false;
        } else {
            return position == (total_count - 1);
        }

    }

    /**
     * Reports whether the active network is connected. Any exception from the lookup yields false
     * instead of propagating.
     */
    public static boolean isNetworkConnected(final Context context) {
        boolean isNetworkAvailable = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if ((cm.getActiveNetworkInfo() != null) && cm.getActiveNetworkInfo().isConnected()) {
                isNetworkAvailable = true;
            }
        } catch (Exception e) {

        }
        return isNetworkAvailable;
    }

    /**
     * Sizes a view to a percentage of the screen. Integer math truncates: a 1080-pixel width at 80
     * gives 864. Passing -1 leaves that dimension alone. The view must already have layout params,
     * and the new values take effect on its next layout.
     */
    public static void setAutoWidthHeight(Context context, final View view, int maxWidtPercentage, int maxHeighPercentage) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        if (maxHeighPercentage != -1) {
            view.getLayoutParams().height = (height * maxHeighPercentage) / 100;
        }
        if (maxWidtPercentage != -1) {
            view.getLayoutParams().width = (width * maxWidtPercentage) / 100;
        }
    }

    /**
     * Takes a date as dd/MM/yyyy, read as midnight in the device's time zone, and returns true
     * once the current time has reached it. An unparseable or null date is caught and gives false.
     */
    public static boolean willDisplayAds(String mImpressionDate) {
        boolean isBigger = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date milestoneDate = sdf.parse(mImpressionDate);
            long milestene = milestoneDate.getTime();
            long current = System.currentTimeMillis();
            if (current >= milestene) {
                isBigger = true;
            } else {
                isBigger = false;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return isBigger;
    }

    /**
     * Maps a forecast icon key to a widget background. Unknown keys keep default_bg_widget. A null
     * key throws NullPointerException from the string switch.
     */
    public static int getBackGroundWidgetsWeather(String icon) {
   /*
   snow
   fog
   clear-day
   cloudy
   sleet
   wind
   partly-cloudy-day
   partly-cloudy-night
   clear-night
   */

        int icon_back_ground = R.drawable.default_bg_widget;

        switch (icon) {
            case "clear-day":
                icon_back_ground = R.drawable.clear_day_widget_bg;
                break;
            case "clear-night":
                icon_back_ground = R.drawable.clear_night_widget_bg;
                break;
            case "night":
                icon_back_ground = R.drawable.night_widget_bg;
                break;
            case "cloudy":
                icon_back_ground = R.drawable.cloudy_widget_bg;
                break;
            case "wind":
                icon_back_ground = R.drawable.wind_widget_bg;
                break;
            case "fog":
                icon_back_ground = R.drawable.fog_widget_bg;
                break;
            case "rain":
                icon_back_ground = R.drawable.rain_widget_bg;
                break;
            case "snow":
                icon_back_ground = R.drawable.snow_widget_bg;
                break;
            case "sleet":
                icon_back_ground = R.drawable.sleet_widget_bg;
                break;
            case "partly-cloudy-day":
                icon_back_ground = R.drawable.partly_cloudy_day_widget_bg;
                break;
            case "partly-cloudy-night":
                icon_back_ground = R.drawable.partly_cloudy_night_widget_bg;
                break;

        }

        return icon_back_ground;
    }

    /**
     * Maps an icon key to a small weather icon. Keys without a case, including "sleet", keep the
     * default ic_cloudy_min.
     */
    public static int getIconWeatherMin(String mIcon) {
        /*
         clear-day
         clear-night
         rain
         snow
         sleet
         wind
         fog
         cloudy
         partly-cloudy-day
         partly-cloudy-night
        */
        int mIconWeather = R.drawable.ic_cloudy_min;
        switch (mIcon) {
            case "clear-day":
                mIconWeather = R.drawable.ic_sun_min;
                break;
            case "clear-night":
                mIconWeather = R.drawable.sleep_min;
                break;
            case "rain":
                mIconWeather = R.drawable.rain_min;
                break;
            case "snow":
                mIconWeather = R.drawable.snow_min;
                break;
            case "wind":
                mIconWeather = R.drawable.wind_min;
                break;
            case "fog":
                mIconWeather = R.drawable.ic_fog_min;
                break;
            case "cloudy":
                mIconWeather = R.drawable.ic_cloudy_min;
                break;
            case "partly-cloudy-day":
                mIconWeather = R.drawable.partly_day_min;
                break;
            case "partly-cloudy-night":
                mIconWeather = R.drawable.partly_night_min;
                break;


        }
        return mIconWeather;
    }

    /**
     * Full-screen counterpart of getBackGroundWidgetsWeather with the same keys, falling back to
     * bg1.
     */
    public static int getBackground(String icon) {
       /*
         snow
         fog
         clear-day
         cloudy
         sleet
         wind
         partly-cloudy-day
         partly-cloudy-night
         clear-night
         */

        int icon_back_ground = R.drawable.bg1;

        switch (icon) {
            case "clear-day":
                icon_back_ground = R.drawable.clear_day_bg;
                break;
            case "clear-night":
                icon_back_ground = R.drawable.clear_night_bg;
                break;
            case "night":
                icon_back_ground = R.drawable.night_bg;
                break;
            case "cloudy":
                icon_back_ground = R.drawable.cloudy_bg;
                break;
            case "wind":
                icon_back_ground = R.drawable.wind_bg;
                break;
            case "fog":
                icon_back_ground = R.drawable.fog_bg;
                break;
            case "rain":
                icon_back_ground = R.drawable.rain_bg;
                break;
            case "snow":
                icon_back_ground = R.drawable.snow_bg;
                break;
            case "sleet":
                icon_back_ground = R.drawable.sleet_bg;
                break;
            case "partly-cloudy-day":
                icon_back_ground = R.drawable.partly_cloudy_day_bg;
                break;
            case "partly-cloudy-night":
                icon_back_ground = R.drawable.partly_cloudy_night_bg;
                break;

        }

        return icon_back_ground;
    }

    /**
     * Translates known English summary phrases into localized strings. Matching is exact and
     * case-sensitive, and any other text is returned unchanged.
     */
    public static String getTextWeather(String weather,Context context) {

        switch (weather) {
            case "Clear":
                weather = context.getString(R.string.txt_clear);
                break;
            case "Mostly Cloudy":
                weather = context.getString(R.string.txt_mostly_cloudy);
                break;
            case "Overcast":
                weather = context.getString(R.string.txt_overcast);
                break;
            case "Drizzle":
                weather = context.getString(R.string.txt_dizzle);
                break;
            case "Partly Cloudy":
                weather = context.getString(R.string.txt_partly_cloudy);
                break;
            case "Light Rain":
                weather = context.getString(R.string.txt_light_rain);
                break;
            case "Rain and Breezy":
                weather = context.getString(R.string.txt_rain_breezy);
                break;
            case "Rain":
                weather = context.getString(R.string.txt_rain);
                break;
            case "Heavy Rain":
                weather = context.getString(R.string.heavy_rain);
                break;

        }
        return weather;
    }

    /**
     * Returns null instead of throwing when Gson cannot parse the response.
     */
    public static WeatherEntity parseJsonData(String response) {
        WeatherEntity weatherEntity = null;
        try {
            Gson mGson = new Gson();
            weatherEntity = mGson.fromJson(response, WeatherEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weatherEntity;
    }

    /**
     * Large-icon counterpart of getIconWeatherMin, with the default ic_cloudy_max for any key not
     * listed, "sleet" included.
     */
    public static int getIconWeatherDay(String mIcon) {
        /*
         clear-day
         clear-night
         rain
         snow
         sleet
         wind
         fog
         cloudy
         partly-cloudy-day
         partly-cloudy-night
        */
        int mIconWeather = R.drawable.ic_cloudy_max;
        switch (mIcon) {
            case "clear-day":
                mIconWeather = R.drawable.ic_sun_max;
                break;
            case "clear-night":
                mIconWeather = R.drawable.ic_sleep_max;
                break;
            case "rain":
                mIconWeather = R.drawable.ic_rain_max;
                break;
            case "snow":
                mIconWeather = R.drawable.ic_snow_max;
                break;
            case "wind":
                mIconWeather = R.drawable.ic_wind_max;
                break;
            case "fog":
                mIconWeather = R.drawable.ic_fog_max;
                break;
            case "cloudy":
                mIconWeather = R.drawable.ic_cloudy_max;
                break;
            case "partly-cloudy-day":
                mIconWeather = R.drawable.ic_partly_cloudy_day_max;
                break;
            case "partly-cloudy-night":
                mIconWeather = R.drawable.ic_partly_cloudy_night_max;
                break;


        }
        return mIconWeather;
    }

    /**
     * Does nothing when the activity has no focused view, even when asked to show the keyboard,
     * because hiding needs that view's window token.
     */
    public static void showOrHideKeyboard(Activity mActivity, boolean isShow) {
        InputMethodManager mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mActivity.getCurrentFocus() == null) {
            return;
        }
        if (isShow) {
            // Showing uses toggleSoftInput, so it flips the current keyboard state rather than
            // only opening it.
            mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else {
            mInputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Divides by miles per kilometre: 10 miles gives about 16.09 km.
     */
    public static double convertMitoKm(double mile) {
        return mile / 0.62137;
    }

    /**
     * Divides by inches per millimetre: 1 inch gives about 25.4 mm.
     */
    public static double convertInToMillimet(double inco) {
        return inco / 0.03937;
    }

    /**
     * Example: 212 F gives (212-32)/1.8 = 100 C.
     */
    public static double convertFtoC(double fahr) {
        return (fahr - 32) / 1.8;
    }

    /**
     * mTime is in Unix seconds: the formatter gets 1000*mTime. The result is 24-hour time in the
     * named zone, for example 14:05.
     */
    public static String getHourAndMutine(long mTime, String timezone) {
        GregorianCalendar mGregorianCalendar = new GregorianCalendar(TimeZone.getTimeZone(timezone));
        mGregorianCalendar.setTimeInMillis(mTime);
        SimpleDateFormat formater = new SimpleDateFormat("HH:mm");
        formater.setTimeZone(TimeZone.getTimeZone(timezone));
        return formater.format(1000 * mTime);
    }

    /**
     * Same as getHourAndMutine but with the 12-hour "hh" pattern. The AM/PM marker is not
     * included; formatTimeHour supplies it.
     */
    public static String getHourAndMutineFormat(long mTime, String timezone) {
        GregorianCalendar mGregorianCalendar = new GregorianCalendar(TimeZone.getTimeZone(timezone));
        mGregorianCalendar.setTimeInMillis(mTime);
        SimpleDateFormat formater = new SimpleDateFormat("hh:mm");
        formater.setTimeZone(TimeZone.getTimeZone(timezone));
        return formater.format(1000 * mTime);
    }

    /**
     * Formats the hour (0-23) of a Unix-seconds time in the given zone and returns PM for hours 12
     * and above, AM otherwise.
     */
    public static String formatTimeHour(long mTime, String timezone) {
        GregorianCalendar mGregorianCalendar = new GregorianCalendar(TimeZone.getTimeZone(timezone));
        mGregorianCalendar.setTimeInMillis(mTime);
        SimpleDateFormat formater = new SimpleDateFormat("H");
        formater.setTimeZone(TimeZone.getTimeZone(timezone));
        String hours = formater.format(1000 * mTime);
        int hour = Integer.parseInt(hours);
        return hour >= 12 ? "PM" : "AM";
    }

    /**
     * Takes milliseconds, not seconds, and uses the device's default time zone instead of a named
     * one.
     */
    public static String formatTimeHourWidgets(long mTime) {
        SimpleDateFormat formater = new SimpleDateFormat("H");
        String hours = formater.format(mTime);
        int hour = Integer.parseInt(hours);
        return hour >= 12 ? "PM" : "AM";
    }

    /**
     * Month/day such as 07/04 for a Unix-seconds time in the given zone.
     */
    public static String getDayAndMonth(long mTime, String timezone) {
        GregorianCalendar mGregorianCalendar = new GregorianCalendar(TimeZone.getTimeZone(timezone));
        mGregorianCalendar.setTimeInMillis(mTime);
        SimpleDateFormat formater = new SimpleDateFormat("MM/dd");
        formater.setTimeZone(TimeZone.getTimeZone(timezone));
        return formater.format(1000 * mTime);
    }

    /**
     * Unlike the neighbouring formatters, this one passes mTime unscaled, so it expects
     * milliseconds. Output looks like Mon.07/04/2024 with a locale-dependent day name.
     */
    public static String getDayOfWeekStringForDetailWeather(long mTime, String timezone) {

        GregorianCalendar mGregorianCalendar = new GregorianCalendar(TimeZone.getTimeZone(timezone));
        mGregorianCalendar.setTimeInMillis(mTime);
        SimpleDateFormat formater = new SimpleDateFormat("EEE.MM/dd/yyyy");
        formater.setTimeZone(TimeZone.getTimeZone(timezone));
        return formater.format(mTime);
    }

    /**
     * Takes Unix seconds, resolves the weekday in the given zone, and returns its localized name.
     * The switch covers all seven Calendar weekdays.
     */
    public static String getDayOfWeekString(long time, String timezone, Context mContext) {
        String weekDay = "";
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone(timezone));
        cal.setTimeInMillis(time * 1000);
        int day = cal.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case Calendar.SUNDAY:
                weekDay = mContext.getString(R.string.day_sunday);
                break;
            case Calendar.MONDAY:
                weekDay = mContext.getString(R.string.day_monday);
                break;
            case Calendar.TUESDAY:
                weekDay = mContext.getString(R.string.day_tuesday);
                break;
            case Calendar.WEDNESDAY:
                weekDay = mContext.getString(R.string.day_wednesday);
                break;
            case Calendar.THURSDAY:
                weekDay = mContext.getString(R.string.day_thursday);
                break;
            case Calendar.FRIDAY:
                weekDay = mContext.getString(R.string.day_friday);
                break;
            case Calendar.SATURDAY:
                weekDay = mContext.getString(R.string.day_saturday);
                break;
        }
        return weekDay;
    }

    /**
     * Splits the compass into 16 sectors of 22.5 degrees. Adding 11.25 centers each sector on its
     * direction. Example: 350 gives 361.25/22.5 = 16.05, cast to 16, and 16 % 16 = 0, which is
     * north. 100 gives 4.94, cast to 4, which is east. The modulo wraps values near 360 back to
     * north for bearings from 0 to 360.
     */
    public static String windDirectionFromDegress(double windBearing, Context context) {
        String[] direction = {
                context.getString(R.string.direction_north),
                context.getString(R.string.direction_north_north_east),
                context.getString(R.string.direction_north_east),
                context.getString(R.string.direction_east_north_east),
                context.getString(R.string.direction_east),
                context.getString(R.string.direction_east_south_east),
                context.getString(R.string.direction_south_east),
                context.getString(R.string.direction_south_south_east),
                context.getString(R.string.direction_south),
                context.getString(R.string.direction_south_south_west),
                context.getString(R.string.direction_south_west),
                context.getString(R.string.direction_west_south_west),
                context.getString(R.string.direction_west),
                context.getString(R.string.direction_west_north_west),
                context.getString(R.string.direction_north_west),
                context.getString(R.string.direction_north_norh_west)
        };

        return direction[(int) ((windBearing + 11.25) / 22.5) % 16];
    }

    /**
     * Despite the name, this sets the platform's sans-serif typeface and reads no asset.
     */
    public static void setFontsFromAsset(TextView view) {

        view.setTypeface(Typeface.SANS_SERIF);
    }

    /**
     * Gson counterpart of parseJsonData for CurrentLocation. It returns null if parsing throws.
     */
    public static CurrentLocation parseJson(String response) {
        CurrentLocation currentLocation = null;
        try {
            Gson mGson = new Gson();
            currentLocation = mGson.fromJson(response, CurrentLocation.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentLocation;
    }

    /**
     * Builds a chooser limited to installed apps matching the listed name fragments. The first
     * match becomes the chooser's main intent and the rest go in EXTRA_INITIAL_INTENTS. If nothing
     * matches, no chooser is shown.
     */
    public static void shareApps(Context mContext) {
        if (mContext != null) {
            final String[] appsToShare = {"facebook", "twitter", "plus", "line", "zalo", "gmail"};

            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            for (String anAppsToShare : appsToShare) {
                Intent target = getShareIntent(mContext, anAppsToShare);
                if (target != null) {
                    targetedShareIntents.add(target);
                }
            }

            if (!targetedShareIntents.isEmpty()) {
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share app");
                // NEW_TASK lets this start from a non-Activity context such as a service or the
                // application context.
                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
                mContext.startActivity(chooserIntent);
            }

        }
    }

    /**
     * Finds the first activity that can handle ACTION_SEND and whose lowercased package or
     * activity name contains type. It returns a send intent pinned to that package with the share
     * text, or null if no handler matches.
     */
    public static Intent getShareIntent(Context context, String type) {
        boolean found = false;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        // The gmail entry queries with a wildcard MIME type, while every other entry queries plain
        // text.
        if (type.equals("gmail"))
            share.setType("*/*");
        else
            share.setType("text/plain");

        // gets the list of intents that can be loaded.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.toLowerCase().contains(type) ||
                        info.activityInfo.name.toLowerCase().contains(type)) {
                    share.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                    share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.lorreto.climatelive.weatherforecast");
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            if (!found)
                return null;

            return share;
        }
        return null;
    }

    /**
     * Compares each running process name with packageName exactly, so a process such as
     * "pkg:remote" does not match "pkg".
     */
    public static boolean isAppRunning(Context mContext, final String packageName) {
        final ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (int i = 0; i < procInfos.size(); i++) {
            if (procInfos.get(i).processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only the GPS provider. Network-based location being on still yields false here.
     */
    public static boolean isLocationEnable(Context mContext) {
        LocationManager mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Returns true on both branches, so callers never reach requestOverlayPermission through a
     * false result from this method.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return true;
    }

    /**
     * Only an Activity can start the settings screen for a result, so any other Context is ignored
     * without effect.
     */
    public static void requestOverlayPermission(Context context) {
        if (context instanceof Activity) {
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + context.getPackageName()));
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS);
        }
    }

    /**
     * Sends the update broadcast to WidgetsProvider with the ids of every placed instance, so all
     * of them redraw. Failures are logged instead of thrown.
     */
    public static void refreshWidgetProvider(Context mContext) {
        try
        {

            Intent intent = new Intent(mContext, WidgetsProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(mContext).getAppWidgetIds(new ComponentName(mContext, WidgetsProvider.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            mContext.sendBroadcast(intent);
        }catch (Exception e)
        {
            DebugLog.loge(e);
        }
    }


    /**
     * Url encode string.
     *
     * @param input the input
     * @return the string
     */
    public static String urlEncodeString(String input)
    {
        // Null input is returned as null. If encoding fails, the original text comes back, so
        // callers always get a usable string. URLEncoder turns spaces into "+".
        String output = input;
        if (output != null)
        {
            try
            {
                output = URLEncoder.encode(output, "utf-8");
            }
            catch (Exception e)
            {
                output = input;
            }

        }
        return output;
    }

    /**
     * Url decode string.
     *
     * @param input the input
     * @return the string
     */
    public static String urlDecodeString(String input)
    {
        // Mirror of urlEncodeString: null stays null, and malformed escapes return the input
        // unchanged.
        String output = input;
        if (output != null)
        {
            try
            {
                output = URLDecoder.decode(output, "utf-8");
            }
            catch (Exception e)
            {
                output = input;
            }

        }
        return output;
    }

    /**
     * Matches running services by fully qualified class name and logs the first match it finds.
     */
    public static boolean isMyServiceRunning(Context mContext, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                DebugLog.loge(service.service.getClassName() + " is running");
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the LockScreen service only if it is found running. Any exception from the lookup or
     * the stop is swallowed.
     */
    public static void stopLockScreenService(Context mContext) {
        try
        {

            if (isMyServiceRunning(mContext, LockScreen.class)) {
                final Intent mIntent = new Intent(mContext, LockScreen.class);
                mContext.stopService(mIntent);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Compresses and Base64-encodes the input; the encoded value is discarded and the input returned unchanged.
     *
     * @param input the input
     * @return the input
     */
    public static String encodeBase64(String input)
    {
        // compress returns null if gzip fails.
        byte[] payload = compress(input);
        Base64.encodeToString(payload, Base64.DEFAULT);
        return input;
    }

    /**
     * Strips the padding, Base64-decodes and extracts the input; the decoded value is discarded and the input returned unchanged.
     *
     * @param input the input
     * @return the input
     */
    public static String decodeBase64(String input)
    {
        // Null or empty input skips decoding and is returned as is.
        if (input != null && !input.isEmpty())
        {
            try
            {

                // Strips 5 characters from each end, then removes the 5 characters at indexes
                // 10-14 of what remains. Example: a 40-character input becomes 30 characters, then
                // 25 characters are Base64-decoded. Inputs too short for these cuts throw inside
                // the try and fall through to returning the input.
                String tmpStr = input.substring(0, input.length() - 5);
                tmpStr = tmpStr.substring(5);
                byte[] res = Base64.decode(tmpStr.substring(0, 10) + tmpStr.substring(15), Base64.DEFAULT);
                urlDecodeString(extract(res));
            }
            catch (Exception e)
            {

            }
        }
        return input;
    }

    /**
     * Gzips the UTF-8 bytes of the string and returns null on any failure.
     */
    private static byte[] compress(String string)
    {
        try
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
            GZIPOutputStream gos = new GZIPOutputStream(os);
            gos.write(string.getBytes("UTF-8"));
            // Closing the gzip stream writes the trailer. Reading the buffer before this would
            // give incomplete gzip data.
            gos.close();
            byte[] compressed = os.toByteArray();
            os.close();

            return compressed;
        }
        catch (Exception e)
        {

        }

        return null;
    }

    /**
     * Unzips gzip data into text, or decodes non-gzip bytes with the platform charset. Because
     * readLine drops line terminators, lines are joined with no newline. Null, empty, or failing
     * input yields an empty string.
     */
    private static String extract(byte[] compressed)
    {
        String outStr = "";
        if (compressed == null || compressed.length == 0)
        {
            return "";
        }
        GZIPInputStream gis = null;
        try
        {
            // isCompressed reads two bytes. Because the call is inside this try, a one-byte
            // array's index exception is caught and the result stays empty.
            if (isCompressed(compressed))
            {
                gis = new GZIPInputStream(new ByteArrayInputStream(compressed));
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gis, "UTF-8"));
                StringBuffer sb = new StringBuffer();
                String line;
                while ((line = bufferedReader.readLine()) != null)
                {
                    sb.append(line);
                }
                outStr = sb.toString();
            }
            else
            {
                outStr = new String(compressed);

            }
        }
        catch (Exception e)
        {

        }

        return outStr;
    }

    private static boolean isCompressed(byte[] compressed)
    {
        // GZIP_MAGIC is stored little-endian in the stream, so the low byte (0x1f) comes first and
        // the high byte (0x8b) second.
        return (compressed[0] == (byte) (GZIPInputStream.GZIP_MAGIC)) && (compressed[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8));
    }

    /**
     * Random string.
     *
     * @param len the len
     * @return the string
     */
    private static String randomString(int len)
    {
        // Picks len characters independently from these 62 symbols using SecureRandom. A len of
        // zero or less gives an empty string.
        String alphab = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        SecureRandom rnd = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++)
        {
            sb.append(alphab.charAt(rnd.nextInt(alphab.length())));
        }
        return sb.toString();
    }

    /**
     * Gets date time.
     *
     * @param milliseconds the milliseconds
     * @param dateFormat   the date format
     * @return the date time
     */
    public static String getDateTime(long milliseconds, String dateFormat)
    {
        // Formats a millisecond instant in the device's default time zone with the caller's
        // pattern.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(milliseconds);
    }
    /**
     * The single dialog shared by showProgress and dismissCurrentDialog. Only the most recent
     * dialog is tracked.
     */
    private static ProgressDialog progressDialog;

    public static void showProgress(Context context, String message) {
        // Dismisses any earlier dialog first, so a second call does not leave an untracked dialog
        // on screen.
        dismissCurrentDialog();
        // Failures while creating or showing the dialog are ignored. The field may still point to
        // the new dialog, and dismissCurrentDialog clears it later.
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.show();
        } catch (Exception ignored) {
        }
    }

    public static void dismissCurrentDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // The field is cleared even when the dialog was no longer showing, so the stale
                // reference is released.
                progressDialog = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Current time in the given zone id, formatted with a Joda pattern. Joda rejects an unknown
     * zone id with IllegalArgumentException, which this method does not catch.
     */
    public static String getDateTime(String time_zone, String dateFormat)
    {
        DateTime dateTime = new DateTime();
        dateTime = dateTime.withZone(DateTimeZone.forID(time_zone));
        return dateTime.toString(DateTimeFormat.forPattern(dateFormat));
    }



    public static void loadImageWithGlide(Context mContext,int imageId,ImageView imageView)
    {
        if(mContext!= null) {
            try {
                // The same resource serves as image, placeholder, and error image, so the view
                // shows it even while loading or after a failed load. A null context skips
                // loading.
                Glide.with(mContext).load(imageId).centerCrop().error(imageId).placeholder(imageId).into(imageView);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

}
