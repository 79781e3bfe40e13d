/*
 * onStartCommand picks GPS, or else the network provider, and uses its last known location or
 * waits up to 30 seconds for one fix. findPlace then looks for a saved place matching the
 * coordinates and, when none is found, asks the reverse-geocoding service and keeps the first
 * result it returns. Every path ends in finish, which broadcasts whenever an address is stored,
 * including one saved on an earlier run, and then stops the service. The location callback, the
 * timeout and the Volley answers all run on the main thread, so none of them runs at the same time
 * as another.
 */
package com.lorreto.climatelive.weatherforecast.service;

import android.app.Service;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lorreto.climatelive.weatherforecast.database.PreferenceHelper;
import com.lorreto.climatelive.weatherforecast.models.CurrentLocation.CurrentLocation;
import com.lorreto.climatelive.weatherforecast.models.GeoPlace;
import com.lorreto.climatelive.weatherforecast.models.Location.Address;
import com.lorreto.climatelive.weatherforecast.models.Location.Geometry;
import com.lorreto.climatelive.weatherforecast.models.Location.Location;
import com.lorreto.climatelive.weatherforecast.network.NetworkServices;
import com.lorreto.climatelive.weatherforecast.network.RequestCallback;
import com.lorreto.climatelive.weatherforecast.network.TaskType;
import com.lorreto.climatelive.weatherforecast.network.VolleyNetworkService;
import com.lorreto.climatelive.weatherforecast.utils.PlaceUtils;
import com.lorreto.climatelive.weatherforecast.utils.Utils;

/**
 * Finds the device's place (location, then the cached or reverse-geocoded address), saves it as the
 * current-location address KEY_OBJECT_ADDRESS and tells HomeActivity through ACTION_LOCATION_SERVICE
 * whenever such an address is saved (found now or kept from before).
 */
public class LocationService extends Service implements RequestCallback {

    /**
     * A receiver catches this broadcast only if it filters on exactly this action string.
     */
    public static final String ACTION_LOCATION_SERVICE = "com.droidteam.weather.location.service";
    private static final String TAG = "LocationService";
    /**
     * 30 seconds in milliseconds: the wait for a fix before giving up.
     */
    private static final long LOCATION_TIMEOUT = 30 * 1000;
    private LocationManager locationManager;
    /**
     * Uses the main looper, the same thread that requestSingleUpdate delivers on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private double latitude;
    private double longitude;

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location location) {
            // The timeout is cancelled first so it cannot call finish after the lookup has
            // started.
            handler.removeCallbacks(timeout);
            locationManager.removeUpdates(this);
            findPlace(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // Dropping the pending request keeps a late fix from starting a lookup after the
            // service has stopped.
            locationManager.removeUpdates(locationListener);
            finish();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        String provider = null;
        // GPS wins when both providers are on.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        if (provider == null) {
            // With no provider enabled, finish still broadcasts if an address is already stored.
            finish();
        } else {
            // The last known fix is used whatever its age.
            android.location.Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                findPlace(location);
            } else {
                // The single update and the timeout are armed together; whichever comes first
                // cancels the other.
                locationManager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
                handler.postDelayed(timeout, LOCATION_TIMEOUT);
            }
        }
        return START_NOT_STICKY;
    }

    private void findPlace(android.location.Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // The coordinates go in as String.valueOf text, e.g. 48.8566 becomes "48.8566", the same
        // form onSuccess stores a new place with.
        GeoPlace geoPlace = PlaceUtils.getPlace(this, String.valueOf(latitude), String.valueOf(longitude));
        if (geoPlace != null) {
            saveAddress(geoPlace.full_address_name);
            finish();
        } else {
            new VolleyNetworkService().getResponseFromRequestGet(NetworkServices.reverseGeocoding(latitude, longitude),
                    TAG, false, this, TaskType.ADDRESS_FROM_LOCATION);
        }
    }

    private void saveAddress(String formattedAddress) {
        Address address = new Address();
        address.setFormatted_address(formattedAddress);
        // The saved point is the device fix taken in findPlace, not the point the geocoder
        // returns.
        address.setGeometry(new Geometry(new Location(latitude, longitude)));
        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", this);
    }

    private void finish() {
        // The check is whether any address is stored, so a run that found nothing new can still
        // broadcast the address from an earlier run.
        if (PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, this) != null) {
            sendBroadcast(new Intent(ACTION_LOCATION_SERVICE));
        }
        stopSelf();
    }

    @Override
    public void onSuccess(TaskType taskType, String response) {
        if (taskType.equals(TaskType.ADDRESS_FROM_LOCATION)) {
            CurrentLocation currentLocation = Utils.parseJson(response);
            if (currentLocation != null && currentLocation.getResults() != null
                    && !currentLocation.getResults().isEmpty()) {
                GeoPlace geoPlace = new GeoPlace();
                // Only the first result is kept.
                geoPlace.full_address_name = currentLocation.getResults().get(0).getFormatted_address();
                geoPlace.latitude = String.valueOf(latitude);
                geoPlace.longitude = String.valueOf(longitude);
                PlaceUtils.savePlace(this, geoPlace);
                saveAddress(geoPlace.full_address_name);
            }
        }
        finish();
    }

    @Override
    public void onError(TaskType taskType, int errorCode, String message) {
        finish();
    }

    @Override
    public void onFailure(TaskType taskType, int responseCode, String response) {
        finish();
    }

    @Override
    public void onProgress(TaskType taskType, long transferedBytes, int totalSize) {
    }
}
