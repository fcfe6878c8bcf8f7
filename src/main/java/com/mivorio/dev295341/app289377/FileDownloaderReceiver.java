/*
 * Turns FileDownloader result broadcasts into cache status changes and the service's own
 * AudioCache broadcasts. Each branch acts only when the URI is non-empty and already an item in
 * the cache, so downloads the cache does not know are ignored. The receiver reads service.cache
 * directly rather than through the null-checking pass-throughs. It relies on onDestroy
 * unregistering it before the cache is set to null.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	
	public FileDownloaderReceiver( AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ( "com.mivorio.dev295341.app289377.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String FromUri = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.FROM_URI");
			if ( FromUri != null && FromUri.length() > 0 && service.cache.containsItem(FromUri) ) {
				String localFile = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.TO_PATH");
				// The entry moves to DOWNLOADING, and the target path from the downloader is
				// relayed.
				service.cache.setStatus(FromUri, CacheStatus.DOWNLOADING);
				service.broadcastDownloading(FromUri, localFile);
			}
		}
		if ( "com.mivorio.dev295341.app289377.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			/*
			 * Download has completed successfully - only handle URIs known to the cache.
			 */
			String FromUri = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.FROM_URI");
			if ( FromUri != null && FromUri.length() > 0 && service.cache.containsItem(FromUri) ) {
				String localFile = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.TO_PATH");
				/*
				 * Mark the entry as cached and downloaded
				 */
				service.cache.setCached(FromUri, true);
				service.cache.setStatus(FromUri, CacheStatus.DOWNLOADED);
				/*
				 * Extract 'play when downloaded' setting
				 */
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
				/*
				 * Send the broadcast notification
				 */
				service.broadcastDownloaded(FromUri, localFile, autoplay);
			}
		}	
		else
		if ( "com.mivorio.dev295341.app289377.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String FromUri = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.FROM_URI");
			if ( FromUri != null && FromUri.length() > 0 && service.cache.containsItem(FromUri) ) {
				// A cancel only updates the status; this receiver sends no broadcast for it.
				service.cache.setStatus(FromUri, CacheStatus.CANCELLED);
			}
		}
		else
		if ( "com.mivorio.dev295341.app289377.FileDownloader.broadcast.ERROR".equals(action)) {
			String FromUri = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.FROM_URI");
			if ( FromUri != null && FromUri.length() > 0 && service.cache.containsItem(FromUri) ) {
				service.cache.setStatus(FromUri, CacheStatus.ERROR);
				String errorMessage = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
				// With a non-empty message, the error broadcast carries the message and the URI.
				// Otherwise a bare error with an empty FILE is sent.
				if ( errorMessage != null && errorMessage.length() > 0 ) {
					service.broadcastErrorMessage(FromUri, errorMessage);					
				}
				else {
					service.broadcastError();
				}
			}
		}
	}
}
