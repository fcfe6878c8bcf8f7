/*
 * Receives a metadata lookup result for one item of Radio156391. Success calls postTrackInfo with
 * that item, and codes -3 and -1 store the page in lastBadHtml.
 */
package com.mivorio.dev295341.app289377;

/**
 * Passes loaded stream metadata on for item and keeps the page of selected load errors.
 */
final class StreamMetadataCallback implements TrackListener2
{
	final Radio156391 radio;
	final AudioItem item;

	StreamMetadataCallback(Radio156391 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(StreamMetadata info)
	{
		radio.postTrackInfo(item, info);
	}

	@Override
	public final void onError(String html, int error)
	{
		// Only codes -3 and -1 store html in lastBadHtml. Every other code is ignored.
		switch (error)
		{
		case -3:
		case -1:
			radio.lastBadHtml = html;
			break;
		}
	}
}
