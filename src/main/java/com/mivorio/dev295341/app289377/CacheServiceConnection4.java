/*
 * On connect, stores the cache service on radio, marks it ready and requests this activity's cache
 * file. On disconnect, it clears the ready flag and then radio's cache state.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection
{
    final Radio61995 radio;

    CacheServiceConnection4(final Radio61995 radio2)
    {
        this.radio = radio2;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.radio.audioCacheReady = true;
        // The file name differs from the one Radio61996's connection requests. audioCacheReady is
        // already true during this call.
        this.radio.audioCacheService.requestCache("Radio61995_cache.dat");
        Radio61995.isAutoResume();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        this.radio.audioCacheReady = false;
        this.radio.clearCacheState();
        Radio61995.isAutoResume();
    }
}
