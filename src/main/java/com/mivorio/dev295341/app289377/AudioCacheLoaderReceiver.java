/*
 * Applies the results of a cache load started by AudioCacheService.loadCache, with direct access
 * to the service's fields. A broadcast is acted on only when its file name matches the service's
 * loadingFile. On any of the three outcomes the receiver clears the loading state and sends a
 * matching service-level broadcast.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	
	public AudioCacheLoaderReceiver( AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ( "com.mivorio.dev295341.app289377.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.FILENAME");
			// A stale or foreign result, such as LOADED for "a.dat" while loadingFile is "b.dat",
			// is dropped without touching any state.
			if ( fileName != null && fileName.equals(service.loadingFile)) {
				service.cacheFile = fileName;
				// The parceled map replaces the service's cache wholesale, so it must be an
				// AudioCacheMap.
				service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev295341.app289377.extra.AUDIO_CACHE");
				// pendingFile is cleared only when it names the file just loaded, so a request for
				// yet another file stays queued.
				if ( fileName.equals(service.pendingFile) ) {
					service.pendingFile = "";
				}
				// The replacement map needs its own listener, and it gets one before LOADED is
				// broadcast.
				service.cache.setListener(new LoaderCacheListener(this));
				service.broadcastLoaded(fileName);
				service.loading = false;
				service.loadingFile = "";
			}
		}
		else 
			if ( "com.mivorio.dev295341.app289377.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.FILENAME");
				if ( fileName != null && fileName.equals(service.loadingFile)) {
					service.broadcastCancelled(fileName);
					service.loading = false;
					service.loadingFile = "";
				}
			}
			else 
				if ( "com.mivorio.dev295341.app289377.AudioCacheLoader.broadcast.ERROR".equals(action)) {
					String fileName = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.FILENAME");
					if ( fileName != null && fileName.equals(service.loadingFile)) {
						service.broadcastError();
						service.loading = false;
						service.loadingFile = "";
					}
				}
	}
}
