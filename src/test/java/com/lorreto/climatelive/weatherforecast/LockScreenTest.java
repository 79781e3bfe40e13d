/*
 * Robolectric tests of the lock-screen overlay service, LockScreen, and of ServiceLockScreen,
 * which starts or stops it on screen and phone events. Each test first writes the preferences the
 * services read: the saved address, the current-location flag and KEY_LOCK_SCREEN. It then creates
 * ServiceLockScreen before sending any broadcast, so the service can react to those broadcasts.
 * Started and stopped services are read from the shadow application's queues, and nextStarted and
 * drainStopped consume those entries in order, so a later check only sees what is still queued.
 * The overlay view is looked up among the views held by the service's shadow window manager.
 */
package com.lorreto.climatelive.weatherforecast;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.lorreto.climatelive.weatherforecast.database.PreferenceHelper;
import com.lorreto.climatelive.weatherforecast.models.Location.Address;
import com.lorreto.climatelive.weatherforecast.service.AlarmService;
import com.lorreto.climatelive.weatherforecast.service.LockScreen;
import com.lorreto.climatelive.weatherforecast.service.ServiceLockScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock-screen weather overlay, started on screen-on while the lock screen is turned on. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * The runtime's application, used to write preferences, send broadcasts and read the shadow
     * queues of started and stopped services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void screenOnShowsWeatherOfCurrentLocationAndUnlockClosesIt() throws Exception {
        AppTestSupport.startServices();
        // Overlay permission is granted up front because the test expects an overlay window to
        // appear.
        ShadowSettings.setCanDrawOverlays(true);
        Address place = AppTestSupport.place("Paris, France", 48.8566, 2.3522);
        // The place, the current-location flag and the lock-screen switch are stored before
        // ServiceLockScreen is created, so it already sees them when the screen-on broadcast
        // arrives.
        PreferenceHelper.saveObjectSPR(place, "KEY_OBJECT_ADDRESS", app);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);

        Robolectric.buildService(ServiceLockScreen.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Runs the work that the broadcast posted, so the start of LockScreen is queued before
        // nextStarted looks for it.
        AppTestSupport.idle();
        Intent lockIntent = nextStarted(LockScreen.class);
        assertNotNull("screen on starts the overlay", lockIntent);

        // Drives LockScreen through create and onStartCommand with the very intent
        // ServiceLockScreen sent, using flags 0 and start id 1.
        LockScreen lock = Robolectric.buildService(LockScreen.class, lockIntent).create().startCommand(0, 1).get();
        // The newest view in the window manager is taken as the overlay, because other views may
        // have been added earlier.
        final View overlay = overlays(lock).get(overlays(lock).size() - 1);
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) overlay.findViewById(R.id.swipe_refresh_lock_screen);
        // The overlay's fields are read only after refreshing stops, because before that the
        // weather may not be filled in yet.
        AppTestSupport.waitFor(() -> !refresh.isRefreshing());
        // The forecast is in Fahrenheit and the overlay shows rounded Celsius; for example, 50°F
        // gives (50 - 32) / 1.8 = 10, shown as "10".
        JSONObject currently = AppTestSupport.forecast(place).getJSONObject("currently");
        // °C, the unit when none is chosen: the temperature and, on the details page, the dew point
        assertEquals(Math.round((currently.getDouble("temperature") - 32) / 1.8),
                Integer.parseInt(AppTestSupport.text(overlay, R.id.tv_temperature_lock)));
        assertEquals("c", AppTestSupport.text(overlay, R.id.tv_type_temperate_lock));
        assertEquals(String.valueOf(Math.round((currently.getDouble("dewPoint") - 32) / 1.8)),
                AppTestSupport.text(overlay, R.id.tvDewPointLock));
        assertEquals("Paris, France", AppTestSupport.text(overlay, R.id.tv_address_lock));

        // daily notifications turned on in the settings dialog in the evening first go off on the next day
        TimeZone zone = AppTestSupport.evening();
        try {
            overlay.findViewById(R.id.iv_setting_lock).performClick();
            // The latest dialog is the settings dialog that the click on the settings icon just
            // opened.
            ShadowDialog.getLatestDialog().findViewById(R.id.tg_notifi_screen_menu).performClick();
            // The notification switch is stored as the string "true", not as a boolean.
            assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", app));
            List<ShadowAlarmManager.ScheduledAlarm> daily = AppTestSupport.alarmsFor(app, AlarmService.class);
            // Turning notifications on schedules three alarms that target AlarmService, and none
            // of them may lie in the past.
            assertEquals(3, daily.size());
            AppTestSupport.assertAllAhead(daily);
        } finally {
            TimeZone.setDefault(zone);
        }

        // slide the unlock bar's thumb to the end of its track
        View bar = overlay.findViewById(R.id.iv_unlock);
        // Both events share the down time t, so they form one gesture, and both run along the
        // bar's vertical middle.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, bar.getHeight() / 2f, 0));
        // Lifting the finger at the bar's full width counts as having dragged the thumb to the end
        // of its track.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, bar.getWidth(), bar.getHeight() / 2f, 0));
        // An unlock must stop the service and remove the overlay from the window manager.
        assertTrue(shadowOf(lock).isStoppedBySelf());
        assertFalse(overlays(lock).contains(overlay));
    }

    @Test
    public void homeLockIconTurnsTheLockScreenOnAndOff() throws Exception {
        HomeActivity home = AppTestSupport.launchHome();
        // Services that Home started on launch are cleared, so nextStarted only finds the start
        // caused by the click.
        shadowOf(app).clearStartedServices();

        home.findViewById(R.id.ll_lock_home).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertNotNull(nextStarted(ServiceLockScreen.class));

        // Earlier stops are drained, so the next stopped entry can only come from turning the lock
        // screen off.
        drainStopped();
        home.findViewById(R.id.ll_lock_home).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void ringingPhoneClosesItAndKeepsItAway() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        // Reports LockScreen as running through the shadow activity manager, which is the state in
        // which a ringing call is expected to stop it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LockScreen.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        Robolectric.buildService(ServiceLockScreen.class).create();
        // The call state is set on the telephony shadow as well as in the broadcast extra, so both
        // sources agree that the phone is ringing.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);

        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        AppTestSupport.idle();
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // screen on during the call: no overlay
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppTestSupport.idle();
        // A null result means no start of LockScreen is left in the queue, so screen-on during a
        // call brought up no overlay.
        assertNull(nextStarted(LockScreen.class));
    }

    /**
     * Takes entries off the started-service queue until one's component class matches; entries
     * skipped on the way are lost, intents without a component never match, and an empty queue
     * gives null.
     */
    private Intent nextStarted(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Empties the stopped-service queue, so the next getNextStoppedService call sees only stops
     * that happen afterwards.
     */
    private void drainStopped() {
        while (shadowOf(app).getNextStoppedService() != null) {
        }
    }

    /**
     * Shadow.extract reaches the Robolectric shadow behind the service's window manager, which
     * records every view added and not yet removed.
     */
    private static List<View> overlays(LockScreen lock) {
        return ((ShadowWindowManagerImpl) Shadow.extract(lock.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }
}
