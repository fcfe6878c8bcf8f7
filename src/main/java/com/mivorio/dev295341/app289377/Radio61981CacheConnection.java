package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio61981CacheConnection implements ServiceConnection
{
  final Radio61981 radio;

  Radio61981CacheConnection(Radio61981 r)
  {
    this.radio = r;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    // The binder must be a ServiceBinder that wraps an AudioCacheService, or this cast throws.
    radio.cacheService = ((AudioCacheService)((ServiceBinder)service).getService());
    radio.serviceReady = true;
    // The cache file name carries this radio's name.
    radio.cacheService.loadCacheFile("Radio61981_cache.dat");
    Radio61981.getPlaybackMode();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // The flag and the cache state are cleared, but cacheService keeps its reference.
    radio.serviceReady = false;
    Radio61981.clearCacheState(radio);
    Radio61981.getPlaybackMode();
  }
}
