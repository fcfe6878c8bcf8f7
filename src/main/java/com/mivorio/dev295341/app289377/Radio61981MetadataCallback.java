/*
 * Called when track metadata arrives. It closes dialog 3, resets the track-info fields, fills them
 * from the item and metadata, then shows dialog 2 and logs an analytics event. The fields are all
 * set before prepareTrackInfoDialog runs.
 */
package com.mivorio.dev295341.app289377;

final class Radio61981MetadataCallback
  implements InfoLoadListener
{
  final Radio61981 radio;
  final AudioItem item;

  Radio61981MetadataCallback(Radio61981 r, AudioItem i)
  {
    this.radio = r;
    this.item = i;
  }

  @Override
  public final void onMetadataLoaded(TrackMetadata tm)
  {
    radio.removeDialog(3);
    radio.resetTrackInfo();
    radio.trackInfoTitle = item.getTitle();
    // When no metadata came back, artist, album and year are empty strings, and the dialog still
    // shows.
    if (tm != null)
    {
      radio.trackInfoArtist = tm.getArtist();
      radio.trackInfoAlbum = tm.getAlbum();
      radio.trackInfoYear = tm.getYear();
    }
    else
    {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getUri();
    radio.prepareTrackInfoDialog();
    radio.showingTrackInfo = true;
    radio.clearLoadState();
    radio.showDialog(2);
    Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
  }
}
