/*
 * Updates Radio61987's elapsed time from the audio service position and reposts timeUpdater every
 * second while the service is playing. When progressBar exists, it sets both the bar's progress
 * and the text and posts on the bar. Otherwise it sets only the text and posts on timeCurrentView.
 * A null audioService makes the run do nothing and queues no next run.
 */
package com.mivorio.dev295341.app289377;

/**
 * Copies the service position into the seek bar and elapsed-time text. timeUpdater is queued every
 * 1000 ms only while playing.
 */
final class Radio61987TimeUpdateRunnable implements Runnable
{
    final Radio61987 radio;

    Radio61987TimeUpdateRunnable(final Radio61987 radio)
    {
        this.radio = radio;
    }

    @Override
    public void run()
    {
        if (this.radio.audioService != null)
        {
            if (this.radio.progressBar != null)
            {
                // The position is read once per run, so the bar and the text show the same value.
                final int i = this.radio.audioService.getPosition();
                // A position of -1 is shown as "0:00" rather than formatted.
                if (i != -1)
                {
                    this.radio.progressBar.setProgress(i);
                    this.radio.setTimeText(TimeFormatter.format(i));
                }
                else
                {
                    // -1 still goes to the bar as it is; only the text is replaced.
                    this.radio.progressBar.setProgress(i);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying())
                {
                    // When playback has stopped, no further update is queued here.
                    this.radio.progressBar.postDelayed(this.radio.timeUpdater, 1000L);
                }
            }
            else
            {
                // Without a seek bar, only the time text is set, and the next update is posted via
                // timeCurrentView.
                Radio61987.getButtonGrid();
                final int i = this.radio.audioService.getPosition();
                if (i != -1)
                {
                    this.radio.setTimeText(TimeFormatter.format(i));
                }
                else
                {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying())
                {
                    // Posting through a view runs the next update on that view's UI thread.
                    this.radio.timeCurrentView.postDelayed(this.radio.timeUpdater, 1000L);
                }
            }
        }
    }
}
