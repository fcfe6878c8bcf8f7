/*
 * Relays playback broadcasts from the audio service to the Radio61987 screen it was built with.
 * onReceive does nothing unless the service is playing the activity's own playlist. Otherwise it
 * branches on the intent action. State changes switch the play and pause buttons, the list
 * blinking and the progress display. Position changes move the seek bar and the time text, and
 * now-playing text or error broadcasts replace the track title. After any state change the list
 * adapter is told to redraw.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio61987$AudioServiceReceiver extends BroadcastReceiver
{
 final Radio61987 radio;

 public Radio61987$AudioServiceReceiver(Radio61987 radio61987) {
  super();
  radio = radio61987;
 }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about another playlist are ignored. The check needs a bound service and a
        // matching playlist, so an unbound service is ignored too.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlaybackState constant;
                // Enum.valueOf throws if it is missing or unknown.
                switch (PlaybackState.valueOf(state)) {
                    // Preparing resets the position to 0:00 and shows the pause button when the
                    // service plays this playlist.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayButtons(true);
                        radio.stopListRefresher();

                        if (radio.progressBar != null) {
                            radio.progressBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;

                    // Stopped leaves the no_track text in place but blanks any other title.
                    case Stopped:
                        radio.resetProgress();
                        radio.updatePlayButtons(false);
                        radio.stopListRefresher();

                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        radio.updateNowPlaying();
                        radio.updatePlayButtons(true);
                        radio.stopListRefresher();
                        break;

                    // Paused shows the play button and starts the list refresher, which the other
                    // states stop again.
                    case Paused:
                        radio.updatePlayButtons(false);
                        radio.startListRefresher();
                        break;

                    default:
                        break;
                }

                // Rows are redrawn after every state change so they can show the new playing
                // state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action)) {
                if (radio.progressBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
                    radio.progressBar.setProgress(seekPosition);
                    radio.setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track string.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = radio.getString(R.string.no_track);
                } else {
                    // While the service is stopped, a new text is blanked instead of shown, unless
                    // the title already reads no_track.
                    if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                radio.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to update for a track change
            } else if ("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)) {
                // A missing message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
