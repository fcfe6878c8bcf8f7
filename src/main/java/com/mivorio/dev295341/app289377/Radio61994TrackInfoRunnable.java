/*
 * Carries one Radio61994 item and its stream metadata, both fixed at construction. Its run closes
 * dialog 3, stores them through setTrackInfo, refreshes the views and opens dialog 2, then logs
 * through Analytics.trackEvent.
 */
package com.mivorio.dev295341.app289377;

/**
 * Shows Radio61994's track info dialog for a stream once its metadata has arrived.
 */
final class Radio61994TrackInfoRunnable implements Runnable {

	final Radio61994 radio;
	final AudioItem item;
	final StreamMetadata result;

	Radio61994TrackInfoRunnable(Radio61994 radio, AudioItem item, StreamMetadata result) {
		this.radio = radio;
		this.item = item;
		this.result = result;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed before the info fields are filled and dialog 2 is shown.
		radio.removeDialog(3);
		radio.setTrackInfo(item, result);
		// refreshTrackInfoViews takes no arguments, so it must follow setTrackInfo to show this
		// item's values.
		radio.refreshTrackInfoViews();
		// Set before showDialog(2); the dismiss and cancel listeners clear it again.
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		// The analytics label only records whether isDifferentFromLast accepted the item's url.
		if (radio.isDifferentFromLast(item.getUri())) {
			Analytics.trackEvent("Radio", "Show Track Info", "Valid 7.html");
		} else {
			Analytics.trackEvent("Radio", "Show Track Info", "Invalid 7.html");
		}
	}
}
