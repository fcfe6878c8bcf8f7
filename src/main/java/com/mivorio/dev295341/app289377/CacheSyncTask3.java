/*
 * Reconciles each playlist track's cache entry with the playback service on the AsyncTask
 * background thread. When any entry changed, it then refreshes the list on the UI thread. With a
 * playback service bound, it clears stale cached flags, stops entries left PLAYING or STREAMING on
 * a track that is no longer current, starts downloads of queued items and marks the current
 * track's status. Without a playback service, it only clears cached flags. The radio field must be
 * set before execute().
 */
package com.mivorio.dev295341.app289377;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the playback state; yields whether anything changed
final class CacheSyncTask3 extends AsyncTask
{
  Radio61979 radio;

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final Object doInBackground(Object[] p1)
  {
    boolean didChange = false;
    // A missing playlist or cache service yields false, so onPostExecute leaves the list alone.
    if ((radio.playlist != null) && (radio.audioCacheService != null))
    {
      // Both settings are read once, so every track in this pass is judged against the same
      // values.
      boolean cacheEnabled = CacheEnvironment.isStorageAvailable();
      boolean isPrefetchEnabled = CacheEnvironment.isDownloadAllowed();
      if (radio.audioService != null)
      {
        Playlist currentPlaylist = radio.audioService.getPlaylist();
        boolean isSamePlaylist = radio.playlist.isSamePlaylist(currentPlaylist);
        AudioItem currentItem = isSamePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
        int size = radio.playlist.size();
        // Cancellation is checked before each track. A cancelled task gets onCancelled instead of
        // onPostExecute, so changes already made in this pass do not refresh the list.
        for (int i = 0; (i < size) && (!isCancelled()); i++)
        {
          AudioItem track = radio.playlist.getItem(i);
          if (track != null)
          {
            String id = track.getUri();
            boolean isCurrentTrack = AudioItem.isSameTrack(track, currentItem);
            if (radio.audioCacheService.containsItem(id))
            {
              CacheItem item = radio.audioCacheService.getItem(id);
              // The cached flag is cleared unless caching is on and isTrackCached holds. With
              // caching off, every cached flag is cleared.
              if ((item.isCached()) && (!(cacheEnabled && radio.isTrackCached(id))))
              {
                radio.audioCacheService.setCached(id, false);
                didChange = true;
              }
              // The state comes from the item read before any reset above.
              CacheStatus state = item.getStatus();
              // A queued item is downloaded only when prefetch is on, the track is downloadable
              // and it is not a live stream.
              if ((isPrefetchEnabled) && (state == CacheStatus.QUEUED))
              {
                if ((track.isDownloadable()) && (!track.getTrackType().isLiveStream()))
                  radio.audioCacheService.download(track.getUri(), false, false);
              }
              else if (((state == CacheStatus.PLAYING) || (state == CacheStatus.STREAMING)) && ((!isSamePlaylist) || (!isCurrentTrack)))
              {
                // Example: track A is still PLAYING after playback moved to track B of the same
                // playlist. A becomes STOPPED here, and B is marked by the block below.
                radio.audioCacheService.setStatus(id, CacheStatus.STOPPED);
                didChange = true;
              }
            }
            // The current track's status is set after the reset above, so it wins. When the
            // service is neither playing nor paused, the status is left as it was.
            if ((isSamePlaylist) && (isCurrentTrack))
              if (radio.audioService.isPlaying())
              {
                if (radio.audioService.isStreaming())
                {
                  radio.audioCacheService.setStatus(id, CacheStatus.STREAMING);
                  didChange = true;
                }
                else
                {
                  radio.audioCacheService.setStatus(id, CacheStatus.PLAYING);
                  didChange = true;
                }
              }
              else if (radio.audioService.isPaused())
              {
                radio.audioCacheService.setStatus(id, CacheStatus.PAUSED);
                didChange = true;
              }
          }
        }
      }
      else
      {
        // Without a playback service, statuses are left untouched and only the cached-flag reset
        // runs.
        int size = radio.playlist.size();
        for (int i = 0; (i < size) && (!isCancelled()); i++)
        {
          AudioItem track = radio.playlist.getItem(i);
          if (track != null)
          {
            String id = track.getUri();
            if ((radio.audioCacheService.containsItem(id)) && (radio.audioCacheService.getItem(id).isCached()) && (!(cacheEnabled && radio.isTrackCached(id))))
            {
              radio.audioCacheService.setCached(id, false);
              didChange = true;
            }
          }
        }
      }
    }
    return new Boolean(didChange);
  }

  @Override
  protected final void onPostExecute(Object p1)
  {
    Boolean b = (Boolean)p1;
    if ((!isCancelled()) && (b.booleanValue()))
    {
      // The list adapter must be a BaseAdapter or the cast throws; a null adapter is skipped.
      BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
