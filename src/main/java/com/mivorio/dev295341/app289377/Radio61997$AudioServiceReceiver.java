/*
 * Turns player broadcasts into updates of the host activity's controls, but only while the host's
 * playlist is the one the bound service plays. A state change sets the play and pause buttons, the
 * seek bar, time blinking and the title, then redraws the list. Position, now-playing text and
 * error broadcasts update only the time or the title. The receiver reads and writes the host's
 * package-private fields directly, so it depends on the host setting seekBar, statusText and
 * audioService.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Broadcast receiver for intents from the Player
 */
public class Radio61997$AudioServiceReceiver extends BroadcastReceiver {

	final Radio61997 radio;

	public Radio61997$AudioServiceReceiver(Radio61997 activity) {
		radio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingPlaylist needs a bound service and a matching playlist, so every broadcast is
		// dropped when there is no service or it plays another list.
		if (radio.isPlayingPlaylist()) {
			if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action)) {
				// Update the controls for the new player state.
				String valueName = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
				intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);
				// valueOf throws when the extra is missing or is not an enum constant name, so the
				// sender must put PlaybackState.name() there.
				PlaybackState newState = PlaybackState.valueOf(valueName);
				switch (newState) {
					case Stopped:
						radio.resetProgress();
						radio.updatePlayPauseButtons(false);
						radio.stopTimeBlinking();
						// The title is cleared on stop unless it already shows the no-track
						// placeholder, which keeps that placeholder visible.
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) radio.setTrackTitle("");
						break;
					case Preparing:
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayPauseButtons(true);
						radio.stopTimeBlinking();
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;
					case Playing:
						radio.updateNowPlaying();
						radio.updatePlayPauseButtons(true);
						radio.stopTimeBlinking();
						break;
					case Paused:
						radio.updatePlayPauseButtons(false);
						radio.startTimeBlinking();
						break;
					default:
						break;
				}
				// All rows are redrawn after every state change, so row markers follow the player.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					// A missing extra reads as 0, which shows as 0:00.
					int position = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					// seekBar is null after onStop drops it, so only the time text is set then.
					int position = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String valueName = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
				// A null or empty text shows the no-track placeholder.
				if (valueName == null || valueName.length() == 0) {
					valueName = radio.getString(R.string.no_track);
				} else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped &&
						radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
					// For example, with the player stopped and "Song A" showing, a broadcast of
					// "Song B" yields "", which blanks the title.
					valueName = "";
				}
				radio.setTrackTitle(valueName);
			} else if ("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here.
			} else if ("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
				if (message != null) {
					radio.setTrackTitle(message);
				}
			}
		}
	}
}
