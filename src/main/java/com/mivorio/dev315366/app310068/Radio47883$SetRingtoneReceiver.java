/*
 * Registered by Radio47883.onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts
 * and unregistered in onStop. onReceive reads the action but changes no state for either.
 */
package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio47883$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio47883 activity;

    public Radio47883$SetRingtoneReceiver(Radio47883 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!"com.mivorio.dev315366.app310068.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app310068.SetRingtoneService.ERROR".equals(action);
        }

    }
}
