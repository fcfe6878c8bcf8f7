package com.mivorio.dev295341.app289377;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio61988_PlaylistManager extends IntentService {

	// Actions which this Service may handle
	private static final String ACTION_CANCEL_TASK  = "com.mivorio.dev295341.app289377.Radio61988.PlaylistManager.action.CANCEL";
	/**
	 * Action strings carry this manager's own prefix, so intents for another playlist manager are
	 * never handled here.
	 */
	private static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev295341.app289377.Radio61988.PlaylistManager.action.EXPAND";
	private static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev295341.app289377.Radio61988.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev295341.app289377.Radio61988.PlaylistManager.action.SAVE";

	/**
	 * Status lives in a preferences file named for this manager, kept apart from every other
	 * manager's.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev295341.app289377.Radio61988.PlaylistManager";
	private static final String PREFS_STATUS_KEY = "STATUS";

	// Extra data which may be sent with an Action Intent for this Service
	public static final String EXTRA_FILENAME = "com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME";
	/**
	 * Extra keys are shared by all playlist managers, because they carry no manager prefix.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS";

	// Resource Ids for the playlist tracks
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	// Broadcast actions to be sent by this Service
	public static final String BROADCAST_PLAYLIST_ERROR = "com.mivorio.dev295341.app289377.Radio61988.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev295341.app289377.Radio61988.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev295341.app289377.Radio61988.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev295341.app289377.Radio61988.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev295341.app289377.Radio61988.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Static, so the playlist survives the service being destroyed and stays visible through
	 * getCurrentPlaylist for the whole process.
	 */
	private static Playlist currentPlaylist = null;

	static  Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}

	// Cancelled?
	private volatile boolean cancelled;

	// Helper for loading/saving playlists
	private volatile PlaylistFile loader;

	// Playlist expander for production of a full playlist from the minimal loaded one
	private volatile PlaylistExpander expander;

	// Most recently recorded status for this Service
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio61988_PlaylistManager() {
		super("Radio61988_PlaylistManager");
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillis) {

		Playlist playlist = null;

		// Create a PlaylistFile helper
		loader = new PlaylistFile();

		// Did we create a loader object?
		if (loader == null) {

			// PlaylistFIle helper not created, leave with null playlist..

		} else {

			try {

				// The time is taken before load, so a slow read does not make the file look older.
				long currentTimeMillis = System.currentTimeMillis();

				// Use PlaylistFile helper to load in the Playlist from the internal file
				loader.load(this, filename);

				// Loaded ok?
				if (loader.isCancelled() || loader.hasFailed()) {
					// ...no, leave with null playlist
					if (!loader.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// ...yes, check if we loaded it in well before its maximum age
					long age = currentTimeMillis - loader.timestamp;
					// Zero or a negative maxAgeMillis skips the age check. A timestamp in the
					// future gives a negative age and counts as stale. With the 24-hour default of
					// 86400000 ms, a file stamped 2 hours ago has an age of 7200000 ms and is kept
					// as FRESH.
					if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
						// Playlist is too old, leave with a null return value..
						setStatus(PlaylistStatus.STALE);
					} else {
						// Get the loaded Playlist object from the loader helper
						playlist = loader.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}

			} catch (FileNotFoundException e) {
				// Must precede the IOException catch, since FileNotFoundException is its subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		// Null covers cancelled, failed, stale, missing and unreadable files. Cancelled loads keep
		// the LOADING status.
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {

		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {

			// A SAVING status stops onDestroy from cancelling the loader partway through a save.
			setStatus(PlaylistStatus.SAVING);

			// Create a PlaylistFile helper
			loader = new PlaylistFile(playlist);

			// Did we create a loader object?
			if (loader == null) {

				// PlaylistFIle helper not created, leave without a broadcast
				return;

			} else {

				try {

					// Use the PlaylistFile helper to save out the reduced
					// version of the current Playlist to the private file
					loader.save(this, filename);

					// Record that the playlist was saved
					setStatus(PlaylistStatus.SAVED);

					// Broadcast "playlist saved OK" intent
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);

					return; // => Exit here on "saved OK"

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		// Reached for invalid arguments or when save throws an IOException.
		broadcastError(filename, null);
	}

	/**
	 * commit() is synchronous, so isLoading and isSaving see the change at once. broadcastError
	 * and onDestroy read the field copy.
	 */
	private void setStatus(PlaylistStatus status) {
		// Set status for this Service instance and record it in our shared
		// preferences
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_STATUS_KEY, status.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		// Broadcast an error with the current status and either a filename or
		// playlistID if one is supplied
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Uses the most recently set status, so setStatus has to run first.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Reads preferences rather than instance state, so it works without a running service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		// Read our shared preferences to see if we are in the middle of doing
		// expansion of a loaded playlist
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoading(ContextWrapper context) {
		// Read our shared preferences to see if we are in the middle of loading
		// and expanding a playlist
		PlaylistStatus status = readStatus(context);
		// A playlist that is being expanded is still treated as loading.
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSaving(ContextWrapper context) {
		// Read our shared preferences to see if we are in the middle of saving
		// a playlist
		PlaylistStatus status = readStatus(context);
		// Expansion can finish with a save, so EXPANDING also reports as saving.
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	private static PlaylistStatus readStatus(ContextWrapper context) {
		// Read the status as recorded in our shared preferences.  Perform a
		// default action for any problems
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if ((prefs != null) && (prefs.contains(PREFS_STATUS_KEY))) {
			// Stored strings always come from name(), so valueOf round-trips them. When nothing is
			// stored, the result is UNKNOWN.
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS_KEY,	PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	@Override
	public void onCreate() {

		// Perform parent service start-up
		super.onCreate();

	}

	/**
	 * Cancels a pending or running load unless a save is in progress, and always cancels a live
	 * expander.
	 */
	@Override
	public void onDestroy() {

		// Request cancellation of the most recently requested task if it is still running..

		// "SAVING" is not generally cancelled
		if (status != PlaylistStatus.SAVING) {

			// 'LOADING' cancellation requested
			if ((loader != null) && ((loader.isPending() || loader.isRunning()))) {
				loader.state = TaskState.CANCELLED;
			}

		}

		// 'EXPANDING' cancellation requested
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		// Perform parent service shut-down
		super.onDestroy();

	}

	/**
	 * IntentService delivers intents here one at a time on its worker thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			String action = intent.getAction();

			if (ACTION_LOAD_PLAYLIST.equals(action)) {

				// Request to load the supplied filename

				setStatus(PlaylistStatus.LOADING);

				// Check parameters are valid
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no extra supplied, playlists older than 24 hours are rejected.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {

					Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// Check to see if we were asked to exit if we are loading something
					if (
							cancelled ||
							((loader != null) && loader.isCancelled()) ||
							((expander != null) && expander.isCancelled())
							) {

						// Loading/expanding has been cancelled by user request
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);

					} else if (playlist == null) {

						// Not loaded/playlist was stale
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Receivers can tell why nothing loaded from this status: STALE,
						// NOT_FOUND, ERROR_LOADING, or LOADING for a cancelled load.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);

					} else if (playlist != null) {

						// Successfully loaded a fresh playlist, store it and broadcast its availability to anything interested..

						// Broadcast the loaded playlist to anything interested
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before broadcasting, so receivers read the new playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}

					}

				}

			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {

				// Request to expand the current playlist
				setStatus(PlaylistStatus.EXPANDING);

				// Check parameters are valid
				Playlist playlist = currentPlaylist;

				if (playlist == null) {

					// No playlist available to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {

					String playlistId = playlist.getId();

					// Get the resource ids of what we are going to use to
					// expand the initial playlist
					int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID,
							0);
					int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID,
							0);
					int descriptions_res_id = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int track_types_res_id = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);

					// Filename to use for the fully expanded playlist (ignored
					// if saveAfterExpanding is false or filename is zero length
					// or null)
					String filename = intent.getStringExtra(EXTRA_FILENAME);

					// Without the flag set to true, the expanded playlist is never saved.
					boolean saveAfterExpanding = (!"".equals(filename))
							&& intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist finalPlaylist = null;

					// Check if we've been cancelled..
					if (cancelled) {

						// We were asked to exit if we were in the middle of expanding, so leave
						// full expansion without actually doing it.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());

					} else if (playlist != null) {

						// Get application resources object - we need this to get
						// at the playlist resources built into our app
						Resources res = getResources();
						if (res != null) {

							// Create a new PlaylistExpander helper object for the
							// expansion
							expander = new PlaylistExpander(playlist.getId(),
									playlist.getTitle());
							if (expander != null) {

								// Get the data arrays for the playlist resources
								String[] files = res.getStringArray(files_res_id);
								String[] titles = res.getStringArray(titles_res_id);
								String[] descriptions = res.getStringArray(descriptions_res_id);
								String[] track_types = res.getStringArray(track_types_res_id);

								// Expand the fully playlist using helper and the
								// supplied new data
								finalPlaylist = expander.setTracks(playlist.getTracks())
										.setRepeatMode(playlist.getRepeatMode())
										.setPlaybackOrder(playlist.getPlaybackOrder())
										.setCurrentIndex(playlist.getCurrentIndex())
										.addTracks(files, titles, descriptions, track_types)
										.build();
							}
						}

					}

					// Repeats the cancel check after build, since the main thread may cancel the
					// expander mid-expansion.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported when the cancel was seen before building.
					} else if ((expander == null) || (!expander.isCancelled())) {

						if (finalPlaylist == null) {
							// Not expanded
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						} else {
							// Expanded ok
							setStatus(PlaylistStatus.EXPANDED);

							// Broadcast the final playlist to everyone who needs
							// it
							if (finalPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Replaced before the broadcast and before the optional save.
								currentPlaylist = finalPlaylist;
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, finalPlaylist.getId());
								sendBroadcast(broadcastIntent);
							}

							// Save out to the private file if requested
							if (saveAfterExpanding) {
								// Saving follows the broadcast, and the status then ends as SAVED
								// or ERROR_SAVING.
								savePlaylist(finalPlaylist, filename);
							}

						}

					} else {

						// Cancelled while 'expanding'
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);

					}
				}

			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {

				// Request to save playlist as filename
				setStatus(PlaylistStatus.SAVING);

				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				if ((playlist != null) && (filename != null)
						&& (!"".equals(filename))) {

					// Save the playlist to the file in internal storage
					savePlaylist(playlist, filename);

				} else {

					// Not saved, probably due to invalid parameters supplied should
					// never really happen
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);

				}

			} else if (ACTION_CANCEL_TASK.equals(action)) {

				// Task cancellation is handled in onStartCommand

			}
		} // Intent == null

	}

	/**
	 * Handled on the main thread ahead of the worker queue, so a cancel reaches a task that is
	 * already running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		String action;

		if (intent != null) {

			action = intent.getAction();

			if (ACTION_CANCEL_TASK.equals(action)) {

				// Make a note that cancellation was requested ..
				cancelled = true;

				// Force the loader to stop..
				if (loader != null) {
					// load sees this state through isCancelled and stops.
					loader.state = TaskState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				// Force the service to terminate
				stopSelf();

			}

		}

		return super.onStartCommand(intent, flags, startId);
	}

}
