/*
 * Displays stream metadata for one Radio61991 item. fillTrackInfo copies item and metadata into
 * the fields, refreshTrackInfoViews pushes them to the views, and dialog 2 opens with
 * showingTrackInfo set.
 */
package com.mivorio.dev295341.app289377;

/**
 * Applies the stream metadata to Radio61991, then swaps the progress dialog 3 for the info
 * dialog 2.
 */
final class Radio61991TrackInfoReadyRunnable implements Runnable {
	final Radio61991 radio;
	final AudioItem item;
	final StreamMetadata metadata;

	Radio61991TrackInfoReadyRunnable(Radio61991 radio, AudioItem item, StreamMetadata metadata) {
		this.radio = radio;
		this.item = item;
		this.metadata = metadata;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.fillTrackInfo(item, metadata);
		radio.refreshTrackInfoViews();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		// Analytics records whether the item's status page was a valid one.
		if(radio.isNewTrackHtml(item.getUri())) {
			Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
		}
		else {
			Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
		}
	}
}
