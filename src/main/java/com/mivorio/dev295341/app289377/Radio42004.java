/*
 * Runs the radio screen: a list activity that shows a playlist of streams and tracks, drives
 * playback through a bound AudioService, and fills a track-info dialog. An expandable playlist
 * comes from the playlist manager service (LOAD, then EXPAND when no saved copy exists), and its
 * results arrive through Radio42004$PlaylistManagerReceiver. A fixed playlist is built directly
 * from resource arrays. onStart binds the audio service and registers three receivers, and onStop
 * saves an expandable playlist, unbinds the service and unregisters the receivers. Playback news
 * flows back through Radio42004$AudioServiceReceiver into the package-visible fields.
 * isPlaybackActive, which compares this playlist with the service's, gates most of those updates.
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
 * onClick serves the play, pause and stop buttons wired in onCreate, and also handles the prev,
 * next, shuffle and repeat ids for any view whose clicks are routed here.
 */
public class Radio42004 extends SherlockListActivity implements View.OnClickListener {
   /**
    * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
    */
   private static final int DIALOG_NETWORK_ERROR = 0;
   private static final int DIALOG_TRACK_INFO = 2;
   private static final int DIALOG_GETTING_TRACK_INFO = 3;

   /**
    * Context-menu group ids. onContextItemSelected dispatches on the group, while each entry's
    * item id carries the list position it was created for.
    */
   private static final int CONTEXT_GROUP_ID_SET_RINGTONE = 1;
   private static final int CONTEXT_GROUP_ID_SET_NOTIFICATION = 2;
   private static final int CONTEXT_GROUP_ID_SET_ALARM = 3;
   private static final int CONTEXT_GROUP_ID_SHARE = 4;
   private static final int CONTEXT_GROUP_ID_SHOW_TRACK_INFO = 6;
   private static final int CONTEXT_GROUP_ID_DOWNLOAD_TRACK = 11;
   private static final int CONTEXT_GROUP_ID_CACHE_TRACK = 12;
   private static final int CONTEXT_GROUP_ID_CANCEL_DOWNLOAD = 13;
   private static final int CONTEXT_GROUP_ID_PLAY_TRACK = 14;
   private static final int CONTEXT_GROUP_ID_RESTART_TRACK = 15;
   private static final int CONTEXT_GROUP_ID_PAUSE_TRACK = 16;
   private static final int CONTEXT_GROUP_ID_STOP_TRACK = 17;
   private static final int CONTEXT_GROUP_ID_REMOVE_TRACK = 18;
   private static final int CONTEXT_GROUP_ID_DELETE_CACHED_TRACK = 19;

   /**
    * isAutoResume returns this flag; nothing in this class assigns it.
    */
   private static boolean enabled = true;
   /**
    * Shared by all instances; onCreate asks it whether the home button should act as up.
    */
   private static HomeAsUpHelper buttonPrefs = new HomeAsUpHelper();
   /**
    * Stays -1 until onCreate reads the theme id, which is then used for the action bar theme and
    * for the app name in share text.
    */
   int themeIndex = -1;
   /**
    * The playlist shown in the list. The playlist receiver replaces it, and isPlaybackActive
    * compares it with the service's playlist.
    */
   Playlist playlist;
   /**
    * The last title passed to setTrackTitle. It is saved across recreation, and the receivers
    * compare it with the no_track placeholder.
    */
   String statusText;
   /**
    * The seek bar, buttons and title view are looked up lazily on first use. onStop clears seekBar
    * and trackTitleView, so they are found again after a restart.
    */
   SeekBar seekBar;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   TextView currentTimeView;
   private TextView trackTitleView;
   private ImageView backgroundImage;
   boolean dataReady = false;
   private final Handler handler = new Handler();
   /**
    * True when the resource arrays describe a playlist that the manager must expand. It is
    * restored across recreation, and onStop and onRestart check it.
    */
   private boolean playlistExpandable;
   private Radio42004$AudioServiceReceiver audioServiceReceiver;
   private Radio42004$SetRingtoneReceiver ringtoneReceiver;
   private Radio42004$PlaylistManagerReceiver playlistReceiver;
   AudioService audioService;
   AudioCacheService audioCache;
   boolean cacheServiceConnected;
   CacheListener cacheListener;
   /**
    * serviceConnected is cleared in onStop. bindingInProgress keeps onStart from binding again
    * while an earlier bind from onStart or playTrack is pending.
    */
   boolean serviceConnected = false;
   private boolean bindingInProgress = false;
   /**
    * Feature switches for the ringtone, notification and alarm context entries, the share entry
    * and the share action. This class never reassigns them, so only track info and share entries
    * are added to the context menu.
    */
   private boolean ringtoneEnabled = false;
   private boolean notificationEnabled = false;
   private boolean alarmEnabled = false;
   private boolean shareEnabled = true;
   private boolean shareMenuEnabled = false;
   /**
    * refreshing holds a spinner request made while no refresh menu item exists, and
    * onCreateOptionsMenu replays it. refreshNeeded decides whether the refresh item stays in the
    * menu at all.
    */
   private boolean refreshing;
   private boolean refreshNeeded;
   private MenuItem refreshItem;
   /**
    * One toast is reused by showToast, with its text replaced on each call.
    */
   private Toast toast = null;
   private CacheRefreshTask backgroundTask;
   /**
    * The item whose info is being fetched, and the task fetching it. Both are cleared when the
    * fetch ends, and infoItem is saved so that a recreated activity knows a fetch was under way.
    */
   AudioItem infoItem;
   InfoTask infoTask;
   /**
    * Read from PodcastPreferences on every onStart.
    */
   private PlaybackMode playerMode = PlaybackMode.STREAM;
   boolean firstLoad;
   private int rotation = -1;
   private boolean retainingConfig;
   /**
    * List scroll state that onSaveInstanceState or onRestoreInstanceState fills; onResume applies
    * it once.
    */
   private Parcelable listState;
   private View trackInfoView;
   /**
    * onPrepareDialog fills the track info views only while this holds. It is saved and restored
    * across recreation.
    */
   boolean showingTrackInfo;
   /**
    * The texts shown in the track info dialog. A null or empty field hides its heading, line and
    * text.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Vertical scroll of the info dialog, taken from its scroll view in onSaveInstanceState and
    * reset to 0 when new info arrives.
    */
   int trackInfoScrollY;
   /**
    * Declared volatile, so a write on one thread is seen by reads on another. isNewHtml compares a
    * stream's URI against it, and it is saved under the key LastBad7Html.
    */
   volatile String lastMetadataHtml;
   /**
    * Added to list positions to get playlist indexes. Nothing here assigns it, so it stays 0 and a
    * list position equals a playlist index.
    */
   private int positionOffset;
   /**
    * These helper objects receive this activity so they can reach its package fields.
    * audioConnection is the connection used to bind and unbind, and updateNowPlaying posts
    * timeUpdater.
    */
   private ServiceConnection audioConnection = new PlayerServiceConnection(this);
   private ServiceConnection statusConnection = new CacheServiceConnection2(this);
   ControlsHelper progressIndicator = new ControlsHelper(new ToggleVisibilityRunnable(this));
   Runnable timeUpdater = new ProgressUpdateRunnable2(this);

   /**
    * Applies the mode to the service and the shown playlist when present, stores its name under
    * REPEAT_MODE in the AudioActivity preferences, and shows the toast for non-empty text. The
    * repeat button picks its next mode from the stored name, not from the playlist.
    */
   private void setRepeatMode(RepeatMode repeatMode, String toastText) {
      if (audioService != null) {
         audioService.setRepeatMode(repeatMode);
      }
      if (playlist != null) {
         playlist.setRepeatMode(repeatMode);
      }
      SharedPreferences prefs =
         getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
         }
      }
      if (toastText != null && toastText.length() > 0) {
         showToast(toastText);
      }
   }

   /**
    * Shows pause and hides play only when setting holds and this playlist is the service's. In
    * every other case it shows play and hides pause, so passing true while another playlist plays
    * still shows play.
    */
   void updatePlayButtons(boolean setting) {
      setting = setting && isPlaybackActive();
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         if (setting) {
            playButton.setVisibility(View.GONE);
         } else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         if (setting) {
            pauseButton.setVisibility(View.VISIBLE);
         } else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * True for a non-null value that differs from lastMetadataHtml. Null never counts as new, so a
    * stream without a URI always gets the empty metadata in onPrepareDialog.
    */
   boolean isNewHtml(String metadata) {
      return metadata != null && !metadata.equals(lastMetadataHtml);
   }

   /**
    * Requires a bound cache service and a non-empty URI, then checks that the cache's local path
    * for that URI exists on disk.
    */
   boolean isTrackCached(String uri) {
      return audioCache != null && uri != null && uri.length() > 0 && new File(audioCache.getLocalPath(uri)).exists();
   }

   // clears the track info fields before a result refills them
   void resetTrackInfo() {
      trackInfoTitle = "";
      trackInfoAlbum = "";
      trackInfoArtist = "";
      trackInfoYear = "";
      trackInfoShoutcast = "";
      trackInfoDescription = "";
   }

   // the fetch is over: nothing is pending any more
   void stopInfoLoading() {
      infoTask = null;
      infoItem = null;
   }

   // new track info starts at the top of the dialog; onPrepareDialog fills the views
   void refreshTrackInfoViews() {
      trackInfoScrollY = 0;
   }

   // the cache service went away
   void clearCacheState() {
      audioCache = null;
   }

   // the service is paused on this playlist: the time blinks, as the receivers do for Paused
   void startTimeBlinking() {
      if (progressIndicator != null) {
         progressIndicator.startBlinking();
      }
   }

   // the flag the connections hand to the service as its auto-resume setting
   static boolean isAutoResume() {
      return enabled;
   }

   static HomeAsUpHelper getButtonPrefs() {
      return buttonPrefs;
   }

   /**
    * Moves the shown playlist to index, hands the whole playlist to the service and sends its play
    * action with TRACK_INDEX. The item is read through the list adapter at the same index. When
    * that item is null or no service is bound, nothing is sent, but the playlist index has already
    * moved.
    */
   private void playTrack(int index) {
      if (playlist != null) {
         playlist.setCurrentIndex(index);
      }
      AudioItem item = (AudioItem) getListAdapter().getItem(index);
      if (item != null && audioService != null) {
         audioService.setPlaylist(playlist);
         audioService.refreshPlaylist();
         audioService.setAutoResume(false);
         Intent intent = new Intent(audioService.getPlayAction(), null, Radio42004.this, audioService.getClass());
         intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", index);
         startService(intent);
         // Clearing trackTitleView makes the next updateNowPlaying write the service's now-playing
         // text, because that method sets the title only while this reference is null.
         trackTitleView = null;
         // Without a connection, the service is also bound with the same intent and the display
         // waits for the bind. With a connection, the display is refreshed at once.
         if (!serviceConnected) {
            bindingInProgress = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
         } else {
            updateNowPlaying();
         }
      }
   }

   /**
    * Null or empty text shows nothing; otherwise the shared short toast is retargeted and shown.
    */
   private void showToast(String text) {
      if (text != null && text.length() > 0) {
         if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null) {
            toast.setText(text);
            toast.show();
         }
      }
   }

   /**
    * Checks run in this order: external storage mounted, playlist present, item found, item not a
    * stream for which getTrackType().isLiveStream() holds, and telephony present when the type is
    * ringtone. Each failure shows a long toast and returns without starting the service.
    */
   private void setTrackAsSound(int listIndex, int soundType) {
      if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
         Toast.makeText(Radio42004.this,
            getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                 Toast.LENGTH_LONG).show();
         return;
      }
      if (playlist == null) {
         Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         return;
      }
      AudioItem track = null;
      if (playlist.isValidIndex(listIndex)){
         track = playlist.getItem(listIndex);
      }
      if (track == null) {
         Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
         return;
      }
      if (track.getTrackType().isLiveStream()) {
         Toast.makeText(Radio42004.this,
            getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
         return;
      }
      // hasTelephony treats a missing TelephonyManager as present, so this check blocks only
      // devices that report PHONE_TYPE_NONE.
      if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
         Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
         return;
      }

      // Setting the sound is done by a background service
      Intent intent = new Intent(this, SetRingtoneService.class);
      intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", track);
      intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
      intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE", soundType);
      startService(intent);
   }

   /**
    * Maps a RingtoneManager type to its display name. Any other value throws
    * IllegalArgumentException, so callers must pass TYPE_RINGTONE, TYPE_NOTIFICATION or
    * TYPE_ALARM.
    */
   private String getSoundTypeName(int soundType) {
      switch (soundType) {
         case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
         case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
         case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
         default:
            throw new IllegalArgumentException("Invalid type: " + soundType);
      }
   }

   /**
    * Creates the adapter on the first call and otherwise points it at the current playlist, then
    * restores the scroll position that savePlaybackState stored. A null listView skips everything,
    * including the first-load playback check.
    */
   void refreshList(ListView listView) {
      if (listView != null) {
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio42004));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }
         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null) {
            // Both keys default to 0, so without a saved position the list opens at its first row
            // with no offset.
            int index = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
         }
         // firstLoad is cleared only once both the playlist and the service exist. A call made
         // before the service is bound leaves the auto-play decision to a later call.
         if (firstLoad && playlist != null && audioService != null) {
            boolean isActive = playlist.isSamePlaylist(audioService.getPlaylist());
            // Track 0 starts when isStopped() holds, or when isPaused() holds and this playlist is
            // not the active one.
            if (audioService.isStopped() || (audioService.isPaused() && !isActive)) {
               playTrack(0);
            }
            firstLoad = false;
         }
      }
   }

   /**
    * Builds the share and label text. When getTitle() is empty it falls back to getUri() alone.
    * Otherwise the non-empty parts of getArtist(), getAlbum() and getYear() go in parentheses. For
    * example, getTitle()="Song", getArtist()="A", getAlbum()="", getYear()="C" gives
    * "Song (A, C)". If shouldShareUri() also holds and getUri()="x", the text becomes "Song
    * (A, C) x". The result is always wrapped in the listening_to string; a null track wraps "".
    */
   private String formatTrackLabel(AudioItem track) {
      String text = "";
      if (track != null) {
         text = track.getTitle();
         if (text == null || text.length() <= 0) {
            text = track.getUri();
            if (text != null && text.length() > 0) {
               text = track.getUri();
            } else {
               text = "";
            }
         } else {
            String firstProp = track.getArtist();
            String secondProp = track.getAlbum();
            String thirdProp = track.getYear();
            boolean hasFirst = firstProp != null && firstProp.length() > 0;
            boolean hasSecond = secondProp != null && secondProp.length() > 0;
            boolean hasThird = thirdProp != null && thirdProp.length() > 0;
            if (hasFirst || hasSecond || hasThird) {
               text += " (";
               if (hasFirst) {
                  text += firstProp;
                  if (hasSecond) {
                     text += ", " + secondProp;
                  }
                  if (hasThird) {
                     text += ", " + thirdProp;
                  }
               } else if (hasSecond) {
                  text += secondProp;
                  if (hasThird) {
                     text += ", " + thirdProp;
                  }
               } else if (hasThird) {
                  text += thirdProp;
               }
               text += ")";
            }
            if (track.shouldShareUri()) {
               if (text.length() > 0) {
                  text += " ";
               }
               text += track.getUri();
            }
         }
      }
      return getString(R.string.listening_to, text);
   }

   /**
    * Clears the pending fetch and hands the result to the activity's Handler, which was created
    * with the activity on the main thread, so a background callback can call this and the views
    * are touched only on the UI thread.
    */
   void postTrackInfo(AudioItem item, StreamMetadata metadata) {
      infoTask = null;
      infoItem = null;
      if (handler != null) {
         // Execute on UI thread
         handler.post(new TrackInfoUpdater(this, item, metadata));
      }
   }

   /**
    * Fills the dialog fields from the item and, for a stream, its server metadata. Artist, album
    * and year are always emptied, and the description always comes from the item.
    */
   void setTrackInfo(AudioItem item, StreamMetadata metadata) {
      // StreamMetadata.empty() is compared by reference. That instance, which onPrepareDialog posts
      // when the metadata has not changed, is treated like null metadata.
      if (metadata != null && metadata != StreamMetadata.empty()) {
         String newLine = System.getProperty("line.separator");
         if (metadata.getSongTitle().length() > 0) {
            // getSongTitle() is appended after a blank line only when it is non-empty.
            trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
         } else {
            trackInfoTitle = item.getTitle();
         }
         // The stream summary has five lines: online when getStreamStatus() is non-zero and
         // offline otherwise, current and unique listeners, peak, maximum, and bitrate.
         trackInfoShoutcast = new StringBuilder()
            .append(metadata.getStreamStatus() != 0
               ? getString(R.string.metadata_status_online)
               : getString(R.string.metadata_status_offline))
            .append(newLine)
            .append(getString(R.string.metadata_current_listeners,
               Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(newLine)
            .append(getString(R.string.metadata_peak_listeners,
               Integer.valueOf(metadata.getPeakListeners()))).append(newLine)
            .append(getString(R.string.metadata_max_listeners,
               Integer.valueOf(metadata.getMaxListeners()))).append(newLine)
            .append(getString(R.string.metadata_bitrate,
               Integer.valueOf(metadata.getBitrate()))).toString();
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
    * Sets the order on the shown playlist and on the service's current playlist, which may be a
    * different list, then stores the name under PLAYLIST_MODE. getPlaylistMode does not read that
    * preference.
    */
   private void setPlaylistMode(PlaybackOrder mode, String toastText) {
      if (playlist != null) {
         playlist.setPlaybackOrder(mode);
      }
      Playlist nowPlaying = null;
      if (audioService != null) {
         nowPlaying = audioService.getPlaylist();
      }
      if (nowPlaying != null) {
         nowPlaying.setPlaybackOrder(mode);
      }      
      SharedPreferences prefs =
         getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }
      if (toastText != null && toastText.length() > 0) {
         showToast(toastText);
      }
   }

   // Carries the now-playing position over to the new playlist and hands it to the service
   final void mergeWithNowPlaying(Playlist newPlaylist) {
      if (audioService != null && newPlaylist != null) {
         Playlist nowPlaying = audioService.getPlaylist();
         if (nowPlaying != null) {
            Playlist.validateState();
            // When nowPlaying passes isSameInstance against the shown playlist, the index search is
            // skipped. When it also fails isSamePlaylist against the new playlist, the method
            // returns early and the service keeps its old playlist.
            if (!nowPlaying.isSameInstance((Object) playlist)) {
               if (!nowPlaying.isSamePlaylist(newPlaylist)) {
                  return;
               }
               // Starts from the service playlist's own index and keeps it only when the item
               // there is the service's current item. For example, if index 3 holds X but the
               // service plays Y, and Y sits at 5 in the new list, the new list's index becomes 5.
               int trackIndex = nowPlaying.getCurrentIndex();
               // Check if track at index equals current track
               if (trackIndex == -1 || !AudioItem.isSameTrack(nowPlaying.getItem(trackIndex), audioService.getCurrentItem())) {
                  // Falls back to searching the new playlist, first for the item itself and then
                  // for its getUri() value. Both searches may return -1.
                  AudioItem current = audioService.getCurrentItem();
                  if (current != null) {
                     trackIndex = newPlaylist.indexOf(current);
                     if (trackIndex == -1) {
                        // Try finding by path
                        trackIndex = newPlaylist.indexOfUri(current.getUri());
                     }
                  } else {
                     trackIndex = -1;
                  }
               }
               // A result of -1 or any other invalid index leaves the new playlist's current index
               // as it was.
               if (newPlaylist.isValidIndex(trackIndex)) {
                  newPlaylist.setCurrentIndex(trackIndex);
               }
            }
            // Copies the service's getState() value onto the new playlist before the service
            // receives it.
            newPlaylist.setPlaybackState(audioService.getState());
         }
         // This is also reached when the service has no playlist yet; the new list is handed over
         // without any index or state carried across.
         audioService.setPlaylist(newPlaylist);
         audioService.refreshPlaylist();
      }
   }

   /**
    * Stores the title for saving and for the receivers' placeholder checks, and shows it in the
    * title view, which is looked up on first use.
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
    * Prefers the shown playlist's order, then the service's, then SEQUENTIAL.
    */
   final PlaybackOrder getPlaylistMode() {
      PlaybackOrder mode = null;
      if (mode == null) {
         if (playlist != null) {
            mode = playlist.getPlaybackOrder();
         } else if (audioService != null) {
            mode = audioService.getPlaybackOrder();
         } else {
            mode = PlaybackOrder.SEQUENTIAL;
         }
      }
      return mode;
   }

   /**
    * The seed playlist is passed through Radio42004_PlaylistManager.setPlaylist before the
    * service is started. The resource array ids and the file name travel as extras, and the file
    * name must match the one used by LOAD and SAVE. The spinner runs until an EXPANDED or ERROR
    * broadcast hides it.
    */
   final void expandPlaylist() {
      Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio42004.PlaylistManager.action.EXPAND", null, getApplicationContext(), com.mivorio.dev295341.app289377.Radio42004_PlaylistManager.class);

      PlaylistExpander expander = new PlaylistExpander(this);
      // The seed list gets the same path, order, repeat mode and owner as the playlist built
      // directly in onCreate, but no track resources; the manager receives those as array ids in
      // the extras.
      Playlist savedList = expander.setPath("Radio42004/radio_playlist_289377_295341_42004").setSource(PlaylistSource.AUTOMATIC).
         setPlaybackOrder(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
      if (savedList != null) {
         com.mivorio.dev295341.app289377.Radio42004_PlaylistManager.setPlaylist(savedList);
         intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", R.array.Radio42004_track_files);
         intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio42004_track_titles);
         intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio42004_track_descriptions);
         intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio42004_track_types);
         intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio42004_playlist.json");
         intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         showRefreshProgress();
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         refreshList(getListView());
      }
   }

   /**
    * Puts the spinner on the refresh item when the menu exists. Otherwise it records the request
    * in refreshing so that onCreateOptionsMenu can show the spinner later.
    */
   private void showRefreshProgress() {
      if (refreshItem != null) {
         refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
         refreshing = false;
      } else {
         refreshing = true;
      }
   }

   /**
    * Shows the service's position and the matching buttons, but only while this playlist is the
    * active one; otherwise nothing changes.
    */
   final void updateNowPlaying() {
      if (audioService != null && isPlaybackActive()) {
         boolean initialized = audioService.hasCurrentTrack();
         if (initialized) {
            // The title is taken from the service only when the title view has not been looked up
            // yet, which playTrack and onStop arrange by clearing trackTitleView.
            if (trackTitleView == null) {
               setTrackTitle(audioService.getNowPlayingText());
            }
            int playbackTime = audioService.getPosition();
            // getPosition() returning -1, or the service not passing hasCurrentTrack(), shows
            // "0:00".
            if (playbackTime != -1) {
               setTimeText(TimeFormatter.format(playbackTime));
            } else {
               setTimeText("0:00");
            }
            if (audioService.isPlaying()) {
               if (currentTimeView != null) {
                  // Schedules timeUpdater one second later only while isPlaying() holds.
                  currentTimeView.postDelayed(timeUpdater, 1000);
               }
            }
         } else {
            setTimeText("0:00");
         }
         // The buttons follow isPlaying() even when the service has no current track.
         updatePlayButtons(audioService.isPlaying());
      }
   }

   /**
    * Removes the spinner and drops any pending request, so a menu created later will not show it.
    */
   final void hideRefreshProgress() {
      if (refreshItem != null) {
         refreshItem.setActionView(null);
      }
      refreshing = false;
   }

   /**
    * The playlist goes through Radio42004_PlaylistManager.setPlaylist before the SAVE intent is
    * sent. The file name must match the one used by LOAD and EXPAND.
    */
   final void savePlaylist() {
      Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio42004.PlaylistManager.action.SAVE", null, this, com.mivorio.dev295341.app289377.Radio42004_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio42004_playlist.json");
      com.mivorio.dev295341.app289377.Radio42004_PlaylistManager.setPlaylist(playlist);
      startService(intent);
   }

   /**
    * True only with a bound service and a playlist for which isSamePlaylist holds against the
    * service's getPlaylist().
    */
   final boolean isPlaybackActive() {
      return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
   }
   
   /**
    * Stores the first visible row and its pixel offset for refreshList, plus the playlist's state
    * name and current index. For example, with row 12 first and scrolled 30 pixels up, listIndex
    * 12 and listTop -30 are saved. getPreferences uses a file private to this activity, separate
    * from the AudioActivity file used for the modes.
    */
   private void savePlaybackState() {
      // Remember where the ListView is scrolled to
      ListView listView = getListView();
      int index = listView.getFirstVisiblePosition();
      View view = listView.getChildAt(0);
      int top = (view == null) ? 0 : view.getTop();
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
            editor.commit();
         }
      }
   }

   /**
    * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE means none.
    */
   private boolean hasTelephony() {
      TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
      return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   /**
    * Chooses the text in this order: the service's now-playing title (skipping the no_track
    * placeholder), plus getUri() when shouldShareUri() holds; else the playlist's current item
    * through formatTrackLabel; else listening_to with the name from ActivityHelper.getAppName.
    */
   private Intent createShareIntent() {
      // Create the share intent
      String extraText = "";
      if (audioService != null && audioService.hasCurrentTrack()) {
         String trackTitle = audioService.getNowPlayingText();
         if (trackTitle != null && trackTitle.length() > 0 &&
                 !trackTitle.equals(getString(R.string.no_track))) {
            extraText = getString(R.string.listening_to, trackTitle);
         }
         AudioItem item = audioService.getCurrentItem();
         if (item != null && item.shouldShareUri()) {
            if (extraText.length() > 0) {
               extraText += " ";
            }
            extraText += item.getUri();
         }
      } else if (playlist != null && playlist.getCurrentIndex() != -1) {
         AudioItem item = playlist.getCurrentItem();
         extraText = formatTrackLabel(item);
      }
      if (extraText.length() == 0) {
         extraText = getString(R.string.listening_to, ActivityHelper.getAppName(this, themeIndex));
      }
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, extraText);
      return intent;
   }

   /**
    * Looks the time view up on first use. Later calls reuse it because nothing clears
    * currentTimeView.
    */
   void setTimeText(String text) {
      if (currentTimeView == null) {
         currentTimeView = (TextView)findViewById(R.id.time_current);
      }
      if (currentTimeView != null) {
         currentTimeView.setText(text);
      }
   }

   @Override
   public void onClick(View view) {
      if (view != null) {
         int viewId = view.getId();
         if (viewId == R.id.play) {
            // Play hands the shown playlist to the service and asks it to play that playlist's
            // current index, or 0 without a playlist. PLAYER_TYPE 3 is the same value onStart
            // sends when binding.
            if (audioService != null) {
               audioService.setPlaylist(playlist);
               audioService.refreshPlaylist();
               Intent intent = new Intent(audioService.getPlayAction(), null, Radio42004.this, audioService.getClass());
               intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
               intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
               startService(intent);
               Analytics.trackEvent("Radio", "Play", "Radio42004");
            }
         } else if (viewId == R.id.pause) {
            if (audioService != null) {
               // Pause and stop go to the service whichever playlist it is playing.
               startService(new Intent(audioService.getPauseAction(), null, Radio42004.this, audioService.getClass()));
            }
         } else if (viewId == R.id.stop) {
            if (audioService != null) {
               startService(new Intent(audioService.getStopAction(), null, Radio42004.this, audioService.getClass()));
            }
         } else if (viewId == R.id.prev) {
            // Previous and next go to the service only while it plays this playlist. Otherwise
            // they move the selection in the shown playlist and redraw the list, or toast when
            // there is no playlist.
            if (isPlaybackActive()) {
               startService(new Intent(audioService.getPreviousAction(), null, Radio42004.this, audioService.getClass()));
            } else if (playlist != null) {
               playlist.moveToPrevious();
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (viewId == R.id.next) {
            if (isPlaybackActive()) {
               startService(new Intent(audioService.getNextAction(), null, Radio42004.this, audioService.getClass()));
            } else if (playlist != null) {
               playlist.moveToNext(AdvanceMode.MANUAL);
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (viewId == R.id.indicator_shuffle_box) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE based on the order getPlaylistMode
            // reports, and toasts the new state.
            if (getPlaylistMode() == PlaybackOrder.SEQUENTIAL) {
               setPlaylistMode(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
               setPlaylistMode(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         } else if (viewId == R.id.indicator_repeat_box) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF from the stored
            // REPEAT_MODE, which defaults to OFF; a stored ONE_TRACK becomes ALL_TRACKS. valueOf
            // throws if the stored text is not a RepeatMode name.
            switch(RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE)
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
            }
         }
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
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);

      // Inflate the radio controls into the stub
      ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
      if (stub != null) {
        // setInflatedId(-1) leaves the inflated controls with the id from their own layout.
        stub.setLayoutResource(R.layout.radio_controls);
        stub.setInflatedId(-1);
        View musicControlsView = stub.inflate();
        if (musicControlsView == null) {
          stub.setVisibility(View.GONE);
        } else {
          TextView titleView = (TextView) musicControlsView.findViewById(R.id.track_title);
          if (titleView != null) {
            // ColorParser.parse may throw IllegalArgumentException. The exception is ignored and
            // the title keeps its default color.
            try {
              titleView.setTextColor(ColorParser.parse("#bebebe"));
            } catch (IllegalArgumentException e) {
            }
          }
        }
      }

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

      // Theming stuff
      if (themeIndex == -1) {
         themeIndex = ActivityHelper.getThemeId(this);
      }
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ActivityHelper.setupHomeButton(actionBar, false, buttonPrefs.shouldUseHomeAsUp(this, "button_grid"));
         ActivityHelper.applyTheme(this, actionBar, themeIndex);
      }

      ListView listView = getListView();
      registerForContextMenu(listView);

      backgroundImage = (ImageView)findViewById(R.id.background_image);
      if (backgroundImage != null) {
         ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio42004_background_image);
      }
      View frostView = findViewById(R.id.background_frosting);
      if (frostView != null) {
         frostView.setBackgroundColor(0x7f333333);
      }

      boolean refreshingTrackInfo = false;

      // Restores the dialog, title and refresh state that onSaveInstanceState wrote under the same
      // keys.
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
         String msg = "got mLastBad7Html: " + lastMetadataHtml;
         infoItem = savedInstanceState.getParcelable("GettingTrackInfo");
         // A pending fetch or an open info dialog counts as refreshing track info, which turns off
         // the one-day age limit for the LOAD request below.
         refreshingTrackInfo = infoItem != null ? true : showingTrackInfo;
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
         refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      // Only a fresh start, not a recreation, may auto-play track 0 in refreshList.
      firstLoad = savedInstanceState == null;

      // Without the playlist manager's isLoading state, an expandable playlist is loaded from
      // Radio42004_playlist.json. A fixed playlist is built here directly from the resource
      // arrays.
      if (!com.mivorio.dev295341.app289377.Radio42004_PlaylistManager.isLoading(Radio42004.this)) {
         playlistExpandable = Playlist.isExpandable(
            Radio42004.this, R.array.Radio42004_track_types, R.array.Radio42004_track_files);
         if (playlistExpandable) {
            refreshNeeded = true;
            // Reload the saved playlist at most once a day, unless track info needs it right away
            long minUpdateFrequency = (!showingTrackInfo && !refreshingTrackInfo) ? 86400000L : 0L;
            Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio42004.PlaylistManager.action.LOAD", null, Radio42004.this, com.mivorio.dev295341.app289377.Radio42004_PlaylistManager.class);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio42004_playlist.json");
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", minUpdateFrequency);
            startService(intent);
         } else {
            PlaylistExpander expander = new PlaylistExpander(this);
            // Built synchronously, so refreshList can run at once; an expandable playlist arrives
            // later through the playlist receiver instead.
            playlist = expander.setPath("Radio42004/radio_playlist_289377_295341_42004").
               setTrackResources(Radio42004.this, R.array.Radio42004_track_files, R.array.Radio42004_track_titles,
                  R.array.Radio42004_track_descriptions, R.array.Radio42004_track_types).
               setSource(PlaylistSource.AUTOMATIC).setPlaybackOrder(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
            refreshList(listView);
         }
      } else {
         // While the manager is busy, a fresh start still works out whether the list is
         // expandable, and a recreated activity keeps the flags it restored.
         if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(
               Radio42004.this, R.array.Radio42004_track_types, R.array.Radio42004_track_files);
            refreshNeeded = playlistExpandable;
         }
         // An expansion already running shows the spinner, or queues it until the menu exists.
         if (com.mivorio.dev295341.app289377.Radio42004_PlaylistManager.isExpanding(this)) {
            showRefreshProgress();
         }
      }

      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

      ScreenHelper.setup(this);

      // Remember the current screen rotation
      WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();
      if (display != null) {
         // The rotation is read only when a default display is available; otherwise it stays -1.
         rotation = display.getRotation();
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Set up the menu in action bar
      MenuInflater mi = getSupportMenuInflater();
      mi.inflate(R.menu.radio_list_options_menu, menu);
      // The share action is added with a prepared share intent and history file only while
      // shareMenuEnabled holds; otherwise the item is removed.
      if (shareMenuEnabled) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
            if (shareProvider != null) {
               shareProvider.setShareHistoryFileName("share_history.xml");
               Intent shareIntent = createShareIntent();
               shareProvider.setShareIntent(shareIntent);
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }
      ActivityHelper.addCommonMenuItems(mi, menu);
      // The refresh item is kept only when refreshNeeded holds, which is set for expandable
      // playlists. A spinner requested before the menu existed is shown now that the item is
      // found.
      if (refreshNeeded) {
         refreshItem = menu.findItem(R.id.refresh);
         if (refreshing) {
            showRefreshProgress();
         }
      } else {
         refreshItem = null;
         menu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy() {
      LifecycleHelper.onDestroy(this);
      super.onDestroy();
      // A running info fetch is cancelled with interruption allowed, and the background image's
      // drawables are cleared.
      if (infoTask != null) {
         infoTask.cancel(true);
         infoTask = null;
      }
      infoItem = null;
      audioService = null;
      if (backgroundImage != null) {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   @Override
   public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
      boolean handled = false;
      // Stop, refresh, share, the repeat items and goto_current_track set handled. Both shuffle
      // items leave it false, so after changing the mode they still go to handleCommonMenuItem and
      // the superclass.
      switch (item.getItemId()) {
         case R.id.stop:
            if (audioService != null) {
               startService(new Intent(audioService.getStopAction(), null, Radio42004.this, audioService.getClass()));
            }
            handled = true;
            break;
         case R.id.refresh:
            // The scroll position is saved before expanding so that refreshList can restore it
            // when the expanded list arrives.
            savePlaybackState();
            expandPlaylist();
            Analytics.trackEvent("Radio", "Refresh", "Radio42004");
            Analytics.logEvent("Radio", "Refresh", null);
            handled = true;
            break;
         case R.id.share:
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            handled = true;
            break;
         case R.id.shuffle_mode_on:
            setPlaylistMode(PlaybackOrder.SHUFFLE, null);
            break;
         case R.id.shuffle_mode_off:
            setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
            break;
         case R.id.repeat_mode_off:
            // The repeat items need a playlist; without one they fall through to the common
            // handler.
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
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
      }
      return handled || ActivityHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause() {
      LifecycleHelper.onPause(this);
      super.onPause();
      // Saving on every pause keeps the scroll position and playback state for refreshList, even
      // when the activity is not recreated.
      savePlaybackState();
      retainingConfig = false;
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      if (playlistExpandable) {
         LifecycleHelper.onRestart();
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      listState = savedInstanceState.getParcelable("listState");
   }

   @Override
   protected void onResume() {
      super.onResume();
      // The saved list state is applied once and then dropped, so a later resume does not jump
      // back to it.
      if (listState != null) {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      LifecycleHelper.onResume(this);
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // listState is also kept in the field because onResume applies it and then clears it.
      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);
      if (infoItem != null) {
         outState.putParcelable("GettingTrackInfo", infoItem);
      }
      outState.putString("LastBad7Html", lastMetadataHtml);

      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // The dialog's scroll offset is read live from its scroll view. When the dialog is not
      // showing, no offset is saved and onCreate reads 0.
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
      outState.putBoolean("StartProgressWhenActionReady", refreshing);
      outState.putBoolean("NeedRefreshAction", refreshNeeded);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
   }

   @Override
   protected void onStart() {
      super.onStart();
      LifecycleHelper.onStart(this);
      ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);

      // Get the current audio player type
      playerMode = PodcastPreferences.getPlaybackMode(this);

      // Binds only when neither connected nor already binding. PLAYER_TYPE 3 is the same value the
      // play button sends.
      if (!serviceConnected) {
         if (!bindingInProgress) {
            bindingInProgress = true;

            Intent bindIntent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null, Radio42004.this, AudioService.class);
            bindIntent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
            bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
         }
      }
      // Each receiver is created and registered only when its field is null, which onStop ensures
      // by unregistering and clearing it, so a second onStart does not register twice.
      if (audioServiceReceiver == null) {
         final IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
         filter.addAction("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
         filter.addAction("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
         filter.addAction("com.mivorio.dev295341.app289377.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Radio42004$AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, filter);
         }
      }
      if (ringtoneReceiver == null) {
         final IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Radio42004$SetRingtoneReceiver(this);
         if (ringtoneReceiver != null) {
            registerReceiver(ringtoneReceiver, filter);
         }
      }
      if (playlistReceiver == null) {
         final IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.Radio42004.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.mivorio.dev295341.app289377.Radio42004.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.mivorio.dev295341.app289377.Radio42004.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.mivorio.dev295341.app289377.Radio42004.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.mivorio.dev295341.app289377.Radio42004.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new Radio42004$PlaylistManagerReceiver(this);
         if (playlistReceiver != null) {
            registerReceiver(playlistReceiver, filter);
         }
      }
      // This has an effect only when audioService is set and this playlist is the active one.
      updateNowPlaying();

      Analytics.startSession(this, "Radio");
   }

   @Override
   protected void onStop() {
      super.onStop();
      // An expandable playlist is saved on every stop unless the manager is already saving it.
      if (playlistExpandable && !com.mivorio.dev295341.app289377.Radio42004_PlaylistManager.isSaving(this)) {
         savePlaylist();
      }
      if (backgroundTask != null) {
         backgroundTask.cancel(true);
         backgroundTask = null;
      }
      // Unbinding resets both flags so that the next onStart binds again.
      if (serviceConnected) {
         unbindService(audioConnection);
         serviceConnected = false;
         bindingInProgress = false;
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
      // Cached views are cleared so the next lookup finds them again, and hideRefreshProgress
      // drops any pending spinner request.
      trackTitleView = null;
      seekBar = null;
      hideRefreshProgress();
      LifecycleHelper.onStop(this);
      Analytics.endSession(this);
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;
      switch (id) {
         case DIALOG_NETWORK_ERROR:
            dialog = DialogHelper.createDialog(this);
            break;
         case DIALOG_TRACK_INFO: {
            // The inflated info view is kept in trackInfoView so that onPrepareDialog and
            // onSaveInstanceState can reach its children.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
               .setTitle(R.string.track_info_dialog_title)
               .setView(trackInfoView)
               .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
               .setOnCancelListener(new TrackInfoCancelListener(this))
               .create();
            break;
         }
         case DIALOG_GETTING_TRACK_INFO: {
            ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new CancelTrackInfoTaskListener(this));
            dialog = pd;
            break;
         }
         default:
            dialog = super.onCreateDialog(id);
            break;
      }
      return dialog;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      // Each optional section (artist, album, year, stream status, description) has a heading, a
      // line and a text. All three are shown when the text is non-empty and hidden otherwise.
      if (id == DIALOG_TRACK_INFO) {
         if (showingTrackInfo && trackInfoView != null) {
            TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (titleView != null) {
               // A missing title shows the track_has_no_title text instead of hiding the title.
               if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                  titleView.setText(trackInfoTitle);
               } else {
                  titleView.setText(getString(R.string.track_has_no_title));
               }
            }
            View artistHeading = (View)trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = (View)trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
               if (artistHeading != null) {
                  artistHeading.setVisibility(View.VISIBLE);
               }
               if (artistLine != null) {
                  artistLine.setVisibility(View.VISIBLE);
               }
               if (artistText != null) {
                  artistText.setText(trackInfoArtist);
                  artistText.setVisibility(View.VISIBLE);
               }
            } else {
               if (artistHeading != null) {
                  artistHeading.setVisibility(View.GONE);
               }
               if (artistLine != null) {
                  artistLine.setVisibility(View.GONE);
               }
               if (artistText != null) {
                  artistText.setVisibility(View.GONE);
               }
            }
            View albumHeading = (View)trackInfoView.findViewById(R.id.album_heading);
            View albumLine = (View)trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
               if (albumHeading != null) {
                  albumHeading.setVisibility(View.VISIBLE);
               }
               if (albumLine != null) {
                  albumLine.setVisibility(View.VISIBLE);
               }
               if (albumText != null) {
                  albumText.setText(trackInfoAlbum);
                  albumText.setVisibility(View.VISIBLE);
               }
            } else {
               if (albumHeading != null) {
                  albumHeading.setVisibility(View.GONE);
               }
               if (albumLine != null) {
                  albumLine.setVisibility(View.GONE);
               }
               if (albumText != null) {
                  albumText.setVisibility(View.GONE);
               }
            }
            View yearHeading = (View)trackInfoView.findViewById(R.id.year_heading);
            View yearLine = (View)trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
               if (yearHeading != null) {
                  yearHeading.setVisibility(View.VISIBLE);
               }
               if (yearLine != null) {
                  yearLine.setVisibility(View.VISIBLE);
               }
               if (yearText != null) {
                  yearText.setText(trackInfoYear);
                  yearText.setVisibility(View.VISIBLE);
               }
            } else {
               if (yearHeading != null) {
                  yearHeading.setVisibility(View.GONE);
               }
               if (yearLine != null) {
                  yearLine.setVisibility(View.GONE);
               }
               if (yearText != null) {
                  yearText.setVisibility(View.GONE);
               }
            }
            View shoutcastHeading = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = (View)trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
               if (shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.VISIBLE);
               }
               if (shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }
               if (shoutcastText != null) {
                  shoutcastText.setText(trackInfoShoutcast);
                  shoutcastText.setVisibility(View.VISIBLE);
               }
            } else {
               if (shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.GONE);
               }
               if (shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.GONE);
               }
               if (shoutcastText != null) {
                  shoutcastText.setVisibility(View.GONE);
               }
            }
            View descriptionHeading = (View)trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = (View)trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
               if (descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.VISIBLE);
               }
               if (descriptionLine != null) {
                  descriptionLine.setVisibility(View.VISIBLE);
               }
               if (descriptionText != null) {
                  descriptionText.setText(trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);
                  // The scroll is scheduled only when a description is shown, and it is posted to
                  // the scroll view so it runs after the new text has been handed to the view.
                  ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                  }
               }
            } else {
               if (descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.GONE);
               }
               if (descriptionLine != null) {
                  descriptionLine.setVisibility(View.GONE);
               }
               if (descriptionText != null) {
                  descriptionText.setVisibility(View.GONE);
               }
            }
         }
      } else if (id == DIALOG_GETTING_TRACK_INFO) {
         // The item set by the context menu starts one of three fetches: stream metadata, asset
         // info or remote info by URI.
         final AudioItem item = infoItem;
         if (item != null) {
            // For streams, the metadata is fetched only when getUri() differs from the last value.
            // Otherwise StreamMetadata.empty() is posted, and setTrackInfo treats that as no metadata.
            if (item.getTrackType().isLiveStream()) {
               if (isNewHtml(item.getUri())) {
                  infoItem = item;
                  TrackLoadCallback callback = new TrackLoadCallback(this, item);
                  MetadataTask mdt = new MetadataTask(callback);
                  infoTask = mdt;
                  mdt.execute(item.getUri());
               } else {
                  postTrackInfo(item, StreamMetadata.empty());
               }
            } else {
               infoItem = item;
               ShowTrackInfoCallback callback = new ShowTrackInfoCallback(this, item);
               // Asset tracks are opened from the app's assets through an AssetFileDescriptor;
               // other tracks go to RemoteInfoTask with their URI.
               if (item.isAsset()) {
                  AssetInfoTask assetTask = new AssetInfoTask(callback);
                  infoTask = assetTask;
                  try {
                     // Assets are opened relative to the playlist's audio folder. For example,
                     // folder "audio" and getUri() "song.mp3" give "audio/song.mp3".
                     String from = item.getUri();
                     String audioFolder = playlist != null ? playlist.getFolder() : null;
                     if (audioFolder != null && !"".equals(audioFolder)) {
                        from = audioFolder + "/" + from;
                     }
                     final AssetFileDescriptor afd = getAssets().openFd(from);
                     assetTask.execute(afd);
                  } catch (final IOException e) {
                     e.printStackTrace();
                     infoTask = null;
                     infoItem = null;
                     if (handler != null) {
                        handler.post(new ShowTrackInfoErrorRunnable(this, item));
                     }
                  }
               } else {
                  RemoteInfoTask mlt = new RemoteInfoTask(callback);
                  infoTask = mlt;
                  mlt.execute(item.getUri());
               }
            }
         } else { // infoItem is null
            // Without an item, a failure runnable is posted and the error is logged to analytics.
            if (handler != null) {
               handler.post(new TrackInfoFailureRunnable(this));
            }
            Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
         }
      } else if (id == DIALOG_NETWORK_ERROR) {
         DialogHelper.prepareDialog(dialog);
      }
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
      // A tap plays the tapped row. With positionOffset at 0, tapping row 3 plays playlist index
      // 3.
      int listIndex = position + positionOffset;
      if (listIndex >= 0) {
         playTrack(listIndex);
         Analytics.trackEvent("Radio", "Play", "Radio42004");
      }
      super.onListItemClick(l, v, position, id);
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);

      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      // Every entry's item id is the list position, not the playlist index; onContextItemSelected
      // adds positionOffset back.
      int listIndex = info.position + positionOffset;

      // Nothing is added for an invalid index, so the menu then holds only what the superclass
      // added.
      if (playlist != null && playlist.isValidIndex(listIndex)) {
         AudioItem item = playlist.getItem(listIndex);
         if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(CONTEXT_GROUP_ID_SHOW_TRACK_INFO, info.position, ContextMenu.NONE,
               R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         // The ringtone entry also needs telephony, matching the check in setTrackAsSound.
         if (ringtoneEnabled) {
            if (hasTelephony()) {
               menu.add(CONTEXT_GROUP_ID_SET_RINGTONE, info.position, ContextMenu.NONE,
                  R.string.audio_context_menu_ringtone);
            }
         }
         if (notificationEnabled) {
            menu.add(CONTEXT_GROUP_ID_SET_NOTIFICATION, info.position, ContextMenu.NONE,
               R.string.audio_context_menu_notification_sound);
         }
         if (alarmEnabled) {
            menu.add(CONTEXT_GROUP_ID_SET_ALARM, info.position, ContextMenu.NONE,
               R.string.audio_context_menu_alarm_sound);
         }
         if (shareEnabled) {
            menu.add(CONTEXT_GROUP_ID_SHARE, info.position, ContextMenu.NONE,
               R.string.audio_context_menu_share);
         }
      }
   }

   // Note: Context menu called before this
   @Override
   public boolean onContextItemSelected(android.view.MenuItem menuItem) {
      boolean handled = false;
      // The item id carries the list position set in onCreateContextMenu; an id of -1 skips
      // dispatch and goes to the superclass.
      int listIndex = menuItem.getItemId();
      if (listIndex != -1) {
         listIndex += positionOffset;

         switch(menuItem.getGroupId()) {
            // Play and restart both call playTrack, which sends the service's play action for that
            // index.
            case CONTEXT_GROUP_ID_PLAY_TRACK:
               playTrack(listIndex);
               Analytics.trackEvent("Radio", "Play", "Radio42004");
               handled = true;
               break;
            case CONTEXT_GROUP_ID_RESTART_TRACK:
               playTrack(listIndex);
               Analytics.trackEvent("Radio", "Play", "Radio42004");
               handled = true;
               break;
            case CONTEXT_GROUP_ID_PAUSE_TRACK:
               if (audioService != null && playlist != null) {
                  // Pause and stop act only when this playlist is active and
                  // isCurrentIndex(listIndex) holds.
                  if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                     playlist.isCurrentIndex(listIndex)) {
                     audioService.refreshPlaylist();
                     audioService.setAutoResume(false);
                     startService(new Intent(audioService.getPauseAction(), null, Radio42004.this, audioService.getClass()));
                  }
               }
               handled = true;
               break;
            case CONTEXT_GROUP_ID_STOP_TRACK:
               if (audioService != null && playlist != null) {
                  if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                     playlist.isCurrentIndex(listIndex)) {
                     audioService.refreshPlaylist();
                     audioService.setAutoResume(false);
                     startService(new Intent(audioService.getStopAction(), null, Radio42004.this, audioService.getClass()));
                  }
               }
               handled = true;
               break;
            case CONTEXT_GROUP_ID_REMOVE_TRACK:
               if (audioService != null && playlist != null) {
                  boolean removed = false;
                  if (audioService != null && playlist != null) {
                     if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(listIndex)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        // Removing the active track also releases the service's player. The list
                        // is redrawn only when something was done, which needs a bound cache
                        // service unless the track was the active one.
                        audioService.releasePlayer();
                        if (audioCache != null) {
                           // audioCache.setPosition is called with playlist.getUriAt(listIndex)
                           // and 0, in both branches.
                           audioCache.setPosition(playlist.getUriAt(listIndex), 0);
                        }
                        removed = true;
                     } else if (audioCache != null) {
                        audioCache.setPosition(playlist.getUriAt(listIndex), 0);
                        removed = true;
                     }
                  }
                  if (removed) {
                     BaseAdapter adapter = (BaseAdapter) getListAdapter();
                     if (adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               handled = true;
               break;
            case CONTEXT_GROUP_ID_DOWNLOAD_TRACK:
               if (playlist != null) {
                  AudioItem item = playlist.getItem(listIndex);
                  if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                     if (audioCache != null) {
                        // With the cache service bound, download is called directly; otherwise a
                        // DOWNLOAD intent starts AudioCacheService. The download entry asks for
                        // autoplay, the cache entry does not, and live streams or non-downloadable
                        // items are skipped.
                        audioCache.download(item.getUri(), false, true);
                     } else {
                        Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, Radio42004.this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", item.getUri());
                        intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
                        startService(intent);
                     }
                     Analytics.trackEvent("Radio", "Play", "Radio42004");
                  }
               }
               handled = true;
               break;
            case CONTEXT_GROUP_ID_CACHE_TRACK:
               if (playlist != null) {
                  AudioItem item = playlist.getItem(listIndex);
                  if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                     if (audioCache != null) {
                        audioCache.download(item.getUri(), false, false);
                     } else {
                        Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, Radio42004.this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", item.getUri());
                        intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
                        startService(intent);
                     }
                  }
               }
               handled = true;
               break;
            case CONTEXT_GROUP_ID_CANCEL_DOWNLOAD:
               if (playlist != null && audioCache != null) {
                  AudioItem item = playlist.getItem(listIndex);
                  if (item != null) {
                     // Cancelling a download needs a bound cache service; without one the
                     // selection is still reported as handled.
                     audioCache.cancelDownload(item.getUri());
                  }
               }
               handled = true;
               break;
            case CONTEXT_GROUP_ID_DELETE_CACHED_TRACK:
               if (playlist != null) {
                  AudioItem item = playlist.getItem(listIndex);
                  if (item != null) {
                     if (audioCache != null) {
                        // With no bound cache service, deletion goes through a DELETE intent to
                        // AudioCacheService.
                        audioCache.deleteCachedFile(item.getUri());
                     } else {
                        Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", item.getUri());
                        startService(intent);
                     }
                  }
               }
               handled = true;
               break;
            case CONTEXT_GROUP_ID_SHOW_TRACK_INFO:
               // Fetch and show track info dialog
               if (playlist != null) {
                  AudioItem item = playlist.getItem(listIndex);
                  if (item != null) {
                     item.getTrackType().isLiveStream();
                     // onPrepareDialog for DIALOG_GETTING_TRACK_INFO reads infoItem, so infoItem
                     // must be set before showDialog.
                     infoItem = item;
                     showDialog(DIALOG_GETTING_TRACK_INFO);
                  }
               }
               handled = true;
               break;
            case CONTEXT_GROUP_ID_SET_RINGTONE:
               // Each sound entry is checked against its flag again before setTrackAsSound runs.
               if (ringtoneEnabled) {
                  setTrackAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
               }
               handled = true;
               break;
            case CONTEXT_GROUP_ID_SET_NOTIFICATION:
               if (notificationEnabled) {
                  setTrackAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
               }
               handled = true;
               break;
            case CONTEXT_GROUP_ID_SET_ALARM:
               if (alarmEnabled) {
                  setTrackAsSound(listIndex, RingtoneManager.TYPE_ALARM);
               }
               handled = true;
               break;
            case CONTEXT_GROUP_ID_SHARE:
               if (shareEnabled) {
                  Intent shareIntent = null;
                  if (playlist != null) {
                     AudioItem item = playlist.getItem(listIndex);
                     if (item != null) {
                        // formatTrackLabel always wraps its text in listening_to, so the app-name
                        // fallback below applies only when that formatted string is empty.
                        String extraText = formatTrackLabel(item);
                        if (extraText.length() == 0) {
                           extraText = getString(R.string.listening_to, ActivityHelper.getAppName(this, themeIndex));
                        }
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);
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
               handled = true;
               break;
         }
      }
      // Groups not listed above, and ids of -1, go to the superclass.
      return handled || super.onContextItemSelected(menuItem);
   }
   
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onUserLeaveHint() {
   }
}
