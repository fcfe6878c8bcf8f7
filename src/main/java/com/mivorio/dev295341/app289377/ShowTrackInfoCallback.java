package com.mivorio.dev295341.app289377;

final class ShowTrackInfoCallback implements MetadataListener {
    final Radio42004 radio;
    final AudioItem item;

    ShowTrackInfoCallback(Radio42004 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	/**
	 * Replaces dialog 3 with the track-info dialog 2. showingTrackInfo is set before showDialog.
	 */
	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		radio.removeDialog(3);
		Radio42004.access$4800(this.radio);
		this.radio.trackInfoTitle = this.item.c();
		// Without metadata, artist, album and year are shown as blank strings.
		if (metadata != null) {
			this.radio.trackInfoArtist = metadata.c();
			this.radio.trackInfoAlbum = metadata.d();
			this.radio.trackInfoYear = metadata.e();
		} else {
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoUrl = item.d();
		Radio42004.access$4400(this.radio);
		this.radio.showingTrackInfo = true;
		Radio42004.access$5200(this.radio);
		this.radio.showDialog(2);
		Analytics.b("Radio", "Show Track Info", "MediaMetadata");
	}
}
