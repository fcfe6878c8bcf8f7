/*
 * Reads the audio service position once per run and shows it in Radio61990's elapsed-time text,
 * and also on seekBar when one exists. It reposts positionUpdater after 1000 ms only while
 * isPlaying is true, on seekBar if present and otherwise on timeCurrentView. A null audioService
 * ends the cycle because nothing is reposted.
 */
package com.mivorio.dev295341.app289377;

/**
 * Copies the service position into Radio61990's seek bar and elapsed-time text. positionUpdater
 * is queued every 1000 ms only while playing.
 */
final class Radio61990PositionUpdater implements Runnable
{
    final Radio61990 radio;

    Radio61990PositionUpdater(Radio61990 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.audioService != null)
        {
            if (radio.seekBar != null)
            {
                int position = radio.audioService.getPosition();
                // A position of -1 is shown as "0:00" rather than formatted.
                if (position != -1)
                {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    // The raw -1 still reaches the seek bar; only the text shows 0:00.
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                {
                    // When playback has stopped, no further update is queued here.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            }
            else
            {
                // Without a seek bar, only the time text is set, and the next update is posted
                // via timeCurrentView.
                Radio61990.getGridHelper();
                int position = radio.audioService.getPosition();
                if (position != -1)
                {
                    radio.setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                {
                    // Posting through a view runs the next update on the UI thread, and the same
                    // runnable instance is reused every second.
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
