/*
 * Base activity that records the most recently created or resumed instance in a static field and
 * gives empty network and Volley callbacks for subclasses to override. It routes the hardware back
 * key through a guarded back() that finishes the activity once until onStop clears the guard.
 */
package com.lorreto.climatelive.weatherforecast.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorreto.climatelive.weatherforecast.network.RequestCallback;
import com.lorreto.climatelive.weatherforecast.network.TaskType;

public class BaseActivity extends AppCompatActivity implements Response.ErrorListener, RequestCallback {
    /**
     * Holds the last activity whose onCreate or onResume ran; getInstances returns it.
     */
    private static BaseActivity instances;
    /**
     * Set when back() starts finishing and cleared in onStop, so back presses before the stop call
     * finish() only once.
     */
    private boolean transitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        instances = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        instances = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        transitting = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Subclasses change back-key behaviour by overriding back() rather than this method.
        back();
    }

    @Override
    public void onFailure(TaskType TAG, int responseCode, String response) {

    }

    @Override
    public void onError(TaskType TAG, int errorCode, String message) {

    }

    @Override
    public void onProgress(TaskType TAG, long transferedBytes, int totalSize) {

    }

    @Override
    public void onSuccess(TaskType TAG, String response) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    public Context getContext(){
        return this;
    }
    public static BaseActivity getInstances() {
        return instances;
    }
    /**
     * The synchronized flag check makes two racing calls finish the activity once.
     */
    protected synchronized void back() {
        if (!transitting) {
            transitting = true;
            super.finish();
        }
    }
}
