package com.mivorio.dev315366.app310068;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio47880CacheServiceConnection implements ServiceConnection
{
	final Radio47880 radio;
	
	Radio47880CacheServiceConnection(Radio47880 radio)
	{
		this.radio = radio;
	}
	
	public void onServiceConnected(ComponentName className, IBinder service)
	{
		// Passes the screen-specific name "Radio47880_cache.dat" to loadCache.
		radio.audioCacheService = (AudioCacheService)((LocalBinder)service).getOwner();
		radio.cacheServiceBound = true;
		radio.audioCacheService.loadCache("Radio47880_cache.dat");
	}

	/**
	 * Clears cacheServiceBound and audioCacheStore; audioCacheService is not set to null.
	 */
	public void onServiceDisconnected(ComponentName className)
	{
		radio.cacheServiceBound = false;
		radio.audioCacheStore = null;
	}
}
