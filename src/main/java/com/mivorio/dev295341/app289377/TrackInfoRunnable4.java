/*
 * Shows fetched stream metadata for item. Dialog 3 is removed, radio's track info is set from item
 * and info, the views are refreshed, showingTrackInfo is set and dialog 2 is shown. The logged
 * label depends on radio.isNewBadHtml for item's uri.
 */
package com.mivorio.dev295341.app289377;

final class TrackInfoRunnable4 implements Runnable
{
    final Radio61995 radio;
    final AudioItem item;
    final StreamMetadata info;
    
    TrackInfoRunnable4( final Radio61995 radio, final AudioItem item, final StreamMetadata info )
    {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }
    
    @Override
    public void run()
    {
        radio.removeDialog( 3 );
        radio.setTrackInfo( item, info );
        radio.refreshTrackInfoViews();
        radio.showingTrackInfo = true;
        radio.showDialog( 2 );
        if ( radio.isNewBadHtml( item.getUri() ) )
        {
            Analytics.logEvent( "Radio", "Show Track Info", "Valid 7.html" );
        }
        else
        {
            Analytics.logEvent( "Radio", "Show Track Info", "Invalid 7.html" );
        }
    }
}
