/*
 * Turns broadcasts from the audio service into updates of the radio screen: play and pause
 * buttons, blinking time, seek bar, time text, track title and list rows. Every broadcast is
 * dropped unless isPlayingPlaylist says the activity's playlist is the one the service holds, so
 * playback of another list never moves these controls. STATE_CHANGED switches on the state named
 * in its extra, POSITION_CHANGED moves the seek bar and time, and NOW_PLAYING_TEXT_CHANGED and
 * ERROR replace the title. It reads and writes the activity's package-visible fields (seekBar,
 * timeCurrentView, statusText, audioService, controlsHelper) directly, so those fields are state
 * shared with the activity.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio156394$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor; the activity creates this receiver in onStart and registers it
     * right after.
     */
    final Radio156394 activity;

    public Radio156394$AudioServiceReceiver(Radio156394 activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);

                // valueOf throws on a null or unknown name, so each STATE_CHANGED broadcast must
                // carry the STATE extra with an exact PlaybackState constant name.
                PlaybackState trackState = PlaybackState.valueOf(state);

                switch (trackState) {
                    case Preparing:
                        if (activity.audioService != null) {
                            String trackTitle = activity.audioService.getNowPlayingText();
                            activity.setTrackTitle(trackTitle);
                        }
                        activity.updatePlayPauseButtons(true);
                        if ((activity.controlsHelper != null) && (activity.timeCurrentView != null)) {
                            activity.controlsHelper.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // The field is looked up lazily because the activity's onStop sets seekBar
                        // to null; a layout without the seekbar id leaves it null and the reset is
                        // skipped.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setTimeText("0:00");
                        break;
                    case Stopped:
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if ((activity.controlsHelper != null) && (activity.timeCurrentView != null)) {
                            activity.controlsHelper.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        String statusText = activity.statusText;
                        // A stop blanks any track title but keeps the no-track message; the
                        // NOW_PLAYING_TEXT_CHANGED branch below applies the same rule, so a text
                        // broadcast arriving after the stop does not bring the title back.
                        if (statusText != null && !statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updateProgress reads position and title from the service and, while the
                        // service reports playing, schedules the next progress tick one second
                        // later.
                        activity.updateProgress();
                        activity.updatePlayPauseButtons(true);

                        if ((activity.controlsHelper != null) && (activity.timeCurrentView != null)) {
                            activity.controlsHelper.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        break;
                    case Paused:
                        // Pausing leaves the time text as it is and only starts blinking; a later
                        // Preparing, Stopped or Playing state stops the blinking again.
                        activity.updatePlayPauseButtons(false);
                        if (activity.controlsHelper != null) {
                            activity.controlsHelper.startBlinking();
                        }

                        break;
                }

                // Rows are redrawn after every state change, so anything the adapter draws from
                // the playback state follows it.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing SEEK_POSITION extra counts as 0; the time text is updated in both
                // branches, the seek bar only once it has been found.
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
                // Empty or missing text shows the no-track string. Other text is blanked when the
                // service is stopped and the title holds something other than no-track, so a
                // stopped service that sends a station title afterwards still shows nothing.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                        activity.audioService.getState() == PlaybackState.Stopped &&
                        activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    text = "";
                }

                activity.setTrackTitle(text);
            } else if ("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do for a track change
            } else if ("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
                // A null message leaves the current title in place.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

}
