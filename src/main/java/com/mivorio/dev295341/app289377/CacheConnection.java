/*
 * Connection callbacks for Radio61992's audio cache service. On connect it takes the service from
 * the binder, marks it bound and asks it to load this screen's cache file. On disconnect it marks
 * the service unbound and clears the screen's cache state.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the bound audio cache service of Radio61992 and asks it for the screen's cache file.
 */
final class CacheConnection implements ServiceConnection {
    final Radio61992 radio;

    CacheConnection(Radio61992 radioArg) {
        radio = radioArg;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder that wraps an AudioCacheService, or this cast throws.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.cacheServiceBound = true;
        // The cache file name is per screen class, so each screen keeps its records in its own
        // file.
        radio.audioCacheService.requestCache("Radio61992_cache.dat");
        Radio61992.isAutoResume();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The ready flag is cleared before clearCacheState runs.
        radio.cacheServiceBound = false;
        radio.clearCacheState();
        Radio61992.isAutoResume();
    }
}
