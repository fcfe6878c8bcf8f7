/*
 * Applies the audio service's broadcasts to the radio activity's controls. Every action is ignored
 * unless the service's playlist is the same as the activity's, so broadcasts about another
 * playlist change nothing here. STATE_CHANGED switches on the state name to set the title, time
 * text, seek bar, blinking and play/pause buttons, then redraws the list. POSITION_CHANGED moves
 * the seek bar and time text, while NOW_PLAYING_TEXT_CHANGED and ERROR only change the title
 * through setTrackTitle. It reads and writes the activity's package fields directly; the activity
 * constructs it with itself in onStart and unregisters it in onStop.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/** Listen for changes to the playback service state. */
public class Radio61990$AudioServiceReceiver extends BroadcastReceiver
{
    final Radio61990 activity;

    public Radio61990$AudioServiceReceiver(Radio61990 radio61990)
    {
        activity = radio61990;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // isPlayingThisPlaylist is false while the activity has no service or no playlist, so
        // broadcasts arriving before binding are dropped, not queued.
        if (activity.isPlayingThisPlaylist())
        {
            if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
                intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);
                // valueOf needs the STATE extra to hold an exact PlaybackState constant name; a
                // missing extra or an unknown name throws out of onReceive.
                switch (PlaybackState.valueOf(state))
                {
                    // Preparing means a track was just started: the title comes from the service,
                    // the pause button shows, the time stops blinking, and both the seek bar and
                    // the time restart at 0:00.
                    case Preparing:
                    {
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.autoRefresh != null && activity.timeCurrentView != null)
                        {
                            activity.autoRefresh.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // Just initialized the player.
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    }
                    // Stopped resets the seek bar and time to 0:00, shows the play button and
                    // stops the blinking that Paused starts.
                    case Stopped:
                    {
                        // onStop clears the cached seek bar, so it is looked up again here before
                        // being reset.
                        if (activity.seekBar == null)
                        {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.autoRefresh != null && activity.timeCurrentView != null)
                        {
                            activity.autoRefresh.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // Clear the title unless it already shows "no track".
                        if (activity.statusText != null && !activity.statusText.equals(
                                activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;
                    }
                    // Paused leaves the time and title as they are and only makes the time blink;
                    // Preparing, Stopped and Playing each undo that with stopBlinking.
                    case Paused:
                    {
                        activity.updatePlayPauseButtons(false);
                        if (activity.autoRefresh != null)
                        {
                            activity.autoRefresh.startBlinking();
                        }
                        break;
                    }
                    case Playing:
                    {
                        // refreshPlaybackUi also rereads the position from the service and
                        // schedules positionUpdater while playing.
                        activity.refreshPlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if (activity.autoRefresh != null && activity.timeCurrentView != null)
                        {
                            activity.autoRefresh.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    default:
                        break;
                }

                // In case we changed the play/pause icon
                BaseAdapter a = (BaseAdapter)activity.getListAdapter();
                // Runs for every state, including ones that reach default, so rows showing
                // playback state are redrawn.
                if (a != null)
                {
                    a.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action))
            {
                // Both branches format the same SEEK_POSITION extra, defaulting to 0, with
                // TimeFormatter; the seek bar moves only when it is already cached, because this
                // branch does not look it up.
                if (activity.seekBar != null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    int position = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String npt = intent.getStringExtra(
                        "com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no_track string. Otherwise, when the service
                // is stopped and the title is not already no_track, the title is blanked, matching
                // the Stopped branch above.
                if (npt == null || npt.length() == 0)
                {
                    npt = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null &&
                        activity.audioService.getState() == PlaybackState.Stopped &&
                        activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    // Playback is stopped, so don't show the new text.
                    npt = "";
                }

                activity.setTrackTitle(npt);
            }
            else if (!"com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action))
            {
                // Only ERROR reaches this branch, since TRACK_CHANGED fails its first test, so
                // TRACK_CHANGED changes nothing. A null message keeps the current title.
                String errorMsg = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
                if (errorMsg != null)
                {
                    activity.setTrackTitle(errorMsg);
                }
            }
        }
    }
}
