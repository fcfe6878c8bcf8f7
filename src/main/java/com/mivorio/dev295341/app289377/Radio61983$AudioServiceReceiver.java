/*
 * Turns the audio service's broadcasts into UI changes on a Radio61983 screen. State broadcasts
 * toggle the play and pause buttons, reset the seek bar and time text, and start or stop the
 * blinking of the time. Position broadcasts move the seek bar and the time text. Now-playing text
 * and error broadcasts set the track title. Every broadcast is dropped unless isPlaylistActive
 * says the service is on the screen's list. The receiver reads and writes the activity's
 * package-visible fields directly, and in the stopped case it looks up the seek bar itself when
 * that field is null.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio61983$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The screen whose fields and views every handled broadcast updates; it is fixed at
	 * construction.
	 */
	final Radio61983 activity;

	public Radio61983$AudioServiceReceiver(Radio61983 radio) {
		super();
		activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Gets the intent's Action
		String action = intent.getAction();

		// isPlaylistActive is also false while audioService is null, so nothing is applied before
		// the service is bound or after onDestroy clears it.
		if (!activity.isPlaylistActive()) {
			return;
		}

		if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
			intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);
			// parseState gives null for a missing or unknown state name, and that ends the
			// handling without touching the views or the list.
			PlaybackState state = parseState(stateName);
			if (state == null) {
				return;
			}
			 switch (state) {
			 // A new track is starting, so the title comes from the service, the pause button
			 // shows, the blinking stops with the time left visible, and position and time restart
			 // at 0:00.
			 case Preparing:
				 if (activity.audioService != null) {
					 activity.setTrackTitle(activity.audioService.getNowPlayingText());
				 }
	                activity.updatePlayPauseButtons(true);
	                if ((activity.progressHelper != null) && (activity.timeCurrentView != null)) {
	                	activity.progressHelper.stopBlinking();
	                    activity.timeCurrentView.setVisibility(View.VISIBLE);
	                }
				 if (activity.seekBar != null) {
					 activity.seekBar.setProgress(0);
				 }
				 activity.setTimeText("0:00");
			 break;
			 // The activity sets seekBar to null in onStop, so it is found again here before it is
			 // reset.
			 case Stopped:
	                if (activity.seekBar == null) {
	                	activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
	                }
	                if (activity.seekBar != null) {
	                	activity.seekBar.setProgress(0);
	                }
	                activity.setTimeText("0:00");
	                activity.updatePlayPauseButtons(false);
	                if ((activity.progressHelper != null) && (activity.timeCurrentView != null)) {
	                	activity.progressHelper.stopBlinking();
	                    activity.timeCurrentView.setVisibility(View.VISIBLE);
	                }
	                // A title that is already the no_track string is kept; any other title is
	                // blanked once playback stops.
	                if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	                	activity.setTrackTitle("");
	                }
			 break;
			 // updateNowPlayingUi refreshes the time and posts the position tick while the service
			 // is playing.
			 case Playing:
				 activity.updateNowPlayingUi();
	                activity.updatePlayPauseButtons(true);
	                if ((activity.progressHelper != null) && (activity.timeCurrentView != null)) {
	                	activity.progressHelper.stopBlinking();
	                    activity.timeCurrentView.setVisibility(View.VISIBLE);
	                }
			 break;
			 // Only the buttons change and blinking starts; the time text keeps the paused
			 // position.
			 case Paused:
	                activity.updatePlayPauseButtons(false);
	                if (activity.progressHelper != null) {
	                	activity.progressHelper.startBlinking();
	                }
			 break;
			 default:
			 break;
			 }
                // This runs after every parsed state, the default branch included, so list rows
                // redraw with the new playback state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                	adapter.notifyDataSetChanged();
                }
		} else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				int position = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setTimeText(TimeFormatter.format(position));
			} else {
				int position = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
				activity.setTimeText(TimeFormatter.format(position));
			}
		} else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String text = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
			// A missing or empty text shows the no_track string instead of a blank title.
			if ((text == null) || (text.length() == 0)) {
				text = activity.getString(R.string.no_track);
			} else {
				// While the service is stopped and the title is not already the no_track string,
				// the title is blanked, which matches what the Stopped case does.
				if ((activity.audioService != null)
						&& (activity.audioService.getState() == PlaybackState.Stopped)
						&& (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}
			}
			activity.setTrackTitle(text);
		} else if ("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED".equals(action)) {
			// Track changes need no handling here.
		} else if ("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)) {
			// A null message leaves the current title in place.
			String extraText = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
			if (extraText != null) {
				activity.setTrackTitle(extraText);
			}
		}
	}

	/**
	 * valueOf matches constant names exactly, so "Playing" gives PlaybackState.Playing, while
	 * "playing", null or an unknown name all give null.
	 */
	private static PlaybackState parseState(String stateName) {
		if (stateName == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(stateName);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
