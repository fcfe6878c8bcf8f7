/*
 * Binds the Radio61989 screen to the audio cache service. A connect stores the service from the
 * binder, sets cacheServiceConnected and requests this screen's cache file. A disconnect resets
 * the flag and then clears the screen's cache state.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
            final Radio61989 radio;

            @Override
            public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
            {
                // The casts need a ServiceBinder that wraps an AudioCacheService; any other binder
                // throws ClassCastException here.
                radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
                radio.cacheServiceConnected = true;
                radio.audioCacheService.requestCache("Radio61989_cache.dat");
                Radio61989.isAutoResume();
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentname)
            {
                // On loss of the binding the flag drops, then clearCacheState runs before isAutoResume.
                radio.cacheServiceConnected = false;
                radio.clearCacheState();
                Radio61989.isAutoResume();
            }

            CacheServiceConnectionAlt(Radio61989 radio61989)
            {
                radio = radio61989;
            }
}
