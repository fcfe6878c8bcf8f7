/*
 * Binding callback that gives Radio61994 its cache service. Connecting sets stateDirty and asks
 * the service for this screen's own cache file; disconnecting clears stateDirty and then calls
 * clearCacheState.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio cache service for Radio61994 and loads this screen's cache records.
 */
final class Radio61994CacheServiceConnection implements ServiceConnection {

	final Radio61994 radio;

	Radio61994CacheServiceConnection(Radio61994 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		// The binder must be a ServiceBinder whose service is an AudioCacheService; anything else
		// throws ClassCastException.
		radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		radio.stateDirty = true;
		// The cache file name is per screen class, so each screen keeps its records apart.
		radio.cacheService.requestCache("Radio61994_cache.dat");
		Radio61994.isAutoResume();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// The ready flag is cleared before clearCacheState runs.
		radio.stateDirty = false;
		radio.clearCacheState();
		Radio61994.isAutoResume();
	}
}
