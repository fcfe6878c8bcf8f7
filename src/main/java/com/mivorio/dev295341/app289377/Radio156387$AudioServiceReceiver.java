/*
 * Turns audio service broadcasts into updates of the radio activity's controls, title, seek bar
 * and time text. Every broadcast is ignored unless the activity's playlist is the one the service
 * is playing. Each action reads its own extras and then calls back into the activity's
 * package-private view helpers.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio156387$AudioServiceReceiver extends BroadcastReceiver {

    final Radio156387 activity;
    
    public Radio156387$AudioServiceReceiver(Radio156387 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if (this.activity.isServicePlaylist()) {
            if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action)) {
                int playerType = 0;
                
                String typeName = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
                playerType = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);
                
                // Enum.valueOf needs the STATE extra to hold an exact constant name: a missing
                // extra throws NullPointerException and an unknown name throws
                // IllegalArgumentException.
                PlaybackState state = PlaybackState.valueOf(typeName);
                
                switch (state) {
                case Playing:
                    
                    // Playing refreshes the now-playing views from the service, shows the pause
                    // button and makes the time text steady.
                    this.activity.refreshNowPlaying();
                    this.activity.updateControls(true);
                    this.activity.stopTimeBlinking();
                    break;

                case Paused:
                    this.activity.updateControls(false);
                    // Paused keeps the play button visible and makes the time text blink until a
                    // later Playing, Stopped or Preparing state stops it.
                    this.activity.startTimeBlinking();
                    break;

                case Stopped:
                    this.activity.resetPosition();
                    this.activity.updateControls(false);
                    this.activity.stopTimeBlinking();
                    // The title is blanked only when the status text is set and differs from the
                    // no-track string. A no-track message already on screen stays, and a null
                    // status text leaves the title as it is.
                    if (this.activity.statusText != null && this.activity.statusText.equals(this.activity.getString(R.string.no_track)) == false) {
                        this.activity.setTrackTitle("");
                    }
                    break;
                    
                case Preparing:
                    // Preparing shows the service's now-playing text at once and rewinds the seek
                    // bar and time to zero before any position is reported.
                    if (this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }
                    this.activity.updateControls(true);
                    this.activity.stopTimeBlinking();
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    this.activity.setTimeText("0:00");
                    break;
                    
                default:
                    break;

                }
                // Runs after every state change, whatever the state, so the list rows redraw. The
                // cast assumes the list adapter is a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action)) {
                // One position value sets both the seek bar progress and the formatted time.
                // Without a seek bar, only the time text changes.
                if (this.activity.seekBar != null) {
                    int sec = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(sec);
                    this.activity.setTimeText(TimeFormatter.format(sec));
                }
                else {
                    int sec = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
                    this.activity.setTimeText(TimeFormatter.format(sec));
                }
            }
            else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
                // Example: an empty text shows the no-track string. A non-empty text arriving
                // while the service is Stopped, and while the status is something other than
                // no-track, becomes an empty title, matching how the Stopped state clears it.
                if (text == null || text.length() == 0) {
                    text = this.activity.getString(R.string.no_track);
                }
                else if (this.activity.audioService != null && 
                            this.activity.audioService.getState() == PlaybackState.Stopped &&
                            this.activity.statusText != null && 
                            this.activity.statusText.equals(this.activity.getString(R.string.no_track)) == false) {
                    
                    text = "";
                }
                activity.setTrackTitle(text);
            }
            else if ("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
                // A missing error message leaves the current title in place.
                if (msg != null) {
                    activity.setTrackTitle(msg);
                }
            }
        }
    }
}
