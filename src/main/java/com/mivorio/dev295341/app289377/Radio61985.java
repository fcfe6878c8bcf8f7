/*
 * Shows a radio playlist as a list screen, lets the user play, pause and step through it through a
 * bound AudioService, and keeps the on-screen controls in step with that service. The playlist is
 * either built from string-array resources or, when expandable, loaded and expanded through the
 * Radio61985_PlaylistManager service, which hands the result back through a static slot and a
 * broadcast. Three receivers registered in onStart and removed in onStop carry player state,
 * ringtone results and playlist results back into the activity's shared fields. Long-press menus
 * set ringtones, share, download and fetch track info. The track info fetch starts when its
 * progress dialog is prepared and ends in the info dialog. Shuffle, repeat and list position are
 * written to preferences so they survive restarts, and track info survives recreation through the
 * saved instance state.
 */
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
 * Registered as the click listener for the play, pause and stop buttons in onCreate; onClick also
 * handles prev, next and the shuffle and repeat indicators by view ID.
 */
public class Radio61985 extends SherlockListActivity implements View.OnClickListener
{
  /**
   * -1 marks a theme not yet resolved; onCreate fills it from ActivityHelper.getThemeId, and it is
   * later used for action bar theming and for the app name in fallback share text.
   */
  int themeId = -1;

  /**
   * Static, so it is shared by every instance of this activity; isAutoResume returns it to the
   * service connections.
   */
  private static boolean enabled = true;

  /**
   * One shared helper across instances; onCreate asks it whether the action bar home button should
   * act as "up" for the "button_grid" key.
   */
  private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

  /**
   * Refreshed from PodcastPreferences each time onStart runs.
   */
  private PlaybackMode playerType = PlaybackMode.STREAM;

  // Context menu group IDs
  protected static final int GROUP_CONTEXT_PLAY_IN_BACKGROUND = 14;
  /**
   * The group ID, not the item ID, picks the action in onContextItemSelected, because the item ID
   * carries the list row. onCreateContextMenu here adds entries from five of these groups, while
   * onContextItemSelected has a case for each of them.
   */
  protected static final int GROUP_CONTEXT_PLAY_IN_FOREGROUND = 15;
  protected static final int GROUP_CONTEXT_PAUSE = 16;
  protected static final int GROUP_CONTEXT_STOP = 17;
  protected static final int GROUP_CONTEXT_PLAY_NEXT = 18;
  protected static final int GROUP_CONTEXT_SHOW_TRACK_INFO = 6;
  protected static final int GROUP_CONTEXT_RINGTONE = 1;
  protected static final int GROUP_CONTEXT_NOTIFICATION_SOUND = 2;
  protected static final int GROUP_CONTEXT_ALARM_SOUND = 3;
  protected static final int GROUP_CONTEXT_SHARE = 4;
  protected static final int GROUP_CONTEXT_DOWNLOAD = 12;
  protected static final int GROUP_CONTEXT_PLAY_AND_DOWNLOAD = 11;
  protected static final int GROUP_CONTEXT_PLAY_DOWNLOADED = 13;
  protected static final int GROUP_CONTEXT_DELETE_DOWNLOADED = 19;

  // Dialog IDs
  private static final int DIALOG_PROGRESS = 0;
  /**
   * DIALOG_GETTING_TRACK_INFO shows an indeterminate spinner and its onPrepareDialog starts the
   * fetch; DIALOG_TRACK_INFO then shows the fields the fetch filled in.
   */
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_GETTING_TRACK_INFO = 3;


  /**
   * Created lazily by showToast and reused, so a new message replaces the text of the visible
   * toast instead of queueing another one.
   */
  private Toast toast = null;

  /**
   * Last text given to setStatusText; it is saved and restored across recreation, and the
   * receivers compare it with the no_track string to decide whether to blank it.
   */
  String statusText;
  /**
   * Set in onRetainNonConfigurationInstance and cleared in onPause.
   */
  private boolean retainingConfig;
  /**
   * Captured from the saved state in onRestoreInstanceState and applied once in onResume, then
   * nulled so later resumes keep the user's scroll.
   */
  private Parcelable listState;
  /**
   * Added to a visible row position to get the playlist index, in the click handler, in the
   * context menu builder and in the context menu handler.
   */
  private int listOffset;
  /**
   * When false, onCreateOptionsMenu removes the share action instead of wiring a
   * ShareActionProvider.
   */
  private boolean showShareAction = false;
  /**
   * Gates the Share entry both when the context menu is built and when the entry is chosen.
   */
  private boolean shareEnabled = true;
  private boolean playlistExpandable;  // True if playlist can be expanded from a playlist_X.json file
  private boolean needRefreshAction; // True if we need to show the refresh action
  private boolean startProgressWhenActionReady; // True if we should show the progress animation for our refresh action icon when it is instantiated
  boolean firstLoad;  // True if this is the first time loading the playlist
  /**
   * Non-null only while the options menu holds a refresh action; showRefreshProgress and
   * hideRefreshProgress swap its action view to show or stop the spinner.
   */
  private MenuItem refreshItem;


  // Service values
  AudioService audioService;
  /**
   * Each of the three receivers is registered in onStart only while its field is null and is
   * unregistered and nulled in onStop, so each is registered at most once per start.
   */
  private AudioServiceReceiver audioReceiver;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  /**
   * Set through the cache service connection and cleared by clearCacheState; when it is null,
   * download and delete requests are sent as startService intents instead of direct calls.
   */
  AudioCacheService cacheService;
  /**
   * Cancelled and cleared in onStop.
   */
  private AsyncTask<?, ?, ?> task;

  /**
   * Built in onCreate for a fixed playlist, or replaced by PlaylistManagerReceiver when the
   * manager reports a loaded or expanded playlist.
   */
  Playlist playlist;
  // Show track info
  private View trackInfoView;
  /**
   * Read from the dialog's scroll view in onSaveInstanceState, restored in onCreate, reapplied by
   * TrackInfoScrollRestorer and reset to 0 by refreshTrackInfoViews.
   */
  int trackInfoScrollY;
  AudioItem trackInfoItem; // Item we are getting track info for
  /**
   * The running metadata, asset or remote info task; onDestroy cancels it, and postTrackInfo and
   * stopInfoLoading clear it when a result arrives.
   */
  InfoTask infoTask;
  /**
   * Restored in onCreate; while true, onPrepareDialog fills the info views and onSaveInstanceState
   * records the scroll position.
   */
  boolean showingTrackInfo;
  /**
   * The six trackInfo strings are filled by applyStreamMetadata or the metadata callbacks and read
   * by onPrepareDialog; a null or empty value hides that section of the dialog.
   */
  String trackInfoTitle;
  String trackInfoArtist;
  String trackInfoAlbum;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  TrackInfoLoader trackInfoLoader;

  /**
   * onStart binds only when serviceBound and bindPending are both false; onStop unbinds only when
   * serviceBound is set and then clears both flags, so the next onStart binds again.
   */
  boolean serviceStarted;
  boolean serviceBound = false;
  private boolean bindPending = false;
  boolean pendingFlag = false;

  /**
   * These three flags gate the ringtone, notification and alarm entries both when the context menu
   * is built and when an entry is chosen.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;


  // UI
  SeekBar seekBar;
  TextView timeCurrent;
  private TextView trackTitleView;
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;

  /**
   * Created with the activity, so runnables posted from task callbacks run on the thread that
   * created the activity.
   */
  private final Handler handler = new Handler();

  /**
   * Set from the display rotation at the end of onCreate.
   */
  private int lastRotation = -1;

  // Last HTML that failed to give an itunes_id7. Used to avoid repeatedly trying to parse bad HTML.
  volatile String lastBad7Html;

  // Binding to the AudioService
  private ServiceConnection serviceConnection = new Radio61985AudioServiceConnection(this);

  private ServiceConnection otherServiceConnection = new Radio61985CacheServiceConnection(this);

  // Display of track title and time position
  ControlsHelper controls = new ControlsHelper(new ControlsListener(this));

  // Updates the time position while playing
  Runnable timeUpdater = new Radio61985TimeUpdater(this);

  // Gets the text used for the Share intent
  private String getListeningText(AudioItem listeningTo)
  {
    // Builds "title (artist, year, album) uri" from whatever parts are present, then wraps it in
    // the listening_to string. A null item still goes through the wrapper, with an empty name.
    String listeningText = "";
    if (listeningTo != null)
    {
      // A title is what enables the metadata and URI parts; with no title, only the URI, or
      // nothing, is used.
      listeningText = listeningTo.getTitle();
      if ((listeningText == null) || (listeningText.length() == 0))
      {
        // If the track has no title, use the track URI
        String uriText = listeningTo.getUri();
        // The URI stands in for the title here, without parentheses or share checks.
        if ((uriText != null) && (uriText.length() > 0))
          listeningText = listeningTo.getUri();
        else
          listeningText = "";
      } else
      {
        // If the track has a title, add any available metadata, like artist, album and year if available
        String artist = listeningTo.getArtist();
        String year = listeningTo.getYear();
        String album = listeningTo.getAlbum();
        // Each part counts only if it is non-null and non-empty, so a blank artist takes no slot
        // and leaves no stray comma.
        boolean hasArtist = ((artist != null) && (artist.length() > 0));
        boolean hasYear = ((year != null) && (year.length() > 0));
        boolean hasAlbum = ((album != null) && (album.length() > 0));
        // Example: title "Song", no artist, year "1999", album "Live" gives "Song (1999, Live)";
        // with only the album it gives "Song (Live)".
        if ((hasArtist) || (hasYear) || (hasAlbum))
        {
          listeningText += " (";
          if (hasArtist)
          {
            listeningText += artist;
            // Show all non-empty values, separated by commas, without a leading or trailing comma
            if (hasYear)
              listeningText += ", " + year;
            if (hasAlbum)
              listeningText += ", " + album;
          } else if (hasYear)
          {
            listeningText += year;
            if (hasAlbum)
              listeningText += ", " + album;
          } else if (hasAlbum)
          {
            listeningText += album;
          }
          listeningText += ")";
        }

        // Append URI if it is available
        if (listeningTo.shouldShareUri())
        {
          // The space is added only when there is text before the URI, so the result never starts
          // with a blank.
          if (listeningText.length() > 0)
            listeningText += " ";
          listeningText += listeningTo.getUri();
        }

      }
    }

    // Every return passes through this format string, so the caller always gets the listening_to
    // wrapper even when listeningText is empty.
    String text = getString(R.string.listening_to, listeningText);

    return text;
  }

  // Set the song as a ringtone, notification sound or alarm sound
  private void setAsSound(int listPos, int type)
  {
    // Make sure SD card is available
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    {
      // Checks run in order: storage mounted, playlist present, index valid, not a live stream,
      // and phone service for ringtones only. Each failure shows its own toast and stops.
      if (playlist != null)
      {
        AudioItem audioItem = null;
        if (playlist.isValidIndex(listPos))
          audioItem = playlist.getItem(listPos);
        if (audioItem != null)
        {
          // Live streams are refused before any service work because they have no finite file to
          // hand to RingtoneManager.
          if (audioItem.getTrackType().isLiveStream())
          {
            // Live streams cannot be used as ringtones or sounds
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
          } else
          {
            // Check for phone service
            if (!hasPhoneService() && (type == RingtoneManager.TYPE_RINGTONE))
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            else
            {
              // Start service to set sound
              Intent serviceIntent = new Intent(this, SetRingtoneService.class);
              // The item, its playlist folder and the RingtoneManager type go to
              // SetRingtoneService; the result comes back as a RINGTONE_SET or ERROR broadcast to
              // SetRingtoneReceiver.
              serviceIntent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", audioItem);
              serviceIntent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
              serviceIntent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE", type);
              startService(serviceIntent);
            }
          }
        } else
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      } else
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    } else
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
  }

  // Update list data adapter, without changing scroll position
  void updateListAdapter(ListView listView)
  {
    // With a null view nothing happens at all, including the first-load autoplay, so firstLoad
    // stays set for a later call.
    if (listView != null)
    {
      // Set initialized list adapter. If already present, update with the new playlist.
      if (getListAdapter() == null)
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio61985));
      else
      {
        // Reusing the adapter and swapping its playlist keeps the ListView's adapter identity, so
        // the list does not reset when a loaded or expanded playlist arrives.
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null)
          adapter.setPlaylist(playlist);
      }

      // Restore the ListView position
      SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
      // Reads the position saved by saveListPosition; with nothing saved both values default to 0,
      // which scrolls to the top.
      if (preferences != null)
      {
        int index = preferences.getInt("listIndex", 0);
        int top = preferences.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }

      // On first load, start the first track if the service is in a state where it should be started from here
      if ((firstLoad) && (playlist != null) && (audioService != null))
      {
        // On first load, playback starts at track 0 when the service is stopped, or when it is
        // paused on a different playlist. firstLoad stays set until both the playlist and the
        // service exist, so a later call can still trigger it.
        boolean servicePlaylistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
        if ((audioService.isStopped()) || ((audioService.isPaused()) && (!servicePlaylistMatch)))
          playTrack(0);
        firstLoad = false;
      }
    }
  }

  // Posts a runnable to give metadata and track info to the UI
  void postTrackInfo(AudioItem audioItem, StreamMetadata metadata)
  {
    // Clear state used while getting track info
    infoTask = null;
    // Cleared before posting so a state save in between does not record a request that has already
    // finished, which would make onCreate restart it.
    trackInfoItem = null;

    // post to display metadata
    if (handler != null)
      handler.post(new Radio61985TrackInfoPoster(this, audioItem, metadata));
  }

  // Stores the track info to display from the audio item and its stream metadata
  void applyStreamMetadata(AudioItem audioItem, StreamMetadata metadata)
  {
    // The comparison is by identity with the shared empty instance, which is what the bad-HTML
    // path in onPrepareDialog posts, so that path takes the title-only branch.
    if ((metadata != null) && (metadata != StreamMetadata.empty()))
    {
      String lineSeparator = System.getProperty("line.separator");
      // Example: item title "Jazz FM" and stream song "Blue Train" give "Jazz FM", a blank line,
      // then "Blue Train"; an empty song title leaves just "Jazz FM".
      if (metadata.getSongTitle().length() > 0)
        trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
      else
        trackInfoTitle = audioItem.getTitle();
      // Five lines: online or offline from a non-zero stream status, current and unique listeners,
      // peak, maximum and bitrate, each from a formatted string resource.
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
    } else
    {
      trackInfoTitle = audioItem.getTitle();
      trackInfoShoutcast = "";
    }
    // Streams carry no artist, album or year here, so these are blanked and onPrepareDialog hides
    // those sections.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = audioItem.getDescription();
  }

  // Sets the playlist mode. Message text, if non-null or non-zero-length, is displayed.
  private void setPlaylistMode(PlaybackOrder mode, String messageText)
  {
    // The activity's playlist and the service's playlist can be different objects, so the order is
    // set on each one that exists.
    if (playlist != null)
      playlist.setPlaybackOrder(mode);
    Playlist servicePlaylist = null;
    if (audioService != null)
      servicePlaylist = audioService.getPlaylist();
    if (servicePlaylist != null)
      servicePlaylist.setPlaybackOrder(mode);

    // Commit it so we retain the state next time the user starts the app
    SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE);
    // The mode is stored by enum name in the shared AudioActivity preferences file, which other
    // screens can open under the same name.
    if (sharedPreferences != null)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", mode.name());
        // commit writes synchronously, so the value is on disk before the toast shows.
        editor.commit();
      }
    }

    if ((messageText != null) && (messageText.length() > 0))
      showToast(messageText);
  }

  // Sets the repeat mode. Message text, if non-null or non-zero-length, is displayed.
  private void setRepeatMode(RepeatMode mode, String messageText)
  {
    // Like the playlist mode, it is applied to both the service and this playlist, then stored by
    // enum name.
    if (audioService != null)
      audioService.setRepeatMode(mode);
    if (playlist != null)
      playlist.setRepeatMode(mode);

    // Commit it so we retain the state next time the user starts the app
    SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE);
    if (sharedPreferences != null)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null)
      {
        // onClick reads this key back with RepeatMode.valueOf to step the cycle, so the stored
        // name must be a RepeatMode constant.
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }

    if ((messageText != null) && (messageText.length() > 0))
      showToast(messageText);
  }

  // Shows the pause button while this playlist is playing, otherwise the play button.
  private void updatePlayPauseButtons(boolean playing)
  {
    // Playing only counts when the service is on this playlist; if another playlist is playing,
    // this screen still shows its play button. Exactly one of the two buttons is visible after the
    // call.
    boolean isPlaylistPlaying = playing && isPlaylistPlaying();

    if (playButton == null)
      playButton = (ImageButton)findViewById(R.id.play);
    if (playButton != null)
    {
      if (isPlaylistPlaying)
        playButton.setVisibility(View.GONE);
      else
        playButton.setVisibility(View.VISIBLE);
    }

    if (pauseButton == null)
      pauseButton = (ImageButton)findViewById(R.id.pause);
    if (pauseButton != null)
    {
      if (isPlaylistPlaying)
        pauseButton.setVisibility(View.VISIBLE);
      else
        pauseButton.setVisibility(View.GONE);
    }
  }

  // Returns true if the html is non-null and differs from the last bad html.
  boolean isNewHtml(String html)
  {
    boolean result;
    if (html == null)
      result = false;
    else
    {
      result = ! html.equals(lastBad7Html);
    }

    return result;
  }

  // Checks whether a cached copy of the given URI exists
  private boolean isDownloaded(String uri)
  {
    // The check is false unless the cache service is bound, the URI is non-empty and the file at
    // the service's local path exists.
    return (cacheService != null) && (uri != null) && (uri.length() > 0) && new File(cacheService.getLocalPath(uri)).exists();
  }

  // Clears the track info fields before a result fills them again
  void resetTrackInfo()
  {
    // Empty strings rather than nulls, so onPrepareDialog hides each section.
    trackInfoTitle = "";
    trackInfoAlbum = "";
    trackInfoArtist = "";
    trackInfoYear = "";
    trackInfoShoutcast = "";
    trackInfoDescription = "";
  }

  // The info request is over, so no task or item is pending any more
  void stopInfoLoading()
  {
    // Clearing trackInfoItem also stops onSaveInstanceState from saving it, so a recreation does
    // not restart the fetch.
    infoTask = null;
    trackInfoItem = null;
  }

  // New track info starts at the top of the dialog. onPrepareDialog fills the views.
  void refreshTrackInfoViews()
  {
    // Zero scroll means the restorer posted from onPrepareDialog puts a new description at the
    // top.
    trackInfoScrollY = 0;
  }

  // The service is paused on this playlist, so the time blinks
  void startTimeBlinking()
  {
    // The controls can be null, so the call is guarded.
    if (controls != null)
      controls.startBlinking();
  }

  // The cache service went away
  void clearCacheState()
  {
    // Later download and delete requests fall back to service intents once this is null.
    cacheService = null;
  }

  // The flag the connections hand to the service as its auto-resume setting
  static boolean isAutoResume()
  {
    // Read by the connection classes, which pass it to the service.
    return enabled;
  }

  /**
   * Accessor for the shared static helper.
   */
  static HomeAsUpHelper getHomeAsUpHelper()
  {
    return homeAsUpHelper;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    super.onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public void onBackPressed()
  {
    // The lifecycle helper runs before super, which finishes the activity.
    LifecycleHelper.onBackPressed(this);

    super.onBackPressed();
  }

  // Handles clicks for all the buttons
  @Override
  public void onClick(View view)
  {
    // A null view is ignored; otherwise the view ID selects the action, and IDs not listed do
    // nothing.
    if (view != null)
    {
      int id = view.getId();
      if (id == R.id.play)
      {
        // The service is pointed at this playlist and refreshed before the play intent, so
        // playback starts on this list at its current index with player type 3.
        if (audioService != null)
        {
          audioService.setPlaylist(playlist);
          audioService.refreshPlaylist();
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          // With no playlist the track index stays 0.
          int trackPos = 0;
          if (playlist != null)
            trackPos = playlist.getCurrentIndex();
          intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", trackPos);
          intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
          startService(intent);
          Analytics.trackEvent("Radio", "Play", "Radio61985");
        }
      } else if (id == R.id.pause)
      {
        if (audioService != null)
        {
          // The intent names the service's own action and class, so startService sends the command
          // to the already running service.
          Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.stop)
      {
        if (audioService != null)
        {
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.prev)
      {
        // If the service is on this playlist, it moves the track itself; otherwise only this
        // playlist's cursor moves and the list redraws, without starting playback.
        if (isPlaylistPlaying())
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        else
        {
          // Move the playlist back
          if (playlist != null)
          {
            playlist.moveToPrevious();
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          } else
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next)
      {
        if (isPlaylistPlaying())
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        else
        {
          // Advance the playlist
          if (playlist != null)
          {
            // MANUAL marks a user step, as opposed to an automatic advance at the end of a track.
            playlist.moveToNext(AdvanceMode.MANUAL);
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          } else
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle_box)
      {
        // Toggle playlist mode
        if (getPlaylistMode() == PlaybackOrder.SEQUENTIAL)
          setPlaylistMode(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        else
          setPlaylistMode(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      } else if (id == R.id.indicator_repeat_box)
      {
        // Toggle repeat mode
        String message;
        // The current mode is read from preferences, defaulting to OFF, and stepped OFF to
        // ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each step.
        RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
        switch (mode)
        {
          case OFF:
            message = getString(R.string.repeating_current_song);
            mode = RepeatMode.ONE_TRACK;
            setRepeatMode(mode, message);
            break;
          case ONE_TRACK:
            message = getString(R.string.repeating_all_songs);
            mode = RepeatMode.ALL_TRACKS;
            setRepeatMode(mode, message);
            break;
          case ALL_TRACKS:
            message = getString(R.string.repeat_is_off);
            mode = RepeatMode.OFF;
            setRepeatMode(mode, message);
            break;
        }
      }
    }
  }

  // This works together with onCreateContextMenu to set things up so that the context menu is for the list entry.
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    // Every handled group returns true, even when its enable flag is off, so the selection is
    // consumed rather than passed to super.
    boolean result = false;

    // onCreateContextMenu puts the visible row position in the item ID; -1 means no row, and that
    // case goes to super.
    int listPos = item.getItemId();
    if (listPos != -1)
    {
      // Adds back the offset removed when the menu was built, giving the playlist index.
      listPos += listOffset;

      // Get the groupID from the item, and use this instead of itemID!
      switch (item.getGroupId())
      {
        case GROUP_CONTEXT_RINGTONE:
          if (ringtoneEnabled)
            setAsSound(listPos, RingtoneManager.TYPE_RINGTONE);
          result = true;
          break;

        case GROUP_CONTEXT_NOTIFICATION_SOUND:
          if (notificationEnabled)
            setAsSound(listPos, RingtoneManager.TYPE_NOTIFICATION);
          result = true;
          break;

        case GROUP_CONTEXT_ALARM_SOUND:
          if (alarmEnabled)
            setAsSound(listPos, RingtoneManager.TYPE_ALARM);
          result = true;
          break;

        // The text comes from the row's item rather than the playing track; a missing playlist or
        // item shows an error toast and no chooser.
        case GROUP_CONTEXT_SHARE:
          if (shareEnabled)
          {
            Intent intent = null;
            if (playlist != null)
            {
              AudioItem listeningTo = playlist.getItem(listPos);
              if (listeningTo != null)
              {
                String listeningText = getListeningText(listeningTo);
                // Falls back to "listening to" plus the app name when the text is empty.
                if (listeningText.length() == 0)
                  listeningText = getString(R.string.listening_to, ActivityHelper.getAppName(this, themeId));

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, listeningText);
              } else
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            if (intent != null)
              startActivity(intent);
          }
          result = true;
          break;

        // Only records the item and shows the spinner dialog; the fetch itself starts in
        // onPrepareDialog for DIALOG_GETTING_TRACK_INFO.
        case GROUP_CONTEXT_SHOW_TRACK_INFO:
          if (playlist != null)
          {
            AudioItem audioItem = playlist.getItem(listPos);
            if (audioItem != null)
            {
              audioItem.getTrackType().isLiveStream();

              // Get track info
              trackInfoItem = audioItem;
              showDialog(DIALOG_GETTING_TRACK_INFO);
            }
          }

          result = true;
          break;

        // The background and foreground entries both run playTrack the same way and log the same
        // analytics event.
        case GROUP_CONTEXT_PLAY_IN_BACKGROUND:
          playTrack(listPos);
          Analytics.trackEvent("Radio", "Play", "Radio61985");
          result = true;
          break;

        case GROUP_CONTEXT_PLAY_IN_FOREGROUND:
          playTrack(listPos);
          Analytics.trackEvent("Radio", "Play", "Radio61985");
          result = true;
          break;

        case GROUP_CONTEXT_PAUSE:
          // Pause applies only when the row is the service's current track on this playlist;
          // auto-resume is turned off first so the pause stays in effect.
          if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(listPos)))
          {
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
          }
          result = true;
          break;

        case GROUP_CONTEXT_STOP:
          // Same guard as pause, sending the stop action instead.
          if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(listPos)))
          {
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
          }
          result = true;
          break;

        case GROUP_CONTEXT_PLAY_NEXT:
        {
          if ((audioService != null) && (playlist != null))
          {
            boolean changed;
            // On the current track the service's player is released. For any row, the cached
            // position is reset to 0 when the cache service is bound, and the list is redrawn only
            // if something changed.
            if ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(listPos)))
            {
              audioService.refreshPlaylist();
              audioService.setAutoResume(false);
              audioService.releasePlayer();
              if (cacheService != null)
                cacheService.setPosition(playlist.getUriAt(listPos), 0);
              changed = true;
            } else if (cacheService != null)
            {
              cacheService.setPosition(playlist.getUriAt(listPos), 0);
              changed = true;
            } else
              changed = false;
            if (changed)
            {
              BaseAdapter adapter = (BaseAdapter)getListAdapter();
              if (adapter != null)
                adapter.notifyDataSetChanged();
            }
          }
          result = true;
          break;
        }
        // Only downloadable, non-live items are fetched. A bound cache service is called directly;
        // otherwise a DOWNLOAD intent with AUTOPLAY true is started.
        case GROUP_CONTEXT_PLAY_AND_DOWNLOAD:
          if (playlist != null)
          {
            AudioItem audioItem = playlist.getItem(listPos);
            if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.getTrackType().isLiveStream()))
            {
              if (cacheService != null)
                cacheService.download(audioItem.getUri(), false, true);
              else
              {
                Intent serviceIntent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                serviceIntent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
                serviceIntent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
                startService(serviceIntent);
              }
              Analytics.trackEvent("Radio", "Play", "Radio61985");
            }
          }

          result = true;
          break;

        // Same as play-and-download, with AUTOPLAY false.
        case GROUP_CONTEXT_DOWNLOAD:
          if (playlist != null)
          {
            AudioItem audioItem = playlist.getItem(listPos);
            if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.getTrackType().isLiveStream()))
            {
              if (cacheService != null)
                cacheService.download(audioItem.getUri(), false, false);
              else
              {
                Intent serviceIntent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                serviceIntent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
                serviceIntent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
                startService(serviceIntent);
              }
            }
          }
          result = true;
          break;

        // Calls cancelDownload on the row's URI, and only while the cache service is bound.
        case GROUP_CONTEXT_PLAY_DOWNLOADED:
          if ((playlist != null) && (cacheService != null))
          {
            AudioItem audioItem = playlist.getItem(listPos);
            if (audioItem != null)
              cacheService.cancelDownload(audioItem.getUri());
          }
          result = true;
          break;

        // Deletes the cached copy directly through a bound service, or sends a DELETE intent with
        // the URI otherwise.
        case GROUP_CONTEXT_DELETE_DOWNLOADED:
          if (playlist != null)
          {
            AudioItem audioItem = playlist.getItem(listPos);
            if (audioItem != null)
            {
              if (cacheService != null)
                cacheService.deleteCachedFile(audioItem.getUri());
              else
              {
                Intent serviceIntent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                serviceIntent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
                startService(serviceIntent);
              }
            }
          }
          result = true;
          break;

        default:
          result = super.onContextItemSelected(item);
      }
    } else
      result = super.onContextItemSelected(item);
    return result;
  }

    @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Builds the controls, buttons and action bar, restores track info, then either loads the
    // playlist through the manager or builds it from resources, depending on whether it is
    // expandable.
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

    // Inflate controls
    ViewStub controlStub = (ViewStub)findViewById(R.id.music_controls);
    if (controlStub != null)
    {
      // The stub is swapped for the radio controls layout; NO_ID keeps the inflated root's own ID.
      controlStub.setLayoutResource(R.layout.radio_controls);
      controlStub.setInflatedId(View.NO_ID);
      View controlView = controlStub.inflate();
      if (controlView == null)
        controlStub.setVisibility(View.GONE);
      else
      {
        TextView trackTitle = (TextView)controlView.findViewById(R.id.track_title);
        if (trackTitle != null)
        {
          // A color string that fails to parse leaves the default text color.
          try
          {
            trackTitle.setTextColor(ColorParser.parse("#bebebe"));
          } catch (IllegalArgumentException x)
          {
            // ignore
          }
        }
      }
    }

    // The buttons may already be cached, so each is looked up only when null.
    if (playButton == null)
      playButton = (ImageButton)findViewById(R.id.play);
    if (playButton != null)
      playButton.setOnClickListener(this);

    if (pauseButton == null)
      pauseButton = (ImageButton)findViewById(R.id.pause);
    if (pauseButton != null)
      pauseButton.setOnClickListener(this);

    if (stopButton == null)
      stopButton = (ImageButton)findViewById(R.id.stop);
    if (stopButton != null)
      stopButton.setOnClickListener(this);

    // Analytics is set up before any tracking call in this activity.
    Analytics.init(this);

    // Initialize theme
    if (themeId == -1)
      themeId = ActivityHelper.getThemeId(this);

    // Initialize action bar
    ActionBar actionBar = getSupportActionBar();
    // Home-as-up and the theme are applied only when an action bar exists.
    if (actionBar != null)
    {
      ActivityHelper.setupHomeButton(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "button_grid"));
      ActivityHelper.applyTheme(this, actionBar, themeId);
    }

    // Registration routes long presses on list rows to onCreateContextMenu.
    ListView listView = getListView();
    registerForContextMenu(listView);

    // Set the background image and color
    backgroundImage = (ImageView)findViewById(R.id.background_image);
    if (backgroundImage != null)
      ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio61985_background_image);
    View frosting = findViewById(R.id.background_frosting);
    // ARGB 0x7F333333 is dark gray at about half opacity, laid over the background image.
    if (frosting != null)
      frosting.setBackgroundColor(0x7F333333);

    // Set when a fetch was under way at save time; it also makes the playlist load ignore the
    // cached file's age.
    boolean autoLoadTrackInfo = false;
    if (savedInstanceState != null)
    {
      // Restore track info, if interrupted
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      // Get last bad html so we don't repeatedly try the same problematic stream
      lastBad7Html = savedInstanceState.getString("LastBad7Html");
      String logMessage = "got mLastBad7Html: " + lastBad7Html;
      trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");  // If this is present, we will restart the getting
      if (trackInfoItem != null)
        autoLoadTrackInfo = true;
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      // Restored text is pushed straight to the title view so it shows before any service
      // broadcast.
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null)
        setStatusText(statusText);

      // Restores the refresh spinner state so a load still running after rotation keeps its
      // animation.
      startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    // Only a fresh launch counts as the first load, so recreation after rotation does not start
    // playback again.
    firstLoad = (savedInstanceState == null);

    // If we are not already loading the playlist, decide mode and load using the best method
    if (!Radio61985_PlaylistManager.isLoadingOrExpanding(this))
    {
      // See if the playlist is expandable, which would indicate that we should attempt to load the playlist file
      playlistExpandable = Playlist.isExpandable(this, R.array.Radio61985_track_types, R.array.Radio61985_track_files);
      // An expandable playlist is read from its JSON file by the manager, and the result arrives
      // as a broadcast; otherwise the list is built at once from the string arrays.
      if (playlistExpandable)
      {
        needRefreshAction = true;

        // Allow the playlist file to be up to one day old, unless track info is being shown or restored
        long millisecsOld = 24 * 60 * 60 * 1000;
        // With 24 * 60 * 60 * 1000 = 86,400,000 ms, a file older than a day is rejected; 0 rejects
        // any cached file.
        if (showingTrackInfo || autoLoadTrackInfo)
          millisecsOld = 0;
        // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the receiver reacts to
        // the latter by calling expandPlaylist.
        Intent loadIntent = new Intent("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.action.LOAD", null, this, Radio61985_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61985_playlist.json");
        loadIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", millisecsOld);
        startService(loadIntent);
      } else
      {
        // Repeat starts OFF, and the order comes from getPlaylistMode, which falls back to
        // SEQUENTIAL when neither the playlist nor the service is set.
        playlist = new PlaylistExpander(this).setPath("Radio61985/radio_playlist_289377_295341_61985").setTrackResources(this, R.array.Radio61985_track_files, R.array.Radio61985_track_titles, R.array.Radio61985_track_descriptions, R.array.Radio61985_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaybackOrder(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
        updateListAdapter(listView);
      }
    } else
    {
      // We are already loading or expanding the playlist
      if (savedInstanceState == null)
      {
      // On a fresh start while the manager is busy, the expandable check is still needed so the
      // refresh action and onStop save behave the same.
      playlistExpandable = Playlist.isExpandable(this, R.array.Radio61985_track_types, R.array.Radio61985_track_files);
      needRefreshAction = playlistExpandable;
    }

      // Show the progress animation for the refresh action while expanding
      if (Radio61985_PlaylistManager.isExpanding(this))
        showRefreshProgress();
    }

    // Volume keys control the music stream
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // Receives the content layout that holds the list.
    LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

    ScreenHelper.setup(this);

    // The rotation is kept so later rotation changes can be detected.
    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    // A null display leaves the rotation at -1.
    if (display != null)
      lastRotation = display.getRotation();
  }

  // Method override to enable a context menu for the list entry
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    // Builds the menu only for a valid playlist row; any other long press adds nothing.
    super.onCreateContextMenu(menu, v, menuInfo);

    // The ListView supplies AdapterContextMenuInfo, whose position is the row in the adapter.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

    // Only show menu if an audio item was clicked on
    int position = info.position + listOffset;
    if ((playlist != null) && (playlist.isValidIndex(position)))
    {
      AudioItem audioItem = playlist.getItem(position);
      if (audioItem != null)
      {
        menu.setHeaderTitle(audioItem.getTitle());

        // The item ID is the raw row position; onContextItemSelected adds listOffset back.
        menu.add(GROUP_CONTEXT_SHOW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
      } else
        menu.setHeaderTitle(R.string.audio_context_menu_title);

      // The ringtone entry also needs phone service, unlike the notification and alarm entries.
      if (ringtoneEnabled && hasPhoneService())
        menu.add(GROUP_CONTEXT_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
      if (notificationEnabled)
        menu.add(GROUP_CONTEXT_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
      if (alarmEnabled)
        menu.add(GROUP_CONTEXT_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
      if (shareEnabled)
        menu.add(GROUP_CONTEXT_SHARE, info.position, 0, R.string.audio_context_menu_share);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    // Each ID is created once and then cached by the managed dialog system; onPrepareDialog runs
    // on every showDialog.
    Dialog dialog;

    switch (id)
    {
      case DIALOG_PROGRESS:
        dialog = DialogHelper.createDialog(this);
        break;

      case DIALOG_TRACK_INFO:
        LayoutInflater inflater = LayoutInflater.from(this);
        // The inflated view is kept so onPrepareDialog and onSaveInstanceState can find its
        // children.
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

        dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Radio61985TrackInfoOkListener(this)).setOnCancelListener(new Radio61985TrackInfoCancelListener(this)).create();
        break;

      case DIALOG_GETTING_TRACK_INFO:
        // Cancelling the spinner goes to a listener that receives this activity.
        dialog = new ProgressDialog(this);
        ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
        ((ProgressDialog)dialog).setIndeterminate(true);
        ((ProgressDialog)dialog).setOnCancelListener(new Radio61985TrackInfoProgressCancelListener(this));
        break;

      default:
        dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflates the radio menu, then adds or removes the share and refresh actions based on flags.
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);

    if (showShareAction)
    {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null)
      {
        ShareActionProvider shareAction = (ShareActionProvider)item.getActionProvider();
        if (shareAction != null)
        {
          // The share history file ranks recent targets for the provider.
          shareAction.setShareHistoryFileName("share_history.xml");
          shareAction.setShareIntent(createShareIntent());
        }
      }
    } else
      menu.removeItem(R.id.share);

    // The common items are added before the refresh lookup, so they sit with the radio items.
    ActivityHelper.addCommonMenuItems(inflater, menu);

    // Add refresh action
    if (needRefreshAction)
    {
      // The spinner can only show once this item exists; a load started earlier set
      // startProgressWhenActionReady, which is acted on here.
      refreshItem = menu.findItem(R.id.refresh);

      // Show the animation for the refresh action if loading/expanding started before the menu was created
      if (startProgressWhenActionReady)
        showRefreshProgress();
    } else
    {
      // Clearing the field makes showRefreshProgress fall back to the deferred flag.
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }

    boolean superResult = super.onCreateOptionsMenu(menu);
    return superResult;
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void onDestroy()
  {
    // The lifecycle helper runs before super.
    LifecycleHelper.onDestroy(this);

    super.onDestroy();

    AudioService service = audioService;

    // Kill any task we have started
    if (infoTask != null)
    {
      // true lets the framework interrupt the running task thread.
      infoTask.cancel(true);
      infoTask = null;
    }

    // End getting info (there may be a pending handler post!)
    trackInfoItem = null;

    // Clear the audio service reference so it doesn't keep us from being garbage collected
    audioService = null;

    // Drops the drawables so the background bitmap is not held by a destroyed view.
    if (backgroundImage != null)
    {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  @Override
  protected void onListItemClick(ListView list, View view, int position, long requestId)
  {
    // A negative index skips playback, but the click still goes to super.
    int listIndex = position + listOffset;

    if (listIndex >= 0)
    {
      // Start the player on the clicked track
      playTrack(listIndex);

      Analytics.trackEvent("Radio", "Play", "Radio61985");
    }

    super.onListItemClick(list, view, position, requestId);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Any item not handled here is offered to ActivityHelper, then to super.
    boolean result = false;

    switch (item.getItemId())
    {
      case R.id.goto_current_track:
        if (playlist != null)
        {
          AudioService service = audioService;
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        result = true;
        break;

      case R.id.shuffle_mode_on:
        setPlaylistMode(PlaybackOrder.SHUFFLE, null);
        break;

      case R.id.shuffle_mode_off:
        setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
        break;

      case R.id.repeat_mode_off:
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.OFF, null);
          result = true;
        }
        break;

      case R.id.repeat_mode_single:
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          result = true;
        }
        break;

      case R.id.repeat_mode_all:
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          result = true;
        }
        break;

      // Stops the service regardless of which playlist it is playing.
      case R.id.stop:
        if (audioService != null)
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        result = true;
        break;

      // The position is saved first so the updateListAdapter after expansion puts the list back
      // where it was.
      case R.id.refresh:
        // Save the last list position
        saveListPosition();

        // Expand the playlist
        expandPlaylist();

        Analytics.trackEvent("Radio", "Refresh", "Radio61985");
        Analytics.logEvent("Radio", "Refresh", null);
        result = true;
        break;

      case R.id.share:
        Intent shareIntent = this.createShareIntent();
        startActivity(shareIntent);
        result = true;

        break;
    }

    // Handled items and common items both return true.
    if ((!result) && (!ActivityHelper.handleCommonMenuItem(this, item)))
      return super.onOptionsItemSelected(item);
    else
      return true;
  }

  @Override
  protected void onPause()
  {
    // The lifecycle helper runs before super.
    LifecycleHelper.onPause(this);

    super.onPause();

    // Save the list position
    saveListPosition();

    retainingConfig = false;
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    // Fills the info dialog from the stored fields, or starts the fetch for the spinner dialog.
    super.onPrepareDialog(id, dialog);

    if (id == DIALOG_TRACK_INFO)
    {
      // Display track info
      if ((showingTrackInfo) && (trackInfoView != null))
      {
        // Set title
        TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (titleText != null)
        {
          // An empty title shows the track_has_no_title text instead of a blank line.
          if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
            titleText.setText(trackInfoTitle);
          else
            titleText.setText(getString(R.string.track_has_no_title));
        }

        // Set artist
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
        // Heading, divider and text are shown together for a non-empty value and all set GONE
        // otherwise; album, year, shoutcast and description follow the same pattern.
        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.VISIBLE);
          if (artistLine != null)
            artistLine.setVisibility(View.VISIBLE);
          if (artistText != null)
          {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.GONE);
          if (artistLine != null)
            artistLine.setVisibility(View.GONE);
          if (artistText != null)
            artistText.setVisibility(View.GONE);
        }

        // Set album
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
        {
          if (albumHeading != null)
            albumHeading.setVisibility(View.VISIBLE);
          if (albumLine != null)
            albumLine.setVisibility(View.VISIBLE);
          if (albumText != null)
          {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        } else
        {
          if (albumHeading != null)
            albumHeading.setVisibility(View.GONE);
          if (albumLine != null)
            albumLine.setVisibility(View.GONE);
          if (albumText != null)
            albumText.setVisibility(View.GONE);
        }

        // Set year
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
        {
          if (yearHeading != null)
            yearHeading.setVisibility(View.VISIBLE);
          if (yearLine != null)
            yearLine.setVisibility(View.VISIBLE);
          if (yearText != null)
          {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        } else
        {
          if (yearHeading != null)
            yearHeading.setVisibility(View.GONE);
          if (yearLine != null)
            yearLine.setVisibility(View.GONE);
          if (yearText != null)
            yearText.setVisibility(View.GONE);
        }

        // Set shoutcast
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
        {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.VISIBLE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.VISIBLE);
          if (shoutcastText != null)
          {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        } else
        {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.GONE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.GONE);
          if (shoutcastText != null)
            shoutcastText.setVisibility(View.GONE);
        }

        // Set description
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
        {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.VISIBLE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.VISIBLE);
          if (descriptionText != null)
          {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);

            // Set the scroll position for the scrollview
            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            // Posting runs the scroll restore after the new text has been laid out, when a scroll
            // offset can take effect.
            if (scrollView != null)
              scrollView.post(new TrackInfoScrollRestorer(this, scrollView));
          }
        } else
        {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.GONE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.GONE);
          if (descriptionText != null)
            descriptionText.setVisibility(View.GONE);
        }
      }
    } else if (id == DIALOG_GETTING_TRACK_INFO)
    {
      // A missing item posts an error runnable; otherwise a live stream, an asset or a remote file
      // each get their own task.
      AudioItem audioItem = trackInfoItem;
      if (audioItem != null)
      {
        if (audioItem.getTrackType().isLiveStream())
        {
          // Live stream: read the stream metadata, unless this URI already failed
          String html = audioItem.getUri();
          // A URI matching the last bad one skips the network and posts empty metadata, giving a
          // title-only dialog.
          if (isNewHtml(html))
          {
            trackInfoItem = audioItem;

            Radio61985StreamMetadataCallback callback = new Radio61985StreamMetadataCallback(this, audioItem);
            MetadataTask metadataTask = new MetadataTask(callback);
            infoTask = metadataTask;
            // The task takes varargs; one URI is passed.
            String[] uris = {audioItem.getUri()};
            metadataTask.execute(uris);
          } else
            postTrackInfo(audioItem, StreamMetadata.empty());
        } else // Local file, so we check the ID3 tag
        {
          trackInfoItem = audioItem;

          TrackMetadataCallback callback = new TrackMetadataCallback(this, audioItem);

          // Assets are read through an AssetFileDescriptor, so the path is resolved inside the
          // APK's assets.
          if (audioItem.isAsset())
          {
            AssetInfoTask task = new AssetInfoTask(callback);
            infoTask = task;
            try
            {
              String path = audioItem.getUri();

              // Example: folder "Radio61985" and URI "a.mp3" give "Radio61985/a.mp3"; a null or
              // empty folder leaves the URI as is.
              String folder = playlist != null ? playlist.getFolder() : null;
              if ((folder != null) && (!"".equals(folder)))
                path = folder + "/" + path;

              // openFd throws an IOException for a missing asset and for one stored compressed.
              task.execute(getAssets().openFd(path));
            } catch (IOException e)
            {
              e.printStackTrace();

              // Clear state used while getting track info
              infoTask = null;
              trackInfoItem = null;

              // The error runnable is posted so the dialogs change on the handler's thread, after
              // this callback returns.
              if (handler != null)
                handler.post(new Radio61985TrackInfoErrorPoster(this, audioItem));
            }
          } else
          {
            // Non-asset local items are read by URI in a background task.
            RemoteInfoTask task = new RemoteInfoTask(callback);
            infoTask = task;
            String uri = audioItem.getUri();
            task.execute(uri);
          }
        }
      } else
      {
        // Logged with analytics so null items during a fetch show up in reports.
        if (handler != null)
          handler.post(new MissingTrackInfoPoster(this));

        Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
      }
    } else if (id == DIALOG_PROGRESS)
      DialogHelper.prepareDialog(dialog);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
    // The lifecycle helper is told about a restart only for expandable playlists.
    if (playlistExpandable)
      LifecycleHelper.onRestart();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedState)
  {
    super.onRestoreInstanceState(savedState);

    // Restore the list state
    listState = savedState.getParcelable("listState");   // Applied to the list in onResume
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    // Restore the list state
    if (listState != null)
    {
      // Applied once and nulled so a later resume does not jump back to an old position.
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }

    // The lifecycle helper runs after the list state is restored.
    LifecycleHelper.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance()
  {
    // Lets later lifecycle code tell a configuration change from a real exit.
    retainingConfig = true;

    Object returnValue = super.onRetainNonConfigurationInstance();

    return returnValue;
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // Writes list state, track info, refresh flags and status text so onCreate can rebuild the
    // same screen.
    super.onSaveInstanceState(outState);

    // Save the list state
    listState = getListView().onSaveInstanceState();
    // Saved in the instance state, to be applied in onResume after onRestoreInstanceState.
    outState.putParcelable("listState", listState);

    // Save track info, if it is being retrieved or displayed
    if (trackInfoItem != null)
      outState.putParcelable("GettingTrackInfo", trackInfoItem);

    // Always save the last bad HTML so we don't keep trying to parse the same html
    outState.putString("LastBad7Html", lastBad7Html);
    // The scroll offset is saved only while the dialog is showing and its view exists.
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

    if ((showingTrackInfo) && (trackInfoView != null))
    {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }

    // Always save track info
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);

    outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

    // Restored and shown by onCreate.
    outState.putString("StatusText", statusText);
  }

  @Override
  protected void onStart()
  {
    // Binds to the audio service, registers the three receivers, then refreshes the now-playing
    // display.
    super.onStart();

    LifecycleHelper.onStart(this);

    // The action bar theme is applied on every start.
    ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeId);

    // Update player type
    playerType = PodcastPreferences.getPlaybackMode(this);

    // Bind if there is no connection and no bind pending
    if (! serviceBound)
    {
      // bindPending blocks a second bind before the connection callback sets serviceBound.
      if (! bindPending)
      {
        bindPending = true;
        // BIND_AUTO_CREATE creates the service if it is not already running; the intent carries
        // the START action and player type 3.
        Intent intent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null, this, AudioService.class);
        intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
      }
    }

    // The filter covers state, now-playing text, position, track change and error broadcasts.
    if (audioReceiver == null)
    {
      // Set up for the receiver
      IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev295341.app289377.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new AudioServiceReceiver(this);
      if (audioReceiver != null)
        registerReceiver(audioReceiver, filter);
    }

    // Ringtone success and error broadcasts from SetRingtoneService.
    if (ringtoneReceiver == null)
    {
      // Set up for the receiver
      IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new SetRingtoneReceiver(this);
      if (ringtoneReceiver != null)
        registerReceiver(ringtoneReceiver, filter);
    }

    // All five manager outcomes are routed to PlaylistManagerReceiver.
    if (playlistReceiver == null)
    {
      // Set up for the receiver
      IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new PlaylistManagerReceiver(this);
      if (playlistReceiver != null)
        registerReceiver(playlistReceiver, filter);
    }

    // Get info for player
    updateNowPlaying();

    // Paired with endSession in onStop.
    Analytics.startSession(this, "Radio");
  }

  @Override
  protected void onStop()
  {
    // Saves the playlist, cancels tasks, unbinds, unregisters the receivers and drops cached
    // views.
    super.onStop();

    // Save the playlist, if it is expandable
    if (playlistExpandable)
    {
      // A save is skipped while the manager is already saving or expanding.
      boolean startSave = !Radio61985_PlaylistManager.isSavingOrExpanding(this);
      if (startSave)
        savePlaylistFile();
    }

    // Kill any tasks we have started
    if (task != null)
    {
      // true lets the framework interrupt the task thread.
      task.cancel(true);
      task = null;
    }

    // If we have not bound from onStart yet, we don't have to unbind
    if (serviceBound)
    {
      // Unbinding only when bound avoids an IllegalArgumentException for an unregistered
      // connection.
      unbindService(serviceConnection);
      serviceBound = false;
      bindPending = false;
    }

    if (audioReceiver != null)
    {
      unregisterReceiver(audioReceiver);
      audioReceiver = null;
    }

    if (ringtoneReceiver != null)
    {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    if (playlistReceiver != null)
    {
      unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }

    // Dropped so the next start looks the views up again.
    trackTitleView = null;
    seekBar = null;

    // Hide the indeterminate progress refresh icon if it is showing
    hideRefreshProgress();

    LifecycleHelper.onStop(this);
    Analytics.endSession(this);
  }

  @Override
  protected void onUserLeaveHint()
  {
    AudioService service = audioService;
  }

  // Creates an intent for the Share action
  private Intent createShareIntent()
  {
    // Store track or playlist name for sharing
    String listeningText = "";

    // The playing track takes priority; the placeholder no_track text is not shared as a title.
    if ((audioService != null) && (audioService.hasCurrentTrack()))
    {
      String trackTitle = audioService.getNowPlayingText();
      if ((trackTitle != null) && (trackTitle.length() > 0) && (!(trackTitle.equals(getString(R.string.no_track)))))
        listeningText = getString(R.string.listening_to, trackTitle);

      // The URI is appended only when the item allows sharing it.
      AudioItem listeningTo = audioService.getCurrentItem();
      if (listeningTo != null)
      {
        // Append URI if it is available
        if (listeningTo.shouldShareUri())
        {
          if (listeningText.length() > 0)
            listeningText += " ";
          listeningText += listeningTo.getUri();
        }
      }
    } else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
      listeningText = getListeningText(playlist.getCurrentItem());

    // Falls back to "listening to" plus the app name when nothing else produced text.
    if (listeningText.length() == 0)
      listeningText = getString(R.string.listening_to, ActivityHelper.getAppName(this, themeId));

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, listeningText);
    return intent;
  }

  /**
   * The playlist is built without track resources and handed over through the manager's static
   * slot before the service starts. The resource IDs and file name go in the intent, and
   * SAVE_AFTER_EXPANDING is set.
   */
  final void expandPlaylist()
  {
    // Expand the playlist
    Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio61985_PlaylistManager.class);
    Playlist newPlaylist = new PlaylistExpander(this).setPath("Radio61985/radio_playlist_289377_295341_61985").setSource(PlaylistSource.AUTOMATIC).setPlaybackOrder(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(this.getClass().getName()).build();
    if (newPlaylist != null)
    {
      Radio61985_PlaylistManager.setCurrentPlaylist(newPlaylist);
      intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", R.array.Radio61985_track_files);
      intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio61985_track_titles);
      intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio61985_track_descriptions);
      intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio61985_track_types);
      intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61985_playlist.json");
      intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);

      // Show the animation for the refresh action
      showRefreshProgress();
    } else
    {
      // When the builder returns null, the list is redrawn from the current playlist and no
      // spinner is shown.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      // Refresh the list with the current playlist
      updateListAdapter(this.getListView());
    }
  }

  // Gets the current playlist mode.
  final PlaybackOrder getPlaylistMode()
  {
    // Order of precedence: this playlist, then the service, then SEQUENTIAL.
    PlaybackOrder playlistMode = null;
    if (playlistMode == null)
    {
      if (playlist != null)
        playlistMode = playlist.getPlaybackOrder();
      else if (audioService != null)
        playlistMode = audioService.getPlaybackOrder();
      else
        playlistMode = PlaybackOrder.SEQUENTIAL;
    }

    return playlistMode;
  }

  // Save the list scroll position
  private void saveListPosition()
  {
    // Save the ListView position
    int listIndex = getListView().getFirstVisiblePosition();
    // The first child's top is 0 or negative when it is partly scrolled off. Example: index 5 with
    // top -30 is restored by setSelectionFromTop(5, -30) to the same pixel.
    View itemView = getListView().getChildAt(0);
    int listTop = itemView == null ? 0 : itemView.getTop();

    // getPreferences opens this activity's private file, separate from the shared AudioActivity
    // file used for modes.
    SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", listIndex);
        editor.putInt("listTop", listTop);

        // Store playlist data
        if (playlist != null)
        {
          // The playback state by enum name and the current index are stored next to the scroll
          // values.
          editor.putString("playerState", playlist.getPlaybackState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }

        editor.commit();
      }
    }
  }

  // Display the text specified for the status.
  final void setStatusText(String statusText)
  {
    // Store the status text
    this.statusText = statusText;

    // Get references to track title text view, if we have not yet got them
    if (trackTitleView == null)
      trackTitleView = (TextView)findViewById(R.id.track_title);

    // The text is stored even when the view is missing, so it is saved and can be shown later.
    if (trackTitleView != null)
    {
      trackTitleView.setText(statusText);
    }
  }

  private void showRefreshProgress()
  {
    // Without a menu item the spinner is deferred, and onCreateOptionsMenu calls this again once
    // the item exists.
    if (refreshItem != null)
    {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      startProgressWhenActionReady = false;
    } else
      startProgressWhenActionReady = true;
  }

  final void hideRefreshProgress()
  {
    // Always clears the deferred flag so a later menu build does not start the spinner.
    if (refreshItem != null)
      refreshItem.setActionView(null);
    startProgressWhenActionReady = false;
  }

  final void updateNowPlaying()
  {
      // Only update when this playlist is the one used by the service
      if ((audioService != null) && (isPlaylistPlaying()))
      {
        // Runs only while the service is on this playlist; it sets the time, schedules the
        // one-second tick and sets the buttons.
        if (audioService.hasCurrentTrack())
        {
          // The title is reset only when the view reference was dropped, which happens in onStop
          // and playTrack.
          if (trackTitleView == null)
            setStatusText(audioService.getNowPlayingText());

          int currentPosition = audioService.getPosition();
          // -1 means no known position, shown as "0:00".
          if (currentPosition != -1)
            setTimeText(TimeFormatter.format(currentPosition));
          else
            setTimeText("0:00");

          // If we are playing, update the time position again in one second
          if ((audioService.isPlaying()) && (timeCurrent != null))
            timeCurrent.postDelayed(timeUpdater, 1000);
        } else
          setTimeText("0:00");

        // Set play and pause buttons
        updatePlayPauseButtons(audioService.isPlaying());
      }
  }

  final boolean isPlaylistPlaying()
  {
    // The comparison uses isSamePlaylist rather than identity, so a reloaded copy of this playlist
    // still counts.
    return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
  }

  final void savePlaylistFile()
  {
    // The playlist goes through the manager's static slot before the service starts, so the save
    // works on this playlist.
    Intent saveIntent = new Intent("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.action.SAVE", null, this, Radio61985_PlaylistManager.class);
    saveIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61985_playlist.json");
    Radio61985_PlaylistManager.setCurrentPlaylist(playlist);
    startService(saveIntent);
  }

  // Make sure we have a phone service, for ringtones.
  private boolean hasPhoneService()
  {
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    // A null manager counts as having phone service; PHONE_TYPE_NONE, as on Wi-Fi-only devices,
    // does not.
    return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  // Get the name of the type of sound to be set.
  private String getSoundTypeName(int type)
  {
    String typeName = "";
    switch (type)
    {
      case RingtoneManager.TYPE_RINGTONE:
        typeName = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        typeName = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        typeName = getString(R.string.alarm_sound);
        break;
      default:
        // Any value other than the three RingtoneManager types throws IllegalArgumentException.
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    return typeName;
  }

  // Plays the track specified by index
  private void playTrack(int index)
  {
    // Set the playlist position to the specified index
    if (playlist != null)
      playlist.setCurrentIndex(index);

    // Make sure this is a valid index before starting the playback
    AudioItem track = (AudioItem)getListAdapter().getItem(index);
    // The item comes from the adapter, so the list adapter must already be set; with no item or no
    // service nothing is sent.
    if ((track != null) && (audioService != null))
    {
      audioService.setPlaylist(playlist);
      audioService.refreshPlaylist();
      audioService.setAutoResume(false);
      // Auto-resume is turned off, and the index goes in the intent so the service starts on the
      // chosen track.
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", index);
      startService(intent);

      // Make sure we don't have a pointer to an old controller!
      trackTitleView = null;

      // Bind if there is no connection
      if (! serviceBound)
      {
        bindPending = true;
        // The same play intent is used for binding when the connection is not yet up.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
      } else
        updateNowPlaying();
    }
  }

  // Hands a newly loaded playlist to the audio service, keeping the current track where possible
  private void updateServicePlaylist(Playlist newPlaylist)
  {
    // Keeps the service on the same track when a new copy of its playlist arrives, then hands the
    // new playlist to the service.
    if ((audioService != null) && (newPlaylist != null))
    {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        // Called before the playlists are compared.
        Playlist.validateState();
        // When the service already holds this activity's playlist object, no remapping is needed.
        if (!servicePlaylist.isSameInstance(playlist))
        {
          // If the service is on a different playlist, it is left alone and nothing is handed
          // over.
          if (!servicePlaylist.isSamePlaylist(newPlaylist))
            return;
          int index = servicePlaylist.getCurrentIndex();
          // If the service playlist's index does not point at the playing item, the item is looked
          // up in the new playlist by value, then by URI. Example: the playing item has been moved
          // to row 4, so index becomes 4.
          if ((index == -1) || (!AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())))
          {
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null)
            {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1)
                index = newPlaylist.indexOfUri(currentItem.getUri());
            } else
              index = -1;
          }
          // An index not found (-1) leaves the new playlist's current index unchanged.
          if (newPlaylist.isValidIndex(index))
            newPlaylist.setCurrentIndex(index);
        }
        // The playback state is copied so the list shows the right playing or paused marker.
        newPlaylist.setPlaybackState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.refreshPlaylist();
    }
  }

  // Show toast message if passed in message is valid.
  private void showToast(String message)
  {
    // Don't display null or zero-length messages
    if ((message != null) && (message.length() > 0))
    {
      // Created with empty text and reused; each call replaces the text and shows it.
      if (toast == null)
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      if (toast != null)
      {
        toast.setText(message);
        toast.show();
      }
    }
  }


  // Show the current time position.
  void setTimeText(String text)
  {
    // Get reference to the time text view, if we have not yet got it
    if (timeCurrent == null)
      timeCurrent = (TextView)findViewById(R.id.time_current);

    // The text is dropped silently when the layout has no time view.
    if (timeCurrent != null)
      timeCurrent.setText(text);
  }

  // Receiver for audio item downloads
  static class AudioCacheServiceReceiver extends BroadcastReceiver
  {
    Radio61985 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
  }

  // Receive messages from audio service
  static class AudioServiceReceiver extends BroadcastReceiver
  {
    /**
     * Holds the activity to update its views; it is registered only between onStart and onStop.
     */
    final Radio61985 radio;

    public AudioServiceReceiver(Radio61985 radio)
    {
      this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      // Broadcasts are ignored unless the service is on this playlist, so another screen's
      // playback does not change these controls.
      String action = intent.getAction();

      // only perform actions for the current playlist
      if (radio.isPlaylistPlaying())
      {
        if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action))
        {
          String stateName = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
          int playerType = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);
          // PlaybackState.valueOf throws on a missing or unknown state name.
          PlaybackState state = PlaybackState.valueOf(stateName);
          switch (state)
          {
            // Stopped resets the seek bar and time to zero, shows the play button and stops the
            // blinking time.
            case Stopped:
              if (radio.seekBar == null)
                radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
              if (radio.seekBar != null)
                radio.seekBar.setProgress(0);
              radio.setTimeText("0:00");
              radio.updatePlayPauseButtons(false);
              if ((radio.timeCurrent != null) && (radio.controls != null))
              {
                radio.controls.stopBlinking();
                radio.timeCurrent.setVisibility(View.VISIBLE);
              }

              // Clear the status text unless it is already "no track"
              if ((radio.statusText != null) && (! radio.statusText.equals(radio.getString(R.string.no_track))))
                radio.setStatusText("");
              break;
            // Preparing shows the new title and the pause button before audio starts.
            case Preparing:
              if (radio.audioService != null)
                radio.setStatusText(radio.audioService.getNowPlayingText());

              radio.updatePlayPauseButtons(true);
              if ((radio.timeCurrent != null) && (radio.controls != null))
              {
                radio.controls.stopBlinking();
                radio.timeCurrent.setVisibility(View.VISIBLE);
              }

              if (radio.seekBar != null)
                radio.seekBar.setProgress(0);
              radio.setTimeText("0:00");
              break;
            // updateNowPlaying restarts the one-second time updates.
            case Playing:
              radio.updateNowPlaying();
              radio.updatePlayPauseButtons(true);
              if ((radio.timeCurrent != null) && (radio.controls != null))
              {
                radio.controls.stopBlinking();
                radio.timeCurrent.setVisibility(View.VISIBLE);
              }
              break;
            // The time blinks while paused.
            case Paused:
              radio.updatePlayPauseButtons(false);
              if (radio.controls != null)
                radio.controls.startBlinking();
              break;
          }

          // Refresh the list to show the current state
          BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
          // The list is redrawn after any state change so each row shows its marker.
          if (adapter != null)
            adapter.notifyDataSetChanged();
        } else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action))
        {
          // Show current position within this item to user
          if (radio.seekBar != null)
          {
            // Without a seek bar only the time text changes.
            int seekPos = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
            radio.seekBar.setProgress(seekPos);
            radio.setTimeText(TimeFormatter.format(seekPos));
          } else
          {
            int seekPos = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
            radio.setTimeText(TimeFormatter.format(seekPos));
          }
        } else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
          // Empty text becomes no_track; while the service is stopped, other text is blanked
          // unless the status already reads no_track.
          String titleText = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
          if ((titleText == null) || (titleText.length() == 0))
            titleText = radio.getString(R.string.no_track);
          else if ((radio.audioService != null) && (radio.audioService.getState() == PlaybackState.Stopped) && (radio.statusText != null) && (! radio.statusText.equals(radio.getString(R.string.no_track))))
            titleText = "";
          radio.setStatusText(titleText);
        } else if ("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED".equals(action))
        {
          // Nothing to do for a track change
        } else if ("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action))
        {
          // A null message leaves the status unchanged.
          String errorMessage = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
          if (errorMessage != null)
            radio.setStatusText(errorMessage);
        }
      }
    }
  }

  static class PlaylistManagerReceiver extends BroadcastReceiver
  {
    /**
     * Holds the activity; it replaces the activity's playlist from the manager's static slot.
     */
    final Radio61985 radio;

    public PlaylistManagerReceiver(Radio61985 radio)
    {
      this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      // matchesStreamingService is computed before the playlist is replaced, so it compares the
      // service with the old playlist.
      if ("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        // True if the service has no playlist or is using this one
        boolean matchesStreamingService = (radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

        RepeatMode repeatMode = RepeatMode.OFF;
        PlaybackOrder playlistMode = radio.getPlaylistMode();
        // The manager's static slot holds the loaded playlist; a null leaves the current one in
        // place.
        Playlist loadedPlaylist = Radio61985_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null)
        {
          radio.playlist = loadedPlaylist;
          radio.playlist.setRepeatMode(repeatMode);
          radio.playlist.setPlaybackOrder(playlistMode);
          // updateServicePlaylist runs before updateListAdapter, so the service is updated before
          // a first-load autoplay.
          radio.updateServicePlaylist(radio.playlist);
          radio.updateListAdapter(radio.getListView());

          // Save playlist to the private files dir
          radio.savePlaylistFile();

          // The service is updated again when it had no playlist or was using this one.
          if (matchesStreamingService)
          {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refreshPlaylist();
          }

          radio.updateNowPlaying();

          // A paused service on this playlist makes the time blink again after the reload.
          if ((radio.audioService != null) && (radio.isPlaylistPlaying()) && (radio.audioService.getState() == PlaybackState.Paused))
          {
            if (radio.controls != null)
              radio.controls.startBlinking();
          }
        }
      } else if ("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        // A missing or stale file leads to expansion, which ends in PLAYLIST_EXPANDED or ERROR.
        radio.expandPlaylist();
      } else if ("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        // True if the service has no playlist or is using this one
        boolean matchesStreamingService = (radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

        // Same handover as the loaded case, without the savePlaylistFile call.
        RepeatMode repeatMode = RepeatMode.OFF;
        PlaybackOrder playlistMode = radio.getPlaylistMode();
        Playlist expandedPlaylist = Radio61985_PlaylistManager.getCurrentPlaylist();
        if (expandedPlaylist != null)
        {
          radio.playlist = expandedPlaylist;
          radio.playlist.setRepeatMode(repeatMode);
          radio.playlist.setPlaybackOrder(playlistMode);
          radio.updateServicePlaylist(radio.playlist);
          radio.updateListAdapter(radio.getListView());

          if (matchesStreamingService)
          {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refreshPlaylist();
          }
        }

        // Hide the animation for the refresh action
        radio.hideRefreshProgress();
      } else if ("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
      {
        // Nothing to do when the playlist has been saved
      } else if ("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.broadcast.ERROR".equals(action))
      {
        // PlaylistStatus.valueOf throws on an unknown name; a null status is skipped.
        String statusName = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
        if (statusName != null)
        {
          PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusName);

          switch (playlistStatus)
          {
            // The spinner is stopped only for expansion errors.
            case ERROR_EXPANDING:
              // Hide the Refresh indeterminate indicator
              radio.hideRefreshProgress();
              break;
            default:
              break;
          }
        }
      }
    }
  }

  static class SetRingtoneReceiver extends BroadcastReceiver
  {
    /**
     * Holds the activity, though both handled actions are empty branches here.
     */
    final Radio61985 radio;

    public SetRingtoneReceiver(Radio61985 radio)
    {
      this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();

      if ("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action))
      {
      } else if ("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action))
      {
      }
    }
  }
}
