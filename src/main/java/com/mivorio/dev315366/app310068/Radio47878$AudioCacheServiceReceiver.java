package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver holding a Radio47878 in its activity field.
 */
public class Radio47878$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Reference to the activity using the service
	 */
	Radio47878 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio47878 myActivity = this.activity;
	}
}
