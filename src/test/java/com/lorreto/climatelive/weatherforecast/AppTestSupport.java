package com.lorreto.climatelive.weatherforecast;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lorreto.climatelive.weatherforecast.fragments.HomeFragment;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub web services once on a free port of 127.0.0.1, points the app at them,
 * and lets a test wait for the app's network answers on the main looper.
 */
public final class AppTestSupport {
    private static HttpServer server;

    private AppTestSupport() {
    }

    public static synchronized void startServices() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("climatelive.forecast.url", url);
            System.setProperty("climatelive.geocode.url", url);
            System.setProperty("climatelive.iplocation.url", url);
        }
    }

    /** The view of the home page on show. */
    public static View currentPage(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment && fragment.getUserVisibleHint() && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** The text of a TextView found under the view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, its clock going on, until the condition holds, for ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }
}
