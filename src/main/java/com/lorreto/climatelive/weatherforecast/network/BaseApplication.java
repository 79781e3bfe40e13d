/*
 * Sets the static instance in onCreate, so getInstance returns null until the Application has been
 * created. VolleyNetworkService gets its queue, and NetworkServices its context, through that
 * instance. The request queue is built on first use inside a synchronized method, so two threads
 * can't create two queues. activityVisible is a static flag that only activityResumed and
 * activityPaused change.
 */
package com.lorreto.climatelive.weatherforecast.network;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** The app's Application: holds the Volley request queue and whether an activity of the app is on screen. */
public class BaseApplication extends Application {

    private static BaseApplication instance;
    private static boolean activityVisible;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built with the application context, so the queue is tied to the app and not to any
            // activity.
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
