/*
 * Cache listener that forwards every status change, with its source URI and CacheStatus, to
 * AudioCacheService.broadcastStatusChange.
 */
package com.mivorio.dev295341.app289377;

/**
 * Set on the service's cache in onCreate: each status change goes out as a STATUS_CHANGE
 * broadcast.
 */
final class ServiceCacheListener implements CacheListener {
	final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String fromUri, CacheStatus status) {
		service.broadcastStatusChange(fromUri, status);
	}
}
