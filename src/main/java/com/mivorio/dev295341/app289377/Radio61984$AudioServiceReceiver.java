/*
 * Turns audio-service broadcasts into updates of the activity's header: track title, play and
 * pause buttons, seek bar, current time and the blinking paused time. The activity registers it in
 * onStart and unregisters it in onStop, so it only runs while the activity is started. A broadcast
 * is acted on only while isPlayingPlaylist holds, that is, while the service holds the same
 * playlist the activity shows. State changes also redraw the list; position, now-playing text and
 * error broadcasts only change the header.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio61984$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views, fields and service reference every handler reads; set once in the
     * constructor.
     */
    final Radio61984 activity;

    public Radio61984$AudioServiceReceiver(Radio61984 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Guard for every action: when no service is connected or it holds some other list, the
        // broadcast is dropped without touching the views.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is null or not a PlaybackState name.
                PlaybackState state = PlaybackState.valueOf(stateText);
                // updatePlayPauseButtons shows pause only while playing and isPlayingPlaylist
                // holds; Preparing and Playing pass true, Stopped and Paused pass false.
                switch (state) {
                // Preparing starts a new track: the title comes from the service, progress and
                // time go back to 0:00, and any paused blinking stops.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }

                    activity.updatePlayPauseButtons(true);

                    activity.stopTimeBlinking();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                // The title is cleared only when something other than the no_track text is shown,
                // so that text survives a stop.
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlinking();
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                // updateNowPlaying reads the position from the service and schedules timeTicker,
                // so the time keeps moving while playing.
                case Playing:
                    activity.updateNowPlaying();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlinking();
                    break;
                // Paused keeps the last time on screen and makes it blink until a later state
                // stops the blinking.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startTimeBlinking();
                    break;
                default:
                    break;
                }
                // Whatever the state, the list rows are redrawn; a null adapter, as before any
                // playlist is shown, skips that.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is null until resetSeekBar looks it up and again after onStop; then only
                // the time text changes. Both branches format the same SEEK_POSITION extra, which
                // defaults to 0 when absent.
                if (activity.seekBar != null) {
                    String currentTime = "";
                    int seekPosition = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(seekPosition);
                    currentTime = TimeFormatter.format(seekPosition);

                    activity.setCurrentTime(currentTime);
                }
                else {
                    String currentTime = "";
                    int seekPosition = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);

                    currentTime = TimeFormatter.format(seekPosition);

                    activity.setCurrentTime(currentTime);
                }
            }
            else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingMessage = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no_track string rather than a blank title.
                if (nowPlayingMessage == null || nowPlayingMessage.length() == 0) {
                    nowPlayingMessage = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null
                        && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    // Clear the text while the player is stopped and another message is shown.
                    nowPlayingMessage = "";
                }
                activity.setTrackTitle(nowPlayingMessage);
            }
            else if ("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do when the track changes.
            }
            else if ("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
                // Without an ERROR_MESSAGE extra the current title stays as it is.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

}
