/*
 * Shows a playlist of audio tracks in a list and drives playback through a bound AudioService,
 * downloads through AudioCacheService, and loading, expanding and saving through
 * Radio61981_PlaylistManager. The manager's broadcasts hand playlists over through a static slot;
 * each is then attached to the audio service and drawn. Clicks and menu items become service
 * intents, and playback broadcasts update the controls. onStart binds and registers receivers and
 * onStop unbinds and unregisters them, so the two must stay paired. Track info runs from a context
 * item through progress dialog 3's fetch to info dialog 2.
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

public class Radio61981 extends SherlockListActivity implements View.OnClickListener {
  /**
   * Like ringtoneEnabled, notificationEnabled and shareEnabled, this gates both adding a
   * context-menu entry and acting on it. Of the four, the constructor turns on only shareEnabled.
   */
  private boolean alarmEnabled;

  /**
   * Null until the options menu keeps the refresh item. showRefreshProgress and
   * hideRefreshProgress swap its action view.
   */
  private MenuItem refreshMenuItem;
  /**
   * Whether the options menu keeps the refresh item. It is set when the playlist is expandable and
   * survives recreation.
   */
  private boolean needRefreshAction;

  /**
   * List scroll state from onRestoreInstanceState. onResume applies it once and then clears it.
   */
  private Parcelable listState;
  /**
   * Added to a list position to give the playlist index. For example, position 2 with an offset of
   * 0 is track 2.
   */
  private int listOffset;

  /**
   * True only for a fresh create. updateList uses it to start track 0 once and then clears it.
   */
  boolean firstLoad;
  private boolean resumed;

  /**
   * Whether the playlist manager can expand the track resources. It decides between the load path
   * and the direct build in onCreate, and whether onStop saves.
   */
  private boolean playlistExpandable;
  /**
   * Set when a spinner is requested before the refresh item exists. onCreateOptionsMenu shows the
   * spinner then.
   */
  private boolean refreshProgressPending;

  private boolean notificationEnabled;

  private boolean ringtoneEnabled;

  private boolean shareEnabled;
  private boolean showShareAction;
  boolean hasPendingRefresh;

  private TextView trackTitleView;
  TextView currentTimeView;
  SeekBar seekBar;

  /**
   * Last text given to setTrackTitle, kept even when there is no view. The receivers compare it
   * with the no-track string, and it survives recreation.
   */
  String statusText;

  /**
   * Starts true and is returned by isAutoResume.
   */
  private static boolean firstLaunch;
  private final Handler handler;

  private int rotation;
  /**
   * Item whose info is being fetched. It is set from the context item and cleared when the fetch
   * ends or fails. It is saved, so a recreated screen still knows the item.
   */
  AudioItem pendingItem;
  /**
   * Read by onPrepareDialog, which fills the info dialog only when this is true, and by
   * onSaveInstanceState. It is restored in onCreate.
   */
  boolean showingTrackInfo;

  private View trackInfoView;

  private Radio61981$AudioServiceReceiver audioServiceReceiver;
  private Radio61981$PlaylistManagerReceiver playlistReceiver;

  private Radio61981$SetRingtoneReceiver ringtoneReceiver;

  /**
   * Scroll offset of the info dialog's scroll view. It is measured for saving only while the
   * dialog shows.
   */
  int trackInfoScrollY;
  private static HomeAsUpHelper prefResolver;

  ControlsHelper controlsHelper;
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;

  AudioService audioService;

  Playlist playlist;
  AudioCacheService cacheService;
  boolean cacheServiceBound;

  TrackInfoLoader shareTask;
  /**
   * -1 means the theme is not resolved yet. onCreate fills it from ActivityHelper.getThemeId.
   */
  int themeId;
  /**
   * Posted on the time view one second after updateNowPlaying sees the service playing.
   */
  Runnable positionUpdater;
  /**
   * A URI that isNewHtml compares against. A live stream whose URI equals it gets empty metadata
   * instead of a new fetch. The field is volatile, so a value written on another thread is seen
   * here.
   */
  volatile String lastBadHtml;
  private PlaybackMode playerType;
  private Toast toast;

  boolean serviceBound;

  /**
   * Together with serviceBound, this makes onStart and playTrack bind at most once while a bind is
   * pending or held.
   */
  private boolean serviceBinding;

  private AsyncTask<?, ?, ?> refreshTask;

  /**
   * Builds share text for one item. With a title, the parts that are present follow in
   * parentheses. For example, title Song, artist A, no album and year 2000 gives Song (A, 2000),
   * and an album alone gives Song (Album). With no title, the URI stands alone. The result always
   * goes through the listening_to format string, even for a null item, which formats an empty
   * part.
   */
  private String getNowPlayingText(AudioItem ai) {
    String nowPlayingText = "";
    if (ai != null) {
      String metaTitle = ai.getTitle();
      if ((metaTitle != null) && (metaTitle.length() > 0)) {
        String metaArtist = ai.getArtist();
        String metaAlbum = ai.getAlbum();
        String metaYear = ai.getYear();
        boolean haveArtist = (metaArtist != null) && (metaArtist.length() > 0);
        boolean haveAlbum = (metaAlbum != null) && (metaAlbum.length() > 0);
        boolean haveYear = (metaYear != null) && (metaYear.length() > 0);
        if ((haveArtist) || (haveAlbum) || (haveYear)) {
          nowPlayingText = nowPlayingText + metaTitle + " (";
          if (haveArtist) {
            nowPlayingText = nowPlayingText + metaArtist;
            if (haveAlbum) {
              nowPlayingText = nowPlayingText + ", " + metaAlbum;
            }
            if (haveYear) {
              nowPlayingText = nowPlayingText + ", " + metaYear;
            }
          } else if (haveAlbum) {
            nowPlayingText = nowPlayingText + metaAlbum;
            if (haveYear) {
              nowPlayingText = nowPlayingText + ", " + metaYear;
            }
          } else if (haveYear) {
            nowPlayingText = nowPlayingText + metaYear;
          }
          nowPlayingText = nowPlayingText + ")";
        } else {
          nowPlayingText = nowPlayingText + metaTitle;
        }
        // Items marked to share their URI get it appended after a space.
        if (ai.shouldShareUri()) {
          if (nowPlayingText.length() > 0) {
            nowPlayingText = nowPlayingText + " ";
          }
          nowPlayingText = nowPlayingText + ai.getUri();
        }
      } else {
        String title = ai.getUri();
        if ((title != null) && (title.length() > 0)) {
          nowPlayingText = ai.getUri();
        }
      }
    }
    return getString(R.string.listening_to, new Object[] { nowPlayingText });
  }

  private ServiceConnection playerConnection;

  private ServiceConnection cacheConnection;

  static {
    firstLaunch = true;
    prefResolver = new HomeAsUpHelper();
  }

  public Radio61981()
  {
    // These are the defaults a fresh activity starts from. The Handler binds to the creating
    // thread's looper, so the posts in onTrackInfoLoaded and onPrepareDialog run on the main
    // thread.
    this.themeId = -1;

    this.playerType = PlaybackMode.STREAM;

    this.toast = null;
    this.serviceBound = false;

    this.serviceBinding = false;

    this.ringtoneEnabled = false;

    this.notificationEnabled = false;

    this.alarmEnabled = false;

    this.shareEnabled = true;

    this.showShareAction = false;

    this.hasPendingRefresh = false;

    this.handler = new Handler();

    this.rotation = -1;

    // The connections and runnables receive this activity so their callbacks can reach its fields.
    this.playerConnection = new Radio61981PlaybackConnection(this);
    this.cacheConnection = new Radio61981CacheConnection(this);

    this.controlsHelper = new ControlsHelper(new Radio61981VisibilityToggleRunnable(this));
    this.positionUpdater = new Radio61981ProgressUpdateRunnable(this);
  }

  /**
   * Hands one track to SetRingtoneService as a ringtone, notification or alarm sound. External
   * storage must be mounted, a playlist must exist, the index must be valid and the item must not
   * be a live stream, and each failed check ends in a long toast. toneType uses RingtoneManager's
   * values 1, 2 and 4. Type 1 is sent only when isNotTelephony() returns true.
   */
  private void setAsRingtone(int position, int toneType) {
    String ext_state = Environment.getExternalStorageState();
    if ("mounted".equals(ext_state))
    {
      if (this.playlist != null) {
        AudioItem item = null;
        if (this.playlist.isValidIndex(position)) {
          item = this.playlist.getItem(position);
        }
        if (item != null) {
          if (item.getTrackType().isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { getRingtoneTypeName(toneType) }), 1).show();
          }
          else if ((isNotTelephony()) || (toneType != 1))
          {
            // The service receives the item, the playlist folder and the type. Its result arrives
            // as a broadcast to the ringtone receiver.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
            intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE", toneType);

            startService(intent);
          }
          else {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
          }
        }
        else
          Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
      }
      else {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
    }
    else
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getRingtoneTypeName(toneType) }), 1).show();
  }

  /**
   * Shows this.playlist in the list. The first call creates the adapter, and later calls swap the
   * playlist into it. The scroll position that savePreferences stored is then restored, so a
   * reload keeps the view where the user left it.
   */
  void updateList(ListView listView) {
    if (listView != null) {
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio61981));
      }
      else {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(this.playlist);
        }
      }

      // getPreferences(0) is the activity's own private file, the same one savePreferences writes.
      SharedPreferences prefs = getPreferences(0);

      if (prefs != null) {
        int index = prefs.getInt("listIndex", 0);
        int top = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }

      // On first load, start track 0 in either of two cases. One is that the service is stopped.
      // The other is that the service is paused and holds some other playlist. A service already
      // playing this playlist is left alone.
      if ((this.firstLoad) && (this.playlist != null) && (this.audioService != null)) {
        boolean isPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());

        if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!isPlaylist))) {
          playTrack(0);
        }

        this.firstLoad = false;
      }
    }
  }

  /**
   * Clears the task and the pending item, then posts TrackInfoRunnable2 with the item and
   * metadata. The handler runs it on the main thread.
   */
  void onTrackInfoLoaded(AudioItem audioItem, StreamMetadata md) {
    this.infoTask = null;

    this.pendingItem = null;

    if (this.handler != null) {
      this.handler.post(new TrackInfoRunnable2(this, audioItem, md));
    }
  }

  /**
   * StreamMetadata.empty() is a sentinel compared by identity. With metadata present, the title
   * gains the current song after a blank line. The shoutcast block lists status, listeners, peak,
   * max and bitrate, one per line. Artist, album and year are always cleared, so onPrepareDialog
   * hides those sections.
   */
  void setTrackInfo(AudioItem audioItem, StreamMetadata md) {
    if ((md != null) && (md != StreamMetadata.empty())) {
      String lineSeparator = System.getProperty("line.separator");
      if (md.getSongTitle().length() > 0) {
        this.trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + md.getSongTitle();
      } else {
        this.trackInfoTitle = audioItem.getTitle();
      }
      this.trackInfoShoutcast = new StringBuilder()
          .append(md.getStreamStatus() != 0
              ? getString(R.string.metadata_status_online)
              : getString(R.string.metadata_status_offline))
          .append(lineSeparator)
          .append(getString(R.string.metadata_current_listeners,
              new Object[] { Integer.valueOf(md.getCurrentListeners()), Integer.valueOf(md.getUniqueListeners()) }))
          .append(lineSeparator)
          .append(getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(md.getPeakListeners()) }))
          .append(lineSeparator)
          .append(getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(md.getMaxListeners()) }))
          .append(lineSeparator)
          .append(getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(md.getBitrate()) }))
          .toString();
    } else {
      this.trackInfoTitle = audioItem.getTitle();
      this.trackInfoShoutcast = "";
    }
    this.trackInfoArtist = "";
    this.trackInfoAlbum = "";
    this.trackInfoYear = "";
    this.trackInfoDescription = audioItem.getDescription();
  }

  /**
   * True only when a cache service is bound, the URI is non-empty and the file at its local path
   * exists. With no cache service, every URI counts as not cached.
   */
  boolean isCached(String uri) {
    return (this.cacheService != null) && (uri != null) && (uri.length() > 0)
        && (new File(this.cacheService.getLocalPath(uri)).exists());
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
   * The fetch is over: no task and no item count as pending any more.
   */
  void clearLoadState() {
    this.infoTask = null;
    this.pendingItem = null;
  }

  /**
   * New track info starts at the top of the dialog; onPrepareDialog fills the views.
   */
  void prepareTrackInfoDialog() {
    this.trackInfoScrollY = 0;
  }

  /**
   * The service is paused on this playlist, so the time blinks as the receiver makes it do for
   * Paused.
   */
  void showPausedState() {
    if (this.controlsHelper != null) {
      this.controlsHelper.startBlinking();
    }
  }

  /**
   * The cache service went away: the cache refresh task stops. The service reference is kept.
   */
  void clearCacheState() {
    if (this.refreshTask != null) {
      this.refreshTask.cancel(true);
      this.refreshTask = null;
    }
  }

  /**
   * The flag the connections hand to the service as its auto-resume setting.
   */
  static boolean isAutoResume() {
    return firstLaunch;
  }

  /**
   * Shared by every instance and created once in the static block.
   */
  static HomeAsUpHelper getPrefResolver() {
    return prefResolver;
  }

  /**
   * Gives newPlaylist to the service while keeping the service's current track and playback state.
   * If the service holds another playlist instance that is a different playlist, nothing changes.
   * Otherwise the old index is kept if the old playlist's current item matches the service's item.
   * If not, the service's item is searched in newPlaylist, first as an item and then by URI. With
   * no current item the index becomes -1 and is not applied.
   */
  void attachPlaylistToService(Playlist newPlaylist) {
    if ((this.audioService != null) && (newPlaylist != null)) {
      Playlist currentPlaylist = this.audioService.getPlaylist();
      if (currentPlaylist != null) {
        Playlist.validateState();
        if (!currentPlaylist.isSameInstance(this.playlist)) {
          // The service is playing a different playlist
          if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          // Example: old index 3, whose item matches the service's item, sets index 3 in the new
          // list. A mismatch or -1 triggers the search instead.
          int currentTrack = currentPlaylist.getCurrentIndex();
          if ((currentTrack == -1)
              || (!AudioItem.isSameTrack(currentPlaylist.getItem(currentTrack), this.audioService.getCurrentItem()))) {
            AudioItem currentAudioItem = this.audioService.getCurrentItem();
            if (currentAudioItem != null) {
              currentTrack = newPlaylist.indexOf(currentAudioItem);
              if (currentTrack == -1) {
                currentTrack = newPlaylist.indexOfUri(currentAudioItem.getUri());
              }
            } else {
              currentTrack = -1;
            }
          }
          if (newPlaylist.isValidIndex(currentTrack)) {
            newPlaylist.setCurrentIndex(currentTrack);
          }
        }
        // Copies the service's state into the new list before the new list replaces the old one in
        // the service.
        newPlaylist.setPlaybackState(this.audioService.getState());
      }
      // This also runs when the service had no playlist, which makes the new list its first.
      this.audioService.setPlaylist(newPlaylist);
      this.audioService.refreshPlaylist();
    }
  }

  /**
   * Applies the order to this screen's playlist and to the service's playlist, which may be the
   * same object. It then stores the order's name under PLAYLIST_MODE in the shared AudioActivity
   * preferences. A null or empty message shows no toast.
   */
  private void setPlaybackOrder(PlaybackOrder mode, String toastMessage) {
    if (this.playlist != null) {
      this.playlist.setPlaybackOrder(mode);
    }
    Playlist activePlaylist = null;

    if (this.audioService != null) {
      activePlaylist = this.audioService.getPlaylist();
    }
    if (activePlaylist != null) {
      activePlaylist.setPlaybackOrder(mode);
    }
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", 0);

    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }

    }

    if ((toastMessage != null) && (toastMessage.length() > 0))
      showToast(toastMessage);
  }

  /**
   * Works like setPlaybackOrder, except the service takes the mode directly. The name is stored
   * under REPEAT_MODE, which the repeat indicator reads back to pick the next mode.
   */
  private void setRepeatMode(RepeatMode mode, String toastMessage)
  {
    if (this.audioService != null) {
      this.audioService.setRepeatMode(mode);
    }
    if (this.playlist != null) {
      this.playlist.setRepeatMode(mode);
    }

    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", 0);

    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }

    }

    if ((toastMessage != null) && (toastMessage.length() > 0))
      showToast(toastMessage);
  }

  /**
   * Pause is visible only while playing and while the service holds this playlist. Otherwise play
   * is visible. Buttons are looked up lazily because onStop-era
   * lookups may have found nothing.
   */
  void updatePlayPauseButtons(boolean isPlaying) {
    boolean playPauseVisible = false;
    playPauseVisible = (isPlaying) && (isPlayingPlaylist());

    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null)
    {
      if (playPauseVisible) {
        this.playButton.setVisibility(View.GONE);
      } else {
        this.playButton.setVisibility(View.VISIBLE);
      }
    }

    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null)
    {
      if (playPauseVisible) {
        this.pauseButton.setVisibility(View.VISIBLE);
      } else {
        this.pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * True for a non-null value that differs from lastBadHtml. Null never counts as new.
   */
  boolean isNewHtml(String html) {
    return (html != null) && (!html.equals(this.lastBadHtml));
  }
  InfoTask infoTask;
  /**
   * Starts trackIndex in the service with this playlist. The list adapter must exist, because the
   * item is read from it. A null item or no service leaves only the playlist index changed.
   * Auto-resume is turned off before the play intent, which carries TRACK_INDEX.
   */
  private void playTrack(int trackIndex) {
    if (this.playlist != null) {
      this.playlist.setCurrentIndex(trackIndex);
    }
    AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);

    if ((item != null) && 
      (this.audioService != null))
    {
      this.audioService.setPlaylist(this.playlist);

      this.audioService.refreshPlaylist();

      this.audioService.setAutoResume(false);

      Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());

      intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", trackIndex);
      startService(intent);

      // updateNowPlaying writes the title only while this reference is null. Clearing it makes the
      // next update show the new track's title.
      this.trackTitleView = null;

      // serviceBinding stops onStart from binding again while this bind is pending. Flag 1 is
      // BIND_AUTO_CREATE.
      if (!this.serviceBound)
      {
        this.serviceBinding = true;
        bindService(intent, this.playerConnection, 1);
      }
      else {
        updateNowPlaying();
      }
    }
  }


  /**
   * One Toast is created and then reused, so each message replaces the text of the last one.
   */
  private void showToast(String message)
  {
    if ((message != null) && (message.length() > 0)) {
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
   * Maps RingtoneManager's TYPE_RINGTONE 1, TYPE_NOTIFICATION 2 and TYPE_ALARM 4 to display names.
   * Any other value throws.
   */
  private String getRingtoneTypeName(int type) {
    switch (type)
    {
    case 1:
      return getString(R.string.ringtone);
    case 2:
      return getString(R.string.notification_sound);
    case 4:
      return getString(R.string.alarm_sound);
    }
    throw new IllegalArgumentException("Invalid type: " + type);
  }

  /**
   * The view is looked up on first use and kept. Unlike the title view and the seek bar, onStop
   * does not clear it.
   */
  void setTimeText(String timeString)
  {
    if (this.currentTimeView == null) {
      this.currentTimeView = ((TextView)findViewById(R.id.time_current));
    }
    if (this.currentTimeView != null)
      this.currentTimeView.setText(timeString);
  }

  /**
   * statusText is stored before the view lookup, so the text is kept for saving and comparisons
   * even when the view is missing.
   */
  final void setTrackTitle(String newTitle)
  {
    this.statusText = newTitle;

    if (this.trackTitleView == null) {
      this.trackTitleView = ((TextView)findViewById(R.id.track_title));
    }
    if (this.trackTitleView != null)
      this.trackTitleView.setText(newTitle);
  }

  /**
   * Asks the playlist manager to expand the track resources. The intent names the four resource
   * arrays and the JSON file, and asks for a save afterwards. The result comes back to the
   * playlist receiver as PLAYLIST_EXPANDED or ERROR, which ends the spinner started here. If no
   * starting playlist is built, a toast shows and the list is redrawn from the current playlist.
   */
  final void expandPlaylist()
  {
    Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61981.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio61981_PlaylistManager.class);

    PlaylistExpander expander = new PlaylistExpander(this);
    Playlist initialPlaylist = expander.setPath("Radio61981/radio_playlist_289377_295341_61981").setSource(PlaylistSource.AUTOMATIC).setPlaybackOrder(getPlaybackOrder()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();

    if (initialPlaylist != null)
    {
      // The starting playlist, built without track resources, goes into the manager's static slot
      // before the intent is sent. The receiver later reads its result from the same slot.
      Radio61981_PlaylistManager.setPlaylist(initialPlaylist);
      intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", R.array.Radio61981_track_files);

      intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio61981_track_titles);

      intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio61981_track_descriptions);

      intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio61981_track_types);

      intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61981_playlist.json");
      intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

      startService(intent);
      showRefreshProgress();
    }
    else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();

      updateList(getListView());
    }
  }

  /**
   * Prefers the screen playlist's order, then the service's, and falls back to SEQUENTIAL when
   * neither exists.
   */
  final PlaybackOrder getPlaybackOrder() {
    PlaybackOrder playlistOrder = null;
    if (playlistOrder == null) {
      if (this.playlist != null)
        playlistOrder = this.playlist.getPlaybackOrder();
      else if (this.audioService != null)
        playlistOrder = this.audioService.getPlaybackOrder();
      else {
        playlistOrder = PlaybackOrder.SEQUENTIAL;
      }
    }
    return playlistOrder;
  }

  /**
   * Saves the list position as the first visible row and that row's top offset in pixels. For
   * example, row 12 scrolled 30 pixels above the top saves 12 and -30, which updateList restores
   * with setSelectionFromTop. When a playlist exists, its state name and current index are saved
   * as well.
   */
  private void savePreferences()
  {
    int index = getListView().getFirstVisiblePosition();

    View v = getListView().getChildAt(0);

    // An empty list has no child, so top falls back to 0.
    int top = v == null ? 0 : v.getTop();

    SharedPreferences prefs = getPreferences(0);

    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);

        if (this.playlist != null)
        {
          editor.putString("playerState", this.playlist.getPlaybackState().name());

          editor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }

        editor.commit();
      }
    }
  }

  /**
   * True only when a service and a playlist both exist and the service's playlist is the same
   * playlist as this one. The receivers and controls use it to tell whether the service is working
   * on this screen's list.
   */
  final boolean isPlayingPlaylist() {
    return ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())));
  }

  /**
   * Returns true when there is no telephony manager or the phone type is not PHONE_TYPE_NONE. It
   * returns false only on a device that reports no phone type.
   */
  private boolean isNotTelephony()
  {
    TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

    return (telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * Builds the text/plain share intent. With a current service track, it uses the service's
   * now-playing text inside listening_to, skipping it when empty or equal to the no-track string.
   * It adds the item's URI when the item is marked to share it. Otherwise it uses the playlist's
   * current item through getNowPlayingText. If the text is still empty, it uses listening_to with
   * the app name.
   */
  private Intent createShareIntent()
  {
    String nowPlaying = "";
    if ((this.audioService != null) && (this.audioService.hasCurrentTrack()))
    {
      String title = this.audioService.getNowPlayingText();
      if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track)))) {
        nowPlaying = getString(R.string.listening_to, new Object[] { title });
      }
      AudioItem ci = this.audioService.getCurrentItem();
      if ((ci != null) && (ci.shouldShareUri())) {
        if (nowPlaying.length() > 0) {
          nowPlaying = nowPlaying + " ";
        }
        nowPlaying = nowPlaying + ci.getUri();
      }
    }
    else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
      nowPlaying = getNowPlayingText(this.playlist.getCurrentItem());
    }

    if (nowPlaying.length() == 0) {
      nowPlaying = getString(R.string.listening_to, new Object[] { ActivityHelper.getAppName(this, this.themeId) });
    }
    Intent shareIntent = new Intent("android.intent.action.SEND");
    shareIntent.setType("text/plain");
    shareIntent.putExtra("android.intent.extra.TEXT", nowPlaying);

    return shareIntent;
  }

  /**
   * The refresh item exists only after onCreateOptionsMenu. Until then the request is remembered
   * and applied there.
   */
  private void showRefreshProgress() {
    if (this.refreshMenuItem != null) {
      this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      this.refreshProgressPending = false;
    } else {
      this.refreshProgressPending = true;
    }
  }

  /**
   * The pending flag is cleared even when the item is missing, so a later menu creation shows no
   * spinner.
   */
  final void hideRefreshProgress()
  {
    if (this.refreshMenuItem != null)
      this.refreshMenuItem.setActionView(null);
    this.refreshProgressPending = false;
  }

  /**
   * Refreshes the title, time and buttons from the service, and only when the service holds this
   * playlist. A position of -1, or no current track, shows 0:00. While the service plays,
   * positionUpdater is posted on the time view one second later.
   */
  final void updateNowPlaying() {
    if ((this.audioService != null) && (isPlayingPlaylist())) {
      if (this.audioService.hasCurrentTrack())
      {
        if (this.trackTitleView == null) {
          // The title is written only when the view reference is null. playTrack and onStop clear
          // it to force this.
          setTrackTitle(this.audioService.getNowPlayingText());
        }

        int currentTime = this.audioService.getPosition();

        if (currentTime != -1)
          setTimeText(TimeFormatter.format(currentTime));
        else {
          setTimeText("0:00");
        }

        if ((this.audioService.isPlaying()) && 
          (this.currentTimeView != null))
          this.currentTimeView.postDelayed(this.positionUpdater, 1000L);
      }
      else
      {
        setTimeText("0:00");
      }

      updatePlayPauseButtons(this.audioService.isPlaying());
    }
  }

  /**
   * The playlist goes into the manager's static slot before the SAVE intent, which names the JSON
   * file to write.
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61981.PlaylistManager.action.SAVE", null, this, Radio61981_PlaylistManager.class);

    intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61981_playlist.json");

    Radio61981_PlaylistManager.setPlaylist(this.playlist);
    startService(intent);
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Item ids are the list positions set in onCreateContextMenu, and adding listOffset turns them
   * into playlist indexes. The group id picks the action. The four setting and sharing groups act
   * only while their flag is on. Group Menu.FIRST + 5, which is the 6 added for track info, stores
   * the item and opens progress dialog 3; preparing that dialog starts the fetch.
   */
  public boolean onContextItemSelected(android.view.MenuItem item) {
          boolean result = true;

          int itemId = item.getItemId();
          // An item with id -1 goes to the superclass untouched.
          if (itemId == -1) {
                  return super.onContextItemSelected(item);
          }

          final int position = itemId + listOffset;

          final int groupId = item.getGroupId();
          switch (groupId) {
          case Menu.FIRST:
                  if (ringtoneEnabled) {
                          // Set track as ringtone
                          setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                  }
                  break;
          case Menu.FIRST + 1:
                  if (notificationEnabled) {
                          // Set track as notification sound
                          setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                  }
                  break;
          case Menu.FIRST + 2:
                  if (alarmEnabled) {
                          // Set track as alarm sound
                          setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                  }
                  break;
          case Menu.FIRST + 3:
                  if (shareEnabled) {
                          // Share context menu item was clicked
                          Intent sendIntent = null;
                          if (playlist != null) {
                                  AudioItem selectedItem = playlist.getItem(position);
                                  if (selectedItem != null) {
                                          String nowPlaying = getNowPlayingText(selectedItem);

                                          if (nowPlaying.length() == 0) {
                                                  nowPlaying = getString(R.string.listening_to,
                                                                  ActivityHelper.getAppName(this, themeId));
                                          }

                                          sendIntent = new Intent(Intent.ACTION_SEND);
                                          sendIntent.setType("text/plain");
                                          sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                                  } else {
                                          Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                                  }
                          } else {
                                  Toast.makeText(this, R.string.error_no_playlist, 1).show();
                          }

                          if (sendIntent != null) {
                                  startActivity(sendIntent);
                          }
                  }
                  break;
          case Menu.FIRST + 5:
                  if (playlist != null) {
                          AudioItem selectedItem = playlist.getItem(position);
                          if (selectedItem != null) {
                                  if (selectedItem.getTrackType().isLiveStream()) {
                                          pendingItem = selectedItem;
                                          showDialog(3);
                                  } else {
                                          pendingItem = selectedItem;
                                          showDialog(3);
                                  }
                          }
                  }
                  break;
          // Downloads a downloadable, non-live item through the bound cache service. When no
          // service is bound, it sends a DOWNLOAD intent with AUTOPLAY true. Group FIRST + 11 does
          // the same with autoplay off.
          case Menu.FIRST + 10:
                  if (playlist != null) {
                          AudioItem selectedItem = playlist.getItem(position);
                          if ((selectedItem != null) && (selectedItem.isDownloadable())
                                          && (!selectedItem.getTrackType().isLiveStream())) {
                                  if (cacheService != null) {
                                          cacheService.download(selectedItem.getUri(), false, true);
                                  } else {
                                          Intent dlIntent = new Intent(
                                                          "com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD",
                                                          null, getApplicationContext(),
                                                          AudioCacheService.class);

                                          dlIntent.putExtra(
                                                          "com.mivorio.dev295341.app289377.extra.FROM_URI",
                                                          selectedItem.getUri());
                                          dlIntent.putExtra(
                                                          "com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);

                                          startService(dlIntent);
                                  }

                                  Analytics.trackEvent("Radio", "Play", "Radio61981");
                          }
                  }
                  break;
          case Menu.FIRST + 11:
                  if (playlist != null) {
                          AudioItem selectedItem = playlist.getItem(position);
                          if ((selectedItem != null) && (selectedItem.isDownloadable())
                                          && (!selectedItem.getTrackType().isLiveStream())) {
                                  if (cacheService != null) {
                                          cacheService.download(selectedItem.getUri(), false, false);
                                  } else {
                                          Intent dlIntent = new Intent(
                                                          "com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD",
                                                          null, getApplicationContext(),
                                                          AudioCacheService.class);

                                          dlIntent.putExtra(
                                                          "com.mivorio.dev295341.app289377.extra.FROM_URI",
                                                          selectedItem.getUri());
                                          dlIntent.putExtra(
                                                          "com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);

                                          startService(dlIntent);
                                  }
                          }
                  }
                  break;
          // Cancelling needs a bound cache service; without one, nothing happens.
          case Menu.FIRST + 12:
                  if ((playlist != null) && (cacheService != null)) {
                          AudioItem selectedItem = playlist.getItem(position);
                          if (selectedItem != null) {
                                  cacheService.cancelDownload(selectedItem.getUri());
                          }
                  }

                  break;
          // Deletes the cached file directly, or through a DELETE intent when no cache service is
          // bound.
          case Menu.FIRST + 18:
                  if ((playlist != null)) {
                          AudioItem selectedItem = playlist.getItem(position);
                          if (selectedItem != null) {
                                  if (cacheService != null) {
                                          cacheService.deleteCachedFile(selectedItem.getUri());
                                  } else {
                                          Intent dlIntent = new Intent(
                                                          "com.mivorio.dev295341.app289377.AudioCache.action.DELETE",
                                                          null, getApplicationContext(),
                                                          AudioCacheService.class);

                                          dlIntent.putExtra(
                                                          "com.mivorio.dev295341.app289377.extra.FROM_URI",
                                                          selectedItem.getUri());

                                          startService(dlIntent);
                                  }
                          }
                  }

                  break;

          case Menu.FIRST + 13:
                  playTrack(position);

                  Analytics.trackEvent("Radio", "Play", "Radio61981");

                  break;

          case Menu.FIRST + 14:
                  playTrack(position);

                  Analytics.trackEvent("Radio", "Play", "Radio61981");

                  break;
                  
          // Pause and stop act only when the service plays this playlist and the chosen row is its
          // current track.
          case Menu.FIRST + 15:
                  if ((audioService != null) && (playlist != null)
                                  && (playlist.isSamePlaylist(audioService.getPlaylist()) && (playlist.isCurrentIndex(position)))) {
                          audioService.refreshPlaylist();
                          audioService.setAutoResume(false);

                          Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                          audioService.getClass());

                          startService(intent);
                  }
                  break;

          case Menu.FIRST + 16:
                  if ((audioService != null) && (playlist != null)
                                  && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) {
                          audioService.refreshPlaylist();
                          audioService.setAutoResume(false);

                          Intent intent = new Intent(audioService.getStopAction(), null, this,
                                          audioService.getClass());

                          startService(intent);
                  }
                  break;

          // Resets the track's cached position to 0. If it is the current track in the service,
          // the player is released too. The list is redrawn only when something changed.
          case Menu.FIRST + 17:
                  if ((audioService != null) && (playlist != null)) {
                          boolean updated = false;
                          if ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) {
                                  audioService.refreshPlaylist();
                                  audioService.setAutoResume(false);
                                  audioService.releasePlayer();

                                  if (cacheService != null) {
                                          cacheService.setPosition(playlist.getUriAt(position), 0);
                                  }

                                  updated = true;
                          } else if (cacheService != null) {
                                  cacheService.setPosition(playlist.getUriAt(position), 0);

                                  updated = true;
                          }

                          if (updated) {
                                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                  if (adapter != null) {
                                          adapter.notifyDataSetChanged();
                                  }
                          }
                  }
                  break;
          default:
                  result = super.onContextItemSelected(item);
                  break;
          }

          return result;
  }



  public void onBackPressed()
  {
    LifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  public void onClick(View v)
  {
    if (v != null) {
      int id = v.getId();

      if (id == R.id.play) {
        if (this.audioService != null) {
          // Play first gives the service this playlist, then starts the playlist's current index,
          // or 0 when there is no playlist.
          this.audioService.setPlaylist(this.playlist);

          this.audioService.refreshPlaylist();

          Intent i = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());

          int selectedIndex = 0;
          if (this.playlist != null) {
            selectedIndex = this.playlist.getCurrentIndex();
          }
          i.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", selectedIndex);

          i.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
          startService(i);
          Analytics.trackEvent("Radio", "Play", "Radio61981");
        }
      }
      else if (id == R.id.pause)
      {
        if (this.audioService != null) {
          Intent i = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());

          startService(i);
        }
      }
      else if (id == R.id.stop)
      {
        if (this.audioService != null) {
          Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());

          startService(i);
        }
      }
      else if (id == R.id.prev) {
        // Previous and next go to the service when it plays this list. Otherwise only the
        // playlist's cursor moves, and the list is redrawn to show it.
        if (isPlayingPlaylist()) {
          Intent i = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());

          startService(i);
        }
        else if (this.playlist != null) {
          this.playlist.moveToPrevious();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, 1).show();
        }
      }
      else if (id == R.id.next) {
        if (isPlayingPlaylist()) {
          Intent i = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());

          startService(i);
        }
        else if (this.playlist != null) {
          this.playlist.moveToNext(AdvanceMode.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, 1).show();
        }

      }
      else if (id == R.id.indicator_shuffle_box)
      {
        // Any order other than SEQUENTIAL turns shuffle off.
        if (getPlaybackOrder() == PlaybackOrder.SEQUENTIAL)
          setPlaybackOrder(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        else {
          setPlaybackOrder(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (id == R.id.indicator_repeat_box)
        switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
        // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. It starts from the REPEAT_MODE
        // name that setRepeatMode stored, or OFF when none is stored.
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
   * Builds the controls and list, restores saved dialog and status state, then starts getting the
   * playlist. The saved state must be read first, because it decides firstLoad and the load's
   * maximum age.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

    ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
    if (controlsStub != null)
    {
      controlsStub.setLayoutResource(R.layout.radio_controls);

      // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
      controlsStub.setInflatedId(-1);
      View controlsView = controlsStub.inflate();
      if (controlsView == null)
      {
        controlsStub.setVisibility(View.GONE);
      }
      else {
        TextView titleView = (TextView)controlsView.findViewById(R.id.track_title);
        if (titleView != null)
          try
          {
            // ColorParser.parse can throw IllegalArgumentException, in which case the title keeps
            // its layout color.
            titleView.setTextColor(ColorParser.parse("#bebebe"));
          } catch (IllegalArgumentException e) {
          }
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

    // Resolved once; the constructor's -1 marks the theme as unset.
    if (this.themeId == -1) {
      this.themeId = ActivityHelper.getThemeId(this);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActivityHelper.setupHomeButton(actionBar, false, prefResolver.shouldUseHomeAsUp(this, "button_grid"));

      ActivityHelper.applyTheme(this, actionBar, this.themeId);
    }
    ListView listView = getListView();
    registerForContextMenu(listView);

    this.backgroundImage = ((ImageView)findViewById(R.id.background_image));
    if (this.backgroundImage != null) {
      ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.radio61981_background_image);
    }

    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      int color = 2134061875;

      frosting.setBackgroundColor(color);
    }

    boolean haveHtml = false;
    // These keys must match the ones written in onSaveInstanceState.
    if (savedInstanceState != null)
    {
      this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

      this.lastBadHtml = savedInstanceState.getString("LastBad7Html");

      String msg = "got mLastBad7Html: " + this.lastBadHtml;

      AudioItem gettingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");

      // A fetch that was pending before recreation is restored, and haveHtml then sets the load's
      // maximum age to 0 below.
      if (gettingItem != null) {
        this.pendingItem = gettingItem;
        haveHtml = true;
      }

      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");

      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");

      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");

      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");

      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");

      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null) {
        setTrackTitle(this.statusText);
      }
      this.refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    // firstLoad is true only for a fresh start, so a rotation does not restart track 0.
    this.firstLoad = (savedInstanceState == null);

    // While the manager is loading or expanding, no new request is sent. Its broadcast reaches the
    // receiver that onStart registers.
    if (!Radio61981_PlaylistManager.isLoadingOrExpanding(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio61981_track_types, R.array.Radio61981_track_files);

      if (this.playlistExpandable) {
        this.needRefreshAction = true;

        // maxAge is 0 while the info dialog shows or a fetch was pending. Otherwise it is
        // 86,400,000 ms, which is 24 hours. The manager receives it as MAX_AGE_MILLISECS.
        long maxAge = 0L;
        if ((!this.showingTrackInfo) && (!haveHtml)) {
          maxAge = 86400000L;
        }
        Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61981.PlaylistManager.action.LOAD", null, this, Radio61981_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61981_playlist.json");

        intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(intent);
      }
      else
      {
        // A playlist that cannot be expanded is built straight from the four resource arrays and
        // shown at once.
        PlaylistExpander expander = new PlaylistExpander(this);
        this.playlist = expander.setPath("Radio61981/radio_playlist_289377_295341_61981").setTrackResources(this, R.array.Radio61981_track_files, R.array.Radio61981_track_titles, R.array.Radio61981_track_descriptions, R.array.Radio61981_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaybackOrder(getPlaybackOrder()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();

        updateList(listView);
      }
    }
    else
    {
      if (savedInstanceState == null) {
        // A recreated screen keeps its saved flags; only a fresh one recomputes them.
        this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio61981_track_types, R.array.Radio61981_track_files);

        this.needRefreshAction = this.playlistExpandable;
      }

      if (Radio61981_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    // Hardware volume keys adjust playback.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

    ScreenHelper.setup(this);

    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

    if (display != null)
      this.rotation = display.getRotation();
  }

  /**
   * Adds entries only for a valid playlist index. Item ids are the raw list positions, because
   * onContextItemSelected adds listOffset itself. Track info uses group 6, which is Menu.FIRST +
   * 5. The ringtone entry also needs isNotTelephony() to be true, matching the check in
   * setAsRingtone.
   */
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);

    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

    int position = info.position + this.listOffset;

    if ((this.playlist != null) && 
      (this.playlist.isValidIndex(position)))
    {
      AudioItem selectedItem = this.playlist.getItem(position);
      if (selectedItem != null) {
        menu.setHeaderTitle(selectedItem.getTitle());
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      }
      else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (this.ringtoneEnabled) {
        if (isNotTelephony()) {
          menu.add(Menu.FIRST, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
        }
      }

      if (this.notificationEnabled) {
        menu.add(Menu.FIRST + 1, info.position, Menu.NONE,
            R.string.audio_context_menu_notification_sound);
      }

      if (this.alarmEnabled) {
        menu.add(Menu.FIRST + 2, info.position, Menu.NONE,
            R.string.audio_context_menu_alarm_sound);
      }

      if (this.shareEnabled) {
        menu.add(Menu.FIRST + 3, info.position, Menu.NONE,
            R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Dialog 0 comes from DialogHelper, 2 is the track info dialog and 3 is the indeterminate
   * progress dialog shown while info loads. Other ids go to the superclass.
   */
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id) {
    case 0:
      dialog = DialogHelper.createDialog(this);
      break;
    case 2:
      LayoutInflater factory = LayoutInflater.from(this);
      // Kept in a field because onPrepareDialog and onSaveInstanceState look up views inside it.
      this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);

      AlertDialog dialog2 = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new InfoOkListener(this)).setOnCancelListener(new InfoCancelListener2(this)).create();

      dialog = dialog2;
      break;
    case 3:
      ProgressDialog progressDialog = new ProgressDialog(this);
      progressDialog.setMessage(getString(R.string.getting_track_info));

      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new ProgressCancelListener(this));

      dialog = progressDialog;
      break;
    default:
      dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  /**
   * Share is kept only when showShareAction is set, and its provider then gets the current share
   * intent. The refresh item is kept only when needRefreshAction is set, and a spinner requested
   * earlier is shown now.
   */
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);

    if (this.showShareAction) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();

        if (provider != null)
        {
          provider.setShareHistoryFileName("share_history.xml");
          provider.setShareIntent(createShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    ActivityHelper.addCommonMenuItems(inflater, menu);

    if (this.needRefreshAction) {
      this.refreshMenuItem = menu.findItem(R.id.refresh);
      if (this.refreshProgressPending)
        showRefreshProgress();
    }
    else
    {
      this.refreshMenuItem = null;

      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Stops a running info fetch and drops the references to the service and to the background
   * image's drawables, so this destroyed activity no longer holds them.
   */
  protected void onDestroy()
  {
    LifecycleHelper.onDestroy(this);
    super.onDestroy();
    AudioService service = this.audioService;
    if (this.infoTask != null) {
      this.infoTask.cancel(true);

      this.infoTask = null;
    }

    this.pendingItem = null;

    this.audioService = null;
    if (this.backgroundImage != null) {
      this.backgroundImage.setImageDrawable(null);
      this.backgroundImage.setBackgroundDrawable(null);
      this.backgroundImage = null;
    }
  }

  /**
   * List positions are shifted by listOffset, and a negative result is ignored.
   */
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    int trackIndex = position + this.listOffset;

    if (trackIndex >= 0) {
      playTrack(trackIndex);

      Analytics.trackEvent("Radio", "Play", "Radio61981");
    }
    super.onListItemClick(l, v, position, id);
  }

  /**
   * Items not marked handled fall through to ActivityHelper's common items and then to the
   * superclass.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();

    boolean handled = false;
    switch (itemId)
    {
    case R.id.stop:
      if (this.audioService != null) {
        Intent i = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());

        startService(i);
      }
      handled = true;

      break;
    // The list position is saved first, so updateList can restore it after the expansion.
    case R.id.refresh:
      savePreferences();

      expandPlaylist();

      Analytics.trackEvent("Radio", "Refresh", "Radio61981");

      Analytics.logEvent("Radio", "Refresh", null);

      handled = true;

      break;
    case R.id.share:
      Intent shareIntent = createShareIntent();
      startActivity(shareIntent);

      handled = true;

      break;
    case R.id.shuffle_mode_on:
      setPlaybackOrder(PlaybackOrder.SHUFFLE, null);
      break;
    case R.id.shuffle_mode_off:
      setPlaybackOrder(PlaybackOrder.SEQUENTIAL, null);
      break;
    // Repeat items count as handled only when a playlist exists.
    case R.id.repeat_mode_off:
      if (this.playlist != null) {
        setRepeatMode(RepeatMode.OFF, null);
        handled = true;
      }
      break;
    case R.id.repeat_mode_single:
      if (this.playlist != null) {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        handled = true;
      }
      break;
    case R.id.repeat_mode_all:
      if (this.playlist != null) {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        handled = true;
      }
      break;
    case R.id.goto_current_track:
      if (this.playlist != null) {
        AudioService service = this.audioService;
      }
      Toast.makeText(this, R.string.no_current_track, 1).show();
      handled = true;
      break;
     }


    if (!handled) {
      handled = ActivityHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    return handled;
  }

  /**
   * Saves the list position each time the screen leaves the foreground.
   */
  protected void onPause()
  {
    LifecycleHelper.onPause(this);
    super.onPause();

    savePreferences();

    this.resumed = false;
  }

  /**
   * Dialog 2 fills its sections from the trackInfo fields, dialog 3 starts the fetch for
   * pendingItem, and DialogHelper prepares dialog 0.
   */
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);

    if (id == 2) {
      // Each of the five sections follows one rule. A non-empty value shows the heading, line and
      // text, and an empty or null value hides all three.
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
        TextView titleView = (TextView)this.trackInfoView.findViewById(R.id.title_text);

        if (titleView != null) {
          // An empty title shows the no-title string instead of being hidden.
          if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0))
            titleView.setText(this.trackInfoTitle);
          else {
            titleView.setText(getString(R.string.track_has_no_title));
          }
        }

        View heading = this.trackInfoView.findViewById(R.id.artist_heading);

        View line = this.trackInfoView.findViewById(R.id.artist_line);

        TextView infoView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);

        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (infoView != null) {
            infoView.setText(this.trackInfoArtist);

            infoView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (infoView != null) {
            infoView.setVisibility(View.GONE);
          }

        }

        heading = this.trackInfoView.findViewById(R.id.album_heading);

        line = this.trackInfoView.findViewById(R.id.album_line);

        infoView = (TextView)this.trackInfoView.findViewById(R.id.album_text);

        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (infoView != null) {
            infoView.setText(this.trackInfoAlbum);

            infoView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (infoView != null) {
            infoView.setVisibility(View.GONE);
          }

        }

        heading = this.trackInfoView.findViewById(R.id.year_heading);

        line = this.trackInfoView.findViewById(R.id.year_line);

        infoView = (TextView)this.trackInfoView.findViewById(R.id.year_text);

        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (infoView != null) {
            infoView.setText(this.trackInfoYear);

            infoView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (infoView != null) {
            infoView.setVisibility(View.GONE);
          }

        }

        heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);

        line = this.trackInfoView.findViewById(R.id.shoutcast_line);

        infoView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);

        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
        {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (infoView != null) {
            infoView.setText(this.trackInfoShoutcast);

            infoView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (infoView != null) {
            infoView.setVisibility(View.GONE);
          }

        }

        heading = this.trackInfoView.findViewById(R.id.description_heading);

        line = this.trackInfoView.findViewById(R.id.description_line);

        infoView = (TextView)this.trackInfoView.findViewById(R.id.description_text);

        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (heading != null) {
            heading.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (infoView != null) {
            infoView.setText(this.trackInfoDescription);

            infoView.setVisibility(View.VISIBLE);

            // Only the description section posts ScrollToBottom with the scroll view, and only
            // after its text is set.
            ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              scrollView.post(new ScrollToBottom(this, scrollView));
            }
          }
        }
        else
        {
          if (heading != null) {
            heading.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (infoView != null) {
            infoView.setVisibility(View.GONE);
          }
        }
      }
    }
    else if (id == 3) {
      // Chooses the fetch. A live stream gets stream metadata unless its URI equals lastBadHtml,
      // which reuses empty metadata. An asset is read through an asset file descriptor, and
      // anything else goes to the remote info task. Each task reports to a callback that holds
      // this screen and the item.
      if (this.pendingItem != null) {
        AudioItem audioItem = this.pendingItem;
        if (audioItem.getTrackType().isLiveStream()) {
          if (isNewHtml(audioItem.getUri())) {
            this.pendingItem = audioItem;
            MetadataTask task = new MetadataTask(new Radio61981TrackLoadCallback(this, audioItem));
            this.infoTask = task;
            task.execute(new String[] { audioItem
                .getUri() });
          }
          else {
            onTrackInfoLoaded(audioItem, StreamMetadata.empty());
          }

        }
        else
        {
          this.pendingItem = audioItem;

          Radio61981MetadataCallback callback = new Radio61981MetadataCallback(this, audioItem);
          if (audioItem.isAsset())
          {
            AssetInfoTask task = new AssetInfoTask(callback);
            this.infoTask = task;
            try {
              String filename = audioItem.getUri();
              // Example: folder Radio61981 and URI a.mp3 open Radio61981/a.mp3. An empty or null
              // folder leaves the URI as it is.
              String assetDir = this.playlist != null ? this.playlist.getFolder() : null;
              if ((assetDir != null) && (!"".equals(assetDir))) {
                filename = assetDir + "/" + filename;
              }
              AssetFileDescriptor afd = getAssets().openFd(filename);
              task.execute(new AssetFileDescriptor[] { afd });
            } catch (IOException e) {
              // A failed open clears the fetch state as onTrackInfoLoaded would, then posts the
              // error to the handler.
              e.printStackTrace();

              this.infoTask = null;

              this.pendingItem = null;

              if (this.handler != null) {
                this.handler.post(new TrackInfoErrorPoster(this, audioItem));
              }
            }
          }
          else
          {
            RemoteInfoTask task = new RemoteInfoTask(callback);
            this.infoTask = task;
            task.execute(new String[] { audioItem
                .getUri() });
          }
        }
      }
      else {
        // Opening dialog 3 with no pending item posts NullItemPoster and logs the error.
        if (this.handler != null) {
          this.handler.post(new NullItemPoster(this));
        }

        Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
      }
    }
    else if (id == 0)
    {
      DialogHelper.prepareDialog(dialog);
    }
  }

  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * LifecycleHelper.onRestart runs only for an expandable playlist.
   */
  protected void onRestart()
  {
    super.onRestart();

    if (this.playlistExpandable)
      LifecycleHelper.onRestart();
  }

  /**
   * Kept for onResume, which applies it to the list and then clears it.
   */
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);

    this.listState = savedInstanceState.getParcelable("listState");
  }

  protected void onResume()
  {
    super.onResume();

    if (this.listState != null) {
      getListView().onRestoreInstanceState(this.listState);
      this.listState = null;
    }

    LifecycleHelper.onResume(this);
  }

  public Object onRetainNonConfigurationInstance()
  {
    this.resumed = true;

    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Writes every key that onCreate reads back. The info dialog's scroll offset is measured only
   * while the dialog shows; otherwise the key is absent and onCreate reads 0.
   */
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    this.listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", this.listState);
    // Only a pending item is saved. With none, the key is absent and onCreate treats that as no
    // fetch.
    if (this.pendingItem != null) {
      outState.putParcelable("GettingTrackInfo", this.pendingItem);
    }
    outState.putString("LastBad7Html", this.lastBadHtml);

    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
      View scrollView = this.trackInfoView.findViewById(R.id.scrollview);

      if (scrollView != null) {
        this.trackInfoScrollY = scrollView.getScrollY();

        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }

    }

    outState.putString("TrackInfoTitle", this.trackInfoTitle);

    outState.putString("TrackInfoAlbum", this.trackInfoAlbum);

    outState.putString("TrackInfoArtist", this.trackInfoArtist);

    outState.putString("TrackInfoYear", this.trackInfoYear);

    outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);

    outState.putString("TrackInfoDescription", this.trackInfoDescription);

    outState.putBoolean("StartProgressWhenActionReady", this.refreshProgressPending);

    outState.putBoolean("NeedRefreshAction", this.needRefreshAction);

    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

    outState.putString("StatusText", this.statusText);
  }

  /**
   * Binds the audio service once and registers the three receivers, each only if not already
   * registered; onStop undoes both. updateNowPlaying then refreshes the controls, and does nothing
   * while audioService is still null.
   */
  protected void onStart()
  {
    super.onStart();

    LifecycleHelper.onStart(this);

    ActivityHelper.applyActionBarTheme(getSupportActionBar(), this.themeId);

    this.playerType = PodcastPreferences.getPlaybackMode(this);

    if ((!this.serviceBound) && (!this.serviceBinding)) {
      this.serviceBinding = true;
      // The START intent with PLAYER_TYPE 3 is passed to bindService only. Flag 1 is
      // BIND_AUTO_CREATE.
      Intent intent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null, this, AudioService.class);

      intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);

      bindService(intent, this.playerConnection, 1);
    }

    if (this.audioServiceReceiver == null) {
      // The audio receiver gets all five playback actions, and TRACK_CHANGED is delivered but left
      // unhandled there.
      IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");

      filter.addAction("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");

      filter.addAction("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");

      filter.addAction("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");

      filter.addAction("com.mivorio.dev295341.app289377.broadcast.ERROR");

      filter.addCategory("android.intent.category.DEFAULT");

      this.audioServiceReceiver = new Radio61981$AudioServiceReceiver(this);
      if (this.audioServiceReceiver != null) {
        registerReceiver(this.audioServiceReceiver, filter);
      }

    }

    if (this.ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");

      filter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");

      filter.addCategory("android.intent.category.DEFAULT");

      this.ringtoneReceiver = new Radio61981$SetRingtoneReceiver(this);

      if (this.ringtoneReceiver != null) {
        registerReceiver(this.ringtoneReceiver, filter);
      }
    }
    if (this.playlistReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.Radio61981.PlaylistManager.broadcast.PLAYLIST_LOADED");

      filter.addAction("com.mivorio.dev295341.app289377.Radio61981.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

      filter.addAction("com.mivorio.dev295341.app289377.Radio61981.PlaylistManager.broadcast.PLAYLIST_SAVED");

      filter.addAction("com.mivorio.dev295341.app289377.Radio61981.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

      filter.addAction("com.mivorio.dev295341.app289377.Radio61981.PlaylistManager.broadcast.ERROR");

      filter.addCategory("android.intent.category.DEFAULT");

      this.playlistReceiver = new Radio61981$PlaylistManagerReceiver(this);

      if (this.playlistReceiver != null) {
        registerReceiver(this.playlistReceiver, filter);
      }
    }
    updateNowPlaying();

    Analytics.startSession(this, "Radio");
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding. It then
   * cancels the refresh task, unbinds and unregisters the receivers, nulling each so onStart
   * registers fresh ones. The title view and seek bar references are cleared so they are looked up
   * again, and the spinner is hidden.
   */
  protected void onStop()
  {
    super.onStop();

    if ((this.playlistExpandable) && (!Radio61981_PlaylistManager.isSavingOrExpanding(this))) {
      savePlaylist();
    }

    if (this.refreshTask != null) {
      this.refreshTask.cancel(true);

      this.refreshTask = null;
    }

    if (this.serviceBound) {
      unbindService(this.playerConnection);
      // Both flags are reset so the next onStart binds again.
      this.serviceBound = false;
      this.serviceBinding = false;
    }

    if (this.audioServiceReceiver != null) {
      unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }

    if (this.ringtoneReceiver != null) {
      unregisterReceiver(this.ringtoneReceiver);
      this.ringtoneReceiver = null;
    }

    if (this.playlistReceiver != null) {
      unregisterReceiver(this.playlistReceiver);
      this.playlistReceiver = null;
    }

    this.trackTitleView = null;

    this.seekBar = null;

    hideRefreshProgress();

    LifecycleHelper.onStop(this);

    Analytics.endSession(this);
  }

  protected void onUserLeaveHint() {
    AudioService audioService = this.audioService;
  }
}
