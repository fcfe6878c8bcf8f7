/*
 * Updates the radio activity's controls from broadcasts sent by the audio service. Every action is
 * ignored unless radio.isPlaybackActive() holds, meaning the activity's playlist is the one the
 * service is playing. STATE_CHANGED sets the play and pause buttons, seek bar, time text, blinking
 * indicator and track title, then redraws the list. POSITION_CHANGED moves the seek bar and time,
 * and NOW_PLAYING_TEXT_CHANGED and ERROR rewrite the title. The receiver reads and writes the
 * activity's package fields and views directly, and because the activity registers it through
 * registerReceiver without a handler, onReceive runs on the main thread.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio42004$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose fields and views this receiver updates; the constructor sets it once.
     */
    final Radio42004 radio;

    public Radio42004$AudioServiceReceiver(Radio42004 radio) {
       super();
       this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Broadcasts about any other playlist are dropped, errors included, so the screen reflects
        // the service only while it plays this activity's list.
        if (radio.isPlaybackActive()) {
            if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action)) {
                // Enum.valueOf throws when the STATE extra is missing (NullPointerException) or is
                // not a PlaybackState name (IllegalArgumentException), and the exception escapes
                // onReceive.
                PlaybackState state = PlaybackState.valueOf(
                        intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE"));
                intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);
                switch (state) {
                    case Stopped:
                        // The seek bar is looked up again here because onStop clears the cached
                        // reference.
                        if (radio.seekBar == null)
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayButtons(false);
                        // The indicator stops blinking and the time becomes visible only when both
                        // the indicator and the time view exist; Preparing and Playing repeat the
                        // same pair of checks.
                        if (radio.progressIndicator != null) {
                            if (radio.currentTimeView != null) {
                               radio.progressIndicator.stopBlinking();
                               radio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        // The title is blanked only when it is set and is not already the no_track
                        // text, so that placeholder survives a stop.
                        if (radio.statusText != null && !radio.statusText.equals(
                            radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    case Paused:
                        // Paused shows the play button and starts the blinking time, but leaves
                        // the seek bar and time text at their last values.
                        radio.updatePlayButtons(false);
                        if (radio.progressIndicator != null) {
                            if (radio.progressIndicator != null) {
                               radio.progressIndicator.startBlinking();
                            }
                        }
                        break;
                    case Preparing:
                        // Preparing shows the service's now-playing text and the pause button, and
                        // rewinds the seek bar and time to 0:00 for the track about to start.
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayButtons(true);
                        if (radio.progressIndicator != null) {
                            if (radio.currentTimeView != null) {
                               radio.progressIndicator.stopBlinking();
                               radio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    case Playing:
                        // updateNowPlaying also schedules the next time update while the service
                        // reports isPlaying().
                        radio.updateNowPlaying();
                        radio.updatePlayButtons(true);
                        if (radio.progressIndicator != null) {
                            if (radio.currentTimeView != null) {
                               radio.progressIndicator.stopBlinking();
                               radio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }

                // Update the list of tracks
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                // This runs after every state, including any the switch does not list, so the list
                // rows are redrawn on each state change.
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action)) {
               // Both branches show the SEEK_POSITION extra (0 when absent) as time text. The seek
               // bar moves only when the cached reference is already set, because this branch does
               // not look it up.
               if (radio.seekBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText(TimeFormatter.format(pos));
                } else {
                    int pos = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(pos));
                }
            }
            else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
               String nowPlayingText = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
               // A missing or empty text falls back to the no_track placeholder.
               if (nowPlayingText == null || nowPlayingText.length() == 0) {
                  nowPlayingText = radio.getString(R.string.no_track);
               } else if (radio.audioService != null &&
                  radio.audioService.getState() == PlaybackState.Stopped &&
                  radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                  // A non-empty text is blanked while the service is Stopped and the current title
                  // is not the placeholder, which matches what the Stopped branch does.
                  nowPlayingText = "";
               }
               radio.setTrackTitle(nowPlayingText);
            }
            else if ("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)) {
               String errorMessage = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
               // An ERROR broadcast without a message leaves the title unchanged.
               if (errorMessage != null) {
                  radio.setTrackTitle(errorMessage);
               }
            }
        }
    }
}
