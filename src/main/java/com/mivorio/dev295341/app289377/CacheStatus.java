/*
 * Lists the states a cache entry can report, covering both download and playback stages.
 */
package com.mivorio.dev295341.app289377;

/**
 * Status of one cache entry. It travels as name() in the STATUS_CHANGE broadcast.
 */
public enum CacheStatus {
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
