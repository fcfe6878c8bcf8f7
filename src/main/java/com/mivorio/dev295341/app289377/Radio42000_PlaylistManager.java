/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * The loaded or expanded Playlist is held in a static field that other components read through
 * getPlaylist after a broadcast. Each step writes a PlaylistStatus both to a field and to a
 * private SharedPreferences file, so the static isLoading, isExpanding and isSaving checks work
 * from any component. CANCEL intents are acted on in onStartCommand on the main thread, and
 * onDestroy also cancels work, which is why the fields they share with onHandleIntent are
 * volatile.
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

// This IntentService encapsulates PlaylistFile, PlaylistExpander, and Playlist.  
// It performs loading, expanding, and saving of the playlist in background.
// Playlist broadcasts to other components indicate success or failure of a request.
// Error broadcasts and persisted status enable components to recover from OS
// interruption of the IntentService.
public class Radio42000_PlaylistManager extends IntentService {

    /**
     * Static, so one Playlist is shared by every instance and caller in the process, and it
     * outlives a single service instance; LOAD and EXPAND replace it only on success.
     */
    private static Playlist playlist = null;
    /**
     * Written by loadPlaylist and savePlaylist on the worker thread and read by onStartCommand and
     * onDestroy on the main thread, so volatile keeps the latest task visible to both.
     */
    private volatile PlaylistFile playlistFile = null;
    private volatile PlaylistExpander expander = null;

    /**
     * Set only by a CANCEL intent and never cleared, so every later LOAD or EXPAND handled by this
     * instance takes its cancelled path.
     */
    private volatile boolean cancelled = false;
    /**
     * In-memory copy of the last status passed to setStatus; broadcastError and the NOT_LOADED
     * broadcast report this value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    public Radio42000_PlaylistManager() {
        super("Radio42000_PlaylistManager");
    }
    
    // Components poll this to determine if the background thread is busy.
    // If busy, they will be notified of success or failure via broadcasts.
    /*package*/ static boolean isLoading(ContextWrapper ctx) {
        // EXPANDING also counts as loading, so a caller waiting for a playlist keeps waiting while
        // an expand runs.
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /*package*/ static boolean isExpanding(ContextWrapper ctx) {
        // Reads only the persisted value, so it works from any component without a reference to
        // the service.
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.EXPANDING);
    }

    /*package*/ static boolean isSaving(ContextWrapper ctx) {
        // EXPANDING counts as saving too, since an EXPAND request can end in savePlaylist when
        // SAVE_AFTER_EXPANDING is set.
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when STATUS has never been written in this class's preferences file;
     * otherwise the stored string is turned back into the constant, which matches because
     * setStatus stores name().
     */
    private static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus rval = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = ctx.getSharedPreferences("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager", 
                Context.MODE_PRIVATE);
        
        if (settings != null && settings.contains("STATUS")) {
            rval = PlaylistStatus.valueOf(settings.getString("STATUS", 
                    PlaylistStatus.UNKNOWN.name()));
        }

        return rval;
    }

    // Components call this to retrieve the Playlist after receiving a 
    // broadcast from PlaylstManager indicating that it is ready.
    /*package*/ static Playlist getPlaylist() {
        return playlist;
    }
    
    /*package*/ static void setPlaylist(Playlist play) {
        playlist = play;
    }
    
    /**
     * Every status change goes through here so the field and the persisted copy stay equal.
     */
    private void setStatus(PlaylistStatus stat) {
        status = stat;
        
        // Persist status so that components may recover after interruption
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager", 
		        Context.MODE_PRIVATE);
		
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
	
			if (editor != null) {
				editor.putString("STATUS", stat.name());
				// commit writes synchronously, so a readStatus call made right after sees the new
				// value.
				editor.commit();
			}
		}
    }

    /**
     * Sends an ERROR broadcast whose STATUS extra is the current field, so callers set the status
     * before calling this; FILENAME and PLAYLIST_ID are added only when non-null.
     */
    private void broadcastError(String pathname, String pid) {
		Intent bcast = new Intent();
		
		bcast.setAction("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.broadcast.ERROR");
		bcast.addCategory(Intent.CATEGORY_DEFAULT);
		bcast.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS", status.name());
		if (pathname != null)
		    bcast.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", pathname);
		if (pid != null)
		    bcast.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.PLAYLIST_ID", pid);
				
		sendBroadcast(bcast);
    }

    /**
     * Returns the Playlist only when the file loads and is fresh enough, and leaves the outcome in
     * status: FRESH, STALE, NOT_FOUND or ERROR_LOADING, or still LOADING after a cancel.
     */
    private Playlist loadPlaylist(String pathname, long maxAgeMillis) {
        Playlist play = null;
        
        playlistFile = new PlaylistFile();
        
        if (playlistFile != null) {
            try {
                // Captured before load, so time spent loading is not added to the age.
                long now = System.currentTimeMillis();
                
                playlistFile.load(this, pathname);

                // On a cancel the status is left unchanged, still LOADING, and null is returned.
                // On a load error it becomes ERROR_LOADING.
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    // Ignore stale saved playlists
                    long age = now - playlistFile.timestamp;
                    // With the default 86400000 and a file stamped two days earlier, age is
                    // 172800000, above the limit, so STALE; a timestamp ahead of now gives a
                    // negative age and is also STALE, and a maxAgeMillis of zero or less turns the
                    // check off.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        play = playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch(FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return play;
    }
    
    /**
     * Writes play to pathname; on success the status becomes SAVED and PLAYLIST_SAVED is sent,
     * otherwise ERROR_SAVING and an ERROR broadcast.
     */
    private void savePlaylist(Playlist play, String pathname) {

        // Save file to disk
        boolean saved = false;
        // A null playlist or a null or empty pathname skips the write and ends in the ERROR_SAVING
        // branch below.
        if (play != null && pathname != null && !"".equals(pathname)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistFile(play);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, pathname);
                    // SAVED is persisted before the broadcast, so a receiver that checks isSaving
                    // sees the save as finished.
                    setStatus(PlaylistStatus.SAVED);
    				Intent bcast = new Intent();
    				
    				bcast.setAction("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.broadcast.PLAYLIST_SAVED");
    				bcast.addCategory(Intent.CATEGORY_DEFAULT);
    				bcast.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", pathname);
    						
    				sendBroadcast(bcast);
                    saved = true;
                } catch(IOException ioe) {
                    ioe.printStackTrace();
                }
            } else {
                return;
            }
        }

        // Reached after an IOException or a failed precondition check; the ERROR broadcast carries
        // the pathname so the receiver can tell which save failed.
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(pathname, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    // Cancel background thread.  Status determines if saving thread should be cancelled.
    @Override
    public void onDestroy() {
        // While SAVING, the file task is not marked CANCELLED, so a write in progress is left to
        // finish.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null) {
                if (playlistFile.isPending() || playlistFile.isRunning()) {
                    playlistFile.state = TaskState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            // Only an expander that is still pending or running is told to cancel.
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    // Cancel requests are handled here so that they take effect while
    // onHandleIntent is still busy with an earlier request.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            
            // Runs on the main thread as soon as the intent arrives, before any queued requests
            // ahead of it have been handled.
            if ("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistFile != null) 
                    playlistFile.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
    
                // Asks the service to stop once started; onDestroy then repeats the cancel on any
                // task still pending or running.
                stopSelf();
            }
        }
        
        // The super call queues every intent, CANCEL included, for onHandleIntent, where CANCEL
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
		    final String action = intent.getAction();

		    // LOAD reads FILENAME and the optional MAX_AGE_MILLISECS and replies with
		    // PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR.
		    if ("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.action.LOAD".equals(action)) {
                // Load playlist
                setStatus(PlaylistStatus.LOADING);

		        String pathname = intent.getStringExtra(
		                "com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME");
		        
                // Default maximum age is one day
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", 
                        86400000L);
                
                // A missing or empty FILENAME skips loading and is reported as ERROR_LOADING.
                if (pathname != null && !"".equals(pathname)) {
                    Playlist play = loadPlaylist(pathname, maxAgeMillis);
                    // A cancel seen through the flag, the file task or the expander turns the
                    // result into CANCELLED_LOADING, even when a playlist was loaded.
                    if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && 
                            (expander == null || !expander.isCancelled())) {
                        if (play != null) {
            				Intent bcast = new Intent();
            				
            				bcast.setAction("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.broadcast.PLAYLIST_LOADED");
            				bcast.addCategory(Intent.CATEGORY_DEFAULT);
            				// The playlist is stored before the broadcast, so a receiver that
            				// calls getPlaylist right away finds it.
            				setPlaylist(play);
            				bcast.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", pathname);
            						
            				sendBroadcast(bcast);
                        } else {
            				Intent bcast = new Intent();
            				
            				bcast.setAction("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            				bcast.addCategory(Intent.CATEGORY_DEFAULT);
            				// STATUS here is STALE, NOT_FOUND or ERROR_LOADING.
            				bcast.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS", status.name());
            				bcast.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", pathname);
            						
            				sendBroadcast(bcast);
                        }
                    } else {
                        // Replaces the LOADING status that loadPlaylist leaves behind after a
                        // cancel.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(pathname, null);
                    }
                } else {
                    // The status is set first because broadcastError copies it into the STATUS
                    // extra.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(pathname, null);
                }

            } else if ("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND builds a new playlist from the current one plus tracks drawn from four
                // string-array resources, whose ids arrive as extras with a default of 0.
                setStatus(PlaylistStatus.EXPANDING);
                
                Playlist play = getPlaylist();
                String pid = null;
                if (play != null) {
                    pid = play.getId();
                    Playlist newPlaylist = null;
                    int fileResourceId = intent.getIntExtra(
                            "com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titleResourceId = intent.getIntExtra(
                            "com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionResourceId = intent.getIntExtra(
                            "com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypeResourceId = intent.getIntExtra(
                            "com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String pathname = intent.getStringExtra(
    		                "com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME");
                    // A null FILENAME passes the empty-string test, so with the flag set
                    // savePlaylist still runs and reports ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(pathname) && 
                            intent.getBooleanExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    // A CANCEL that arrived before this request skips the build and is reported
                    // here; the status test below keeps it from being reported twice.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, play.getId());
                        newPlaylist = null;
                    } else 
                    if (play != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(play.getId(), play.getTitle());
                            if (expander != null) {
                                String[] files = res.getStringArray(fileResourceId);
                                String[] titles = res.getStringArray(titleResourceId);
                                String[] descriptions = res.getStringArray(descriptionResourceId);
                                String[] trackTypes = res.getStringArray(trackTypeResourceId);
                                // The builder copies the id and title through the constructor, and
                                // category and image URL through setters, then appends the tracks
                                // taken from the four arrays.
                                newPlaylist = expander.setCategory(play.getCategory()).
                                    setCategory(play.getCategory()).
                                    setCategory(play.getCategory()).
                                    setImageUrl(play.getImageUrl()).
                                    addTracks(files, titles, descriptions, trackTypes).
                                    build();
                            }
                        }
                    }

                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported when the cancel was seen before building.
                    } else if (expander != null && expander.isCancelled()) {
                        // A cancel during the build is reported even when build returned a
                        // playlist, and that playlist is dropped.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pid);
                    } else if (newPlaylist != null) {
                        // When a save follows, savePlaylist replaces this status with SAVING and
                        // then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                    
                        if (newPlaylist != null) {
            				Intent bcast = new Intent();
            				
            				bcast.setAction("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            				bcast.addCategory(Intent.CATEGORY_DEFAULT);
            				// The new playlist replaces the shared one before the broadcast, as on
            				// LOAD, and the broadcast carries its id.
            				setPlaylist(newPlaylist);
            				bcast.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
            						
            				sendBroadcast(bcast);
                        }
            
                        // The save writes newPlaylist, which is now the shared playlist.
                        if (saveAfterExpanding) 
                            savePlaylist(newPlaylist, pathname);
                    } else {
                        // Reached when no playlist was built, for example when getResources
                        // returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, pid);
                    }
                } else {
                    // No current playlist exists to expand, so the ERROR broadcast has neither
                    // FILENAME nor PLAYLIST_ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                
            } else if ("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.action.SAVE".equals(action)) {
                // Sets SAVING before the checks, so even a request with no playlist or FILENAME
                // passes through SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                
                Playlist play = getPlaylist();
                
                String pathname = intent.getStringExtra(
                        "com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME");
                
                // Saves whatever playlist is currently shared; a null one becomes ERROR_SAVING
                // inside savePlaylist.
                savePlaylist(play, pathname);
                
            } else if ("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.action.CANCEL".equals(action)) {
                // handled in onStartCommand
            }
		}
	}

}
