package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes AudioCacheService's broadcasts: each change in the cache runs the sync task, which redraws
 * the list when it changed something.
 */
public class Radio47880$AudioCacheServiceReceiver extends BroadcastReceiver {

	final Radio47880 activity;

	public Radio47880$AudioCacheServiceReceiver(Radio47880 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.cacheSyncTask = new Radio47880PlaylistCacheSyncTask();
		activity.cacheSyncTask.radio = activity;
		activity.cacheSyncTask.execute();
	}
}
