/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives a bound
 * AudioService by sending it start-service intents. The playlist is either built at once from
 * resource arrays or loaded and expanded by Radio156392_PlaylistManager. That manager takes its
 * input through a static current-playlist slot and reports back by broadcast to
 * PlaylistManagerReceiver, which swaps in the new list and syncs it with the service. Service
 * broadcasts reach AudioServiceReceiver, which updates the title, time, seek bar and play/pause
 * buttons, but only while the service holds this screen's playlist. onStart binds the service and
 * registers the receivers, and onStop undoes both, so service calls and broadcasts only take
 * effect between those two callbacks. Track info runs as a chain: a context-menu pick shows
 * progress dialog 3, onPrepareDialog starts a task, and postTrackInfo swaps dialog 3 for info
 * dialog 2.
 */
package com.mivorio.dev295341.app289377;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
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

/**
 * Acts as the click listener for the play, pause and stop buttons wired in onCreate and for any
 * other control view that routes its clicks here.
 */
public class Radio156392 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Shared by every instance of the screen; onCreate asks it whether the action bar home button
	 * should act as "up".
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	/**
	 * -1 means the theme is not resolved yet; onCreate fills it once from ActivityHelper, and the
	 * share text and action bar theming reuse it.
	 */
	int themeId = -1;
	/**
	 * When true, the track-info context action also opens for items that are not live streams.
	 */
	private static boolean enabled = true;

	/**
	 * Holds the refresh menu item that carries the progress spinner; it stays null until the
	 * options menu exists, and also when no refresh action is needed.
	 */
	private MenuItem refreshItem;
    private View trackInfoView;
    private AsyncTask<?, ?, ?> trackInfoTask;

	/**
	 * Reloaded from PodcastPreferences on every onStart.
	 */
	private PlaybackMode playbackMode = PlaybackMode.STREAM;
	/**
	 * The list on screen; it may be null until the playlist manager delivers one, and it is
	 * replaced whenever a loaded or expanded list is broadcast.
	 */
	Playlist audioPlaylist;
	/**
	 * List scroll state read in onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	/**
	 * Added to adapter positions to turn list rows into playlist indexes in the click and context
	 * menu handlers.
	 */
	private int listOffset;
	/**
	 * Vertical scroll of the track info dialog; captured in onSaveInstanceState, reapplied when
	 * the dialog is prepared, and reset to 0 when the dialog closes.
	 */
	int listOffsetTrackInfoScrollY;
	private ImageView backgroundImage;
	/**
	 * A single Toast reused by showToast, so quick successive messages replace the text instead of
	 * queuing several toasts.
	 */
	private Toast toast = null;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	SeekBar seekBar;
	private TextView trackTitleView;
	TextView currentTimeView;

	/**
	 * True from onServiceConnected until onStop unbinds or the service disconnects.
	 */
	boolean serviceBound = false;
    /**
     * Set while a bindService call is pending, so onStart and playTrack do not bind twice before
     * the connection arrives.
     */
    private boolean bindRequested = false;
	AudioService audioService;
	/**
	 * Set once the audio service connection has been made.
	 */
	boolean audioReady;
	/**
	 * Filled through cacheConnection; while it is null, cache actions go out as start-service
	 * intents to AudioCacheService.
	 */
	AudioCacheService audioCacheService;
	
	/**
	 * These flags decide which context menu entries are added and whether the matching context
	 * actions run.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action from the menu.
	 */
	private boolean showShareAction = false;

    /**
     * Each receiver is created and registered in onStart and unregistered and nulled in onStop, so
     * a null field means it is not registered.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * The runnable toggles the elapsed-time view; the receivers call startBlinking on pause and
	 * stopBlinking on prepare, play or stop.
	 */
	ControlsHelper controlsHelper = new ControlsHelper(new Runnable() {
		@Override
		public void run() {
			// Toggles the elapsed time while playback is paused
			if (currentTimeView != null)
				currentTimeView.setVisibility(currentTimeView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		}
	});

    /**
     * Texts for the track info dialog, filled by setTrackInfo and saved and restored across
     * recreation under matching "TrackInfo…" keys.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched; it is non-null while progress dialog 3 waits and is
     * saved as "GettingTrackInfo".
     */
    AudioItem trackInfoItem;
    /**
     * True while info dialog 2 is meant to be shown; both dialog buttons and postTrackInfo
     * maintain it.
     */
    boolean showingTrackInfo;

    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * replays it through showRefreshProgress.
     */
    private boolean startProgressWhenReady;

    /**
     * Whether the refresh menu item is kept; it is set for expandable playlists and saved across
     * recreation.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * The running track-info task, kept so that cancelling dialog 3 or destroying the activity can
     * abort it; postTrackInfo clears it when a result arrives.
     */
    InfoTask infoTask;

	TrackInfoLoader trackInfoLoader;
	/**
	 * Created with the activity, so runnables posted from task callbacks run on the thread that
	 * built the activity.
	 */
	private final Handler handler = new Handler();
	/**
	 * URI of the last stream whose metadata request reported an error; onPrepareDialog skips
	 * querying that same URI again, and the value survives recreation.
	 */
	volatile String lastBad7Html;
	/**
	 * True only for a create without saved state; updateListView uses it to start playback once.
	 */
	boolean initialLoad;

	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;

    /**
     * On connect it keeps the service, marks it bound and clears the pending-bind flag before
     * refreshing the list and now-playing, since both need the service.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            ServiceBinder myBinder = (ServiceBinder) binder;
            audioService = (AudioService) myBinder.getService();
            serviceBound = true;
            bindRequested = false;
            audioReady = true;
            // Refreshing the list here can trigger the one-time initial playback, now that both
            // the service and possibly the playlist are present.
            updateListView(getListView());
			updateNowPlaying();
		}

        // bindRequested was already cleared on connect, so the next onStart binds again.
        public void onServiceDisconnected(ComponentName componentName) {
        	serviceBound = false;
        	audioService = null;
        }	    
    };

	/**
	 * Only keeps or drops the cache service reference; the cache actions fall back to intents
	 * while it is null.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName componentName, IBinder binder) {
			ServiceBinder myBinder = (ServiceBinder) binder;
			audioCacheService = (AudioCacheService) myBinder.getService();
		}

		public void onServiceDisconnected(ComponentName componentName) {
			audioCacheService = null;
		}
	};

    /**
     * Moves the seek bar and the time, and reposts itself every 1000 ms while the service plays and
     * reports a position of 0 or more. It stops on its own otherwise.
     */
    Runnable timeUpdater = new Runnable()
    {
		// Milliseconds between updates of the seek bar and the elapsed time.
		private final int interval = 1000;

		// Returning without reposting ends the update loop; it also ends when playback is not
		// running or the position is negative.
		public void run() {
			if (audioService == null || currentTimeView == null)
				return;
			if (audioService.isPlaying()) {
				int time = audioService.getPosition();
				// A negative position means the service has no position yet. Example: a position
				// of 65000 sets the seek bar to 65000 and the text to TimeFormatter's form of that
				// value, then reposts.
				if (time >= 0) {
					if (seekBar == null)
						seekBar = (SeekBar) findViewById(R.id.seekbar);
					if (seekBar != null)
						seekBar.setProgress(time);
					currentTimeView.setText(TimeFormatter.format(time));
					// Reposts through the time view, so the loop is tied to that view's message
					// queue.
					currentTimeView.postDelayed(timeUpdater, interval);
				}
			}
		}
	};

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports none,
     * and that blocks setting a ringtone.
     */
    private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

    /**
     * Builds the "listening to" share text for one item. Example: title "Song", artist "A", no
     * album, year "1999" gives "Song (A, 1999)", followed by a space and the URI when the item
     * allows sharing it. Without a title the URI is used alone; a null item or missing URI leaves
     * the text empty before it is formatted into listening_to.
     */
    private String buildListeningText(AudioItem item) {
		String nowText = "";
		if (item != null) {
			nowText = item.getTitle();
			if (nowText == null || nowText.length() <= 0) {
				nowText = item.getUri();
				if (nowText != null && nowText.length() > 0)
					nowText = item.getUri();
				else
					nowText = "";
			} else {
				String artist = item.getArtist(), album = item.getAlbum(), year = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0, haveAlbum = album != null && album.length() > 0, haveYear = year != null && year.length() > 0;
				if (haveArtist || haveAlbum || haveYear) {
					nowText += " (";
					if (haveArtist) {
						nowText += artist;
						if (haveAlbum)
							nowText += ", " + album;
						if (haveYear)
							nowText += ", " + year;
					} else if (haveAlbum) {
						nowText += album;
						if (haveYear)
							nowText += ", " + year;
					} else if (haveYear)
						nowText += year;
					nowText += ")";
				}

				// Whether the URI is added is only checked when the item has a title; otherwise
				// the URI is already the whole text.
				if (item.shouldShareUri())
				{
					if (nowText.length() > 0)
						nowText += " ";
					nowText += item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, nowText);
	}

    /**
     * Setting a sound needs mounted external storage, a playlist, a valid index and an item that
     * is not a live stream; a ringtone also needs telephony. Each failed check shows its own
     * toast. On success the work goes to SetRingtoneService with the item, the playlist folder and
     * the RingtoneManager type.
     */
    private void setAsRingtone(int position, int type) {
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (audioPlaylist != null) {
				AudioItem item = null;
				// An invalid index leaves item null and leads to the could-not-get-item toast.
				if (audioPlaylist.isValidIndex(position))
					item = audioPlaylist.getItem(position);
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						String message = getString(R.string.unable_to_set_live_stream, getSetTypeName(type));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER", audioPlaylist.getFolder());
						intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else {
			String message = getString(R.string.unable_to_set_no_external_storage, getSetTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Creates the adapter only once and later just swaps its playlist, so the list view is not
     * reset. It then restores the scroll position that savePreferences stored.
     */
    private void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, audioPlaylist, R.layout.audio_list_row_radio156392));
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(audioPlaylist);
			}
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				// Defaults of 0 put the list at its top on the first run.
				int index = preferences.getInt("listIndex", 0), top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Needs both the playlist and the bound service, so it may first succeed from
			// onServiceConnected or after a playlist broadcast. Track 0 is played when the service
			// is stopped, or paused on another list. The flag is then cleared so this happens at most
			// once.
			if (initialLoad && audioPlaylist != null && audioService != null) {
				boolean isCurrentTrackFolder = audioPlaylist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isCurrentTrackFolder)) {
					playTrack(0);
				}
				initialLoad = false;
			}
		}
	}

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException.
     */
    private String getSetTypeName(int type) {
		if (type == RingtoneManager.TYPE_RINGTONE)
			return getString(R.string.ringtone);
		else if (type == RingtoneManager.TYPE_NOTIFICATION)
			return getString(R.string.notification_sound);
		else if (type == RingtoneManager.TYPE_ALARM)
			return getString(R.string.alarm_sound);
		else
			throw new IllegalArgumentException("Invalid type: " + type);
	}

    /**
     * Returns false for null, so a stream with no URI is never queried and gets empty metadata
     * instead.
     */
    private boolean differsFromLast(String html) {
        return html != null && !html.equals(lastBad7Html);
    }

    /**
     * True only when the cache service is connected, the URI is non-empty and the cache service's
     * local path for it exists as a file.
     */
    boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

    /**
     * Clears infoTask and trackInfoItem at once because the fetch has finished, then posts the
     * dialog swap to the handler's thread: progress dialog 3 is removed and info dialog 2 shown.
     * Nothing happens if the activity is already finishing.
     */
    private void postTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		infoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					if (isFinishing())
						return;
					setTrackInfo(item, metadata);
					showingTrackInfo = true;
					removeDialog(3);
					showDialog(2);
				}
			});
		}
	}

    /**
     * With real metadata the title becomes the item title, a blank line, and the stream's song
     * title when present, and the stream block gets status, listeners, peak, maximum and bitrate
     * on separate lines. Artist, album and year are always blanked, so the dialog hides those
     * rows; the description comes from the item.
     */
    private void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// The empty instance is compared by reference, so only that shared StreamMetadata.empty()
		// object counts as "no metadata".
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			// A stream status other than 0 is shown as online and 0 as offline.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

    /**
     * Applies the order both to this screen's list and to the service's list, which may be a
     * different object, then stores it as "PLAYLIST_MODE". A toast appears only for a non-empty
     * message, so the menu callers pass null to stay silent.
     */
    private void setPlaybackOrder(PlaybackOrder order, String message) {
		if (audioPlaylist != null)
			audioPlaylist.setPlaybackOrder(order);
		Playlist playlist = null;
		if (audioService != null)
			playlist = audioService.getPlaylist();
		if (playlist != null)
			playlist.setPlaybackOrder(order);

		// commit writes synchronously, so the value is stored before the method returns.
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor e = preferences.edit();
			if (e != null) {
				e.putString("PLAYLIST_MODE", order.name());
				e.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

    /**
     * Same pattern as setPlaybackOrder, for repeat mode; the stored "REPEAT_MODE" name is what the
     * repeat indicator reads back to choose the next mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (audioPlaylist != null) {
			audioPlaylist.setRepeatMode(repeatMode);
		}

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor e = preferences.edit();
			if (e != null) {
				e.putString("REPEAT_MODE", repeatMode.name());
				e.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

    /**
     * Exactly one of the two buttons ends up visible: pause only when playback is running and the
     * service holds this screen's list, otherwise play. Buttons are looked up lazily because
     * onStop does not keep them.
     */
    private void updatePlayPause(boolean isPlaying) {
		boolean isMine = isPlaying && isPlaylistActive();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (isMine)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isMine)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

    /**
     * Hands a new list to the service while keeping its state. If the service holds another
     * instance of the same playlist, the playing index is carried over, falling back to a search
     * by item and then by URI. If it holds a different playlist, the service is left alone. With
     * no list in the service, the new one is handed over directly.
     */
    private void syncServicePlaylist(Playlist playlist) {
		if (audioService != null && playlist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.validateState();
				if (!oldPlaylist.isSameInstance(audioPlaylist)) {
					// A different playlist in the service means this screen is not playing, so
					// nothing is synced.
					if (!oldPlaylist.isSamePlaylist(playlist))
						return;
					int playingIndex = oldPlaylist.getCurrentIndex();
					// The index is rebuilt when the old list has no current index or its current
					// item is not the one the service plays. Example: the old index points to
					// another track, so the new list is searched for the playing item, then for
					// its URI, and yields -1 if neither matches.
					if (playingIndex == -1 || !AudioItem.isSameTrack(oldPlaylist.getItem(playingIndex), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							playingIndex = playlist.indexOf(item);
							if (playingIndex == -1)
								playingIndex = playlist.indexOfUri(item.getUri());
						} else
							playingIndex = -1;
					}
					// An invalid result such as -1 leaves the new list's own current index
					// unchanged.
					if (playlist.isValidIndex(playingIndex))
						playlist.setCurrentIndex(playingIndex);
				}
				// The player state is copied before setPlaylist and refreshPlaylist, so the new list
				// takes over the running state.
				playlist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service had no playlist, so the first loaded list is adopted
			// as is.
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
		}
	}

    /**
     * True when the service's current playlist is the same playlist as this screen's; most UI
     * updates from the service are gated on this.
     */
    final boolean isPlaylistActive()
    {
    	return audioService != null && audioPlaylist != null && audioPlaylist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Builds an empty skeleton playlist with no track resources and passes it to the manager
     * through the static slot, then sends EXPAND with the resource array ids; the result arrives
     * as a PLAYLIST_EXPANDED broadcast. The spinner runs until then. If the build returns null, a
     * toast is shown and the list is redrawn with the current playlist.
     */
    final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio156392.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio156392_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this)
			.setPath("Radio156392/radio_playlist_289377_295341_156392")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaybackOrder(getPlaybackOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setOwnerClass(getClass().getName()).build();
		if (newPlaylist != null) {
			// The manager takes its input from this static slot, so it has to be set before the
			// intent is sent.
			Radio156392_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", R.array.Radio156392_track_files);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio156392_track_titles);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio156392_track_descriptions);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio156392_track_types);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio156392_playlist.json");
			// Asks the manager to write the expanded list to the same file that the LOAD in
			// onCreate reads.
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

    // The order of this screen's playlist, else the service's, else sequential
    final PlaybackOrder getPlaybackOrder() {
		PlaybackOrder order = null;
		if (order == null) {
			if (audioPlaylist != null)
				order = audioPlaylist.getPlaybackOrder();
			else if (audioService != null)
				order = audioService.getPlaybackOrder();
			else
				order = PlaybackOrder.SEQUENTIAL;
		}
		return order;
	}

    /**
     * The time view is looked up lazily and cached; the text is dropped if the layout has no such
     * view.
     */
    private void setCurrentTime(String text) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

    /**
     * Same hand-off as expansion: the static slot first, then the SAVE intent naming the playlist
     * file.
     */
    final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio156392.PlaylistManager.action.SAVE", null, this,
				Radio156392_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio156392_playlist.json");
		Radio156392_PlaylistManager.setCurrentPlaylist(audioPlaylist);
		startService(intent);
	}

    /**
     * Also clears any pending spinner request, so a later menu creation will not show the spinner
     * again.
     */
    final void hideRefreshProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
		startProgressWhenReady = false;
	}

    /**
     * Without a menu item yet, it only records the request; onCreateOptionsMenu calls this again
     * once the item exists.
     */
    private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else
			startProgressWhenReady = true;
	}

    /**
     * Only acts while the service holds this screen's list. The title is rewritten only when the
     * title view is not cached, which is the case after playTrack or onStop clear it. A position
     * of -1 shows "0:00", and while playing the time updater starts after one second.
     */
    final void updateNowPlaying() {
		if (audioService == null || !isPlaylistActive())
			return;
		if (audioService.hasCurrentTrack()) {
			// A cached title view means the title was already set by setTrackTitle, so it is not
			// overwritten here.
			if (trackTitleView == null)
                setTrackTitle(audioService.getNowPlayingText());
			int seekTime = audioService.getPosition();
			if (seekTime != -1)
				setCurrentTime(TimeFormatter.format(seekTime));
			else
				setCurrentTime("0:00");
			if (audioService.isPlaying() && currentTimeView != null) {
				currentTimeView.postDelayed(timeUpdater, 1000);
			}
		} else {
			setCurrentTime("0:00");
		}
		updatePlayPause(audioService.isPlaying());
	}

    /**
     * Prefers the service's now-playing text, skipping the no_track placeholder, plus the URI when
     * the item allows it. Without a current track it uses the playlist's current item through
     * buildListeningText. If the text is still empty, it falls back to "listening to" and the app
     * name.
     */
    private Intent buildShareIntent() {
		String nowText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
				nowText = getString(R.string.listening_to, trackTitle);
			AudioItem item = audioService.getCurrentItem();
			if (item != null)
			{
				if (item.shouldShareUri())
				{
					if (nowText.length() > 0)
						nowText += " ";
					nowText += item.getUri();
				}
			}
		} else if (audioPlaylist != null) {
			// -1 means the playlist has no current item, so no text comes from it.
			if (audioPlaylist.getCurrentIndex() != -1)
				nowText = buildListeningText(audioPlaylist.getCurrentItem());
		}

		if (nowText.length() == 0)
			nowText = getString(R.string.listening_to, ActivityHelper.getAppName(this, themeId));

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowText);

		return intent;
	}

    /**
     * Stores the first visible row and its pixel offset so updateListView can restore the exact
     * scroll, together with the playlist's state and current index; it runs from onPause and
     * before a refresh.
     */
    private void savePreferences() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child view, so the offset is 0.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (audioPlaylist != null)
				{
					editor.putString("playerState", audioPlaylist.getPlaybackState().name());
					editor.putInt("currentTrack", audioPlaylist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

    /**
     * Null or empty text is ignored; otherwise the shared toast's text is replaced and shown
     * again.
     */
    private void showToast(String text) {
		if (text == null || text.length() <= 0)
			return;

		if (toast == null)
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		if (toast != null) {
			toast.setText(text);
			toast.show();
		}
	}

    /**
     * Sets the current index, hands this list to the service with auto-resume off, and sends the
     * play action with the index. Clearing the cached title view lets updateNowPlaying rewrite the
     * title. Without a service only the current index changes.
     */
    private void playTrack(int position) {
		if (audioPlaylist != null)
			audioPlaylist.setCurrentIndex(position);
		// The item is read from the adapter, so the position has to be a valid adapter row.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(audioPlaylist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", position);
				startService(intent);
				trackTitleView = null;
				if (!serviceBound)
				{
					bindRequested = true;
                    // Binds with the same play intent when no binding exists yet; the connection
                    // callback then refreshes the screen.
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sets the share provider's history file and current share intent when sharing is shown, and
     * removes the share item otherwise. The refresh item is kept only when needed, and a spinner
     * requested earlier is replayed on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem shareActionItem = menu.findItem(R.id.share);
			if (shareActionItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareActionItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActivityHelper.addCommonMenuItems(menuInflater, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			// Replays a showRefreshProgress call that arrived before this menu existed.
			if (startProgressWhenReady)
                showRefreshProgress();
        }
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Play hands this list to the service and sends the play action; pause and stop only send
	 * actions. Previous and next go to the service only when it holds this list; otherwise they
	 * just move the local cursor and redraw. Shuffle toggles the order, and repeat cycles OFF,
	 * ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view == null)
			return;

		int viewId = view.getId();
		if (viewId == R.id.play) {
			if (audioService != null) {
				// The list is handed over first, so the index in the intent refers to this list.
				audioService.setPlaylist(audioPlaylist);
				audioService.refreshPlaylist();
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// Without a playlist the play intent asks for index 0.
				intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", audioPlaylist != null ? audioPlaylist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
				startService(intent);
				Analytics.trackEvent("Radio", "Play", "Radio156392");
			}
		} else if (viewId == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} else if (viewId == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} else if (viewId == R.id.prev)
		{
			// Skipping tracks is sent to the service only while it plays this screen's list.
			if (isPlaylistActive()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if (audioPlaylist != null) {
				audioPlaylist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else if (viewId == R.id.next)
		{
			if (isPlaylistActive()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			}
			else if (audioPlaylist != null) {
				// Moves the local cursor as a manual step; the redraw shows the new current row.
				audioPlaylist.moveToNext(AdvanceMode.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else if (viewId == R.id.indicator_shuffle_box) {
			// Anything other than sequential, such as shuffle, is switched back to sequential.
			if (getPlaybackOrder() == PlaybackOrder.SEQUENTIAL) {
				setPlaybackOrder(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaybackOrder(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (viewId == R.id.indicator_repeat_box) {
			// The stored name is written by setRepeatMode with name(), and OFF is used when
			// nothing is stored yet.
			RepeatMode repeat = RepeatMode.valueOf(getSharedPreferences(
					"com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE)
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
                default:
                    break;
            }
		}
	}

	/**
	 * The item id carries the adapter row given in onCreateContextMenu and the group id picks the
	 * action. Example: sharing row 2 arrives as group 4, id 2, and acts on playlist index 2 plus
	 * listOffset. An id of -1 goes straight to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int position = item.getItemId();
		if (position == -1)
			return super.onContextItemSelected(item);
		position += listOffset;
		switch (item.getGroupId()) {
		// Groups 1 to 3 set the three sound types and each runs only when its flag is on.
		case 1:
			if (ringtoneEnabled)
				setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
			break;
		case 2:
			if (notificationEnabled)
				setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case 3:
			if (alarmEnabled)
				setAsRingtone(position, RingtoneManager.TYPE_ALARM);
			break;

		// Shares one row's text, built by buildListeningText, rather than the now-playing text.
		case 4:
			if (shareEnabled)
			{
				Intent intent = null;
				if (audioPlaylist != null)
				{
					AudioItem audioItem = audioPlaylist.getItem(position);
					if (audioItem != null)
					{
						String nowText = buildListeningText(audioItem);
						if (nowText.length() == 0)
							nowText = getString(R.string.listening_to, ActivityHelper.getAppName(this, themeId));
						
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, nowText);
					}
					else
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

				if (intent != null)
					startActivity(intent);
			}
			break;

		// Downloads without autoplay, and only for downloadable items that are not live streams;
		// the cache service is called directly when connected, else an intent starts it.
		case 12:
			if (audioPlaylist != null) {
				AudioItem audioItem = audioPlaylist.getItem(position);
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
					if (audioCacheService != null)
						audioCacheService.download(audioItem.getUri(), false, false);
					else {
						Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
						intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
			}
			break;

		// Groups 14 and 15 both play the row just like a tap on it.
		case 14:
			playTrack(position);
			Analytics.trackEvent("Radio", "Play", "Radio156392");
			break;

			case 15:
				playTrack(position);
				Analytics.trackEvent("Radio", "Play", "Radio156392");
				break;

            // Stores the item and shows progress dialog 3; onPrepareDialog then starts the fetch
            // for this item.
            case 6:
                if (audioPlaylist != null) {
                    AudioItem audioitem = audioPlaylist.getItem(position);
                    if (audioitem != null && (audioitem.getTrackType().isLiveStream() || enabled))
                    {
                        trackInfoItem = audioitem;
                        showDialog(3);
                    }
                }
                break;

			// Same as group 12 but with autoplay on, and the play is tracked in analytics.
			case 11:
				if (audioPlaylist != null) {
				AudioItem audioItem = audioPlaylist.getItem(position);
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
					if (audioCacheService != null)
						audioCacheService.download(audioItem.getUri(), false, true);
					else {
						Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
						intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
						startService(intent);
					}
					Analytics.trackEvent("Radio", "Play", "Radio156392");
				}
			}
			break;
		// Cancelling needs a connected cache service; there is no intent fallback here.
		case 13:
			if (audioPlaylist != null && audioCacheService != null) {
				AudioItem audioItem = audioPlaylist.getItem(position);
				if (audioItem != null) {
					audioCacheService.cancelDownload(audioItem.getUri());
				}
			}
			break;

		// For the current track the service player is released. In both branches the item's
		// cached position is set to 0, but without the cache service only the current track is
		// changed.
		case 18:
			if (audioService != null && audioPlaylist != null) {
				boolean changed = false;
				// The row is the current position only when the service holds this list and the
				// row is its current index.
				boolean isCurrentTrackFolder = audioPlaylist.isSamePlaylist(audioService.getPlaylist());
				boolean isCurrentPosition = isCurrentTrackFolder && audioPlaylist.isCurrentIndex(position);
				if (isCurrentPosition) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					audioService.releasePlayer();
					if (audioCacheService != null)
						audioCacheService.setPosition(audioPlaylist.getUriAt(position), 0);
					changed = true;
				} else {
					if (audioCacheService != null) {
						audioCacheService.setPosition(audioPlaylist.getUriAt(position), 0);
						changed = true;
					}
				}
				if (changed) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			break;

		// Stops only when the row is the track the service is playing from this list; other rows
		// do nothing.
		case 17:
			if (audioService != null && audioPlaylist != null) {
				boolean isCurrentTrackFolder = audioPlaylist.isSamePlaylist(audioService.getPlaylist());
				boolean isCurrentPosition = isCurrentTrackFolder && audioPlaylist.isCurrentIndex(position);
				if (isCurrentPosition) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			break;

		// Pauses under the same current-row condition as stop.
		case 16:
			if (audioService != null && audioPlaylist != null) {
				boolean isCurrentTrackFolder = audioPlaylist.isSamePlaylist(audioService.getPlaylist());
				boolean isCurrentPosition = isCurrentTrackFolder && audioPlaylist.isCurrentIndex(position);
				if (isCurrentPosition) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			break;

        // Deletes the cached file directly when the cache service is connected, else through a
        // DELETE intent.
        case 19:
            if (audioPlaylist != null) {
                AudioItem audioItem = audioPlaylist.getItem(position);
                if (audioItem != null) {
                    if (audioCacheService != null)
                        audioCacheService.deleteCachedFile(audioItem.getUri());
                    else {
                        Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
                        startService(intent);
                    }
                }
            }
            break;

		// Unknown groups are left to the superclass, and its result becomes the return value.
		default:
			handled = super.onContextItemSelected(item);
			break;

		}
		return handled;
	}

	/**
	 * Inflates the controls, wires the buttons, applies the theme and registers the list for
	 * context menus. It then restores the track-info and refresh flags from saved state, and gets
	 * the playlist in one of three ways: it waits for a manager that is already busy, sends LOAD
	 * for the saved file, or builds the list now from the resource arrays when it is not
	 * expandable.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// An inflated id of -1 lets the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null)
				{
					try
					{
						// A parse failure keeps the layout's default text color.
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e)
					{
						// keep the default text color
					}
				}
			}
		}

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		Analytics.init(this);

		if (themeId == -1)
			themeId = ActivityHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.setupHomeButton(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "button_grid"));
			ActivityHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio156392_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			frosting.setBackgroundColor(0x7f333333);
		}

		// Records whether the track info dialog was open or still being fetched before recreation;
		// this shortens the playlist LOAD age below.
		boolean hadTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");

			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null)
                hadTrackInfo = true;
            else if (showingTrackInfo)
                hadTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            listOffsetTrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// The saved status line is pushed back to the title view.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
                setTrackTitle(statusText);

			// Restores a spinner request that was still waiting for the refresh menu item.
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// Only a fresh create allows the one-time initial playback in updateListView.
		initialLoad = savedInstanceState == null;

		// When the manager is already loading or expanding, no new LOAD is sent; the result
		// arrives later through PlaylistManagerReceiver. The flags are computed here only on a
		// fresh create, and the spinner is shown only while expanding.
		if (Radio156392_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio156392_track_types, R.array.Radio156392_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio156392_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio156392_track_types, R.array.Radio156392_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				
				// Maximum age of the saved playlist file: 24 × 60 × 60 × 1000 = 86400000 ms, one
				// day.
				long maxAge = 86400000;
				// Drops to 0 when the track info dialog was open or being fetched before
				// recreation.
				if (showingTrackInfo || hadTrackInfo)
					maxAge = 0;

				Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio156392.PlaylistManager.action.LOAD", null,
						this, Radio156392_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio156392_playlist.json");
				intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
			} else {
				// A non-expandable playlist is built at once from the four resource arrays, so the
				// list fills now; initial playback waits for the service connection.
				audioPlaylist = new PlaylistExpander(this)
				.setPath("Radio156392/radio_playlist_289377_295341_156392")
				.setTrackResources(this, R.array.Radio156392_track_files, R.array.Radio156392_track_titles,
						R.array.Radio156392_track_descriptions, R.array.Radio156392_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaybackOrder(getPlaybackOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName()).build();
				updateListView(listView);
			}
		}

		// Lets the hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ScreenHelper.setup(this);

        // Reads the rotation of the default display at the end of creation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
	}

    /**
     * statusText is recorded before the view is touched, so saved state and the receivers see the
     * latest text even when the layout has no title view.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Last text given to setTrackTitle; it is saved as "StatusText", and the receivers compare it
     * with the no_track placeholder.
     */
    String statusText;

    @Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data)
	{
		super.onActivityResult(reqCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
    /**
     * Entries use the adapter row as item id, which onContextItemSelected turns back into a
     * playlist index. A row outside the playlist gets no header and no entries. Track info is
     * added only for a non-null item, and the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position is the adapter row; listOffset turns it into a playlist index.
        int listPosition = info.position + listOffset;
	        
        if (audioPlaylist == null || !audioPlaylist.isValidIndex(listPosition))
        	return;

		AudioItem audioItem = audioPlaylist.getItem(listPosition);
		if (audioItem != null) {
			menu.setHeaderTitle(audioItem.getTitle());
			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		}
		else
			menu.setHeaderTitle(R.string.audio_context_menu_title);

		if (ringtoneEnabled && hasTelephony())
		{
			menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
		}
		
		if (notificationEnabled)
		{
			menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
		}

		if (alarmEnabled)
		{
			menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
		}

		if (shareEnabled)
		{
			menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

    /**
     * Dialog 0 comes from DialogHelper, dialog 2 is the track info alert, and dialog 3 is the
     * indeterminate progress shown while info is fetched. Contents are filled in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogHelper.createDialog(this);
                break;
            case 2:
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields and scroll view.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                showingTrackInfo = false;
                                listOffsetTrackInfoScrollY = 0;
                                // Removing the dialog makes the next showDialog(2) build a fresh
                                // one; OK and cancel close it in the same way.
                                removeDialog(2);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                                listOffsetTrackInfoScrollY = 0;
                                removeDialog(2);
                            }
                        }).create();
                break;
            case 3:
                {
                    // Cancelling this dialog aborts the running fetch and drops the pending item,
                    // so a late result finds no item to save.
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    dialog = progressDialog;
                    progressDialog.setMessage(getString(R.string.getting_track_info));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialogInterface) {
                            if (infoTask != null) {
                                infoTask.cancel(true);
                                infoTask = null;
                            }
                            trackInfoItem = null;
                        }
                    });
                    break;
                }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
	
    /**
     * Cancels a running info fetch and drops the service and item references; the background
     * image's drawables are cleared so the view no longer holds them.
     */
    @Override
    protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService audioServiceCopy = audioService;
		if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
		}

        trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null)
		{
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

    /**
     * A tap plays the row; negative playlist positions are ignored, and the superclass still sees
     * the click.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
		int listPosition = position + listOffset;
		if (listPosition >= 0) {
			playTrack(listPosition);
			Analytics.trackEvent("Radio", "Play", "Radio156392");
		}
		super.onListItemClick(listView, view, position, id);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
		switch (item.getItemId()) {
	    case R.id.stop:
	        if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	        	startService(intent);
	        }
	        break;
		    	
	    case R.id.refresh:
            savePreferences();
            expandPlaylist();
	        Analytics.trackEvent("Radio", "Refresh", "Radio156392");
	        Analytics.logEvent("Radio", "Refresh", null);
	        break;
            
	    case R.id.shuffle_mode_on:
	        setPlaybackOrder(PlaybackOrder.SHUFFLE, null);
	        // Returning unhandled lets the click still reach ActivityHelper's common handler and
	        // the superclass.
	        handled = false;
	        break;
	        
	    case R.id.shuffle_mode_off:
	        setPlaybackOrder(PlaybackOrder.SEQUENTIAL, null);
	        handled = false;
	        break;
	        
	    case R.id.share:
            startActivity(buildShareIntent());
	        break;
	        
	    // Without a playlist the repeat items fall through to the common handler and the
	    // superclass.
	    case R.id.repeat_mode_off:
	    	if (audioPlaylist != null)
	    		setRepeatMode(RepeatMode.OFF, null);
	    	else
	    		handled = false;
	        break;
	        
	    case R.id.repeat_mode_single:
	    	if (audioPlaylist != null)
	    		setRepeatMode(RepeatMode.ONE_TRACK, null);
	    	else
	    		handled = false;
	        break;
	        
	    case R.id.repeat_mode_all:
	    	if (audioPlaylist != null)
	    		setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    	else
	    		handled = false;
	        break;
	        
	    // This only shows the no-current-track toast.
	    case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        break;
	        
	    default:
	    	handled = false;
	        break;
	        
	    }

        // Handled here, handled as a common item, or handled by the superclass all count as
        // consumed.
        if (handled || ActivityHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item))
            return true;
        else
            return false;
    }

    /**
     * Saving on every pause keeps the scroll position and playback state current for the next
     * updateListView.
     */
    @Override
    protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		savePreferences();
		retainingInstance = false;
    }

	/**
	 * For dialog 2 it fills each section and hides its heading, line and text when the value is
	 * empty. For dialog 3 it starts the fetch: a stream goes to MetadataTask unless its URI failed
	 * last time, and a file goes to AssetInfoTask or RemoteInfoTask. A missing item closes the
	 * spinner with an error toast.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
        if (id == 2)
        {
            if (showingTrackInfo)
            {
                if (trackInfoView != null)
                {
                    TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleTextView != null)
                    {
                        // An empty title shows the track_has_no_title placeholder instead.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                            titleTextView.setText(trackInfoTitle);
                        else
                            titleTextView.setText(getString(R.string.track_has_no_title));
                    }

                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Artist, album and year are always blanked by setTrackInfo, so their rows
                    // show only with values restored from saved state.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (artistHeadingView != null)
                            artistHeadingView.setVisibility(View.VISIBLE);
                        if (artistLineView != null)
                            artistLineView.setVisibility(View.VISIBLE);
                        if (artistTextView != null)
                        {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (artistHeadingView != null)
                            artistHeadingView.setVisibility(View.GONE);
                        if (artistLineView != null)
                            artistLineView.setVisibility(View.GONE);
                        if (artistTextView != null)
                            artistTextView.setVisibility(View.GONE);
                    }

                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (albumHeadingView != null)
                            albumHeadingView.setVisibility(View.VISIBLE);
                        if (albumLineView != null)
                            albumLineView.setVisibility(View.VISIBLE);
                        if (albumTextView != null)
                        {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (albumHeadingView != null)
                            albumHeadingView.setVisibility(View.GONE);
                        if (albumLineView != null)
                            albumLineView.setVisibility(View.GONE);
                        if (albumTextView != null)
                            albumTextView.setVisibility(View.GONE);
                    }

                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (yearHeadingView != null)
                            yearHeadingView.setVisibility(View.VISIBLE);
                        if (yearLineView != null)
                            yearLineView.setVisibility(View.VISIBLE);
                        if (yearTextView != null)
                        {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (yearHeadingView != null)
                            yearHeadingView.setVisibility(View.GONE);
                        if (yearLineView != null)
                            yearLineView.setVisibility(View.GONE);
                        if (yearTextView != null)
                            yearTextView.setVisibility(View.GONE);
                    }

                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (shoutcastHeadingView != null)
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        if (shoutcastLineView != null)
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        if (shoutcastTextView != null)
                        {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (shoutcastHeadingView != null)
                            shoutcastHeadingView.setVisibility(View.GONE);
                        if (shoutcastLineView != null)
                            shoutcastLineView.setVisibility(View.GONE);
                        if (shoutcastTextView != null)
                            shoutcastTextView.setVisibility(View.GONE);
                    }

                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if (descriptionHeadingView != null)
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        if (descriptionLineView != null)
                            descriptionLineView.setVisibility(View.VISIBLE);
                        if (descriptionTextView != null)
                        {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posting the scroll lets it run after the dialog lays out the
                                // description, restoring the saved scroll offset.
                                scrollView.post(new Runnable()
                                {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, listOffsetTrackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        if (descriptionHeadingView != null)
                            descriptionHeadingView.setVisibility(View.GONE);
                        if (descriptionLineView != null)
                            descriptionLineView.setVisibility(View.GONE);
                        if (descriptionTextView != null)
                            descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3)
        {
            // The item is captured in a final local because the callbacks below use it after
            // trackInfoItem may have been cleared.
            final AudioItem item = trackInfoItem;
            if (item != null)
            {
                if (item.getTrackType().isLiveStream())
                {
                    // Only query a stream URL that did not fail last time
                    if (differsFromLast(item.getUri()))
                    {
                        // Kept set while the request runs, so onSaveInstanceState can store it as
                        // the pending item.
                        trackInfoItem = item;
                        TrackListener2 metadataCallback = new TrackListener2() {
                            @Override
                            public void onTrackLoaded(StreamMetadata metadata)
                            {
                                // After a failure this gets StreamMetadata.empty()
                                postTrackInfo(item, metadata);
                            }

                            @Override
                            public void onError(String url, int code)
                            {
                                lastBad7Html = url;
                            }
                        };

                        // The task is stored in infoTask so that cancelling the progress dialog or
                        // destroying the activity can abort it.
                        MetadataTask task = new MetadataTask(metadataCallback);
                        infoTask = task;
                        task.execute(item.getUri());
                    }
                    else
                        postTrackInfo(item, StreamMetadata.empty());
                } else // File
                {
                    // Files follow the same pending-item rule as streams; the callback reports
                    // only whether metadata was read.
                    trackInfoItem = item;
                    InfoLoadListener callback = new InfoLoadListener() {

                        @Override
                        public void onMetadataLoaded(TrackMetadata metadata)
                        {
                            // Null metadata closes the spinner without showing the info dialog.
                            // A file carries no stream status.
                            if (metadata != null)
                                postTrackInfo(item, StreamMetadata.empty());
                            else
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            if (!Radio156392.this.isFinishing()) {
                                                trackInfoItem = null;
                                                removeDialog(3);
                                            }
                                        }
                                    });
                                }
                        }
                    };
                    // Assets are read through a file descriptor; other files are passed to
                    // RemoteInfoTask by URI.
                    if (item.isAsset())
                    {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        infoTask = task;
                        try
						{
							String path = item.getUri();
							String audioFolder = audioPlaylist != null ? audioPlaylist.getFolder() : null;
							// Example: folder "radio" and URI "a.mp3" give the asset path
							// "radio/a.mp3"; a null or empty folder leaves the URI as is.
							if (audioFolder != null && !"".equals(audioFolder))
                                path = audioFolder + "/" + path;
							AssetFileDescriptor afd = getAssets().openFd(path);
							task.execute(afd);
						} catch (IOException e)
						{
							// If the asset cannot be opened, the pending state is cleared and the
							// spinner is removed on the handler's thread unless the activity is
							// finishing.
							e.printStackTrace();
				            infoTask = null;
				            trackInfoItem = null;
				            if (handler != null)
				            	handler.post(new Runnable()
				            	{
				            		public void run()
				            			{
				            				if (!Radio156392.this.isFinishing())
				            					removeDialog(3);
				            			}
				            		});
						}
                    }
                    else
                    {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        infoTask = task;
                        task.execute(item.getUri());
                    }
                }
            }
			else
			{
				// A missing item closes the spinner with an error toast and logs the failure to
				// analytics.
				if (handler != null)
					handler.post(new Runnable()
					{
						public void run()
						{
							if (!Radio156392.this.isFinishing()) {
								removeDialog(3);
								Toast.makeText(Radio156392.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
					});

				Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
        }
        else if (id == 0)
        {
            // Dialog 0 is filled by DialogHelper.
            DialogHelper.prepareDialog(dialog);
        }
    }

    @Override
    protected void onRestart() {
		super.onRestart();
		// The lifecycle helper hears about restarts only for expandable playlists.
		if (playlistExpandable)
			LifecycleHelper.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		// Applied in onResume after the list view exists.
		listState = state.getParcelable("listState");
	}

    @Override
    public Object onRetainNonConfigurationInstance()
    {
    	// Marks that the activity is being recreated with retained state; onPause clears the mark.
    	retainingInstance = true;
    	return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    protected void onResume()
    {
		super.onResume();
    	// The saved list state is applied once and then dropped, so later resumes keep the user's
    	// scroll.
    	if (listState != null) {
			getListView().onRestoreInstanceState(listState);
            listState = null;
    	}

		LifecycleHelper.onResume(this);
    }

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Writes the same keys onCreate reads. The dialog scroll is captured only while the info
		// dialog is shown.
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (trackInfoItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		savedInstanceState.putString("LastBad7Html", lastBad7Html);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog view and saved only when the dialog is
        // showing.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                listOffsetTrackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", listOffsetTrackInfoScrollY);
            }
        }

		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		// These flags let onCreate restore the refresh item and a pending spinner without asking
		// the manager again.
		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

    /**
     * Binds the service unless it is already bound or a bind is pending, registers the three
     * receivers if they are not yet registered, then refreshes the now-playing display and starts
     * the analytics session.
     */
    @Override
    protected void onStart() {
		super.onStart();
		
		LifecycleHelper.onStart(this);
		
		ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeId);

		playbackMode = PodcastPreferences.getPlaybackMode(this);

		// Both flags are checked, since playTrack can also start a bind before onStart runs.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Receivers are created and registered only when null; onStop nulls them, so each start
		// and stop pair registers them once.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev295341.app289377.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.Radio156392.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev295341.app289377.Radio156392.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev295341.app289377.Radio156392.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev295341.app289377.Radio156392.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev295341.app289377.Radio156392.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}

        updateNowPlaying();
		Analytics.startSession(this, "Radio");
    }
    
    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, unbinds the
     * service and unregisters every receiver. Cached views are dropped so they are looked up
     * again, and the spinner is hidden.
     */
    @Override
    protected void onStop() {
		super.onStop();

		// Skipped while the manager is saving or expanding.
		if (playlistExpandable && !Radio156392_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
		}

		// Clearing both flags lets the next onStart bind again.
		if (serviceBound) {
			unbindService(audioServiceConnection);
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

        // Clearing the cached views makes updateNowPlaying and the receivers look them up again
        // after a restart.
        trackTitleView = null;
		seekBar = null;

		// Also clears any pending spinner request, so it is not replayed when the menu is rebuilt.
		hideRefreshProgress();

        LifecycleHelper.onStop(this);
		Analytics.endSession(this);
    }

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Turns service broadcasts into UI updates on the owning activity. Every broadcast is ignored
	 * unless the service holds the activity's playlist.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Radio156392 activity;

		public AudioServiceReceiver(Radio156392 owner) {
			this.activity = owner;
		}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts about another list are ignored, so controls on this screen keep their
            // state.
            if (activity.isPlaylistActive()) {
                if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
                    int playerType = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);
                    PlaybackState playbackState = PlaybackState.valueOf(state);
                    switch (playbackState) {
                        // Preparing shows the new title and the pause button, stops the blinking
                        // and resets the time and seek bar to zero.
                        case Preparing:
                            if (this.activity.audioService != null) {
                                String trackTitle = this.activity.audioService.getNowPlayingText();
                                this.activity.setTrackTitle(trackTitle);
                            }
                            this.activity.updatePlayPause(true);
                            if (this.activity.controlsHelper != null && this.activity.currentTimeView != null) {
                                this.activity.controlsHelper.stopBlinking();
                                this.activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (this.activity.seekBar != null)
                                this.activity.seekBar.setProgress(0);
                            this.activity.setCurrentTime("0:00");
                            break;
                        // Stopped resets the time and seek bar, shows play, and clears the title
                        // unless it already shows the no_track placeholder.
                        case Stopped:
                            if (this.activity.seekBar == null)
                                this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                            if (this.activity.seekBar != null)
                                this.activity.seekBar.setProgress(0);
                            this.activity.setCurrentTime("0:00");
                            this.activity.updatePlayPause(false);
                            if (this.activity.controlsHelper != null && this.activity.currentTimeView != null) {
                                this.activity.controlsHelper.stopBlinking();
                                this.activity.currentTimeView.setVisibility(View.VISIBLE);
                            }

                            // A title that is null or the no_track placeholder is left as it is.
                            if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                                String trackTitle = "";
                                this.activity.setTrackTitle(trackTitle);
                            }
                            break;
                        // Playing refreshes now-playing, which also starts the time updater.
                        case Playing:
                            this.activity.updateNowPlaying();
                            this.activity.updatePlayPause(true);
                            if (this.activity.controlsHelper != null && this.activity.currentTimeView != null) {
                                this.activity.controlsHelper.stopBlinking();
                                this.activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;
                        // Paused makes the elapsed time blink through the controls helper.
                        case Paused:
                            this.activity.updatePlayPause(false);
                            if (this.activity.controlsHelper != null)
                                this.activity.controlsHelper.startBlinking();
                            break;
                        default:
                            break;
                    }
                    // Every state change redraws the rows so their markers match the new state.
                    BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action)) {
                    if (this.activity.seekBar != null) {
                        int seekPosition = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
                        this.activity.seekBar.setProgress(seekPosition);
                        this.activity.setCurrentTime(TimeFormatter.format(seekPosition));
                    } else {
                        int seekPosition = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
                        this.activity.setCurrentTime(TimeFormatter.format(seekPosition));
                    }
                } else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // Empty text becomes the no_track placeholder; while stopped, a new text is
                    // replaced by "" unless the title shows the placeholder, matching the Stopped
                    // case.
                    String text = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
                    if (text == null || text.length() == 0)
                        text = this.activity.getString(R.string.no_track);
                    else {
                        if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped
                                && this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            text = "";
                        }
                    }

                    this.activity.setTrackTitle(text);
                } else if ("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)) {
                    // An error message replaces the title; a broadcast without a message changes
                    // nothing.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
                    if (errorMessage != null)
                        this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

	/**
	 * Registered in onStart for ringtone-set and error broadcasts; its handler does nothing.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio156392 activity;
		
		public SetRingtoneReceiver(Radio156392 owner)
		{
			this.activity = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ringtone results need no handling on this screen
		}
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio156392 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts need no handling on this screen
		}
		
	}

    /**
     * Applies the playlist manager's results to the activity: a loaded or expanded list replaces
     * audioPlaylist, a list that was not loaded triggers expansion, and an expansion error stops
     * the spinner.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio156392 activity;
		
		public PlaylistManagerReceiver(Radio156392 owner)
		{
			this.activity = owner;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action is compared against the full broadcast action string registered in
			// onStart.
			String action = intent.getAction();
			if ("com.mivorio.dev295341.app289377.Radio156392.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Decided before the list is replaced: true when the service has no list or holds
				// this screen's current one.
				boolean isCurrentTrackFolder = false;
				if (activity.audioService != null)
				{
					if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.audioPlaylist))
					{
						isCurrentTrackFolder = true;
					}
				}
				// Repeat mode is reset to OFF, while the playback order carries over from the list
				// being replaced.
				RepeatMode oldRepeatMode = RepeatMode.OFF;
				PlaybackOrder oldPlaybackOrder = activity.getPlaybackOrder();
				Playlist loadedPlaylist = Radio156392_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null)
				{
					activity.audioPlaylist = loadedPlaylist;
					activity.audioPlaylist.setRepeatMode(oldRepeatMode);
					activity.audioPlaylist.setPlaybackOrder(oldPlaybackOrder);
					// Syncs with the service, redraws and saves the list, and hands it to the
					// service when the service was on this screen's list or had none.
					activity.syncServicePlaylist(activity.audioPlaylist);
					activity.updateListView(activity.getListView());
					activity.savePlaylist();

					// When the service had no list, isCurrentTrackFolder is true as well, so the
					// loaded list is handed over.
					if (isCurrentTrackFolder)
					{
						activity.audioService.setPlaylist(activity.audioPlaylist);
						activity.audioService.refreshPlaylist();
					}

					activity.updateNowPlaying();
					if (activity.audioService != null && activity.isPlaylistActive()
							&& activity.audioService.getState() == PlaybackState.Paused)
					{
						if (activity.controlsHelper != null)
							activity.controlsHelper.startBlinking();
					}
				}
			} else if ("com.mivorio.dev295341.app289377.Radio156392.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// A saved list that could not be loaded is rebuilt by expansion from the resource
				// arrays.
				activity.expandPlaylist();
			} else if ("com.mivorio.dev295341.app289377.Radio156392.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Same steps as after a load, but the list is not saved here because expansion
				// already asked the manager to save it.
				boolean isCurrentTrackFolder = false;
				if (activity.audioService != null)
				{
					if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.audioPlaylist))
					{
						isCurrentTrackFolder = true;
					}
				}
				RepeatMode oldRepeatMode = RepeatMode.OFF;
				PlaybackOrder oldPlaybackOrder = activity.getPlaybackOrder();
				Playlist loadedPlaylist = Radio156392_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null)
				{
					activity.audioPlaylist = loadedPlaylist;
					activity.audioPlaylist.setRepeatMode(oldRepeatMode);
					activity.audioPlaylist.setPlaybackOrder(oldPlaybackOrder);
					activity.syncServicePlaylist(activity.audioPlaylist);
					activity.updateListView(activity.getListView());

					if (isCurrentTrackFolder)
					{
						activity.audioService.setPlaylist(activity.audioPlaylist);
						activity.audioService.refreshPlaylist();
					}
				}
				// The spinner stops even when no expanded list was delivered.
				activity.hideRefreshProgress();
			} else if ("com.mivorio.dev295341.app289377.Radio156392.PlaylistManager.broadcast.ERROR".equals(action))
			{
				// The status extra must name a PlaylistStatus constant; a broadcast without it is
				// ignored.
				String status = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
				if (status != null)
				{
					PlaylistStatus ps = PlaylistStatus.valueOf(status);
					switch (ps)
					{
						// Only an expansion error has a visible effect here: it stops the spinner.
						case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
							break;

						default:
							break;
					}
				}
			}
		}
    }
}
