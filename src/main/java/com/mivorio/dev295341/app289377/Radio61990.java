/*
 * Radio list screen: shows the playlist as a list with play, pause and stop controls and drives a
 * bound AudioService. onCreate either asks the playlist manager service to load or expand the
 * saved playlist, or builds it from resource arrays; the manager's broadcasts then replace
 * playlist and pass it to the service through updateServicePlaylist. onStart binds the service and
 * registers three broadcast receivers and onStop undoes both, so service broadcasts reach
 * setTrackTitle, setTimeText and updatePlayPauseButtons only between those two calls. Playback
 * commands go out as startService intents built from the service's action strings. Track info is
 * fetched by a task started when the progress dialog is prepared, and its results are posted back
 * through handler.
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
import android.widget.ListAdapter;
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

public class Radio61990 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Returned by isAutoResume; nothing in this class changes it, so it stays true.
     */
    private static boolean enabled = true;
    /**
     * -1 means not yet resolved; onCreate fills it from ActivityHelper, and the action bar theme,
     * the app name and the share fallback text all use it.
     */
    int themeIndex = -1;
    /**
     * Static, so one helper is shared by every instance; onCreate asks it whether the home button
     * should act as up.
     */
    private static HomeAsUpHelper gridHelper = new HomeAsUpHelper();
    private TextView trackTitleView;
    /**
     * Package-visible so the receivers can reach it. Looked up lazily in setTimeText; the
     * receivers check it for null before changing its visibility.
     */
    TextView timeCurrentView;
    /**
     * Looked up lazily and dropped in onStop, so after a restart it stays null until a Stopped
     * broadcast looks it up again; position updates skip the bar meanwhile.
     */
    SeekBar seekBar;
    /**
     * The activity's playlist: built directly in onCreate for non-expandable playlists, otherwise
     * replaced by the manager's current playlist on PLAYLIST_LOADED or PLAYLIST_EXPANDED. Most
     * paths here test it for null.
     */
    Playlist playlist;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView backgroundImage;
    /**
     * Cleared in onDestroy; code here tests it for null before use, directly or through
     * isPlayingThisPlaylist.
     */
    AudioService audioService;
    private Radio61990$PlaylistManagerReceiver playlistReceiver;
    private Radio61990$AudioServiceReceiver audioServiceReceiver;
    private Radio61990$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing; saved as
     * StatusText and compared with the no_track string before the title is blanked.
     */
    String statusText;
    boolean ready;
    /**
     * Used directly by the context-menu cache actions when set; when null those actions start
     * AudioCacheService with an intent instead. clearCacheState resets it.
     */
    AudioCacheService audioCacheService;
    /**
     * Overwritten from PodcastPreferences on each onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
    private Toast toast = null;
    /**
     * True while bound; onStop unbinds only when this is set and then clears both flags.
     */
    boolean serviceConnected = false;
    /**
     * Set as soon as bindService is called, so a later onStart skips binding while a bind is
     * already pending.
     */
    private boolean bindRequested = false;
    /**
     * These four flags are not changed anywhere in this class: the context menu offers no
     * ringtone, notification or alarm entries, and does offer share.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * False here, so onCreateOptionsMenu removes the share action from the bar.
     */
    private boolean shareMenuEnabled = false;
    boolean dirty = false;
    /**
     * Created during construction of the activity, on the main thread, so runnables posted by
     * postTrackInfo and the error paths of onPrepareDialog run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate; stays -1 if no display was returned.
     */
    private int rotationValue = -1;
    /**
     * List view scroll state: saved in onSaveInstanceState, restored in onRestoreInstanceState and
     * applied once in onResume, then cleared.
     */
    private Parcelable listState;
    /**
     * True only in an instance created without saved state; updateListView clears it after the
     * first call that has both a playlist and a service, its one chance to start track 0.
     */
    boolean firstLaunch;
    /** True if the playlist can be expanded, which also needs a refresh button. */
    private boolean playlistExpandable;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private AsyncTask<?, ?, ?> pendingTask;
    /**
     * Saved and restored with the instance state; isNewHtml treats a live-stream uri equal to it
     * as already seen, so no metadata task runs for that uri.
     */
    volatile String lastBad7Html;
    /**
     * Set when showRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
     * then shows the spinner. Saved across recreation.
     */
    private boolean progressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; true for expandable playlists.
     * Saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Added to list positions to get playlist indexes; never assigned here, so it stays 0 and list
     * rows and playlist indexes match.
     */
    private int listOffset;
    /**
     * Saved and restored; when set, onPrepareDialog fills the track info dialog and
     * onSaveInstanceState records its scroll position.
     */
    boolean showingTrackInfo;
    /** True while a configuration change is retaining this instance. */
    private boolean configChanging;
    /**
     * Scroll position of the track info dialog, read from its scroll view when saving state and
     * reset to 0 by refreshTrackInfoViews.
     */
    int trackInfoScrollY;
    /**
     * Track info texts shown by onPrepareDialog, where each empty one hides its section. Filled by
     * setTrackInfo, cleared by resetTrackInfo and carried through the saved state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    TrackInfoLoader secondaryTask;
    private MenuItem refreshItem;
    private View trackInfoView;
    /**
     * Item whose track info is being fetched; saved as GettingTrackInfo and read by
     * onPrepareDialog to start the fetch. Cleared when a result or error is posted.
     */
    AudioItem pendingItem;
    /**
     * Running fetch for pendingItem; cancelled in onDestroy and cleared when its result is posted.
     */
    InfoTask trackInfoTask;

    /**
     * Ids for showDialog; id 0 is handled by DialogHelper in onCreateDialog and onPrepareDialog.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;

    // Connection to the audio service.
    private ServiceConnection playerConnection = new Radio61990AudioServiceConnection(this);

    private ServiceConnection audioConnection = new AudioCacheConnection(this);

    /**
     * Blinks the current time while paused: Paused broadcasts and startTimeBlinking start it, the
     * other states stop it.
     */
    ControlsHelper autoRefresh = new ControlsHelper(new AutoRefreshListener(this));

    /**
     * Posted one second ahead by refreshPlaybackUi whenever the service is playing, to keep the
     * shown position moving.
     */
    Runnable positionUpdater = new Radio61990PositionUpdater(this);

    /**
     * Builds the screen and starts getting the playlist. Views and saved state come first, because
     * the playlist step reads showingTrackInfo, gettingInfo and the restored flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls come from a stub inflated with radio_controls; NO_ID lets the inflated root
        // keep the id from its own layout.
        ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
        if (controls != null)
        {
            controls.setLayoutResource(R.layout.radio_controls);
            controls.setInflatedId(View.NO_ID);
            View finds = controls.inflate();
            if (finds == null)
            {
                controls.setVisibility(View.GONE);
            }
            else
            {
                TextView trackTitle = (TextView)finds.findViewById(R.id.track_title);
                if (trackTitle != null)
                {
                    try
                    {
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // If it's invalid just leave it the default color.
                    }
                }
            }
        }

        // Only play, pause and stop get this activity as their click listener here; onClick's
        // prev, next and indicator branches are not wired in this method.
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null)
        {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        Analytics.init(this);

        // Now set the theme's colors.
        if (themeIndex == -1)
        {
            // themeIndex starts at -1 in every new instance, so this lookup runs on each onCreate.
            themeIndex = ActivityHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // Set whether this activity was launched from a grid or a regular list
            ActivityHelper.setupHomeButton(actionBar, false,
                    gridHelper.shouldUseHomeAsUp(this, "button_grid"));
            ActivityHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        // Long presses on rows now open onCreateContextMenu.
        registerForContextMenu(listView);

        // Set the background image and frosting.
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio61990_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        {
            frosting.setBackgroundColor(2134061875);
        }

        // True when restoring with a track info fetch pending or the dialog shown; a new playlist
        // load then asks for max age 0.
        boolean gettingInfo;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastBad7Html;
            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored pending item implies getting info; otherwise the shown-dialog flag
            // decides.
            gettingInfo = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Get the current text for the track title
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                // Puts the saved title back on screen; setTrackTitle stores it into statusText
                // again.
                setTrackTitle(statusText);
            }
            // Restored flags override the defaults; the branch below recomputes playlistExpandable
            // and needRefreshAction when no load is running, and keeps these when one is.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            gettingInfo = false;
        }

        // Only a fresh launch may start playback automatically.
        firstLaunch = savedInstanceState == null;

        // If the playlist isn't already loading then start a new load.
        if (!Radio61990_PlaylistManager.isLoading(this))
        {
            // Decided from the track type and file arrays whenever no load is in progress.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio61990_track_types,
                    R.array.Radio61990_track_files);
            if (playlistExpandable)
            {
                // Always treat expandable playlists as wanting a refresh button.
                needRefreshAction = true;
                // Max age sent with the load request: 0 while track info is being shown or
                // fetched, otherwise 24 × 60 × 60 × 1000 = 86,400,000 ms.
                long maxAge;
                if (showingTrackInfo || gettingInfo)
                {
                    maxAge = 0L;
                }
                else
                {
                    // Expand the playlist itself after one day.
                    maxAge = 24L * 60L * 60L * 1000L;
                }
                // The receiver registered in onStart handles the manager's PLAYLIST_LOADED by
                // installing the playlist and PLAYLIST_NOT_LOADED by calling expandPlaylist.
                Intent loadIt = new Intent("com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.action.LOAD",
                        null, this, Radio61990_PlaylistManager.class);
                loadIt.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME",
                        "Radio61990_playlist.json");
                loadIt.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(loadIt);
            }
            else
            {
                // For non-expandable playlists we create the playlist object directly.
                playlist = new PlaylistExpander(this)
                        .setPath("Radio61990/radio_playlist_289377_295341_61990")
                        .setTrackResources(this, R.array.Radio61990_track_files,
                                R.array.Radio61990_track_titles,
                                R.array.Radio61990_track_descriptions,
                                R.array.Radio61990_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaybackOrder(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();
                // No manager broadcast is involved for this playlist, so the list adapter is bound
                // right away.
                updateListView(listView);
            }
        }
        else
        {
            // A load is already running; a fresh launch still needs the flags computed, while a
            // restore keeps the saved ones.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio61990_track_types,
                        R.array.Radio61990_track_files);
                needRefreshAction = playlistExpandable;
            }

            boolean expanding = Radio61990_PlaylistManager.isExpanding(this);
            if (expanding)
            {
                // If the refresh item does not exist yet this only sets progressPending, and
                // onCreateOptionsMenu shows the spinner later.
                showRefreshProgress();
            }
        }

        // So the volume buttons target the proper stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.setup(this);

        // The rotation is stored in rotationValue when a display is returned.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            rotationValue = display.getRotation();
        }
    }

    /** Builds the "listening to" text for the given item. */
    private String getNowPlayingText(AudioItem ai)
    {
        // Title first, and missing parts are skipped: title "Song", artist "A", no album and year
        // "1999" give "Song (A, 1999)". With no title the uri alone is used and the other fields
        // are ignored. The result always goes through the listening_to string, even when it is
        // empty.
        String ret = "";
        if (ai != null)
        {
            // Build a full string including all parts of the track info.
            String title = ai.getTitle();
            if (title == null || title.length() == 0)
            {
                title = ai.getUri();
                if (title != null && title.length() > 0)
                {
                    ret = ai.getUri();
                }
            }
            else
            {
                ret = title;
                String artist = ai.getArtist();
                String album = ai.getAlbum();
                String year = ai.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear)
                {
                    ret += " (";
                    if (hasArtist)
                    {
                        ret += artist;
                        if (hasAlbum)
                        {
                            ret += ", " + album;
                        }
                        if (hasYear)
                        {
                            ret += ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        ret += album;
                        if (hasYear)
                        {
                            ret += ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        ret += year;
                    }
                    ret += ")";
                }
                // The uri is appended only for titled items that ask for it, after a space, e.g.
                // "Song (A)" then the uri.
                if (ai.shouldShareUri())
                {
                    if (ret.length() > 0)
                    {
                        ret += " ";
                    }
                    ret += ai.getUri();
                }
            }
        }

        return getString(R.string.listening_to, ret);
    }

    /**
     * Checks run in order and the first failure shows a toast: external storage mounted, a
     * playlist, a valid index, not a live stream, and for a ringtone a phone radio. Only then is
     * SetRingtoneService started with the item, the playlist folder and the type; its result
     * broadcasts go to SetRingtoneReceiver.
     */
    private void setAsRingtone(int pos, int type)
    {
        // SetRingtoneService needs access to external storage.
        String state = Environment.getExternalStorageState();
        boolean available = Environment.MEDIA_MOUNTED.equals(state);

        if (available)
        {
            if (playlist != null)
            {
                AudioItem selected;
                if (playlist.isValidIndex(pos))
                {
                    selected = playlist.getItem(pos);
                }
                else
                {
                    selected = null;
                }
                if (selected != null)
                {
                    if (selected.getTrackType().isLiveStream())
                    {
                        // The label lookup throws for any type other than the three
                        // RingtoneManager types that onContextItemSelected passes.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    }
                    else if (!isCellularAvailable() && type == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", selected);
                        i.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        i.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(i);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // listOffset maps the row to a playlist index; a negative result starts nothing, but the
        // click still reaches super.
        int pos = listOffset + position;
        if (pos >= 0)
        {
            playTrack(pos);
            Analytics.trackEvent("Radio", "Play", "Radio61990");
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Sends SAVE for Radio61990_playlist.json. The manager's static current playlist is set before
     * startService because the intent carries only the file name, not the playlist; onStop calls
     * this only when no save is already running.
     */
    final void savePlaylist()
    {
        Intent i = new Intent("com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.action.SAVE", null,
                this, Radio61990_PlaylistManager.class);
        i.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME",
                "Radio61990_playlist.json");
        // The service saves the playlist this activity owns.
        Radio61990_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * Binds playlist to the list, restores the saved scroll position and may start track 0 on a
     * fresh launch. A null listView skips all of it.
     */
    void updateListView(ListView listView)
    {
        if (listView != null)
        {
            // Initialize the list adapter for the first time.
            ListAdapter listAdapter = getListAdapter();
            // The first call creates the adapter; later calls give the existing one the new
            // playlist, which relies on the adapter being the PlaylistAdapter created here.
            if (listAdapter == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio61990));
            }
            else
            {
                PlaylistAdapter ara = (PlaylistAdapter)getListAdapter();
                if (ara != null)
                {
                    ara.setPlaylist(playlist);
                }
            }

            // Restore the saved list position.
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null)
            {
                // Written by saveListPosition; with nothing saved the list opens at row 0 with
                // offset 0.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Needs both a playlist and a bound service; if either is missing firstLaunch stays
            // true, so a later call, such as the one after PLAYLIST_LOADED, can still start
            // playback.
            if (firstLaunch && playlist != null && audioService != null)
            {
                boolean ourPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Track 0 starts only when the service is stopped, or paused on another playlist. A
                // service already playing this playlist is left alone.
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !ourPlaylist))
                {
                    playTrack(0);
                }
                firstLaunch = false;
            }
        }
    }

    /** Hands the given playlist to the audio service, keeping the service's current track if it has one. */
    void updateServicePlaylist(Playlist newPlaylist)
    {
        // Does nothing without a service or a new playlist. When the service has no playlist, the
        // new one is handed over directly with no state copied.
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.validateState();
                // Compares the service's playlist with the activity's current field, not with
                // newPlaylist. When they are different objects but the same playlist, the
                // service's current track is carried over to newPlaylist; when they are different
                // playlists the method returns and the service keeps its own.
                if (!servicePlaylist.isSameInstance((Object) playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    // Keeps the service's index when its item there is the service's current item;
                    // the -1 test runs first so getItem never gets -1. Otherwise the current item
                    // is searched in newPlaylist as an item, then by uri: service index -1 while
                    // playing X, with X at 5 in newPlaylist, gives 5. A miss gives -1, which
                    // isValidIndex rejects, leaving newPlaylist's index alone.
                    int currentTrack = servicePlaylist.getCurrentIndex();
                    if (currentTrack == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(currentTrack),
                            audioService.getCurrentItem()))
                    {
                        AudioItem ai = audioService.getCurrentItem();
                        if (ai != null)
                        {
                            currentTrack = newPlaylist.indexOf(ai);
                            if (currentTrack == -1)
                            {
                                currentTrack = newPlaylist.indexOfUri(ai.getUri());
                            }
                        }
                        else
                        {
                            currentTrack = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentTrack))
                    {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The service's playback state is copied whenever the service has a playlist,
                // including when it is already this activity's playlist object.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /** Fills the track info fields from the item and its stream metadata. */
    void setTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        // StreamMetadata.empty() is compared by reference, so only that shared instance counts as
        // no metadata. Artist, album and year are cleared below in both cases, so onPrepareDialog
        // hides those sections.
        if (metadata != null && metadata != StreamMetadata.empty())
        {
            String newline = System.getProperty("line.separator");
            // A song title is placed two line breaks under the item title; getSongTitle must not
            // return null here.
            if (metadata.getSongTitle().length() > 0)
            {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            }
            else
            {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline (any nonzero status counts as online), current and
            // unique listeners, peak listeners, max listeners and bitrate, each from a format
            // string.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        else
        {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /** True if the audio cache holds a file for the given uri. */
    boolean isCachedFile(String uri)
    {
        // Short-circuits so getLocalPath is not called without a cache service or with a null or
        // empty uri.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    void postTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        // Clears the fetch state first, so a state save after this no longer records a pending
        // item, then posts the result to run on the main thread.
        trackInfoTask = null;
        pendingItem = null;
        if (handler != null)
        {
            handler.post(new Radio61990TrackInfoReadyRunnable(this, item, metadata));
        }
    }

    boolean isNewHtml(String html)
    {
        // A null html is never new; any other value is new unless it equals lastBad7Html, which
        // may itself be null.
        return html != null && !html.equals(lastBad7Html);
    }

    /** Clears the track info fields before a result fills them again. */
    void resetTrackInfo()
    {
        trackInfoTitle = "";
        trackInfoAlbum = "";
        trackInfoArtist = "";
        trackInfoYear = "";
        trackInfoShoutcast = "";
        trackInfoDescription = "";
    }

    /** The load is over, so no task and no item are pending any more. */
    void stopInfoLoading()
    {
        trackInfoTask = null;
        pendingItem = null;
    }

    /** New track info starts at the top of the dialog; onPrepareDialog fills the views. */
    void refreshTrackInfoViews()
    {
        trackInfoScrollY = 0;
    }

    /** The service is paused on this playlist, so the time blinks. */
    void startTimeBlinking()
    {
        if (autoRefresh != null)
        {
            autoRefresh.startBlinking();
        }
    }

    /** The cache service went away. */
    void clearCacheState()
    {
        audioCacheService = null;
    }

    /** The flag the connections hand to the service as its auto-resume setting. */
    static boolean isAutoResume()
    {
        return enabled;
    }

    static HomeAsUpHelper getGridHelper()
    {
        return gridHelper;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Called after onStart and before onResume, so onResume applies this state once.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            // Applied only once; the field is cleared so a later resume does not jump back to it.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The list state is also kept in the field, so the same instance can apply it again in
        // onResume.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Keys here must match those read in onCreate; GettingTrackInfo is written only while a
        // fetch is pending, so a restore without it reads null.
        if (pendingItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise the
        // key is absent and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saves the list position on each pause so updateListView can restore it.
        saveListPosition();
        configChanging = false;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            LifecycleHelper.onRestart();
        }
    }

    private void saveListPosition()
    {
        // Position is the first visible row plus the pixel top of its view: row 12 partly scrolled
        // off by 30 px gives listIndex 12 and listTop -30, which setSelectionFromTop in
        // updateListView restores. An empty list gives top 0.
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop;
        View v = getListView().getChildAt(0);
        if (v != null)
        {
            listTop = v.getTop();
        }
        else
        {
            listTop = 0;
        }

        // Save the current list position and playlist state.
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null)
        {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null)
            {
                edit.putInt("listIndex", listIndex);
                edit.putInt("listTop", listTop);

                // The playback state is stored by enum name, together with the current index.
                if (playlist != null)
                {
                    edit.putString("playerState", playlist.getPlaybackState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the values are stored before this method
                // returns.
                edit.commit();
            }
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that the instance is going through a configuration change; onPause clears the
        // flag.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleHelper.onStart(this);

        ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);

        playerType = PodcastPreferences.getPlaybackMode(this);

        // Start the music service and prepare to receive notifications
        if (!serviceConnected && !bindRequested)
        {
            // Set before bindService so a repeated onStart during a pending bind skips this block;
            // onStop clears it only if the bind completed.
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Listen for service broadcasts
        if (audioServiceReceiver == null)
        {
            // The null checks keep each receiver registered at most once; onStop unregisters and
            // nulls all three, so the next onStart registers fresh ones.
            IntentFilter a = new IntentFilter("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
            a.addAction("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
            a.addAction("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
            // TRACK_CHANGED is received, but the receiver takes no action for it.
            a.addAction("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
            a.addAction("com.mivorio.dev295341.app289377.broadcast.ERROR");
            a.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio61990$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, a);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter b = new IntentFilter("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
            b.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
            b.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio61990$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, b);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter d = new IntentFilter(
                    "com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.broadcast.PLAYLIST_LOADED");
            d.addAction(
                    "com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            // PLAYLIST_SAVED is received, but the playlist receiver does nothing with it.
            d.addAction("com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.broadcast.PLAYLIST_SAVED");
            d.addAction("com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            d.addAction("com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.broadcast.ERROR");
            d.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio61990$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, d);
            }
        }

        // Update all the values in case anything changed while we were inactive
        refreshPlaybackUi();

        Analytics.startSession(this, "Radio");
    }

    /**
     * Re-syncs title, time and buttons from the service, but only while the service holds this
     * playlist; otherwise the screen is left as it is.
     */
    final void refreshPlaybackUi()
    {
        if (audioService != null && isPlayingThisPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
                // The title is read from the service only while the view is not cached, which
                // holds after onStop and after playTrack clears it.
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 is shown as 0:00.
                if (position != -1)
                {
                    setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null)
                {
                    // positionUpdater is started only while the service is playing, one second
                    // after this call.
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            }
            else
            {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Stores the text even when the view cannot be found, so onSaveInstanceState and the receivers
     * still see the latest title.
     */
    final void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Finds the time view lazily; without it the text is dropped.
     */
    void setTimeText(String timeText)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null)
        {
            timeCurrentView.setText(timeText);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Expandable playlists are saved, except while the manager reports a save in progress.
        if (playlistExpandable)
        {
            if (!Radio61990_PlaylistManager.isSaving(this))
            {
                savePlaylist();
            }
        }

        if (pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        // Unbinds only when connected; both flags are cleared so the next onStart binds again.
        if (serviceConnected)
        {
            unbindService(playerConnection);
            serviceConnected = false;
            bindRequested = false;
        }

        // Unregistering mirrors onStart; the fields are nulled so onStart's checks register new
        // receivers.
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped, so refreshPlaybackUi, setTrackTitle and the Stopped broadcast
        // look them up again after a restart.
        trackTitleView = null;
        seekBar = null;

        // Clears any refresh spinner and also resets progressPending, so no spinner is replayed
        // after a restart.
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService ref = audioService;
        // The running fetch is cancelled with interruption and the pending item dropped.
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingItem = null;

        audioService = null;

        // Drawables are removed from the background image so it no longer holds them.
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Each entry's id is the list row and its group names the action; onContextItemSelected
        // adds listOffset back to get the playlist index. An invalid index gets no entries at all.
        int pos = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(pos))
        {
            AudioItem item = playlist.getItem(pos);
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                // Group 6 opens the track info flow; it is added only for a non-null item.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtone also needs a phone radio, while notification and alarm need only their
            // flags; share needs only its flag.
            if (ringtoneEnabled && isCellularAvailable())
            {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled)
            {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled)
            {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)
            {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // Item ids are list rows from onCreateContextMenu; -1 and unknown groups go to super.
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1)
        {
            int pos = listOffset + itemId;
            // Groups 1 to 4 match the entries added in onCreateContextMenu, and each re-checks its
            // enable flag before acting.
            switch (item.getGroupId())
            {
                case 1:
                {
                    if (ringtoneEnabled)
                    {
                        setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2:
                {
                    if (notificationEnabled)
                    {
                        setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3:
                {
                    if (alarmEnabled)
                    {
                        setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4:
                {
                    if (shareEnabled)
                    {
                        Intent sharingIntent;
                        if (playlist != null)
                        {
                            AudioItem selected = playlist.getItem(pos);
                            if (selected != null)
                            {
                                // An empty now-playing text falls back to the app name in the
                                // listening_to string, as createShareIntent does.
                                String text = getNowPlayingText(selected);
                                String sharedText = text.length() == 0
                                        ? getString(R.string.listening_to,
                                                ActivityHelper.getAppName(this, themeIndex))
                                        : text;
                                sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                sharingIntent = null;
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            sharingIntent = null;
                        }
                        if (sharingIntent != null)
                        {
                            startActivity(sharingIntent);
                        }
                    }
                    break;
                }
                case 6:
                {
                    if (playlist != null)
                    {
                        AudioItem selected = playlist.getItem(pos);
                        if (selected != null)
                        {
                            selected.getTrackType().isLiveStream();
                            // The fetch itself starts in onPrepareDialog, which reads pendingItem
                            // when the progress dialog is shown.
                            pendingItem = selected;
                            showDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                }
                case 11:
                {
                    if (playlist != null)
                    {
                        AudioItem selected = playlist.getItem(pos);
                        if (selected != null && selected.isDownloadable() && !selected.getTrackType().isLiveStream())
                        {
                            // With the cache service set the download is requested directly;
                            // otherwise AudioCacheService is started with a DOWNLOAD intent that
                            // sets AUTOPLAY true. Live streams and non-downloadable items are
                            // skipped.
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(selected.getUri(), false, true);
                            }
                            else
                            {
                                Intent download = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", selected.getUri());
                                download.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
                                startService(download);
                            }
                            Analytics.trackEvent("Radio", "Play", "Radio61990");
                        }
                    }
                    break;
                }
                case 12:
                {
                    if (playlist != null)
                    {
                        AudioItem selected = playlist.getItem(pos);
                        if (selected != null && selected.isDownloadable() && !selected.getTrackType().isLiveStream())
                        {
                            // Same as group 11 but with AUTOPLAY false; the break leaves the
                            // switch straight after the direct call.
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(selected.getUri(), false, false);
                                break;
                            }
                            Intent download = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            download.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", selected.getUri());
                            download.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
                            startService(download);
                        }
                    }
                    break;
                }
                case 13:
                {
                    // Cancelling needs the cache service; without it nothing happens.
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem selected = playlist.getItem(pos);
                        if (selected != null)
                        {
                            audioCacheService.cancelDownload(selected.getUri());
                        }
                    }
                    break;
                }
                case 14:
                {
                    // Groups 14 and 15 both play the row and record the same event.
                    playTrack(pos);
                    Analytics.trackEvent("Radio", "Play", "Radio61990");
                    break;
                }
                case 15:
                {
                    playTrack(pos);
                    Analytics.trackEvent("Radio", "Play", "Radio61990");
                    break;
                }
                case 16:
                {
                    // Pause and stop act only on the row the service is currently on, in this
                    // playlist; auto-resume is turned off before the action is sent.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos))
                    {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                }
                case 17:
                {
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos))
                    {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                }
                case 18:
                {
                    if (audioService != null && playlist != null)
                    {
                        boolean changed;
                        // For the current track, playback is released before its cached position
                        // is reset to 0. For any other row only the position is reset, which needs
                        // the cache service.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos))
                        {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null)
                            {
                                audioCacheService.setPosition(playlist.getUriAt(pos), 0);
                            }
                            changed = true;
                        }
                        else if (audioCacheService != null)
                        {
                            audioCacheService.setPosition(playlist.getUriAt(pos), 0);
                            changed = true;
                        }
                        else
                        {
                            changed = false;
                        }
                        if (changed)
                        {
                            BaseAdapter ba = (BaseAdapter)getListAdapter();
                            if (ba != null)
                            {
                                ba.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19:
                {
                    if (playlist != null)
                    {
                        AudioItem selected = playlist.getItem(pos);
                        if (selected != null)
                        {
                            // Deletes through the cache service when it is set, otherwise starts
                            // AudioCacheService with a DELETE intent for the uri.
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteCachedFile(selected.getUri());
                                break;
                            }
                            Intent delete = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            delete.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", selected.getUri());
                            startService(delete);
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }
            // Every listed group reports true, including ones whose checks failed.
            handled = true;
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        // Managed dialogs call this once per id and reuse the result; onPrepareDialog runs before
        // each showing, so per-show work belongs there.
        switch (id)
        {
            case 0:
            {
                dialog = DialogHelper.createDialog(this);
                break;
            }
            case TRACK_INFO_DIALOG:
            {
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio61990TrackInfoOkListener(this))
                        .setOnCancelListener(new Radio61990TrackInfoCancelListener(this))
                        .create();
                break;
            }
            case GETTING_TRACK_INFO_DIALOG:
            {
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new GettingTrackInfoCancelListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG)
        {
            // Each of the five sections below is hidden when its text is null or empty and shown
            // with the text otherwise. After setTrackInfo, artist, album and year are empty, so
            // only the title, stream info and description can appear.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        titleText.setText(trackInfoTitle);
                    }
                    else
                    {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Don't display the empty elements below the Title, if present.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0)
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0)
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null)
                    {
                        albumText.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0)
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null)
                    {
                        yearText.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0)
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0)
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
                else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // The scroll view gets a runnable posted to it, which runs later on the UI
                        // thread; this happens only when a description is shown.
                        ScrollView sv = (ScrollView)trackInfoView.findViewById(
                                R.id.scrollview);
                        if (sv != null)
                        {
                            sv.post(new Radio61990TrackInfoScrollRunnable(this, sv));
                        }
                    }
                }
            }
        }
        else if (id == GETTING_TRACK_INFO_DIALOG)
        {
            // Preparing the progress dialog is what starts the fetch, so each showDialog of it
            // starts a new task for pendingItem.
            AudioItem item = pendingItem;
            if (item != null)
            {
                if (item.getTrackType().isLiveStream())
                {
                    // A live stream whose uri equals lastBad7Html skips the metadata task and
                    // posts empty metadata instead.
                    if (isNewHtml(item.getUri()))
                    {
                        pendingItem = item;
                        StreamInfoCallback callback = new StreamInfoCallback(this, item);
                        MetadataTask task = new MetadataTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                    else
                    {
                        postTrackInfo(item, StreamMetadata.empty());
                    }
                }
                else // not streaming
                {
                    pendingItem = item;
                    FileInfoCallback callback = new FileInfoCallback(this, item);

                    // Asset items are opened from the app's assets under the playlist folder:
                    // folder Radio61990 and uri track.mp3 give Radio61990/track.mp3; a null or
                    // empty folder uses the uri alone.
                    if (item.isAsset())
                    {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        try
                        {
                            String uriAsset = item.getUri();
                            // Get the asset folder, if any.
                            String folderAsset = playlist != null ? playlist.getFolder() : null;
                            String path = folderAsset != null && !"".equals(folderAsset)
                                    ? folderAsset + "/" + uriAsset : uriAsset;
                            task.execute(getAssets().openFd(path));
                        }
                        catch (IOException e)
                        {
                            // If the asset cannot be opened, the fetch state is cleared and an
                            // error runnable is posted instead of a result.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null)
                            {
                                handler.post(new Radio61990TrackInfoErrorRunnable(this, item));
                            }
                        }
                    }
                    else
                    {
                        // Other files are read from their uri by a remote task.
                        RemoteInfoTask mdl = new RemoteInfoTask(callback);
                        trackInfoTask = mdl;
                        mdl.execute(item.getUri());
                    }
                }
            }
            else
            {
                // With no pending item, a missing-info runnable is posted and the error is logged.
                if (handler != null)
                {
                    handler.post(new Radio61990MissingTrackInfoRunnable(this));
                }
                Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0)
        {
            DialogHelper.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The provider gets the share intent as it stands when the menu is created.
        if (shareMenuEnabled)
        {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null)
            {
                ShareActionProvider shareActionProvider = (ShareActionProvider)share.getActionProvider();
                if (shareActionProvider != null)
                {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");

                    Intent intent = createShareIntent();
                    shareActionProvider.setShareIntent(intent);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        ActivityHelper.addCommonMenuItems(inflater, menu);

        // refreshItem is kept only when a refresh action is wanted; a spinner requested earlier
        // through progressPending is shown now that the item exists.
        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    private Intent createShareIntent()
    {
        String sharedText = "";
        // Text comes from the service's current track when it has one, skipping the no_track text
        // and appending the uri if the item asks; else from this playlist's current item; else
        // from the app name.
        if (audioService != null && audioService.hasCurrentTrack())
        {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track)))
            {
                sharedText = getString(R.string.listening_to, title);
            }

            AudioItem ai = audioService.getCurrentItem();
            if (ai != null && ai.shouldShareUri())
            {
                if (sharedText.length() > 0)
                {
                    sharedText += " ";
                }
                sharedText += ai.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            sharedText = getNowPlayingText(playlist.getCurrentItem());
        }

        // Without a track, share the activity title.
        if (sharedText.length() == 0)
        {
            sharedText = getString(R.string.listening_to,
                    ActivityHelper.getAppName(this, themeIndex));
        }

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
        return sharingIntent;
    }

    private void showRefreshProgress()
    {
        // Without the menu item yet, the request is remembered in progressPending and replayed by
        // onCreateOptionsMenu.
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else
        {
            progressPending = true;
        }
    }

    final void hideRefreshProgress()
    {
        // Also drops any remembered request, so onCreateOptionsMenu does not show the spinner
        // later.
        if (refreshItem != null)
        {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed()
    {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        // handled false lets ActivityHelper's common items and then super also see the item, as
        // the shuffle cases do after changing the mode.
        switch (item.getItemId())
        {
            case R.id.goto_current_track:
            {
                if (playlist != null)
                {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.stop:
            {
                if (audioService != null)
                {
                    startService(new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on:
            {
                setPlaylistMode(PlaybackOrder.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off:
            {
                setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off:
            {
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.refresh:
            {
                // Force-reload the playlist.
                saveListPosition();
                // Runs after the list position was saved, so updateListView can restore it when
                // the expanded playlist arrives.
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio61990");
                Analytics.logEvent("Radio", "Refresh", null);
                handled = true;
                break;
            }
            case R.id.share:
            {
                startActivity(createShareIntent());
                handled = true;
                break;
            }
            default:
            {
                handled = false;
            }
        }
        return handled || ActivityHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    final void expandPlaylist()
    {
        // Builds a playlist from the path and makes it the manager's current playlist, then sends
        // EXPAND with the resource array ids and SAVE_AFTER_EXPANDING. The playlist receiver
        // installs the result on PLAYLIST_EXPANDED and hides the spinner shown here; an ERROR with
        // ERROR_EXPANDING also hides it.
        Intent i = new Intent("com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio61990_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this)
                .setPath("Radio61990/radio_playlist_289377_295341_61990")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaybackOrder(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName());
        Playlist p = expander.build();
        // If no playlist can be built, a toast is shown and the list is rebound to the existing
        // playlist without starting the service.
        if (p != null)
        {
            Radio61990_PlaylistManager.setCurrentPlaylist(p);

            i.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio61990_track_files);
            i.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio61990_track_titles);
            i.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio61990_track_descriptions);
            i.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio61990_track_types);

            i.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME",
                    "Radio61990_playlist.json");
            i.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(i);

            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            updateListView(listView);
        }
    }

    /** Sets the playlist mode on both playlists and saves it to the preferences. */
    private void setPlaylistMode(PlaybackOrder playlistMode, String toastOverride)
    {
        // Both the activity's and the service's playlist get the order, so the change applies
        // whether or not this playlist is the one playing.
        if (playlist != null)
        {
            playlist.setPlaybackOrder(playlistMode);
        }

        Playlist currentPlaylist;
        if (audioService != null)
        {
            currentPlaylist = audioService.getPlaylist();
        }
        else
        {
            currentPlaylist = null;
        }

        if (currentPlaylist != null)
        {
            currentPlaylist.setPlaybackOrder(playlistMode);
        }

        // Save the mode to the preferences file.
        SharedPreferences appPreferences = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", 0);
        if (appPreferences != null)
        {
            SharedPreferences.Editor edit = appPreferences.edit();
            if (edit != null)
            {
                // Stored by enum name; getPlaylistMode reads it back, and it takes precedence over
                // any playlist's own order.
                edit.putString("PLAYLIST_MODE", playlistMode.name());
                edit.commit();
            }
        }

        // A null or empty message shows no toast.
        if (toastOverride != null && toastOverride.length() > 0)
        {
            showToast(toastOverride);
        }
    }

    final PlaybackOrder getPlaylistMode()
    {
        // Order of sources: the stored PLAYLIST_MODE, then this playlist, then the service, then
        // SEQUENTIAL. A stored name that is not a PlaybackOrder constant makes valueOf throw.
        PlaybackOrder pm = null;
        SharedPreferences appPreferences = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", 0);
        if (appPreferences != null)
        {
            String savedMode = appPreferences.getString("PLAYLIST_MODE", null);
            if (savedMode != null)
            {
                pm = PlaybackOrder.valueOf(savedMode);
            }
        }
        if (pm == null)
        {
            if (playlist != null)
            {
                pm = playlist.getPlaybackOrder();
            }
            else if (audioService != null)
            {
                pm = audioService.getPlaybackOrder();
            }
            else
            {
                pm = PlaybackOrder.SEQUENTIAL;
            }
        }

        return pm;
    }

    private void setRepeatMode(RepeatMode repeatMode, String toastOverride)
    {
        // Sets the mode on the service and on this playlist and stores it as REPEAT_MODE; onClick
        // cycles from the stored value, not from either playlist.
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(repeatMode);
        }

        // Save the mode to the preferences file.
        SharedPreferences appPreferences = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", 0);
        if (appPreferences != null)
        {
            SharedPreferences.Editor edit = appPreferences.edit();
            if (edit != null)
            {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }

        if (toastOverride != null && toastOverride.length() > 0)
        {
            showToast(toastOverride);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int id = v.getId();
            if (id == R.id.play)
            {
                // Play hands this playlist to the service and plays its current index, or 0 with
                // no playlist, so the service switches to this playlist even if it held another.
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent i = new Intent(
                            audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    i.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
                    startService(i);

                    Analytics.trackEvent("Radio", "Play", "Radio61990");
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(
                            audioService.getPauseAction(),
                            null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev)
            {
                // While the service holds this playlist, prev and next go to the service;
                // otherwise only this playlist's cursor moves and the rows are redrawn.
                if (isPlayingThisPlaylist())
                {
                    startService(new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass()));
                }
                else if (playlist != null)
                {
                    playlist.moveToPrevious();
                    BaseAdapter ba = (BaseAdapter)getListAdapter();
                    if (ba != null)
                    {
                        ba.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingThisPlaylist())
                {
                    startService(new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass()));
                }
                else if (playlist != null)
                {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter ba = (BaseAdapter)getListAdapter();
                    if (ba != null)
                    {
                        ba.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Toggles between SEQUENTIAL and SHUFFLE based on getPlaylistMode, with a toast
                // for the new state.
                if (getPlaylistMode() == PlaybackOrder.SEQUENTIAL)
                {
                    setPlaylistMode(PlaybackOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setPlaylistMode(PlaybackOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Cycles the stored mode OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with nothing
                // stored it starts from OFF, so the first tap gives ONE_TRACK.
                RepeatMode mode = RepeatMode.OFF;
                SharedPreferences appPreferences = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", 0);
                if (appPreferences != null)
                {
                    mode = RepeatMode.valueOf(appPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
                }
                switch (mode)
                {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            // One Toast is reused, so a new message replaces the text of the last one instead of
            // queuing another.
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    void updatePlayPauseButtons(boolean playing)
    {
        // Pause is shown only when playing is true and the service holds this playlist; in every
        // other case play is shown. Exactly one of the two is visible when both buttons are found.
        boolean state;
        // If the sound is currently playing, then show the Pause button.
        if (playing)
        {
            state = isPlayingThisPlaylist();
        }
        else
        {
            state = false;
        }

        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (state)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (state)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    final boolean isPlayingThisPlaylist()
    {
        // True whenever the service's playlist is the same playlist as this one, whatever its
        // playback state; false without a service or playlist.
        boolean ret = false;
        if (audioService != null && playlist != null)
        {
            Playlist currentPlaylist = audioService.getPlaylist();
            ret = playlist.isSamePlaylist(currentPlaylist);
        }
        return ret;
    }

    private boolean isCellularAvailable()
    {
        boolean available;
        TelephonyManager manager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager the device counts as having a phone radio; PHONE_TYPE_NONE
        // counts as none.
        if (manager == null)
        {
            available = true;
        }
        else
        {
            available = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return available;
    }

    /** Starts playing the track at the given index of this playlist. */
    private void playTrack(int selectedIndex)
    {
        if (playlist != null)
        {
            // The index is set before the adapter lookup; the list adapter must already be set,
            // since its getItem is called directly with the same index.
            playlist.setCurrentIndex(selectedIndex);
        }
        ListAdapter list = getListAdapter();
        AudioItem ret = (AudioItem) list.getItem(selectedIndex);

        // Nothing is sent without an item or a service, though the playlist index has already
        // moved.
        if (ret != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent moveToIt = new Intent(
                    audioService.getPlayAction(),
                    null, this, audioService.getClass());
            moveToIt.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", selectedIndex);
            startService(moveToIt);

            // Dropping the cached title view makes refreshPlaybackUi read the title from the
            // service again.
            trackTitleView = null;
            // When not bound, the play intent is reused to bind and no UI refresh happens here;
            // when bound, the UI is refreshed right away.
            if (!serviceConnected)
            {
                bindRequested = true;
                bindService(moveToIt, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Label for the three RingtoneManager types used in setAsRingtone's toasts; any other type
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int type)
    {
        String ret;
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                ret = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ret = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ret = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return ret;
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }
}
