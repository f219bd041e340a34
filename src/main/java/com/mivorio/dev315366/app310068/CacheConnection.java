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
     * Cache service bound. hasPendingRestore is set before the cache file is requested.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((LocalBinder) binder).getOwner();
        radio.hasPendingRestore = true;
        radio.audioCacheService.loadCache("Radio47879_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Drops the pending restore so it is not applied after the service is gone.
        radio.hasPendingRestore = false;
        radio.audioCacheService = null;
    }
}
