package com.mivorio.dev295341.app289377;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings each playlist item's cache entry in line with the player. The
 * Boolean result tells onPostExecute whether the list must be redrawn.
 */
final class CacheSyncTask2 extends AsyncTask {
	Radio42000 radio;

	@Override
	protected final Object doInBackground(Object[] paramArrayOfParams) {
		boolean updated = false;
		// Both a playlist and a cache service are needed; otherwise nothing is checked and the
		// task returns false.
		if ((this.radio.playlist != null) && (this.radio.audioCacheService != null)) {
			boolean cacheEnabled = CacheSettings.a();
			boolean queueEnabled = CacheSettings.b();
	
			if (this.radio.audioService != null) {
				boolean inSync = this.radio.playlist.b(this.radio.audioService.t());
				AudioItem pLItem = inSync ? this.radio.audioService.z() : AudioItem.a();
	
				int i = 0;
				// The length is read once, and cancellation is checked before each item.
				for(int len = this.radio.playlist.c(); (i < len) && !isCancelled(); i++) {
					AudioItem itm = this.radio.playlist.b(i);
					if (itm != null) {
						String id = itm.b();
						boolean match = itm.a(pLItem);
	
						if (this.radio.audioCacheService.b(id)) {
							CacheItem cItem = this.radio.audioCacheService.a(id);
							// Entries for which c() holds are reset with a(id, false) when caching
							// is off or access$3200 rejects the id.
							if (cItem.c() && (!cacheEnabled || !Radio42000.access$3200(this.radio, id))) {
								this.radio.audioCacheService.a(id, false);
								updated = true;
							}
	
							CacheState state = cItem.b();
							// Queued items are resubmitted without setting updated. A PLAYING or
							// STREAMING state on an item the player is not on becomes STOPPED.
							if (queueEnabled && (state == CacheState.QUEUED)) {
								if (itm.l() && !itm.e().b())
									this.radio.audioCacheService.a(itm.b(), false, false);
							} else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && (!inSync || !match)) {
								this.radio.audioCacheService.a(id, CacheState.STOPPED);
								updated = true;
							}
						}
	
						// This runs after the reset above, so the item the player is on always
						// ends with the player's live state.
						if (inSync && match)
							if (this.radio.audioService.B()) {
								if (this.radio.audioService.F()) {
									this.radio.audioCacheService.a(id, CacheState.STREAMING);
									updated = true;
								} else {
									this.radio.audioCacheService.a(id, CacheState.PLAYING);
									updated = true;
								}
							} else if (this.radio.audioService.C()) {
								this.radio.audioCacheService.a(id, CacheState.PAUSED);
								updated = true;
							}
					}
				}
			} else {
				// With no player bound, only the caching check runs and play states stay as they
				// are.
				int idx = 0;
				for(int len = this.radio.playlist.c(); (idx < len) && !isCancelled(); idx++) {
					AudioItem item = this.radio.playlist.b(idx);
					if (item != null) {
						String id = item.b();
						if (this.radio.audioCacheService.b(id)) {
							CacheItem cItem = this.radio.audioCacheService.a(id);
							if (cItem.c()) {
								if (!cacheEnabled || !Radio42000.access$3200(this.radio, id)) {
									this.radio.audioCacheService.a(id, false);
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
		// The list is redrawn only if something changed and the task was not cancelled.
		if (!isCancelled() && (updated.booleanValue())) {
			BaseAdapter adp = (BaseAdapter)this.radio.getListAdapter();
			if (adp != null)
				adp.notifyDataSetChanged();
		}
	}
}
