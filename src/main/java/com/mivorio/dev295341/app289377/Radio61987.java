/*
 * Shows a radio playlist as a list with play, pause and stop controls and drives playback through
 * a bound AudioService. The playlist is either built at once from resource arrays or, when
 * expandable, loaded, expanded and saved through Radio61987_PlaylistManager. Manager replies reach
 * the PlaylistManagerReceiver and playback broadcasts reach the AudioServiceReceiver; both are
 * registered in onStart and removed in onStop, together with the service binding. The playlist,
 * audioService and statusText fields and the lazily looked-up views are shared between the
 * activity and those receivers. Track info uses two managed dialogs: a context menu choice stores
 * pendingItem and opens the progress dialog, whose preparation starts a lookup, and the results
 * fill the trackInfo fields that the info dialog shows.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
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

public class Radio61987 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so every instance of the activity reads the same value through isAutoResume.
     */
    private static boolean sFirstRun = true;

    /**
     * One helper for all instances; onCreate asks it, with the key button_grid, whether the home
     * button should act as up.
     */
    private static HomeAsUpHelper buttonGrid = new HomeAsUpHelper();

    /**
     * Ids passed to showDialog; onCreateDialog builds the dialog for each id and onPrepareDialog
     * fills it.
     */
    private static final int DIALOG_COMMON = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    private Radio61987$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheRefreshTask2 trackInfoTask;
    /**
     * Content view of the track info dialog, kept after onCreateDialog inflates it so
     * onPrepareDialog and onSaveInstanceState can reach its child views.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog; it is saved only while the dialog is showing and
     * restored with default 0.
     */
    int trackInfoScrollY;
    /**
     * These strings hold what the track info dialog shows. onPrepareDialog hides each section
     * whose string is null or empty, and all six survive recreation through the saved state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info lookup is pending. When non-null, onCreate treats info as still being
     * retrieved, and it is saved under GettingTrackInfo.
     */
    AudioItem pendingItem;

    /**
     * Lookup currently running, cancelled in onDestroy; showMetadata and stopInfoLoading clear it
     * when a lookup ends.
     */
    InfoTask metadataTask;
    /**
     * Volatile, so a write on one thread is seen by reads on another. isNewHtml refuses to fetch
     * again a URL equal to this value, which is saved under the key LastBad7Html.
     */
    volatile String lastBadHtml;

    /**
     * True when the playlist comes through the playlist manager; onStop then saves it and
     * onRestart calls LifecycleHelper.onRestart.
     */
    private boolean playlistExpandable;
    /**
     * True only after a creation without saved state; updateList uses it to auto-play once.
     */
    boolean firstLaunch;

    /**
     * Stays -1 until onCreate reads the display rotation.
     */
    private int lastRotation = -1;
    /**
     * Set while the activity hands over a configuration instance and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state: saved in onSaveInstanceState, read in onRestoreInstanceState and applied
     * once in onResume, which then clears it.
     */
    private Parcelable listState;

    /**
     * The refresh menu item, or null before the menu exists or after needRefreshAction led to its
     * removal.
     */
    private MenuItem refreshItem;
    /**
     * Set when progress was asked for before refreshItem existed, so onCreateOptionsMenu can show
     * it later; saved as StartProgressWhenActionReady.
     */
    private boolean refreshPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item.
     */
    private boolean needRefreshAction;

    boolean showingTrackInfo;

    /**
     * Added to list positions to turn them into playlist indexes in the click and context menu
     * handlers.
     */
    private int listOffset;

    /**
     * Playlist the list shows; the playlist manager receiver replaces it when a load or an
     * expansion finishes.
     */
    Playlist playlist;
    TrackInfoLoader trackInfoLoader;

    /**
     * These views are looked up on first use. The title and seek bar references are dropped in
     * onStop, so they are found again after a restart.
     */
    SeekBar progressBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text given to setTrackTitle. It is kept even when the title view is missing, saved as
     * StatusText, and compared with no_track by the playback receiver.
     */
    String statusText;
    /**
     * The value -1 means the theme id has not been read yet; onCreate reads it once.
     */
    int themeIndex = -1;

    /**
     * Bound playback service; null before binding and after onDestroy, so callers test it first.
     */
    AudioService audioService;
    private Radio61987$AudioServiceReceiver audioServiceReceiver;
    /**
     * Cache service; when it is null, cache actions are sent as service intents instead.
     */
    AudioCacheService audioCacheService;

    private Radio61987$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
    /**
     * One Toast reused by showToast, so a new message replaces the old text instead of queueing
     * another toast.
     */
    private Toast toast = null;
    /**
     * serviceBound marks an active binding and serviceBinding marks a bindService call in flight.
     * onStart binds only when both are false, and onStop resets both after unbinding.
     */
    boolean serviceBound = false;
    boolean cacheBound;
    private boolean serviceBinding = false;
    /**
     * Feature switches: the ringtone, notification and alarm menu entries are off and sharing is
     * on; shareAvailable decides whether the options menu keeps its share item.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareAvailable = false;
    boolean loadRequested = false;

    /**
     * Created on the thread that builds the activity, so runnables posted to it run on the UI
     * thread.
     */
    private final Handler handler = new Handler();

    /**
     * Connections passed to bindService; onStop unbinds audioConnection.
     */
    private ServiceConnection audioConnection = new AudioConnection(this);
    private ServiceConnection ringtoneConnection = new RingtoneConnection(this);

    /**
     * Blinks the time display while playback is paused; startListRefresher and stopListRefresher
     * drive it.
     */
    ControlsHelper listRefresher = new ControlsHelper(new ListRefreshCallback(
            this));

    /**
     * Posted on the time view one second after updateNowPlaying finds the service playing.
     */
    Runnable timeUpdater = new Radio61987TimeUpdateRunnable(this);

    /**
     * Builds the share text for an item: the title, then album, artist and year in parentheses
     * separated by commas with empty parts left out, then the URI when the item allows sharing it.
     * For title Song, album Live and year 1999 this gives Song (Live, 1999). An item without a
     * title gives just its URI, and a null item an empty string. The result always goes through
     * the listening_to format.
     */
    private String buildTrackText(AudioItem item) {
        String trackText = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                trackText += title;

                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // The parenthesised part appears only when at least one of album, artist or year
                // is non-empty.
                if (hasAlbum || hasArtist || hasYear) {
                    trackText += " (";
                    if (hasAlbum) {
                        trackText += album;
                        if (hasArtist) {
                            trackText += ", " + artist;
                        }
                        if (hasYear) {
                            trackText += ", " + year;
                        }
                    } else {
                        if (hasArtist) {
                            trackText += artist;
                            if (hasYear) {
                                trackText += ", " + year;
                            }
                        } else if (hasYear) {
                            trackText += year;
                        }
                    }
                    trackText += ")";
                }

                if (item.shouldShareUri()) {
                    if (trackText.length() > 0) {
                        trackText += " ";
                    }
                    trackText += item.getUri();
                }
            } else {
                String filename = item.getUri();
                if (filename != null && filename.length() > 0) {
                    trackText = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, trackText);
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the index
     * is valid and that the item is not a live stream. For the ringtone type it also checks that
     * the device has telephony. The first failure shows a toast and starts nothing. When all
     * checks pass, SetRingtoneService is started with the item, the playlist folder and the
     * ringtone type.
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if ("mounted".equals(state)) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                }

                if (item != null) {
                    // Live streams are refused; the toast names the type through
                    // getRingtoneTypeName.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        boolean hasTelephony = hasTelephony();
                        // Notification and alarm sounds are allowed without telephony; only the
                        // ringtone type needs it.
                        if (!hasTelephony && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                            intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the current playlist. The first call creates a PlaylistAdapter and later calls hand
     * the existing adapter the new playlist. It then restores the scroll position saved by
     * saveListPosition and, on a first launch with a bound service, may start playback. A null
     * listView skips everything.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            ListAdapter adapter = this.getListAdapter();
            if (adapter == null) {
                adapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio61987);
                this.setListAdapter(adapter);
            } else {
                // The cast relies on the list adapter being the PlaylistAdapter created above.
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }

            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // listIndex is the first visible row and listTop its pixel offset from the top of
                // the list; both read 0 when nothing was saved.
                int position = prefs.getInt("listIndex", 0);
                int y = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(position, y);
            }

            if (this.firstLaunch && this.playlist != null && this.audioService != null) {
                Playlist audioPlaylist = this.audioService.getPlaylist();
                boolean isCompatible = this.playlist.isSamePlaylist(audioPlaylist);

                // Auto-plays the first track when the service is stopped, or when it is paused
                // and holds a different playlist.
                if ((this.audioService.isStopped()) || (this.audioService.isPaused() && !isCompatible)) {
                    this.playTrack(0);
                }

                // Cleared only once a service was available, so an updateList before binding
                // leaves the auto-play chance for a later call.
                this.firstLaunch = false;
            }
        }
    }

    /**
     * Ends the running lookup, then posts SetTrackInfoRunnable so the results are applied on the
     * handler's thread even when a background task calls this.
     */
    void showMetadata(AudioItem item, StreamMetadata metadata) {
        metadataTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new SetTrackInfoRunnable(
                    this, item, metadata));
        }
    }

    /**
     * Fills the track info fields from a lookup result. Real metadata puts the song title under
     * the item title after a blank line: Radio One and Tune become Radio One, two line separators,
     * Tune. It also builds a five-line stream block with status, current and unique listeners,
     * peak listeners, max listeners and bitrate. Null or the empty value keeps only the item title
     * and clears the stream block. Artist, album and year are always cleared, and the description
     * comes from the item.
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // The comparison is by identity with the value StreamMetadata.empty returns.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                this.trackInfoTitle = item.getTitle();
            }
            // A non-zero stream status counts as online.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the track info fields before a result refills them.
     */
    void resetTrackInfo() {
        this.trackInfoTitle = "";
        this.trackInfoAlbum = "";
        this.trackInfoArtist = "";
        this.trackInfoYear = "";
        this.trackInfoShoutcast = "";
        this.trackInfoDescription = "";
    }

    /**
     * The lookup is over: no task and no item count as pending any more.
     */
    void stopInfoLoading() {
        this.metadataTask = null;
        this.pendingItem = null;
    }

    /**
     * New track info starts at the top of the dialog; onPrepareDialog fills the views.
     */
    void refreshTrackInfoViews() {
        this.trackInfoScrollY = 0;
    }

    /**
     * The cache service went away.
     */
    void clearCacheState() {
        this.audioCacheService = null;
    }

    /**
     * The flag the connections hand to the service as its auto-resume setting.
     */
    static boolean isAutoResume() {
        return sFirstRun;
    }

    static HomeAsUpHelper getButtonGrid() {
        return buttonGrid;
    }

    /**
     * Applies the order to the activity's playlist and to the service's playlist, which may be the
     * same object, then stores its name under PLAYLIST_MODE. A null or empty message skips the
     * toast, as the menu choices do.
     */
    private void setShuffleMode(PlaybackOrder playbackOrder, String message) {
        // update the playlist(s)
        if (this.playlist != null) {
            this.playlist.setPlaybackOrder(playbackOrder);
        }

        Playlist audioPlaylist = (this.audioService != null ? this.audioService.getPlaylist() : null);
        if (audioPlaylist != null) {
            audioPlaylist.setPlaybackOrder(playbackOrder);
        }

        // and persist it
        SharedPreferences sp = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", playbackOrder.name());
                // commit writes synchronously, so the choice is stored before the toast shows.
                ed.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * One preferences file holds the shuffle and repeat choices; the list position goes to the
     * activity's own preferences instead.
     */
    private final static String SHARED_PREFS_NAME = "com.mivorio.dev295341.app289377.AudioActivity";

    /**
     * Sets the repeat mode on the service and on the activity's playlist and stores its name under
     * REPEAT_MODE, which the repeat box click reads back to choose the next mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }

        // and persist it
        SharedPreferences sp = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", repeatMode.name());
                ed.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * When both buttons exist, exactly one is visible: pause when the caller reports playing and
     * the service plays this playlist, play otherwise. Playback of another playlist therefore
     * still shows play. Missing buttons are looked up here and skipped if absent.
     */
    void updatePlayButtons(boolean isPlaying) {
        boolean ready = false;
        if (isPlaying) {
            ready = this.isPlayingThisPlaylist();
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (ready) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (ready) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the local path
     * the service maps it to.
     */
    boolean isCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * False for a null URL or for one equal to lastBadHtml; the track info lookup then shows empty
     * stream metadata instead of fetching.
     */
    boolean isNewHtml(String htmlUrl) {
        boolean result = false;
        if (htmlUrl != null && !htmlUrl.equals(this.lastBadHtml)) {
             result = true;
        }
        return result;
    }

    /**
     * Makes trackIndex current and asks the service to play it. The item comes from the list
     * adapter, so the adapter must already be set. A null item or an unbound service leaves only
     * the index change. The service gets this playlist and has auto-resume switched off before the
     * play intent carries TRACK_INDEX.
     */
    void playTrack(int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }

        AudioItem item = (AudioItem) this.getListAdapter().getItem(trackIndex);
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refreshPlaylist();
            this.audioService.setAutoResume(false);

            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, Radio61987.this, audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", trackIndex);
            Radio61987.this.startService(serviceIntent);
            // Dropping the cached title view makes the next updateNowPlaying write the new title,
            // since it sets the title only while this reference is null.
            this.trackTitleView = null;
            // Without a binding the same intent is used to bind; otherwise the now-playing display
            // is refreshed at once.
            if (!this.serviceBound) {
                this.serviceBinding = true;
                Radio61987.this.bindService(serviceIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.updateNowPlaying();
            }
        }
    }

    /**
     * Hands newPlaylist to the service. When the service is playing another playlist that
     * isSamePlaylist matches newPlaylist, the service's current track and player state are carried
     * over first. An unrelated service playlist returns early and is left in place.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.validateState();
                // When the service already holds this very playlist object, the index search is
                // skipped and only the state is copied.
                if (!servicePlaylist.isSameInstance(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // find the service's current track in the new playlist
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if it points at the service's current
                    // item. Otherwise that item is looked up in the new playlist by equality, then
                    // by URI. If the current item sits at index 5 of the new playlist, index
                    // becomes 5 even when the old index was 3.
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem current = this.audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            // With no current item, -1 fails isValidIndex and the new playlist
                            // keeps its own index.
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whether or not the index search ran.
                newPlaylist.setPlaybackState(this.audioService.getState());
            }
            // Also reached when the service had no playlist; it then simply receives the new one.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refreshPlaylist();
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other value throws
     * IllegalArgumentException, so callers pass only the three types handled here.
     */
    private String getRingtoneTypeName(int type) {
        String result = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                result = this.getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                result = this.getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                result = this.getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

    /**
     * Looks up the time view on first use; without that view in the layout the call does nothing.
     */
    void setTimeText(String text)     {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) Radio61987.this.findViewById(R.id.time_current);

        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * statusText is updated before the view lookup, so the title survives in saved state even when
     * the view is missing.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            this.trackTitleView = (TextView) Radio61987.this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist. A playlist stub with path, order, repeat
     * OFF and owner class becomes the manager's current playlist. The EXPAND intent then carries
     * the resource array ids for files, titles, descriptions and track types, the file name, and a
     * request to save afterwards, and refresh progress is shown. If the stub cannot be built, a
     * toast appears and the list is redrawn from the existing playlist.
     */
    final void expandPlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev295341.app289377.Radio61987.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio61987_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist expandedPlaylist = expander.setPath("Radio61987/radio_playlist_289377_295341_61987")
                .setSource(PlaylistSource.AUTOMATIC).setPlaybackOrder(
                this.getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().
                getName()).build();

        if (expandedPlaylist != null) {
            // Set before startService, so the stub is in place by the time the intent is sent.
            Radio61987_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            serviceIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", R.array.Radio61987_track_files);
            serviceIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio61987_track_titles);
            serviceIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio61987_track_descriptions);
            serviceIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio61987_track_types);
            serviceIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61987_playlist.json");
            serviceIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            Radio61987.this.startService(serviceIntent);

            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            ListView listView = this.getListView();
            this.updateList(listView);
        }
    }

    /**
     * Takes the playback order from the activity's playlist first, then from the service, and
     * falls back to SEQUENTIAL when neither exists.
     */
    final PlaybackOrder getShuffleMode() {
        PlaybackOrder playbackOrder = null;
        if (playbackOrder == null) {
            if (this.playlist != null) {
                playbackOrder = playlist.getPlaybackOrder();
            } else if (this.audioService != null) {
                playbackOrder = audioService.getPlaybackOrder();
            } else {
                playbackOrder = PlaybackOrder.SEQUENTIAL;
            }
        }
        return playbackOrder;
    }

    /**
     * Stores the first visible row, its top offset in pixels and, with a playlist, its playback
     * state name and current index in the activity's preferences. An empty list has no child view,
     * giving offset 0. updateList reads the two list values back.
     */
    private void saveListPosition() {
        int i = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only with a bound service whose playlist isSamePlaylist matches the activity's
     * playlist.
     */
    final boolean isPlayingThisPlaylist() {
        boolean result = this.audioService != null
                && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());

        return result;
    }

    /**
     * Does nothing until the time view has been looked up; otherwise it stops the blinking and
     * leaves the time visible.
     */
    void stopListRefresher() {
        if (this.listRefresher != null && this.timeCurrentView != null) {
            this.listRefresher.stopBlinking();
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE counts as
     * absent.
     */
    private boolean hasTelephony() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. With a current service track, the text is the
     * service's now-playing text in the listening_to format, unless that text is empty or
     * no_track, followed by the item URI when it may be shared. Without one, the playlist's
     * current item goes through buildTrackText. If the text is still empty, the app name fills the
     * listening_to format.
     */
    private Intent buildShareIntent() {
        String trackText = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String nowPlayingText = this.audioService.getNowPlayingText();
            if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(this.getString(R.string.no_track))) {
                trackText = this.getString(R.string.listening_to, nowPlayingText);
            }

            AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (trackText.length() > 0) {
                    trackText += " ";
                }

                trackText += item.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            trackText = buildTrackText(this.playlist.getCurrentItem());
        }

        if (trackText.length() == 0) {
            trackText = getString(R.string.listening_to, ActivityHelper.getAppName(this, themeIndex));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, trackText);
        return intent;
    }

    /**
     * Shows the indeterminate progress view on the refresh item, or records the request in
     * refreshPending until onCreateOptionsMenu provides the item.
     */
    private void showRefreshProgress() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshPending = false;
        } else {
            this.refreshPending = true;
        }
    }

    /**
     * Sets the seek bar, looked up if needed, to 0 and the time text to 0:00.
     */
    void resetProgress() {
        if (this.progressBar == null) {
            this.progressBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        if (this.progressBar != null) {
            this.progressBar.setProgress(0);
        }
        this.setTimeText("0:00");
    }

    /**
     * Removes the progress view and drops any pending request.
     */
    final void hideRefreshProgress() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }
        this.refreshPending = false;
    }

    /**
     * Refreshes title, time and buttons from the service, but only when it plays this playlist.
     * The title is set only while the cached title view is null, which holds after playTrack or
     * onStop; otherwise broadcasts keep it current. A position of -1 shows 0:00, and during
     * playback timeUpdater is posted to run one second later.
     */
    final void updateNowPlaying() {
        if (this.audioService != null && this.isPlayingThisPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }

                int position = this.audioService.getPosition();
                if (position != -1) {

                    this.setTimeText(TimeFormatter.format(position));
                } else {
                    this.setTimeText("0:00");
                }

                if (this.audioService.isPlaying() && this.timeCurrentView != null) {
                    this.timeCurrentView.postDelayed(timeUpdater, 1000);
                }
            } else {
                this.setTimeText("0:00");
            }

            this.updatePlayButtons(this.audioService.isPlaying());

        }

    }

    /**
     * The playlist goes into the manager's static slot before startService, so the slot holds it
     * when the SAVE intent for Radio61987_playlist.json goes out.
     */
    final void savePlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev295341.app289377.Radio61987.PlaylistManager.action.SAVE", null, this, Radio61987_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61987_playlist.json");
        Radio61987_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(serviceIntent);
    }

    void startListRefresher() {
        if (this.listRefresher != null) {
            this.listRefresher.startBlinking();
        }
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before super, which by default finishes the activity.
        LifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Routes clicks from the control views. Play, pause and stop send the service the matching
     * action and need a bound service. Play first hands over this playlist and asks for the
     * current index, or 0 without a playlist. Previous and next go to the service only when it
     * plays this playlist; otherwise they move the playlist's own index and redraw the list. The
     * shuffle box toggles between SEQUENTIAL and SHUFFLE.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            Intent serviceIntent;
            int componentId = v.getId();
            if (componentId == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refreshPlaylist();
                    serviceIntent = new Intent(audioService.getPlayAction(), null, Radio61987.this, audioService.getClass());
                    int trackIndex = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
                    serviceIntent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", trackIndex);
                    serviceIntent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
                    Radio61987.this.startService(serviceIntent);

                    Analytics.trackEvent("Radio", "Play", "Radio61987");
                }
            } else if (componentId == R.id.pause) {
                if (this.audioService != null) {
                    serviceIntent = new Intent(audioService.getPauseAction(), null, Radio61987.this, audioService.getClass());
                    Radio61987.this.startService(serviceIntent);
                }
            } else if (componentId == R.id.stop) {
                if (this.audioService != null) {
                    serviceIntent = new Intent(audioService.getStopAction(), null, Radio61987.this, audioService.getClass());
                    Radio61987.this.startService(serviceIntent);
                }
            } else if (componentId == R.id.prev) {
                if (this.isPlayingThisPlaylist()) {
                    serviceIntent = new Intent(audioService.getPreviousAction(), null, Radio61987.this, audioService.getClass());
                    Radio61987.this.startService(serviceIntent);
                } else {
                    if (this.playlist != null) {
                        this.playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                }
            } else if (componentId == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    serviceIntent = new Intent(audioService.getNextAction(), null, Radio61987.this, audioService.getClass());
                    Radio61987.this.startService(serviceIntent);
                } else {
                    if (this.playlist != null) {
                        this.playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (componentId == R.id.indicator_shuffle_box) {
                if (this.getShuffleMode() == PlaybackOrder.SEQUENTIAL) {
                    this.setShuffleMode(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (componentId == R.id.indicator_repeat_box) {
                // The current repeat mode is read back from preferences, with OFF as default, and
                // each click moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back
                // to OFF. A stored name that is not a RepeatMode constant makes valueOf throw.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (mode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * The menu item id carries the list position, which becomes a playlist index once listOffset
     * is added, and the group id picks the action. A known group returns true even when its own
     * checks stop it. An unknown group, or id -1, goes to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;

        int index = item.getItemId();
        if (index != -1) {
            index += this.listOffset;
            switch (item.getGroupId()) {
                // Groups 1 to 3 set a ringtone, a notification sound or an alarm sound, each only
                // while its feature switch is on.
                case 1:
                    if (this.ringtoneEnabled) {
                        this.setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (this.notificationEnabled) {
                        this.setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (this.alarmEnabled) {
                        this.setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                // Share builds the text from the chosen item, not from the playing track, with the
                // app name as fallback.
                case 4:
                    Intent intent = null;
                    if (shareEnabled) {
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(index);

                            if (audioItem != null) {
                                String trackText = buildTrackText(audioItem);
                                if (trackText.length() == 0) {
                                    trackText = getString(R.string.listening_to, ActivityHelper.getAppName(this, themeIndex));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, trackText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }

                    if (intent != null) {
                        this.startActivity(intent);
                    }
                    break;

                case 6:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // pendingItem must be set before showDialog, because preparing the
                            // progress dialog starts the lookup for it.
                            pendingItem = audioItem;
                            this.showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                // Downloads the item into the cache and plays it afterwards. With no bound cache
                // service, the same request goes out as a DOWNLOAD intent whose AUTOPLAY extra
                // matches the third download argument. Live streams and items that are not
                // downloadable are ignored.
                case 11:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent svcIntent = new Intent(
                                            "com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    svcIntent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
                                    svcIntent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
                                    startService(svcIntent);
                                }
                                Analytics.trackEvent("Radio", "Play", "Radio61987");
                            }
                        }
                    }
                    break;

                // Same as the previous case but without autoplay.
                case 12:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent svcIntent = new Intent(
                                            "com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    svcIntent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
                                    svcIntent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
                                    startService(svcIntent);
                                }
                            }
                        }
                    }
                    break;

                // Cancelling needs a bound cache service; without one nothing happens.
                case 13:
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                // Both this group and the next start playback of the chosen track.
                case 14:
                    this.playTrack(index);
                    Analytics.trackEvent("Radio", "Play", "Radio61987");
                    break;

                case 15:
                    this.playTrack(index);
                    Analytics.trackEvent("Radio", "Play", "Radio61987");
                    break;

                // Pause acts only when the chosen row is the current track of the playlist the
                // service plays; auto-resume is switched off first.
                case 16:
                    if (this.audioService != null
                            && this.playlist != null) {
                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);

                        if (isCurrent) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoResume(false);
                            this.startService(new Intent(audioService.getPauseAction(), null, Radio61987.this, audioService.getClass()));
                        }
                    }
                    break;

                // Stop follows the same rule as pause.
                case 17:
                    if (this.audioService != null
                            && this.playlist != null) {
                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);

                        if (isCurrent) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoResume(false);
                            this.startService(new Intent(audioService.getStopAction(), null, Radio61987.this, audioService.getClass()));
                        }
                    }
                    break;

                // On the current track, the player is released before the cached position is reset
                // to 0. For other tracks only the position is reset, and only when the cache
                // service is bound.
                case 18:
                    if (this.audioService != null
                            && this.playlist != null) {
                        boolean stopped = false;
                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                        if (isCurrent) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoResume(false);
                            this.audioService.releasePlayer();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setPosition(this.playlist.getUriAt(index), 0);
                            }
                            stopped = true;
                        } else {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setPosition(this.playlist.getUriAt(index), 0);
                                stopped = true;
                            }
                        }

                        if (stopped) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Deletes the cached file directly or, with no bound cache service, through a
                // DELETE intent.
                case 19:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent svcIntent = new Intent(
                                        "com.mivorio.dev295341.app289377.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                svcIntent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
                                startService(svcIntent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Sets up the screen, restores saved state, and obtains the playlist. The playlist comes
     * through the playlist manager when the track resources are expandable and is built here from
     * resources otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls stub is inflated with radio_controls; a failed inflation hides it.
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            int layoutRes = R.layout.radio_controls;
            stub.setLayoutResource(layoutRes);
            stub.setInflatedId(-1);
            View v = stub.inflate();
            if (v == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView tv = (TextView) v.findViewById(R.id.track_title);
                if (tv != null) {
                    // A color string the parser rejects leaves the default text color.
                    try {
                        tv.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                    }
                }
            }
        }

        // Here only play, pause and stop get this activity as their click listener.
        if (this.playButton == null) {
            this.playButton = (ImageButton) Radio61987.this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) Radio61987.this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        if (this.stopButton == null) {
            this.stopButton = (ImageButton) Radio61987.this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        Analytics.init(this);

        // Read only once, since -1 marks it as unset.
        if (this.themeIndex == -1) {
            this.themeIndex = ActivityHelper.getThemeId(this);
        }
        
        ActionBar bar = this.getSupportActionBar();
        if (bar != null) {
            ActivityHelper.setupHomeButton(bar, false, buttonGrid.shouldUseHomeAsUp(this, "button_grid"));
            ActivityHelper.applyTheme(this, bar, this.themeIndex);
        }

        ListView listView = this.getListView();
        // Long presses on rows open the menu built by onCreateContextMenu.
        this.registerForContextMenu(listView);

        this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.radio61987_background_image);
        }

        View backgroundFrostingView = this.findViewById(R.id.background_frosting);
        if (backgroundFrostingView != null) {
            backgroundFrostingView.setBackgroundColor(0x7F333333);
        }

        boolean retrievingInfo = false;
        // A saved bundle restores the track info fields, the pending lookup item, the title and
        // the refresh flags. An open info dialog or a pending lookup marks info as being
        // retrieved.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            retrievingInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String debugMsg = "got mLastBad7Html: " + this.lastBadHtml;

            this.pendingItem = (AudioItem) savedInstanceState.
                    getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                retrievingInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            this.refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a creation without saved state may auto-play, through updateList.
        this.firstLaunch = savedInstanceState == null;

        // When the manager is idle, an expandable playlist is requested from it, and a fixed
        // playlist is built here from the four resource arrays and shown at once. While the
        // manager is busy, a fresh creation recomputes whether refresh is offered, and a running
        // expansion shows progress.
        if (!Radio61987_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio61987_track_types, R.array.Radio61987_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // a saved playlist may be one day old, unless track info is being shown
                long maxAge = !this.showingTrackInfo && !retrievingInfo ? 86400000L : 0L;
                // The playlist manager receiver that onStart registers handles the replies;
                // PLAYLIST_NOT_LOADED makes it call expandPlaylist.
                Intent serviceIntent = new Intent(
                        "com.mivorio.dev295341.app289377.Radio61987.PlaylistManager.action.LOAD", null, this, Radio61987_PlaylistManager.class);
                serviceIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61987_playlist.json");
                serviceIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(serviceIntent);
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                this.playlist = expander.setPath("Radio61987/radio_playlist_289377_295341_61987").setTrackResources(this,
                        R.array.Radio61987_track_files, R.array.Radio61987_track_titles,
                        R.array.Radio61987_track_descriptions, R.array.Radio61987_track_types).setSource(
                                PlaylistSource.AUTOMATIC).setPlaybackOrder(
                                        this.getShuffleMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(
                                                this.getClass().getName()).build();
                this.updateList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio61987_track_types, R.array.Radio61987_track_files);
                needRefreshAction = this.playlistExpandable;
            }

            if (Radio61987_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout mainLayout = (LinearLayout) this.findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, mainLayout);

        ScreenHelper.setup(this);

        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the row menu. Each entry's item id is the list position, and its group id names the
     * action onContextItemSelected performs. Without a playlist, or for a position outside it, the
     * menu gets no entries at all. Track info is offered only for an existing item and the
     * ringtone only with telephony; the other entries appear only when their feature switch is on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        AudioItem item = null;
        int index = info.position + this.listOffset;
        if (this.playlist != null) {
            if (this.playlist.isValidIndex(index)) {
                item = this.playlist.getItem(index);
            } else {
                return;
            }
        } else {
            return;
        }

        if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (this.ringtoneEnabled && this.hasTelephony()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
        }

        if (this.notificationEnabled) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
        }

        if (this.alarmEnabled) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
        }

        if (this.shareEnabled) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }

    }

    /**
     * Managed dialogs are created once per id and reused, while onPrepareDialog runs each time one
     * is shown, so creation builds only the structure and the listeners.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_COMMON:
                dialog = DialogHelper.createDialog(this);
                break;

            // The inflated view is kept in trackInfoView, so later preparations fill the same
            // views.
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(Radio61987.this);
                this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(this.trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new TrackInfoOkListener2(
                        Radio61987.this));
                builder.setOnCancelListener(new TrackInfoCancelListener2(
                        Radio61987.this));
                dialog = builder.create();
                break;

            // An indeterminate spinner; cancelling it goes to ProgressCancelListener2.
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener2(
                        this));
                dialog = progressDialog;
                break;

            default:
                dialog = super.onCreateDialog(id);
         }

        return dialog;
    }

    /**
     * Keeps the share item only when shareAvailable, with a ShareActionProvider fed by
     * buildShareIntent. It keeps the refresh item only when needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        com.actionbarsherlock.view.MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (this.shareAvailable) {
            com.actionbarsherlock.view.MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) share.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActivityHelper.addCommonMenuItems(inflater, menu);

        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            // A progress request made before the menu existed is shown now.
            if (this.refreshPending) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running lookup, forgets the pending item and the service, and frees the background
     * image drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        AudioService audioService = this.audioService;

        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }

        this.pendingItem = null;

        this.audioService = null;

        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A negative playlist index is ignored; any other row starts playing.
        int audioIndex = position + this.listOffset;

        if (audioIndex >= 0) {
            this.playTrack(audioIndex);
            Analytics.trackEvent("Radio", "Play", "Radio61987");
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Cases that set handled end here. Any other item, the shuffle choices included, goes on to
     * ActivityHelper.handleCommonMenuItem and then to super when that declines it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        Intent serviceIntent;

        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    serviceIntent = new Intent(this.audioService.getStopAction(), null, Radio61987.this,
                            this.audioService.getClass());
                    Radio61987.this.startService(serviceIntent);
                }
                handled = true;
                break;

            // The list position is saved first, so updateList can restore it after the expansion.
            case R.id.refresh:
                this.saveListPosition();
                this.expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio61987");
                Analytics.logEvent("Radio", "Refresh", null);
                handled = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                this.setShuffleMode(PlaybackOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                this.setShuffleMode(PlaybackOrder.SEQUENTIAL, null);
                break;

            // Repeat choices apply only when a playlist exists; otherwise they go on to the common
            // handler.
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService service = this.audioService;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        if (!handled) {
            if (!ActivityHelper.handleCommonMenuItem(this, item)) {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        super.onPause();

        // The list position is saved on every pause, so updateList can find it later.
        this.saveListPosition();
        this.retainingConfig = false;
    }

    /**
     * Fills the info dialog each time it is shown; for the progress dialog, it starts the lookup.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Do dialog initializations
        switch (id) {
            // Fills the dialog only while showingTrackInfo is set and its view exists. The title
            // falls back to track_has_no_title. Artist, album, year, stream and description each
            // show heading, line and text together when their string is non-empty and hide all
            // three otherwise.
            case DIALOG_TRACK_INFO:
                if (this.showingTrackInfo && this.trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.
                            findViewById(R.id.title_text);
                    if (textView != null) {
                        if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                            textView.setText(this.trackInfoTitle);
                        } else {
                            textView.setText(this.getString(R.string.track_has_no_title));
                        }
                    }

                    // Artist
                    View heading = this.trackInfoView.
                            findViewById(R.id.artist_heading);
                    View line = this.trackInfoView.
                            findViewById(R.id.artist_line);
                    textView = (TextView) this.trackInfoView.
                            findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(this.trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Album
                    heading = this.trackInfoView.
                            findViewById(R.id.album_heading);
                    line = this.trackInfoView.
                            findViewById(R.id.album_line);
                    textView = (TextView) this.trackInfoView.
                            findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(this.trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Year
                    heading = this.trackInfoView.
                            findViewById(R.id.year_heading);
                    line = this.trackInfoView.
                            findViewById(R.id.year_line);
                    textView = (TextView) this.trackInfoView.
                            findViewById(R.id.year_text);
                    if (trackInfoYear != null && this.trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(this.trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Shoutcast
                    heading = this.trackInfoView.
                            findViewById(R.id.shoutcast_heading);
                    line = this.trackInfoView.
                            findViewById(R.id.shoutcast_line);
                    textView = (TextView) this.trackInfoView.
                            findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(this.trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Description
                    heading = this.trackInfoView.
                            findViewById(R.id.description_heading);
                    line = this.trackInfoView.
                            findViewById(R.id.description_line);
                    textView = (TextView) this.trackInfoView.
                            findViewById(R.id.description_text);
                    if (trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }

                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }

                        if (textView != null) {
                            textView.setText(this.trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            ScrollView scrollView = (ScrollView) trackInfoView.
                                    findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted, so it runs after this preparation returns and the
                                // description text is in place.
                                scrollView.post(new Radio61987ScrollToEndRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }

                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }

                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            // Starts the lookup for pendingItem. Live streams fetch stream metadata. Assets are
            // opened by file descriptor. Other items go through RemoteInfoTask. Every path ends in
            // a posted UI update.
            case DIALOG_GETTING_TRACK_INFO: {
                if (this.pendingItem != null) {
                    AudioItem item = this.pendingItem;
                    if (item.getTrackType().isLiveStream()) {
                        // A URL equal to lastBadHtml is not fetched again; the dialog gets empty
                        // metadata instead.
                        if (!this.isNewHtml(item.getUri())) {
                            this.showMetadata(item, StreamMetadata.empty());
                        } else {
                            this.pendingItem = item;
                            MetadataCallback2 metadataCallback = new MetadataCallback2(
                                    this, item);
                            MetadataTask metadataTask = new MetadataTask(metadataCallback);
                            this.metadataTask = metadataTask;
                            metadataTask.execute(item.getUri());
                        }
                    } else {
                        this.pendingItem = item;
                        Radio61987TrackInfoCallback metadataCallback = 
                                new Radio61987TrackInfoCallback(this, item);
                        // Asset files are opened from the playlist folder when one is set, so
                        // folder music and file a.mp3 open music/a.mp3.
                        if (item.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(metadataCallback);
                            this.metadataTask = assetInfoTask;
                            try {
                                String filename = item.getUri();
                                String folder = this.playlist != null ? this.playlist.getFolder() : null;
                                if (folder != null && !"".equals(folder)) {
                                    filename = folder + "/" + filename;
                                }
                                assetInfoTask.execute(this.getAssets().openFd(filename));
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                                this.metadataTask = null;
                                this.pendingItem = null;
                                if (this.handler != null) {
                                    this.handler.post(new TrackInfoErrorRunnable2(
                                            this, item));
                                }
                            }
                        } else {
                            RemoteInfoTask 
                                    metadataLoader = new RemoteInfoTask(
                                    metadataCallback);
                            this.metadataTask = metadataLoader;
                            metadataLoader.execute(item.getUri());
                        }
                    }
                } else {
                    // Without a pending item, an error runnable is posted and the failure is
                    // logged.
                    if (this.handler != null) {
                        this.handler.post(new Radio61987NullItemRunnable(
                                this));
                    }

                    Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
                }
                break;
            }

            case DIALOG_COMMON:
                DialogHelper.prepareDialog(dialog);
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);

        return result;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The helper's restart step runs only for expandable playlists.
        if (this.playlistExpandable) {
            LifecycleHelper.onRestart();
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which applies it to the list view.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the handover; onPause clears the flag.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each saved key matches the one onCreate reads back; pendingItem is written only when a
        // lookup is pending.
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);

        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

        // The scroll offset is taken from the open dialog; otherwise no value is written and
        // onCreate restores 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View view = this.trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service unless it is already bound or binding, registers the three receivers
     * if they are not registered yet, and refreshes the now-playing display. onStop unregisters
     * and nulls each receiver, so a later onStart registers fresh ones.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);
        ActionBar bar = this.getSupportActionBar();
        ActivityHelper.applyActionBarTheme(bar, themeIndex);

        this.playerType = PodcastPreferences.getPlaybackMode(this);

        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null, Radio61987.this, AudioService.class);

            serviceIntent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
            Radio61987.this.bindService(serviceIntent,
                    this.audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.audioServiceReceiver = new Radio61987$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }

        }

        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.setRingtoneReceiver = new Radio61987$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, filter);
            }

        }

        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.Radio61987.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61987.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61987.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61987.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61987.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.playlistManagerReceiver = new Radio61987$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        // Binding is asynchronous, so while audioService is still null this call does nothing.
        this.updateNowPlaying();

        Analytics.startSession(this, "Radio");
    }

    /**
     * Saves an expandable playlist unless the manager is already saving, cancels the info task,
     * unbinds the service, and unregisters every receiver registered in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (this.playlistExpandable) {
            if (!Radio61987_PlaylistManager.isSaving(this)) {
                this.savePlaylist();
            }
        }

        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        if (this.serviceBound) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }

        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // Dropping the cached views makes the next use look them up again, and a null title view
        // lets updateNowPlaying rewrite the title.
        this.trackTitleView = null;
        this.progressBar = null;
        // Clears the refresh indicator and any pending request.
        this.hideRefreshProgress();

        LifecycleHelper.onStop(this);

        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
}
