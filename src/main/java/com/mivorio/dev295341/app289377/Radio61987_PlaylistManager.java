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
public class Radio61987_PlaylistManager extends IntentService {

	// Actions which this Service may handle
	private static final String ACTION_CANCEL_TASK  = "com.mivorio.dev295341.app289377.Radio61987.PlaylistManager.action.CANCEL";
	/**
	 * Action strings carry this manager's own prefix, so an intent addressed to one playlist
	 * manager is never handled by another.
	 */
	private static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev295341.app289377.Radio61987.PlaylistManager.action.EXPAND";
	private static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev295341.app289377.Radio61987.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev295341.app289377.Radio61987.PlaylistManager.action.SAVE";

	/**
	 * Each manager keeps its status in its own preferences file, so the static status checks for
	 * one manager never read another's state.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev295341.app289377.Radio61987.PlaylistManager";
	private static final String PREFS_STATUS_KEY = "STATUS";

	// Extra data which may be sent with an Action Intent for this Service
	public static final String EXTRA_FILENAME = "com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME";
	/**
	 * Extra keys carry no manager prefix, so the same key names work with every playlist manager.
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
	public static final String BROADCAST_PLAYLIST_ERROR = "com.mivorio.dev295341.app289377.Radio61987.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev295341.app289377.Radio61987.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev295341.app289377.Radio61987.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev295341.app289377.Radio61987.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev295341.app289377.Radio61987.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Static, so the loaded or expanded playlist outlives this service instance and is shared by
	 * everything in the process that calls getCurrentPlaylist.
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

	public Radio61987_PlaylistManager() {
		super("Radio61987_PlaylistManager");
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

				// The clock is read before loading, so time spent reading the file does not count
				// towards the playlist's age.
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
					// A maxAgeMillis of zero or less turns the age check off. A negative age,
					// meaning a timestamp later than now, is treated as stale. With the default of
					// 86400000 ms (24 hours), a file stamped 25 hours ago has an age of 90000000
					// ms and is rejected as STALE.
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
				// This catch must stay ahead of the IOException one. FileNotFoundException is a
				// subclass, so reversing the order would report a missing file as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		// Null means cancelled, failed, stale, missing or unreadable. All but a cancel set a
		// status of their own; a cancelled load leaves the status at LOADING.
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {

		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {

			// While the status is SAVING, onDestroy leaves the loader running, so a save in
			// progress is not cut short.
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

		// Reached on invalid arguments or an IOException while saving.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit() writes synchronously, so the static is... checks see the new status as soon as this
	 * returns. The field copy feeds broadcastError and onDestroy.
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
		// Sends whatever status was set last, so callers must call setStatus before broadcasting
		// an error.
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
	 * Static and backed by preferences, so callers can query progress without holding a service
	 * instance.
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
		// EXPANDING counts as loading because expansion completes a load.
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSaving(ContextWrapper context) {
		// Read our shared preferences to see if we are in the middle of saving
		// a playlist
		PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as saving because an expansion may end with a save.
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	private static PlaylistStatus readStatus(ContextWrapper context) {
		// Read the status as recorded in our shared preferences.  Perform a
		// default action for any problems
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Values are always written with status.name(), so valueOf maps them back to the same
		// constant. A missing key yields UNKNOWN.
		if ((prefs != null) && (prefs.contains(PREFS_STATUS_KEY))) {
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
	 * Runs after stopSelf from a cancel request, and whenever the system destroys the service. A
	 * loader in the middle of a save is left alone; an expander is always cancelled.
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
	 * Runs on the single worker thread, one intent at a time, so a new request waits until the
	 * current one finishes.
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
				// The default maximum age is 86400000 ms, which is 24 hours.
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
						// The status sent here is STALE, NOT_FOUND or ERROR_LOADING, or LOADING
						// when the loader cancelled without throwing.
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
							// The shared playlist is set before the broadcast, so receivers
							// calling getCurrentPlaylist get the new one.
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

					// Captured up front, so the error broadcasts below can name the playlist.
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

					// A false or absent flag means the expanded playlist is not saved.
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

					// Checked again after build, because a cancel can arrive from the main thread
					// while expansion is running.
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
								// The expanded playlist replaces the shared one before the
								// broadcast and before any save.
								currentPlaylist = finalPlaylist;
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, finalPlaylist.getId());
								sendBroadcast(broadcastIntent);
							}

							// Save out to the private file if requested
							if (saveAfterExpanding) {
								// The save runs after the EXPANDED broadcast, so the status moves
								// on to SAVED or ERROR_SAVING.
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

				// Rejected here rather than passed to savePlaylist, so this path sets ERROR_SAVING
				// and broadcasts once.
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
	 * Runs on the main thread before the intent joins the worker queue. This lets a cancel take
	 * effect while onHandleIntent is busy, instead of waiting behind the running task.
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
					// The loader is stopped by setting its state directly, which load checks
					// through isCancelled.
					loader.state = TaskState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				// Force the service to terminate
				stopSelf();

			}

		}

		// The cancel intent is still queued, but onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}
