/*
 * Binds the activity to the audio cache service. On connect, it unwraps the binder, stores the
 * service, marks it bound and requests the cache named "Radio61981_cache.dat". On disconnect, it
 * clears the bound flag and the cache state.
 */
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
    // The binder must be a ServiceBinder whose service is an AudioCacheService, or the casts throw
    // ClassCastException.
    radio.cacheService = ((AudioCacheService)((ServiceBinder)service).getService());
    radio.cacheServiceBound = true;
    radio.cacheService.requestCache("Radio61981_cache.dat");
    Radio61981.isAutoResume();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    radio.cacheServiceBound = false;
    radio.clearCacheState();
    Radio61981.isAutoResume();
  }
}
