/*
 * When track metadata arrives, removes dialog 3 and fills the screen's track-info fields from the
 * item and the metadata. It then marks the info as showing, shows dialog 2 and logs an analytics
 * event.
 */
package com.mivorio.dev295341.app289377;

final class ShowTrackInfoCallback implements InfoLoadListener {
    final Radio42004 radio;
    final AudioItem item;

    ShowTrackInfoCallback(Radio42004 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		radio.removeDialog(3);
		this.radio.resetTrackInfo();
		this.radio.trackInfoTitle = this.item.getTitle();
		// Null metadata gives empty artist, album and year strings; the title and description
		// still come from the item.
		if (metadata != null) {
			this.radio.trackInfoArtist = metadata.getArtist();
			this.radio.trackInfoAlbum = metadata.getAlbum();
			this.radio.trackInfoYear = metadata.getYear();
		} else {
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = item.getDescription();
		this.radio.refreshTrackInfoViews();
		this.radio.showingTrackInfo = true;
		this.radio.stopInfoLoading();
		this.radio.showDialog(2);
		Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
