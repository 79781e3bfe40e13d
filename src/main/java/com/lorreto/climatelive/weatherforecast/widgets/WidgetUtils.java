/*
 * Intent action strings for widget broadcasts; WIDGET_ACTION_UPDATE is public and the other four
 * are visible only inside the widgets package.
 */
package com.lorreto.climatelive.weatherforecast.widgets;

public class WidgetUtils {
    public static final String WIDGET_ACTION_UPDATE = "tohsoft.com.widgetsexample.intent.action.ACTION_UPDATE";
    static final String WIDGET_REFRESH_ACTION = "tohsoft.com.widgetsexample.intent.action.ACTION_REFRESH";
    static final String WIDGET_UPDATE_ACTION_NEXT = "tohsoft.com.widgetsexample.intent.action.ACTION_NEXT";
    static final String WIDGET_UPDATE_ACTION_PREVIEW = "tohsoft.com.widgetsexample.intent.action.ACTION_PREVIEW";
    static final String WIDGET_ACTION_HOME = "tohsoft.com.widgetsexample.intent.action.WIDGET_ACTION_HOME";
}
