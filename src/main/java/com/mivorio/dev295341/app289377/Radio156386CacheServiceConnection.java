/*
 * Connects Radio156386 to the audio cache service: on connect it keeps the service, sets ready and
 * requests the screen's cache file; on disconnect it clears ready and the cache state. Between the
 * two callbacks, ready stays true exactly while a connection is live.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound cache service and asks it to load this screen's cache file.
 */
final class Radio156386CacheServiceConnection implements ServiceConnection {
    final Radio156386 radio;

    Radio156386CacheServiceConnection(Radio156386 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // A binder that is not a ServiceBinder holding an AudioCacheService throws
        // ClassCastException here.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.ready = true;
        // The cache file name is per screen class, so each screen's records stay in a separate
        // file.
        radio.audioCacheService.requestCache("Radio156386_cache.dat");
        Radio156386.isAutoResume();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The ready flag is cleared before clearCacheState runs.
        radio.ready = false;
        radio.clearCacheState();
        Radio156386.isAutoResume();
    }
}
