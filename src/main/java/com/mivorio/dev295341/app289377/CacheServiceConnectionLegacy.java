/*
 * Connects the cache service to a Radio41994 screen. On connect it stores the service, sets the
 * connected flag and requests the cache file named after that class. On disconnect it clears the
 * flag and then clears the cache state.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionLegacy implements ServiceConnection {
    final Radio41994 radio;

    CacheServiceConnectionLegacy(Radio41994 radioArg) {
        radio = radioArg;
    }
    
    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.audioConnected = true;
        radio.audioCacheService.requestCache("Radio41994_cache.dat");
        Radio41994.isAutoResume();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The connected flag is cleared before clearCacheState runs.
        radio.audioConnected = false;
        radio.clearCacheState();
        Radio41994.isAutoResume();
    }
}
