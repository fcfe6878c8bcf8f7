/*
 * Shows a radio playlist in a list and controls its playback, sending intents to AudioService and
 * calling it directly once it is bound. onCreate either builds the playlist at once from resource
 * arrays or, when it is expandable, asks the playlist manager service to load a saved JSON copy.
 * onStart binds AudioService and registers the three broadcast receivers that onStop unregisters,
 * and those receivers call back into package-visible helpers such as setTrackTitle,
 * refreshPlaybackUi, mergePlaylist and updateListAdapter. Track info runs from
 * showDialog(DIALOG_BUSY) through onPrepareDialog, which starts a background task, and comes back
 * through postTrackInfo and the handler. The playlist, the bound services, the title text and the
 * track info fields are shared with those helper classes, and list rows map to playlist indexes by
 * adding listOffset.
 */
package com.mivorio.dev295341.app289377;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
 * A list activity that shows the radio playlist and controls its playback through AudioService.
 * The music controls are inflated into a view stub of the layout.
 */
public class Radio61982 extends SherlockListActivity implements View.OnClickListener {
    //
    //--- Section: Constants and Attributes
    //

    /** Analytics category of this activity */
    private static final String TAG = "Radio";

    //--- Context menu groups

    private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
    /**
     * Group ids are what onContextItemSelected switches on, while each item's id carries the list
     * row the menu was opened for, so only the groups need to be distinct from one another.
     */
    private static final int CONTEXT_MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_GROUP_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_GROUP_SHARE = 4;
    private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 11;
    private static final int CONTEXT_MENU_GROUP_DOWNLOAD_WITHOUT_PLAY = 12;
    private static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_GROUP_PLAY_TRACK = 14;
    private static final int CONTEXT_MENU_GROUP_PLAY_CACHED_TRACK = 15;
    private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
    private static final int CONTEXT_MENU_GROUP_STOP = 17;
    private static final int CONTEXT_MENU_GROUP_REFRESH = 18;
    private static final int CONTEXT_MENU_GROUP_DELETE = 19;

    //--- Dialogs

    private static final int DIALOG_BUSY_PROGRESS = 0;
    /**
     * Dialog ids for showDialog. Each dialog is created once in onCreateDialog and refilled in
     * onPrepareDialog every time it is shown, and that is where DIALOG_BUSY starts fetching track
     * info.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_BUSY = 3;

    //--- Saved instance state keys

    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; the list scroll state
     * uses its own "listState" key and is restored through onRestoreInstanceState instead.
     */
    private static final String STATE_LAST_BAD_7_HTML = "LastBad7Html";
    private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATE_STATUS_TEXT = "StatusText";
    private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /** Log switch for debug logs */
    private static boolean debugLogging = true;

    /** Helper for the action bar's grid button */
    private static HomeAsUpHelper gridHelper = new HomeAsUpHelper();

    /** Display rotation when the activity was created */
    private int displayRotation = -1;

    /** Playlist shown in the list */
    Playlist playlist;

    /** Saved list state */
    private Parcelable savedListState;

    /** AudioService instance, set to null when service disconnects */
    AudioService audioService;

    /** Audio cache service instance */
    AudioCacheService audioCacheService;

    /** Task to load the playlist */
    private AsyncTask<?, ?, ?> loadTask;

    /** Pending playlist operation */
    PlaylistExpander playlistOperation;

    /** True if we're in the middle of a configuration change */
    private boolean configRetained;

    /** Background image to clear during onDestroy */
    private ImageView backgroundImage;

    //
    //--- Section: Action bar controls
    //

    /** Refresh control to refresh the playlist */
    private MenuItem refreshMenuItem;

    //
    //--- Section: Track info display
    //

    /** Cached view used by the track info dialog */
    private View trackInfoView;

    /** Scroll Y of track info dialog */
    int trackInfoScrollY;

    /** Title of track info that is shown in dialog */
    String trackInfoTitle;

    /** Album of track info that is shown in dialog */
    String trackInfoAlbum;

    /** Artist of track info that is shown in dialog */
    String trackInfoArtist;

    /** Shoutcast status of track info that is shown in dialog */
    String trackInfoShoutcast;

    /** Description of track info that is shown in dialog */
    String trackInfoDescription;

    /** Year of track info that is shown in dialog */
    String trackInfoYear;

    /** Item to show info for when getting info */
    AudioItem trackInfoItem;

    /** AsyncTask to retrieve track info */
    InfoTask trackInfoTask;

    /** Last bad HTML content received from get track info request */
    volatile String lastBadHtml;

    //
    //--- Section: Service connections
    //

    /** Connection to the audio service */
    private ServiceConnection audioServiceConnection = new Radio61982AudioServiceConnection(this);

    /** Connection to the audio cache service */
    private ServiceConnection audioCacheConnection = new Radio61982AudioCacheServiceConnection(this);


    //--- Progress Indicator

    /** Blinks the time display while paused */
    ControlsHelper progressIndicator = new ControlsHelper(new TimeBlinkListener(this));

    /** Updater for time display */
    Runnable timeUpdater = new Radio61982TimeUpdater(this);


    //--- Seek Bar

    /** Seek bar for time progress */
    SeekBar seekBar;

    //--- Now playing/Title

    /** Cached track title text view */
    private TextView trackTitleView;

    /** Now playing/Title text */
    String statusText;


    //--- Play

    /** Cached button used to control playback */
    private ImageButton playButton;


    //--- Pause

    /** Cached button used to control playback */
    private ImageButton pauseButton;


    //--- Stop

    /** Cached button used to control playback */
    private ImageButton stopButton;


    //--- Time Display

    /** Cached time display control */
    TextView currentTimeView;


    //--- Binding

    /** True while binding to the audio service */
    private boolean serviceBinding = false;

    boolean playerStarted;

    /** Start progress when menu is ready */
    private boolean progressWhenReady;

    /** Start playback when the list is first filled */
    boolean needsInitialLoad;

    /** True if the refresh action is shown */
    private boolean refreshPending;

    /** True if the track info dialog is showing */
    boolean showingTrackInfo;

    /** True if the playlist needs expanding */
    private boolean playlistExpandable;

    /**
     * Feature switches for the context menu. onCreateContextMenu adds the ringtone, notification,
     * alarm and share items only when their switch is on, and onContextItemSelected checks the
     * same switch again before acting. With these initial values only sharing is offered.
     */
    private boolean notificationSoundEnabled = false;

    private boolean ringtoneEnabled = false;

    private boolean alarmSoundEnabled = false;

    private boolean shareEnabled = true;

    /**
     * While false, onCreateOptionsMenu removes the share action from the options menu, and the
     * share intent is built only when the menu item is chosen.
     */
    private boolean showShareAction = false;

    //--- Other UI

    /** Theme ID to be used by this activity */
    private int themeId = -1;

    /** Audio service receiver */
    private Radio61982$AudioServiceReceiver audioServiceReceiver;

    /** Ringtone setter service receiver */
    private Radio61982$SetRingtoneReceiver setRingtoneReceiver;

    /** Receiver for playlist manager broadcasts */
    private Radio61982$PlaylistManagerReceiver playlistManagerReceiver;

    /** Offset of the shown list relative to the full playlist */
    private int listOffset;

    /** Type of player, read from PodcastPreferences during onStart */
    private PlaybackMode playerType = PlaybackMode.STREAM;

    /** Repeat mode last applied by this activity */
    private RepeatMode repeatMode = RepeatMode.OFF;

    /** Reused toast, lazy-initialized */
    private Toast toast = null;

    /**
     * Created while the activity is constructed on the main thread, so the runnables that the
     * track info code posts run on that thread and may touch views.
     */
    private final Handler handler = new Handler();

    /** True while bound to the audio service */
    boolean serviceBound = false;

    boolean showingDialog = false;


    //
    //--- Section: Overrides
    //

    /**
     * When any of several controls in the main layout are clicked, process the request.  Some
     * requests must pass through the AudioService.
     *
     * @param view              Control that was clicked
     */
    @Override
    public void onClick(View view) {

        if (view != null) {
            final int id = view.getId();

            if (id == R.id.play) {

                // Without a bound service a tap does nothing. The playlist is pushed to the
                // service before every play, so the play request refers to this activity's list.
                if (audioService != null) {

                    // Make sure playlist is set
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    // The intent uses the service's own play action and class and reaches it
                    // through startService. TRACK_INDEX is the playlist's current index, or 0
                    // without a playlist, and PLAYER_TYPE carries the same value onStart binds
                    // with.
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
                    startService(playIntent);

                    Analytics.trackEvent(TAG, "Play", "Radio61982");
                }

            } else if (id == R.id.pause) {

                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }

            } else if (id == R.id.stop) {

                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }

            } else if (id == R.id.prev) {

                // When the service plays this list it moves to the previous track itself.
                // Otherwise only the local current index moves and the rows redraw, without
                // starting playback.
                if (isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);

                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

            } else if (id == R.id.next) {

                if (isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);

                } else {
                    if (playlist != null) {
                        // Same split as for previous: unless the service plays this list, only the
                        // highlighted index advances and no playback starts.
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();

                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }

            } else if (id == R.id.indicator_shuffle_box) {

                // Toggle: SEQUENTIAL becomes SHUFFLE and any other order becomes SEQUENTIAL, with
                // a toast naming the new state.
                if (getPlaylistMode() == PlaybackOrder.SEQUENTIAL) {
                    setPlaylistMode(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }

            } else if (id == R.id.indicator_repeat_box) {

                // Cycle from the repeat mode last applied by this activity
                switch (repeatMode) {
                    // Cycle OFF to ONE_TRACK to ALL_TRACKS and back to OFF. The field starts as
                    // OFF on each new instance, so the first tap selects ONE_TRACK unless a menu
                    // item set the mode first.
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    } case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    } case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    } default: {
                        break;
                    }
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {

        // Runs before the superclass, whose default handling finishes the activity.
        LifecycleHelper.onBackPressed(Radio61982.this);

        super.onBackPressed();
    }

    /**
     * Handle context menu actions by switching on the item's group.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        int selectedPosition = item.getItemId();
        // The item id carries the list row, and -1 goes to the superclass unhandled. For example,
        // row 3 with listOffset 10 becomes playlist index 13 below.
        if (selectedPosition == -1) {
            return super.onContextItemSelected(item);
        }

        // Position in the full playlist
        selectedPosition += listOffset;

        // Stays true for every group handled below; only the default branch returns the superclass
        // result instead.
        boolean returnValue = true;


        switch (item.getGroupId()) {
            // Each sound type goes through setRingtone with the matching RingtoneManager type, and
            // setRingtone reports in a toast each case it cannot handle, such as missing storage
            // or a live stream.
            case CONTEXT_MENU_GROUP_RINGTONE: {
                if (ringtoneEnabled) {
                    setRingtone(selectedPosition, RingtoneManager.TYPE_RINGTONE);
                } break;
            } case CONTEXT_MENU_GROUP_NOTIFICATION_SOUND: {
                if (notificationSoundEnabled) {
                    setRingtone(selectedPosition, RingtoneManager.TYPE_NOTIFICATION);
                } break;
            } case CONTEXT_MENU_GROUP_ALARM_SOUND: {
                if (alarmSoundEnabled) {
                    setRingtone(selectedPosition, RingtoneManager.TYPE_ALARM);
                } break;
            } case CONTEXT_MENU_GROUP_SHARE: {
                if (shareEnabled) {
                    Intent shareIntent = null;

                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(selectedPosition);
                        if (selectedItem != null) {
                            String nowPlayingText = buildNowPlayingText(selectedItem);
                            if (nowPlayingText.length() == 0)
                                nowPlayingText = getString(R.string.listening_to, ActivityHelper.getAppName(this, themeId));

                            // The share text comes from buildNowPlayingText, already wrapped in
                            // the listening-to string, and goes out as a plain-text ACTION_SEND. A
                            // missing item or playlist shows a toast, and no activity is started.
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);

                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                } break;
            } case CONTEXT_MENU_GROUP_TRACK_INFO: {

                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(selectedPosition);
                    if (selectedItem != null) {
                        selectedItem.getTrackType().isLiveStream();

                        // Show the busy dialog while getting the track info
                        trackInfoItem = selectedItem;
                        // trackInfoItem must be set before showDialog, because onPrepareDialog for
                        // DIALOG_BUSY reads it to choose which info task to start.
                        showDialog(DIALOG_BUSY);
                    }
                } break;
            } case CONTEXT_MENU_GROUP_DOWNLOAD: {

                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(selectedPosition);
                    // Only downloadable items that are not live streams are cached. With a bound
                    // cache service the download starts directly; otherwise a DOWNLOAD intent
                    // starts AudioCacheService, whose AUTOPLAY extra matches the last argument
                    // given to download (true here, false in the group below).
                    if (selectedItem != null && selectedItem.isDownloadable()
                            && !selectedItem.getTrackType().isLiveStream()) {

                        if (audioCacheService != null)
                            audioCacheService.download(selectedItem.getUri(), false, true);
                        else {
                            Intent cacheIntent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", selectedItem.getUri());
                            cacheIntent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
                            startService(cacheIntent);
                        }

                        Analytics.trackEvent(TAG, "Play", "Radio61982");
                    }
                }
                break;
            }

            case CONTEXT_MENU_GROUP_DOWNLOAD_WITHOUT_PLAY: {

                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(selectedPosition);

                    if (selectedItem != null && selectedItem.isDownloadable()
                            && !selectedItem.getTrackType().isLiveStream()) {

                        if (audioCacheService != null)
                            audioCacheService.download(selectedItem.getUri(), false, false);
                        else {
                            Intent cacheIntent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", selectedItem.getUri());
                            cacheIntent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                } break;
            } case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD: {

                // Cancelling needs the bound cache service and does nothing without it, unlike
                // download and delete, which fall back to an intent.
                if (playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(selectedPosition);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.getUri());
                    }
                } break;
            } case CONTEXT_MENU_GROUP_PLAY_TRACK: {

                // Both play groups go through playTrack, which also installs this playlist in the
                // service.
                playTrack(selectedPosition);

                Analytics.trackEvent(TAG, "Play", "Radio61982");
                break;
            } case CONTEXT_MENU_GROUP_PLAY_CACHED_TRACK: {

                playTrack(selectedPosition);

                Analytics.trackEvent(TAG, "Play", "Radio61982");
                break;
            } case CONTEXT_MENU_GROUP_PAUSE: {

                // Pause and stop act only when the service plays this playlist and the row is its
                // current track; auto-resume is switched off before the intent is sent.
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPosition)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);

                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                } break;
            } case CONTEXT_MENU_GROUP_STOP: {

                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPosition)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);

                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                } break;
            } case CONTEXT_MENU_GROUP_REFRESH: {

                if (audioService != null && playlist != null) {

                    boolean changed;

                    // For the current track, the player is released before the cached position is
                    // reset, as the comment below notes; any other row only has its cached
                    // position set to 0, which needs the cache service.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPosition)) {

                        // Release the current track before refreshing it
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        // The current track is released before its cached position is reset to 0.
                        audioService.releasePlayer();

                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUriAt(selectedPosition), 0);
                        }

                        changed = true;

                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUriAt(selectedPosition), 0);

                        changed = true;
                    } else {
                        changed = false;
                    }

                    // changed is false only for a non-current row with no bound cache service, and
                    // then the rows are not redrawn.
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                } break;
            } case CONTEXT_MENU_GROUP_DELETE: {

                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(selectedPosition);
                    if (selectedItem != null) {

                        // Deletes the cached copy directly or, without a bound cache service,
                        // through a DELETE intent to AudioCacheService.
                        if (audioCacheService != null)
                            audioCacheService.deleteCachedFile(selectedItem.getUri());
                        else {
                            Intent cacheIntent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", selectedItem.getUri());
                            startService(cacheIntent);
                        }
                    }
                } break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }

        return returnValue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, including the stub lookup.
        setContentView(R.layout.audio_list);

        //---Inflate the view stub for music controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // The controls layout is chosen at run time; with an inflated id of NO_ID, the
            // inflated root keeps the id from its own layout.
            stub.setLayoutResource(R.layout.radio_controls);

            stub.setInflatedId(View.NO_ID);

            View inflatedView = stub.inflate();

            if (inflatedView == null) {

                stub.setVisibility(View.GONE);

            } else {


                //--- Style track title text

                TextView titleView = (TextView) inflatedView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore attempt to parse invalid color
                    }
                }
            }

        }

        //play
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);

        // The buttons are looked up after the stub is inflated, so buttons inside the inflated
        // controls are found; each one reports its clicks to onClick.
        if (playButton != null)
            playButton.setOnClickListener(this);

        //pause
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);

        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        //stop
        if (stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);

        if (stopButton != null)
            stopButton.setOnClickListener(this);

        Analytics.init(this);

        // Apply base theme
        if (themeId == -1) {
            // -1 means no theme has been chosen yet, so the theme id is looked up only once per
            // instance.
            themeId = ActivityHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // gridHelper is static, so every instance of this activity shares its choice.
            ActivityHelper.setupHomeButton(actionBar, false, gridHelper.shouldUseHomeAsUp(this, "button_grid"));

            ActivityHelper.applyTheme(this, actionBar, themeId);
        }

        // Set this for context menu
        ListView listView = getListView();
        // Long presses on rows now reach onCreateContextMenu.
        registerForContextMenu(listView);

        //---Background Image

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio61982_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
          frosting.setBackgroundColor(0x7F333333);
        }

        //---Restore state
        if (savedInstanceState != null) {
            // Restores what onSaveInstanceState wrote; a missing key reads as false, null or 0.
            showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);

            lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD_7_HTML);
            String msg = "got mLastBad7Html: " + lastBadHtml;

            trackInfoItem = savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
            trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(STATE_STATUS_TEXT);

            if (statusText != null) {
                // Shows the saved title at once instead of waiting for the service to send it
                // again.
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
            refreshPending = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
        }
        // Start playback on the first fill of a fresh instance
        needsInitialLoad = savedInstanceState == null;

        //---Set up the full playlist
        if (! Radio61982_PlaylistManager.isLoadingOrExpanding(this)) {
            // An expandable playlist is loaded asynchronously through the playlist manager;
            // otherwise it is built at once from the resource arrays and shown in the list.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio61982_track_types,
                    R.array.Radio61982_track_files);

            if (playlistExpandable) {

                // Keeps the refresh item in the options menu.
                refreshPending = true;

                // Load any age of saved playlist while track info is being shown
                long maxAge = (showingTrackInfo || trackInfoItem != null) ?
                        0L : 86400000L;

                final Intent loadIntent = new Intent(
                        "com.mivorio.dev295341.app289377.Radio61982.PlaylistManager.action.LOAD",
                        null,
                        this,
                        Radio61982_PlaylistManager.class);
                loadIntent.putExtra(
                        "com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME",
                        "Radio61982_playlist.json");

                // The usual maximum age is 86400000 ms, which is 24 hours. The answer arrives as
                // PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, after which the playlist manager
                // receiver expands the playlist.
                loadIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(loadIntent);

            } else {

                // Build the playlist synchronously from resources
                playlist = new PlaylistExpander(this)
                        .setPath("Radio61982/radio_playlist_289377_295341_61982")
                        .setTrackResources(
                                this,
                                R.array.Radio61982_track_files,
                                R.array.Radio61982_track_titles,
                                R.array.Radio61982_track_descriptions,
                                R.array.Radio61982_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaybackOrder(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();

                // Fills the list with the playlist just built; the adapter is created here on a
                // fresh instance.
                updateListAdapter(listView);

            }

        } else {
            // Service is already loading or expanding

            if (savedInstanceState == null) {
                // A fresh instance recomputes the two flags, while a restored one keeps the values
                // read from the bundle above. The options menu does not exist yet, so
                // showRefreshProgress only sets progressWhenReady, and onCreateOptionsMenu starts
                // the spinner later.
                refreshPending = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio61982_track_types,
                        R.array.Radio61982_track_files);
            }

            // Show the list is refreshing
            if (Radio61982_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout activityContent = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, activityContent);
        ScreenHelper.setup(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View            v,

                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo listMenuInfo
                = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Example: row 2 with listOffset 5 refers to playlist index 7; an invalid index gets no
        // items at all.
        int selectedPosition = listMenuInfo.position + listOffset;

        if (playlist != null && playlist.isValidIndex(selectedPosition)) {
            AudioItem selectedItem = playlist.getItem(selectedPosition);
            if (selectedItem != null) {

                menu.setHeaderTitle(selectedItem.getTitle());
                // Items get the row position, not the playlist index, as their id, and
                // onContextItemSelected adds listOffset again.
                menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, listMenuInfo.position, 0, R.string.audio_context_menu_track_info);

            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtones need telephony
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(CONTEXT_MENU_GROUP_RINGTONE, listMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundEnabled) {
                menu.add(CONTEXT_MENU_GROUP_NOTIFICATION_SOUND, listMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundEnabled) {
                menu.add(CONTEXT_MENU_GROUP_ALARM_SOUND, listMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(CONTEXT_MENU_GROUP_SHARE, listMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;

        // Called once per id; the dialog is then reused, and onPrepareDialog refreshes its
        // contents each time it is shown.
        switch (id) {
            case DIALOG_BUSY_PROGRESS: {

                dialog = DialogHelper.createDialog(this);

                break;
            }

            case DIALOG_TRACK_INFO: {

                LayoutInflater layoutInflater = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its text
                // views and its scroll view.
                trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio61982TrackInfoOkListener(this))
                        .setOnCancelListener(new Radio61982TrackInfoCancelListener(this))
                        .create();

                break;
            }

            case DIALOG_BUSY: {

                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio61982TrackInfoProgressCancelListener(this));

                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
            }
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        //---Set the Share Intent
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {

                ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built when the menu is created, from whatever track is
                    // current at that moment.
                    actionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActivityHelper.addCommonMenuItems(inflater, menu);

        //---Start indeterminate progress if requested
        if (refreshPending) {
            // The refresh item stays only while refreshPending is set; if progress was requested
            // before the menu existed, progressWhenReady is set and the spinner starts now.
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressWhenReady)
                showRefreshProgress();

        } else {
            // Cleared so that later showRefreshProgress calls only set progressWhenReady.
            refreshMenuItem = null;

            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService oldService = audioService;


        if (trackInfoTask != null) {
            // cancel(true) also interrupts the task if it is running, and the pending item is
            // dropped together with it.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        // The reference is only cleared here; unbinding happens in onStop.
        audioService = null;

        // Clear image to help GC
        if (backgroundImage != null) {
            // Drops both background drawables so the destroyed view tree no longer holds the
            // image.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Play the clicked track.
     * @param listView      List view that responded to the touch
     * @param view          View that was touched
     * @param position      Position of touched view within the list
     * @param id            Row ID of the view that was touched
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {

        // Add offset to get the position in the full list
        int indexInFullList = listOffset + position;

        // Negative indexes are skipped; the superclass is called in both cases.
        if (indexInFullList >= 0) {
            playTrack(indexInFullList);

            Analytics.trackEvent(TAG, "Play", "Radio61982");
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

            // Stays false for the shuffle items and for the repeat items without a playlist, so
            // those fall through to the common menu handler and then to the superclass.
            boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop: {

                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }

                handled = true;
                break;

            } case R.id.refresh: {

                // Storing the scroll position first lets updateListAdapter return the list to the
                // same place once the expanded playlist arrives.
                saveListPosition();

                // Get a new playlist
                expandPlaylist();

                Analytics.trackEvent(TAG, "Refresh", "Radio61982");
                Analytics.logEvent(TAG, "Refresh", null);

                handled = true;
                break;

            } case R.id.share: {

                startActivity(buildShareIntent());

                handled = true;
                break;

            } case R.id.shuffle_mode_on: {

                setPlaylistMode(PlaybackOrder.SHUFFLE, null);
                break;

            } case R.id.shuffle_mode_off: {

                setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
                break;

            } case R.id.repeat_mode_off: {

                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            } case R.id.repeat_mode_single: {

                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            } case R.id.repeat_mode_all: {

                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            } case R.id.goto_current_track: {

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                handled = true;
                break;
            }
        }

        return handled || ActivityHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The list position and playback state are written to preferences on every pause, and
        // updateListAdapter reads the scroll position back later.
        LifecycleHelper.onPause(this);
        super.onPause();

            // Remember list position on pause
            saveListPosition();

        // onRetainNonConfigurationInstance sets it again during a configuration change.
        configRetained = false;
    }

    /**
     * Prepare the track info dialog, or start getting the track info for the busy dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {

            // Fills the views only while the info is marked as showing and onCreateDialog has
            // inflated the view.
            if (showingTrackInfo && trackInfoView != null) {
                final TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty title shows a placeholder string instead of a blank line.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

                // Each section's heading, rule and text are shown or hidden together, so a missing
                // artist leaves no empty heading; the same pattern repeats for album, year,
                // shoutcast and description.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    // Show the artist section
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide the artist section
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }

                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    // Show the album section
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide the album section
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }

                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    // Show the year section
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide the year section
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }

                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    // Show the shoutcast section
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide the shoutcast section
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }

                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    // Show the description section
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the dialog is laid out. It restores
                            // trackInfoScrollY, which onSaveInstanceState captured and
                            // refreshTrackInfoViews resets to 0 for new info.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);

                                }
                            });
                        }
                    }
                } else {
                    // Hide the description section
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }

        } else if (id == DIALOG_BUSY) {

            // Start getting the track info

            AudioItem item = trackInfoItem;
            if (item != null) {

                // Live streams ask for stream metadata; other items read file tags, from the app's
                // assets or from their URI.
                if (item.getTrackType().isLiveStream()) {

                    // isDifferentFromLastBad is also false for a null URI, so such an item takes
                    // the empty-metadata path.
                    if (isDifferentFromLastBad(item.getUri())) {
                        trackInfoItem = item;

                        StreamInfoListener listener = new StreamInfoListener(this, item);

                        MetadataTask task = new MetadataTask(listener);
                        trackInfoTask = task;
                        // trackInfoTask keeps the running task so onDestroy can cancel it.
                        task.execute(new String[]{item.getUri()});

                    } else {

                        // The station answered badly before, show the info without metadata
                        postTrackInfo(item, StreamMetadata.empty());
                    }

                } else {
                    trackInfoItem = item;

                    FileInfoListener listener = new FileInfoListener(this, item);

                    // Assets are opened from the playlist folder: folder "radio" and URI "a.mp3"
                    // open "radio/a.mp3", while a null or empty folder opens "a.mp3" as it is.
                    if (item.isAsset()) {

                        AssetInfoTask task = new AssetInfoTask(listener);
                        trackInfoTask = task;

                        try {

                            String filename = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            String assetFilename;

                            if (folder != null && ! "".equals(folder))
                                assetFilename = folder + "/" + filename;
                            else
                                assetFilename = filename;

                            AssetFileDescriptor afd = getAssets().openFd(assetFilename);
                            task.execute(new AssetFileDescriptor[]{afd});

                        } catch (IOException e) {
                            e.printStackTrace();

                            // The request is dropped, and the error runnable is posted so that it
                            // runs after this prepare call has returned.
                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new Radio61982TrackInfoErrorRunnable(this, item));
                            }
                        }

                    } else {

                        // Items that are neither live streams nor assets are read from their URI
                        // by RemoteInfoTask.
                        RemoteInfoTask task = new RemoteInfoTask(listener);
                        trackInfoTask = task;

                        task.execute(new String[]{item.getUri()});
                    }
                }

            } else {
                if (handler != null) {
                    // Without an item nothing can be fetched, so the missing-info runnable is
                    // posted and the failure is logged.
                    handler.post(new Radio61982MissingTrackInfoRunnable(this));
                }

                Analytics.logEvent(TAG, "Show Track Info", "Error (AudioItem null)");
            }

        } else if (id == DIALOG_BUSY_PROGRESS) {

            DialogHelper.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // List state is applied in onResume
        this.savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume follows onRestoreInstanceState, so the saved scroll state is applied to the
        // list here once.
        if (savedListState != null) {
            this.getListView().onRestoreInstanceState(savedListState);

            // Clear it once it's used so it won't keep being applied
            savedListState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {

        // Marks that a configuration change is in progress; onPause resets the flag.
        configRetained = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The list state also goes into the field, so a later onResume of this same instance
        // applies it again.
        this.savedListState = this.getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", savedListState);

        // Written only while a request is pending; on restore, a missing key gives null.
        if (trackInfoItem != null)
            savedInstanceState.putParcelable(STATE_GETTING_TRACK_INFO, trackInfoItem);

        savedInstanceState.putString(STATE_LAST_BAD_7_HTML, lastBadHtml);

        savedInstanceState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // Read from the live view so a restored dialog scrolls back to the same place.
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        savedInstanceState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        // Save refresh control state
        savedInstanceState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, progressWhenReady);
        savedInstanceState.putBoolean(STATE_NEED_REFRESH_ACTION, refreshPending);
        savedInstanceState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        savedInstanceState.putString(STATE_STATUS_TEXT, statusText);
    }

    /**
     * Bind to the audio service, register the receivers, and show the current playback state.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActivityHelper.applyActionBarTheme(this.getSupportActionBar(), themeId);

        //---Set Player Type
        playerType = PodcastPreferences.getPlaybackMode(this);

        //---Connect to audio service if not connected

        if (! (serviceBound || serviceBinding)) {

            // Don't allow simultaneous bind calls
            serviceBinding = true;

            // BIND_AUTO_CREATE creates the service if it is not running. serviceBinding blocks a
            // second bind until onStop resets it together with serviceBound.
            Intent intent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        //---Configure audio service receiver

        if (audioServiceReceiver == null) {

            // Each receiver is registered only while its field is null, and onStop unregisters it
            // and clears the field, so each start registers one fresh receiver.
            IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio61982$AudioServiceReceiver(this);

            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        //---Configure ringtone setter receiver

        if (setRingtoneReceiver == null) {

            IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio61982$SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, filter);
        }

        //---Configure playlist manager receiver

        if (playlistManagerReceiver == null) {

            IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.Radio61982.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61982.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61982.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61982.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61982.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio61982$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }

        // Does nothing while audioService is null, as on a first start before the service has
        // connected.
        refreshPlaybackUi();

        Analytics.startSession(this, "Radio");
    }

    /**
     * Save the playlist, unbind from the audio service and unregister the receivers.
     */
    @Override
    protected void onStop() {
        // An expandable playlist is saved on every stop, unless the playlist manager is already
        // saving or expanding it.
        super.onStop();

        //---Save the list if needed
        if (playlistExpandable && ! Radio61982_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        //---Disconnect from audio service to avoid leaks
        if (serviceBound) {
            // Unbinds only when bound, and resets both flags so the next onStart binds again.
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        //---Unregister receivers

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached title view and seek bar are dropped; setTrackTitle and resetProgress look
        // them up again when needed.
        trackTitleView = null;
        seekBar = null;

        // Also clears progressWhenReady, so a spinner requested earlier does not start when the
        // menu is next built.
        hideRefreshProgress();

        LifecycleHelper.onStop(this);

        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {


        AudioService audio = audioService;

    }

    //
    //--- Section: Private methods
    //

    /**
     * Return the "listening to" text for a track.
     *
     * @param item              Track item whose now playing text is needed
     * @return The now playing text
     */
    private String buildNowPlayingText(AudioItem item) {

        String nowPlayingText;

        if (item != null) {

            String title = item.getTitle();

            String album, artist, composer;

            // Without a title, the item is described by its URI instead (see the else branch).
            if (title != null && title.length() > 0) {

                nowPlayingText = title;

                album = item.getAlbum();
                artist = item.getArtist();
                // composer holds the item's year here.
                composer = item.getYear();

                boolean album2 = album != null && album.length() > 0;
                boolean artist2 = artist != null && artist.length() > 0;
                boolean composer2 = composer != null && composer.length() > 0;

                // Append the available details in parentheses
                if (album2 || artist2 || composer2) {

                    // Example: title "Song", album "A", artist empty and year "1999" give "Song
                    // (A, 1999)"; with none of the three, the text stays "Song".
                    nowPlayingText = title + " (";

                    if (album2) {

                        nowPlayingText += album;

                        if (artist2) {
                            nowPlayingText += ", " + artist;
                        }

                        if (composer2) {
                            nowPlayingText += ", " + composer;
                        }

                    } else if (artist2) {

                        nowPlayingText += artist;

                        if (composer2) {
                            nowPlayingText += ", " + composer;
                        }

                    } else if (composer2) {
                        nowPlayingText += composer;
                    }

                    nowPlayingText += ")";
                }

                // When the item allows its URI to be shared, the URI follows after a space.
                if (item.shouldShareUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUri();
                }

            } else {

                // Fall back to the URI when there is no title
                String url = item.getUri();
                // Without a title the URI is used, or an empty string when the URI is missing too.
                if (url != null && url.length() > 0)
                    nowPlayingText = item.getUri();
                else
                    nowPlayingText = "";

            }
        } else {
            nowPlayingText = "";
        }

        // The result is wrapped in the listening_to string, even when the text is empty.
        nowPlayingText = getString(R.string.listening_to, nowPlayingText);

        return nowPlayingText;
    }

    /**
     * Set a ringtone through the SetRingtoneService.
     *
     * @param position          Position of the track in the playlist
     * @param type              Type of ringtone to set, i.e. RingtoneManager.TYPE_RINGTONE
     */
    private void setRingtone(int position, int type) {

        //- Make sure the external storage available
        String state = Environment.getExternalStorageState();

        // External storage must be mounted; otherwise a toast names the sound type that could not
        // be set.
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            //- Get the selected item
            AudioItem selectedItem = null;

            if (playlist != null) {
                if (playlist.isValidIndex(position))
                    selectedItem = playlist.getItem(position);


                //- Start the service to set the ringtone
                if (selectedItem != null) {

                    //- Make sure this is not a live stream
                    if (selectedItem.getTrackType().isLiveStream()) {

                        // Live streams are refused before the telephony check is reached.
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();

                    } else if (! hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {

                        // Only TYPE_RINGTONE needs telephony; notification and alarm sounds pass
                        // this check on any device.
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();

                    } else {

                        // The service gets the item, the playlist folder and the type, and its
                        // answer comes back to Radio61982$SetRingtoneReceiver.
                        Intent ringIntent = new Intent(this, SetRingtoneService.class);
                        ringIntent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        ringIntent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        ringIntent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(ringIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Updates or initializes the list adapter.
     * @param listView      List view to display the adapter content
     */
    void updateListAdapter(ListView listView) {

        if (listView != null) {

            // The first call creates the adapter; later calls only hand it the current playlist.
            if (getListAdapter() == null) {

                setListAdapter(new PlaylistAdapter(this,
                        playlist,
                        R.layout.audio_list_row_radio61982));

            } else {

                // Update the existing adapter
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                // Restores the scroll position saved by saveListPosition; with nothing saved, both
                // values read 0, the top of the list.
                final int listIndex = preferences.getInt("listIndex", 0);
                final int listTop = preferences.getInt("listTop", 0);

                this.getListView().setSelectionFromTop(listIndex, listTop);
            }

            // The initial playback runs once per fresh instance. It starts track 0 when the
            // service is stopped, or paused on another playlist, and starts nothing when the
            // service is paused on this same playlist. The flag stays set until a call finds both
            // a playlist and a service.
            if (needsInitialLoad && playlist != null && audioService != null) {

                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());

                // Start the first track if the service is stopped, or paused on another playlist
                if (audioService.isStopped()
                        || (audioService.isPaused() && ! sameList)) {

                    playTrack(0);
                }

                needsInitialLoad = false;
            }
        }
    }

    /**
     * Show the retrieved track info.
     * @param item              Item whose track info was retrieved
     * @param metadata          Stream metadata retrieved for the item
     */
    void postTrackInfo(final AudioItem item, final StreamMetadata metadata) {

        // Clearing the task and item first marks the request as finished; the handler then applies
        // the result on the main thread.
        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null) {
            handler.post(new TrackInfoResultRunnable(this, item, metadata));
        }
    }

    /**
     * Fill the track info fields from an item and its stream metadata.
     * @param item              Item whose track info is shown
     * @param metadata          Stream metadata of the item, or the empty metadata
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {

        // StreamMetadata.empty() is compared by identity, so only real metadata builds the stream
        // section.
        if (metadata != null && metadata != StreamMetadata.empty()) {

            String lineSeparator = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {
                // Example: item title "Station" and song "Tune" give "Station", two line
                // separators, then "Tune".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }

            // A non-zero stream status reads as online; the following lines list current and
            // unique listeners, then peak, maximum and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();

        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }

        // Artist, album and year are left empty and the description comes from the item, so
        // onPrepareDialog hides those three sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /** Clear the track info fields before a result fills them again */
    void resetTrackInfo() {
        trackInfoTitle = "";
        trackInfoAlbum = "";
        trackInfoArtist = "";
        trackInfoYear = "";
        trackInfoShoutcast = "";
        trackInfoDescription = "";
    }

    /** The info request is over, so no task or item is pending any more */
    void stopInfoLoading() {
        trackInfoTask = null;
        trackInfoItem = null;
    }

    /** New track info starts at the top of the dialog; onPrepareDialog fills the views */
    void refreshTrackInfoViews() {
        trackInfoScrollY = 0;
    }

    /** The cache service went away */
    void clearCacheState() {
        audioCacheService = null;
    }

    /** The flag the connections hand to the service as its auto-resume setting */
    static boolean isAutoResume() {
        return debugLogging;
    }

    static HomeAsUpHelper getGridHelper() {
        return gridHelper;
    }

    /**
     * Set the playlist and shared preference for the user-selected play mode.
     *
     * @param mode              Play mode to apply to the playlist
     * @param toastMessage      Toast to display, null or empty string to show no feedback
     */
    private void setPlaylistMode(PlaybackOrder mode, String toastMessage) {

        // The local playlist and the service's playlist both get the order, and they may be
        // different objects.
        if (playlist != null)
            playlist.setPlaybackOrder(mode);

        Playlist serviceList = null;
        if (audioService != null)
            serviceList = audioService.getPlaylist();

        if (serviceList != null) {
            serviceList.setPlaybackOrder(mode);
        }

        //---Also save current selection to shared preference
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, and the mode is stored by its enum name under
                // PLAYLIST_MODE.
                editor.commit();
            }
        }

        //---Show a toast message if selected
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Set the repeat mode of the service and the playlist.
     *
     * @param mode              Repeat mode to apply
     * @param toastMessage      Toast to display, null or empty string to show no feedback
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {

        // The field is updated first, so the repeat button's cycle continues from this mode even
        // when there is no service or playlist.
        repeatMode = mode;

        if (audioService != null)
            audioService.setRepeatMode(mode);

        if (playlist != null)
            playlist.setRepeatMode(mode);

        //---Also save current selection to shared preference
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        //---Show a toast message if selected
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Change play vs pause button visibility in a dedicated method to prevent
     * getting out of sync.
     *
     * @param serverPlaying     True to make pause button visible
     */
    void updatePlayPauseButtons(boolean serverPlaying) {

        // Only show pause while this activity's playlist is the one playing
        serverPlaying = serverPlaying && isPlayingPlaylist();

        // When both buttons are found, exactly one is visible: pause while this playlist is
        // playing, play otherwise. Example: while the service plays another playlist, true is
        // passed in, but play stays visible.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null) {
            if (serverPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null) {
            if (serverPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true if the URI is set and different from the last bad one.
     */
    boolean isDifferentFromLastBad(String html) {
        // Compares the argument with lastBadHtml using equals; a null argument gives false.
        return html != null && ! html.equals(lastBadHtml);
    }

    /**
     * Returns true if the track at the URI has been cached.
     */
    boolean isCached(String uri) {
        // Needs the bound cache service and a non-empty URI, and then the file at the service's
        // local path for that URI must exist.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    //
    //--- Section: Package methods
    //

    /**
     * Play the audio track at the indicated position.
     *
     * @param position          Position of the track in the playlist
     */
    void playTrack(int position) {

        if (playlist != null) {
            // The playlist's current index is set before the service is told, so the highlighted
            // row and the TRACK_INDEX extra agree.
            playlist.setCurrentIndex(position);
        }

        // The item is read through the adapter; without an item or a bound service, no intent is
        // sent.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);

        if (item != null && audioService != null) {

            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            // Auto-resume is switched off on every explicit play request.
            audioService.setAutoResume(false);

            //---Send audio intent to service

            final Intent playerIntent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());

            playerIntent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", position);

            startService(playerIntent);

            // Clearing the cached title view makes refreshPlaybackUi look it up and take the title
            // from the service again.
            trackTitleView = null;

            // Bind if not bound yet so we receive updates while this activity is in the foreground
            if (! serviceBound) {

                serviceBinding = true;
                // The same play intent is used for binding, so the bind and the play request reach
                // the service together.
                bindService(playerIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);

            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Show a message in the reused toast.
     * @param message              Text of the toast
     */
    private void showToast(String message) {

        if (message != null && message.length() > 0) {

            // One toast is reused, so repeated taps replace its text instead of queuing new
            // toasts.
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /** Returns localized name for a ringtone type */
    private String getRingtoneTypeName(int type) {

        String typeName;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                typeName = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                typeName = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                typeName = getString(R.string.alarm_sound);
                break;
            }
            default: {
                // Only the three RingtoneManager types above are accepted, and the callers here
                // pass no others.
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }

        return typeName;
    }

    /** Indicates if this device has telephony capability, true if unknown */
    private boolean hasTelephony() {

        boolean hasTelephony;
        TelephonyManager telephonyManager
                = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        // Without a TelephonyManager the device counts as having telephony, so the ringtone items
        // stay available.
        if (telephonyManager != null)
            hasTelephony = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        else
            hasTelephony = true;

        return hasTelephony;
    }

    /** Show the text in the time display */
    void setTimeText(String text) {

        // The view is looked up once and cached; stopTimeBlinking relies on this cached view.
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);

        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /** Show the current track title */
    final void setTrackTitle(String title) {

        // statusText is kept even when the view is missing, so it is still saved in the bundle and
        // compared by the receivers.
        statusText = title;

        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);

        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /** Stop blinking the time display and show it */
    void stopTimeBlinking() {
        // Does nothing until setTimeText has cached the time view; after blinking stops, the time
        // view is made visible.
        if (progressIndicator != null && currentTimeView != null) {
            progressIndicator.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /** Start blinking the time display */
    void startTimeBlinking() {
        if (progressIndicator != null) {
            progressIndicator.startBlinking();
        }
    }

    /** Reset the seek bar and the time display */
    void resetProgress() {
        // Looks up the seek bar if it is not cached, so a reset after onStop still reaches the
        // view.
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null)
            seekBar.setProgress(0);

        setTimeText("0:00");
    }

    /**
     * Hand a newly loaded playlist to the audio service, keeping the current track and state
     * when the service plays the same playlist.
     * @param newPlaylist       Playlist that was loaded
     */
    void mergePlaylist(Playlist newPlaylist) {

        if (audioService != null && newPlaylist != null) {

            // When the service has no playlist, the new one is simply installed below.
            Playlist oldList = audioService.getPlaylist();

            if (oldList != null) {

                Playlist.validateState();

                // The current-track search is skipped when the service's list is this activity's
                // playlist object itself.
                if (! oldList.isSameInstance(playlist)) {

                    // When the service plays a different playlist, the method returns and leaves
                    // the service's list untouched.
                    if (! oldList.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // The old index is kept only if the old list's item at that index is the
                    // service's current track. Otherwise the service's current item is searched in
                    // the new list, first as an item and then by URI, and -1 means it was not
                    // found. Example: old index -1 with the service's item at index 2 of the new
                    // list gives index 2.
                    int currentTrackIndex = oldList.getCurrentIndex();
                    if (currentTrackIndex == -1
                            || ! AudioItem.isSameTrack(oldList.getItem(currentTrackIndex), audioService.getCurrentItem())) {

                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            // Find the current item, falling back to its URI
                            currentTrackIndex = newPlaylist.indexOf(currentItem);
                            if (currentTrackIndex == -1)
                                currentTrackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                        } else {
                            currentTrackIndex = -1;
                        }
                    }

                    // An index of -1 or out of range leaves the new playlist's own current index.
                    if (newPlaylist.isValidIndex(currentTrackIndex))
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                }

                // The service's playback state is copied so the rows of the new list show it.
                newPlaylist.setPlaybackState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    //
    //--- Section: Custom methods
    //

    /**
     * Start expanding the playlist in the playlist manager, and show progress.
     */
    final void expandPlaylist() {

        Intent intent = new Intent(
                "com.mivorio.dev295341.app289377.Radio61982.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio61982_PlaylistManager.class);

        // The local playlist carries only the path and modes; the track resource ids travel in the
        // intent so the manager can fill it.
        Playlist localPlaylist = new PlaylistExpander(this)
                .setPath("Radio61982/radio_playlist_289377_295341_61982")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaybackOrder(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();

        if (localPlaylist != null) {

            // Handed to the manager through a static setter before the intent is sent.
            Radio61982_PlaylistManager.setPlaylist(localPlaylist);

            // Hook up static playlist resources
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", R.array.Radio61982_track_files);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio61982_track_titles);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio61982_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio61982_track_types);

            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61982_playlist.json");

            // SAVE_AFTER_EXPANDING asks the manager to save the result, so the expanded branch of
            // the receiver does not save it again.
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // Show progress indicator
            showRefreshProgress();

        } else {

            Toast.makeText(
                    this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();

            // When no playlist could be built, a toast is shown and the list is refreshed with the
            // existing playlist.
            updateListAdapter(this.getListView());
        }
    }

    /**
     * Return the playlist mode of this activity, taken from the playlist or the service, and
     * sequential when neither is available.
     *
     * @return Mode this list is in
     */
    final PlaybackOrder getPlaylistMode() {

        PlaybackOrder mode = null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaybackOrder();
            } else if (audioService != null) {
                mode = audioService.getPlaybackOrder();
            } else {
                mode = PlaybackOrder.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Save the list scroll position and the playlist state in the preferences.
     */
    private void saveListPosition() {

        final int listIndex = this.getListView().getFirstVisiblePosition();
        final View firstView = this.getListView().getChildAt(0);

        // Example: first visible row 12 whose top is at -30 pixels is stored as 12 and -30, and
        // setSelectionFromTop restores exactly that.
        final int listTop = firstView == null ? 0 : firstView.getTop();

        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                if (playlist != null) {
                    // With a playlist present, its playback state and current index are stored as
                    // well.
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Return true if the playlist of this activity is the one the audio service plays.
     *
     * @return True if this.playlist represents the playlist that the audio service is playing
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null) && (playlist != null)
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /** Build a share intent based on the current now playing text */
    private Intent buildShareIntent() {

            String text = "";

            // The service's now-playing text is used unless it is empty or the no-track string,
            // and the current item's URI is added when sharing is allowed. Without a current track
            // in the service, the playlist's current item is described instead. If all of that
            // gives nothing, the app name is shared.
            if (audioService != null && audioService.hasCurrentTrack()) {

                String nowPlaying = audioService.getNowPlayingText();

                if (nowPlaying != null && nowPlaying.length() > 0
                        && ! nowPlaying.equals(getString(R.string.no_track))) {
                    text = getString(R.string.listening_to, nowPlaying);
                }

                AudioItem item = audioService.getCurrentItem();
                if (item != null && item.shouldShareUri()) {

                    if (text.length() > 0) {
                        text += " ";
                    }

                    text += item.getUri();
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem currentItem = playlist.getCurrentItem();
                text = buildNowPlayingText(currentItem);
            }

            // Use the app name if there's nothing else to share
            String shareText = text.length() == 0
                    ? getString(R.string.listening_to, ActivityHelper.getAppName(this, themeId))
                    : text;

            final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

            return shareIntent;
    }

    /** Show indeterminate progress on the refresh item, or once it is ready */
    private void showRefreshProgress() {

        // Before the menu exists, the request is stored in progressWhenReady and carried out by
        // onCreateOptionsMenu; the flag is also saved in the bundle.
        if (refreshMenuItem != null) {

            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

            progressWhenReady = false;

        } else {
            progressWhenReady = true;
        }
    }

    /** Progress done */
    final void hideRefreshProgress() {

        // Clearing the flag as well stops a deferred spinner from appearing once the menu is
        // built.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressWhenReady = false;

    }

    /**
     * Show the title, time and buttons for the current playback state.
     */
    final void refreshPlaybackUi() {

        // Updates the screen only when the service plays this activity's playlist.
        if (audioService != null && isPlayingPlaylist()) {

            if (audioService.hasCurrentTrack()) {

                // The title is taken from the service only while no title view is cached, which
                // playTrack and onStop arrange by clearing it.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();
                // A position of -1 shows 0:00.
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && currentTimeView != null) {
                    // While playing, timeUpdater is posted on the time view to run after 1000 ms.
                    currentTimeView.postDelayed(timeUpdater, 1000L);
                }

            } else {
                setTimeText("0:00");
            }

            // Update play/pause button
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Save the playlist through the playlist manager.
     */
    final void savePlaylist() {

        final Intent saveIntent = new Intent(
                "com.mivorio.dev295341.app289377.Radio61982.PlaylistManager.action.SAVE",
                null,
                this,
                Radio61982_PlaylistManager.class);

        saveIntent.putExtra(
                "com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME",
                "Radio61982_playlist.json");

        // The manager gets the playlist through the static setter, so it must be set before the
        // SAVE intent is sent; completion comes back as PLAYLIST_SAVED.
        Radio61982_PlaylistManager.setPlaylist(playlist);
        startService(saveIntent);
    }

}
