package com.mivorio.dev315366.app310068;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio47883CacheServiceConnection implements ServiceConnection {
    Radio47883CacheServiceConnection(Radio47883 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className,
            IBinder service) {
        // Cast the IBinder and get the AudioCacheService instance
        radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getOwner();
        // audioCacheBound is set before the cache file is requested.
        radio.audioCacheBound = true;

        radio.audioCacheService.loadCache("Radio47883_cache.dat");

    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // A disconnect clears audioCacheBound, but audioCacheService keeps its reference.
        radio.audioCacheBound = false;
        Radio47883.clearAudioCacheStore(radio);
    }

    final Radio47883 radio;
}
