/*
 * Passes the outcome of a track info request to the owning Radio41994: loaded metadata goes to
 * showTrackInfo together with the requested item. For error codes -3 and -1, the returned HTML is
 * kept in lastHtml.
 */
package com.mivorio.dev295341.app289377;

// Receives stream metadata or errors for a Radio41994 track info request
final class Radio41994Callback implements TrackListener2
{
	final Radio41994 radio;
	final AudioItem item;

	Radio41994Callback(Radio41994 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(StreamMetadata metadata)
	{
		radio.showTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String html, int errorCode)
	{
		String m = "onError: " + errorCode + " for: " + html;

		switch (errorCode)
		{
		// Every other error code is dropped without changing the radio.
		case -3:
		case -1:
			radio.lastHtml = html;
			break;
		default:
			break;
		}
	}
}
