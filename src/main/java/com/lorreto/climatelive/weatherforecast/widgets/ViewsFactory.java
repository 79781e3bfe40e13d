/*
 * Supplies the rows of the widget's adapter view flipper. The row count comes from the stored
 * addresses, which are the current location when enabled plus the saved ones, but each row is
 * filled from the shared Const.weatherEntity with time, date, summary, temperature and icons. The
 * constructor loads the addresses and registers a minute-tick receiver. onCreate subscribes to the
 * temperature and time-format publishers, and onDestroy undoes all three registrations. Each
 * change edits the last built RemoteViews and then calls notifyAppWidgetViewDataChanged, which
 * makes the host run onDataSetChanged and getViewAt again.
 */
package com.lorreto.climatelive.weatherforecast.widgets;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.reflect.TypeToken;
import com.lorreto.climatelive.weatherforecast.R;
import com.lorreto.climatelive.weatherforecast.database.Preference;
import com.lorreto.climatelive.weatherforecast.database.PreferenceHelper;
import com.lorreto.climatelive.weatherforecast.models.Location.Address;
import com.lorreto.climatelive.weatherforecast.utils.Utils;
import com.lorreto.climatelive.weatherforecast.weather.Const;
import com.lorreto.climatelive.weatherforecast.weather.observer.formattime.UpdateTime;
import com.lorreto.climatelive.weatherforecast.weather.observer.temp.UpdateTemperature;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ViewsFactory implements RemoteViewsService.RemoteViewsFactory, UpdateTime, UpdateTemperature {
    /**
     * Comes from WidgetService, which passes the application context.
     */
    private Context context;
    /**
     * Widget served by this factory, read from the intent; it is INVALID_APPWIDGET_ID when the
     * extra is absent. The update callbacks notify only this id.
     */
    private int appWidgetId;
    /**
     * Backs getCount; when enabled, the current-location address is at position zero and the saved
     * addresses follow.
     */
    private List<Address> listAddress = new ArrayList<>();
    /**
     * Last row built by getViewAt, which getLoadingView returns and the callbacks edit in place;
     * it stays null until the first getViewAt.
     */
    private RemoteViews remoteViews;

    /**
     * The system sends ACTION_TIME_TICK once a minute, and each one triggers a rewrite of the
     * clock text.
     */
    private BroadcastReceiver receiverClock = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setTimeClock();
        }
    };

    public ViewsFactory(Context context, Intent intent) {
        this.context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        getListAddressFromDatabase();
        // The receiver is registered on this same context, and onDestroy must unregister it there.
        context.registerReceiver(receiverClock, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    private void getListAddressFromDatabase() {
        // Clearing first keeps repeated calls from appending the same addresses again.
        listAddress.clear();
        // The anonymous TypeToken subclass captures the Address type, so PreferenceHelper can read
        // the stored object as an Address.
        Type type = new TypeToken<Address>() {
        }.getType();
        //Get current location
        Address address = PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, context);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            // Added only when the current-location flag is set, which puts it ahead of the saved
            // addresses.
            listAddress.add(address);
        }

        // Get list of added addresses
        if (Preference.getAndress(context) != null) {
            // Saved addresses are appended in the order getAndress returns them.
            listAddress.addAll(Preference.getAndress(context));
        }
    }

    public boolean isStatusTimeFormat() {
        // The setting is stored as a string, and parseBoolean is true only for "true" in any case,
        // so a missing value means false; true selects the 12-hour display.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", context));
    }

    private void updateWidget(){
        // Notifies every WidgetsProvider instance, not just appWidgetId.
        ComponentName thisWidget = new ComponentName(context, WidgetsProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.adapter_view_flipper);
    }


    @Override
    public RemoteViews getViewAt(int position) {
        // Builds a new row on each call and keeps it as remoteViews; position is never read, so
        // every row shows the same entity.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.item_view_widget);

        // Computed before the branch but displayed only in 12-hour mode.
        String typeTime = Utils.formatTimeHourWidgets(System.currentTimeMillis());
        // Weekday abbreviated, day unpadded, month in full, formatted in the default locale.
        String day = new SimpleDateFormat("EEE, d MMMM").format(Calendar.getInstance().getTime());

        // true shows the stored temperature as is, and false converts it with Utils.convertFtoC
        // first.
        boolean isTemperature = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
        // set time
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", context))) {
            // With hh the hour runs 01 to 12, so 14:05 shows as 02:05 and the suffix view is made
            // visible.
            remoteViews.setTextViewText(R.id.tv_date_time, new SimpleDateFormat("hh:mm").format(Calendar.getInstance().getTime()));
            remoteViews.setViewVisibility(R.id.tv_type_time_widget, View.VISIBLE);
            remoteViews.setTextViewText(R.id.tv_type_time_widget, typeTime);
        } else {
            // With H the hour runs 0 to 23 unpadded, so 09:05 shows as 9:05 and the suffix view is
            // hidden.
            remoteViews.setTextViewText(R.id.tv_date_time, new SimpleDateFormat("H:mm").format(Calendar.getInstance().getTime()));
            remoteViews.setViewVisibility(R.id.tv_type_time_widget, View.GONE);
        }

        remoteViews.setTextViewText(R.id.tv_day_widgets, day);
        // Without an entity, only the time and date are set and no click intent is attached.
        if (Const.weatherEntity != null) {
            // setOnClickFillInIntent works only if the collection view has a pending-intent
            // template, and these extras are merged into that template when the row is tapped.
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra("KEY_LOCATION_WIDGET", Const.weatherEntity.getAddressFormatted());
            fillInIntent.putExtra("KEY_HAS_WIDGET", true);
            remoteViews.setOnClickFillInIntent(R.id.ll_widgets, fillInIntent);
            remoteViews.setTextViewText(R.id.tv_address_widgets_2, Const.weatherEntity.getAddressFormatted());
            if (Const.weatherEntity.getCurrently() != null){
                remoteViews.setTextViewText(R.id.tv_summary_widget, Utils.getTextWeather(Const.weatherEntity.getCurrently().getSummary(),context));
                if (isTemperature) {
                    // Math.round turns 71.5 into 72, and the empty-string prefix makes it text.
                    remoteViews.setTextViewText(R.id.tv_temperature, "" + Math.round(Const.weatherEntity.getCurrently().getTemperature()));
                    remoteViews.setTextViewText(R.id.tv_type_temperature_widget, "O F");

                }else {
                    // Converted before rounding, so a converted 21.7 shows as 22.
                    remoteViews.setTextViewText(R.id.tv_temperature, "" + Math.round(Utils.convertFtoC(Const.weatherEntity.getCurrently().getTemperature())));
                    remoteViews.setTextViewText(R.id.tv_type_temperature_widget, "O C");
                }
                remoteViews.setImageViewResource(R.id.iv_background_widgets, Utils.getBackGroundWidgetsWeather(Const.weatherEntity.getCurrently().getIcon()));
                remoteViews.setImageViewResource(R.id.iv_weather_status_widgets, Utils.getIconWeatherMin(Const.weatherEntity.getCurrently().getIcon()));
            } else {
                // With no current data, placeholders are shown and the unit label keeps its value
                // from the layout.
                remoteViews.setTextViewText(R.id.tv_summary_widget,"--");
                remoteViews.setTextViewText(R.id.tv_temperature,"--");
                // An empty icon name is passed when no current icon exists.
                remoteViews.setImageViewResource(R.id.iv_background_widgets, Utils.getBackGroundWidgetsWeather(""));
                remoteViews.setImageViewResource(R.id.iv_weather_status_widgets, Utils.getIconWeatherMin(""));
            }
        }
        // Rebuilds listAddress from preferences after each row is made.
        getListAddressFromDatabase();

        return remoteViews;
    }


    @Override
    public void onCreate() {
        // Registering with the shared publishers in Const lets their notifications reach
        // updateTemperature and updateTimeFormat.
        Const.publisherTemPerature.registerObserver(this);
        Const.publisherTimeFormat.registerObserver(this);
    }

    @Override
    public void onDataSetChanged() {
        // Called by the host after notifyAppWidgetViewDataChanged, so reloading here keeps
        // getCount in step with the stored addresses.
        getListAddressFromDatabase();
    }

    @Override
    public void onDestroy() {
        // Removing from both publishers means they no longer call into this factory.
        Const.publisherTemPerature.removeObserver(this);
        Const.publisherTimeFormat.removeObserver(this);
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // and this catch swallows it.
        try {
            context.unregisterReceiver(receiverClock);
        }catch (Exception e) {
        }
    }

    @Override
    public int getCount() {
        // Zero when the current location is off and no saved addresses exist.
        return listAddress.size();
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returns null before the first getViewAt, and the host then uses its default loading
        // view.
        return remoteViews;
    }

    @Override
    public int getViewTypeCount() {
        // Every row inflates item_view_widget, so there is one type.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Positions are used as ids and declared stable.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void updateTemperature() {
        // Runs when the temperature publisher notifies. It rewrites the value and unit on the last
        // built row, using the same rounding as getViewAt, and does nothing unless a row and
        // current weather both exist.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        boolean isTemperature = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
        if (remoteViews != null && Const.weatherEntity != null && Const.weatherEntity.getCurrently() != null) {
            if (isTemperature) {
                remoteViews.setTextViewText(R.id.tv_temperature, "" + Math.round(Const.weatherEntity.getCurrently().getTemperature()));
                remoteViews.setTextViewText(R.id.tv_type_temperature_widget, "O F");
            }else {
                remoteViews.setTextViewText(R.id.tv_temperature, "" + Math.round(Utils.convertFtoC(Const.weatherEntity.getCurrently().getTemperature())));
                remoteViews.setTextViewText(R.id.tv_type_temperature_widget, "O C");
            }
            // Notifies only appWidgetId, and the host then calls onDataSetChanged and getViewAt,
            // which rebuild the rows from preferences.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.adapter_view_flipper);
        }
    }

    @Override
    public void updateTimeFormat() {
        // Runs when the time-format publisher notifies and applies the same clock formatting as
        // getViewAt.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        boolean isTimeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", context));
        if (remoteViews != null) {
            if (isTimeFormat) {
                String typeTime = Utils.formatTimeHourWidgets(System.currentTimeMillis());
                remoteViews.setTextViewText(R.id.tv_date_time, new SimpleDateFormat("hh:mm").format(Calendar.getInstance().getTime()));
                remoteViews.setViewVisibility(R.id.tv_type_time_widget, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_type_time_widget, typeTime);
            } else {
                remoteViews.setTextViewText(R.id.tv_date_time, new SimpleDateFormat("H:mm").format(Calendar.getInstance().getTime()));
                remoteViews.setViewVisibility(R.id.tv_type_time_widget, View.GONE);
            }
        }
        // Unlike setTimeClock, this notifies the host even when no row has been built yet.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.adapter_view_flipper);
    }

    private void setTimeClock() {
        // Called from the minute-tick receiver, it applies the same clock formatting as getViewAt.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        boolean isTimeFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", context));
        if (remoteViews != null) {
            if (isTimeFormat) {
                String typeTime = Utils.formatTimeHourWidgets(System.currentTimeMillis());
                remoteViews.setTextViewText(R.id.tv_date_time, new SimpleDateFormat("hh:mm").format(Calendar.getInstance().getTime()));
                remoteViews.setViewVisibility(R.id.tv_type_time_widget, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_type_time_widget, typeTime);
            } else {
                remoteViews.setTextViewText(R.id.tv_date_time, new SimpleDateFormat("H:mm").format(Calendar.getInstance().getTime()));
                remoteViews.setViewVisibility(R.id.tv_type_time_widget, View.GONE);
            }
            // The notify sits inside the null check, so a tick before the first getViewAt does
            // nothing.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.adapter_view_flipper);
        }
    }
}
