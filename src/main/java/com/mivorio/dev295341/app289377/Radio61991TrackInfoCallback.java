/*
 * Handles a finished metadata read for one Radio61991 item. It closes dialog 3, rebuilds the
 * track-info fields from the item and the metadata, refreshes the views and opens dialog 2. The
 * fields are set before refreshTrackInfoViews, so the views get the new values.
 */
package com.mivorio.dev295341.app289377;

/**
 * Fills Radio61991's track-info fields from media metadata, then shows dialog 2 in place of
 * dialog 3.
 */
final class Radio61991TrackInfoCallback implements InfoLoadListener {
	final Radio61991 radio;
	final AudioItem item;

	Radio61991TrackInfoCallback(Radio61991 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		radio.removeDialog(3);
		// Clearing first means values from an earlier lookup cannot leak into this one.
		radio.resetTrackInfo();
		radio.trackInfoTitle = item.getTitle();
		// Null metadata gives empty strings for artist, album and year, never null.
		if(metadata != null) {
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		}
		else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// The shoutcast field is always blank on this path.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.refreshTrackInfoViews();
		// Must be true before showDialog(2). The dialog listeners reset it.
		radio.showingTrackInfo = true;
		radio.stopInfoLoading();
		radio.showDialog(2);
		Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
