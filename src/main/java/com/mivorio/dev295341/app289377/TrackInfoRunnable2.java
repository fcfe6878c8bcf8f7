/*
 * Closes dialog 3, fills the track info from the item and its stream metadata through
 * setTrackInfo, and shows dialog 2. The info is prepared before showDialog(2) and showingTrackInfo
 * is set.
 */
package com.mivorio.dev295341.app289377;

final class TrackInfoRunnable2
  implements Runnable
{
  final Radio61981 radio;
  final AudioItem item;
  final StreamMetadata metadata;

  TrackInfoRunnable2(Radio61981 r, AudioItem i, StreamMetadata m)
  {
    this.radio = r;
    this.item = i;
    this.metadata = m;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(3);
    radio.setTrackInfo(item, metadata);
    radio.prepareTrackInfoDialog();
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    // The analytics label records whether isNewHtml accepts the item's URI.
    if (radio.isNewHtml(item.getUri()))
      Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
    else
      Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
  }
}
