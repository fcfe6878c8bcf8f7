/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * chosen by the start intent's action, and reports each outcome as an implicit broadcast with
 * CATEGORY_DEFAULT. Each job's progress is kept both in the status field and in private shared
 * preferences, so the static isLoading, isSaving and isExpanding checks can answer from any
 * context without the service instance. The static currentPlaylist links the jobs: a successful
 * LOAD or EXPAND replaces it, and EXPAND and SAVE read it, so one of those or setCurrentPlaylist
 * must come first. CANCEL is acted on in onStartCommand on the main thread, setting flags that the
 * worker reads when a load or an expansion ends.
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

public class Radio61996_PlaylistManager extends IntentService
{
	/**
	 * Actions a caller puts on the start intent; onHandleIntent dispatches on them, and an intent
	 * with any other action, or none, does nothing.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.action.CANCEL";

	/**
	 * Broadcast actions sent back to receivers, which must filter on these exact strings; ERROR
	 * always carries EXTRA_STATUS and adds the filename or playlist id only when known.
	 */
	private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = "com.mivorio.dev295341.app289377.Radio61996.PlaylistManager.broadcast.ERROR";

	/**
	 * Extra keys used both on incoming requests and on the outgoing broadcasts.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Preferences file holding only the STATUS key, whose value is a PlaylistStatus name written
	 * by setStatus.
	 */
	private static final String PLAYLIST_MANAGER_PREFS = "com.mivorio.dev295341.app289377.Radio61996.PlaylistManager";
	private static final String SHARED_PREF_STATUS = "STATUS";

	//one day
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Written on the worker thread and read or changed by onStartCommand and onDestroy on the main
	 * thread, hence volatile; playlistStore is replaced on each load and save, so a cancel reaches
	 * only the job in flight.
	 */
	private volatile PlaylistFile playlistStore;
	private volatile PlaylistExpander playlistExpander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL request; the worker reads it after a load and before an expansion, and no
	 * code in this class sets it back to false.
	 */
	private volatile boolean cancelled;

	/**
	 * The playlist EXPAND and SAVE work on; being static, it outlives the service instance and is
	 * shared with callers through the two accessors.
	 */
	private static Playlist currentPlaylist;

	public Radio61996_PlaylistManager () {

		// The name is given to the worker thread that runs onHandleIntent.
		super ("Radio61996_PlaylistManager");

	}

	static Playlist getCurrentPlaylist () {

		return currentPlaylist;

	}

	/**
	 * Returns null when the file is missing, unreadable or stale, and sets the matching status. A
	 * cancelled load that throws nothing leaves the status unchanged; a failed one sets
	 * ERROR_LOADING.
	 */
	private Playlist loadPlaylist (String filename, long maxAge_msec) {

		Playlist result = null;

		playlistStore = new PlaylistFile ();

		if (null != playlistStore) {

			try {

				// Age is measured from when the load began, so the time the read itself takes does
				// not count toward the limit.
				long loadStart_msec = System.currentTimeMillis ();

				playlistStore.load (this, filename);

				// A cancelled load that did not fail matches neither branch, so the status stays
				// LOADING and the cancel check in onHandleIntent reports it.
				if (!playlistStore.isCancelled () && !playlistStore.hasFailed ()) {

					long age_msec = loadStart_msec - playlistStore.timestamp;

					// A maxAge_msec of zero or less turns the check off; otherwise a future
					// timestamp or one older than the limit is STALE, e.g. with the 86400000
					// default an age of 90000000 gives STALE, and an age of -1000 is STALE too.
					if (0 < maxAge_msec && (0 > age_msec || age_msec > maxAge_msec)) {

						setStatus (PlaylistStatus.STALE);

					} else {

						result = playlistStore.toPlaylist (this);

						setStatus (PlaylistStatus.FRESH);

					}

				} else if (playlistStore.hasFailed ()) {

					setStatus (PlaylistStatus.ERROR_LOADING);

				}

			} catch (FileNotFoundException ex) {

				// NOT_FOUND is kept apart from ERROR_LOADING so the NOT_LOADED broadcast can say
				// which happened; this catch must come before the IOException one, as
				// FileNotFoundException is its subclass.
				setStatus (PlaylistStatus.NOT_FOUND);

			} catch (IOException ex) {

				ex.printStackTrace ();

				setStatus (PlaylistStatus.ERROR_LOADING);

			}

		}

		return result;

	}

	static void setCurrentPlaylist (Playlist playlist) {

		currentPlaylist = playlist;

	}

	/**
	 * Writes the playlist and broadcasts PLAYLIST_SAVED; a null playlist, a null or empty
	 * filename, or an IOException all leave ok false and end in ERROR_SAVING with an ERROR
	 * broadcast.
	 */
	private void savePlaylist (Playlist playlist, String filename) {

		boolean ok = false;

		if (playlist != null && filename != null && !"".equals (filename)) {

			setStatus (PlaylistStatus.SAVING);

			playlistStore = new PlaylistFile (playlist);

			if (null != playlistStore) {

				try {

					playlistStore.save (this, filename);

					setStatus (PlaylistStatus.SAVED);

					Intent savedIntent = new Intent ();
					savedIntent.setAction (ACTION_PLAYLIST_SAVED);
					savedIntent.addCategory (Intent.CATEGORY_DEFAULT);
					savedIntent.putExtra (EXTRA_FILENAME, filename);
					sendBroadcast (savedIntent);

					ok = true;

				} catch (IOException ex) {

					ex.printStackTrace ();

				}

			}

		}

		if (!ok) {

			setStatus (PlaylistStatus.ERROR_SAVING);

			// The filename is added only when non-null, so a save refused for a null name sends an
			// error carrying the status alone.
			broadcastError (filename, null);

		}

	}

	/**
	 * Updates the field and the preferences together; commit writes synchronously, so a static
	 * status check made right after sees the new value.
	 */
	private void setStatus (PlaylistStatus status) {

		this.status = status;

		SharedPreferences prefs = getSharedPreferences (PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);

		if (null != prefs) {

			SharedPreferences.Editor editor = prefs.edit ();

			if (null != editor) {

				editor.putString (SHARED_PREF_STATUS, status.name ());

				editor.commit ();

			}

		}

	}

	/**
	 * Reads the status field, so every caller sets the status first and the extra then names the
	 * reason, such as CANCELLED_LOADING or ERROR_SAVING.
	 */
	private void broadcastError (String filename, String playlistId) {

		Intent intent = new Intent ();
		intent.setAction (ACTION_ERROR);
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra (EXTRA_STATUS, status.name ());

		if (null != filename) {

			intent.putExtra (EXTRA_FILENAME, filename);

		}

		if (null != playlistId) {

			intent.putExtra (EXTRA_PLAYLIST_ID, playlistId);

		}

		sendBroadcast (intent);

		return;

	}

	static boolean isExpanding (ContextWrapper ctxt) {

		return PlaylistStatus.EXPANDING == readStatus (ctxt);

	}

	/**
	 * isLoading and isSaving both count EXPANDING as busy, so during an expansion all three checks
	 * return true.
	 */
	static boolean isLoading (ContextWrapper ctxt) {

		PlaylistStatus status = readStatus (ctxt);

		return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;

	}

	static boolean isSaving (ContextWrapper ctxt) {

		PlaylistStatus status = readStatus (ctxt);

		return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;

	}

	/**
	 * Falls back to UNKNOWN when the key is absent; the stored value must be a PlaylistStatus
	 * name, since valueOf throws IllegalArgumentException for anything else.
	 */
	private static PlaylistStatus readStatus (ContextWrapper ctxt) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = ctxt.getSharedPreferences (PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);

		if (null != prefs && prefs.contains (SHARED_PREF_STATUS)) {

			status = PlaylistStatus.valueOf (prefs.getString (SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name ()));

		}

		return status;

	}

	@Override public void onCreate () {

		super.onCreate ();

	}

	/**
	 * A pending or running load is marked cancelled unless the status is SAVING, in which case the
	 * store keeps its state; a pending or running expansion is cancelled in either case.
	 */
	@Override public void onDestroy () {

		if (PlaylistStatus.SAVING != status) {

			if (null != playlistStore && (playlistStore.isPending () || playlistStore.isRunning ())) {

				playlistStore.state = TaskState.CANCELLED;

			}

		}

		if (null != playlistExpander && (playlistExpander.isPending () || playlistExpander.isRunning ())) {

			playlistExpander.cancel ();

		}

		super.onDestroy ();

	}

	/**
	 * Runs on the worker thread, one intent at a time in arrival order, so jobs never overlap and
	 * each sees the currentPlaylist left by the one before.
	 */
	@Override protected void onHandleIntent (Intent workIntent) {

		if (null != workIntent) {

			String action = workIntent.getAction ();

			if (ACTION_LOAD.equals (action)) {

				// LOADING is stored before the filename is checked, so isLoading turns true at
				// once, even for a request that then fails.
				setStatus (PlaylistStatus.LOADING);

				String filename = workIntent.getStringExtra (EXTRA_FILENAME);

				// A missing extra gives the one-day default; zero or less disables the staleness
				// check.
				long maxAge_msec = workIntent.getLongExtra (EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

				if (null != filename && !"".equals (filename)) {

					Playlist playlist = loadPlaylist (filename, maxAge_msec);

					// Any of three cancel signals wins over the result: the CANCEL flag, a
					// cancelled store, or an expander cancelled during an earlier request; a
					// playlist that did load is then dropped and currentPlaylist keeps its old
					// value.
					if (!cancelled && (null == playlistStore || !playlistStore.isCancelled ()) && (null == playlistExpander || !playlistExpander.isCancelled ())) {

						if (null != playlist) {

							//set up intent
							if (null != playlist) {

								Intent loadedIntent = new Intent ();
								loadedIntent.setAction (ACTION_PLAYLIST_LOADED);
								loadedIntent.addCategory (Intent.CATEGORY_DEFAULT);
								// currentPlaylist is set before the broadcast goes out, so a
								// receiver calling getCurrentPlaylist finds the new playlist; the
								// intent itself carries only the filename.
								currentPlaylist = playlist;
								loadedIntent.putExtra (EXTRA_FILENAME, filename);
								sendBroadcast (loadedIntent);

							}

						} else {

							//broadcast PLAYLIST_NOT_LOADED intent
							Intent notLoadedIntent = new Intent ();
							notLoadedIntent.setAction (ACTION_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory (Intent.CATEGORY_DEFAULT);
							// Here the status is STALE, NOT_FOUND or ERROR_LOADING.
							notLoadedIntent.putExtra (EXTRA_STATUS, status.name ());
							notLoadedIntent.putExtra (EXTRA_FILENAME, filename);
							sendBroadcast (notLoadedIntent);

						}

					} else {

						setStatus (PlaylistStatus.CANCELLED_LOADING);

						broadcastError (filename, null);

					}

				} else {

					// A null or empty filename is reported as ERROR_LOADING without creating a
					// store.
					setStatus (PlaylistStatus.ERROR_LOADING);

					broadcastError (filename, null);

				}

			} else if (ACTION_EXPAND.equals (action)) {

				setStatus (PlaylistStatus.EXPANDING);

				// Needs a playlist from an earlier LOAD, EXPAND or setCurrentPlaylist; with none,
				// the request ends in ERROR_EXPANDING with no playlist id.
				Playlist playlist = currentPlaylist;
				Playlist expandedPlaylist = null;
				String playlistId = null;

				if (null != playlist) {

					playlistId = playlist.getId ();

					// Each id must name a string-array resource; a missing extra gives 0, which
					// getStringArray rejects with Resources.NotFoundException.
					int filesArrayId = workIntent.getIntExtra (EXTRA_FILES_RES_ID, 0);
					int titlesArrayId = workIntent.getIntExtra (EXTRA_TITLES_RES_ID, 0);
					int descriptionsArrayId = workIntent.getIntExtra (EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesArrayId = workIntent.getIntExtra (EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = workIntent.getStringExtra (EXTRA_FILENAME);
					// A null filename passes the empty-string test, so save can be true with no
					// name; savePlaylist then reports ERROR_SAVING.
					boolean save = !"".equals (filename) && workIntent.getBooleanExtra (EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel that arrived before this point skips the expansion and is reported
					// here, leaving CANCELLED_EXPANDING for the check below to pass over.
					if (cancelled) {

						setStatus (PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError (null, playlist.getId ());

					} else if (null != playlist) {

						Resources res = getResources ();

						if (null != res) {

							// The new playlist keeps the current one's id, title, description,
							// image URL, date and type, and takes its tracks from the four
							// resource arrays.
							playlistExpander = new PlaylistExpander (playlist.getId (), playlist.getTitle ());

							if (null != playlistExpander) {

								String[] filenames = res.getStringArray (filesArrayId);
								String[] titles = res.getStringArray (titlesArrayId);
								String[] descriptions = res.getStringArray (descriptionsArrayId );
								String[] trackTypes = res.getStringArray (trackTypesArrayId);

								expandedPlaylist = playlistExpander
									.setDescription (playlist.getDescription ())
									.setImageUrl (playlist.getImageUrl ())
									.setDate (playlist.getDate ())
									.setType (playlist.getType ())
									.addTracks (filenames, titles, descriptions, trackTypes)
									.build ();

							}

						}

					}

					// Checked before the result, so a cancel wins even when expand returned a
					// playlist. A cancel seen before the expand started was reported above.
					if (PlaylistStatus.CANCELLED_EXPANDING == status) {

					} else if (null != playlistExpander && playlistExpander.isCancelled ()) {

						setStatus (PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError (null, playlistId);

					} else if (null != expandedPlaylist) {

						// EXPANDED is stored before currentPlaylist is replaced and the id
						// broadcast; a requested save then runs on this same thread and moves the
						// status on to SAVED or ERROR_SAVING.
						setStatus (PlaylistStatus.EXPANDED);

						//set up intent
						if (null != expandedPlaylist) {

							Intent expandedIntent = new Intent ();
							expandedIntent.setAction (ACTION_PLAYLIST_EXPANDED);
							expandedIntent.addCategory (Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							expandedIntent.putExtra (EXTRA_PLAYLIST_ID, expandedPlaylist.getId ());
							sendBroadcast (expandedIntent);

						}

						if (save) {

							savePlaylist (expandedPlaylist, filename);

						}

					} else {

						// A null result, as when getResources returned null, ends here.
						setStatus (PlaylistStatus.ERROR_EXPANDING);

						broadcastError (null, playlistId);

					}

				} else {

					setStatus (PlaylistStatus.ERROR_EXPANDING);

					broadcastError (null, null);

				}

			} else if (ACTION_SAVE.equals (action)) {

				// SAVING is stored here and again inside savePlaylist, so isSaving turns true
				// before the request is checked; a null currentPlaylist ends in ERROR_SAVING.
				setStatus (PlaylistStatus.SAVING);

				Playlist playlist = currentPlaylist;
				String filename = workIntent.getStringExtra (EXTRA_FILENAME);

				savePlaylist (playlist, filename);

			} else if (ACTION_CANCEL.equals (action)) {

				//cancelling is handled in onStartCommand

			}

		}

		return;

	}

	/**
	 * Runs on the main thread when an intent arrives, before IntentService queues it, so a CANCEL
	 * takes effect while an earlier job is still running on the worker; the CANCEL intent is still
	 * handed to super, and if it reaches onHandleIntent it does nothing there.
	 */
	@Override public int onStartCommand (Intent workIntent, int flags, int startId) {

		if (null != workIntent) {

			String action = workIntent.getAction ();

			if (ACTION_CANCEL.equals (action)) {

				cancelled = true;

				if (null != playlistStore) {

					playlistStore.state = TaskState.CANCELLED;

				}

				if (null != playlistExpander) {

					playlistExpander.cancel ();

				}

				// Stopping leads to onDestroy, which repeats the cancel for any task still pending
				// or running.
				stopSelf ();

			}

		}

		return super.onStartCommand (workIntent, flags, startId);

	}

}
