/*
 * ServiceConnection for Radio61985's AudioCacheService. Connecting stores the service, sets
 * serviceStarted and requests the screen's cache file. Disconnecting clears serviceStarted and
 * calls clearCacheState.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound cache service for Radio61985 and asks it to load this screen's cache file.
 */
final class Radio61985CacheServiceConnection implements ServiceConnection
{
  final Radio61985 radio;

  Radio61985CacheServiceConnection(Radio61985 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName className, IBinder binder)
  {
    // The binder must be a ServiceBinder wrapping an AudioCacheService, or this cast throws
    // ClassCastException.
    radio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
    radio.serviceStarted = true;
    // The cache file name is per screen class, so each screen's records stay in a separate file.
    radio.cacheService.requestCache("Radio61985_cache.dat");
    Radio61985.isAutoResume();
  }

  @Override
  public final void onServiceDisconnected(ComponentName className)
  {
    // The ready flag is cleared before clearCacheState runs.
    radio.serviceStarted = false;
    // cacheService keeps its reference after a disconnect; only the flag shows the service is
    // gone.
    radio.clearCacheState();
    Radio61985.isAutoResume();
  }
}
