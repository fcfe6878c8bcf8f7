/*
 * Turns the audio service's broadcasts into changes on the activity's screen. A state change sets
 * the title, the play/pause buttons, the time blinking and the seek bar, then redraws the list
 * rows. A position update moves the seek bar and the time text, and now-playing text and error
 * broadcasts rewrite the title. It reads the activity's package-visible fields (audioService,
 * seekBar, statusText) and calls its helpers directly, so it works only through the activity
 * passed to its constructor. Nothing happens unless the activity's playlist is the one the service
 * is playing, so broadcasts about another playlist leave the screen as it is.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Process broadcast messages from AudioService and show the playback state on the activity.
 */
public class Radio61982$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity that every broadcast updates; it is set once in the constructor and used without a
     * null check.
     */
    final Radio61982 radio;

    public Radio61982$AudioServiceReceiver(Radio61982 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        final String action = intent.getAction();

        // Only react while the activity's playlist is the one being played
        if (radio.isPlayingPlaylist()) {

            if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action)) {

                final String state = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
                intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);

                // valueOf needs the STATE extra to be exactly the name of a PlaybackState
                // constant; a missing extra or any other text throws instead of reaching the
                // switch.
                final PlaybackState broadcastedState = PlaybackState.valueOf(state);

                switch (broadcastedState) {

                    case Preparing: {
                        // Preparing shows the new track's title and the pause button, and resets
                        // the time to zero so the previous track's position is not left on screen
                        // while the next one loads. The seek bar is reset only when it is already
                        // cached, while the time text looks up its own view.
                        if (radio.audioService != null)
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());

                        radio.updatePlayPauseButtons(true);

                        radio.stopTimeBlinking();

                        if (radio.seekBar != null)
                            radio.seekBar.setProgress(0);

                        radio.setTimeText("0:00");

                        break;

                    } case Stopped: {

                        // Unlike the Preparing branch, resetProgress looks up the seek bar when it
                        // is not cached, so a stop zeroes both the bar and the time text whenever
                        // the views exist.
                        radio.resetProgress();

                        radio.updatePlayPauseButtons(false);

                        radio.stopTimeBlinking();

                        // Clear the title unless it shows that there is no track
                        if (radio.statusText != null
                                && ! radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }

                        break;

                    } case Playing: {

                        // refreshPlaybackUi re-reads the title and position from the service and
                        // schedules the time updater while the service is playing.
                        radio.refreshPlaybackUi();

                        radio.updatePlayPauseButtons(true);

                        radio.stopTimeBlinking();

                        break;

                    } case Paused: {

                        // Paused shows the play button again; the time keeps the last position and
                        // blinks.
                        radio.updatePlayPauseButtons(false);

                        // Blink the time display while paused
                        radio.startTimeBlinking();

                        break;
                    } default: {
                        break;
                    }
                }

                // Update the list rows for the new state
                final BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
                // The adapter is null until updateListAdapter has run, for example before the
                // playlist manager has delivered an expandable playlist.
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action)) {

                // onStop clears the cached seek bar, so the else branch still updates the time
                // text without it; a missing SEEK_POSITION extra reads as 0.
                if (radio.seekBar != null) {

                    int curPos = intent.getIntExtra(
                            "com.mivorio.dev295341.app289377.extra.SEEK_POSITION",
                            0);

                    radio.seekBar.setProgress(curPos);
                    radio.setTimeText(TimeFormatter.format(curPos));
                } else {
                    int curPos = intent.getIntExtra(
                            "com.mivorio.dev295341.app289377.extra.SEEK_POSITION",
                            0);
                    radio.setTimeText(TimeFormatter.format(curPos));

                }

            } else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                String text;

                text = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no-track string, and the Stopped check below
                // never blanks that string.
                if (text == null || text.length() == 0)
                    text = radio.getString(R.string.no_track);
                else {

                    // Hide the title when stopped, unless it shows that there is no track
                    if (radio.audioService != null
                            && radio.audioService.getState() == PlaybackState.Stopped
                            && radio.statusText != null
                            && ! radio.statusText.equals(radio.getString(R.string.no_track))) {
                        // For example, with the service Stopped and statusText "Song A", an
                        // incoming "Song B" becomes an empty title; if statusText is the no-track
                        // string, "Song B" is shown instead.
                        text = "";
                    }
                }

                radio.setTrackTitle(text);

            } else if ("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED".equals(action)) {

                // Track changes need no handling here

            } else if ("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)) {

                // Show the error message over the now playing area
                String errorMessage = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
                // A broadcast without a message keeps the current title.
                if (errorMessage != null)
                    radio.setTrackTitle(errorMessage);
            }
        }
    }
}
