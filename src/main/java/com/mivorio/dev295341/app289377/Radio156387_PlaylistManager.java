/*
 * Handles LOAD, EXPAND, SAVE and CANCEL intents for one playlist. The first three run in order on
 * the IntentService worker thread. LOAD turns a saved file into a playlist if it is fresh enough.
 * EXPAND adds tracks from string array resources to the current playlist. SAVE writes the current
 * playlist to a named file. The current playlist lives in a static field, the status is mirrored
 * into SharedPreferences for the static query methods, and each outcome is announced by broadcast.
 * CANCEL is acted on in onStartCommand, which flags the running work and calls stopSelf.
 */
package com.mivorio.dev295341.app289377;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio156387_PlaylistManager extends IntentService {
	
	/**
	 * Shared by every instance in the process; LOAD and EXPAND replace it only on success, and
	 * EXPAND and SAVE read it as their input.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Mirrors the last setStatus call; broadcasts copy its name, and the EXPAND branch checks it
	 * to avoid reporting a cancel twice.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Volatile because the main thread reads and flags these in onStartCommand and onDestroy while
	 * the worker thread assigns and uses them.
	 */
	private volatile PlaylistFile fileTask;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never reset, so once it is set, later LOAD and EXPAND jobs
	 * on this instance end as cancelled.
	 */
	private volatile boolean cancelled;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns a playlist only when the load neither failed nor was cancelled and the file is
	 * within the age limit. The status ends as FRESH, STALE, NOT_FOUND or ERROR_LOADING, and a
	 * cancel without failure leaves the caller's LOADING in place.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeInMillis) {
		Playlist result = null;
		
		fileTask = new PlaylistFile();
		
		if(fileTask != null) {
			try {
				// The reference time is read before loading, so slow reads do not add to the
				// measured age.
				long nowInMillis = System.currentTimeMillis();
                fileTask.load(this, fileName);
                
                if(!(fileTask.isCancelled() || fileTask.hasFailed())) {
                	// Test for stale data...
                	long ageInMillis = nowInMillis - fileTask.timestamp;
                	// With a limit of 86400000, a file written 3600000 ms ago has an age under the
                	// limit and is converted (FRESH), while one written 100000000 ms ago is STALE;
                	// a negative age is also STALE, and a limit of 0 or less disables the test.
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
				// This catch must stay ahead of the IOException catch, or a missing file would be
				// reported as ERROR_LOADING.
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
		// Bad input (a null playlist or a null or empty file name) skips the write and ends at
		// ERROR_SAVING.
		if(playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			fileTask = new PlaylistFile(playlist); 
			
			if(fileTask != null) {
				try {
					fileTask.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					
                	Intent saved = new Intent();
                	saved.setAction("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.broadcast.PLAYLIST_SAVED");
                	saved.addCategory(Intent.CATEGORY_DEFAULT);
    				saved.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", fileName);
                	sendBroadcast(saved);
                	
                	// The early return keeps a successful save from also reaching the error status
                	// and broadcast below.
                	return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The file name is forwarded so the error broadcast can name it; it is left out when it is
		// null.
		setStatus(PlaylistStatus.ERROR_SAVING);
		
		broadcastError(fileName, null);
	}
	
	/**
	 * Updates the field and writes the enum name under STATUS with a synchronous commit, so other
	 * components that read the preferences see the change right away.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		// Record new status in shared preferences so that we can check
		// it from any Activity that uses services to access this manager...
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager", MODE_PRIVATE);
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
    	// The STATUS extra comes from the field, so setStatus has to run first for the broadcast
    	// to carry the failure reason.
    	Intent error = new Intent();
    	error.setAction("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.broadcast.ERROR");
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
		// These helpers read the persisted status rather than an instance field, so any component
		// can call them; they report the last status written, not whether a job is actually
		// running.
		boolean isExpanding = readStatus(ctx) == PlaylistStatus.EXPANDING;
		
		return isExpanding;
	}
	
	static boolean isLoading(ContextWrapper ctx) {
		boolean isLoading = false;
		
		PlaylistStatus status = readStatus(ctx);
		// EXPANDING is counted in both isLoading and isSaving.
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
	 * Missing key gives UNKNOWN; a stored name that matches no PlaylistStatus constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	private static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// Get registered status from shared preferences so that we can check
		// it from any Activity that uses services to access this manager...
		SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager", MODE_PRIVATE);
		if(prefs != null) {
			if(prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	public Radio156387_PlaylistManager() {
		super("Radio156387_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A running save is not marked cancelled. An expander is cancelled if it is running or
	 * pending.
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
	 * Runs on the worker thread, so a long LOAD or EXPAND does not block the caller; a CANCEL
	 * intent has already done its work in onStartCommand by the time it arrives here.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.action.LOAD".equals(action)) {
				// Stored before the file is touched so isLoading reports true during the read.
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME");
				// Maximum age of favorites given in milliseconds ('86400000' is 24 hours, '0' or less means always load)...
				long maxAgeInMillis = intent.getLongExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000);
				// A null or empty file name skips loading and is reported as ERROR_LOADING with
				// the file name extra only when it is not null.
				if(fileName != null && !"".equals(fileName)) {
					Playlist newPlaylist = loadPlaylist(fileName, maxAgeInMillis);
					
					// Make sure we weren't cancelled before showing the playlist...
				 	if(!(cancelled || (fileTask != null && fileTask.isCancelled()) || (expander != null && expander.isCancelled()))) {
		    			if(newPlaylist != null) {
		    				if(newPlaylist != null) {
			    				Intent playlistLoaded = new Intent();
			    				playlistLoaded.setAction("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.broadcast.PLAYLIST_LOADED");
			    				playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
			    				// The current playlist is replaced only here on the LOAD path,
			    				// after a fresh load with no cancel.
			    				currentPlaylist = newPlaylist;
			    				playlistLoaded.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", fileName);
			    				sendBroadcast(playlistLoaded);
		    				}
		    			}
		    			else {
		  				  	Intent playlistNotLoaded = new Intent();
		    				playlistNotLoaded.setAction("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    				playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
		    				// Here the status is STALE, NOT_FOUND or ERROR_LOADING as left by
		    				// loadPlaylist, or LOADING if the file task was cancelled without
		    				// failing.
		    				playlistNotLoaded.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS", status.name());
		    				playlistNotLoaded.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", fileName);
		    				sendBroadcast(playlistNotLoaded);
		    			}
					}
					else {
						// Any cancel signal wins over the load result, so even a loaded playlist
						// is dropped.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			}
			else if("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// With no current playlist the branch reports ERROR_EXPANDING with neither file
				// name nor id.
				Playlist lastFavorites = Radio156387_PlaylistManager.currentPlaylist;
				if(lastFavorites != null) {
					String playlistId = lastFavorites.getId();
					
					// Resource identifiers for string arrays...
					int playlistFilesResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", 0);
					int trackTitlesResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", 0);
					int trackDescriptionsResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int markerTrackTypesResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String fileName = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME");
					boolean saveOnExpanding = false;
					// A null file name passes this check, so the save flag is still read, and
					// savePlaylist then ends at ERROR_SAVING for the null name.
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
		            			// The builder copies the current playlist's id, title,
		            			// description, image URL, link and tracks, then takes the four
		            			// resource arrays; the playlist that build returns becomes current
		            			// on success.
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
						// Catches a cancel that onStartCommand signalled to the expander while
						// build was running.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
		    			// A null result from build with no cancel is reported as ERROR_EXPANDING.
		    			if(expandedPlaylist != null) {
		    				// EXPANDED is recorded before the optional save, which then moves the
		    				// status to SAVING and on to SAVED or ERROR_SAVING.
		    				setStatus(PlaylistStatus.EXPANDED);
		    				if(expandedPlaylist != null) {
			    				Intent playlistUpdated = new Intent();
			    				playlistUpdated.setAction("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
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
			else if("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.action.SAVE".equals(action)) {
				// Saves the current playlist under the given name; a missing playlist or name ends
				// at ERROR_SAVING inside savePlaylist.
				setStatus(PlaylistStatus.SAVING);
				
				// Save the current playlist...
				Playlist p = Radio156387_PlaylistManager.currentPlaylist;
				
				String fileName = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME");
				savePlaylist(p, fileName);
			}
			else if("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.action.CANCEL".equals(action)) {
				// Intentionally empty: the cancel was already applied in onStartCommand.
				;
			}
		}
	}
	
	/**
	 * Called on the main thread for every incoming intent before it is queued, which lets CANCEL
	 * reach a job that is still running on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent,int flags,int startId) {
		if(intent != null) {
			final String action = intent.getAction();
			if("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.action.CANCEL".equals(action)) {
				// Mark this object cancelled...
				cancelled = true;
				// Reading the volatile field once into a local means a concurrent reassignment
				// cannot turn the null check and the write into a null dereference.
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
		
		// Every intent, CANCEL included, still goes to the superclass and is queued for
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
