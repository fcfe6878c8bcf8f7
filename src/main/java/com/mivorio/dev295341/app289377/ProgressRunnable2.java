/*
 * Refreshes radio's playback position from the audio service. While the service is playing, it
 * posts radio.timeUpdater again after 1000 ms, so the display updates once per second until
 * playback stops.
 */
package com.mivorio.dev295341.app289377;

final class ProgressRunnable2 implements Runnable
{
    final Radio61995 radio;

    ProgressRunnable2(final Radio61995 radio2)
    {
        this.radio = radio2;
    }

    @Override
    public void run()
    {
        // With no bound service, nothing is updated or posted.
        if (this.radio.audioService != null)
        {
            if (this.radio.seekBar != null)
            {
                final int i = this.radio.audioService.getPosition();
                // A position of -1 shows as 0:00, while the seek bar still receives -1 as its
                // progress.
                if (i != -1)
                {
                    this.radio.seekBar.setProgress(i);
                    this.radio.setTimeText(TimeFormatter.format(i));
                }
                else
                {
                    this.radio.seekBar.setProgress(i);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying())
                {
                    // The loop continues only while isPlaying holds. Once playback is paused or
                    // stopped, nothing is posted until timeUpdater is posted again elsewhere.
                    this.radio.seekBar.postDelayed(this.radio.timeUpdater, 1000L);
                }
            }
            else
            {
                // Without a seek bar only the time text changes, and the delayed post goes through
                // currentTimeView instead.
                Radio61995.getGridHelper();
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
                    this.radio.currentTimeView.postDelayed(this.radio.timeUpdater, 1000L);
                }
            }
        }
    }
}
