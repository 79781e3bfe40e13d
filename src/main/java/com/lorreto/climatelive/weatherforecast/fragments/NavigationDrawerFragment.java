/*
 * Builds the home screen's side drawer, which has navigation rows and toggles for temperature
 * unit, distance unit, time format, lock screen, three daily notifications and a half-hourly
 * notification. initDrawer reads the saved state from one of two places: separate preference keys
 * when KEY_REMEMBER parses as true, or a stored Settings object otherwise. It then attaches
 * listeners that save changes, notify the publishers held in Const and schedule or cancel
 * AlarmManager alarms. The host must be a HomeActivity that implements NavigationDrawerCallbacks,
 * and the static drawer fields are shared by every instance once setUpNavigationDrawer has set
 * them.
 */
package com.lorreto.climatelive.weatherforecast.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.reflect.TypeToken;
import com.lorreto.climatelive.weatherforecast.HomeActivity;
import com.lorreto.climatelive.weatherforecast.R;
import com.lorreto.climatelive.weatherforecast.database.PreferenceHelper;
import com.lorreto.climatelive.weatherforecast.models.Settings;
import com.lorreto.climatelive.weatherforecast.service.AlarmService;
import com.lorreto.climatelive.weatherforecast.service.NotificationService;
import com.lorreto.climatelive.weatherforecast.service.ServiceLockScreen;
import com.lorreto.climatelive.weatherforecast.utils.CheckPermissions;
import com.lorreto.climatelive.weatherforecast.utils.NotificationUtils;
import com.lorreto.climatelive.weatherforecast.utils.Utils;
import com.lorreto.climatelive.weatherforecast.weather.Const;
import com.lorreto.climatelive.weatherforecast.weather.OnStateLockScreenListener;
import com.lorreto.climatelive.weatherforecast.widgets.WidgetsProvider;

import java.lang.reflect.Type;
import java.util.Calendar;

/**
 * Serves as the drawer's view, as the click handler for its rows, and as a lock-screen listener
 * registered with HomeActivity so the lock toggle can follow state changes made elsewhere.
 */
public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener, OnStateLockScreenListener {
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    private static final String LOCK_SETTINGS = "LOCK_SETTINGS";
    /**
     * Static, so it is shared across instances; it stays null until setUpNavigationDrawer runs,
     * and onClick for the location row dereferences it without a check.
     */
    public static DrawerLayout mDrawerLayout;
    public static View mFragmentContainerView;
    /**
     * Also static and set only in setUpNavigationDrawer; onOptionsItemSelected uses it directly,
     * so that setup must come first.
     */
    private static ActionBarDrawerToggle mDrawerToggle;
    private NotificationUtils notificationsUtils;
    private NavigationDrawerCallbacks mCallbacks;
    private ToggleButton tgLockScreen;
    private ToggleButton tgNotifi;
    private ToggleButton tgNotifiSecond;
    /**
     * Loaded in onCreate and set to true the first time the drawer is opened through the toggle.
     */
    private boolean mUserLearnedDrawer;
    /**
     * Defaults to 1, the position onClick selects for the home row; it is restored from the saved
     * instance state and written back in onSaveInstanceState.
     */
    private int mCurrentSelectedPosition = 1;
    private View view;
    private HomeActivity home;
    private String tag;
    /**
     * Must be set through addListenerSateLockScreen before the user changes the lock toggle,
     * because both the toggle listener and the dialog's turn-off button call it without a null
     * check.
     */
    private OnStateLockScreenListener onStateLockScreenListener;

    public void addListenerSateLockScreen(OnStateLockScreenListener onStateLockScreenListener) {
        this.onStateLockScreenListener = onStateLockScreenListener;
    }

    /**
     * Registered in onCreate for the custom unlock action; it reloads the lock and notification
     * toggles from preferences so they match state that changed while the drawer was not driving
     * it.
     */
    private BroadcastReceiver broadcastReceiverUnLock = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
            tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
            tgNotifi.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
        }
    };

    /**
     * The toggles are refreshed on every resume because preferences can change while the fragment
     * is paused. setChecked fires the change listeners attached in initDrawer, so a differing
     * notification value here reschedules or cancels alarms. The lock toggle is set last from
     * KEY_LOCK_SCREEN, so that value decides its final state.
     */
    @Override
    public void onResume() {
        super.onResume();
        tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION", getActivity()));
        tgNotifi.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
        tgNotifiSecond.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_SECOND", getActivity()));
        tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
    }

    /**
     * The host is cast to HomeActivity, so any other activity throws a ClassCastException here.
     * The receiver registered here is unregistered in onDestroy, which keeps registration paired
     * with the fragment's lifetime.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationsUtils = new NotificationUtils(getContext());
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        home = (HomeActivity) getActivity();
        home.registerReceiver(broadcastReceiverUnLock, new IntentFilter("com.lorreto.climatelive.weatherforecast.unlock"));
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        home.unregisterReceiver(broadcastReceiverUnLock);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    /**
     * Relies on home having been set in onCreate, which always runs before onCreateView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(
                R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);
        initDrawer();
        home.addLockHomeListener(this);
        return view;
    }

    /**
     * Every toggle gets its initial checked state before its listener is attached, so loading the
     * saved values does not save or schedule anything again.
     */
    public void initDrawer() {
        final LinearLayout llNavigation = (LinearLayout) view.findViewById(R.id.llNavigation);
        final LinearLayout llHome = (LinearLayout) view.findViewById(R.id.llHome);
        final LinearLayout llLocation = (LinearLayout) view.findViewById(R.id.llLocation);
        final LinearLayout llWeatherLive = (LinearLayout) view.findViewById(R.id.llWeatherLive);
        final ToggleButton tgTemperature = (ToggleButton) view.findViewById(R.id.tgTemperature);
        final ToggleButton tgDistance = (ToggleButton) view.findViewById(R.id.tgDistance);
        final ToggleButton tgTimeFormat = (ToggleButton) view.findViewById(R.id.tg_time_format_menu);
        tgLockScreen = (ToggleButton) view.findViewById(R.id.tg_lock_screen);
        tgNotifi = (ToggleButton) view.findViewById(R.id.tg_alarm);
        tgNotifiSecond = (ToggleButton) view.findViewById(R.id.tg_notifi_second);
        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llWeatherLive.setOnClickListener(this);
        // The anonymous TypeToken subclass captures the Settings type so the stored object can be
        // deserialised.
        Type type = new TypeToken<Settings>() {
        }.getType();
        final Settings settings = PreferenceHelper.getObjectSPR("KEY_SETTINGS", type, getContext());
        // Boolean.parseBoolean returns true only for "true" (ignoring case); null or any other
        // value means the stored Settings object is used, and it must then be present because the
        // else branch dereferences it.
        final boolean isSettings = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));
        // tgNotifi is clickable only while system notifications are allowed. The value given to
        // tgNotifiSecond here is overwritten by both branches below.
        if (notificationsUtils.isNotificationEnabled()) {
            tgNotifi.setClickable(true);
            tgNotifiSecond.setChecked(true);
        } else {
            tgNotifi.setClickable(false);
            tgNotifiSecond.setChecked(false);
        }
        // isSettings is captured once here, so the listeners below keep the mode that was active
        // when the view was built.
        if (isSettings) {
            tgTimeFormat.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", getActivity())));
            tgTemperature.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", getActivity())));
            tgDistance.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DISTANCE", getActivity())));
            tgNotifi.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
            tgNotifiSecond.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_SECOND", getActivity()));
            tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            tgTimeFormat.setChecked(settings.isTimeFormat);
            tgTemperature.setChecked(settings.isTemperature);
            tgDistance.setChecked(settings.isDistance);
            tgNotifi.setChecked(settings.isNotifi);
            tgNotifiSecond.setChecked(settings.isNotifiSecond);
            tgLockScreen.setChecked(settings.isLockScreen);
        }
        // Checked toggles align their text left with 5px of left padding, and unchecked ones align
        // right with 5px of right padding; each listener repeats this on change.
        if (tgTemperature.isChecked()) {
            tgTemperature.setGravity(Gravity.LEFT);
            tgTemperature.setPadding(5, 0, 0, 0);
        } else {
            tgTemperature.setGravity(Gravity.RIGHT);
            tgTemperature.setPadding(0, 0, 5, 0);
        }
        tgTemperature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tgTemperature.setGravity(Gravity.LEFT);
                    tgTemperature.setPadding(5, 0, 0, 0);
                } else {
                    tgTemperature.setGravity(Gravity.RIGHT);
                    tgTemperature.setPadding(0, 0, 5, 0);
                }
                // New values are saved only in remember mode; otherwise the toggle changes only
                // how it looks and nothing is persisted or published.
                if (isSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "false", getActivity());
                    }
                    // The half-hourly notification is cancelled and started again so that its
                    // content is rebuilt with the new temperature unit.
                    if (tgNotifiSecond.isChecked()) {
                        cancelNotificationSecond();
                        startNotificationSecond();
                    }
                    Const.publisherTemPerature.notifyObservers();
                }
            }
        });
        if (tgDistance.isChecked()) {
            tgDistance.setGravity(Gravity.LEFT);
            tgDistance.setPadding(5, 0, 0, 0);
        } else {
            tgDistance.setGravity(Gravity.RIGHT);
            tgDistance.setPadding(0, 0, 5, 0);
        }
        tgDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tgDistance.setGravity(Gravity.LEFT);
                    tgDistance.setPadding(5, 0, 0, 0);
                } else {
                    tgDistance.setGravity(Gravity.RIGHT);
                    tgDistance.setPadding(0, 0, 5, 0);
                }
                if (isSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_DISTANCE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_DISTANCE", "false", getActivity());
                    }
                    Const.publisherDistance.notifyObservers();
                }
            }
        });
        if (tgTimeFormat.isChecked()) {
            tgTimeFormat.setGravity(Gravity.LEFT);
            tgTimeFormat.setPadding(5, 0, 0, 0);
        } else {
            tgTimeFormat.setGravity(Gravity.RIGHT);
            tgTimeFormat.setPadding(0, 0, 5, 0);
        }
        tgTimeFormat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    tgTimeFormat.setGravity(Gravity.LEFT);
                    tgTimeFormat.setPadding(5, 0, 0, 0);
                } else {
                    tgTimeFormat.setGravity(Gravity.RIGHT);
                    tgTimeFormat.setPadding(0, 0, 5, 0);
                }
                if (isSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_TIME_FORMAT", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_TIME_FORMAT", "false", getActivity());
                    }
                    Const.publisherTimeFormat.notifyObservers();
                    // Home-screen widgets show time values, so their flipper data is reloaded
                    // after the format changes.
                    updateWidget();
                    // Starting again is enough, because FLAG_CANCEL_CURRENT in
                    // startNotificationSecond replaces the earlier PendingIntent.
                    if (tgNotifiSecond.isChecked()) {
                        startNotificationSecond();
                    }
                }
            }
        });
        // The flag marks a change as coming from a user's touch. Programmatic setChecked calls
        // from onResume, the receiver, onStateLock and the dialog never set it. Returning false
        // lets the touch go on to toggle the button.
        tgLockScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Const.isCheckTgLockScreen = true;
                return false;
            }
        });
        tgLockScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is cleared at once, so only the one user-made change is handled and a
                // later programmatic change passes through silently.
                if (Const.isCheckTgLockScreen) {
                    Const.isCheckTgLockScreen = false;
                    if (!isChecked) {
                        // Turning the toggle off only shows a confirmation; the preference and the
                        // service change only if the user picks turn off.
                        showMenuKeepLock();
                    } else {
                        // Without overlay permission it requests that permission and saves
                        // nothing, so the toggle looks checked until onResume reloads
                        // KEY_LOCK_SCREEN.
                        if (Utils.checkOverlayPermission(getActivity())) {
                            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                            onStateLockScreenListener.onStateLock(true, LOCK_SETTINGS);
                            startLockScreen();
                        } else {
                            Utils.requestOverlayPermission(getActivity());
                        }
                    }
                }
            }
        });
        tgNotifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When notifications are blocked the toggle still flips, but only a toast is shown
                // and nothing is scheduled or saved.
                if (!notificationsUtils.isNotificationEnabled()) {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                } else {
                    // The saved value is a string "true" or "false", matching the
                    // Boolean.parseBoolean reads elsewhere.
                    if (isChecked) {
                        startNotification();
                        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", getActivity());
                    } else {
                        cancelNotification();
                        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", getActivity());
                    }
                }
            }
        });
        tgNotifiSecond.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!notificationsUtils.isNotificationEnabled()) {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                } else {
                    // Unlike tgNotifi, this toggle's state is saved as a real boolean.
                    if (isChecked) {
                        startNotificationSecond();
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", true, getActivity());
                    } else {
                        cancelNotificationSecond();
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", false, getActivity());
                    }
                }
            }
        });
    }

    /**
     * Starts the lock-screen service and then asks for phone-state permission if it has not been
     * granted.
     */
    private void startLockScreen() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        getActivity().startService(new Intent(getActivity(), ServiceLockScreen.class));
        if (!CheckPermissions.getInstant().checkAccessPhoneStatePermission(getContext())) {
            CheckPermissions.getInstant().requestPhoneStatePermission(getContext());
        }
    }

    /**
     * The dialog cannot be cancelled, so one of its two buttons must settle the toggle. Each
     * button calls setChecked programmatically, and because the touch flag is already clear,
     * neither call reopens this dialog.
     */
    private void showMenuKeepLock() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setMessage(R.string.txt_off_lock_screen);
        alertDialog.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                onStateLockScreenListener.onStateLock(false, LOCK_SETTINGS);
                tgLockScreen.setChecked(false);
            }
        });
        alertDialog.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                tgLockScreen.setChecked(true);
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * The null check covers a drawer that setUpNavigationDrawer has not yet provided.
     */
    private void closeDraw() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    /**
     * Finds the widget IDs of WidgetsProvider and tells each one to reload the data behind its
     * adapter_view_flipper.
     */
    private void updateWidget() {
        final AppWidgetManager widgetManager = AppWidgetManager.getInstance(getContext());
        widgetManager.notifyAppWidgetViewDataChanged(widgetManager.getAppWidgetIds(new ComponentName(getContext(), WidgetsProvider.class)), R.id.adapter_view_flipper);
    }

    /**
     * The location row closes the drawer and locks it closed so it cannot be swiped open, then
     * selects position 0. The home row selects position 1. The other registered rows match no case
     * and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llLocation:
                closeDraw();
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case R.id.llHome:
                selectItem(1, true);
                closeDraw();
                break;
        }
    }

    /**
     * Stores the drawer and its container in the static fields, then builds a toggle that
     * refreshes the options menu when the drawer opens or closes. The isAdded checks skip that
     * work once the fragment is detached.
     */
    public void setUpNavigationDrawer(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // The first time the drawer opens, this is recorded in default shared preferences
                // so it persists across launches.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        // Posting the toggle setup defers it until the drawer layout has been laid out, so
        // syncState reads the drawer's real open state; the hamburger indicator is hidden.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mDrawerToggle.syncState();
            }
        });
    }

    /**
     * Rethrows with a clearer message when the host does not implement the callback interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The drawer toggle is offered each item first, and gets the home/up action before the
     * superclass does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Records the position so onSaveInstanceState keeps it, optionally closes the drawer, and
     * forwards the choice to the activity only while attached.
     */
    public void selectItem(int position, boolean closeDraw) {
        mCurrentSelectedPosition = position;
        if (mDrawerLayout != null && closeDraw) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    /**
     * Called by HomeActivity through the listener added in onCreateView. The programmatic
     * setChecked here skips the confirm dialog because the touch flag is not set.
     */
    @Override
    public void onStateLock(boolean isState, String TAG) {
        tgLockScreen.setChecked(isState);
        tag = TAG;
    }

    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Uses request code 0 with FLAG_CANCEL_CURRENT, so this replaces any earlier half-hourly
     * alarm. The first alarm fires now and repeats every 30 minutes, and the service is also
     * started directly for an immediate update.
     */
    private void startNotificationSecond() {
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getService(getActivity(), 0,
                new Intent(getActivity(), NotificationService.class),
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_HOUR, alarmIntent);
        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }

    /**
     * Builds the same request code and intent as startNotificationSecond so the cancel matches
     * that alarm, then removes any notification already posted under NotificationService's ID.
     */
    private void cancelNotificationSecond() {
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getService(getActivity(), 0,
                new Intent(getActivity(), NotificationService.class),
                PendingIntent.FLAG_CANCEL_CURRENT));
        NotificationManagerCompat.from(getContext()).cancel(NotificationService.NOTIFICATION_ID);
    }

    /**
     * Schedules three daily alarms at 06:00, 12:00 and 18:00. Each has its own request code, 111
     * to 113, so their PendingIntents do not replace one another.
     */
    private void startNotification() {
        startANotif(111, 6, 0, 0);
        startANotif(112, 12, 0, 0);
        startANotif(113, 18, 0, 0);
    }

    /**
     * A time already past today moves to tomorrow. For example, at 14:30 hour 12 gives tomorrow at
     * 12:00, while hour 18 gives today at 18:00; the alarm then repeats daily.
     */
    private void startANotif(int requestCode, int hour, int min, int sec) {
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getService(getActivity(), requestCode,
                new Intent(getActivity(), AlarmService.class),
                PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, sec);
        if (c.getTimeInMillis() < System.currentTimeMillis()) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                alarmIntent);
    }

    /**
     * Cancels with the same request codes 111 to 113 and the same AlarmService intent used in
     * startANotif, so each alarm matches its PendingIntent.
     */
    private void cancelNotification() {
        Intent notificationIntent = new Intent(getActivity(), AlarmService.class);
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(PendingIntent.getService(getActivity(), 111, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getService(getActivity(), 112, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getService(getActivity(), 113, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
    }
}
