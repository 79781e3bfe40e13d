/*
 * Robolectric tests of the home-screen widget. WidgetsProvider is reached by update broadcasts and
 * by clicks on the views the shadow widget manager built, and ViewsFactory builds the items of the
 * widget's flipper. Both use the static Const.weatherEntity and Const.positionLocation, so setUp
 * clears them and binds one widget id to the provider. The test goes from no saved place, through
 * places known while offline, to fetched weather, wrap-around navigation, a refresh, and a tap
 * that opens the chosen place in Settings and then Home. waitForWeatherOf blocks until the shared
 * weather entity belongs to the expected address.
 */
package com.lorreto.climatelive.weatherforecast;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.ArrayAdapter;
import android.widget.RemoteViews;

import com.lorreto.climatelive.weatherforecast.activities.SettingActivity;
import com.lorreto.climatelive.weatherforecast.database.Preference;
import com.lorreto.climatelive.weatherforecast.database.PreferenceHelper;
import com.lorreto.climatelive.weatherforecast.models.Location.Address;
import com.lorreto.climatelive.weatherforecast.utils.Utils;
import com.lorreto.climatelive.weatherforecast.weather.Const;
import com.lorreto.climatelive.weatherforecast.widgets.ViewsFactory;
import com.lorreto.climatelive.weatherforecast.widgets.WidgetsProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget, updated as Android updates it and driven by its buttons. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Any id works, as long as the same one is used for binding, for update broadcasts and for
     * getViewFor.
     */
    private static final int WIDGET_ID = 7;
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServices();
        // Provider and factory share these static fields, so they are reset here to keep weather
        // or a position from an earlier test from carrying over.
        Const.weatherEntity = null;
        Const.positionLocation = 0;
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget manager shadow can only build and return views for an id that has been bound
        // to the provider.
        widgets.bindAppWidgetId(WIDGET_ID, new ComponentName(app, WidgetsProvider.class));
    }

    @Test
    public void showsWeatherOfEachLocationAndATapOpensItsPage() throws Exception {
        // placed before any location is saved: the no-location block shows the date and time
        update();
        View empty = widgets.getViewFor(WIDGET_ID);
        assertEquals(View.GONE, empty.findViewById(R.id.rl_widgets).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.rl_no_location_widget).getVisibility());
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()),
                AppTestSupport.text(empty, R.id.tv_day_widgets_no_location));
        // Hour with one or two digits and two-digit minutes, for example "7:05" or "19:05".
        assertTrue(AppTestSupport.text(empty, R.id.tv_date_time_widgets_no_location).matches("\\d{1,2}:\\d\\d"));
        // The factory gets an intent carrying the widget id, as the flipper's service would pass
        // it; with no place saved, it has no items.
        ViewsFactory factory = new ViewsFactory(app, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID));
        factory.onCreate();
        assertEquals(0, factory.getCount());

        Address current = AppTestSupport.place("Oslo, Norway", 59.9139, 10.7522);
        Address second = AppTestSupport.place("Lima, Peru", -12.0464, -77.0428);
        Address third = AppTestSupport.place("Nairobi, Kenya", -1.2921, 36.8219);
        // The current-location place plus two stored places make three entries, with the current
        // location at position 0.
        PreferenceHelper.saveObjectSPR(current, "KEY_OBJECT_ADDRESS", app);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        Preference.addDataBase(app, second);
        Preference.addDataBase(app, third);

        // the places come while offline: the widget shows them, still without weather
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network is kept so it can be restored once the offline part ends.
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network is how the shadow reports being offline.
        shadowOf(network).setActiveNetworkInfo(null);
        update();
        View widget = widgets.getViewFor(WIDGET_ID);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.rl_widgets).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.rl_no_location_widget).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.iv_right).getVisibility());
        // the list made while no place was known reloads them when the provider reports new data
        factory.onDataSetChanged();
        assertEquals(3, factory.getCount());
        factory.getViewAt(0);
        // Building an item while offline fetches no weather, so the shared entity stays null.
        assertNull(Const.weatherEntity);
        // a change of unit before any weather leaves the item as it is
        factory.updateTemperature();

        shadowOf(network).setActiveNetworkInfo(online);
        press(R.id.iv_refresh);
        // The refresh fetches weather for position 0, the current location.
        waitForWeatherOf(current);
        View item = factory.getViewAt(0).apply(app, null);
        JSONObject currently = AppTestSupport.forecast(current).getJSONObject("currently");
        // The item shows bare rounded Celsius; for example, 23°F gives (23 - 32) / 1.8 = -5, shown
        // as "-5".
        assertEquals(String.valueOf(Math.round((currently.getDouble("temperature") - 32) / 1.8)),
                AppTestSupport.text(item, R.id.tv_temperature));
        assertEquals(Utils.getTextWeather(currently.getString("summary"), app), AppTestSupport.text(item, R.id.tv_summary_widget));
        assertEquals("Oslo, Norway", AppTestSupport.text(item, R.id.tv_address_widgets_2));

        // previous from the first wraps to the last, next from the last wraps to the first;
        // the buttons keep working where a launcher builds the widget again from the views it was last given
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // Previous from position 0 wraps to position 2, the last of the three places.
        press(R.id.iv_left);
        assertEquals(2, Const.positionLocation);
        waitForWeatherOf(third);
        // Next from position 2, the last place, wraps back to 0.
        press(R.id.iv_right);
        assertEquals(0, Const.positionLocation);
        waitForWeatherOf(current);
        press(R.id.iv_right);
        assertEquals(1, Const.positionLocation);
        waitForWeatherOf(second);
        long updated = Const.weatherEntity.getUpdatedTime();
        press(R.id.iv_refresh);
        // The updated time must grow strictly, which proves that refresh fetched again instead of
        // keeping the cached entity; the position stays at 1.
        AppTestSupport.waitFor(() -> Const.weatherEntity.getUpdatedTime() > updated);
        assertEquals(1, Const.positionLocation);

        // a tap on the item shown in the widget's flipper fills in the widget's template intent
        final RemoteViews itemViews = factory.getViewAt(0);
        // Marking the item as a collection child makes its click use a fill-in intent, completed
        // by the template intent set on the flipper.
        itemViews.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        AdapterViewFlipper flipper = (AdapterViewFlipper) widgets.getViewFor(WIDGET_ID).findViewById(R.id.adapter_view_flipper);
        // A one-entry adapter whose only view is the factory's item puts that item inside the real
        // flipper.
        flipper.setAdapter(new ArrayAdapter<String>(app, 0, new String[]{""}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return itemViews.apply(app, parent);
            }
        });
        flipper.findViewById(R.id.ll_widgets).performClick();
        AppTestSupport.idle();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), tap.getComponent().getClassName());
        // The extra carries the formatted address of the place at position 1, the one shown when
        // the item was tapped.
        assertEquals("Lima, Peru", tap.getStringExtra("KEY_LOCATION_WIDGET"));
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                tap).setup().get();
        // Home is built from the activity intent that Settings started, so its title shows the
        // place passed from the widget.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(settings).getNextStartedActivity())
                .setup().get();
        AppTestSupport.idle();
        assertEquals("Lima, Peru", AppTestSupport.toolbarTitle(home));
        factory.onDestroy();
    }

    /**
     * The broadcast names the provider and the widget id explicitly, as Android does for an
     * update.
     */
    private void update() {
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, WidgetsProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{WIDGET_ID}));
        AppTestSupport.idle();
    }

    /**
     * The current views are looked up on every press, because an update can replace the views the
     * widget holds.
     */
    private void press(int button) {
        widgets.getViewFor(WIDGET_ID).findViewById(button).performClick();
        AppTestSupport.idle();
    }

    /**
     * Both the current conditions and the formatted address must match, so a stale entity or
     * another place's weather does not end the wait.
     */
    private static void waitForWeatherOf(Address place) throws Exception {
        AppTestSupport.waitFor(() -> Const.weatherEntity != null && Const.weatherEntity.getCurrently() != null
                && place.getFormatted_address().equals(Const.weatherEntity.getAddressFormatted()));
    }
}
