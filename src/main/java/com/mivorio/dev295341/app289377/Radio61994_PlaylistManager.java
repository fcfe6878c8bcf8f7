/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread: loading a playlist
 * from a file, expanding one from string array resources, and saving one to a file, each chosen by
 * the intent's action. Results travel two ways: the finished playlist goes into a static field
 * shared by every instance, and a broadcast reports either success or the failure status. Status
 * changes are also written to private SharedPreferences, so the static query methods can read them
 * from any Context without a service instance. CANCEL is caught in onStartCommand on the main
 * thread, where it sets a flag and cancels the current file or expander task.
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

public class Radio61994_PlaylistManager extends IntentService {

    // =====
    // NOTES
    // =====
    //
    //  This service takes care of loading, expanding and saving playlists.
    //
    //  It can work with other components listening for broadcasted messages,
    //  i.e. when a playlist is loaded or expanded. Alternatively, it can leave
    //  the playlist as a static member (see setPlaylist()) for later retrieval
    //

    // =======================================
    // PROPERTIES FOR IMMEDIATE USE BY CLIENTS
    // =======================================

    private static Playlist currentPlaylist = null;
    /**
     * Static, so the playlist outlives any one service instance; a successful LOAD or EXPAND
     * replaces it, and EXPAND and SAVE take their input from it.
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }
    /**
     * Lets a client set the input for a later EXPAND or SAVE; a LOAD or EXPAND that succeeds
     * afterwards replaces it.
     */
    static void setPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    // ==========================
    // PRIVATE LOW LEVEL FUNCTION
    // ==========================

    private Playlist loadPlaylist(String filename, long maxAge) {
        // Returns null when the file is missing, unreadable or stale, or the load was cancelled or
        // failed. The reason is left in status.
        Playlist ret = null;

        playlistFile = new PlaylistFile();
        if( playlistFile != null ) {
            // FileNotFoundException is a subclass of IOException and must be caught first, or the
            // second catch would not compile; it maps to NOT_FOUND rather than ERROR_LOADING.
            try {
                // The clock is read before the load, so time spent reading does not add to the
                // file's age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // A cancelled file that has not failed sets no status here, leaving LOADING for
                // onHandleIntent to turn into CANCELLED_LOADING.
                if( !playlistFile.isCancelled() && !playlistFile.hasFailed() ) {
                    long age = now - playlistFile.timestamp;
                    // A maxAge of zero or less turns the age check off. Example: maxAge 86400000
                    // and a timestamp 25 hours before now give age 90000000, which is larger, so
                    // STALE and null; a timestamp later than now gives a negative age and is STALE
                    // too.
                    if( maxAge > 0 && (age < 0 || age > maxAge ))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        ret = playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if( playlistFile.hasFailed() ) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch( FileNotFoundException e ) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch( IOException e ) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return ret;
    }
    
    private void savePlaylist(Playlist playlist, String filename) {
    	
        // A null playlist, a null filename or an empty one skips straight to ERROR_SAVING below.
        if( playlist != null &&
        	filename != null &&
        	!"".equals(filename) ) {
        	
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistFile(playlist);
            if( playlistFile != null ) {
                try {
                	
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    // Broadcast message about saved playlist
                    Intent saved = new Intent()
                        .setAction("com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.broadcast.PLAYLIST_SAVED")
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", filename);

                    sendBroadcast(saved);
                    
                    // Returning here keeps a successful save out of the error path below.
                    return;
                        
                } catch( IOException e ) {
                    e.printStackTrace();
                }
            }
        }
        
        // Reached on bad arguments or an IOException from save; a null filename is simply left out
        // of the error broadcast.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * Keeps the value in the field for this instance and writes the enum name under STATUS for
     * readStatus; commit writes synchronously, so a query made right after sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sp = getSharedPreferences("com.mivorio.dev295341.app289377.Radio61994.PlaylistManager",
        											Context.MODE_PRIVATE );
        if( sp != null ) {
            SharedPreferences.Editor ed = sp.edit();
            if( ed != null ) {
                ed.putString("STATUS", status.name() );
                ed.commit();
            }
        }
    }
    
    /**
     * Sends the current status field as the STATUS extra, so setStatus must be called first; null
     * filename or playlistId values are left out rather than sent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent error = new Intent()
            .setAction("com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.broadcast.ERROR")
            .addCategory(Intent.CATEGORY_DEFAULT)
            .putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS", status.name());
        
        if( filename != null )
        	error.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", filename);
        
        if( playlistId != null )
        	error.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        
        sendBroadcast(error);
    }

    // ========================================
    // STATIC STATUS QUERIES FOR CLIENT CLASSES
    // ========================================

    static boolean isExpanding(ContextWrapper client) {
        // These queries read only the persisted value, so they work from any Context and report
        // the last status written by whichever instance wrote it.
        boolean ret = false;
        PlaylistStatus s = readStatus(client);
        if( s == PlaylistStatus.EXPANDING )
        	ret = true;

        return ret;
    }

    static boolean isLoadingOrExpanding(ContextWrapper client) {
        boolean ret = false;
        PlaylistStatus s = readStatus(client);
        if( s == PlaylistStatus.LOADING ||
            s == PlaylistStatus.EXPANDING )
        	ret = true;

        return ret;
    }

    static boolean isSavingOrExpanding(ContextWrapper client) {
        boolean ret = false;
        PlaylistStatus s = readStatus(client);
        if( s == PlaylistStatus.SAVING ||
            s == PlaylistStatus.EXPANDING )
        	ret = true;

        return ret;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; otherwise maps the stored name back with
     * valueOf, which expects a name written by setStatus.
     */
    private static PlaylistStatus readStatus(ContextWrapper client) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        
        SharedPreferences sp = client.getSharedPreferences("com.mivorio.dev295341.app289377.Radio61994.PlaylistManager",
        												   Context.MODE_PRIVATE);
        
        if( sp != null ) {
            if( sp.contains("STATUS") ) {
                String s = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                ret = PlaylistStatus.valueOf(s);
            }
        }
        
        return ret;
    }

    // ========================================
    // DATA MEMBERS AND LIFE CYCLE CALLBACKS
    // ========================================

    public Radio61994_PlaylistManager() {
        // The name given to IntentService names its worker thread.
        super("Radio61994_PlaylistManager");
    }

    /**
     * Volatile because the worker thread writes these in onHandleIntent while onStartCommand and
     * onDestroy use them on the main thread.
     */
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by CANCEL and never cleared for the life of this instance.
     */
    private volatile boolean cancelled;

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    /**
     * Marks a pending or running file task as cancelled by setting its state directly, and a
     * pending or running expander through cancel.
     */
    @Override
    public void onDestroy() {
        // No file cancel if saving.
        if(  status != PlaylistStatus.SAVING ) {
	        if( playlistFile != null &&
	        	(playlistFile.isRunning() ||
	        	 playlistFile.isPending()) )
	        	playlistFile.state = TaskState.CANCELLED;
        }

        if( expander != null &&
        	(expander.isPending() || 
        	 expander.isRunning()) )
        	expander.cancel();
        
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent i) {
        // Runs on the worker thread, one intent at a time in arrival order; a null intent or an
        // unknown action does nothing.
        if( i != null ) {
            String action = i.getAction();

            if( "com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.action.LOAD".equals(action) ) {

                // LOADING is stored before any check, so a missing filename still passes through
                // it on the way to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                String filename = i.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME");
                // The default of 86400000 ms is 24 hours; zero or a negative value loads the file
                // whatever its age.
                long maxAge = i.getLongExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if( filename != null && !"".equals(filename) ) {

                    Playlist p;
                    p = loadPlaylist(filename, maxAge);

                    // A file cancelled during the load, or an expander already cancelled, is
                    // treated as a cancelled load. cancelled is never reset, so once CANCEL
                    // arrives every later load on this instance reports CANCELLED_LOADING.
                    if( cancelled ||
                        (playlistFile != null && playlistFile.isCancelled()) ||
                        (expander != null && expander.isCancelled()) ) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if( p == null ) {

                        // status tells listeners why: STALE, NOT_FOUND or ERROR_LOADING.
                        Intent ack = new Intent()
                        .setAction("com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED")
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS", status.name())
                        .putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", filename);

                        sendBroadcast(ack);

                    } else {
                    	
                        if( p != null ) {
                        	
                            Intent ack = new Intent()
                                .setAction("com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.broadcast.PLAYLIST_LOADED")
                                .addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // The loaded playlist becomes the shared one before the broadcast, so
                            // a receiver can call getPlaylist at once.
                            currentPlaylist = p;
                            ack.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", filename);

                            sendBroadcast(ack);
                        }
                    }
                } else {

                    // A null or empty filename ends here without touching any file.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if( "com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.action.EXPAND".equals(action) ) {

                Playlist p = null;
                // With no shared playlist set, EXPAND reports ERROR_EXPANDING with neither
                // filename nor id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if( playlist != null ) {

                    String playlistId = playlist.getId();

                    // Each of the four ids must name a string array resource; the default 0 names
                    // none, so callers send all four.
                    int filesResId = i.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = i.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descrResId = i.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesResId = i.getIntExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = i.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME");
                    // A missing filename is null and passes this test, so saveAfter can be true
                    // and savePlaylist then ends with ERROR_SAVING; an empty filename turns the
                    // save off.
                    boolean saveAfter = false;
                    if( !"".equals(filename) )
                    	saveAfter = i.getBooleanExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A CANCEL seen before building skips the expander entirely.
                    if( cancelled ) {
                    	
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());

                    } else if( playlist != null ) {

                        Resources res = getResources();
                        if( res != null ) {

                            // Kept in the field before building so a CANCEL on the main thread can
                            // call cancel on it while build runs.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());

                            if( expander != null ) {

                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descrResId);
                                final String[] types = res.getStringArray(typesResId);

                                p = expander
                                	.setTitle(playlist.getTitle())
                                	.setDescription(playlist.getDescription())
                                	.setImageUrl(playlist.getImageUrl())
                                	.setCategory(playlist.getCategory())
                                	.addTracks(files, titles, descriptions, types)
                                	.build();
                            }
                        }
                    }

                    if( status == PlaylistStatus.CANCELLED_EXPANDING ) {
                        // Already reported when the cancel was seen before building.
                    } else if( expander != null &&
                        expander.isCancelled() ) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if( p != null ) {

                        // On success the expanded playlist replaces the shared one before the
                        // broadcast, which carries its id.
                        setStatus(PlaylistStatus.EXPANDED);
                            if( p != null ) {
                            	
                                Intent ack = new Intent()
                                    .setAction("com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.broadcast.PLAYLIST_EXPANDED")
                                    .addCategory(Intent.CATEGORY_DEFAULT);
                                
                                currentPlaylist = p;
                                ack.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.PLAYLIST_ID", p.getId());

                                sendBroadcast(ack);
                            }

                            // Saving moves status on to SAVING and then SAVED or ERROR_SAVING, so
                            // EXPANDED is not the value left stored.
                            if( saveAfter )
                            	savePlaylist(p, filename);

                    } else {

                        // Reached when the build produced no playlist, for instance when
                        // getResources returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if( "com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.action.SAVE".equals(action) ) {

                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = currentPlaylist;
                String filename = i.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME");

                savePlaylist(playlist, filename);

            } else if( "com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.action.CANCEL".equals(action) ) {

                // See onStartCommand
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
    	
        if( i != null ) {
            String action = i.getAction();

            // CANCEL is handled here on the main thread because the worker queue is sequential: in
            // onHandleIntent it would wait behind the running job.
            if( "com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.action.CANCEL".equals(action) ) {

                cancelled = true;
                
                if( playlistFile != null )
                	playlistFile.state = TaskState.CANCELLED;
                
                if( expander != null )
                	expander.cancel();
                
                // Once the service stops, onDestroy repeats these cancellations for any task still
                // pending or running.
                stopSelf();
            }
        }

        // The CANCEL intent is still queued here; onHandleIntent does nothing with it.
        return super.onStartCommand(i, flags, startId);
    }
}
