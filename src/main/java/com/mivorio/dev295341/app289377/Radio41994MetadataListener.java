/*
 * Fills the Radio41994 track info fields from loaded metadata and opens track info dialog 2, after
 * removing dialog 3 first. The title and description always come from the item itself.
 */
package com.mivorio.dev295341.app289377;

// Receives track metadata for the track info dialog
final class Radio41994MetadataListener implements InfoLoadListener
{
	final Radio41994 radio;
	final AudioItem item;

	Radio41994MetadataListener(Radio41994 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackMetadata metadata)
	{
		radio.removeDialog(3);

		radio.resetTrackInfo();
		radio.trackInfoTitle = item.getTitle();

		// With null metadata, the artist, album and year become empty strings, so no field is left
		// null.
		if (metadata != null)
		{
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getUri();
		radio.refreshTrackInfoViews();
		// Set before showDialog(2); the dialog's click and cancel listeners clear it again.
		radio.showingTrackInfo = true;
		radio.stopInfoLoading();
		radio.showDialog(2);

		Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
