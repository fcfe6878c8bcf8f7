package com.mivorio.dev295341.app289377;

/**
 * Shows the track info dialog filled from stream metadata.
 */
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
    Radio61981.fillTrackInfo(radio, item, metadata);
    Radio61981.prepareTrackInfoDialog(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    // The analytics label records whether isNewHtml accepts the item's id.
    if (Radio61981.isNewHtml(radio, item.getId()))
      Analytics.trackEvent("Radio", "Show Track Info", "Valid 7.html");
    else
      Analytics.trackEvent("Radio", "Show Track Info", "Invalid 7.html");
  }
}
