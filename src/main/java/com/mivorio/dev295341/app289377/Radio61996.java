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
 * List screen for one radio playlist. The playlist is either built directly from the track
 * resource arrays, or loaded or expanded by Radio61996_PlaylistManager, which reports back by
 * broadcast. Playback runs in AudioService, which is bound from onStart to onStop.
 */
public class Radio61996 extends SherlockListActivity implements View.OnClickListener {
    Playlist playlist;
    AudioService audioService;
    /**
     * These connection objects are created once per activity. unbindService must receive the same
     * instance that bindService was given.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection2(this);
    private ServiceConnection playlistServiceConnection = new CacheServiceConnection22(this);
    private static boolean keepScreenOn = true;
    boolean audioCacheBound;
    AudioCacheService audioCacheService;
    int themeIndex;

    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;

    private View trackInfoView;
    AudioItem pendingTrackItem;
    InfoTask pendingTask;
    volatile String lastBadHtml;
    TrackInfoLoader pendingShareTask;
    private boolean playlistExpandable;
    boolean firstLaunch;
    private boolean configChangeRetained;
    private Parcelable listState;
    /**
     * Added to list positions to turn them into playlist indexes.
     */
    private int listOffset;
    boolean showingTrackInfo;

    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    private MenuItem refreshMenuItem;
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;

    SeekBar seekBar;
    TextView timeCurrentView;
    private PlaybackMode playerType;

    private boolean ringtoneEnabled;
    private boolean notificationSoundEnabled;
    private boolean alarmSoundEnabled;
    private boolean shareEnabled;
    private boolean shareActionEnabled;

    boolean unusedFlag;

    private static HomeAsUpHelper resourceHelper = new HomeAsUpHelper();
    private final Handler handler;
    boolean serviceBound;
    private boolean serviceBinding;
    private Toast toast;
    String statusText;
    private int displayRotation;

    private AsyncTask<?, ?, ?> trackInfoTask;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * themeIndex -1 means not resolved yet; onCreate replaces it. displayRotation stays -1 until
     * onCreate reads the display.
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

        this.progressHelper = new ControlsHelper(new BlinkRunnable22(this));
        this.timeUpdater = new ProgressRunnable22(this);
    }

    /**
     * Builds the share text for one item, always passed through R.string.listening_to, including
     * the empty case for a null item. Example: title "Song", artist "A", no album, year "1999"
     * gives "Song (A, 1999)". Empty parts and their commas are left out, and without artist, album
     * or year the title stands alone.
     */
    private String buildNowPlayingText(AudioItem paramAudioItem)
    {
        String str1;
        if (paramAudioItem != null)
        {
            str1 = paramAudioItem.getTitle();
            if ((str1 != null) && (str1.length() > 0))
            {
                String str2 = paramAudioItem.getArtist();
                String str3 = paramAudioItem.getAlbum();
                String str4 = paramAudioItem.getYear();
                boolean i;
                boolean j;
                boolean k;
                if ((str2 != null) && (str2.length() > 0)) {
                    i = true;
                } else {
                    i = false;
                }
                if ((str3 != null) && (str3.length() > 0)) {
                    j = true;
                } else {
                    j = false;
                }
                if ((str4 != null) && (str4.length() > 0)) {
                    k = true;
                } else {
                    k = false;
                }
                if (i || j || k)
                {
                    String str5 = str1 + " (";
                    if (i)
                    {
                        str5 = str5 + str2;
                        if (j) {
                            str5 = str5 + ", " + str3;
                        }
                        if (k) {
                            str5 = str5 + ", " + str4;
                        }
                    }
                    else if (j)
                    {
                        str5 = str5 + str3;
                        if (k) {
                            str5 = str5 + ", " + str4;
                        }
                    }
                    else if (k)
                    {
                        str5 = str5 + str4;
                    }
                    str1 = str5 + ")";
                }
                // The URI is appended only after a non-empty title. The no-title branch already
                // uses the URI as the whole text.
                if (paramAudioItem.shouldShareUri())
                {
                    if (str1.length() > 0) {
                        str1 = str1 + " ";
                    }
                    String str6 = paramAudioItem.getUri();
                    str1 = str1 + str6;
                }
            }
            else
            {
                // With no title, the URI stands in. When both are empty, the text inside the
                // format string is "".
                String str7 = paramAudioItem.getUri();
                if ((str7 != null) && (str7.length() > 0))
                {
                    str1 = paramAudioItem.getUri();
                }
                else
                {
                    str1 = "";
                }
            }
        }
        else
        {
            str1 = "";
        }
        return getString(R.string.listening_to, new Object[] {str1});
    }

    /**
     * paramInt1 is a playlist index. paramInt2 is a RingtoneManager type: 1 ringtone, 2
     * notification, 4 alarm; any other value makes getRingtoneTypeName throw. Checks run in this
     * order: external storage mounted, playlist present, item found, not a live stream, telephony
     * for ringtones. The file work happens in SetRingtoneService, whose result arrives at
     * SetRingtoneReceiver.
     */
    private void setAsRingtone(int paramInt1, int paramInt2)
    {
        if ("mounted".equals(Environment.getExternalStorageState()))
        {
            if (this.playlist != null)
            {
                AudioItem localAudioItem;
                if (this.playlist.isValidIndex(paramInt1)) {
                    localAudioItem = this.playlist.getItem(paramInt1);
                } else {
                    localAudioItem = null;
                }
                if (localAudioItem != null)
                {
                    if (localAudioItem.getTrackType().isLiveStream())
                    {
                        String str2 = getRingtoneTypeName(paramInt2);
                        Object[] arrayOfObject2 = new Object[1];
                        arrayOfObject2[0] = str2;
                        Toast localToast2 = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, arrayOfObject2), 1);
                        localToast2.show();
                    }
                    else if ((hasTelephony()) || (paramInt2 != 1))
                    {
                        Intent localIntent2 = new Intent(this, SetRingtoneService.class);
                        localIntent2.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", localAudioItem);
                        localIntent2.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        localIntent2.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE", paramInt2);
                        startService(localIntent2);
                    }
                    else
                    {
                        Toast localToast3 = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1);
                        localToast3.show();
                    }
                }
                else
                {
                    Toast localToast4 = Toast.makeText(this, R.string.error_could_not_get_selected_item, 1);
                    localToast4.show();
                }
            }
            else
            {
                Toast localToast5 = Toast.makeText(this, R.string.error_no_playlist, 1);
                localToast5.show();
            }
        }
        else
        {
            String str1 = getRingtoneTypeName(paramInt2);
            Object[] arrayOfObject1 = new Object[1];
            arrayOfObject1[0] = str1;
            Toast localToast1 = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, arrayOfObject1), 1);
            localToast1.show();
        }
    }

    /**
     * Creates the adapter once and afterwards only swaps its playlist, so the list keeps its
     * views. The scroll position saved by savePreferences is restored on the list from
     * getListView(), not on the parameter.
     */
    void updateListAdapter(ListView paramListView)
    {
        if (paramListView != null)
        {
            if (getListAdapter() == null)
            {
                PlaylistAdapter localPlaylistAdapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio61996);
                setListAdapter(localPlaylistAdapter);
            }
            else
            {
                PlaylistAdapter localPlaylistAdapter2 = (PlaylistAdapter)getListAdapter();
                if (localPlaylistAdapter2 != null) {
                    localPlaylistAdapter2.setPlaylist(this.playlist);
                }
            }
            SharedPreferences localSharedPreferences = getPreferences(0);
            if (localSharedPreferences != null)
            {
                int i = localSharedPreferences.getInt("listIndex", 0);
                int j = localSharedPreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(i, j);
            }
            // firstLaunch is cleared only when both the playlist and the service are present. If
            // either is still missing, auto-play is tried again on a later call.
            if ((this.firstLaunch) && (this.playlist != null) && (this.audioService != null))
            {
                boolean k = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // Track 0 starts when the service is stopped, or when it is paused on a different
                // playlist. A service already playing this playlist is left alone.
                if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!k))) {
                    playTrack(0);
                }
                this.firstLaunch = false;
            }
        }
    }

    /**
     * Pending state is cleared first, so onSaveInstanceState no longer records a fetch in
     * progress. The dialog itself is opened from a posted runnable on this activity's handler.
     */
    void showTrackInfoDialog(AudioItem paramAudioItem, StreamMetadata paramStreamMetadata)
    {
        this.pendingTask = null;
        this.pendingTrackItem = null;
        if (this.handler != null) {
            this.handler.post(new TrackInfoRunnable22(this, paramAudioItem, paramStreamMetadata));
        }
    }

    /**
     * Fills the fields that onPrepareDialog shows in the track info dialog. StreamMetadata.empty()
     * is compared by reference, so only that exact instance counts as "no metadata".
     * paramAudioItem must not be null.
     */
    void setTrackInfo(AudioItem paramAudioItem, StreamMetadata paramStreamMetadata)
    {
        if ((paramStreamMetadata != null) && (paramStreamMetadata != StreamMetadata.empty()))
        {
            String str = System.getProperty("line.separator");
            // With a song title, the station title and the song are separated by one blank line.
            // Example: "Station", separator, separator, "Song".
            if (paramStreamMetadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = paramAudioItem.getTitle() + str + str + paramStreamMetadata.getSongTitle();
            } else {
                this.trackInfoTitle = paramAudioItem.getTitle();
            }
            // The listener block has five lines: online or offline status, current and unique
            // listeners, peak, max, and bitrate. A stream status of 0 counts as offline; any other
            // value counts as online.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(paramStreamMetadata.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(str)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(paramStreamMetadata.getCurrentListeners()),
                            Integer.valueOf(paramStreamMetadata.getUniqueListeners())))
                    .append(str)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(paramStreamMetadata.getPeakListeners())))
                    .append(str)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(paramStreamMetadata.getMaxListeners())))
                    .append(str)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(paramStreamMetadata.getBitrate())))
                    .toString();
        }
        else
        {
            this.trackInfoTitle = paramAudioItem.getTitle();
            this.trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so those sections stay hidden for radio
        // items.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = paramAudioItem.getDescription();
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

    static HomeAsUpHelper getResourceHelper()
    {
        return resourceHelper;
    }

    /**
     * The order is applied to this screen's playlist and to the service's own playlist, since they
     * may be different objects. It is also stored by enum name under PLAYLIST_MODE. A null or
     * empty message means no toast, which is how the menu items stay silent.
     */
    private void setPlaylistMode(PlaybackOrder paramPlaybackOrder, String paramString)
    {
        if (this.playlist != null) {
            this.playlist.setPlaybackOrder(paramPlaybackOrder);
        }
        Playlist localObject = null;
        if (this.audioService != null) {
            localObject = this.audioService.getPlaylist();
        }
        if (localObject != null) {
            localObject.setPlaybackOrder(paramPlaybackOrder);
        }
        SharedPreferences localSharedPreferences = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", 0);
        if (localSharedPreferences != null)
        {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null)
            {
                localEditor.putString("PLAYLIST_MODE", paramPlaybackOrder.name());
                localEditor.commit();
            }
        }
        if ((paramString != null) && (paramString.length() > 0)) {
            showToast(paramString);
        }
    }

    /**
     * The repeat mode goes to the service and to this screen's playlist, and is stored by enum
     * name under REPEAT_MODE. A null or empty message means no toast.
     */
    private void setRepeatMode(RepeatMode paramRepeatMode, String paramString)
    {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(paramRepeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(paramRepeatMode);
        }
        SharedPreferences localSharedPreferences = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", 0);
        if (localSharedPreferences != null)
        {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null)
            {
                localEditor.putString("REPEAT_MODE", paramRepeatMode.name());
                localEditor.commit();
            }
        }
        if ((paramString != null) && (paramString.length() > 0)) {
            showToast(paramString);
        }
    }

    /**
     * Play and pause are never both visible. Pause shows only when the caller reports playing and
     * the service is on this playlist. Missing views are looked up once and cached.
     */
    private void updatePlayPauseButtons(boolean paramBoolean)
    {
        boolean i;
        if ((paramBoolean) && (isPlayingThisPlaylist())) {
            i = true;
        } else {
            i = false;
        }
        if (this.playButton == null) {
            this.playButton = ((ImageButton)findViewById(R.id.play));
        }
        if (this.playButton != null) {
            if (i) {
                this.playButton.setVisibility(8);
            } else {
                this.playButton.setVisibility(0);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = ((ImageButton)findViewById(R.id.pause));
        }
        if (this.pauseButton != null) {
            if (i) {
                this.pauseButton.setVisibility(0);
            } else {
                this.pauseButton.setVisibility(8);
            }
        }
    }

    /**
     * Always false while the cache service is not bound or the URI is null or empty.
     */
    boolean isCached(String paramString)
    {
        return (this.audioCacheService != null) && (paramString != null) && (paramString.length() > 0)
                && (new File(this.audioCacheService.getLocalPath(paramString)).exists());
    }

    /**
     * True for a non-null URI that differs from lastBadHtml. A null URI gives false, so no fetch
     * is started for it.
     */
    boolean hasNewBadHtml(String paramString)
    {
        return (paramString != null) && (!paramString.equals(this.lastBadHtml));
    }

    /**
     * Starts playback of the given playlist index. The adapter must already be set, because
     * getListAdapter().getItem is called without a null check. The playlist's current index is set
     * first, so the service sees the chosen track when it applies the playlist. Auto-resume is
     * turned off because this is an explicit user choice.
     */
    private void playTrack(int paramInt)
    {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(paramInt);
        }
        if (((AudioItem)getListAdapter().getItem(paramInt) != null) && (this.audioService != null))
        {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refreshPlaylist();
            this.audioService.setAutoResume(false);
            Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            localIntent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", paramInt);
            startService(localIntent);
            // Clearing the cached title view is what makes updateNowPlaying fetch the service's
            // now-playing text again. That method only sets the title while this reference is
            // null.
            this.trackTitleView = null;
            // When the service is not bound yet, updateNowPlaying cannot run here. The service
            // connection takes over once binding finishes. serviceBinding stops onStart from
            // binding a second time in the meantime.
            if (!this.serviceBound)
            {
                this.serviceBinding = true;
                bindService(localIntent, this.audioServiceConnection, 1);
            }
            else
            {
                updateNowPlaying();
            }
        }
    }

    // Moves the service over to the reloaded playlist, keeping its current track where possible.
    private void attachPlaylist(Playlist paramPlaylist)
    {
        // Nothing happens unless both the service and the new playlist exist. When the service
        // already holds a playlist that is not the same object as this screen's and does not match
        // the new one, the method returns without touching the service. This keeps a different
        // playlist playing.
        if ((this.audioService != null) && (paramPlaylist != null))
        {
            Playlist localPlaylist = this.audioService.getPlaylist();
            if (localPlaylist != null)
            {
                Playlist.validateState();
                if (!localPlaylist.isSameInstance(this.playlist))
                {
                    if (!localPlaylist.isSamePlaylist(paramPlaylist)) {
                        return;
                    }
                    // The service's own index is trusted only while it still points at the item
                    // being played. Otherwise the item is looked up in the new playlist by
                    // equality, then by URI. The index stays -1 when neither finds it.
                    int i = localPlaylist.getCurrentIndex();
                    if ((i == -1) || (!AudioItem.isSameTrack(localPlaylist.getItem(i), this.audioService.getCurrentItem())))
                    {
                        AudioItem localAudioItem = this.audioService.getCurrentItem();
                        if (localAudioItem != null)
                        {
                            i = paramPlaylist.indexOf(localAudioItem);
                            if (i == -1) {
                                i = paramPlaylist.indexOfUri(localAudioItem.getUri());
                            }
                        }
                        else
                        {
                            i = -1;
                        }
                    }
                    // An index that is -1 or out of range leaves the new playlist's current index
                    // unchanged.
                    if (paramPlaylist.isValidIndex(i)) {
                        paramPlaylist.setCurrentIndex(i);
                    }
                }
                // The playback state is copied even when no index could be matched, so list rows
                // show the service's real state.
                paramPlaylist.setPlaybackState(this.audioService.getState());
            }
            this.audioService.setPlaylist(paramPlaylist);
            this.audioService.refreshPlaylist();
        }
    }

    /**
     * One Toast is reused, so a new message replaces the one showing instead of queueing behind
     * it.
     */
    private void showToast(String paramString)
    {
        if ((paramString != null) && (paramString.length() > 0))
        {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", 0);
            }
            if (this.toast != null)
            {
                this.toast.setText(paramString);
                this.toast.show();
            }
        }
    }

    /**
     * Only RingtoneManager types 1, 2 and 4 are accepted. Any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int paramInt)
    {
        String str;
        switch (paramInt)
        {
            default:
                throw new IllegalArgumentException("Invalid type: " + paramInt);
            case 4:
                str = getString(R.string.alarm_sound);
                break;
            case 1:
                str = getString(R.string.ringtone);
                break;
            case 2:
                str = getString(R.string.notification_sound);
                break;
        }
        return str;
    }

    void setTimeText(String paramString)
    {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = ((TextView)findViewById(R.id.time_current));
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(paramString);
        }
    }

    /**
     * statusText is stored even when the view cannot be found, so onSaveInstanceState still saves
     * the latest text.
     */
    final void setTrackTitle(String paramString)
    {
        this.statusText = paramString;
        if (this.trackTitleView == null) {
            this.trackTitleView = ((TextView)findViewById(R.id.track_title));
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(paramString);
        }
    }

    /**
     * Asks Radio61996_PlaylistManager to rebuild the playlist from the track resource arrays in
     * the background. The result comes back as a PLAYLIST_EXPANDED or ERROR broadcast. The refresh
     * spinner is started now and stopped by PlaylistManagerReceiver.
     */
    final void expandPlaylist()
    {
        Intent localIntent = new Intent("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio61996_PlaylistManager.class);
        Playlist localPlaylist = new PlaylistExpander(this).setPath("Radio61996/radio_playlist_289377_295341_61996").setSource(PlaylistSource.AUTOMATIC).setPlaybackOrder(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
        if (localPlaylist != null)
        {
            // The skeleton playlist travels through a static slot, not the intent. It must be
            // stored before startService so the manager finds it when the intent arrives.
            Radio61996_PlaylistManager.setCurrentPlaylist(localPlaylist);
            localIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", R.array.Radio61996_track_files);
            localIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio61996_track_titles);
            localIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio61996_track_descriptions);
            localIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio61996_track_types);
            localIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61996_playlist.json");
            // Asks the manager to also write the expanded result to the same JSON file that the
            // LOAD action reads in onCreate.
            localIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(localIntent);
            showRefreshProgress();
        }
        else
        {
            Toast localToast = Toast.makeText(this, R.string.unable_to_expand_playlist, 1);
            localToast.show();
            // When the skeleton cannot be built, the list is still bound to whatever playlist this
            // screen already has.
            updateListAdapter(getListView());
        }
    }

    final PlaybackOrder getPlaylistMode()
    {
        SharedPreferences localSharedPreferences = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", 0);
        String str = (localSharedPreferences != null) ? localSharedPreferences.getString("PLAYLIST_MODE", null) : null;
        PlaybackOrder localPlaybackOrder = (str != null) ? PlaybackOrder.valueOf(str) : null;
        if (localPlaybackOrder == null)
        {
            if (this.playlist != null) {
                localPlaybackOrder = this.playlist.getPlaybackOrder();
            } else if (this.audioService != null) {
                localPlaybackOrder = this.audioService.getPlaybackOrder();
            } else {
                localPlaybackOrder = PlaybackOrder.SEQUENTIAL;
            }
        }
        return localPlaybackOrder;
    }

    /**
     * Saves the first visible row and its top edge in pixels, read back through
     * setSelectionFromTop. Example: row 12 scrolled 30 px off the top is stored as listIndex 12,
     * listTop -30. An empty list stores top 0.
     */
    private void savePreferences()
    {
        int i = getListView().getFirstVisiblePosition();
        View localView = getListView().getChildAt(0);
        int j;
        if (localView != null) {
            j = localView.getTop();
        } else {
            j = 0;
        }
        // getPreferences is the per-activity file. The playback and repeat modes go to the
        // separate "AudioActivity" file instead.
        SharedPreferences localSharedPreferences = getPreferences(0);
        if (localSharedPreferences != null)
        {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            if (localEditor != null)
            {
                localEditor.putInt("listIndex", i);
                localEditor.putInt("listTop", j);
                if (this.playlist != null)
                {
                    // The playlist's state and current track are stored only when a playlist
                    // exists.
                    localEditor.putString("playerState", this.playlist.getPlaybackState().name());
                    localEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                localEditor.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist()
    {
        return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
    }

    /**
     * A missing TelephonyManager counts as having telephony. Phone type 0 is PHONE_TYPE_NONE.
     */
    private boolean hasTelephony()
    {
        TelephonyManager localTelephonyManager = (TelephonyManager)getSystemService("phone");
        return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != 0);
    }

    /**
     * Share text is chosen in this order. First comes the service's now-playing text, skipping the
     * no_track placeholder, followed by the item URI when the item allows it. Next is the
     * playlist's current item, then the screen title when nothing else gave text.
     */
    private Intent createShareIntent()
    {
        String str1 = "";
        if ((this.audioService != null) && (this.audioService.hasCurrentTrack()))
        {
            String str3 = this.audioService.getNowPlayingText();
            // The no_track placeholder is not shared as if it were a song. It falls through to the
            // screen title instead.
            if ((str3 != null) && (str3.length() > 0) && (!str3.equals(getString(R.string.no_track))))
            {
                String str4 = getString(R.string.listening_to, new Object[] {str3});
                str1 = str4;
            }
            AudioItem localAudioItem = this.audioService.getCurrentItem();
            if ((localAudioItem != null) && (localAudioItem.shouldShareUri()))
            {
                if (str1.length() > 0) {
                    str1 = str1 + " ";
                }
                String str5 = localAudioItem.getUri();
                str1 = str1 + str5;
            }
        }
        else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
        {
            AudioItem localAudioItem2 = this.playlist.getCurrentItem();
            str1 = buildNowPlayingText(localAudioItem2);
        }
        if (str1.length() == 0)
        {
            String str6 = ActivityHelper.getAppName(this, this.themeIndex);
            str1 = getString(R.string.listening_to, new Object[] {str6});
        }
        Intent localIntent = new Intent("android.intent.action.SEND");
        localIntent.setType("text/plain");
        localIntent.putExtra("android.intent.extra.TEXT", str1);
        return localIntent;
    }

    /**
     * The refresh item exists only after onCreateOptionsMenu. Until then the request is kept in
     * startProgressWhenReady and replayed there.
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

    private void stopTimeBlink()
    {
        if ((this.progressHelper != null) && (this.timeCurrentView != null))
        {
            this.progressHelper.stopBlinking();
            this.timeCurrentView.setVisibility(0);
        }
    }

    void startTimeBlink()
    {
        if (this.progressHelper != null) {
            this.progressHelper.startBlinking();
        }
    }

    /**
     * The deferred flag is cleared too, so a menu created later does not start a spinner for
     * finished work.
     */
    final void hideRefreshProgress()
    {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Only acts while the service is playing this screen's playlist. A position of -1 is shown as
     * 0:00.
     */
    final void updateNowPlaying()
    {
        if ((this.audioService != null) && (isPlayingThisPlaylist()))
        {
            if (this.audioService.hasCurrentTrack())
            {
                // The title is refreshed only after trackTitleView has been cleared, for example
                // by playTrack or onStop. Otherwise broadcasts keep it current.
                if (this.trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int i = this.audioService.getPosition();
                String str2;
                if (i != -1) {
                    str2 = TimeFormatter.format(i);
                } else {
                    str2 = "0:00";
                }
                setTimeText(str2);
                if ((this.audioService.isPlaying()) && (this.timeCurrentView != null)) {
                    // While playing, timeUpdater is scheduled one second ahead on the time view.
                    // Nothing is scheduled when the view is missing or playback is paused.
                    this.timeCurrentView.postDelayed(this.timeUpdater, 1000L);
                }
            }
            else
            {
                setTimeText("0:00");
            }
            boolean j = this.audioService.isPlaying();
            updatePlayPauseButtons(j);
        }
    }

    /**
     * The playlist goes to the manager through its static slot before the SAVE intent is sent, the
     * same handoff used for expansion.
     */
    final void savePlaylistToFile()
    {
        Intent localIntent = new Intent("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.action.SAVE", null, this, Radio61996_PlaylistManager.class);
        localIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61996_playlist.json");
        Radio61996_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(localIntent);
    }

    protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
    {
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
    }

    public void onBackPressed()
    {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play reuses the playlist's current index, or 0 without a playlist, after handing the
     * playlist to the service.
     */
    public void onClick(View paramView)
    {
        if (paramView != null)
        {
            int i = paramView.getId();
            if (i == R.id.play)
            {
                if (this.audioService != null)
                {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refreshPlaylist();
                    Intent localIntent2 = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int j = 0;
                    if (this.playlist != null) {
                        j = this.playlist.getCurrentIndex();
                    }
                    localIntent2.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", j);
                    localIntent2.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
                    startService(localIntent2);
                    Analytics.trackEvent("Radio", "Play", "Radio61996");
                }
            }
            else if (i == R.id.pause)
            {
                if (this.audioService != null)
                {
                    Intent localIntent1 = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(localIntent1);
                }
            }
            else if (i == R.id.stop)
            {
                if (this.audioService != null)
                {
                    Intent localIntent3 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(localIntent3);
                }
            }
            else if (i == R.id.prev)
            {
                // Previous and next go to the service only while it plays this playlist. Otherwise
                // only the local selection moves and the list is redrawn, and nothing starts
                // playing.
                if (isPlayingThisPlaylist())
                {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null)
                {
                    this.playlist.moveToPrevious();
                    BaseAdapter localBaseAdapter3 = (BaseAdapter)getListAdapter();
                    if (localBaseAdapter3 != null) {
                        localBaseAdapter3.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast localToast = Toast.makeText(this, R.string.error_no_playlist, 1);
                    localToast.show();
                }
            }
            else if (i == R.id.next)
            {
                if (isPlayingThisPlaylist())
                {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null)
                {
                    this.playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter localBaseAdapter2 = (BaseAdapter)getListAdapter();
                    if (localBaseAdapter2 != null) {
                        localBaseAdapter2.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast localToast = Toast.makeText(this, R.string.error_no_playlist, 1);
                    localToast.show();
                }
            }
            else if (i == R.id.indicator_shuffle_box)
            {
                if (getPlaylistMode() == PlaybackOrder.SEQUENTIAL)
                {
                    PlaybackOrder localPlaybackOrder = PlaybackOrder.SHUFFLE;
                    String str2 = getString(R.string.audio_shuffle_is_on);
                    setPlaylistMode(localPlaybackOrder, str2);
                }
                else
                {
                    setPlaylistMode(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (i == R.id.indicator_repeat_box)
            {
                SharedPreferences localSharedPreferences = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", 0);
                String str3 = (localSharedPreferences != null) ? localSharedPreferences.getString("REPEAT_MODE", null) : null;
                RepeatMode localRepeatMode = (str3 != null) ? RepeatMode.valueOf(str3) : RepeatMode.OFF;
                switch (localRepeatMode)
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
     * The menu item id holds the raw adapter position set in onCreateContextMenu, and the group id
     * selects the action. listOffset is added here exactly once to get the playlist index. An item
     * id of -1 or an unknown group goes to the superclass.
     */
    public boolean onContextItemSelected(android.view.MenuItem paramMenuItem)
    {
        boolean result = true;
        int i = paramMenuItem.getItemId();
        if (i != -1)
        {
            int j = this.listOffset + i;
            switch (paramMenuItem.getGroupId())
            {
                // The enable flags are checked again here as well as when the menu is built, so a
                // stale menu cannot set a sound type that is turned off.
                case 1:
                    if (this.ringtoneEnabled) {
                        setAsRingtone(j, 1);
                    }
                    break;
                case 2:
                    if (this.notificationSoundEnabled) {
                        setAsRingtone(j, 2);
                    }
                    break;
                case 3:
                    if (this.alarmSoundEnabled) {
                        // Type 4 is the alarm type expected by setAsRingtone and
                        // getRingtoneTypeName; group 3 maps to it, not to 3.
                        setAsRingtone(j, 4);
                    }
                    break;
                case 4:
                    if (this.shareEnabled)
                    {
                        Intent localIntent = null;
                        if (this.playlist != null)
                        {
                            AudioItem localAudioItem2 = this.playlist.getItem(j);
                            if (localAudioItem2 != null)
                            {
                                String str2 = buildNowPlayingText(localAudioItem2);
                                if (str2.length() == 0)
                                {
                                    String str3 = ActivityHelper.getAppName(this, this.themeIndex);
                                    str2 = getString(R.string.listening_to, new Object[] {str3});
                                }
                                localIntent = new Intent("android.intent.action.SEND");
                                localIntent.setType("text/plain");
                                localIntent.putExtra("android.intent.extra.TEXT", str2);
                            }
                            else
                            {
                                Toast localToast = Toast.makeText(this, R.string.error_could_not_get_selected_item, 1);
                                localToast.show();
                            }
                        }
                        else
                        {
                            Toast localToast2 = Toast.makeText(this, R.string.error_no_playlist, 1);
                            localToast2.show();
                        }
                        if (localIntent != null) {
                            startActivity(localIntent);
                        }
                    }
                    break;
                case 6:
                    if (this.playlist != null)
                    {
                        AudioItem localAudioItem1 = this.playlist.getItem(j);
                        if (localAudioItem1 != null)
                        {
                            localAudioItem1.getTrackType().isLiveStream();
                            this.pendingTrackItem = localAudioItem1;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (this.playlist != null)
                    {
                        AudioItem localAudioItem5 = this.playlist.getItem(j);
                        // Downloads are offered only for downloadable items that are not live
                        // streams. The bound cache service is called directly when present.
                        // Otherwise the request goes by intent, with AUTOPLAY true for this group
                        // and false for group 12.
                        if ((localAudioItem5 != null) && (localAudioItem5.isDownloadable()) && (!localAudioItem5.getTrackType().isLiveStream()))
                        {
                            if (this.audioCacheService != null)
                            {
                                this.audioCacheService.download(localAudioItem5.getUri(), false, true);
                            }
                            else
                            {
                                Intent localIntent3 = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                localIntent3.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", localAudioItem5.getUri());
                                localIntent3.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
                                startService(localIntent3);
                            }
                            Analytics.trackEvent("Radio", "Play", "Radio61996");
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null)
                    {
                        AudioItem localAudioItem4 = this.playlist.getItem(j);
                        if ((localAudioItem4 != null) && (localAudioItem4.isDownloadable()) && (!localAudioItem4.getTrackType().isLiveStream()))
                        {
                            if (this.audioCacheService != null)
                            {
                                this.audioCacheService.download(localAudioItem4.getUri(), false, false);
                            }
                            else
                            {
                                Intent localIntent4 = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                localIntent4.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", localAudioItem4.getUri());
                                localIntent4.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
                                startService(localIntent4);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service. Without it, this group does
                    // nothing.
                    if ((this.playlist != null) && (this.audioCacheService != null))
                    {
                        AudioItem localAudioItem3 = this.playlist.getItem(j);
                        if (localAudioItem3 != null) {
                            this.audioCacheService.cancelDownload(localAudioItem3.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(j);
                    Analytics.trackEvent("Radio", "Play", "Radio61996");
                    break;
                case 15:
                    playTrack(j);
                    Analytics.trackEvent("Radio", "Play", "Radio61996");
                    break;
                case 16:
                    if ((this.audioService != null) && (this.playlist != null))
                    {
                        boolean m = false;
                        // Pause is sent only when the chosen row is the current track of the
                        // playlist the service is playing. Other rows are ignored.
                        if ((this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(j))) {
                            m = true;
                        }
                        if (m)
                        {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoResume(false);
                            Intent localIntent2 = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                            startService(localIntent2);
                        }
                    }
                    break;
                case 17:
                    if ((this.audioService != null) && (this.playlist != null))
                    {
                        boolean k = false;
                        if ((this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(j))) {
                            k = true;
                        }
                        if (k)
                        {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoResume(false);
                            Intent localIntent1 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                            startService(localIntent1);
                        }
                    }
                    break;
                case 18:
                    if ((this.audioService != null) && (this.playlist != null))
                    {
                        boolean i2;
                        // When the row is the track in play, the player is released before its
                        // cached position is reset to 0. Without a bound cache service, a row that
                        // is not current changes nothing, and the list is not refreshed.
                        if ((this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(j)))
                        {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoResume(false);
                            this.audioService.releasePlayer();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setPosition(this.playlist.getUriAt(j), 0);
                            }
                            i2 = true;
                        }
                        else if (this.audioCacheService != null)
                        {
                            this.audioCacheService.setPosition(this.playlist.getUriAt(j), 0);
                            i2 = true;
                        }
                        else
                        {
                            i2 = false;
                        }
                        if (i2)
                        {
                            BaseAdapter localBaseAdapter = (BaseAdapter)getListAdapter();
                            if (localBaseAdapter != null) {
                                localBaseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.playlist != null)
                    {
                        AudioItem localAudioItem6 = this.playlist.getItem(j);
                        if (localAudioItem6 != null)
                        {
                            if (this.audioCacheService != null)
                            {
                                this.audioCacheService.deleteCachedFile(localAudioItem6.getUri());
                            }
                            else
                            {
                                Intent localIntent5 = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                localIntent5.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", localAudioItem6.getUri());
                                startService(localIntent5);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(paramMenuItem);
            }
        }
        else
        {
            result = super.onContextItemSelected(paramMenuItem);
        }
        return result;
    }

    /**
     * Setup order matters. The controls stub is inflated before the buttons are looked up, so
     * findViewById can reach them. Saved state is restored before the playlist work starts,
     * because the restored flags decide how old a saved playlist may be.
     */
    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        setContentView(R.layout.audio_list);
        ViewStub localViewStub = (ViewStub)findViewById(R.id.music_controls);
        if (localViewStub != null)
        {
            localViewStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID. The inflated root keeps the id from its own layout rather than
            // taking a new one.
            localViewStub.setInflatedId(-1);
            View localView2 = localViewStub.inflate();
            if (localView2 != null)
            {
                TextView localTextView = (TextView)localView2.findViewById(R.id.track_title);
                if (localTextView != null)
                {
                    String str = "#bebebe";
                    try
                    {
                        localTextView.setTextColor(ColorParser.parse(str));
                    }
                    catch (IllegalArgumentException localIllegalArgumentException2)
                    {
                        // an unparsable color keeps the default text color
                    }
                }
            }
            else
            {
                localViewStub.setVisibility(8);
            }
        }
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
            int i = ActivityHelper.getThemeId(this);
            this.themeIndex = i;
        }
        ActionBar localActionBar = getSupportActionBar();
        if (localActionBar != null)
        {
            ActivityHelper.setupHomeButton(localActionBar, false, resourceHelper.shouldUseHomeAsUp(this, "button_grid"));
            int j = this.themeIndex;
            ActivityHelper.applyTheme(this, localActionBar, j);
        }
        ListView localListView = getListView();
        registerForContextMenu(localListView);
        this.backgroundImage = ((ImageView)findViewById(R.id.background_image));
        if (this.backgroundImage != null)
        {
            ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.radio61996_background_image);
        }
        View localView1 = findViewById(R.id.background_frosting);
        if (localView1 != null) {
            localView1.setBackgroundColor(2134061875);
        }
        // This flag is true when the track info dialog was open or its data was still being
        // fetched before recreation.
        boolean bool = false;
        if (paramBundle != null)
        {
            this.showingTrackInfo = paramBundle.getBoolean("ShowingTrackInfo");
            bool = this.showingTrackInfo;
            this.lastBadHtml = paramBundle.getString("LastBad7Html");
            String str2 = "got mLastBad7Html: " + this.lastBadHtml;
            AudioItem localAudioItem = (AudioItem)paramBundle.getParcelable("GettingTrackInfo");
            this.pendingTrackItem = localAudioItem;
            if (this.pendingTrackItem != null) {
                bool = true;
            }
            String str3 = paramBundle.getString("TrackInfoTitle");
            this.trackInfoTitle = str3;
            String str4 = paramBundle.getString("TrackInfoAlbum");
            this.trackInfoAlbum = str4;
            String str5 = paramBundle.getString("TrackInfoArtist");
            this.trackInfoArtist = str5;
            String str6 = paramBundle.getString("TrackInfoYear");
            this.trackInfoYear = str6;
            String str7 = paramBundle.getString("TrackInfoShoutcast");
            this.trackInfoShoutcast = str7;
            String str8 = paramBundle.getString("TrackInfoDescription");
            this.trackInfoDescription = str8;
            int k = paramBundle.getInt("TrackInfoScrollY", 0);
            this.trackInfoScrollY = k;
            String str9 = paramBundle.getString("StatusText");
            this.statusText = str9;
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            boolean m = paramBundle.getBoolean("StartProgressWhenActionReady");
            this.startProgressWhenReady = m;
            boolean n = paramBundle.getBoolean("NeedRefreshAction");
            this.needRefreshAction = n;
            boolean i1 = paramBundle.getBoolean("PlaylistIsExpandable");
            this.playlistExpandable = i1;
        }
        boolean i2 = false;
        if (paramBundle == null) {
            i2 = true;
        }
        // firstLaunch is true only on a fresh start. It lets updateListAdapter auto-play the first
        // track once, and a configuration change never restarts playback.
        this.firstLaunch = i2;
        // While the manager is still working from an earlier run, no new LOAD or build is started.
        // The screen only reflects the running job and waits for its broadcast.
        boolean i3 = Radio61996_PlaylistManager.isLoading(this);
        if (!i3)
        {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio61996_track_types, R.array.Radio61996_track_files);
            if (this.playlistExpandable)
            {
                this.needRefreshAction = true;
                // a saved playlist up to one day old is reused unless track info is being restored
                long l = (!this.showingTrackInfo && !bool) ? 86400000L : 0L;
                Intent localIntent = new Intent("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.action.LOAD", null, this, Radio61996_PlaylistManager.class);
                localIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61996_playlist.json");
                localIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
                startService(localIntent);
            }
            else
            {
                // Without expandable tracks, the playlist is built synchronously from the resource
                // arrays and bound at once. No broadcast is involved.
                this.playlist = new PlaylistExpander(this).setPath("Radio61996/radio_playlist_289377_295341_61996").setTrackResources(this, R.array.Radio61996_track_files, R.array.Radio61996_track_titles, R.array.Radio61996_track_descriptions, R.array.Radio61996_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaybackOrder(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
                updateListAdapter(localListView);
            }
        }
        else
        {
            // On a recreation the expandable and refresh flags come from the bundle. They are
            // recomputed only on a fresh start.
            if (paramBundle == null)
            {
                boolean i4 = Playlist.isExpandable(this, R.array.Radio61996_track_types, R.array.Radio61996_track_files);
                this.playlistExpandable = i4;
                this.needRefreshAction = i4;
            }
            if (Radio61996_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC. The volume keys adjust media volume on this screen.
        setVolumeControlStream(3);
        LinearLayout localLinearLayout = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, localLinearLayout);
        ScreenHelper.setup(this);
        WindowManager localWindowManager = (WindowManager)getSystemService("window");
        Display localDisplay = localWindowManager.getDefaultDisplay();
        if (localDisplay != null)
        {
            int i5 = localDisplay.getRotation();
            this.displayRotation = i5;
        }
    }

    /**
     * Each entry's item id is the raw adapter position; listOffset is added again in
     * onContextItemSelected. A position outside the playlist gets no menu entries. The ringtone
     * entry also requires telephony.
     */
    public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
    {
        super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
        AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)paramContextMenuInfo;
        int i = localAdapterContextMenuInfo.position + this.listOffset;
        if ((this.playlist != null) && (this.playlist.isValidIndex(i)))
        {
            AudioItem localAudioItem = this.playlist.getItem(i);
            if (localAudioItem != null)
            {
                String str = localAudioItem.getTitle();
                paramContextMenu.setHeaderTitle(str);
                paramContextMenu.add(6, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                paramContextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if ((this.ringtoneEnabled) && (hasTelephony())) {
                paramContextMenu.add(1, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationSoundEnabled) {
                paramContextMenu.add(2, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmSoundEnabled) {
                paramContextMenu.add(3, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                paramContextMenu.add(4, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 2 shows track info, 3 is the progress dialog shown while info is fetched, and 0 comes
     * from DialogHelper. trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can
     * reach its views.
     */
    protected Dialog onCreateDialog(int paramInt)
    {
        Dialog localObject;
        switch (paramInt)
        {
            default:
                localObject = super.onCreateDialog(paramInt);
                break;
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder localBuilder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Radio61996TrackInfoOkListener(this));
                Radio61996TrackInfoCancelListener localTrackInfoCancelListener = new Radio61996TrackInfoCancelListener(this);
                localObject = localBuilder.setOnCancelListener(localTrackInfoCancelListener).create();
                break;
            case 3:
                ProgressDialog localProgressDialog = new ProgressDialog(this);
                String str1 = getString(R.string.getting_track_info);
                localProgressDialog.setMessage(str1);
                localProgressDialog.setIndeterminate(true);
                Radio61996ProgressCancelListener localProgressCancelListener = new Radio61996ProgressCancelListener(this);
                localProgressDialog.setOnCancelListener(localProgressCancelListener);
                localObject = localProgressDialog;
                break;
            case 0:
                localObject = DialogHelper.createDialog(this);
                break;
        }

        return localObject;
    }

    /**
     * The refresh item reference is captured here and dropped when no refresh action is needed.
     * That way showRefreshProgress and hideRefreshProgress only touch an item that exists.
     */
    public boolean onCreateOptionsMenu(Menu paramMenu)
    {
        MenuInflater localMenuInflater = getSupportMenuInflater();
        localMenuInflater.inflate(R.menu.radio_list_options_menu, paramMenu);
        if (this.shareActionEnabled)
        {
            MenuItem localMenuItem = paramMenu.findItem(R.id.share);
            if (localMenuItem != null)
            {
                ShareActionProvider localShareActionProvider = (ShareActionProvider)localMenuItem.getActionProvider();
                if (localShareActionProvider != null)
                {
                    localShareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent localIntent2 = createShareIntent();
                    localShareActionProvider.setShareIntent(localIntent2);
                }
            }
        }
        else
        {
            paramMenu.removeItem(R.id.share);
        }
        ActivityHelper.addCommonMenuItems(localMenuInflater, paramMenu);
        if (this.needRefreshAction)
        {
            MenuItem refreshMenu = paramMenu.findItem(R.id.refresh);
            this.refreshMenuItem = refreshMenu;
            // A progress request made before the menu existed is carried out now.
            if (this.startProgressWhenReady)
            {
                showRefreshProgress();
            }
        }
        else
        {
            this.refreshMenuItem = null;
            paramMenu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(paramMenu);
    }

    /**
     * A pending info task is cancelled and its item dropped, so no result arrives on a destroyed
     * screen. The background drawables are detached from the image view.
     */
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService localAudioService = this.audioService;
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
     * Negative indexes are not played. The click is still passed to the superclass.
     */
    protected void onListItemClick(ListView paramListView, View paramView, int paramInt, long paramId)
    {
        int i = this.listOffset + paramInt;
        if (i >= 0)
        {
            playTrack(i);
            Analytics.trackEvent("Radio", "Play", "Radio61996");
        }
        super.onListItemClick(paramListView, paramView, paramInt, paramId);
    }

    /**
     * Results from the switch are combined with ActivityHelper.handleCommonMenuItem and the
     * superclass. The shuffle items return false, and so do the repeat items when there is no
     * playlist, so those are still offered to the common handler.
     */
    public boolean onOptionsItemSelected(MenuItem paramMenuItem)
    {
        boolean result;
        switch (paramMenuItem.getItemId())
        {
            case R.id.stop:
                if (this.audioService != null)
                {
                    Intent localIntent9 = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(localIntent9);
                }
                result = true;
                break;
            case R.id.refresh:
                savePreferences();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio61996");
                Analytics.logEvent("Radio", "Refresh", null);
                result = true;
                break;
            case R.id.share:
                Intent localIntent8 = createShareIntent();
                startActivity(localIntent8);
                result = true;
                break;
            case R.id.shuffle_mode_on:
                PlaybackOrder localPlaybackOrder2 = PlaybackOrder.SHUFFLE;
                setPlaylistMode(localPlaybackOrder2, null);
                result = false;
                break;
            case R.id.shuffle_mode_off:
                PlaybackOrder localPlaybackOrder1 = PlaybackOrder.SEQUENTIAL;
                setPlaylistMode(localPlaybackOrder1, null);
                result = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null)
                {
                    RepeatMode localRepeatMode1 = RepeatMode.OFF;
                    setRepeatMode(localRepeatMode1, null);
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
                    RepeatMode localRepeatMode2 = RepeatMode.ONE_TRACK;
                    setRepeatMode(localRepeatMode2, null);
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
                    RepeatMode localRepeatMode3 = RepeatMode.ALL_TRACKS;
                    setRepeatMode(localRepeatMode3, null);
                    result = true;
                }
                else {
                    result = false;
                }
                break;
            case R.id.goto_current_track:
                if (this.playlist != null)
                {
                    AudioService localAudioService = this.audioService;
                }
                Toast localToast = Toast.makeText(this, R.string.no_current_track, 1);
                localToast.show();
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result || ActivityHelper.handleCommonMenuItem(this, paramMenuItem) || super.onOptionsItemSelected(paramMenuItem);
    }

    /**
     * The list scroll position is saved on every pause, so it survives the process being killed.
     */
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();
        savePreferences();
        this.configChangeRetained = false;
    }

    /**
     * Fills in dialogs just before they are shown. For dialog 2, each section's heading, divider
     * and text are shown or hidden together, using View.GONE when its text is null or empty. For
     * dialog 3, the background fetch that will later open dialog 2 is started.
     */
    protected void onPrepareDialog(int paramInt, Dialog paramDialog)
    {
        super.onPrepareDialog(paramInt, paramDialog);
        if (paramInt == 2)
        {
            if ((this.showingTrackInfo) && (this.trackInfoView != null))
            {
                TextView localTextView1 = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (localTextView1 != null)
                {
                    if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0)) {
                        localTextView1.setText(this.trackInfoTitle);
                    } else {
                        localTextView1.setText(getString(R.string.track_has_no_title));
                    }
                }
                View localView9 = this.trackInfoView.findViewById(R.id.artist_heading);
                View localView10 = this.trackInfoView.findViewById(R.id.artist_line);
                TextView localTextView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
                {
                    if (localView9 != null) {
                        localView9.setVisibility(0);
                    }
                    if (localView10 != null) {
                        localView10.setVisibility(0);
                    }
                    if (localTextView2 != null)
                    {
                        localTextView2.setText(this.trackInfoArtist);
                        localTextView2.setVisibility(0);
                    }
                }
                else
                {
                    if (localView9 != null) {
                        localView9.setVisibility(8);
                    }
                    if (localView10 != null) {
                        localView10.setVisibility(8);
                    }
                    if (localTextView2 != null) {
                        localTextView2.setVisibility(8);
                    }
                }
                View localView11 = this.trackInfoView.findViewById(R.id.album_heading);
                View localView12 = this.trackInfoView.findViewById(R.id.album_line);
                TextView localTextView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
                {
                    if (localView11 != null) {
                        localView11.setVisibility(0);
                    }
                    if (localView12 != null) {
                        localView12.setVisibility(0);
                    }
                    if (localTextView3 != null)
                    {
                        localTextView3.setText(this.trackInfoAlbum);
                        localTextView3.setVisibility(0);
                    }
                }
                else
                {
                    if (localView11 != null) {
                        localView11.setVisibility(8);
                    }
                    if (localView12 != null) {
                        localView12.setVisibility(8);
                    }
                    if (localTextView3 != null) {
                        localTextView3.setVisibility(8);
                    }
                }
                View localView13 = this.trackInfoView.findViewById(R.id.year_heading);
                View localView14 = this.trackInfoView.findViewById(R.id.year_line);
                TextView localTextView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
                {
                    if (localView13 != null) {
                        localView13.setVisibility(0);
                    }
                    if (localView14 != null) {
                        localView14.setVisibility(0);
                    }
                    if (localTextView4 != null)
                    {
                        localTextView4.setText(this.trackInfoYear);
                        localTextView4.setVisibility(0);
                    }
                }
                else
                {
                    if (localView13 != null) {
                        localView13.setVisibility(8);
                    }
                    if (localView14 != null) {
                        localView14.setVisibility(8);
                    }
                    if (localTextView4 != null) {
                        localTextView4.setVisibility(8);
                    }
                }
                View localView15 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View localView16 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView localTextView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
                {
                    if (localView15 != null) {
                        localView15.setVisibility(0);
                    }
                    if (localView16 != null) {
                        localView16.setVisibility(0);
                    }
                    if (localTextView5 != null)
                    {
                        localTextView5.setText(this.trackInfoShoutcast);
                        localTextView5.setVisibility(0);
                    }
                }
                else
                {
                    if (localView15 != null) {
                        localView15.setVisibility(8);
                    }
                    if (localView16 != null) {
                        localView16.setVisibility(8);
                    }
                    if (localTextView5 != null) {
                        localTextView5.setVisibility(8);
                    }
                }
                View localView17 = this.trackInfoView.findViewById(R.id.description_heading);
                View localView18 = this.trackInfoView.findViewById(R.id.description_line);
                TextView localTextView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
                {
                    if (localView17 != null) {
                        localView17.setVisibility(0);
                    }
                    if (localView18 != null) {
                        localView18.setVisibility(0);
                    }
                    if (localTextView6 != null)
                    {
                        localTextView6.setText(this.trackInfoDescription);
                        localTextView6.setVisibility(0);
                        ScrollView localScrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (localScrollView != null)
                        {
                            // The scroll position is restored in a posted runnable. Before layout
                            // the description has no height, so an earlier scrollTo would be
                            // clamped to 0.
                            Radio61996ScrollRestoreRunnable localScrollRestoreRunnable = new Radio61996ScrollRestoreRunnable(this, localScrollView);
                            localScrollView.post(localScrollRestoreRunnable);
                        }
                    }
                }
                else
                {
                    if (localView17 != null) {
                        localView17.setVisibility(8);
                    }
                    if (localView18 != null) {
                        localView18.setVisibility(8);
                    }
                    if (localTextView6 != null) {
                        localTextView6.setVisibility(8);
                    }
                }
            }
        }
        else if (paramInt == 3)
        {
            AudioItem localAudioItem = this.pendingTrackItem;
            if (localAudioItem != null)
            {
                if (localAudioItem.getTrackType().isLiveStream())
                {
                    // When the stream URI equals lastBadHtml, no fetch is started. The dialog
                    // opens at once with empty metadata, which setTrackInfo shows as title only.
                    if (hasNewBadHtml(localAudioItem.getUri()))
                    {
                        this.pendingTrackItem = localAudioItem;
                        PlaybackErrorListener2 localStreamInfoCallback = new PlaybackErrorListener2(this, localAudioItem);
                        MetadataTask localMetadataTask = new MetadataTask(localStreamInfoCallback);
                        this.pendingTask = localMetadataTask;
                        String[] arrayOfString = new String[1];
                        String str1 = localAudioItem.getUri();
                        arrayOfString[0] = str1;
                        localMetadataTask.execute(arrayOfString);
                    }
                    else
                    {
                        StreamMetadata localStreamMetadata = StreamMetadata.empty();
                        showTrackInfoDialog(localAudioItem, localStreamMetadata);
                    }
                }
                else
                {
                    this.pendingTrackItem = localAudioItem;
                    MetadataCallback22 localFileInfoCallback = new MetadataCallback22(this, localAudioItem);
                    if (localAudioItem.isAsset())
                    {
                        AssetInfoTask localAssetInfoTask = new AssetInfoTask(localFileInfoCallback);
                        this.pendingTask = localAssetInfoTask;
                        try
                        {
                            String str2 = localAudioItem.getUri();
                            String str3 = this.playlist != null ? this.playlist.getFolder() : null;
                            // An asset path is resolved inside the playlist folder when one is
                            // set. Example: folder "music" and URI "a.mp3" give "music/a.mp3";
                            // with a null or empty folder, "a.mp3" is opened as is.
                            if ((str3 != null) && (!"".equals(str3))) {
                                str2 = str3 + "/" + str2;
                            }
                            AssetFileDescriptor[] arrayOfAssetFileDescriptor = new AssetFileDescriptor[1];
                            AssetFileDescriptor localAssetFileDescriptor = getAssets().openFd(str2);
                            arrayOfAssetFileDescriptor[0] = localAssetFileDescriptor;
                            localAssetInfoTask.execute(arrayOfAssetFileDescriptor);
                        }
                        catch (IOException localIOException)
                        {
                            localIOException.printStackTrace();
                            this.pendingTask = null;
                            this.pendingTrackItem = null;
                            if (this.handler != null)
                            {
                                Radio61996AssetErrorRunnable localAssetErrorRunnable = new Radio61996AssetErrorRunnable(this, localAudioItem);
                                this.handler.post(localAssetErrorRunnable);
                            }
                        }
                    } else {
                        RemoteInfoTask localMetadataLoader = new RemoteInfoTask(localFileInfoCallback);
                        this.pendingTask = localMetadataLoader;
                        String[] arrayOfString3 = new String[1];
                        String str4 = localAudioItem.getUri();
                        arrayOfString3[0] = str4;
                        localMetadataLoader.execute(arrayOfString3);
                    }
                }
            }
            else
            {
                // With no pending item, the handler reports the failure and the event is logged.
                // No task is started.
                if (this.handler != null)
                {
                    Radio61996MissingItemRunnable localMissingItemRunnable = new Radio61996MissingItemRunnable(this);
                    this.handler.post(localMissingItemRunnable);
                }
                Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (paramInt == 0)
        {
            DialogHelper.prepareDialog(paramDialog);
        }
    }

    public boolean onPrepareOptionsMenu(Menu paramMenu)
    {
        return super.onPrepareOptionsMenu(paramMenu);
    }

    /**
     * The lifecycle helper is told about a restart only for expandable playlists.
     */
    protected void onRestart()
    {
        super.onRestart();
        if (this.playlistExpandable) {
            LifecycleHelper.onRestart();
        }
    }

    /**
     * The list state is only stored here. It is applied in onResume, after onCreate has had a
     * chance to set the adapter.
     */
    protected void onRestoreInstanceState(Bundle paramBundle)
    {
        super.onRestoreInstanceState(paramBundle);
        this.listState = paramBundle.getParcelable("listState");
    }

    /**
     * The saved list state is applied once and then dropped, so a later resume does not jump back
     * to it.
     */
    protected void onResume()
    {
        super.onResume();
        if (this.listState != null)
        {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    /**
     * Marks that the activity is being kept across a configuration change. onPause resets the
     * flag.
     */
    public Object onRetainNonConfigurationInstance()
    {
        this.configChangeRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Keys here match the reads in onCreate. GettingTrackInfo is written only while a fetch is
     * pending; its presence on restore makes onCreate treat track info as showing. The scroll
     * offset is saved only while the dialog is showing.
     */
    public void onSaveInstanceState(Bundle paramBundle)
    {
        super.onSaveInstanceState(paramBundle);
        Parcelable localParcelable = getListView().onSaveInstanceState();
        this.listState = localParcelable;
        paramBundle.putParcelable("listState", this.listState);
        if (this.pendingTrackItem != null)
        {
            AudioItem localAudioItem2 = this.pendingTrackItem;
            paramBundle.putParcelable("GettingTrackInfo", localAudioItem2);
        }
        paramBundle.putString("LastBad7Html", this.lastBadHtml);
        paramBundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if ((this.showingTrackInfo) && (this.trackInfoView != null))
        {
            View localView = this.trackInfoView.findViewById(R.id.scrollview);
            if (localView != null)
            {
                int i = localView.getScrollY();
                this.trackInfoScrollY = i;
                paramBundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        paramBundle.putString("TrackInfoTitle", this.trackInfoTitle);
        paramBundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        paramBundle.putString("TrackInfoArtist", this.trackInfoArtist);
        paramBundle.putString("TrackInfoYear", this.trackInfoYear);
        paramBundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        paramBundle.putString("TrackInfoDescription", this.trackInfoDescription);
        paramBundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        paramBundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        paramBundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        paramBundle.putString("StatusText", this.statusText);
    }

    /**
     * Binding and receiver registration are guarded, so a repeated onStart does not bind twice or
     * register a receiver twice. onStop undoes each of them and nulls the fields.
     */
    protected void onStart()
    {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBar localActionBar = getSupportActionBar();
        int i = this.themeIndex;
        ActivityHelper.applyActionBarTheme(localActionBar, i);
        this.playerType = PodcastPreferences.getPlaybackMode(this);
        if ((!this.serviceBound) && (!this.serviceBinding))
        {
            this.serviceBinding = true;
            Intent localIntent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null, this, AudioService.class);
            // The same PLAYER_TYPE value is used by the play button in onClick.
            localIntent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
            bindService(localIntent, this.audioServiceConnection, 1);
        }
        if (this.audioServiceReceiver == null)
        {
            IntentFilter localIntentFilter1 = new IntentFilter("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
            localIntentFilter1.addAction("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
            localIntentFilter1.addAction("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
            localIntentFilter1.addAction("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
            localIntentFilter1.addAction("com.mivorio.dev295341.app289377.broadcast.ERROR");
            localIntentFilter1.addCategory("android.intent.category.DEFAULT");
            AudioServiceReceiver localAudioServiceReceiver = new AudioServiceReceiver(this);
            this.audioServiceReceiver = localAudioServiceReceiver;
            if (this.audioServiceReceiver != null)
            {
                registerReceiver(this.audioServiceReceiver, localIntentFilter1);
            }
        }
        if (this.setRingtoneReceiver == null)
        {
            IntentFilter localIntentFilter3 = new IntentFilter("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
            localIntentFilter3.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
            localIntentFilter3.addCategory("android.intent.category.DEFAULT");
            SetRingtoneReceiver localSetRingtoneReceiver = new SetRingtoneReceiver(this);
            this.setRingtoneReceiver = localSetRingtoneReceiver;
            if (this.setRingtoneReceiver != null)
            {
                registerReceiver(this.setRingtoneReceiver, localIntentFilter3);
            }
        }
        if (this.playlistManagerReceiver == null)
        {
            IntentFilter localIntentFilter4 = new IntentFilter("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.PLAYLIST_LOADED");
            localIntentFilter4.addAction("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            localIntentFilter4.addAction("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.PLAYLIST_SAVED");
            localIntentFilter4.addAction("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            localIntentFilter4.addAction("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.ERROR");
            localIntentFilter4.addCategory("android.intent.category.DEFAULT");
            PlaylistManagerReceiver localPlaylistManagerReceiver = new PlaylistManagerReceiver(this);
            this.playlistManagerReceiver = localPlaylistManagerReceiver;
            if (this.playlistManagerReceiver != null)
            {
                registerReceiver(this.playlistManagerReceiver, localIntentFilter4);
            }
        }
        updateNowPlaying();
        Analytics.startSession(this, "Radio");
    }

    /**
     * The playlist is saved on every stop unless a save is already running. Unbinding uses the
     * same connection object that was passed to bindService. The view caches are cleared, so the
     * next start looks the views up again.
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
        this.trackTitleView = null;
        this.seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
        Analytics.endSession(this);
    }

    protected void onUserLeaveHint()
    {
        AudioService localAudioService = this.audioService;
    }

    ControlsHelper progressHelper;
    Runnable timeUpdater;

    /**
     * Receiver for audio cache broadcasts.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        Radio61996 radio;

        public void onReceive(Context paramContext, Intent paramIntent)
        {
            // download status changes need no handling on this screen
        }
    }

    /**
     * Keeps the controls in step with the service's state, position, title and error broadcasts.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver
    {
        final Radio61996 radio;

        public AudioServiceReceiver(Radio61996 paramAudioActivity)
        {
            this.radio = paramAudioActivity;
        }

        /**
         * Broadcasts are ignored unless the service is playing this screen's playlist.
         * PlaybackState.valueOf throws when the STATE extra is missing or not a PlaybackState
         * name.
         */
        public void onReceive(Context paramContext, Intent paramIntent)
        {
            String str1 = paramIntent.getAction();
            if (this.radio.isPlayingThisPlaylist()) {
                if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(str1))
                {
                    String str3 = paramIntent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
                    paramIntent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);
                    switch (PlaybackState.valueOf(str3))
                    {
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
                            this.radio.resetProgress();
                            this.radio.updatePlayPauseButtons(false);
                            this.radio.stopTimeBlink();
                            // On stop the title is cleared, but the no_track placeholder is kept
                            // on screen.
                            if ((this.radio.statusText != null) && (!this.radio.statusText.equals(this.radio.getString(R.string.no_track)))) {
                                this.radio.setTrackTitle("");
                            }
                            break;
                        }
                        case Playing:
                        {
                            this.radio.updateNowPlaying();
                            this.radio.updatePlayPauseButtons(true);
                            this.radio.stopTimeBlink();
                            break;
                        }
                        case Paused:
                        {
                            this.radio.updatePlayPauseButtons(false);
                            this.radio.startTimeBlink();
                            break;
                        }
                        default:
                            break;
                    }
                    // After any state change the rows are redrawn, so per-row play indicators
                    // follow the service.
                    BaseAdapter localBaseAdapter = (BaseAdapter)this.radio.getListAdapter();
                    if (localBaseAdapter != null) {
                        localBaseAdapter.notifyDataSetChanged();
                    }
                }
                else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(str1))
                {
                    // The seek bar is moved only when it is cached. The time text is updated
                    // either way.
                    if (this.radio.seekBar != null)
                    {
                        int m = paramIntent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
                        this.radio.seekBar.setProgress(m);
                        this.radio.setTimeText(TimeFormatter.format(m));
                    }
                    else
                    {
                        int h = paramIntent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
                        this.radio.setTimeText(TimeFormatter.format(h));
                    }
                }
                else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(str1))
                {
                    String str4 = paramIntent.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
                    if ((str4 != null) && (str4.length() != 0))
                    {
                        // While stopped, new now-playing text is replaced by "", unless the title
                        // currently shows the no_track placeholder. Empty or missing text becomes
                        // that placeholder.
                        if ((this.radio.audioService != null) && (this.radio.audioService.getState() == PlaybackState.Stopped)
                                && (this.radio.statusText != null)
                                && (!this.radio.statusText.equals(this.radio.getString(R.string.no_track)))) {
                            str4 = "";
                        }
                    }
                    else
                    {
                        str4 = this.radio.getString(R.string.no_track);
                    }
                    this.radio.setTrackTitle(str4);
                }
                else if ((!"com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED".equals(str1))
                        && ("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(str1)))
                {
                    String str5 = paramIntent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
                    if (str5 != null) {
                        this.radio.setTrackTitle(str5);
                    }
                }
            }
        }
    }

    /**
     * Receives load, expand, save and error broadcasts from Radio61996_PlaylistManager.
     * PLAYLIST_SAVED needs no handling.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver
    {
        final Radio61996 radio;

        public PlaylistManagerReceiver(Radio61996 paramAudioActivity)
        {
            this.radio = paramAudioActivity;
        }

        /**
         * Handles results from Radio61996_PlaylistManager. The loaded or expanded playlist is
         * taken from the manager's static slot, not from the intent. Repeat is reset to OFF and
         * the stored playback order is applied before the playlist is handed to the service.
         */
        public void onReceive(Context paramContext, Intent paramIntent)
        {
            String str1 = paramIntent.getAction();
            boolean bool1;
            if ("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(str1))
            {
                // The flag is computed before the playlist field is replaced. It is true when the
                // service has no playlist, or when its playlist matches the one this screen held
                // before the load. Only then is the service switched to the new playlist further
                // down.
                if ((this.radio.audioService == null) || ((this.radio.audioService.getPlaylist() != null) && (!this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist))))
                    bool1 = false;
                else
                    bool1 = true;
                RepeatMode localRepeatMode1 = RepeatMode.OFF;
                PlaybackOrder localPlaybackOrder1 = this.radio.getPlaylistMode();
                Playlist localPlaylist1 = Radio61996_PlaylistManager.getCurrentPlaylist();
                if (localPlaylist1 != null)
                {
                    this.radio.playlist = localPlaylist1;
                    this.radio.playlist.setRepeatMode(localRepeatMode1);
                    this.radio.playlist.setPlaybackOrder(localPlaybackOrder1);
                    this.radio.attachPlaylist(this.radio.playlist);
                    ListView localListView = this.radio.getListView();
                    this.radio.updateListAdapter(localListView);
                    // A playlist read from file is written straight back through the manager. The
                    // expanded branch below has no such call.
                    this.radio.savePlaylistToFile();
                    if (bool1)
                    {
                        this.radio.audioService.setPlaylist(this.radio.playlist);
                        this.radio.audioService.refreshPlaylist();
                    }
                    this.radio.updateNowPlaying();
                    if ((this.radio.audioService != null) && (this.radio.isPlayingThisPlaylist()) && (this.radio.audioService.getState() == PlaybackState.Paused)) {
                        this.radio.startTimeBlink();
                    }
                }
            } else if ("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(str1)) {
                // When no saved playlist could be loaded, the playlist is expanded from the
                // resource arrays instead.
                this.radio.expandPlaylist();
            } else if ("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(str1)) {
                if ((this.radio.audioService == null) || ((this.radio.audioService.getPlaylist() != null) && (!this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist))))
                    bool1 = false;
                else
                    bool1 = true;
                RepeatMode localRepeatMode1 = RepeatMode.OFF;
                PlaybackOrder localPlaybackOrder1 = this.radio.getPlaylistMode();
                Playlist localPlaylist1 = Radio61996_PlaylistManager.getCurrentPlaylist();
                if (localPlaylist1 != null)
                {
                    this.radio.playlist = localPlaylist1;
                    this.radio.playlist.setRepeatMode(localRepeatMode1);
                    this.radio.playlist.setPlaybackOrder(localPlaybackOrder1);
                    this.radio.attachPlaylist(this.radio.playlist);
                    ListView localListView = this.radio.getListView();
                    this.radio.updateListAdapter(localListView);
                    if (bool1)
                    {
                        this.radio.audioService.setPlaylist(this.radio.playlist);
                        this.radio.audioService.refreshPlaylist();
                    }
                }
                // Progress is hidden even when the manager returned no playlist, so the refresh
                // spinner cannot stay on.
                this.radio.hideRefreshProgress();
            } else if ((!"com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(str1))
                    && ("com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.ERROR".equals(str1))) {
                String str2 = paramIntent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
                if (str2 != null) {
                    // valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant. Of all error statuses, only ERROR_EXPANDING ends
                    // the refresh progress.
                    PlaylistStatus localPlaylistStatus = PlaylistStatus.valueOf(str2);
                    switch (localPlaylistStatus) {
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

    /**
     * Listens for the outcome of SetRingtoneService.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver
    {
        final Radio61996 radio;

        public SetRingtoneReceiver(Radio61996 paramPodcastActivity)
        {
            this.radio = paramPodcastActivity;
        }

        public void onReceive(Context paramContext, Intent paramIntent)
        {
            String str = paramIntent.getAction();
            // neither result changes anything on this screen
            if (!"com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(str))
            {
                "com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(str);
            }
        }
    }
}
