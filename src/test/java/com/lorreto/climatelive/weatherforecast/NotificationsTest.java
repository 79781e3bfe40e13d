/*
 * Robolectric tests of the two notification paths: alarms that run AlarmService to post the daily
 * weather, and a repeating alarm that runs NotificationService to keep an ongoing notification
 * current. Each test sets toggles on the first-run settings screen and reads back the alarms it
 * scheduled from the alarm manager shadow. It then checks that Home leaves those alarms in place
 * and runs the service with the intent saved in the alarm's PendingIntent, as a firing alarm would
 * deliver it. setUp stores the Madrid address the notifications report and keeps shadows of the
 * notification and alarm managers for the assertions.
 */
package com.lorreto.climatelive.weatherforecast;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import com.lorreto.climatelive.weatherforecast.activities.SettingActivity;
import com.lorreto.climatelive.weatherforecast.database.PreferenceHelper;
import com.lorreto.climatelive.weatherforecast.models.Location.Address;
import com.lorreto.climatelive.weatherforecast.service.AlarmService;
import com.lorreto.climatelive.weatherforecast.service.NotificationService;
import com.lorreto.climatelive.weatherforecast.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Daily weather notifications from AlarmService and the ongoing temperature notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built anew for each test instance; its forecast is fetched again in each test to compute the
     * expected text.
     */
    private final Address place = AppTestSupport.place("Madrid, Spain", 40.4168, -3.7038);
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServices();
        // The saved address is what both services put into their notifications, so it is stored
        // before any settings screen or service runs.
        PreferenceHelper.saveObjectSPR(place, "KEY_OBJECT_ADDRESS", app);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void dailyAlarmsPostTheWeatherAndOpenHome() throws Exception {
        // first run: daily notifications on, °C left as it is
        SettingActivity settings = AppTestSupport.firstRunSettings(R.id.tgNotifi_settings);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals("every alarm starts AlarmService", scheduled.size(),
                AppTestSupport.alarmsFor(app, AlarmService.class).size());
        // The daily alarms must include 6, 12 and 18 o'clock; other hours are not ruled out.
        List<Integer> hours = AppTestSupport.dailyAlarmHours(scheduled);
        assertTrue(hours.contains(6) && hours.contains(12) && hours.contains(18));
        assertDrawerKeepsAlarm(settings, R.id.tg_alarm, scheduled.get(0).operation);

        // The intent inside the first scheduled alarm is reused for both runs, so the service sees
        // what a real alarm would deliver.
        Intent fired = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        Robolectric.buildService(AlarmService.class, fired).create().startCommand(0, 1);
        // Polls instead of asserting right away, because the service posts only after its weather
        // request completes.
        AppTestSupport.waitFor(() -> notifications.size() == 1);
        Notification notification = notifications.getAllNotifications().get(0);
        JSONObject currently = AppTestSupport.forecast(place).getJSONObject("currently");
        // For example, a reading of 59°F becomes (59 - 32) / 1.8 = 15, giving "Madrid, Spain: 15°C
        // (" followed by the summary text and ")".
        assertEquals("Madrid, Spain: " + Math.round((currently.getDouble("temperature") - 32) / 1.8) + "°C ("
                + Utils.getTextWeather(currently.getString("summary"), app) + ")", shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());

        // daily notifications off: the alarm posts nothing
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Daily notifications are turned off with the string "false", matching how the switch
        // stores "true".
        PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", app);
        // Start id 2 marks a second delivery to a fresh service instance built from the same alarm
        // intent.
        AlarmService service = Robolectric.buildService(AlarmService.class, fired).create().startCommand(0, 2).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, notifications.size());
    }

    @Test
    public void ongoingNotificationShowsTemperaturePlaceAndTimeAndGoesWhenOff() throws Exception {
        // first run: ongoing notification on, °F and 12 h chosen
        SettingActivity settings = AppTestSupport.firstRunSettings(R.id.tg_notifi_second_settings,
                R.id.tgTemperature_setting, R.id.tg_format_time_setting);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The ongoing notification repeats every 30 × 60 × 1000 = 1,800,000 ms, which is half an
        // hour.
        assertEquals(30 * 60 * 1000, alarm.interval);
        assertDrawerKeepsAlarm(settings, R.id.tg_notifi_second, alarm.operation);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationService.class.getName(), fired.getComponent().getClassName());

        Robolectric.buildService(NotificationService.class, fired).create().startCommand(0, 1);
        AppTestSupport.waitFor(() -> notifications.getNotification(NotificationService.NOTIFICATION_ID) != null);
        Notification notification = notifications.getNotification(NotificationService.NOTIFICATION_ID);
        // The notification's RemoteViews are inflated against the application, so their TextViews
        // can be read.
        View content = notification.contentView.apply(app, null);
        JSONObject currently = AppTestSupport.forecast(place).getJSONObject("currently");
        // With °F chosen, the raw reading is only rounded; for example, 71.6 becomes "72°F ("
        // followed by the summary text and ")".
        assertEquals(Math.round(currently.getDouble("temperature")) + "°F ("
                        + Utils.getTextWeather(currently.getString("summary"), app) + ")",
                AppTestSupport.text(content, R.id.tv_temperature_second));
        assertEquals("Madrid, Spain", AppTestSupport.text(content, R.id.tv_address_second));
        // Matches two-digit hours and minutes with am or pm in any case, for example "07:45 PM".
        assertTrue(AppTestSupport.text(content, R.id.tv_time_system).matches("\\d\\d:\\d\\d (?i)(am|pm)"));
        // FLAG_NO_CLEAR keeps the user from swiping the ongoing notification away.
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);

        // turned off: the next run takes it away
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", false, app);
        Robolectric.buildService(NotificationService.class, fired).create().startCommand(0, 2);
        // Waits until the run with the switch off has removed the notification with the same id.
        AppTestSupport.waitFor(() -> notifications.getNotification(NotificationService.NOTIFICATION_ID) == null);
    }

    /** Home, opened by Done, shows the setting on in its drawer and leaves the alarm the settings scheduled. */
    private static void assertDrawerKeepsAlarm(SettingActivity settings, int toggle, PendingIntent alarm) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(settings).getNextStartedActivity())
                .setup().get();
        assertTrue(((ToggleButton) home.findViewById(toggle)).isChecked());
        // Opening Home must not cancel the PendingIntent that the settings screen scheduled.
        assertFalse(shadowOf(alarm).isCanceled());
    }
}
