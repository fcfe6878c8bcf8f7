/*
 * Fills the Radio42000 track info fields from loaded metadata and opens track info dialog 2. The
 * title and description are always taken from the item, and the artist, album and year from the
 * metadata when it is present.
 */
package com.mivorio.dev295341.app289377;

// Receives track metadata for the track info dialog
final class Radio42000MetadataListener implements InfoLoadListener
{
	final Radio42000 radio;
	final AudioItem item;

	Radio42000MetadataListener(Radio42000 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackMetadata metadata)
	{
		// Metadata arrived, so remove the progress dialog,
		// reset, and display our data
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
