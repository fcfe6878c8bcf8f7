/*
 * Reads the tags of one AssetFileDescriptor on the AsyncTask worker thread through
 * RemoteInfoTask.readTags, then hands the TrackMetadata to the InfoLoadListener on the main
 * thread. The task owns the descriptor it is given and closes it. Cancelling drops the listener,
 * so a cancelled task never calls back.
 */
package com.mivorio.dev295341.app289377;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * loads the tags of a bundled asset off the main thread and hands them to the listener unless the
 * task was cancelled first
 */
public final class AssetInfoTask extends AsyncTask implements InfoTask {
    /**
     * Set to null by onCancelled; onPostExecute checks both this field and isCancelled before
     * calling it.
     */
    private InfoLoadListener listener;

    public AssetInfoTask(InfoLoadListener listener) {
        this.listener = listener;
    }

    /** any runtime failure from the retriever gives TrackMetadata.empty(); the descriptor is closed after */
    private static TrackMetadata loadMetadata(AssetFileDescriptor fd) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Offset and length select this asset's bytes inside the larger file the descriptor
            // points into, so the retriever reads only the asset.
            retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            return RemoteInfoTask.readTags(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
                // The descriptor is closed here even after success, so the caller must not use it
                // after execute.
                fd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after a RuntimeException, because the try block otherwise returns.
        return TrackMetadata.empty();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // params[0] must be an AssetFileDescriptor; anything else throws ClassCastException on the
        // worker thread.
        return loadMetadata((AssetFileDescriptor) params[0]);
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if ((!isCancelled()) && (this.listener != null)) {
            this.listener.onMetadataLoaded((TrackMetadata) result);
        }
    }
}
