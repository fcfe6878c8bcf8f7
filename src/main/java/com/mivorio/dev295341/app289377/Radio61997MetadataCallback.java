/*
 * Receives the outcome of a metadata lookup for one fixed item. A success hands the item and its
 * StreamMetadata to radio.postTrackInfo, and an error may record the returned page in the radio's
 * lastBadHtml field.
 */
package com.mivorio.dev295341.app289377;

/**
 * Passes loaded stream metadata on to Radio61997 for item and keeps the page of selected load
 * errors.
 */
final class Radio61997MetadataCallback implements TrackListener2 {
	final Radio61997 radio;
	final AudioItem item;

	Radio61997MetadataCallback(Radio61997 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackLoaded(StreamMetadata info) {
		radio.postTrackInfo(item, info);
	}

	@Override
	public final void onError(String html, int error) {
		// Only codes -3 and -1 store html in lastBadHtml. Every other code is ignored.
		switch (error) {
		case -3:
		case -1:
			radio.lastBadHtml = html;
			break;
		}
	}
}
