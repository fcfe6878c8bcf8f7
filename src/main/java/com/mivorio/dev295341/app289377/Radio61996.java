/*
 * Runs a list screen for one built-in playlist of radio tracks, sending play, pause, stop,
 * previous and next requests to AudioService as intents and mirroring the player's state in its
 * controls. The playlist is built straight from string-array resources or, when it is expandable,
 * obtained from Radio61996_PlaylistManager, which loads, expands and saves it as JSON and hands it
 * back through a static current playlist plus a broadcast. Receivers registered in onStart and
 * removed in onStop carry player, playlist and ringtone results back, and the service is bound and
 * unbound at the same two points. Row context menus offer ringtone, share and track info; track
 * info is fetched by an AsyncTask behind dialog 3 and shown in dialog 2.
 */
package com.mivorio.dev295341.app289377;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

public class Radio61996 extends SherlockListActivity implements View.OnClickListener {
    /**
     * The playlist shown by the list. It is null until onCreate builds it or
     * PlaylistManagerReceiver delivers one, and each load or expansion replaces the object
     * outright, so a reference kept across those broadcasts points at the previous playlist.
     */
    Playlist playlist;
    /**
     * Filled in by audioServiceConnection once binding completes and set to null in onDestroy.
     * Binding is asynchronous, so each control path tests it for null first and skips the service
     * call without it.
     */
    AudioService audioService;
    private ServiceConnection audioServiceConnection = new AudioServiceConnection2(this);
    private ServiceConnection playlistServiceConnection = new CacheServiceConnection22(this);
    /**
     * Static, so every instance of this screen shares one value; isAutoResume passes it to the
     * service connections. Nothing in this class changes it from true.
     */
    private static boolean keepScreenOn = true;
    boolean audioCacheBound;
    AudioCacheService audioCacheService;
    /**
     * -1 marks a theme not yet resolved. onCreate fills it from ActivityHelper.getThemeId only
     * while it is still -1; onStart, the share text and the station name all read it afterwards.
     */
    int themeIndex;

    /**
     * The three receiver fields double as registered-or-not markers: onStart registers a receiver
     * only when its field is null, and onStop unregisters it and nulls the field, so a start and
     * stop pair never registers the same receiver twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;

    private View trackInfoView;
    /**
     * Track whose info is being fetched for dialog 3. onSaveInstanceState writes it as
     * GettingTrackInfo, so after recreation onCreate knows a fetch was under way; stopInfoLoading
     * and showTrackInfoDialog clear it when the fetch ends.
     */
    AudioItem pendingTrackItem;
    /**
     * The info task started in onPrepareDialog for dialog 3. onDestroy calls cancel(true) on it,
     * which for an AsyncTask may interrupt its worker thread.
     */
    InfoTask pendingTask;
    /**
     * Stream URI for which hasNewBadHtml answers false, so that stream skips the metadata fetch
     * and shows empty metadata. It survives recreation under the key LastBad7Html, and volatile
     * makes a write from another thread visible here.
     */
    volatile String lastBadHtml;
    TrackInfoLoader pendingShareTask;
    /**
     * True when Playlist.isExpandable says the resource arrays describe an expandable playlist. It
     * chooses between the manager path and the direct build in onCreate, decides whether onStop
     * saves the playlist file and whether onRestart notifies LifecycleHelper.
     */
    private boolean playlistExpandable;
    /**
     * True only for an onCreate without saved state; updateListAdapter uses it to auto-play track
     * 0 at most once and then clears it.
     */
    boolean firstLaunch;
    /**
     * Set true when onRetainNonConfigurationInstance runs for a configuration change and reset to
     * false on every onPause.
     */
    private boolean configChangeRetained;
    /**
     * List scroll state taken from the restored bundle; onResume applies it once and then drops
     * it, so later resumes keep the user's current scroll instead of jumping back.
     */
    private Parcelable listState;
    /**
     * Added to every list position to get the playlist index, in row clicks, context menu building
     * and context actions alike. With its default of 0 the list position and the playlist index
     * are the same number.
     */
    private int listOffset;
    /**
     * True while the track info dialog is meant to be visible. onPrepareDialog fills dialog 2 only
     * when it is set, and it survives recreation as ShowingTrackInfo.
     */
    boolean showingTrackInfo;

    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    private MenuItem refreshMenuItem;
    /**
     * Records a refresh progress request made before the options menu existed; onCreateOptionsMenu
     * replays it through showRefreshProgress once refreshMenuItem is available.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item. onCreate sets it from the expandable check,
     * and it is carried across recreation as NeedRefreshAction.
     */
    private boolean needRefreshAction;

    SeekBar seekBar;
    TextView timeCurrentView;
    /**
     * Starts as STREAM and is reread from PodcastPreferences on every onStart.
     */
    private PlaybackMode playerType;

    /**
     * Each of these flags both adds its context menu entry in onCreateContextMenu and guards the
     * matching branch of onContextItemSelected; of the four, only shareEnabled starts true.
     */
    private boolean ringtoneEnabled;
    private boolean notificationSoundEnabled;
    private boolean alarmSoundEnabled;
    private boolean shareEnabled;
    /**
     * When false, onCreateOptionsMenu removes the share action instead of wiring a
     * ShareActionProvider to it.
     */
    private boolean shareActionEnabled;

    boolean unusedFlag;

    private static HomeAsUpHelper resourceHelper = new HomeAsUpHelper();
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the
     * activity; dialog and error runnables go through it so they run after the current callback
     * has finished.
     */
    private final Handler handler;
    /**
     * serviceBound means a binding is held and must be released in onStop; serviceBinding means
     * bindService has been called and the connection may not have answered yet. onStart binds only
     * when both are false, which keeps it from binding twice.
     */
    boolean serviceBound;
    private boolean serviceBinding;
    /**
     * Single reusable toast, created on first use by showToast.
     */
    private Toast toast;
    String statusText;
    /**
     * Display rotation read at the end of onCreate; stays -1 until then or when no display is
     * returned.
     */
    private int displayRotation;

    /**
     * Cancelled with cancel(true) and cleared in onStop.
     */
    private AsyncTask<?, ?, ?> trackInfoTask;
    /**
     * Text fields of the track info dialog. setTrackInfo and resetTrackInfo write them,
     * onPrepareDialog turns each non-empty one into a visible section, and onSaveInstanceState and
     * onCreate carry them across recreation under matching keys.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog's scroll view: captured in onSaveInstanceState, reset to
     * 0 for new info by refreshTrackInfoViews, and restored by the runnable onPrepareDialog posts.
     */
    int trackInfoScrollY;

    /**
     * Sets the defaults the lifecycle relies on: themeIndex and displayRotation at -1 as
     * not-yet-known markers, no service bound or binding, sharing enabled. The handler and the two
     * runnables are created here, before onCreate, so every later callback can use them.
     */
    public Radio61996()
    {
        this.themeIndex = -1;
        this.playerType = PlaybackMode.STREAM;
        this.toast = null;
        this.serviceBound = false;
        this.serviceBinding = false;
        this.ringtoneEnabled = false;
        this.notificationSoundEnabled = false;
        this.alarmSoundEnabled = false;
        this.shareEnabled = true;
        this.shareActionEnabled = false;
        this.unusedFlag = false;
        this.handler = new Handler();
        this.displayRotation = -1;

        // progressHelper drives the blinking time text while paused through BlinkRunnable22, and
        // timeUpdater is the runnable updateNowPlaying posts on the time view every second while
        // playing.
        this.progressHelper = new ControlsHelper(new BlinkRunnable22(this));
        this.timeUpdater = new ProgressRunnable22(this);
    }

    /**
     * Builds the sentence used when sharing a single track. The item's title comes first, followed
     * by artist, album and year in parentheses, then the URI when the item asks for it; an item
     * without a title falls back to its URI alone, and a null item to an empty description. The
     * result always goes through R.string.listening_to.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String description;
        if (item != null)
        {
            description = item.getTitle();
            if ((description != null) && (description.length() > 0))
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean validArtist;
                boolean validAlbum;
                boolean validYear;
                if ((artist != null) && (artist.length() > 0)) {
                    validArtist = true;
                } else {
                    validArtist = false;
                }
                if ((album != null) && (album.length() > 0)) {
                    validAlbum = true;
                } else {
                    validAlbum = false;
                }
                if ((year != null) && (year.length() > 0)) {
                    validYear = true;
                } else {
                    validYear = false;
                }
                // Parentheses appear only when at least one of artist, album or year is non-empty,
                // and commas only between parts that are present. Example: title Song, artist
                // empty, album Live, year 1999 gives Song (Live, 1999); all three empty leave just
                // Song.
                if (validArtist || validAlbum || validYear)
                {
                    String text = description + " (";
                    if (validArtist)
                    {
                        text = text + artist;
                        if (validAlbum) {
                            text = text + ", " + album;
                        }
                        if (validYear) {
                            text = text + ", " + year;
                        }
                    }
                    else if (validAlbum)
                    {
                        text = text + album;
                        if (validYear) {
                            text = text + ", " + year;
                        }
                    }
                    else if (validYear)
                    {
                        text = text + year;
                    }
                    description = text + ")";
                }
                // The URI is appended after a space only for titled items whose shouldShareUri is
                // true; an untitled item already uses the URI as its whole text.
                if (item.shouldShareUri())
                {
                    if (description.length() > 0) {
                        description = description + " ";
                    }
                    String uri = item.getUri();
                    description = description + uri;
                }
            }
            else
            {
                // Without a title the URI stands in, or an empty string when the URI is null or
                // empty.
                String uri = item.getUri();
                if ((uri != null) && (uri.length() > 0))
                {
                    description = item.getUri();
                }
                else
                {
                    description = "";
                }
            }
        }
        else
        {
            description = "";
        }
        // Even an empty description is passed to listening_to, so callers always receive the
        // formatted sentence rather than the raw description.
        return getString(R.string.listening_to, new Object[] {description});
    }

    /**
     * index is a playlist index. type is a RingtoneManager type: 1 ringtone, 2
     * notification, 4 alarm; any other value makes getRingtoneTypeName throw. Checks run in this
     * order: external storage mounted, playlist present, item found, not a live stream, telephony
     * for ringtones. The file work happens in SetRingtoneService, whose result arrives at
     * SetRingtoneReceiver.
     */
    private void setAsRingtone(int index, int type)
    {
        if ("mounted".equals(Environment.getExternalStorageState()))
        {
            if (this.playlist != null)
            {
                AudioItem track;
                if (this.playlist.isValidIndex(index)) {
                    track = this.playlist.getItem(index);
                } else {
                    track = null;
                }
                if (track != null)
                {
                    // Live streams are refused here with a toast naming the requested sound type,
                    // before any telephony check or service start.
                    if (track.getTrackType().isLiveStream())
                    {
                        String typeName = getRingtoneTypeName(type);
                        Object[] formatArgs = new Object[1];
                        formatArgs[0] = typeName;
                        Toast errorToast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, formatArgs), Toast.LENGTH_LONG);
                        errorToast.show();
                    }
                    else if ((hasTelephony()) || (type != 1))
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", track);
                        intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                    else
                    {
                        Toast errorToast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                        errorToast.show();
                    }
                }
                else
                {
                    Toast errorToast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    errorToast.show();
                }
            }
            else
            {
                Toast errorToast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                errorToast.show();
            }
        }
        else
        {
            // The type name is looked up only for the two refusal toasts, the live-stream one and
            // this one for unmounted external storage.
            String typeName = getRingtoneTypeName(type);
            Object[] formatArgs = new Object[1];
            formatArgs[0] = typeName;
            Toast errorToast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, formatArgs), Toast.LENGTH_LONG);
            errorToast.show();
        }
    }

    /**
     * Creates the PlaylistAdapter on first use and afterwards only swaps its playlist, so the
     * ListView keeps one adapter instance across loads and expansions. It then restores the saved
     * scroll position and, on a fresh start, may start playback of track 0.
     */
    void updateListAdapter(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                PlaylistAdapter adapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio61996);
                setListAdapter(adapter);
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            // Restores the row and pixel offset saved by savePreferences; with nothing saved both
            // default to 0, the top of the list. getPreferences(0) is the private preference file
            // of this activity.
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null)
            {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Auto-play is considered only on a fresh start and only once both playlist and
            // service exist; if either is missing, firstLaunch stays set and a later call tries
            // again.
            if ((this.firstLaunch) && (this.playlist != null) && (this.audioService != null))
            {
                boolean playingPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // Track 0 starts when the service is stopped, or when it is paused on a different
                // playlist. A service already playing this playlist is left alone.
                if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!playingPlaylist))) {
                    playTrack(0);
                }
                this.firstLaunch = false;
            }
        }
    }

    /**
     * Marks the fetch as finished, then posts TrackInfoRunnable22 to the handler, so the dialog
     * change runs on the handler's thread after the current callback returns, even when this is
     * called from a task's completion.
     */
    void showTrackInfoDialog(AudioItem item, StreamMetadata record)
    {
        this.pendingTask = null;
        this.pendingTrackItem = null;
        if (this.handler != null) {
            this.handler.post(new TrackInfoRunnable22(this, item, record));
        }
    }

    /**
     * Fills the fields that onPrepareDialog shows in the track info dialog. StreamMetadata.empty()
     * is compared by reference, so only that exact instance counts as "no metadata".
     * item must not be null.
     */
    void setTrackInfo(AudioItem item, StreamMetadata record)
    {
        if ((record != null) && (record != StreamMetadata.empty()))
        {
            String newline = System.getProperty("line.separator");
            // A song title from the stream is put under the item's title after a blank line; for
            // example item title Station and song Tune give Station, an empty line, then Tune.
            if (record.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + newline + newline + record.getSongTitle();
            } else {
                this.trackInfoTitle = item.getTitle();
            }
            // A non-zero stream status counts as online. The five lines are joined with the
            // platform line separator, with none after the last, the bitrate line.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(record.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(record.getCurrentListeners()),
                            Integer.valueOf(record.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(record.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(record.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(record.getBitrate())))
                    .toString();
        }
        else
        {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied by this method, so onPrepareDialog hides those
        // three sections for any info set here.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the track info fields before a result refills them.
     */
    void resetTrackInfo()
    {
        this.trackInfoTitle = "";
        this.trackInfoAlbum = "";
        this.trackInfoArtist = "";
        this.trackInfoYear = "";
        this.trackInfoShoutcast = "";
        this.trackInfoDescription = "";
    }

    /**
     * The fetch is over: no task and no item count as pending any more.
     */
    void stopInfoLoading()
    {
        this.pendingTask = null;
        this.pendingTrackItem = null;
    }

    /**
     * New track info starts at the top of the dialog; onPrepareDialog fills the views.
     */
    void refreshTrackInfoViews()
    {
        this.trackInfoScrollY = 0;
    }

    /**
     * The cache service went away.
     */
    void clearCacheState()
    {
        this.audioCacheService = null;
    }

    /**
     * The flag the connections hand to the service as its auto-resume setting.
     */
    static boolean isAutoResume()
    {
        return keepScreenOn;
    }

    /**
     * Returns the static HomeAsUpHelper shared by all instances, the same object onCreate asks
     * whether to use the home button as up.
     */
    static HomeAsUpHelper getResourceHelper()
    {
        return resourceHelper;
    }

    /**
     * Applies the order to this screen's playlist and to the service's playlist, which may be a
     * different object, then persists it under PLAYLIST_MODE, where getPlaylistMode looks first. A
     * null or empty message skips the toast, which is how the options-menu path stays silent.
     */
    private void setPlaylistMode(PlaybackOrder order, String message)
    {
        if (this.playlist != null) {
            this.playlist.setPlaybackOrder(order);
        }
        Playlist playerPlaylist = null;
        if (this.audioService != null) {
            playerPlaylist = this.audioService.getPlaylist();
        }
        if (playerPlaylist != null) {
            playerPlaylist.setPlaybackOrder(order);
        }
        // This named preference file, unlike getPreferences, is not tied to this activity;
        // getPlaylistMode and the repeat toggle in onClick read it back.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", 0);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", order.name());
                // commit() writes synchronously, so an immediate getPlaylistMode call already sees
                // the new order.
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Sets the repeat mode on the service and on this screen's playlist, then persists it under
     * REPEAT_MODE, which the repeat indicator in onClick reads to choose the next mode. As with
     * setPlaylistMode, a null or empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", 0);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Shows exactly one of the play and pause buttons: pause only when playing is true and the
     * service holds this playlist, so another playlist playing leaves play visible here. Both
     * buttons are looked up lazily because the controls come from an inflated ViewStub.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        boolean showPause;
        if ((playing) && (isPlayingThisPlaylist())) {
            showPause = true;
        } else {
            showPause = false;
        }
        if (this.playButton == null) {
            this.playButton = ((ImageButton)findViewById(R.id.play));
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = ((ImageButton)findViewById(R.id.pause));
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * local path the service gives for it; a null or empty URI returns false without asking the
     * service.
     */
    boolean isCached(String uri)
    {
        return (this.audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && (new File(this.audioCacheService.getLocalPath(uri)).exists());
    }

    /**
     * True for any non-null string that differs from lastBadHtml. onPrepareDialog passes a live
     * stream's URI, so a stream whose URI equals lastBadHtml gets empty metadata instead of a new
     * fetch.
     */
    boolean hasNewBadHtml(String newHtml)
    {
        return (newHtml != null) && (!newHtml.equals(this.lastBadHtml));
    }

    /**
     * Selects the index in the playlist, hands the playlist to the service with auto-resume off,
     * and starts the service's play action with TRACK_INDEX. Without a bound connection it also
     * binds with the same intent; otherwise it refreshes the display at once.
     */
    private void playTrack(int index)
    {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        // getListAdapter() is dereferenced without a check, so playTrack needs the adapter that
        // updateListAdapter sets; the service must also be present or nothing is sent.
        if (((AudioItem)getListAdapter().getItem(index) != null) && (this.audioService != null))
        {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refreshPlaylist();
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached view is what makes the next updateNowPlaying call setTrackTitle,
            // since it only rereads the title while trackTitleView is null.
            this.trackTitleView = null;
            // serviceBinding is set before bindService so onStart does not bind a second time
            // while this request waits for audioServiceConnection to answer.
            if (!this.serviceBound)
            {
                this.serviceBinding = true;
                bindService(intent, this.audioServiceConnection, 1);
            }
            else
            {
                updateNowPlaying();
            }
        }
    }

    // Moves the service over to the reloaded playlist, keeping its current track where possible.
    private void attachPlaylist(Playlist refList)
    {
        // Nothing happens unless both the service and the new list exist.
        if ((this.audioService != null) && (refList != null))
        {
            Playlist sourceList = this.audioService.getPlaylist();
            if (sourceList != null)
            {
                Playlist.validateState();
                // When the service already holds this screen's playlist object, the current index
                // is taken over as it is; otherwise the service's list must describe the same
                // playlist as refList, or the method returns without switching the service.
                if (!sourceList.isSameInstance(this.playlist))
                {
                    if (!sourceList.isSamePlaylist(refList)) {
                        return;
                    }
                    int currentTrackIndex = sourceList.getCurrentIndex();
                    // The service's index is kept when it still points at the item being played;
                    // otherwise the item is searched in refList, first as an item and then by URI.
                    // Example: a reload that moved the playing track from row 3 to row 5 ends with
                    // index 5.
                    if ((currentTrackIndex == -1) || (!AudioItem.isSameTrack(sourceList.getItem(currentTrackIndex), this.audioService.getCurrentItem())))
                    {
                        AudioItem item = this.audioService.getCurrentItem();
                        if (item != null)
                        {
                            currentTrackIndex = refList.indexOf(item);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex = refList.indexOfUri(item.getUri());
                            }
                        }
                        else
                        {
                            currentTrackIndex = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves refList's current index unchanged.
                    if (refList.isValidIndex(currentTrackIndex)) {
                        refList.setCurrentIndex(currentTrackIndex);
                    }
                }
                // refList takes over the service's playback state, so its rows reflect whether the
                // track is playing or paused.
                refList.setPlaybackState(this.audioService.getState());
            }
            // refreshPlaylist follows setPlaylist so the service picks up the new object; this is
            // reached whenever the method did not return early.
            this.audioService.setPlaylist(refList);
            this.audioService.refreshPlaylist();
        }
    }

    /**
     * Reuses one Toast, so a quick series of messages replaces the text of the toast on screen
     * instead of queueing one toast per message; null or empty messages are ignored.
     */
    private void showToast(String message)
    {
        if ((message != null) && (message.length() > 0))
        {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null)
            {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * The default case is listed first but is matched only when no other case is; for example type
     * 3 throws IllegalArgumentException with the message Invalid type: 3.
     */
    private String getRingtoneTypeName(int type)
    {
        String name;
        switch (type)
        {
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
            case 4:
                name = getString(R.string.alarm_sound);
                break;
            case 1:
                name = getString(R.string.ringtone);
                break;
            case 2:
                name = getString(R.string.notification_sound);
                break;
        }
        return name;
    }

    /**
     * Looks up the time view on first use and does nothing while the controls are absent.
     */
    void setTimeText(String time)
    {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = ((TextView)findViewById(R.id.time_current));
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(time);
        }
    }

    /**
     * statusText is recorded even when the view is missing, so onSaveInstanceState can restore the
     * title later; AudioServiceReceiver also compares it with the no_track string.
     */
    final void setTrackTitle(String title)
    {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = ((TextView)findViewById(R.id.track_title));
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Builds a playlist skeleton without track resources, publishes it as the manager's current
     * playlist before starting the service, and asks Radio61996_PlaylistManager to expand it from
     * the four string arrays. The expanded playlist comes back to PlaylistManagerReceiver as
     * PLAYLIST_EXPANDED, or as ERROR with a status, and either path hides the progress started
     * here.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio61996_PlaylistManager.class);
        Playlist skeleton = new PlaylistExpander(this).setPath("Radio61996/radio_playlist_289377_295341_61996").setSource(PlaylistSource.AUTOMATIC).setPlaybackOrder(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
        if (skeleton != null)
        {
            Radio61996_PlaylistManager.setCurrentPlaylist(skeleton);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", R.array.Radio61996_track_files);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio61996_track_titles);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio61996_track_descriptions);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio61996_track_types);
            // SAVE_AFTER_EXPANDING asks the manager to write the result to the same file name that
            // onCreate loads from.
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61996_playlist.json");
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else
        {
            // If build() gave nothing, a toast is shown and the list is refreshed with the
            // playlist already held, which may be null.
            Toast errorToast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            errorToast.show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Reads the saved order first; only when none is saved does it fall back to the playlist's
     * order, then the service's, then SEQUENTIAL. PlaybackOrder.valueOf throws
     * IllegalArgumentException if the stored name matches no constant.
     */
    final PlaybackOrder getPlaylistMode()
    {
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", 0);
        String saved = (prefs != null) ? prefs.getString("PLAYLIST_MODE", null) : null;
        PlaybackOrder order = (saved != null) ? PlaybackOrder.valueOf(saved) : null;
        if (order == null)
        {
            if (this.playlist != null) {
                order = this.playlist.getPlaybackOrder();
            } else if (this.audioService != null) {
                order = this.audioService.getPlaybackOrder();
            } else {
                order = PlaybackOrder.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Records the first visible row and its pixel offset, 0 when the list has no children, so
     * updateListAdapter can return to the same spot, plus the playlist's playback state and
     * current index.
     */
    private void savePreferences()
    {
        int index = getListView().getFirstVisiblePosition();
        View itemView = getListView().getChildAt(0);
        int top;
        if (itemView != null) {
            top = itemView.getTop();
        } else {
            top = 0;
        }
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (this.playlist != null)
                {
                    // Playback state and current index are written only when there is a playlist;
                    // otherwise those keys keep whatever values they held before.
                    editor.putString("playerState", this.playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service holds a playlist that isSamePlaylist matches with this one, whatever
     * the playback state; callers check isPlaying separately when it matters.
     */
    final boolean isPlayingThisPlaylist()
    {
        return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
    }

    /**
     * A missing TelephonyManager counts as telephony present, so only a device reporting
     * PHONE_TYPE_NONE is refused a ringtone.
     */
    private boolean hasTelephony()
    {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Chooses the share text in order: the service's now-playing text wrapped in listening_to plus
     * the item URI when asked for; else the playlist's selected item via buildNowPlayingText; and
     * when still empty, listening_to with the app name. The result is a plain-text ACTION_SEND
     * intent.
     */
    private Intent createShareIntent()
    {
        String message = "";
        if ((this.audioService != null) && (this.audioService.hasCurrentTrack()))
        {
            String currentTitle = this.audioService.getNowPlayingText();
            // The no_track placeholder is never shared as a song name; an item URI may still be
            // appended after it is skipped.
            if ((currentTitle != null) && (currentTitle.length() > 0) && (!currentTitle.equals(getString(R.string.no_track))))
            {
                String listeningText = getString(R.string.listening_to, new Object[] {currentTitle});
                message = listeningText;
            }
            AudioItem item = this.audioService.getCurrentItem();
            if ((item != null) && (item.shouldShareUri()))
            {
                if (message.length() > 0) {
                    message = message + " ";
                }
                String uri = item.getUri();
                message = message + uri;
            }
        }
        else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
        {
            // With no current track in the service, the playlist's selected item is described
            // instead, its URI included when it asks for it.
            AudioItem item = this.playlist.getCurrentItem();
            message = buildNowPlayingText(item);
        }
        // Last resort: the app name for this theme, put into the same listening_to sentence.
        if (message.length() == 0)
        {
            String stationName = ActivityHelper.getAppName(this, this.themeIndex);
            message = getString(R.string.listening_to, new Object[] {stationName});
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", message);
        return intent;
    }

    /**
     * Puts an indeterminate progress view in the refresh action. When the menu is not built yet,
     * it only sets startProgressWhenReady, and onCreateOptionsMenu calls back here once
     * refreshMenuItem exists.
     */
    private void showRefreshProgress()
    {
        if (this.refreshMenuItem != null)
        {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
        }
        else
        {
            this.startProgressWhenReady = true;
        }
    }

    /**
     * Looks up the seek bar if needed before zeroing it; once it is found, later POSITION_CHANGED
     * broadcasts move it too.
     */
    private void resetProgress()
    {
        if (this.seekBar == null) {
            this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Does nothing until timeCurrentView has been looked up by setTimeText; then it stops the
     * blinking and sets the time view VISIBLE so it does not stay in whatever state the blink left
     * it.
     */
    private void stopTimeBlink()
    {
        if ((this.progressHelper != null) && (this.timeCurrentView != null))
        {
            this.progressHelper.stopBlinking();
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called on Paused broadcasts and when a delivered playlist finds the service paused on it.
     */
    void startTimeBlink()
    {
        if (this.progressHelper != null) {
            this.progressHelper.startBlinking();
        }
    }

    /**
     * Clears the pending flag as well, so a later onCreateOptionsMenu does not restart the
     * progress.
     */
    final void hideRefreshProgress()
    {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Acts only while the service holds this playlist. The title is reread from the service only
     * when trackTitleView is null, the time shows the service position, and the play and pause
     * buttons follow isPlaying.
     */
    final void updateNowPlaying()
    {
        if ((this.audioService != null) && (isPlayingThisPlaylist()))
        {
            if (this.audioService.hasCurrentTrack())
            {
                if (this.trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                String timeText;
                // -1 stands for an unknown position and shows 0:00.
                if (position != -1) {
                    timeText = TimeFormatter.format(position);
                } else {
                    timeText = "0:00";
                }
                setTimeText(timeText);
                // While playing, timeUpdater is posted one second later on the time view; no post
                // happens until that view has been looked up.
                if ((this.audioService.isPlaying()) && (this.timeCurrentView != null)) {
                    this.timeCurrentView.postDelayed(this.timeUpdater, 1000L);
                }
            }
            else
            {
                setTimeText("0:00");
            }
            boolean playing = this.audioService.isPlaying();
            updatePlayPauseButtons(playing);
        }
    }

    /**
     * Publishes this.playlist as the manager's current playlist, then asks the manager to save it
     * to Radio61996_playlist.json. The manager's PLAYLIST_SAVED reply falls through every branch
     * of PlaylistManagerReceiver without an effect.
     */
    final void savePlaylistToFile()
    {
        Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.action.SAVE", null, this, Radio61996_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61996_playlist.json");
        Radio61996_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * LifecycleHelper sees the back press before the default handling runs.
     */
    public void onBackPressed()
    {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the shuffle and repeat indicators. Play resumes from the
     * playlist's current index, 0 without a playlist. Previous and next go through the service
     * only when it holds this playlist; otherwise they just move the playlist cursor and redraw
     * the rows, without starting playback.
     */
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();
            if (id == R.id.play)
            {
                if (this.audioService != null)
                {
                    // The service is switched to this screen's playlist before the play request,
                    // so Play always starts this list even if another playlist was loaded in the
                    // service.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refreshPlaylist();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int trackIndex = 0;
                    if (this.playlist != null) {
                        trackIndex = this.playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.trackEvent("Radio", "Play", "Radio61996");
                }
            }
            else if (id == R.id.pause)
            {
                if (this.audioService != null)
                {
                    Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop)
            {
                if (this.audioService != null)
                {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev)
            {
                // When the service holds this playlist, isPlayingThisPlaylist has already shown
                // audioService to be non-null, so it is used directly here.
                if (isPlayingThisPlaylist())
                {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null)
                {
                    this.playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast errorToast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    errorToast.show();
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingThisPlaylist())
                {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null)
                {
                    // Advancing with AdvanceMode.MANUAL and redrawing moves the highlighted row;
                    // nothing is played.
                    this.playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast errorToast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    errorToast.show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other saved order becomes
                // SEQUENTIAL; each change is announced with a toast.
                if (getPlaylistMode() == PlaybackOrder.SEQUENTIAL)
                {
                    PlaybackOrder order = PlaybackOrder.SHUFFLE;
                    String message = getString(R.string.audio_shuffle_is_on);
                    setPlaylistMode(order, message);
                }
                else
                {
                    setPlaylistMode(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the
                // saved REPEAT_MODE or OFF when none is saved; for example a saved ONE_TRACK
                // becomes ALL_TRACKS.
                SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", 0);
                String saved = (prefs != null) ? prefs.getString("REPEAT_MODE", null) : null;
                RepeatMode mode = (saved != null) ? RepeatMode.valueOf(saved) : RepeatMode.OFF;
                switch (mode)
                {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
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

    /**
     * Context items carry the list position as item id and the action as group id; the playlist
     * index is listOffset plus that position. Groups 1 to 4 and 6 match what onCreateContextMenu
     * adds, 11 to 19 handle play, pause, stop, position reset and cache actions for the same
     * index. Unknown groups and item id -1 go to the superclass.
     */
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = true;
        int position = item.getItemId();
        if (position != -1)
        {
            int index = this.listOffset + position;
            switch (item.getGroupId())
            {
                case 1:
                    if (this.ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (this.notificationSoundEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (this.alarmSoundEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (this.shareEnabled)
                    {
                        Intent intent = null;
                        if (this.playlist != null)
                        {
                            AudioItem track = this.playlist.getItem(index);
                            if (track != null)
                            {
                                // The share text describes the long-pressed row, not the track
                                // currently playing.
                                String description = buildNowPlayingText(track);
                                // The same app-name fallback that createShareIntent uses.
                                if (description.length() == 0)
                                {
                                    String stationName = ActivityHelper.getAppName(this, this.themeIndex);
                                    description = getString(R.string.listening_to, new Object[] {stationName});
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", description);
                            }
                            else
                            {
                                Toast errorToast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                                errorToast.show();
                            }
                        }
                        else
                        {
                            Toast errorToast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                            errorToast.show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (this.playlist != null)
                    {
                        AudioItem track = this.playlist.getItem(index);
                        if (track != null)
                        {
                            track.getTrackType().isLiveStream();
                            // The track is parked in pendingTrackItem and dialog 3 is shown;
                            // onPrepareDialog for id 3 then starts the fetch for it.
                            this.pendingTrackItem = track;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (this.playlist != null)
                    {
                        AudioItem track = this.playlist.getItem(index);
                        if ((track != null) && (track.isDownloadable()) && (!track.getTrackType().isLiveStream()))
                        {
                            // Downloads use the bound cache service when there is one, else an
                            // intent starts AudioCacheService with the same URI. Group 11 passes
                            // true as the third argument and as AUTOPLAY, group 12 passes false;
                            // both skip live streams and items that are not downloadable.
                            if (this.audioCacheService != null)
                            {
                                this.audioCacheService.download(track.getUri(), false, true);
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", track.getUri());
                                intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Radio", "Play", "Radio61996");
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null)
                    {
                        AudioItem track = this.playlist.getItem(index);
                        if ((track != null) && (track.isDownloadable()) && (!track.getTrackType().isLiveStream()))
                        {
                            if (this.audioCacheService != null)
                            {
                                this.audioCacheService.download(track.getUri(), false, false);
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", track.getUri());
                                intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; unlike download and delete there
                    // is no intent to fall back on.
                    if ((this.playlist != null) && (this.audioCacheService != null))
                    {
                        AudioItem track = this.playlist.getItem(index);
                        if (track != null) {
                            this.audioCacheService.cancelDownload(track.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(index);
                    Analytics.trackEvent("Radio", "Play", "Radio61996");
                    break;
                case 15:
                    playTrack(index);
                    Analytics.trackEvent("Radio", "Play", "Radio61996");
                    break;
                case 16:
                    // Pause and stop act only on the row that is the current index of the playlist
                    // the service holds; for any other row nothing is sent.
                    if ((this.audioService != null) && (this.playlist != null))
                    {
                        boolean thisPlaying = false;
                        if ((this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index))) {
                            thisPlaying = true;
                        }
                        if (thisPlaying)
                        {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoResume(false);
                            Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if ((this.audioService != null) && (this.playlist != null))
                    {
                        boolean thisPlaying = false;
                        if ((this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index))) {
                            thisPlaying = true;
                        }
                        if (thisPlaying)
                        {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoResume(false);
                            Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    if ((this.audioService != null) && (this.playlist != null))
                    {
                        boolean needNotify;
                        // When the row is the track in play, the player is released before its
                        // cached position is reset to 0. Without a bound cache service, a row that
                        // is not current changes nothing, and the list is not refreshed.
                        if ((this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index)))
                        {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoResume(false);
                            this.audioService.releasePlayer();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setPosition(this.playlist.getUriAt(index), 0);
                            }
                            needNotify = true;
                        }
                        else if (this.audioCacheService != null)
                        {
                            this.audioCacheService.setPosition(this.playlist.getUriAt(index), 0);
                            needNotify = true;
                        }
                        else
                        {
                            needNotify = false;
                        }
                        if (needNotify)
                        {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.playlist != null)
                    {
                        AudioItem track = this.playlist.getItem(index);
                        if (track != null)
                        {
                            // Deletion uses the bound cache service when present, else starts
                            // AudioCacheService with the DELETE action and the track URI.
                            if (this.audioCacheService != null)
                            {
                                this.audioCacheService.deleteCachedFile(track.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", track.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        else
        {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Builds the controls, restores track info and flags from the saved state, then obtains the
     * playlist: a non-expandable one is built at once from resources, an expandable one is
     * requested from the manager with LOAD and arrives later by broadcast. If the manager is
     * already loading, no new request is sent.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            // With -1, the value of View.NO_ID, the inflated layout keeps its own id.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated != null)
            {
                TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
                if (titleView != null)
                {
                    String color = "#bebebe";
                    try
                    {
                        titleView.setTextColor(ColorParser.parse(color));
                    }
                    catch (IllegalArgumentException ex)
                    {
                        // an unparsable color keeps the default text color
                    }
                }
            }
            else
            {
                stub.setVisibility(View.GONE);
            }
        }
        // The buttons are looked up only after the stub has been inflated, and the activity itself
        // handles their clicks in onClick.
        if (this.playButton == null) {
            this.playButton = ((ImageButton)findViewById(R.id.play));
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = ((ImageButton)findViewById(R.id.pause));
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = ((ImageButton)findViewById(R.id.stop));
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        Analytics.init(this);
        if (this.themeIndex == -1)
        {
            int themeId = ActivityHelper.getThemeId(this);
            this.themeIndex = themeId;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActivityHelper.setupHomeButton(actionBar, false, resourceHelper.shouldUseHomeAsUp(this, "button_grid"));
            int themeId = this.themeIndex;
            ActivityHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // Registering the list lets long presses reach onCreateContextMenu.
        registerForContextMenu(listView);
        this.backgroundImage = ((ImageView)findViewById(R.id.background_image));
        if (this.backgroundImage != null)
        {
            ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.radio61996_background_image);
        }
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(2134061875);
        }
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null)
        {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfo = this.showingTrackInfo;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String logMessage = "got mLastBad7Html: " + this.lastBadHtml;
            AudioItem savedItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            this.pendingTrackItem = savedItem;
            // A saved in-flight item means a fetch was running, which also counts as getting track
            // info when the LOAD request's age is chosen.
            if (this.pendingTrackItem != null) {
                gettingTrackInfo = true;
            }
            String title = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoTitle = title;
            String album = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoAlbum = album;
            String artist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoArtist = artist;
            String year = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoYear = year;
            String shoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoShoutcast = shoutcast;
            String description = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoDescription = description;
            int scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.trackInfoScrollY = scrollY;
            String status = savedInstanceState.getString("StatusText");
            this.statusText = status;
            // A restored title is pushed straight to the view, before the service is bound in
            // onStart.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            boolean startProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.startProgressWhenReady = startProgress;
            boolean needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            this.needRefreshAction = needRefresh;
            boolean expandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            this.playlistExpandable = expandable;
        }
        boolean freshStart = false;
        if (savedInstanceState == null) {
            freshStart = true;
        }
        // firstLaunch is true only for a start without saved state, which is when
        // updateListAdapter may auto-play.
        this.firstLaunch = freshStart;
        // While a load or expansion is already running, the playlist is left to arrive through
        // PlaylistManagerReceiver.
        boolean loading = Radio61996_PlaylistManager.isLoading(this);
        if (!loading)
        {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio61996_track_types, R.array.Radio61996_track_files);
            if (this.playlistExpandable)
            {
                this.needRefreshAction = true;
                // a saved playlist up to one day old is reused unless track info is being restored
                long maxAge = (!this.showingTrackInfo && !gettingTrackInfo) ? 86400000L : 0L;
                // The reply arrives at PlaylistManagerReceiver as PLAYLIST_LOADED, or as
                // PLAYLIST_NOT_LOADED, which starts an expansion.
                Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.action.LOAD", null, this, Radio61996_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61996_playlist.json");
                intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent);
            }
            else
            {
                // A non-expandable playlist is built synchronously from the four resource arrays,
                // so the list can be filled right away.
                this.playlist = new PlaylistExpander(this).setPath("Radio61996/radio_playlist_289377_295341_61996").setTrackResources(this, R.array.Radio61996_track_files, R.array.Radio61996_track_titles, R.array.Radio61996_track_descriptions, R.array.Radio61996_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaybackOrder(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
                updateListAdapter(listView);
            }
        }
        else
        {
            // Only on a fresh start are the expandable and refresh flags recomputed; after
            // recreation they came from the saved state above.
            if (savedInstanceState == null)
            {
                boolean expandable = Playlist.isExpandable(this, R.array.Radio61996_track_types, R.array.Radio61996_track_files);
                this.playlistExpandable = expandable;
                this.needRefreshAction = expandable;
            }
            // A running expansion gets its progress indicator back, or a pending request if the
            // menu is not built yet.
            if (Radio61996_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // The volume keys adjust media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentLayout);
        ScreenHelper.setup(this);
        // The rotation is stored only when the window manager returns a display.
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null)
        {
            int rotation = display.getRotation();
            this.displayRotation = rotation;
        }
    }

    /**
     * Each item stores info.position, not the playlist index, as its id, so onContextItemSelected
     * adds listOffset again. Nothing is added for an invalid index; a null item at a valid index
     * gets the generic title and no track info entry. The ringtone entry also requires telephony,
     * the same test setAsRingtone repeats.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + this.listOffset;
        if ((this.playlist != null) && (this.playlist.isValidIndex(index)))
        {
            AudioItem selectedItem = this.playlist.getItem(index);
            if (selectedItem != null)
            {
                String title = selectedItem.getTitle();
                menu.setHeaderTitle(title);
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if ((this.ringtoneEnabled) && (hasTelephony())) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 2 inflates trackInfoView when the dialog is created and keeps it in a field, because
     * onPrepareDialog and onSaveInstanceState read its views later. Dialog 3 is an indeterminate
     * progress dialog with Radio61996ProgressCancelListener. Dialog 0 is built by DialogHelper,
     * other ids by the superclass.
     */
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            default:
                dialog = super.onCreateDialog(id);
                break;
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Radio61996TrackInfoOkListener(this));
                Radio61996TrackInfoCancelListener infoCancelListener = new Radio61996TrackInfoCancelListener(this);
                dialog = builder.setOnCancelListener(infoCancelListener).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                String message = getString(R.string.getting_track_info);
                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(true);
                Radio61996ProgressCancelListener progressCancelListener = new Radio61996ProgressCancelListener(this);
                progressDialog.setOnCancelListener(progressCancelListener);
                dialog = progressDialog;
                break;
            case 0:
                dialog = DialogHelper.createDialog(this);
                break;
        }

        return dialog;
    }

    /**
     * The share action provider gets its intent only here, so its text reflects the track at menu
     * creation. The refresh item is kept only when needRefreshAction is set; refreshMenuItem is
     * assigned here so a progress requested earlier starts now.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareActionEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null)
                {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        // Common items are added after share handling and before the refresh decision, so removing
        // refresh does not affect them.
        ActivityHelper.addCommonMenuItems(inflater, menu);
        if (this.needRefreshAction)
        {
            MenuItem refreshMenu = menu.findItem(R.id.refresh);
            this.refreshMenuItem = refreshMenu;
            if (this.startProgressWhenReady)
            {
                showRefreshProgress();
            }
        }
        else
        {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info fetch, drops the pending item and the service reference, and removes
     * the background drawables from the image view before releasing it.
     */
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService player = this.audioService;
        if (this.pendingTask != null)
        {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }
        this.pendingTrackItem = null;
        this.audioService = null;
        if (this.backgroundImage != null)
        {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * Tapping a row plays it; a negative index, possible only with a negative listOffset, is
     * ignored while the superclass still sees the click.
     */
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        int index = this.listOffset + position;
        if (index >= 0)
        {
            playTrack(index);
            Analytics.trackEvent("Radio", "Play", "Radio61996");
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Results from the switch are combined with ActivityHelper.handleCommonMenuItem and the
     * superclass. The shuffle items return false, and so do the repeat items when there is no
     * playlist, so those are still offered to the common handler.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId())
        {
            case R.id.stop:
                if (this.audioService != null)
                {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            case R.id.refresh:
                // savePreferences records the scroll spot before expansion replaces the list, and
                // updateListAdapter restores it when the expanded playlist arrives.
                savePreferences();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio61996");
                Analytics.logEvent("Radio", "Refresh", null);
                result = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                // The share text is rebuilt at tap time, so it names the track current now rather
                // than when the menu was built.
                startActivity(shareIntent);
                result = true;
                break;
            case R.id.shuffle_mode_on:
                PlaybackOrder shuffleOrder = PlaybackOrder.SHUFFLE;
                // Menu shuffle changes persist the order without a toast, unlike the indicator
                // handled in onClick.
                setPlaylistMode(shuffleOrder, null);
                result = false;
                break;
            case R.id.shuffle_mode_off:
                PlaybackOrder sequentialOrder = PlaybackOrder.SEQUENTIAL;
                setPlaylistMode(sequentialOrder, null);
                result = false;
                break;
            case R.id.repeat_mode_off:
                // Repeat changes from the menu need a playlist, unlike the indicator in onClick,
                // which saves the next mode regardless.
                if (this.playlist != null)
                {
                    RepeatMode mode = RepeatMode.OFF;
                    setRepeatMode(mode, null);
                    result = true;
                }
                else
                {
                    result = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null)
                {
                    RepeatMode mode = RepeatMode.ONE_TRACK;
                    setRepeatMode(mode, null);
                    result = true;
                }
                else
                {
                    result = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null)
                {
                    RepeatMode mode = RepeatMode.ALL_TRACKS;
                    setRepeatMode(mode, null);
                    result = true;
                }
                else {
                    result = false;
                }
                break;
            case R.id.goto_current_track:
                if (this.playlist != null)
                {
                    AudioService player = this.audioService;
                }
                // With or without a playlist, this item ends with the no_current_track toast and
                // counts as handled.
                Toast noTrackToast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                noTrackToast.show();
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result || ActivityHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position and playback info on every pause and clears the flag that
     * onRetainNonConfigurationInstance sets.
     */
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();
        savePreferences();
        this.configChangeRetained = false;
    }

    /**
     * For dialog 2, fills the views from the trackInfo fields each time it is shown. For dialog 3,
     * starts the fetch that will feed dialog 2: MetadataTask for live streams unless hasNewBadHtml
     * refuses the URI, AssetInfoTask for asset tracks, RemoteInfoTask for other tracks.
     */
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2)
        {
            // Nothing is filled unless showingTrackInfo is set and the dialog's view exists.
            if ((this.showingTrackInfo) && (this.trackInfoView != null))
            {
                TextView titleView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null)
                {
                    if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0)) {
                        titleView.setText(this.trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                // Each section shows its heading, divider and text only when its field is
                // non-empty; otherwise all three become GONE, so no empty heading remains. The
                // title is the exception and falls back to track_has_no_title.
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
                {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null)
                    {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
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
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
                {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null)
                    {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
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
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
                {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null)
                    {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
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
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
                {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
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
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
                {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null)
                    {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // The saved scroll offset is applied by a runnable posted to the
                            // scroll view, so it runs after the current pass has set the new text.
                            Radio61996ScrollRestoreRunnable scrollRunnable = new Radio61996ScrollRestoreRunnable(this, scrollView);
                            scrollView.post(scrollRunnable);
                        }
                    }
                }
                else
                {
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
        }
        else if (id == 3)
        {
            AudioItem track = this.pendingTrackItem;
            if (track != null)
            {
                if (track.getTrackType().isLiveStream())
                {
                    // A URI equal to lastBadHtml skips the fetch and goes straight to an
                    // empty-metadata dialog.
                    if (hasNewBadHtml(track.getUri()))
                    {
                        this.pendingTrackItem = track;
                        PlaybackErrorListener2 callback = new PlaybackErrorListener2(this, track);
                        MetadataTask task = new MetadataTask(callback);
                        this.pendingTask = task;
                        String[] params = new String[1];
                        String uri = track.getUri();
                        params[0] = uri;
                        task.execute(params);
                    }
                    else
                    {
                        // StreamMetadata.empty() is the exact instance setTrackInfo treats as no
                        // metadata, so only the item's title and description appear.
                        StreamMetadata metadata = StreamMetadata.empty();
                        showTrackInfoDialog(track, metadata);
                    }
                }
                else
                {
                    this.pendingTrackItem = track;
                    MetadataCallback22 callback = new MetadataCallback22(this, track);
                    if (track.isAsset())
                    {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        this.pendingTask = task;
                        try
                        {
                            String path = track.getUri();
                            // The asset path is the URI under the playlist folder; for example
                            // folder Radio and URI a.mp3 open Radio/a.mp3, while a null or empty
                            // folder uses the URI as is.
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            if ((folder != null) && (!"".equals(folder))) {
                                path = folder + "/" + path;
                            }
                            AssetFileDescriptor[] params = new AssetFileDescriptor[1];
                            // openFd fails for assets stored compressed, and any failure to open
                            // lands in the IOException branch below.
                            AssetFileDescriptor fd = getAssets().openFd(path);
                            params[0] = fd;
                            task.execute(params);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            // On failure the pending state is cleared and an error runnable is
                            // posted instead of starting a task.
                            this.pendingTask = null;
                            this.pendingTrackItem = null;
                            if (this.handler != null)
                            {
                                Radio61996AssetErrorRunnable errorRunnable = new Radio61996AssetErrorRunnable(this, track);
                                this.handler.post(errorRunnable);
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        this.pendingTask = task;
                        String[] params = new String[1];
                        String uri = track.getUri();
                        params[0] = uri;
                        task.execute(params);
                    }
                }
            }
            else
            {
                if (this.handler != null)
                {
                    // A null pending item posts Radio61996MissingItemRunnable and logs an
                    // analytics event instead of fetching.
                    Radio61996MissingItemRunnable missingRunnable = new Radio61996MissingItemRunnable(this);
                    this.handler.post(missingRunnable);
                }
                Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0)
        {
            // Dialog 0 is prepared by DialogHelper on each show.
            DialogHelper.prepareDialog(dialog);
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    protected void onRestart()
    {
        super.onRestart();
        // LifecycleHelper hears of a restart only when the playlist is expandable.
        if (this.playlistExpandable) {
            LifecycleHelper.onRestart();
        }
    }

    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);
        // The list state is only stored here; onResume applies it after the adapter may have been
        // set in onCreate.
        this.listState = state.getParcelable("listState");
    }

    protected void onResume()
    {
        super.onResume();
        // Applied once, then dropped so later resumes do not jump back.
        if (this.listState != null)
        {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    public Object onRetainNonConfigurationInstance()
    {
        // The flag is cleared again in the next onPause.
        this.configChangeRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate reads back under the same keys. TrackInfoScrollY is taken from the
     * live scroll view only while the info dialog is showing; otherwise the key is left out and
     * onCreate's default of 0 applies.
     */
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Parcelable savedListState = getListView().onSaveInstanceState();
        this.listState = savedListState;
        outState.putParcelable("listState", this.listState);
        // GettingTrackInfo is written only while a fetch is pending, which is how onCreate tells
        // that one was running.
        if (this.pendingTrackItem != null)
        {
            AudioItem item = this.pendingTrackItem;
            outState.putParcelable("GettingTrackInfo", item);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if ((this.showingTrackInfo) && (this.trackInfoView != null))
        {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                int scrollY = scrollView.getScrollY();
                this.trackInfoScrollY = scrollY;
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds AudioService unless a binding is held or pending, registers the three receivers and
     * refreshes the now-playing display; onStop reverses the binding and registrations.
     */
    protected void onStart()
    {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        int themeId = this.themeIndex;
        ActivityHelper.applyActionBarTheme(actionBar, themeId);
        // The playback mode preference is reread on every start, so changes made on other screens
        // apply when this one comes back.
        this.playerType = PodcastPreferences.getPlaybackMode(this);
        if ((!this.serviceBound) && (!this.serviceBinding))
        {
            this.serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
            // Flag 1 is Context.BIND_AUTO_CREATE, so binding creates the service if it is not
            // running.
            bindService(intent, this.audioServiceConnection, 1);
        }
        if (this.audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            AudioServiceReceiver receiver = new AudioServiceReceiver(this);
            this.audioServiceReceiver = receiver;
            if (this.audioServiceReceiver != null)
            {
                registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            SetRingtoneReceiver receiver = new SetRingtoneReceiver(this);
            this.setRingtoneReceiver = receiver;
            if (this.setRingtoneReceiver != null)
            {
                registerReceiver(this.setRingtoneReceiver, filter);
            }
        }
        if (this.playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            PlaylistManagerReceiver receiver = new PlaylistManagerReceiver(this);
            this.playlistManagerReceiver = receiver;
            if (this.playlistManagerReceiver != null)
            {
                registerReceiver(this.playlistManagerReceiver, filter);
            }
        }
        // On a first start audioService is still null and this does nothing; after a restart the
        // reference kept from before is used.
        updateNowPlaying();
        Analytics.startSession(this, "Radio");
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels trackInfoTask,
     * releases the binding and the receivers, and nulls the cached views so they are looked up
     * again after a restart.
     */
    protected void onStop()
    {
        super.onStop();
        if ((this.playlistExpandable) && (!Radio61996_PlaylistManager.isSaving(this))) {
            savePlaylistToFile();
        }
        if (this.trackInfoTask != null)
        {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        // Only a held binding is released; a bind still pending keeps serviceBinding set, so
        // onStart will not bind again.
        if (this.serviceBound)
        {
            unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.audioServiceReceiver != null)
        {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null)
        {
            unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null)
        {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // A null trackTitleView also makes the next updateNowPlaying reread the title from the
        // service.
        this.trackTitleView = null;
        this.seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
        Analytics.endSession(this);
    }

    protected void onUserLeaveHint()
    {
        AudioService player = this.audioService;
    }

    /**
     * Created in the constructor; the blink runnable drives the paused-time blinking and
     * timeUpdater is posted on the time view each second while playing.
     */
    ControlsHelper progressHelper;
    Runnable timeUpdater;

    public static class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        Radio61996 radio;

        public void onReceive(Context context, Intent intent)
        {
            // download status changes need no handling on this screen
        }
    }

    /**
     * Updates the controls from the player's broadcasts, but only while the service holds this
     * screen's playlist, so broadcasts about another playlist are dropped.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver
    {
        final Radio61996 radio;

        public AudioServiceReceiver(Radio61996 activity)
        {
            this.radio = activity;
        }

        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (this.radio.isPlayingThisPlaylist()) {
                if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action))
                {
                    String stateName = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);
                    // PlaybackState.valueOf throws when the STATE extra is missing or names no
                    // state.
                    switch (PlaybackState.valueOf(stateName))
                    {
                        // Preparing shows the service's title, the pause button and a zeroed time
                        // before playback begins.
                        case Preparing:
                        {
                            if (this.radio.audioService != null)
                            {
                                this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
                            }
                            this.radio.updatePlayPauseButtons(true);
                            this.radio.stopTimeBlink();
                            if (this.radio.seekBar != null) {
                                this.radio.seekBar.setProgress(0);
                            }
                            this.radio.setTimeText("0:00");
                            break;
                        }
                        case Stopped:
                        {
                            // The title is blanked unless it already reads no_track.
                            this.radio.resetProgress();
                            this.radio.updatePlayPauseButtons(false);
                            this.radio.stopTimeBlink();
                            if ((this.radio.statusText != null) && (!this.radio.statusText.equals(this.radio.getString(R.string.no_track)))) {
                                this.radio.setTrackTitle("");
                            }
                            break;
                        }
                        case Playing:
                        {
                            // Playing restarts the per-second time updates through
                            // updateNowPlaying.
                            this.radio.updateNowPlaying();
                            this.radio.updatePlayPauseButtons(true);
                            this.radio.stopTimeBlink();
                            break;
                        }
                        case Paused:
                        {
                            // Paused shows play and starts blinking the time.
                            this.radio.updatePlayPauseButtons(false);
                            this.radio.startTimeBlink();
                            break;
                        }
                        default:
                            break;
                    }
                    // Every state change redraws the rows so their indicators follow the new
                    // state.
                    BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action))
                {
                    // Position updates move the seek bar only once it has been looked up; the time
                    // text is updated either way.
                    if (this.radio.seekBar != null)
                    {
                        int position = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
                        this.radio.seekBar.setProgress(position);
                        this.radio.setTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        int position = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
                        this.radio.setTimeText(TimeFormatter.format(position));
                    }
                }
                else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                {
                    String text = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
                    // Non-empty text from the service is shown, except that it is blanked while
                    // the service is stopped and the title is not no_track; empty or missing text
                    // shows no_track.
                    if ((text != null) && (text.length() != 0))
                    {
                        if ((this.radio.audioService != null) && (this.radio.audioService.getState() == PlaybackState.Stopped)
                                && (this.radio.statusText != null)
                                && (!this.radio.statusText.equals(this.radio.getString(R.string.no_track)))) {
                            text = "";
                        }
                    }
                    else
                    {
                        text = this.radio.getString(R.string.no_track);
                    }
                    this.radio.setTrackTitle(text);
                }
                else if ((!"com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED".equals(action))
                        && ("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)))
                {
                    // Reached only for ERROR, since TRACK_CHANGED is excluded above; the error
                    // message replaces the title, and a missing message leaves it.
                    String message = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
                    if (message != null) {
                        this.radio.setTrackTitle(message);
                    }
                }
            }
        }
    }

    /**
     * Takes the playlist published by Radio61996_PlaylistManager after a LOAD or an expansion,
     * applies repeat OFF and the saved order, moves the service onto it through attachPlaylist and
     * refreshes the list. A failed load triggers an expansion, and an expansion failure hides the
     * progress.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver
    {
        final Radio61996 radio;

        public PlaylistManagerReceiver(Radio61996 host)
        {
            this.radio = host;
        }

        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            boolean playingPlaylist;
            if ("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before the playlist field is replaced, by comparing the service's
                // playlist with the old one; a service holding no playlist counts as playing it,
                // and no service counts as not.
                if ((this.radio.audioService == null) || ((this.radio.audioService.getPlaylist() != null) && (!this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist))))
                    playingPlaylist = false;
                else
                    playingPlaylist = true;
                // The delivered playlist's own repeat mode is reset to OFF each time, while its
                // order comes from the saved PLAYLIST_MODE.
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaybackOrder order = this.radio.getPlaylistMode();
                Playlist newPlaylist = Radio61996_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    this.radio.playlist = newPlaylist;
                    this.radio.playlist.setRepeatMode(repeatMode);
                    this.radio.playlist.setPlaybackOrder(order);
                    this.radio.attachPlaylist(this.radio.playlist);
                    ListView listView = this.radio.getListView();
                    this.radio.updateListAdapter(listView);
                    // After a load the playlist is written back to its file; the expanded branch
                    // below skips this, since expandPlaylist already asks for a save after
                    // expanding.
                    this.radio.savePlaylistToFile();
                    // When the service held the old playlist or none, it is pointed at the new
                    // object again after attachPlaylist.
                    if (playingPlaylist)
                    {
                        this.radio.audioService.setPlaylist(this.radio.playlist);
                        this.radio.audioService.refreshPlaylist();
                    }
                    this.radio.updateNowPlaying();
                    // A service paused on this playlist gets the paused-time blink back.
                    if ((this.radio.audioService != null) && (this.radio.isPlayingThisPlaylist()) && (this.radio.audioService.getState() == PlaybackState.Paused)) {
                        this.radio.startTimeBlink();
                    }
                }
            } else if ("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When the saved playlist could not be loaded, it is rebuilt by expansion.
                this.radio.expandPlaylist();
            } else if ("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if ((this.radio.audioService == null) || ((this.radio.audioService.getPlaylist() != null) && (!this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist))))
                    playingPlaylist = false;
                else
                    playingPlaylist = true;
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaybackOrder order = this.radio.getPlaylistMode();
                Playlist newPlaylist = Radio61996_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null)
                {
                    this.radio.playlist = newPlaylist;
                    this.radio.playlist.setRepeatMode(repeatMode);
                    this.radio.playlist.setPlaybackOrder(order);
                    this.radio.attachPlaylist(this.radio.playlist);
                    ListView listView = this.radio.getListView();
                    this.radio.updateListAdapter(listView);
                    if (playingPlaylist)
                    {
                        this.radio.audioService.setPlaylist(this.radio.playlist);
                        this.radio.audioService.refreshPlaylist();
                    }
                }
                // Progress is hidden whether or not a playlist was delivered.
                this.radio.hideRefreshProgress();
            } else if ((!"com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
                    && ("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.ERROR".equals(action))) {
                String status = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // Only ERROR_EXPANDING hides the progress; a null STATUS is ignored, and a
                    // name that matches no PlaylistStatus makes valueOf throw.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            this.radio.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public static class SetRingtoneReceiver extends BroadcastReceiver
    {
        final Radio61996 radio;

        public SetRingtoneReceiver(Radio61996 host)
        {
            this.radio = host;
        }

        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // neither result changes anything on this screen
            if (!"com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action))
            {
                "com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
}
