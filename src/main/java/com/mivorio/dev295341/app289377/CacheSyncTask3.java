package com.mivorio.dev295341.app289377;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the playback state; yields whether anything changed
final class CacheSyncTask3 extends AsyncTask
{
  /**
   * This must be set before execute, because doInBackground uses it without a check.
   */
  Radio61979 radio;

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final Object doInBackground(Object[] p1)
  {
    boolean didChange = false;
    // With no playlist or no cache service, the task changes nothing and yields false.
    if ((radio.playlist != null) && (radio.cacheService != null))
    {
      boolean cacheEnabled = CacheSettings.isCachingEnabled();
      boolean isPrefetchEnabled = CacheSettings.isPrefetchEnabled();
      if (radio.audioService != null)
      {
        Playlist currentPlaylist = radio.audioService.getPlaylist();
        // If the service plays another playlist, an empty item stands in as current, so no track
        // here counts as current.
        boolean isSamePlaylist = radio.playlist.isSameAs(currentPlaylist);
        AudioItem currentItem = isSamePlaylist ? radio.audioService.getCurrentItem() : AudioItem.createEmpty();
        int size = radio.playlist.size();
        // Cancellation is checked before each track, so a cancel stops the loop between tracks.
        for (int i = 0; (i < size) && (!isCancelled()); i++)
        {
          AudioItem track = radio.playlist.getItem(i);
          if (track != null)
          {
            String id = track.getId();
            boolean isCurrentTrack = track.isSameItem(currentItem);
            if (radio.cacheService.contains(id))
            {
              CacheItem item = radio.cacheService.getItem(id);
              // A downloaded file is deleted unless caching is on and the track is protected. With
              // caching off, every downloaded track is deleted.
              if ((item.isDownloaded()) && (!(cacheEnabled && Radio61979.isProtectedTrack(radio, id))))
              {
                radio.cacheService.delete(id, false);
                didChange = true;
              }
              // The state comes from the item read before any delete above.
              CacheState state = item.getState();
              // A queued item is downloaded only when prefetch is on, the track is downloadable
              // and its source is not local.
              if ((isPrefetchEnabled) && (state == CacheState.QUEUED))
              {
                if ((track.isDownloadable()) && (!track.getSource().isLocal()))
                  radio.cacheService.download(track.getId(), false, false);
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!isSamePlaylist) || (!isCurrentTrack)))
              {
                // A track marked playing or streaming that is no longer current goes back to
                // STOPPED.
                radio.cacheService.setState(id, CacheState.STOPPED);
                didChange = true;
              }
            }
            // This runs even for tracks not yet cached. If the service is neither playing nor
            // paused, the state is left unchanged.
            if ((isSamePlaylist) && (isCurrentTrack))
              if (radio.audioService.isPlaying())
              {
                if (radio.audioService.isStreaming())
                {
                  radio.cacheService.setState(id, CacheState.STREAMING);
                  didChange = true;
                }
                else
                {
                  radio.cacheService.setState(id, CacheState.PLAYING);
                  didChange = true;
                }
              }
              else if (radio.audioService.isPaused())
              {
                radio.cacheService.setState(id, CacheState.PAUSED);
                didChange = true;
              }
          }
        }
      }
      else
      {
        // Without the playback service only the deletion rule applies, and no states change.
        int size = radio.playlist.size();
        for (int i = 0; (i < size) && (!isCancelled()); i++)
        {
          AudioItem track = radio.playlist.getItem(i);
          if (track != null)
          {
            String id = track.getId();
            if ((radio.cacheService.contains(id)) && (radio.cacheService.getItem(id).isDownloaded()) && (!(cacheEnabled && Radio61979.isProtectedTrack(radio, id))))
            {
              radio.cacheService.delete(id, false);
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
    // The list is refreshed only when something changed and the task was not cancelled.
    if ((!isCancelled()) && (b.booleanValue()))
    {
      BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
