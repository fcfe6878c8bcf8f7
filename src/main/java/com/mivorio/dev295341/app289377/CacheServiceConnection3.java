package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
            final Radio61988 radio;

            @Override
            public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
            {
                // The cache is loaded from this screen's own file as soon as the binding arrives.
                radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
                radio.cacheBound = true;
                radio.audioCacheService.load("Radio61988_cache.dat");
                Radio61988.access$4600();
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentname)
            {
                // On loss of the binding the flag drops, then access$7500 runs before access$4600.
                radio.cacheBound = false;
                Radio61988.access$7500(radio);
                Radio61988.access$4600();
            }

            CacheServiceConnection3(Radio61988 radio61988)
            {
                radio = radio61988;
            }
}
