/*
 * Closes the lock-screen panel when a call is ringing or in progress. The call state is read from
 * the telephony service when a broadcast arrives, not from the intent. An idle state is only
 * logged.
 */
package com.lorreto.climatelive.weatherforecast.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.utility.DebugLog;
import com.lorreto.climatelive.weatherforecast.utils.Utils;

public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.loge("PhoneStateReceiver");
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getCallState reports the device's state at this moment, so the decision follows the
        // current call whatever broadcast triggered it.
        int state = phone.getCallState();
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                DebugLog.loge("CALL_STATE_IDLE");

                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                DebugLog.loge("CALL_STATE_OFFHOOK");
                Utils.stopLockScreenService(context);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                DebugLog.loge("CALL_STATE_RINGING");
                Utils.stopLockScreenService(context);
                break;
        }
    }

}
