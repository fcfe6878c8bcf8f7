/*
 * Handles playlist load, expand and save requests one at a time on an IntentService worker thread,
 * reporting each outcome as a broadcast. Load reads a PlaylistFile, rejects it when too old, and
 * on success stores it in the static currentPlaylist. Expand builds a new playlist from that one's
 * tracks and settings plus tracks from four string-array resources, and may then save it. Save
 * writes currentPlaylist to a file. Each status change goes through setStatus, which also persists
 * it so the static helpers can read it from any ContextWrapper. Cancel intents act in
 * onStartCommand, on the main thread, while the worker may still be busy.
 */
package com.mivorio.dev295341.app289377;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService hands queued intents to onHandleIntent one at a time on its worker thread;
 * onStartCommand and onDestroy run on the main thread.
 */
public class Radio156391_PlaylistManager extends IntentService {

    /**
     * PlaylistFile of the current load or save; volatile because onStartCommand and onDestroy mark
     * it cancelled from the main thread while the worker uses it.
     */
    private volatile PlaylistFile store;
    /**
     * Builder of the current expand, kept so that a cancel can reach it.
     */
    private volatile PlaylistExpander expander;

    private volatile boolean cancelled;

    // Playlist shared between the load, expand and save actions
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Last status passed to setStatus; broadcastError, the NOT_LOADED broadcast, the expand
     * outcome check and onDestroy read this field, not the preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    //***** Public Constants *****

    public final static String ACTION_LOAD = "com.mivorio.dev295341.app289377.Radio156391.PlaylistManager.action.LOAD";
    public final static String ACTION_SAVE = "com.mivorio.dev295341.app289377.Radio156391.PlaylistManager.action.SAVE";
    public final static String ACTION_EXPAND = "com.mivorio.dev295341.app289377.Radio156391.PlaylistManager.action.EXPAND";
    public final static String ACTION_CANCEL = "com.mivorio.dev295341.app289377.Radio156391.PlaylistManager.action.CANCEL";

    public final static String EXTRA_FILENAME = "com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME";
    public final static String EXTRA_PLAYLIST_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.PLAYLIST_ID";
    public final static String EXTRA_STATUS = "com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS";

    // Max age in millisecs for file to be loaded
    public final static String EXTRA_MAX_AGE = "com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS";     // Max age of file to be loaded in millisecs

    // int
    public final static String EXTRA_FILES_RES_ID =
        "com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID";
    /**
     * Like the files id, each of these must name a string-array resource when expanding; the
     * getIntExtra default of 0 names none.
     */
    public final static String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID";
    public final static String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public final static String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public final static String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Sent with CATEGORY_DEFAULT; LOADED carries the filename, and NOT_LOADED adds the status name
     * saying why nothing loaded.
     */
    public final static String BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev295341.app289377.Radio156391.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public final static String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev295341.app289377.Radio156391.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public final static String BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev295341.app289377.Radio156391.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public final static String BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev295341.app289377.Radio156391.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Error broadcasts always carry the status name and, when given, the filename or playlist id.
     */
    private final static String BROADCAST_ERROR =
            "com.mivorio.dev295341.app289377.Radio156391.PlaylistManager.broadcast.ERROR";

    private final static String PREFS_STORE_NAME = "com.mivorio.dev295341.app289377.Radio156391.PlaylistManager";
    private final static String PREFS_STATUS_KEY = "STATUS";

    public Radio156391_PlaylistManager() {
        super("Radio156391_PlaylistManager");
    }

    /**
     * Returns null unless the file loaded and is fresh. Status is then STALE, NOT_FOUND or
     * ERROR_LOADING. It stays LOADING when the store reports cancelled without throwing.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        store = new PlaylistFile();
        if (store != null) {
            try {
                // Taken before load runs, so time spent reading the file does not add to the age.
                long currentTime = System.currentTimeMillis();

                store.load(this, filename);
                if (!store.isCancelled() && !store.hasFailed()) {
                    long age = currentTime - store.timestamp;

                    // A maxAge of 0 or less skips the age check. Otherwise a negative age
                    // (timestamp ahead of the clock) or one above maxAge is stale: with the
                    // default of 86,400,000 ms (24 hours) and a file stamped 25 hours earlier, age
                    // is 90,000,000 ms, so the status becomes STALE and null is returned.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = store.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnfe) {
                // Caught ahead of IOException, its superclass, so an absent file is reported as
                // NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes only when the playlist and filename are non-null and filename is non-empty. Success
     * ends in SAVED plus a SAVED broadcast; every other path, including an IOException from save,
     * ends in ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Replacing store means a cancel arriving now targets this save, though onDestroy
            // leaves it alone while status is SAVING.
            store = new PlaylistFile(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    intent.putExtra(EXTRA_FILENAME, filename);

                    sendBroadcast(intent);
                    return;         // Success
                }
                catch (IOException e) {
                    e.printStackTrace();    // Fall through and return error.
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(PREFS_STORE_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_STATUS_KEY, status.name());
                // commit() writes synchronously, so a later getStatus call sees the new value.
                editor.commit();
                return;
            }
        }
    }

    /**
     * Reads the status field, so callers set the status first; a null filename or playlistId is
     * left off the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * These read the persisted status, so any component in the process can ask without a service
     * instance.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return getStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when nothing was stored; otherwise turns the name written by setStatus back
     * into the enum.
     */
    private static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_STORE_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS_KEY)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the store is not marked cancelled; otherwise a pending or running
        // store is, and a pending or running expander is cancelled either way.
        if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            long maxStoreAge;

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                maxStoreAge = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist loaded = loadPlaylist(filename, maxStoreAge);

                    // Any cancel outranks the load result: the cancel flag, a store reporting
                    // cancelled, or a cancelled expander all give CANCELLED_LOADING.
                    if (cancelled || (store != null && store.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        Intent broadcastIntent = new Intent();
                        if (loaded != null) {
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // currentPlaylist changes only on a fresh load; a stale or missing
                            // file leaves the previous playlist in place.
                            currentPlaylist = loaded;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                            sendBroadcast(broadcastIntent);
                        } else {
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            
                            sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expand works from whatever the last load or expand left; with none it reports
                // ERROR_EXPANDING with no id.
                Playlist original = currentPlaylist;
                if (original != null) {
                    String originalId = original.getId();

                    // The four ids default to 0, so callers must supply each; getStringArray
                    // throws Resources.NotFoundException for an id that names no array.
                    final int filesResId = intent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check, so with the flag set savePlaylist runs
                    // and reports ERROR_SAVING; an empty filename skips saving.
                    boolean saveAfterExpanded = !("".equals(filename)) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    final Playlist expanded;

                    // A cancel seen before building is reported here, and the status check after
                    // the branches then adds no second report.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.getId());
                        expanded = null;
                    } else if (original != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            expander = new PlaylistExpander(original.getId(), original.getTitle());
                            if (expander != null) {
                                String files[] = resources.getStringArray(filesResId);
                                String titles[] = resources.getStringArray(titlesResId);
                                String descriptions[] =
                                        resources.getStringArray(descriptionsResId);
                                String trackTypes[] =
                                        resources.getStringArray(trackTypesResId);

                                // Copies tracks, playback order, repeat mode and source from the
                                // original, adds the tracks read from the four arrays, then builds
                                // the result.
                                expanded =
                                        expander.setTracks(original.getTracks()).
                                                setPlaybackOrder(original.getPlaybackOrder()).
                                                setRepeatMode(original.getRepeatMode()).
                                                setSource(original.getSource()).
                                                addTracks(files, titles, descriptions, trackTypes).build();
                            } else {
                                expanded = null;
                            }
                        } else {
                            expanded = null;
                        }
                    } else {
                        expanded = null;
                    }

                    // Order matters: an early cancel was already broadcast, a cancel during
                    // building outranks a built result, and only then does a non-null result count
                    // as EXPANDED.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported when the cancel was seen before building.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expanded != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent
                                    .setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = expanded;

                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());

                            sendBroadcast(broadcastIntent);
                        }
                        // Saving follows the EXPANDED broadcast, so receivers get that first and
                        // then SAVED or an error.
                        if (saveAfterExpanded) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again when its arguments are valid; with no current
                // playlist or no filename it goes straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches the store or
        // expander of the request the worker is handling right now.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (store != null) {
                store.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // super still queues the cancel intent; it later reaches onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
