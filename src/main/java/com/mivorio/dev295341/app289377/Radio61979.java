/*
 * Shows a radio playlist as a list with play, pause, stop, previous and next controls, and drives
 * a bound AudioService and an AudioCacheService from it. onCreate either asks
 * Radio61979_PlaylistManager to load a saved playlist or builds one from resource arrays; loaded
 * and expanded playlists come back as broadcasts to PlaylistManagerReceiver, which sets playlist
 * and calls refreshList. onStart binds the playback service and registers three receivers that
 * keep the controls current, and onStop saves, unbinds and unregisters them. Shuffle and repeat
 * choices go to both the activity's and the service's playlists and to shared preferences. Track
 * info runs through dialog 3 while fetching and dialog 2 for the result, with its state carried
 * across recreation in the saved bundle.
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

public class Radio61979 extends SherlockListActivity implements View.OnClickListener {
    
    /**
     * -1 means not yet resolved; onCreate fills it from ActivityHelper.getThemeId, and it is
     * passed to the theme and app-name helpers.
     */
    int themeColor = -1;
    
    /**
     * Replaced in onStart with the value from PodcastPreferences.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    
    /**
     * Switches for the context menu and share action: the ringtone, notification and alarm entries
     * appear, and are acted on, only when their flag is true; shareEnabled governs the share entry
     * and shareAvailable the options menu share item.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareAvailable = false;
    
    /**
     * Cancelled and set to null both in onStop and in clearCacheState.
     */
    private CacheSyncTask3 loadTask;
    
    /**
     * The activity's playlist; null until onCreate builds it or PlaylistManagerReceiver delivers
     * one, so nearly every method checks it first.
     */
    Playlist playlist;
    PlaylistExpander playlistTask;
    
    /**
     * Null whenever no service is connected and again after onDestroy, so every use either checks
     * it or goes through isPlayingThisPlaylist.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    
    /**
     * Each receiver is non-null exactly while registered: onStart creates and registers it if
     * null, and onStop unregisters it and sets it back to null.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    
    private ImageView backgroundImageView;
    
    /**
     * True while the track info dialog is showing; saved in the bundle, it makes onPrepareDialog
     * fill dialog 2 and keeps onCreate from requesting a one-day cache age.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    
    /**
     * Posted by updateNowPlaying one second ahead while the service reports isPlaying().
     */
    Runnable positionUpdater = new ProgressUpdateRunnable3(this);
    /**
     * Views cached after their first lookup; onStop sets seekBar and trackTitleView to null so
     * they are found again in the next layout pass.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    /**
     * The last title passed to setTrackTitle; saved as StatusText, and compared with the no-track
     * message by the audio receiver.
     */
    String statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    
    /**
     * Static, so every instance shares it; isAutoResume returns it.
     */
    private static boolean enabled = true;
    
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    
    /**
     * Starts and stops blinking of the time view; the receivers check it for null before use.
     */
    ControlsHelper controlsHelper = new ControlsHelper(new VisibilityToggleRunnable(this));
    
    /**
     * bound and binding keep onStart from binding twice: binding becomes true when bindService is
     * called, and onStop resets both only when bound is true.
     */
    boolean cacheBound;
    boolean bound = false;
    private boolean binding = false;
    
    /**
     * The item whose info is being fetched; non-null means a fetch is pending, and it is saved as
     * GettingTrackInfo so a recreated activity can resume it.
     */
    AudioItem gettingTrackInfoItem;
    InfoTask trackInfoTask;

    // Posts work to the UI thread
    private final android.os.Handler handler = new android.os.Handler();
    
    /**
     * These connection objects receive this activity and are the ones passed to bindService and
     * unbindService.
     */
    private ServiceConnection playbackConnection = new RadioPlaybackConnection(this);

    private ServiceConnection cacheConnection = new RadioCacheConnection(this);
    
    /**
     * Builds the text shared as "listening to". When getTitle() is non-empty, the non-empty parts
     * getArtist(), getAlbum() and getYear() are added in that order inside one pair of parentheses,
     * separated by ", ". For example, "3" and "1999" without getAlbum() give " (3, 1999)". When
     * shouldShareUri() is true, getUri() follows after a space. A null item gives an empty label.
     */
    private String getTrackLabel(AudioItem selectedItem) {
        String label = "";
        if (selectedItem == null) {
        } else {
            label = selectedItem.getTitle();
            if (label == null || label.length() <= 0) {
                // Fall back to the track's URI
                String title = selectedItem.getUri();
                if (title == null || title.length() <= 0) {
                    label = "";
                } else {
                    label = selectedItem.getUri();
                }
            } else {
                // Append the available details in parentheses
                String trackNumberText = selectedItem.getArtist();
                String trackGenreText = selectedItem.getAlbum();
                String trackYearText = selectedItem.getYear();
                // Each Present flag needs a non-null, non-empty string; the first present part
                // gets no separator and each later one is preceded by ", ".
                boolean trackNumberPresent = trackNumberText != null && trackNumberText.length() > 0;
                boolean trackGenrePresent = trackGenreText != null && trackGenreText.length() > 0;
                boolean trackYearPresent = trackYearText != null && trackYearText.length() > 0;
                if (trackNumberPresent || trackGenrePresent || trackYearPresent) {
                    label += " (";
                    if (trackNumberPresent) {
                        label += trackNumberText;
                        if (trackGenrePresent) {
                            label += ", " + trackGenreText;
                        }
                        if (trackYearPresent) {
                            label += ", " + trackYearText;
                        }
                    } else if (trackGenrePresent) {
                        label += trackGenreText;
                        if (trackYearPresent) {
                            label += ", " + trackYearText;
                        }
                    } else if (trackYearPresent) {
                        label += trackYearText;
                    }
                    label += ")";
                }
                if (selectedItem.shouldShareUri()) {
                    if (label.length() > 0) {
                        label += " ";
                    }
                    label += selectedItem.getUri();
                }
            }
        }
        return getString(R.string.listening_to, label);
    }
    
    /**
     * Scroll offset of the info dialog's scroll view; saved with the bundle, restored in onCreate,
     * and reset to 0 by prepareTrackInfoDialog.
     */
    int trackInfoScrollY;
    
    /**
     * Texts shown in dialog 2, filled by setTrackInfo or cleared by resetTrackInfo and carried
     * through the saved bundle; onPrepareDialog hides each section whose text is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    
    /**
     * Hands a playlist item to SetRingtoneService to install as ringtone, notification or alarm
     * sound. A toast refuses the request when external storage is not mounted, no playlist exists,
     * the position is invalid, the item is a live stream, or a ringtone is asked for on a device
     * without telephony. The outcome comes back as broadcasts to SetRingtoneReceiver.
     */
    private void setTrackAsSound(int position, int asType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem == null) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                } else {
                    if (audioItem.getTrackType().isLiveStream()) {
                        // Inform that they can't set a ringtone using a live stream
                        String setLabel = getSoundTypeName(asType);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, setLabel), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasPhoneService() && asType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE", asType);
                    startService(intent);
                }
            }
        } else {
            String label = getSoundTypeName(asType);
            String message = getString(R.string.unable_to_set_no_external_storage, label);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Creates the PlaylistAdapter the first time and afterwards only swaps its playlist, then
     * restores the saved scroll position and may autoplay. A null listView skips all of it,
     * including the autoplay check.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            ListAdapter listAdapter = getListAdapter();
            if (listAdapter == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio61979));
            } else {
                // Any adapter this activity sets is a PlaylistAdapter, so the cast holds; a
                // different adapter type would throw ClassCastException.
                PlaylistAdapter tracksAdapter = (PlaylistAdapter) getListAdapter();
                if (tracksAdapter != null) {
                    tracksAdapter.setPlaylist(playlist);
                }
            }
            // Restores the first visible row and its pixel offset written by savePlaybackPosition;
            // both default to 0, the top of the list.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Autoplay runs at most once per fresh start, because initialLoad is true only when
            // onCreate had no saved state. The flag is cleared only once both the playlist and the
            // service are present, so a later call can still trigger it. Track 0 is played when
            // isStopped() is true, or when isPaused() is true and the service holds a different
            // playlist.
            if (initialLoad && playlist != null && audioService != null) {
                boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    playTrack(0);
                } else if (audioService.isPaused() && !isPlayingThisPlaylist) {
                    playTrack(0);
                }
                initialLoad = false;
            }
        }
    }
    
    /**
     * True only on a fresh start with no saved state; refreshList sets it false after its single
     * autoplay check.
     */
    boolean initialLoad;
    
    /**
     * Set to true in onRetainNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingInstance;
    /**
     * List scroll state kept from onRestoreInstanceState until onResume applies it once and sets
     * it to null.
     */
    private Parcelable listState;
    
    /**
     * Clears the pending task and item before posting, so onSaveInstanceState stops saving the
     * item and a recreated activity does not start the same fetch again.
     */
    void showTrackInfoLater(AudioItem gettingTrackInfoWithItem, StreamMetadata metadata) {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        // Create dialog on UI thread
        if (handler != null) {
            handler.post(new ShowTrackInfoRunnable(this, gettingTrackInfoWithItem, metadata));
        }
    }
    
    /**
     * StreamMetadata.empty() is compared by reference and treated as "no metadata". With metadata and
     * a non-empty getSongTitle(), the title is getTitle(), a blank line, then getSongTitle(). The
     * stream text has five lines joined by the system line separator. Artist, album and year are
     * always reset to empty, so onPrepareDialog hides those sections.
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A getStreamStatus() of 0 is shown as offline and any other value as online; current
            // and unique listeners share the second line.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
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
     * One Toast reused by showToast, so a new message replaces the text of the visible toast
     * instead of queueing another.
     */
    private Toast toast = null;
    
    /**
     * Applies the order to the activity's playlist and to the service's playlist, which can be
     * different objects, then saves it as PLAYLIST_MODE so getPlaylistMode can fall back to it. A
     * null or empty toastOrNull shows nothing; menu choices pass null, while the shuffle indicator
     * passes a message.
     */
    private void setPlaylistMode(PlaybackOrder playbackOrder, String toastOrNull) {
        if (playlist != null) {
            playlist.setPlaybackOrder(playbackOrder);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaybackOrder(playbackOrder);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playbackOrder.name());
                editor.commit();
            }
        }
        if (toastOrNull != null && toastOrNull.length() > 0) {
            showToast(toastOrNull);
        }
    }
    
    /**
     * Works like setPlaylistMode, but the service gets the mode through its own setRepeatMode, and
     * REPEAT_MODE is the key the repeat indicator reads to pick the next mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastOrNull) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastOrNull != null && toastOrNull.length() > 0) {
            showToast(toastOrNull);
        }
    }
    
    /**
     * Shows exactly one of play and pause. Pause appears only when playing is true and the service
     * plays this playlist, so while the service plays another playlist this screen shows play.
     */
    void updatePlayPauseButtons(boolean playing) {
        final boolean currentTrackIsThisPlaylist = playing && isPlayingThisPlaylist();
        
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (currentTrackIsThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (currentTrackIsThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
        
    }
    
    /**
     * A stream URI that onPrepareDialog compares against before fetching metadata; volatile so a
     * write on one thread is seen on others, and saved and restored as LastBad7Html.
     */
    volatile String lastBadHtml;
    
    /**
     * True for a non-null URI that differs from lastBadHtml; null gives false. For example, with
     * lastBadHtml null, any non-null URI gives true and a fetch starts.
     */
    boolean hasChangedHtml(String html) {
        boolean changed = (html != null) && !html.equals(lastBadHtml);
        return changed;
    }
    
    /**
     * False when the cache service is not bound or the uri is null or empty. Otherwise true only
     * when the file at the path getLocalPath() gives for the uri exists.
     */
    boolean isTrackCached(String uri) {
        // The && order means getLocalPath is called only after the service and the uri have passed
        // their null and empty checks.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }
    
    /**
     * Clears the track info fields before a result refills them.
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
     * The fetch is over: no task and no item count as pending any more.
     */
    void clearLoadState() {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
    }
    
    /**
     * New track info starts at the top of the dialog; onPrepareDialog fills the views.
     */
    void prepareTrackInfoDialog() {
        trackInfoScrollY = 0;
    }
    
    /**
     * The service is paused on this playlist, so the time blinks as the receiver makes it do for
     * Paused.
     */
    void showPausedState() {
        if (controlsHelper != null) {
            controlsHelper.startBlinking();
        }
    }
    
    /**
     * The cache service went away: the cache sync task stops. The service reference is kept.
     */
    void clearCacheState() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }
    
    /**
     * The flag the connections hand to the service as its auto-resume setting.
     */
    static boolean isAutoResume() {
        return enabled;
    }
    
    static HomeAsUpHelper getHomeAsUpHelper() {
        return homeAsUpHelper;
    }
    
    /**
     * Starts playback at an index: selects it, hands the playlist to the service with auto-resume
     * off, and sends the play action with TRACK_INDEX. The item is read from the list adapter, so
     * the adapter must be set and position must be a row it knows; nothing is sent without a
     * connected service.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", position);
                startService(intent);

                // Dropping the cached title view makes updateNowPlaying look it up and set the
                // service's now-playing text again.
                trackTitleView = null;
                // When not yet bound it binds with the same play intent; updateNowPlaying runs
                // here only when already bound.
                if (!bound) {
                    binding = true;
                    bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }
    
    // Hands the given playlist to the service, keeping the service's current track selected
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist. When the service has no playlist,
        // the new one is handed over directly with no index mapping or state copying.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.validateState();
                // When the service holds neither this activity's playlist nor one that
                // isSamePlaylist matches with newPlaylist, the method returns and the service keeps
                // its own playlist.
                if (!servicePlaylist.isSameInstance((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's index when it still points at the service's current item
                    // getCurrentItem(). Otherwise it looks the item up in newPlaylist, first by the
                    // item and then by getUri(). The result is -1 when the item is not found or
                    // getCurrentItem() is null.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // For example, a service index of 2 whose item still passes isSameTrack with
                    // getCurrentItem() stays 2; after a reorder, indexOf or indexOfUri finds the
                    // item's new index instead.
                    if (trackIndex == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1, or any other index that isValidIndex rejects, leaves
                    // newPlaylist's current track unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Copies the service's playback state getState() into the new playlist before it is
                // handed to the service.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Reached whenever the early return above was not taken, so from here the service
            // holds newPlaylist and refreshes it.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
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
     * Maps a RingtoneManager type to its display name for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        String label;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_NOTIFICATION:
            label = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            label = getString(R.string.alarm_sound);
            break;
        case RingtoneManager.TYPE_RINGTONE:
            label = getString(R.string.ringtone);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return label;
    }
    
    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }
    
    /**
     * statusText is updated even when the view cannot be found, so the saved title and the
     * receivers' no-track checks follow the last requested title.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds a playlist for the path without track resources, with repeat OFF and the current
     * order, and asks the manager service to fill it from the four resource arrays and save it.
     * Completion arrives as PLAYLIST_EXPANDED or ERROR, and both hide the spinner shown here. When
     * the builder returns null, a toast appears and the current list is redrawn instead.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61979.PlaylistManager.action.EXPAND", null, 
                getApplicationContext(), Radio61979_PlaylistManager.class);
        final String playlistExpanderUri = "Radio61979/radio_playlist_289377_295341_61979";
        Playlist expandedPlaylist = new PlaylistExpander(this)
        .setPath(playlistExpanderUri)
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaybackOrder(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwnerClass(getClass().getName())
        .build();
        if (expandedPlaylist != null) {
            // The playlist travels through the static slot rather than the intent; the receiver
            // reads it back with getPlaylist().
            Radio61979_PlaylistManager.setPlaylist(expandedPlaylist);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", R.array.Radio61979_track_files);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio61979_track_titles);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio61979_track_descriptions);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio61979_track_types);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61979_playlist.json");
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshing();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(this.getListView());
        }
    }
    
    /**
     * Records a showRefreshing request made before the options menu existed, so
     * onCreateOptionsMenu can replay it; it is also saved in the bundle.
     */
    private boolean startProgressWhenReady;
    
    /**
     * Prefers the activity's playlist, then the connected service, then the saved PLAYLIST_MODE
     * preference, then SEQUENTIAL. An unknown saved name throws inside valueOf, is caught, and
     * leaves SEQUENTIAL.
     */
    final PlaybackOrder getPlaylistMode() {
        PlaybackOrder order = null;
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlaybackOrder();
            } else if (audioService != null) {
                order = audioService.getPlaybackOrder();
            } else {
                order = PlaybackOrder.SEQUENTIAL;
                String savedOrder = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
                if (savedOrder != null) {
                    try {
                        order = PlaybackOrder.valueOf(savedOrder);
                    } catch (IllegalArgumentException e) {}
                }
            }
        }
        return order;
    }
    
    /**
     * Saves the list position as the first visible row and that row's top pixel offset, 0 when no
     * row is laid out, plus the playlist's state name and current index. refreshList reads
     * listIndex and listTop back.
     */
    private void savePlaybackPosition() {
        final ListView listView = getListView();
        int index = listView.getFirstVisiblePosition();
        View row = listView.getChildAt(0);
        int top = (row == null) ? 0 : row.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    int currentTrack = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", currentTrack);
                }
                editor.commit();
            }
        }
    }
    
    /**
     * True only when the service is connected, a playlist exists, and isSamePlaylist matches it
     * with the service's playlist. The receivers use this to ignore broadcasts meant for other
     * playlists.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /**
     * True unless the phone type is PHONE_TYPE_NONE; a missing TelephonyManager also counts as
     * having phone service.
     */
    private boolean hasPhoneService() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Uses the service's now-playing text first, skipping the no-track text, and adds getUri() when
     * getCurrentItem().shouldShareUri() is true. Next it uses the label of the playlist's selected
     * track. Last it falls back to ActivityHelper's text. The result is always a text/plain SEND
     * intent.
     */
    private Intent buildShareIntent() {
        String playlistTrackLabel = "";
        Intent sendIntent = null;
        
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null 
                    && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                // When the service text is empty or the no-track text but the item shares its URI,
                // the label ends up as the bare URI without the listening_to wording.
                playlistTrackLabel = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem(); 
            if (item != null && item.shouldShareUri()) {
                if (playlistTrackLabel.length() > 0) {
                    playlistTrackLabel += " ";
                }
                playlistTrackLabel += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Get title of selected track
            AudioItem audioItem = null;
            // Reached only when the service has no current track and the playlist has a selected
            // index.
            audioItem = playlist.getCurrentItem();
            String label = getTrackLabel(audioItem);
            if (label.length() > 0) {
                playlistTrackLabel = label;
            }
        }
        if (playlistTrackLabel.length() == 0) {
            // No currently selected item
            playlistTrackLabel = getString(R.string.listening_to, ActivityHelper.getAppName(this, themeColor));
        }
        sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, playlistTrackLabel);
        return sendIntent;        
    }
    
    /**
     * Non-null only while the options menu holds the refresh item; needRefreshAction decides
     * whether the menu keeps it and is true when the playlist is expandable.
     */
    private MenuItem refreshMenuItem;
    private boolean needRefreshAction;
    
    /**
     * Replaces the refresh icon with an indeterminate progress view, or records the request until
     * onCreateOptionsMenu runs.
     */
    private void showRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            // Menu not ready yet
            startProgressWhenReady = true;
        }
    }
    
    /**
     * Also clears any recorded request, so a later menu creation will not show the spinner.
     */
    final void hideRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }
    
    /**
     * Refreshes title, time and buttons from the service, and only when it plays this playlist.
     * The title is set only while trackTitleView is null, after onStop or playTrack dropped it;
     * otherwise broadcasts keep it current. A position of -1 shows 0:00.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            boolean streaming = audioService.hasCurrentTrack();
            if (streaming) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                final int position = audioService.getPosition();
                if (position != -1) {
                    final String timeText = TimeFormatter.format(position);
                    setTimeText(timeText);
                } else {
                    setTimeText("0:00");
                }
                // While isPlaying() is true, positionUpdater is posted one second later.
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(positionUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            final boolean playing = audioService.isPlaying();
            // The buttons follow isPlaying(), not hasCurrentTrack(), so a paused track shows play.
            updatePlayPauseButtons(playing);
        }
    }
    
    /**
     * Puts the playlist in the static slot and asks the manager to write it to
     * Radio61979_playlist.json; the PLAYLIST_SAVED reply is ignored by the receiver.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61979.PlaylistManager.action.SAVE", null, 
                this, Radio61979_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61979_playlist.json");
        Radio61979_PlaylistManager.setPlaylist(playlist);
        startService(intent);                    
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Play takes the index from playlist.getCurrentIndex(), or 0 when there is no playlist. Prev and Next go to
     * the service when it plays this playlist. Otherwise they only move the local selection and
     * redraw the list.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands the activity's playlist to the service first, even when the
                    // service holds another one, so pressing play switches the service to this
                    // list.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, 
                            this, audioService.getClass());
                    // With a playlist, the index is whatever getCurrentIndex() returns, which is
                    // -1 when nothing is selected.
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() 
                            : 0;
                    intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", 
                            trackIndex);
                    intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 
                            3);
                    startService(intent);
                    Analytics.trackEvent("Radio", "Play", "Radio61979");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, 
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, 
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, 
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, 
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL counts as shuffled, so the toggle switches it
                // back to SEQUENTIAL.
                PlaybackOrder playlistMode = getPlaylistMode();
                if (playlistMode == PlaybackOrder.SEQUENTIAL) {
                    // Turn shuffle on
                    setPlaylistMode(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    // Turn shuffle off
                    setPlaylistMode(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The cycle reads the saved REPEAT_MODE rather than the service or playlist,
                // defaulting to OFF; for example, a saved ONE_TRACK becomes ALL_TRACKS, and
                // ALL_TRACKS becomes OFF.
                RepeatMode repeatMode = RepeatMode.OFF;
                String savedRepeat = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
                if (savedRepeat != null) {
                    try {
                        repeatMode = RepeatMode.valueOf(savedRepeat);
                    } catch (IllegalArgumentException e) {}
                }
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
    }
    
    /**
     * Dispatches on the menu group id. The item id is the list row, so listOffset is added to
     * reach the playlist index. Handled groups return true, unknown groups go to the superclass,
     * and an item id of -1 goes to the superclass too. Only the share case sets sendIntent, which
     * is started after the switch.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean eventHandled = false;
        final int itemId = item.getItemId();
        if (itemId != -1) {
            // For example, row 5 with listOffset 0 is playlist index 5.
            final int position = listOffset + itemId;
            // Context menu item
            Intent sendIntent = null;
            switch (item.getGroupId()) {
            case 4: // Share
                // With shareEnabled false this case does nothing, yet the event still counts as
                // handled.
                if (shareEnabled) {
                    if (playlist != null) {
                        // Get title of selected track
                        AudioItem audioItem = null;
                        audioItem = playlist.getItem(position);
                        if (audioItem == null) {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        } else {
                            String label = getTrackLabel(audioItem);
                            if (label.length() == 0) {
                                label = getString(R.string.listening_to, ActivityHelper.getAppName(this, themeColor));
                            }
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, label);
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 6: // Track info
                if (playlist != null) {
                    final AudioItem item2 = playlist.getItem(position);
                    if (item2 != null) {
                        item2.getTrackType().isLiveStream();
                        gettingTrackInfoItem = item2;
                        // Dialog 3 is the progress dialog; its onPrepareDialog branch starts the
                        // fetch for gettingTrackInfoItem.
                        showDialog(3);
                    }
                }
                break;
            case 11: // Download and play
                if (playlist != null) {
                    final AudioItem item3 = playlist.getItem(position);
                    if (item3 != null && item3.isDownloadable() && !item3.getTrackType().isLiveStream()) {
                        // With the cache service connected, the download is requested directly;
                        // otherwise an intent starts the service with the URI and AUTOPLAY true.
                        // The third download argument is true here and false in the plain download
                        // case below.
                        if (audioCacheService != null) {
                            audioCacheService.download(item3.getUri(), false, true);
                        } else {
                            final Intent pledgeIntent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null,
                                    this.getApplicationContext(), AudioCacheService.class);
                            pledgeIntent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", item3.getUri());
                            pledgeIntent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
                            startService(pledgeIntent);
                        }
                        Analytics.trackEvent("Radio", "Play", "Radio61979");
                    }
                }
                break;
            case 12: // Download
                if (playlist != null) {
                    final AudioItem item3 = playlist.getItem(position);
                    if (item3 != null && item3.isDownloadable() && !item3.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(item3.getUri(), false, false);
                        } else {
                            final Intent pledgeIntent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null,
                                    this.getApplicationContext(), AudioCacheService.class);
                            pledgeIntent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", item3.getUri());
                            pledgeIntent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
                            startService(pledgeIntent);
                        }
                    }
                }
                break;
            case 13: // Remove
                // Cancelling needs a connected cache service; without one nothing happens.
                if (playlist != null && audioCacheService != null) {
                    final AudioItem item2 = playlist.getItem(position);
                    if (item2 != null) {
                        audioCacheService.cancelDownload(item2.getUri());
                    }
                }
                break;
            case 16: // Pause
                if (audioService != null && playlist != null) {
                    // Pause and stop act only when the chosen row is the current index of the
                    // playlist the service plays; other rows are ignored.
                    boolean trackIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) 
                            && playlist.isCurrentIndex(position);
                    if (trackIsPlaying) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, 
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17: // Stop
                if (audioService != null && playlist != null) {
                    boolean trackIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) 
                            && playlist.isCurrentIndex(position);
                    if (trackIsPlaying) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, 
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 18: // Reset the cached position
                if (audioService != null && playlist != null) {
                    boolean cancelled = false;
                    boolean trackIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) 
                            && playlist.isCurrentIndex(position);
                    if (trackIsPlaying) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        // When the track is the one playing, the service is also told
                        // releasePlayer() before its cached position is reset to 0.
                        audioService.releasePlayer();
                        if (audioCacheService != null) {
                            final String uri = playlist.getUriAt(position);
                            audioCacheService.setPosition(uri, 0);
                        }
                        cancelled = true;
                    } else if (audioCacheService != null) {
                        final String uri = playlist.getUriAt(position);
                        audioCacheService.setPosition(uri, 0);
                        cancelled = true;
                    }
                    if (cancelled) {
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19: // Delete
                if (playlist != null) {
                    final AudioItem item2 = playlist.getItem(position);
                    if (item2 != null) {
                        // Deletion goes through the connected cache service when there is one,
                        // else through a DELETE intent that starts it.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(item2.getUri());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DELETE", null,
                                    this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", item2.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            // Groups 14 and 15 both play the chosen row.
            case 14:
                playTrack(position);
                Analytics.trackEvent("Radio", "Play", "Radio61979");
                break;
            case 15:
                playTrack(position);
                Analytics.trackEvent("Radio", "Play", "Radio61979");
                break;
            case 1: // Ringtone
                // The flag is checked again here as well as when the menu is built.
                if (ringtoneEnabled) {
                    setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2: // Notification sound
                if (notificationEnabled) {
                    setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3: // Alarm sound
                if (alarmEnabled) {
                    setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            if (sendIntent != null) {
                startActivity(sendIntent);
            }
            eventHandled = true;
        } else {
            eventHandled = super.onContextItemSelected(item);
        }
        return eventHandled;
    }
    
    /**
     * Order matters: the controls stub is inflated before the buttons are looked up, and the saved
     * bundle is read before deciding how to get a playlist. That playlist either comes from a LOAD
     * request to the manager service or is built here and shown at once.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflate music controls view stub
        View musicControlsView = null;
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // NO_ID makes the inflated controls keep their own layout id instead of taking the
            // stub's.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(ViewStub.NO_ID);
            musicControlsView = stub.inflate();
            if (musicControlsView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) musicControlsView.findViewById(R.id.track_title);
                if (textView != null) {
                    // Set text color
                    String bgTextColor = "#bebebe";
                    try {
                        // ColorParser throws IllegalArgumentException for a string it cannot
                        // parse; the catch leaves the text at its default color.
                        int color = ColorParser.parse(bgTextColor);
                        textView.setTextColor(color);
                    } catch (IllegalArgumentException e) {}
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
        if (this.themeColor == -1) {
            this.themeColor = ActivityHelper.getThemeId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupHomeButton(actionBar, false, 
                    homeAsUpHelper.shouldUseHomeAsUp(this, "button_grid"));
            ActivityHelper.applyTheme(this, actionBar, this.themeColor);
        }
        final ListView listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        this.registerForContextMenu(listView);
        
        backgroundImageView = (ImageView) findViewById(R.id.background_image);
        if (backgroundImageView != null) {
            int resourceId = R.drawable.radio61979_background_image;
            ImageLoader.loadImage(backgroundImageView, getResources(), resourceId);
        }
        
        // Semi-transparent frosting over the background image
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        
        boolean gettingTrackInfo = false;
        // A non-null bundle means recreation: track info, title, refresh flags and expandability
        // come back, and initialLoad stays false so refreshList does not autoplay.
        boolean restartingActivity = savedInstanceState != null;
        if (restartingActivity) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            
            final String msg = "got mLastBad7Html: " + lastBadHtml;

            gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A visible info dialog or a pending item both count as getting track info, which sets
            // the cache age below to 0.
            gettingTrackInfo = showingTrackInfo;
            if (gettingTrackInfoItem != null) {
                gettingTrackInfo = true;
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
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            initialLoad = false;
        } else {
            initialLoad = true;
        }
        
        // Check whether the playlist manager is already loading the playlist
        if (Radio61979_PlaylistManager.isLoading(this)) {
            // While the manager is already loading, no new request is sent; a fresh start
            // recomputes expandability, and the spinner appears if the manager is expanding.
            if (!restartingActivity) {
                playlistExpandable = Playlist.isExpandable(this, 
                        R.array.Radio61979_track_types, R.array.Radio61979_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio61979_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        } else {
            // Check whether the playlist needs expanding
            playlistExpandable = Playlist.isExpandable(this, 
                    R.array.Radio61979_track_types, R.array.Radio61979_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Use a one-day maximum age unless track info is being shown
                boolean clearCaches = !showingTrackInfo && !gettingTrackInfo;
                // Reload playlist from storage on background thread
                long oneDayMillisecs = 24 * 60 * 60 * 1000;
                // For example, with no track info in progress the age is 24 × 60 × 60 × 1000 =
                // 86,400,000 ms; with track info showing or pending it is 0.
                long maxAgeMillisecs = clearCaches ? oneDayMillisecs : 0;
                Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61979.PlaylistManager.action.LOAD", null, 
                        this, Radio61979_PlaylistManager.class);
                    intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61979_playlist.json");
                    intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
                startService(intent);
            } else {
                // Build the playlist on the UI thread
                final String playlistExpanderUri = "Radio61979/radio_playlist_289377_295341_61979";
                // This path needs no broadcast: the playlist is complete here, and refreshList
                // shows it and may autoplay.
                playlist = new PlaylistExpander(this)
                    .setPath(playlistExpanderUri)
                    .setTrackResources(this, R.array.Radio61979_track_files,
                            R.array.Radio61979_track_titles,
                            R.array.Radio61979_track_descriptions,
                            R.array.Radio61979_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaybackOrder(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwnerClass(getClass().getName())
                .build();
                refreshList(listView);
            }
        }
        // The hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentLayout);
        
        ScreenHelper.setup(this);        
        
        // Get display orientation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
           rotation = display.getRotation();
        }
    }
    
    /**
     * Decides between the LOAD and build paths in onCreate, adds the refresh action, and makes
     * onStop save and onRestart call LifecycleHelper.
     */
    private boolean playlistExpandable;
    /**
     * Offset between list rows and playlist indices, added in onCreateContextMenu,
     * onContextItemSelected and onListItemClick.
     */
    private int listOffset;
    
    /**
     * Items are added with itemId set to info.position, the row position and not the playlist
     * index, so onContextItemSelected adds listOffset again. Nothing is added unless isValidIndex
     * accepts the playlist index. The ringtone entry also requires telephony.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, 
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = info.position + listOffset;
        Playlist playlist = this.playlist;
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            // Valid item
            final AudioItem item = playlist.getItem(trackIndex);
            // A null item still gets the other entries, only without the info entry and with a
            // generic header.
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService()) {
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
     * Creates dialogs by id: 0 from DialogHelper, 3 a cancellable indeterminate progress dialog
     * for fetching, 2 the track info dialog whose view is kept for onPrepareDialog. Other ids go
     * to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = DialogHelper.createDialog(this);
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TaskCancelListener(this));
                break;
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                // Replaced each time dialog 2 is created; onPrepareDialog and onSaveInstanceState
                // read it.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new InfoClickListener(this))
                .setOnCancelListener(new InfoCancelListener(this));
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share item stays only when shareAvailable is true, and its provider gets an intent built
     * now, so it reflects the track playing when the menu was created.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareAvailable) {
            // Locate MenuItem with ShareActionProvider
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent sendIntent = buildShareIntent();
                    shareProvider.setShareIntent(sendIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActivityHelper.addCommonMenuItems(inflater, menu);
        // With refresh needed, a spinner requested before the menu existed is shown now; otherwise
        // the item is removed and refreshMenuItem cleared, so showRefreshing only records
        // requests.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshing();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels a pending info fetch and drops the references to the service, the pending item and
     * the background image when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService localService = this.audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // Release references
        gettingTrackInfoItem = null;
        this.audioService = null;
        if (backgroundImageView != null) {
            backgroundImageView.setImageDrawable(null);
            backgroundImageView.setBackgroundDrawable(null);
            backgroundImageView = null;
        }
    }

    /**
     * Plays the tapped row; a negative playlist index is skipped.
     */
    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
            Analytics.trackEvent("Radio", "Play", "Radio61979");
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items not handled here fall to ActivityHelper's common items and then to the superclass. The
     * shuffle items leave eventHandled false, so they pass through those fallbacks too, and the
     * repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean eventHandled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, 
                            this, audioService.getClass());
                    startService(intent);
                }
                eventHandled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding so refreshList can restore it when
                // the expanded playlist arrives.
                savePlaybackPosition();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio61979");
                Analytics.logEvent("Radio", "Refresh", null);
                eventHandled = true;
                break;
            case R.id.share:
                Intent sendIntent = buildShareIntent();
                startActivity(sendIntent);
                eventHandled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaybackOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    eventHandled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    eventHandled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    eventHandled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService localService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                eventHandled = true;
                break;
            default:
                break;
        }
        return eventHandled || ActivityHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position, playback state and current index each time the activity leaves
     * the foreground.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        savePlaybackPosition();
        retainingInstance = false;
    }

    /**
     * For dialog 2 it fills the info views from the trackInfo fields, showing each section's
     * heading, line and text only when its text is non-empty. For dialog 3 it starts the fetch
     * that fits the item: stream metadata for a live stream, asset info for an asset, remote info
     * otherwise. Dialog 0 goes to DialogHelper.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Nothing is filled unless showingTrackInfo is true and onCreateDialog has created the
            // view.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView;
                titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    String title = null;
                    // A null or empty title falls back to the no-title string.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title = trackInfoTitle;
                    } else {
                        title = getString(R.string.track_has_no_title);
                    }
                    titleTextView.setText(title);
                }
                
                // Show artist if it's available
                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                // Show album if it's available
                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                // Show year if it's available
                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                // Show shoutcast details
                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                // Show readable track description
                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        ScrollView tiv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (tiv != null) {
                            tiv.post(new ScrollToRunnable(this, tiv));
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem trackInfoItem = gettingTrackInfoItem;
            if (trackInfoItem != null) {
                // A live stream gets a metadata fetch unless its URI equals lastBadHtml, in which
                // case the info is shown without metadata.
                if (trackInfoItem.getTrackType().isLiveStream()) {
                    // Live stream - get metadata
                    if (hasChangedHtml(trackInfoItem.getUri())) {
                        gettingTrackInfoItem = trackInfoItem;
                        final TrackLoadCallback2 callback = new TrackLoadCallback2(this, trackInfoItem);
                        final MetadataTask metadataTask = new MetadataTask(callback);
                        // Kept in trackInfoTask so onDestroy can cancel it.
                        trackInfoTask = metadataTask;
                        metadataTask.execute(new String[] { trackInfoItem.getUri() });
                    } else {
                        // Known bad stream: show the track info without metadata
                        showTrackInfoLater(trackInfoItem, StreamMetadata.empty());
                    }
                } else {
                    // Local asset/resource or remote file - get metadata
                    gettingTrackInfoItem = trackInfoItem;
                    final MetadataCallback callback = new MetadataCallback(this, trackInfoItem);
                    if (trackInfoItem.isAsset()) {
                        final AssetInfoTask assetTask = new AssetInfoTask(callback);
                        trackInfoTask = assetTask;
                        try {
                            String path = trackInfoItem.getUri();
                            // Asset paths are relative to the playlist folder when one is set; for
                            // example, folder a and URI b.mp3 open a/b.mp3.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            final AssetFileDescriptor fileDescriptor = getAssets().openFd(path);
                            assetTask.execute(new AssetFileDescriptor[] { fileDescriptor });
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable(this, trackInfoItem));
                            }
                        }
                    } else {
                        final RemoteInfoTask loader = new RemoteInfoTask(callback);
                        trackInfoTask = loader;
                        loader.execute(new String[] { trackInfoItem.getUri() });
                    }
                }
            } else {
                // With no pending item, a toast is posted and the failure logged.
                if (handler != null) {
                    handler.post(new UnableInfoToastRunnable(this));
                }
                Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogHelper.prepareDialog(dialog);
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
        }
    }

    /**
     * The list state is kept here and applied to the list in onResume.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle outState) {
        super.onRestoreInstanceState(outState);
        listState = outState.getParcelable("listState");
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
    
    boolean othersPause = false;

    /**
     * Marks that a configuration change is retaining the instance; onPause sets the flag back to
     * false.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves what onCreate and onRestoreInstanceState read back, under the same keys. The scroll
     * offset is read from the live view only while the dialog shows; otherwise TrackInfoScrollY is
     * left out and restores as 0.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        final boolean showingDialog = showingTrackInfo;
        outState.putBoolean("ShowingTrackInfo", showingDialog);
        if (showingDialog && trackInfoView != null) {
            View tiv = trackInfoView.findViewById(R.id.scrollview);
            // Get the new scroll position
            if (tiv != null) {
                trackInfoScrollY = tiv.getScrollY();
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
     * Binds the playback service once, as bound and binding prevent repeats, registers three
     * receivers that are each skipped when already registered, and refreshes the controls. The
     * START intent carries player type 3, the same value the play button sends.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        final ActionBar actionBar = getSupportActionBar();
        ActivityHelper.applyActionBarTheme(actionBar, themeColor);
        
        playbackMode = PodcastPreferences.getPlaybackMode(this);
        
        if (!bound && !binding) {
            binding = true;
            Intent intent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null, 
                    this, AudioService.class);
            intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.Radio61979.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61979.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61979.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61979.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio61979.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // While audioService is still null this call does nothing.
        updateNowPlaying();
        Analytics.startSession(this, "Radio");
    }

    /**
     * Undoes onStart: it saves an expandable playlist unless a save is in progress, cancels the
     * cache task, unbinds and unregisters the receivers, and drops the cached views so they are
     * looked up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio61979_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        
        // binding is reset only when bound is true; if a bind never completed, binding stays true
        // and onStart will not bind again.
        if (bound) {
            unbindService(playbackConnection);
            bound = false;
            binding = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshing();
        LifecycleHelper.onStop(this);
        Analytics.endSession(this);
    }
    
    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int rotation = -1;

    @Override
    protected void onUserLeaveHint() {
        AudioService localService = audioService;
    }

}
