package com.mivorio.dev315366.app310068;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio47881CacheServiceConnection implements ServiceConnection
{
	final Radio47881 radio;
	
	Radio47881CacheServiceConnection(Radio47881 radio)
	{
		this.radio = radio;
	}
	
	public void onServiceConnected(ComponentName className, IBinder service)
	{
		// Passes the screen-specific name "Radio47881_cache.dat" to loadCache.
		radio.audioCacheService = (AudioCacheService)((LocalBinder)service).getOwner();
		radio.audioCacheBound = true;
		radio.audioCacheService.loadCache("Radio47881_cache.dat");
	}

	/**
	 * Only audioCacheBound is cleared; audioCacheService is not set to null.
	 */
	public void onServiceDisconnected(ComponentName className)
	{
		radio.audioCacheBound = false;
		radio.audioCacheStore = null;
	}
}
