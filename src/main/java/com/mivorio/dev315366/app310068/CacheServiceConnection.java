/*
 * Binds Radio47877 to the audio cache service. On connection it takes the service object from the
 * local binder, marks the binding live and loads the cache file; on disconnection it clears the
 * bound flag and audioCacheStore.
 */
package com.mivorio.dev315366.app310068;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
  final Radio47877 radio;

  CacheServiceConnection(Radio47877 radio) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    this.radio.audioCacheService = (AudioCacheService) ((LocalBinder) service).getOwner();
    this.radio.audioCacheBound = true;
    this.radio.audioCacheService.loadCache("Radio47877_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.radio.audioCacheBound = false;
    this.radio.audioCacheStore = null;
  }
}
