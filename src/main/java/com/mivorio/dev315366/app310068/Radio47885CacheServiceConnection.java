/*
 * Mirrors the cache service's connection state into Radio47885. A connect stores the service and
 * sets cacheServiceBound before loading the cache. A disconnect clears cacheServiceBound and
 * audioCacheStore.
 */
package com.mivorio.dev315366.app310068;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio cache service and passes loadCache a data file name specific to Radio47885.
 */
final class Radio47885CacheServiceConnection implements ServiceConnection {

    final Radio47885 radio;
    
    Radio47885CacheServiceConnection(Radio47885 ptr) {
        radio = ptr;
    }
    
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        LocalBinder binder = (LocalBinder) iBinder;
        radio.audioCacheService = (AudioCacheService)binder.getOwner();
        radio.cacheServiceBound = true;
        
        radio.audioCacheService.loadCache("Radio47885_cache.dat");
    }
    
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // audioCacheService is not cleared, so it still refers to the disconnected service.
        radio.cacheServiceBound = false;
        radio.audioCacheStore = null;
    }

}
