package com.lorreto.climatelive.weatherforecast;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lorreto.climatelive.weatherforecast.activities.SettingActivity;
import com.lorreto.climatelive.weatherforecast.fragments.HomeFragment;
import com.lorreto.climatelive.weatherforecast.models.Location.Address;
import com.lorreto.climatelive.weatherforecast.models.Location.Geometry;
import com.lorreto.climatelive.weatherforecast.models.Location.Location;
import com.lorreto.climatelive.weatherforecast.network.NetworkServices;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub web services once on a free port of 127.0.0.1, points the app at them,
 * and lets a test wait for the app's network answers on the main looper.
 * Also the steps the tests share: the way in from the launcher, places, the stub's answers and the scheduled alarms.
 */
public final class AppTestSupport {
    /**
     * Shared by every test class in the JVM; started once and never stopped.
     */
    private static HttpServer server;

    private AppTestSupport() {
    }

    /**
     * synchronized so callers at the same time still start a single server.
     */
    public static synchronized void startServices() throws Exception {
        if (server == null) {
            // Port 0 takes any free port; the real port is read back from the server's address.
            server = StubServer.start(0);
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            // One stub serves all three services. firstRunSettings calls this before any activity
            // is built.
            System.setProperty("climatelive.forecast.url", url);
            System.setProperty("climatelive.geocode.url", url);
            System.setProperty("climatelive.iplocation.url", url);
        }
    }

    /** The launcher's first screen, the settings, with these toggles clicked and then Done. */
    public static SettingActivity firstRunSettings(int... toggles) throws Exception {
        startServices();
        // setup() takes the activity through create, start, resume and visible, as a launch does.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int toggle : toggles) {
            settings.findViewById(toggle).performClick();
        }
        // Done is clicked only after all the toggles.
        settings.findViewById(R.id.tvDone).performClick();
        return settings;
    }

    /** The launcher's way in: the settings screen as it first shows, Done, and the Home intent it started. */
    public static Intent doneIntent() throws Exception {
        // Only the next activity started by the settings screen is returned.
        return shadowOf(firstRunSettings()).getNextStartedActivity();
    }

    /** Home started with the launcher's intent, without waiting for its weather. */
    public static HomeActivity launchHome() throws Exception {
        return Robolectric.buildActivity(HomeActivity.class, doneIntent()).setup().get();
    }

    /** Waits until the home page on show has its weather, and returns that page. */
    public static View waitForWeather(HomeActivity home) throws Exception {
        waitFor(() -> showsWeather(home));
        return currentPage(home);
    }

    /** Whether the home page on show has its weather summary. */
    public static boolean showsWeather(HomeActivity home) {
        // A missing page or an empty summary both count as not loaded yet.
        return currentPage(home) != null && !text(currentPage(home), R.id.tvSummary).isEmpty();
    }

    /** The home page fragment on show. */
    public static HomeFragment currentFragment(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Takes the first HomeFragment that has a view and the user-visible hint; null when
            // none has both.
            if (fragment instanceof HomeFragment && fragment.getUserVisibleHint() && fragment.getView() != null) {
                return (HomeFragment) fragment;
            }
        }
        return null;
    }

    /** The view of the home page on show. */
    public static View currentPage(HomeActivity home) {
        HomeFragment fragment = currentFragment(home);
        return fragment == null ? null : fragment.getView();
    }

    /** The title in Home's toolbar. */
    public static String toolbarTitle(HomeActivity home) {
        return text(home.findViewById(R.id.toolbar), R.id.tvTitle);
    }

    /** The text of a TextView found under the view. */
    public static String text(View parent, int id) {
        // Throws NullPointerException when the id is not found and ClassCastException when it is
        // not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A place as the app builds it from a name and a position. */
    public static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /** The stub forecast service's answer for the place, fetched at the URL the app uses. */
    public static JSONObject forecast(Address place) throws Exception {
        // Built with NetworkServices.forecast, so the test reads exactly the answer the app asks
        // for.
        return fetchJson(NetworkServices.forecast(place.getGeometry().getLocation().getLat(),
                place.getGeometry().getLocation().getLng()));
    }

    /** The JSON answer of a GET on the URL. */
    public static JSONObject fetchJson(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // \\A matches only at the start of the input, so next() returns the whole body as one
        // token; an empty body throws NoSuchElementException.
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /** The scheduled alarms whose intent starts the service. */
    public static List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Context context, Class<?> service) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // An alarm is matched by the class name of its saved intent's component.
            if (service.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** The hours of the day the alarms go off at, each alarm asserted to repeat daily. */
    public static List<Integer> dailyAlarmHours(List<ShadowAlarmManager.ScheduledAlarm> alarms) {
        List<Integer> hours = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // Hours are read in the default time zone, which evening() may have changed.
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            hours.add(at.get(Calendar.HOUR_OF_DAY));
            // Every alarm must repeat once a day, or the assertion fails here.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        }
        return hours;
    }

    /** Makes the default time zone one where it is now 20 h, after the day's 6, 12 and 18 h, and returns the old one. */
    public static TimeZone evening() {
        TimeZone old = TimeZone.getDefault();
        // The offset that makes local time 20 h, kept in -12 to +11. E.g. 10 h UTC: floorMod(22,
        // 24) - 12 = 10; 23 h UTC: floorMod(9, 24) - 12 = -3. The caller restores the returned
        // zone.
        int offset = Math.floorMod(20 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
        return old;
    }

    /** Asserts that each alarm first goes off later than now. */
    public static void assertAllAhead(List<ShadowAlarmManager.ScheduledAlarm> alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // Compared with the real wall clock, not the looper's clock.
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        // Runs only what is due at the looper's current time; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going on, until the condition holds, for ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is real time, since network answers come from other threads whatever the
        // looper clock says.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Moves the looper clock 50 ms a round, so delayed posts become due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            // A real sleep gives the stub server and background threads time to answer.
            Thread.sleep(20);
        }
    }
}
