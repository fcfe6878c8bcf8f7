/*
 * Carries out queued LOAD, EXPAND and SAVE requests on one worker thread. It keeps a static
 * current playlist that LOAD and EXPAND replace and that EXPAND and SAVE read. Every status change
 * is written to its own private preferences file, which the static is-checks read back. Actions,
 * broadcasts and that preferences file use the Radio61990 prefix. The extra keys have no class
 * prefix, so this manager and Radio61989_PlaylistManager read the same extra names. A CANCEL start
 * request sets flags from the main thread, and the worker tests them after each job step.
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

public class Radio61990_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives the service instance and is shared by all of them; it is null until a
	 * LOAD, an EXPAND or setCurrentPlaylist fills it.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because the worker thread writes it and main-thread callbacks read it; its value at
	 * the time of a broadcastError call is what that broadcast reports.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced at the start of each load or save; onStartCommand and onDestroy may set its state
	 * to CANCELLED from the main thread.
	 */
	private volatile PlaylistFile fileStore;
	/**
	 * Left in place after an EXPAND finishes, so its cancelled flag also counts in the cancel test
	 * of later LOAD jobs.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Becomes true on CANCEL and is never reset for this instance.
	 */
	private volatile boolean cancelled;

	public Radio61990_PlaylistManager()
	{
		super("Radio61990_PlaylistManager");
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Gives back a playlist with status FRESH only for a file that loaded and is within maxAge.
	 * Example: maxAge 3,600,000 and a file stamped 1,000,000 ms ago give an age of 1,000,000,
	 * which is not over the limit, so the result is FRESH. A file stamped 4,000,000 ms ago gives
	 * STALE and null.
	 */
	private Playlist loadPlaylist(final String  filename,
			                      final long    maxAgeMilliseconds)
	{
		Playlist playlist = null;
		
		fileStore = new PlaylistFile();
		if (fileStore != null) {
			try {
				// Read before loading, so the age excludes the time spent reading.
				final long now = System.currentTimeMillis();
				fileStore.load(this, filename);
				// A cancelled load leaves the status at LOADING and returns null; onHandleIntent
				// then turns it into CANCELLED_LOADING.
				if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
					final long age =  now - fileStore.timestamp;
					// Both a future timestamp (negative age) and an age over the limit count as
					// STALE; a maxAge of 0 or less accepts any age.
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
	
	static void setCurrentPlaylist(final Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Reports SAVED plus PLAYLIST_SAVED on success. Invalid input or a write error leads to
	 * ERROR_SAVING and an ERROR broadcast that names the filename when there is one.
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
        		intent.setAction("com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.broadcast.PLAYLIST_SAVED");
        		intent.addCategory(Intent.CATEGORY_DEFAULT);
        		intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", filename);
        		sendBroadcast(intent);
        		return;
        	} catch (final IOException ioe) {
				ioe.printStackTrace();
			}
        }

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Keeps the field and the stored STATUS value in step; the static checks see only the stored
	 * copy.
	 */
	private void setStatus(final PlaylistStatus status)
	{
		this.status = status;
		final SharedPreferences preferences = getSharedPreferences("com.mivorio.dev295341.app289377.Radio61990.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Both optional values are added only when non-null; STATUS is always present and taken from
	 * the field.
	 */
	private void broadcastError(final String filename,
			                    final String playlistId)
	{
		final Intent intent = new Intent();
		intent.setAction("com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.broadcast.ERROR");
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

    static boolean isExpanding(final ContextWrapper context)
    {
		final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoading(final ContextWrapper context)
    {
		final PlaylistStatus status = getStatus(context);
        // True during EXPANDING as well; isSaving is also true then.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper context)
    {
		final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

	/**
	 * UNKNOWN is returned until a status has been stored; stored text that is not an enum constant
	 * name makes valueOf throw.
	 */
	private static PlaylistStatus getStatus(final ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev295341.app289377.Radio61990.PlaylistManager", Context.MODE_PRIVATE);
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

		// An expander that is still pending or running is cancelled, whatever the status.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	
	/**
	 * Intents are processed one after another on the worker thread. LOAD, EXPAND and SAVE each end
	 * with a final status and a broadcast; a CANCEL reaching here is ignored because
	 * onStartCommand already handled it.
	 */
	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if (intent != null) {
			Playlist playlist = null;
			final String action = intent.getAction();
			if ("com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String  filename           = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME");
				// With no extra, files older than 86,400,000 ms, one day, are stale.
				final long    maxAgeMilliseconds = intent.getLongExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
		        if (filename != null && !"".equals(filename)) {
		        	playlist = loadPlaylist(filename, maxAgeMilliseconds);
		    		// Tested before the playlist is used, so a CANCEL wins even over a load that
		    		// succeeded.
		    		if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
		    		} else if (playlist != null) {
		    			if (playlist != null) {
			    			final Intent broadcast = new Intent();
			    			broadcast.setAction("com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.broadcast.PLAYLIST_LOADED");
			    			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			    			// Assigned before sendBroadcast so receivers of PLAYLIST_LOADED can
			    			// read it right away.
			    			Radio61990_PlaylistManager.currentPlaylist = playlist;
			    			broadcast.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", filename);
			    			sendBroadcast(broadcast);
		    			}
		    		} else {
		    			final Intent broadcast = new Intent();
		    			broadcast.setAction("com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		    			// Carries STALE, NOT_FOUND or ERROR_LOADING.
		    			broadcast.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS", status.name());
		    			broadcast.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", filename);
		    			sendBroadcast(broadcast);
			    	}
		        } else {
		        	// Null and empty filenames are rejected without touching the file store.
		        	setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
		        }			
			} else if ("com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// EXPAND builds on the static playlist; if none is set, the job ends in
				// ERROR_EXPANDING with no id.
				playlist = currentPlaylist;
				if (playlist != null) {
				    // Saved now because later failures set playlist to null but must still report
				    // this id.
				    final String  playlistId      = playlist.getId();
					// All four IDs must name string-array resources; the default of 0 names none,
					// and getStringArray then throws Resources.NotFoundException.
					final int     filesResId      = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", 0);
					final int     titlesResId     = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int     descriptionsResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int     trackTypesResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String  filename        = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME");
					// True for a null filename when the flag is set; savePlaylist then rejects the
					// null name with ERROR_SAVING. An empty filename disables saving.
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
								// Copies the old tracks and metadata into the builder, adds the
								// tracks from the four arrays, and builds the playlist that
								// replaces the current one.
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
						// A cancel that arrived while the expander was working ends here instead
						// of at EXPANDED.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							// Saved into the static field so later SAVE requests write the
							// expanded playlist.
							currentPlaylist = playlist;
							final Intent saved = new Intent();
							saved.setAction("com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							saved.addCategory(Intent.CATEGORY_DEFAULT);
							saved.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(saved);
						}
						if (saveAfter) {
							// Runs only after the EXPANDED broadcast, so receivers see that
							// broadcast first and then SAVED or ERROR.
							savePlaylist(playlist, filename);
						}
					} else {
						// Covers missing resources, a missing expander and a null result from
						// build.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.action.SAVE".equals(action)) {
				// Makes isSaving true at once, even if savePlaylist then rejects a null playlist
				// or filename.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist,
						intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}
	
	/**
	 * Called on the main thread before the intent is queued, so CANCEL flags and marks running
	 * tasks while the worker is busy; super still queues the intent.
	 */
	@Override
	public int onStartCommand(final Intent intent,
			                  final int    flags,
			                  final int    startId)
	{
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (fileStore != null) {
					fileStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Asks the service to stop as soon as the cancel flags are set; onDestroy then
				// cancels any load or expand still pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
