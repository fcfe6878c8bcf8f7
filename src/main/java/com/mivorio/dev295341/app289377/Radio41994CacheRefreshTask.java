/*
 * Runs in the background over each item of the radio's playlist, bringing the cache service's
 * cached flag and playback status for each item in line with storage availability and with what
 * the audio service is playing. It then refreshes the list adapter on the UI thread, but only if
 * some entry changed. Both radio.playlist and radio.audioCacheService must be set, or nothing is
 * touched and the result is false. Without an audio service, only the cached flag is checked.
 * Cancellation is checked before each item, and a cancelled task skips the refresh.
 */
package com.mivorio.dev295341.app289377;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio41994CacheRefreshTask extends AsyncTask
{
	/**
	 * Owner whose playlist, services and list adapter the task reads and updates; it must be
	 * assigned before the task runs.
	 */
	Radio41994 radio;

	@Override
	protected final Object doInBackground(Object... params)
	{
		boolean changed = false;

		if (this.radio.playlist == null || this.radio.audioCacheService == null)
		{
			if (this.radio.playlist != null)
			{
				AudioCacheService cacheService = this.radio.audioCacheService;
			}
		}
		else
		{
			// Read once per run, so every item is judged against the same storage and download
			// settings.
			boolean keepEnabled = CacheEnvironment.isStorageAvailable();
			boolean wifiOnly = CacheEnvironment.isDownloadAllowed();

			if (this.radio.audioService != null)
			{
				boolean isThisPlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
				// Only meaningful when the service plays this playlist; otherwise isThisPlaylist
				// already fails every later check that uses it.
				AudioItem playingItem = isThisPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();

				int count = this.radio.playlist.size();

				for (int i = 0; i < count; i++)
				{
					if (isCancelled())
					{
						break;
					}

					AudioItem item = this.radio.playlist.getItem(i);

					if (item == null)
					{
						continue;
					}

					String key = item.getUri();
					boolean isPlayingItem = AudioItem.isSameTrack(item, playingItem);

					if (this.radio.audioCacheService.containsItem(key))
					{
						CacheItem cacheItem = this.radio.audioCacheService.getItem(key);

						// The cached flag is cleared unless storage is available and isCached holds.
						if (cacheItem.isCached() && !(keepEnabled && this.radio.isCached(key)))
						{
							this.radio.audioCacheService.setCached(key, false);
							changed = true;
						}

						CacheStatus state = cacheItem.getStatus();

						// When downloads are allowed, queued items are requeued only while
						// downloadable and not a live stream; this does not count as a change.
						if (wifiOnly && state == CacheStatus.QUEUED)
						{
							if (item.isDownloadable() && !item.getTrackType().isLiveStream())
							{
								this.radio.audioCacheService.download(item.getUri(), false, false);
							}
						}
						else if (state == CacheStatus.PLAYING || state == CacheStatus.STREAMING)
						{
							// A PLAYING or STREAMING status left over from earlier is reset to
							// STOPPED on every entry except the one the service is currently
							// playing from this playlist.
							if (!isThisPlaylist || !isPlayingItem)
							{
								this.radio.audioCacheService.setStatus(key, CacheStatus.STOPPED);
								changed = true;
							}
						}
					}

					// The current entry gets its live state: STREAMING or PLAYING while playing,
					// PAUSED while paused, unchanged otherwise. This runs even when the cache
					// service holds no record for the key.
					if (isThisPlaylist && isPlayingItem)
					{
						if (this.radio.audioService.isPlaying())
						{
							if (this.radio.audioService.isStreaming())
							{
								this.radio.audioCacheService.setStatus(key, CacheStatus.STREAMING);
								changed = true;
							}
							else
							{
								this.radio.audioCacheService.setStatus(key, CacheStatus.PLAYING);
								changed = true;
							}
						}
						else if (this.radio.audioService.isPaused())
						{
							this.radio.audioCacheService.setStatus(key, CacheStatus.PAUSED);
							changed = true;
						}
					}
				}
			}
			else
			{
				// With no audio service, no play state can be known, so only the cached flag is
				// reconciled.
				int count = this.radio.playlist.size();

				for (int i = 0; i < count; i++)
				{
					if (isCancelled())
					{
						break;
					}

					AudioItem item = this.radio.playlist.getItem(i);

					if (item == null)
					{
						continue;
					}

					String key = item.getUri();

					if (this.radio.audioCacheService.containsItem(key))
					{
						CacheItem cacheItem = this.radio.audioCacheService.getItem(key);

						if (cacheItem.isCached() && !(keepEnabled && this.radio.isCached(key)))
						{
							this.radio.audioCacheService.setCached(key, false);
							changed = true;
						}
					}
				}
			}
		}

		// Tells onPostExecute whether the list has to be redrawn.
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled()
	{
		// cancelled, don't need to do anything
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean changed = (Boolean) result;

		// A cancelled run or a run with no change leaves the list untouched.
		if (!isCancelled() && changed.booleanValue() == true)
		{
			BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();

			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
}
