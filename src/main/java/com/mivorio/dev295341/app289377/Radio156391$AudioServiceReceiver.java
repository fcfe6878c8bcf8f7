/*
 * Mirrors audio service broadcasts onto the radio activity's controls. The activity builds it in
 * onStart, registers it there and unregisters it in onStop. It reads and writes the activity's
 * shared fields (audioService, seekBar, statusText) directly. Every broadcast is ignored unless
 * the service currently holds the activity's playlist.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio156391$AudioServiceReceiver extends BroadcastReceiver {
	final Radio156391 activity;
	public Radio156391$AudioServiceReceiver(Radio156391 a) {
		activity = a;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Checked once for every action, so while another playlist is playing, state, position,
		// title and error broadcasts all leave this screen untouched.
		boolean playingThis = this.activity.isPlayingThisPlaylist();
		if (playingThis) {
			if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
				intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the exact name of a PlaybackState constant, because
				// Enum.valueOf throws on a null or unknown name.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				case Preparing:
					if (this.activity.audioService != null)
						this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
					this.activity.updatePlayPauseButtons(true);
					this.activity.stopTimeBlink();
					if (this.activity.seekBar != null)
						this.activity.seekBar.setProgress(0);
					this.activity.setTimeText("0:00");
					break;
				case Stopped:
					this.activity.resetProgress();
					this.activity.updatePlayPauseButtons(false);
					this.activity.stopTimeBlink();
					// The title is blanked only when it does not already read the no-track string,
					// so an earlier "no track" message stays visible after stopping.
					if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
						this.activity.setTrackTitle("");
					break;
				case Playing:
					this.activity.updateNowPlaying();
					this.activity.updatePlayPauseButtons(true);
					this.activity.stopTimeBlink();
					break;
				case Paused:
					this.activity.updatePlayPauseButtons(false);
					this.activity.startTimeBlink();
					break;
				default:
					break;
				}
				// Redrawing every row after any state change lets the rows pick up the new
				// playback state.
				BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action)) {
				// seekBar is null after onStop until resetProgress looks it up again, and then
				// only the time text follows the position. Both branches treat a missing extra as
				// 0.
				if (this.activity.seekBar == null) {
					int position = intent.getIntExtra(
							"com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
					this.activity.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra(
							"com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(position);
					this.activity.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String title = intent
					.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track string. Non-empty text that arrives
				// while the service is stopped becomes an empty title, unless the current title
				// already reads no-track.
				if (title == null || title.length() == 0)
					title = this.activity.getString(R.string.no_track);
				else if (this.activity.audioService != null) {
					if (this.activity.audioService.getState() == PlaybackState.Stopped) {
						if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
							//if the variable exists and isn't currently marked No Track, blank it
							title = "";
					}
				}
				this.activity.setTrackTitle(title);
			} else if ("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)) {
				String message = intent
					.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
				// A null message leaves the current title in place.
				if (message != null)
					this.activity.setTrackTitle(message);
			}
		}
	}
}
