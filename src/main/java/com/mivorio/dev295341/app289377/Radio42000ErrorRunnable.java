package com.mivorio.dev295341.app289377;

// Something bad happened while trying to get the 
// track info, so remove the progress dialog and display whatever we do have
final class Radio42000ErrorRunnable implements Runnable
{
	final Radio42000 radio;
	final AudioItem item;

	Radio42000ErrorRunnable(Radio42000 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// The progress dialog goes first; the info is then reset and refilled from the item alone.
		radio.removeDialog(3);

		radio.resetTrackInfo();
		radio.stopInfoLoading();
		radio.trackInfoTitle = item.getTitle();
		// No metadata exists on this path, so these fields are always empty.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getUri();
		radio.refreshTrackInfoViews();
		radio.showingTrackInfo = true;
		radio.showDialog(2);

		Analytics.logEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
