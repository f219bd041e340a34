/*
 * Receives the audio cache service's broadcasts while Radio47883 keeps it registered between
 * onStart and onStop, and does nothing with them.
 */
package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for cache broadcasts; it changes nothing.
 */
public class Radio47883$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio47883 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
