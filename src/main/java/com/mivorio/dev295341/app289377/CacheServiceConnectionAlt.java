package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
            final Radio61989 radio;

            @Override
            public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
            {
                // The cache is loaded from this screen's own file as soon as the binding arrives.
                radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
                radio.serviceActive = true;
                radio.audioCacheService.load("Radio61989_cache.dat");
                Radio61989.access$4600();
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentname)
            {
                // On loss of the binding the flag drops, then access$7500 runs before access$4600.
                radio.serviceActive = false;
                Radio61989.access$7500(radio);
                Radio61989.access$4600();
            }

            CacheServiceConnectionAlt(Radio61989 radio61989)
            {
                radio = radio61989;
            }
}
