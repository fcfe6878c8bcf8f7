/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives a bound audio
 * service by sending it start intents while the service reports back through broadcasts. onCreate
 * either asks the playlist manager service to load a saved playlist or builds one from resource
 * arrays. A loaded or expanded result returns through the playlist manager receiver, which
 * installs it in the playlist field and calls updateList. onStart binds the service and registers
 * three receivers, and onStop unbinds and unregisters them, so the receivers touch the views only
 * between those calls. Playback order and repeat mode persist in shared preferences and are
 * applied to the activity's playlist and to the service.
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

public class Radio156387 extends SherlockListActivity implements
        View.OnClickListener {
	
    /**
     * Nothing in this class assigns it, so isAutoResume always returns true.
     */
    private static boolean enabled = true;

    private ServiceConnection audioServiceConnection;
    
    private ServiceConnection audioCacheConnection;

    private boolean retaining = false;
    /**
     * Captured in onSaveInstanceState and restored in onRestoreInstanceState. onResume applies it
     * to the list once and then clears it.
     */
    private Parcelable listState;
    
    /**
     * Set only while the options menu keeps the refresh item. showProgress and hideProgress swap
     * its action view.
     */
    private MenuItem refreshItem;
    /**
     * True when progress was requested before the refresh item existed. onCreateOptionsMenu
     * replays it, and it survives rotation through the saved state.
     */
    private boolean refreshPending;
    /**
     * Decides whether the options menu keeps the refresh item. It is set when the playlist is
     * expandable.
     */
    private boolean refreshNeeded;
    private boolean playlistExpandable;
    /**
     * True only when onCreate had no saved state. updateList clears it after making its one
     * autoplay decision.
     */
    boolean initialLoad;

    private AsyncTask<?, ?, ?> trackInfoTask;
    private View trackInfoView;
    /**
     * These track info fields feed dialog 2 and all go through the instance state bundle, so an
     * open dialog keeps its content across rotation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info dialog 3 is fetching. It is set from the context menu and cleared when
     * the fetch ends or fails.
     */
    AudioItem pendingItem;
    /**
     * The running info task, which onDestroy cancels.
     */
    InfoTask backgroundTask;
    /**
     * isNewHtml treats a uri equal to this value as already seen, so dialog 3 posts empty metadata
     * instead of starting a new fetch. It is kept across rotation under the LastBad7Html key.
     */
    volatile String lastHtml;
    
    private int rotation = -1;
    /**
     * Stays -1 until onCreate resolves the theme. The share text also uses it to look up the app
     * name.
     */
    int themeIndex = -1;
    
    AudioService audioService;
    AudioCacheService audioCacheService;
    
    /**
     * Each receiver field is non-null exactly while its receiver is registered. onStart creates
     * and registers it, and onStop unregisters it and sets it back to null.
     */
    private Radio156387$SetRingtoneReceiver setRingtoneReceiver;
    private Radio156387$AudioServiceReceiver audioServiceReceiver;
    private Radio156387$PlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * When false, playTrack binds as well as starting the service. onStop clears it after
     * unbinding.
     */
    boolean serviceBound = false;
    /**
     * Stops onStart from binding twice. onStart and playTrack set it, and onStop clears it only
     * after unbinding a bound service.
     */
    private boolean bindRequested = false;
    boolean pending = false;
    Playlist playlist;
    boolean audioReady;
    TrackInfoLoader trackInfoLoader;
    /**
     * refreshNowPlaying posts this one second ahead while the service plays.
     */
    Runnable timeTickRunnable;
    SeekBar seekBar;
    TextView currentTimeView;
    /**
     * Looked up lazily. playTrack and onStop set it to null, and refreshNowPlaying sets the title
     * again only while it is null.
     */
    private TextView titleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    ControlsHelper controlsHelper;
    /**
     * Holds the last text passed to setTrackTitle, even when no title view exists. The receivers
     * compare it with the no-track string, and it is saved across rotation.
     */
    String statusText;
    
    private PlaybackMode playerType = PlaybackMode.STREAM;
    /**
     * Created by the first showMessage and reused afterwards.
     */
    private Toast toast = null;
    /**
     * Created with the activity, so it is bound to the looper of the thread that constructs it,
     * and runnables posted to it run there.
     */
    private final Handler handler = new Handler();
    
    /**
     * No code in this class changes these flags. The ringtone, notification and alarm entries are
     * therefore never added to the context menu, and the options menu always removes the share
     * item.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareVisible = false;
    /**
     * Added to list positions to turn them into playlist indexes. Nothing here assigns it, so it
     * stays 0.
     */
    private int listOffset;
    
    /**
     * Shared by all instances and created once when the class loads.
     */
    private static HomeAsUpHelper homeAsUpHelper;
    
    static {
        homeAsUpHelper = new HomeAsUpHelper();
    }
    
    /**
     * The connections and time-tick helpers receive this activity before onCreate, so they already
     * exist for the first bind in onStart.
     */
    public Radio156387() {
        super();
        this.audioServiceConnection = new Radio156387PlaybackConnection(this);
        this.audioCacheConnection = new Radio156387CacheConnection(this);
        this.controlsHelper = new ControlsHelper(new TimeTickListener(this));
        this.timeTickRunnable = new TimeTickRunnable(this);
    }
    
    /**
     * Builds the share text for one item: the title, then the non-empty artist, album and year in
     * parentheses, then the uri when the item asks for it to be shared. Example: title "Jazz",
     * artist "A", no album and year "1999" give "Jazz (A, 1999)". With no title, only the uri is
     * used, and a null item gives an empty string. The result is then placed into the listening_to
     * string.
     */
    private String listeningText(AudioItem item) {
        
        String result = "";
        
        if (item != null) {
            String str = item.getTitle();
            if (str != null && str.length() > 0) {
                result = str;
                
                String str2 = item.getArtist();
                String str3 = item.getAlbum();
                String str4 = item.getYear();
                
                boolean hasStr2 = str2 != null && str2.length() > 0;
                boolean hasStr3 = str3 != null && str3.length() > 0;
                boolean hasStr4 = str4 != null && str4.length() > 0;
                
                if (hasStr2 || hasStr3 || hasStr4) {
                    result += " (";
                    
                    if (hasStr2) {
                        result += str2;
                        if (hasStr3) {
                            result += ", " + str3;
                        }
                        if (hasStr4) {
                            result += ", " + str4;
                        }
                    }
                    else if (hasStr3) {
                        result += str3;
                        if (hasStr4) {
                            result += ", " + str4;
                        }
                    }
                    
                    else if (hasStr4) {
                        result += str4;
                    }
                    result += ")";
                }
                
                // Only reached with a non-empty title, so result is never empty here and a space
                // always separates the uri.
                if (item.shouldShareUri()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    
                    result += item.getUri();
                }
                
            }
            else {
                str = item.getUri();
                if (str != null && str.length() > 0) {
                    result = item.getUri();
                }
            }
        }
        
        return getString(R.string.listening_to, result);
    }
    
    /**
     * Requires mounted external storage, a valid index and an item that is not a live stream; the
     * ringtone type also requires a device with telephony. When all checks pass, it starts the
     * set-ringtone service with the item, the playlist folder and the type. Each failed check
     * shows a long toast instead. soundTypeName throws for any type other than ringtone,
     * notification or alarm.
     */
    private void setAsSound(int position, int type) {

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {

            AudioItem item = null;
 
            if (this.playlist != null) {
                // An invalid index leaves item null, which leads to the could-not-get-item toast.
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
        	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the playlist adapter on the first call and afterwards only swaps its playlist. It
     * then restores the scroll position that savePosition stored in the activity's preferences. A
     * null list view does nothing at all.
     */
    void updateList(ListView listView) {
        if (listView != null) {

            // Create the adapter to fetch items
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio156387));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                // With nothing stored, both defaults are 0, which scrolls to the top.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // On a fresh start, track 0 plays if the service is stopped, or if it is paused while
            // on a different playlist. initialLoad is cleared only once both playlist and service
            // exist, so later calls retry until the service is bound.
            if (initialLoad) {
                if (playlist != null && this.audioService != null) {
                    boolean isServicePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    if (this.audioService.isStopped() || (this.audioService.isPaused() && !isServicePlaylist)) {
                        this.playTrack(0);
                    }
                    initialLoad = false;
                }
            }
        }
    }

    /**
     * Clears the fetch state at once, then posts the item and metadata in a runnable to the
     * handler, so the result is applied on the handler's thread.
     */
    void postTrackInfo(AudioItem item, StreamMetadata info) {
        
        this.backgroundTask = null;
        this.pendingItem = null;
        Handler h = this.handler;
        if (h != null) {
            h.post(new Radio156387TrackInfoRunnable(this, item, info));
        }
    }
    
    /**
     * item must be non-null. StreamMetadata.empty() is compared by reference. Artist, album and
     * year are always blanked here, so onPrepareDialog hides those rows for every fetched item.
     */
    void fillTrackInfo(AudioItem item, StreamMetadata info) {
        if (info != null && info != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title "Station" and song title "Song" give "Station", two line
            // separators, then "Song".
            if (info.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            }
            else {
                this.trackInfoTitle = item.getTitle();
            }
            // Builds five lines: online or offline depending on whether the stream status is
            // non-zero, then current and unique listeners, peak listeners, maximum listeners and
            // bitrate.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(info.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
                    .toString();
        }
        else {
            // Null metadata or the empty instance keeps only the item title, and the stream
            // section stays empty.
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }
    
    // Clears the track info fields before a result fills them again
    void resetTrackInfo() {
        this.trackInfoTitle = "";
        this.trackInfoAlbum = "";
        this.trackInfoArtist = "";
        this.trackInfoYear = "";
        this.trackInfoShoutcast = "";
        this.trackInfoDescription = "";
    }
    
    // The fetch is over, so no task or item is pending any more
    void stopInfoLoading() {
        this.backgroundTask = null;
        this.pendingItem = null;
    }
    
    // New track info starts at the top of the dialog. onPrepareDialog fills the views.
    void refreshTrackInfoViews() {
        this.trackInfoScrollY = 0;
    }
    
    // The cache service went away
    void clearCacheState() {
        this.audioCacheService = null;
    }
    
    // The flag the connections hand to the service as its auto-resume setting
    static boolean isAutoResume() {
        return enabled;
    }
    
    static HomeAsUpHelper getHomeAsUpHelper() {
        return homeAsUpHelper;
    }
    
    /**
     * Sets the order on both the activity's playlist and the service's playlist, which can be
     * separate objects. It then stores the name under PLAYLIST_MODE for storedOrder, and commit
     * writes it synchronously. A null or empty message skips the toast, as the options menu does.
     */
    private void setPlaybackOrder(PlaybackOrder mode, String message) {
        if (playlist != null) {
            playlist.setPlaybackOrder(mode);
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaybackOrder(mode);
        }
        
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }
    
    /**
     * Sends the mode to the service itself and to the activity's playlist, not to the service's
     * playlist. The mode is then stored under REPEAT_MODE, which onClick reads to cycle it.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            this.playlist.setRepeatMode(mode);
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
            showMessage(message);
        }
    }
    
    /**
     * Shows exactly one of play and pause. Pause appears only when requested and when this
     * activity's playlist is the service's, so a service playing another playlist leaves the play
     * button showing here. Buttons are found lazily and skipped when missing.
     */
    void updateControls(boolean showPause) {
        
        showPause = showPause && this.isServicePlaylist();
        
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        
        if (playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty uri and an existing file at the local path
     * the cache service gives for that uri.
     */
    boolean isCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * A null string is never new. Any other string counts as new whenever it differs from
     * lastHtml, including when lastHtml is null.
     */
    boolean isNewHtml(String s) {
        return s != null && s.equals(this.lastHtml) == false;
    }
    
    /**
     * Moves the activity's playlist to the index. If the adapter has an item there and the service
     * is set, it hands the playlist to the service, turns off auto-resume and starts the play
     * action with TRACK_INDEX. The list adapter must already be set, as updateList does. Without a
     * service, only the index moves.
     */
    void playTrack(int index) {
        
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        
        if (item != null && this.audioService != null) {

            this.audioService.setPlaylist(this.playlist);
            this.audioService.refreshPlaylist();
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", index);
            startService(intent);
            // Cleared so the next refreshNowPlaying reads the title from the service again.
            titleView = null;
            if (!this.serviceBound) {
                this.bindRequested = true;
                // Not bound yet: binds through the shared connection and marks bindRequested so
                // onStart does not bind a second time.
                bindService(intent, this.audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                this.refreshNowPlaying();
            }
        }
    }
    
    // Hands the given playlist to the audio service, keeping the service's current track selected in it.
    void syncServicePlaylist(Playlist playlist) {
        if (this.audioService != null && playlist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.validateState();
                // When the service holds this very instance, the index is left alone and only the
                // state is copied. A different instance of another playlist returns at once, so
                // the service keeps its own playlist.
                if (servicePlaylist.isSameInstance(this.playlist) == false) {
                    if (servicePlaylist.isSamePlaylist(playlist) == false) {
                        return;
                    }
                    int currentTrack = servicePlaylist.getCurrentIndex();
                    // Repairs the index when the service's index is -1 or points to an item other
                    // than the one playing. The playing item is searched for by identity, then by
                    // uri. Example: the service's list says 3, but the playing item sits at 5 in
                    // the new list, so 5 is selected. An index that is still -1 or out of range
                    // leaves the playlist's index unchanged.
                    if (currentTrack == -1 || AudioItem.isSameTrack(servicePlaylist.getItem(currentTrack), this.audioService.getCurrentItem()) == false) {
                        AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            currentTrack = playlist.indexOf(item);
                            if (currentTrack == -1) {
                                currentTrack = playlist.indexOfUri(item.getUri());
                            }
                        }
                        else {
                            currentTrack = -1;
                        }
                    }
                    if (playlist.isValidIndex(currentTrack)) {
                        playlist.setCurrentIndex(currentTrack);
                    }
                }
                // Copies the service's playback state into the playlist being handed over.
                playlist.setPlaybackState(this.audioService.getState());
            }
            // Also reached when the service had no playlist, which then simply receives this one.
            this.audioService.setPlaylist(playlist);
            this.audioService.refreshPlaylist();
        }
    }
    
    /**
     * Reuses one toast and replaces its text for each message.
     */
    private void showMessage(String message) {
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
    
    private String soundTypeName(int type) {
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        default:
            // Callers here pass only the three RingtoneManager types.
            throw new IllegalArgumentException("Invalid type: " + type);
        }
    }
    
    void setTimeText(String s) {
        
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(s);
        }
    }
    
    /**
     * statusText is updated even when the view cannot be found, so the receivers and
     * onSaveInstanceState always see the latest title.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }
    
    /**
     * Builds a playlist from this screen's path with automatic source, the current order and
     * repeat off, and publishes it as the manager's current playlist. It then starts the manager's
     * EXPAND action with the track resource array ids and the file name. The manager is asked to
     * save after expanding. The result arrives as PLAYLIST_EXPANDED or an ERROR broadcast, and the
     * receiver stops the progress shown here in both cases.
     */
    final void expandPlaylist() {

        Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio156387_PlaylistManager.class);
        
        Playlist newPlaylist = new PlaylistExpander(this)
                .setPath("Radio156387/radio_playlist_289377_295341_156387")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaybackOrder(this.currentOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(this.getClass().getName())
                .build();
        
        if (newPlaylist != null) {
            
        	// The receiver later reads the expanded result from this same static slot.
        	Radio156387_PlaylistManager.setCurrentPlaylist(newPlaylist);
        	
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", R.array.Radio156387_track_files);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio156387_track_titles);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio156387_track_descriptions);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio156387_track_types);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio156387_playlist.json");
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        }
        else {
            // A failed build keeps the current playlist and lists it again.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }
    
    /**
     * A stored order wins. Otherwise it falls back to the activity playlist's order, then the
     * service's, then SEQUENTIAL. Example: with no stored order, no playlist and a service in
     * SHUFFLE, the result is SHUFFLE.
     */
    final PlaybackOrder currentOrder() {
        PlaybackOrder result = storedOrder();
        
        if (result == null) {
            if (this.playlist != null) {
                result = this.playlist.getPlaybackOrder();
            }
            else {
                if (this.audioService != null) {
                    result = this.audioService.getPlaybackOrder();
                }
                else {
                    result = PlaybackOrder.SEQUENTIAL;
                }
            }
        }
        
        return result;
    }
    
    // The order last saved by setPlaybackOrder, or null if none is stored.
    private PlaybackOrder storedOrder() {
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE);
        String name = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
        if (name != null) {
            try {
                return PlaybackOrder.valueOf(name);
            }
            catch (IllegalArgumentException exc) {
            }
        }
        return null;
    }
    
    // The repeat mode last saved by setRepeatMode, or OFF if none is stored.
    private RepeatMode storedRepeatMode() {
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE);
        String name = prefs != null ? prefs.getString("REPEAT_MODE", null) : null;
        if (name != null) {
            try {
                return RepeatMode.valueOf(name);
            }
            catch (IllegalArgumentException exc) {
            }
        }
        return RepeatMode.OFF;
    }
    
    /**
     * Stores the first visible row and its pixel offset from the top, which updateList passes to
     * setSelectionFromTop; a list with no children stores an offset of 0. When a playlist exists,
     * its state and current index are stored too.
     */
    private void savePosition() {
        
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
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
     * Compares with isSamePlaylist, so a different instance of the same playlist still counts.
     */
    final boolean isServicePlaylist() {
        return this.audioService != null &&
                playlist != null &&
                this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }
    
    /**
     * Runs only after currentTimeView has been looked up, as setTimeText does. Before that, the
     * blinking is not stopped and the view is not made visible.
     */
    void stopTimeBlinking() {
        if (this.controlsHelper != null && this.currentTimeView != null) {
            this.controlsHelper.stopBlinking();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * A device whose phone type is NONE is not a phone. Without a telephony manager, the device is
     * assumed to be one.
     */
    private boolean isPhone() {

        boolean isPhone = true;

        TelephonyManager manager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if (manager != null) {
            isPhone = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        return isPhone;
    }

    /**
     * Prefers the service's current track: its now-playing text unless that is the no-track
     * string, plus the uri when the item allows sharing it. Without a current service track, it
     * uses the activity playlist's current item through listeningText. An empty message falls back
     * to the app name. Example: no service and no current index give the listening_to text with
     * the app name.
     */
    private Intent createShareIntent() {

        String message = "";
        
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String title = this.audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && title.equals(this.getString(R.string.no_track)) == false) {
                message = this.getString(R.string.listening_to, title);
            }
            AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += item.getUri();
            }
        }
        
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            message = this.listeningText(playlist.getCurrentItem());
        }
        
        if (message.length() == 0) {
            message = this.getString(R.string.listening_to, ActivityHelper.getAppName(this, themeIndex));
        }
        
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        
        return shareIntent;
    }
    
    /**
     * Before the options menu exists there is no refresh item. The request is then kept in
     * refreshPending and replayed by onCreateOptionsMenu.
     */
    private void showProgress() {

        if (this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshPending = false;
        }
        else {
            this.refreshPending = true;
        }
    }
    
    /**
     * Rewinds the seek bar, looking it up first if needed, and sets the time text to "0:00".
     */
    void resetPosition() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }
    
    /**
     * Also clears refreshPending, so a menu created later does not start the progress again.
     */
    final void hideProgress() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }
        
        this.refreshPending = false;
    }
    
    /**
     * Acts only when the activity's playlist is the service's. The title is set only while
     * titleView is null, so a title set by a broadcast is not overwritten on every call. A
     * position of -1, or no current track, shows "0:00". While the service plays, a time tick is
     * posted one second later.
     */
    final void refreshNowPlaying() {
        if (this.audioService != null && this.isServicePlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.titleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int sec = this.audioService.getPosition();
                if (sec != -1) {
                    setTimeText(TimeFormatter.format(sec));
                }
                else {
                    setTimeText("0:00");
                }
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    this.currentTimeView.postDelayed(this.timeTickRunnable, 1000);
                }
            }
            else {
                setTimeText("0:00");
            }
            updateControls(this.audioService.isPlaying());
        }
    }

    /**
     * Publishes this playlist as the manager's current playlist before starting the SAVE action
     * with the file name. The PLAYLIST_SAVED reply changes nothing here.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.action.SAVE", null, this, Radio156387_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio156387_playlist.json");
        Radio156387_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }
    
    void startTimeBlinking() {
        if (this.controlsHelper != null) {
            this.controlsHelper.startBlinking();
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
    
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play hands the activity's playlist to the service and plays its current index,
                // or index 0 when there is no playlist. Nothing happens without a service.
                if (this.audioService != null) {
                    this.audioService.setPlaylist(playlist);
                    this.audioService.refreshPlaylist();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.trackEvent("Radio", "Play", "Radio156387");
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                // When the service plays this playlist, the service moves the track. Otherwise
                // only the activity playlist's index moves and the rows are redrawn. With no
                // playlist, an error toast is shown.
                if (this.isServicePlaylist()) {
                    Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isServicePlaylist()) {
                    Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                else if (this.playlist != null) {
                    this.playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                
                // Any order other than SEQUENTIAL toggles back to SEQUENTIAL.
                PlaybackOrder mode = currentOrder();
                if (mode == PlaybackOrder.SEQUENTIAL) {
                    setPlaybackOrder(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaybackOrder(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {

                // Cycles the stored mode from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. With
                // nothing stored it starts from OFF, so the first tap turns on repeat of the
                // current track.
                RepeatMode mode = storedRepeatMode();
                
                switch (mode) {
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
     * The menu item id carries the list position set in onCreateContextMenu, and listOffset turns
     * it into a playlist index; the group id picks the action. An id of -1 or an unknown group
     * goes to the superclass. Every known group returns true, even when its flag or a check skips
     * the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        
        int index = item.getItemId();
        if (index != -1) {
            
            boolean result = true;
            
            index += listOffset;
            
            switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                // Share sends the selected item's listening text, falling back to the app name
                // when that text is empty.
                if (shareEnabled) {
                    Intent shareIntent = null;
                    String message = "";
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            message = listeningText(selectedItem);
                            if (message.length() == 0) {
                                message = this.getString(R.string.listening_to, ActivityHelper.getAppName(this, themeIndex));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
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
            case 6:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        
                        boolean live = selectedItem.getTrackType().isLiveStream();
                        
                        // Dialog 3 reads pendingItem in onPrepareDialog and starts the info fetch
                        // there.
                        this.pendingItem = selectedItem;
                        this.showDialog(3);
                    }
                }
                break;
            case 11:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    // Groups 11 and 12 download only items that are downloadable and not live
                    // streams; group 11 asks for autoplay and group 12 does not. With no bound
                    // cache service, the DOWNLOAD action starts the cache service with the uri and
                    // the autoplay flag instead.
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(selectedItem.getUri(), false, true);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", selectedItem.getUri());
                            intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
                            this.startService(intent);
                        }
                        Analytics.trackEvent("Radio", "Play", "Radio156387");
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(selectedItem.getUri(), false, false);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", selectedItem.getUri());
                            intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
                            this.startService(intent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs a bound cache service; without one, nothing happens.
                if (playlist != null && this.audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        this.audioCacheService.cancelDownload(selectedItem.getUri());
                    }
                }
                break;
            case 14:
                // Groups 14 and 15 both play the selected row.
                playTrack(index);
                Analytics.trackEvent("Radio", "Play", "Radio156387");
                break;
            case 15:
                playTrack(index);
                Analytics.trackEvent("Radio", "Play", "Radio156387");
                break;
            case 16: {
                // Pause in group 16 and stop in group 17 act only when the row is the current
                // track of the playlist the service is playing. Auto-resume is turned off before
                // the action is sent.
                boolean isServicePlaylist = this.audioService != null && playlist != null && playlist.isSamePlaylist(this.audioService.getPlaylist());
                boolean selectedTrackIsServiceTrack = isServicePlaylist && playlist.isCurrentIndex(index);
                
                if (selectedTrackIsServiceTrack) {
                    this.audioService.refreshPlaylist();
                    this.audioService.setAutoResume(false);
                    Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case 17: {
                boolean isServicePlaylist = this.audioService != null && playlist != null && playlist.isSamePlaylist(this.audioService.getPlaylist());
                boolean selectedTrackIsServiceTrack = isServicePlaylist && playlist.isCurrentIndex(index);
                
                if (selectedTrackIsServiceTrack) {
                    this.audioService.refreshPlaylist();
                    this.audioService.setAutoResume(false);
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case 18: {
                // The player is released only when the row is the service's current track. The
                // cached position is then reset to 0 for that entry, which needs a bound cache
                // service.
                if (this.audioService != null && playlist != null) {
                    boolean selectedTrackIsServiceTrack = playlist.isSamePlaylist(this.audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    boolean gotInfo = false;
                    if (selectedTrackIsServiceTrack) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoResume(false);
                        this.audioService.releasePlayer();
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setPosition(playlist.getUriAt(index), 0);
                        }
                        gotInfo = true;
                    }
                    else if (this.audioCacheService != null) {
                        this.audioCacheService.setPosition(playlist.getUriAt(index), 0);
                        gotInfo = true;
                    }
                    if (gotInfo) {
                        BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19: {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        // Deletes the cached file directly through a bound cache service, or
                        // through the DELETE action when no cache service is bound.
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteCachedFile(selectedItem.getUri());
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", selectedItem.getUri());
                            this.startService(intent);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
            }
            
            return result;
        }
        
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            // Inflates the radio controls into the stub. An inflated id of -1 lets the inflated
            // root keep its own id.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView tv = (TextView)view.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        // A color string that cannot be parsed leaves the layout's own text color.
                        tv.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException exc) {
                    }
                }
            }
        }
        
        // Only play, pause and stop get this activity as their click listener here.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        
        Analytics.init(this);
        
        if (themeIndex == -1) {
            themeIndex = ActivityHelper.getThemeId(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupHomeButton(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "button_grid"));
            ActivityHelper.applyTheme(this, actionBar, themeIndex);
        }
        
        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio156387_background_image);
        }

        View view = findViewById(R.id.background_frosting);
        if (view != null) {
            view.setBackgroundColor(0x7F333333);
        }
        
        // Restores the track info, status text and menu flags written by onSaveInstanceState. A
        // restored status text is shown right away.
        if (savedInstanceState != null) {
            
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastHtml = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + this.lastHtml;
            
            this.pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // Set only on a fresh start, so a rotation does not trigger the autoplay in updateList.
        this.initialLoad = savedInstanceState == null;
        
        // No new load starts while the manager is already loading.
        boolean loading = Radio156387_PlaylistManager.isLoading(this);
        if (!loading) {
            
            // An expandable playlist is loaded by the manager and appears only when
            // PLAYLIST_LOADED or PLAYLIST_EXPANDED arrives. Any other playlist is built here from
            // the resource arrays and listed at once.
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio156387_track_types,
                    R.array.Radio156387_track_files);
            
            if (this.playlistExpandable) {
                
                this.refreshNeeded = true;
                // No age limit while track info is shown or being fetched
                long maxAge = this.showingTrackInfo || this.pendingItem != null ? 0L : 86400000L;
                Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.action.LOAD", null, this, Radio156387_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio156387_playlist.json");
                intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(intent);
            }
            else {
                
                this.playlist = new PlaylistExpander(this)
                        .setPath("Radio156387/radio_playlist_289377_295341_156387")
                        .setTrackResources(
                                this,
                                R.array.Radio156387_track_files,
                                R.array.Radio156387_track_titles,
                                R.array.Radio156387_track_descriptions,
                                R.array.Radio156387_track_types)
                                .setSource(PlaylistSource.AUTOMATIC)
                                .setPlaybackOrder(this.currentOrder())
                                .setRepeatMode(RepeatMode.OFF)
                                .setOwnerClass(this.getClass().getName())
                                .build();
                
                this.updateList(listView);
            }
        }
        else {
            // On a fresh start during loading, expandability is still worked out so the refresh
            // item appears. After a rotation, the saved flags are kept instead.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio156387_track_types, R.array.Radio156387_track_files);
                this.refreshNeeded = this.playlistExpandable;
            }
            if (Radio156387_PlaylistManager.isExpanding(this)) {
                this.showProgress();
            }
        }
        
        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LinearLayout contentLayout = (LinearLayout)this.findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentLayout);
        
        ScreenHelper.setup(this);
        WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
        
    }

    /**
     * Uses the list position as each item's id so onContextItemSelected can find the row again.
     * Entries are built only for a valid playlist index. The item-title header and the track info
     * entry need a non-null item, and the ringtone entry also needs a phone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        int positionOrder = 0;
        
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + this.listOffset;
        
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, positionOrder, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            if (ringtoneEnabled && this.isPhone()) {
                menu.add(1, info.position, positionOrder, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, positionOrder, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, positionOrder, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, positionOrder, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Android's managed dialogs build each id once here and call onPrepareDialog before every
     * showing. Dialog 2 keeps its inflated view in trackInfoView so onPrepareDialog can fill it.
     * Dialog 3 is the indeterminate progress shown while track info is fetched, and dialog 0 comes
     * from DialogHelper.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        
        Dialog dialog;
        
        switch (id) {
        case 2:
            LayoutInflater inflater = LayoutInflater.from(this);
            this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(this.trackInfoView)
                .setPositiveButton(android.R.string.ok, new Radio156387DialogClickListener(this))
                .setOnCancelListener(new Radio156387DialogCancelListener(this))
                .create();
            break;
            
        case 3:
            
          ProgressDialog pd = new ProgressDialog(this);
          pd.setMessage(this.getString(R.string.getting_track_info));
          pd.setIndeterminate(true);
          pd.setOnCancelListener(new GettingInfoCancelListener(this));
          dialog = pd;
          
            break;

        case 0:
            
            dialog = DialogHelper.createDialog(this);
            break;
        
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
    }

    /**
     * The share item stays only when shareVisible is set, and it gets a share intent built at that
     * moment. The refresh item stays only when refreshNeeded is set, and a progress request made
     * before the menu existed is replayed on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        if (shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    provider.setShareIntent(shareIntent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        
        ActivityHelper.addCommonMenuItems(inflater, menu);
        if (this.refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (this.refreshPending) {
                showProgress();
            }
        }
        else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        boolean result = super.onCreateOptionsMenu(menu);
        
        return result;
    }

    /**
     * Cancels a running info fetch with interruption, clears the pending item and drops the
     * service reference, then detaches the background drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService service = this.audioService;
        if (this.backgroundTask != null) {
            this.backgroundTask.cancel(true);
            this.backgroundTask = null;
        }
        this.pendingItem = null;
        
        this.audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A tap plays that row. An index that is negative after adding listOffset is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        int index = position + this.listOffset;
        
        if (index >= 0) {
            this.playTrack(index);
            Analytics.trackEvent("Radio", "Play", "Radio156387");
        }
        
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        
        switch (item.getItemId()) {
        // The scroll position is saved first, because updateList restores it once the expanded
        // playlist arrives.
        case R.id.refresh:
            
            this.savePosition();
            this.expandPlaylist();
            Analytics.trackEvent("Radio", "Refresh", "Radio156387");
            Analytics.logEvent("Radio", "Refresh", null);
            result = true;
            break;

        case R.id.share:
            {
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                result = true;
            }
            break;
            
        case R.id.shuffle_mode_on:
            setPlaybackOrder(PlaybackOrder.SHUFFLE, null);
            break;
            
        case R.id.shuffle_mode_off:
            setPlaybackOrder(PlaybackOrder.SEQUENTIAL, null);
            break;

        case R.id.repeat_mode_off:
            // Repeat choices from the menu need a playlist and change the mode without a toast.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
            break;

        case R.id.stop:
            if (this.audioService != null) {
                Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                this.startService(intent);
            }
            result = true;
            break;
            
        case R.id.goto_current_track:
            boolean gotIt = false;
            if (playlist != null) {
                AudioService service = this.audioService;
            }
            if (gotIt == false) {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            result = true;
            break;
        }
        
        if (result == false) {
            result = ActivityHelper.handleCommonMenuItem(this, item);
        }

        return result || super.onOptionsItemSelected(item);
    }

    /**
     * Saving the scroll position here lets updateList restore it after the activity comes back.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        this.savePosition();
        this.retaining = false;
    }

    /**
     * For dialog 2, fills each section from the track info fields and hides a section's heading,
     * line and text when its field is empty. For dialog 3, starts the fetch that fits the pending
     * item: stream metadata, asset info or remote file info.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);
        
        if (id == 2) {

            // Sections are filled only while showingTrackInfo is set and the view has been
            // inflated.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                
                TextView tv = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() == 0) {
                        tv.setText(this.getString(R.string.track_has_no_title));
                    }
                    else {
                        tv.setText(this.trackInfoTitle);
                    }
                }
        
        		View headingView = this.trackInfoView.findViewById(R.id.artist_heading);
        		View lineView = this.trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() == 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(this.trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                
        		headingView = this.trackInfoView.findViewById(R.id.album_heading);
        		lineView = this.trackInfoView.findViewById(R.id.album_line);
                tv = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() == 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(this.trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                
        		headingView = this.trackInfoView.findViewById(R.id.year_heading);
        		lineView = this.trackInfoView.findViewById(R.id.year_line);
                tv = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() == 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(this.trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                
        		headingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        		lineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() == 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(this.trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                
        		headingView = this.trackInfoView.findViewById(R.id.description_heading);
        		lineView = this.trackInfoView.findViewById(R.id.description_line);
                tv = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() == 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(this.trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        
                        // Posted to the scroll view's queue so the saved scroll offset is applied
                        // after the text change has been handled.
                        ScrollView sv = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            sv.post(new Radio156387ScrollRunnable(this, sv));
                        }
                    }
                }
            }
        }
        
        else if (id == 3) {
            
            AudioItem item = this.pendingItem;
            if (item != null) {
                
                boolean live = item.getTrackType().isLiveStream();
                if (live) {
                    // A live stream whose uri is not new gets StreamMetadata.empty() posted at
                    // once instead of a new MetadataTask.
                    if (this.isNewHtml(item.getUri())) {
                        this.pendingItem = item;
                        StreamInfoHandler handler = new StreamInfoHandler(this, item);
                        MetadataTask task = new MetadataTask(handler);
                        this.backgroundTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                    else {
                        this.postTrackInfo(item, StreamMetadata.empty());
                    }
                }
                else {
                    this.pendingItem = item;
                    FileInfoHandler handler = new FileInfoHandler(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(handler);
                        this.backgroundTask = task;
                        try {
                            String path = item.getUri();
                            // Asset paths are relative to the playlist folder. Example: folder
                            // "radio" and uri "a.mp3" give "radio/a.mp3". A null or empty folder
                            // leaves the uri as it is.
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            task.execute(getAssets().openFd(path));
                        }
                        catch (IOException exc) {
                            exc.printStackTrace();
                            this.backgroundTask = null;
                            this.pendingItem = null;
                            Handler h = this.handler;
                            if (h != null) {
                                h.post(new Radio156387ErrorRunnable(this, item));
                            }
                        }
                    }
                    else {
                        RemoteInfoTask task = new RemoteInfoTask(handler);
                        this.backgroundTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            }
            else {
                // With no pending item, Radio156387TrackInfoToast is posted and the error is logged.
                Handler h = this.handler;
                if (h != null) {
                    h.post(new Radio156387TrackInfoToast(this));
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
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    /**
     * Only an expandable playlist notifies LifecycleHelper of a restart.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            LifecycleHelper.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so a later resume does not scroll the list back.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        LifecycleHelper.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	this.retaining = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state and every key that onCreate reads back. The track info scroll offset is
     * read from the live scroll view only while the dialog is shown. Otherwise the key is absent,
     * and onCreate restores 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", this.lastHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View sv = this.trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                this.trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshPending);
        outState.putBoolean("NeedRefreshAction", this.refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service once with the START action and registers the three receivers only
     * when they are absent. It then refreshes the now-playing views from a service that is already
     * set.
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        LifecycleHelper.onStart(this);
        
        ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);

        this.playerType = PodcastPreferences.getPlaybackMode(this);
        
        // bindRequested prevents a second bind while a request is still pending.
        if (!serviceBound && !bindRequested) {

            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
            
            bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Radio156387$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new Radio156387$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio156387$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        this.refreshNowPlaying();

        Analytics.startSession(this, "Radio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A playlist that the manager is already saving is not saved again.
        if (this.playlistExpandable && !Radio156387_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }
        
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        
        // Unbinds only a bound service, and clears bindRequested together with serviceBound.
        if (this.serviceBound) {
            unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        
        if (this.setRingtoneReceiver != null) {
            unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // Dropped so the next lookups find the views anew. A null titleView also makes
        // refreshNowPlaying set the title again.
        this.titleView = null;
        this.seekBar = null;

        // Stops the progress indicator and clears refreshPending.
        this.hideProgress();
        
        LifecycleHelper.onStop(this);
        
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }
}
