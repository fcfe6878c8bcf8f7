/*
 * Tracks the binding to the audio cache service for Radio42000. On connect, it stores the service
 * and asks it to load the activity's cache file. On disconnect, it clears the bound flag and the
 * radio's cache state.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio42000CacheConnection implements ServiceConnection
{
	final Radio42000 radio;

	Radio42000CacheConnection(Radio42000 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		// The binder must be the local ServiceBinder; any other binder type throws
		// ClassCastException here.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.serviceBindPending = true;

		// Load the cache state file
		radio.audioCacheService.requestCache("Radio42000_cache.dat");

		boolean mode = Radio42000.isAutoResume();
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		radio.serviceBindPending = false;
		radio.clearCacheState();

		boolean mode = Radio42000.isAutoResume();
	}
}
