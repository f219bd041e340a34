/*
 * Mirrors the cache service's connection state into Radio47884. A connect stores the service, sets
 * cacheServiceBound and then loads the cache. A disconnect clears cacheServiceBound and
 * audioCacheStore, while audioCacheService still refers to the old service.
 */
package com.mivorio.dev315366.app310068;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio cache service and passes loadCache a data file name specific to Radio47884.
 */
final class Radio47884CacheServiceConnection implements ServiceConnection {

    final Radio47884 radio;
    
    Radio47884CacheServiceConnection(Radio47884 ptr) {
        radio = ptr;
    }
    
    @Override
    public void onServiceConnected(ComponentName arg0, IBinder iBinder) {
        // Any binder that isn't a LocalBinder makes this cast throw ClassCastException.
        LocalBinder binder = (LocalBinder) iBinder;
        radio.audioCacheService = (AudioCacheService)binder.getOwner();
        radio.cacheServiceBound = true;
        radio.audioCacheService.loadCache("Radio47884_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        radio.cacheServiceBound = false;
        radio.audioCacheStore = null;
    }

}
