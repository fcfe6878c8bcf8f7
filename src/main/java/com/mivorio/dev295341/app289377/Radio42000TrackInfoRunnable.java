/*
 * Shows the track info dialog for stream metadata. It removes dialog 3, loads the item and info
 * into the radio, refreshes the views, marks the info as showing, and opens dialog 2.
 */
package com.mivorio.dev295341.app289377;

final class Radio42000TrackInfoRunnable implements Runnable
{
	final Radio42000 radio;
	final AudioItem item;
	final StreamMetadata info;

	Radio42000TrackInfoRunnable(Radio42000 radio, AudioItem item, StreamMetadata info)
	{
		this.radio = radio;
		this.item = item;
		this.info = info;
	}

	@Override
	public final void run()
	{
		this.radio.removeDialog(3);
		this.radio.setTrackInfo(this.item, this.info);
		this.radio.refreshTrackInfoViews();
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);

		// The analytics label is chosen by hasChangedHtml for the item's URI.
		if (this.radio.hasChangedHtml(this.item.getUri()))
		{
			Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
		}
		else
		{
			Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
		}
	}
}
