/*
 * Binding callback that gives Radio61991 its cache service and keeps pendingRebind in step with
 * the binding. Connecting sets it and asks the service for this screen's cache file; disconnecting
 * clears it and then calls clearCacheState.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio cache service for Radio61991 and loads this screen's cache records.
 */
final class Radio61991CacheServiceConnection implements ServiceConnection {
	final Radio61991 radio;

	Radio61991CacheServiceConnection(Radio61991 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		// The binder is cast to ServiceBinder and its service to AudioCacheService, so any other
		// binder type throws ClassCastException.
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		radio.pendingRebind = true;
		// The cache file name is per screen class, so each screen keeps its records apart.
		radio.audioCacheService.requestCache("Radio61991_cache.dat");
		Radio61991.isAutoResume();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// The ready flag is cleared before clearCacheState runs.
		radio.pendingRebind = false;
		radio.clearCacheState();
		Radio61991.isAutoResume();
	}
}
