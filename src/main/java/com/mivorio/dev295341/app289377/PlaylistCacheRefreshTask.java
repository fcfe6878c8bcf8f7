/*
 * Runs in the background as an AsyncTask that reconciles a Radio61987 screen's playlist with the
 * audio cache service and the player service, one item at a time. It reads the screen's playlist,
 * audioCacheService and audioService fields. It clears stale cached flags, requeues queued
 * downloads, stops stale playing marks and writes the live status of the current track. The
 * Boolean it returns tells onPostExecute on the UI thread whether the list adapter must redraw.
 * Cancellation is checked before each item and again before the redraw.
 */
package com.mivorio.dev295341.app289377;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheRefreshTask extends AsyncTask
        {
            /**
             * Assigned from outside, since no constructor sets it, and it must be non-null before
             * execute because doInBackground reads it straight away.
             */
            Radio61987 radio;

            // Brings the cache entries of the playlist in line with the player; returns whether any entry changed.
            @Override
            protected final Object doInBackground(Object params[])
            {
                // Flipped to true by each status or cached-flag write, but not by a requeue, and
                // returned to drive the list refresh.
                boolean changed = false;
                boolean samePlaylist;
                boolean wifiConnected;
                boolean mobileConnected;
                // Missing playlist or cache service means no work: false is returned, so the
                // adapter is not notified.
                if(radio.playlist == null || radio.audioCacheService == null)
                {
                    return new Boolean(false);
                }
                // The cache settings are read once per pass, so all items are judged against the
                // same settings.
                wifiConnected = CacheEnvironment.isStorageAvailable();
                mobileConnected = CacheEnvironment.isDownloadAllowed();
                if(radio.audioService != null)
                {
                    // If the player holds a different playlist, the current-item check is false
                    // for every entry, so all PLAYING and STREAMING marks here become STOPPED.
                    samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                    AudioItem currentItem;
                    int count;
                    if(samePlaylist)
                    {
                        currentItem = radio.audioService.getCurrentItem();
                    } else
                    {
                        // AudioItem.empty() is compared against every entry, so isSameTrack is false
                        // for all of them.
                        currentItem = AudioItem.empty();
                    }
                    count = radio.playlist.size();
                    // The !isCancelled() test ends the walk at the next item after a cancel. For
                    // example, cancelling during index 0 of 10 items stops the loop before index
                    // 1.
                    for(int index = 0; index < count && !isCancelled(); index++)
                    {
                        AudioItem item = radio.playlist.getItem(index);
                        // A null slot in the playlist is skipped.
                        if(item != null)
                        {
                            String url = item.getUri();
                            boolean isCurrent = AudioItem.isSameTrack(item, currentItem);
                            // Only entries already known to the cache service get the reset,
                            // requeue and stop rules. The live-status step below still runs for
                            // the current track even when its URL is not there.
                            if(radio.audioCacheService.containsItem(url))
                            {
                                CacheItem cacheItem = radio.audioCacheService.getItem(url);
                                // A cached entry is reset unless storage is available and
                                // isCached holds for its URL.
                                if(cacheItem.isCached() && (!wifiConnected || !radio.isCached(url)))
                                {
                                    radio.audioCacheService.setCached(url, false);
                                    changed = true;
                                }
                                CacheStatus status = cacheItem.getStatus();
                                // When downloads are allowed, a queued downloadable item that is
                                // not a live stream is queued again; changed is not set here.
                                if(mobileConnected && status == CacheStatus.QUEUED)
                                {
                                    if(item.isDownloadable() && !item.getTrackType().isLiveStream())
                                    {
                                        radio.audioCacheService.download(item.getUri(), false, false);
                                    }
                                } else
                                if(status == CacheStatus.PLAYING || status == CacheStatus.STREAMING)
                                {
                                    // Example: item 2 still marked STREAMING after the player
                                    // moved to item 5 of this playlist is set to STOPPED, and the
                                    // pass reports a change.
                                    if(!samePlaylist || !isCurrent)
                                    {
                                        radio.audioCacheService.setStatus(url, CacheStatus.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The current track is written every pass: STREAMING or PLAYING while
                            // playing, PAUSED while paused. Any other player state writes nothing.
                            if(samePlaylist && isCurrent)
                            {
                                // Because the write repeats each pass, a playing or paused current
                                // track found in this playlist always makes the pass report a
                                // change.
                                if(radio.audioService.isPlaying())
                                {
                                    if(radio.audioService.isStreaming())
                                    {
                                        radio.audioCacheService.setStatus(url, CacheStatus.STREAMING);
                                        changed = true;
                                    } else
                                    {
                                        radio.audioCacheService.setStatus(url, CacheStatus.PLAYING);
                                        changed = true;
                                    }
                                } else
                                if(radio.audioService.isPaused())
                                {
                                    radio.audioCacheService.setStatus(url, CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else
                {
                    // With no player service only the reset rule runs, and cache states stay as
                    // they are.
                    int count = radio.playlist.size();
                    for(int index = 0; index < count && !isCancelled(); index++)
                    {
                        AudioItem item = radio.playlist.getItem(index);
                        if(item != null)
                        {
                            String url = item.getUri();
                            // The conditions are short-circuited in order, so getItem is reached
                            // only for URLs the cache service contains.
                            if(radio.audioCacheService.containsItem(url) && radio.audioCacheService.getItem(url).isCached() && (!wifiConnected || !radio.isCached(url)))
                            {
                                radio.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                        }
                    }

                }
                // Handed to onPostExecute as its value.
                return new Boolean(changed);
            }

            /**
             * Called in place of onPostExecute once the task is cancelled, so no redraw follows a
             * cancelled pass.
             */
            @Override
            protected final void onCancelled()
            {
            }

            @Override
            protected final void onPostExecute(Object value)
            {
                Boolean result = (Boolean)value;
                // Skips the redraw for a cancelled task or an unchanged pass.
                if(!isCancelled() && result.booleanValue())
                {
                    // The cast to BaseAdapter gives access to notifyDataSetChanged. The redraw is
                    // skipped while no adapter is set.
                    BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }


        }
