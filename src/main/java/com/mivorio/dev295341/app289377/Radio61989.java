/*
 * A list screen of radio streams that plays tracks through a bound AudioService and keeps its
 * controls in step with that service. onCreate builds the control bar and then either asks
 * Radio61989_PlaylistManager to load a saved playlist or builds one at once from resource arrays.
 * When the manager finishes, its broadcasts install the playlist through the playlist receiver.
 * onStart binds the service and registers the three receivers, and onStop undoes both, so receiver
 * callbacks only arrive between those calls. Button clicks, list taps and context-menu items send
 * action intents to the audio or cache service. A track-info dialog loads stream or file metadata
 * in the background.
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

public class Radio61989 extends SherlockListActivity implements View.OnClickListener {

    // Dialog Box Ids
    private static final int DIALOG_ERROR = 0;
    /**
     * DIALOG_TRACK_INFO_PROGRESS is the dialog whose preparation starts the metadata fetch.
     * DIALOG_TRACK_INFO shows the fields that fetch fills.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    // Context menu group ids
    private static final int RINGTONE_GROUP = 1;
    /**
     * Each context-menu item is added with the list row position as its id, so the group id alone
     * picks the action in onContextItemSelected.
     */
    private static final int NOTIFICATION_SOUND_GROUP = 2;
    private static final int ALARM_SOUND_GROUP = 3;
    private static final int SHARE_GROUP = 4;
    private static final int TRACK_INFO_GROUP = 6;
    private static final int CACHE_GROUP = 11;
    private static final int CACHE_QUEUE_GROUP = 12;
    private static final int CANCEL_CACHE_GROUP = 13;
    private static final int PLAY_TRACK_GROUP = 14;
    private static final int PLAY_NOW_GROUP = 15;
    private static final int PAUSE_GROUP = 16;
    private static final int STOP_GROUP = 17;
    private static final int UPDATE_CACHE_GROUP = 18;
    private static final int DELETE_CACHE_GROUP = 19;

    /**
     * Private and never reassigned in this class, so isAutoResume returns its initial true. Being
     * static, it is shared by every instance in the process.
     */
    static private boolean isFirstRun = true;

    /**
     * Shared by all instances. onCreate asks it whether the home button acts as up, and
     * getGridHelper hands it out.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	/**
	 * -1 means the theme has not been read yet. onCreate fills it once, and the share fallback
	 * text and the action bar theme both use it.
	 */
	int themeId = -1;

	/**
	 * File name the playlist manager loads from and saves to, sent as the FILENAME extra on load,
	 * expand and save requests.
	 */
	static final String PLAYLIST_NAME = "Radio61989_playlist.json";

    /**
     * Null until a load or expansion finishes or onCreate builds a fixed list. The playlist
     * receiver replaces it, and many methods check it for null first.
     */
    Playlist playlist;

    TrackInfoLoader trackImageLoader;

    private MenuItem refreshMenuItem;
    /**
     * Records that the spinner was requested before the options menu existed. onCreateOptionsMenu
     * replays the request once refreshMenuItem is found.
     */
    private boolean startProgressWhenReady = false;
    /**
     * Keeps the refresh item in the options menu. It is set only for an expandable playlist and is
     * saved across recreation.
     */
    private boolean needRefreshAction = false;
    private boolean playlistExpandable;
    /**
     * Last text given to setTrackTitle. The audio receiver compares it with the no-track string,
     * and it is restored into the title after recreation.
     */
    String statusText;
    private boolean retainingInstance;   // true while the activity is recreated for a configuration change

	private PlaybackMode playerType = PlaybackMode.STREAM;

    /**
     * Scroll state saved by the list. onRestoreInstanceState stores it, and onResume applies it
     * once and clears it.
     */
    private Parcelable listState;
    /**
     * Added to list positions to get playlist indexes. It is never assigned in this class, so it
     * stays 0 and row n means playlist item n.
     */
    private int positionOffset;

    private View trackInfoView;
    boolean showingTrackInfo;
    /**
     * A live-stream URL equal to this value gets empty metadata instead of a fetch (see
     * hasNewMetadata). It is saved and restored with the instance state.
     */
    volatile String lastBadHtml;
    /**
     * Texts that onPrepareDialog shows in the info dialog. A null or empty value hides that
     * section, except the title, which falls back to a string.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog. onSaveInstanceState reads it from the live view, and
     * refreshTrackInfoViews resets it to 0 for new info.
     */
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched. A non-null value marks a pending fetch, and it is saved so
     * that onCreate can detect the pending fetch after recreation.
     */
    AudioItem trackInfoItem;
    /**
     * The running metadata task. onDestroy cancels it, and the completion paths set it back to
     * null.
     */
    InfoTask trackInfoLoadTask;
    private AsyncTask<?, ?, ?> trackInfoTask;

    boolean sharing = false;

	private Radio61989$PlaylistManagerReceiver playlistReceiver;
	private Radio61989$AudioServiceReceiver audioServiceReceiver;
	private Radio61989$SetRingtoneReceiver ringtoneReceiver;
	AudioService audioService;
	boolean cacheServiceConnected;
	AudioCacheService audioCacheService;
	/**
	 * Together these keep onStart and playTrack from binding twice. onStop resets both after
	 * unbinding.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;

	private ImageView backgroundImage;

    // Indicates which menu items are enabled.
    private boolean ringtoneEnabled = false;
    /**
     * Context-menu toggles. The ringtone, notification and alarm entries are added, and acted on,
     * only while their flag is true.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    /**
     * Whether onCreateOptionsMenu keeps the share item and gives it a ShareActionProvider.
     */
    private boolean shareMenuVisible = false;

    /**
     * One toast is kept and reused, so a new message replaces the text of the current toast
     * instead of queuing another one.
     */
    private Toast toast = null;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

	private TextView trackTitleView;

    /**
     * Set only on a fresh start. refreshList may then start track 0 once, and it clears the flag.
     */
    boolean pendingSelectionRestore;

    SeekBar seekBar;

    /**
     * Time label. updateNowPlaying also posts positionUpdater on it, and it blinks while playback
     * is paused.
     */
    TextView currentTimeView;

    /**
     * Bound to the thread that creates the activity. Metadata results are posted through it.
     */
    private final Handler handler = new Handler();

    /**
     * Rotation of the default display as read in onCreate, or -1 when no display was returned.
     */
    private int displayRotation = -1;

    private ServiceConnection audioServiceConnection = new PlaylistServiceConnectionAlt(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnectionAlt(this);

    /**
     * Drives the blinking of the time view through startBlinking and stopBlinking.
     */
    ControlsHelper progressUpdater = new ControlsHelper(new BlinkRunnableAlt(this));

    /**
     * Posted on currentTimeView one second later whenever updateNowPlaying sees the service
     * playing.
     */
    Runnable positionUpdater = new ProgressRunnableAlt(this);


    /**
     * Clears the pending-fetch markers and then posts the result, so the dialog work runs on the
     * handler's thread whichever thread calls this.
     */
    void showStreamInfo(AudioItem item, StreamMetadata meta) {

        trackInfoLoadTask = null;
        trackInfoItem = null;
        if(handler != null) {
            handler.post(new TrackInfoRunnable3(this, item, meta));
        }
    }

    /**
     * Builds a one-line description of an item: its title, then a parenthesised list of whichever
     * of album, artist and year are non-empty, then the URI when the item allows sharing it. For
     * example, title Song, album Live and artist Band give "Song (Live, Band)". An item without a
     * title uses only its URI, and a null item gives an empty name. The result is always wrapped
     * in the listening_to string.
     */
    private String describeTrack(AudioItem item) {
        String trackName = "";
        if(item != null) {
            trackName = item.getTitle();
            if (trackName != null && trackName.length() > 0) {
                final String album = item.getAlbum();
                final String artist = item.getArtist();
                final String year = item.getYear();
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    // Each later part is preceded by a comma and a space, so separators appear
                    // only between parts that are present. Year alone gives "Song (year)".
                    trackName += " (";
                    if (hasAlbum) {
                        trackName += album;
                        if (hasArtist) {
                            trackName += ", " + artist;
                        }
                        if (hasYear) {
                            trackName += ", " + year;
                        }
                    } else if (hasArtist) {
                        trackName += artist;
                        if (hasYear) {
                            trackName += ", " + year;
                        }
                    } else if(hasYear) {
                        trackName += year;
                    }
                    trackName += ")";
                }
                // The URI is appended with a space only to titled items; the else branch already
                // uses the URI on its own.
                if (item.shouldShareUri()) {
                    if (trackName.length() > 0) {
                        trackName += " ";
                    }
                    trackName += item.getUri();
                }
            } else {
                final String text = item.getUri();
                if(text != null && text.length() > 0) {
                    trackName = item.getUri();
                } else {
                    trackName = "";
                }
            }
        }
        return getString(R.string.listening_to, trackName);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream and, for ringtones, that the device has a phone radio. The first
     * failed check shows a toast. Otherwise SetRingtoneService receives the item, the playlist
     * folder and the type.
     */
    private void setAsRingtone(int position, int type) {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // typeName is called for the message and throws for a type other than
                    // ringtone, notification or alarm.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName(type)),
                                       Toast.LENGTH_LONG).show();
                    } else if (!hasCellularService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                       Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", item);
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
                Toast.makeText(this, R.string.error_no_playlist,
                               Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName(type)),
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the adapter on first use and otherwise hands the current playlist to the existing
     * adapter. It then scrolls to the row and offset that savePlaybackState stored. With a null
     * list view nothing happens, including the pending auto-play.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio61989));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                // When nothing was saved the defaults of 0 and 0 scroll to the top.
                getListView().setSelectionFromTop(index, top);
            }
            // Runs at most once after a fresh start, and only when both the playlist and the
            // service exist. If either is missing the flag stays set for a later call.
            if (pendingSelectionRestore && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||. Track 0 starts if the service is stopped, or if it is
                // paused on a different playlist.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
                pendingSelectionRestore = false;
            }
        }
    }

    /**
     * Fills the info fields for a stream. When metadata is present, the title gets the current
     * song after a blank line, and the shoutcast text lists status, listeners, peak, maximum and
     * bitrate on separate lines. Without metadata, only the item title is kept. Artist, album and
     * year are emptied, so onPrepareDialog hides those sections.
     */
    void applyStreamMetadata(AudioItem item, StreamMetadata meta) {
        // != compares references, so only the very object returned by StreamMetadata.empty() takes
        // the plain branch.
        if (meta != null && meta != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (meta.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + meta.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(meta.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(meta.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(meta.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(meta.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Sets the order on the activity's playlist and on the service's playlist, which may be a
     * different object. The order name is then stored under PLAYLIST_MODE. A null or empty message
     * skips the toast, which is how the options-menu items call it.
     */
    private void setPlaybackOrder(PlaybackOrder order, String message) {
        if (playlist != null) {
            playlist.setPlaybackOrder(order);
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaybackOrder(order);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity",
                MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                // commit writes synchronously on the calling thread and returns only after the
                // value is stored.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same steps as setPlaybackOrder, except the service receives the mode itself rather than
     * through its playlist. The stored REPEAT_MODE is what the repeat button cycles from.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity",
                MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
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
     * Shows pause only when playing is true and the service holds this playlist; otherwise it
     * shows play. When both buttons exist, one is always visible and the other gone. The buttons
     * are looked up lazily in case the references are still null.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * local path the cache service gives for that URI.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * False for a null URL or one equal to lastBadHtml. When lastBadHtml is null, every non-null
     * URL passes.
     */
    boolean hasNewMetadata(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Clears the track info fields before a result fills them again.
     */
    void resetTrackInfo() {
        trackInfoTitle = "";
        trackInfoAlbum = "";
        trackInfoArtist = "";
        trackInfoYear = "";
        trackInfoShoutcast = "";
        trackInfoDescription = "";
    }

    /**
     * The fetch is over, so no task and no item count as pending any more.
     */
    void stopInfoLoading() {
        trackInfoLoadTask = null;
        trackInfoItem = null;
    }

    /**
     * New track info starts at the top of the dialog. onPrepareDialog fills the views.
     */
    void refreshTrackInfoViews() {
        trackInfoScrollY = 0;
    }

    /**
     * The cache service went away.
     */
    void clearCacheState() {
        audioCacheService = null;
    }

    /**
     * The flag the connections hand to the service as its auto-resume setting.
     */
    static boolean isAutoResume() {
        return isFirstRun;
    }

    /**
     * Gives other classes the same shared helper that onCreate uses for the home button.
     */
    static HomeAsUpHelper getGridHelper() {
        return themeHelper;
    }

    /**
     * Moves the playlist to the index, hands the playlist to the service, turns auto resume off
     * and sends a play intent carrying TRACK_INDEX. trackTitleView is dropped so that
     * updateNowPlaying, which sets the title only when that reference is null, sets it again. If
     * the service is not connected, the same intent is used to bind it; otherwise the display
     * updates at once.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The list adapter must already be set, as refreshList does, because the item is taken
        // from the adapter rather than from the playlist.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", index);
            startService(intent);
            trackTitleView = null;
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    // Moves the service over to the given playlist, keeping the current track when it is still present.
    void syncPlaylistWithService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // The state is validated before the two playlists are compared.
                Playlist.validateState();
                // When the service already holds the activity's playlist object, the index logic
                // is skipped and only the playback state is copied.
                if (!servicePlaylist.isSameInstance((Object) playlist)) {
                    // A service playing a different playlist keeps it: this return also skips
                    // setPlaylist below.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is used only while its item is the one playing.
                    // Otherwise the playing item is searched in the new list with indexOf, then by
                    // URI. For example, a track at index 3 in the old list and 5 in the new one
                    // gives 5.
                    if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new playlist's current index
                    // as it was.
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
     * Null or empty messages show nothing.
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
     * Maps a RingtoneManager type to its label. Any other value throws IllegalArgumentException,
     * so callers must pass one of the three types.
     */
    private String typeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Finds the label on first use. If the layout has no time view, the call does nothing.
     */
    void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * statusText is stored even when no title view is found, so the text still reaches
     * onSaveInstanceState.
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

    // Radio playlists never repeat.
    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Builds the radio playlist description with the current playback order and repeat off,
     * publishes it as the manager's current playlist, and asks the manager to expand it from the
     * four resource arrays and save it as PLAYLIST_NAME. The playlist receiver handles the
     * PLAYLIST_EXPANDED or ERROR broadcast. If the builder returns null, a toast appears and the
     * list is refreshed with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio61989_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this).setPath("Radio61989/radio_playlist_289377_295341_61989")
                .setSource(PlaylistSource.AUTOMATIC).setPlaybackOrder(getPlaybackOrder())
                .setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
        if (newPlaylist != null) {
            Radio61989_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio61989_track_files);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio61989_track_titles);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio61989_track_descriptions);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio61989_track_types);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Takes the order from the playlist, otherwise from the service, and falls back to SEQUENTIAL
     * when neither exists.
     */
    final PlaybackOrder getPlaybackOrder() {
        PlaybackOrder order = null;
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
     * Stores the first visible row and its pixel offset for refreshList, plus the playlist's state
     * name and current index. For example, row 4 scrolled 12 pixels up gives listIndex 4 and
     * listTop -12. An empty list stores top 0.
     */
    private void savePlaybackState() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Uses isSamePlaylist rather than identity, so a different object that isSamePlaylist accepts
     * still counts as this playlist.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Stopping the blink also forces the view visible, so it cannot stay hidden in the off phase.
     */
    void stopTimeBlink() {
        if (progressUpdater != null && currentTimeView != null) {
            progressUpdater.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing telephony manager counts as having service; only PHONE_TYPE_NONE means no phone
     * radio.
     */
    private boolean hasCellularService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's now-playing text, skipping the no-track placeholder, and appends the
     * current item's URI when the item allows it. Without a current service track, it describes
     * the playlist's current item. An empty text falls back to the app name inside listening_to.
     */
    private Intent buildShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = describeTrack(playlist.getCurrentItem());
        }
        String extraText = text.length() == 0
                ? getString(R.string.listening_to, ActivityHelper.getAppName(this, themeId)) : text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, extraText);
        return intent;
    }

    /**
     * Without the menu item yet, only the request is remembered; onCreateOptionsMenu calls this
     * again once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Also clears the pending flag, so a later menu creation does not bring the spinner back.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Acts only while the service holds this playlist. The title is set here only when
     * trackTitleView is null, which happens after onStop or playTrack. A position of -1 shows
     * 0:00. While playing, positionUpdater is scheduled one second later on the time view, and the
     * buttons follow isPlaying.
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
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes the current playlist as the manager's current playlist and then asks the manager
     * to write it to PLAYLIST_NAME. The order matters because the request carries only the file
     * name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.action.SAVE", null, this,
                Radio61989_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
        Radio61989_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startTimeBlink() {
        if (progressUpdater != null) {
            progressUpdater.startBlinking();
        }
    }


    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


    @Override
	public void onBackPressed() {

        // The helper runs before the default back handling, which finishes the activity.
        LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}


    /**
     * Routes the control bar buttons. Play hands this playlist to the service and starts its
     * current track, while pause and stop only send their actions. Prev and next go through the
     * service while it plays this playlist; otherwise they move only the playlist's selection and
     * redraw the list. The indicator boxes toggle shuffle and cycle the repeat mode.
     */
    @Override
    public void onClick(View v) {

        if(v != null) {

            final int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.trackEvent("Radio", "Play", "Radio61989");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass()));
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
                    startService(new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass()));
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
                if (getPlaybackOrder() == PlaybackOrder.SEQUENTIAL) {
                    setPlaybackOrder(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaybackOrder(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Reads the stored mode rather than the playlist's, so the cycle goes OFF to
                // ONE_TRACK to ALL_TRACKS to OFF from whatever setRepeatMode saved last. A stored
                // name that is not a RepeatMode constant throws.
                switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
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
	 * Each item id is a list row position, and adding positionOffset gives the playlist index.
	 * Items with id -1 or an unknown group fall through to the superclass. Most cases check for a
	 * null playlist or service and do nothing in that case.
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        final int itemId = item.getItemId();

        if(itemId != -1) {
            handled = true;
            // Get the index into the audio files
            int position = itemId + positionOffset;

            switch (item.getGroupId()) {
                case RINGTONE_GROUP:
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case NOTIFICATION_SOUND_GROUP:
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ALARM_SOUND_GROUP:
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case SHARE_GROUP:
                    if (shareEnabled) {
                        // The share text is the describeTrack line. A missing item or playlist
                        // shows a toast and starts no activity.
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String extraText = describeTrack(audioItem);
                                if (extraText.length() == 0) {
                                    extraText = getString(R.string.listening_to,
                                            ActivityHelper.getAppName(this, themeId));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, extraText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                               Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                           Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case PLAY_TRACK_GROUP:
                    playTrack(position);
                    Analytics.trackEvent("Radio", "Play", "Radio61989");
                    break;
                case PLAY_NOW_GROUP:
                    playTrack(position);
                    Analytics.trackEvent("Radio", "Play", "Radio61989");
                    break;
                case TRACK_INFO_GROUP:

                    if(playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if(audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // Showing the progress dialog makes onPrepareDialog read trackInfoItem
                            // and start the fetch.
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                    break;
                case CACHE_GROUP:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                                // A bound cache service downloads directly; otherwise a DOWNLOAD
                                // intent starts it with the same URI. Items that are live streams
                                // or not downloadable are skipped.
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    final Intent intent = new Intent(
                                            "com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI",
                                            audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                                Analytics.trackEvent("Radio", "Play", "Radio61989");
                            }
                        }
                    }
                    break;
                case CACHE_QUEUE_GROUP:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    // Same as CACHE_GROUP, except false is passed where that case
                                    // passes true, and AUTOPLAY is false.
                                    audioCacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    final Intent intent = new Intent(
                                            "com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI",
                                            audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case CANCEL_CACHE_GROUP:
                    if(playlist != null) {
                        // Cancelling needs a bound cache service; without one nothing happens.
                        if (audioCacheService != null) {
                            final AudioItem item1 = playlist.getItem(position);
                            if (item1 != null) {
                                audioCacheService.cancelDownload(item1.getUri());
                            }
                        }
                    }
                    break;
                case UPDATE_CACHE_GROUP:
                    if (audioService != null && playlist != null) {
                        boolean updateAdapter = false;
                        final int index = position;
                        // When the row is the track loaded in the service, the player is released
                        // before the cached position for its URI is reset to 0. Other rows only
                        // get the reset, and only with a bound cache service. The list is redrawn
                        // in both cases.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            // Stop the player so that the cache can be updated.
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();
                            updateAdapter = true;
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUriAt(index), 0);
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUriAt(index), 0);
                            updateAdapter = true;
                        }
                        if (updateAdapter) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case DELETE_CACHE_GROUP:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                final Intent intent = new Intent(
                                        "com.mivorio.dev295341.app289377.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case STOP_GROUP:
                    if (audioService != null && playlist != null) {
                        // Stop and pause act only on the row currently loaded in the service; any
                        // other row does nothing.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case PAUSE_GROUP:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                default:
                    handled = false;
                    break;
            }
        }

        if(!handled) {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }


    /**
     * Inflates the radio control bar into the stub, wires the buttons, applies the theme and
     * background, and restores saved fields. It then obtains a playlist. If no load is running, an
     * expandable playlist is requested from the manager, and a fixed one is built from resources
     * and shown at once. If a load is running, its result arrives through the playlist receiver
     * registered in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if(viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own root id.
            viewStub.setInflatedId(-1);
            View inflatedTree = viewStub.inflate();
            if (inflatedTree == null) {
                viewStub.setVisibility(View.GONE);
            } else {
	            TextView titleView = (TextView) inflatedTree.findViewById(R.id.track_title);
	            if(titleView != null) {
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // Leave the defaults in place
                    }
	            }
            }
        }

        if(playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
            playButton.setOnClickListener(this);
        }

        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if(stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if(stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        Analytics.init(this);

        if (themeId == -1) {
            themeId = ActivityHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            ActivityHelper.setupHomeButton(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "button_grid"));
            ActivityHelper.applyTheme(this, actionBar, themeId);
        }

        // ListView and its empty state are children of ListActivity's root
        final ListView listView = getListView();

        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {

            ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.radio61989_background_image);
        }

        View frostingView = findViewById(R.id.background_frosting);
        if(frostingView != null) {
            // An alpha of 0x7F makes the grey layer about half opaque over the background image.
            frostingView.setBackgroundColor(0x7F333333);
        }

        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
	        String msg = "got mLastBad7Html: " + lastBadHtml;
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch in progress or an open dialog before recreation makes the load below use a
            // max age of 0.
            trackInfoPending = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh start may auto-play in refreshList; a recreated activity leaves the service
        // as it is.
        pendingSelectionRestore = (savedInstanceState == null);

        // Check whether a playlist load is pending
        if (!Radio61989_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio61989_track_types,
                    R.array.Radio61989_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours.
                final long maxAge = showingTrackInfo || trackInfoPending ? 0L : 86400000L;
                Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.action.LOAD",
                        null, this, Radio61989_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
                intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent);
            } else {
                Playlist temp = new PlaylistExpander(this).setPath("Radio61989/radio_playlist_289377_295341_61989")
                                               .setTrackResources(this, R.array.Radio61989_track_files,
                                               R.array.Radio61989_track_titles,
                                               R.array.Radio61989_track_descriptions,
                                               R.array.Radio61989_track_types).setSource(PlaylistSource.AUTOMATIC)
                                               .setPlaybackOrder(getPlaybackOrder()).setRepeatMode(RepeatMode.OFF)
                                               .setOwnerClass(this.getClass().getName()).build();
                playlist = temp;
                refreshList(listView);
            }
        } else {
            // A playlist load is already in progress.
            if (savedInstanceState == null) {
                // After recreation both flags were already restored from the bundle, so they are
                // recomputed only on a fresh start.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio61989_track_types,
                        R.array.Radio61989_track_files);
            }
            // An expansion already in flight shows the spinner now; the playlist receiver hides it
            // when the expansion ends.
            if (Radio61989_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, linearLayout);

	    ScreenHelper.setup(this);

        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        if (display != null) displayRotation = display.getRotation();
    }


    /**
     * Titles the menu with the row's item and then adds the enabled entries. With no playlist or
     * an invalid index the menu gets no items. Each item's id is the raw info.position, and
     * onContextItemSelected adds positionOffset again.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

		// The cast relies on the menu coming from the list view, the only view registered for a
		// context menu in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Set the title to that of the audio in this position
        // Get the index into the audio files
        int position = info.position + positionOffset;
        if(playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if(audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(TRACK_INFO_GROUP, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
	            menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Enable this option only if a cellular service is available.
            if(ringtoneEnabled) {
                // The ringtone entry also needs phone service, the same check that setAsRingtone
                // makes.
                if (hasCellularService()) {
                    menu.add(RINGTONE_GROUP, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if(notificationEnabled) {
                menu.add(NOTIFICATION_SOUND_GROUP, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if(alarmEnabled) {
                menu.add(ALARM_SOUND_GROUP, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if(shareEnabled) {
                menu.add(SHARE_GROUP, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }


    /**
     * Runs once for each dialog id. DIALOG_TRACK_INFO inflates trackInfoView here, and
     * onPrepareDialog fills it every time the dialog is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;
        switch (id) {
            case DIALOG_ERROR:
                // Dialog to show an error message
                dialog = DialogHelper.createDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(
                    trackInfoView).setPositiveButton(android.R.string.ok, new Radio61989TrackInfoOkListener(this))
                    .setOnCancelListener(new Radio61989TrackInfoCancelListener(this)).create();
                break;
            case DIALOG_TRACK_INFO_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
		        progressDialog.setOnCancelListener(new Radio61989TrackInfoProgressCancelListener(this));
                break;
			default:
				dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * The share and refresh items are removed unless their flags keep them. Finding
     * refreshMenuItem here is what lets showRefreshProgress attach the spinner later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if(shareMenuVisible) {
            MenuItem shareMenu = menu.findItem(R.id.share);
            if(shareMenu != null) {
               final ShareActionProvider actionProvider = (ShareActionProvider) shareMenu.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    // Create a share intent.
                    actionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActivityHelper.addCommonMenuItems(menuInflater, menu);

        if(needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
	    LifecycleHelper.onDestroy(this);

        super.onDestroy();

        AudioService service = audioService;

        if (trackInfoLoadTask != null) {
            trackInfoLoadTask.cancel(true);
            trackInfoLoadTask = null;
        }
        trackInfoItem = null;

        audioService =  null;

        if(backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        int index = position + positionOffset;

        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Radio", "Play", "Radio61989");
        }

        super.onListItemClick(l, v, position, id);
    }


    /**
     * The shuffle items leave handled false, so after setting the order they still reach the
     * common handler and the superclass. The repeat items count as handled only when a playlist
     * exists. goto_current_track shows the no_current_track toast in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                handled = true;
                // The scroll position is saved before expanding so refreshList can restore it when
                // the new list arrives.
                savePlaybackState();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio61989");
                Analytics.logEvent("Radio", "Refresh", null);
                break;
            case R.id.share:
                handled = true;
                startActivity(buildShareIntent());
                break;
            case R.id.shuffle_mode_on:
                setPlaybackOrder(PlaybackOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaybackOrder(PlaybackOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                handled = true;
                if(playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }

        if(!handled) {
	        handled = ActivityHelper.handleCommonMenuItem(this, item);
			if(!handled) {
				handled = super.onOptionsItemSelected(item);
			}
        }

        return handled;
    }

    /**
     * Saves the list position and playback state every time the screen leaves the foreground. It
     * also clears retainingInstance, which onRetainNonConfigurationInstance sets.
     */
    @Override
    protected void onPause() {
	    LifecycleHelper.onPause(this);

        super.onPause();

        savePlaybackState();

        retainingInstance = false;
    }

    /**
     * For the info dialog, fills five sections. A missing title uses track_has_no_title, and each
     * other section hides its heading, line and text when its field is empty. For the progress
     * dialog, it starts the fetch that matches the item. It uses MetadataTask for live streams,
     * unless hasNewMetadata rejects the URL. It uses AssetInfoTask on a file descriptor for assets
     * and RemoteInfoTask on the URI for anything else.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if(id == DIALOG_TRACK_INFO) {
            if(showingTrackInfo && trackInfoView != null) {
                TextView textView;
                textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(textView != null) {
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View headingView = null;
                View lineView = null;
                textView = null;
                headingView = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if(headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if(lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if(lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = null;
                lineView = null;
                textView = null;
                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if(headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if(lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if(lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = null;
                lineView = null;
                textView = null;
                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if(headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if(lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if(lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = null;
                lineView = null;
                textView = null;
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if(headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if(lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if(lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = null;
                lineView = null;
                textView = null;
                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if(headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if(lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView =
                            (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Radio61989ScrollRestoreRunnable(this, scrollView));
                        }
                    }
                } else {
                    if(headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if(lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if(id == DIALOG_TRACK_INFO_PROGRESS) {
            final AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    final String url = audioItem.getUri();
                    if (hasNewMetadata(url)) {
                        trackInfoItem = audioItem;
                        final StreamMetadataListener metaListener =
                            new StreamMetadataListener(this, audioItem);
                        final MetadataTask task = new MetadataTask(metaListener);
                        trackInfoLoadTask = task;
                        task.execute(url);
                    } else {
                        // A URL already recorded in lastBadHtml gets empty metadata without a
                        // fetch.
                        showStreamInfo(audioItem, StreamMetadata.empty());
                    }
                } else {
                    trackInfoItem = audioItem;
                    final FileMetadataListener metaListener = new FileMetadataListener(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(metaListener);
                        trackInfoLoadTask = task;
                        try {
                            String path = audioItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // For example, folder radio and URI a.mp3 open radio/a.mp3. An empty
                            // or null folder opens the URI as it is.
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(path);
                            task.execute(fd);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            trackInfoLoadTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Radio61989TrackInfoErrorRunnable(this, audioItem));
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(metaListener);
                        trackInfoLoadTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
            } else {
                if(handler != null) {
                    // Without a selected item an error runnable is posted and the failure is
                    // logged.
                    handler.post(new SelectedItemErrorRunnable(this));
                }
                Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if(id == DIALOG_ERROR) {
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

        // Only an expandable playlist calls the restart helper.
        if (playlistExpandable) {
	        LifecycleHelper.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only stored here; onResume, which runs after this, applies it to the list.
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
        // Set during a configuration change; the next onPause clears it again.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }


    /**
     * Saves the list scroll state and every info field so a recreated activity can rebuild the
     * dialog. The item is written only while a fetch is pending. The scroll offset is read from
     * the dialog only while it is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
     * Binds the service unless it is already connected or binding. Each receiver is registered
     * only when its field is null, so repeated starts do not register twice. updateNowPlaying then
     * refreshes the controls if the service is already connected.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeId);

	    playerType = PodcastPreferences.getPlaybackMode(this);

        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            final Intent audioServiceIntent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null,
                    this, AudioService.class);
            audioServiceIntent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
            bindService(audioServiceIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        if(audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio61989$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if(ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio61989$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if(playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio61989$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        updateNowPlaying();

        Analytics.startSession(this, "Radio");
    }

    /**
     * Saves an expandable playlist unless the manager is already saving, cancels trackInfoTask,
     * unbinds the service and unregisters the receivers. It then drops the title and seek bar
     * references so the next start looks them up again, and it hides the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio61989_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Both flags are reset here so that the next onStart binds again.
        if (serviceConnected) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            serviceBinding = false;
        }

        if(audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if(ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if(playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;

        seekBar = null;

        hideRefreshProgress();

	    LifecycleHelper.onStop(this);

        Analytics.endSession(this);
    }

    /**
     * Reads the service reference into a local and does nothing else.
     */
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }


}
