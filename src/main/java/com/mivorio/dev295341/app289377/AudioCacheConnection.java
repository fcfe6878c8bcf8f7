/*
 * ServiceConnection for Radio61990. On connect it casts the binder, stores the AudioCacheService
 * on the activity, sets ready and requests this screen's cache records. On disconnect it clears
 * ready and the activity's cache state.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio cache service for Radio61990 and loads this screen's cache records.
 */
final class AudioCacheConnection implements ServiceConnection
{
    /**
     * The activity whose fields this connection writes; it is held as long as the connection is.
     */
    final Radio61990 radio;

    AudioCacheConnection(Radio61990 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder)
    {
        // A binder that is not a ServiceBinder wrapping an AudioCacheService throws
        // ClassCastException here.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        // ready is set before requestCache, so the activity already counts as connected if the
        // cache answers at once.
        radio.ready = true;
        // The cache file name is per screen class, so each screen keeps its records apart.
        radio.audioCacheService.requestCache("Radio61990_cache.dat");
        Radio61990.isAutoResume();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        // The ready flag is cleared before clearCacheState runs.
        radio.ready = false;
        radio.clearCacheState();
        Radio61990.isAutoResume();
    }
}
