package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio47884$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio47884 activity;
	
	/**
	 * Construct a new receiver for ringtone service broadcasts.
	 *
	 * @param instance the parent {@link Radio47884} activity.
	 */
	public Radio47884$SetRingtoneReceiver(Radio47884 instance) {
		this.activity = instance;
	}
	
	/**
	 * SetRingtoneService reports its result here after setAsSound starts it. Neither success nor
	 * error changes the activity.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		final String action = intent.getAction();
		if ("com.mivorio.dev315366.app310068.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do
		} else if ("com.mivorio.dev315366.app310068.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do
		}
	}
}
