/*
 * Reads the playback position from the service and shows it. A position of -1 means none is
 * available: the seek bar is still set to -1 and the text shows "0:00". While the service is
 * playing, the runnable reposts positionUpdater every 1000 ms. Once playback stops it stops
 * reposting and must be posted again to resume.
 */
package com.mivorio.dev295341.app289377;

// Updates the shown playback position and reschedules itself while playing
final class Radio61981ProgressUpdateRunnable
  implements Runnable
{
  final Radio61981 radio;

  Radio61981ProgressUpdateRunnable(Radio61981 r)
  {
    this.radio = r;
  }

  @Override
  public final void run()
  {
    if (radio.audioService != null)
    {
      if (radio.seekBar != null)
      {
        int p = radio.audioService.getPosition();
        if (p != -1)
        {
          radio.seekBar.setProgress(p);
          radio.setTimeText(TimeFormatter.format(p));
        }
        else
        {
          radio.seekBar.setProgress(p);
          radio.setTimeText("0:00");
        }
        if (radio.audioService.isPlaying())
          radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
      }
      else
      {
        Radio61981.getPrefResolver();
        int p = radio.audioService.getPosition();
        if (p != -1)
          radio.setTimeText(TimeFormatter.format(p));
        else
          radio.setTimeText("0:00");
        // Without a seek bar, the repost goes through currentTimeView, so that view must be
        // non-null whenever the service is playing.
        if (radio.audioService.isPlaying())
          radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
      }
    }
  }
}
