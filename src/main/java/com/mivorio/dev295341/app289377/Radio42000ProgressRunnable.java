/*
 * Updates the elapsed time text, and the seek bar's progress when a seek bar exists, from the
 * audio service's position. While the service is playing, it reposts radio.progressUpdater one
 * second later, so updates stop on their own once playback stops.
 */
package com.mivorio.dev295341.app289377;

final class Radio42000ProgressRunnable implements Runnable
{
	final Radio42000 radio;

	Radio42000ProgressRunnable(Radio42000 radio)
	{
		this.radio = radio;
	}

	// Update seek bar and time-elapsed views
	@Override
	public final void run()
	{
		String time;

		// With no audio service, there is neither an update nor a repost, which ends the cycle.
		if (radio.audioService != null)
		{
			if (radio.seekBar != null)
			{
				int position = radio.audioService.getPosition();

				// A position of -1 shows 0:00; with a seek bar, the -1 is still passed to
				// setProgress.
				if (position != -1)
				{
					radio.seekBar.setProgress(position);
					time = TimeFormatter.format(position);
					radio.setTimeText(time);
				}
				else
				{
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}

				if (radio.audioService.isPlaying())
				{
					radio.seekBar.postDelayed(radio.progressUpdater, 1000);
				}
			}
			else
			{
				// Without a seek bar, the repost below goes through timeCurrentView, which must
				// then be non-null.
				Radio42000.getHomeAsUpHelper();
				int position = radio.audioService.getPosition();

				if (position != -1)
				{
					time = TimeFormatter.format(position);
					radio.setTimeText(time);
				}
				else
				{
					radio.setTimeText("0:00");
				}

				if (radio.audioService.isPlaying())
				{
					radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
				}
			}
		}
	}
}
