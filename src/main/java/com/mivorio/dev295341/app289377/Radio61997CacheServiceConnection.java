/*
 * Binding callback for Radio61997's cache service that keeps playerReady matching the binding. It
 * is set true once the service is stored and set false before clearCacheState runs on disconnect.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio cache service for Radio61997 and loads this screen's cache records.
 */
final class Radio61997CacheServiceConnection implements ServiceConnection {
	final Radio61997 radio;

	Radio61997CacheServiceConnection(Radio61997 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The cache is loaded from this screen's own file as soon as the binding arrives.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		// playerReady is set before requestCache, so it is already true during that call.
		radio.playerReady = true;
		radio.audioCacheService.requestCache("Radio61997_cache.dat");
		Radio61997.isAutoResume();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// On loss of the binding the flag drops, then clearCacheState runs before isAutoResume.
		radio.playerReady = false;
		radio.clearCacheState();
		Radio61997.isAutoResume();
	}
}
