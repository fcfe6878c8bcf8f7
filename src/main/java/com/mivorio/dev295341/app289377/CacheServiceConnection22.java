/*
 * On connect, stores the cache service on radio and asks it for this activity's cache file. On
 * disconnect, it clears radio's cache state.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps audioCacheBound in step with the cache service binding.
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
        this.radio.audioCacheBound = true;
        // The file name differs from the one Radio61995's connection requests. Note that
        // audioCacheBound is already true while this call runs.
        this.radio.audioCacheService.requestCache("Radio61996_cache.dat");
        Radio61996.isAutoResume();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        this.radio.audioCacheBound = false;
        // clearCacheState runs only after audioCacheBound is false.
        this.radio.clearCacheState();
        Radio61996.isAutoResume();
    }
}
