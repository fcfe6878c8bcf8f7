/*
 * Brings the Radio42000 screen's cache entries in line with storage and playback on a background
 * thread. It clears cached flags that caching or isCached no longer backs, resubmits queued
 * downloads and stops stale PLAYING or STREAMING entries. It also writes the live status of the
 * current track. doInBackground returns whether anything changed, and onPostExecute then redraws
 * the list adapter.
 */
package com.mivorio.dev295341.app289377;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {
	Radio42000 radio;

	@Override
	protected final Object doInBackground(Object[] paramArrayOfParams) {
		boolean updated = false;
		if ((this.radio.playlist != null) && (this.radio.audioCacheService != null)) {
			boolean cacheEnabled = CacheEnvironment.isStorageAvailable();
			boolean queueEnabled = CacheEnvironment.isDownloadAllowed();
	
			if (this.radio.audioService != null) {
				boolean inSync = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
				// Off this playlist, pLItem is AudioItem.empty(), so match only counts where
				// inSync is also true.
				AudioItem pLItem = inSync ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
	
				int i = 0;
				for(int len = this.radio.playlist.size(); (i < len) && !isCancelled(); i++) {
					AudioItem itm = this.radio.playlist.getItem(i);
					if (itm != null) {
						String id = itm.getUri();
						boolean match = AudioItem.isSameTrack(itm, pLItem);
	
						if (this.radio.audioCacheService.containsItem(id)) {
							CacheItem cItem = this.radio.audioCacheService.getItem(id);
							// Cached entries are reset with setCached(id, false) when caching is off
							// or isCached rejects the id.
							if (cItem.isCached() && (!cacheEnabled || !this.radio.isCached(id))) {
								this.radio.audioCacheService.setCached(id, false);
								updated = true;
							}
	
							CacheStatus state = cItem.getStatus();
							// Resubmitting a queued download leaves updated unchanged, so it alone
							// causes no redraw; live streams and items that are not downloadable
							// stay queued.
							if (queueEnabled && (state == CacheStatus.QUEUED)) {
								if (itm.isDownloadable() && !itm.getTrackType().isLiveStream())
									this.radio.audioCacheService.download(itm.getUri(), false, false);
							} else if (((state == CacheStatus.PLAYING) || (state == CacheStatus.STREAMING)) && (!inSync || !match)) {
								this.radio.audioCacheService.setStatus(id, CacheStatus.STOPPED);
								updated = true;
							}
						}
	
						// Runs after the reset above, so the current track ends with its live
						// state; when the service is neither playing nor paused, nothing is
						// written.
						if (inSync && match)
							if (this.radio.audioService.isPlaying()) {
								if (this.radio.audioService.isStreaming()) {
									this.radio.audioCacheService.setStatus(id, CacheStatus.STREAMING);
									updated = true;
								} else {
									this.radio.audioCacheService.setStatus(id, CacheStatus.PLAYING);
									updated = true;
								}
							} else if (this.radio.audioService.isPaused()) {
								this.radio.audioCacheService.setStatus(id, CacheStatus.PAUSED);
								updated = true;
							}
					}
				}
			} else {
				// Without a player service only cached flags are rechecked; statuses are left as
				// they are.
				int idx = 0;
				for(int len = this.radio.playlist.size(); (idx < len) && !isCancelled(); idx++) {
					AudioItem item = this.radio.playlist.getItem(idx);
					if (item != null) {
						String id = item.getUri();
						if (this.radio.audioCacheService.containsItem(id)) {
							CacheItem cItem = this.radio.audioCacheService.getItem(id);
							if (cItem.isCached()) {
								if (!cacheEnabled || !this.radio.isCached(id)) {
									this.radio.audioCacheService.setCached(id, false);
									updated = true;
								}
							}
						}
					}
				}
			}
		} else {
			if (this.radio.playlist != null) {
				AudioCacheService svc = this.radio.audioCacheService;
			}
		}
		return new Boolean(updated);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean updated = (Boolean)result;
		// Redraws only when something changed and the task was not cancelled.
		if (!isCancelled() && (updated.booleanValue())) {
			BaseAdapter adp = (BaseAdapter)this.radio.getListAdapter();
			if (adp != null)
				adp.notifyDataSetChanged();
		}
	}
}
