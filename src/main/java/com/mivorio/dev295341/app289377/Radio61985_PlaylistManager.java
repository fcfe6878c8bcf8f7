/*
 * Runs playlist requests one at a time on a background worker. LOAD reads a playlist file and
 * checks its age. EXPAND rebuilds the current playlist with tracks taken from string-array
 * resources. SAVE writes the current playlist to a file. Each step records a PlaylistStatus both
 * in a field and in private SharedPreferences, so the static query methods work from any component
 * holding a context. Results go out as broadcasts, and a loaded or expanded playlist is published
 * through the static currentPlaylist, which EXPAND and SAVE read. A CANCEL intent is acted on in
 * onStartCommand on the main thread, flagging the running file or expander task before the worker
 * sees it.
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
public class Radio61985_PlaylistManager extends IntentService 
{
	/**
	 * Latest status of this instance. broadcastError and the NOT_LOADED broadcast send its name,
	 * and onDestroy checks it, so it must be set before those run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL in onStartCommand and not cleared anywhere in this class, so it affects
	 * every later LOAD or EXPAND handled by this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Static so callers can read the playlist after a LOADED or EXPANDED broadcast without binding
	 * to the service; it outlives service instances.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * File task of the most recent load or save. It is volatile because onStartCommand and
	 * onDestroy mark it cancelled from the main thread while the worker thread uses it.
	 */
	private volatile PlaylistFile storage;
	/**
	 * Builder of the most recent expand, kept so a CANCEL or onDestroy can call cancel() on it
	 * while build() runs.
	 */
	private volatile PlaylistExpander expander;
	
	/**
	 * Reads the persisted status rather than the field, so it answers from any context even when
	 * no service instance is running.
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
	 * Looks the status up in this class's private preferences file, giving UNKNOWN when nothing is
	 * stored. The stored string is the enum name written by setStatus, turned back into the
	 * constant with valueOf.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null)
			if (settings.contains("STATUS"))
			{
				String strStatus = settings.getString("STATUS", "UNKNOWN");
				status = PlaylistStatus.valueOf(strStatus);
			}
		
		return status;
	}
	
	/**
	 * Returns the stored playlist only when it loaded and is young enough, else null with status
	 * STALE, NOT_FOUND or ERROR_LOADING. If the file task ends cancelled, the status is left as
	 * it was; if it fails, the status is ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long checkIfNewerMilliSecs)
	{
		// The result stays null on every path except the one that sets FRESH.
		Playlist playlist = null;
		long milliSecs;
		long sinceMilliSecs;
		
		storage = new PlaylistFile(); 
		if (storage != null)
			try 
			{
				// The clock is read before load, so age is measured from when the request began,
				// not from when reading finished.
				milliSecs = System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.hasFailed())
				{
					sinceMilliSecs = milliSecs - storage.timestamp;
					// A limit of zero or less turns the age check off. Otherwise the age must lie
					// between 0 and the limit. With the one-day default of 86400000 and a file
					// stamped two hours earlier, sinceMilliSecs is 7200000 and the playlist is
					// built as FRESH. A stamp 25 hours old (90000000), or one in the future
					// (negative age), gives STALE.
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
	 * Writes the playlist under filename and broadcasts PLAYLIST_SAVED with the filename. A null
	 * playlist, or a null or empty filename, ends as ERROR_SAVING with an error broadcast and no
	 * file access.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		// SAVING is stored before writing starts, because onDestroy leaves the storage task alone
		// while this status is set.
		setStatus(PlaylistStatus.SAVING);
		
		storage = new PlaylistFile(playlist); 
		if (storage == null)
			return;
		
		try 
		{
			storage.save(this, filename);
			// Status becomes SAVED before the broadcast so receivers that query it see the final
			// state.
			setStatus(PlaylistStatus.SAVED);
					
			Intent savedIntent = new Intent();
			savedIntent.setAction("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * Updates the field and the preferences entry together. commit writes synchronously on the
	 * calling thread, so a status read by another component after this returns is already current.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager", Context.MODE_PRIVATE);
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
	 * Sends the ERROR broadcast carrying the current status name, so callers set the failing
	 * status first. Filename and playlist id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.broadcast.ERROR");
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
	 * Lets other code replace or clear the shared playlist that EXPAND and SAVE read.
	 */
	static void setCurrentPlaylist(Playlist currentPlaylist) 
	{
		Radio61985_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	/**
     * Creates the service; the name is used for its worker thread.
     */
    public Radio61985_PlaylistManager() 
    {
        super("Radio61985_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
    	super.onCreate();
    }
    
    /**
     * If the file task is still running or pending it is marked cancelled, except during SAVING so
     * a write in progress is not cut off. A running or pending expander is cancelled regardless of
     * status.
     */
    @Override
    public void onDestroy()
    {
    	if (status != PlaylistStatus.SAVING && storage != null && (storage.isRunning() || storage.isPending()))
			storage.state = TaskState.CANCELLED;
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
    	super.onDestroy();
    }
    
    /**
     * Runs on the worker thread, one queued intent at a time in arrival order. The action string
     * selects LOAD, EXPAND, SAVE or CANCEL, and any other action is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) 
    {
        if (intent == null)
            return;
        
        String action = intent.getAction();

        if ("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.action.LOAD".equals(action))
        {
        	setStatus(PlaylistStatus.LOADING);
        	
        	String filename = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME");
        	// defaults to one day
        	long checkIfNewerMilliSecs = intent.getLongExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", 
        			86400000L);
        	// A missing or empty filename is rejected before any file access and reported as
        	// ERROR_LOADING through the error broadcast.
        	if (filename == null || "".equals(filename))
        	{
        		setStatus(PlaylistStatus.ERROR_LOADING);
        		broadcastError(filename, null);
        		return;
        	}
        	
        	Playlist playlist = loadPlaylist(filename, checkIfNewerMilliSecs);
            // The result is treated as cancelled if a CANCEL set the flag, marked the file task,
            // or cancelled an expander left from an earlier EXPAND on this instance.
            if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled()))
            	if (playlist != null)
            	{
            		if (playlist != null)
            		{
            			Intent loadedIntent = new Intent();
            			loadedIntent.setAction("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.broadcast.PLAYLIST_LOADED");
            			loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            			
            			// receivers read the playlist through getCurrentPlaylist()
            			currentPlaylist = playlist;
            			loadedIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", filename); 
            			
            			sendBroadcast(loadedIntent);
            		}
            	} 
            	else
            	{
            		// A null result that was not cancelled goes out as PLAYLIST_NOT_LOADED. Its
            		// STATUS extra carries what loadPlaylist set, such as STALE, NOT_FOUND or
            		// ERROR_LOADING.
            		Intent notLoadedIntent = new Intent();
        			notLoadedIntent.setAction("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        			notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        			
        			notLoadedIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS", status.name());
        			notLoadedIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", filename); 
        			
        			sendBroadcast(notLoadedIntent);
            	}
        	else
        	{
        		// Cancellation is reported as CANCELLED_LOADING through the error broadcast rather
        		// than as NOT_LOADED.
        		setStatus(PlaylistStatus.CANCELLED_LOADING);
        		broadcastError(filename, null);
        		return;
        	}
        }
        else if ("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.action.EXPAND".equals(action))
        {
        	setStatus(PlaylistStatus.EXPANDING);
        	
        	Playlist playlist = currentPlaylist;
        	// Without a current playlist there is nothing to expand, so the error broadcast
        	// carries neither filename nor id.
        	if (playlist == null)
        	{
        		setStatus(PlaylistStatus.ERROR_EXPANDING);
        		broadcastError(null, null);
        		return;
        	}
            // The id is kept up front so the error broadcasts below can name the playlist after
            // the local reference is set to null.
            String playlistId = playlist.getId();
        	// Each extra names a string-array resource; an absent extra yields id 0.
        	int filesResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", 0);
        	int titlesResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", 0);
        	int descriptionsResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        	int typesResId = intent.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        	String filename = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME"); // save expanded playlist?
        	// Autosave needs the SAVE_AFTER_EXPANDING flag and a filename other than "". A null
        	// filename still passes this test, and savePlaylist then reports ERROR_SAVING.
        	boolean autoSave = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            // A CANCEL already seen skips building and is reported at once; nulling the playlist
            // keeps the success branch from running.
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
        			// The expander starts from the current id and title and copies the other
        			// fields. It then adds tracks from the four arrays, which are passed side by
        			// side to addTracks, and build() returns the expanded playlist that replaces
        			// the local reference.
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
        		// The expanded playlist replaces currentPlaylist before the broadcast, so
        		// receivers read the new version.
        		setStatus(PlaylistStatus.EXPANDED);
        		if (playlist != null)
        		{
        			Intent expandedIntent = new Intent();
        			expandedIntent.setAction("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        			expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                	
        			// receivers read the playlist through getCurrentPlaylist()
        			currentPlaylist = playlist;
        			expandedIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                			
        			sendBroadcast(expandedIntent);
        		}
                		
        		// Saving happens after the EXPANDED broadcast. savePlaylist then moves status on
        		// through SAVING to SAVED or ERROR_SAVING.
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
        else if ("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.action.SAVE".equals(action))
        {
        	// SAVE writes whatever currentPlaylist holds; with none loaded, savePlaylist reports
        	// ERROR_SAVING.
        	setStatus(PlaylistStatus.SAVING);
        	
        	savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME"));
            
        	return;
        }
        else if ("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.action.CANCEL".equals(action))
        {
        	// handled in onStartCommand
        }

        return;
    }
    
    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while the
     * worker is still busy with an earlier request. It sets the flag, marks the file task
     * cancelled, cancels the expander and asks the service to stop. The intent is still passed to
     * super, and onHandleIntent does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	if (intent != null)
    	{
    		String action = intent.getAction();
    		if ("com.mivorio.dev295341.app289377.Radio61985.PlaylistManager.action.CANCEL".equals(action))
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
