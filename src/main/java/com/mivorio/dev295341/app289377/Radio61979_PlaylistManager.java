package com.mivorio.dev295341.app289377;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Radio61979_PlaylistManager loads and saves Playlists to cache files
 * 
 * This service runs in the background and can be (re)started by sending an Intent based on
 * one of the Actions defined below.
 * 
 * The service performs the given Action asynchronously with respect to the request,
 * and reports the result via a Broadcast message.
 */
public class Radio61979_PlaylistManager extends IntentService {
	/**
	 * Action and broadcast names carry the Radio61979 segment, so this manager handles only its
	 * own intents. The extra keys lack that segment and match those of other managers.
	 */
	public static final String ACTION_LOAD				= "com.mivorio.dev295341.app289377.Radio61979.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE				= "com.mivorio.dev295341.app289377.Radio61979.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND			= "com.mivorio.dev295341.app289377.Radio61979.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL			= "com.mivorio.dev295341.app289377.Radio61979.PlaylistManager.action.CANCEL";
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
	public static final String BROADCAST_PLAYLIST_EXPANDED	= "com.mivorio.dev295341.app289377.Radio61979.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_LOADED	= "com.mivorio.dev295341.app289377.Radio61979.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED= "com.mivorio.dev295341.app289377.Radio61979.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED		= "com.mivorio.dev295341.app289377.Radio61979.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR				= "com.mivorio.dev295341.app289377.Radio61979.PlaylistManager.broadcast.ERROR";
	
	// Preferences
	private final static String PREF_NAME = "com.mivorio.dev295341.app289377.Radio61979.PlaylistManager";
	/**
	 * The preferences file is named after this manager, so its status checks never see another
	 * manager's state.
	 */
	private final static String PREF_KEY_STATUS = "STATUS";
	
	/**
	 * Shared by every instance in the process and kept after the service stops. Load and expand
	 * replace it; expand and save read it and find null if nothing was set.
	 */
	private static Playlist currentPlaylist = null;
	
	static Playlist getPlaylist() {
		return currentPlaylist;
	}
	
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
					
	/**
	 * Written by onStartCommand on the main thread and read on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;
	
	private volatile PlaylistFile storage;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Radio61979_PlaylistManager() {
		super("Radio61979_PlaylistManager");
	}
	
	/**
	 * The field is set first so the broadcasts that follow report this status. commit() writes
	 * synchronously, so readStatus sees the new value once this returns.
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
	 * Sends the current status as the reason, so the failure status must be set before calling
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
	 * EXPANDING also counts as loading, and as saving in isSaving, since an expand may end with a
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
	 * Gives UNKNOWN when no status was stored. A stored name that is not a PlaylistStatus constant
	 * makes valueOf throw IllegalArgumentException.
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
		// A running save is not cancelled, so the file write can complete.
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
		// Returns null unless a fresh cache was read. The reason stays in status: STALE, NOT_FOUND
		// or ERROR_LOADING, or LOADING if the load was cancelled quietly.
		Playlist playlist = null;
		storage = new PlaylistFile();
		if (storage != null) {
			try {
				// Taken before loading so read time is not added to the file's age.
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.hasFailed()) {
					long age = now - storage.timestamp;
					// A maxAge of zero or less turns the check off. With 86,400,000 ms, a file
					// written 25 hours ago has age 90,000,000 and is STALE, as is any file stamped
					// in the future.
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
		// Starts true so any path short of a finished save reports ERROR_SAVING: bad input or an
		// IOException.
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
				// The default is one day, 86,400,000 ms. The product fits in an int before
				// widening to long.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// A cancel noticed after loading discards the playlist even if it was read.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
				    	if (playlist != null) {
							// notify application that playlist has been loaded
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before broadcasting so receivers can call getPlaylist().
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
					// for an id with no array, so all four must be given.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename turns saving off. A null filename leads savePlaylist
					// to report ERROR_SAVING.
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
					// Cancellation takes precedence over a returned result. Nothing is stored or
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
							// Replaced before broadcasting; a later save writes this expanded
							// playlist.
							setPlaylist(expanded);
							i.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
							sendBroadcast(i);
				    	}
				    	// Follows the EXPANDED broadcast, so receivers then get SAVED or ERROR.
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
        // Runs on the main thread before queuing, so a cancel reaches work already underway. The
        // flag stays set, so later loads and expands in this instance report cancellation.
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
    	// The cancel intent is still queued; onHandleIntent ignores it.
    	return super.onStartCommand(i, flags, startId);
    }

}
