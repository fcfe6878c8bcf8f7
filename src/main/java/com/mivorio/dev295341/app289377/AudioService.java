/*
 * Owns one MediaPlayerWrapper, created in onCreate with this service as its prepared, completion
 * and error listener, and one Playlist set by the screens. Every state change goes through
 * setState, which writes the state into the playlist and broadcasts it: startItem sets Preparing,
 * onPrepared turns that into Playing, pause and resume switch to and from Paused, and stop,
 * completion past the end, releasePlayer and errors return to Stopped. A Wi-Fi lock is held only
 * while a streaming source plays. Paths of downloaded copies, learned from cache broadcasts, are
 * used instead of remote URIs the next time an item starts.
 */
package com.mivorio.dev295341.app289377;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Bound and started service that plays the items of one Playlist through MediaPlayerWrapper.
 * Screens bind it with the START action, send the play, pause, stop, next and previous actions,
 * and follow it through the STATE_CHANGED, POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED,
 * TRACK_CHANGED and ERROR broadcasts. The playlist's order and repeat mode decide what plays
 * when a track ends.
 */
public class AudioService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Actions that onStartCommand dispatches on; the get...Action methods return these same
     * strings, so screens build matching intents.
     */
    static final String ACTION_PLAY = "com.mivorio.dev295341.app289377.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.mivorio.dev295341.app289377.audio.action.PAUSE";
    static final String ACTION_STOP = "com.mivorio.dev295341.app289377.audio.action.STOP";
    static final String ACTION_NEXT = "com.mivorio.dev295341.app289377.audio.action.NEXT";
    static final String ACTION_PREVIOUS = "com.mivorio.dev295341.app289377.audio.action.PREVIOUS";

    /**
     * Everything goes out through broadcast(), so each intent is limited to this package and
     * carries CATEGORY_DEFAULT; a receiver's filter must list that category to match.
     */
    static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = "com.mivorio.dev295341.app289377.broadcast.ERROR";

    static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev295341.app289377.extra.PLAYER_TYPE";
    /**
     * A PLAY intent without this extra plays index 0.
     */
    static final String EXTRA_TRACK_INDEX = "com.mivorio.dev295341.app289377.extra.TRACK_INDEX";
    static final String EXTRA_STATE = "com.mivorio.dev295341.app289377.extra.STATE";
    static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev295341.app289377.extra.CURRENT_ITEM";
    /**
     * Positions are sent in whole seconds, not milliseconds.
     */
    static final String EXTRA_SEEK_POSITION = "com.mivorio.dev295341.app289377.extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE";

    /**
     * Created once in onCreate and released in onDestroy; the same wrapper is reinitialized for
     * each new track.
     */
    private MediaPlayerWrapper player;
    /**
     * Shared with the screen that set it: setState writes the state into it, and next, previous
     * and onCompletion move its index.
     */
    private Playlist playlist;
    /**
     * item the player holds; it stays set after stop, so getCurrentItem() still names it
     */
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    /**
     * the PLAYER_TYPE sent with START or play, echoed in STATE_CHANGED
     */
    private int playerType;
    /**
     * set by the screens before they act (false) and by their connections (their static flag);
     * nothing in the app reads it back
     */
    boolean autoResume;
    /**
     * Null when no WifiManager is available; every use of the lock checks for that.
     */
    private WifiManager.WifiLock wifiLock;
    /**
     * local files of downloaded tracks by URI, learned from the cache service's broadcasts
     */
    final Map<String, String> cachedPaths = new HashMap<String, String>();
    private CacheReceiver cacheReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        this.player = new MediaPlayerWrapper();
        // The listeners are set before any source is loaded, so the first prepare already reports
        // back to this service.
        this.player.preparedListener = this;
        this.player.completionListener = this;
        this.player.errorListener = this;

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "AudioService");
            // Not reference-counted, so one release frees the lock however many times acquire ran
            // before.
            this.wifiLock.setReferenceCounted(false);
        }

        IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.AudioCache.broadcast.DOWNLOADED");
        filter.addAction("com.mivorio.dev295341.app289377.AudioCache.broadcast.ALREADY_IN_CACHE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        this.cacheReceiver = new CacheReceiver(this);
        // same-app broadcasts only, as in AudioCacheService
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(this.cacheReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.cacheReceiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bind intent can set the player type too, so STATE_CHANGED broadcasts carry it before
        // any command arrives.
        readPlayerType(intent);
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            readPlayerType(intent);
            String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                play(intent.getIntExtra(EXTRA_TRACK_INDEX, 0));
            } else if (ACTION_PAUSE.equals(action)) {
                pause();
            } else if (ACTION_STOP.equals(action)) {
                stop();
            } else if (ACTION_NEXT.equals(action)) {
                next();
            } else if (ACTION_PREVIOUS.equals(action)) {
                previous();
            }
        }
        // NOT_STICKY: if the process is killed, the system does not recreate the service until
        // another intent arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before the player is released, so a late cache broadcast
        // cannot start a track on a released player.
        if (this.cacheReceiver != null) {
            unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }
        releaseWifiLock();
        this.player.release();
        super.onDestroy();
    }

    private void readPlayerType(Intent intent) {
        // Only an intent carrying the extra changes the type; later intents without it keep the
        // last value.
        if (intent != null && intent.hasExtra(EXTRA_PLAYER_TYPE)) {
            this.playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
        }
    }

    /*
     * Members the screens call
     */

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    /**
     * may be null or empty
     */
    public Playlist getPlaylist() {
        return this.playlist;
    }

    public void setPlaylist(Playlist playlist) {
        // Replaces the reference only: the current item and the player are untouched, and the
        // state reaches the new playlist at the next setState or refreshPlaylist.
        this.playlist = playlist;
    }

    /**
     * copies the service's state into the playlist it was just handed
     */
    public void refreshPlaylist() {
        // Meant to be called right after setPlaylist, so the new playlist shows the current state
        // at once; with no playlist it does nothing.
        if (this.playlist != null) {
            this.playlist.setPlaybackState(this.state);
        }
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        // With no playlist the mode is dropped, not kept for later.
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
    }

    public PlaybackOrder getPlaybackOrder() {
        // With no playlist it reports SEQUENTIAL.
        return (this.playlist != null) ? this.playlist.getPlaybackOrder() : PlaybackOrder.SEQUENTIAL;
    }

    public AudioItem getCurrentItem() {
        // Null until the first track starts, and still set after a stop.
        return this.currentItem;
    }

    public PlaybackState getState() {
        return this.state;
    }

    public boolean isPlaying() {
        return this.state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return this.state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return this.state == PlaybackState.Stopped;
    }

    public boolean isStreaming() {
        return this.player.isStreamingSource();
    }

    /**
     * a track is loaded, i.e. preparing, playing or paused
     */
    public boolean hasCurrentTrack() {
        // Because currentItem survives a stop, the state decides: after stop this is false even
        // though getCurrentItem still names the track.
        return (this.currentItem != null) && (this.state != PlaybackState.Stopped);
    }

    /**
     * the current track's title, or the no_track text while nothing is loaded
     */
    public String getNowPlayingText() {
        return hasCurrentTrack() ? this.currentItem.getTitle() : getString(R.string.no_track);
    }

    /**
     * seconds (the screens' seek bar and time text, like SEEK_POSITION), or -1 while nothing is loaded
     */
    public int getPosition() {
        // The player's milliseconds are divided by 1000 and truncated; for example, 61999 ms gives
        // 61.
        return hasCurrentTrack() ? this.player.getCurrentPosition() / 1000 : -1;
    }

    /**
     * lets go of the current track's source, e.g. before its cached file is deleted
     */
    public void releasePlayer() {
        // Unlike stop, it always reinitializes the player, even when already stopped; in that case
        // nothing is broadcast.
        this.player.reinitialize();
        releaseWifiLock();
        if (this.state != PlaybackState.Stopped) {
            setState(PlaybackState.Stopped);
            broadcastPosition(0);
        }
    }

    /*
     * Playback
     */

    /**
     * plays the playlist's item at index; a paused play of the same item resumes, a playing or
     * preparing one goes on
     */
    void play(int index) {
        // With no playlist or an invalid index, nothing changes and nothing is broadcast.
        if (this.playlist == null || !this.playlist.isValidIndex(index)) {
            return;
        }
        // Example: play(2) while track 2 is paused resumes it, play(3) starts track 3 from the
        // start, and play(2) after a stop restarts track 2.
        if (AudioItem.isSameTrack(this.playlist.getItem(index), this.currentItem)) {
            if (this.state == PlaybackState.Paused) {
                this.playlist.setCurrentIndex(index);
                resume();
                return;
            }
            if (this.state == PlaybackState.Playing || this.state == PlaybackState.Preparing) {
                // Playback goes on untouched, but the index moves, so the same track found at
                // another index becomes current.
                this.playlist.setCurrentIndex(index);
                return;
            }
        }
        startItem(index);
    }

    void pause() {
        // Only a playing track pauses; a call while Preparing, Paused or Stopped does nothing.
        if (this.state == PlaybackState.Playing) {
            this.player.pause();
            releaseWifiLock();
            setState(PlaybackState.Paused);
            // The paused position is sent in seconds, so screens can show where playback halted.
            broadcastPosition(this.player.getCurrentPosition() / 1000);
        }
    }

    private void resume() {
        // Reached only from play in the Paused state, where the player already holds a prepared
        // source.
        this.player.start();
        setState(PlaybackState.Playing);
        acquireWifiLockIfStreaming();
    }

    void stop() {
        if (this.state != PlaybackState.Stopped) {
            if (this.player.canPerform(PlayerOperation.STOP)) {
                this.player.stop();
            } else {
                // still preparing or failed: a fresh player instead
                this.player.reinitialize();
            }
            releaseWifiLock();
            setState(PlaybackState.Stopped);
            broadcastPosition(0);
        }
    }

    void next() {
        if (this.playlist != null) {
            // The playlist chooses the new index from its order and repeat mode; startItem then
            // starts whatever index it holds, which may be the current one.
            this.playlist.moveToNext(AdvanceMode.MANUAL);
            startItem(this.playlist.getCurrentIndex());
        }
    }

    void previous() {
        if (this.playlist != null) {
            this.playlist.moveToPrevious();
            startItem(this.playlist.getCurrentIndex());
        }
    }

    /**
     * loads the item at index into a fresh player and prepares it; Playing follows in onPrepared
     */
    private void startItem(int index) {
        // startItem returns without any change when getItem gives null.
        AudioItem item = this.playlist.getItem(index);
        if (item == null) {
            return;
        }
        // The index and item are set before loading, so the broadcasts below, and the error text,
        // name the new track.
        this.playlist.setCurrentIndex(index);
        this.currentItem = item;
        this.player.reinitialize();
        releaseWifiLock();
        // Preparing is set before prepareAsync so onPrepared recognizes this preparation; a stop
        // in between changes the state, and onPrepared then does nothing.
        setState(PlaybackState.Preparing);
        // TRACK_CHANGED carries no extras; receivers ask the service for the current item.
        broadcast(new Intent(BROADCAST_TRACK_CHANGED));
        Intent text = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        text.putExtra(EXTRA_NOW_PLAYING_TEXT, item.getTitle());
        broadcast(text);
        broadcastPosition(0);
        try {
            if (item.isAsset()) {
                String folder = this.playlist.getFolder();
                // Example: folder "music" and URI "a.mp3" give "music/a.mp3"; a null or empty
                // folder gives "a.mp3".
                String path = (folder == null || folder.length() == 0) ? item.getUri() : folder + "/" + item.getUri();
                AssetFileDescriptor fd = getAssets().openFd(path);
                try {
                    this.player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    // Closed as soon as setDataSource returns, and also when it throws.
                    fd.close();
                }
            } else {
                // a downloaded copy plays instead of the remote file
                String localPath = this.cachedPaths.get(item.getUri());
                // A recorded path whose file has since been deleted falls back to the remote URI.
                if (localPath != null && new File(localPath).exists()) {
                    this.player.setDataSource(localPath);
                } else {
                    this.player.setDataSource(item.getUri());
                }
            }
            // The result arrives later, in onPrepared or onError.
            this.player.prepareAsync();
        } catch (Exception e) {
            // Any failure here, such as a missing asset or a bad path, ends in fail, which stops
            // playback and broadcasts ERROR.
            fail(e.getMessage());
        }
    }

    /**
     * plays a track the cache service has just stored, if the playlist holds it
     */
    final void playDownloaded(String fromUri, String toPath, boolean autoplay) {
        if (fromUri != null && toPath != null) {
            // Recorded even without autoplay, so the next time this URI starts it plays from the
            // file.
            this.cachedPaths.put(fromUri, toPath);
            if (autoplay && this.playlist != null) {
                int index = this.playlist.indexOfUri(fromUri);
                if (index != -1) {
                    // This restarts the item even if it is already playing, now from the local
                    // file.
                    startItem(index);
                }
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // A prepare that finishes after a stop or an error has moved the state away from Preparing
        // is ignored.
        if (this.state == PlaybackState.Preparing) {
            this.player.start();
            setState(PlaybackState.Playing);
            acquireWifiLockIfStreaming();
        }
    }

    /**
     * the playlist's repeat mode and order pick the next track; past the end with repeat off
     * playback stops
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (this.playlist != null) {
            this.playlist.moveToNext(AdvanceMode.AUTOMATIC);
            // If the index is invalid after the move, the playlist had no next track, and playback
            // stops below.
            if (this.playlist.isValidIndex(this.playlist.getCurrentIndex())) {
                startItem(this.playlist.getCurrentIndex());
                return;
            }
        }
        releaseWifiLock();
        setState(PlaybackState.Stopped);
        broadcastPosition(0);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        fail("MediaPlayer error " + what + " (" + extra + ")");
        // Returning true tells MediaPlayer the error is handled, so it does not go on to call
        // onCompletion.
        return true;
    }

    /**
     * a source that cannot be played stops playback and reports the track in ERROR
     */
    private void fail(String reason) {
        this.player.reinitialize();
        releaseWifiLock();
        setState(PlaybackState.Stopped);
        String title = (this.currentItem != null) ? this.currentItem.getTitle() : null;
        Intent intent = new Intent(BROADCAST_ERROR);
        // The title comes first and the reason is only a fallback: a track titled X reports X,
        // while an untitled one reports the exception or MediaPlayer message.
        intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.unable_to_play, (title != null) ? title : reason));
        broadcast(intent);
    }

    /*
     * State and broadcasts
     */

    private void setState(PlaybackState state) {
        this.state = state;
        // The playlist is updated before the broadcast, so a receiver that reads the playlist
        // already sees the new state.
        if (this.playlist != null) {
            this.playlist.setPlaybackState(state);
        }
        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, state.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, this.playerType);
        // Only Paused carries the item, as a Parcelable extra; receivers of other states find no
        // CURRENT_ITEM.
        if (state == PlaybackState.Paused) {
            intent.putExtra(EXTRA_CURRENT_ITEM, this.currentItem);
        }
        broadcast(intent);
    }

    private void broadcastPosition(int position) {
        Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
        intent.putExtra(EXTRA_SEEK_POSITION, position);
        broadcast(intent);
    }

    private void broadcast(Intent intent) {
        intent.setPackage(getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    private void acquireWifiLockIfStreaming() {
        // Only a streaming source takes the lock; a local file or an asset plays without it.
        if (this.wifiLock != null && this.player.isStreamingSource()) {
            this.wifiLock.acquire();
        }
    }

    private void releaseWifiLock() {
        // The isHeld check makes extra releases harmless, since stop, pause and startItem all call
        // this.
        if (this.wifiLock != null && this.wifiLock.isHeld()) {
            this.wifiLock.release();
        }
    }

    /**
     * hears the cache service's DOWNLOADED and ALREADY_IN_CACHE broadcasts ("download and play")
     */
    static final class CacheReceiver extends BroadcastReceiver {
        /**
         * The service this receiver forwards downloads to; it is registered in onCreate and
         * unregistered in onDestroy.
         */
        final AudioService service;

        CacheReceiver(AudioService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing FROM_URI or TO_PATH arrives as null and playDownloaded ignores it; a
            // missing AUTOPLAY counts as false.
            this.service.playDownloaded(intent.getStringExtra("com.mivorio.dev295341.app289377.extra.FROM_URI"),
                    intent.getStringExtra("com.mivorio.dev295341.app289377.extra.TO_PATH"),
                    intent.getBooleanExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false));
        }
    }
}
