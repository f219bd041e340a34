/*
 * Gets the outcome actions of SetRingtoneService, success and error, which onStart registers it
 * for. Neither branch acts, and the activity reference it holds is never used.
 */
package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio47877$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio47877 activity;

	public Radio47877$SetRingtoneReceiver(Radio47877 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app310068.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev315366.app310068.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
