/*
 * Shows a radio playlist in a list and drives the shared AudioService from it. onCreate either
 * asks the playlist manager service to load or expand the playlist, whose result arrives through
 * PlaylistManagerReceiver, or builds it from resource arrays at once; updateList then shows it.
 * Playback commands go out as start-service intents, the bound service is read for state, and
 * AudioServiceReceiver feeds its broadcasts back into buttons, time and title.
 * syncServicePlaylist, setOrder and setRepeatMode keep this activity's playlist and the service's
 * in step. onStart binds and registers receivers; onStop undoes both and drops cached views.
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
import android.content.res.AssetManager;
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
 * Package-private fields such as audioService, playlist, seekBar, timeCurrent, statusText and
 * controlsHelper are read and written directly by the receiver classes, so each may be null
 * whenever a broadcast or callback arrives.
 */
@SuppressWarnings("deprecation")
public class Radio156386 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids passed to showDialog; onCreateDialog builds each dialog once and onPrepareDialog
     * refills it every time it is shown.
     */
    private static final int CONFIRM_DELETE_DIALOG_ID = 0;
    /**
     * Nothing in this class reassigns it, so isAutoResume returns true.
     */
    private static boolean enabled = true;
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    private static final int TRACK_INFO_DIALOG_ID = 2;
    private static final int TRACK_INFO_PROGRESS_DIALOG_ID = 3;

    // Context menu groups
    private static final int GROUP_RINGTONE = 1;
    /**
     * A context item's id carries the list row it was opened on, and its group selects the action
     * in onContextItemSelected.
     */
    private static final int GROUP_NOTIFICATION_SOUND = 2;
    private static final int GROUP_ALARM_SOUND = 3;
    private static final int GROUP_SHARE_ITEM = 4;
    private static final int GROUP_TRACK_INFO = 6;
    private static final int GROUP_DOWNLOAD = 11;
    private static final int GROUP_DOWNLOAD_NO_PLAY = 12;
    private static final int GROUP_CANCEL_DOWNLOAD = 13;
    private static final int GROUP_PLAY_ITEM = 14;
    private static final int GROUP_PLAY_AGAIN = 15;
    private static final int GROUP_PAUSE_ITEM = 16;
    private static final int GROUP_STOP_ITEM = 17;
    private static final int GROUP_CACHE_ITEM = 18;
    private static final int GROUP_DELETE_CACHED = 19;

    /**
     * Non-null exactly while registered: onStart creates and registers it, onStop unregisters it
     * and sets it back to null, so a repeated onStart never registers it twice.
     */
    private Radio156386$AudioServiceReceiver audioServiceReceiver;
    private AsyncTask<?, ?, ?> loadTask;

    /**
     * -1 means not yet resolved; onCreate then reads it from ActivityHelper.getThemeId, and share
     * text falls back to the app name for this theme.
     */
    int theme = -1;
    private boolean configChanging;
    /**
     * Whether the playlist comes from the playlist manager service rather than straight from
     * resources; it also makes onStop save the playlist file and onRestart call LifecycleHelper,
     * and it is kept across recreation in the saved state.
     */
    private boolean playlistExpandable;
    /**
     * List scroll state from the saved bundle, applied once in onResume and then cleared so a
     * later resume does not jump back.
     */
    private Parcelable listState;
    /**
     * Set when showRefreshProgress runs before the options menu exists; onCreateOptionsMenu then
     * shows the spinner, and the flag is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu; it is set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    private ImageView backgroundImage;

    boolean pendingUpdate = false;
    /**
     * Shared with AudioServiceReceiver; onStop nulls it, and the Stopped state looks it up again.
     */
    SeekBar seekBar;
    TextView timeCurrent;
    /**
     * Added to list rows to get playlist indices; nothing in this class assigns it, so it stays 0
     * and rows equal indices.
     */
    private int listOffset;
    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM;

    /**
     * onStart only binds while neither serviceBound nor bindPending is set; onStop clears both
     * after unbinding.
     */
    boolean serviceBound = false;
    /**
     * The bound service, or null before the connection delivers it and after onDestroy; each use
     * in this class checks it first.
     */
    AudioService audioService;
    /**
     * The bound cache service or null; downloads and deletes then fall back to start-service
     * intents, a cancel does nothing and isTrackCached returns false.
     */
    AudioCacheService audioCacheService;
    private Radio156386$SetRingtoneReceiver ringtoneReceiver;

    /**
     * The activity's playlist; null until it is built or loaded, which for an expandable playlist
     * happens only after the manager's broadcast.
     */
    Playlist playlist;
    boolean ready;

    private boolean bindPending = false;

    /**
     * These flags are never reassigned in this class: of the feature entries only share reaches
     * the context menu, and onCreateOptionsMenu always removes the share action.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareAction = false;

    TrackInfoLoader trackInfoLoader;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the one on screen
     * instead of queuing behind it.
     */
    private Toast toast = null;

    /**
     * Drives the blinking of the time display; the receivers and startTimeBlinking call
     * startBlinking and stopBlinking on it.
     */
    ControlsHelper controlsHelper =
            new ControlsHelper(new ProgressCallback(this));
    /**
     * Created with the activity, so track info results and errors are posted to the thread that
     * built the activity.
     */
    private final Handler handler = new Handler();
    /**
     * Posted on timeCurrent one second after updateNowPlaying while the service plays.
     */
    Runnable progressUpdater = new ProgressUpdater(this);
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int rotation = -1;

    /**
     * The connection used for every bind and unbind of AudioService in this class.
     */
    private ServiceConnection audioConnection = new Radio156386AudioServiceConnection(this);

    private ServiceConnection cacheConnection = new Radio156386CacheServiceConnection(this);

    /**
     * Builds the share text for one item. Example: title "Song", artist "A", year "1999" gives
     * "Song (A, 1999)". If shouldShareUri is set, a space and the URL are appended. With an empty
     * title, only the URL is used. A null item gives an empty string. The result is always wrapped
     * in R.string.listening_to.
     */
    private String getListeningText(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            text = audioItem.getTitle();

            if (text != null && text.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Parentheses appear only when artist, album or year is present; for example title
                // "Song" with only album "B" gives "Song (B)", and with only year "1999" gives
                // "Song (1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }

                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }

                    text += ")";
                }

                if (audioItem.shouldShareUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }

                    text += audioItem.getUri();
                }
            } else {
                // With no title the URI stands alone whether or not shouldShareUri is set; with
                // neither, the argument to listening_to is empty.
                String url = audioItem.getUri();
                if (url != null && url.length() > 0) {
                    text = audioItem.getUri();
                } else {
                    text = "";
                }
            }
        }

        text = getString(R.string.listening_to, text);
        return text;
    }

    /**
     * Checks in turn that external storage is mounted, a playlist exists, the index is valid, the
     * track is not a live stream and, for ringtones only, that the device has telephony; each
     * failure shows a toast. Only then is SetRingtoneService started with the item, the playlist
     * folder and the type, and its reply goes to SetRingtoneReceiver. type must be one of the
     * three RingtoneManager types, or getTypeLabel throws while building a toast.
     */
    private void setRingtone(int trackIndex, final int type) {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                // The isValidIndex guard turns an out-of-range position into the "could not get
                // selected item" toast instead of a bad getItem call.
                AudioItem audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex): null;
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        String text = getString(R.string.unable_to_set_live_stream,
                                getTypeLabel(type));
                        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                    } else if (!isPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                       Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent =
                                new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER",
                                        playlist.getFolder());
                        intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                   Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String text = getString(R.string.unable_to_set_no_external_storage,
                    getTypeLabel(type));
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the current playlist: creates the PlaylistAdapter on the first call and afterwards
     * hands the new playlist to the same adapter, then restores the scroll position saved by
     * saveListState. A null list view makes it a no-op, and the caller must have set playlist
     * first.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                                                   R.layout.audio_list_row_radio156386));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore position
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            // listIndex and listTop are written by saveListState in onPause and before a refresh;
            // for example index 7 and top -20 put row 7 first with its top 20 pixels above the
            // list edge. Both default to 0, the top of the list.
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(index, top);
            }

            // On first load, start the first track if the service is stopped, or paused on another list.
            if (firstLoad && playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean sameList = playlist.isSamePlaylist(servicePlaylist);
                // && binds tighter than ||, so this reads stopped, or paused on a different list.
                // Playing anything, or being paused on this same list, leaves the service alone.
                if (audioService.isStopped() ||
                    audioService.isPaused() && !sameList) {
                    playTrack(0);
                }

                // Cleared only once both playlist and service were present, so when the service
                // binds after the list is shown, a later updateList call can still do the
                // first-load start.
                firstLoad = false;
            }
        }
    }

    /**
     * True while the track info dialog is shown; saved and restored so onPrepareDialog refills it
     * after recreation, and it makes onCreate request the playlist with a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the info dialog, read from its scroll view in onSaveInstanceState and reset
     * to 0 by refreshTrackInfoViews.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are filled by applyTrackInfo, cleared by resetTrackInfo, saved in the
     * bundle and turned into dialog sections by onPrepareDialog, where an empty string hides its
     * section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Inflated in onCreateDialog for the info dialog; onPrepareDialog and onSaveInstanceState look
     * up its child views.
     */
    private View trackInfoView;
    /**
     * Cached title view; playTrack and onStop set it to null so setTrackTitle finds it again, and
     * updateNowPlaying only copies the service's title while it is null.
     */
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle, kept even when no title view exists; the receivers
     * compare it with the no_track string, and it is saved and reapplied across recreation.
     */
    String statusText;

    // Track info states
    AudioItem trackInfoItem;
    /**
     * The running info load, cancelled in onDestroy and cleared when a result or error is posted.
     * trackInfoItem stays non-null while a load is pending, so onSaveInstanceState stores it and
     * onCreate can tell that a load was cut short.
     */
    InfoTask infoTask;
    /**
     * Compared by isNewUrl and saved across recreation; volatile, so a write from any thread is
     * seen by the next read.
     */
    volatile String lastBad7Html;


    /**
     * Clears the pending task and item first, so a save from this point on does not record a load
     * in progress, then passes the item and metadata to Radio156386TrackInfoRunnable on the
     * handler's thread.
     */
    void postTrackInfo(AudioItem audioItem, final StreamMetadata metadata) {
        infoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Radio156386TrackInfoRunnable(this, audioItem, metadata));
        }
    }

    /**
     * With metadata, a song title adds a blank line and the song below the item title, so "Jazz"
     * and "Tune" give Jazz, an empty line, then Tune; the stream block has five lines: online or
     * offline by a non-zero status, current and unique listeners, peak, maximum and bitrate. Null
     * metadata or the StreamMetadata.empty() instance, compared by reference, leaves only the item
     * title and no stream block. Artist, album and year are always emptied, so their sections stay
     * hidden.
     */
    void applyTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = audioItem.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = audioItem.getTitle();
            }

            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    // Clears the track info fields before a result fills them again
    void resetTrackInfo() {
        // After a reset onPrepareDialog hides every section and shows the track_has_no_title text.
        trackInfoTitle = "";
        trackInfoAlbum = "";
        trackInfoArtist = "";
        trackInfoYear = "";
        trackInfoShoutcast = "";
        trackInfoDescription = "";
    }

    // The load is over, so no task or item is pending any more
    void stopInfoLoading() {
        // Clearing trackInfoItem also keeps onSaveInstanceState from storing an interrupted load.
        infoTask = null;
        trackInfoItem = null;
    }

    // New track info starts at the top of the dialog. onPrepareDialog fills the views.
    void refreshTrackInfoViews() {
        trackInfoScrollY = 0;
    }

    // The service is paused on this playlist, so the time blinks
    void startTimeBlinking() {
        if (controlsHelper != null) {
            controlsHelper.startBlinking();
        }
    }

    // The cache service went away
    void clearCacheState() {
        audioCacheService = null;
    }

    // The flag the connections hand to the service as its auto-resume setting
    static boolean isAutoResume() {
        return enabled;
    }

    /**
     * The static helper shared by every instance; onCreate asks it whether the home button acts as
     * up.
     */
    static HomeAsUpHelper getHomeAsUpHelper() {
        return homeAsUpHelper;
    }

    /**
     * While the cache service is unbound this returns false even when the file exists on disk;
     * otherwise it checks that the path getLocalPath gives for the URL exists.
     */
    boolean isTrackCached(String url) {
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getLocalPath(url)).exists();
    }

    /**
     * Hands newPlaylist to the service while keeping the service's place in it. When the service
     * holds a different object than this activity's playlist field and isSamePlaylist rejects
     * newPlaylist, it returns with the service untouched. A matching list gets the service's
     * current index, found again by item and then by URI when that index no longer points at the
     * playing item. The service's playback state is copied before setPlaylist and refreshPlaylist.
     * With no service playlist the list is handed over as is; a null service or list is a no-op.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.validateState();
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();
                    // Example: the service's list says index 3 but the playing item is not at 3
                    // there; it is found at 5 in newPlaylist, so 5 is used. An item found nowhere
                    // gives -1.
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // -1, or an index past the end of newPlaylist, fails isValidIndex and leaves
                    // newPlaylist's own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Applies the order to this activity's playlist and to the service's, then stores its name
     * under PLAYLIST_MODE, which getPlaybackOrder reads first. commit writes synchronously before
     * the toast; a null or empty message shows no toast, as for the options menu items.
     */
    private void setOrder(PlaybackOrder mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaybackOrder(mode);
        }

        if (audioService != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                servicePlaylist.setPlaybackOrder(mode);
            }
        }

        SharedPreferences prefs =
                getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity",
                                     Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", mode.name());
                prefsEditor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Same steps as setOrder for repeat: service, playlist, then REPEAT_MODE in the shared
     * preferences, which the repeat button reads to pick the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs =
                getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity",
                                     Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                prefsEditor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * playing only counts when the service holds this playlist, so a list playing elsewhere still
     * shows play here. Whenever both buttons are found, exactly one of play and pause is visible.
     */
    void updatePlayButtons(boolean playing) {
        playing = playing && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False for a null URL and for the URL stored in lastBad7Html; onPrepareDialog then skips the
     * metadata request for that live stream and posts empty metadata at once.
     */
    boolean isNewUrl(String url) {
        return url != null && !url.equals(lastBad7Html);
    }

    /**
     * Sets the current index, hands the playlist to the service with auto-resume off and sends the
     * play action with TRACK_INDEX. index is a playlist index but is also passed to the adapter's
     * getItem, so the two must line up, as they do while listOffset is 0. Without a service only
     * the index changes.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                                           audioService.getClass());
                intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", index);
                startService(intent);

                // Dropped so the next setTrackTitle looks the view up again and updateNowPlaying
                // copies the service's title.
                trackTitleView = null;
                // When already bound the screen is refreshed at once; otherwise the bind goes
                // through audioConnection.
                if (!serviceBound) {
                    bindPending = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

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
     * Maps the three RingtoneManager types to their labels for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        String label;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return label;
    }

    /**
     * timeCurrent is found lazily, and the receivers only change its visibility once it has been
     * found; a layout without the time view makes this a no-op.
     */
    void setTimeText(String text) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

    /**
     * statusText is set before the view lookup, so the text is kept and saved even when the title
     * view is missing.
     */
    final void setTrackTitle(String text) {
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds a bare playlist with PlaylistExpander, which unlike the one in onCreate gets no track
     * resources, and puts it in the manager's static current slot, the same slot the receiver
     * reads the result from, before starting EXPAND. The resource ids and file name tell the
     * manager what to expand and where to save it; the reply is PLAYLIST_EXPANDED or ERROR. A null
     * build shows a toast and refreshes the list with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.action.EXPAND", null,
                                   getApplicationContext(), Radio156386_PlaylistManager.class);

        Playlist playlist = new PlaylistExpander(this)
                .setPath("Radio156386/radio_playlist_289377_295341_156386")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaybackOrder(getPlaybackOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();
        if (playlist != null) {
            Radio156386_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio156386_track_files);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio156386_track_titles);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio156386_track_descriptions);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio156386_track_types);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME",
                    "Radio156386_playlist.json");
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                           Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Order of precedence: the PLAYLIST_MODE preference, then this activity's playlist, then the
     * service, then SEQUENTIAL. A stored name that is not a PlaybackOrder constant counts as
     * missing; for example a stored "SHUFFLE" wins over a sequential playlist.
     */
    final PlaybackOrder getPlaybackOrder() {
        PlaybackOrder order = null;
        SharedPreferences prefs =
                getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity",
                                     Context.MODE_PRIVATE);
        if (prefs != null) {
            String name = prefs.getString("PLAYLIST_MODE", null);
            if (name != null) {
                try {
                    order = PlaybackOrder.valueOf(name);
                } catch (IllegalArgumentException e) {
                    order = null;
                }
            }
        }
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlaybackOrder();
            } else if (audioService != null) {
                order = audioService.getPlaybackOrder();
            } else {
                order = PlaybackOrder.SEQUENTIAL;
            }
        }

        return order;
    }

    /**
     * Records the first visible row and its top offset, plus the playlist's state name and current
     * index. Example: row 7 first and scrolled 20 pixels up gives listIndex 7 and listTop -20; an
     * empty list gives top 0. These go to getPreferences, a file private to this activity, not the
     * named preferences used for order and repeat.
     */
    private void saveListState() {
        int index = getListView().getFirstVisiblePosition();

        View child = getListView().getChildAt(0);
        int top = child == null ? 0 : child.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", index);
                prefsEditor.putInt("listTop", top);
                if (playlist != null) {
                    prefsEditor.putString("playerState", playlist.getPlaybackState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefsEditor.commit();
            }
        }
    }

    /**
     * True whenever the service holds a playlist that isSamePlaylist accepts, whether it is
     * playing, paused or stopped.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as a phone; otherwise any phone type but PHONE_TYPE_NONE
     * does, so devices without telephony return false.
     */
    private boolean isPhoneDevice() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        return telephonyManager == null ||
               telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Share text precedence: the service's now-playing text, skipped when empty or equal to
     * no_track, with the item URI appended when shouldShareUri allows; else the playlist's current
     * item through getListeningText; else listening_to with the app name. The service branch is
     * taken whenever it has a current track, even one from another playlist.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, title);
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShareUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }

                shareText += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            shareText = getListeningText(item);
        }

        if (shareText.length() == 0) {
            String theme = ActivityHelper.getAppName(this, this.theme);
            shareText = getString(R.string.listening_to, theme);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * Swaps the refresh item for an indeterminate progress view, or, before the menu exists, sets
     * startProgressWhenReady so onCreateOptionsMenu does it later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clears the pending flag too, so a menu built after this shows no spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        startProgressWhenReady = false;
    }

    /**
     * Refreshes title, time and buttons from the service, only when it holds this playlist. A
     * position of -1 shows 0:00. While playing, progressUpdater is posted one second later on
     * timeCurrent, so that view must already have been found.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrent != null) {
                    timeCurrent.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }

            boolean isPlaying = audioService.isPlaying();
            updatePlayButtons(isPlaying);
        }
    }

    /**
     * Puts the activity's playlist in the manager's static slot before the SAVE request, which
     * carries only the file name; the PLAYLIST_SAVED reply has no effect in the receiver.
     */
    final void savePlaylistFile() {
        Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.action.SAVE", null,
                                   this, Radio156386_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio156386_playlist.json");
        Radio156386_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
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
    /**
     * Play hands this playlist to the service and plays its current index, or 0 without a
     * playlist; pause and stop only send their action. Previous and next go to the service when it
     * holds this list; otherwise they move the local current index and redraw the rows, with no
     * playback.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                                                   audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX",
                                        playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                    Analytics.trackEvent("Radio", "Play", "Radio156386");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                                                    audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                                                    audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null,
                                                   this, audioService.getClass());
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
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null,
                                                   this, audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL switches to SEQUENTIAL, and SEQUENTIAL switches
                // to SHUFFLE.
                if (getPlaybackOrder() == PlaybackOrder.SEQUENTIAL) {
                    setOrder(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setOrder(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The next repeat mode follows the stored REPEAT_MODE, not the playlist: OFF,
                // ONE_TRACK, ALL_TRACKS, then OFF again. A missing or unknown stored name counts
                // as OFF, so the first press selects ONE_TRACK.
                RepeatMode mode = RepeatMode.OFF;
                SharedPreferences prefs =
                        getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity",
                                             Context.MODE_PRIVATE);
                if (prefs != null) {
                    String name = prefs.getString("REPEAT_MODE", null);
                    if (name != null) {
                        try {
                            mode = RepeatMode.valueOf(name);
                        } catch (IllegalArgumentException e) {
                            mode = RepeatMode.OFF;
                        }
                    }
                }
                switch (mode) {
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
                }
            }
        }
    }

    /**
     * The item id holds the list row from onCreateContextMenu, turned into a playlist index by
     * adding listOffset; -1 and unknown groups go to the superclass. Known groups report handled
     * even when a disabled flag or a null check stops the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;

            // Check group
            int groupId = item.getGroupId();
            switch (groupId) {
                case GROUP_RINGTONE:
                    if (ringtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case GROUP_NOTIFICATION_SOUND:
                    if (notificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case GROUP_ALARM_SOUND:
                    if (alarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case GROUP_SHARE_ITEM:
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(position);
                            if (item1 != null) {
                                String shareText = getListeningText(item1);
                                if (shareText.length() == 0) {
                                    String theme = ActivityHelper.getAppName(this,
                                                                               this.theme);
                                    shareText = getString(R.string.listening_to, theme);
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                // trackInfoItem must be set before showDialog, because onPrepareDialog for the
                // progress dialog reads it to start the load.
                case GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            trackInfoItem = audioItem;
                            showDialog(TRACK_INFO_PROGRESS_DIALOG_ID);
                        }
                    }
                    break;

                // Only downloadable items that are not live streams are fetched. With the cache
                // service bound it is called directly with true as the third argument; otherwise
                // the DOWNLOAD action starts the service with AUTOPLAY true. The no-play case
                // below passes false in both places.
                case GROUP_DOWNLOAD:
                {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.getUri(), false, true);
                                    } else {
                                        Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
                                        intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                    Analytics.trackEvent("Radio", "Play", "Radio156386");
                                }
                            }
                        }
                    }
                    break;
                }

                case GROUP_DOWNLOAD_NO_PLAY:
                {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.getUri(), false, false);
                                    } else {
                                        Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
                                        intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }

                case GROUP_CANCEL_DOWNLOAD:
                {
                    // Without a bound cache service a cancel does nothing; there is no intent
                    // fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }

                case GROUP_PLAY_ITEM:
                    playTrack(position);
                    Analytics.trackEvent("Radio", "Play", "Radio156386");
                    break;

                case GROUP_PLAY_AGAIN:
                    playTrack(position);
                    Analytics.trackEvent("Radio", "Play", "Radio156386");
                    break;

                // Pause and stop act only when this list is the service's and the row is its
                // current track; for any other row nothing is sent.
                case GROUP_PAUSE_ITEM:
                    if (audioService != null && playlist != null) {
                        boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isSame) {
                            if (playlist.isCurrentIndex(position)) {
                                audioService.refreshPlaylist();
                                audioService.setAutoResume(false);
                                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                                                                audioService.getClass());
                                startService(pauseIntent);
                            }
                        }
                    }
                    break;

                case GROUP_STOP_ITEM:
                    if (audioService != null && playlist != null) {
                        boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isSame) {
                            if (playlist.isCurrentIndex(position)) {
                                audioService.refreshPlaylist();
                                audioService.setAutoResume(false);
                                Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                                                               audioService.getClass());
                                startService(stopIntent);
                            }
                        }
                    }
                    break;

                case GROUP_CACHE_ITEM:
                    // When this list is the service's list and the position is its current track,
                    // the player is released before the cached position is reset to 0. Otherwise
                    // only the cached position is reset. The adapter is redrawn so the cache state
                    // shows.
                    if (audioService != null && playlist != null) {
                        boolean load = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        boolean changed = false;
                        if (load) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                String url = playlist.getUriAt(position);
                                audioCacheService.setPosition(url, 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            String url = playlist.getUriAt(position);
                            audioCacheService.setPosition(url, 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Deletion works bound or not: directly through the cache service, or through the
                // DELETE action with the item URI.
                case GROUP_DELETE_CACHED:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Sets up the layout and controls, restores dialog and title state from the bundle, then gets
     * the playlist: through the manager service when it is expandable, straight from the resource
     * arrays otherwise, or by waiting for a load the manager already runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the id that the inflated radio_controls layout gives its root instead of
            // replacing it.
            viewStub.setInflatedId(View.NO_ID);
            View viewStubInflatedView = viewStub.inflate();
            if (viewStubInflatedView == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) viewStubInflatedView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        String textColor = "#bebebe";
                        int color = ColorParser.parse(textColor);
                        trackTitleView.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                        // Keep the default color.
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

        if (theme == -1) {
            theme = ActivityHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupHomeButton(actionBar, false,
                                          homeAsUpHelper.shouldUseHomeAsUp(this, "button_grid"));
            ActivityHelper.applyTheme(this, actionBar, theme);
        }

        final ListView listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio156386_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            int color = 0x7F333333;
            frosting.setBackgroundColor(color);
        }

        boolean isLoading = false;
        // The bundle brings back the info dialog text and scroll, the pending info item, the
        // title, the refresh flags and whether the playlist is expandable.
        if (savedInstanceState != null) {
            boolean show = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = show;

            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastBad7Html;

            // A stored item means a track-info load was still running when the previous instance
            // went away.
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                isLoading = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null) {
                // setTrackTitle also refills the title view, which the controls stub has already
                // inflated.
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh start may auto-play through updateList; a recreated activity never does.
        firstLoad = savedInstanceState == null;
        // When the manager is not busy, an expandable playlist is requested with LOAD and arrives
        // later through the receiver, while a fixed one is built here and shown at once. When the
        // manager is already loading, nothing is requested; the screen waits for its broadcast and
        // shows the spinner if it is expanding.
        if (!Radio156386_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio156386_track_types,
                    R.array.Radio156386_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 * 60 * 60 * 1000 is 86,400,000 milliseconds, one day, sent as
                // MAX_AGE_MILLISECS; it becomes 0 while the info dialog shows or an info load was
                // pending.
                long maxAge = 24 * 60 * 60 * 1000;
                if (showingTrackInfo || isLoading) {
                    maxAge = 0;
                }
                Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.action.LOAD", null, this,
                                           Radio156386_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio156386_playlist.json");
                intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent);
            } else {
                playlist = new PlaylistExpander(this)
                        .setPath("Radio156386/radio_playlist_289377_295341_156386")
                        .setTrackResources(this, R.array.Radio156386_track_files,
                                       R.array.Radio156386_track_titles,
                                       R.array.Radio156386_track_descriptions,
                                       R.array.Radio156386_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaybackOrder(getPlaybackOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();

                updateList(listView);
            }
        } else {
            // After recreation the bundle has already restored both flags; only a fresh start
            // works them out from the resource arrays.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio156386_track_types, R.array.Radio156386_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio156386_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys on this screen change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.setup(this);

        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Items use the raw row as id, and onContextItemSelected adds listOffset. An index the
     * playlist rejects adds nothing; a null item gets the generic title and no track info entry,
     * while the enabled ringtone, notification, alarm and share entries are added either way.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                String title = audioItem.getTitle();
                menu.setHeaderTitle(title);
                menu.add(GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneDevice()) {
                menu.add(GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(GROUP_SHARE_ITEM, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The managed-dialog mechanism calls this once per id; later showDialog calls reuse the dialog
     * and only run onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case CONFIRM_DELETE_DIALOG_ID:
                dialog = DialogHelper.createDialog(this);
                break;

            case TRACK_INFO_DIALOG_ID:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept so onPrepareDialog and onSaveInstanceState can reach the info dialog's
                // views.
                trackInfoView =
                        inflater.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogOkListener(this));
                builder.setOnCancelListener(new DialogCancelListener(this));
                dialog = builder.create();
                break;

            case TRACK_INFO_PROGRESS_DIALOG_ID:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio156386ProgressCancelListener(this));
                dialog = progressDialog;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The share action is set up only when showShareAction is on, with its intent built when the
     * menu is created. The refresh item is kept only while needRefreshAction is set; its reference
     * lets showRefreshProgress swap in the spinner, and a request made before this point is
     * replayed here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActivityHelper.addCommonMenuItems(inflater, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info task with interruption, drops the pending item and the service
     * reference, and removes both drawables from the background image before releasing the view.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * listOffset turns the row into a playlist index; a negative index plays nothing but still
     * reaches the superclass.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Radio", "Play", "Radio156386");
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Shuffle items leave handled false, so after setting the order they still reach
     * handleCommonMenuItem and the superclass. Repeat items count as handled only with a playlist.
     * goto_current_track always shows the no_current_track toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                                                    audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first so updateList can restore it when the
                // expanded list comes back.
                saveListState();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio156386");
                Analytics.logEvent("Radio", "Refresh", null);
                handled = true;
                break;

            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setOrder(PlaybackOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setOrder(PlaybackOrder.SEQUENTIAL, null);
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
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                handled = true;
                break;
        }

        if (!handled) {
            handled = ActivityHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saving on every pause means updateList restores the last position after any reload or
        // restart.
        saveListState();
        configChanging = false;
    }

    /**
     * For the info dialog, fills the title, with a placeholder when empty, and shows each of
     * artist, album, year, stream and description with its heading and divider only when its text
     * is not empty. For the progress dialog, starts the load that fits trackInfoItem: stream
     * metadata for live streams, an asset read for bundled files and a remote read otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG_ID) {
            // Nothing is filled unless showingTrackInfo is set and the dialog view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                View header = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                header = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);

                        ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted rather than run at once, so the scroll happens after the new
                            // text is laid out.
                            scrollView.post(new Radio156386ScrollToBottom(this, scrollView));
                        }
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == TRACK_INFO_PROGRESS_DIALOG_ID) {
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    // A live stream URL equal to lastBad7Html gets empty metadata at once, with no
                    // network task, so only the item title is shown.
                    boolean isNew = isNewUrl(audioItem.getUri());
                    if (isNew) {
                        trackInfoItem = audioItem;
                        HtmlCallback callback =
                                new HtmlCallback(this, audioItem);
                        MetadataTask task = new MetadataTask(callback);
                        infoTask = task;
                        task.execute(audioItem.getUri());
                    } else {
                        postTrackInfo(audioItem, StreamMetadata.empty());
                    }
                } else {
                    trackInfoItem = audioItem;
                    Radio156386TrackInfoCallback callback =
                            new Radio156386TrackInfoCallback(this, audioItem);

                    // Asset items are opened through the AssetManager; anything else is read from
                    // its URI by a RemoteInfoTask.
                    if (audioItem.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        infoTask = task;
                        try {
                            String url = audioItem.getUri();
                            String path = playlist != null ? playlist.getFolder() : null;
                            // Example: folder "music" and url "a.mp3" open "music/a.mp3". A null
                            // or empty folder uses the url as is. playlist is still null while an
                            // expandable playlist reloads after recreation; the bare url is then tried.
                            if (path != null && !"".equals(path)) {
                                url = path + "/" + url;
                            }
                            AssetManager manager = getAssets();
                            // openFd throws IOException when the asset is missing or stored
                            // compressed; the pending load is then dropped and an error runnable
                            // is posted.
                            AssetFileDescriptor fd = manager.openFd(url);
                            task.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Radio156386IoErrorRunnable(this, audioItem));
                            }
                        }
                    } else {
                        RemoteInfoTask loader = new RemoteInfoTask(callback);
                        infoTask = loader;
                        loader.execute(audioItem.getUri());
                    }
                }

            } else {
                // A progress dialog shown with no item posts a runnable to report it and logs the
                // event.
                if (handler != null) {
                    handler.post(new Radio156386NullItemRunnable(this));
                }

                Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == CONFIRM_DELETE_DIALOG_ID) {
            DialogHelper.prepareDialog(dialog);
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
        // LifecycleHelper.onRestart runs only for an expandable playlist.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, when the list view takes it.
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
        // Marks a configuration change; onPause sets it back to false.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same keys are read back in onCreate and onRestoreInstanceState. The dialog's scroll
        // offset is taken from its scroll view only while the dialog is showing; otherwise the key
        // is not written and onCreate reads 0.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the service with the START action unless bound or a bind is pending, then registers
     * the three receivers, each behind its null check so a repeated onStart does not register
     * twice. updateNowPlaying does nothing while audioService is still null.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);

        ActivityHelper.applyActionBarTheme(getSupportActionBar(), theme);

        playbackMode = PodcastPreferences.getPlaybackMode(this);

        if (!serviceBound) {
            if (!bindPending) {
                // Set before bindService so a second onStart during the bind does not bind again.
                bindPending = true;
                Intent playIntent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null, this,
                                               AudioService.class);
                playIntent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio156386$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                    registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter =
                    new IntentFilter("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio156386$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistFilter =
                    new IntentFilter("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio156386$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        updateNowPlaying();
        Analytics.startSession(this, "Radio");
    }

    /**
     * Non-null only while registered, between onStart and onStop.
     */
    private Radio156386$PlaylistManagerReceiver playlistReceiver;

    /**
     * True only for a fresh creation, until updateList has done its first-load check.
     */
    boolean firstLoad;

    /**
     * Saves an expandable playlist unless the manager is already saving, cancels loadTask, unbinds
     * and unregisters everything onStart set up, and drops the cached title view and seek bar so
     * they are found again later. The refresh spinner is hidden and its pending flag cleared.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Radio156386_PlaylistManager.isSaving(this)) {
                savePlaylistFile();
            }
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // bindPending is cleared together with serviceBound, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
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
        AudioService audioService = this.audioService;
    }
}
