/*
 * Decides on each broadcast whether the lock-screen service should run. It restarts the service on
 * screen-on or boot when the network is up, no call is active and KEY_LOCK_SCREEN is set. In every
 * other case it stops the service.
 */
package com.lorreto.climatelive.weatherforecast.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.utility.DebugLog;
import com.lorreto.climatelive.weatherforecast.database.PreferenceHelper;
import com.lorreto.climatelive.weatherforecast.utils.Utils;

public class ReceiverLockScreen extends BroadcastReceiver {

    /**
     * Set from the call state read in onReceive. Idle clears both flags, off-hook marks dialing,
     * and ringing sets wasRinging without changing wasDialing.
     */
    public volatile  boolean wasDialing = false;
    public volatile  boolean wasRinging = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = phone.getCallState();
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                DebugLog.loge("CALL_STATE_IDLE");
                wasRinging = false;
                wasDialing = false;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                DebugLog.loge("CALL_STATE_OFFHOOK");
                wasDialing = true;
                wasRinging = false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                DebugLog.loge("CALL_STATE_RINGING");
                wasRinging = true;
                break;
        }

        // Any other action, a lost network, a call in progress or the setting being off stops the
        // service instead.
        if (Utils.isNetworkConnected(context) && (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_BOOT_COMPLETED)) && !wasDialing && !wasRinging && PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
            try {
                Intent intentMusicLock = new Intent(context, LockScreen.class);
                // Stopping before starting lets the next start create a fresh instance, which
                // rebuilds the panel and fetches again.
                context.stopService(intentMusicLock);
                intentMusicLock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startService(intentMusicLock);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        } else {
            Utils.stopLockScreenService(context);
        }
    }

}
