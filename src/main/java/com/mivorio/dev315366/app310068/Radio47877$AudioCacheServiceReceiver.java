package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache status broadcasts; they are currently ignored.
 */
public class Radio47877$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio47877 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
