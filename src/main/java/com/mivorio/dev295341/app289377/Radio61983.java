/*
 * Runs a list screen for a radio playlist. It loads or builds a Playlist, shows it through a
 * PlaylistAdapter, and controls an AudioService by sending it play, pause, stop, next and previous
 * intents. onStart binds the service and registers receivers for service, ringtone and
 * playlist-manager broadcasts; onStop unbinds and unregisters them, so broadcast-driven UI updates
 * happen only between the two. The receivers replace the playlist field when the manager reports a
 * loaded or expanded list. The track-info dialog reads the trackInfo fields, which
 * setTrackMetadata fills and onPrepareDialog copies into views. Preferences keep the list scroll
 * position, playback order and repeat mode.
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

public class Radio61983 extends SherlockListActivity
        implements View.OnClickListener {

    /**
     * isAutoResume returns this flag; it starts true and no shown code changes it.
     */
    private static boolean debugEnabled = true;
    /**
     * One helper shared by all instances; onCreate asks it whether the home button acts as up, and
     * getGridHelper returns it.
     */
    private static HomeAsUpHelper buttonGridFactory = new HomeAsUpHelper();
    /**
     * The texts shown by track-info dialog 2; onSaveInstanceState saves them and onCreate restores
     * them.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * The item whose info dialog 3 is fetching. It is set before showDialog(3), read by
     * onPrepareDialog, and saved as "GettingTrackInfo" so a lookup in progress survives
     * recreation.
     */
    AudioItem pendingItem;
    /**
     * The lookup in flight; onDestroy cancels it, and it is cleared when a result is shown or the
     * lookup ends.
     */
    InfoTask pendingTask;
    /**
     * isNewMetadata compares a live stream's uri with this value; when they are equal, dialog 3
     * shows empty stream data instead of starting a fetch.
     */
    volatile String lastBadHtml;
    /**
     * Dialog 2 is filled only while this is true. In onCreate, this flag or a pending item forces
     * the playlist load to use a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the info dialog; it is captured on save and set to 0 when new info arrives.
     */
    int trackInfoScrollY;
    /**
     * Set by onRestoreInstanceState, applied once in onResume and then cleared, so it restores the
     * list position only after recreation.
     */
    private Parcelable listState;
    private boolean retainingConfig;

    /**
     * -1 means the theme index has not been read yet; onCreate fills it from ActivityHelper only in
     * that case.
     */
    int selectedIndex = -1;
    /**
     * The list on screen; the playlist receiver replaces it when the manager reports a loaded or
     * expanded list, so code should not keep a reference to an old one.
     */
    Playlist playlist;
    private Radio61983$PlaylistManagerReceiver playlistReceiver;
    /**
     * True when the track resources can be expanded into a list by the manager; it decides between
     * loading through the manager and building the list directly, and whether onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * True only after a fresh create; refreshList clears it once a playlist and the service both
     * exist, so the automatic first play happens at most once.
     */
    boolean needsInitialSync;
    private PlaybackMode playerType = PlaybackMode.STREAM;

    private Toast toast = null;

    /**
     * needRefreshAction keeps the refresh item in the options menu. showRefreshProgress records a
     * request made before the menu existed, which onCreateOptionsMenu then applies to
     * refreshMenuItem.
     */
    private boolean needRefreshAction;
    private boolean showRefreshProgress;
    private MenuItem refreshMenuItem;

    /**
     * Views found lazily by the setters; onStop clears seekBar and trackTitleView so the next
     * start looks them up again.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The last text passed to setTrackTitle; the service receiver compares it with the no_track
     * string to decide whether to blank the title.
     */
    String statusText;
    private TextView trackTitleView;

    boolean ready;
    /**
     * Added to list positions in onListItemClick and in both context-menu methods to get playlist
     * indexes.
     */
    private int listOffset;

    /**
     * Null until a connection supplies it and again after onDestroy; callers check it for null or
     * go through isPlaylistActive, which does.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;

    private Radio61983$AudioServiceReceiver audioReceiver;
    private Radio61983$SetRingtoneReceiver ringtoneReceiver;

    /**
     * serviceBinding keeps onStart and playTrack from binding again while a bind is pending;
     * onStop resets both flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Feature switches for the context menu; onCreateContextMenu offers only the entries whose
     * switch is on, and onContextItemSelected checks the same switch again before acting.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean stopOnLeave = false;

    /**
     * Created with the activity, so posted runnables run on that thread, which is the one that may
     * touch the views.
     */
    private final Handler handler = new Handler();

    TrackInfoLoader metadataTask;
    /**
     * onStop cancels this task if one is set.
     */
    private AsyncTask<?, ?, ?> infoTask;

    /**
     * Stays -1 until onCreate reads the display's rotation.
     */
    private int displayRotation = -1;

    /////////////////////////////////////////////////////////////////////////////////////
    // Service Connections
    /////////////////////////////////////////////////////////////////////////////////////

    private ServiceConnection audioConnection = new PlaybackConnection(this);

    private ServiceConnection cacheConnection = new CacheConnection2(this);

    /////////////////////////////////////////////////////////////////////////////////////
    // Progress Timer
    /////////////////////////////////////////////////////////////////////////////////////

    ControlsHelper progressHelper = new ControlsHelper(new TickListener(this));

    /**
     * updateNowPlayingUi posts this tick on the time view one second later while the service is
     * playing.
     */
    Runnable progressRunnable = new PositionTick(this);

    /**
     * True only when both the service and the playlist exist and isSamePlaylist matches the
     * service's list with this one; the buttons, the broadcasts and prev/next use this to decide
     * whether the service is playing this screen's list.
     */
    final boolean isPlaylistActive() {
        if ((audioService != null) && (playlist != null)) {
            Playlist activeList = audioService.getPlaylist();
            return playlist.isSamePlaylist(activeList);
        }
        return false;
    }

    /**
     * A missing TelephonyManager counts as telephony. Only PHONE_TYPE_NONE makes this false, and
     * then ringtone entries are hidden and refused.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * The text is built from the first of three sources that gives one. First comes the service's
     * now-playing text, skipped when it equals the no_track string, plus the item's uri when the
     * item says to share it. Next comes the list's current item, described by buildListeningText.
     * Last comes the app name. For example, now-playing "Jazz Hour" with a shareable uri gives
     * listening_to filled with "Jazz Hour", then a space and the uri.
     */
    private Intent createShareIntent() {
        String trackName = "";
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
                trackName = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.shouldShareUri()) {
                if (trackName.length() > 0) {
                    trackName += " ";
                }
                trackName += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            AudioItem item = playlist.getCurrentItem();
            trackName = buildListeningText(item);
        }
        if (trackName.length() == 0) {
            trackName = getString(R.string.listening_to, ActivityHelper.getAppName(this, selectedIndex));
        }
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackName);
        return shareIntent;
    }

    /**
     * For a titled item, artist, album and year go in parentheses after the title, joined by ", "
     * and skipping empty ones; for example, title "Song", artist "Band" and year "1999" give "Song
     * (Band, 1999)". The uri is then appended when the item allows it. An item without a title
     * uses only its uri. The result is always passed through the listening_to string.
     */
    private String buildListeningText(AudioItem item) {
        String trackName = "";
        if (item != null) {
            String title = item.getTitle();
            boolean hasTitle = ((title != null) && (title.length() > 0));
            if (hasTitle) {
                trackName = title;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));
                if (hasArtist || hasAlbum || hasYear) {
                    trackName += " (";
                    if (hasArtist) {
                        trackName += artist;
                        if (hasAlbum) {
                            trackName += ", " + album;
                        }
                        if (hasYear) {
                            trackName += ", " + year;
                        }
                    } else if (hasAlbum) {
                        trackName += album;
                        if (hasYear) {
                            trackName += ", " + year;
                        }
                    } else if (hasYear) {
                        trackName += year;
                    }
                    trackName += ")";
                }
                if (item.shouldShareUri()) {
                    if (trackName.length() > 0) {
                        trackName += " ";
                    }
                    trackName += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if ((uri != null) && (uri.length() > 0)) {
                    trackName = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, trackName);
    }

    /**
     * The adapter is created on the first call and given the new playlist on later ones. The
     * scroll position is restored from the listIndex and listTop values that savePlaybackState
     * writes; the restore uses getListView(), not the argument.
     */
    void refreshList(ListView listView) {
        if ((listView != null)) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio61983));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // The first track starts only when the service is stopped, or is paused on a different
            // list. This avoids interrupting playback the service already has for this list.
            if (needsInitialSync) {
                if ((playlist != null) && (audioService != null)) {
                    boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !isSameList)) {
                        // The first track also starts when the service is paused on another list,
                        // as the next line shows.
                        playTrack(0);
                    }
                    needsInitialSync = false;
                }
            }
        }
    }

    /**
     * The pending lookup is cleared before the result is posted, so a later save no longer records
     * it as in progress; the runnable then runs on the handler's thread.
     */
    void showTrackMetadata(AudioItem item, StreamMetadata shoutcastInfo) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new TrackMetadataRunnable(this, item, shoutcastInfo));
        }
    }

    /**
     * For stream data, the title gets two line separators and the song title when one is present.
     * The stream text has five lines: the online or offline status from a nonzero or zero
     * getStreamStatus, current and unique listeners, peak, max and bitrate. For example, status 1,
     * listeners 5 and 3, peak 10, max 100 and bitrate 128 give the online line followed by four
     * formatted lines. Artist, album and year are always emptied, so dialog 2 hides those rows.
     */
    void setTrackMetadata(AudioItem item, StreamMetadata shoutcastInfo) {
        // The empty check is by reference, so only the instance returned by StreamMetadata.empty()
        // is treated as having no stream data.
        if ((shoutcastInfo != null) && (shoutcastInfo != StreamMetadata.empty())) {
            String lineSeparator = System.getProperty("line.separator");
            if (shoutcastInfo.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + shoutcastInfo.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(shoutcastInfo.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(shoutcastInfo.getCurrentListeners()),
                            Integer.valueOf(shoutcastInfo.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(shoutcastInfo.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(shoutcastInfo.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(shoutcastInfo.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Only the title, stream text and description are set; these three are emptied every time.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    // Clears the track info fields before a result fills them again
    void resetTrackInfo() {
        trackInfoTitle = "";
        trackInfoAlbum = "";
        trackInfoArtist = "";
        trackInfoYear = "";
        trackInfoShoutcast = "";
        trackInfoDescription = "";
    }

    // The lookup is over, so no task or item is pending any more
    void stopInfoLoading() {
        pendingTask = null;
        pendingItem = null;
    }

    // New track info starts at the top of the dialog. onPrepareDialog fills the views.
    void refreshTrackInfoViews() {
        trackInfoScrollY = 0;
    }

    // The service is paused on this playlist, so the time blinks
    void startTimeBlinking() {
        if (progressHelper != null) {
            progressHelper.startBlinking();
        }
    }

    // The cache service went away
    void clearCacheState() {
        audioCacheService = null;
    }

    // The flag the connections hand to the service as its auto-resume setting
    static boolean isAutoResume() {
        return debugEnabled;
    }

    static HomeAsUpHelper getGridHelper() {
        return buttonGridFactory;
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // Playlist Management
    ////////////////////////////////////////////////////////////////////////////////////

    // Hands a newly loaded playlist to the audio service, keeping the track it is currently on.
    void syncServicePlaylist(Playlist newList) {
        if ((audioService != null) && (newList != null)) {
            Playlist existing = audioService.getPlaylist();
            if (existing != null) {
                Playlist.validateState();
                // When the service already holds the activity's own playlist instance, the track
                // search is skipped and only the state is copied.
                if (!existing.isSameInstance((Object) playlist)) {
                    if (!existing.isSamePlaylist(newList)) {
                        return;
                    }
                    int activeListIndex = existing.getCurrentIndex();
                    // The old index is reused when it still points at the service's current item.
                    // Otherwise the item is searched in newList, first as an item and then by uri;
                    // no item, or no match in either search, gives -1, which leaves the current
                    // index of newList unchanged.
                    if ((activeListIndex == -1)
                            || !AudioItem.isSameTrack(existing.getItem(activeListIndex), audioService.getCurrentItem())) {
                        AudioItem activeItem = audioService.getCurrentItem();
                        if (activeItem != null) {
                            activeListIndex = newList.indexOf(activeItem);
                            if (activeListIndex == -1) {
                                activeListIndex = newList.indexOfUri(activeItem.getUri());
                            }
                        } else {
                            activeListIndex = -1;
                        }
                    }
                    if (newList.isValidIndex(activeListIndex)) {
                        newList.setCurrentIndex(activeListIndex);
                    }
                }
                // The service's playback state is copied into the new list before the service gets
                // it.
                newList.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newList);
            audioService.refreshPlaylist();
        }
    }

    /**
     * The order is set on both the activity's list and the service's list, which may be different
     * objects, and saved as PLAYLIST_MODE. getPlaylistMode reads the list, not this preference.
     */
    private void setPlaylistMode(PlaybackOrder newMode, String message) {
        if (playlist != null) {
            playlist.setPlaybackOrder(newMode);
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaybackOrder(newMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", newMode.name());
                edit.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * The mode goes to the service and the list and is saved as REPEAT_MODE; the repeat box in
     * onClick reads that preference to pick the next mode.
     */
    private void setRepeatMode(RepeatMode newMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", newMode.name());
                edit.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Null, or a text equal to lastBadHtml, counts as not new.
     */
    boolean isNewMetadata(final String text) {
        return (text != null) && !text.equals(lastBadHtml);
    }

    /**
     * True only when the cache service is bound, the uri is not empty, and a file exists at the
     * cache service's local path for that uri.
     */
    boolean isCached(String uri) {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // UI Updating
    /////////////////////////////////////////////////////////////////////////////////////

    final void setTrackTitle(final String title) {
        // statusText is updated even when the title view cannot be found, so it can be saved and
        // restored later.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button shows only when playback is asked for and the service is on this list;
        // otherwise the play button shows.
        isPlaying = isPlaying && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            int visibility = isPlaying ? View.GONE : View.VISIBLE;
            playButton.setVisibility(visibility);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            int visibility = isPlaying ? View.VISIBLE : View.GONE;
            pauseButton.setVisibility(visibility);
        }
    }

    void setTimeText(final String timeCurrent) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeCurrent);
        }
    }

    /**
     * Only the three RingtoneManager types have names; any other value throws
     * IllegalArgumentException, so callers pass only those constants.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String resultName;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resultName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                resultName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                resultName = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return resultName;
    }

    /**
     * The list given to the manager is built without track resources; the resource arrays are sent
     * in the EXPAND intent, and the manager saves after expanding. Its PLAYLIST_EXPANDED or ERROR
     * broadcast later hides the progress indicator. When the builder returns null, a toast is
     * shown and the current list is redrawn instead.
     */
    final void expandPlaylist() {
        final PlaylistSource loadMode = PlaylistSource.AUTOMATIC;
        Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61983.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Radio61983_PlaylistManager.class);
        Playlist newList = new PlaylistExpander(this)
                .setPath("Radio61983/radio_playlist_289377_295341_61983")
                .setSource(loadMode)
                .setPlaybackOrder(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();

        if (newList != null) {
            Radio61983_PlaylistManager.setCurrentPlaylist(newList);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", R.array.Radio61983_track_files);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio61983_track_titles);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio61983_track_descriptions);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio61983_track_types);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61983_playlist.json");
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The screen's list takes precedence, then the service's order; SEQUENTIAL is used only when
     * neither exists.
     */
    final PlaybackOrder getPlaylistMode() {
        PlaybackOrder origMode = null;
        if (origMode == null) {
            if (playlist != null) {
                origMode = playlist.getPlaybackOrder();
            } else if (audioService != null) {
                origMode = audioService.getPlaybackOrder();
            } else {
                origMode = PlaybackOrder.SEQUENTIAL;
            }
        }
        return origMode;
    }

    /**
     * The first visible row and its pixel offset are saved so that refreshList can restore the
     * same scroll position. The playlist's state and current index are saved too; state.name()
     * requires the playlist to hold a non-null state.
     */
    private void savePlaybackState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    PlaybackState state = playlist.getPlaybackState();
                    int currentIndex = playlist.getCurrentIndex();
                    editor.putString("playerState", state.name());
                    editor.putInt("currentTrack", currentIndex);
                }
                editor.commit();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Applied in onResume after the list has its adapter again.
        listState = state.getParcelable("listState");
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);

        // The list's state is saved here so that onRestoreInstanceState and onResume can restore
        // the scroll position.
        listState = getListView().onSaveInstanceState();
        out.putParcelable("listState", listState);
        if (pendingItem != null) {
            out.putParcelable("GettingTrackInfo", pendingItem);
        }
        out.putString("LastBad7Html", lastBadHtml);
        out.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the dialog only while it is shown; otherwise no
        // TrackInfoScrollY is saved and onCreate falls back to 0.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                out.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        out.putString("TrackInfoTitle", trackInfoTitle);
        out.putString("TrackInfoAlbum", trackInfoAlbum);
        out.putString("TrackInfoArtist", trackInfoArtist);
        out.putString("TrackInfoYear", trackInfoYear);
        out.putString("TrackInfoShoutcast", trackInfoShoutcast);
        out.putString("TrackInfoDescription", trackInfoDescription);
        out.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
        out.putBoolean("NeedRefreshAction", needRefreshAction);
        out.putBoolean("PlaylistIsExpandable", playlistExpandable);
        out.putString("StatusText", statusText);
    }

    /**
     * The current index is set before the item is read from the adapter, so a list adapter must
     * already be set. The service gets this list with auto-resume off and a start intent carrying
     * TRACK_INDEX.
     */
    void playTrack(int whichTrack) {
        if (playlist != null) {
            playlist.setCurrentIndex(whichTrack);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(whichTrack);

        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", whichTrack);
            startService(intent);
            // updateNowPlayingUi sets the title only when this view is null, so clearing it makes
            // the new track's title appear.
            trackTitleView = null;

            // When not yet bound, the same intent is bound so the connection can take over;
            // otherwise the UI is refreshed at once.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlayingUi();
            }
        }
    }

    /**
     * One Toast is reused, so a new message replaces the text of the previous one instead of
     * queueing behind it.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        showRefreshProgress = false;
    }

    /**
     * Before the options menu exists there is no item to show progress on, so the request is kept
     * for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if ((refreshMenuItem != null)) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showRefreshProgress = false;
        } else {
            showRefreshProgress = true;
        }
    }

    /**
     * The manager reads the list from its static current playlist, so it is set before the SAVE
     * request is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61983.PlaylistManager.action.SAVE", null, this, Radio61983_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61983_playlist.json");
        Radio61983_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Nothing changes unless the service is on this list. A position of -1, or no current track,
     * shows 0:00. While the service is playing, the position tick is posted after 1000 ms, and the
     * buttons follow the service's isPlaying state.
     */
    final void updateNowPlayingUi() {
        if ((audioService != null) && isPlaylistActive()) {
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
                if (audioService.isPlaying()) {
                    if ((timeCurrentView != null)) {
                        timeCurrentView.postDelayed(progressRunnable, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The checks run in this order: external storage mounted, a playlist, a valid item, not a live
     * stream, and no ringtone on a device without telephony. Each failed check shows its own
     * toast. Only then does SetRingtoneService get the item, the list folder and the type, and its
     * result comes back as a broadcast to the ringtone receiver.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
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

    /////////////////////////////////////////////////////////////////////////////////////
    // Activity Lifecycle
    /////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper sees the back press before the default handling finishes the screen.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int id = v.getId();

        // Play sends the list's current index, or 0 without a list, after giving the service this
        // list.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
                startService(intent);
                Analytics.trackEvent("Radio", "Play", "Radio61983");
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // When the service is on this list it moves tracks; otherwise only the list's cursor
            // moves and the rows redraw, and nothing plays.
            if (isPlaylistActive()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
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
            if (isPlaylistActive()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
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
            // Anything other than SEQUENTIAL, such as SHUFFLE, switches back to SEQUENTIAL.
            if (getPlaylistMode() == PlaybackOrder.SEQUENTIAL) {
                setPlaylistMode(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            // The next mode cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF; valueOf throws when the
            // stored name is not a RepeatMode constant.
            RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", Context.MODE_PRIVATE)
                    .getString("REPEAT_MODE", RepeatMode.OFF.name()));
            switch (repeatMode) {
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

    /**
     * The item id carries the list position and the group id the action. Every handled group
     * leaves the labelled block with result true, even when its switch is off or its guard fails.
     * Ids of -1 and unknown groups go to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int index = item.getItemId();
        if (index != -1) {
            result = true;
            trackInfoUsedLastItem:
            {
                // Menu item ids are list positions; the offset turns them into playlist indexes
                index += listOffset;

                switch (item.getGroupId()) {
                    // Groups 1 to 3 map to the ringtone, notification and alarm types;
                    // setAsRingtone does the remaining checks.
                    case 1:
                        if (ringtoneEnabled) {
                            setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                        }
                        break trackInfoUsedLastItem;
                    case 2:
                        if (notificationEnabled) {
                            setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                        }
                        break trackInfoUsedLastItem;
                    case 3:
                        if (alarmEnabled) {
                            setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                        }
                        break trackInfoUsedLastItem;
                    case 4:
                        // The shared text is built by buildListeningText for the item clicked, not
                        // for the track that is playing.
                        if (shareEnabled) {
                            Intent shareIntent = null;
                            if (playlist != null) {
                                AudioItem clickedItem = playlist.getItem(index);
                                if (clickedItem != null) {
                                    String trackName = buildListeningText(clickedItem);
                                    if (trackName.length() == 0) {
                                        trackName = getString(R.string.listening_to,
                                                ActivityHelper.getAppName(this, selectedIndex));
                                    }
                                    shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, trackName);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }
                            if (shareIntent != null) {
                                startActivity(shareIntent);
                            }
                        }
                        break trackInfoUsedLastItem;
                    // The item is stored, and showing dialog 3 makes onPrepareDialog start the
                    // lookup for it.
                    case 6:
                        if (playlist != null) {
                            AudioItem clickedItem = playlist.getItem(index);
                            if (clickedItem != null) {
                                boolean isLive = clickedItem.getTrackType().isLiveStream();
                                pendingItem = clickedItem;
                                showDialog(3);
                            }
                        }
                        break trackInfoUsedLastItem;
                    // Groups 11 and 12 differ only in the last download argument and the AUTOPLAY
                    // extra; non-downloadable items and live streams are skipped. Without a bound
                    // cache service, a DOWNLOAD intent is sent instead.
                    case 11:
                        if (playlist != null) {
                            AudioItem clickedItem = playlist.getItem(index);
                            if ((clickedItem != null) && clickedItem.isDownloadable() && !clickedItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(clickedItem.getUri(), false, true);
                                } else {
                                    final Intent cacheIntent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD",
                                            null,
                                            this.getApplicationContext(),
                                            AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", clickedItem.getUri());
                                    cacheIntent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
                                    this.startService(cacheIntent);
                                }
                                Analytics.trackEvent("Radio", "Play", "Radio61983");
                            }
                        }
                        break trackInfoUsedLastItem;
                    case 12:
                        if (playlist != null) {
                            AudioItem clickedItem = playlist.getItem(index);
                            if ((clickedItem != null) && clickedItem.isDownloadable() && !clickedItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(clickedItem.getUri(), false, false);
                                } else {
                                    final Intent cacheIntent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD",
                                            null,
                                            this.getApplicationContext(),
                                            AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", clickedItem.getUri());
                                    cacheIntent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
                                    this.startService(cacheIntent);
                                }
                            }
                        }
                        break trackInfoUsedLastItem;
                    case 13:
                        // Cancelling needs the bound cache service; without it nothing is sent.
                        if ((playlist != null) && (audioCacheService != null)) {
                            AudioItem clickedItem = playlist.getItem(index);
                            if (clickedItem != null) {
                                audioCacheService.cancelDownload(clickedItem.getUri());
                            }
                        }
                        break trackInfoUsedLastItem;
                    // Groups 14 and 15 both play the item at this index.
                    case 14:
                        playTrack(index);
                        Analytics.trackEvent("Radio", "Play", "Radio61983");
                        break trackInfoUsedLastItem;
                    case 15:
                    	playTrack(index);
                    	Analytics.trackEvent("Radio", "Play", "Radio61983");
                        break trackInfoUsedLastItem;
                    case 16:
                        // Pausing applies only when the service holds this list and the item is
                        // its current track. Autoplay is turned off before the pause intent is
                        // sent.
                        if ((audioService != null) && (playlist != null)) {
                            boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
                            boolean isPlayable = false;
                            if (isSameList) {
                                isPlayable = playlist.isCurrentIndex(index);
                            }
                            if (isSameList && isPlayable) {
                                this.audioService.refreshPlaylist();
                                this.audioService.setAutoResume(false);

                                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(pauseIntent);
                            }
                        }
                        break trackInfoUsedLastItem;
                    case 17:
                        // Stopping has the same guard as pausing: the service must hold this list
                        // and the item must be its current track.
                        if ((audioService != null) && (playlist != null)) {
                            boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
                            boolean isPlayable = false;
                            if (isSameList) {
                                isPlayable = playlist.isCurrentIndex(index);
                            }
                            if (isSameList && isPlayable) {
                                this.audioService.refreshPlaylist();
                                this.audioService.setAutoResume(false);

                                Intent pauseIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(pauseIntent);
                            }
                        }
                        break trackInfoUsedLastItem;
                    case 18:
                        if ((audioService != null) && (playlist != null)) {
                            boolean isChanged = false;
                            boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
                            boolean isPlayable = false;
                            if (isSameList) {
                                isPlayable = playlist.isCurrentIndex(index);
                            }
                            // When the service plays this list, its player is released before the
                            // item's cached position is reset to 0. The list is redrawn only when
                            // something was actually done.
                            if (isSameList && isPlayable) {
                                isChanged = true;
                                this.audioService.refreshPlaylist();
                                this.audioService.setAutoResume(false);

                                audioService.releasePlayer();

                                if (audioCacheService != null) {
                                    audioCacheService.setPosition(playlist.getUriAt(index), 0);
                                }
                            } else {
                                if (audioCacheService != null) {
                                    isChanged = true;
                                    audioCacheService.setPosition(playlist.getUriAt(index), 0);
                                }
                            }
                            if (isChanged) {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break trackInfoUsedLastItem;
                    case 19:
                        // Without a bound cache service, a DELETE intent carries the uri to the
                        // cache service instead.
                        if (playlist != null) {
                            AudioItem clickedItem = playlist.getItem(index);
                            if (clickedItem != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.deleteCachedFile(clickedItem.getUri());
                                } else {
                                    final Intent cacheIntent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DELETE",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", clickedItem.getUri());
                                    startService(cacheIntent);
                                }
                            }
                        }
                        break trackInfoUsedLastItem;
                    default:
                        result = super.onContextItemSelected(item);
                        break trackInfoUsedLastItem;
                }
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.audio_list);

        // The controls layout is inflated into the stub; if nothing is inflated, the stub is
        // hidden.
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A colour that ColorParser rejects leaves the title's default colour.
					try {
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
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

        if (selectedIndex == -1) {
            selectedIndex = ActivityHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupHomeButton(actionBar, false, buttonGridFactory.shouldUseHomeAsUp(this, "button_grid"));
            ActivityHelper.applyTheme(this, actionBar, selectedIndex);
        }

        final ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio61983_background_image);
        }

        // A translucent grey layer is set over the background image.
        View frost = findViewById(R.id.background_frosting);
        if (frost != null) {
            frost.setBackgroundColor(0x7F333333);
        }

        boolean hasInfoPending = false;
        // Dialog, title and refresh state are restored from the bundle that onSaveInstanceState
        // wrote, using the same keys.
        if (savedState != null) {
            showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedState.getString("LastBad7Html");
            String log = "got mLastBad7Html: " + lastBadHtml;
            pendingItem = savedState.getParcelable("GettingTrackInfo");
            hasInfoPending = pendingItem != null;
            trackInfoTitle = savedState.getString("TrackInfoTitle");
            trackInfoAlbum = savedState.getString("TrackInfoAlbum");
            trackInfoArtist = savedState.getString("TrackInfoArtist");
            trackInfoYear = savedState.getString("TrackInfoYear");
            trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedState.getString("TrackInfoDescription");
            trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
            statusText = savedState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            showRefreshProgress = savedState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh start, with no saved state, may start the first track automatically.
        needsInitialSync = savedState == null;

        // When the manager is not busy, an expandable list is requested from it with a LOAD;
        // otherwise the list is built from the resources and shown at once. When it is busy,
        // progress is shown if it is expanding.
        if (!Radio61983_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio61983_track_types,
                    R.array.Radio61983_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours, so a stored list up to a day old can be used. While an
                // info dialog is shown or pending, the max age is 0.
                long maxAge = 0L;
                if (!showingTrackInfo && !hasInfoPending) {
                    maxAge = 86400000L;
                }
                Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61983.PlaylistManager.action.LOAD",
                        null,
                        this,
                        Radio61983_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61983_playlist.json");
                intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent);
            } else {
                PlaybackOrder mode = getPlaylistMode();

                playlist = new PlaylistExpander(this)
                        .setPath("Radio61983/radio_playlist_289377_295341_61983")
                        .setTrackResources(this,
                                R.array.Radio61983_track_files,
                                R.array.Radio61983_track_titles,
                                R.array.Radio61983_track_descriptions,
                                R.array.Radio61983_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaybackOrder(mode)
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();

                refreshList(listView);
            }
        } else {
            // After recreation, the saved expandable and refresh flags are kept instead of being
            // computed again.
            if (savedState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio61983_track_types,
                        R.array.Radio61983_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio61983_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The volume keys adjust media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.setup(this);

        // The display rotation is stored in displayRotation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
            displayRotation = d.getRotation();
        }
    }

    /**
     * Entries use the list position as item id and the action as group id, and
     * onContextItemSelected decodes both. Only groups 6 and 1 to 4 are added here, each
     * ringtone-type entry only when its switch is on, and a position outside the list gets no
     * entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int index = info.position + listOffset;

        if ((playlist != null) && playlist.isValidIndex(index)) {
            final AudioItem selectedItem = playlist.getItem(index);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());

                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 3 is the progress shown while track info loads, and its cancel listener is attached.
     * Dialog 2 shows the info; its view is kept in trackInfoView so onPrepareDialog and
     * onSaveInstanceState can reach it. Dialog 0 comes from DialogHelper.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final LayoutInflater lf;

        Dialog dialog = null;

        switch (id) {
            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new Radio61983TaskCancelListener(this));
                break;
            case 2:
                lf = LayoutInflater.from(this);
                trackInfoView = lf.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new OkClickListener(this))
                        .setOnCancelListener(new Radio61983CancelListener(this))
                        .create();
                break;
            case 0:
                dialog = DialogHelper.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * The share item is kept only when shareMenuEnabled is set, and the refresh item only when
     * needRefreshAction is set. A progress request recorded before the menu existed is applied
     * here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActivityHelper.addCommonMenuItems(menuInflater, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showRefreshProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The pending lookup is cancelled and the references to the service and the background
     * drawables are dropped.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService temp = audioService;
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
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
        // A negative index, which only a negative offset could produce, starts nothing.
        int clickedIndex = listOffset + position;
        if (clickedIndex >= 0) {
            playTrack(clickedIndex);
            Analytics.trackEvent("Radio", "Play", "Radio61983");
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handled items return true; others fall through to ActivityHelper and then super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
        } else if (itemId == R.id.refresh) {
            // The scroll position is saved first, so that refreshList can restore it once the
            // expanded list arrives.
            savePlaybackState();
            expandPlaylist();
            Analytics.trackEvent("Radio", "Refresh", "Radio61983");
            Analytics.logEvent("Radio", "Refresh", null);
        } else if (itemId == R.id.shuffle_mode_on) {
            setPlaylistMode(PlaybackOrder.SHUFFLE, null);
            // The shuffle entries return false, so ActivityHelper and super still see the item
            // after the mode is set.
            result = false;
        } else if (itemId == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
            result = false;
        } else if (itemId == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            } else {
                result = false;
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                result = false;
            }
        } else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                result = false;
            }
        } else if (itemId == R.id.share) {
            startActivity(createShareIntent());
        } else if (itemId == R.id.goto_current_track) {
        	if (playlist != null) {
        		AudioService activeService = audioService;
        	}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        } else {
            result = false;
        }
        // Unhandled items go to ActivityHelper first, then to super.
        if (!result) {
            result = ActivityHelper.handleCommonMenuItem(this, item);
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        // Saving here keeps the scroll position and track index whenever the screen leaves the
        // foreground.
        LifecycleHelper.onPause(this);
        super.onPause();
        savePlaybackState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        TextView tv;
        ScrollView scrollView;

        super.onPrepareDialog(id, dialog);
        // Each optional row of dialog 2, with its heading, line and text, shows only when its text
        // is not empty; an empty title shows track_has_no_title instead.
        if (id == 2) {
            if (showingTrackInfo && (trackInfoView != null)) {
                if (trackInfoView != null) {
                    tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            tv.setText(trackInfoTitle);
                        } else {
                            tv.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The runnable is posted so that it runs after the dialog's layout
                                // pass.
                                scrollView.post(new Radio61983ScrollRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Live streams get a metadata fetch unless the uri equals lastBadHtml, in which case
            // empty metadata is shown at once. Other items use an asset task or a remote task.
            // With no pending item, an error runnable is posted and the event is logged.
            AudioItem pendingItem2 = pendingItem;
            if (pendingItem2 != null) {
                boolean isLive = pendingItem2.getTrackType().isLiveStream();
                if (isLive) {
                    String uri = pendingItem2.getUri();
                    if (isNewMetadata(uri)) {
                        pendingItem = pendingItem2;
                        Radio61983MetadataCallback metadataCallback = new Radio61983MetadataCallback(this, pendingItem2);
                        MetadataTask task = new MetadataTask(metadataCallback);
                        pendingTask = task;
                        task.execute(pendingItem2.getUri());
                    } else {
                        showTrackMetadata(pendingItem2, StreamMetadata.empty());
                    }
                } else {
                    pendingItem = pendingItem2;
                    Radio61983InfoCallback infoCallback = new Radio61983InfoCallback(this, pendingItem2);
                    if (pendingItem2.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(infoCallback);
                        pendingTask = assetTask;
                        try {
                            String assetName = pendingItem2.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // An asset inside a folder is opened as "folder/name", for example
                            // "music" and "a.mp3" give "music/a.mp3"; with a null or empty folder,
                            // only the name is used.
                            String assetPath = (folder != null) && !"".equals(folder) ? folder + "/" + assetName : assetName;
                            assetTask.execute(getAssets().openFd(assetPath));
                        } catch (IOException e) {
                            // When opening fails, the pending state is cleared before the error
                            // runnable is posted, so the dialog does not wait for a task that
                            // never runs.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Radio61983InfoErrorRunnable(this, pendingItem2));
                            }
                        }
                    } else {
                        RemoteInfoTask remoteTask = new RemoteInfoTask(infoCallback);
                        pendingTask = remoteTask;
                        remoteTask.execute(pendingItem2.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new Radio61983NullItemRunnable(this));
                }
                Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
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
        // LifecycleHelper.onRestart is called only for an expandable playlist.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // The saved list state is applied once and then dropped, so a later resume keeps the
            // user's current scroll.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActivityHelper.applyActionBarTheme(getSupportActionBar(), selectedIndex);

        playerType = PodcastPreferences.getPlaybackMode(this);

        // The service is bound only once; serviceBinding covers a bind still in progress from an
        // earlier start or from playTrack.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;

            Intent intent = new Intent("com.mivorio.dev295341.app289377.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created only when null, and onStop clears them, so every start
        // registers a new set and every stop removes it.
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev295341.app289377.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio61983$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                this.registerReceiver(audioReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio61983$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                this.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev295341.app289377.Radio61983.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev295341.app289377.Radio61983.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev295341.app289377.Radio61983.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev295341.app289377.Radio61983.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev295341.app289377.Radio61983.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio61983$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                this.registerReceiver(playlistReceiver, intentFilter);
            }
        }
        // Refreshes the time and buttons for a service that is already bound.
        updateNowPlayingUi();

        Analytics.startSession(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The expandable list is saved on stop unless the manager is already saving it.
        if (playlistExpandable && !Radio61983_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        // Unbinding only when bound; then serviceBinding is reset too, so the next onStart binds
        // again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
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
        // These views are found again after the next start; hiding the progress also clears any
        // pending progress request.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService temp = audioService;
    }

    /**
     * Loaded in onCreate, and its drawables are released in onDestroy.
     */
    private ImageView backgroundImage;
}
