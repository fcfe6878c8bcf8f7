package com.mivorio.dev295341.app289377;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Radio42004_PlaylistManager loads and saves Playlists to cache files
 * 
 * This service runs in the background and can be (re)started by sending an Intent based on
 * one of the Actions defined below.
 * 
 * The service performs the given Action asynchronously with respect to the request,
 * and reports the result via a Broadcast message.
 */
public class Radio42004_PlaylistManager extends IntentService {
	/**
	 * Action and broadcast names carry the Radio42004 segment, so this manager reacts only to its
	 * own intents. The extra keys below lack that segment and are the same strings in every
	 * manager.
	 */
	public static final String ACTION_LOAD				= "com.mivorio.dev295341.app289377.Radio42004.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE				= "com.mivorio.dev295341.app289377.Radio42004.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND			= "com.mivorio.dev295341.app289377.Radio42004.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL			= "com.mivorio.dev295341.app289377.Radio42004.PlaylistManager.action.CANCEL";
	public static final String EXTRA_STATUS				= "com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILES_RES_ID		= "com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID= "com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TITLES_RES_ID		= "com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID	= "com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME			= "com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID		= "com.mivorio.dev295341.app289377.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS	= "com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING= "com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// broadcast messages
	public static final String BROADCAST_PLAYLIST_EXPANDED	= "com.mivorio.dev295341.app289377.Radio42004.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_LOADED	= "com.mivorio.dev295341.app289377.Radio42004.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED= "com.mivorio.dev295341.app289377.Radio42004.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED		= "com.mivorio.dev295341.app289377.Radio42004.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR				= "com.mivorio.dev295341.app289377.Radio42004.PlaylistManager.broadcast.ERROR";
	
	// Preferences
	private final static String PREF_NAME = "com.mivorio.dev295341.app289377.Radio42004.PlaylistManager";
	/**
	 * Status is stored in a preferences file named after this manager, so the static status checks
	 * see only this manager's last state.
	 */
	private final static String PREF_KEY_STATUS = "STATUS";
	
	/**
	 * Shared by every instance in the process and kept after the service stops. Load and expand
	 * replace it; expand and save read it, so an expand or save with nothing set finds null.
	 */
	private static Playlist currentPlaylist = null;
	
	static Playlist getPlaylist() {
		return currentPlaylist;
	}
	
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
					
	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread, hence volatile.
	 */
	private volatile boolean cancelled;
	
	private volatile PlaylistFile storage;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Radio42004_PlaylistManager() {
		super("Radio42004_PlaylistManager");
	}
	
	/**
	 * The field is set first so broadcastError and the not-loaded broadcast report this status.
	 * commit() writes synchronously, so readStatus elsewhere sees it once this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_KEY_STATUS, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends the current status as the reason, so callers set the failure status before calling
	 * this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(i);
	}
	
	/**
	 * Static methods for examining status
	 */
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as loading here and as saving in isSaving, because an expand may end with a
	 * save.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Gives UNKNOWN when nothing is stored yet. A stored name must match a PlaylistStatus
	 * constant, or valueOf throws IllegalArgumentException.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, 0);
		if (prefs != null) {
			if (prefs.contains(PREF_KEY_STATUS)) {
				String statusName = prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		return status;
	}
	
	/**
	 * IntentService methods
	 */
	
    @Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While status is SAVING the file task is left alone so the write is not cut short.
		if (status != PlaylistStatus.SAVING) {
			// Cancel any file operation unless a save is in progress
			boolean cancel = (storage != null && (storage.isPending() || storage.isRunning()));
			if (cancel) {
				storage.state = TaskState.CANCELLED;
			}
		}
		
		// Cancel any "expand" operation in progress
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Load an existing Playlist from a cache file.
	 * @param filename
	 * @param maxAgeMillisecs
	 * @return Playlist loaded from cache file
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// Returns null unless a fresh cache was read. Status then holds STALE, NOT_FOUND or
		// ERROR_LOADING, or stays LOADING when the load was cancelled without an exception.
		Playlist playlist = null;
		storage = new PlaylistFile();
		if (storage != null) {
			try {
				// Taken before loading so the time spent reading does not count toward the file's
				// age.
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.hasFailed()) {
					long age = now - storage.timestamp;
					// A maxAge of zero or less turns the check off. With the default 86,400,000
					// ms, a file stamped 25 hours ago has age 90,000,000 and is STALE. A future
					// timestamp (age < 0) is STALE too.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = storage.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (storage.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Save a Playlist to a cache file.
	 * @param filename
	 * @param playlist
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Starts true, so a null playlist, a null or empty filename, or an IOException all end in
		// ERROR_SAVING and an error broadcast.
		boolean error = true;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistFile(playlist);
			if (storage != null) {
				try {
					storage.save(this, filename);
					error = false;
					setStatus(PlaylistStatus.SAVED);
					// notify application that playlist has been saved
					Intent i = new Intent();
					i.setAction(BROADCAST_PLAYLIST_SAVED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(i);
				} catch (IOException e) {
					// failed to save playlist
					e.printStackTrace();
				}
			}
		}
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic.
	 * It will only be asked to handle one action at a time. It handles the
	 * actions: load produces a Playlist from a cache file, save stores a
	 * Playlist to a cache file, expand produces Track information for the
	 * Playlist. Any sequence of actions must be processed in the correct
	 * sequence, for example: load, then expand, then save.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Load Playlist from a file
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default is one day: 24 * 60 * 60 * 1000 = 86,400,000 ms. This fits in int
				// arithmetic before widening to long.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked after loading. A cancel seen here discards even a playlist that was
					// read successfully.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
				    	if (playlist != null) {
							// notify application that playlist has been loaded
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before broadcasting so receivers can fetch it with
							// getPlaylist().
							setPlaylist(playlist);
							i.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(i);
				    	} else {
							// notify application that Playlist has not been loaded
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							i.putExtra(EXTRA_STATUS, status.name());
							i.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(i);
				    	}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = getPlaylist();
				String ident = null;
				if (playlist != null) {
					ident = playlist.getId();
					// Absent ids default to 0. getStringArray throws Resources.NotFoundException
					// for an id with no array, so callers supply all four.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off. A null filename does not, and
					// savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					Playlist expanded = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					} else if (playlist != null) {
						final Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								final String[] files = res.getStringArray(filesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								expanded = expander
									.setDescription(playlist.getDescription())
									.setFlags(playlist.getFlags())
									.setImageUrl(playlist.getImageUrl())
									.setTracks(playlist.getTracks())
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
							}							
						}
					}
					// Cancellation wins over a result. The expanded playlist is neither stored nor
					// saved.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported when the cancel was seen before building.
					} else if (expander != null && expander.isCancelled()) {
						// expansion was cancelled, so don't save
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, ident);
					} else if (expanded == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, ident);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
				    	if (expanded != null) {
							// notify application that playlist has been expanded
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before broadcasting, so receivers see the expanded playlist
							// and a later save writes it.
							setPlaylist(expanded);
							i.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
							sendBroadcast(i);
				    	}
				    	// Runs after the EXPANDED broadcast, so receivers get that first and then
				    	// SAVED or ERROR.
				    	if (saveAfterExpanding) {
				    		savePlaylist(expanded, filename);
				    	}
					}
				} else {
	    			setStatus(PlaylistStatus.ERROR_EXPANDING);
	    			broadcastError(null, ident);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final Playlist playlist = getPlaylist();
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellations are handled in onStartCommand()
			}
		}
    }
    
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches work already
        // running on the worker thread. The flag is never cleared, so later loads and expands in
        // this instance report cancellation.
        boolean cancel = (i != null && ACTION_CANCEL.equals(i.getAction()));
        if (cancel) {
	    	// cancel any operations
            cancelled = true;
    		if (storage != null) {
    			storage.state = TaskState.CANCELLED;
    		}
    		if (expander != null) {
    			expander.cancel(); // cancel expanding if its in progress
    		}
        	stopSelf();
        }
    	// The cancel intent is still queued; onHandleIntent does nothing with it.
    	return super.onStartCommand(i, flags, startId);
    }

}
