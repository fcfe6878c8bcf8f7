/*
 * Updates the radio activity's controls from the audio service's broadcasts, but only while the
 * service holds the activity's own playlist. A state change sets the play and pause buttons, the
 * time blinking, the seek bar and the title, then redraws the list so the rows show the new state.
 * A position change moves the seek bar and the time text, a text change sets the title, and an
 * error shows its message as the title. The activity registers this receiver in onStart and
 * unregisters it in onStop, and the receiver reads and writes the activity's package fields
 * directly.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio61992$AudioServiceReceiver extends BroadcastReceiver {

	final Radio61992 radio;
	
    public Radio61992$AudioServiceReceiver(Radio61992 aRadio){
    	radio = aRadio;
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    
	    // Broadcasts that arrive while another playlist is playing are dropped whole, so that
	    // player's state never touches these controls.
	    if (radio.isPlayingPlaylist()) {
			if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
				intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);
				// With no STATE extra, valueOf throws NullPointerException, and with an unknown
				// name it throws IllegalArgumentException; either one ends onReceive before the
				// list is redrawn.
				switch (PlaybackState.valueOf(state)) {
				case Playing:
					radio.updateNowPlaying();
					radio.updatePlayPauseButtons(true);
					if (radio.progressTicker != null && radio.currentTimeView != null) {
						radio.progressTicker.stopBlinking();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					radio.updatePlayPauseButtons(false);
					if (radio.progressTicker != null) {
						radio.progressTicker.startBlinking();								
					}
					break;
				case Stopped:
					// onStop sets seekBar to null, so Stopped finds it again by id before
					// resetting it to 0.
					if (radio.seekBar == null) {
						radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");

					radio.updatePlayPauseButtons(false);
					if (radio.progressTicker != null && radio.currentTimeView != null) {
						radio.progressTicker.stopBlinking();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					
					// The title is blanked only when it holds something other than the no-track
					// text, so that placeholder stays after a stop; a null statusText leaves the
					// title alone.
					if (radio.statusText != null && ! radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
				case Preparing:
					// Preparing shows the service's now-playing text at once and resets the seek
					// bar and time to 0:00 for the new track.
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					if (radio.progressTicker != null && radio.currentTimeView != null) {
						radio.progressTicker.stopBlinking();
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
				// Runs after every state, including ones with no case of their own, so the row
				// indicators follow playback.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action)) {
				// The SEEK_POSITION extra drives both the seek bar and the time text; with no seek
				// bar only the text changes, and a missing extra reads as 0.
				if (radio.seekBar != null) {
					int currentPosition = intent.getIntExtra(
							"com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);

					radio.seekBar.setProgress(currentPosition);					
					radio.setTimeText(TimeFormatter.format(currentPosition));
				} else {
					int currentPosition = intent.getIntExtra(
							"com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);

					radio.setTimeText(TimeFormatter.format(currentPosition));
				}
			} else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlaying = intent
						.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
				// Absent or empty text becomes the no-track string. Otherwise a Stopped service
				// blanks the title unless it already shows the no-track text: with statusText
				// "Song A" and the service stopped, the title becomes "".
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = radio.getString(R.string.no_track);
				} else {
					if (radio.audioService != null) {
						if (radio.audioService.getState() == PlaybackState.Stopped) {
							if (radio.statusText != null && ! radio.statusText.equals(radio.getString(R.string.no_track))) {
								nowPlaying = "";
							}
						}
					}
				}
				radio.setTrackTitle(nowPlaying);
			} else if (! "com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)) {
				// TRACK_CHANGED is excluded by the first test, so only ERROR enters here; a null
				// message leaves the title as it was.
				String errorMessage = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
