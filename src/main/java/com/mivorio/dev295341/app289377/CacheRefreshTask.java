/*
 * Reconciles the cache service's per-track entries for the screen's playlist with storage
 * availability and the player's live state, off the UI thread. doInBackground walks radio.playlist
 * by index and reads and writes radio.audioCache. It returns a Boolean, and onPostExecute uses it
 * to decide whether to redraw the list adapter. Without audioService only the cached flags are
 * rechecked. With it, stale PLAYING or STREAMING entries become STOPPED and the current track gets
 * its live status. The loop checks isCancelled() at each index, so a cancel stops it partway
 * through the playlist.
 */
package com.mivorio.dev295341.app289377;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
   /**
    * Screen whose playlist, cache service, player service and list adapter this task uses; it must
    * be set before execute(), because doInBackground reads it at once.
    */
   Radio42004 radio;

   @Override
   protected final Object doInBackground(Object[] params) {
      // Becomes true on any setCached or setStatus call below, and that alone decides whether
      // onPostExecute redraws.
      boolean updated = false;
      if (this.radio.playlist != null && this.radio.audioCache != null) {
         // Both flags are read once per run, so a storage change during the loop is only seen on
         // the next run.
         boolean cacheEnabled = CacheEnvironment.isStorageAvailable();
         boolean queueEnabled = CacheEnvironment.isDownloadAllowed();
         if (this.radio.audioService != null) {
            // When the service is not on this playlist, pLItem comes from AudioItem.empty(). match
            // is then unused, since every check that reads it also needs inSync.
            boolean inSync = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
            AudioItem pLItem = inSync?this.radio.audioService.getCurrentItem():AudioItem.empty();
            int i = 0;

            // len is taken once, so size() is not rechecked if the playlist changes during the
            // walk.
            for (int len = this.radio.playlist.size(); i < len && !this.isCancelled(); ++i) {
               AudioItem itm = this.radio.playlist.getItem(i);
               if (itm != null) {
                  String id = itm.getUri();
                  boolean match = AudioItem.isSameTrack(itm, pLItem);
                  // A track with no cache entry skips the reset and the queue checks but can still
                  // receive live status further down.
                  if (this.radio.audioCache.containsItem(id)) {
                     CacheItem cItem = this.radio.audioCache.getItem(id);
                     CacheStatus state;
                     if (cItem.isCached()) {
                        // Reset with setCached(id, false) unless caching is enabled and
                        // isTrackCached accepts the id.
                        if (!(cacheEnabled && this.radio.isTrackCached(id))) {
                           this.radio.audioCache.setCached(id, false);
                           updated = true;
                        }
                     }

                     state = cItem.getStatus();
                     // Queued items are resubmitted only when queueing is on and
                     // itm.isDownloadable() holds. updated is not set, so this alone never
                     // triggers a redraw.
                     if (queueEnabled && state == CacheStatus.QUEUED) {
                        if (itm.isDownloadable() && !itm.getTrackType().isLiveStream()) {
                           this.radio.audioCache.download(itm.getUri(), false, false);
                        }
                     } else if ((state == CacheStatus.PLAYING || state == CacheStatus.STREAMING) && (!inSync || !match)) {
                        this.radio.audioCache.setStatus(id, CacheStatus.STOPPED);
                        updated = true;
                     }
                  }

                  // Runs after the reset, so the current item's live state wins. PAUSED is written
                  // only when isPlaying() is false and isPaused() is true.
                  if (inSync && match) {
                     if (this.radio.audioService.isPlaying()) {
                        if (this.radio.audioService.isStreaming()) {
                           this.radio.audioCache.setStatus(id, CacheStatus.STREAMING);
                           updated = true;
                        } else {
                           this.radio.audioCache.setStatus(id, CacheStatus.PLAYING);
                           updated = true;
                        }
                     } else if (this.radio.audioService.isPaused()) {
                        this.radio.audioCache.setStatus(id, CacheStatus.PAUSED);
                        updated = true;
                     }
                  }
               }
            }
         } else {
            // Without a player service no status is touched; only cached flags that storage or
            // isTrackCached no longer backs are cleared.
            int idx = 0;

            for (int len = this.radio.playlist.size(); idx < len && !this.isCancelled(); ++idx) {
               AudioItem item = this.radio.playlist.getItem(idx);
               if (item != null) {
                  String id = item.getUri();
                  if (this.radio.audioCache.containsItem(id)) {
                     CacheItem cItem = this.radio.audioCache.getItem(id);
                     if (cItem.isCached()) {
                        if (!(cacheEnabled && this.radio.isTrackCached(id))) {
                           this.radio.audioCache.setCached(id, false);
                           updated = true;
                        }
                     }
                  }
               }
            }
         }
      } else if (this.radio.playlist != null) {
         AudioCacheService svc = this.radio.audioCache;
      }

      // The result is passed to onPostExecute, which runs on the UI thread.
      return new Boolean(updated);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean updated = (Boolean)result;
      // A cancelled task skips the redraw even if entries were already rewritten.
      if (!this.isCancelled() && updated.booleanValue()) {
         BaseAdapter adp = (BaseAdapter)this.radio.getListAdapter();
         if (adp != null) {
            adp.notifyDataSetChanged();
         }
      }

   }
}
