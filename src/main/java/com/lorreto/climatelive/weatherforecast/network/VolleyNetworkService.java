/*
 * Each call builds a StringRequest, tags it, optionally cancels queued requests with the same tag
 * and adds it to the shared queue from BaseApplication. Volley then calls one of the two listeners
 * on the main thread, and each passes the caller's TaskType back with the result.
 */
package com.lorreto.climatelive.weatherforecast.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorreto.climatelive.weatherforecast.R;

/**
 * GET requests through the app's Volley queue. The body goes to onSuccess; every failure goes to onError with
 * the HTTP status (or -1 when no answer came) and a message.
 */
public class VolleyNetworkService {

    public void getResponseFromRequestGet(String url, String tag, boolean cancelPrevious,
                                          final RequestCallback callback, final TaskType taskType) {
        RequestQueue queue = BaseApplication.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(taskType, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null networkResponse means no HTTP answer came back, as on a timeout or with
                // no connection, so the code is -1 and the message is the app's network string.
                if (error.networkResponse != null) {
                    callback.onError(taskType, error.networkResponse.statusCode, "HTTP " + error.networkResponse.statusCode);
                } else {
                    callback.onError(taskType, -1, BaseApplication.getInstance().getString(R.string.network));
                }
            }
        });
        request.setTag(tag);
        // cancelAll runs before add, so it hits only older requests with this tag; a cancelled
        // request calls neither listener, and the new one is left alone.
        if (cancelPrevious) {
            queue.cancelAll(tag);
        }
        queue.add(request);
    }
}
