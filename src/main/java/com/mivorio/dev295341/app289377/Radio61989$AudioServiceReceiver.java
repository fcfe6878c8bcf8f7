/*
 * Turns the audio service's broadcasts into updates of the radio activity's controls, but only
 * while the service holds the activity's own playlist. State changes set the play/pause buttons,
 * the time text, the seek bar and the blinking of the time view, and then redraw the list.
 * Position broadcasts move the seek bar and the time text, and now-playing and error broadcasts
 * set the track title. It reads and writes the activity's package-visible fields directly
 * (seekBar, currentTimeView, progressUpdater, statusText), so the activity must keep them current.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio61989$AudioServiceReceiver extends BroadcastReceiver {
	final Radio61989 activity;


	public Radio61989$AudioServiceReceiver(Radio61989 aActivity) {

		activity = aActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();
		// Broadcasts about another playlist are dropped, so this screen never shows the state of a
		// track it does not list.
		if(activity.isPlayingThisPlaylist()) {
			int playerType;
			String errorMessage;
			if("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action)) {
				final String audioState = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
				playerType = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for a name that is not a PlaybackState
				// constant, and NullPointerException when the STATE extra is missing.
				switch (PlaybackState.valueOf(audioState)) {
					case Preparing:
						// While preparing, the title comes from the service and the buttons
						// already show pause. The time restarts at 0:00, so the controls look
						// active before any audio position arrives.
						if(activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if(activity.progressUpdater != null && activity.currentTimeView != null) {
							activity.progressUpdater.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if(activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
					case Stopped:
						// The seek bar is looked up again because onStop clears the activity's
						// reference, and a Stopped broadcast can be the first one after a restart.
						if(activity.seekBar == null) {
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						if(activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if(activity.progressUpdater != null && activity.currentTimeView != null) {
							activity.progressUpdater.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						// The title is cleared only when it shows something other than the
						// no-track text, so that placeholder stays on screen.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
						if(activity.progressUpdater != null && activity.currentTimeView != null) {
							activity.progressUpdater.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					// Paused is the only state that starts the time view blinking. Every other
					// handled state stops the blink and leaves the view visible.
					case Paused:
						activity.updatePlayPauseButtons(false);
						if(activity.progressUpdater != null) {
							activity.progressUpdater.startBlinking();
						}
						break;
					default:
						break;
				}
				// Each state broadcast redraws the list, so the row indicators follow the new
				// state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar only the time text moves. For example, a position of 65000
				// goes through TimeFormatter.format for the label.
				if(activity.seekBar != null) {
					int value = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(value);
					activity.setTimeText(TimeFormatter.format(value));
				} else {
					int value = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(value));
				}
			} else if("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.
						getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no-track string. A real text that
				// arrives while the service is stopped is blanked instead, which matches the title
				// clearing in the Stopped case.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					// Keep the title cleared while playback is stopped.
					if (activity.audioService != null &&
						activity.audioService.getState() == PlaybackState.Stopped &&
						activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do.
			} else if ("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)) {
				errorMessage = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
				if(errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
