/*
 * Service connection that binds Radio61987 to AudioCacheService. On connect, it stores the
 * service, sets cacheBound and asks the service to load the cache file named for that screen. On
 * disconnect, it clears cacheBound and calls radio.clearCacheState.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the bound cache service and loads this screen's cache file as soon as the binding arrives.
 */
final class RingtoneConnection implements ServiceConnection {
            final Radio61987 radio;

            @Override
            public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
            {
                // The cache is loaded from this screen's own file as soon as the binding arrives.
                radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
                radio.cacheBound = true;
                // cacheBound is set before requestCache, so the flag already reads true while the
                // request runs.
                radio.audioCacheService.requestCache("Radio61987_cache.dat");
                Radio61987.isAutoResume();
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentname)
            {
                // On loss of the binding the flag drops, then clearCacheState runs before isAutoResume.
                radio.cacheBound = false;
                radio.clearCacheState();
                Radio61987.isAutoResume();
            }

            RingtoneConnection(Radio61987 radio61987)
            {
                radio = radio61987;
            }
}
