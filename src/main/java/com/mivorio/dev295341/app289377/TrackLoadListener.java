/*
 * Load listener tied to one item. On success it passes the loaded metadata and that item to
 * finishTrackInfoLoad. On error codes -3 and -1 it records the failing url in lastHtml.
 */
package com.mivorio.dev295341.app289377;

final class TrackLoadListener implements TrackListener2 {
    final Radio156394 radio;
    final AudioItem item;
    
    TrackLoadListener(Radio156394 radioArg, AudioItem itemArg) {
        radio = radioArg; item = itemArg;
    }
    
    @Override
    public final void onTrackLoaded(StreamMetadata metaData) {
        // The loaded metadata goes to finishTrackInfoLoad with the item this listener was created for.
        radio.finishTrackInfoLoad(item, metaData);
    }

    @Override
    public final void onError(String url, int error) {
        String message = "onError: " + error + " for: " + url;
        
        // Any other error code leaves lastHtml unchanged.
        switch (error) {
        case -3:
        case -1:
            radio.lastHtml = url;
            break;
            
        default:
            break;
        }
    }
}
