/*
 * Shows a full-screen weather panel over other apps as windows added through the window manager,
 * run as a started service rather than an activity. onCreate inflates the layout, then
 * checkOverlayPermission either opens the overlay-permission settings and the service stops, or
 * attaches the windows. Only after that are the child views looked up, the cached weather drawn
 * and a fresh fetch started. Results come back through the RequestCallback methods, are saved
 * under the same preference key the cache was read from, and rebuild the pager adapter. Listener
 * callbacks close the panel with stopSelf followed by onDestroy, which detaches both windows and
 * calls unregisterReceiverClock on the adapter.
 */
package com.lorreto.climatelive.weatherforecast.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.others.AppUtils;
import com.utility.others.Logging;
import com.lorreto.climatelive.weatherforecast.HomeActivity;
import com.lorreto.climatelive.weatherforecast.R;
import com.lorreto.climatelive.weatherforecast.adapters.AdapterLockScreen;
import com.lorreto.climatelive.weatherforecast.database.Preference;
import com.lorreto.climatelive.weatherforecast.database.PreferenceHelper;
import com.lorreto.climatelive.weatherforecast.models.Location.Address;
import com.lorreto.climatelive.weatherforecast.models.Weather.WeatherEntity;
import com.lorreto.climatelive.weatherforecast.network.BaseApplication;
import com.lorreto.climatelive.weatherforecast.network.GetWeatherDataHelper;
import com.lorreto.climatelive.weatherforecast.network.RequestCallback;
import com.lorreto.climatelive.weatherforecast.network.TaskType;
import com.lorreto.climatelive.weatherforecast.utils.NotificationUtils;
import com.lorreto.climatelive.weatherforecast.utils.Utils;
import com.lorreto.climatelive.weatherforecast.weather.CirclePageIndicatorLockScreen;
import com.lorreto.climatelive.weatherforecast.weather.OnMenuClickListener;
import com.lorreto.climatelive.weatherforecast.weather.OnTouchEventLockScreen;
import com.flaviofaria.kenburnsview.KenBurnsView;

import java.lang.reflect.Type;

/**
 * Implements the adapter, menu and touch listener interfaces so the pager pages can route taps
 * back here, plus RequestCallback and Volley's ErrorListener for the fetch result.
 */
public class LockScreen extends Service implements Response.ErrorListener, AdapterLockScreen.OpenListener, RequestCallback, OnMenuClickListener, OnTouchEventLockScreen {
    /**
     * Weather on screen: read from preferences in onCreate and replaced by each parsed fetch
     * result. Its updated time is sent as lastTimeLiveData in request.
     */
    private WeatherEntity weatherEntity;
    /**
     * Window manager that owns mView's window; onDestroy removes both views through it only when
     * it and mView are non-null.
     */
    private WindowManager wm;
    private AdapterLockScreen adapterLockScreen;
    private Context context;
    /**
     * Root of the inflated lock-screen layout; it is attached as a window before init looks up its
     * children.
     */
    private View mView;
    private NotificationUtils notificationsUtils;
    private CirclePageIndicatorLockScreen mIndicator;
    private KenBurnsView ivBackgroundLock;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Address the current fetch is for. onSuccess copies its formatted address into the parsed
     * weather, so it must still hold the address that request chose.
     */
    private Address mAddress = new Address();
    private ViewPager mViewpager;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns true once the windows are attached. On API 23 and up without draw-over-apps
     * permission, it opens the system settings page for this package in a new task and returns
     * false, and onCreate then stops the service. Below API 23 no check is made.
     */
    public boolean checkOverlayPermission() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return false;
            } else {
                displayOverdraw();
            }
        } else {
            displayOverdraw();
        }
        return true;
    }

    /**
     * Empty view created in onCreate and attached by displayOverdraw as a zero-size system-overlay
     * window; onDestroy removes it together with mView.
     */
    private View view2;

    /**
     * Adds two windows: first the zero-size view2, which takes no focus and lets outside touches
     * reach windows behind it, then mView as a full-screen translucent system-alert window that
     * also watches outside touches. view2 and mView must already exist, as onCreate arranges.
     */
    public void displayOverdraw() {
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

        windowManager.addView(view2, params);

        wm.addView(mView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT));
    }

    /**
     * Order matters: context, view2, wm and mView are set up first because checkOverlayPermission
     * may attach them, and init, upDateUI and request touch the child views only after that. On a
     * first run the cached weather can be null, and upDateUI then builds the adapter with no data.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logging.d("Lock screen");
        context = this;
        notificationsUtils = new NotificationUtils(this);
        view2 = new View(this);
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_lock_screen, null);
        if (checkOverlayPermission()) {
            init();
            weatherEntity = PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", new TypeToken<WeatherEntity>() {
            }.getType(), context);
            upDateUI(weatherEntity);
            request();
            // API 11 to 13 get the low-profile flag. API 14 and later hide the navigation bar in
            // sticky immersive mode with a full-screen, stable layout. Below API 11 no flag is
            // set.
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB && currentapiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } else {
            stopSelf();
        }

    }

    /**
     * Looks up the pager, background, indicator and refresh layout inside mView and configures
     * them. It must run before upDateUI or request, which dereference these fields.
     */
    private void init() {
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_lock_screen);
        mViewpager = (ViewPager) mView.findViewById(R.id.viewpager_lock_screen);
        ivBackgroundLock = (KenBurnsView) mView.findViewById(R.id.iv_bg_lock_screen);
        mIndicator = (CirclePageIndicatorLockScreen) mView.findViewById(R.id.indicator_lock);
        // Indicator dot radius of 5 dp converted to pixels; a display density of 3.0 gives 15 px.
        float radius = 5 * getResources().getDisplayMetrics().density;
        mIndicator.setRadius(radius);
        // Pull-to-refresh is switched off, but the spinner is still shown and hidden through
        // setRefreshing by request and the result callbacks.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                request();
            }
        });
        // Returning true consumes every touch on the indicator, so tapping the dots never changes
        // the page.
        mIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Picks the address: the saved current-location object when KEY_CURRENT_LOCATION is true,
     * otherwise the first saved address, otherwise an empty Address. No fetch is made when the
     * address, its geometry or its location is null, which covers the empty Address and a missing
     * saved object.
     */
    private void request() {
        Type type = new TypeToken<Address>() {
        }.getType();
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            mAddress = PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        } else {
            if (Preference.getAndress(context) != null && Preference.getAndress(context).size() != 0) {
                mAddress = Preference.getAndress(context).get(0);
            } else {
                mAddress = new Address();
            }
        }
        if (mAddress != null && mAddress.getGeometry() != null && mAddress.getGeometry().getLocation() != null) {
            double sLongitude = mAddress.getGeometry().getLocation().getLng();
            double sLatitude = mAddress.getGeometry().getLocation().getLat();
            if (Utils.isNetworkConnected(this)) {
                // lastTimeLiveData stays 0 when no weather is cached; otherwise it is the time
                // stamped in onSuccess.
                long lastTimeLiveData = 0;
                if (weatherEntity != null) {
                    lastTimeLiveData = weatherEntity.getUpdatedTime();
                }
                // The spinner starts before the call. onSuccess, onErrorResponse, onFailure,
                // onError and onProgress all turn it off again.
                swipeRefreshLayout.setRefreshing(true);
                new GetWeatherDataHelper(TaskType.LOCK_WEATHER, this).getWeatherDataOutsideApplication(sLatitude, sLongitude, lastTimeLiveData);
            } else {
                // Offline, only a toast appears and the cached weather stays on screen.
                Toast.makeText(this, getString(R.string.network), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handles taps from the adapter's pages by view id. Unknown ids are ignored and longClick is
     * not read. Most branches close the panel by calling stopSelf and then onDestroy, so the
     * windows are removed at once.
     */
    @Override
    public void onClick(View v, boolean longClick) {
        switch (v.getId()) {
            case R.id.tvDoneLock:
                // Done closes the panel and broadcasts the unlock action only when KEY_LOCK_SCREEN
                // is false. With that setting on, this tap does nothing.
                if (!PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                    stopSelf();
                    onDestroy();
                    sendBroadcast(new Intent("com.lorreto.climatelive.weatherforecast.unlock"));
                }
                break;

            case R.id.iv_camera_lock:
                // If the app's process is not running, it is started through its launcher intent.
                // If it is running but no activity is visible, the existing HomeActivity instance
                // is finished and a new one is started in a new task. A visible activity is left
                // alone.
                if (!Utils.isAppRunning(context, "com.lorreto.climatelive.weatherforecast")) {
                    Intent intentLaunch = getPackageManager().getLaunchIntentForPackage("com.lorreto.climatelive.weatherforecast");
                    if (intentLaunch != null) {
                        intentLaunch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentLaunch);
                    }
                } else {
                    if (!BaseApplication.isActivityVisible()) {
                        HomeActivity.getIntances().finish();
                        Intent i = new Intent(this, HomeActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }
                stopSelf();
                onDestroy();
                break;

            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;

            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                // The panel is removed first, then the share action runs from the service context.
                Utils.shareApps(context);
                break;
            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                rateApps();
                break;
        }
    }

    private void rateApps() {
        AppUtils.updateRateClicked(this);
    }

    /**
     * Runs once directly from the click handlers and again from the system after stopSelf, so each
     * step sits in a try. Removing a view that is no longer attached, or calling into
     * adapterLockScreen while it is still null, ends in the catch.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mView != null && wm != null) {
                wm.removeView(mView);
                wm.removeView(view2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            adapterLockScreen.unregisterReceiverClock();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * If parsing yields null, the field becomes null while the screen and the saved cache keep the
     * old data, and the next request then sends 0 as the last update time.
     */
    @Override
    public void onSuccess(TaskType taskType, String result) {
        if (taskType.equals(TaskType.LOCK_WEATHER)) {
            weatherEntity = Utils.parseJsonData(result);
            if (weatherEntity != null) {
                weatherEntity.setAddressFormatted(mAddress.getFormatted_address());
                // The address and time are stamped before saving, so the next onCreate restores
                // both from the cache.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", context);
                upDateUI(weatherEntity);
            }
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Rebuilds the pager from scratch on each call. It creates a new adapter with the weather, or
     * with null data when there is none, sets it on the pager and re-binds the indicator. The
     * background image follows the current icon only when weather exists.
     */
    private void upDateUI(WeatherEntity weatherEntity) {
        if (weatherEntity != null) {
            ivBackgroundLock.setImageResource(Utils.getBackground(weatherEntity.getCurrently().getIcon()));
            adapterLockScreen = new AdapterLockScreen(this, weatherEntity, weatherEntity.getAddressFormatted(), this, this, this, notificationsUtils, mViewpager);
            mViewpager.setAdapter(adapterLockScreen);
            mIndicator.setViewPager(mViewpager);
        } else {
            adapterLockScreen = new AdapterLockScreen(this, null, null, this, this, this, notificationsUtils, mViewpager);
            mViewpager.setAdapter(adapterLockScreen);
            mIndicator.setViewPager(mViewpager);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Any progress report also hides the spinner.
     */
    @Override
    public void onProgress(TaskType taskType, long transferedBytes, int totalSize) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onFailure(TaskType taskType, int errorCode, String errormsg) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onError(TaskType taskType, int errorCode, String errormsg) {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Uses the same launch-or-restart logic as the camera button in onClick, then closes the
     * panel.
     */
    @Override
    public void clickAds() {
        if (!Utils.isAppRunning(context, "com.lorreto.climatelive.weatherforecast")) {
            Intent intentLaunch = getPackageManager().getLaunchIntentForPackage("com.lorreto.climatelive.weatherforecast");
            if (intentLaunch != null) {
                intentLaunch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentLaunch);
            }
        } else {
            if (!BaseApplication.isActivityVisible()) {
                HomeActivity.getIntances().finish();
                Intent i = new Intent(LockScreen.this, HomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }
        stopSelf();
        onDestroy();
    }

    /**
     * Stops the pager's parent views from intercepting the rest of the current gesture, so a touch
     * inside a page is not taken over by an enclosing view.
     */
    @Override
    public void onTouch() {
        mViewpager.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Closes the panel without the KEY_LOCK_SCREEN check or broadcast that the Done button uses.
     */
    @Override
    public void onUnLock() {
        stopSelf();
        onDestroy();
    }
}
