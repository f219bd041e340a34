package com.mivorio.dev315366.app310068;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
    final Radio47879 radio;

    CacheConnection(Radio47879 r) {
        radio = r;
    }

    /**
     * Cache service bound. cacheServiceBound is set before the cache file is requested.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((LocalBinder) binder).getOwner();
        radio.cacheServiceBound = true;
        radio.audioCacheService.loadCache("Radio47879_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The bound flag is dropped with the service, so onStart binds again.
        radio.cacheServiceBound = false;
        radio.audioCacheService = null;
    }
}
