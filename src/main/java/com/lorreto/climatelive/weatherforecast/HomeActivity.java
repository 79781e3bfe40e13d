/*
 * Runs the main weather screen: a pager of address pages (optionally led by the current location,
 * ending with an advertisement entry), plus the toolbar, navigation drawer, lock-screen toggle,
 * promotion dialogs and banner and interstitial ads. onCreate registers receivers for
 * connectivity, locale, location-service results, unlock state and phone state. It starts
 * LocationService when the network and fine-location permission allow, then init builds the
 * address list and the pager. Several paths rebuild the shared arrAddress list from stored
 * preferences: the location-service broadcast, the IP-location callbacks, returning from the
 * locations screen, and the IP-failure fallback. Each rebuild appends the ad entry and then
 * recreates the pager adapter through initViewPager. Back and navigation clicks pop pushed
 * fragments and restore the home widgets, or else close or open the drawer.
 */
package com.lorreto.climatelive.weatherforecast;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.utility.others.AppUtils;
import com.utility.others.SettingsPreferences;
import com.lorreto.climatelive.weatherforecast.activities.BaseActivity;
import com.lorreto.climatelive.weatherforecast.activities.MyLocationActivity;
import com.lorreto.climatelive.weatherforecast.adapters.AdapterPagerWeather;
import com.lorreto.climatelive.weatherforecast.database.Preference;
import com.lorreto.climatelive.weatherforecast.database.PreferenceHelper;
import com.lorreto.climatelive.weatherforecast.fragments.HomeFragment;
import com.lorreto.climatelive.weatherforecast.fragments.NavigationDrawerFragment;
import com.lorreto.climatelive.weatherforecast.fragments.WeatherListDayFragment;
import com.lorreto.climatelive.weatherforecast.fragments.WeatherListHourFragment;
import com.lorreto.climatelive.weatherforecast.models.Location.Address;
import com.lorreto.climatelive.weatherforecast.models.Location.Geometry;
import com.lorreto.climatelive.weatherforecast.models.Location.Location;
import com.lorreto.climatelive.weatherforecast.models.LocationNetwork;
import com.lorreto.climatelive.weatherforecast.network.BaseApplication;
import com.lorreto.climatelive.weatherforecast.network.LocationHelper;
import com.lorreto.climatelive.weatherforecast.network.TaskType;
import com.lorreto.climatelive.weatherforecast.service.LocationService;
import com.lorreto.climatelive.weatherforecast.service.PhoneStateReceiver;
import com.lorreto.climatelive.weatherforecast.service.ServiceLockScreen;
import com.lorreto.climatelive.weatherforecast.utils.Advertisements;
import com.lorreto.climatelive.weatherforecast.utils.CheckPermissions;
import com.lorreto.climatelive.weatherforecast.utils.Utils;
import com.lorreto.climatelive.weatherforecast.weather.CirclePageIndicator;
import com.lorreto.climatelive.weatherforecast.weather.Const;
import com.lorreto.climatelive.weatherforecast.weather.OnSingleClickListener;
import com.lorreto.climatelive.weatherforecast.weather.OnStateLockScreenListener;
import com.lorreto.climatelive.weatherforecast.weather.RemoveAdsClickListener;
import com.lorreto.climatelive.weatherforecast.weather.customview.CircularViewPagerHandler;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Acts as the permission-result callback, the drawer's item-selection callback and a lock-state
 * listener; init registers it with the drawer fragment so lock changes made in the drawer update
 * the lock icon here.
 */
public class HomeActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, NavigationDrawerFragment.NavigationDrawerCallbacks,
        OnStateLockScreenListener {
    private static final int REQUEST_MY_LOCATION = 110;
    /**
     * Serves two purposes: it is the request code for the Wi-Fi settings screen, handled in
     * onActivityResult, and for the fine-location permission request, handled in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_WIFI_SETTINGS = 115;
    /**
     * Returned with the system location-settings screen, so onActivityResult can start
     * LocationService if GPS was switched on there.
     */
    private static final int REQUEST_CURRENT_LOCATION_SERVICE = 116;
    /**
     * Static handle to the live activity; onCreate assigns it after registering receivers and
     * checking permissions.
     */
    public static HomeActivity instances;
    /**
     * Static ad callback that onCreate sets to a new Advertisements; initAds passes the activity
     * context to it.
     */
    private static RemoveAdsClickListener removeAdsClickListener;
    /**
     * Static so other classes can reach the drawer; init looks it up from the layout and sets up
     * its DrawerLayout.
     */
    public static NavigationDrawerFragment mNavigationDrawerFragment;
    private LinearLayout llLocation;
    private LinearLayout llLockHome;
    private RelativeLayout rlOptionHome;
    private ImageView ivLocation;
    private ImageView ivBackGroundHome;
    private ImageView ivGiftHome;
    private ImageView ivLockHome;
    private TextView tvTitle;
    private TextView tvLockHome;
    /**
     * Formatted address passed in by a home-screen widget; setCurrentPage uses it to open that
     * address's page while isHasWidget is set.
     */
    private String addressWidgets;
    private Context mContext;
    private Toolbar mToolbar;
    private ViewPager viewPager;
    private AdapterPagerWeather adapterPagerWeather;
    private ConnectivityManager mConnectivityManager;
    private AlertDialog alertDialogNetwork;
    private AlertDialog dialogExitApp;
    private AlertDialog mErrorDialog;
    private LinearLayout llTitleToolbar;
    private String mTitle;
    /**
     * Cleared first thing in onDestroy; the TaskType callbacks check it so that late network
     * results do not touch views of a destroyed screen.
     */
    public volatile boolean activityRunning = true;
    private Address address = new Address();
    /**
     * Data behind the pager. Most rebuilds clear and refill this list in place, but
     * updateUILocationService replaces the reference. Every rebuild is followed by initViewPager,
     * which hands the current list to a fresh adapter.
     */
    private ArrayList<Address> arrAddress = new ArrayList<>();
    private CirclePageIndicator indicatorHome;
    private CircularViewPagerHandler viewPagerHandler;
    /**
     * Resource id of the current weather background, 0 until setBackGroundHomeWeather runs;
     * chageUIToolbar falls back to bg1 while it is 0.
     */
    private int backGroundHome;
    /**
     * True when the launching intent came from a widget. locationButtonCLick clears it, so a
     * manual location refresh does not jump back to the widget's page.
     */
    private boolean isHasWidget;
    private ProgressDialog progressDialog;
    /**
     * Must be registered through addLockHomeListener before the lock toggle is used or the
     * overlay-permission result arrives, because both paths call it directly.
     */
    private OnStateLockScreenListener onStateLockScreenListener;
    /**
     * Set from outside; when the secondary banner loads, initBannerOtherScreen asks these list
     * fragments to reload their banners.
     */
    public WeatherListDayFragment weatherListDayFragment;
    public WeatherListHourFragment weatherListHourFragment;
    /**
     * Stores a single listener; a later call replaces the earlier one.
     */
    public void addLockHomeListener(OnStateLockScreenListener onStateLockScreenListener){
        this.onStateLockScreenListener = onStateLockScreenListener;
    }

    /**
     * Receiver for the remove-ads purchase action; it is nulled on unregistering, so a second
     * unRegisterBroadcast call does nothing.
     */
    private ActionBrodcastListener mActionBroadcastReceiver;

    public static HomeActivity getIntances() {
        if (instances == null) {
            instances = new HomeActivity();
        }
        return instances;
    }

    /**
     * Receives LocationService.ACTION_LOCATION_SERVICE once the service has a result. It hides the
     * detecting dialog, selects the first address page and rebuilds the list from stored
     * preferences.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            closeLoadingView();
            // Page 1 holds the first list entry, because setCurrentPage maps list index i to page
            // i+1. With only the ad entry (size 1) the page is left alone.
            if (viewPager != null && arrAddress.size() >= 2) {
                viewPager.setCurrentItem(1);
            }
            updateUILocationService();
        }
    };
    /**
     * On a connectivity change it re-checks the network. When connected, it dismisses the network
     * dialog, reloads banners, and either asks for an IP-based location (current-location mode on
     * but no stored address) or rebuilds the list from storage. When disconnected, it closes the
     * loading dialog and shows a toast.
     */
    private BroadcastReceiver broadcastReceiverConnection = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnect = false;
            // A failing connectivity check is treated as disconnected.
            try {
                isConnect = Utils.isNetworkConnected(HomeActivity.this);
            } catch (Exception e) {
            }
            if (isConnect) {
                try {
                    if (alertDialogNetwork != null && alertDialogNetwork.isShowing()) {
                        alertDialogNetwork.dismiss();
                    }
                    // The TypeToken carries the Address type so getObjectSPR can rebuild the
                    // stored object.
                    Type typeAddress = new TypeToken<Address>() {
                    }.getType();
                    initNativeAds();
                    boolean isCurrentLocation = PreferenceHelper.getBooleanSPR(
                            "KEY_CURRENT_LOCATION", HomeActivity.this);
                    // Example: KEY_CURRENT_LOCATION true and no KEY_OBJECT_ADDRESS stored, so an
                    // IP lookup starts with the loading dialog; if an address is stored, the pager
                    // is rebuilt without a request.
                    if (PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                            typeAddress, HomeActivity.this) == null
                            && isCurrentLocation) {
                        requestLocationIP(true);
                    } else {
                        updateUILocationService();
                    }
                } catch (Exception e) {
                }
            } else {
                closeLoadingView();
                Toast.makeText(getContext(), getContext().getString(R.string.network), Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Only raises the static locateChanged flag; the restart itself happens in
     * onRestoreInstanceState.
     */
    private BroadcastReceiver broadcastReceiverLocateChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            locateChanged = true;
        }
    };
    /**
     * Handles the app's own unlock broadcast by matching the lock icon to KEY_LOCK_SCREEN. It also
     * calls the drawer fragment's onResume so the drawer reflects the same state.
     */
    private BroadcastReceiver broadcastReceiverUnLock = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                ivLockHome.setImageResource(R.drawable.ic_lock_home);
            } else {
                ivLockHome.setImageResource(R.drawable.ic_unlock_home);
            }
            if (mNavigationDrawerFragment != null) {
                mNavigationDrawerFragment.onResume();
            }
        }
    };
    /**
     * Last value read from KEY_LOCK_SCREEN; the lock click handler and stateIconLockHome refresh
     * it before acting.
     */
    private boolean isClickIconLock = false;

    /**
     * Reports the resume to BaseApplication and re-syncs the lock icon, since the stored lock flag
     * may have been changed by other screens while this one was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.activityResumed();
        stateIconLockHome();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.activityPaused();
    }

    /**
     * Hides the soft keyboard before the activity stops.
     */
    @Override
    protected void onStop() {
        Utils.showOrHideKeyboard(this, false);
        super.onStop();
    }

    /**
     * activityRunning is cleared before anything else so callbacks arriving during teardown skip
     * UI work. The four receivers registered directly in onCreate are removed here.
     */
    @Override
    protected void onDestroy() {
        activityRunning = false;
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(broadcastReceiverLocateChanged);
        unregisterReceiver(broadcastReceiverConnection);
        unregisterReceiver(broadcastReceiverUnLock);
        try {
            // Wrapped because registerPhoneStateReceiver swallows registration failures, so this
            // receiver may not be registered.
            unregisterReceiver(phoneStateReceiver);
        } catch (Exception e) {
        }
        unRegisterBroadcast();
        super.onDestroy();
    }

    /**
     * Read once in onCreate. It keeps its value for the session even after onCreate writes
     * KEY_FIRT_SETTINGS as false, so the permission and Wi-Fi results of this launch can still
     * show the GPS prompt.
     */
    private boolean isFirtSettingsGPS = false;

    /**
     * Sets up receivers, permissions, services, views and ads in a fixed order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null instead of savedInstanceState, so the framework restores no saved fragment
        // state; the pager and drawer are rebuilt from preferences on each creation.
        super.onCreate(null);
        mContext = this;
        onRemoveAdsClickListener(new Advertisements());
        setContentView(R.layout.activity_home);
        // The interstitial starts loading here, so it may be ready by the time the location icon
        // is tapped.
        initInterstitial();
        registerBroadcast();
        UtilsLib.preventCrashError(this);
        isFirtSettingsGPS = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);
        registerReceiver(broadcastReceiverConnection, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(broadcastReceiverLocateChanged, new IntentFilter(
                Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(broadcastReceiver, new IntentFilter(LocationService.ACTION_LOCATION_SERVICE));
        registerReceiver(broadcastReceiverUnLock, new IntentFilter("com.lorreto.climatelive.weatherforecast.unlock"));
        registerPhoneStateReceiver();
        // Location work starts only when online. Without the permission, the request result
        // continues in onRequestPermissionsResult.
        if (Utils.isNetworkConnected(this)) {
            if (checkPermisstion()) {
                startService(new Intent(this, LocationService.class));
                // The GPS prompt appears at most once across launches, because the flag is written
                // as false before the dialog shows.
                if (!isLocationEnable() && isFirtSettingsGPS) {
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    showSettingsAlertGPS();
                }
            } else {
                setPermissions();
            }
        }
        // Starts or stops ServiceLockScreen to match the stored lock flag.
        lockScreen();
        instances = this;
        mConnectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // init builds the address list, the pager and the toolbar views.
        init();
        if (Utils.isNetworkConnected(this)) {
            initNativeAds();
        }
        // Must follow init, which is where ivBackGroundHome is looked up.
        Utils.loadImageWithGlide(this, R.drawable.bg1, ivBackGroundHome);
        findViewById(R.id.pop_up_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopupButtonClick(v);
            }
        });
        // A promotion dialog is shown only while a promotion message is stored; showPromotion also
        // needs a non-empty "url" extra.
        if (getIntent() != null && !TextUtils.isEmpty(SettingsPreferences.getPromotionDialogMessage(mContext))) {
            showPromotion(getIntent());
        }
        showPushDialogs();
    }

    /**
     * setIntent makes later getIntent calls read the new extras. The ad listener runs again and a
     * pending promotion is offered for the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initAds();
        if (intent != null && !TextUtils.isEmpty(SettingsPreferences.getPromotionDialogMessage(mContext))) {
            showPromotion(intent);
        }
    }

    /**
     * Entry point for push dialogs shown at startup.
     */
    private void showPushDialogs() {
        // Show the normal push dialog directly.
        showNormalPushMessageDialog();
    }

    /**
     * The dialog is shown when the normal-dialog flag is set and the user is not a first-time
     * user; its OK button clears the flag, so the message appears once.
     */
    private void showNormalPushMessageDialog() {
        if (SettingsPreferences.isNormalDialogShow(mContext)
                && !SettingsPreferences.isFirstTimeUser(mContext)) {
            // show new push dialogs.
            showAlertDialog(mContext, SettingsPreferences.getNormalDialogMessage(mContext));
        }
    }

    /**
     * Builds a themed dialog (Holo light dialog from Honeycomb on, plain light theme before). The
     * result is kept in mErrorDialog, which showPromotion also uses. Any exception while building
     * or showing the dialog is ignored.
     */
    public void showAlertDialog(final Context context, String message) {
        mErrorDialog = null;
        try {
            Context themedContext;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                themedContext = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            } else {
                themedContext = new ContextThemeWrapper(context, android.R.style.Theme_Light_NoTitleBar);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
            builder.setMessage(message).setTitle(context.getResources().getString(R.string.msg_for_you));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SettingsPreferences.setNormalDialogShow(context, false);
                    dialog.dismiss();
                }
            });
            mErrorDialog = builder.create();
            mErrorDialog.show();
        } catch (Exception ignore) {
        }
    }

    /**
     * Offers a stored promotion for an intent that carries a non-empty "url" extra. Both buttons
     * clear the stored message so the dialog is not offered again. OK then acts on the "type"
     * extra: "2" treats url as a local APK file path and opens the package installer; any other
     * type, or none, opens url with ACTION_VIEW.
     */
    private void showPromotion(final Intent intent) {
        mErrorDialog = null;
        try {
            // A non-String "url" extra fails this cast; the exception is caught by the enclosing
            // handler and no dialog appears.
            String url = (String) intent.getSerializableExtra("url");
            if (intent != null && !TextUtils.isEmpty(url)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                builder.setMessage(SettingsPreferences.getPromotionDialogMessage(HomeActivity.this))
                        .setTitle(getString(R.string.msg_for_you));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        SettingsPreferences.setPromotionDialogMessage(HomeActivity.this, "");
                        if (intent != null) {
                            String url = (String) intent.getSerializableExtra("url");
                            String type = (String) intent.getSerializableExtra("type");
                            if (!TextUtils.isEmpty(type)) {
                                if (type.equals("2")) {
                                    if (!TextUtils.isEmpty(url)) {
                                        // On Android N and later a content URI from FileProvider
                                        // is used, because file URIs may not be exposed to other
                                        // apps there. The authority "<package>.fileprovider" must
                                        // match the provider declared in the manifest.
                                        Uri apk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(HomeActivity.this,
                                                getPackageName() + ".fileprovider", new File(url)) : Uri.fromFile(new File(url));
                                        Intent promptInstall = new Intent(Intent.ACTION_VIEW).setDataAndType(apk,
                                                "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(promptInstall);
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(url)) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(url)) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }
                            }
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SettingsPreferences.setPromotionDialogMessage(HomeActivity.this, "");
                    }
                });
                mErrorDialog = builder.create();
                mErrorDialog.show();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Shows the overflow menu from the toolbar button.
     */
    public void onPopupButtonClick(View button) {
        PopupMenu popup = new PopupMenu(this, button);
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

        MenuItem item = popup.getMenu().findItem(R.id.menu_remove_ads);
        if (SettingsPreferences.isRemoveAds(mContext)) {
            item.setVisible(false);
        } else {
            item.setVisible(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items are matched by their localized titles, so the titles in the menu resource
                // must equal these strings for a click to act.
                String title = (String) item.getTitle();
                if (title.equalsIgnoreCase(getString(R.string.about))) {
                    AppUtils.showAbout(mContext);

                } else if (title.equalsIgnoreCase(getString(R.string.more_app))) {
                    AppUtils.moreAppClicked(mContext);

                } else if (title.equalsIgnoreCase(getString(R.string.update))) {
                    AppUtils.updateApp(mContext);

                } else if (title.equalsIgnoreCase(getString(R.string.rate_app))) {
                    AppUtils.updateRateClicked(mContext);

                } else if (title.equalsIgnoreCase(getString(R.string.feedback))) {
                    AppUtils.sendFeedbackByEmail(mContext);

                } else if (title.equalsIgnoreCase(getString(R.string.remove_ads))) {
                    // Remove ads has no action here.
                } else if (title.equalsIgnoreCase(getString(R.string.privacy_policy))) {
                    AppUtils.launchUrl(mContext, "http://policy.example/Legal/PrivacyPolicy.htm");
                } else if (title.equalsIgnoreCase(getString(R.string.fb_page))) {
                    AppUtils.launchUrl(mContext, "");
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Listens for the remove-ads purchase broadcast for the whole life of the activity; onDestroy
     * removes it through unRegisterBroadcast.
     */
    private void registerBroadcast() {
        mActionBroadcastReceiver = new ActionBrodcastListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.action.ACTION_REMOVE_ADS_PURCHASED");
        registerReceiver(mActionBroadcastReceiver, intentFilter);
    }

    private void unRegisterBroadcast() {
        if (mActionBroadcastReceiver != null) {
            mContext.unregisterReceiver(mActionBroadcastReceiver);
            mActionBroadcastReceiver = null;
        }
    }

    /**
     * Current interstitial; initInterstitial replaces it with a new one each time the previous ad
     * is closed.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Loads an interstitial and wires its listener. After an ad is closed, a new one is loaded for
     * the next time and the location refresh runs, so tapping the location icon finishes its
     * action whether or not an ad was shown.
     */
    private void initInterstitial() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                initInterstitial();
                locationButtonCLick();
            }

            @Override
            public void onAdLoaded() {
                Log.d("TEST", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("TEST", "onAdFailedToLoad");
            }
        });
    }

    /**
     * Shows the interstitial only when AppUtils allows it and an ad is loaded; otherwise the
     * location refresh runs at once. Both paths end in locationButtonCLick, the shown ad reaching
     * it through onAdClosed.
     */
    private void displayInterstitial() {
        // If Interstitial Ads is loaded, then show into the screen, otherwise
        // proceed to the app.
        if (AppUtils.isInterstitalAdsNeedToShow(this) && mInterstitialAd != null
                && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();

        } else {
            locationButtonCLick();
        }
    }

    /**
     * Tries three things in order: the network-settings dialog when offline, the permission
     * request when fine location is not granted, and otherwise starting LocationService. It shows
     * the detecting dialog if GPS is on, or the GPS prompt if it is off.
     */
    private void locationButtonCLick() {
        isHasWidget = false;
        if (!Utils.isNetworkConnected(this)) {
            showSettingsNetwork();
        } else if (checkPermisstion()) {
            startService(new Intent(this, LocationService.class));
            if (isLocationEnable()) {
                showLoadingView(getString(R.string.alert_detecting_data));
            } else {
                showSettingsAlertGPS();
            }
        } else {
            setPermissions();
        }
    }

    /**
     * Static so the listener can be set before any instance exists; onCreate installs it.
     */
    public static void onRemoveAdsClickListener(RemoveAdsClickListener adsListner) {
        removeAdsClickListener = adsListner;
    }

    /**
     * Does nothing until a listener has been set.
     */
    private void initAds() {
        if (removeAdsClickListener != null) {
            removeAdsClickListener.onRemoveAdsClick(mContext);
        }
    }

    private PhoneStateReceiver phoneStateReceiver = new PhoneStateReceiver();

    /**
     * Removes the receiver first so repeated calls do not register it twice; the exception raised
     * when it is not yet registered is ignored.
     */
    private void registerPhoneStateReceiver(){
        try {
            unregisterReceiver(phoneStateReceiver);
        } catch (Exception e) {
        }
        try {
            registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Static and volatile so the value set by the locale receiver is seen when the activity is
     * recreated.
     */
    public static volatile boolean locateChanged = false;

    /**
     * When the locale changed, the activity restarts itself in a new cleared task, so every screen
     * reloads its strings in the new language.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (locateChanged) {// restart the activity after a locale change
            locateChanged = false;
            Intent newInstant = new Intent(this, HomeActivity.class);
            newInstant.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(newInstant);
            this.finish();
        }
    }

    private void initNativeAds() {
        initBannerHomeScreen();  //Show banner from admob.
    }

    /**
     * Creates the home banner and stores it in Const.BANNER_ADS. When it fails to load, the banner
     * is hidden. When it loads, it is shown or hidden according to AppUtils, the current page is
     * reloaded so it picks up the banner, and the secondary banner then starts loading.
     */
    private void initBannerHomeScreen() {
        Const.BANNER_ADS = Advertisements.initBannerAd(getContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Const.BANNER_ADS.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (AppUtils.isBannerAdsNeedToShow(getContext())) {
                    Const.BANNER_ADS.setVisibility(View.VISIBLE);
                } else {
                    Const.BANNER_ADS.setVisibility(View.GONE);
                }

                refreshAds();

                // After the home banner has loaded, load the banner for the other screens.
                initBannerOtherScreen();
            }
        });
    }

    /**
     * Creates the banner stored in Const.BANNER_ADS_OTHERS and shows or hides it like the home
     * banner; once loaded, the day and hour list fragments reload their banners.
     */
    private void initBannerOtherScreen() {
        Const.BANNER_ADS_OTHERS = Advertisements.initBannerAd(getContext(), new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Const.BANNER_ADS_OTHERS.setVisibility(View.GONE);

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (AppUtils.isBannerAdsNeedToShow(getContext())) {
                    Const.BANNER_ADS_OTHERS.setVisibility(View.VISIBLE);
                } else {
                    Const.BANNER_ADS_OTHERS.setVisibility(View.GONE);
                }

                if (weatherListDayFragment != null) {
                    weatherListDayFragment.loadBannerAds();
                }
                if (weatherListHourFragment != null) {
                    weatherListHourFragment.loadBannerAds();
                }
            }
        });
    }

    /**
     * Reloads the page data at the current pager position; it does nothing before the adapter and
     * pager exist.
     */
    public void refreshAds() {
        if (adapterPagerWeather != null && viewPager != null) {
            adapterPagerWeather.loadData(viewPager.getCurrentItem());
        }
    }

    /**
     * Checks only the GPS provider, so a device with just network location enabled counts as
     * disabled.
     */
    public boolean isLocationEnable() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. Settings opens the system location
     * screen, whose result onActivityResult checks under REQUEST_CURRENT_LOCATION_SERVICE.
     */
    private void showSettingsAlertGPS() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialog.setTitle(R.string.title_gps_settings);
        // Setting Dialog Message
        alertDialog.setMessage(R.string.msg_gps_settings);
        // On pressing Settings button
        alertDialog.setPositiveButton(R.string.button_settings,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                REQUEST_CURRENT_LOCATION_SERVICE);
                    }
                });
        alertDialog.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.setCancelable(false);
        // Showing Alert Message
        alertDialog.show();
    }

    // checks the location permission
    private boolean checkPermisstion() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * The result comes back to onRequestPermissionsResult under REQUEST_WIFI_SETTINGS.
     */
    private void setPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_WIFI_SETTINGS);
    }

    /**
     * Handles the fine-location and phone-state requests. A granted location permission shows the
     * first-time GPS prompt when GPS is off, or the detecting dialog otherwise, and starts
     * LocationService in both cases. A denied location permission does nothing. A denied
     * phone-state permission shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WIFI_SETTINGS:
                boolean isGranted = false;
                // An empty grantResults, which can happen when the request is interrupted, counts
                // as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isGranted = true;
                }

                if (isGranted) {
                    if (!isLocationEnable() && isFirtSettingsGPS) {
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                        showSettingsAlertGPS();
                    } else {
                        showLoadingView(getString(R.string.alert_detecting_data));
                    }

                    startService(new Intent(this, LocationService.class));
                }
                break;
            case CheckPermissions.REQUEST_PHONE_STATE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                }
                break;
        }
    }

    /**
     * Opens the Wi-Fi settings only when there is no active connected network, and returns true in
     * that case; onActivityResult re-checks the network when the user comes back.
     */
    public boolean goToWifiSettingsIfDisconnected() {
        boolean isDisconnected = false;
        NetworkInfo nw = mConnectivityManager.getActiveNetworkInfo();
        if (nw == null || !nw.isConnected()) {
            isDisconnected = true;
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(intent, REQUEST_WIFI_SETTINGS);
        }
        return isDisconnected;
    }

    private void lockScreen() {
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startLockScreenOn();
        } else {
            stopLockScreenOff();
        }
    }

    /**
     * The lock-screen service is started first; the phone-state permission is then requested if
     * missing, and its result is handled in onRequestPermissionsResult.
     */
    private void startLockScreenOn() {
        startService(new Intent(this, ServiceLockScreen.class));
        if(!CheckPermissions.getInstant().checkAccessPhoneStatePermission(getContext())){
            CheckPermissions.getInstant().requestPhoneStatePermission(getContext());
        }
    }

    private void stopLockScreenOff() {
        stopService(new Intent(this, ServiceLockScreen.class));
    }

    public ViewPager getViewpager() {
        return viewPager;
    }

    /**
     * Shows one non-cancelable progress dialog with a custom layout. If one is already showing, no
     * new dialog is made and its text is not updated. The dialog stays until closeLoadingView
     * runs, called from the location receiver, the network callbacks or the IP fallback.
     */
    private void showLoadingView(String textToShow) {
        try {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(this, "", textToShow);
                progressDialog.setContentView(R.layout.dialog_location);
                TextView tv = (TextView) progressDialog.findViewById(R.id.tv_Loadding_Location);
                tv.setText(textToShow);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors KEY_CURRENT_LOCATION as last read by setListAddressLocation or
     * updateUILocationService.
     */
    private boolean isStateCurrentLocation = false;

    /**
     * Builds the starting list: the saved addresses followed by the ad entry. When offline, the
     * network dialog is shown. When current-location mode is on, an IP lookup starts and onSuccess
     * later rebuilds the list with the current location first.
     */
    private void setListAddressLocation() {
        arrAddress.clear();
        isStateCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (Preference.getAndress(this) != null
                && Preference.getAndress(this).size() != 0) {
            arrAddress.addAll(Preference.getAndress(this));
            addAdsToListAddress(arrAddress);
        } else {
            addAdsToListAddress(arrAddress);
        }
        if (!Utils.isNetworkConnected(this)) {
            showSettingsNetwork();
        } else {
            if (isStateCurrentLocation) {
                requestLocationIP(true);
            }
        }
    }

    /**
     * With isLoading set, the detecting dialog is shown first; when offline that same dialog is
     * closed again at once. The outcome is handled by the TaskType callbacks below, which act on
     * CURRENT_LOCATION_IP.
     */
    private void requestLocationIP(boolean isLoading) {
        if (isLoading) {
            showLoadingView(getString(R.string.alert_detecting_data));
        }
        if (Utils.isNetworkConnected(this)) {
            new LocationHelper(this).getAddressFromNetwork(getContext());
        } else {
            closeLoadingView();
        }
    }

    /**
     * The dialog is kept in alertDialogNetwork so the connectivity receiver and onActivityResult
     * can dismiss it once the network returns.
     */
    private void showSettingsNetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        goToWifiSettingsIfDisconnected();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        alertDialogNetwork = builder.create();
        alertDialogNetwork.show();
    }

    /**
     * Creates a new adapter over the current arrAddress each time, keeping one page on each side
     * in memory. The indicator dot radius is 5dp in pixels (density 2.0 gives 10px), and page
     * changes go to CircularViewPagerHandler through the indicator. runOnUiThread runs the body at
     * once when called on the main thread, so callers there can select a page right after this
     * returns.
     */
    private void initViewPager() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    adapterPagerWeather = new AdapterPagerWeather(
                            getSupportFragmentManager(), arrAddress);
                    viewPager.setAdapter(adapterPagerWeather);
                    viewPager.setOffscreenPageLimit(1);

                    indicatorHome.setViewPager(viewPager);
                    indicatorHome.setRadius(5 * getResources().getDisplayMetrics().density);
                    viewPagerHandler = new CircularViewPagerHandler(viewPager, adapterPagerWeather, arrAddress);
                    indicatorHome.setOnPageChangeListener(viewPagerHandler);
                    // Starts on page 1, the first list entry; a list holding only the ad entry
                    // stays on page 0.
                    if (arrAddress.size() >= 2) {
                        viewPager.setCurrentItem(1);
                    }
                    viewPager.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("TEST", "initViewPager err->" + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Selects the page of the first address whose formatted address matches case-insensitively, at
     * page i+1. Example: list [Paris, Rome, ad] and "rome" match i=1, so page 2 opens. With no
     * match or no pager, nothing changes.
     */
    private void setCurrentPage(String address) {
        if (viewPager != null) {
            for (int i = 0; i < arrAddress.size(); i++) {
                if (arrAddress.get(i).getFormatted_address().equalsIgnoreCase(address)) {
                    viewPager.setCurrentItem(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Builds a new list: the stored current address first when current-location mode is on, then
     * the saved addresses, then the ad entry. Each formatted address is passed to
     * HomeFragment.setRemoveLocation, the new list replaces arrAddress and the pager is rebuilt. A
     * widget launch then jumps to the widget's address.
     */
    public void updateUILocationService() {
        ArrayList<Address> addresses = new ArrayList<Address>();
        Address address = PreferenceHelper
                .getObjectSPR("KEY_OBJECT_ADDRESS",
                        new TypeToken<Address>() {
                        }.getType(), getContext());
        isStateCurrentLocation = PreferenceHelper.getBooleanSPR(
                "KEY_CURRENT_LOCATION", this);
        if (isStateCurrentLocation) {
            addresses.add(address);
        }
        if (Preference.getAndress(this) != null
                && Preference.getAndress(this).size() != 0) {
            addresses.addAll(Preference.getAndress(this));

            if (addresses == null) {
                addresses = new ArrayList<Address>();
            }
            addAdsToListAddress(addresses);
        } else {
            if (addresses == null) {
                addresses = new ArrayList<Address>();
            }
            addAdsToListAddress(addresses);
        }

        for (int i = 0; i < addresses.size(); i++) {
            HomeFragment.setRemoveLocation(addresses.get(i).getFormatted_address());
        }
        if (addresses != null) {
            arrAddress = addresses;
            initViewPager();
            if (isHasWidget) {
                setCurrentPage(addressWidgets);
            }
        }
    }

    private void init() {
        // Extras from a widget launch; without them isHasWidget is false and addressWidgets is
        // null.
        addressWidgets = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        isHasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        // The list must exist before initViewPager hands it to the adapter.
        setListAddressLocation();// set list data
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR(
                "KEY_CURRENT_LOCATION", this);

        // Both views must be found before initViewPager uses them.
        viewPager = (ViewPager) findViewById(R.id.pager);
        indicatorHome = (CirclePageIndicator) findViewById(R.id.indicatorHome);
        initViewPager();

        // Runs after initViewPager has set the adapter, so the widget's page can be selected.
        if (isHasWidget) {
            setCurrentPage(addressWidgets);
        }

        llLocation = (LinearLayout) findViewById(R.id.llLocation);
        final DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        final View ll = findViewById(R.id.navigation_drawer);
        rlOptionHome = (RelativeLayout) findViewById(R.id.rl_option_home);
        llTitleToolbar = (LinearLayout) findViewById(R.id.llTitleToolbar);
        ivBackGroundHome = (ImageView) findViewById(R.id.ivHome);
        ivLocation = (ImageView) findViewById(R.id.ivLocation);
        ivGiftHome = (ImageView) findViewById(R.id.iv_gift_home);
        ivLockHome = (ImageView) findViewById(R.id.iv_lock_home);
        llLockHome = (LinearLayout) findViewById(R.id.ll_lock_home);
        tvLockHome = (TextView) findViewById(R.id.tv_lock_home);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        assert mToolbar != null;
        mToolbar.setNavigationIcon(R.drawable.ic_ab_drawer);
        tvTitle = (TextView) mToolbar.findViewById(R.id.tvTitle);
        // The toolbar title starts with the advertisement label until a page sets its own title
        // through setTitleToolbar.
        tvTitle.setText(getString(R.string.txt_advertisement));
        tvTitle.setSelected(true);
        ivGiftHome.setVisibility(View.GONE);

        // Located from the layout; this activity registers as its lock-state listener so drawer
        // toggles update the lock icon.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.addListenerSateLockScreen(this);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        assert ll != null;
        // The drawer takes 80% of the screen width, e.g. 864px on a 1080px-wide display.
        ll.getLayoutParams().width = width * 8 / 10;

        // The location icon appears only in current-location mode.
        if (isCurrentLocation) {
            ivLocation.setVisibility(View.VISIBLE);
        } else {
            ivLocation.setVisibility(View.GONE);
        }

        mNavigationDrawerFragment.setUpNavigationDrawer(R.id.navigation_drawer,
                mDrawerLayout, mToolbar);
        setSupportActionBar(mToolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The pager is made non-clickable while the drawer is open and clickable again when it
        // closes.
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                viewPager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // The navigation icon either pops a pushed screen or toggles the drawer; see
        // onNavigationDrawClick.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onNavigationDrawClick();
            }
        });

        // Opens the saved-locations screen when the drawer is closed and the device is online, and
        // locks the drawer closed while that screen is open; offline, the network dialog is shown.
        llTitleToolbar.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!NavigationDrawerFragment.mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    if (Utils.isNetworkConnected(HomeActivity.this)) {
                        startActivityForResult(new Intent(HomeActivity.this,
                                        MyLocationActivity.class),
                                REQUEST_MY_LOCATION);
                        NavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(
                                DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    } else {
                        showSettingsNetwork();
                    }
                }
            }
        });

        assert llLocation != null;

        // Offers an interstitial first; the location refresh follows once it is shown and closed,
        // or at once when none is ready.
        ivLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayInterstitial();
            }
        });

        // When locking is on, a confirmation dialog offers to turn it off. When off, locking needs
        // the overlay permission: if granted, the flag is saved, the icon and listener are
        // updated, a toast is shown and the lock service starts. Otherwise the permission is
        // requested and onActivityResult completes the change.
        llLockHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isClickIconLock = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
                Const.isCheckTgLockScreen = false;
                if (isClickIconLock) {
                    showMenuKeepLock();
                } else {
                    if(Utils.checkOverlayPermission(HomeActivity.this)){
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                        ivLockHome.setImageResource(R.drawable.ic_lock_home);
                        onStateLockScreenListener.onStateLock(true, "LOCK_HOME");
                        Toast.makeText(getContext(), R.string.msg_lock_screen_on,
                                Toast.LENGTH_LONG).show();
                        startLockScreenOn();
                    }else{
                        Utils.requestOverlayPermission(HomeActivity.this);
                    }
                }
            }
        });
        // Sets the lock icon from the stored flag once the views exist.
        stateIconLockHome();
    }


    public TextView getTvLockHome() {
        return tvLockHome;
    }

    /**
     * Non-cancelable dialog: turning off saves false, updates the icon and listener and stops the
     * lock service; keep does nothing.
     */
    private void showMenuKeepLock() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.txt_off_lock_screen);
        alertDialog.setPositiveButton(getString(R.string.txt_turn_off),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getContext());
                        ivLockHome
                                .setImageResource(R.drawable.ic_unlock_home);
                        onStateLockScreenListener.onStateLock(false, "LOCK_HOME");
                        stopLockScreenOff();
                    }
                });
        alertDialog.setNegativeButton(getString(R.string.txt_keep),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Refreshes isClickIconLock from KEY_LOCK_SCREEN and shows the matching icon.
     */
    private void stateIconLockHome() {
        isClickIconLock = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
        if (isClickIconLock) {
            ivLockHome.setImageResource(R.drawable.ic_lock_home);
        } else {
            ivLockHome.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    public void clickLocation(boolean isClick) {
        llLocation.setClickable(isClick);
        llTitleToolbar.setClickable(isClick);
    }

    public void changeToobarIcon(Drawable drawable) {
        mToolbar.setNavigationIcon(drawable);
    }

    /**
     * Stores the title so back navigation can restore it through mTitle.
     */
    public void setTitleToolbar(String mTitle) {
        tvTitle.setText(mTitle);
        this.mTitle = mTitle;
    }

    /**
     * Changes the shown title only, without storing it, so going back restores the last title set
     * by setTitleToolbar. It also hides the location icon.
     */
    public void changeTitleToolbar(String mTitle) {
        tvTitle.setText(mTitle);
        ivLocation.setVisibility(View.GONE);
    }

    /**
     * Hides the pager, the location icon and the home options for a pushed screen; onBack and
     * onNavigationDrawClick make the pager and options visible again.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setBackground(int resouce) {
        ivBackGroundHome.setBackgroundResource(resouce);
        ivLocation.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        rlOptionHome.setVisibility(View.GONE);
    }

    /**
     * true shows the search background; false restores the weather background, or bg1 while none
     * has been set.
     */
    public void chageUIToolbar(boolean opt) {// true : if is search action bar;
        if (opt) {
            ivBackGroundHome.setBackgroundResource(R.drawable.bg_search_location);
        } else {
            if (backGroundHome != 0) {
                ivBackGroundHome.setBackgroundResource(backGroundHome);
            } else {
                ivBackGroundHome.setBackgroundResource(R.drawable.bg1);
            }
        }
    }

    /**
     * The id is remembered so chageUIToolbar(false) and onNavigationDrawClick can put the
     * background back.
     */
    public void setBackGroundHomeWeather(int id) {
        backGroundHome = id;
        ivBackGroundHome.setImageResource(id);
    }

    /**
     * Request codes are checked one by one rather than as exclusive branches, and afterwards every
     * result is forwarded to each attached fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final boolean isCurrentLocation = PreferenceHelper.getBooleanSPR(
                "KEY_CURRENT_LOCATION", this);
        Log.d("TEST", "requestCode-->" + requestCode);
        // Back from Wi-Fi settings. If now online, the network dialog is dismissed, permission and
        // GPS are re-checked, and either an IP lookup starts (current-location mode with no stored
        // address) or the list is rebuilt; if still offline, the dialog is shown again.
        if (requestCode == REQUEST_WIFI_SETTINGS) {
            address = PreferenceHelper
                    .getObjectSPR("KEY_OBJECT_ADDRESS",
                            new TypeToken<Address>() {
                            }.getType(), this);
            if (Utils.isNetworkConnected(this)) {
                if (alertDialogNetwork != null && alertDialogNetwork.isShowing()) {
                    alertDialogNetwork.dismiss();
                }
                if (!checkPermisstion()) {
                    setPermissions();
                } else if (!isLocationEnable() && isFirtSettingsGPS) {
                    showSettingsAlertGPS();
                }
                if (address == null && isCurrentLocation == true) {
                    requestLocationIP(true);
                } else {
                    updateUILocationService();
                }
            } else {
                showSettingsNetwork();
            }
        }

        // MyLocationActivity must return a data intent with RESULT_OK, since its extras are read
        // without a null check.
        if (resultCode == RESULT_OK && requestCode == REQUEST_MY_LOCATION) {
            Log.d("TEST", "REQUEST_MY_LOCATION");
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                try {
                    Log.d("TEST", "loadUI");
                    // Example: current-location mode, online, with a stored address gives the list
                    // [stored address, saved addresses..., ad]. With no stored address an IP
                    // lookup starts and arrAddress is left as it was.
                    if (isCurrentLocation && Utils.isNetworkConnected(mContext)) {
                        ivLocation.setVisibility(View.VISIBLE);
                        address = PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
                        }.getType(), mContext);
                        if (address == null) {
                            requestLocationIP(true);
                        } else {
                            arrAddress.clear();
                            arrAddress.add(address);
                            setListAddressResult();
                        }
                    } else {
                        ivLocation.setVisibility(View.GONE);
                        arrAddress.clear();
                        setListAddressResult();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("TEST", "loadUI er->" + e.getLocalizedMessage());
                }
                // The pager is rebuilt from arrAddress as it now stands, even while an IP lookup
                // is still pending.
                initViewPager();
            }
            // Opens the address chosen on the locations screen.
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                setCurrentPage(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
            }
        }

        // Back from the location settings: LocationService starts only if GPS is now enabled.
        if (requestCode == REQUEST_CURRENT_LOCATION_SERVICE) {
            if (isLocationEnable()) {
                showLoadingView(getString(R.string.alert_detecting_data));
                startService(new Intent(this, LocationService.class));
            }
        }

        // Completes the lock toggle that was waiting for the overlay permission; without it, the
        // listener is told locking is off. The icon is re-synced in both cases.
        if (requestCode == Utils.REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS) {
            if(Utils.checkOverlayPermission(this)){
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                ivLockHome.setImageResource(R.drawable.ic_lock_home);
                onStateLockScreenListener.onStateLock(true, "LOCK_HOME");
                Toast.makeText(getContext(), R.string.msg_lock_screen_on,
                        Toast.LENGTH_LONG).show();
                startLockScreenOn();
            }else{
                onStateLockScreenListener.onStateLock(false, "LOCK_HOME");
            }
            stateIconLockHome();
        }
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f != null) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Does the same work as the changed-list branch of onActivityResult, but posted to the UI
     * thread and followed by a pager rebuild.
     */
    private void loadUI(final boolean isCurrentLocation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("TEST", "loadUI");
                    if (isCurrentLocation && Utils.isNetworkConnected(mContext)) {
                        ivLocation.setVisibility(View.VISIBLE);
                        address = PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
                        }.getType(), mContext);
                        if (address == null) {
                            requestLocationIP(true);
                        } else {
                            arrAddress.clear();
                            arrAddress.add(address);
                            setListAddressResult();
                        }
                    } else {
                        ivLocation.setVisibility(View.GONE);
                        arrAddress.clear();
                        setListAddressResult();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("TEST", "loadUI er->" + e.getLocalizedMessage());
                }
                initViewPager();
            }
        });
    }

    /**
     * Rebuilds the pager on the UI thread without changing the list.
     */
    private void loadPagerUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initViewPager();
            }
        });
    }

    /**
     * Appends the saved addresses to what arrAddress already holds (callers clear it first and may
     * add the current location), passes each formatted address to HomeFragment.setRemoveLocation,
     * then adds the ad entry at the end.
     */
    private void setListAddressResult() {
        if (Preference.getAndress(this) != null) {
            arrAddress.addAll(Preference.getAndress(this));
        }
        for (int i = 0; i < arrAddress.size(); i++) {
            HomeFragment.setRemoveLocation(arrAddress.get(i).getFormatted_address());
        }
        addAdsToListAddress(arrAddress);
    }

    private void updateWidget() {

    }

    /**
     * Does nothing when no dialog exists; nulling it lets the next showLoadingView create a new
     * dialog.
     */
    private void closeLoadingView() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback when the IP lookup fails: the list becomes the saved addresses plus the ad entry,
     * with no current location. Exceptions are ignored.
     */
    private void showSreenHomeCurrentLocationIPOff() {
        try {
            closeLoadingView();
            arrAddress.clear();
            if (Preference.getAndress(this) != null) {
                arrAddress.addAll(Preference.getAndress(this));
            }
            for (int i = 0; i < arrAddress.size(); i++) {
                HomeFragment.setRemoveLocation(arrAddress.get(i).getFormatted_address());
            }
            addAdsToListAddress(arrAddress);
            initViewPager();
        } catch (Exception e) {
        }
    }

    /**
     * Any request error closes the detecting dialog after the base handling.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        closeLoadingView();
    }

    /**
     * Reacts only to the IP-location task, and only while the activity is running.
     */
    @Override
    public void onFailure(TaskType TAG, int code, String msg) {
        super.onFailure(TAG, code, msg);
        if (TAG.equals(TaskType.CURRENT_LOCATION_IP)) {
            if (activityRunning)
                showSreenHomeCurrentLocationIPOff();
        }
    }

    @Override
    public void onError(TaskType TAG, int code, String msg) {
        super.onError(TAG, code, msg);
        if (TAG.equals(TaskType.CURRENT_LOCATION_IP)) {
            if (activityRunning) {
                closeLoadingView();
                showSreenHomeCurrentLocationIPOff();
            }
        }
    }

    /**
     * Handles the IP-location result. A stored current address takes priority; the IP response is
     * used only when none is stored. Example: city "Lyon" and country "France" become the
     * formatted address "Lyon,France", which is saved together with the current-location flag. The
     * list is then [current, saved..., ad], the dialog is closed and the pager rebuilt.
     */
    @Override
    public void onSuccess(TaskType TAG, String response) {
        super.onSuccess(TAG, response);
        if (TAG.equals(TaskType.CURRENT_LOCATION_IP)) {
            if (activityRunning) {
                ivLocation.setVisibility(View.VISIBLE);
                LocationNetwork locationNetwork = parseJsonLocationNetwork(response);

                Address addressResults = PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
                }.getType(), getContext());
                // Neither a stored address nor a parsable response, so the saved-addresses
                // fallback is shown instead.
                if (addressResults == null && locationNetwork == null) {
                    showSreenHomeCurrentLocationIPOff();
                    return;
                }
                if (addressResults == null) {
                    addressResults = new Address();
                    addressResults.setFormatted_address(locationNetwork.getCity()
                            + "," + locationNetwork.getCountry());
                    addressResults.setGeometry(new Geometry(new Location(
                            locationNetwork.getLatitude(), locationNetwork
                            .getLongitude())));
                    PreferenceHelper.saveObjectSPR(addressResults, "KEY_OBJECT_ADDRESS", getContext());
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
                }
                arrAddress.clear();
                arrAddress.add(0, addressResults);
                if (Preference.getAndress(this) != null) {
                    arrAddress.addAll(Preference.getAndress(this));
                }
                for (int i = 0; i < arrAddress.size(); i++) {
                    HomeFragment.setRemoveLocation(arrAddress.get(i).getFormatted_address());
                }
                addAdsToListAddress(arrAddress);
                closeLoadingView();
                initViewPager();

                if (isHasWidget) {
                    setCurrentPage(addressWidgets);
                }
            }
        }
    }

    /**
     * Returns null when the response cannot be parsed, and callers handle null.
     */
    private LocationNetwork parseJsonLocationNetwork(String response) {
        LocationNetwork networks = null;
        try {
            Gson gson = new Gson();
            networks = gson.fromJson(response, LocationNetwork.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networks;
    }

    /**
     * Adds the fragment on top of the container. With callBack true it can be popped back;
     * otherwise the back stack is cleared first.
     */
    public void addFragment(Fragment newFragment, Boolean callBack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, newFragment);
        if (callBack) {
            ft.addToBackStack(null);
        } else {
            clearBackStack();
        }
        ft.commit();
    }

    /**
     * Like addFragment, but replaces the container's content; exceptions from the transaction are
     * ignored.
     */
    public void pushFragment(Fragment newFragment, Boolean callBack) {
        try {
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.replace(R.id.container, newFragment);
            if (callBack) {
                ft.addToBackStack(null);
            } else {
                clearBackStack();
            }
            ft.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Pops everything up to and including the first entry, which empties the back stack; the pop
     * is carried out asynchronously by the FragmentManager.
     */
    private void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(
                    fragmentManager.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Delegates to onBack.
     */
    @Override
    public synchronized void back() {
        onBack();
    }


    /**
     * Tries in order: offline with no saved addresses shows a toast and stays; a pushed screen is
     * popped and home restored; an open drawer is closed; otherwise the activity finishes.
     */
    public void onBack() {
        try {
            if (!Utils.isNetworkConnected(this) && Preference.getAndress(getContext()) != null
                    && Preference.getAndress(getContext()).size() == 0) {
                Toast.makeText(getContext(), R.string.txt_detele_back, Toast.LENGTH_LONG).show();
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                if (Const.isDay) {
                    // The day and hour flags reset when countAds is 1 or 5, or above 4 with
                    // remainder 1 on division by 4, giving 1, 5, 9, 13 and so on. Example: 9 gives
                    // 9 % 4 = 1, so the flag resets; 6 does not.
                    if ((Const.countAds > 4 && (Const.countAds % 4) == 1)
                            || Const.countAds == 1 || Const.countAds == 5) {
                        Const.isDay = false;
                    }
                }

                if (Const.isHour) {
                    if ((Const.countAds > 4 && (Const.countAds % 4) == 1)
                            || Const.countAds == 1 || Const.countAds == 5) {
                        Const.isHour = false;
                    }
                }

                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                rlOptionHome.setVisibility(View.VISIBLE);
                Utils.showOrHideKeyboard(this, false);
                // popBackStack is asynchronous, so the count still includes the entry being
                // removed. Example: 2 means another pushed screen remains and the back icon stays;
                // 1 means home is reached and the drawer, title, icon and location button are
                // restored.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    changeToobarIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    mNavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    chageUIToolbar(false);
                    setTitleToolbar(mTitle);
                    changeToobarIcon(getResources().getDrawable(R.drawable.ic_ab_drawer));
                    checkEnableButtonLocation();
                    rlOptionHome.setVisibility(View.VISIBLE);
                    // false makes the title and location area clickable again.
                    enableTextTitle(false);
                }
            } else if (mNavigationDrawerFragment.mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mNavigationDrawerFragment.mDrawerLayout.closeDrawer(mNavigationDrawerFragment.mFragmentContainerView);
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-enables the title and shows the location icon in current-location mode only.
     */
    private void checkEnableButtonLocation() {
        llTitleToolbar.setEnabled(true);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            ivLocation.setEnabled(true);
            ivLocation.setVisibility(View.VISIBLE);
        } else {
            ivLocation.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes the activity 150 ms after the call.
     */
    private void finishApplication() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 150);
    }

    /**
     * Same as onBack, except that at the root it opens the drawer instead of finishing. When
     * popping, it also puts back the stored weather background, which is 0 and clears the
     * background if none was ever set.
     */
    public void onNavigationDrawClick() {
        try {
            if (!Utils.isNetworkConnected(this) && Preference.getAndress(getContext()) != null
                    && Preference.getAndress(getContext()).size() == 0) {
                Toast.makeText(getContext(), R.string.txt_detele_back, Toast.LENGTH_LONG).show();
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                if (Const.isDay) {
                    if ((Const.countAds > 4 && (Const.countAds % 4) == 1)
                            || Const.countAds == 1 || Const.countAds == 5) {
                        Const.isDay = false;
                    }
                }

                if (Const.isHour) {
                    if ((Const.countAds > 4 && (Const.countAds % 4) == 1)
                            || Const.countAds == 1 || Const.countAds == 5) {
                        Const.isHour = false;
                    }
                }

                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                rlOptionHome.setVisibility(View.VISIBLE);
                ivBackGroundHome.setBackgroundResource(backGroundHome);
                Utils.showOrHideKeyboard(this, false);
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    changeToobarIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    mNavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    chageUIToolbar(false);
                    changeToobarIcon(getResources().getDrawable(R.drawable.ic_ab_drawer));
                    checkEnableButtonLocation();
                    setTitleToolbar(mTitle);
                    enableTextTitle(false);
                    rlOptionHome.setVisibility(View.VISIBLE);
                }
            } else if (mNavigationDrawerFragment.mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mNavigationDrawerFragment.mDrawerLayout.closeDrawer(mNavigationDrawerFragment.mFragmentContainerView);
            } else {
                mNavigationDrawerFragment.mDrawerLayout.openDrawer(mNavigationDrawerFragment.mFragmentContainerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Position 0 opens the locations screen when online (or the network dialog offline); position
     * 1 shows the first address page.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        switch (position) {
            case 0:
                if (Utils.isNetworkConnected(this)) {
                    startActivityForResult(new Intent(this,
                                    MyLocationActivity.class),
                            REQUEST_MY_LOCATION);
                    mNavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showSettingsNetwork();
                }
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Opens the locations screen without checking the network and locks the drawer closed.
     */
    public void startMyLocationActivity() {
        startActivityForResult(new Intent(this,
                        MyLocationActivity.class),
                REQUEST_MY_LOCATION);
        mNavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * The argument is inverted: true makes the title and location area non-clickable, false
     * clickable.
     */
    public void enableTextTitle(boolean isClick) {
        if (isClick) {
            llLocation.setClickable(false);
            llTitleToolbar.setClickable(false);
        } else {
            llLocation.setClickable(true);
            llTitleToolbar.setClickable(true);
        }
    }

    /**
     * Moves the first ad entry found to the end of the list, or appends a new one when none
     * exists, so the ad page follows the addresses. Example: [ad, Paris] becomes [Paris, ad], and
     * [Paris] becomes [Paris, ad].
     */
    private void addAdsToListAddress(ArrayList<Address> arrAddress) {
        Address nativeAds = null;
        if (arrAddress == null) {
            try {
                arrAddress = new ArrayList<>();
            } catch (Exception e) {
                DebugLog.loge(e);
                return;
            }
        }
        for (int i = 0; i < arrAddress.size(); i++) {
            Address address = arrAddress.get(i);
            if (address.isAdView()) {
                nativeAds = address;
                arrAddress.remove(i);
                break;
            }
        }
        if (nativeAds != null) {
            arrAddress.add(nativeAds);
        } else {
            arrAddress.add(new Address(getString(R.string.txt_advertisement), true));
        }
    }

    /**
     * Updates only the icon; the stored flag and the lock service are handled by whoever reports
     * the change.
     */
    @Override
    public void onStateLock(boolean isState, String TAG) {
        if (isState) {
            ivLockHome.setImageResource(R.drawable.ic_lock_home);
        } else {
            ivLockHome.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * On the remove-ads purchase action it runs the remove-ads listener again and reloads both
     * banners, whose load handlers then show or hide them according to AppUtils.
     */
    public class ActionBrodcastListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("TEST", "onReceive");

            if (mContext == null) {
                return;
            }

            if (action.equals("android.action.ACTION_REMOVE_ADS_PURCHASED")) {
                initAds();
                initBannerHomeScreen();
                initBannerOtherScreen();
            }
        }
    }

}
