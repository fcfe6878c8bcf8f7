/*
 * Passes loaded stream metadata with its item to onTrackInfoLoaded. Errors build a message string,
 * and only codes -1 and -3 change state.
 */
package com.mivorio.dev295341.app289377;

final class Radio61981TrackLoadCallback
  implements TrackListener2
{
  final Radio61981 radio;
  final AudioItem item;

  Radio61981TrackLoadCallback(Radio61981 r, AudioItem i)
  {
    this.radio = r;
    this.item = i;
  }

  @Override
  public final void onTrackLoaded(StreamMetadata metadata)
  {
    radio.onTrackInfoLoaded(item, metadata);
  }

  @Override
  public final void onError(String url, int errorCode)
  {
    StringBuilder s = new StringBuilder().append("onError: ").append(errorCode).append(" for: ").append(url);
    // Example: errorCode -3 stores url in lastBadHtml; -2 falls to default and changes nothing.
    switch (errorCode)
    {
    default:
      break;
    case -1:
    case -3:
      radio.lastBadHtml = url;
    }
  }
}
