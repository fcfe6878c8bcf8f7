/*
 * Callback that receives track metadata once a metadata loading task finishes.
 */
package com.mivorio.dev295341.app289377;

public interface InfoLoadListener {
    public void onMetadataLoaded(TrackMetadata metadata);
}
