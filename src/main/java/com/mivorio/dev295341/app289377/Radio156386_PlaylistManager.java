/*
 * Runs playlist jobs on the IntentService worker thread, one intent at a time. A LOAD intent reads
 * a saved playlist file and checks its age. An EXPAND intent builds a new playlist from the
 * current one plus tracks read from string array resources. A SAVE intent writes the current
 * playlist to a file. Each outcome goes out as a broadcast whose extras carry the file name,
 * playlist id or status. Loaded or expanded playlists go into a static field, and every status
 * change is also written to SharedPreferences so the static isLoading, isExpanding and isSaving
 * checks work from any context. A CANCEL intent does its work in onStartCommand, not in the queue,
 * so it can flag the running job and stop the service.
 */
package com.mivorio.dev295341.app289377;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio156386_PlaylistManager extends IntentService {
	
	/**
	 * Static, so the playlist outlives a single service instance in the process; EXPAND and SAVE
	 * start from it, and only a successful LOAD or EXPAND replaces it.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Holds the last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
	 * broadcast copy its name, and the EXPAND branch reads it to see whether a cancel was already
	 * reported.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread and
	 * mark tasks cancelled while onHandleIntent uses the same fields on the worker thread.
	 */
	private volatile PlaylistFile fileTask;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent in onStartCommand and never cleared, so after it is set, every
	 * later LOAD or EXPAND on this instance is reported as cancelled.
	 */
	private volatile boolean cancelled;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns null unless the file loaded without error or cancel and is not stale. The status
	 * ends as FRESH, STALE, NOT_FOUND or ERROR_LOADING, or stays as the caller set it if the task
	 * reports a cancel.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeInMillis) {
		Playlist result = null;
		
		fileTask = new PlaylistFile();
		
		if(fileTask != null) {
			try {
				// The time is taken before the load, so the age below compares the file's
				// timestamp with the moment the request began.
				long nowInMillis = System.currentTimeMillis();
                fileTask.load(this, fileName);
                
                if(!(fileTask.isCancelled() || fileTask.hasFailed())) {
                	// Test for stale data...
                	long ageInMillis = nowInMillis - fileTask.timestamp;
                	// With the default limit of 86400000, a file stamped 90000000 ms before now is
                	// older than the limit and is STALE. A timestamp later than now gives a
                	// negative age and is also STALE. A limit of 0 or less skips this test, so the
                	// file is always converted.
                	if(maxAgeInMillis > 0 && (ageInMillis < 0 || ageInMillis > maxAgeInMillis)) {
                		setStatus(PlaylistStatus.STALE);
                	}
                	else {
                		result = fileTask.toPlaylist(this);
                		setStatus(PlaylistStatus.FRESH);
                	}
                }
                else if(fileTask.hasFailed()) {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
            }catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String fileName) {
		// A null playlist, a null file name or an empty file name skips the write and falls
		// through to ERROR_SAVING below.
		if(playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			fileTask = new PlaylistFile(playlist); 
			
			if(fileTask != null) {
				try {
					fileTask.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					
                	Intent saved = new Intent();
                	saved.setAction("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.broadcast.PLAYLIST_SAVED");
                	saved.addCategory(Intent.CATEGORY_DEFAULT);
    				saved.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", fileName);
                	sendBroadcast(saved);
                	
                	// Returning here keeps the success path away from the error status and error
                	// broadcast at the end.
                	return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Reached on bad input or an IOException; the file name goes into the error broadcast only
		// when it is not null.
		setStatus(PlaylistStatus.ERROR_SAVING);
		
		broadcastError(fileName, null);
	}
	
	/**
	 * Stores the status in memory and persists its enum name under the STATUS key. commit writes
	 * synchronously, so another component that reads the status right after this call sees the new
	 * value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		// Record new status in shared preferences so that we can check
		// it from any Activity that uses services to access this manager...
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager", MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * @param fileName	
	 * @param favoritesId	
	 * 
	 * If provided, filename should be the filename of the playlist that could not be loaded
	 * Favorites Id should be provided when the playlist could not be expanded...
	 */
	private void broadcastError(String fileName, String favoritesId) {
    	// The status extra is copied from the field, so callers must call setStatus before
    	// broadcastError or the receiver gets the previous reason.
    	Intent error = new Intent();
    	error.setAction("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.broadcast.ERROR");
    	error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS", status.name());
		
		if(fileName != null) {
			error.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", fileName);
		}
		
		if(favoritesId != null) {
			error.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.PLAYLIST_ID", favoritesId);
		}
		
		sendBroadcast(error);
	}
	
	static boolean isExpanding(ContextWrapper ctx) {
		// The static checks read the persisted status, not the field, so they need no reference to
		// the running service; they report whatever status was last written.
		boolean isExpanding = readStatus(ctx) == PlaylistStatus.EXPANDING;
		
		return isExpanding;
	}
	
	static boolean isLoading(ContextWrapper ctx) {
		boolean isLoading = false;
		
		PlaylistStatus status = readStatus(ctx);
		// EXPANDING counts here and also in isSaving, so during an expand both isLoading and
		// isSaving return true.
		isLoading = status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
		
		return isLoading;
	}
	
	static boolean isSaving(ContextWrapper ctx) {
		boolean isSaving = false;
		
		PlaylistStatus status = readStatus(ctx);
		isSaving = status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
		
		return isSaving;
	}
	
	/**
	 * Returns UNKNOWN when no STATUS key is stored; a stored string that names no PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	private static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// Get registered status from shared preferences so that we can check
		// it from any Activity that uses services to access this manager...
		SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager", MODE_PRIVATE);
		if(prefs != null) {
			if(prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	public Radio156386_PlaylistManager() {
		super("Radio156386_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A pending or running file task is marked cancelled unless the status is SAVING, so an
	 * in-progress save is not flagged; a running or pending expander is told to cancel.
	 */
	@Override
	public void onDestroy() {
		// Tell file tasks to cancel...
		if(status != PlaylistStatus.SAVING && fileTask != null) {
			if(fileTask.isPending() || fileTask.isRunning()) {
				fileTask.state = TaskState.CANCELLED;
			}
		}
		
		// Tell expander to cancel...
		if(expander != null) {
			if(expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}
	
	/**
	 * A CANCEL intent has already flagged the jobs in onStartCommand by the time it reaches this
	 * method.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is stored first so isLoading reports true while the file is read.
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME");
				// Maximum age of favorites given in milliseconds ('86400000' is 24 hours, '0' or less means always load)...
				long maxAgeInMillis = intent.getLongExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000);
				// A null or empty file name never reaches loadPlaylist and is reported as
				// ERROR_LOADING.
				if(fileName != null && !"".equals(fileName)) {
					Playlist newPlaylist = loadPlaylist(fileName, maxAgeInMillis);
					
					// Make sure we weren't cancelled before showing the playlist...
				 	if(!(cancelled || (fileTask != null && fileTask.isCancelled()) || (expander != null && expander.isCancelled()))) {
		    			if(newPlaylist != null) {
		    				if(newPlaylist != null) {
			    				Intent playlistLoaded = new Intent();
			    				playlistLoaded.setAction("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.broadcast.PLAYLIST_LOADED");
			    				playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
			    				// The static playlist changes only on a successful, uncancelled
			    				// load; on every other outcome the previous playlist stays.
			    				currentPlaylist = newPlaylist;
			    				playlistLoaded.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", fileName);
			    				sendBroadcast(playlistLoaded);
		    				}
		    			}
		    			else {
		  				  	Intent playlistNotLoaded = new Intent();
		    				playlistNotLoaded.setAction("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    				playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
		    				// The status here can be STALE, NOT_FOUND or ERROR_LOADING.
		    				playlistNotLoaded.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS", status.name());
		    				playlistNotLoaded.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", fileName);
		    				sendBroadcast(playlistNotLoaded);
		    			}
					}
					else {
						// A cancel from any of the three sources overrides the load result, even a
						// successful one, and the loaded playlist is discarded.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			}
			else if("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion builds on the current static playlist; if none is loaded, the branch
				// ends at ERROR_EXPANDING with no file name or id.
				Playlist lastFavorites = Radio156386_PlaylistManager.currentPlaylist;
				if(lastFavorites != null) {
					String playlistId = lastFavorites.getId();
					
					// Resource identifiers for string arrays...
					int playlistFilesResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", 0);
					int trackTitlesResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", 0);
					int trackDescriptionsResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int markerTrackTypesResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String fileName = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME");
					boolean saveOnExpanding = false;
					// A null file name also passes this test, so the save flag is still read;
					// savePlaylist then rejects the null name and reports ERROR_SAVING.
					if(!"".equals(fileName)) {
						saveOnExpanding = intent.getBooleanExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					
					// Make sure we weren't cancelled before updating the playlist...
				 	Playlist expandedPlaylist = null;
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, lastFavorites.getId());
					}
					else {
						if(lastFavorites != null) {
							final Resources r = this.getResources();
			            	if(r != null) {
		            			// The builder takes the current playlist's id, title, description,
		            			// image URL, link and tracks, then the four resource arrays; the
		            			// playlist that build returns becomes current on success.
		            			expander = new PlaylistExpander(lastFavorites.getId(), lastFavorites.getTitle());
			            		if(expander != null) {
			    					// Load playlist data from string array resources...
			    					String[] channelUrls = r.getStringArray(playlistFilesResId);
			    					String[] trackTitles = r.getStringArray(trackTitlesResId);
			    					String[] trackDescriptions = r.getStringArray(trackDescriptionsResId);
			    					String[] markerTrackTypes = r.getStringArray(markerTrackTypesResId);
			            			
		            				expandedPlaylist = expander
									.setDescription(lastFavorites.getDescription())
									.setImageUrl(lastFavorites.getImageUrl())
									.setLink(lastFavorites.getLink())
									.setTracks(lastFavorites.getTracks())
									.addTracks(channelUrls, trackTitles, trackDescriptions, markerTrackTypes)
									.build();
			            		}
			            	}
						}
					}
					
					// Report if playlist was cancelled, failed to expand or got updated...
					if(status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported when the cancel was seen before building.
					}
					else if(expander != null && expander.isCancelled()) {
						// This catches a cancel that onStartCommand signalled to the expander
						// while build was running.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
		    			// A null build result with no cancel counts as ERROR_EXPANDING.
		    			if(expandedPlaylist != null) {
		    				// EXPANDED is stored before the broadcast and before any save, so a
		    				// following savePlaylist moves the status on to SAVING and then SAVED
		    				// or ERROR_SAVING.
		    				setStatus(PlaylistStatus.EXPANDED);
		    				if(expandedPlaylist != null) {
			    				Intent playlistUpdated = new Intent();
			    				playlistUpdated.setAction("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			    				playlistUpdated.addCategory(Intent.CATEGORY_DEFAULT);
			    				currentPlaylist = expandedPlaylist;
			    				playlistUpdated.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
			    				sendBroadcast(playlistUpdated);
		    				}
		    				// Store expanded playlist in file, if requested and a filename has been passed in...
		    				if(saveOnExpanding) { savePlaylist(expandedPlaylist, fileName); }
		    			}
		    			else {
		    				setStatus(PlaylistStatus.ERROR_EXPANDING);
		    				broadcastError(null, playlistId);
		    			}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever playlist is current; with no playlist, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				// Save the current playlist...
				Playlist p = Radio156386_PlaylistManager.currentPlaylist;
				
				String fileName = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME");
				savePlaylist(p, fileName);
			}
			else if("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.action.CANCEL".equals(action)) {
				// Nothing to do: onStartCommand has already flagged the jobs and stopped the
				// service for this action.
				;
			}
		}
	}
	
	/**
	 * Called on the main thread as each intent arrives, before the intent is queued, so a CANCEL
	 * takes effect while an earlier job is still running on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent,int flags,int startId) {
		if(intent != null) {
			final String action = intent.getAction();
			if("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.action.CANCEL".equals(action)) {
				// Mark this object cancelled...
				cancelled = true;
				// The field is copied to a local, so a reassignment by the worker thread between
				// the null check and the write cannot dereference null.
				PlaylistFile task = fileTask;
				if(task != null) {
					task.state = TaskState.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				
				// Stop this service...
				stopSelf();
			}
		}
		
		// The intent is still handed to the superclass, so a CANCEL is also queued and reaches its
		// empty branch in onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
