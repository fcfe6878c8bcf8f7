package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps cacheReady in step with the cache service binding.
 */
final class CacheServiceConnection22 implements ServiceConnection
{
    final Radio61996 radio;

    CacheServiceConnection22(final Radio61996 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.radio.cacheReady = true;
        // The file name carries this activity's class name, so Radio61995 uses a separate cache
        // file.
        this.radio.audioCacheService.loadCache("Radio61996_cache.dat");
        Radio61996.access$4600();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        this.radio.cacheReady = false;
        Radio61996.access$7500(this.radio);
        Radio61996.access$4600();
    }
}
