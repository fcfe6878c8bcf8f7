/*
 * Hands loaded stream metadata and its item to showTrackInfoLater. On error, it builds a message
 * string, and only codes -1 and -3 change state.
 */
package com.mivorio.dev295341.app289377;

final class TrackLoadCallback2
  implements TrackListener2
{
  final Radio61979 radio;
  final AudioItem item;

  TrackLoadCallback2(Radio61979 r, AudioItem i)
  {
    this.radio = r;
    this.item = i;
  }

  @Override
  public final void onTrackLoaded(StreamMetadata metadata)
  {
    radio.showTrackInfoLater(item, metadata);
  }

  @Override
  public final void onError(String url, int errorCode)
  {
    StringBuilder s = new StringBuilder().append("onError: ").append(errorCode).append(" for: ").append(url);
    // Example: errorCode -1 stores url in lastBadHtml; any other code, such as -2, hits default
    // and changes nothing.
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
