/*
 * Listener for Radio61985 that runs when metadata loading finishes. It combines the item's title
 * and description with the loaded artist, album and year, refreshes the info views, ends the
 * loading state and opens dialog 2. It then logs MediaMetadata as the source.
 */
package com.mivorio.dev295341.app289377;

/**
 * Fills Radio61985's track-info fields from media metadata and shows dialog 2 in place of the
 * dialog 3 progress.
 */
final class TrackMetadataCallback implements InfoLoadListener
{
  final Radio61985 radio;
  final AudioItem item;

  TrackMetadataCallback(Radio61985 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadataLoaded(TrackMetadata trackMetadata)
  {
    // Dialog 3 is removed and the old values are cleared before any new field is written.
    radio.removeDialog(3);
    radio.resetTrackInfo();
    radio.trackInfoTitle = item.getTitle();
    // With null metadata, artist, album and year become empty strings instead of null.
    if (trackMetadata != null)
    {
      radio.trackInfoArtist = trackMetadata.getArtist();
      radio.trackInfoAlbum = trackMetadata.getAlbum();
      radio.trackInfoYear = trackMetadata.getYear();
    } else
    {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    // The shoutcast field is always cleared on this path.
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.refreshTrackInfoViews();
    // Set before showDialog(2). The dialog's cancel and click listeners reset it.
    radio.showingTrackInfo = true;
    // Loading stops only after the fields and the flag are set, right before the dialog opens.
    radio.stopInfoLoading();
    radio.showDialog(2);
    Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
  }
}
