/*
 * Drives a home-screen widget that shows weather for one saved location at a time and lets the
 * user step between locations or refresh the current one. onUpdate builds each widget's layout,
 * and onReceive turns button broadcasts into next, previous, refresh or update actions. Each
 * action reloads the address list from preferences and then calls request, which asks
 * GetWeatherDataHelper for data for the chosen location. The result arrives through the
 * RequestCallback and ErrorListener methods, which write it into the shared Const.weatherEntity
 * and tell the flipper's adapter to reload. The shared static Const.positionLocation holds the
 * index of the shown location, and every path that moves it stays within the address list.
 */
package com.lorreto.climatelive.weatherforecast.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.utility.UtilsLib;
import com.lorreto.climatelive.weatherforecast.R;
import com.lorreto.climatelive.weatherforecast.activities.SettingActivity;
import com.lorreto.climatelive.weatherforecast.database.Preference;
import com.lorreto.climatelive.weatherforecast.database.PreferenceHelper;
import com.lorreto.climatelive.weatherforecast.models.Location.Address;
import com.lorreto.climatelive.weatherforecast.models.Weather.WeatherEntity;
import com.lorreto.climatelive.weatherforecast.network.GetWeatherDataHelper;
import com.lorreto.climatelive.weatherforecast.network.RequestCallback;
import com.lorreto.climatelive.weatherforecast.network.TaskType;
import com.lorreto.climatelive.weatherforecast.utils.Utils;
import com.lorreto.climatelive.weatherforecast.weather.Const;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts both as the widget's broadcast receiver and as the callback for its own weather requests,
 * so the result handlers reuse fields set earlier in the same instance.
 */
public class WidgetsProvider extends AppWidgetProvider implements Response.ErrorListener, RequestCallback {

    /**
     * Holds the ids passed to the latest onUpdate; the broadcast handlers instead look up all ids
     * of this provider.
     */
    int[] appWidgetIds;
    /**
     * Holds the layout being built; onReceive creates it before calling updateWidgets, which
     * relies on it.
     */
    private RemoteViews widget;
    /**
     * Is rebuilt by getListAddressFromApp before each use. The current-location entry, when
     * enabled, sits at index 0.
     */
    private List<Address> listAddress = new ArrayList<Address>();
    private Address mAddress;
    /**
     * Keeps the display name of the last requested address so the callbacks can copy it into
     * Const.weatherEntity.
     */
    private String addressFormatted;
    /**
     * Is set only in onReceive and is read by the callbacks when a response or error arrives.
     */
    private Context context;
    /**
     * Is set only in onUpdate; while it is true, offline and error results leave the widget as it
     * is.
     */
    private boolean isCreateWidget;

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        this.appWidgetIds = appWidgetIds;
        isCreateWidget = true;
        for (int i = 0; i < appWidgetIds.length; i++) {

            getListAddressFromApp(context);

            Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Puts the intent's own URI into its data so that each widget id yields a distinct
            // intent, because Intent equality ignores extras.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            widget = new RemoteViews(context.getPackageName(), R.layout.widget_viewpager);
            // set adapter
            widget.setRemoteAdapter(R.id.adapter_view_flipper, intent);
            // Register onClickListener
            PendingIntent pendingIntentNext = getPendingSelfIntent(context, WidgetUtils.WIDGET_UPDATE_ACTION_NEXT);
            PendingIntent pendingIntentPrevious = getPendingSelfIntent(context, WidgetUtils.WIDGET_UPDATE_ACTION_PREVIEW);
            PendingIntent pendingIntentRefresh = getPendingSelfIntent(context, WidgetUtils.WIDGET_REFRESH_ACTION);

            widget.setOnClickPendingIntent(R.id.iv_right, pendingIntentNext);
            widget.setOnClickPendingIntent(R.id.iv_left, pendingIntentPrevious);
            widget.setOnClickPendingIntent(R.id.iv_refresh, pendingIntentRefresh);


            Intent startActivityIntent = new Intent(context, SettingActivity.class);
            startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The widget id serves as the request code, which keeps the item-click templates of
            // different widgets apart.
            PendingIntent startActivityPendingIntent = PendingIntent.getActivity(context, appWidgetIds[i], startActivityIntent, 0);
            widget.setPendingIntentTemplate(R.id.adapter_view_flipper, startActivityPendingIntent);
            // With no address only the "no location" panel with date and time is shown. With one
            // or more, the first location is requested and the weather panel is shown.
            int sizeListAddress = listAddress.size();
            if (sizeListAddress > 0) {
                Const.positionLocation = 0;
                request(context, Const.positionLocation);
                widget.setViewVisibility(R.id.rl_widgets, View.VISIBLE);
                widget.setViewVisibility(R.id.rl_no_location_widget, View.GONE);
            } else {
                widget.setViewVisibility(R.id.rl_widgets, View.GONE);
                widget.setViewVisibility(R.id.rl_no_location_widget, View.VISIBLE);
                String currentTime = new SimpleDateFormat("H:mm").format(Calendar.getInstance().getTime());
                String currentDate = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
                widget.setTextViewText(R.id.tv_day_widgets_no_location, currentDate);
                widget.setTextViewText(R.id.tv_date_time_widgets_no_location, currentTime);
            }
            // The arrows appear only when there are at least two locations to step between.
            if (sizeListAddress > 1) {
                widget.setViewVisibility(R.id.iv_left, View.VISIBLE);
                widget.setViewVisibility(R.id.iv_right, View.VISIBLE);
            } else {
                widget.setViewVisibility(R.id.iv_left, View.GONE);
                widget.setViewVisibility(R.id.iv_right, View.GONE);
            }
            widget.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
            widget.setImageViewResource(R.id.iv_refresh, R.drawable.ic_refresh);
            appWidgetManager.updateAppWidget(appWidgetIds[i], widget);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private PendingIntent getPendingSelfIntent(Context context, String action) {
        // Each action gives a distinct intent even though every request code is 0, so Next,
        // Previous and Refresh keep separate PendingIntents.
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0 /* no requestCode */, intent, 0 /* no flags */);
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        // Runs first so that standard widget broadcasts reach onUpdate and the other lifecycle
        // methods. Custom actions then fall through to the checks below.
        super.onReceive(context, intent);
        this.context = context;

        getListAddressFromApp(context);

        widget = new RemoteViews(context.getPackageName(), R.layout.widget_viewpager);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // check if the user clicked on "Next" button"
        if (intent.getAction().equals(WidgetUtils.WIDGET_UPDATE_ACTION_NEXT)) {
            // The empty check matters because request indexes into listAddress and would fail on
            // an empty list.
            if (listAddress.size() > 0)
                pushWidgetNext(context, widget);
        }

        if (intent.getAction().equals(WidgetUtils.WIDGET_UPDATE_ACTION_PREVIEW)) {
            if (listAddress.size() > 0)
                pushWidgetPrevious(context, widget);
        }
        if (intent.getAction().equals(WidgetUtils.WIDGET_REFRESH_ACTION)) {
            // Shows the animated refresh icon on every instance. onSuccess and
            // upDateWidgetNetworkDisConnected set the static icon back.
            widget.setImageViewResource(R.id.iv_refresh, R.drawable.ic_animation_refresh);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetsProvider.class)), widget);
            refreshLocationWidget(context);
        }
        // Update the widget
        if (intent.getAction().equals(WidgetUtils.WIDGET_ACTION_UPDATE)) {
            updateWidgets(context);
        }
    }


    /**
     * Builds the list from preferences: the stored current-location address first, only when the
     * KEY_CURRENT_LOCATION flag is set, then the saved addresses. The stored address may be null;
     * request skips a null entry.
     */
    private void getListAddressFromApp(Context context) {
        listAddress.clear();
        Address address = PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
        }.getType(), context);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            listAddress.add(address);
        }
        if (Preference.getAndress(context) != null) {
            listAddress.addAll(Preference.getAndress(context));
        }

    }


    /**
     * Boolean.parseBoolean is true only for "true" in any case, so a missing or other value
     * selects the 24-hour format.
     */
    public boolean isStatusTimeFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", context));
    }
    /**
     * Update the widget
     */
    private void updateWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, WidgetsProvider.class);
        // Using the RemoteViewsFactory
        Intent intent = new Intent(context, WidgetService.class);
        widget.setRemoteAdapter(R.id.adapter_view_flipper, intent);
        if (listAddress.size() > 0) {
            // Index 0 is requested, and request also resets Const.positionLocation to 0.
            request(context, 0);
            widget.setViewVisibility(R.id.rl_widgets, View.VISIBLE);
            widget.setViewVisibility(R.id.rl_no_location_widget, View.GONE);
        } else {
            widget.setViewVisibility(R.id.rl_widgets, View.GONE);
            widget.setViewVisibility(R.id.rl_no_location_widget, View.VISIBLE);
            // Unlike onUpdate, this path follows the user's time setting: "HH:mm" by default,
            // "hh:mm a" for 12-hour.
            String time = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
            if (isStatusTimeFormat(context)) {
                time = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a");
            }
            String currentDate = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
            widget.setTextViewText(R.id.tv_day_widgets_no_location, currentDate);
            widget.setTextViewText(R.id.tv_date_time_widgets_no_location, time);
        }

        if (listAddress.size() > 1) {
            widget.setViewVisibility(R.id.iv_left, View.VISIBLE);
            widget.setViewVisibility(R.id.iv_right, View.VISIBLE);
        } else {
            widget.setViewVisibility(R.id.iv_left, View.GONE);
            widget.setViewVisibility(R.id.iv_right, View.GONE);
        }
        // The partial update touches only the views set here and applies them to every instance of
        // this provider.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), widget);


    }


    /**
     * Switch the viewFlipper to the next location
     */
    public void pushWidgetNext(Context context, RemoteViews widgetView) {
        ComponentName myWidget = new ComponentName(context, WidgetsProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);

        int noOfAddress = listAddress.size();
        // Steps forward and wraps around. With 3 addresses, position 2 goes to 0, and 0 goes to 1.
        if (Const.positionLocation < noOfAddress - 1) {
            Const.positionLocation++;
        } else {
            Const.positionLocation = 0;
        }
        request(context, Const.positionLocation);
        widgetView.showNext(R.id.adapter_view_flipper);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(myWidget), widgetView);

    }

    public void pushWidgetPrevious(Context context, RemoteViews widget) {
        ComponentName myWidget = new ComponentName(context, WidgetsProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Steps back and wraps around. With 3 addresses, position 0 goes to 2. A position left out
        // of range after the list shrank, such as 5, also resets to the last index, 2.
        if (Const.positionLocation > 0 && Const.positionLocation < listAddress.size()) {
            Const.positionLocation--;
        } else {
            Const.positionLocation = listAddress.size() - 1;
        }
        request(context, Const.positionLocation);
        widget.showPrevious(R.id.adapter_view_flipper);
        manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(myWidget), widget);
    }

    private void refreshLocationWidget(Context context) {
        // Guards against an index left over from a longer list, which would otherwise fail inside
        // request.
        if (Const.positionLocation < listAddress.size())
            request(context, Const.positionLocation);
    }


    private void request(final Context context, int position) {
        // Reloads the list so the index refers to the current preferences, not a list read
        // earlier.
        getListAddressFromApp(context);
        Const.positionLocation = position;
        mAddress = listAddress.get(position);

        // An address without coordinates is skipped silently, so no request is made and the
        // refresh icon keeps its current state.
        if (mAddress != null && mAddress.getGeometry() != null && mAddress.getGeometry().getLocation() != null) {
            addressFormatted = mAddress.getFormatted_address();
            double sLongitude = mAddress.getGeometry().getLocation().getLng();
            double sLatitude = mAddress.getGeometry().getLocation().getLat();


            if (Utils.isNetworkConnected(context)) {
                long lastUpdated = 0;
                // The cached update time is passed only when the cached entity is for the same
                // place. Its stored coordinate strings are compared with String.valueOf of the new
                // ones. Any other case passes 0.
                if (Const.weatherEntity != null && Const.weatherEntity.getLongitude().equals(String.valueOf(sLongitude))
                        && Const.weatherEntity.getLatitude().equals(String.valueOf(sLatitude))) {
                    lastUpdated = Const.weatherEntity.getUpdatedTime();
                }
                new GetWeatherDataHelper(TaskType.WIDGET_WEATHER, this).getWeatherDataOutsideApplication(sLatitude, sLongitude, lastUpdated);
            } else {
                Toast.makeText(context, context.getString(R.string.network), Toast.LENGTH_LONG).show();
                // During onUpdate the offline state is not pushed to the widget. The toast is
                // still shown.
                if (!isCreateWidget) {
                    upDateWidgetNetworkDisConnected(context);
                }

            }
        }
    }

    private void upDateWidgetNetworkDisConnected(Context context) {

        // Keeps the address name but clears the current conditions on the shared entity. The
        // reload then shows the location without weather.
        if (Const.weatherEntity == null)
            Const.weatherEntity = new WeatherEntity();
        Const.weatherEntity.setAddressFormatted(addressFormatted);
        Const.weatherEntity.setCurrently(null);

        widget = new RemoteViews(context.getPackageName(), R.layout.widget_viewpager);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int wid[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetsProvider.class));
        // notifyAppWidgetViewDataChanged makes the flipper's adapter reload its items; the partial
        // update then restores the static refresh icon.
        appWidgetManager.notifyAppWidgetViewDataChanged(wid, R.id.adapter_view_flipper);
        widget.setImageViewResource(R.id.iv_refresh, R.drawable.ic_refresh);
        appWidgetManager.partiallyUpdateAppWidget(wid, widget);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A transport error is handled like the offline case, apart from the creation path.
        if (!isCreateWidget) {
            upDateWidgetNetworkDisConnected(context);
        }
    }

    @Override
    public void onSuccess(TaskType TAG, String response) {
        if (TAG.equals(TaskType.WIDGET_WEATHER)) {

            widget = new RemoteViews(context.getPackageName(), R.layout.widget_viewpager);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int wid[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetsProvider.class));
            // When parsing yields null, the cached entity is left unchanged, but the adapter is
            // still told to reload and the icon is reset.
            WeatherEntity tmpWeatherObj = Utils.parseJsonData(response);
            if (tmpWeatherObj != null) {
                if (Const.weatherEntity == null)
                    Const.weatherEntity = new WeatherEntity();
                // The update time stored here is what request later sends as lastUpdated for the
                // same coordinates.
                Const.weatherEntity.setUpdatedTime(System.currentTimeMillis());
                Const.weatherEntity.setAddressFormatted(addressFormatted);
                Const.weatherEntity.setCurrently(tmpWeatherObj.getCurrently());
            }
            appWidgetManager.notifyAppWidgetViewDataChanged(wid, R.id.adapter_view_flipper);
            widget.setImageViewResource(R.id.iv_refresh, R.drawable.ic_refresh);
            appWidgetManager.partiallyUpdateAppWidget(wid, widget);
        }
    }

    @Override
    public void onProgress(TaskType TAG, long transferedBytes, int totalSize) {

    }

    @Override
    public void onFailure(TaskType TAG, int errorCode, String errorMessage) {
        // A failed widget request is handled like lost network, except while the widget is being
        // created.
        if (TAG.equals(TaskType.WIDGET_WEATHER)) {
            if (!isCreateWidget) {
                upDateWidgetNetworkDisConnected(context);
            }
        }
    }

    @Override
    public void onError(TaskType TAG, int code, String msg) {
        // Same handling as onFailure for a widget weather request.
        if (TAG.equals(TaskType.WIDGET_WEATHER)) {
            if (!isCreateWidget) {
                upDateWidgetNetworkDisConnected(context);

            }
        }
    }
}
