/*
 * Shows dialog 2 with only the item's title and description, leaving artist, album, year and
 * shoutcast blank, and logs the failure to analytics.
 */
package com.mivorio.dev295341.app289377;

final class ShowTrackInfoErrorRunnable implements Runnable {
    final Radio42004 radio;
    final AudioItem item;

    ShowTrackInfoErrorRunnable(Radio42004 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		this.radio.resetTrackInfo();
		this.radio.stopInfoLoading();
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = item.getDescription();
		this.radio.refreshTrackInfoViews();
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
		Analytics.logEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
