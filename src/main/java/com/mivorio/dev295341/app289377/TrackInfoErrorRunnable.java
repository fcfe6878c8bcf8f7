/*
 * Shows dialog 2 when track info could not be read. Only the title and the URI are filled in;
 * artist, album, year and shoutcast are empty. It closes dialog 3 and logs an error-labelled
 * analytics event.
 */
package com.mivorio.dev295341.app289377;

final class TrackInfoErrorRunnable
  implements Runnable
{
  final Radio61979 radio;
  final AudioItem item;

  TrackInfoErrorRunnable(Radio61979 r, AudioItem i)
  {
    this.radio = r;
    this.item = i;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(3);
    radio.resetTrackInfo();
    radio.clearLoadState();
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getUri();
    radio.prepareTrackInfoDialog();
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    Analytics.logEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
