/*
 * Connects Radio156387 to the audio cache service: connecting stores the service, sets audioReady
 * and asks for this screen's cache file; disconnecting clears audioReady and the cache state.
 * audioReady is therefore true exactly between a connect and the next disconnect.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound cache service and has it load this screen's cache file.
 */
final class Radio156387CacheConnection implements ServiceConnection {
    final Radio156387 radio;

    Radio156387CacheConnection(Radio156387 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // Any binder other than a ServiceBinder holding an AudioCacheService throws
        // ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.audioReady = true;
        // The cache file name is per screen class, so each screen's records stay in their own file.
        radio.audioCacheService.requestCache("Radio156387_cache.dat");
        Radio156387.isAutoResume();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The ready flag is cleared before clearCacheState runs.
        radio.audioReady = false;
        radio.clearCacheState();
        Radio156387.isAutoResume();
    }
}
