/*
 * Robolectric tests of how Home picks its place: from a stub IP-location service, from a device
 * fix through LocationService, or from places saved with Preference. They also cover the
 * my-locations list and the search screen. Service URLs come from system properties, so some tests
 * point the app at a local HttpServer instead. One server holds its answer behind a latch, another
 * replies with HTML, and one test uses a closed port. Each of these tests restores the property in
 * a finally block. Started activities and services are caught through shadows and built by hand,
 * and results are handed back with receiveResult. Most checks poll with waitFor until the views
 * settle.
 */
package com.lorreto.climatelive.weatherforecast;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.lorreto.climatelive.weatherforecast.activities.MyLocationActivity;
import com.lorreto.climatelive.weatherforecast.activities.SearchLocationActivity;
import com.lorreto.climatelive.weatherforecast.database.Preference;
import com.lorreto.climatelive.weatherforecast.network.NetworkServices;
import com.lorreto.climatelive.weatherforecast.service.LocationService;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.lorreto.climatelive.weatherforecast.AppTestSupport.currentPage;
import static com.lorreto.climatelive.weatherforecast.AppTestSupport.fetchJson;
import static com.lorreto.climatelive.weatherforecast.AppTestSupport.launchHome;
import static com.lorreto.climatelive.weatherforecast.AppTestSupport.place;
import static com.lorreto.climatelive.weatherforecast.AppTestSupport.showsWeather;
import static com.lorreto.climatelive.weatherforecast.AppTestSupport.text;
import static com.lorreto.climatelive.weatherforecast.AppTestSupport.toolbarTitle;
import static com.lorreto.climatelive.weatherforecast.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Current location (device and IP), my locations, search and add. */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {
    /**
     * The Robolectric application, used to grant permissions, read started services and
     * broadcasts, and hold the saved places.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServices();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void currentLocationFromIpThenFromDevice() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and given a fresh fix at 48.85, 2.35. The page title later expected from
        // it is "Paris, France".
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location device = new Location(LocationManager.GPS_PROVIDER);
        device.setLatitude(48.85);
        device.setLongitude(2.35);
        device.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, device);

        // No address yet: Home asks the IP service for the place.
        HomeActivity home = launchHome();
        waitForPage(home, ipPlace());

        // Clearing the record of started services makes getNextStartedService return the one
        // started by this click, not the one started at launch.
        shadowOf(app).clearStartedServices();
        home.findViewById(R.id.ivLocation).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // Pressure is fetched once before the service runs and once after. The page may show
        // either, because the stub's figures can change between the two.
        String before = pressure(48.85, 2.35);
        // Robolectric does not run a started service, so it is built from the captured intent and
        // given one start command with flags 0 and start id 1.
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);

        waitForPage(home, "Paris, France");
        // The stub's figures change on the hour: the page shows those of the answer before or after it.
        String shown = text(currentPage(home), R.id.tvPressure);
        assertTrue(shown, shown.equals(before) || shown.equals(pressure(48.85, 2.35)));
    }

    private static String pressure(double lat, double lng) throws Exception {
        // The pressure is rounded to whole millibars in the page's own format. For example, 1013.6
        // gives "1014 mbar".
        return Math.round(fetchJson(NetworkServices.forecast(lat, lng)).getJSONObject("currently")
                .getDouble("pressure")) + " mbar";
    }

    /** Location off and no place saved: the service stops without a word, the slower IP answer fills the page. */
    @Test
    public void locationOffAtFirstStartWaitsForTheIpPlace() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The real IP URL is kept, so the slow server can forward each request to it with the same
        // path and query.
        String ipUrl = System.getProperty("climatelive.iplocation.url");
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer slowIp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slowIp.createContext("/", exchange -> {
            byte[] body;
            try {
                // Each request is held until the latch is released, for at most 10 seconds. After
                // a timeout the handler still forwards and answers.
                answer.await(10, TimeUnit.SECONDS);
                body = fetchJson(ipUrl + exchange.getRequestURI()).toString().getBytes("UTF-8");
            } catch (Exception e) {
                // HttpHandler.handle may throw only IOException, so any other failure is wrapped
                // in one.
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        slowIp.start();
        // Binding port 0 picks a free port. From here on, the app's IP requests go to the slow
        // server.
        System.setProperty("climatelive.iplocation.url", "http://127.0.0.1:" + slowIp.getAddress().getPort());
        try {
            HomeActivity home = launchHome();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
            AppTestSupport.idle();
            // With both providers off and no saved place, the service must send no location
            // broadcast while the IP answer is still held.
            assertEquals(0, announcements());

            // This releases the held IP answer, so Home can name and save its place.
            answer.countDown();
            waitForPage(home, ipPlace());
            // with the place now saved, the service announces it, so that the detecting dialog closes
            Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
            // Exactly one broadcast is counted, and it comes from this second start, now that a
            // place is saved.
            assertEquals(1, announcements());
        } finally {
            System.setProperty("climatelive.iplocation.url", ipUrl);
            slowIp.stop(0);
        }
    }

    /** The IP service down, or answering with no place in its reply: Home shows the saved location. */
    @Test
    public void ipServiceDownOrGarbledShowsSavedLocation() throws Exception {
        String ipUrl = System.getProperty("climatelive.iplocation.url");
        int closedPort;
        // A free port is bound and closed at once, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HttpServer garbled = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        garbled.createContext("/", exchange -> {
            // The reply is 200 with an HTML body: a success status whose reply holds no place.
            byte[] body = "<html>busy</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        garbled.start();
        try {
            Preference.addDataBase(app, place("Tokyo, Japan", 35.65, 139.74));
            // Each pass launches a new Home against one broken IP URL, first the refused port and
            // then the HTML reply. Both must fall back to the saved Tokyo.
            for (int port : new int[]{closedPort, garbled.getAddress().getPort()}) {
                System.setProperty("climatelive.iplocation.url", "http://127.0.0.1:" + port);
                HomeActivity home = launchHome();
                waitForPage(home, "Tokyo, Japan");
                // Every dialog shown so far must be closed, so a loading dialog left open after
                // the failure makes this wait time out.
                waitFor(() -> noDialogShowing());
                assertEquals("Tokyo, Japan", toolbarTitle(home));
            }
        } finally {
            System.setProperty("climatelive.iplocation.url", ipUrl);
            garbled.stop(0);
        }
    }

    @Test
    public void myLocationsListDeleteAndPick() throws Exception {
        Preference.addDataBase(app, place("Tokyo, Japan", 35.65, 139.74));
        Preference.addDataBase(app, place("Paris, France", 48.87, 2.33));
        Preference.addDataBase(app, place("Sydney, Australia", -33.87, 151.22));
        HomeActivity home = launchHome();
        // Although three places are saved, Home first shows the place named from the IP answer.
        waitForPage(home, ipPlace());

        home.findViewById(R.id.llTitleToolbar).performClick();
        // Home starts the list for a result. The captured intent is used to build the list now and
        // later to return its result to Home.
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        MyLocationActivity myLocations = Robolectric.buildActivity(MyLocationActivity.class, open).setup().get();
        RecyclerView list = (RecyclerView) myLocations.findViewById(R.id.rv_my_location);
        // rows reads the laid-out children, so this checks the on-screen order, which matches the
        // order the places were added.
        assertEquals(listOf("Tokyo, Japan", "Paris, France", "Sydney, Australia"), rows(list));
        assertTrue(((ToggleButton) myLocations.findViewById(R.id.tg_current_location)).isChecked());

        // Edit mode is switched on before the delete icon is tapped. The wait for three rows lets
        // the list rebind after the switch.
        myLocations.findViewById(R.id.iv_edit_location).performClick();
        waitFor(() -> rows(list).size() == 3);
        list.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        // The deletion happens only after the confirm dialog's positive button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(list).equals(listOf("Paris, France", "Sydney, Australia")));
        // The removal is stored, not just shown: two places remain, and the rest keep their order.
        assertEquals(2, Preference.getAndress(app).size());
        assertEquals("Paris, France", Preference.getAndress(app).get(0).getFormatted_address());

        // This taps the second remaining row, Sydney. The list finishes, and its result is passed
        // to Home by hand, because Robolectric does not deliver it.
        list.getChildAt(1).findViewById(R.id.ll_my_location).performClick();
        assertTrue(myLocations.isFinishing());
        shadowOf(home).receiveResult(open, shadowOf(myLocations).getResultCode(), shadowOf(myLocations).getResultIntent());
        waitForPage(home, "Sydney, Australia");
    }

    @Test
    public void searchAddsOnceAndClose() throws Exception {
        // The list is built with no intent, no saved place and no current location.
        MyLocationActivity myLocations = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        // no place and no current location: back stays, with a word, until there is a place
        myLocations.onBackPressed();
        assertFalse(myLocations.isFinishing());
        assertEquals(myLocations.getString(R.string.txt_detele_back), ShadowToast.getTextOfLatestToast());

        SearchLocationActivity search = openSearch(myLocations);
        EditText field = (EditText) search.findViewById(R.id.et_search_location);
        ListView results = (ListView) search.findViewById(R.id.lv_search_location);
        field.setText("Tokyo");
        // The wait needs "Tokyo, Japan" as the first row, not just any result.
        waitFor(() -> results.getCount() > 0 && "Tokyo, Japan".equals(resultText(results, 0)));
        field.setText("zzqqxx");
        // A query with no match must empty the results.
        waitFor(() -> results.getCount() == 0);
        // The first close clears the text and keeps the screen open. A second close on the empty
        // field finishes it.
        search.findViewById(R.id.iv_close).performClick();
        assertEquals("", field.getText().toString());
        assertFalse(search.isFinishing());
        search.findViewById(R.id.iv_close).performClick();
        assertTrue(search.isFinishing());

        search = searchAndTapFirst(openSearch(myLocations), "Tokyo");
        // Picking a place not yet saved returns RESULT_OK and stores exactly one place.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals(1, Preference.getAndress(app).size());
        shadowOf(myLocations).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());
        RecyclerView list = (RecyclerView) myLocations.findViewById(R.id.rv_my_location);
        waitFor(() -> rows(list).equals(listOf("Tokyo, Japan")));

        // The lower-case query finds the same place. Because it is already saved, the result is
        // RESULT_CANCELED and the count stays at 1.
        search = searchAndTapFirst(openSearch(myLocations), "tokyo");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
        assertEquals(1, Preference.getAndress(app).size());
        // Now that a place exists, back finishes the list.
        myLocations.onBackPressed();
        assertTrue(myLocations.isFinishing());
    }

    private SearchLocationActivity openSearch(MyLocationActivity myLocations) {
        myLocations.findViewById(R.id.ll_add_location).performClick();
        Intent intent = shadowOf(myLocations).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SearchLocationActivity.class, intent).setup().get();
    }

    private SearchLocationActivity searchAndTapFirst(SearchLocationActivity search, String query) throws Exception {
        ListView results = (ListView) search.findViewById(R.id.lv_search_location);
        ((EditText) search.findViewById(R.id.et_search_location)).setText(query);
        // getCount counts adapter items, but resultText reads laid-out rows, so the wait also
        // needs at least one child view.
        waitFor(() -> results.getCount() > 0 && results.getChildCount() > 0
                && "Tokyo, Japan".equals(resultText(results, 0)));
        results.getChildAt(0).findViewById(R.id.ll_item_search).performClick();
        assertTrue(search.isFinishing());
        return search;
    }

    private static String resultText(ListView results, int row) {
        View child = results.getChildAt(row);
        // A row that is not laid out gives null, so a wait keeps polling instead of throwing.
        return child == null ? null : text(child, R.id.tv_item_search);
    }

    /** Waits until Home shows the place's page with its weather. */
    private static void waitForPage(HomeActivity home, String place) throws Exception {
        // The title alone is not enough: the page must also show its weather.
        waitFor(() -> place.equals(toolbarTitle(home)) && showsWeather(home));
    }

    private int announcements() {
        int count = 0;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            // Only broadcasts carrying the service's action are counted. Any other broadcast the
            // app sends is ignored.
            if (LocationService.ACTION_LOCATION_SERVICE.equals(broadcast.getAction())) {
                count++;
            }
        }
        return count;
    }

    private static boolean noDialogShowing() {
        // The shown-dialogs list also keeps dialogs that have since closed, so each one is checked
        // with isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return false;
            }
        }
        return true;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.tvInfoLocation));
        }
        return names;
    }

    /**
     * This builds an ArrayList. List.equals compares the elements in order, so it can be checked
     * against the result of rows.
     */
    private static List<String> listOf(String... names) {
        List<String> list = new ArrayList<>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }

    /** The place Home names after the stub IP service's answer for this machine. */
    private static String ipPlace() throws Exception {
        JSONObject ip = fetchJson(NetworkServices.ipLocation());
        // City and country are joined with a comma and no space. For example, "Lyon" and "France"
        // give "Lyon,France", which is the title Home must show.
        return ip.getString("city") + "," + ip.getString("country");
    }
}
