/*
 * Handles playlist requests sequentially on a background worker. LOAD reads a playlist file and
 * accepts it only when young enough. EXPAND adds tracks from string-array resources to the current
 * playlist. SAVE writes the current playlist out. Progress is tracked as a PlaylistStatus held in
 * a field and mirrored into this class's own SharedPreferences file, which the static query
 * methods read. Outcomes are broadcast, and the loaded or expanded playlist is shared through the
 * static currentPlaylist that EXPAND and SAVE use. CANCEL is handled in onStartCommand on the main
 * thread so it can flag the active task while the worker is busy.
 */
package com.mivorio.dev295341.app289377;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling playlist load, expand and save requests
 * on a background thread.
 */
public class Radio61986_PlaylistManager extends IntentService 
{
	/**
	 * Current status of this instance. It is read by onDestroy and copied into the ERROR and
	 * NOT_LOADED broadcasts, so it is set before each of those.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Raised only by a CANCEL in onStartCommand and never lowered in this class, so every later
	 * LOAD or EXPAND on this instance sees it.
	 */
	private volatile boolean cancelled;
	/**
	 * Static so receivers of the LOADED or EXPANDED broadcast can fetch the playlist via
	 * getCurrentPlaylist; it survives the service instance.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * File task of the latest load or save. It is volatile since the main thread marks it
	 * cancelled in onStartCommand and onDestroy while the worker uses it.
	 */
	private volatile PlaylistFile storage;
	/**
	 * Builder of the latest expand, held so a CANCEL or onDestroy can cancel it during build().
	 */
	private volatile PlaylistExpander expander;
	
	/**
	 * Uses the persisted status, not the field, so any context can ask without a running service
	 * instance.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Reads the STATUS entry from this class's preferences file and converts the stored enum name
	 * back with valueOf. It returns UNKNOWN when no entry exists.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null)
			if (settings.contains("STATUS"))
			{
				String strStatus = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(strStatus);
			}
		
		return status;
	}
	
	/**
	 * Returns the playlist only when it loaded and is within the age limit, else null with status
	 * STALE, NOT_FOUND or ERROR_LOADING. A cancelled file task leaves the status unchanged; a
	 * failed one sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long checkIfNewerMilliSecs)
	{
		// Only the FRESH branch assigns a playlist; every other path returns null.
		Playlist playlist = null;
		long milliSecs;
		long sinceMilliSecs;
		
		storage = new PlaylistFile(); 
		if (storage != null)
			try 
			{
				// The time is taken before reading, so the age is relative to the start of the
				// request.
				milliSecs = System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.hasFailed())
				{
					sinceMilliSecs = milliSecs - storage.timestamp;
					// A limit of zero or below skips the age test. Otherwise 0 <= age <= limit
					// must hold. For example, a limit of 86400000 and a file written 30 minutes
					// before gives age 1800000 and FRESH. A file 48 hours old (172800000), or one
					// stamped ahead of the clock (negative age), gives STALE.
					if (checkIfNewerMilliSecs <= 0 || (sinceMilliSecs >= 0 && sinceMilliSecs <= checkIfNewerMilliSecs))
					{
						playlist = storage.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}	
					else
						setStatus(PlaylistStatus.STALE);
				}
				else if (!storage.isCancelled())
					setStatus(PlaylistStatus.ERROR_LOADING);
			} 
			catch (FileNotFoundException e) 
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		return playlist;
	}
	
	/**
	 * Saves the playlist to filename and announces PLAYLIST_SAVED with that filename. A null
	 * playlist, or a null or empty filename, is reported as ERROR_SAVING without touching storage.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		// SAVING must be in place before the write, since onDestroy does not cancel the storage
		// task while this status holds.
		setStatus(PlaylistStatus.SAVING);
		
		storage = new PlaylistFile(playlist); 
		if (storage == null)
			return;
		
		try 
		{
			storage.save(this, filename);
			// SAVED is stored before broadcasting so a receiver that queries status sees it.
			setStatus(PlaylistStatus.SAVED);
					
			Intent savedIntent = new Intent();
			savedIntent.setAction("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.broadcast.PLAYLIST_SAVED");
			savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			savedIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", filename);		
				
			sendBroadcast(savedIntent);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
	}
	
	/**
	 * Keeps the field and the preferences entry in step. commit is synchronous, so the new value
	 * is on disk for other components once this returns.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null)
		{
			Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Builds the ERROR broadcast from the current status, which is why callers update status
	 * first. Filename and playlist id are attached only when they are not null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			errorIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			errorIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.PLAYLIST_ID", playlistId);		
			
		sendBroadcast(errorIntent);
	}
	
	static Playlist getCurrentPlaylist() 
	{
		return currentPlaylist;
	}
	
	/**
	 * Replaces or clears the playlist that EXPAND and SAVE work on.
	 */
	static void setCurrentPlaylist(Playlist currentPlaylist) 
	{
		Radio61986_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	/**
     * Creates the service; the name is used for its worker thread.
     */
    public Radio61986_PlaylistManager() 
    {
        super("Radio61986_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
    	super.onCreate();
    }
    
    @Override
    public void onDestroy()
    {
    	// Cancels a running or pending file task unless SAVING is in progress, so an ongoing write
    	// can finish. A running or pending expander is cancelled regardless of status.
    	if (status != PlaylistStatus.SAVING && storage != null && (storage.isRunning() || storage.isPending()))
			storage.state = TaskState.CANCELLED;
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
    	super.onDestroy();
    }
    
    /**
     * Called on the worker thread for each queued intent in turn. The action picks LOAD, EXPAND,
     * SAVE or CANCEL, and unknown actions fall through.
     */
    @Override
    protected void onHandleIntent(Intent intent) 
    {
        if (intent == null)
            return;
        
        String action = intent.getAction();

        if ("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.action.LOAD".equals(action))
        {
        	setStatus(PlaylistStatus.LOADING);
        	
        	String filename = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME");
        	// defaults to one day
        	long checkIfNewerMilliSecs = intent.getLongExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", 
        			86400000L);
        	// An absent or empty filename fails as ERROR_LOADING with an error broadcast, before
        	// any load is attempted.
        	if (filename == null || "".equals(filename))
        	{
        		setStatus(PlaylistStatus.ERROR_LOADING);
        		broadcastError(filename, null);
        		return;
        	}
        	
        	Playlist playlist = loadPlaylist(filename, checkIfNewerMilliSecs);
            // The load counts as cancelled if the flag is set, the file task was marked, or an
            // expander from an earlier EXPAND on this instance was cancelled.
            if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled()))
            	if (playlist != null)
            	{
            		if (playlist != null)
            		{
            			Intent loadedIntent = new Intent();
            			loadedIntent.setAction("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.broadcast.PLAYLIST_LOADED");
            			loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            			
            			// receivers read the playlist through getCurrentPlaylist()
            			currentPlaylist = playlist;
            			loadedIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", filename); 
            			
            			sendBroadcast(loadedIntent);
            		}
            	} 
            	else
            	{
            		// An uncancelled null result is sent as PLAYLIST_NOT_LOADED, whose STATUS
            		// extra holds what loadPlaylist set, such as STALE, NOT_FOUND or
            		// ERROR_LOADING.
            		Intent notLoadedIntent = new Intent();
        			notLoadedIntent.setAction("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        			notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        			
        			notLoadedIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS", status.name());
        			notLoadedIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", filename); 
        			
        			sendBroadcast(notLoadedIntent);
            	}
        	else
        	{
        		// A cancelled load goes out as CANCELLED_LOADING on the error broadcast instead of
        		// NOT_LOADED.
        		setStatus(PlaylistStatus.CANCELLED_LOADING);
        		broadcastError(filename, null);
        		return;
        	}
        }
        else if ("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.action.EXPAND".equals(action))
        {
        	setStatus(PlaylistStatus.EXPANDING);
        	
        	Playlist playlist = currentPlaylist;
        	// No current playlist means nothing to expand; the error broadcast then carries no
        	// filename or id.
        	if (playlist == null)
        	{
        		setStatus(PlaylistStatus.ERROR_EXPANDING);
        		broadcastError(null, null);
        		return;
        	}
            // The id is captured first so later error broadcasts can name the playlist after the
            // local reference is nulled.
            String playlistId = playlist.getId();
        	// Each extra is a string-array resource id, defaulting to 0 when absent.
        	int filesResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", 0);
        	int titlesResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", 0);
        	int descriptionsResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        	int typesResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        	String filename = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME"); // save expanded playlist?
        	// Autosave requires the SAVE_AFTER_EXPANDING flag and a filename that is not "". A
        	// null filename gets through this test, and savePlaylist then reports ERROR_SAVING.
        	boolean autoSave = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            // A CANCEL seen before building is reported immediately; nulling the playlist keeps
            // the success branch from running.
            if (cancelled)
            {
            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            	broadcastError(null, playlist.getId());
            	playlist = null;
            }
        	else if (playlist != null)
        	{
        		Resources resources = getResources();
        		if (resources == null)
        			playlist = null;
        		else
        		{
        			// The expander is seeded with the current id and title and copies description,
        			// image, author and category. It adds tracks from the four parallel arrays,
        			// and build() yields the expanded playlist that replaces the local one.
        			expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
        			if (expander == null)
        				playlist = null;
        			else
        			{
        				String[] files = resources.getStringArray(filesResId);
        				String[] titles = resources.getStringArray(titlesResId);
        				String[] descriptions = resources.getStringArray(descriptionsResId);
        				String[] trackTypeValues = resources.getStringArray(typesResId);
        				
        				playlist = expander
        					.setDescription(playlist.getDescription())
        					.setImageUrl(playlist.getImageUrl())
        					.setAuthor(playlist.getAuthor())
        					.setCategory(playlist.getCategory())
        					.addTracks(files, titles, descriptions, trackTypeValues)
        					.build();
        			}
        		}
        	}
        	if (status == PlaylistStatus.CANCELLED_EXPANDING)
        	{
        		// Already reported when the cancel was seen before building.
        	}
        	else if (expander != null && expander.isCancelled())      // cancelled while expanding?
        	{
        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        		broadcastError(null, playlistId);
        	} 
        	else if(playlist != null)
        	{
        		// currentPlaylist is swapped for the expanded playlist before broadcasting, so
        		// receivers read the new version.
        		setStatus(PlaylistStatus.EXPANDED);
        		if (playlist != null)
        		{
        			Intent expandedIntent = new Intent();
        			expandedIntent.setAction("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        			expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                	
        			// receivers read the playlist through getCurrentPlaylist()
        			currentPlaylist = playlist;
        			expandedIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                			
        			sendBroadcast(expandedIntent);
        		}
                		
        		// The save runs after the EXPANDED broadcast, moving status on to SAVING and then
        		// SAVED or ERROR_SAVING.
        		if (autoSave)                      
        			savePlaylist(playlist, filename);
        	}
        	else 
        	{
        		// Reached when resources or the expander were unavailable, or when build returned
        		// null.
        		setStatus(PlaylistStatus.ERROR_EXPANDING);
        		broadcastError(null, playlistId);
        	}
        }
        else if ("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.action.SAVE".equals(action))
        {
        	// SAVE stores whatever currentPlaylist holds; when it is null, savePlaylist reports
        	// ERROR_SAVING.
        	setStatus(PlaylistStatus.SAVING);
        	
        	savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME"));
            
        	return;
        }
        else if ("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.action.CANCEL".equals(action))
        {
        	// handled in onStartCommand
        }

        return;
    }
    
    /**
     * Executes on the main thread before the intent joins the queue, so CANCEL acts while the
     * worker is still on an earlier request. It sets the flag, marks the file task cancelled,
     * cancels the expander and requests a stop. The intent is then handed to super, and
     * onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	if (intent != null)
    	{
    		String action = intent.getAction();
    		if ("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.action.CANCEL".equals(action))
    	        {
    	    		cancelled = true;
    	    		
    	    		if (storage != null)
    	    			storage.state = TaskState.CANCELLED;
    	    		if (expander != null)
    	    			expander.cancel();
    	    		
    	    		stopSelf();
    	    	}
    	}
    	
    	return super.onStartCommand(intent, flags, startId);
    }


}
