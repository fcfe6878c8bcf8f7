/*
 * Runnable carrying one Radio61992 item and its stream metadata, both fixed at construction. A
 * single run turns them into the shown track-info dialog.
 */
package com.mivorio.dev295341.app289377;

/**
 * Shows Radio61992's loaded stream metadata: dialog 3 gives way to the track info dialog 2.
 */
final class Radio61992TrackInfoPoster implements Runnable {
	final Radio61992 radio;
	final AudioItem item;
	final StreamMetadata metadata;

	Radio61992TrackInfoPoster(Radio61992 radio, AudioItem item, StreamMetadata metadata) {
		this.radio = radio;
		this.item = item;
		this.metadata = metadata;
	}

	/**
	 * Applies the stream metadata, then swaps dialog 3 for the info dialog 2. Analytics records
	 * whether the item's page differs from the last bad one.
	 */
	@Override
	public final void run() {
		this.radio.removeDialog(3);
		// setTrackInfo runs before refreshTrackInfoViews. That call takes no arguments, so it can
		// only show values already stored.
		this.radio.setTrackInfo(this.item, this.metadata);
		this.radio.refreshTrackInfoViews();
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
		if (this.radio.isNewTrackHtml(this.item.getUri())) {
			Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
		} else {
			Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
		}
	}
}
