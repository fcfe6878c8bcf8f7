/*
 * Delivers fetched StreamMetadata for one item to Radio41994: setTrackInfo fills the fields,
 * refreshTrackInfoViews updates them, and dialog 2 replaces progress dialog 3, with an analytics
 * event logged last.
 */
package com.mivorio.dev295341.app289377;

/**
 * Shows the fetched stream info for a Radio41994 track: swaps the progress dialog 3 for the track
 * info dialog 2.
 */
final class Radio41994TrackInfoRunnable implements Runnable
{
	final Radio41994 radio;
	final AudioItem item;
	final StreamMetadata info;

	Radio41994TrackInfoRunnable(Radio41994 radio, AudioItem item, StreamMetadata info)
	{
		this.radio = radio;
		this.item = item;
		this.info = info;
	}

	@Override
	public final void run()
	{
		// The progress dialog goes before dialog 2 opens; the flag is set before showDialog.
		this.radio.removeDialog(3);
		// setTrackInfo receives info as given; this runnable never reads it itself.
		this.radio.setTrackInfo(this.item, this.info);
		this.radio.refreshTrackInfoViews();
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);

		// Only the analytics label depends on this check; the dialog opens either way.
		if (this.radio.isNewHtml(this.item.getUri()))
		{
			// isNewHtml is called with the item's URI only after the dialog is already showing.
			Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
		}
		else
		{
			Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
		}
	}
}
