/*
 * Turns audio service broadcasts into updates of the Radio61995 screen, but only while
 * isPlayingPlaylist() reports that the service holds the activity's playlist; all other broadcasts
 * are dropped. The intent action picks the branch. A STATE_CHANGED state name drives the buttons,
 * the time blink, the seek bar and the title. POSITION_CHANGED moves the seek bar and the time
 * text, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message as the title. Views
 * are reached through the activity's package-visible fields, which onStop can leave null, so each
 * use is checked first.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * onStart creates and registers this receiver for five audio service actions with the activity
 * passed in here; onStop unregisters it.
 */
public class Radio61995$AudioServiceReceiver extends BroadcastReceiver {
    final Radio61995 activity;

    public Radio61995$AudioServiceReceiver(Radio61995 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Checked once per broadcast. When the service is playing some other playlist, none of
        // this activity's views change.
        final boolean isPlayingPlaylist = activity.isPlayingPlaylist();
        if (isPlayingPlaylist) {
            if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
                final int type = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws IllegalArgumentException for a name that is not a
                // PlaybackState constant and NullPointerException when the STATE extra is missing.
                final PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                    case Playing:
                        // Playing refreshes the time and title and shows pause in place of play.
                        // It also stops the paused-state blink.
                        activity.updateNowPlaying();
                        activity.updatePlaybackButtons(true);
                        if (activity.progressAnimator != null && activity.currentTimeView != null) {
                            // Visibility is set explicitly after the blink stops, so the time is
                            // shown whatever state the blink ended in.
                            activity.progressAnimator.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // Paused shows the play button again and starts the time blinking.
                        activity.updatePlaybackButtons(false);
                        if (activity.progressAnimator != null) {
                            activity.progressAnimator.startBlinking();
                        }
                        break;
                    case Stopped:
                        // onStop clears seekBar, so it is looked up again from the layout before
                        // being reset to 0.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)
                                    activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        // The time text is reset to match the zeroed seek bar.
                        activity.setTimeText("0:00");
                        activity.updatePlaybackButtons(false);
                        if (activity.progressAnimator != null && activity.currentTimeView != null) {
                            activity.progressAnimator.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // keep an error or "no track" text, clear anything else
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        // Preparing shows the service's now-playing text at once. It then resets
                        // the seek bar and time to 0:00 for the new start.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlaybackButtons(true);
                        if (activity.progressAnimator != null && activity.currentTimeView != null) {
                            activity.progressAnimator.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    default:
                        break;
                }
                // Every STATE_CHANGED broadcast, whatever the state, ends by asking the list
                // adapter to redraw its rows. The cast assumes the adapter is a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(
                    action)) {
                // Both branches format the SEEK_POSITION extra, which is 0 when missing, with
                // TimeFormatter. Only the first also moves the seek bar, which stays null after
                // onStop until the Stopped branch looks it up.
                if (activity.seekBar != null) {
                    final int seekPosition =
                            intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    final int seekPosition =
                            intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying =
                        intent.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no-track string. A non-empty text is blanked
                // while the service is Stopped and the current title is not the no-track string,
                // which matches what the Stopped branch leaves on screen.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null &&
                            activity.audioService.getState() == PlaybackState.Stopped &&
                            activity.statusText != null) {
                        if (!activity.statusText.equals(
                                activity.getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    }
                }
                activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to update on a track change
            } else if ("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)) {
                // A missing ERROR_MESSAGE extra leaves the title as it was.
                String msg = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
                if (msg != null) {
                    activity.setTrackTitle(msg);
                }
            }
        }
    }
}
