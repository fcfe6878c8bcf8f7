/*
 * Forwards each cache status change, together with its source URI, to broadcastStatusChange on the
 * service held by the AudioCacheLoaderReceiver given at construction.
 */
package com.mivorio.dev295341.app289377;

/**
 * Set on a cache loaded from its file: each status change goes out as a STATUS_CHANGE broadcast
 * from the receiver's service.
 */
final class LoaderCacheListener implements CacheListener {
	final AudioCacheLoaderReceiver receiver;

	LoaderCacheListener(AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String fromUri, CacheStatus status) {
		receiver.service.broadcastStatusChange(fromUri, status);
	}
}
