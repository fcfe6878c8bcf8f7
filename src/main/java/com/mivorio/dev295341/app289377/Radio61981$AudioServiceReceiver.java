/*
 * Turns the audio service's broadcasts into updates of the Radio61981 screen it holds. Every
 * broadcast is ignored unless the service's playlist is the screen's playlist. STATE_CHANGED is
 * parsed into a PlaybackState, which sets the play and pause buttons, the time text, the seek bar
 * and whether the time blinks. POSITION_CHANGED moves the seek bar and the time, and
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title line. The screen registers this receiver in
 * onStart and unregisters it in onStop.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio61981$AudioServiceReceiver extends BroadcastReceiver
{
	
  final Radio61981 radio;

  public Radio61981$AudioServiceReceiver(Radio61981 r)
  {
	  radio = r;
  }
  
  /**
   * Maps a missing or unknown state name to null instead of letting valueOf throw, so onReceive
   * can drop the broadcast.
   */
  private static PlaybackState parsePlaybackState(String name) {
    if (name == null) {
      return null;
    }
    try {
      return PlaybackState.valueOf(name);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    // Broadcasts about some other playlist would overwrite this screen's controls, so all of them
    // are dropped here.
    if (radio.isPlayingPlaylist())
    {
      if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action))
      {
        String playbackStateString = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
        int playbackStatePlayerType = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);
        PlaybackState playbackState = parsePlaybackState(playbackStateString);
        if (playbackState == null) {
          return;
        }
        switch (playbackState)
        {
        // Playing shows the pause button and a steady, visible time.
        case Playing:
          radio.updateNowPlaying();

          radio.updatePlayPauseButtons(true);
          if ((radio.controlsHelper != null) && (radio.currentTimeView != null)) {
            radio.controlsHelper.stopBlinking();

            radio.currentTimeView.setVisibility(View.VISIBLE);
          }
          break;
        // onStop clears the seek bar reference, so it is looked up again before being reset to 0.
        case Stopped:
        	if(radio.seekBar == null) radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
          if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
          }

          radio.setTimeText("0:00");

          radio.updatePlayPauseButtons(false);
          if ((radio.controlsHelper != null) && (radio.currentTimeView != null)) {
            radio.controlsHelper.stopBlinking();

            radio.currentTimeView.setVisibility(View.VISIBLE);
          }

          // When stopped, the title is blanked unless it already shows the no-track text.
          if ((radio.statusText != null) && (!radio.statusText.equals(radio.getString(R.string.no_track)))) {
              radio.setTrackTitle("");
          }

          break;
        // Paused makes the time blink. Playing, Stopped or Preparing stop the blinking again when
        // the time view exists.
        case Paused:
          radio.updatePlayPauseButtons(false);
          if (radio.controlsHelper != null) {
            radio.controlsHelper.startBlinking();
          }
          break;
        // Preparing shows the new track's text at once and restarts the time at 0:00.
        case Preparing:
          if (radio.audioService != null) {
            radio.setTrackTitle(radio.audioService.getNowPlayingText());
          }

          radio.updatePlayPauseButtons(true);
          if ((radio.controlsHelper != null) && (radio.currentTimeView != null)) {
            radio.controlsHelper.stopBlinking();

            radio.currentTimeView.setVisibility(View.VISIBLE);
          }

          if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
          }

          radio.setTimeText("0:00");
          break;
        default:
          break;
        }

        // The list is redrawn after any state that parsed, so the rows follow the service.
        BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else
      {
        if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action))
        {
          // SEEK_POSITION is used as the seek bar progress and, through TimeFormatter.format, as
          // the time text. Without a seek bar, only the text changes.
          if (radio.seekBar != null) {
            int currentSeconds = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
            radio.seekBar.setProgress(currentSeconds);

            radio.setTimeText(TimeFormatter.format(currentSeconds));
          }
          else
          {
            int currentSeconds = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
            radio.setTimeText(TimeFormatter.format(currentSeconds));
          }

        }
        else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
          String nowPlayingText = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");

          // A missing or empty text shows the no-track string. A real text is blanked while the
          // service is stopped, unless the title already reads no-track, which matches the Stopped
          // case above.
          if ((nowPlayingText != null) && (nowPlayingText.length() != 0))
          {
            if ((radio.audioService != null) && (radio.audioService.getState() == PlaybackState.Stopped) && (radio.statusText != null) && (!radio.statusText.equals(radio.getString(R.string.no_track))))
            {
              nowPlayingText = "";
            }
          }
          else
          {
            nowPlayingText = radio.getString(R.string.no_track);
          }
          radio.setTrackTitle(nowPlayingText);

        }
        else if (!"com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED".equals(action))
          if ("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action))
          {
            // TRACK_CHANGED falls through with no action. ERROR puts its message in the title line
            // only when the extra is present.
            String msg = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
            if (msg != null)
            	radio.setTrackTitle(msg);
          }
      }
    }
  }
}
