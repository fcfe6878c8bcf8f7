/*
 * Connection callbacks for a Radio61983 screen's cache service. Connecting stores the service,
 * sets ready and requests the screen's own cache file. Disconnecting clears ready and then the
 * screen's cache state.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound cache service for a Radio61983 screen and asks it to load the screen's cache
 * file.
 */
final class CacheConnection2 implements ServiceConnection {
    final Radio61983 radio;

    CacheConnection2(Radio61983 radioArg) {
        radio = radioArg;
    }
    
    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The cast throws unless the binder is a ServiceBinder whose service is an
        // AudioCacheService.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.ready = true;
        // The cache file name is per screen class, so each screen's records stay in a separate
        // file.
        radio.audioCacheService.requestCache("Radio61983_cache.dat");
        Radio61983.isAutoResume();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The ready flag is cleared before clearCacheState runs.
        radio.ready = false;
        radio.clearCacheState();
        Radio61983.isAutoResume();
    }
}
