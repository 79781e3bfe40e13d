/*
 * Robolectric tests for Home's menus. Each test launches HomeActivity the way the launcher does,
 * through the first-run settings' Done intent with optional extras, and waits until the stub
 * forecast has filled the page. The tests then tap real views or call menu items, and check the
 * results through shadows: the fragment in the container and the toolbar title, stored
 * preferences, started and stopped services, scheduled alarms, started activity intents and shown
 * dialogs. The controller field keeps the activity's lifecycle so that tearDown can end it and a
 * test can deliver a new intent. Helpers idle the main looper after each action so that posted
 * work runs before the assertions.
 */
package com.lorreto.climatelive.weatherforecast;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ToggleButton;

import com.google.gson.reflect.TypeToken;
import com.lorreto.climatelive.weatherforecast.database.PreferenceHelper;
import com.lorreto.climatelive.weatherforecast.fragments.WeatherListDayFragment;
import com.lorreto.climatelive.weatherforecast.fragments.WeatherListHourFragment;
import com.lorreto.climatelive.weatherforecast.models.Location.Address;
import com.lorreto.climatelive.weatherforecast.models.Weather.DataDay;
import com.lorreto.climatelive.weatherforecast.models.Weather.DataHour;
import com.lorreto.climatelive.weatherforecast.models.Weather.WeatherEntity;
import com.lorreto.climatelive.weatherforecast.service.AlarmService;
import com.lorreto.climatelive.weatherforecast.service.NotificationService;
import com.lorreto.climatelive.weatherforecast.service.ServiceLockScreen;
import com.lorreto.climatelive.weatherforecast.utils.Utils;
import com.utility.others.SettingsPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static com.lorreto.climatelive.weatherforecast.AppTestSupport.alarmsFor;
import static com.lorreto.climatelive.weatherforecast.AppTestSupport.currentPage;
import static com.lorreto.climatelive.weatherforecast.AppTestSupport.dailyAlarmHours;
import static com.lorreto.climatelive.weatherforecast.AppTestSupport.forecast;
import static com.lorreto.climatelive.weatherforecast.AppTestSupport.idle;
import static com.lorreto.climatelive.weatherforecast.AppTestSupport.text;
import static com.lorreto.climatelive.weatherforecast.AppTestSupport.toolbarTitle;
import static com.lorreto.climatelive.weatherforecast.AppTestSupport.waitForWeather;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's menus: the hourly and daily lists, the drawer toggles, the popup menu and the pushed dialogs. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenusTest {
    /**
     * Set by launch. It stays null if a test fails before launching, which is why tearDown checks
     * it.
     */
    private ActivityController<HomeActivity> controller;
    /**
     * The default time zone that AppTestSupport.evening() replaced, restored in tearDown so that
     * later tests do not run in the shifted zone.
     */
    private TimeZone zone;

    /**
     * Runs even when a test fails, so the activity is always taken through pause, stop and
     * destroy, and the time zone is always put back.
     */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (zone != null) {
            TimeZone.setDefault(zone);
        }
    }

    /** "More" and a row open the hourly/daily list with every entry of the forecast; back returns Home. */
    @Test
    public void detailListsOpenFromMoreAndRowsAndBackReturnsHome() throws Exception {
        HomeActivity home = launch(null);
        View page = currentPage(home);
        // Reads the place Home stored, so the expected forecast is fetched for the same
        // coordinates the page shows.
        Address address = PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
        }.getType(), home);
        // Parses the stub's answer with the app's own parser, so the row counts compare entry for
        // entry with what the lists show.
        WeatherEntity forecast = Utils.parseJsonData(forecast(address).toString());
        int hours = forecast.getHourly().getData().size();
        int days = forecast.getDaily().getData().size();
        RecyclerView rvHour = (RecyclerView) page.findViewById(R.id.rvHour);
        RecyclerView rvDay = (RecyclerView) page.findViewById(R.id.rvDay);

        // There are four ways in: the two "more" links and the first row of each list. Each must
        // open its full list, and back must restore Home.
        openListAndBack(home, page.findViewById(R.id.llMoreHour), WeatherListHourFragment.class, R.id.lvHour,
                DataHour.class, hours, R.string.title_hourly_weather);
        // getChildAt(0) needs the RecyclerView to be laid out with at least one row, which
        // waitForWeather in launch ensures.
        openListAndBack(home, rvHour.getChildAt(0).findViewById(R.id.ll_hour), WeatherListHourFragment.class,
                R.id.lvHour, DataHour.class, hours, R.string.title_hourly_weather);
        openListAndBack(home, page.findViewById(R.id.llMoreDay), WeatherListDayFragment.class, R.id.lvDay,
                DataDay.class, days, R.string.title_daily_weather);
        openListAndBack(home, rvDay.getChildAt(0).findViewById(R.id.rl_day), WeatherListDayFragment.class,
                R.id.lvDay, DataDay.class, days, R.string.title_daily_weather);
    }

    /** The drawer's unit toggles switch the open page at once and are kept. */
    @Test
    public void drawerUnitTogglesUpdateThePageAtOnce() throws Exception {
        HomeActivity home = launch(null);
        View page = currentPage(home);
        View drawer = home.findViewById(R.id.navigation_drawer);

        // The page starts in Celsius and miles, the state reached by the first-run settings with
        // no toggles clicked.
        assertEquals("C", text(page, R.id.tvTypeTemperature));
        int celsius = Integer.parseInt(text(page, R.id.tvTemperature));
        int dewCelsius = Integer.parseInt(text(page, R.id.tvDewPoint));
        tap(drawer.findViewById(R.id.tgTemperature));
        assertEquals("F", text(page, R.id.tvTypeTemperature));
        int fahrenheit = Integer.parseInt(text(page, R.id.tvTemperature));
        // Both values are shown rounded to integers, so the tolerance covers two roundings: 0.5°C
        // plus 0.5°F/1.8 ≈ 0.28°C, about 0.78 at worst. For example, 20°C shown as 68°F gives
        // (68-32)/1.8 = 20.
        assertEquals(celsius, (fahrenheit - 32) / 1.8, 0.8);
        assertEquals(dewCelsius, (Integer.parseInt(text(page, R.id.tvDewPoint)) - 32) / 1.8, 0.8);
        // The unit choice is stored as the string "true", not as a boolean.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_TEMPERATURE", home));

        assertEquals(home.getString(R.string.distance_mi), text(page, R.id.tvSpeed));
        int miles = Integer.parseInt(text(page, R.id.tvWindSpeed));
        tap(drawer.findViewById(R.id.tgDistance));
        assertEquals(home.getString(R.string.distance_km), text(page, R.id.tvSpeed));
        // The tolerance covers two roundings: 0.5 mi × 1.609 ≈ 0.8 km from the shown miles, plus
        // 0.5 km from the shown kilometres, about 1.3 km at worst.
        assertEquals(miles * 1.609344, Integer.parseInt(text(page, R.id.tvWindSpeed)), 1.4);
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DISTANCE", home));

        // LocalTime.parse accepts only the ISO 24-hour form such as 18:05. The test expects the
        // page to switch to 12-hour text with AM or PM in US style.
        String sunset24 = text(page, R.id.tvSunset);
        tap(drawer.findViewById(R.id.tg_time_format_menu));
        assertEquals(LocalTime.parse(sunset24).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US)),
                text(page, R.id.tvSunset));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_TIME_FORMAT", home));
    }

    /** The drawer's lock-screen, daily and ongoing notification toggles store their state and start or stop their work. */
    @Test
    public void drawerServiceTogglesScheduleAndCancel() throws Exception {
        HomeActivity home = launch(null);
        View drawer = home.findViewById(R.id.navigation_drawer);
        // Clears the services Home started at launch, so the next started-service check sees only
        // the one the toggle starts.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearStartedServices();

        tap(drawer.findViewById(R.id.tg_lock_screen));
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", home));
        assertEquals(ServiceLockScreen.class.getName(), app.getNextStartedService().getComponent().getClassName());
        // Turning the lock screen off asks for confirmation first. The positive button confirms,
        // and idle lets the stop and the state change run.
        tap(drawer.findViewById(R.id.tg_lock_screen));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", home));
        assertEquals(ServiceLockScreen.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertFalse(((ToggleButton) drawer.findViewById(R.id.tg_lock_screen)).isChecked());

        // turned on in the evening, each daily alarm first goes off on the next day
        zone = AppTestSupport.evening();
        // evening() sets the clock to 20h local time, so the 6, 12 and 18h times have already
        // passed today. assertAllAhead then proves each alarm was moved to the next day rather
        // than set in the past.
        tap(drawer.findViewById(R.id.tg_alarm));
        // dailyAlarmHours also asserts that each alarm repeats once a day.
        List<Integer> hours = dailyAlarmHours(alarmsFor(home, AlarmService.class));
        // Sorted because the order in which the alarms were scheduled is not under test.
        Collections.sort(hours);
        assertEquals(Arrays.asList(6, 12, 18), hours);
        AppTestSupport.assertAllAhead(alarmsFor(home, AlarmService.class));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", home));
        tap(drawer.findViewById(R.id.tg_alarm));
        assertTrue(alarmsFor(home, AlarmService.class).isEmpty());
        assertEquals("false", PreferenceHelper.getStringKey("KEY_NOTIFICATION", home));

        // The ongoing notification expects exactly one half-hour repeating alarm and also an
        // immediate start of its service.
        tap(drawer.findViewById(R.id.tg_notifi_second));
        List<ShadowAlarmManager.ScheduledAlarm> ongoing = alarmsFor(home, NotificationService.class);
        assertEquals(1, ongoing.size());
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, ongoing.get(0).interval);
        assertEquals(NotificationService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_SECOND", home));
        tap(drawer.findViewById(R.id.tg_notifi_second));
        assertTrue(alarmsFor(home, NotificationService.class).isEmpty());
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_SECOND", home));
    }

    /** Each popup menu item, the share and the rate buttons open what they offer. */
    @Test
    public void popupMenuShareAndRateOpenTheirTargets() throws Exception {
        HomeActivity home = launch(null);
        // Built from the package name because both Update and the rate button are expected to open
        // this store page.
        String store = "market://details?id=" + home.getPackageName();
        // Drops the activities started at launch, so each getNextStartedActivity returns what the
        // menu action started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // Only visible items are collected, and their order is part of the assertion. The expected
        // titles are the default English strings.
        home.findViewById(R.id.pop_up_button).performClick();
        List<String> titles = new ArrayList<>();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        assertEquals(Arrays.asList("About", "More apps", "Update", "Rate app", "Feedback", "Privacy policy", "Our page"),
                titles);

        // About starts no activity; it shows a dialog titled with the app name whose message
        // contains the installed version name.
        assertNull(chooseMenuItem(home, R.string.about));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.app_name), shadowOf(about).getTitle().toString());
        assertTrue(shadowOf(about).getMessage().toString().contains(
                home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionName));
        assertView("market://search?q=com.lorreto", chooseMenuItem(home, R.string.more_app));
        assertView(store, chooseMenuItem(home, R.string.update));
        assertView(store, chooseMenuItem(home, R.string.rate_app));
        // Feedback must be a SENDTO intent with a mailto address, not a view intent.
        Intent feedback = chooseMenuItem(home, R.string.feedback);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto", feedback.getData().getScheme());
        Intent policy = chooseMenuItem(home, R.string.privacy_policy);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertTrue(policy.getDataString().startsWith("http"));
        assertEquals(Intent.ACTION_VIEW, chooseMenuItem(home, R.string.fb_page).getAction());

        // Registers an activity that accepts ACTION_SEND with text/plain, so the share code finds
        // a target. The test expects the chooser's inner intent to be aimed at that activity's
        // package and its text to contain the app's package name.
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.ComposerActivity");
        ShadowPackageManager packageManager = shadowOf(home.getPackageManager());
        packageManager.addActivityIfNotPresent(twitter);
        IntentFilter sendText = new IntentFilter(Intent.ACTION_SEND);
        sendText.addCategory(Intent.CATEGORY_DEFAULT);
        sendText.addDataType("text/plain");
        packageManager.addIntentFilterForActivity(twitter, sendText);
        View page = currentPage(home);
        page.findViewById(R.id.iv_share_home).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(twitter.getPackageName(), share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(home.getPackageName()));

        page.findViewById(R.id.iv_rate_home).performClick();
        assertView(store, shadowOf(home).getNextStartedActivity());
    }

    /** A kept push message and a promotion show their dialogs at start; OK opens the promotion and clears both. */
    @Test
    public void keptPushMessageAndPromotionShowAtStart() throws Exception {
        // The settings library's preference file is written before launch. It marks a returning
        // user and stores a push message and a promotion, so Home finds both when it starts.
        SharedPreferences kept = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.utility.settings", Context.MODE_PRIVATE);
        kept.edit().putBoolean("first_time_user", false).putBoolean("normal_dialog_show", true)
                .putString("normal_dialog_message", "Storm warning for tonight")
                .putString("promotion_dialog_message", "See our new radar").commit();
        String promotionUrl = "https://example.org/radar";
        // The url extra carries the promotion's target, which OK is expected to open.
        HomeActivity home = launch(new Intent().putExtra("url", promotionUrl));

        AlertDialog promotion = null;
        AlertDialog push = null;
        // Both dialogs are open at once, so they are told apart by their messages rather than by
        // the order they were shown in.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                String message = String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
                if (message.equals("See our new radar")) {
                    promotion = (AlertDialog) dialog;
                } else if (message.equals("Storm warning for tonight")) {
                    push = (AlertDialog) dialog;
                }
            }
        }
        assertEquals(home.getString(R.string.msg_for_you), shadowOf(promotion).getTitle().toString());
        assertEquals(home.getString(R.string.msg_for_you), shadowOf(push).getTitle().toString());

        promotion.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertView(promotionUrl, shadowOf(home).getNextStartedActivity());
        // OK on the promotion clears its stored message to an empty string, so it does not show
        // again.
        assertEquals("", SettingsPreferences.getPromotionDialogMessage(home));
        push.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(SettingsPreferences.isNormalDialogShow(home));
        assertFalse(push.isShowing() || promotion.isShowing());

        // a type-2 promotion is a downloaded package: OK hands it to the installer through a content URI
        kept.edit().putString("promotion_dialog_message", "Install the radar").commit();
        // newIntent delivers to the running activity. Type "2" makes the url a file path under the
        // app's files directory, and the install intent must carry a content URI with read
        // permission and the package-archive MIME type.
        controller.newIntent(new Intent().putExtra("url", new File(home.getFilesDir(), "radar.apk").getPath())
                .putExtra("type", "2"));
        promotion = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Install the radar", String.valueOf(shadowOf(promotion).getMessage()));
        promotion.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private void openListAndBack(HomeActivity home, View clicked, Class<? extends Fragment> listClass, int listId,
                                 Class<?> rowClass, int expectedRows, int title) throws Exception {
        // The title is saved so the test can check that back restores it.
        String homeTitle = toolbarTitle(home);
        clicked.performClick();
        idle();
        // The list is expected in R.id.container, and back must remove it so that findFragmentById
        // returns null.
        Fragment list = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(listClass.isInstance(list));
        assertEquals(home.getString(title), toolbarTitle(home));
        ListView listView = (ListView) list.getView().findViewById(listId);
        ListAdapter adapter = listView.getAdapter();
        // getView is called at every position so each entry must render, but only items of
        // rowClass are counted. Entries of other types pass without counting.
        int rows = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            assertTrue(adapter.getView(i, null, listView) != null);
            if (rowClass.isInstance(adapter.getItem(i))) {
                rows++;
            }
        }
        assertEquals(expectedRows, rows);

        // Back must close only the list: Home keeps running, the pager stays visible and the same
        // page shows again.
        home.onBackPressed();
        idle();
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.container));
        assertFalse(home.isFinishing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.pager).getVisibility());
        assertTrue(currentPage(home).isShown());
        assertEquals(homeTitle, toolbarTitle(home));
    }

    /** Opens the popup menu, taps the item with that title, and returns the activity it started, if any. */
    private static Intent chooseMenuItem(HomeActivity home, int title) {
        // Opens the popup anew and calls the item listener directly through the shadow. If no
        // title matches, nothing is clicked, and the result is the next started activity or null.
        home.findViewById(R.id.pop_up_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(home.getString(title))) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
            }
        }
        idle();
        return shadowOf(home).getNextStartedActivity();
    }

    private static void assertView(String uri, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    /** A finger tap: down and up on the view, as the touch listeners and the click listener see it. */
    private static void tap(View view) {
        // Down and up 50ms apart at (1,1) in the view's own coordinates, since the events go
        // straight to the view's dispatchTouchEvent.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Starts the app from its launcher, Done, then Home with that intent (plus extras), and waits for the weather. */
    private HomeActivity launch(Intent extras) throws Exception {
        // doneIntent runs the first-run settings with no toggles clicked and returns the Home
        // intent it started.
        Intent next = AppTestSupport.doneIntent();
        if (extras != null) {
            next.putExtras(extras);
        }
        // setup runs create, start and resume. The controller is kept so that tearDown and the
        // promotion test can use the same activity.
        controller = Robolectric.buildActivity(HomeActivity.class, next).setup();
        HomeActivity home = controller.get();
        waitForWeather(home);
        return home;
    }
}
