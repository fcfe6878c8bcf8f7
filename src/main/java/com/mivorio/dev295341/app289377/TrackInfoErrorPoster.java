/*
 * Fallback runnable for Radio61981 that opens the track-info dialog with only the item's own text.
 */
package com.mivorio.dev295341.app289377;

/**
 * Used when the item's asset could not be read. Dialog 2 shows only title and description; every
 * other track-info field is empty.
 */
final class TrackInfoErrorPoster implements Runnable
{
  final Radio61981 radio;
  final AudioItem item;

  TrackInfoErrorPoster(Radio61981 r, AudioItem i)
  {
    this.radio = r;
    this.item = i;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(3);
    radio.resetTrackInfo();
    // clearLoadState runs before any field is written, so loading has ended before dialog 2
    // appears.
    radio.clearLoadState();
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.prepareTrackInfoDialog();
    // Set just before showDialog(2), so the dialog's listeners have a flag to clear.
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    Analytics.logEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
