/*
 * Contract for the URL-keyed track cache. Callers look entries up by source URL and read or update
 * the local path, cached flag, download status and position.
 */
package com.mivorio.dev295341.app289377;

/**
 * The track cache: one entry per track URL with its local file, cached flag, status and position.
 * AudioCacheMap holds the entries and AudioCacheService passes every call on to it.
 */
public interface TrackInfoLoader {
	public CacheItem getItem(String fromUri);
	public String getCacheDirectory();
	public void setListener(CacheListener listener);
	/**
	 * AudioCacheServiceTest shows this returning a path even for a URL whose download failed,
	 * where no file exists at that path.
	 */
	public String getLocalPath(String fromUrl);
	public String getFileName(String fromUrl);
	public boolean isCached(String fromUrl);
	public void setPosition(String fromUrl, int pos);
	/**
	 * Writes the position and the status together in one call instead of through two separate
	 * setters.
	 */
	public void setPositionAndStatus(String fromUrl, int pos, CacheStatus status);
	public void setStatus(String fromUrl, CacheStatus status);
	public CacheStatus getStatus(String fromUrl);
	public String createLocalPath(String fromUrl);
	public void setLocalPath(String fromUrl, String savedPath);
	public boolean containsItem(String fromUrl);
	public void setCached(String fromUrl, boolean cached);
}
