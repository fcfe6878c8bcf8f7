/*
 * Wraps an Android MediaPlayer and mirrors its lifecycle in a volatile PlayerState, checking each
 * guarded call against PlayerOperation.isAllowedIn before touching the player and throwing
 * IllegalStateException when the call is not allowed. Three forwarders registered on every new
 * player update the state from the player's callbacks (PREPARED, PLAYBACK_COMPLETED, ERROR) and
 * then pass each callback on to the external listener fields. The expected order is setDataSource
 * in IDLE, prepareAsync, then start, pause, seekTo or stop, with reset or reinitialize returning
 * to IDLE and release dropping the player. For http, https and rtsp sources, positions are
 * simulated from a wall-clock start time plus an accumulated offset while the player reports 0.
 */
package com.mivorio.dev295341.app289377;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MediaPlayerWrapper {
    MediaPlayer mediaPlayer;
    /**
     * Set by setDataSource; isStreamingSource needs PATH_OR_URL and the recorded path, which stays
     * "" for descriptor sources.
     */
    DataSourceType dataSourceType;
    String dataSource;
    volatile PlayerState state;
    /**
     * Last trackable operation requested; it is recorded before the permission check, so it
     * changes even when the call then throws.
     */
    volatile PlayerOperation operation;
    private PlaybackListener playbackListener;
    private StateListener stateListener;
    /**
     * The three forwarders are created once and registered on every MediaPlayer this wrapper
     * creates, so state tracking carries over through reinitialize().
     */
    private MediaPlayer.OnPreparedListener internalPreparedListener;
    private MediaPlayer.OnCompletionListener internalCompletionListener;
    private MediaPlayer.OnErrorListener internalErrorListener;
    /**
     * External listeners that the forwarders call after updating the state.
     */
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    MediaPlayer.OnInfoListener infoListener;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    /**
     * Wall-clock millis when simulated streaming playback last started or was seeked while
     * STARTED; 0 means the simulated clock is stopped.
     */
    long playStartTime;
    /**
     * Simulated position in ms accumulated before playStartTime.
     */
    long positionOffset;
    /**
     * Set by setDataSource from isStreamingSource and cleared once the player reports a nonzero
     * position; while true, seekTo, start, stop, pause, reset and getCurrentPosition maintain the
     * simulated clock.
     */
    boolean isStreaming;
    PlayerHandle handle;

    /**
     * Forwarders are built before the player so they can be attached right away; the wrapper
     * starts IDLE with no source.
     */
    MediaPlayerWrapper() {
        this.dataSourceType = DataSourceType.NONE;
        this.dataSource = "";
        this.internalPreparedListener = new PreparedForwarder(this);
        this.internalCompletionListener = new CompletionForwarder(this);
        this.internalErrorListener = new ErrorForwarder(this);
        this.mediaPlayer = new MediaPlayer();
        this.state = PlayerState.IDLE;
        this.operation = PlayerOperation.NONE;
        this.mediaPlayer.setOnPreparedListener(this.internalPreparedListener);
        this.mediaPlayer.setOnCompletionListener(this.internalCompletionListener);
        this.mediaPlayer.setOnErrorListener(this.internalErrorListener);
    }

    private boolean isPreparing() {
        return this.state == PlayerState.PREPARING;
    }

    public final void reinitialize() {
        // a player that is still preparing is released on a separate thread
        if (this.isPreparing()) {
            new Thread(new PlayerReleaser(this.mediaPlayer)).start();
        } else {
            // The null check covers a player already dropped by release().
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }
        }
        // create a new MediaPlayer instance for current use
        this.mediaPlayer = new MediaPlayer();

        // isStreaming and the simulated clock keep their values here; the next setDataSource call
        // recomputes isStreaming.
        this.setState(PlayerState.IDLE);
        this.operation = PlayerOperation.NONE;
        this.dataSourceType = DataSourceType.NONE;
        this.dataSource = "";

        // update our internal listeners
        this.mediaPlayer.setOnPreparedListener(this.internalPreparedListener);
        this.mediaPlayer.setOnCompletionListener(this.internalCompletionListener);
        this.mediaPlayer.setOnErrorListener(this.internalErrorListener);

        // re-attach external listeners if any are defined
        if (this.bufferingUpdateListener != null) {
            this.mediaPlayer.setOnBufferingUpdateListener(this.bufferingUpdateListener);
        }
        if (this.infoListener != null) {
            this.mediaPlayer.setOnInfoListener(this.infoListener);
        }
        if (this.seekCompleteListener != null) {
            this.mediaPlayer.setOnSeekCompleteListener(this.seekCompleteListener);
        }
        if (this.videoSizeChangedListener != null) {
            this.mediaPlayer.setOnVideoSizeChangedListener(this.videoSizeChangedListener);
        }
    }

    public final void setVolume(float leftVolume, float rightVolume) {
        // As in the other guarded calls, the operation is recorded first, and an
        // IllegalStateException follows if it is not allowed in the current state.
        this.setOperation(PlayerOperation.SET_VOLUME);

        if (this.canPerform(PlayerOperation.SET_VOLUME)) {
            this.mediaPlayer.setVolume(leftVolume, rightVolume);
        } else {
            throw new IllegalStateException();
        }
    }

    public final void seekTo(int msec) {
        this.setOperation(PlayerOperation.SEEK_TO);

        if (this.canPerform(PlayerOperation.SEEK_TO)) {
            this.mediaPlayer.seekTo(msec);
        } else {
            throw new IllegalStateException();
        }

        // streaming sources will simulate positions based on last position and elapsed real-world time
        if (this.isStreaming) {
            this.positionOffset = msec;
            // Example: seekTo(30000) while STARTED sets the offset to 30000 and restarts the clock
            // now; in any other state the clock stays stopped, so the position reads 30000.
            this.playStartTime = (this.state == PlayerState.STARTED ? System.currentTimeMillis() : 0L);
        }
    }

    final void setOperation(PlayerOperation operation) {
        // remember the operation if it is one that is tracked
        if (operation.isTrackable()) {
            this.operation = operation;
        }
    }

    final void setState(PlayerState state) {
        // only update when the requested state differs from the current state
        if (state != this.state) {
            this.state = state;
        }
    }

    public final void setDataSource(String path) throws IOException {
        // operation and state transitions
        this.setOperation(PlayerOperation.SET_DATA_SOURCE);
        // Only IDLE accepts a source; each failure leaves ERROR and is rethrown, and success moves
        // to INITIALIZED.
        if (this.state == PlayerState.IDLE) {
            try {
                this.mediaPlayer.setDataSource(path);
                this.dataSourceType = DataSourceType.PATH_OR_URL;
                this.dataSource = path;
                // INITIALIZED and the recorded path must be in place before isStreaming is
                // computed below, since isStreamingSource needs a playable state and a PATH_OR_URL
                // source; through isPlaying it may also record IS_PLAYING as the operation.
                this.setState(PlayerState.INITIALIZED);

                // positions of streamed sources are simulated in seekTo(), pause() and getCurrentPosition()
                this.isStreaming = this.isStreamingSource();
            } catch (IllegalArgumentException e) {
                this.setState(PlayerState.ERROR);
                throw e;
            } catch (IllegalStateException e) {
                this.setState(PlayerState.ERROR);
                throw e;
            } catch (IOException e) {
                this.setState(PlayerState.ERROR);
                throw e;
            }
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * for a section of an open file, e.g. an asset; allowed only in IDLE, failures leave ERROR as
     * in setDataSource(String)
     */
    public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        this.setOperation(PlayerOperation.SET_DATA_SOURCE);
        if (this.state == PlayerState.IDLE) {
            try {
                this.mediaPlayer.setDataSource(fd, offset, length);
                this.dataSourceType = DataSourceType.FILE_DESCRIPTOR;
                this.dataSource = "";
                this.setState(PlayerState.INITIALIZED);
                // Descriptor sources never use the simulated clock.
                this.isStreaming = false;
            } catch (IllegalArgumentException e) {
                this.setState(PlayerState.ERROR);
                throw e;
            } catch (IllegalStateException e) {
                this.setState(PlayerState.ERROR);
                throw e;
            } catch (IOException e) {
                this.setState(PlayerState.ERROR);
                throw e;
            }
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * PREPARING until PreparedForwarder sets PREPARED
     */
    public final void prepareAsync() {
        this.setOperation(PlayerOperation.PREPARE_ASYNC);

        if (this.canPerform(PlayerOperation.PREPARE_ASYNC)) {
            // PREPARING is set before the call, so the PREPARED later set by PreparedForwarder is
            // not overwritten.
            this.setState(PlayerState.PREPARING);
            this.mediaPlayer.prepareAsync();
        } else {
            throw new IllegalStateException();
        }
    }

    public final void start() {
        this.setOperation(PlayerOperation.START);

        if (this.canPerform(PlayerOperation.START)) {
            this.mediaPlayer.start();
        } else {
            throw new IllegalStateException();
        }

        // streaming sources start the simulated clock
        if (this.isStreaming) {
            this.playStartTime = System.currentTimeMillis();
        }

        // STARTED is recorded only after the player accepted the call; a throw from the player
        // leaves the state as it was.
        this.setState(PlayerState.STARTED);
    }

    public final void stop() {
        this.setOperation(PlayerOperation.STOP);

        if (this.canPerform(PlayerOperation.STOP)) {
            this.mediaPlayer.stop();
        } else {
            throw new IllegalStateException();
        }

        // Stopping zeroes the simulated clock and offset, so a stopped stream reads position 0.
        if (this.isStreaming) {
            this.playStartTime = 0L;
            this.positionOffset = 0L;
        }

        this.setState(PlayerState.STOPPED);
    }

    public final void setLooping(boolean looping) {
        this.setOperation(PlayerOperation.SET_LOOPING);

        if (this.canPerform(PlayerOperation.SET_LOOPING)) {
            this.mediaPlayer.setLooping(looping);
        } else {
            throw new IllegalStateException();
        }
    }

    public final boolean isPlayable() {
        // STARTED counts only through isPlaying(), that is, when the player reports playback; the
        // other listed states count from the recorded state alone.
        return (this.isPlaying()) || (this.isPaused()) || (this.state == PlayerState.INITIALIZED) || (this.state == PlayerState.PREPARING) || (this.state == PlayerState.PREPARED) || (this.state == PlayerState.PLAYBACK_COMPLETED);
    }

    public final boolean canPerform(PlayerOperation nextOperation) {
        return nextOperation.isAllowedIn(this.state);
    }

    public final boolean isStreamingSource() {
        return this.isPlayable() && (this.dataSourceType == DataSourceType.PATH_OR_URL) && (this.dataSource != null) && (((this.dataSource.length() > 4) && "http:".equalsIgnoreCase(this.dataSource.substring(0, 5))) || ((this.dataSource.length() > 5) && "https:".equalsIgnoreCase(this.dataSource.substring(0, 6))) || ((this.dataSource.length() > 4) && "rtsp:".equalsIgnoreCase(this.dataSource.substring(0, 5))));
    }

    public final boolean isPlaying() {
        this.setOperation(PlayerOperation.IS_PLAYING);

        // The player is queried only when IS_PLAYING is allowed in the current state; otherwise
        // the result is false.
        return this.canPerform(PlayerOperation.IS_PLAYING) && this.mediaPlayer.isPlaying();
    }

    public final boolean isPaused() {
        return this.state == PlayerState.PAUSED;
    }

    public final void pause() {
        this.setOperation(PlayerOperation.PAUSE);

        if (this.canPerform(PlayerOperation.PAUSE)) {
            this.mediaPlayer.pause();
        } else {
            throw new IllegalStateException();
        }

        // streaming sources will simulate positions based on last position and elapsed real-world time
        if (this.isStreaming && (this.playStartTime > 0L)) {
            // Example: an offset of 30000 with the clock started 5000 ms ago gives an offset of
            // 35000 and a stopped clock; the playStartTime guard keeps a second pause from adding
            // time again.
            this.positionOffset += System.currentTimeMillis() - this.playStartTime;
            this.playStartTime = 0L;
        }

        this.setState(PlayerState.PAUSED);
    }

    public final void reset() {
        this.setOperation(PlayerOperation.RESET);
        // No permission check here: the player is always reset and the wrapper returns to IDLE,
        // while dataSource and dataSourceType keep their old values.
        this.mediaPlayer.reset();
        if (this.isStreaming) {
            this.playStartTime = 0L;
            this.positionOffset = 0L;
        }
        this.setState(PlayerState.IDLE);
    }

    public final synchronized void release() {
        // Read before RELEASING replaces the state, since isPreparing looks at the current state.
        final boolean wasPreparing = this.isPreparing();

        this.setOperation(PlayerOperation.RELEASE);
        this.setState(PlayerState.RELEASING);

        // a player that is still preparing is released on a separate thread
        if (wasPreparing) {
            new Thread(new PlayerReleaser(this.mediaPlayer)).start();
        } else {
            this.mediaPlayer.release();
        }
        // The state reads RELEASED as soon as release is handed off, even when the release itself
        // still runs on the other thread; reinitialize() is needed for a new player.
        this.setState(PlayerState.RELEASED);

        // null pointer for reference to old object
        this.mediaPlayer = null;
    }

    public final int getCurrentPosition() {
        // Returns 0 when GET_CURRENT_POSITION is not allowed in the current state.
        int position = 0;
        this.setOperation(PlayerOperation.GET_CURRENT_POSITION);

        if (this.canPerform(PlayerOperation.GET_CURRENT_POSITION)) {
            if (!this.isStreaming) {
                position = this.mediaPlayer.getCurrentPosition();
            } else {
                position = this.mediaPlayer.getCurrentPosition();
                // A nonzero value from the player means it tracks the position itself, so
                // simulation is switched off for the rest of this source.
                if (position != 0) {
                    // we did not expect a valid position, reset our counters and flags
                    this.positionOffset = 0L;
                    this.playStartTime = 0L;
                    this.isStreaming = false;
                } else if ((this.positionOffset > 0L) || (this.playStartTime > 0L)) {
                    // Example: an offset of 35000 with the clock started 2000 ms ago gives 37000;
                    // with the clock stopped, the offset alone is returned.
                    position = (int)(this.positionOffset + (this.playStartTime > 0L ? System.currentTimeMillis() - this.playStartTime : 0L));
                }
            }
        }

        return position;
    }
}
