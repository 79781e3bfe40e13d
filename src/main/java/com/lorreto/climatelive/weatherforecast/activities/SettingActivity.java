/*
 * Runs the first-run settings screen: the toggles for time format, distance, temperature, lock
 * screen and two kinds of notification fill one Settings object, and tapping Done saves it to
 * preferences. On Done, alarms for the notification services are scheduled or cancelled, and the
 * three publishers in Const notify their observers. Once KEY_REMEMBER holds "true", onResume skips
 * the screen and forwards to HomeActivity, passing along any widget location extra. The activity
 * registers with the three publishers in onCreate and removes itself in onDestroy, so the calls
 * must stay paired.
 */
package com.lorreto.climatelive.weatherforecast.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lorreto.climatelive.weatherforecast.HomeActivity;
import com.lorreto.climatelive.weatherforecast.R;
import com.lorreto.climatelive.weatherforecast.database.PreferenceHelper;
import com.lorreto.climatelive.weatherforecast.models.Settings;
import com.lorreto.climatelive.weatherforecast.service.AlarmService;
import com.lorreto.climatelive.weatherforecast.service.NotificationService;
import com.lorreto.climatelive.weatherforecast.utils.NotificationUtils;
import com.lorreto.climatelive.weatherforecast.utils.Utils;
import com.lorreto.climatelive.weatherforecast.weather.Const;
import com.lorreto.climatelive.weatherforecast.weather.observer.distance.UpdateDistance;
import com.lorreto.climatelive.weatherforecast.weather.observer.formattime.UpdateTime;
import com.lorreto.climatelive.weatherforecast.weather.observer.temp.UpdateTemperature;

import java.util.Calendar;

public class SettingActivity extends BaseActivity implements UpdateDistance, UpdateTime, UpdateTemperature {
    /**
     * Held as a field, not a local, so onActivityResult can uncheck it when overlay permission was
     * not granted.
     */
    private ToggleButton tgLockScreenSettings;
    /**
     * Filled only by the toggle listeners, so a field gets a value only after its toggle has
     * changed at least once. Done saves it whole under KEY_SETTINGS and again field by field.
     */
    private Settings settings = new Settings();
    /**
     * Created in onCreate. It is consulted there to make the notification toggles clickable, and
     * on Done before any alarm is scheduled.
     */
    private NotificationUtils notificationsUtils;
    @Override
    protected void onResume() {
        super.onResume();
        // Settings were already saved once: go straight to the home screen
        if (Boolean.parseBoolean( PreferenceHelper.getStringKey("KEY_REMEMBER", this))) {
            Intent i = new Intent(SettingActivity.this, HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // A widget launch passes its location through, and KEY_HAS_WIDGET tells HomeActivity
            // it came from a widget.
            if (SettingActivity.this.getIntent().getExtras() != null && SettingActivity.this.getIntent().getExtras().containsKey("KEY_LOCATION_WIDGET")) {
                i.putExtra("KEY_LOCATION_WIDGET", SettingActivity.this.getIntent().getExtras().getString("KEY_LOCATION_WIDGET"));
                i.putExtra("KEY_HAS_WIDGET", true);
            }
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Finishing first, together with FLAG_ACTIVITY_NO_ANIMATION and
            // overridePendingTransition(0, 0), makes the hand-off show no transition.
            finish();
            SettingActivity.this.startActivity(i);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the three registrations made in onCreate so the shared publishers stop holding
        // this destroyed activity.
        Const.publisherTemPerature.removeObserver(this);
        Const.publisherDistance.removeObserver(this);
        Const.publisherTimeFormat.removeObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Const.publisherTemPerature.registerObserver(this);
        Const.publisherDistance.registerObserver(this);
        Const.publisherTimeFormat.registerObserver(this);
        notificationsUtils = new NotificationUtils(getContext());
        TextView tvDone = (TextView) findViewById(R.id.tvDone);
        final ToggleButton tgDistanceSetting = (ToggleButton) findViewById(R.id.tgDistance_setting);
        final ToggleButton tgTemperatureSetting = (ToggleButton) findViewById(R.id.tgTemperature_setting);
        final ToggleButton tgTimeFormatSetting = (ToggleButton) findViewById(R.id.tg_format_time_setting);
        tgLockScreenSettings = (ToggleButton) findViewById(R.id.tgLock_settings);
        final ToggleButton tgNotifiSettings = (ToggleButton) findViewById(R.id.tgNotifi_settings);
        final ToggleButton tgNotifiSecondSettings = (ToggleButton) findViewById(R.id.tg_notifi_second_settings);
        // A checked toggle puts its text at the left with 5px of left padding, and an unchecked
        // one puts it at the right with 5px of right padding. These three blocks apply that to the
        // layout's starting state, and each listener below repeats it on every change.
        if (tgTimeFormatSetting.isChecked()) {
            tgTimeFormatSetting.setGravity(Gravity.LEFT);
            tgTimeFormatSetting.setPadding(5, 0, 0, 0);
        } else {
            tgTimeFormatSetting.setGravity(Gravity.RIGHT);
            tgTimeFormatSetting.setPadding(0, 0, 5, 0);
        }
        if (tgDistanceSetting.isChecked()) {
            tgDistanceSetting.setGravity(Gravity.LEFT);
            tgDistanceSetting.setPadding(5, 0, 0, 0);
        } else {
            tgDistanceSetting.setGravity(Gravity.RIGHT);
            tgDistanceSetting.setPadding(0, 0, 5, 0);
        }
        if (tgTemperatureSetting.isChecked()) {
            tgTemperatureSetting.setGravity(Gravity.LEFT);
            tgTemperatureSetting.setPadding(5, 0, 0, 0);
        } else {
            tgTemperatureSetting.setGravity(Gravity.RIGHT);
            tgTemperatureSetting.setPadding(0, 0, 5, 0);
        }
        assert tgTemperatureSetting != null;
        // Listener order matters little: each one restyles its own toggle, then stores the new
        // state in the matching settings field.
        tgTemperatureSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (tgTemperatureSetting.isChecked()) {
                    tgTemperatureSetting.setGravity(Gravity.LEFT);
                    tgTemperatureSetting.setPadding(5, 0, 0, 0);
                } else {
                    tgTemperatureSetting.setGravity(Gravity.RIGHT);
                    tgTemperatureSetting.setPadding(0, 0, 5, 0);
                }
                settings.isTemperature = isChecked;
            }
        });
        assert tgDistanceSetting != null;
        tgDistanceSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (tgDistanceSetting.isChecked()) {
                    tgDistanceSetting.setGravity(Gravity.LEFT);
                    tgDistanceSetting.setPadding(5, 0, 0, 0);
                } else {
                    tgDistanceSetting.setGravity(Gravity.RIGHT);
                    tgDistanceSetting.setPadding(0, 0, 5, 0);
                }
                settings.isDistance = isChecked;
            }
        });
        assert tgTimeFormatSetting != null;
        tgTimeFormatSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (tgTimeFormatSetting.isChecked()) {
                    tgTimeFormatSetting.setGravity(Gravity.LEFT);
                    tgTimeFormatSetting.setPadding(5, 0, 0, 0);
                } else {
                    tgTimeFormatSetting.setGravity(Gravity.RIGHT);
                    tgTimeFormatSetting.setPadding(0, 0, 5, 0);
                }
                settings.isTimeFormat = isChecked;
            }
        });
        tgLockScreenSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the toggle on without overlay permission opens the permission request.
                // If permission is still missing, onActivityResult unchecks the toggle, which runs
                // this listener again with false, so isLockScreen ends up false.
                if(isChecked && !Utils.checkOverlayPermission(SettingActivity.this))
                    Utils.requestOverlayPermission(SettingActivity.this);
                settings.isLockScreen = isChecked;
            }
        });
        tgNotifiSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isNotifi = isChecked;
            }
        });
        tgNotifiSecondSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isNotifiSecond = isChecked;
            }
        });
        // While system notifications are off, both notification toggles stop responding to taps,
        // so their settings fields keep their defaults.
        if (notificationsUtils.isNotificationEnabled()) {
            tgNotifiSettings.setClickable(true);
            tgNotifiSecondSettings.setClickable(true);
        } else {
            tgNotifiSettings.setClickable(false);
            tgNotifiSecondSettings.setClickable(false);
        }
        assert tvDone != null;
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), HomeActivity.class));
                overridePendingTransition(R.anim.slidein_left, R.anim.slideout_left);
                // Some keys hold real booleans and others hold "true"/"false" strings built by
                // concatenation, so each reader must use the getter matching how its key was
                // written. KEY_REMEMBER set here is what onResume checks to skip this screen
                // later.
                PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, getContext());
                PreferenceHelper.saveStringSPR("KEY_REMEMBER","true",getInstances());
                PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", getContext());
				PreferenceHelper.saveStringSPR("KEY_TIME_FORMAT",""+settings.isTimeFormat,getInstances());
				PreferenceHelper.saveStringSPR("KEY_DISTANCE",""+settings.isDistance,getInstances());
				PreferenceHelper.saveStringSPR("KEY_TEMPERATURE",""+settings.isTemperature,getInstances());
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, getContext());
                PreferenceHelper.saveStringSPR("KEY_NOTIFICATION",""+settings.isNotifi, getContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", settings.isNotifiSecond, getContext());
                // Always written as true here, whatever the toggles say.
                PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getContext());
                // Each notification kind is decided on its own. With notifications off, this block
                // and the next both show the same toast.
                if (!notificationsUtils.isNotificationEnabled()) {
                    Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                } else if (settings.isNotifi) {
                    startNotification();
                } else {
                    cancelNotification();
                }

                if (!notificationsUtils.isNotificationEnabled()) {
                    Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                } else if(settings.isNotifiSecond) {
                    startNotificationSecond();
                } else {
                    cancelNotificationSecond();
                }
                // Lets every registered observer reload the units and format just saved. This
                // activity's own update methods are empty.
                Const.publisherDistance.notifyObservers();
                Const.publisherTemPerature.notifyObservers();
                Const.publisherTimeFormat.notifyObservers();
                finish();
            }
        });
    }

    /**
     * The first alarm fires at the current time, then repeats. Request code 0 with
     * NotificationService is the pair cancelNotificationSecond must rebuild for the cancel to
     * match.
     */
    private void startNotificationSecond() {
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);

        Calendar cal = Calendar.getInstance();
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same intent and request
        // code, so saving again replaces the alarm rather than adding one.
        PendingIntent serviceIntent = PendingIntent.getService(getContext(),
                0, new Intent(getContext(), NotificationService.class),
                PendingIntent.FLAG_CANCEL_CURRENT);
        // Every half an hour
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, serviceIntent);
    }
    private void cancelNotificationSecond() {
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // AlarmManager cancels by matching PendingIntent, meaning the same component and request
        // code, so this must mirror startNotificationSecond exactly.
        am.cancel(PendingIntent.getService(getContext(), 0, new Intent(getContext(), NotificationService.class), PendingIntent.FLAG_CANCEL_CURRENT));
    }
    /**
     * Three alarms, at 6:00, 12:00 and 18:00. They use one AlarmService intent, so their distinct
     * request codes, 111 to 113, keep them from replacing each other.
     */
    private void startNotification(){
        startANotif(111, 6, 0, 0);
        startANotif(112, 12, 0, 0);
        startANotif(113, 18, 0, 0);

    }

    // Schedules a daily repeating alarm at the given time of day
    private void startANotif(int requestCode, int h, int m, int s){
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(this, requestCode,
                new Intent(getContext(), AlarmService.class), PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar cal = Calendar.getInstance();
        // Calendar.getInstance starts at now, and only hour, minute and second are replaced. For
        // example, at 14:30 the 6:00 and 12:00 times are already past and move to tomorrow, while
        // 18:00 stays today.
        cal.set(Calendar.HOUR_OF_DAY, h);
        cal.set(Calendar.MINUTE, m);
        cal.set(Calendar.SECOND, s);
        // Without this shift, a start time in the past would make the alarm fire at once, then
        // daily from that earlier time.
        if (cal.getTimeInMillis() < System.currentTimeMillis()) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    }
    /**
     * Rebuilds the three PendingIntents with request codes 111 to 113 and the AlarmService intent,
     * so each matches one alarm set by startNotification.
     */
    private void cancelNotification() {
        Intent intent = new Intent(this, AlarmService.class);

        AlarmManager manager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        manager.cancel(PendingIntent.getService(this, 111, intent,
                PendingIntent.FLAG_CANCEL_CURRENT));
        manager.cancel(PendingIntent.getService(this, 112, intent,
                PendingIntent.FLAG_CANCEL_CURRENT));
        manager.cancel(PendingIntent.getService(this, 113, intent,
                PendingIntent.FLAG_CANCEL_CURRENT));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay permission request is handled here. On return, the lock-screen toggle
        // is cleared if permission is still missing.
        if(requestCode == Utils.REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS)
        {
            if(!Utils.checkOverlayPermission(this))
            {
                tgLockScreenSettings.setChecked(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes the screen without reaching the Done handler, so nothing chosen on this visit is
     * saved.
     */
    @Override
    protected synchronized void back() {
        super.back();
        finish();
    }

    @Override
    public void updateTimeFormat() {

    }

    @Override
    public void updateDistance() {

    }

    @Override
    public void updateTemperature() {

    }
}
