/*
 * Registers the receiver in onCreate and unregisters it in onDestroy, so it is registered exactly
 * as long as the service exists. Screen on and off broadcasts reach only receivers registered at
 * runtime, which is why a service holds this one. START_STICKY asks the system to recreate the
 * service after killing it, and that recreation runs onCreate and registers the receiver again.
 */
package com.lorreto.climatelive.weatherforecast.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps a ReceiverLockScreen registered for screen on/off while the lock screen is turned on.
 */
public class ServiceLockScreen extends Service {

    private ReceiverLockScreen receiverLockScreen;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        receiverLockScreen = new ReceiverLockScreen();
        registerReceiver(receiverLockScreen, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy ends the registration made in onCreate, so the
        // receiver does not outlive the service.
        unregisterReceiver(receiverLockScreen);
        super.onDestroy();
    }
}
