/*
 * Shows a radio playlist with play, pause and stop controls, a seek bar and a time display, and
 * drives an AudioService by starting it with action intents. onCreate builds the views and either
 * asks the playlist manager service to load a saved playlist, answered by broadcasts to
 * PlaylistManagerReceiver, or builds the playlist straight from resource arrays. onStart binds to
 * the audio service and registers three receivers; onStop saves, unbinds and unregisters them, so
 * service events reach the screen only between those calls. Audio broadcasts update the header
 * through setTrackTitle, setCurrentTime, updatePlayPauseButtons and the blinking helpers, while
 * updateNowPlaying pulls the same state from the service directly. A per-row context menu offers
 * sharing, track info (a progress dialog that starts a background fetch, then an info dialog),
 * caching and playback actions, addressed by row position plus listOffset.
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

public class Radio61984 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Only read through isAutoResume; nothing in this class assigns it.
     */
    private static boolean defaultsEnabled = true;

    /**
     * One helper for every instance; onCreate asks it whether the action bar's home button acts as
     * up, and getGridHelper hands it out.
     */
    private static HomeAsUpHelper buttonGridFactory = new HomeAsUpHelper();

    /**
     * True when the track resources need the playlist manager; it decides whether onCreate sends a
     * LOAD, whether onStop saves and whether onRestart calls LifecycleHelper, and it survives
     * recreation through the saved state.
     */
    private boolean playlistExpandable;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared so
     * later resumes keep the user's position.
     */
    private Parcelable listState;
    /**
     * Added to row positions to get playlist indexes in the click and context-menu handlers;
     * nothing in this class assigns it, so a row at position 3 maps to index 3.
     */
    private int listOffset;
    /**
     * True while the track info dialog shows its result; onPrepareDialog fills the dialog only
     * then, and the value is saved and restored.
     */
    boolean showingTrackInfo;
    /**
     * True only when the activity starts without saved state; updateList uses it to start track 0
     * once, then clears it.
     */
    boolean firstLoad;
    private boolean retainingInstance;

    private Toast toast = null;
    /**
     * Cancelled and cleared in onStop.
     */
    private AsyncTask<?, ?, ?> loadTask;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlaybackMode sourceType = PlaybackMode.STREAM;

    /**
     * Drives the blinking of the time view while paused, through startTimeBlinking and
     * stopTimeBlinking.
     */
    ControlsHelper progressTimer = new ControlsHelper(new Radio61984ProgressTimerCallback(this));
    /**
     * Null while no service is available and again after onDestroy; uses in this class check it
     * for null first, directly or through isPlayingPlaylist.
     */
    AudioService audioService = null;
    private Radio61984$AudioServiceReceiver audioReceiver;
    private Radio61984$SetRingtoneReceiver ringtoneReceiver;
    private Radio61984$PlaylistManagerReceiver playlistReceiver;

    boolean connected = false;                      // True if audio player is currently connected
    private boolean bindRequested = false;          // True if binding to the audio player has been requested
    /**
     * The list this screen shows; PlaylistManagerReceiver replaces it when a load or expansion
     * completes.
     */
    Playlist playlist;
    PlaylistExpander pendingRequest;
    /**
     * -1 means not yet resolved; onCreate asks ActivityHelper only in that case.
     */
    int themeIndex = -1;
    private int rotation = -1;

    /**
     * These four flags gate the matching context-menu entries and handlers; none is reassigned in
     * this class, so of the four only the share entry appears.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * False here, so onCreateOptionsMenu removes the share action provider item.
     */
    private boolean shareEnabled = false;
    boolean updatePending = false;

    /**
     * Whether the options menu keeps its refresh item; set when the playlist is expandable and
     * restored from saved state.
     */
    private boolean needRefreshAction;

    /**
     * Built with the activity, so posted runnables run on the main thread's queue.
     */
    private final Handler handler = new Handler();

    // References to header controls
    private ImageView backgroundImage;
    private TextView trackTitleView;
    TextView currentTimeView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private MenuItem refreshItem;

    // Start the refresh progress once the refresh menu item is ready.
    private boolean refreshPending;

    // Track the message shown in the now playing field.
    String statusText;

    // Used to keep track of the running info task.
    InfoTask infoTask;

    // A description of the track for which info is being fetched.
    AudioItem pendingItem;
    boolean dialogShown;
    /**
     * A URI that isNewHtml refuses, so its track info shows empty metadata without a fetch; saved
     * and restored with the instance state, and volatile so a write on any thread is seen by the
     * main thread.
     */
    volatile String lastBadHtml;

    private ServiceConnection audioConnection = new AudioServiceConnection4(this);

    /**
     * Null unless the cache connection supplies a service; clearCacheState resets it, and every
     * caching action falls back to starting AudioCacheService with an intent while it is null.
     */
    AudioCacheService cacheService;
    private ServiceConnection cacheConnection = new Radio61984CacheServiceConnection(this);

    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog; onSaveInstanceState records it while the dialog
     * shows, and refreshTrackInfoViews resets it to 0.
     */
    int scrollY;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Scheduled one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable timeTicker = new TimeTickRunnable2(this);

    /**
     * Builds the share text for a track as the listening_to string around a title with optional
     * details. Title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)"; the URI
     * follows after a space when shouldShareUri holds, and an untitled track uses its URI or an
     * empty string. A null track still yields listening_to around an empty string.
     */
    private String getNowPlayingText(AudioItem currentTrack) {
        String header;
        String nowPlaying = "";

        if (currentTrack != null) {
            header = currentTrack.getTitle();
            if (header != null && header.length() > 0) {
                String artist = currentTrack.getArtist();
                String album = currentTrack.getAlbum();
                String year = currentTrack.getYear();

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                if (hasArtist || hasAlbum || hasYear) {
                    header += " (";
                    if (hasArtist) {
                        header += artist;
                        if (hasAlbum) {
                            header += ", " + album;
                        }
                        if (hasYear) {
                            header += ", " + year;
                        }
                    } else if (hasAlbum) {
                        header += album;
                        if (hasYear) {
                            header += ", " + year;
                        }
                    } else if (hasYear) {
                        header += year;
                    }
                    header += ")";
                }

                // The space is added only when text precedes the URI.
                if (currentTrack.shouldShareUri()) {
                    if (header.length() > 0) {
                        header += " ";
                    }
                    header += currentTrack.getUri();
                }
            } else {
                header = currentTrack.getUri();
                if (header != null && header.length() > 0) {
                    header = currentTrack.getUri();
                } else {
                    header = "";
                }
            }

            nowPlaying += header;
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Checks run in order: external storage mounted, a playlist present, a valid index, not a live
     * stream, and for TYPE_RINGTONE a phone radio; each failure shows a toast and returns. On
     * success SetRingtoneService gets the item, the playlist folder and the type. getRingtoneLabel
     * throws for a type other than ringtone, notification or alarm, so the storage and stream
     * messages need one of those three.
     */
    private void setRingtone(int location, int ringtoneType) {
        
        // Check if we can get access to external storage
        String state = Environment.getExternalStorageState();
        boolean available = Environment.MEDIA_MOUNTED.equals(state);
        if (!available) {
            // External storage is not available
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        
        // Make sure we have a playlist
        if (this.playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem selectedItem = this.playlist.isValidIndex(location) ? this.playlist.getItem(location) : null;
        if (selectedItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (selectedItem.getTrackType().isLiveStream()) {
            // Can't set streams as ringtones
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                    getRingtoneLabel(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
          
        // A ringtone can only be set on a device with telephony
        if (!isPhoneIdle() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }
          
        // Start ringtone service to set ringtone.
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", selectedItem);
        intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
    }

    /**
     * Shows the current playlist: the first call creates the adapter, later calls swap the
     * playlist into it. The saved first row and its pixel offset, written by savePlaylistState,
     * put the list back where it was. On the first load it starts track 0 when the service is
     * stopped, or paused on another playlist; firstLoad is cleared only when both a playlist and a
     * service are present, so a call made before the service connects can still start playback
     * later.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            // Initialize a ListAdapter for the playlist
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio61984));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the list position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Automatically start playing on the first load
            if (firstLoad && playlist != null && audioService != null) {
                // Compares by playlist content through isSamePlaylist, so a reloaded copy of the
                // list counts as current.
                boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    playTrack(0);
                }
                else if (audioService.isPaused() && !currentPlaylist) {
                    playTrack(0);
                }
                firstLoad = false;
            }
        }
    }

    /**
     * Takes a fetch result: the task and pending item are cleared at once, and ShowInfoRunnable is
     * queued on the handler with the item and metadata.
     */
    void showTrackInfo(AudioItem pendingItem, StreamMetadata info) {
        this.infoTask = null;
        this.pendingItem = null;
        if (handler != null) {
            handler.post(new ShowInfoRunnable(this, pendingItem, info));
        }
    }

    /**
     * Fills the info fields for a track. With metadata the title gains two line separators and the
     * song title, e.g. "Station", sep, sep, "Song", and the stream block lists online or offline
     * status, current and unique listeners, peak and max listeners and bitrate, one per line. A
     * zero stream status reads as offline. Artist, album and year are always blank here, so
     * onPrepareDialog hides those rows.
     */
    void setTrackInfo(AudioItem item, StreamMetadata info) {
        // The empty() check is by reference: the value empty() returns takes the same path as
        // null.
        if (info != null && info != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()))).toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the track info fields before a result refills them.
     */
    void resetTrackInfo() {
        trackInfoTitle = "";
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoShoutcast = "";
        trackInfoDescription = "";
    }

    /**
     * The fetch is over: no task and no item count as pending any more.
     */
    void stopInfoLoading() {
        infoTask = null;
        pendingItem = null;
    }

    /**
     * New track info starts at the top of the dialog; onPrepareDialog fills the views.
     */
    void refreshTrackInfoViews() {
        scrollY = 0;
    }

    /**
     * The cache service went away.
     */
    void clearCacheState() {
        cacheService = null;
    }

    /**
     * The flag the connections hand to the service as its auto-resume setting.
     */
    static boolean isAutoResume() {
        return defaultsEnabled;
    }

    /**
     * Gives other classes the shared home-as-up helper also used in onCreate.
     */
    static HomeAsUpHelper getGridHelper() {
        return buttonGridFactory;
    }

    /**
     * Applies the order to the activity's list and to the service's list, which may be the same
     * object, then stores its name under PLAYLIST_MODE in the AudioActivity preferences with a
     * synchronous commit. A null or empty message shows no toast.
     */
    private void setPlaybackOrder(PlaybackOrder order, String message) {
        if (playlist != null) {
            playlist.setPlaybackOrder(order);
        }

        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.setPlaybackOrder(order);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Applies the mode to the service and the activity's list, then stores its name under
     * REPEAT_MODE; the repeat toggle in onClick reads that stored name to pick the next mode. A
     * null or empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Exactly one of the two buttons shows: pause only when playing is true and the service holds
     * this playlist, play otherwise. Each button is looked up once and kept; a layout without it
     * is skipped.
     */
    void updatePlayPauseButtons(boolean playing) {

        boolean usePauseButton = playing && this.isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (usePauseButton) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (usePauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a cache service, a non-empty URI and a file at the service's local path for
     * it.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getLocalPath(uri)).exists();
    }

    /**
     * False for null or for the URI remembered in lastBadHtml; any other string is new.
     */
    boolean isNewHtml(String html) {
        boolean result = true;

        if (html == null || html.equals(lastBadHtml)) {
            result = false;
        }

        return result;
    }

    /**
     * Moves the playlist to the track, hands the list to the service with auto-resume off and
     * starts it with the play action and TRACK_INDEX. The item comes from the list adapter, so the
     * adapter must already be set; a null item or no service ends the call after the index change.
     * Without a connection it binds and sets bindRequested so onStart does not bind again.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent service = new Intent(audioService.getPlayAction(), null, Radio61984.this, audioService.getClass());
            service.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", trackIndex);
            startService(service);

            // Look up the track title view again
            trackTitleView = null;

            if (!connected) {
                bindRequested = true;
                bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                // trackTitleView was just cleared, so updateNowPlaying rewrites the title from the
                // service along with the time.
                updateNowPlaying();
            }
        }
    }

    /**
     * Static helper, used with the activity passed in, that hands a list to the connected service.
     * When the service holds another instance with different content, it returns without handing
     * anything over. Otherwise the list moves to the service's track: the service's index is kept
     * when its item is the service's current item, else the item is searched by identity and then
     * by URI. Example: service index -1 and current item at position 5 of the list gives index 5;
     * an item not found leaves the index as it was.
     */
    static void syncPlaylist(Radio61984 activity, Playlist list) {
        if (activity.audioService != null && list != null) {
            Playlist serviceList = activity.audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.validateState();
                // The same instance already carries the service's index, so only the playback
                // state is copied below.
                if (!serviceList.isSameInstance(activity.playlist)) {
                    if (!serviceList.isSamePlaylist(list)) {
                        return;
                    }
                    // Move the new list to the track the service is on.
                    int trackIndex = serviceList.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSameTrack(serviceList.getItem(trackIndex), activity.audioService.getCurrentItem())) {
                        AudioItem item = activity.audioService.getCurrentItem();
                        if (item != null) {
                            trackIndex = list.indexOf(item);
                            if (trackIndex == -1) {
                                trackIndex = list.indexOfUri(item.getUri());
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    if (list.isValidIndex(trackIndex)) {
                        list.setCurrentIndex(trackIndex);
                    }
                }
                list.setPlaybackState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(list);
            activity.audioService.refreshPlaylist();
        }
    }
    
    /**
     * Reuses one Toast, so a new message replaces the text of the shown one instead of queueing
     * another; null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }
    
    /**
     * Label for the ringtone messages; any type other than the three RingtoneManager types throws
     * IllegalArgumentException.
     */
    private String getRingtoneLabel(int type) {
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * statusText is updated even when the layout has no title view, so the receivers and the saved
     * state still see the latest text.
     */
    final void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the track resource arrays. The new
     * list carries path, source, current order, repeat OFF and owner but no tracks; it reaches the
     * manager through its static current playlist, while the resource ids and file name go as
     * extras. The result comes back as PLAYLIST_EXPANDED, and the spinner shows meanwhile. When no
     * list can be built, the old playlist is shown again.
     */
    final void expandPlaylist() {
        Intent service = new Intent("com.mivorio.dev295341.app289377.Radio61984.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio61984_PlaylistManager.class);

        Playlist currentList = (new PlaylistExpander(this)).setPath("Radio61984/radio_playlist_289377_295341_61984")
                .setSource(PlaylistSource.AUTOMATIC).setPlaybackOrder(this.getPlaybackOrder())
                .setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
        if (currentList != null) {
            Radio61984_PlaylistManager.setCurrentPlaylist(currentList);
            service.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", R.array.Radio61984_track_files);
            service.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio61984_track_titles);
            service.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio61984_track_descriptions);
            service.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio61984_track_types);

            service.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            service.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(service);
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Precedence: the activity's playlist, then the service, then SEQUENTIAL when neither exists.
     */
    final PlaybackOrder getPlaybackOrder() {
        PlaybackOrder mode = null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaybackOrder();
            }
            else if (audioService != null) {
                mode = audioService.getPlaybackOrder();
            }
            else {
                mode = PlaybackOrder.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Records the first visible row and its top offset for updateList's setSelectionFromTop, plus
     * the playlist's state name and current index. Example: row 4 at the top, scrolled 12 pixels
     * past its edge, stores listIndex 4 and listTop -12; an empty list stores the first visible
     * position with top 0.
     */
    private void savePlaylistState() {
        // Save the position of the list view
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop;
        View view = getListView().getChildAt(0);
        if (view == null) {
            listTop = 0;
        }
        else {
            listTop = view.getTop();
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                // Save the player state.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True when the service holds a list with the same content as this screen's, whether or not it
     * is playing.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * The time runs again: the paused blinking stops and the time shows. currentTimeView must
     * already have been looked up; otherwise nothing changes.
     */
    void stopTimeBlinking() {
        if (progressTimer != null && currentTimeView != null) {
            progressTimer.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * False only when the telephony service reports PHONE_TYPE_NONE; a missing TelephonyManager
     * counts as idle.
     */
    private boolean isPhoneIdle() {
        boolean result = true;

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int phoneType = tm.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Share text from the service when it has a current track: listening_to around the now-playing
     * text, skipped when that is empty or the no_track text, then the URI when the item allows it.
     * Otherwise the playlist's current item goes through getNowPlayingText. With no text at all,
     * listening_to wraps the app name for the current theme.
     */
    private Intent buildShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, trackName);
            }
            AudioItem trackItem = audioService.getCurrentItem();
            if (trackItem != null && trackItem.shouldShareUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += trackItem.getUri();
            }
        }
        else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                nowPlaying = getNowPlayingText(playlist.getCurrentItem());
            }
        }

        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, ActivityHelper.getAppName(this, themeIndex));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return shareIntent;
    }

    /**
     * Before the options menu exists there is no refresh item, so the request is kept in
     * refreshPending and onCreateOptionsMenu starts the spinner once the item is found.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        }
        else {
            refreshPending = true;
        }
    }

    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Clearing refreshPending as well stops a menu created later from starting a spinner that is
     * no longer wanted.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * Refreshes the header from the service, and only while it holds this playlist. The title is
     * written only when trackTitleView is not yet looked up, and a position of -1 shows 0:00.
     * timeTicker is scheduled one second ahead only while playing and only if the time view
     * exists.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {

                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int seekPosition = audioService.getPosition();
                if (seekPosition != -1) {
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
                else {
                    setCurrentTime("0:00");
                }

                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(timeTicker, 1000L);
                }
            }
            else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The list travels through Radio61984_PlaylistManager's static current playlist, set before
     * the SAVE service is started; only the file name goes as an extra.
     */
    final void savePlaylist() {
        Intent service = new Intent("com.mivorio.dev295341.app289377.Radio61984.PlaylistManager.action.SAVE", null, this,
                Radio61984_PlaylistManager.class);
        service.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio61984_PlaylistManager.setCurrentPlaylist(playlist);
        startService(service);
    }

    /**
     * The time stands still while paused, so it blinks.
     */
    void startTimeBlinking() {
        if (progressTimer != null) {
            progressTimer.startBlinking();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /** Called when a button is clicked.
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // Send the playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            Radio61984.this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    Analytics.trackEvent("Radio", "Play", "Radio61984");
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent service = new Intent(audioService.getPauseAction(), null, Radio61984.this, audioService.getClass());
                    startService(service);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent service = new Intent(audioService.getStopAction(), null, Radio61984.this, audioService.getClass());
                    startService(service);
                }
            }
            else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent service = new Intent(audioService.getPreviousAction(), null, Radio61984.this, audioService.getClass());
                    startService(service);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent service = new Intent(audioService.getNextAction(), null, Radio61984.this, audioService.getClass());
                    startService(service);
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                PlaybackOrder newOrder = PlaybackOrder.SEQUENTIAL;
                String message;
                // Any order other than SEQUENTIAL switches back to SEQUENTIAL.
                if (getPlaybackOrder() == PlaybackOrder.SEQUENTIAL) {
                    newOrder = PlaybackOrder.SHUFFLE;
                    message = getString(R.string.audio_shuffle_is_on);
                }
                else {
                    newOrder = PlaybackOrder.SEQUENTIAL;
                    message = getString(R.string.audio_shuffle_is_off);
                }

                setPlaybackOrder(newOrder, message);
            }
            else if (id == R.id.indicator_repeat_box) {
                RepeatMode newMode = RepeatMode.OFF;
                String message = "";
                // The next mode follows the stored REPEAT_MODE, not the playlist: OFF, ONE_TRACK,
                // ALL_TRACKS, then OFF again, with OFF when nothing is stored. A stored name that
                // is not a RepeatMode constant makes valueOf throw.
                RepeatMode curMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));

                switch (curMode) {
                case OFF:
                    newMode = RepeatMode.ONE_TRACK;
                    message = getString(R.string.repeating_current_song);
                    break;
                case ONE_TRACK:
                    newMode = RepeatMode.ALL_TRACKS;
                    message = getString(R.string.repeating_all_songs);
                    break;
                case ALL_TRACKS:
                    newMode = RepeatMode.OFF;
                    message = getString(R.string.repeat_is_off);
                    break;
                }

                setRepeatMode(newMode, message);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        
        index += listOffset;
        switch (item.getGroupId()) {
        case 1:
            if (ringtoneAllowed) {
                setRingtone(index, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        case 2:
            if (notificationAllowed) {
                setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        case 3:
            if (alarmAllowed) {
                setRingtone(index, RingtoneManager.TYPE_ALARM);
            }
            break;
        // Shares one row's text rather than the playing track; a bad index or missing playlist
        // shows a toast and starts nothing.
        case 4:
            if (shareAllowed) {
                Intent shareIntent = null;
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(index);
                    if (trackItem != null) {
                        String nowPlaying = getNowPlayingText(trackItem);
                        if (nowPlaying.length() == 0) {
                            nowPlaying = getString(R.string.listening_to, ActivityHelper.getAppName(this, themeIndex));
                        }
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                    }
                    else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
            }
            break;
        // Remembers the row's item and shows the progress dialog; onPrepareDialog for id 3 starts
        // the fetch for pendingItem.
        case 6:
            if (playlist != null) {
                AudioItem infoItem = playlist.getItem(index);
                if (infoItem != null) {
                    infoItem.getTrackType().isLiveStream();
                    pendingItem = infoItem;
                    showDialog(3);
                }
            }
            break;
        // Downloads a non-stream item with autoplay, calling the bound cache service directly or
        // else starting AudioCacheService with a DOWNLOAD intent; non-downloadable items and live
        // streams are skipped.
        case 11:
            if (playlist != null) {
                AudioItem offlineItem = playlist.getItem(index);
                if (offlineItem != null && offlineItem.isDownloadable()) {
                    if (!offlineItem.getTrackType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(offlineItem.getUri(), false, true);
                        }
                        else {
                            Intent cacheIntent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", offlineItem.getUri());
                            cacheIntent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
                            startService(cacheIntent);
                        }
                        Analytics.trackEvent("Radio", "Play", "Radio61984");
                    }
                }
            }
            break;
        // Same download path as group 11 but without autoplay.
        case 12:
            if (playlist != null) {
                AudioItem cacheItem = playlist.getItem(index);
                if (cacheItem != null && cacheItem.isDownloadable()) {
                    if (!cacheItem.getTrackType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(cacheItem.getUri(), false, false);
                        }
                        else {
                            Intent cacheIntent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", cacheItem.getUri());
                            cacheIntent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }
            }
            break;
        case 13:
            // Cancelling needs the bound cache service; there is no intent fallback here.
            if (playlist != null && cacheService != null) {
                AudioItem cancelItem = playlist.getItem(index);
                if (cancelItem != null) {
                    cacheService.cancelDownload(cancelItem.getUri());
                }
            }
            break;
        case 14:
            playTrack(index);
            Analytics.trackEvent("Radio", "Play", "Radio61984");
            break;
        case 15:
            playTrack(index);
            Analytics.trackEvent("Radio", "Play", "Radio61984");
            break;
        // Pause and stop here act only when the row is the service's current track in this
        // playlist; any other row is ignored.
        case 16:
            if (playlist != null && audioService != null) {
                boolean currentResetRequired = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                if (currentResetRequired) {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                            Radio61984.this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            break;
        case 17:
            if (playlist != null && audioService != null) {
                boolean currentResetRequired = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                if (currentResetRequired) {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            Radio61984.this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            break;
        case 18:
            if (audioService != null && playlist != null) {
                boolean listResetRequired = false;
                // On the current track the service's player is released first. The cached
                // position is reset to 0, and the list is redrawn only when a reset was requested.
                boolean currentResetRequired = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                if (currentResetRequired) {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    audioService.releasePlayer();
                    listResetRequired = true;
                    if (cacheService != null) {
                        cacheService.setPosition(playlist.getUriAt(index), 0);
                    }
                }
                else if (cacheService != null) {
                    listResetRequired = true;
                    cacheService.setPosition(playlist.getUriAt(index), 0);
                }
                if (listResetRequired) {
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        case 19:
            // Deletes the row's cached file through the bound service, or through a DELETE intent
            // when none is bound.
            if (playlist != null) {
                AudioItem removeItem = playlist.getItem(index);
                if (removeItem != null) {
                    if (cacheService != null) {
                        cacheService.deleteCachedFile(removeItem.getUri());
                    }
                    else {
                        Intent removeIntent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        removeIntent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", removeItem.getUri());
                        startService(removeIntent);
                    }
                }
            }
            break;
        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id set in their own layout.
            controlStub.setInflatedId(-1);
            View controlView = controlStub.inflate();
            if (controlView == null) {
                controlStub.setVisibility(View.GONE);
            }
            else {
                // Set the track title text color.
                TextView temp = (TextView) controlView.findViewById(R.id.track_title);
                if (temp != null) {
                    try {
                        // A color string the parser rejects is ignored and the default text color
                        // stays.
                        temp.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        Analytics.init(this);

        // Set the theme
        if (themeIndex == -1) {
            // Resolved once; a value already set is kept.
            themeIndex = ActivityHelper.getThemeId(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupHomeButton(actionBar, false, buttonGridFactory.shouldUseHomeAsUp(this, "button_grid"));
            ActivityHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView lv = getListView();
        registerForContextMenu(lv);

        // Display background
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio61984_background_image);
        }

        // Tint the background frosting
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB color: alpha 0x7F, about half opacity, over grey 0x333333.
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String location1 = "got mLastBad7Html: " + lastBadHtml;

            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as in progress when a fetch item was saved or the info dialog was
            // open.
            restoringTrackInfo = pendingItem != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            restoringTrackInfo = false;
        }

        firstLoad = savedInstanceState == null;
        // Without a manager load already running, an expandable playlist is requested with LOAD,
        // and any other one is built straight from the resource arrays and shown.
        if (!Radio61984_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio61984_track_types, R.array.Radio61984_track_files);
        
            if (playlistExpandable) {
                needRefreshAction = true;
                // Ask the playlist manager to load the saved playlist.
                long cacheAge = 0L;
                if (!showingTrackInfo && !restoringTrackInfo) {
                    // Accept a saved playlist up to 24 hours old.
                    cacheAge = 24L * 60L * 60L * 1000L;
                }
                Intent service = new Intent("com.mivorio.dev295341.app289377.Radio61984.PlaylistManager.action.LOAD", null, this, Radio61984_PlaylistManager.class);
                service.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
                service.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheAge);
                startService(service);
            }
            else {
                playlist = (new PlaylistExpander(this)).setPath("Radio61984/radio_playlist_289377_295341_61984")
                        .setTrackResources(this, R.array.Radio61984_track_files,
                        R.array.Radio61984_track_titles, R.array.Radio61984_track_descriptions, R.array.Radio61984_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlaybackOrder(this.getPlaybackOrder())
                        .setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
                updateList(lv);
            }
        }
        else {
            // A manager load is already running; restored state already holds playlistExpandable,
            // so it is worked out again only on a fresh start, and the spinner resumes if an
            // expansion is under way.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio61984_track_types, R.array.Radio61984_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio61984_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        
        ScreenHelper.setup(this);

        // Remember the starting screen rotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(GROUP_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && isPhoneIdle()) {
                menu.add(GROUP_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(GROUP_NOTIFICATION, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(GROUP_ALARM, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(GROUP_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Radio61984TrackInfoOkListener(this))
                    .setOnCancelListener(new Radio61984TrackInfoCancelListener(this)).create();
            break;
        case 3: {
            dialog = new ProgressDialog(this);
            ProgressDialog progress = (ProgressDialog) dialog;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new Radio61984ProgressCancelListener(this));
        }
            break;
        case 0:
            dialog = DialogHelper.createDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareEnabled) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                ShareActionProvider provider = (ShareActionProvider) share.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        
        ActivityHelper.addCommonMenuItems(inflater, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        // Only non-negative indexes start playback; super still receives every click.
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Radio", "Play", "Radio61984");
        }
        super.onListItemClick(l, v, position, id);
    }
    
    /**
     * Items not marked handled here fall through to ActivityHelper and then super. The shuffle items,
     * and the repeat items when there is no playlist, stay unhandled, so those handlers see them
     * too.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int menuItem = item.getItemId();
        switch (menuItem) {
        case R.id.stop:
            if (audioService != null) {
                Intent service = new Intent(audioService.getStopAction(), null, Radio61984.this,
                        audioService.getClass());
                startService(service);
            }
            handled = true;
            break;
        case R.id.refresh:
            // Saves the list position first, so updateList can restore it when the expanded list
            // is shown.
            savePlaylistState();
            expandPlaylist();
            Analytics.trackEvent("Radio", "Refresh", "Radio61984");
            Analytics.logEvent("Radio", "Refresh", null);
            handled = true;
            break;
        case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaybackOrder(PlaybackOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaybackOrder(PlaybackOrder.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = this.audioService;
            }

            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

            handled = true;
            break;
        }

        handled = handled || ActivityHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);

        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        savePlaylistState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView temp = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (temp != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            temp.setText(trackInfoTitle);
                        }
                        else {
                            temp.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    temp = null;
                    View tempHeading = null;
                    View tempLine = null;
                    tempHeading = trackInfoView.findViewById(R.id.artist_heading);
                    tempLine = trackInfoView.findViewById(R.id.artist_line);
                    temp = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (tempHeading != null) {
                            tempHeading.setVisibility(View.VISIBLE);
                        }

                        if (tempLine != null) {
                            tempLine.setVisibility(View.VISIBLE);
                        }

                        if (temp != null) {
                            temp.setText(trackInfoArtist);
                            temp.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (tempHeading != null) {
                            tempHeading.setVisibility(View.GONE);
                        }

                        if (tempLine != null) {
                            tempLine.setVisibility(View.GONE);
                        }

                        if (temp != null) {
                            temp.setVisibility(View.GONE);
                        }
                    }

                    temp = null;
                    tempHeading = null;
                    tempLine = null;
                    tempHeading = trackInfoView.findViewById(R.id.album_heading);
                    tempLine = trackInfoView.findViewById(R.id.album_line);
                    temp = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (tempHeading != null) {
                            tempHeading.setVisibility(View.VISIBLE);
                        }

                        if (tempLine != null) {
                            tempLine.setVisibility(View.VISIBLE);
                        }

                        if (temp != null) {
                            temp.setText(trackInfoAlbum);
                            temp.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (tempHeading != null) {
                            tempHeading.setVisibility(View.GONE);
                        }

                        if (tempLine != null) {
                            tempLine.setVisibility(View.GONE);
                        }

                        if (temp != null) {
                            temp.setVisibility(View.GONE);
                        }
                    }

                    tempHeading = trackInfoView.findViewById(R.id.year_heading);
                    tempLine = trackInfoView.findViewById(R.id.year_line);
                    temp = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (tempHeading != null) {
                            tempHeading.setVisibility(View.VISIBLE);
                        }

                        if (tempLine != null) {
                            tempLine.setVisibility(View.VISIBLE);
                        }

                        if (temp != null) {
                            temp.setText(trackInfoYear);
                            temp.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (tempHeading != null) {
                            tempHeading.setVisibility(View.GONE);
                        }

                        if (tempLine != null) {
                            tempLine.setVisibility(View.GONE);
                        }

                        if (temp != null) {
                            temp.setVisibility(View.GONE);
                        }
                    }

                    tempHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    tempLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    temp = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (tempHeading != null) {
                            tempHeading.setVisibility(View.VISIBLE);
                        }

                        if (tempLine != null) {
                            tempLine.setVisibility(View.VISIBLE);
                        }

                        if (temp != null) {
                            temp.setText(trackInfoShoutcast);
                            temp.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (tempHeading != null) {
                            tempHeading.setVisibility(View.GONE);
                        }

                        if (tempLine != null) {
                            tempLine.setVisibility(View.GONE);
                        }

                        if (temp != null) {
                            temp.setVisibility(View.GONE);
                        }
                    }

                    tempHeading = trackInfoView.findViewById(R.id.description_heading);
                    tempLine = trackInfoView.findViewById(R.id.description_line);
                    temp = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (tempHeading != null) {
                            tempHeading.setVisibility(View.VISIBLE);
                        }

                        if (tempLine != null) {
                            tempLine.setVisibility(View.VISIBLE);
                        }

                        if (temp != null) {
                            temp.setText(trackInfoDescription);
                            temp.setVisibility(View.VISIBLE);

                            ScrollView scroll = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scroll != null) {
                                // Posted to the scroll view's queue, so it runs after this pass
                                // sets the text.
                                scroll.post(new Radio61984ScrollToEndRunnable(this, scroll));
                            }
                        }
                    }
                    else {
                        if (tempHeading != null) {
                            tempHeading.setVisibility(View.GONE);
                        }

                        if (tempLine != null) {
                            tempLine.setVisibility(View.GONE);
                        }

                        if (temp != null) {
                            temp.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if (id == 3) {
            AudioItem item = pendingItem;
            if (item != null) {
                // Live streams fetch metadata for their URI, unless isNewHtml rejects it; then
                // empty metadata is shown at once without a task.
                if (item.getTrackType().isLiveStream()) {
                    if (isNewHtml(item.getUri())) {
                        pendingItem = item;
                        Radio61984MetadataCallback callback = new Radio61984MetadataCallback(this, item);
                        MetadataTask task = new MetadataTask(callback);
                        infoTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                    else {
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                }
                else {
                    pendingItem = item;
                    Radio61984InfoCallback callback = new Radio61984InfoCallback(this, item);
                    // Asset files are opened from the APK assets under the playlist folder; folder
                    // "Radio" and URI "a.mp3" open "Radio/a.mp3", and an empty or missing folder
                    // uses the URI alone.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        infoTask = task;
                        try {
                            String filename = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(filename);
                            task.execute(new AssetFileDescriptor[] { fd });
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Radio61984InfoErrorRunnable(this, item));
                            }
                        }
                    }
                    else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        infoTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                }
            }
            else {
                if (handler != null) {
                    handler.post(new Radio61984NoItemRunnable(this));
                }
                Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0) {
            DialogHelper.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        // LifecycleHelper.onRestart runs only for an expandable playlist.
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, where the list view applies it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save list view position
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scroll = trackInfoView.findViewById(R.id.scrollview);
            if (scroll != null) {
                scrollY = scroll.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        // Set the theme
        ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);

        sourceType = PodcastPreferences.getPlaybackMode(this);

        // Connect to the service
        if (!connected && !bindRequested) {
            bindRequested = true;

            Intent intent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }


        // Create the audioService event receiver
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio61984$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        // Create the SetRingtoneService event receiver
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio61984$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Create the PlaylistManagerService event receiver
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev295341.app289377.Radio61984.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61984.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61984.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61984.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61984.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio61984$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        updateNowPlaying();
        Analytics.startSession(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist.
        if (playlistExpandable && !Radio61984_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }


        // Disconnect from the service
        if (connected) {
            // Detach our existing connection.
            unbindService(audioConnection);
            connected = false;
            bindRequested = false;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        LifecycleHelper.onStop(this);

        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }

    /**
     * File name the playlist manager gets for LOAD, SAVE and EXPAND.
     */
    private static final String PLAYLIST_FILENAME = "Radio61984_playlist.json";

    /**
     * Context-menu group ids; they match the cases 1, 2, 3, 4 and 6 in onContextItemSelected.
     */
    private static final int GROUP_RINGTONE = 1;
    private static final int GROUP_NOTIFICATION = 2;
    private static final int GROUP_ALARM = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_TRACK_INFO = 6;
    
}
