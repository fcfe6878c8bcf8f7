/*
 * Runs playlist work on the IntentService worker thread. A LOAD intent reads a playlist file and
 * rejects it if it is older than a maximum age. An EXPAND intent rebuilds the shared current
 * playlist with tracks from string-array resources and can then save it. A SAVE intent writes the
 * current playlist to a file. Every step records its status both in a field and in
 * SharedPreferences, so the static queries can read it from any component, and outcomes go out as
 * broadcasts carrying a filename or playlist id; a CANCEL intent is acted on in onStartCommand on
 * the main thread, while onHandleIntent may still be busy.
 */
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
public class Radio156393_PlaylistManager extends IntentService {

	/**
	 * File task of the current load or save. It is volatile because onStartCommand and onDestroy
	 * read and cancel it from the main thread while the worker thread replaces it.
	 */
	private volatile PlaylistFile store;
	/**
	 * Expander created by the last EXPAND request on this instance. It stays set afterwards, so a
	 * later LOAD is also reported as cancelled if this expander was cancelled.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Set by a CANCEL request and never cleared in this class, so every intent still queued on
	 * this service instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status given to setStatus. broadcastError and the NOT_LOADED
	 * broadcast read it, so setStatus must be called before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so the playlist outlives the service instance and is shared across the process. LOAD
	 * and EXPAND replace it; EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist = null;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the playlist only when the read succeeded and the file is fresh, and then sets
	 * FRESH. Every other outcome returns null and leaves a status that says why.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;

		store = new PlaylistFile();
		if (store != null) {
			try {
				// The age is measured from when the read started, so the time spent loading does
				// not count against the limit.
				long startedAt = System.currentTimeMillis();
				store.load(Radio156393_PlaylistManager.this, filename);
				// If the read was cancelled, the status stays LOADING and null is returned. If it
				// failed, the status becomes ERROR_LOADING and null is returned.
				if (!store.isCancelled() &&
					!store.hasFailed()) {
					// Example: with maxAge 86400000 and a timestamp 90000000 ms before startedAt,
					// age is 90000000, which is above the limit, so the result is STALE and null.
					// A timestamp later than startedAt gives a negative age and is also treated as
					// stale.
					long age = startedAt - store.timestamp;
					// A maxAge of zero or less turns the freshness check off.
					if (maxAge > 0 &&
						(age < 0 ||
						age > maxAge)) {
						// Playlist is stale...
						setStatus(PlaylistStatus.STALE);
					}
					else {
						result = store.toPlaylist(Radio156393_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (!store.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				// This handler sits ahead of the general IOException handler because
				// FileNotFoundException is a subclass of it. A missing file is therefore reported
				// as NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Writes the playlist to filename and announces PLAYLIST_SAVED. A null playlist, a null or
	 * empty filename, or an IOException each end in ERROR_SAVING plus an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;

		if (playlist != null &&
			filename != null &&
			!"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces store, so onDestroy now sees the save task. The SAVING status keeps
			// onDestroy from cancelling it.
			store = new PlaylistFile(playlist);
			if (store != null) {
				try {
					store.save(Radio156393_PlaylistManager.this, filename);
					setStatus(PlaylistStatus.SAVED);
					saved = true;
					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Example: a SAVE request with no FILENAME extra gives a null filename. The write is
		// skipped and the request lands here with ERROR_SAVING and an ERROR broadcast that carries
		// no filename.
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Commits synchronously, so a status written on the worker thread is already stored when
	 * another component calls getStatus. The preferences name is specific to this class, so each
	 * manager class keeps its own status.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.Radio156393.PlaylistManager",
																Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Uses the current status field as the reason for the error. The filename and playlist id
	 * extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Reads the stored preference rather than a live instance, so it answers even when no service
	 * is running. The answer reflects whichever status was written last.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING ||
			   status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING ||
			   status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when no status has ever been stored.
	 */
	private static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev295341.app289377.Radio156393.PlaylistManager",
																	  Context.MODE_PRIVATE);
		if (prefs != null &&
			prefs.contains("STATUS")) {
			// valueOf accepts only enum constant names, which is exactly what setStatus writes.
			result = PlaylistStatus.valueOf(prefs.getString("STATUS",
															PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}
	
	public Radio156393_PlaylistManager() {
		super("Radio156393_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Runs when the queue drains or after stopSelf. A file task other than a save, and a pending
	 * or running expander, are marked cancelled; a save is left to finish its write.
	 */
	@Override
	public void onDestroy() {
		// If there's any file I/O in progress (other than saving), cancel it...
		if (status != PlaylistStatus.SAVING &&
			store != null &&
			(store.isPending() ||
			 store.isRunning())) {
			store.state = TaskState.CANCELLED;
		}
		// If expanding is in progress, cancel it...
		if (expander != null &&
			(expander.isPending() ||
			 expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}
	
	/**
	 * Called by the framework when the service is started and the intent
	 * details are queued to be processed on a worker thread via this method.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist;
		
		if (intent != null) {
			String action = intent.getAction();
			// LOADING is set before the extras are read, so isLoadingOrExpanding reports true for
			// the whole request.
			if ("com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms, one day, when the caller supplies no limit.
				long maxAge = intent.getLongExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if (filename != null &&
					!"".equals(filename)) {
					// Use Playlist File...
					playlist = loadPlaylist(filename, maxAge);
					// The cancel check comes before the result is examined. A cancelled read also
					// returns null, and without this check it would be reported as
					// PLAYLIST_NOT_LOADED.
					if (cancelled ||
						(store != null && store.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
						// Loading has been cancelled...
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						// Loading has not been cancelled...
						if (playlist != null) {
							// Broadcast that playlist has been loaded...
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is replaced before the broadcast is sent, so
								// receivers calling getCurrentPlaylist get the new one.
								setCurrentPlaylist(playlist);
								broadcastIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}
						}
						else {
							// Broadcast that playlist has not been loaded...
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Tells receivers why nothing was loaded, using the status left by
							// loadPlaylist, such as STALE or NOT_FOUND.
							broadcastIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					}
				}
				else {
					// No Filename supplied!
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.action.EXPAND".equals(action)) {
				// EXPAND rebuilds the current playlist from four string-array resources whose ids
				// arrive as extras. It needs a playlist already set by an earlier LOAD or EXPAND.
				boolean savePlaylist = false;
				String filename;
				String playlistId;

				playlist = null;
				setStatus(PlaylistStatus.EXPANDING);
				Playlist currentPlaylist = getCurrentPlaylist();
				if (currentPlaylist != null) {
					playlistId = currentPlaylist.getId();
					// Missing ids default to 0, which getStringArray cannot resolve, so the caller
					// must supply all four.
					int filesResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					filename = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, so SAVE_AFTER_EXPANDING is still read.
					// savePlaylist then rejects the null name and reports ERROR_SAVING.
					if (!"".equals(filename)) {
						savePlaylist = intent.getBooleanExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}

					// A CANCEL received before this request began skips building entirely.
					if (cancelled) {
						// Expanding has already been cancelled...
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
					}
					else if (currentPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								// Copies type, title, description and image URL from the current
								// playlist and adds the tracks from the four arrays.
								playlist = expander.setType(currentPlaylist.getType())
										.setTitle(currentPlaylist.getTitle())
										.setDescription(currentPlaylist.getDescription())
										.setImageUrl(currentPlaylist.getImageUrl())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// Keeps a cancel already reported before building from being broadcast a
					// second time.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported when the cancel was seen before building.
					}
					else if (expander != null &&
						expander.isCancelled()) {
						// Expanding has been cancelled...
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// Broadcast that playlist has been expanded...
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the shared playlist before its id is broadcast, so SAVE and
							// later EXPAND requests work on the expanded version.
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						
						// Saving happens only after a successful expansion. The status then moves
						// from EXPANDED through SAVING to SAVED or ERROR_SAVING.
						if (savePlaylist) {
							// Save the current expanded Playlist to the filename supplied...
							savePlaylist(playlist, filename);
						}
					}
					else {
						// Playlist has not been expanded...
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// Playlist is null...
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING is recorded before the inputs are checked, so isSavingOrExpanding turns
				// true at once. savePlaylist then replaces it with SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist currentPlaylist = Radio156393_PlaylistManager.getCurrentPlaylist();
				String filename = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			}
			else if ("com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand()
			}
		}
	}
	
	/**
	 * Runs on the main thread when the intent arrives, before it joins the worker queue. This lets
	 * a CANCEL reach the store or expander that onHandleIntent is busy with.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null &&
			"com.mivorio.dev295341.app289377.Radio156393.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// Cancel whatever task is currently running...
			cancelled = true;
			if (store != null) {
				store.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Asks the service to stop, which leads to onDestroy. The CANCEL intent is still
			// passed to super below and queued, and onHandleIntent does nothing with it.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
