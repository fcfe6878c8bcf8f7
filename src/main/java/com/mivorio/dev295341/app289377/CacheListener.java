/*
 * Callback interface whose implementers receive the entry's source URI and its new status.
 */
package com.mivorio.dev295341.app289377;

/**
 * Told by the cache when the status of an entry changes.
 */
public interface CacheListener {
	public void onStatusChanged(String fromUri, CacheStatus status);
}
