/*
 * Updates the radio screen's controls from AudioService broadcasts, and acts only while the
 * service is playing the screen's own playlist. A state change switches the play and pause
 * buttons, the time blinking and the progress, then redraws the list rows. A position broadcast
 * moves the seek bar and the time label. A now-playing broadcast sets the status line, and an
 * error broadcast shows its message there.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio41994$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose views and fields this receiver updates; it registers the receiver in
	 * onStart and unregisters it in onStop.
	 */
	final Radio41994 radio;
	
	public Radio41994$AudioServiceReceiver(Radio41994 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		if (radio.isPlayingPlaylist()) {
		
			if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action)) {
				
				String playerState = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
				
				intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);
	
				// The STATE extra must be a PlaybackState constant name; Enum.valueOf throws on a
				// null or unknown name.
				switch (PlaybackState.valueOf(playerState)) {
					case Preparing:
						if (radio.audioService != null) {
							radio.setStatusText(radio.audioService.getNowPlayingText());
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
					case Stopped:
						// Stopped resets the seek bar and time to zero, and clears the status line
						// unless it already shows the no_track text.
						radio.resetProgress();
						radio.updatePlayPauseButtons(false);
						radio.stopTimeBlinking();
						if ((radio.statusText != null) && (!radio.statusText.equals(radio.getString(R.string.no_track)))) {
							radio.setStatusText("");
						}
						break;
					case Paused:
						radio.updatePlayPauseButtons(false);
						// Paused leaves the play button showing and blinks the time until a
						// Preparing, Playing or Stopped state stops it.
						radio.startTimeBlinking();
						break;
					default:
						break;
				}
	
				// Rows are redrawn after every state change so each row's per-track state follows
				// the service.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
			} else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					int seekPos = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPos);
		            radio.setTimeText(TimeFormatter.format(seekPos));
				} else {
					int seekPos = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
		            radio.setTimeText(TimeFormatter.format(seekPos));
				}
			} else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track string. While the service is stopped, real text
				// is blanked unless the status already reads no_track; for example, stopped with
				// status "Song" and new text "Song 2" sets "".
				if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
					nowPlaying = radio.getString(R.string.no_track);
				} else if ((radio.audioService != null) && (radio.audioService.getState() == PlaybackState.Stopped)) {
					if ((radio.statusText != null) && (!radio.statusText.equals(radio.getString(R.string.no_track)))) {
						nowPlaying = "";
					}
				}
				radio.setStatusText(nowPlaying);
			} else if (!"com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)) {
				// Only ERROR reaches this branch, and TRACK_CHANGED is received but changes
				// nothing; a missing message leaves the status as it was.
				String errorMessage = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					radio.setStatusText(errorMessage);
				}
			}
		
		}
		
	}

}
