/*
 * Runnable that swaps Radio61997's progress dialog 3 for the track info dialog 2 once metadata is
 * in hand. It fills the info fields from item and metadata first, then logs to Analytics whether
 * hasNewHtml holds for the item's URI.
 */
package com.mivorio.dev295341.app289377;

/**
 * Applies the stream metadata to Radio61997, then swaps the progress dialog 3 for the info
 * dialog 2.
 */
final class Radio61997ShowTrackInfoRunnable implements Runnable {
	final Radio61997 radio;
	final AudioItem item;
	final StreamMetadata metadata;

	Radio61997ShowTrackInfoRunnable(Radio61997 radio, AudioItem item, StreamMetadata metadata) {
		this.radio = radio;
		this.item = item;
		this.metadata = metadata;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.setTrackInfo(item, metadata);
		radio.refreshTrackInfoViews();
		// The flag is raised before showDialog(2), and the OK and cancel listeners clear it when
		// the dialog closes.
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		// Analytics records whether the item's status page was a valid one.
		if (radio.hasNewHtml(item.getUri())) {
			Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
		} else {
			Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
		}
	}
}
