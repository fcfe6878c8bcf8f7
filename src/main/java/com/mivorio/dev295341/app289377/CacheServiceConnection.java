/*
 * Connects the cache service to a Radio156394 screen. On connect it stores the service, sets the
 * ready flag and requests the cache file named after that class. On disconnect it clears the flag
 * and then clears the cache state.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Radio156394 radio;

    CacheServiceConnection(Radio156394 radioArg) {
        radio = radioArg;
    }
    
    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.audioReady = true;
        radio.audioCacheService.requestCache("Radio156394_cache.dat");
        Radio156394.isAutoResume();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The ready flag is cleared before clearCacheState runs.
        radio.audioReady = false;
        radio.clearCacheState();
        Radio156394.isAutoResume();
    }
}
