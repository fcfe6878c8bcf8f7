/*
 * Runs playlist jobs one at a time on an IntentService worker thread: LOAD reads a playlist file
 * and checks its age, EXPAND adds tracks from string-array resources to the current playlist, and
 * SAVE writes the current playlist to a file. Each job reports its outcome as a broadcast. The
 * status is kept both in a field and in a private SharedPreferences file, so the static isLoading,
 * isSaving and isExpanding checks can read it from any context. EXPAND and SAVE work on the static
 * current playlist, so a LOAD or a setCurrentPlaylist call must come first, or they end in an
 * error status. CANCEL is handled on the main thread in onStartCommand, while a queued job may
 * still be running.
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

public class Radio61989_PlaylistManager extends IntentService {

	/**
	 * Shared by every instance in the process and kept after the service stops; a successful LOAD
	 * or EXPAND sets it, as does setCurrentPlaylist, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Written on the worker thread and read on the main thread by onDestroy, hence volatile.
	 * broadcastError copies its value into the ERROR broadcast, so setStatus must run before each
	 * broadcastError call.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the load or save task started last; onDestroy and onStartCommand mark it cancelled
	 * from the main thread while the worker may still be using it.
	 */
	private volatile PlaylistFile fileStore;
	/**
	 * Builder from the last EXPAND; it stays set after that job, so a later LOAD in the same
	 * instance also tests its cancelled flag.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL in onStartCommand and never cleared, so any later LOAD or EXPAND in
	 * this instance ends as cancelled; SAVE does not test it.
	 */
	private volatile boolean cancelled;

	/**
	 * The name passed to super names the IntentService worker thread.
	 */
	public Radio61989_PlaylistManager()
	{
		super("Radio61989_PlaylistManager");
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Returns a playlist and sets FRESH only when the file loads and is young enough; otherwise
	 * returns null with STALE, NOT_FOUND or ERROR_LOADING. Example: maxAge 86,400,000 and a
	 * timestamp 90,000,000 ms before now give an age of 90,000,000 > 86,400,000, so the result is
	 * STALE and null. A maxAge of 0 or less turns the age check off.
	 */
	private Playlist loadPlaylist(final String  filename,
			                      final long    maxAgeMilliseconds)
	{
		Playlist playlist = null;
		
		fileStore = new PlaylistFile();
		if (fileStore != null) {
			try {
				// Taken before load starts, so the time spent reading is not counted in the age.
				final long now = System.currentTimeMillis();
				fileStore.load(this, filename);
				// On cancel the status is left as the caller set it (LOADING) and null is
				// returned. On failure it becomes ERROR_LOADING.
				if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
					final long age =  now - fileStore.timestamp;
					// A negative age means the stored timestamp is later than now; such a file is
					// treated as stale, like one that is over age.
					if (maxAgeMilliseconds > 0 && (age < 0 || age > maxAgeMilliseconds)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = fileStore.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (fileStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Lets other code supply the playlist that EXPAND and SAVE work on without running a LOAD.
	 */
	static void setCurrentPlaylist(final Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Writes the playlist and broadcasts PLAYLIST_SAVED with the filename. A null playlist, a null
	 * or empty filename, or an IOException falls through to ERROR_SAVING and an ERROR broadcast
	 * carrying the filename.
	 */
	private void savePlaylist(final Playlist playlist,
			                  final String  filename)
	{
        if (playlist != null && filename != null && !"".equals(filename)) {
        	setStatus(PlaylistStatus.SAVING);
    	
        	this.fileStore = new PlaylistFile(playlist);
        	if (fileStore == null) {
        		return;
        	}
        	try {
        		fileStore.save(this, filename);
        		setStatus(PlaylistStatus.SAVED);
        		final Intent intent = new Intent();
        		intent.setAction("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.broadcast.PLAYLIST_SAVED");
        		intent.addCategory(Intent.CATEGORY_DEFAULT);
        		intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", filename);
        		sendBroadcast(intent);
        		// This return keeps a successful save from reaching the error path below.
        		return;
        	} catch (final IOException ioe) {
				ioe.printStackTrace();
			}
        }

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Mirrors the status into the private preferences file under STATUS so the static checks can
	 * see it from any context; commit writes to disk before it returns.
	 */
	private void setStatus(final PlaylistStatus status)
	{
		this.status = status;
		final SharedPreferences preferences = getSharedPreferences("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends ERROR with the current status name; the filename and playlist id are added only when
	 * non-null, so receivers must treat both as optional.
	 */
	private void broadcastError(final String filename,
			                    final String playlistId)
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}

    /**
     * Reads the stored status, so the answer reflects the last setStatus call even after the
     * service has stopped.
     */
    static boolean isExpanding(final ContextWrapper context)
    {
		final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoading(final ContextWrapper context)
    {
		final PlaylistStatus status = getStatus(context);
        // EXPANDING counts as loading here and as saving in isSaving, so a caller polling either
        // check sees activity during an expand.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper context)
    {
		final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

	/**
	 * Falls back to UNKNOWN when nothing has been stored yet. valueOf throws
	 * IllegalArgumentException if the stored text is not an enum constant name.
	 */
	private static PlaylistStatus getStatus(final ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
	        if (preferences.contains("STATUS")) {
	        	final String statusAsText = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
	        	status = PlaylistStatus.valueOf(statusAsText);
			}
		}
		return status;
	}
		

	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		// Stop a load that is still going, but let a save run to the end.
		if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
			fileStore.state = TaskState.CANCELLED;
		}

		// Any expand still pending or running is cancelled, whatever the status.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	
	/**
	 * Runs on the worker thread, one intent at a time in arrival order. Each branch sets a
	 * starting status, does its job, sets a final status and sends one result broadcast. A
	 * successful expand with saveAfter also sends a second broadcast from savePlaylist, and CANCEL
	 * sends none.
	 */
	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if (intent != null) {
			Playlist playlist = null;
			final String action = intent.getAction();
			if ("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String  filename           = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME");
				// Defaults to 86,400,000 ms, one day, when the extra is absent; a value of 0 or
				// less skips the age check.
				final long    maxAgeMilliseconds = intent.getLongExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
		        if (filename != null && !"".equals(filename)) {
		        	playlist = loadPlaylist(filename, maxAgeMilliseconds);
		    		// The cancel test comes first, so a CANCEL overrides whatever status
		    		// loadPlaylist set, even FRESH with a non-null playlist.
		    		if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
		    		} else if (playlist != null) {
		    			if (playlist != null) {
			    			final Intent broadcast = new Intent();
			    			broadcast.setAction("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.broadcast.PLAYLIST_LOADED");
			    			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			    			// Stored before the broadcast goes out, so a receiver that calls
			    			// getCurrentPlaylist gets the new playlist.
			    			Radio61989_PlaylistManager.currentPlaylist = playlist;
			    			broadcast.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", filename);
			    			sendBroadcast(broadcast);
		    			}
		    		} else {
		    			final Intent broadcast = new Intent();
		    			broadcast.setAction("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		    			// The status here is whatever loadPlaylist left: STALE, NOT_FOUND or
		    			// ERROR_LOADING.
		    			broadcast.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS", status.name());
		    			broadcast.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", filename);
		    			sendBroadcast(broadcast);
			    	}
		        } else {
		        	// A null or empty filename never reaches loadPlaylist.
		        	setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
		        }			
			} else if ("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// With no current playlist, the job ends in ERROR_EXPANDING and an ERROR broadcast
				// with no id.
				playlist = currentPlaylist;
				if (playlist != null) {
				    // Captured before building because playlist may be set to null below, and the
				    // error broadcasts still need the id.
				    final String  playlistId      = playlist.getId();
					// Each ID defaults to 0 when the extra is absent; getStringArray needs an
					// existing string-array ID and throws Resources.NotFoundException otherwise.
					final int     filesResId      = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", 0);
					final int     titlesResId     = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int     descriptionsResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int     trackTypesResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String  filename        = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME");
					// A missing filename is null, which passes this test, so savePlaylist receives
					// it and reports ERROR_SAVING; only an empty string turns saving off.
					final boolean saveAfter       = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					} else if (playlist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								final String[] filenames  = resources.getStringArray(filesResId);
								final String[] titles     = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The result starts from the current playlist's tracks,
								// description, image URL and link, then addTracks takes the four
								// resource arrays; build returns the playlist stored below.
								playlist = expander.setTracks(playlist.getTracks())
								    .setDescription(playlist.getDescription())
								    .setImageUrl(playlist.getImageUrl())
								    .setLink(playlist.getLink())
								    .addTracks(filenames, titles, descriptions, trackTypes)
								    .build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}

					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported when the cancel was seen before building.
					} else if (expander != null && expander.isCancelled()) {
						// Reached when the expander was cancelled during the build, by
						// onStartCommand or onDestroy.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							// The expanded playlist replaces the static one, so a later SAVE
							// writes the expanded version.
							currentPlaylist = playlist;
							final Intent saved = new Intent();
							saved.setAction("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							saved.addCategory(Intent.CATEGORY_DEFAULT);
							saved.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(saved);
						}
						if (saveAfter) {
							// Saving moves the status on through SAVING to SAVED or ERROR_SAVING,
							// so EXPANDED does not stay as the stored status.
							savePlaylist(playlist, filename);
						}
					} else {
						// Reached when the resources or expander were unavailable or build
						// returned null.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.action.SAVE".equals(action)) {
				// Set here as well so that invalid input, which savePlaylist sends straight to
				// ERROR_SAVING, still passes through SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist,
						intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}
	
	/**
	 * Runs on the main thread for each start request before the intent is queued, so a CANCEL
	 * takes effect while an earlier job is still running. The CANCEL intent is still passed to
	 * super and reaches onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(final Intent intent,
			                  final int    flags,
			                  final int    startId)
	{
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (fileStore != null) {
					fileStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf() with no start id asks the service to stop whatever requests are
				// pending; onDestroy then cancels any tasks still running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
