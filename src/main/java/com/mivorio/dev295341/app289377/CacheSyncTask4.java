/*
 * Walks radio.playlist on a worker thread and corrects each item's entry in the audio cache
 * service, then redraws the list adapter on the UI thread if anything changed. A cached flag is
 * dropped when its file no longer checks out. If the audio service is bound, queued downloads are
 * restarted and playback statuses are moved onto the item the service is actually on. The
 * no-argument constructor leaves radio null, so the creator must set it before execute().
 */
package com.mivorio.dev295341.app289377;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache entries of the playlist in line with the stored files and the playback state.
 */
final class CacheSyncTask4 extends AsyncTask
{
    /**
     * Read on both the worker thread and the UI thread.
     */
    Radio61995 radio;

    @Override
    protected Object doInBackground(Object[] params)
    {
        // Every flag or status write sets changed, and the boxed result tells onPostExecute
        // whether to redraw.
        boolean changed;
        if (this.radio.playlist != null && this.radio.audioCacheService != null)
        {
            // Both environment checks are read once per run, so every item is judged against the
            // same values.
            boolean storageAvailable = CacheEnvironment.isStorageAvailable();
            boolean downloadAllowed = CacheEnvironment.isDownloadAllowed();
            if (this.radio.audioService != null)
            {
                // isCurrentPlaylist gates the status writes below. Items here are marked playing,
                // streaming or paused only when the service is on this same playlist.
                boolean isCurrentPlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                changed = false;
                // A cancelled run stops between items, and its result is not used for a redraw.
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = this.radio.playlist.getItem(i);
                    // Null entries are skipped.
                    if (item != null)
                    {
                        String url = item.getUri();
                        boolean isCurrentItem = AudioItem.isSameTrack(item, currentItem);
                        if (this.radio.audioCacheService.containsItem(url))
                        {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(url);
                            // A cached flag is kept only when storage is available and isCached
                            // holds for the url. Otherwise it is cleared.
                            if (cacheItem.isCached() && !(storageAvailable && this.radio.isCached(url)))
                            {
                                this.radio.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                            CacheStatus state = cacheItem.getStatus();
                            // Queued entries are enqueued again only when downloads are allowed
                            // and the item is downloadable and not a live stream.
                            if (downloadAllowed && state == CacheStatus.QUEUED)
                            {
                                if (item.isDownloadable() && !item.getTrackType().isLiveStream())
                                {
                                    this.radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            }
                            else if ((state == CacheStatus.PLAYING || state == CacheStatus.STREAMING) && (!isCurrentPlaylist || !isCurrentItem))
                            {
                                // For example, the previous track still marked PLAYING after the
                                // service moved on is reset to STOPPED here.
                                this.radio.audioCacheService.setStatus(url, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's status is overwritten from the live service state
                        // even if containsItem was false for its url. If the service is neither
                        // playing nor paused, the status set above stays.
                        if (isCurrentPlaylist && isCurrentItem)
                        {
                            if (this.radio.audioService.isPlaying())
                            {
                                // A streaming playback is recorded as STREAMING rather than
                                // PLAYING.
                                if (this.radio.audioService.isStreaming())
                                {
                                    this.radio.audioCacheService.setStatus(url, CacheStatus.STREAMING);
                                    changed = true;
                                }
                                else
                                {
                                    this.radio.audioCacheService.setStatus(url, CacheStatus.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (this.radio.audioService.isPaused())
                            {
                                this.radio.audioCacheService.setStatus(url, CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // Without a bound audio service only the cached-flag check runs, and statuses are
                // left as they are.
                int count = this.radio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null)
                    {
                        String url = item.getUri();
                        // Same rule as the bound branch: a cached entry stays cached only if
                        // storage is available and radio.isCached(url) holds.
                        if (this.radio.audioCacheService.containsItem(url) && this.radio.audioCacheService.getItem(url).isCached()
                                && !(storageAvailable && this.radio.isCached(url)))
                        {
                            this.radio.audioCacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        else
        {
            // With no playlist or no cache service there is nothing to sync, so no redraw follows.
            changed = false;
        }
        // Boxed because the raw AsyncTask signature returns Object.
        return new Boolean(changed);
    }

    /**
     * No cleanup is needed, and changes already written to the cache service stay in place.
     */
    @Override
    protected void onCancelled()
    {
    }

    @Override
    protected void onPostExecute(Object result)
    {
        Boolean changed = (Boolean) result;
        // Unboxing changed is possible because doInBackground returns a Boolean on every path.
        if (!this.isCancelled() && changed)
        {
            // The adapter may be absent, and it is cast to BaseAdapter to reach
            // notifyDataSetChanged.
            BaseAdapter listAdapter = (BaseAdapter) this.radio.getListAdapter();
            if (listAdapter != null)
            {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    CacheSyncTask4()
    {
    }
}
