/*
 * Shows a radio playlist as a list, binds to the audio service and sends it play, pause, stop,
 * previous and next intents, sets shuffle and repeat on it directly, and uses the audio cache
 * service for downloads and position resets. The playlist is either built at once from resource
 * arrays or loaded and expanded asynchronously by Radio156394_PlaylistManager, whose broadcasts,
 * like those of the audio and ringtone services, reach the receivers that onStart registers and
 * onStop removes. Those receivers read and write this activity's package-visible fields such as
 * audioService, playlist, seekBar, statusText and controlsHelper, so these fields are the state
 * both sides share. Track info is fetched by background tasks started from onPrepareDialog and
 * delivered through runnables posted on uiHandler, while scroll position, modes and dialog
 * contents are kept in preferences and the saved-instance bundle.
 */
package com.mivorio.dev295341.app289377;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio156394 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Private and never reassigned in this class, so isAutoResume returns true.
     */
    private static boolean debugFlag = true;

    private Radio156394$AudioServiceReceiver audioServiceReceiver;
    /**
     * Null until the bound service is handed over and again after onDestroy; callers check it
     * first, directly or through isPlayingPlaylist.
     */
    AudioService audioService;
    private Radio156394$SetRingtoneReceiver setRingtoneReceiver;
    private Radio156394$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * When null, cache actions from the context menu go to AudioCacheService as intents instead of
     * direct calls; clearCacheState resets it.
     */
    AudioCacheService audioCacheService;

    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null again when the menu drops
     * it; showRefreshProgress then only records a pending request.
     */
    private MenuItem refreshMenuItem;
    private boolean retainingInstance;
    /**
     * Remembers a spinner request made before the menu existed; onCreateOptionsMenu shows it, and
     * it survives recreation in the saved bundle.
     */
    private boolean refreshSpinnerPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    private Parcelable listState;

    Playlist playlist;
    /**
     * Added to list positions to get playlist indexes in the click and context-menu handlers;
     * nothing in this class assigns it, so here it stays 0.
     */
    private int pageOffset;

    /**
     * -1 means not resolved yet; onCreate fills it from ActivityHelper before the action bar is
     * themed.
     */
    int themeId = -1;

    SeekBar seekBar;

    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private Toast statusToast = null;
    /**
     * Mirror of the last title given to setTrackTitle, kept even when the title view is missing;
     * the receivers compare it with the no-track string and it survives recreation as StatusText.
     */
    String statusText;

    boolean needsSelection;

    private CacheSyncTaskAlt trackInfoTask;
    private View trackInfoView;
    /**
     * Read by onPrepareDialog and onSaveInstanceState; only while it is true are the dialog's
     * views filled or its scroll position saved.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; non-null means a load is pending, which
     * onSaveInstanceState stores so onCreate can tell a fetch was interrupted.
     */
    AudioItem trackInfoItem;

    InfoTask trackInfoLoadTask;
    TrackInfoLoader trackInfoLoader;
    /**
     * Compared with a live stream's URI by isNewHtml; restored from the bundle in onCreate and
     * saved again in onSaveInstanceState.
     */
    volatile String lastHtml;

    boolean serviceBound = false;
    /**
     * Set when a bind is started so onStart does not bind twice before the connection answers;
     * onStop clears it together with serviceBound.
     */
    private boolean bindRequested = false;
    boolean audioReady;

    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareAvailable = false;

    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    boolean pendingFlag = false;
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper; task
     * callbacks use it to run their result runnables there.
     */
    private final Handler uiHandler = new Handler();
    private int lastRotation = -1;

    private ServiceConnection playbackServiceConnection = new PlaybackServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);

    ControlsHelper controlsHelper = new ControlsHelper(new BlinkRunnable(this));
    Runnable progressUpdateRunnable = new ProgressUpdateRunnable(this);

    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static HomeAsUpHelper gridHelper = new HomeAsUpHelper();

    /**
     * Builds the share text for one item and wraps it in the listening_to string. A titled item
     * becomes the title with its non-empty artist, album and year in parentheses joined by commas,
     * plus its URI when shouldShareUri allows; an untitled item becomes its URI, and a null item
     * an empty text. For example title Song, empty artist, album A and year 1999 give Song (A,
     * 1999), while title Song alone gives just Song.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String artistAlbumText = "";
        if (audioItem != null) {
            String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                if (hasArtist || hasAlbum || hasYear) {
                    artistAlbumText = title + " (";
                    if (hasArtist) {
                        artistAlbumText += artist;
                        if (hasAlbum) {
                            artistAlbumText += ", " + album;
                        }
                        if (hasYear) {
                            artistAlbumText += ", " + year;
                        }
                    } else if (hasAlbum) {
                        // Without an artist the text is rebuilt from the title here, so no leading
                        // comma appears before the album.
                        artistAlbumText = title + " (" + album;
                        if (hasYear) {
                            artistAlbumText += ", " + year;
                        }
                    } else if (hasYear) {
                        artistAlbumText = title + " (" + year;
                    }

                    artistAlbumText += ")";
                } else {
                    artistAlbumText = title;
                }

                // Only a titled item checks shouldShareUri before adding its URI.
                if (audioItem.shouldShareUri()) {
                    if (artistAlbumText.length() > 0) {
                        artistAlbumText += " ";
                    }

                    artistAlbumText += audioItem.getUri();
                }
            } else {
                String url = audioItem.getUri();
                if (url != null && url.length() > 0) {
                    // An untitled item without a URI leaves the text empty, so only the bare
                    // listening_to wording is returned.
                    artistAlbumText = audioItem.getUri();
                }
            }
        }

        return getString(R.string.listening_to, artistAlbumText);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index holds an
     * item, the item is no live stream and, for the ringtone type, the device has telephony; the
     * first failing check shows a long toast. Otherwise SetRingtoneService gets the item, the
     * playlist folder and the type, and its result comes back through SetRingtoneReceiver.
     * ringtoneType must be one of the three RingtoneManager types, since getRingtoneTypeName
     * throws for any other on the toast paths.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // isValidIndex turns an out-of-range index into a null item, which ends in the
                // could-not-get-item toast.
                AudioItem audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast toast = Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG);
                        toast.show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast toast = Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast toast = Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Attaches the playlist to the list, restores the scroll position that savePreferences stored
     * and, once after a fresh create, starts track 0. A null list view does nothing at all. The
     * scroll restore uses getListView() rather than the argument.
     */
    void updateList(ListView l) {
        if (l != null) {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter == null) {
                // The first call creates the adapter with the current playlist, which may still be
                // null; later calls only swap the playlist in.
                adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio156394);
                setListAdapter(adapter);
            } else {
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int pos = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // Missing keys default to 0, which puts the first row at the top; saved values 7
                // and -20 show row 7 with its top 20 pixels above the list edge.
                getListView().setSelectionFromTop(pos, top);
            }

            // needsSelection is true only after a fresh create. Track 0 starts automatically only
            // if the service is stopped, or paused on a different playlist. The flag stays set until
            // both playlist and service are available, so a later call can still act on it.
            if (needsSelection && playlist != null && audioService != null) {
                boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !matches)) {
                    playTrack(0);
                }

                needsSelection = false;
            }
        }
    }

    // Fills the track info fields from the item and its stream metadata
    void applyTrackMetadata(AudioItem audioItem, StreamMetadata metadata) {
        // Only the identical StreamMetadata.empty() instance counts as no metadata, since the
        // comparison is by reference. With metadata the title is the item title, two line
        // separators and the song title, e.g. Station, a blank line, then Song, and the stream
        // text lists status, current and unique listeners, peak, maximum and bitrate on separate
        // lines.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = audioItem.getTitle();
            }

            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }

        // Artist, album and year are always blanked here, so onPrepareDialog hides those sections
        // for items filled through this method.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    /**
     * True only when the cache service is set, the URI is non-empty and the file at the cache's
     * local path exists; each call checks the file system.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    // Hands the new playlist to the service, keeping its current track where possible
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist. When the service holds no playlist,
        // the new one is handed over unchanged.
        if (audioService != null && newPlaylist != null) {
            Playlist currentList = audioService.getPlaylist();
            if (currentList != null) {
                Playlist.validateState();
                // This compares the service's list with the activity's playlist field, not
                // newPlaylist; the receivers assign that field before calling, so there both are
                // the same. When the service holds that very instance, the index is left alone and
                // only the state below is copied.
                if (!currentList.isSameInstance(playlist)) {
                    // A different playlist in the service ends the method without handing anything
                    // over, so playback of another list keeps its own playlist.
                    if (!currentList.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // The service list's current index is kept while it still points at the
                    // service's current item. Otherwise the item is looked up in the new playlist,
                    // first with indexOf and then by URI; if the current station moved from index
                    // 3 to 5, index 5 is set. An item not found leaves -1, which isValidIndex
                    // skips.
                    int currentTrack = currentList.getCurrentIndex();
                    if (currentTrack == -1
                            || !AudioItem.isSameTrack(currentList.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentTrack = newPlaylist.indexOf(currentItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }

                // The new playlist takes over the service's current playback state before the
                // service receives it.
                newPlaylist.setPlaybackState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * A null string is never new; any other string that differs from lastHtml, including when
     * lastHtml is null, is.
     */
    boolean isNewHtml(String html) {
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Clears the pending load before posting the result, so from here onSaveInstanceState no
     * longer stores trackInfoItem and a recreated activity does not restart the fetch.
     * TrackInfoRunnable runs later on the handler's thread with the item and metadata.
     */
    void finishTrackInfoLoad(AudioItem audioItem, StreamMetadata metadata) {
        trackInfoLoadTask = null;
        trackInfoItem = null;
        if (uiHandler != null) {
            uiHandler.post(new TrackInfoRunnable(this, audioItem, metadata));
        }
    }

    // Clears the track info fields before a result fills them again
    void resetTrackInfo() {
        trackInfoTitle = "";
        trackInfoAlbum = "";
        trackInfoArtist = "";
        trackInfoYear = "";
        trackInfoShoutcast = "";
        trackInfoDescription = "";
    }

    // The load is over, so no task or item is pending any more
    void stopInfoLoading() {
        // Same clearing as finishTrackInfoLoad, without posting a result.
        trackInfoLoadTask = null;
        trackInfoItem = null;
    }

    // New track info starts at the top of the dialog. onPrepareDialog fills the views.
    void refreshTrackInfoViews() {
        // Resets the offset that onSaveInstanceState writes under TrackInfoScrollY.
        trackInfoScrollY = 0;
    }

    // The service is paused on this playlist, so the time blinks
    void startTimeBlinking() {
        if (controlsHelper != null) {
            controlsHelper.startBlinking();
        }
    }

    // The cache service went away
    void clearCacheState() {
        audioCacheService = null;
    }

    // The flag the connections hand to the service as its auto-resume setting
    static boolean isAutoResume() {
        return debugFlag;
    }

    static HomeAsUpHelper getGridHelper() {
        return gridHelper;
    }

    /**
     * One Toast is created lazily and reused, so a new message replaces the visible text instead
     * of queueing another toast; null or empty text is ignored.
     */
    private void showToast(String s) {
        if (s != null && s.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(s);
                statusToast.show();
            }
        }
    }

    /**
     * Applies the order to the activity's playlist and, separately, to the service's playlist,
     * since the two may be different objects, then stores its name under PLAYLIST_MODE. The
     * options menu passes a null message, so only the shuffle box shows a toast.
     */
    private void setPlaylistMode(PlaybackOrder mode, String message) {
        if (playlist != null) {
            playlist.setPlaybackOrder(mode);
        }

        Playlist currentPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (currentPlaylist != null) {
            currentPlaylist.setPlaybackOrder(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The repeat mode goes to the service itself rather than its playlist, and to the activity's
     * playlist. The stored REPEAT_MODE is what the repeat box in onClick cycles from, so each
     * change writes it; commit stores it before returning.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Marks the index current, hands the playlist to the service with auto-resume off, and starts
     * its play action with the track index. The list adapter must already be set, since
     * getListAdapter() is used without a check. Without a service nothing is sent, but the
     * playlist's current index has still moved.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", index);
            startService(intent);

            // Dropping the cached title view makes the next updateProgress call setTrackTitle with
            // the service's now-playing text, because it only does so while the field is null.
            trackTitleView = null;

            // Before the first bind completes, the play intent doubles as the bind intent; once
            // bound, progress is refreshed right away.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playbackServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateProgress();
            }
        }
    }

    /**
     * The flag only counts when this playlist is the service's; true while the service plays
     * another list still shows play and hides pause. Buttons are found lazily and skipped if the
     * layout lacks them.
     */
    void updatePlayPauseButtons(boolean flag) {
        PlaybackState state = flag && isPlayingPlaylist() ? PlaybackState.Playing : PlaybackState.Stopped;

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (state == PlaybackState.Playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (state == PlaybackState.Playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    void setTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return ringtoneName;
    }

    private boolean hasTelephony() {
        TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE means none.
        return phoneManager == null || phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks share text in this order: the service's now-playing text when it has a current track
     * (skipped if empty or the no-track string) plus the current item's URI when shareable; else
     * the activity playlist's current item through buildNowPlayingText; else the app name. Trace:
     * empty service text and a shareable item with URI u give just u, without the listening_to
     * wording.
     */
    private Intent buildShareIntent() {
        String bestText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String text = audioService.getNowPlayingText();
            if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
                bestText = getString(R.string.listening_to, text);
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShareUri()) {
                if (bestText.length() > 0) {
                    bestText += " ";
                }

                bestText = bestText + audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            bestText = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (bestText.length() == 0) {
            String defaultText = ActivityHelper.getAppName(this, themeId);
            bestText = getString(R.string.listening_to, defaultText);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, bestText);
        return intent;
    }

    /**
     * statusText is set before the view lookup, so saved state and the receivers see the title
     * even when the view is absent.
     */
    final void setTrackTitle(String trackTitle) {
        statusText = trackTitle;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Only acts while this playlist is the service's. A position of -1 shows 0:00, as does a
     * service without a current track. While the service is playing, progressUpdateRunnable is
     * posted on the time view to run one second later.
     */
    final void updateProgress() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    String trackTitle = audioService.getNowPlayingText();
                    setTrackTitle(trackTitle);
                }

                int currentPos = audioService.getPosition();
                if (currentPos != -1) {
                    setTimeText(TimeFormatter.format(currentPos));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressUpdateRunnable, 1000L);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    final boolean isPlayingPlaylist() {
        // False while the service or the playlist is missing.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    final PlaybackOrder getPlaylistMode() {
        // Falls back from the playlist's order to the service's and then to SEQUENTIAL.
        PlaybackOrder order = null;
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlaybackOrder();
            } else if (audioService != null) {
                order = audioService.getPlaybackOrder();
            } else {
                order = PlaybackOrder.SEQUENTIAL;
            }
        }

        return order;
    }

    /**
     * Builds a playlist without track resources, hands it to the manager through its static setter
     * before starting the service, then sends EXPAND with the resource array ids, the JSON file
     * name and a request to save afterwards. The result comes back as PLAYLIST_EXPANDED or ERROR
     * to the playlist manager receiver, which hides the spinner shown here.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio156394.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio156394_PlaylistManager.class);

        Playlist expandPlaylist = new PlaylistExpander(this).
                setPath("Radio156394/radio_playlist_289377_295341_156394").
                setSource(PlaylistSource.AUTOMATIC).
                setPlaybackOrder(getPlaylistMode()).
                setRepeatMode(RepeatMode.OFF).
                setOwnerClass(getClass().getName()).
                build();

        if (expandPlaylist != null) {
            Radio156394_PlaylistManager.setCurrentPlaylist(expandPlaylist);
            
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", R.array.Radio156394_track_files);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio156394_track_titles);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio156394_track_descriptions);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio156394_track_types);
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio156394_playlist.json");
            intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            
            showRefreshProgress();
        } else {
            Toast toast = Toast.makeText(this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG);
            toast.show();

            updateList(getListView());
        }
    }

    /**
     * Stores the first visible row and its pixel top for updateList, so row 7 scrolled 20 pixels
     * up gives 7 and -20. These go to this activity's own preferences, unlike the modes, which use
     * the shared AudioActivity file.
     */
    private void savePreferences() {
        int listIndex = getListView().getFirstVisiblePosition();

        View listItem = getListView().getChildAt(0);
        int offset = listItem == null ? 0 : listItem.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", offset);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    final void savePlaylist() {
        Intent playlistIntent = new Intent("com.mivorio.dev295341.app289377.Radio156394.PlaylistManager.action.SAVE", null, this, Radio156394_PlaylistManager.class);
        playlistIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio156394_playlist.json");
        // The playlist goes to the manager through its static setter before the SAVE request
        // starts.
        Radio156394_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistIntent);
    }

    /**
     * Without a menu item yet, only the pending flag is set and onCreateOptionsMenu shows the
     * spinner later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinnerPending = false;
        } else {
            refreshSpinnerPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        // Clearing the flag keeps a menu built later from showing a spinner for a finished
        // request.
        refreshSpinnerPending = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the playlist to the service and plays its current index, or 0 without a playlist;
     * pause and stop go to the service whatever it is playing. Previous and next use the service
     * only when it plays this playlist, otherwise they move the local cursor and redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
                    startService(intent);

                    Analytics.trackEvent("Radio", "Play", "Radio156394");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL switches back to SEQUENTIAL.
                if (getPlaylistMode() == PlaybackOrder.SEQUENTIAL) {
                    setPlaylistMode(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The cycle OFF, ONE_TRACK, ALL_TRACKS, OFF starts from the stored preference, not
                // from the service; valueOf throws if the stored name is not a RepeatMode.
                RepeatMode repeat = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", Context.MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeat) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Item ids hold the list position and the group id picks the action; pageOffset turns the
     * position into a playlist index. An id of -1 and any unknown group go to the superclass, and
     * each handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int i = item.getItemId();
        if (i != -1) {
            int trackIndex = i + pageOffset;
            switch (item.getGroupId()) {
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // The item is kept for onPrepareDialog, which starts the info load
                            // when dialog 3 is shown.
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 14:
                    playTrack(trackIndex);
                    Analytics.trackEvent("Radio", "Play", "Radio156394");
                    break;
                case 15:
                    playTrack(trackIndex);
                    Analytics.trackEvent("Radio", "Play", "Radio156394");
                    break;
                case 1:
                    if (ringtoneAllowed) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // The share text is built from the pressed row's item, not from the service's
                    // current track as the menu's share action does.
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackIndex);
                            if (audioItem != null) {
                                String upBestText = buildNowPlayingText(audioItem);
                                if (upBestText.length() == 0) {
                                    String defaultText = ActivityHelper.getAppName(this, themeId);
                                    upBestText = getString(R.string.listening_to, defaultText);
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, upBestText);
                            } else {
                                Toast toast = Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 16:
                    // Pause and stop only act when the row is the service's current track on this
                    // playlist; other rows do nothing.
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isSelected = isCurrent && playlist.isCurrentIndex(trackIndex);
                        if (isCurrent && isSelected) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);

                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isSelected = isCurrent && playlist.isCurrentIndex(trackIndex);
                        if (isCurrent && isSelected) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);

                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean needStatusUpdate = false;
                        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isSelected = isCurrent && playlist.isCurrentIndex(trackIndex);
                        // For the current track the service's player is released before the cached
                        // position is reset to 0. Any other row is reset only if the cache service
                        // is bound.
                        if (isCurrent && isSelected) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);

                            audioService.releasePlayer();
                            needStatusUpdate = true;
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUriAt(trackIndex), 0);
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUriAt(trackIndex), 0);
                            needStatusUpdate = true;
                        }

                        // The rows are redrawn only when something was reset.
                        if (needStatusUpdate) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            // Deletion goes straight to the cache service when it is set,
                            // otherwise as a DELETE intent to AudioCacheService.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        // Only downloadable items that are no live stream are fetched; this group
                        // downloads without autoplay, group 11 below with it.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }

                            Analytics.trackEvent("Radio", "Play", "Radio156394");
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the cache service reference; without it nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Inflates the radio controls into the stub, wires the buttons, themes the action bar and
     * restores saved state, then either builds a static playlist from resource arrays or asks the
     * manager to load the stored one. A fresh create sets needsSelection so the first updateList
     * can start track 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub controlsStubView = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStubView != null) {
            controlsStubView.setLayoutResource(R.layout.radio_controls);
            controlsStubView.setInflatedId(-1);
            // A null inflation result hides the stub instead of leaving an empty area.
            View controlsView = controlsStubView.inflate();
            if (controlsView == null) {
                controlsStubView.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) controlsView.findViewById(
                        R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        int color = ColorParser.parse("#bebebe");
                        trackTitleView.setTextColor(color);
                    } catch (IllegalArgumentException ex) {
                        // Catch an incorrect color format at run time
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }

        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        Analytics.init(this);

        if (themeId == -1) {
            themeId = ActivityHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityHelper.setupHomeButton(actionBar, false, gridHelper.shouldUseHomeAsUp(this, "button_grid"));
            ActivityHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long presses on the list open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio156394_background_image);
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        // Map saved values to member variables
        boolean needMetadata = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");

            // A saved item means a track-info fetch was running when the activity went away, so
            // needMetadata is set and the cache age below drops to 0.
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                needMetadata = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshSpinnerPending =
                    savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsSelection = savedInstanceState == null;

        // While the manager is already loading or expanding, no new load is sent; the flags come
        // from the bundle, or are recomputed on a fresh create, and a running expansion gets its
        // spinner back.
        if (!Radio156394_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Radio156394_track_types,
                            R.array.Radio156394_track_files);

            if (playlistExpandable) {
                // Expanded playlist should be loaded if available
                needRefreshAction = true;

                // MAX_AGE_MILLISECS is 24 * 60 * 60 * 1000 = 86,400,000, one day, unless track
                // info is shown or being fetched, when it is 0.
                long maxAgeMillis = 0L;
                if (!showingTrackInfo && !needMetadata) {
                    maxAgeMillis = 24L * 60 * 60 * 1000;
                }

                Intent playlistIntent =
                        new Intent("com.mivorio.dev295341.app289377.Radio156394.PlaylistManager.action.LOAD", null, this, Radio156394_PlaylistManager.class);
                playlistIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio156394_playlist.json");
                playlistIntent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
                // The list is filled only when the receiver gets PLAYLIST_LOADED or, after
                // PLAYLIST_NOT_LOADED, PLAYLIST_EXPANDED.
                startService(playlistIntent);
            } else {
                // The list is static
                playlist = new PlaylistExpander(this).
                        setPath("Radio156394/radio_playlist_289377_295341_156394").
                        setTrackResources(this,
                                R.array.Radio156394_track_files,
                                R.array.Radio156394_track_titles,
                                R.array.Radio156394_track_descriptions,
                                R.array.Radio156394_track_types).
                        setSource(PlaylistSource.AUTOMATIC).
                        setPlaybackOrder(getPlaylistMode()).
                        setRepeatMode(RepeatMode.OFF).
                        setOwnerClass(getClass().getName()).
                        build();

                // A static list is shown at once, and updateList may start track 0 if the service
                // is already set.
                updateList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Radio156394_track_types,
                                R.array.Radio156394_track_files);
            }

            if (Radio156394_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this,
                (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.setup(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Rotation at creation, or -1 when there is no display.
        lastRotation = display != null ? display.getRotation() : -1;
    }

    /**
     * Builds the menu for a long-pressed row: track info when the row has an item, and ringtone,
     * notification, alarm and share entries as their flags allow, the ringtone one also needing
     * telephony. Each entry stores the list position as its id, to which onContextItemSelected
     * adds pageOffset. A row outside the playlist gets no header and no entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because only the list view is registered for context menus in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int trackIndex = info.position + pageOffset;
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6,
                        info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1,
                        info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(2,
                        info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(3,
                        info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(4,
                        info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 3 is an indeterminate progress dialog whose cancel goes to CancelTaskListener; dialog
     * 2 is the track info alert, whose inflated view is kept in trackInfoView for onPrepareDialog
     * to fill. Unknown ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogHelper.createDialog(this);
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                dialog = progressDialog;
                break;
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this).
                        setTitle(R.string.track_info_dialog_title).
                        setView(trackInfoView).
                        setPositiveButton(android.R.string.ok,
                                new DismissClickListener(this)).
                        setOnCancelListener(new DismissCancelListener(this)).
                        create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Sets up the share provider when sharing is available and removes the item otherwise. The
     * refresh item stays only when needRefreshAction is set, and a spinner requested earlier is
     * shown as soon as the item exists; otherwise refreshMenuItem is cleared so
     * showRefreshProgress only records the request.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareAvailable) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActivityHelper.addCommonMenuItems(inflater, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshMenuItem != null &&
                    refreshSpinnerPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info load and clears its item, drops the service reference and detaches
     * the background drawables so the image view no longer holds them. Unbinding and receivers are
     * handled in onStop, not here.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        AudioService audioService = this.audioService;

        if (trackInfoLoadTask != null) {
            trackInfoLoadTask.cancel(true);
            trackInfoLoadTask = null;
        }

        trackInfoItem = null;

        this.audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // List position plus pageOffset gives the track; a negative result is not played.
        int trackIndex = position + pageOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
            Analytics.trackEvent("Radio", "Play", "Radio156394");
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Refresh saves the scroll position before expanding, so updateList can restore it when the
     * new list arrives. Shuffle items stay unhandled here, so the common handler and the
     * superclass still see them; repeat items count as handled only with a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.refresh:
                savePreferences();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio156394");
                Analytics.logEvent("Radio", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaybackOrder.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }

                handled = true;
                break;
            case R.id.goto_current_track:
                boolean foundTrack = false;

                if (playlist != null) {
                    AudioService audioService = this.audioService;
                }

                if (!foundTrack) {
                    Toast toast = Toast.makeText(this,
                            R.string.no_current_track,
                            Toast.LENGTH_LONG);
                    toast.show();
                }

                handled = true;
                break;
        }

        // Short-circuit order: this method first, then the shared menu items, then the superclass.
        return handled ||
                ActivityHelper.handleCommonMenuItem(this, item) ||
                super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        // Scroll position and playback fields are saved on every pause, so updateList can restore
        // the list after any return.
        savePreferences();
        retainingInstance = false;
    }

    /**
     * Dialog 2 fills each section of the track info view, showing heading, line and text only for
     * non-empty values and a no-title text for an empty title. Dialog 3 starts the fetch for
     * trackInfoItem on every showing: a live stream with a new URI runs a MetadataTask, one
     * already seen finishes at once with empty metadata, an asset is read through an AssetInfoTask
     * and anything else through a RemoteInfoTask on its URI. Dialog 0 goes to DialogHelper.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // The ScrollRunnable is posted, so it runs on a later pass of the UI loop,
                        // after the new text is set.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(
                                    new ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    // isNewHtml is false for a URI equal to lastHtml, and then no task starts.
                    if (isNewHtml(audioItem.getUri())) {
                        trackInfoItem = audioItem;

                        TrackLoadListener listener = new TrackLoadListener(this, audioItem);
                        MetadataTask metadataTask = new MetadataTask(listener);
                        trackInfoLoadTask = metadataTask;

                        String s = audioItem.getUri();
                        String[] sArray = {s};
                        metadataTask.execute(sArray);
                    } else {
                        finishTrackInfoLoad(audioItem, StreamMetadata.empty());
                    }
                } else {
                    trackInfoItem = audioItem;
                    MetadataListener2 listener = new MetadataListener2(this, audioItem);

                    if (audioItem.isAsset()) {
                        AssetInfoTask loadTask = new AssetInfoTask(listener);
                        trackInfoLoadTask = loadTask;

                        AssetFileDescriptor fd;
                        try {
                            String path = audioItem.getUri();

                            // Asset paths are relative to the playlist folder when it is set;
                            // folder f and URI t.mp3 open f/t.mp3, while a null or empty folder
                            // opens t.mp3.
                            String rootPath = playlist != null ? playlist.getFolder() : null;
                            String filePath = path;

                            if (rootPath != null && !"".equals(rootPath)) {
                                filePath = rootPath + "/" + filePath;
                            }
                            fd = getAssets().openFd(
                                    filePath);

                            loadTask.execute(fd);
                        } catch (IOException ex) {
                            ex.printStackTrace();

                            // A failed open clears the pending load like finishTrackInfoLoad, then
                            // posts an error runnable instead of a result.
                            trackInfoLoadTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new AssetErrorRunnable(this, audioItem));
                            }
                        }
                    } else {
                        RemoteInfoTask loadTask = new RemoteInfoTask(listener);
                        trackInfoLoadTask = loadTask;

                        String url = audioItem.getUri();
                        loadTask.execute(url);
                    }
                }
            } else {
                // Without an item nothing is fetched; the error runnable is posted and the failure
                // is logged.
                if (uiHandler != null) {
                    uiHandler.post(new UnableToGetInfoRunnable(this));
                }

                Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogHelper.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is kept until onResume applies and clears it, so later resumes do not
        // jump back.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        // The item is saved only while a load is pending, which is how onCreate knows metadata is
        // still needed.
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        savedInstanceState.putString("LastBad7Html", lastHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll position is read live from the dialog, so it is only refreshed while
                // the info dialog is showing; otherwise the bundle gets no TrackInfoScrollY and
                // onCreate falls back to 0.
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        // These keys are read back under the same names in onCreate.
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshSpinnerPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio service once, registers the three receivers only when their fields are
     * null, and refreshes progress in case the service is already set. onStop undoes the bind and
     * the receivers and nulls the fields, which lets the next onStart register them again.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeId);

        playbackMode = PodcastPreferences.getPlaybackMode(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            // The bind uses the START action and the same player type extra as the play button.
            Intent intent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
            bindService(intent, playbackServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev295341.app289377.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio156394$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio156394$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev295341.app289377.Radio156394.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev295341.app289377.Radio156394.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev295341.app289377.Radio156394.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev295341.app289377.Radio156394.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev295341.app289377.Radio156394.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio156394$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Refreshes time, buttons and title for whatever the service already plays; it does
        // nothing until the service reference is set.
        updateProgress();

        Analytics.startSession(this, "Radio");
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then
     * releases the bind and all three receivers so the next onStart sets them up again. The cached
     * views are dropped so later lookups find them afresh, and the spinner is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio156394_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        if (serviceBound) {
            unbindService(playbackServiceConnection);

            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // With trackTitleView null, the next updateProgress sets the title from the service again.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        LifecycleHelper.onStop(this);

        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

}
