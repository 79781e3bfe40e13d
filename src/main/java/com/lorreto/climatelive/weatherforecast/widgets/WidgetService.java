/*
 * Gives each widget collection request its own ViewsFactory, built from the application context
 * and the request intent that carries the widget id.
 */
package com.lorreto.climatelive.weatherforecast.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ViewsFactory(getApplicationContext(), intent);
    }
}
