/*
 * Manages one playlist in the background: LOAD, EXPAND and SAVE intents are handled one at a time
 * on the IntentService worker thread, and each outcome goes out as a broadcast. LOAD and EXPAND
 * store their result in a static field, which EXPAND builds from and SAVE writes out. Every status
 * change is written to private shared preferences, and the static query methods read it from
 * there. A CANCEL intent is handled in onStartCommand on the main thread, so it can interrupt a
 * running task.
 */
package com.mivorio.dev295341.app289377;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

@SuppressWarnings("FieldCanBeLocal")
public class Radio61982_PlaylistManager extends IntentService {
  /**
   * Task for the current load or save, replaced each time; cancellation works by setting its
   * state.
   */
  private volatile PlaylistFile playlistFile;

  /**
   * Held in a field so cancel and onDestroy, which run off the worker thread, can stop an
   * expansion.
   */
  private volatile PlaylistExpander expander;
  /**
   * Only onStartCommand sets this, on CANCEL; LOAD and EXPAND turn it into a cancelled status.
   */
  private volatile boolean cancelled;

  /**
   * Always the value last passed to setStatus; error and not-loaded broadcasts send its name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; // Current state of loading, expanding or saving

  /**
   * One playlist for all instances; LOAD, EXPAND and setPlaylist replace it.
   */
  private static Playlist playlist;

  public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev295341.app289377.Radio61982.PlaylistManager.broadcast.PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev295341.app289377.Radio61982.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev295341.app289377.Radio61982.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev295341.app289377.Radio61982.PlaylistManager.broadcast.PLAYLIST_SAVED";
  public static final String BROADCAST_ERROR = "com.mivorio.dev295341.app289377.Radio61982.PlaylistManager.broadcast.ERROR";

  public static final String ACTION_LOAD = "com.mivorio.dev295341.app289377.Radio61982.PlaylistManager.action.LOAD";
  public static final String ACTION_EXPAND = "com.mivorio.dev295341.app289377.Radio61982.PlaylistManager.action.EXPAND";
  public static final String ACTION_SAVE = "com.mivorio.dev295341.app289377.Radio61982.PlaylistManager.action.SAVE";
  public static final String ACTION_CANCEL = "com.mivorio.dev295341.app289377.Radio61982.PlaylistManager.action.CANCEL";

  /**
   * These extra keys have no station prefix, so they match the other manager class's strings
   * exactly.
   */
  public static final String EXTRA_STATUS = "com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS";
  public static final String EXTRA_FILENAME = "com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME";
  public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.PLAYLIST_ID";
  public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  private static final String SHARED_PREFERENCES_NAME = "com.mivorio.dev295341.app289377.Radio61982.PlaylistManager";
  private static final String SHARED_PREFERENCES_STATUS = "STATUS";

  public Radio61982_PlaylistManager() {
    super("Radio61982_PlaylistManager");
  }

  static Playlist getPlaylist() {
    return playlist;
  }

  static void setPlaylist(final Playlist newPlaylist) {
    playlist = newPlaylist;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    // A file task is not marked cancelled while SAVING, so a destroy mid-save leaves the write
    // unflagged; a running or pending load is marked.
    if ((status != PlaylistStatus.SAVING) && (playlistFile != null) && (playlistFile.isRunning() || playlistFile.isPending())) {
      playlistFile.state = TaskState.CANCELLED;
    }

    // A live expansion is cancelled; the EXPAND branch sees isCancelled after build and discards
    // the result.
    if ((expander != null) && (expander.isRunning() || expander.isPending())) {
      expander.cancel();
    }

    super.onDestroy();
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    // Runs on the main thread ahead of the queue, so a cancel is not stuck behind the work it
    // targets.
    if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
      cancelled = true;

      if (playlistFile != null) {
        playlistFile.state = TaskState.CANCELLED;
      }

      if (expander != null) {
        expander.cancel();
      }

      // Passing the cancel intent to super queues it too; it then hits the empty CANCEL branch.
      stopSelf();
    }

    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(final Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();

      if (ACTION_LOAD.equals(action)) {
        // LOADING is persisted first so isLoadingOrExpanding reports true while the file is read.
        setStatus(PlaylistStatus.LOADING);
        final String fileName = intent.getStringExtra(EXTRA_FILENAME);
        // One day by default: 24 * 60 * 60 * 1000 = 86,400,000 ms.
        long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
        Playlist newPlaylist = null;

        if (fileName != null && !"".equals(fileName)) {
          newPlaylist = loadPlaylist(fileName, maxAge);

          // A cancel from any source throws away even a successfully loaded playlist and replaces
          // the status with CANCELLED_LOADING.
          if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            newPlaylist = null;
            broadcastError(fileName,null);
          } else {
            if (newPlaylist != null) {
              if (newPlaylist != null) {
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(Radio61982_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Only a successful load replaces the static playlist; otherwise the earlier one
                // stays.
                playlist = newPlaylist;
                broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                sendBroadcast(broadcastIntent);
              }
            } else {
              final Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(Radio61982_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Tells receivers why nothing was loaded: STALE, NOT_FOUND or ERROR_LOADING.
              broadcastIntent.putExtra(EXTRA_STATUS, status.name());
              broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
              sendBroadcast(broadcastIntent);
            }
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName,null);
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);

        // Read once so the build works on one object; if no playlist is loaded, ERROR_EXPANDING is
        // sent with no id.
        final Playlist currentPlaylist = playlist;
        Playlist newPlaylist = null;

        if (currentPlaylist != null) {
          final String loadedFromString = currentPlaylist.getId();
          final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String fileName = intent.getStringExtra(EXTRA_FILENAME);
          // With a null name and the flag set, save is true, and savePlaylist then ends in
          // ERROR_SAVING; an empty name gives false.
          final boolean save = (!"".equals(fileName)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,false));

          // An early cancel is reported here, and the post-build checks leave CANCELLED_EXPANDING
          // as is.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            newPlaylist = null;
            broadcastError(null,currentPlaylist.getId());
          } else {
            if (currentPlaylist != null) {
              final Resources resources = getResources();
              if (resources != null) {
                // A fresh expander for each request, stored so a cancel can reach it mid-build.
                expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
                if (expander != null) {
                  final String[] files = resources.getStringArray(filesResId);
                  final String[] titles = resources.getStringArray(titlesResId);
                  final String[] descriptions = resources.getStringArray(descriptionsResId);
                  final String[] types = resources.getStringArray(typesResId);

                  // Copies title, author, description and image URL from the loaded playlist, adds
                  // tracks from the four arrays, then builds.
                  newPlaylist = expander.setTitle(currentPlaylist.getTitle()).setAuthor(
                      currentPlaylist.getAuthor()).setDescription(
                      currentPlaylist.getDescription()).setImageUrl(
                      currentPlaylist.getImageUrl()).addTracks(files, titles, descriptions, types).build();
                }
              }
            }
          }

          if (status == PlaylistStatus.CANCELLED_EXPANDING) {
            // Already reported when the cancel was seen before building.
          } else if ((expander != null) && expander.isCancelled()) {
            // Cancelled during the build, so the returned playlist is discarded.
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            newPlaylist = null;
            broadcastError(null,loadedFromString);
          } else if (newPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);

            if (newPlaylist != null) {
              final Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(Radio61982_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Stored before the broadcast so receivers read the expanded playlist from
              // getPlaylist.
              playlist = newPlaylist;
              broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
              sendBroadcast(broadcastIntent);
            }

            // Runs after the EXPANDED broadcast, so SAVED or ERROR_SAVING follows it as a second
            // status and broadcast.
            if (save) {
              savePlaylist(newPlaylist, fileName);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null,loadedFromString);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null,null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        // Saves the static playlist; if it is null, savePlaylist reports ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        final String fileName = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(playlist, fileName);
      } else if (ACTION_CANCEL.equals(action)) {
        // Cancelling is handled in onStartCommand
      }
    }
  }

  /**
   * Returns a playlist only when the file is fresh; otherwise the status it sets (STALE, NOT_FOUND
   * or ERROR_LOADING) tells the caller why.
   */
  private Playlist loadPlaylist(final String fileName, long maxAge) {
    Playlist newPlaylist = null;

    playlistFile = new PlaylistFile();

    if (playlistFile != null) {
      try {
        // Captured before the load, so its duration is not added to the file's age.
        final long timeNow = System.currentTimeMillis();
        playlistFile.load(this, fileName);

        // If the task was cancelled without throwing, no status is set here and the caller still
        // sees LOADING.
        if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
          // Check if the file is stale or not.
          final long age = timeNow - playlistFile.timestamp;

          // With maxAge of zero or less any age is accepted. Otherwise the age must be between 0
          // and maxAge. Example: maxAge 3,600,000 and a file saved 1,800,000 ms ago gives FRESH,
          // while 7,200,000 ms ago gives STALE.
          if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
            newPlaylist = playlistFile.toPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          } else {
            setStatus(PlaylistStatus.STALE);
          }
        } else if (playlistFile.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (final FileNotFoundException e) {
        // Kept separate from other IOExceptions so receivers can tell NOT_FOUND from
        // ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (final IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return newPlaylist;
  }

  /**
   * Ends in SAVED and a saved broadcast, or in ERROR_SAVING and an error broadcast for a null
   * playlist, a null or empty name, or an IOException.
   */
  private void savePlaylist(final Playlist newPlaylist, final String fileName) {
    boolean success = true;

    if ((newPlaylist == null) || (fileName == null) || ("".equals(fileName))) {
      success = false;
    }

    if (success) {
      setStatus(PlaylistStatus.SAVING);
      // Put in the field so onDestroy finds it and leaves it unmarked during SAVING.
      playlistFile = new PlaylistFile(newPlaylist);

      if (playlistFile == null) {
        return;
      }

      try {
        playlistFile.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);

        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Radio61982_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        sendBroadcast(broadcastIntent);
      } catch (final IOException e) {
        e.printStackTrace();
        success = false;
      }
    }

    if (!success) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    }
  }

  /**
   * Updates the field and the persisted status together; commit completes the write before
   * returning.
   */
  private void setStatus(final PlaylistStatus newStatus) {
    status = newStatus;

    final SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
    if (preferences != null) {
      final SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString(SHARED_PREFERENCES_STATUS, newStatus.name());
        editor.commit();
      }
    }
  }

  /**
   * Status must be set before calling, as its name goes into EXTRA_STATUS; null arguments leave
   * their extras off.
   */
  private void broadcastError(final String fileName, final String playlistId) {
    final Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(Radio61982_PlaylistManager.BROADCAST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    if (fileName != null) {
      broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    sendBroadcast(broadcastIntent);
  }

  /**
   * Reads the persisted status, so it answers from any context even with no instance running.
   */
  static boolean isExpanding(final ContextWrapper context) {
    return getStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(final ContextWrapper context) {
    final PlaylistStatus status = getStatus(context);

    return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
  }

  static boolean isSavingOrExpanding(final ContextWrapper context) {
    final PlaylistStatus status = getStatus(context);

    return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
  }

  /**
   * UNKNOWN when nothing was saved yet; a stored string that is not a constant name makes valueOf
   * throw IllegalArgumentException.
   */
  private static PlaylistStatus getStatus(final ContextWrapper context) {
    final PlaylistStatus statusEnum = PlaylistStatus.UNKNOWN;

    final SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
    if (preferences != null) {
      if (preferences.contains(SHARED_PREFERENCES_STATUS)) {
        final String statusString = preferences.getString(SHARED_PREFERENCES_STATUS, PlaylistStatus.UNKNOWN.name());

        return PlaylistStatus.valueOf(statusString);
      }
    }

    return statusEnum;
  }
}
