package com.mivorio.dev295341.app289377;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache pins and cache states with the player for every playlist item. doInBackground
 * runs off the UI thread and onPostExecute runs on it.
 */
final class PlaylistCacheRefreshTask extends AsyncTask
        {
            Radio61987 radio;

            // Brings the cache entries of the playlist in line with the player; returns whether any entry changed.
            @Override
            protected final Object doInBackground(Object params[])
            {
                boolean changed = false;
                boolean samePlaylist;
                boolean wifiConnected;
                boolean mobileConnected;
                // With no playlist or no cache service there is nothing to reconcile, so the
                // result is false and nothing is redrawn.
                if(radio.playlist == null || radio.audioCacheService == null)
                {
                    return new Boolean(false);
                }
                // Connectivity is read once per pass, so all items are judged against the same
                // network state.
                wifiConnected = NetworkUtil.isWifiConnected();
                mobileConnected = NetworkUtil.isMobileConnected();
                if(radio.audioService != null)
                {
                    // If the service is playing a different playlist, no entry here can be the
                    // current one.
                    samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                    AudioItem currentItem;
                    int count;
                    if(samePlaylist)
                    {
                        currentItem = radio.audioService.getCurrentItem();
                    } else
                    {
                        // AudioItem.none() is compared against every entry, so isSameAs is false
                        // for all of them.
                        currentItem = AudioItem.none();
                    }
                    count = radio.playlist.size();
                    // Cancellation is checked between items; entries already updated keep their
                    // new state.
                    for(int index = 0; index < count && !isCancelled(); index++)
                    {
                        AudioItem item = radio.playlist.get(index);
                        if(item != null)
                        {
                            String url = item.getUrl();
                            boolean isCurrent = item.isSameAs(currentItem);
                            if(radio.audioCacheService.contains(url))
                            {
                                CacheItem cacheItem = radio.audioCacheService.get(url);
                                // A complete entry is unpinned unless Wi-Fi is connected and
                                // access$3200 holds for its URL.
                                if(cacheItem.isComplete() && (!wifiConnected || !Radio61987.access$3200(radio, url)))
                                {
                                    radio.audioCacheService.setPinned(url, false);
                                    changed = true;
                                }
                                CacheStatus status = cacheItem.getState();
                                // On mobile data, a queued cacheable item with cache options gets
                                // the three-argument setPinned call; changed is not set here.
                                if(mobileConnected && status == CacheStatus.QUEUED)
                                {
                                    if(item.isCacheable() && !item.getCacheOptions().isEmpty())
                                    {
                                        radio.audioCacheService.setPinned(item.getUrl(), false, false);
                                    }
                                } else
                                if(status == CacheStatus.PLAYING || status == CacheStatus.STREAMING)
                                {
                                    // A playing or streaming entry that is not the player's
                                    // current item is set to stopped.
                                    if(!samePlaylist || !isCurrent)
                                    {
                                        radio.audioCacheService.setState(url, CacheStatus.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // The current item mirrors the live player state. If the player is
                            // neither playing nor paused, it is left unchanged.
                            if(samePlaylist && isCurrent)
                            {
                                if(radio.audioService.isPlaying())
                                {
                                    if(radio.audioService.isStreaming())
                                    {
                                        radio.audioCacheService.setState(url, CacheStatus.STREAMING);
                                        changed = true;
                                    } else
                                    {
                                        radio.audioCacheService.setState(url, CacheStatus.PLAYING);
                                        changed = true;
                                    }
                                } else
                                if(radio.audioService.isPaused())
                                {
                                    radio.audioCacheService.setState(url, CacheStatus.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else
                {
                    // With no player service only the unpin rule runs, and cache states stay as
                    // they are.
                    int count = radio.playlist.size();
                    for(int index = 0; index < count && !isCancelled(); index++)
                    {
                        AudioItem item = radio.playlist.get(index);
                        if(item != null)
                        {
                            String url = item.getUrl();
                            if(radio.audioCacheService.contains(url) && radio.audioCacheService.get(url).isComplete() && (!wifiConnected || !Radio61987.access$3200(radio, url)))
                            {
                                radio.audioCacheService.setPinned(url, false);
                                changed = true;
                            }
                        }
                    }

                }
                return new Boolean(changed);
            }

            @Override
            protected final void onCancelled()
            {
            }

            @Override
            protected final void onPostExecute(Object value)
            {
                Boolean result = (Boolean)value;
                // A cancelled task or an unchanged pass skips the redraw. The adapter may still be
                // null.
                if(!isCancelled() && result.booleanValue())
                {
                    BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                    if(adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }


        }
