/*
 * Connects Radio61982 to the audio cache service: on connect it keeps the service, sets
 * playerStarted and requests the screen's cache file; on disconnect it clears playerStarted and
 * the cache state. Within this class, playerStarted is set only on connect and cleared only on
 * disconnect.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio cache service for Radio61982 and loads this screen's cache records.
 */
final class Radio61982AudioCacheServiceConnection implements ServiceConnection {

    final Radio61982 radio;

    Radio61982AudioCacheServiceConnection(final Radio61982 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // A binder that is not a ServiceBinder wrapping an AudioCacheService throws
        // ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.playerStarted = true;
        // The cache file name is per screen class, so each screen keeps its records apart.
        radio.audioCacheService.requestCache("Radio61982_cache.dat");
        Radio61982.isAutoResume();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // The ready flag is cleared before clearCacheState runs.
        radio.playerStarted = false;
        radio.clearCacheState();
        Radio61982.isAutoResume();
    }
}
