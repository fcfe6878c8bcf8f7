package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
	final Radio42004 radio;

	CacheServiceConnection2(Radio42004 paramRadio42004) {
		radio = paramRadio42004;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// Binding the cache service sets cacheServiceConnected, and the cache file name is passed
		// straight away.
		radio.audioCache = (AudioCacheService)((ServiceBinder)binder).getService();
		radio.cacheServiceConnected = true;
		radio.audioCache.requestCache("Radio42004_cache.dat");
		Radio42004 r = radio;
		Radio42004.isAutoResume();
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		// Disconnecting clears cacheServiceConnected but keeps the audioCache reference.
		radio.cacheServiceConnected = false;
		radio.clearCacheState();
		Radio42004 r = radio;
		Radio42004.isAutoResume();
	}
}
