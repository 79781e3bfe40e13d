/*
 * Robolectric tests that take the first-run settings screen into Home, then check the home pages
 * against a forecast stub reached through the "climatelive.forecast.url" system property. Each
 * test builds activities with Robolectric, waits through AppTestSupport until a page shows
 * weather, and reads views back by id. A refresh is fired by calling the fragment's listener
 * through reflection. Stale data is forced by rewinding the DataCache entry kept under the page's
 * formatted address. A dead network comes from a shadowed ConnectivityManager, and a failed
 * request from a bad forecast URL that is restored in a finally block.
 */
package com.lorreto.climatelive.weatherforecast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.lorreto.climatelive.weatherforecast.activities.SettingActivity;
import com.lorreto.climatelive.weatherforecast.adapters.AdapterPagerWeather;
import com.lorreto.climatelive.weatherforecast.database.DataCache;
import com.lorreto.climatelive.weatherforecast.database.PreferenceHelper;
import com.lorreto.climatelive.weatherforecast.fragments.HomeFragment;
import com.lorreto.climatelive.weatherforecast.models.Location.Address;
import com.lorreto.climatelive.weatherforecast.models.WeatherUpdate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static com.lorreto.climatelive.weatherforecast.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's first-run settings and the home pages: figures, refresh, ad page, offline and failed requests. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void settingsAreKeptAndLaterLaunchesGoStraightHome() throws Exception {
        // The ids passed here are the temperature, distance and time-format toggles for the
        // first-run helper, and the checks below read back what those choices produced.
        SettingActivity settings = AppTestSupport.firstRunSettings(R.id.tgTemperature_setting, R.id.tgDistance_setting,
                R.id.tg_format_time_setting);

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // Each choice is stored as the string "true", not as a boolean, so the check compares
        // strings. KEY_REMEMBER is what lets the second settings screen below forward straight to
        // Home.
        for (String key : new String[]{"KEY_TEMPERATURE", "KEY_DISTANCE", "KEY_TIME_FORMAT", "KEY_REMEMBER"}) {
            assertEquals(key, "true", PreferenceHelper.getStringKey(key, settings));
        }

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        View page = AppTestSupport.waitForWeather(home);
        // With the temperature toggle on, the page labels its figures "F". The refresh test starts
        // from doneIntent and expects "C".
        assertEquals("F", text(page, R.id.tvTypeTemperature));
        assertEquals(home.getString(R.string.distance_km), text(page, R.id.tvSpeed));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_type_time).getVisibility());

        // This screen is built with no intent. Because the earlier choices were remembered, it
        // must start Home and finish without showing the toggles again.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void homeShowsForecastRefreshesOnlyStaleDataAndHasAnAdPage() throws Exception {
        // The snapshot is taken before this Home exists, so that later only the clock threads
        // started by its pages are watched.
        Set<Thread> clocks = clockThreads();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                AppTestSupport.doneIntent()).setup();
        final HomeActivity home = controller.get();
        AppTestSupport.waitForWeather(home);
        final View page = AppTestSupport.currentPage(home);
        Address address = address(home);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.findViewById(R.id.swipe_refresh_layout);

        // Data older than 30 min: a pull asks the forecast service again and shows its answer.
        age(address);
        ((TextView) page.findViewById(R.id.tvTemperature)).setText("");
        // The temperature was blanked just before this, so the wait can only end once the new
        // answer has been written. A leftover value would otherwise pass at once.
        pull(swipe);
        AppTestSupport.waitFor(() -> !text(page, R.id.tvTemperature).isEmpty());
        JSONObject currently = AppTestSupport.forecast(address).getJSONObject("currently");
        // The stub answers in Fahrenheit and the page shows rounded Celsius. For example, 50.0
        // gives (50-32)*5/9 = 10, and 51.0 gives 10.56, which rounds to 11.
        assertEquals(Math.round((currently.getDouble("temperature") - 32) * 5 / 9),
                Integer.parseInt(text(page, R.id.tvTemperature)));
        assertEquals("C", text(page, R.id.tvTypeTemperature));
        // The page's summary and the stub's are compared without regard to case.
        assertTrue(currently.getString("summary").equalsIgnoreCase(text(page, R.id.tvSummary)));

        // Fresh data: the pull is skipped at once and the figures stay.
        String shown = text(page, R.id.tvTemperature);
        pull(swipe);
        // There is no wait: a pull on fresh data must turn the spinner off within the call itself.
        assertFalse(swipe.isRefreshing());
        assertEquals(shown, text(page, R.id.tvTemperature));

        // The last page is the ad page: no weather on it.
        AdapterPagerWeather adapter = (AdapterPagerWeather) home.getViewpager().getAdapter();
        // The places sit at indexes 0 to getRealCount()-1, so this index is the page after them,
        // the ad page. Passing false makes the change without smooth scrolling.
        home.getViewpager().setCurrentItem(adapter.getRealCount(), false);
        AppTestSupport.idle();
        assertTrue(address(home).isAdView());
        assertEquals(View.GONE, AppTestSupport.currentPage(home).findViewById(R.id.ll_home_weather).getVisibility());
        assertEquals(home.getString(R.string.txt_advertisement), AppTestSupport.toolbarTitle(home));

        // Leaving Home stops the clocks of its pages.
        final Set<Thread> pageClocks = clockThreads();
        // Only the clock threads that appeared after the snapshot are left. The check below fails
        // if there are none, because then proving that none survive would mean nothing.
        pageClocks.removeAll(clocks);
        assertFalse(pageClocks.isEmpty());
        // Home is driven through pause, stop and destroy, and the wait then polls until every page
        // clock thread is dead.
        controller.pause().stop().destroy();
        AppTestSupport.waitFor(() -> {
            for (Thread clock : pageClocks) {
                if (clock.isAlive()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The running threads that tick the clock of a home page. */
    private static Set<Thread> clockThreads() {
        Set<Thread> found = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                // A frame of HomeFragment$CountDownRunner anywhere in a thread's stack counts, so
                // the thread is found while it sleeps as well as while it runs. The set holds a
                // thread once even when several frames match.
                if (frame.getClassName().equals(HomeFragment.class.getName() + "$CountDownRunner")) {
                    found.add(thread.getKey());
                }
            }
        }
        return found;
    }

    @Test
    public void offlineHomeShowsNetworkMessages() throws Exception {
        HomeActivity home = startHome();
        final View page = AppTestSupport.currentPage(home);
        // These figures are kept so the test can show that the refused pull leaves them untouched.
        String shown = text(page, R.id.tvTemperature);
        setNetworkDown();

        // A pull with the network down: a toast, the spinner stops, the figures stay.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.findViewById(R.id.swipe_refresh_layout);
        pull(swipe);
        // The toast is checked right after the call, so the offline refusal must happen
        // synchronously, without a request.
        assertEquals(home.getString(R.string.network), ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
        assertEquals(shown, text(page, R.id.tvTemperature));

        // Home started with the network down asks to open the network settings.
        HomeActivity offline = Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(offline.getString(R.string.msg_network_setttings), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // The dialog's positive button must open the Wi-Fi settings screen specifically.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(offline).getNextStartedActivity().getAction());
    }

    @Test
    public void failedForecastRequestLeavesThePageEmptyAndClosesTheLoadingDialog() throws Exception {
        HomeActivity home = startHome();
        final View page = AppTestSupport.currentPage(home);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.findViewById(R.id.swipe_refresh_layout);
        // The data is made stale and the field blanked, so the pull has to go to the network. A
        // blank field at the end then shows that nothing was filled in.
        age(address(home));
        ((TextView) page.findViewById(R.id.tvTemperature)).setText("");
        String url = System.getProperty("climatelive.forecast.url");
        // Appending "/missing" to the stub's base URL sends the request to a path expected to
        // fail. The finally block puts the URL back so later tests reach the stub.
        System.setProperty("climatelive.forecast.url", url + "/missing");
        try {
            pull(swipe);
            final Dialog loading = ShadowDialog.getLatestDialog();
            // A ProgressDialog must be showing right after the pull. The wait then requires both
            // the spinner and that dialog to close even though the request failed.
            assertTrue(loading instanceof ProgressDialog && loading.isShowing());
            AppTestSupport.waitFor(() -> !swipe.isRefreshing() && !loading.isShowing());
        } finally {
            System.setProperty("climatelive.forecast.url", url);
        }
        assertEquals("", text(page, R.id.tvTemperature));
        // The failure must not finish Home.
        assertFalse(home.isFinishing());
    }

    /** The launcher's way in, until a page shows its weather. */
    private static HomeActivity startHome() throws Exception {
        HomeActivity home = AppTestSupport.launchHome();
        AppTestSupport.waitForWeather(home);
        return home;
    }

    /** The place of the home page on show. */
    private static Address address(HomeActivity home) {
        // The fragment keeps its place as a Serializable argument under the key "Address".
        return (Address) AppTestSupport.currentFragment(home).getArguments().getSerializable("Address");
    }

    /** Calls the listener the fragment set on the real SwipeRefreshLayout, as a pull down does. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // SwipeRefreshLayout offers no public way to fire its listener, so the private field
        // mListener is read by reflection. This runs only the listener: the spinner is not started
        // by the call itself. If the field is renamed, getDeclaredField throws
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static WeatherUpdate cached(Address address) {
        // The cache is keyed by the formatted address string, the same key this page's forecast is
        // stored under.
        return (WeatherUpdate) DataCache.getInstance().get(address.getFormatted_address());
    }

    /** Makes the cached forecast of the address 31 minutes old. */
    private static void age(Address address) {
        // 31 * 60 * 1000 = 1,860,000 ms, one minute past the 30-minute limit, so the data is stale
        // without sitting on the boundary. The product fits in an int.
        long old = System.currentTimeMillis() - 31 * 60 * 1000;
        cached(address).setTime(old);
        // Both the cache entry's time and the weather data's updated time are rewound, so
        // whichever one the refresh check reads, the data looks old.
        cached(address).getWeatherData().setUpdatedTime(old);
    }

    private static void setNetworkDown() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi NetworkInfo in the DISCONNECTED state is installed as the active network, so the
        // app sees a network that exists but is not connected, rather than none.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }
}
