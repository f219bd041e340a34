package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the ringtone service's success and error broadcasts; neither result
 * changes the activity or shows anything.
 */
public class Radio47878$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Reference to the activity using the service
	 */
	final Radio47878 activity;

	/**
	 * Creates a new instance
	 */
	public Radio47878$SetRingtoneReceiver(Radio47878 owner) {
		this.activity = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app310068.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// No feedback is shown
		} else if ("com.mivorio.dev315366.app310068.SetRingtoneService.ERROR".equals(action)) {
			// No feedback is shown
		}
	}
}
