/*
 * Handles a finished metadata read for one Radio61994 item. Dialog 3 goes, the fields are cleared
 * and refilled from the item and the metadata, the views are refreshed, and dialog 2 opens once
 * loading has stopped.
 */
package com.mivorio.dev295341.app289377;

/**
 * Fills Radio61994's track-info fields from media metadata and shows dialog 2 in place of the
 * dialog 3 progress.
 */
final class Radio61994InfoCallback implements InfoLoadListener {

	final Radio61994 radio;
	final AudioItem item;

	Radio61994InfoCallback(Radio61994 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		radio.removeDialog(3);
		// Clearing first keeps values from an earlier lookup out of this one.
		radio.resetTrackInfo();
		radio.trackInfoTitle = item.getTitle();
		// With null metadata, artist, album and year become empty strings instead of null.
		if (metadata != null) {
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// The shoutcast field is always cleared on this path.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.refreshTrackInfoViews();
		// Set before showDialog(2). The dialog's cancel and click listeners reset it.
		radio.showingTrackInfo = true;
		radio.stopInfoLoading();
		radio.showDialog(2);
		// Logged only after showDialog(2), under the MediaMetadata label.
		Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
