/*
 * Base fragment that screens can extend. In onCreate it builds a back-press helper and registers
 * itself with three shared publishers for temperature, distance and time format; in onDestroy it
 * unregisters from them. It supplies empty network-callback and unit-update hooks for subclasses
 * to override. It reads unit flags from preferences through an activity-level context and hands
 * back presses to the helper.
 */
package com.lorreto.climatelive.weatherforecast.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorreto.climatelive.weatherforecast.HomeActivity;
import com.lorreto.climatelive.weatherforecast.activities.BaseActivity;
import com.lorreto.climatelive.weatherforecast.database.PreferenceHelper;
import com.lorreto.climatelive.weatherforecast.network.RequestCallback;
import com.lorreto.climatelive.weatherforecast.network.TaskType;
import com.lorreto.climatelive.weatherforecast.weather.BackPressListener;
import com.lorreto.climatelive.weatherforecast.weather.Const;
import com.lorreto.climatelive.weatherforecast.weather.OnBackPressListener;
import com.lorreto.climatelive.weatherforecast.weather.observer.distance.UpdateDistance;
import com.lorreto.climatelive.weatherforecast.weather.observer.formattime.UpdateTime;
import com.lorreto.climatelive.weatherforecast.weather.observer.temp.UpdateTemperature;

public class BaseFragment extends Fragment implements Response.ErrorListener, RequestCallback,
        OnBackPressListener, UpdateDistance, UpdateTime, UpdateTemperature {
    /**
     * Assigned once, when the fragment object is constructed, from HomeActivity's static accessor
     * rather than from the activity passed to onAttach.
     */
    public HomeActivity mainActivity = HomeActivity.getIntances();
    private BackPressListener backPressListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backPressListener = new BackPressListener(this);
        // Paired with the three removals in onDestroy, so this fragment is registered only between
        // onCreate and onDestroy.
        Const.publisherTemPerature.registerObserver(this);
        Const.publisherDistance.registerObserver(this);
        Const.publisherTimeFormat.registerObserver(this);
    }

    @Override
    public void onDestroy() {
        // Observers are removed before super.onDestroy so the fragment leaves the publishers
        // before its own teardown runs.
        Const.publisherTemPerature.removeObserver(this);
        Const.publisherDistance.removeObserver(this);
        Const.publisherTimeFormat.removeObserver(this);
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        // Returns BaseActivity's static instance instead of the host activity; the three
        // preference reads below use this context.
        return BaseActivity.getInstances();
    }

    @Override
    public void onSuccess(TaskType TAG, String respones) {

    }

    @Override
    public void onProgress(TaskType TAG, long transferedBytes, int totalSize) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onFailure(TaskType TAG, int code, String msg) {

    }

    @Override
    public void onError(TaskType TAG, int code, String msg) {

    }

    @Override
    public void updateTemperature() {

    }

    @Override
    public void updateDistance() {

    }
    @Override
    public void updateTimeFormat() {

    }

    public boolean isStatusTimeFormat() {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a null, missing
        // or other stored string yields false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TIME_FORMAT", getContext()));
    }

    public boolean isStatusTemperature() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", getContext()));
    }

    public boolean isStatusDistance() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DISTANCE", getContext()));
    }

    @Override
    public boolean onBackPressed() {
        // Relies on the helper built in onCreate, so calling this before onCreate would throw a
        // NullPointerException.
        return backPressListener.onBackPressed();
    }

    public void showToast(String message) {
        // Prefixing "" turns a null message into the text "null" instead of passing null to
        // makeText.
        Toast.makeText(HomeActivity.getIntances(), "" + message, Toast.LENGTH_LONG).show();
    }
}
