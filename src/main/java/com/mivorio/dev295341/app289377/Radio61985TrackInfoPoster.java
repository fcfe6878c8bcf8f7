/*
 * Turns Radio61985's StreamMetadata for one item into the track info dialog and logs whether
 * isNewHtml accepts the item's URI.
 */
package com.mivorio.dev295341.app289377;

/**
 * Shows Radio61985's loaded stream metadata: dialog 3 gives way to the track info dialog 2.
 */
final class Radio61985TrackInfoPoster implements Runnable
{
  final Radio61985 radio;
  final AudioItem item;
  /**
   * Metadata captured when the runnable was built.
   */
  final StreamMetadata info;

  Radio61985TrackInfoPoster(Radio61985 radio, AudioItem item, StreamMetadata info)
  {
    this.radio = radio;
    this.item = item;
    this.info = info;
  }

  @Override
  public final void run()
  {
    // The progress dialog goes before dialog 2 opens; the flag is set before showDialog.
    radio.removeDialog(3);
    // The fields are applied before the views are refreshed, so the dialog shows this item's
    // values.
    radio.applyStreamMetadata(item, info);
    radio.refreshTrackInfoViews();
    radio.showingTrackInfo = true;
    radio.showDialog(2);

    // Only the analytics label depends on this check; the dialog opens either way.
    if (radio.isNewHtml(item.getUri()))
      Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
    else
      Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
  }
}
