/*
 * Completion handler for one cached-file deletion. It holds the service, the entry's URL and the
 * file path, updates the cache entry and broadcasts the outcome through the service.
 */
package com.mivorio.dev295341.app289377;

/**
 * Told by DeleteTask, on the main thread, whether the cached file of one URL was deleted. A
 * deleted file leaves its entry not cached and READY and is broadcast as DELETED; a file that
 * could not be deleted is broadcast as an ERROR naming it.
 */
final class DeleteCallback {
	final AudioCacheService service;
	final String fromUri;
	final String localFile;

	DeleteCallback(AudioCacheService service, String fromUri, String localFile) {
		this.service = service;
		this.fromUri = fromUri;
		this.localFile = localFile;
	}

	void onDeleted(boolean deleted) {
		// On success the entry is updated before the broadcast, so receivers that query the cache
		// see the new state. On failure the entry is left untouched.
		if ( deleted ) {
			// The service may have been destroyed while the file was deleted.
			if ( service.cache != null ) {
				service.cache.setCached(fromUri, false);
				service.cache.setStatus(fromUri, CacheStatus.READY);
			}
			service.broadcastDeleted(fromUri, localFile);
		}
		else {
			service.broadcastError(localFile);
		}
	}
}
