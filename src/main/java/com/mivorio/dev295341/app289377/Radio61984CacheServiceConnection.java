/*
 * ServiceConnection for Radio61984's AudioCacheService. On connect it stores the service, sets
 * dialogShown and requests the fixed cache file. On disconnect it clears dialogShown and calls
 * clearCacheState.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the bound audio cache service of Radio61984 and asks it for the screen's cache file.
 */
final class Radio61984CacheServiceConnection implements ServiceConnection {
    final Radio61984 radio;

    Radio61984CacheServiceConnection(Radio61984 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Binding the cache service sets dialogShown, and the cache file name is passed straight
        // away.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.dialogShown = true;
        // The file name is fixed per screen class, so Radio61984 uses a file apart from
        // Radio61985's.
        radio.cacheService.requestCache("Radio61984_cache.dat");
        Radio61984.isAutoResume();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // cacheService is not nulled here; only the flag and clearCacheState mark the loss.
        radio.dialogShown = false;
        radio.clearCacheState();
        Radio61984.isAutoResume();
    }
}
