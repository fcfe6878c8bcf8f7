/*
 * Turns the audio service's broadcasts into updates of a Radio156386 screen: play and pause
 * buttons, time text, seek bar, track title and list rows. The activity creates it with itself as
 * radio, registers it in onStart for five broadcast actions and unregisters it in onStop. Every
 * action is dropped unless the activity's playlist is the one the service holds. It reads and
 * writes the activity's package-private fields directly and null-checks each one, because a view
 * may not have been found yet.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio156386$AudioServiceReceiver extends BroadcastReceiver {
    final Radio156386 radio;

    public Radio156386$AudioServiceReceiver(Radio156386 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlayingThisPlaylist is false while the service is unbound or holds another list, so in
        // those cases no broadcast changes anything, not even the title from an ERROR.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);

                // A STATE_CHANGED without a state name has nothing to apply, so it is dropped
                // before valueOf, which throws NullPointerException on null.
                if (stateName == null) {
                    return;
                }

                PlaybackState state;
                // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
                // constant; such a broadcast is ignored, and the list is not redrawn either.
                try {
                    state = PlaybackState.valueOf(stateName);
                } catch (IllegalArgumentException e) {
                    return;
                }
                switch (state) {
                    // A new track is loading: the title comes from the service,
                    // updatePlayButtons(true) shows pause, blinking from a pause stops, and the
                    // seek bar and time restart at 0:00.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }

                        radio.updatePlayButtons(true);
                        if (radio.controlsHelper != null && radio.timeCurrent != null) {
                            radio.controlsHelper.stopBlinking();
                            radio.timeCurrent.setVisibility(View.VISIBLE);
                        }

                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;

                    case Stopped:
                        // The activity's onStop sets seekBar to null, so it is looked up again in
                        // the layout here; without a seekbar view the progress reset is skipped.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");

                        radio.updatePlayButtons(false);
                        if (radio.controlsHelper != null && radio.timeCurrent != null) {
                            radio.controlsHelper.stopBlinking();
                            radio.timeCurrent.setVisibility(View.VISIBLE);
                        }

                        // The title is cleared only when it is not already the no_track text, so
                        // that message stays on screen after a stop instead of going blank.
                        if (radio.statusText != null) {
                            String notTrack = radio.getString(R.string.no_track);
                            if (!radio.statusText.equals(notTrack)) {
                                radio.setTrackTitle("");
                            }
                        }
                        break;

                    case Playing:
                        radio.updateNowPlaying();
                        radio.updatePlayButtons(true);
                        if (radio.controlsHelper != null && radio.timeCurrent != null) {
                            radio.controlsHelper.stopBlinking();
                            radio.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        break;

                    // Paused keeps the last time on screen and makes it blink, and the pause
                    // button turns back into play.
                    case Paused:
                        radio.updatePlayButtons(false);
                        if (radio.controlsHelper != null) {
                            radio.controlsHelper.startBlinking();
                        }
                        break;
                }

                // Runs after every recognised state so the rows redraw with it; before updateList
                // has set an adapter this is skipped.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action)) {
                // The time text follows the position even when no seek bar is found; a missing
                // extra counts as position 0.
                if (radio.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");

                // A missing or empty text shows the no_track message. A real text is blanked when
                // the service is stopped and the title is not the no_track message, matching the
                // Stopped case, so a text that arrives after a stop does not bring back the old
                // title.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = radio.getString(R.string.no_track);
                } else {
                    if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped
                            && radio.statusText != null
                            && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }

                radio.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)) {
                // An ERROR broadcast shows its message in the title area; without a message the
                // current title stays.
                String error = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
                if (error != null) {
                    radio.setTrackTitle(error);
                }
            }
        }
    }
}
