package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the activity in onStart for the cache's LOADED broadcast; each load starts the
 * screen's Radio47878CacheSyncTask again.
 */
public class Radio47878$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Reference to the activity using the service
	 */
	Radio47878 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio47878 myActivity = this.activity;
		// The cache map is loaded: bring the rows' cache states in line with it
		if (myActivity.cacheSyncTask != null) {
			myActivity.cacheSyncTask.cancel(true);
		}
		myActivity.cacheSyncTask = new Radio47878CacheSyncTask();
		myActivity.cacheSyncTask.activity = myActivity;
		myActivity.cacheSyncTask.execute();
	}
}
