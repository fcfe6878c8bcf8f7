/*
 * Shows a playlist of radio tracks in a list and drives a bound AudioService with start-service
 * intents carrying its play, pause, stop, next and previous actions. onCreate either builds the
 * playlist from resource arrays or asks Radio61995_PlaylistManager to load a saved JSON copy. The
 * manager's reply reaches the screen through syncServicePlaylist and updateListAdapter. onStart
 * binds the service and registers three receivers that update the views from broadcasts, and
 * onStop undoes this and saves. Long-press menu groups lead to sound setting, sharing, a track
 * info dialog and cache downloads. Shuffle and repeat choices are written to shared preferences,
 * which getPlaylistMode and the repeat button read back.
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
 * onCreate sets this activity as the click listener of the play, pause and stop buttons, which
 * onClick tells apart by view id.
 */
public class Radio61995 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Private and never assigned after its initializer, so isAutoResume() returns true.
     */
    private static boolean sKeepAlive = true;

    /**
     * Static and shared by every instance. onCreate asks it whether the home button should act as
     * up for the button_grid key.
     */
    private static HomeAsUpHelper gridHelper = new HomeAsUpHelper();

    boolean optionsEnabled = false;

    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;

    /**
     * The playlist shown in the list. It is null until onCreate builds it or a playlist manager
     * broadcast delivers one, and those broadcasts replace it wholesale. It is package-visible so
     * the receivers can swap it.
     */
    Playlist playlist;

    /**
     * onCreateContextMenu adds an item only when its flag is set, and onContextItemSelected tests
     * the same flag again before acting. Ringtone, notification and alarm start off; share starts
     * on.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * While false, onCreateOptionsMenu removes the share item instead of setting up its share
     * provider.
     */
    private boolean shareVisible = false;

    /**
     * Cleared in onDestroy. Broadcasts and clicks can arrive before binding completes, so most
     * calls test it for null first.
     */
    AudioService audioService;
    private Radio61995$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Null when the cache service is not bound. Cache actions then fall back to intents that start
     * AudioCacheService, and clearCacheState() resets it to null.
     */
    AudioCacheService audioCacheService;

    private Radio61995$SetRingtoneReceiver setRingtoneReceiver;
    private ImageView backgroundImage;

    /**
     * Created once per activity, because unbindService in onStop must receive the same connection
     * object that bindService was given.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);

    private ServiceConnection cacheServiceConnection = new CacheServiceConnection4(this);

    private View trackInfoView;
    TrackInfoLoader pendingTask;
    /**
     * Scroll offset of the track info dialog. It is saved only while the dialog shows, and
     * refreshTrackInfoViews resets it to 0 for new info.
     */
    int trackInfoScrollY;
    /**
     * Texts for the track info dialog. onPrepareDialog hides each section whose value is null or
     * empty, and all six survive recreation through the saved instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while the track info dialog is open. A restore with it set, or with a pending item,
     * sends MAX_AGE_MILLISECS 0 instead of one day in the LOAD request.
     */
    boolean showingTrackInfo;
    /**
     * The item whose info is being fetched. It is set before showDialog(DIALOG_GETTING_TRACK_INFO)
     * and cleared when the fetch ends or fails, or in onDestroy. A non-null value is saved across
     * recreation.
     */
    AudioItem trackInfoItem;

    /**
     * The running fetch. onPrepareDialog picks its concrete type from the item kind, and onDestroy
     * cancels it.
     */
    InfoTask trackInfoTask;
    /**
     * A stream URI whose fetch gave a bad HTML reply; onPrepareDialog skips the network fetch for
     * exactly that URI. Volatile, so a write from another thread is seen by the next read.
     */
    volatile String lastBadHtml;

    /**
     * Both are looked up lazily. seekBar is reset to null in onStop, so code that uses it checks
     * for null.
     */
    TextView currentTimeView;
    SeekBar seekBar;
    private Radio61995$AudioServiceReceiver audioServiceReceiver;

    /**
     * Drives the time blink while paused. The receivers and startTimeBlinking call startBlinking
     * and stopBlinking on it.
     */
    ControlsHelper progressAnimator = new ControlsHelper(new BlinkRunnable3(this));

    /**
     * Posted on currentTimeView with a 1000 ms delay by updateNowPlaying while the service is
     * playing.
     */
    Runnable timeUpdater = new ProgressRunnable2(this);

    private CacheSyncTask4 loadTask;

    boolean audioCacheReady;

    /**
     * Cached after a lazy findViewById. onStop and playTrackAt set trackTitleView back to null,
     * which makes the next updateNowPlaying write the service's now-playing text as the title.
     */
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * serviceBound is package-visible and reset in onStop. serviceBinding marks a bindService call
     * made by onStart or playTrackAt. Together they keep onStart from binding a second time.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Theme index, or -1 until it has been looked up.
     */
    int themeIndex = -1;

    /**
     * STREAM until onStart reads the mode from PodcastPreferences.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;

    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean configurationChanging;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a request for refresh progress made before the menu existed. onCreateOptionsMenu
     * honors it once refreshMenuItem is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu. It is set when the playlist is expandable and is
     * saved with the instance state.
     */
    private boolean needRefreshAction;
    /**
     * One toast is reused for shuffle and repeat messages, so each new message replaces the text
     * of the same toast.
     */
    private Toast statusToast = null;
    /**
     * True when the playlist comes from the manager rather than from the build in onCreate. It
     * also gates the save in onStop and the LifecycleHelper.onRestart call.
     */
    private boolean playlistExpandable;
    /**
     * Last text passed to setTrackTitle, kept even when no title view exists. The receivers
     * compare it with the no-track string, and it is saved and restored with the instance state.
     */
    String statusText;

    /**
     * Held from onRestoreInstanceState until onResume applies it to the list and clears it.
     */
    private Parcelable savedListState;
    /**
     * True only on a fresh create. updateListAdapter uses it once to start track 0, then clears
     * it.
     */
    boolean needsInitialSync;

    /**
     * Created on the thread that constructs the activity, so the runnables posted to it run on the
     * main thread.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Private and never assigned, so list positions and playlist indexes are equal.
     */
    private int listOffset;
    
    /**
     * Utility method to format the "now playing" message.  If the {@link AudioItem}
     * argument is null, or has neither a title nor a stream URI, the message is
     * built from an empty string.  Otherwise, the message includes the title and,
     * if available, the non-empty values of artist, album, and year separated by
     * commas and surrounded by parentheses; without a title the stream URI is used.
     *
     * @param item the current song being played, or null
     * @return		the formatted "now playing" message
     */
    private String buildNowPlayingText(AudioItem item) {
        String songName = "";
        if (item != null) {
            songName = item.getTitle();
            if (songName != null && songName.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // The first value present opens the list, so no comma leads. For example, an empty
                // artist, album "Live" and year "2001" give "Song (Live, 2001)".
                if (hasArtist || hasAlbum || hasYear) {
                    songName += " (";
                    if (hasArtist) {
                        songName += artist;
                        if (hasAlbum) {
                            songName += ", " + album;
                        }
                        if (hasYear) {
                            songName += ", " + year;
                        }
                    } else {
                        if (hasAlbum) {
                            songName += album;
                            if (hasYear) {
                                songName += ", " + year;
                            }
                        } else if (hasYear) {
                            songName += year;
                        }
                    }
                    songName += ")";
                }
                // When shouldShareUri() is true, getUri() is appended after a space. With
                // getTitle()="Song", getArtist()="Artist", getAlbum() empty and getYear()="1999",
                // this gives "Song (Artist, 1999) " followed by getUri().
                if (item.shouldShareUri()) {
                    if (songName.length() > 0) {
                        songName += " ";
                    }
                    songName += item.getUri();
                }
            } else {
                // Without getTitle(), getUri() is the only text used; empty or null falls through
                // to the empty string.
                String streamUri = item.getUri();
                if (streamUri != null && streamUri.length() > 0) {
                    songName = item.getUri();
                } else {
                    songName = "";
                }
            }
        }
        // songName fills the format argument of listening_to, so the result holds the resource's
        // own text even when songName is empty.
        return getString(R.string.listening_to, songName);
    }

    /**
     * Checks run in order: external storage mounted, playlist present, index valid, item not
     * getTrackType().isLiveStream(), then telephony for ringtones. Only then does
     * SetRingtoneService get the item, folder getFolder() and type. ringtoneType must be
     * TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM, because describeSoundType throws for anything
     * else, even on the error paths.
     */
    private void setAsRingtoneOrSound(final int trackIndex, final int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(trackIndex)) {
                    selectedItem = playlist.getItem(trackIndex);
                }
                if (selectedItem != null) {
                    // Live streams are refused with a toast that names the sound type.
                    if (selectedItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                            getString(
                                R.string.unable_to_set_live_stream,
                                describeSoundType(ringtoneType)
                            ),
                            Toast.LENGTH_LONG
                        ).show();
                    } else {
                        // hasTelephony() also returns true when no TelephonyManager is returned,
                        // so only a device reporting PHONE_TYPE_NONE is refused a ringtone.
                        // Notification and alarm types skip this check.
                        if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).
                                show();
                        } else {
                            // SetRingtoneService receives the item, the playlist folder and the
                            // RingtoneManager type as extras.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM",
                                    selectedItem);
                            intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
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
            Toast.makeText(this,
                getString(
                    R.string.unable_to_set_no_external_storage,
                    describeSoundType(ringtoneType)
                ),
                Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Creates the PlaylistAdapter on first use and afterwards only swaps its playlist, so the list
     * keeps one adapter. The cast assumes any existing adapter is a PlaylistAdapter. It then
     * scrolls to the row saved by savePlaybackPosition and, on a fresh create, may start playback
     * once. A null list does nothing.
     */
    void updateListAdapter(final ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio61995));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // The 0 defaults put row 0 at the top when nothing was saved. listTop can be
                // negative, because savePlaybackPosition records a partly hidden first row.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                // Uses getListView() rather than the list argument; each caller in this class
                // passes getListView().
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (needsInitialSync && playlist != null && audioService != null) {
                boolean syncedWithPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Starts from track 0 when the service reports isStopped(), or reports isPaused()
                // while holding a different playlist.
                if (audioService.isStopped() || (audioService.isPaused() && !syncedWithPlaylist)) {
                    playTrackAt(0);
                }
                // Cleared only when the playlist and service were both present, so a call before
                // binding leaves the sync for a later call.
                needsInitialSync = false;
            }
        }
    }

    /**
     * Clears the pending task and item at once, so a state save after this point no longer stores
     * GettingTrackInfo. It then posts TrackInfoRunnable4 to uiHandler, so the result is applied on
     * the main thread.
     */
    void onTrackInfoFetched(final AudioItem item, final StreamMetadata meta) {
        trackInfoTask = null;
        trackInfoItem = null;

        if (uiHandler != null) {
            uiHandler.post(new TrackInfoRunnable4(this, item, meta));
        }
    }

    /**
     * Fills the track info dialog contents from the item and, for a stream,
     * from its server metadata.
     */
    final void setTrackInfo(final AudioItem item, final StreamMetadata meta) {
        // StreamMetadata.empty() is passed when no fetch was made; it is treated the same as null.
        if (meta != null && meta != StreamMetadata.empty()) {
            // Uses the platform line separator. The status block below has five lines: online or
            // offline, current and unique listeners, peak listeners, max listeners and bitrate,
            // each formatted from the matching getter.
            String newline = System.getProperty("line.separator");
            // A non-empty getSongTitle() is placed under getTitle() with one blank line between
            // them.
            if (meta.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + meta.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // meta.getStreamStatus() of zero selects the offline text; any other value selects
            // online.
            trackInfoShoutcast = new StringBuilder()
                    .append(meta.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(meta.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(meta.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(meta.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked on both branches, so onPrepareDialog hides those
        // sections for any result that goes through this method.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the track info fields before a result refills them.
     */
    final void resetTrackInfo() {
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
    final void stopInfoLoading() {
        trackInfoTask = null;
        trackInfoItem = null;
    }

    /**
     * New track info starts at the top of the dialog; onPrepareDialog fills the views.
     */
    final void refreshTrackInfoViews() {
        trackInfoScrollY = 0;
    }

    /**
     * Starts the time blinking, as for a paused service.
     */
    final void startTimeBlinking() {
        if (progressAnimator != null) {
            progressAnimator.startBlinking();
        }
    }

    /**
     * The cache service went away.
     */
    final void clearCacheState() {
        // Afterwards the cache actions in onContextItemSelected start AudioCacheService by intent
        // instead of calling it.
        audioCacheService = null;
    }

    /**
     * The flag the connections hand to the service as its auto-resume setting.
     */
    static boolean isAutoResume() {
        return sKeepAlive;
    }

    static HomeAsUpHelper getGridHelper() {
        return gridHelper;
    }

    /**
     * Returns true if the audio cache service holds a file for the given URI.
     */
    final boolean isCached(final String uri) {
        // The null and empty checks short-circuit, so getLocalPath() is never called without a URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Hands a new playlist to the audio service, keeping the service's current
     * track and state where the new playlist matches the old one.
     */
    final void syncServicePlaylist(final Playlist newPlaylist) {
        // Does nothing when the service or newPlaylist is null.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // A service with no playlist skips the matching and just receives newPlaylist below.
            if (servicePlaylist != null) {
                Playlist.validateState();
                // When the service still holds this activity's playlist object, the index work is
                // skipped and only the playback state is copied.
                if (!servicePlaylist.isSameInstance((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        // Leaves the service untouched: it is not given the new playlist and
                        // refreshPlaylist() is not called.
                        return;
                    }
                    // -1 means no current track. In that case, or when the slot no longer holds the
                    // service's getCurrentItem() item, the item is looked up in the new playlist,
                    // first by the item itself and then by its getUri() value.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // Example: the service's index 2 still holds getCurrentItem(), so 2 is copied
                    // to newPlaylist as is. If that slot held another item and the new playlist
                    // has the current item at 5, indexOf gives 5.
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
                    // The index is applied only if isValidIndex() accepts it, so a lookup result of
                    // -1 leaves the new playlist's selection unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // getState() is compared with PlaybackState values elsewhere, so the service's
                // playback state carries over to the new playlist.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Reached for any non-null service and playlist, including a service that had no
            // playlist. refreshPlaylist() always follows setPlaylist().
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Applies the order to the activity's and the service's playlists, then stores its name under
     * PLAYLIST_MODE in the AudioActivity preferences. getPlaylistMode reads that preference when
     * neither playlist nor service exists. commit() writes synchronously.
     */
    private void setPlaylistMode(final PlaybackOrder order, final String statusMessage) {
        if (playlist != null) {
            playlist.setPlaybackOrder(order);
        }

        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaybackOrder(order);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }

        // A null or empty message, as passed from the options menu, shows no toast.
        if (statusMessage != null && statusMessage.length() > 0) {
            showStatusToast(statusMessage);
        }
    }

    /**
     * Sets the mode on the service and the playlist and stores it under REPEAT_MODE. The repeat
     * button in onClick reads that preference, not the playlist, to choose the next mode.
     */
    private void setRepeatMode(final RepeatMode mode, final String statusMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (statusMessage != null && statusMessage.length() > 0) {
            showStatusToast(statusMessage);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper sees the back press before the default handling runs.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches on the clicked view's id; a null view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            Intent intent = null;
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play first gives the activity's playlist to the service, then sends the play
                    // action with the playlist's current index, or 0 without a playlist. The
                    // PLAYER_TYPE extra 3 is the same value onStart binds with.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", playlist != null ?
                            playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.trackEvent("Radio", "Play", "Radio61995");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Prev and next send service actions only while the service plays this playlist.
                // Otherwise they just move the playlist's selection and redraw the rows, without
                // starting playback.
                final boolean playingPlaylist = isPlayingPlaylist();
                if (playingPlaylist) {
                    // isPlayingPlaylist() returning true means audioService is non-null here.
                    intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                final boolean playingPlaylist = isPlayingPlaylist();
                if (playingPlaylist) {
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL switches to SEQUENTIAL, and SEQUENTIAL switches
                // to SHUFFLE.
                if (getPlaylistMode() == PlaybackOrder.SEQUENTIAL) {
                    setPlaylistMode(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Reads the saved REPEAT_MODE, which defaults to OFF, and steps OFF to ONE_TRACK
                // to ALL_TRACKS and back to OFF. valueOf throws if the stored name is not a
                // RepeatMode constant.
                final RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev295341.app289377.AudioActivity", Context.MODE_PRIVATE)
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
    }

    /**
     * The item id carries the list position that onCreateContextMenu stored, and the group id
     * picks the action. An id of -1 or an unknown group goes to the superclass. Every group
     * handled here returns true, even when its own checks stop it.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        final int itemIndex = item.getItemId();
        if (itemIndex != -1) {
            // With listOffset at 0, a long-pressed row 3 becomes playlist index 3.
            final int listPos = listOffset + itemIndex;
            Intent intent;
            final int groupId = item.getGroupId();
            switch (groupId) {
                case 1:
                    // The flag is tested again here, not only when the menu item was added.
                    if (ringtoneAllowed) {
                        setAsRingtoneOrSound(listPos, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setAsRingtoneOrSound(listPos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setAsRingtoneOrSound(listPos, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        intent = null;
                        if (playlist != null) {
                            // Share builds its text from the chosen item with buildNowPlayingText
                            // and falls back to the app name. The send intent is started only when
                            // an item was found.
                            AudioItem selectedItem = playlist.getItem(listPos);
                            if (selectedItem != null) {
                                String songName = buildNowPlayingText(selectedItem);
                                if (songName.length() == 0) {
                                    songName = getString(
                                            R.string.listening_to,
                                            ActivityHelper.getAppName(this, themeIndex)
                                    );
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, songName);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(listPos);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // Stored before showDialog, so onPrepareDialog for
                            // DIALOG_GETTING_TRACK_INFO can start the fetch for this item.
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(listPos);
                        // Only items with isDownloadable() true that are not live streams are
                        // downloaded. A bound cache service is called directly; otherwise a
                        // DOWNLOAD intent starts it. Group 11 sets AUTOPLAY true and group 12 sets
                        // it false.
                        if (audioItem != null
                                && audioItem.isDownloadable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Radio", "Play", "Radio61995");
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(listPos);
                        if (audioItem != null
                                && audioItem.isDownloadable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancel needs a bound cache service; without one it does nothing.
                    if (playlist != null && audioCacheService != null) {
                        final AudioItem audioItem = playlist.getItem(listPos);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both play the row's track and log the same event.
                    playTrackAt(listPos);
                    Analytics.trackEvent("Radio","Play", "Radio61995");
                    break;
                case 15:
                    playTrackAt(listPos);
                    Analytics.trackEvent("Radio","Play","Radio61995");
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        // These act only when the service holds this playlist and isCurrentIndex()
                        // accepts the index. They send the same actions as the pause
                        // (getPauseAction()) and stop (getStopAction()) buttons.
                        final boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        final boolean trackIsSelected = isCurrentPlaylist && playlist.isCurrentIndex(listPos);
                        if (trackIsSelected) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            intent = new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        final boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        final boolean trackIsSelected = isCurrentPlaylist && playlist.isCurrentIndex(listPos);
                        if (trackIsSelected) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            intent = new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    // On the service's own track, the service is also told releasePlayer() before
                    // the cached position is set to 0. On any other track, only the cache service
                    // is needed. The rows are redrawn only when something was changed.
                    boolean handledRewind = false;
                    if (audioService != null && playlist != null) {
                        final boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        final boolean trackIsSelected = isCurrentPlaylist && playlist.isCurrentIndex(listPos);
                        if (trackIsSelected) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUriAt(listPos), 0);
                            }
                            handledRewind = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUriAt(listPos), 0);
                                handledRewind = true;
                            }
                        }
                        if (handledRewind) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(listPos);
                        if (audioItem != null) {
                            // Delete calls the bound cache service directly or, without one,
                            // starts AudioCacheService with a DELETE intent for the URI.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the layout and controls, wires the buttons, applies the theme and background, and
     * restores the dialog and status state. It then obtains the playlist. With no manager work in
     * progress, it either asks the manager to LOAD the saved JSON or builds the playlist from
     * resource arrays; while the manager is busy, it only restores the refresh flags and progress.
     * Binding to the audio service waits for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        final int themedLayout = R.layout.radio_controls;
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(themedLayout);
            // NO_ID keeps the inflated layout's own view id instead of giving it the stub's id.
            controlsStub.setInflatedId(ViewStub.NO_ID);
            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // leave color unmodified if invalid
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

        // Looked up only while still -1.
        if (themeIndex == -1) {
            themeIndex = ActivityHelper.getThemeId(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final boolean homeAsUpEnabled = false;
            ActivityHelper.setupHomeButton(
                actionBar,
                homeAsUpEnabled,
                gridHelper.shouldUseHomeAsUp(this, "button_grid")
            );
            ActivityHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView list = getListView();
        // Long presses on the list then call onCreateContextMenu.
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(
                    backgroundImage,
                    getResources(),
                    R.drawable.radio61995_background_image
            );
        }
        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(2134061875);
        }

        boolean fromRestore = false;
        if (savedInstanceState != null) {
            // restore whether the track info dialog was showing
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            // restore the last stream URI that returned bad HTML
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // restore the item whose track info was being fetched
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // The restore counts as mid-fetch when an item was pending or the info dialog was
            // open. Either case changes the maximum age sent with the LOAD request below.
            fromRestore = (trackInfoItem != null) || showingTrackInfo;

            // restore last dialog contents
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // restore status text
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Puts the restored status text back on the title view at once.
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // A non-null bundle means recreation, so updateListAdapter will not start track 0 again.
        needsInitialSync = savedInstanceState == null;

        // No new request is sent while the manager is still loading or expanding.
        if (!Radio61995_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Radio61995_track_types,
                R.array.Radio61995_track_files);
            // Expandable playlists come from the manager. A LOAD request names the JSON file and a
            // maximum age, and PlaylistManagerReceiver, registered in onStart, handles the
            // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED reply.
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMilliseconds = 0;
                if (!showingTrackInfo && !fromRestore) {
                    // 24 * 60 * 60 * 1000 gives 86,400,000 ms. A mid-fetch restore leaves the
                    // value at 0.
                    maxAgeMilliseconds = 24 * 60 * 60 * 1000; // one day
                }
                Intent intent = new Intent(
                    "com.mivorio.dev295341.app289377.Radio61995.PlaylistManager.action.LOAD",
                    null, this, Radio61995_PlaylistManager.class
                );
                intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME",
                        "Radio61995_playlist.json");
                intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        maxAgeMilliseconds);
                startService(intent);
            } else {
                // Otherwise the playlist is built in place from the four resource arrays, with the
                // saved playback order and repeat off, and shown right away.
                playlist = new PlaylistExpander(this).
                        setPath("Radio61995/radio_playlist_289377_295341_61995").
                        setTrackResources(this,
                                R.array.Radio61995_track_files,
                                R.array.Radio61995_track_titles,
                                R.array.Radio61995_track_descriptions,
                                R.array.Radio61995_track_types
                        ).
                        setSource(PlaylistSource.AUTOMATIC).
                        setPlaybackOrder(getPlaylistMode()).
                        setRepeatMode(RepeatMode.OFF).
                        setOwnerClass(getClass().getName()).
                        build();
                updateListAdapter(list);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio61995_track_types,
                    R.array.Radio61995_track_files);
                // On a fresh create during manager work, only the refresh flags are recomputed; a
                // recreation keeps the restored values.
                needRefreshAction = playlistExpandable;
            }
            if (Radio61995_PlaylistManager.isExpanding(this)) {
                // While an expansion runs, the refresh progress is shown, or deferred until the
                // menu exists.
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this,
                (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.setup(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a valid playlist row. Each item stores the row position as
     * its id and the action as its group, which onContextItemSelected reads. The track info item,
     * group 6, is added only for a non-null item, and the ringtone item also needs telephony. An
     * invalid index adds no items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast assumes the menu comes from the list registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int itemIndex = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(itemIndex)) {
            AudioItem item = playlist.getItem(itemIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Android creates each managed dialog once per id and reuses it for later shows, so per-show
     * contents belong in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = DialogHelper.createDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the
                // dialog's views.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).
                    setTitle(R.string.track_info_dialog_title).
                    setView(trackInfoView).
                    setPositiveButton(android.R.string.ok, new ClickListener(this)).
                    setOnCancelListener(new CancelListener(this)).
                    create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new TaskCancelListener2(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the menu, then keeps or removes the share item according to shareVisible and the
     * refresh item according to needRefreshAction.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareAction =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (shareAction != null) {
                    shareAction.setShareHistoryFileName("share_history.xml");
                    shareAction.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActivityHelper.addCommonMenuItems(menuInflater, menu);
        if (needRefreshAction) {
            // showRefreshProgress needs refreshMenuItem to swap in its progress view, so a request
            // saved in startProgressWhenReady is honored here.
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
     * Cancels a running info fetch with interruption allowed. It then drops the references to the
     * service and to the background image.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        final AudioService audioService = this.audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        this.audioService = null;
        if (backgroundImage != null) {
            // Removes the view's references to both its image and background drawables.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Plays the clicked row's track; negative indexes are skipped.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final int playlistIndex = position + listOffset;
        if (playlistIndex >= 0) {
            playTrackAt(playlistIndex);
            Analytics.trackEvent("Radio","Play","Radio61995");
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Options handled here set handled to true; the rest go to ActivityHelper's common items and
     * then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        final int itemId = item.getItemId();
        switch (itemId) {
            // The shuffle cases leave handled false, so the item is also passed to
            // ActivityHelper.handleCommonMenuItem and then the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaybackOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists. Without one they fall
                // through to the common handler and the superclass.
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
                    final AudioService service = audioService;
                }
                Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG
                ).show();
                handled = true;
                break;
            case R.id.refresh:
                // Saves the list position first, so updateListAdapter can reopen the refreshed
                // playlist at the same row.
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                Analytics.trackEvent("Radio","Refresh","Radio61995");
                Analytics.logEvent("Radio", "Refresh", null);
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
        }
        if (!handled) {
            // Unhandled items go to the shared ActivityHelper items first, then to the superclass.
            if (!ActivityHelper.handleCommonMenuItem(this, item)) {
                handled = super.onOptionsItemSelected(item);
            } else {
                handled = true;
            }
        }
        return handled;
    }
    
    /**
     * savePlaybackPosition runs on every pause, so the list position and playlist state are stored
     * before the activity can be killed.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        savePlaybackPosition();
        configurationChanging = false;
    }

    /**
     * For the track info dialog, fills each section from the trackInfo fields and hides its
     * heading, line and text when the field is empty. For the progress dialog, starts a fetch for
     * trackInfoItem. Live streams use MetadataTask unless the URI matches lastBadHtml, assets use
     * AssetInfoTask on a descriptor under the playlist folder, and other items use RemoteInfoTask.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Filled only while showingTrackInfo is set; otherwise the views keep their previous
            // contents.
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        // An empty title shows the no-title text rather than hiding the row.
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading;
                View line;
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    line = trackInfoView.findViewById(R.id.artist_line);
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    line = trackInfoView.findViewById(R.id.artist_line);
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    line = trackInfoView.findViewById(R.id.album_line);
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    line = trackInfoView.findViewById(R.id.album_line);
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    line = trackInfoView.findViewById(R.id.year_line);
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    line = trackInfoView.findViewById(R.id.year_line);
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    line = trackInfoView.findViewById(R.id.description_line);
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            // ScrollRunnable3 is posted to the scroll view rather than run at
                            // once, so it runs after this method returns and the new text is in
                            // place.
                            scroll.post(new ScrollRunnable3(this, scroll));
                        }
                    }
                } else {
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    line = trackInfoView.findViewById(R.id.description_line);
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                final String streamUri = audioItem.getUri();
                // For live-stream items, a URI equal to lastBadHtml is not fetched again. The empty
                // StreamMetadata.empty() result is reported instead.
                if (audioItem.getTrackType().isLiveStream()) {
                    if (isNewBadHtml(streamUri)) {
                        trackInfoItem = audioItem;
                        PlaybackErrorListener handler = new PlaybackErrorListener(this, audioItem);
                        // MetadataTask reports through a PlaybackErrorListener built with this
                        // activity and the item.
                        trackInfoTask = new MetadataTask(handler);
                        ((MetadataTask)trackInfoTask).execute(streamUri);
                    } else {
                        onTrackInfoFetched(audioItem, StreamMetadata.empty());
                    }
                } else {
                    trackInfoItem = audioItem;
                    MetadataCallback4 callback = new MetadataCallback4(this, audioItem);
                    if (audioItem.isAsset()) {
                        String assetPath = streamUri;
                        String folderName = playlist != null ? playlist.getFolder() : null;
                        // Assets are opened relative to the playlist folder getFolder() when it is
                        // set; for example, folder "music" and file "a.mp3" give "music/a.mp3".
                        if (folderName != null && !"".equals(folderName)) {
                            assetPath = folderName + "/" + assetPath;
                        }
                        try {
                            // openFd throws IOException for an asset it cannot open. The catch
                            // then clears the pending fetch state and posts AssetErrorRunnable2
                            // with the item to the main thread.
                            trackInfoTask = new AssetInfoTask(callback);
                            ((AssetInfoTask) trackInfoTask).execute(getAssets().openFd(assetPath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new AssetErrorRunnable2(this, audioItem));
                            }
                        }
                    } else {
                        trackInfoTask = new RemoteInfoTask(callback);
                        ((RemoteInfoTask)trackInfoTask).execute(streamUri);
                    }
                }
            } else {
                // A null item posts UnableToastRunnable and logs an analytics error event.
                if (uiHandler != null) {
                    uiHandler.post(new UnableToastRunnable(this));
                }
                Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ABOUT) {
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
        // LifecycleHelper.onRestart runs only for expandable playlists.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held rather than applied here; onResume applies it.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause clears the flag again.
        configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Stores everything onCreate reads back: list state, pending item, lastBadHtml, dialog flag,
     * scroll offset and contents, refresh flags and status text. The keys must match the ones read
     * in onCreate, including the LastBad7Html spelling.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // save the current list position
        savedListState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", savedListState);

        // save the item whose track info is being fetched
        if (trackInfoItem != null) {
            // Only a pending fetch saves its item, and onCreate treats a restored item as a fetch
            // in progress.
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        // save the last stream URI that returned bad HTML
        savedInstanceState.putString("LastBad7Html", lastBadHtml);

        // save whether the track info dialog is showing
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // save current scroll position of track info dialog
        if (showingTrackInfo && trackInfoView != null) {
            View scroll = trackInfoView.findViewById(R.id.scrollview);
            if (scroll != null) {
                // Read from the live view only while the dialog shows; otherwise nothing is saved,
                // and onCreate reads the default 0.
                trackInfoScrollY = scroll.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        // save last dialog contents
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless it is bound or binding, registers each of the three receivers
     * if it is not already registered, and refreshes the now-playing display.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);
        ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);

        // look up the player type from preferences
        playerType = PodcastPreferences.getPlaybackMode(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            // The START intent carries PLAYER_TYPE 3. BIND_AUTO_CREATE creates the service if it
            // is not running.
            Intent intent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // The filter lists the same five actions that AudioServiceReceiver branches on.
            IntentFilter broadcastFilter =
                    new IntentFilter("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
            broadcastFilter.addAction("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
            broadcastFilter.addAction("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
            broadcastFilter.addAction("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
            broadcastFilter.addAction("com.mivorio.dev295341.app289377.broadcast.ERROR");
            // Adding the DEFAULT category does not narrow matching, because an intent with no
            // categories still matches a filter that has categories.
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio61995$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, broadcastFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter broadcastFilter =
                    new IntentFilter("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
            broadcastFilter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio61995$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, broadcastFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter broadcastFilter =
                    new IntentFilter(
                            "com.mivorio.dev295341.app289377.Radio61995.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcastFilter.addAction(
                    "com.mivorio.dev295341.app289377.Radio61995.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastFilter.addAction(
                    "com.mivorio.dev295341.app289377.Radio61995.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastFilter.addAction(
                    "com.mivorio.dev295341.app289377.Radio61995.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcastFilter.addAction(
                    "com.mivorio.dev295341.app289377.Radio61995.PlaylistManager.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio61995$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, broadcastFilter);
            }
        }

        // Runs after registration, so the display reflects the service's state if it is already
        // bound.
        updateNowPlaying();

        Analytics.startSession(this, "Radio");
    }

    /**
     * Undoes onStart. It saves an expandable playlist, cancels loadTask, unbinds, unregisters each
     * receiver and clears cached views so they are looked up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless
        // Radio61995_PlaylistManager.isSavingOrExpanding(this) is true.
        if (playlistExpandable && !Radio61995_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistFile();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            // Both flags are cleared so the next onStart binds again.
            serviceBound = false;
            serviceBinding = false;
        }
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
        // setTrackTitle and the Stopped branch look these up again on demand. The null
        // trackTitleView also lets updateNowPlaying rewrite the title.
        trackTitleView = null;
        seekBar = null;
        // Also clears startProgressWhenReady, so a deferred progress request does not outlive the
        // stop.
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }

    /**
     * Prefers the activity's playlist order, then the service's, then the saved PLAYLIST_MODE
     * preference, with SEQUENTIAL as its default.
     */
    final PlaybackOrder getPlaylistMode() {
        PlaybackOrder result = null;
        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaybackOrder();
            } else if (audioService != null) {
                result = audioService.getPlaybackOrder();
            } else {
                // valueOf throws IllegalArgumentException if the stored name is not a
                // PlaybackOrder constant.
                result = PlaybackOrder.valueOf(getSharedPreferences(
                        "com.mivorio.dev295341.app289377.AudioActivity", Context.MODE_PRIVATE)
                        .getString("PLAYLIST_MODE", PlaybackOrder.SEQUENTIAL.name()));
            }
        }
        return result;
    }
    
    /**
     * Stores the first visible row and its pixel top (negative when the row is partly scrolled off)
     * for updateListAdapter. It also stores the playlist's getPlaybackState() name and
     * getCurrentIndex() index.
     */
    private void savePlaybackPosition() {
        // Example: with row 5 first visible and scrolled 20 px up, listIndex is 5 and listTop is
        // -20, which setSelectionFromTop restores.
        final int index = getListView().getFirstVisiblePosition();
        int top = 0;
        View firstVisibleView = getListView().getChildAt(0);
        if (firstVisibleView != null) {
            top = firstVisibleView.getTop();
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit() writes synchronously, so the values are stored before onPause returns.
                editor.commit();
            }
        }
    }
    
    /**
     * Looks up the time view lazily; a layout without it drops the text.
     */
    void setTimeText(String value) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(value);
        }
    }

    /**
     * statusText is updated before the view lookup, so the receivers' comparisons and the saved
     * state see the text even when no title view exists.
     */
    final void setTrackTitle(String value) {
        statusText = value;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(value);
        }
    }

    /**
     * Returns true when no TelephonyManager is returned; otherwise true for any phone type except
     * PHONE_TYPE_NONE.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        } else {
            return true;
        }
    }

    private String describeSoundType(final int soundType) {
        String result;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return result;
    }

    /**
     * False for a null URI, so a null stream URI never starts a metadata fetch. Otherwise it is
     * true unless the URI equals lastBadHtml, which may be null.
     */
    boolean isNewBadHtml(String streamUri) {
        boolean result = false;
        if (streamUri != null) {
            final String badHtml = lastBadHtml;
            result = !streamUri.equals(badHtml);
        }
        return result;
    }

    /**
     * False while unbound or without a playlist. The receivers and the prev and next buttons use
     * it to decide whether the service's state concerns this screen.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private Intent buildShareIntent() {
        String songName = "";
        // While the service reports hasCurrentTrack(), the share text comes from its
        // getNowPlayingText() text unless that is empty or the no-track text; getUri() is appended
        // when shouldShareUri() is true. Otherwise the playlist's selected item is used, if there
        // is one.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null
                    && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                songName = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.shouldShareUri()) {
                    if (songName.length() > 0) {
                        songName += " ";
                    }
                    songName += item.getUri();
                }
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                songName = buildNowPlayingText(playlist.getCurrentItem());
            }
        }
        // An empty result falls back to listening_to with the app name. For example, a service
        // whose text is the no-track string and whose item does not share its URI gives an empty
        // result.
        if (songName.length() == 0) {
            songName = getString(
                    R.string.listening_to,
                    ActivityHelper.getAppName(this, themeIndex)
            );
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, songName);
        return intent;
    }

    /**
     * Puts an indeterminate progress view in the refresh item. Before onCreateOptionsMenu has
     * found the item, it sets startProgressWhenReady instead, so the menu shows the progress
     * later.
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
     * Also drops any deferred request, so a later menu build will not show progress.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    private void showStatusToast(final String statusMessage) {
        if (statusMessage != null && statusMessage.length() > 0) {
            if (statusToast == null) {
                // Created once with empty text; later messages replace its text and show it again.
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(statusMessage);
                statusToast.show();
            }
        }
    }

    final void savePlaylistFile() {
        Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61995.PlaylistManager.action.SAVE",
            null, this, Radio61995_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME",
                "Radio61995_playlist.json");
        // The playlist is handed over through Radio61995_PlaylistManager.setPlaylist before the
        // SAVE intent is sent.
        Radio61995_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * Shows pause and hides play only when the controls are active and the service plays this
     * playlist; every other case shows play and hides pause. The stop button is not touched.
     */
    final void updatePlaybackButtons(final boolean controlsAreActive) {
        boolean isPlaylistTrack = false;
        if (controlsAreActive && isPlayingPlaylist()) {
            isPlaylistTrack = true;
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaylistTrack) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaylistTrack) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only while the service is bound and playing this playlist. The title is written only
     * when trackTitleView is null, which onStop and playTrackAt arrange, so an existing title is
     * not overwritten here.
     */
    final void updateNowPlaying() {
        final AudioService audioService = this.audioService;
        if (audioService != null) {
            if (isPlayingPlaylist()) {
                // update time and now playing text
                if (audioService.hasCurrentTrack()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int seekPosition = audioService.getPosition();
                    // A position of -1 shows 0:00.
                    if (seekPosition != -1) {
                        setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        setTimeText("0:00");
                    }
                    // While isPlaying() is true, the time is refreshed again after 1000 ms by
                    // timeUpdater.
                    if (audioService.isPlaying() && currentTimeView != null) {
                        currentTimeView.postDelayed(timeUpdater, 1000);
                    }
                } else {
                    setTimeText("0:00");
                }
                updatePlaybackButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Builds a playlist from the path and the current order, places it in
     * Radio61995_PlaylistManager, and sends an EXPAND request with the four resource array ids,
     * the JSON filename and SAVE_AFTER_EXPANDING true. The receiver's PLAYLIST_EXPANDED branch
     * then takes up the manager's playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61995.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Radio61995_PlaylistManager.class);
        // This local shadows the playlist field, which stays unchanged until a broadcast replaces
        // it.
        Playlist playlist = new PlaylistExpander(this).
                setPath("Radio61995/radio_playlist_289377_295341_61995").
                setSource(PlaylistSource.AUTOMATIC).
                setPlaybackOrder(getPlaylistMode()).
                setRepeatMode(RepeatMode.OFF).
                setOwnerClass(getClass().getName()).
                build();

        if (playlist != null) {
            Radio61995_PlaylistManager.setPlaylist(playlist);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio61995_track_files);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio61995_track_titles);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio61995_track_descriptions);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio61995_track_types);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME",
                    "Radio61995_playlist.json");
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The progress stays until the receiver handles PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status.
            showRefreshProgress();
        }  else {
            Toast.makeText(
                    this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG
            ).show();
            // Without a new playlist, the list is refreshed with the current field value.
            updateListAdapter(getListView());
        }
    }

    /**
     * Selects the index in the playlist. Then, if the adapter has an item there and the service is
     * bound, it gives the service the playlist and sends the play action for that index. A list
     * adapter must already be set, since getListAdapter() is called without a check.
     */
    void playTrackAt(final int playlistIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(playlistIndex);
        }
        final AudioItem item = (AudioItem) getListAdapter().getItem(playlistIndex);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
                intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", playlistIndex);
                startService(intent);
                // Cleared so the next updateNowPlaying writes the new track's title.
                trackTitleView = null;
                // When not yet bound, binds with the same play intent; otherwise the display is
                // updated at once.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
}
