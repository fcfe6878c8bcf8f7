package com.mivorio.dev295341.app289377;

final class ShowTrackInfoErrorRunnable implements Runnable {
    final Radio42004 radio;
    final AudioItem item;

    ShowTrackInfoErrorRunnable(Radio42004 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	/**
	 * Opens the info dialog with only the title and URL filled. Analytics logs this path under its
	 * own label.
	 */
	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio42004.access$4800(this.radio);
		Radio42004.access$5200(this.radio);
		this.radio.trackInfoTitle = this.item.c();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoUrl = item.d();
		Radio42004.access$4400(this.radio);
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
		Analytics.b("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
