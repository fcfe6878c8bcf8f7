/*
 * Connects the activity to the audio cache service. On connect, it unwraps the binder, stores the
 * service, marks it bound and asks it for the cache named "Radio61979_cache.dat".
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection implements ServiceConnection
{
  final Radio61979 radio;

  RadioCacheConnection(Radio61979 r)
  {
    this.radio = r;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    // The casts throw ClassCastException unless the binder is a ServiceBinder wrapping an
    // AudioCacheService.
    radio.audioCacheService = ((AudioCacheService)((ServiceBinder)service).getService());
    radio.cacheBound = true;
    radio.audioCacheService.requestCache("Radio61979_cache.dat");
    Radio61979.isAutoResume();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // The flag and the cache state are cleared, but audioCacheService keeps its reference.
    radio.cacheBound = false;
    radio.clearCacheState();
    Radio61979.isAutoResume();
  }
}
