/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. A load reads a stored file through PlaylistFile,
 * rejects it when it is older than a maximum age, and on success keeps it in the static
 * currentPlaylist. Expand and save both start from that shared playlist, so a load or
 * setCurrentPlaylist must come first. Expanding rebuilds the playlist from four string-array
 * resources through PlaylistExpander and can save the result straight away. Each status change
 * goes through setStatus, which also writes it to SharedPreferences so the static isLoading,
 * isSaving and isExpanding queries can read it from any context. A cancel request is handled on
 * the main thread in onStartCommand, which flags the running tasks and stops the service.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio61991_PlaylistManager extends IntentService {

    // Actions
    private static final String ACTION_LOAD = "com.mivorio.dev295341.app289377.Radio61991.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev295341.app289377.Radio61991.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.mivorio.dev295341.app289377.Radio61991.PlaylistManager.action.EXPAND";
    /**
     * Handled only in onStartCommand on the main thread, so it can reach a task already running on
     * the worker thread; the other three actions are dispatched in onHandleIntent.
     */
    private static final String ACTION_CANCEL = "com.mivorio.dev295341.app289377.Radio61991.PlaylistManager.action.CANCEL";

    // Broadcasts
    private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev295341.app289377.Radio61991.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent when a load ends without a playlist; its EXTRA_STATUS tells why, such as STALE,
     * NOT_FOUND or ERROR_LOADING.
     */
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev295341.app289377.Radio61991.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev295341.app289377.Radio61991.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev295341.app289377.Radio61991.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Shared by every failure and cancellation; receivers tell them apart by EXTRA_STATUS and by
     * which of EXTRA_FILENAME or EXTRA_PLAYLIST_ID is present.
     */
    private static final String ACTION_PLAYLIST_ERROR = "com.mivorio.dev295341.app289377.Radio61991.PlaylistManager.broadcast.ERROR";

    // Parameters
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILENAME = "com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev295341.app289377.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Honoured only when EXTRA_FILENAME is not the empty string; the expanded playlist is then
     * written to that file.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Preferences
    private static final String PREFERENCE_KEY = "com.mivorio.dev295341.app289377.Radio61991.PlaylistManager";
    /**
     * Key of the single entry in the PREFERENCE_KEY preferences file that holds the last status
     * name.
     */
    private static final String PREFERENCE_STATUS = "STATUS";

    /**
     * 24 × 60 × 60 × 1000 = 86400000, the maximum file age a load uses when the intent gives none.
     */
    private static final long MILLISECS_PER_DAY = 86400000L;

    /**
     * Static, so it outlives each service instance and is shared by every request in the process;
     * load and expand replace it, while expand and save read it.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the last status; volatile because onDestroy and onStartCommand read it on
     * the main thread while the worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The file task of the current load or save, kept in a field so a cancel request or onDestroy
     * on the main thread can mark it CANCELLED.
     */
    private volatile PlaylistFile storage;
    /**
     * The task of the current expand request, kept for the same cancellation path.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set by a cancel request; the load branch checks it after loading and the expand branch
     * before building.
     */
    private volatile boolean cancelled;

    public Radio61991_PlaylistManager() {
        super("Radio61991_PlaylistManager");
    }

    /**
     * Null until a load, an expand or setCurrentPlaylist has stored a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist through PlaylistFile and reports SAVED or ERROR_SAVING by broadcast,
     * setting the matching status first so the broadcast and preferences agree.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, as when nothing was loaded, or a null or empty filename fails before
        // any file work; the error broadcast carries the filename only when it is non-null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Kept in the field so a cancel request can reach it; onDestroy leaves it alone while the
        // status is SAVING.
        storage = new PlaylistFile(playlist);
        if (storage == null) {
            return;
        }
        try {
            // Save the playlist to the file.
            storage.save(this, filename);
            // Reached only when save returned without throwing; an IOException skips the SAVED
            // broadcast.
            setStatus(PlaylistStatus.SAVED);
            // Send message via broadcast
            Intent result = new Intent();
            result.setAction(ACTION_PLAYLIST_SAVED);
            result.addCategory(Intent.CATEGORY_DEFAULT);
            result.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(result);
        }
        catch(IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Returns null for a stale, missing, unreadable, cancelled or failed file. The cancelled case
     * leaves the status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxStaleMillis) {
        // Replaces any earlier task in the field so a cancel targets this load.
        storage = new PlaylistFile();
        if (storage == null) {
            return null;
        }
        Playlist playlist = null;
        try {
            // Taken before the read, so time spent loading does not count toward the file's age.
            long now = System.currentTimeMillis();
            // Load the stored playlist.
            storage.load(this, filename);
            // A cancelled task returns null with the status untouched so the caller can set
            // CANCELLED_LOADING; a failed one becomes ERROR_LOADING.
            if (storage.isCancelled() || storage.hasFailed()) {
                if (!storage.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }
            // Check the age of the file.
            long age = now - storage.timestamp;
            // A maximum of zero or less turns the check off. With the one-day default, a file
            // stamped 36 hours ago gives age 129600000 > 86400000 and is STALE; a timestamp in the
            // future gives a negative age and is STALE too.
            if (maxStaleMillis > 0 && (age < 0 || age > maxStaleMillis)) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            else {
                // Converted only after the age check passes, so a stale file never becomes a
                // Playlist.
                playlist = storage.toPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            }
        }
        catch(FileNotFoundException e) {
            // Caught before IOException, its superclass, so a missing file is NOT_FOUND rather
            // than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
            return null;
        }
        return playlist;
    }

    private void setStatus(final PlaylistStatus status) {
        // The field is set before the preferences are touched, so broadcastError and the
        // NOT_LOADED broadcast see the new value even if the preferences cannot be opened.
        this.status = status;
        SharedPreferences settings = getSharedPreferences(PREFERENCE_KEY, MODE_PRIVATE);
        if (settings == null) {
            return;
        }
        SharedPreferences.Editor prefEditor = settings.edit();
        if (prefEditor == null) {
            return;
        }
        prefEditor.putString(PREFERENCE_STATUS, status.name());
        // commit writes synchronously on the calling thread, which for every caller here is the
        // worker thread, so a static query made after a broadcast reads the new name.
        prefEditor.commit();
    }

    /**
     * Sends the current status, so callers must call setStatus first; a null filename or
     * playlistId leaves that extra out.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent result = new Intent();
        result.setAction(ACTION_PLAYLIST_ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            result.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            result.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(result);
    }

    /**
     * Reads the persisted status, so it reflects the last request even after the service has
     * stopped.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts here, and also in isSaving, as an expand can end by saving.
     */
    static boolean isLoading(final ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(final ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when the preferences are unavailable or no status has been written yet.
     */
    private static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_KEY, MODE_PRIVATE);
        if (prefs == null || !prefs.contains(PREFERENCE_STATUS)) {
            return status;
        }
        String statusName = prefs.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name());
        // The stored name came from status.name() in setStatus, so it maps back to the same
        // constant.
        status = PlaylistStatus.valueOf(statusName);
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels a pending or running load but leaves a save in progress alone; a pending or running
     * expansion is cancelled either way.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && storage != null) {
            if (storage.isPending() || storage.isRunning()) {
                storage.state = TaskState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                // Attempt to cancel the running expansion.
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Each request runs to completion here before the next queued intent is handled; a null
        // intent or an unrecognised action does nothing.
        Playlist playlist = null;
        if (intent != null) {
            final String action = intent.getAction();
            // LOAD reads the file named in EXTRA_FILENAME, keeps the result as currentPlaylist,
            // then sends LOADED, NOT_LOADED or ERROR.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, files older than one day are rejected; passing 0 or less
                // accepts any age.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        MILLISECS_PER_DAY);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                playlist = loadPlaylist(filename, maxAgeMillis);
                // If the task was cancelled, quit now.
                if (cancelled || (storage != null && storage.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    // Cancellation wins over any result: even a playlist that loaded is dropped
                    // and currentPlaylist is left unchanged.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    // Send message via broadcast
                    if (playlist != null) {
                        Intent result = new Intent();
                        result.setAction(ACTION_PLAYLIST_LOADED);
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist is replaced before the broadcast so a receiver
                        // calling getCurrentPlaylist gets the new one.
                        currentPlaylist = playlist;
                        result.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(result);
                    }
                }
                else {
                    // The status sent here is the one loadPlaylist set, such as STALE or
                    // NOT_FOUND.
                    Intent result = new Intent();
                    result.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    result.addCategory(Intent.CATEGORY_DEFAULT);
                    result.putExtra(EXTRA_STATUS, status.name());
                    result.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(result);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // Set status to expanding.
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND takes a snapshot of the shared playlist; its id, title, description,
                // image URL, author and link seed the new playlist.
                final Playlist loadedPlaylist = currentPlaylist;
                // A playlist must have been previously loaded to be expanded.
                if (loadedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Retrieve expansion parameters.
                final String playlistId = loadedPlaylist.getId();
                // Each id must name a string-array resource; the default 0 names none.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing filename is null, which passes the empty-string test; with the flag
                // true, saveFile is true and savePlaylist then reports ERROR_SAVING.
                final boolean saveFile = !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                playlist = null;
                // A cancel seen before building is reported here, and the status check below keeps
                // it from being reported twice.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, loadedPlaylist.getId());
                }
                // Expand the playlist.
                else if (loadedPlaylist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // Stored in the field before building so a cancel or onDestroy during
                        // addTracks or build can reach it.
                        expander = new PlaylistExpander(loadedPlaylist.getId(),
                                loadedPlaylist.getTitle());
                        // Build the new track list.
                        if (expander != null) {
                            String[] filenames = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(
                                    trackTypesResId);
                            // Copies the loaded playlist's details into the expander, adds tracks
                            // from the four arrays and builds; a null result falls through to
                            // ERROR_EXPANDING below.
                            playlist = expander.setDescription(loadedPlaylist.getDescription())
                                    .setImageUrl(loadedPlaylist.getImageUrl())
                                    .setAuthor(loadedPlaylist.getAuthor())
                                    .setLink(loadedPlaylist.getLink())
                                    .addTracks(filenames, titles, descriptions,
                                            trackTypes)
                                    .build();
                        }
                    }
                }
                // The status can be CANCELLED_EXPANDING here only when the pre-build check fired,
                // since this request set it to EXPANDING at the start.
                if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                    // Already reported when the cancel was seen before building.
                }
                else if (expander != null && expander.isCancelled()) {
                    // A cancel that arrived during building drops any built playlist, and
                    // currentPlaylist stays as it was.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                else if (playlist != null) {
                    // On success the status goes to EXPANDED and then, when saving, to SAVING and
                    // SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    // Send message via broadcast
                    if (playlist != null) {
                        Intent result = new Intent();
                        result.setAction(ACTION_PLAYLIST_EXPANDED);
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaces the shared playlist before broadcasting, as the load branch
                        // does.
                        currentPlaylist = playlist;
                        result.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                        sendBroadcast(result);
                    }
                    // Runs after the EXPANDED broadcast, so receivers get two broadcasts:
                    // EXPANDED, then SAVED or ERROR.
                    if (saveFile) {
                        savePlaylist(playlist, filename);
                    }
                }
                else {
                    // Reached when resources were unavailable or no playlist was built.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // SAVE writes whatever currentPlaylist holds; a null playlist ends in ERROR_SAVING
                // inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                // A playlist must have been previously loaded to be saved.
                playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a cancel takes
     * effect while an earlier request is still inside onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // Set a flag that all tasks must check, and stop additional work.
                cancelled = true;
                // The load branch checks storage.isCancelled() after loadPlaylist returns, so
                // marking the task here is seen there.
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stop the service immediately.
                stopSelf();
            }
        }
        // The cancel intent is also passed to the base class and queued; onHandleIntent matches no
        // branch for it.
        return super.onStartCommand(intent, flags, startId);
    }
}
