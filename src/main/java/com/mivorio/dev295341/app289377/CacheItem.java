/*
 * Mutable record of one cached track, created with a URL and starting with an empty local path,
 * not cached, status NONE and position 0.
 */
package com.mivorio.dev295341.app289377;

/**
 * One cache entry: the track URL, the local file it is downloaded to, whether that file is
 * complete, its status and a saved position. AudioCacheMap owns and changes the fields.
 */
public class CacheItem {
	/**
	 * Final, so an entry keeps the URL that identifies it while the other fields change.
	 */
	final String url;
	String localPath = "";
	boolean cached;
	CacheStatus status = CacheStatus.NONE;
	int position;

	CacheItem(String url) {
		this.url = url;
	}

	/**
	 * A new entry for no URL, returned where there is no cache to ask.
	 */
	static CacheItem empty() {
		return new CacheItem("");
	}

	public CacheStatus getStatus() {
		return status;
	}

	public boolean isCached() {
		return cached;
	}
}
