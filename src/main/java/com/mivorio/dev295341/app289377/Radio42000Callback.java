/*
 * Passes the outcome of a track info request to the owning Radio42000: loaded metadata goes to
 * applyTrackInfo with the requested item. For error codes -3 and -1, the returned HTML is kept in
 * lastBadHtml.
 */
package com.mivorio.dev295341.app289377;

// Receives stream metadata or errors for a Radio42000 track info request
final class Radio42000Callback implements TrackListener2
{
	final Radio42000 radio;
	final AudioItem item;

	Radio42000Callback(Radio42000 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(StreamMetadata metadata)
	{
		radio.applyTrackInfo(item, metadata);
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
			radio.lastBadHtml = html;
			break;
		default:
			break;
		}
	}
}
