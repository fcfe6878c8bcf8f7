/*
 * ServiceConnection for Radio156391: it stores the bound AudioCacheService, raises cacheBound and
 * asks for this screen's cache file. On disconnect it lowers cacheBound and then clears the
 * activity's cache state.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps cacheBound in step with the cache service binding.
 */
final class AudioCacheServiceConnection implements ServiceConnection
{
	/**
	 * The activity whose audioCacheService and cacheBound fields this connection writes.
	 */
	final Radio156391 radio;

	AudioCacheServiceConnection(Radio156391 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
	{
		// The cache is loaded from this screen's own file as soon as the binding arrives.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
		// The flag is raised before requestCache, so the activity already counts as bound when the
		// request goes out.
		radio.cacheBound = true;
		radio.audioCacheService.requestCache("Radio156391_cache.dat");
		Radio156391.isAutoResume();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName)
	{
		// The flag is lowered before clearCacheState runs, so the activity is already marked
		// unbound while its state is cleared.
		radio.cacheBound = false;
		radio.clearCacheState();
		Radio156391.isAutoResume();
	}
}
