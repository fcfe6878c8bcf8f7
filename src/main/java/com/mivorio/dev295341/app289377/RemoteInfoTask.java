/*
 * AsyncTask that uses MediaMetadataRetriever on a background thread to read the title, artist,
 * album, year, duration and genre for a path or URL, then hands the TrackMetadata to its
 * InfoLoadListener on completion. Cancelling clears the listener, and onPostExecute also checks
 * isCancelled, so a cancelled task never delivers.
 */
package com.mivorio.dev295341.app289377;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;

public final class RemoteInfoTask extends AsyncTask implements InfoTask {
    private InfoLoadListener listener;

    public RemoteInfoTask(InfoLoadListener listener) {
        this.listener = listener;
    }

    private static TrackMetadata loadMetadata(String... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        // Null or empty input yields empty metadata without setting a source on the retriever.
        if ((params[0] == null) || (params[0].length() == 0)) {
            return TrackMetadata.empty();
        }

        try {
            // From ICE_CREAM_SANDWICH on, the overload taking a header map is used, here with an
            // empty map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                retriever.setDataSource(params[0], new HashMap());
            } else {
                retriever.setDataSource(params[0]);
            }

            // The finally block releases the retriever only after readTags has read everything it
            // needs, on success and failure alike.
            return readTags(retriever);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            // Any runtime failure, such as an unreadable source, is printed and falls through to
            // empty metadata.
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // release() declares IOException since API 29
                e.printStackTrace();
            }
        }

        return TrackMetadata.empty();
    }

    /** the tags of the retriever's source; also read by AssetInfoTask */
    static TrackMetadata readTags(MediaMetadataRetriever retriever) {
        // the artist falls back to the album artist when it is missing
        return new TrackMetadataBuilder().setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                .build();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Only the first parameter is used, and it must be a String.
        return loadMetadata((String) params[0]);
    }

    @Override
    protected final void onCancelled() {
        // With the listener dropped, a late onPostExecute has no one to call.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if ((!isCancelled()) && (this.listener != null)) {
            this.listener.onMetadataLoaded((TrackMetadata) result);
        }
    }
}
