/*
 * Keeps a reference to the list activity so cache service broadcasts can be handled against it.
 * onReceive reads neither the intent nor the activity, so these broadcasts change no state.
 */
package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache status broadcasts; they are currently ignored.
 */
public class Radio47877$AudioCacheServiceReceiver extends BroadcastReceiver {

	final Radio47877 activity;

	public Radio47877$AudioCacheServiceReceiver(Radio47877 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
