/*
 * Updates the Radio61979 activity's playback controls from the audio service's broadcasts.
 * onReceive drops every broadcast unless isPlayingThisPlaylist() is true, and then branches on the
 * action. State changes reset or refresh the seek bar, time text, play/pause buttons and blinking
 * time, then redraw the list. Position changes move the seek bar and time, now-playing text
 * updates the title, and errors replace it. It reads and writes the activity's package-private
 * fields directly, and the activity creates and registers it in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose views and fields are updated; it is set once by the constructor.
     */
    final Radio61979 radio;

    public AudioServiceReceiver(Radio61979 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Broadcasts that arrive while the service plays another playlist, or while audioService
        // or playlist is null, are ignored so they cannot overwrite this screen.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
                intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name that matches no
                // PlaybackState constant and NullPointerException when the STATE extra is absent.
                final PlaybackState recognized = PlaybackState.valueOf(state);
                switch (recognized) {
                case Stopped:
                    // The seek bar is looked up again here because onStop clears the cached
                    // reference.
                    if (radio.seekBar == null) {
                        radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                    }
                    if (radio.seekBar != null) {
                        radio.seekBar.setProgress(0);
                    }
                    radio.setTimeText("0:00");
                    radio.updatePlayPauseButtons(false);
                    if (radio.controlsHelper != null && radio.timeCurrentView != null) {
                        radio.controlsHelper.stopBlinking();
                        radio.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    // The title is cleared only when a status text exists and differs from the
                    // no-track message, so that message stays on screen after a stop.
                    if (radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track))) {
                    } else {
                        radio.setTrackTitle("");
                    }
                    break;
                // updateNowPlaying refreshes the title, time and buttons; stopping the blink and
                // forcing the time view visible undoes what a Paused state started.
                case Playing:
                    radio.updateNowPlaying();
                    radio.updatePlayPauseButtons(true);
                    if (radio.controlsHelper != null && radio.timeCurrentView != null) {
                        radio.controlsHelper.stopBlinking();
                        radio.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Paused is the only state that starts the blinking time; Stopped, Playing and
                // Preparing stop it and set the time view VISIBLE again.
                case Paused:
                    radio.updatePlayPauseButtons(false);
                    if (radio.controlsHelper != null) {
                        radio.controlsHelper.startBlinking();
                    }
                    break;
                // Preparing shows the service's now-playing text, shows the pause button, and
                // resets progress and time to zero before the new track reports positions.
                case Preparing:
                    if (radio.audioService != null) {
                        final String nowPlayingText = radio.audioService.getNowPlayingText();
                        radio.setTrackTitle(nowPlayingText);
                    }
                    radio.updatePlayPauseButtons(true);
                    if (radio.controlsHelper != null && radio.timeCurrentView != null) {
                        radio.controlsHelper.stopBlinking();
                        radio.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    if (radio.seekBar != null) {
                        radio.seekBar.setProgress(0);
                    }
                    radio.setTimeText("0:00");
                    break;
                default:
                    break;
                }
                // Every state that valueOf accepts, including ones that fall to default, ends with
                // the list rows being redrawn.
                final BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a cached seek bar only the time text changes; unlike the Stopped branch,
                // the seek bar is not looked up here. A missing SEEK_POSITION extra reads as 0.
                if (radio.seekBar != null) {
                    final int position = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    final String timeText = TimeFormatter.format(position);
                    radio.setTimeText(timeText);
                } else {
                    final int position = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
                    final String timeText = TimeFormatter.format(position);
                    radio.setTimeText(timeText);
                }
            } else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
                // Null or empty text shows the no-track message. Non-empty text becomes an empty
                // title when the service is stopped and the current title is neither null nor the
                // no-track message; otherwise it is shown as sent.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    // No text: show the no-track message
                    nowPlayingText = radio.getString(R.string.no_track);
                } else if (radio.audioService != null 
                        && radio.audioService.getState() == PlaybackState.Stopped
                        && radio.statusText != null
                        && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    // Stopped: clear the title
                    nowPlayingText = "";
                }
                radio.setTrackTitle(nowPlayingText);
                
            } else if ("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED".equals(action)) {
                // Do nothing
            } else if ("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)) {
                // A missing ERROR_MESSAGE extra leaves the current title untouched.
                final String errorMessage = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }
            }
        }

    }

}
