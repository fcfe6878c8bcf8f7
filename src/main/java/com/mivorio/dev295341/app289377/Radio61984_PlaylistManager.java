/*
 * Queues playlist load, expand and save requests on the single worker thread of an IntentService,
 * while onStartCommand handles cancel intents as soon as they are delivered. Loading reads a
 * PlaylistFile, rejects it if too old, and makes it the static current playlist. Expanding builds
 * a new playlist from that one plus four string-array resources, optionally saving it, and saving
 * writes the current playlist to a named file. Results are announced by broadcasts, and every
 * status change is mirrored into private shared preferences so that static helpers can report
 * progress. Expand and save both depend on a prior successful load.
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

/**
 * Only one queued intent is handled at a time, so requests run strictly in order. A cancel is
 * acted on in onStartCommand because that runs on the main thread while the worker may be busy.
 */
public class Radio61984_PlaylistManager extends IntentService {
    private static final String ACTION_LOAD = "com.mivorio.dev295341.app289377.Radio61984.PlaylistManager.action.LOAD";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev295341.app289377.Radio61984.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev295341.app289377.Radio61984.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_SAVE = "com.mivorio.dev295341.app289377.Radio61984.PlaylistManager.action.SAVE";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev295341.app289377.Radio61984.PlaylistManager.broadcast.PLAYLIST_SAVED";
    // Parameters
    private static final String EXTRA_FILENAME = "com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME";
    /**
     * Age limit in milliseconds. When absent, the 24-hour default (86,400,000 ms) is used, and
     * zero or a negative value disables the age check.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String ACTION_EXPAND = "com.mivorio.dev295341.app289377.Radio61984.PlaylistManager.action.EXPAND";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Only consulted when the FILENAME extra is not the empty string, and it reuses that filename
     * as the save destination.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev295341.app289377.Radio61984.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_CANCEL = "com.mivorio.dev295341.app289377.Radio61984.PlaylistManager.action.CANCEL";
    // Parameters
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.PLAYLIST_ID";
    // Broadcasts
    private static final String BROADCAST_ERROR = "com.mivorio.dev295341.app289377.Radio61984.PlaylistManager.broadcast.ERROR";
    // Parameters
    private static final String EXTRA_STATUS = "com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS";
    // Defaults
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24L * 60L * 60L * 1000L;
    // Shared preferences
    private static final String PREFERENCES_FILENAME = "com.mivorio.dev295341.app289377.Radio61984.PlaylistManager";
    /**
     * Preference key; setStatus writes the enum name() here and getStatus parses it back.
     */
    private static final String PREFERENCE_STATUS = "STATUS";
    
    /**
     * Volatile because onStartCommand sets it on the main thread while onHandleIntent reads it on
     * the worker. It is never reset here, so it lasts for the life of this instance.
     */
    private volatile boolean            cancelled;
    /**
     * Holds whichever load or save task ran last; cancel handling and onDestroy set its state to
     * CANCELLED from outside the worker thread.
     */
    private volatile PlaylistFile       playlistFile;
    private volatile PlaylistExpander   playlistExpander;
    /**
     * In-memory copy of the last status. Broadcasts read it, so every path calls setStatus before
     * broadcasting.
     */
    private volatile PlaylistStatus     status = PlaylistStatus.UNKNOWN;

    /**
     * Static and package-visible, so it survives across service instances and other classes can
     * read it. It is set only after a successful load or expand, and read by expand and save.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    
    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
    
    public Radio61984_PlaylistManager() {
        // This string names the worker thread that IntentService creates.
        super("Radio61984_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancel any object that may still be running, except a playlist save
        if (status != PlaylistStatus.SAVING && playlistFile != null) {
            if (playlistFile.isPending() || playlistFile.isRunning()) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // Status moves from LOADING to the result chosen in loadPlaylist, or to
            // CANCELLED_LOADING if a cancel was seen.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // An empty or missing filename never reaches loadPlaylist; it becomes
                // ERROR_LOADING plus an error broadcast.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // A cancel wins over a result, so even a fully loaded playlist is dropped once
                    // cancellation is noticed.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is set before broadcasting so any receiver
                            // reading it gets the freshly loaded one.
                            setCurrentPlaylist(playlist);
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
	                    Intent broadcast = new Intent();
	                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	                    // Receivers get the reason, which is NOT_FOUND, STALE or ERROR_LOADING as
	                    // set by loadPlaylist.
	                    broadcast.putExtra(EXTRA_STATUS, status.name());
	                    broadcast.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Without a current playlist there is nothing to expand, so this path reports
                // ERROR_EXPANDING with no playlist id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    String playlistId = playlist==null ? null : playlist.getId();
                    int defInt = 0;
                    // Each missing extra yields 0, which is never a valid resource id, so all four
                    // array ids are required.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, defInt);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, defInt);
                    int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, defInt);
                    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, defInt);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    String savePlaylistFilename = "";
                    boolean saveAfterExpand = false;
                    // A null filename also satisfies this test; a requested save is then refused
                    // by savePlaylist with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpand = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false); 
                        if (saveAfterExpand) savePlaylistFilename = filename;
                    }
                    // Perform the expansion
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist==null ? null : playlist.getId());
                        playlist = null;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The field is set before the build so that onStartCommand can call
                            // cancel on this expander while it works.
                            playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if (playlistExpander != null) {
                                String[] files  = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descs  = res.getStringArray(descsResId);
                                String[] types  = res.getStringArray(typesResId);
                                // Copies tracks, current index, playback order and repeat mode
                                // from the current playlist, passes the four arrays to addTracks,
                                // and replaces the local playlist with the built result.
                                playlist = playlistExpander.setTracks(playlist.getTracks()).setCurrentIndex(playlist.getCurrentIndex()).setPlaybackOrder(playlist.getPlaybackOrder())
                                        .setRepeatMode(playlist.getRepeatMode()).addTracks(files, titles, descs, types).build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }
                    // Check for cancellation
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported when the cancel was seen before building.
                    } else if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // Covers a cancel delivered while the build was running. It uses the id
                        // saved before the local playlist could be set to null.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // The new playlist becomes current before the expanded broadcast. If
                        // requested, the save follows, so the final status is SAVED or
                        // ERROR_SAVING rather than EXPANDED.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcast);
                        }
                        if (saveAfterExpand) {
                            savePlaylist(playlist, savePlaylistFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Setting SAVING first keeps onDestroy from cancelling the write; a missing
                // playlist or filename still ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// A no-op here - this is sorted out by onStartCommand()
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startCommandId) {
    	// Called on the main thread for each start request before the intent is queued, so
    	// cancellation can interrupt the request the worker is on.
    	if (intent != null) {
    		String action = intent.getAction();
    		if (ACTION_CANCEL.equals(action)) {
    			// Flags cancellation, cancels running tasks and requests a stop. super still
    			// queues the intent, which onHandleIntent then ignores.
    			cancelled = true;
    			// Cancel any object that may still be running
    			if (playlistFile != null) {
    				playlistFile.state = TaskState.CANCELLED;
    			}
    			if (playlistExpander != null) {
    				playlistExpander.cancel();
    			}
    			stopSelf();
    		}
    	}
    	return super.onStartCommand(intent, flags, startCommandId); 
    }
    
    /**
     * Gives back a playlist only for a successful, fresh load; any other outcome returns null with
     * the reason in status. On a cancelled load the status stays LOADING until the caller
     * overwrites it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        this.playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Captured before loading, so the age is relative to the moment the request began.
                long nowMillisecs = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
                    if (!playlistFile.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
	                long ageMillisecs = nowMillisecs - playlistFile.timestamp;
	                // Accepts the file when the check is disabled or 0 <= age <= max. With the
	                // default: 30 minutes old gives 1,800,000 ms, which is FRESH; 2 days old gives
	                // 172,800,000 ms, which is STALE; a future timestamp gives a negative age,
	                // which is STALE.
	                if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
	                    playlist = playlistFile.toPlaylist(this);
	                    setStatus(PlaylistStatus.FRESH);
	                } else {
	                    setStatus(PlaylistStatus.STALE);
	                }
                }
            } catch (FileNotFoundException ex) {
                // This handler must sit above the IOException one, since Java does not allow a
                // subclass catch after its superclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * On success it saves, broadcasts PLAYLIST_SAVED and returns early. Invalid input or an
     * IOException falls through to the shared ERROR_SAVING report with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The new task goes into the shared field so onDestroy can see it and leave it alone
            // while status is SAVING.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcast);
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        // The field serves broadcasts from this instance, and the preference lets isLoading and
        // similar helpers read status from other components.
        this.status = status;
        // Save status in shared preferences
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PREFERENCE_STATUS, status.name());
                // commit blocks until written, so a status read right after this returns already
                // reflects the change.
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status; the filename and playlist id extras appear only when non-null, so
     * receivers cannot rely on either.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcast);
    }

    // getStatus() retrieves the status from a shared preference, so that it
    // can be read outside the service.

    static boolean isExpanding(ContextWrapper context) {
        // Goes through shared preferences, so any Activity or Service context can ask while the
        // service runs elsewhere.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // NB. Expanding is counted as loading too
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // NB. Expanding is counted as saving too
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Defaults to UNKNOWN when no status has been written. Only setStatus writes this key, always
     * with an enum name(), so valueOf recovers the matching constant.
     */
    private static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREFERENCE_STATUS)) {
            String statusStr = preferences.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusStr);
        }
        return status;
    }
}
