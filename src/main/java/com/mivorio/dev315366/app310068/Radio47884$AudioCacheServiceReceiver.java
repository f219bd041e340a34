/*
 * Broadcast receiver whose onReceive does nothing with any intent it is given.
 */
package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio47884$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio47884 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
