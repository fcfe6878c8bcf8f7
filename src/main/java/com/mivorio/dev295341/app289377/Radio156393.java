/*
 * Shows a radio station playlist as a list with play, pause and stop controls, and drives playback
 * through a bound AudioService while an AudioCacheService handles downloads. In onCreate the
 * playlist is either built at once from resource arrays or requested from
 * Radio156393_PlaylistManager, whose PLAYLIST_LOADED and PLAYLIST_EXPANDED broadcasts install it,
 * align it with the service and refresh the adapter. onStart binds the service and registers three
 * receivers, and onStop saves, unbinds and unregisters them. Taps and context-menu choices turn
 * into startService intents that carry the service's own action strings. Track info runs from a
 * context-menu choice into pendingItem, then the progress dialog's onPrepareDialog, a loader task,
 * deliverTrackInfo and finally the info dialog. List position, modes and dialog contents survive
 * through SharedPreferences and the instance-state bundle.
 */
package com.mivorio.dev295341.app289377;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the control buttons; onCreate attaches it to play,
 * pause and stop, and onClick branches on the view id.
 */
public class Radio156393 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sFlag = true;
    /**
     * Static, so all instances share one helper; onCreate asks it with the key "button_grid"
     * whether the action bar home button should act as up.
     */
    private static HomeAsUpHelper gridHelper = new HomeAsUpHelper();
    /**
     * Cancelled with interruption and cleared in onStop, so no task keeps running once the screen
     * is hidden.
     */
    private CacheSyncTask trackInfoTask;
    /**
     * Inflated once in onCreateDialog for DIALOG_TRACK_INFO. onPrepareDialog fills its sections,
     * and onSaveInstanceState reads its scroll view position.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the description area. It is saved only while the info dialog
     * shows, reset to 0 on every dismiss, cancel and new result, and applied again by
     * onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Text for the info dialog's title. setTrackInfo fills it and the other trackInfo strings,
     * they pass through the bundle across recreation, and any null or empty section is hidden.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The loader for the pending info request. It is cancelled when the progress dialog is
     * cancelled or the activity is destroyed, and cleared by deliverTrackInfo once a result
     * arrives.
     */
    InfoTask trackInfoLoader;
    /**
     * Item whose info is being fetched. It is saved as "GettingTrackInfo", and after a restore
     * with it present onCreate loads the playlist with a max age of 0.
     */
    AudioItem pendingItem;
    /**
     * URI of the last stream whose metadata request ended in a bad page or HTTP error. Being
     * volatile, a write from the loader callback is seen by later reads on any thread.
     */
    volatile String lastBadHtml;
    /**
     * Whether the playlist comes through the PlaylistManager service rather than straight from
     * resources; it gates saving in onStop and the helper call in onRestart.
     */
    private boolean playlistExpandable;
    boolean needsSync;
    /**
     * Set in onRetainNonConfigurationInstance, which runs during a configuration change, and
     * cleared in every onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, which applies it once and
     * clears it.
     */
    private Parcelable listState;
    /**
     * The refresh menu item, or null when the menu has not been created or the refresh action was
     * removed from it.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before the refresh item existed. onCreateOptionsMenu shows
     * the spinner then, and the flag is kept in the bundle.
     */
    private boolean refreshPending;
    /**
     * Whether the options menu keeps its refresh item; it is set once the playlist is found to be
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * True from deliverTrackInfo until the info dialog is dismissed or cancelled; it decides
     * whether onPrepareDialog fills the view and whether the scroll offset is saved.
     */
    boolean showingTrackInfo;
    /**
     * Added to adapter positions to turn them into playlist indexes, both in the context menu and
     * on list clicks.
     */
    private int listOffset;
    /**
     * Cached lazily through findViewById. playTrack and onStop set it to null so the next
     * refreshPlaybackUi reads the now-playing text again.
     */
    private TextView trackTitleView;
    TextView currentTimeView;
    SeekBar seekBar;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text given to setTrackTitle, saved as "StatusText" so the title survives recreation.
     */
    String statusText;
    Playlist playlist;
    TrackInfoLoader pendingTask;
    /**
     * -1 means not yet resolved; onCreate fills it from ActivityHelper.getThemeId, and it is
     * reused for the action bar theme and the app name.
     */
    int themeId;
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlaybackMode playerType;
    /**
     * One toast is created and reused, so a new message replaces the text of one still showing
     * instead of queueing behind it.
     */
    private Toast toast;
    boolean connected;
    /**
     * bound is true between onServiceConnected and the unbind in onStop or a disconnect. binding
     * covers the gap after bindService, so onStart does not bind twice.
     */
    boolean bound;
    private boolean binding;
    AudioService audioService;
    /**
     * Each receiver is non-null exactly while it is registered; onStart registers only null ones
     * and onStop unregisters and clears them.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Flags that gate both the context-menu entries and the matching actions. The constructor
     * enables only sharing.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareMenuEnabled;
    /**
     * Set by cacheConnection on connect and cleared on disconnect. Every use checks for null and
     * falls back to sending intents to AudioCacheService.
     */
    AudioCacheService audioCacheService;
    boolean dialogShown;
    /**
     * Preference file shared by name for PLAYLIST_MODE and REPEAT_MODE, kept apart from the
     * activity-private getPreferences(0) file that stores list position and playlist state.
     */
    private static final String PREFSNAME = "com.mivorio.dev295341.app289377.AudioActivity";
    /**
     * Also used as the label of every "Radio" analytics event sent from this screen.
     */
    private static final String PLAYLIST_FOLDER = "Radio156393";
    /**
     * DIALOG_TRACK_INFO shows the result; DIALOG_GETTING_TRACK_INFO is the progress dialog whose
     * preparation starts the loader.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Context-menu group ids. onContextItemSelected switches on the literal numbers 1, 2, 3, 4 and
     * 6, which must stay equal to these constants.
     */
    private static final int GRP_RINGTONE = 1;
    private static final int GRP_NOTIFICATION_SOUND = 2;
    private static final int GRP_ALARM_SOUND = 3;
    private static final int GRP_SHARE = 4;
    private static final int GRP_TRACK_INFO = 6;
    /**
     * Created in the constructor, so it posts to the thread that built the activity;
     * deliverTrackInfo and the progress ticks run through it.
     */
    private final Handler handler;
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int displayRotation;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    /**
     * Wraps the blink runnable below; startTimeBlinking and stopTimeBlinking switch the
     * paused-time blinking through it.
     */
    ControlsHelper progressTicker;
    /**
     * Updates the time text and seek bar once a second while the service plays.
     */
    Runnable progressRunnable;

    
    /**
     * Builds the connection and runnable objects before any lifecycle callback, since onStart
     * binds with audioConnection right away.
     */
    public Radio156393() {
        themeId = -1;
        playerType = PlaybackMode.STREAM;
        toast = null;
        bound = false;
        binding = false;
        ringtoneEnabled = false;
        notificationEnabled = false;
        alarmEnabled = false;
        shareEnabled = true;
        shareMenuEnabled = false;
        dialogShown = false;
        handler = new Handler();
        displayRotation = -1;
        audioConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The binder must be a ServiceBinder, and its service an AudioService, or this
                // cast throws.
                audioService = (AudioService) ((ServiceBinder) service).getService();
                bound = true;
                binding = false;
                // needsSync is true only after a launch without saved state, and it is cleared
                // here. Later reconnects, such as after onStop unbinds, therefore never restart
                // playback. Track 0 starts when the service reports isStopped(), or reports
                // isPaused() while holding a different playlist. updateListAdapter repeats this
                // check for the case where the playlist arrives after the binding.
                if (needsSync && playlist != null && audioService != null) {
                    final boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                        playTrack(0);
                    }
                    needsSync = false;
                }
                // Refreshing here lets a bind made after onStart still show the right title, time
                // and buttons.
                refreshPlaybackUi();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Clearing the reference turns every null-checked service call in the activity
                // into a no-op until the next connect.
                audioService = null;
                bound = false;
                binding = false;
            }
        };
        cacheConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // Once the cache service is known the rows are redrawn, because rows can then ask
                // isCachedFileAvailable for their cache state.
                audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
                BaseAdapter listAdapter;
                if (audioCacheService != null && (listAdapter = (BaseAdapter) getListAdapter()) != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                audioCacheService = null;
            }
        };
        progressTicker = new ControlsHelper(new Runnable() {
            @Override
            public void run() {
                // removeCallbacks comes before postDelayed, so at most one tick chain is pending.
                // Without it, each restart would add another chain and the clock would update more
                // than once a second.
                // Each run also flips the time view, so the time blinks while paused.
                if (currentTimeView != null) {
                    handler.removeCallbacks(progressRunnable);
                    handler.postDelayed(progressRunnable, 1000L);
                    currentTimeView.setVisibility(currentTimeView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // The shown position stays 0 unless the service has a current track. The runnable
                // reposts itself every 1000 ms only while the service is playing, so pausing ends the
                // chain on its own.
                int currentPosition = 0;
                String s = "";
                if (audioService != null && currentTimeView != null) {
                    if (audioService.hasCurrentTrack()) {
                        currentPosition = audioService.getPosition();
                    }
                    s = TimeFormatter.format(currentPosition);
                    currentTimeView.setText(s);
                    if (audioService.isPlaying() && currentTimeView != null) {
                        handler.postDelayed(this, 1000L);
                    }
                    // Looked up again when null, because onStop clears the cached seek bar.
                    if (seekBar == null) {
                        seekBar = (SeekBar) findViewById(R.id.seekbar);
                    }
                    if (seekBar != null) {
                        seekBar.setProgress(currentPosition);
                    }
                }
            }
        };
    }

    /**
     * Installs the current playlist in the list. The first call creates the PlaylistAdapter and
     * later calls swap its playlist. It then restores the scroll position that savePreferences
     * wrote.
     */
    private void updateListAdapter(final ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio156393));
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // The activity-private preferences hold listIndex and listTop. On a fresh install both
            // read 0, so the list starts at its top.
            final SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                final int index = prefs.getInt("listIndex", 0);
                final int top = prefs.getInt("listTop", 0);
                // index is the first visible row and top its pixel offset; for example 5 and -12
                // show row 5 with 12 pixels scrolled off the top.
                getListView().setSelectionFromTop(index, top);
            }
            if (this.needsSync && this.playlist != null && this.audioService != null) {
                final boolean echo = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !echo)) {
                    this.playTrack(0);
                }
                this.needsSync = false;
            }
        }
    }
    
    /**
     * Builds the share text for one item. With title "Song", artist "A", empty album and year "C", the
     * description becomes "Song (A, C)". Empty parts are skipped, together with their commas. When
     * shouldShareUri() holds, the URI is added after a space. If the title is empty, the URI alone is used,
     * or "" when that is empty too. The result is always passed through the listening_to format
     * string, even when the description is empty.
     */
    private String describeItem(final AudioItem item) {
        String description;
        if (item != null) {
            description = item.getTitle();
            if (description != null && description.length() > 0) {
                final String first = item.getArtist();
                final String second = item.getAlbum();
                final String third = item.getYear();
                final boolean hasFirst = first != null && first.length() > 0;
                final boolean hasSecond = second != null && second.length() > 0;
                final boolean hasThird = third != null && third.length() > 0;
                if (hasFirst || hasSecond || hasThird) {
                    String details = description + " (";
                    if (hasFirst) {
                        details = details + first;
                        if (hasSecond) {
                            details = details + ", " + second;
                        }
                        if (hasThird) {
                            details = details + ", " + third;
                        }
                    } else if (hasSecond) {
                        details = details + second;
                        if (hasThird) {
                            details = details + ", " + third;
                        }
                    } else if (hasThird) {
                        details = details + third;
                    }
                    description = details + ")";
                }
                if (item.shouldShareUri()) {
                    if (description.length() > 0) {
                        description = description + " ";
                    }
                    // Example: title "Song", no artist, album or year, shouldShareUri true, URI
                    // "u" gives "Song u" before formatting. The untitled branch uses the URI
                    // whether or not shouldShareUri holds.
                    description = description + item.getUri();
                }
            } else {
                final String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    description = item.getUri();
                } else {
                    description = "";
                }
            }
        } else {
            description = "";
        }
        return this.getString(R.string.listening_to, description);
    }

    /**
     * Clears the loader and pendingItem at once, so a save from here on no longer restarts the
     * request. The UI work is posted so it runs on the handler's thread whichever thread delivers
     * the result.
     */
    private void deliverTrackInfo(final AudioItem audioItem, final StreamMetadata metadata) {
                trackInfoLoader = null;
                pendingItem = null;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // dismissDialog throws IllegalArgumentException for a dialog never
                                // shown, for example when the progress dialog was not restored
                                // after recreation, so that case is ignored.
                                dismissDialog(DIALOG_GETTING_TRACK_INFO);
                            } catch (IllegalArgumentException e1) {}
                            setTrackInfo(audioItem, metadata);
                            showingTrackInfo = true;
                            trackInfoScrollY = 0;
                            // showDialog creates the dialog only the first time, but calls
                            // onPrepareDialog before every showing, and that call copies in the
                            // fields set just above.
                            showDialog(DIALOG_TRACK_INFO);
                        }
                    });
                }
    }

    /**
     * Moves the playlist cursor to index, then hands the whole playlist to the service with
     * auto-resume off and starts the play action with the index as an extra. Nothing is sent
     * unless the adapter has an item at index and the service is connected.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", index);
            startService(intent);
            // Nulling the title view makes the next refreshPlaybackUi, from here or from
            // onServiceConnected, read the new now-playing text.
            trackTitleView = null;
            if (!bound) {
                binding = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Sets the order on this screen's playlist and on the service's playlist, which may be the
     * same object, then stores the enum name under PLAYLIST_MODE. A null or empty message skips
     * the toast, which the options menu relies on.
     */
    private void setPlaylistMode(final PlaybackOrder playlistMode, String s) {
        if (this.playlist != null) {
            this.playlist.setPlaybackOrder(playlistMode);
        }
        final Playlist playlist;
        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        } else {
            playlist = null;
        }
        if (playlist != null) {
            playlist.setPlaybackOrder(playlistMode);
        }
        final SharedPreferences prefs = this.getSharedPreferences(PREFSNAME, 0);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes synchronously, so the mode is stored before the method returns.
                editor.commit();
            }
        }
        if (s != null && s.length() > 0) {
            showToast(s);
        }
    }

    /**
     * Applies the mode to service and playlist and stores its name under REPEAT_MODE, the key the
     * repeat indicator in onClick reads back to choose the next mode.
     */
    private void setRepeatMode(final RepeatMode repeatMode, String s) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        final SharedPreferences prefs = this.getSharedPreferences(PREFSNAME, 0);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0) {
            showToast(s);
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when playing is true and the
     * service holds this screen's playlist, so playback of another playlist still shows play.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean playbackActive = playing && this.isPlaybackActive();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (playbackActive) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (playbackActive) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }

    /**
     * True only for a non-null URI that differs from the last failed one; a null URI gives false,
     * so such a stream goes straight to the empty result.
     */
    private boolean isNewBadHtml(final String aString) {
        return aString != null && !aString.equals(this.lastBadHtml);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before super, which finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the control taps by view id. Pause and stop do nothing without a connected
     * service, and prev and next fall back to moving the local cursor when this playlist is not
     * the one playing.
     */
    @Override
    public void onClick(final View view) {
        if (view == null) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.play) {
            if (this.audioService != null) {
                // The playlist is handed over again before each play, so the service plays this
                // screen's list even if another list was loaded last.
                this.audioService.setPlaylist(playlist);
                this.audioService.refreshPlaylist();
                final Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                // The current track index is used, or 0 without a playlist. Player type 3
                // matches the value sent by the bind in onStart.
                playIntent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
                startService(playIntent);
                Analytics.trackEvent("Radio","Play",PLAYLIST_FOLDER);
            }
        }
        else {
            if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    return;
                }
                return;
            }
            if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    return;
                }
                return;
            }
            if (id == R.id.prev) {
                if (this.isPlaybackActive()) {
                    // isPlaybackActive has already shown audioService to be non-null here.
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                    return;
                }
                if (this.playlist != null) {
                    final Playlist playlist = this.playlist;
                    // Without active playback only the cursor moves and the rows are redrawn;
                    // playback starts later from the new index.
                    playlist.moveToPrevious();
                    final BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
            else if (id == R.id.next) {
                if (this.isPlaybackActive()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                    return;
                }
                if (this.playlist != null) {
                    this.playlist.moveToNext(AdvanceMode.MANUAL);
                    final BaseAdapter adapter2 = (BaseAdapter)this.getListAdapter();
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL, shuffle included, switches to SEQUENTIAL.
                if (this.getPlaylistMode() == PlaybackOrder.SEQUENTIAL) {
                    this.setPlaylistMode(PlaybackOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                    return;
                }
                this.setPlaylistMode(PlaybackOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                return;
            }
            else {
                if (id == R.id.indicator_repeat_box) {
                    // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from OFF when
                    // nothing is stored. The stored name must be a RepeatMode constant, since
                    // valueOf throws otherwise.
                    RepeatMode repeatMode = RepeatMode.valueOf(this.getSharedPreferences(PREFSNAME, 0).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                    switch (repeatMode) {
                        case OFF: {
                            this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                            break;
                        }
                        case ONE_TRACK: {
                            this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                            break;
                        }
                        case ALL_TRACKS: {
                            this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }

            }
        }

    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        // An id of -1 is not a row position, so the choice goes to super unhandled.
        final int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        // Item ids hold adapter positions; adding listOffset gives the playlist index used by
        // every group below.
        final int n = itemId + this.listOffset;
        switch (item.getGroupId()) {
        case 1: {
            if (this.ringtoneEnabled) {
                // Groups 1, 2 and 3 differ only in the RingtoneManager type passed on;
                // setAsRingtone still checks storage, item and telephony.
                this.setAsRingtone(n, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            break;
        }
        case 2: {
            if (this.notificationEnabled) {
                this.setAsRingtone(n, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            break;
        }
        case 3: {
            if (this.alarmEnabled) {
                this.setAsRingtone(n, RingtoneManager.TYPE_ALARM);
                break;
            }
            break;
        }
        case 4: {
            if (this.shareEnabled) {
                // Stays null when there is no playlist or no item, so only those toasts show and
                // no chooser starts.
                Intent sendIntent = null;
                if (this.playlist == null) {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                else {
                    final AudioItem ai = this.playlist.getItem(n);
                    if (ai != null) {
                        String announcement = this.describeItem(ai);
                        if (announcement.length() == 0) {
                            final String close = ActivityHelper.getAppName(this, this.themeId);
                            // Fallback text built from ActivityHelper.getAppName, used when describeItem
                            // produced an empty string.
                            announcement = this.getString(R.string.listening_to, new Object[] { close });
                        }
                        sendIntent = new Intent("android.intent.action.SEND");
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra("android.intent.extra.TEXT", announcement);
                    }
                    else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                }
                if (sendIntent != null) {
                    this.startActivity(sendIntent);
                    break;
                }
                break;
            }
            break;
        }
        case 6: {
            if (this.playlist != null) {
                final AudioItem ai = this.playlist.getItem(n);
                if (ai != null) {
                    ai.getTrackType().isLiveStream();
                    this.pendingItem = ai;
                    // 3 is DIALOG_GETTING_TRACK_INFO. Showing it runs onPrepareDialog, which
                    // starts loading info for pendingItem.
                    this.showDialog(3);
                    break;
                }
                break;
            }
            break;
        }
        case 11: {
            if (this.playlist != null) {
                final AudioItem ai = this.playlist.getItem(n);
                // Only downloadable items that are not live streams are sent to the cache.
                if (ai != null && ai.isDownloadable() && !ai.getTrackType().isLiveStream()) {
                    if (this.audioCacheService != null) {
                        // With the cache service bound the download is requested directly;
                        // otherwise a DOWNLOAD intent starts the service. Both routes carry
                        // autoplay true here and false in group 12.
                        this.audioCacheService.download(ai.getUri(), false, true);
                    }
                    else {
                        // The application context is used for the intent, not the activity.
                        final Intent startDownload = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        startDownload.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", ai.getUri());
                        startDownload.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
                        this.startService(startDownload);
                    }
                    Analytics.trackEvent("Radio","Play",PLAYLIST_FOLDER);
                }
            }
            break;
        }
        case 12: {
            if (this.playlist != null) {
                final AudioItem ai = this.playlist.getItem(n);
                if (ai != null && ai.isDownloadable() && !ai.getTrackType().isLiveStream()) {
                    if (this.audioCacheService != null) {
                        this.audioCacheService.download(ai.getUri(), false, false);
                    }
                    else {
                        final Intent startDownload = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        startDownload.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", ai.getUri());
                        startDownload.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
                        this.startService(startDownload);
                    }
                }
            }
            break;
        }
        case 13: {
            if (this.playlist != null && this.audioCacheService != null) {
                final AudioItem ai = this.playlist.getItem(n);
                if (ai != null) {
                    // Cancelling needs the bound cache service; with it unbound the choice is
                    // ignored but still reported handled.
                    this.audioCacheService.cancelDownload(ai.getUri());
                    break;
                }
                break;
            }
            break;
        }
        case 14: {
            this.playTrack(n);
            Analytics.trackEvent("Radio","Play",PLAYLIST_FOLDER);
            break;
        }
        case 15: {
            this.playTrack(n);
            Analytics.trackEvent("Radio","Play",PLAYLIST_FOLDER);
            break;
        }
        case 16: {
            if (this.audioService != null && this.playlist != null) {
                // Pause, stop and the case 18 action act only when the service plays this screen's
                // playlist and isCurrentIndex(n) holds for the chosen row.
                boolean flag = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n);
                if (flag) {
                    this.audioService.refreshPlaylist();
                    this.audioService.setAutoResume(false);
                    final Intent playIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(playIntent);
                    break;
                }
                break;
            }
            else {
                break;
            }
        }
        case 17: {
            if (this.audioService != null && this.playlist != null) {
                boolean flag = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n);
                if (flag) {
                    this.audioService.refreshPlaylist();
                    this.audioService.setAutoResume(false);
                    final Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(stopIntent);
                    break;
                }
                break;
            }
            else {
                break;
            }
        }
        case 18: {
            if (this.audioService != null && this.playlist != null) {
                boolean currentTrack;
                if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n)) {
                    this.audioService.refreshPlaylist();
                    this.audioService.setAutoResume(false);
                    this.audioService.releasePlayer();
                    if (this.audioCacheService != null) {
                        // The item's stored position in the cache service is reset to 0; for the
                        // current track the player is released first.
                        this.audioCacheService.setPosition(this.playlist.getUriAt(n), 0);
                    }
                    currentTrack = true;
                }
                else if (this.audioCacheService != null) {
                    this.audioCacheService.setPosition(this.playlist.getUriAt(n), 0);
                    currentTrack = true;
                }
                else {
                    currentTrack = false;
                }
                if (currentTrack) {
                    final BaseAdapter adapter3 = (BaseAdapter)this.getListAdapter();
                    if (adapter3 != null) {
                        adapter3.notifyDataSetChanged();
                    }
                }
            }
            break;
        }
        case 19: {
            if (this.playlist != null) {
                final AudioItem ai = this.playlist.getItem(n);
                if (ai != null) {
                    if (this.audioCacheService != null) {
                        // Like downloads, deletion is requested directly when bound, otherwise
                        // through a DELETE intent to the cache service.
                        this.audioCacheService.deleteCachedFile(ai.getUri());
                        break;
                    }
                    final Intent deleteDownload = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    deleteDownload.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", ai.getUri());
                    this.startService(deleteDownload);
                    break;
                }
                break;
            }
            break;
        }
        default: {
            return super.onContextItemSelected(item);
        }
        }
        // Every listed group reports handled even when its guard skipped the action; only unknown
        // groups reach super.
        return true;
    }

    /**
     * Builds the screen, restores saved state and starts getting a playlist. Expandable playlists
     * go to Radio156393_PlaylistManager and arrive later by broadcast; all others are built here
     * from resource arrays and shown at once.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        final ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            final View stubView = stub.inflate();
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                final TextView statusTextView = (TextView)stubView.findViewById(R.id.track_title);
                if (statusTextView != null) {
                    try {
                        statusTextView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {}
                }
            }
        }
        // Each button is looked up only if not yet cached and wired only if the layout has it, so
        // a layout without one of them still works.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        Analytics.init(this);
        // The theme is resolved once; the -1 set in the constructor marks it as unknown.
        if (this.themeId == -1) {
            this.themeId = ActivityHelper.getThemeId(this);
        }
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupHomeButton(actionBar, false, Radio156393.gridHelper.shouldUseHomeAsUp(this, "button_grid"));
            ActivityHelper.applyTheme(this, actionBar, this.themeId);
        }
        final ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        boolean savedRestored = false;
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.radio156393_background_image);
        }
        final View frosting = this.findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        // Restores the dialog state, the pending info request and the spinner flags saved in
        // onSaveInstanceState, using the same keys.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            final String restoredBad7 = "got mLastBad7Html: " + this.lastBadHtml;
            this.pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                savedRestored = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        this.needsSync = (savedInstanceState == null);
        // When the manager is already loading or expanding, no new request is sent; that request's
        // broadcast installs the playlist.
        if (!Radio156393_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio156393_track_types, R.array.Radio156393_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // A max age of 86400000 ms, 24 × 60 × 60 × 1000, one day, is passed to the
                // manager, or 0 while an info dialog or info request is being restored.
                long maxAge = 86400000L;
                if (this.showingTrackInfo || savedRestored) {
                    maxAge = 0L;
                }
                final Intent loadIntent = new Intent("com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.action.LOAD", null, this, Radio156393_PlaylistManager.class);
                loadIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio156393_playlist.json");
                loadIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                this.startService(loadIntent);
            }
            else {
                // Non-expandable playlists are built in full here from four parallel resource
                // arrays, with the stored shuffle order and repeat off.
                final PlaylistExpander expander = new PlaylistExpander(this).setPath("Radio156393/radio_playlist_289377_295341_156393");
                this.playlist = expander.setTrackResources(this, 
                        R.array.Radio156393_track_files, 
                        R.array.Radio156393_track_titles, 
                        R.array.Radio156393_track_descriptions, 
                        R.array.Radio156393_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaybackOrder(this.getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwnerClass(this.getClass().getName())
                    .build();
                this.updateListAdapter(listView);
            }
        }
        else {
            if (savedInstanceState == null) {
                // Only a fresh launch recomputes expandability here; a recreated activity already
                // restored both flags from the bundle.
                this.needRefreshAction = (this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio156393_track_types, R.array.Radio156393_track_files));
            }
            if (Radio156393_PlaylistManager.isExpanding(this)) {
                this.showRefreshSpinner();
            }
        }
        // The hardware volume keys change media volume while this screen is shown.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        final LinearLayout layout = (LinearLayout)this.findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, layout);
        ScreenHelper.setup(this);
        // The window service's default display gives the current rotation.
        final Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    /**
     * Entries are added only for rows where isValidIndex accepts the offset index. Each item id is the
     * adapter position, without listOffset, and onContextItemSelected adds the offset back. The
     * ringtone entry also requires a phone radio.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The list was registered with registerForContextMenu, so the menu info is an
        // AdapterContextMenuInfo with the row position.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int offsetPosition = info.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(offsetPosition)) {
            final AudioItem ai = this.playlist.getItem(offsetPosition);
            if (ai != null) {
                menu.setHeaderTitle(ai.getTitle());
                // Track info is offered only when the row has an item; the other entries depend
                // only on the enabled flags.
                menu.add(GRP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && this.hasTelephony()) {
                menu.add(GRP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                menu.add(GRP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                menu.add(GRP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(GRP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs are created once per id and then reused; onPrepareDialog refreshes them
     * before each showing.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case 0: {
                return DialogHelper.createDialog(this);
            }
            case DIALOG_TRACK_INFO: {
                final LayoutInflater factory = LayoutInflater.from(this);
                this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                // OK and cancel both reset the flag and the offset, so a later save does not bring
                // the dialog back.
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        showingTrackInfo = false;
                        trackInfoScrollY = 0;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(final DialogInterface dialog) {
                        showingTrackInfo = false;
                        trackInfoScrollY = 0;
                    }
                }).create();
            }
            case DIALOG_GETTING_TRACK_INFO: {
                final ProgressDialog pdialog = new ProgressDialog(this);
                pdialog.setMessage((CharSequence)this.getString(R.string.getting_track_info));
                pdialog.setIndeterminate(true);
                pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(final DialogInterface dialog) {
                        showingTrackInfo = false;
                        // Cancelling interrupts the loader and forgets the item, so recreation
                        // does not restart the request.
                        if (trackInfoLoader != null) {
                            trackInfoLoader.cancel(true);
                            trackInfoLoader = null;
                        }
                        pendingItem = null;
                    }
                });
                return pdialog;
            }
            default: {
            	return super.onCreateDialog(id);
             }
            }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // Without sharing in the menu the share item is removed, so onOptionsItemSelected never
        // sees its id.
        if (this.shareMenuEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(this.buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActivityHelper.addCommonMenuItems(inflater, menu);
        // A spinner requested before the menu existed is shown now that the refresh item is known.
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.refreshPending) {
                this.showRefreshSpinner();
            }
        } else {
            this.refreshItem = null;
            // With the refresh item gone, refreshItem stays null and the spinner methods only
            // update refreshPending.
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The helper and super run first; the task is cancelled and references cleared afterwards.
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        final AudioService service = this.audioService;
        if (this.trackInfoLoader != null) {
            this.trackInfoLoader.cancel(true);
            this.trackInfoLoader = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            // Clearing both drawables stops the destroyed view from holding the image loaded in
            // onCreate.
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // Negative playlist indexes are skipped; super is called either way.
        final int offsetPosition = position + this.listOffset;
        if (offsetPosition >= 0) {
            this.playTrack(offsetPosition);
            Analytics.trackEvent("Radio","Play",PLAYLIST_FOLDER);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop: {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
            handled = true;
            break;
        }
        case R.id.refresh: {
            // The list position is stored before expanding, so updateListAdapter can restore it
            // when the expanded playlist arrives.
            this.savePreferences();
            this.expandPlaylist();
            Analytics.trackEvent("Radio","Refresh",PLAYLIST_FOLDER);
            Analytics.logEvent("Radio","Refresh",null);
            handled = true;            
            break;
        }
        case R.id.share: {
            final Intent shareIntent = this.buildShareIntent();
            this.startActivity(shareIntent);
            handled = true;
            break;
        }
        case R.id.shuffle_mode_on: {
            this.setPlaylistMode(PlaybackOrder.SHUFFLE, null);
            // The shuffle items report themselves unhandled, so ActivityHelper.handleCommonMenuItem and super still
            // get the selection.
            handled = false;
            break;
        }
        case R.id.shuffle_mode_off: {
            this.setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
            handled = false;
            break;
        }
        case R.id.repeat_mode_off: {
            // Repeat choices count as handled only with a playlist; without one the common handler
            // and super still see them.
            if (this.playlist != null) {
                this.setRepeatMode(RepeatMode.OFF, null);
                handled = true;
                break;
            }
            handled = false;
            break;
        }
        case R.id.repeat_mode_single: {
            if (this.playlist != null) {
                this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
                break;
            }
            handled = false;
            break;
        }
        case R.id.repeat_mode_all: {
            if (this.playlist != null) {
                this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
                break;
            }
            handled = false;
            break;
        }
        case R.id.goto_current_track: {
            if (this.playlist != null) {
                final AudioService service = this.audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
        default: {
            handled = false;
            break;
        }
        }
        // ActivityHelper.handleCommonMenuItem and then super are consulted only for items not handled above.
        return handled || ActivityHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // List position, playback state and current index are stored on each pause, so a later
        // updateListAdapter can put the list back.
        this.savePreferences();
        this.retainingConfig = false;
    }

    /**
     * Fills the info dialog from the trackInfo fields, or for the progress dialog starts the
     * loader for pendingItem. Each info section shows its heading, divider and text only when its
     * string is non-empty.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
        	final View v = this.trackInfoView;
        	if (this.showingTrackInfo && v != null) {
                final TextView titleText = (TextView)v.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText((CharSequence) this.trackInfoTitle);
                    } else {
                        // A null or empty title shows the track_has_no_title text instead.
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                final View artistHeading = v.findViewById(R.id.artist_heading);
                final View artistLine = v.findViewById(R.id.artist_line);
                final TextView artistText = (TextView)v.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText((CharSequence)this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                final View albumHeading = v.findViewById(R.id.album_heading);
                final View albumLine = v.findViewById(R.id.album_line);
                final TextView albumText = (TextView)v.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText((CharSequence)this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                final View yearHeading = v.findViewById(R.id.year_heading);
                final View yearLine = v.findViewById(R.id.year_line);
                final TextView yearText = (TextView)v.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText((CharSequence)this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                final View shoutcastHeading = v.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = v.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView)v.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText((CharSequence)this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                final View descriptionHeading = v.findViewById(R.id.description_heading);
                final View descriptionLine = v.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView)v.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText((CharSequence)this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)v.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting delays the scroll until after the dialog's layout pass, when
                            // the content height is known and the offset can be reached.
                            scrollView.post(new Runnable() {
                                public void run() {
                                    scrollView.smoothScrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // The loader is chosen by item kind. Live streams, the kind setAsRingtone rejects, are
            // read with MetadataTask. Asset items are opened from the APK assets, and all others
            // are read as files by their URI with RemoteInfoTask. Every route
            // ends in deliverTrackInfo, which closes this progress dialog.
            final AudioItem ai = this.pendingItem;
            if (ai != null) {
                if (ai.getTrackType().isLiveStream()) {
                    // Streams whose metadata page was already found unusable are not requested again.
                    if (isNewBadHtml(ai.getUri())) {
                        this.pendingItem = ai;
                        final MetadataTask loader = new MetadataTask(new TrackListener2() {
                            @Override
                            public void onTrackLoaded(StreamMetadata metaData) {
                                deliverTrackInfo(ai, metaData);
                            }

                            @Override
                            public void onError(String url, int code) {
                                // A page that could not be parsed or was refused is remembered.
                                if (code == TrackListener2.ERROR_BAD_PAGE || code == TrackListener2.ERROR_HTTP) {
                                    lastBadHtml = url;
                                }
                            }
                        });
                        this.trackInfoLoader = loader;
                        loader.execute(new String[]{ai.getUri()});
                    } else {
                        // The stream's URI equals lastBadHtml, so no request is made and the empty
                        // StreamMetadata.empty() result is shown at once.
                        deliverTrackInfo(ai, StreamMetadata.empty());
                    }
                } else {
                    this.pendingItem = ai;
                    // File tags are not shown on this screen (setTrackInfo blanks them), so the
                    // empty stream result is delivered.
                    final InfoLoadListener loadListener = new InfoLoadListener() {
                        @Override
                        public void onMetadataLoaded(TrackMetadata metaData) {
                            deliverTrackInfo(ai, StreamMetadata.empty());
                        }
                    };
                    if (ai.isAsset()) {
                        final AssetInfoTask assetInfoTask = new AssetInfoTask(loadListener);
                        this.trackInfoLoader = assetInfoTask;
                        try {
                            String s = ai.getUri();
                            final String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                // The playlist folder goes before the asset name; folder
                                // "Radio156393" and URI "a.mp3" open "Radio156393/a.mp3".
                                s = folder + "/" + s;
                            }
                            assetInfoTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(s)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.trackInfoLoader = null;
                            this.pendingItem = null;
                            if (this.handler != null) {
                                // A missing asset still ends in deliverTrackInfo with the empty
                                // result, so the progress dialog closes and the item's own title
                                // and description show.
                                this.handler.post(new Runnable() {
                                    public void run() {
                                        if (ai != null) {
                                            deliverTrackInfo(ai, StreamMetadata.empty());
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        final RemoteInfoTask fileInfoTask = new RemoteInfoTask(loadListener);
                        this.trackInfoLoader = fileInfoTask;
                        fileInfoTask.execute(new String[]{ai.getUri()});
                    }
                }
            } else {
                if (this.handler != null) {
                    // Posted so the dismiss runs after showDialog has shown the dialog it is
                    // preparing.
                    this.handler.post(new Runnable() {
                        public void run() {
                            try {
                                dismissDialog(DIALOG_GETTING_TRACK_INFO);
                            } catch (IllegalArgumentException e) {}
                        }
                    });
                 }
                Analytics.logEvent("Radio","Show Track Info","Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogHelper.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The LifecycleHelper.onRestart() call is made only for expandable playlists.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            LifecycleHelper.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onStart and before onResume; the state is kept until onResume applies it to
        // the list.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            // The state is applied only after the adapter exists, and cleared so a later resume
            // does not scroll the list back.
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is written to the bundle, and kept in the field as well.
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", (Parcelable)this.pendingItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo) {
            final View v = this.trackInfoView;
            if (v != null) {
                // The live scroll offset is read only while the dialog shows; otherwise no offset
                // is written and onCreate reads the default of 0.
                final View scrollView = v.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    this.trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshPending);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Looks the time view up on first use and ignores the call when the layout has none.
     */
    private void setTimeText(final String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText((CharSequence)text);
        }
    }

    /**
     * Binds the audio service and registers the receivers for service, ringtone and
     * playlist-manager broadcasts. Each step is skipped while its flag or field shows it already
     * done, so repeated starts without a stop add nothing twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActivityHelper.applyActionBarTheme(this.getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getPlaybackMode(this);
        if (!this.bound && !this.binding) {
            this.binding = true;
            // The bind also carries the START action and player type 3, the same type the play
            // button sends.
            final Intent bindIntent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
            this.bindService(bindIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver((BroadcastReceiver) this.audioServiceReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver((BroadcastReceiver) this.ringtoneReceiver, ringtoneFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            final IntentFilter playlistManagerFilter = new IntentFilter("com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver((BroadcastReceiver) this.playlistManagerReceiver, playlistManagerFilter);
            }
        }
        // Refreshes at once in case the service is already bound; otherwise onServiceConnected
        // refreshes later.
        this.refreshPlaybackUi();
        Analytics.startSession(this,"Radio");
    }

    /**
     * Does nothing unless the service is bound and playing this screen's playlist. A position of
     * -1 shows "0:00". Progress ticks are posted only while the service is playing.
     */
    final void refreshPlaybackUi() {
        if (this.audioService == null) {
            return;
        }
        if (!this.isPlaybackActive()) {
            return;
        }
        if (this.audioService.hasCurrentTrack()) {
            // The now-playing text is read only when the title view is not cached; playTrack and
            // onStop clear the cache to force the read.
            if (this.trackTitleView == null) {
                this.setTrackTitle(this.audioService.getNowPlayingText());
            }
            final int pos = this.audioService.getPosition();
            if (pos != -1) {
                this.setTimeText(TimeFormatter.format(pos));
            } else {
                this.setTimeText("0:00");
            }
            if (this.audioService.isPlaying() && this.currentTimeView != null) {
                // The first tick is posted through the view, and progressRunnable then reposts
                // itself through the handler.
                this.currentTimeView.postDelayed(this.progressRunnable, 1000L);
            }
        } else {
            this.setTimeText("0:00");
        }
        this.updatePlayPauseButtons(this.audioService.isPlaying());
    }

    final PlaybackOrder getPlaylistMode() {
        // The order of this screen's playlist, else the service's, else sequential.
        PlaybackOrder result = null;
        if (result == null) {
            if (this.playlist != null) {
                result = this.playlist.getPlaybackOrder();
            } else if (this.audioService != null) {
                result = this.audioService.getPlaybackOrder();
            } else {
                result = PlaybackOrder.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * True only when a service is connected, this screen has a playlist and the service holds that
     * same playlist by isSamePlaylist. The control buttons, refreshPlaybackUi and
     * AudioServiceReceiver all gate on it.
     */
    final boolean isPlaybackActive() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Checks in order external storage, playlist, valid index, item, live stream and, for type 1
     * (TYPE_RINGTONE), a phone radio, with a toast for the first that fails. Otherwise
     * SetRingtoneService gets the item, folder and type.
     */
    private void setAsRingtone(final int n, final int type) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED, so anything but mounted storage is
        // rejected.
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[] { this.getRingtoneTypeName(type) }), Toast.LENGTH_LONG).show();
        } else if (this.playlist != null) {
            AudioItem ai = null;
            if (this.playlist.isValidIndex(n)) {
                ai = this.playlist.getItem(n);
            }
            if (ai != null) {
                if (ai.getTrackType().isLiveStream()) {
                    Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[] { this.getRingtoneTypeName(type) }), Toast.LENGTH_LONG).show();
                } else if (!this.hasTelephony() && type == 1) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    final Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                    ringtoneIntent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", (Parcelable)ai);
                    ringtoneIntent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                    ringtoneIntent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE", type);
                    this.startService(ringtoneIntent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Names the three RingtoneManager types for the toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(final int type) {
        String result = "";
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE: {
            result = this.getString(R.string.ringtone);
            break;
        }
        case RingtoneManager.TYPE_NOTIFICATION: {
            result = this.getString(R.string.notification_sound);
            break;
        }
        case RingtoneManager.TYPE_ALARM: {
            result = this.getString(R.string.alarm_sound);
            break;
        }
        default: {
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        }
        return result;
    }

    /**
     * Reports true when there is no TelephonyManager; only a phone type of PHONE_TYPE_NONE gives
     * false.
     */
    private boolean hasTelephony() {
        boolean result = true;
        final TelephonyManager manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            result = false;
        }
        return result;
    }

    /**
     * While the service has a current track, the now-playing text is used, unless it is empty or the
     * no_track text. Items with shouldShareUri() have the URI added after a space, so the text is the
     * listening_to string for the title followed by a space and the URI. Without that, the
     * playlist's current item is used if its current index is not -1. An empty result falls back to the
     * ActivityHelper.getAppName text.
     */
    private Intent buildShareIntent() {
        String msg = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            final String item = this.audioService.getNowPlayingText();
            // The no_track placeholder is not treated as a title, so sharing never says the user
            // is listening to it.
            if (item != null && item.length() > 0 && !item.equals(this.getString(R.string.no_track))) {
                msg = this.getString(R.string.listening_to, new Object[] { item });
            }
            final AudioItem ai = this.audioService.getCurrentItem();
            if (ai != null && ai.shouldShareUri()) {
                if (msg.length() > 0) {
                    msg += " ";
                }
                msg += ai.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            msg = this.describeItem(this.playlist.getCurrentItem());
        }
        if (msg.length() == 0) {
            final String close = ActivityHelper.getAppName(this, this.themeId);
            msg = this.getString(R.string.listening_to, new Object[] { close });
        }
        final Intent result = new Intent("android.intent.action.SEND");
        result.setType("text/plain");
        result.putExtra("android.intent.extra.TEXT", msg);
        return result;
    }

    /**
     * The text is stored even when the title view is missing, so it is still saved and shown after
     * recreation.
     */
    final void setTrackTitle(String aString) {
        this.statusText = aString;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText((CharSequence) aString);
        }
    }

    /**
     * Builds a playlist from path, order, repeat and owner only, without the track arrays. It
     * hands that playlist over through the manager's static slot and sends the four array ids and
     * the file name with SAVE_AFTER_EXPANDING. The spinner stays until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status arrives.
     */
    final void expandPlaylist() {
        final Intent expandIntent = new Intent("com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio156393_PlaylistManager.class);
        final Playlist playlist = new PlaylistExpander(this).setPath("Radio156393/radio_playlist_289377_295341_156393").setSource(PlaylistSource.AUTOMATIC).setPlaybackOrder(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
        if (playlist != null) {
            // The playlist travels through a static slot, not the intent, so it must be set before
            // startService.
            Radio156393_PlaylistManager.setCurrentPlaylist(playlist);
            expandIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", R.array.Radio156393_track_files);
            expandIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio156393_track_titles);
            expandIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio156393_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio156393_track_types);
            expandIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio156393_playlist.json");
            expandIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(expandIntent);
            this.showRefreshSpinner();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // Without a new playlist the list is refreshed with the current one.
            this.updateListAdapter(this.getListView());
        }
    }

    /**
     * Puts this screen's playlist in the manager's static slot and asks it to write the JSON file.
     * The PLAYLIST_SAVED reply leads to no change here.
     */
    final void savePlaylist() {
        final Intent saveIntent = new Intent("com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.action.SAVE", null, this, Radio156393_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio156393_playlist.json");
        Radio156393_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(saveIntent);
    }

    /**
     * Records the first visible row and its top pixel offset, 0 when the list has no rows, plus
     * the playlist's state name and index when there is a playlist.
     */
    private void savePreferences() {
        final int savedIndex = this.getListView().getFirstVisiblePosition();
        final View v = this.getListView().getChildAt(0);
        final int savedTop = (v == null) ? 0 : v.getTop();
        final SharedPreferences prefs = this.getPreferences(0);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", savedIndex);
                editor.putInt("listTop", savedTop);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Expandable playlists are saved on every stop unless the manager reports it is saving or expanding.
        if (this.playlistExpandable && !Radio156393_PlaylistManager.isSavingOrExpanding(this)) {
            // Saving comes before the unbind and the receiver removals below.
            this.savePlaylist();
        }
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        // Unbinding only when bound matches the single bind made in onStart or playTrack.
        if (this.bound) {
            this.unbindService(this.audioConnection);
            this.bound = false;
            this.binding = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver((BroadcastReceiver)this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver((BroadcastReceiver)this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver((BroadcastReceiver)this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Views cached from the current layout are cleared and found again on the next use.
        this.trackTitleView = null;
        this.seekBar = null;
        // Clears refreshPending as well, so no spinner reappears when the menu is rebuilt.
        this.hideRefreshSpinner();
        LifecycleHelper.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }

    /**
     * Shows the indeterminate progress view in place of the refresh item. Before the menu exists
     * it only records the request for onCreateOptionsMenu.
     */
    final void showRefreshSpinner() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshPending = false;
        } else {
            this.refreshPending = true;
        }
    }

    /**
     * Restores the plain refresh item and drops any deferred request.
     */
    final void hideRefreshSpinner() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView((View)null);
        }
        this.refreshPending = false;
    }

    /**
     * With metadata, the title is the item title, two line separators, then the song title. The shoutcast
     * block holds the online or offline status, chosen by the stream status being non-zero, then current, peak
     * and maximum listeners, then bitrate. Artist, album and year are always blanked, so those
     * sections stay hidden.
     */
    private void setTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        // StreamMetadata.empty() is the empty result used when no metadata could be read.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            // The platform line separator joins the title parts and the status lines.
            final String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                this.trackInfoTitle = item.getTitle();
            }
            // Example with status 1 and bitrate 128: the online text, a separator, the listener
            // line with current and unique counts, the peak line, the maximum line and the bitrate
            // line with 128, in that order.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0
                            ? this.getString(R.string.metadata_status_online)
                            : this.getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(this.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
                    .append(this.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(newline)
                    .append(this.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(newline)
                    .append(this.getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        // The description always comes from the item, with or without metadata.
        this.trackInfoDescription = item.getDescription();
    }

    /**
     * False when the cache service is unbound or the URI is null or empty; otherwise true when the
     * cache file path from getLocalPath(uri) exists.
     */
    boolean isCachedFileAvailable(final String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Hands a new playlist to the service and keeps its position. When the service holds a
     * playlist other than this.playlist but isSamePlaylist(newPlaylist) holds, the current index is
     * carried over. The service playlist's current index is tried first. If that is -1, or its item no
     * longer matches the service's current item, the item is searched in newPlaylist first by AudioItem and
     * then by its URI. The index is applied only if isValidIndex(n) accepts it, so a -1 from both
     * searches leaves newPlaylist's cursor unchanged. The service's state is copied over
     * whenever the service already held a playlist. The early return skips everything, including
     * the hand-over to the service, when the service playlist is unrelated to newPlaylist.
     */
    private void syncServicePlaylist(final Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            final Playlist currentPlaylist = this.audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.validateState();
                // When the service holds this very playlist object, no index search is made and
                // only the state is copied below.
                if (!currentPlaylist.isSameInstance(this.playlist)) {
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int n = currentPlaylist.getCurrentIndex();
                    // Example: the service cursor is 3, but its item 3 differs from the playing
                    // item, so newPlaylist is searched and, if the item is found at 5, the cursor
                    // becomes 5.
                    if (n == -1 || !AudioItem.isSameTrack(currentPlaylist.getItem(n), this.audioService.getCurrentItem())) {
                        final AudioItem ai = this.audioService.getCurrentItem();
                        if (ai != null) {
                            n = newPlaylist.indexOf(ai);
                            if (n == -1) {
                                n = newPlaylist.indexOfUri(ai.getUri());
                            }
                        } else {
                            n = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(n)) {
                        newPlaylist.setCurrentIndex(n);
                    }
                }
                newPlaylist.setPlaybackState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refreshPlaylist();
        }
    }

    /**
     * The paused blinking stops and the time shows, only once the time view has been found.
     */
    private void stopTimeBlinking() {
        if (this.progressTicker != null && this.currentTimeView != null) {
            this.progressTicker.stopBlinking();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the seek bar at 0 and the time at "0:00", finding the seek bar again if onStop cleared
     * it.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setTimeText("0:00");
    }

    /**
     * Starts the paused blinking that progressTicker drives.
     */
    private void startTimeBlinking() {
        if (this.progressTicker != null) {
            this.progressTicker.startBlinking();
        }
    }

    static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio156393 activity;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Cache events need no update on this screen.
        }
    }

    /**
     * Applies playback broadcasts from AudioService to this screen's controls. It is registered in
     * onStart for STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED, TRACK_CHANGED and
     * ERROR.
     */
    static class AudioServiceReceiver
    extends BroadcastReceiver {
   final Radio156393 activity;

   public AudioServiceReceiver(Radio156393 activity2) {
      this.activity = activity2;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Broadcasts are ignored unless the service holds this screen's playlist, so playback
      // started elsewhere leaves this screen alone.
      if (this.activity.isPlaybackActive()) {
         if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action)) {
            String playbackState = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
            intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);
            // The state extra must name a PlaybackState constant, since valueOf throws for null or
            // unknown names.
            switch (PlaybackState.valueOf(playbackState)) {
               case Preparing:
                  if (this.activity.audioService != null) {
                     this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                  }
                  this.activity.updatePlayPauseButtons(true);
                  this.activity.stopTimeBlinking();
                  if (this.activity.seekBar != null) {
                     this.activity.seekBar.setProgress(0);
                  }
                  this.activity.setTimeText("0:00");
                  break;
               // On stop the progress is reset and the title cleared, unless the title is the
               // no_track placeholder.
               case Stopped:
                  this.activity.resetProgress();
                  this.activity.updatePlayPauseButtons(false);
                  this.activity.stopTimeBlinking();
                  if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                     this.activity.setTrackTitle("");
                  }
                  break;
               case Playing:
                  this.activity.refreshPlaybackUi();
                  this.activity.updatePlayPauseButtons(true);
                  this.activity.stopTimeBlinking();
                  break;
               // Paused shows the play button and starts the blinking time; Preparing and Playing
               // stop it again.
               case Paused:
                  this.activity.updatePlayPauseButtons(false);
                  this.activity.startTimeBlinking();
                  break;
               default:
                  break;
            }
            // Rows are redrawn after each state change so the list reflects the new state.
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action)) {
            if (this.activity.seekBar != null) {
               // The seek position, 0 when missing, moves the bar if it is cached and always
               // updates the time text.
               int seekPosition = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
               this.activity.seekBar.setProgress(seekPosition);
               this.activity.setTimeText(TimeFormatter.format(seekPosition));
            } else {
               int seekPosition2 = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
               this.activity.setTimeText(TimeFormatter.format(seekPosition2));
            }
         } else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlayingText = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
            if (nowPlayingText == null || nowPlayingText.length() == 0) {
               nowPlayingText = this.activity.getString(R.string.no_track);
            } else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
               nowPlayingText = "";
            }
            this.activity.setTrackTitle(nowPlayingText);
         } else if (!"com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED".equals(action)) {
            if ("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)) {
               // An error message replaces the title only when the extra is present.
               String extraErrorMessage = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
               if (extraErrorMessage != null) {
               	this.activity.setTrackTitle(extraErrorMessage);
               }
            }
         }
      }
   }
}
    
    /**
     * Installs playlists that Radio156393_PlaylistManager broadcasts, or asks for an expansion
     * when loading fails. It is registered in onStart.
     */
    static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio156393 activity;
        
        public PlaylistManagerReceiver(final Radio156393 activity) {
            this.activity = activity;
        }
        
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before this.playlist is replaced, so it compares the service's playlist
                // with the old one: the service is re-pointed only if it had none or was playing
                // that playlist.
                final boolean syncService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
                final RepeatMode repeatMode = RepeatMode.OFF;
                // Read before the swap as well, so the new playlist keeps the order of the old
                // playlist, or of the service, or SEQUENTIAL.
                final PlaybackOrder playlistMode = this.activity.getPlaylistMode();
                final Playlist playlist = Radio156393_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    this.activity.playlist = playlist;
                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setPlaybackOrder(playlistMode);
                    this.activity.syncServicePlaylist(this.activity.playlist);
                    this.activity.updateListAdapter(this.activity.getListView());
                    // The loaded playlist is written back through the manager right after it is
                    // installed.
                    this.activity.savePlaylist();
                    if (syncService) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.refreshPlaylist();
                    }
                    this.activity.refreshPlaybackUi();
                    // A paused service playing this playlist starts the time blinking at once,
                    // since no state broadcast comes for it.
                    if (this.activity.audioService != null && this.activity.isPlaybackActive()
                            && this.activity.audioService.getState() == PlaybackState.Paused) {
                        this.activity.startTimeBlinking();
                    }
                }
            }
            else if ("com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load falls back to building the playlist from resources through
                // expandPlaylist.
                this.activity.expandPlaylist();
            }
            else if ("com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean syncService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
                final RepeatMode repeatMode = RepeatMode.OFF;
                final PlaybackOrder playlistMode = this.activity.getPlaylistMode();
                final Playlist playlist = Radio156393_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    // Installed like a loaded playlist, but not saved here, because the expand
                    // request already asked the manager to save.
                    this.activity.playlist = playlist;
                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setPlaybackOrder(playlistMode);
                    this.activity.syncServicePlaylist(this.activity.playlist);
                    this.activity.updateListAdapter(this.activity.getListView());
                    if (syncService) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.refreshPlaylist();
                    }
                }
            	// The spinner is hidden even when the manager's slot holds no playlist.
            	this.activity.hideRefreshSpinner();                    
            }
            else if (!"com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String status = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING
                    // changes the screen, by hiding the spinner.
                    final PlaylistStatus ps = PlaylistStatus.valueOf(status);
                    switch (ps) {
                        case ERROR_EXPANDING: {
                        	this.activity.hideRefreshSpinner();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService, which
     * setAsRingtone starts.
     */
    static class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio156393 activity;

        public SetRingtoneReceiver(final Radio156393 activity2) {
            this.activity = activity2;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

}
