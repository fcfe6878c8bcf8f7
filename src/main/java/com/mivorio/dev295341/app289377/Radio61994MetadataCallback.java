/*
 * Listener bound to one Radio61994 item. A loaded result is passed to postTrackInfo together with
 * the item captured at construction, while errors only ever touch lastHtml.
 */
package com.mivorio.dev295341.app289377;

/**
 * Receives stream metadata or errors for a Radio61994 track info request.
 */
final class Radio61994MetadataCallback implements TrackListener2 {

	final Radio61994 radio;
	final AudioItem item;

	Radio61994MetadataCallback(Radio61994 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(StreamMetadata metadata) {
		// The metadata is not stored in this callback; postTrackInfo receives it directly.
		radio.postTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String html, int errorCode) {
		// Only error codes -3 and -1 store the returned html in lastHtml; every other code is
		// ignored.
		switch (errorCode) {
		case -3:
		case -1:
			radio.lastHtml = html;
			break;
		default:
			break;
		}
	}
}
