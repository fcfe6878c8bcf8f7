/*
 * Background task that reconciles the cache service's per-url records with the Radio156394
 * playlist and the playback service. doInBackground walks each playlist item: it unmarks cached
 * copies that are no longer acceptable, resumes queued downloads, and rewrites the PLAYING,
 * STREAMING and PAUSED statuses so that only the current track carries them. It returns a Boolean
 * change flag, and onPostExecute uses that flag on the UI thread to refresh the list adapter.
 */
package com.mivorio.dev295341.app289377;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt extends AsyncTask {
    /**
     * Read in doInBackground without a null check and set by no constructor, so it must be
     * assigned before execute.
     */
    Radio156394 radio;

    @Override
    final protected Object doInBackground(Object params[]) {
        boolean listDirty = false;

        // With no playlist or no cache service there is nothing to reconcile, and the task returns
        // false.
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean allowDownload = CacheEnvironment.isStorageAvailable();
            boolean allowQueue = CacheEnvironment.isDownloadAllowed();

            if (radio.audioService != null) {
                Playlist nowPlaying = radio.audioService.getPlaylist();
                boolean playlistActive = radio.playlist.isSamePlaylist(nowPlaying);
                // When another playlist is loaded, the empty item makes isSameTrack false for
                // every entry, so no entry is treated as the current track.
                AudioItem currentItem = (playlistActive) ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();

                // Checking isCancelled at each item lets cancel end the walk part way; changes
                // already written stay, and the partial flag is returned.
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem audioItem = radio.playlist.getItem(i);

                    if (audioItem != null) {
                        String url = audioItem.getUri();
                        boolean isPlaying = AudioItem.isSameTrack(audioItem, currentItem);

                        if (radio.audioCacheService.containsItem(url)) {
                            CacheItem cachedItem = radio.audioCacheService.getItem(url);

                            if (cachedItem.isCached()) {
                                // A cached copy stays marked only while caching is enabled and
                                // isCached accepts the url.
                                boolean validExpiry = allowDownload && radio.isCached(url);

                                if (!validExpiry) {
                                    radio.audioCacheService.setCached(url, false);
                                    listDirty = true;
                                }
                            }

                            CacheStatus state = cachedItem.getStatus();

                            // QUEUED entries are re-queued only when auto-download is on and the
                            // item is downloadable and not a live stream.
                            if (allowQueue && state == CacheStatus.QUEUED) {
                                if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                                    // Resume download
                                    radio.audioCacheService.download(audioItem.getUri(), false, false);
                                }
                            } else if (state == CacheStatus.PLAYING || state == CacheStatus.STREAMING) {
                                // A PLAYING or STREAMING status on any track that is not the
                                // current one in the active playlist is reset to STOPPED.
                                if (!playlistActive || !isPlaying) {
                                    radio.audioCacheService.setStatus(url, CacheStatus.STOPPED);
                                    listDirty = true;
                                }
                            }
                        }

                        // This runs after the stop step, so the current track's status is written
                        // last. If the service is neither playing nor paused, the status is left
                        // as set above.
                        if (playlistActive && isPlaying) {
                            // Mark the current track with the service's playback state
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(url, CacheStatus.STREAMING);
                                    listDirty = true;
                                } else {
                                    radio.audioCacheService.setStatus(url, CacheStatus.PLAYING);
                                    listDirty = true;
                                }

                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(url, CacheStatus.PAUSED);
                                listDirty = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service only the cached-copy check runs; statuses and queued
                // downloads are not touched.
                int count = radio.playlist.size();

                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem audioItem = radio.playlist.getItem(i);

                    if (audioItem != null) {
                        String url = audioItem.getUri();

                        if (radio.audioCacheService.containsItem(url)) {
                            CacheItem cachedItem = radio.audioCacheService.getItem(url);

                            if (cachedItem.isCached()) {
                                boolean validExpiry = allowDownload && radio.isCached(url);

                                if (!validExpiry) {
                                    radio.audioCacheService.setCached(url, false);
                                    listDirty = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // True when at least one cached flag or status was written; resuming a QUEUED download
        // alone does not set it.
        return new Boolean(listDirty);
    }

    @Override
    final protected void onPostExecute(Object result) {
        Boolean listDirty = ((Boolean) result);

        // The adapter is notified only when something changed and the task was not cancelled.
        if (!isCancelled() && listDirty) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    final protected void onCancelled() {
    }
}
