/*
 * Turns the audio service's broadcasts into updates of the radio activity's controls: state
 * changes, seek position, now-playing text and errors. Every broadcast is ignored unless the
 * activity's playlist is the one the service holds, so playback started from another screen never
 * changes this one. It reads and writes the activity's package-visible fields and calls its UI
 * helpers directly, so it needs the activity's views to exist. onStart registers it and onStop
 * unregisters it.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio61986$AudioServiceReceiver extends BroadcastReceiver {
	final Radio61986 radio;

	public Radio61986$AudioServiceReceiver(Radio61986 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (radio.isPlayingOurPlaylist()) {
			if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
				intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);

				// The STATE extra must be the exact name of a PlaybackState constant, because
				// valueOf throws on any other string.
				switch (PlaybackState.valueOf(stateName)) {
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					// Preparing counts as playing for the buttons, so pause shows while the track
					// loads and the position restarts at zero.
					radio.updatePlayPauseButtons(true);
					radio.stopProgressTimer();
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;
				case Stopped:
					radio.resetSeekBar();
					radio.updatePlayPauseButtons(false);
					radio.stopProgressTimer();
					// A title that already shows the no_track text is kept, and any other title is
					// cleared when playback stops.
					if (radio.statusText != null
							&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
				case Playing:
					radio.updatePlaybackUi();
					radio.updatePlayPauseButtons(true);
					radio.stopProgressTimer();
					break;
				case Paused:
					radio.updatePlayPauseButtons(false);
					// While paused the time text blinks, and every other state stops the blinking.
					radio.startProgressTimer();
					break;
				default:
					break;
				}
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
				// An empty or missing text shows the no_track string. A non-empty text is blanked
				// while the service is stopped, unless the title already shows no_track.
				if (text == null || text.length() == 0) {
					text = radio.getString(R.string.no_track);
				} else {
					if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped
							&& radio.statusText != null
							&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
						text = "";
					}
				}
				radio.setTrackTitle(text);
			} else if ("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)) {
				String errorMessage =
						intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
