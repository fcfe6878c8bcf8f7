/*
 * Swaps Radio61985's dialog 3 for dialog 2 after an asset read failure. It resets state, fills
 * title and description from the item and clears the other fields. It then refreshes the views and
 * logs the error event.
 */
package com.mivorio.dev295341.app289377;

/**
 * Used when Radio61985 could not read the item's asset. Dialog 2 shows only title and
 * description; every other track-info field is empty.
 */
final class Radio61985TrackInfoErrorPoster implements Runnable
{
  final Radio61985 radio;
  final AudioItem item;

  Radio61985TrackInfoErrorPoster(Radio61985 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(3);
    radio.resetTrackInfo();
    radio.stopInfoLoading();
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.refreshTrackInfoViews();
    // Set before showDialog(2) so the OK and cancel listeners have a flag to clear.
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    Analytics.logEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
