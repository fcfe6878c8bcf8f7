/*
 * Radio station screen that shows the station playlist in a list, binds to the audio service to
 * play it, and mirrors playback through three receivers that are registered in onStart and
 * unregistered in onStop. The playlist is either built from resource arrays in onCreate or, when
 * expandable, loaded or expanded by the playlist manager service, whose broadcasts replace
 * currentPlaylist and push it to the audio service through syncServicePlaylist. Context menu
 * groups start ringtone, share, cache and track info actions. Track info is fetched by a task
 * started while dialog 3 is prepared, and the trackInfo fields it fills are shown by dialog 2.
 * Shuffle and repeat choices go to a shared preferences file, and the list position goes to the
 * activity's own preferences.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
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

public class Radio61992 extends SherlockListActivity implements
		OnClickListener {
	
	/**
	 * Static, so every instance of this activity shares it; it is private and only read, through
	 * isAutoResume.
	 */
	private static boolean sAutoPlayEnabled = true;
	Playlist currentPlaylist;
	AudioService audioService;
	AudioCacheService audioCacheService;
    /**
     * Cancelled and cleared in onStop.
     */
    private AsyncTask<?, ?, ?> playlistLoadTask;

	/**
	 * The last text given to setTrackTitle; it is saved across recreation and compared with the
	 * no-track string to decide whether a stop blanks the title.
	 */
	String statusText;
	/**
	 * True when the track resources call for expansion; it picks between a manager-loaded and a
	 * resource-built playlist, makes onStop save the file, and makes onRestart call
	 * LifecycleHelper.
	 */
	private boolean playlistExpandable;
	
	private static HomeAsUpHelper sStyleHelper = new HomeAsUpHelper();

	/**
	 * Set when bindService is called, and cleared in onStop together with serviceConnected, so
	 * onStart binds at most once per start.
	 */
	private boolean bindRequested = false;
	boolean cacheServiceBound;
	private Radio61992$AudioServiceReceiver audioServiceReceiver;
	private Radio61992$SetRingtoneReceiver setRingtoneReceiver;
	private Radio61992$PlaylistManagerReceiver playlistManagerReceiver;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in each onPause.
	 */
	private boolean retainingInstance;
	/**
	 * List view state saved in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume.
	 */
	private Parcelable listState;
	
	/**
	 * -1 means not looked up yet; onCreate fills it from ActivityHelper.
	 */
	int themeId = -1;
	SeekBar seekBar;
	TextView currentTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private PlaybackMode playerMode = PlaybackMode.STREAM;

	/**
	 * Added to list positions to turn them into playlist indexes. It is private and never assigned
	 * here, so it stays 0 and list position 3 maps to playlist index 3.
	 */
	private int playlistOffset;

	/**
	 * Created once and reused by showToast, so a new message replaces the text of the one on
	 * screen.
	 */
	private Toast toast = null;

	/**
	 * Decides whether playTrack binds again and whether onStop unbinds.
	 */
	boolean serviceConnected = false;

	/**
	 * The refresh menu item once the options menu exists; it is null before that or when the menu
	 * dropped the item.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before refreshMenuItem existed; onCreateOptionsMenu applies
	 * it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item; it is set for expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * Menu switches: with these values the context menu offers only track info and share, and the
	 * share provider is not used.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;

	boolean actionPending = false;

	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * The display rotation read in onCreate; -1 until then.
	 */
	private int displayRotation = -1;

	private ServiceConnection audioConnection = new AudioConnection2(this);
	private ServiceConnection cacheConnection = new CacheConnection(this);

	/**
	 * Blinks the current-time view while playback is paused; the receivers start and stop it.
	 */
	ControlsHelper progressTicker = new ControlsHelper(new TickCallback(this));
	/**
	 * Scheduled one second ahead by updateNowPlaying while the service is playing.
	 */
	Runnable positionUpdater = new PositionRunnable(this);

	/**
	 * Builds the "listening to" share text for an item. Without a title, the URI is used, or "" if
	 * there is none. With a title, any non-empty artist, album and year are added in parentheses,
	 * separated by commas, followed by the URI when the item asks for it to be shared. For
	 * example, title "Jazz FM", artist "X", empty album and year "1999" give "Jazz FM (X, 1999)".
	 * A null item formats an empty string.
	 */
	private String describeItem(AudioItem item) {
		String currentTitle = "";
		if (item != null) {
			currentTitle = item.getTitle();
			if (currentTitle == null || currentTitle.length() <= 0) {
				String description = item.getUri();
				if (description != null && description.length() > 0) {
					currentTitle = item.getUri();
				} else {
					currentTitle = "";
				}
			} else {
				String subtitle = item.getArtist();
				String year = item.getAlbum();
				String genre = item.getYear();
				
				boolean haveSubtitle = subtitle != null && subtitle.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				boolean haveGenre = genre != null && genre.length() > 0;
				
				if (haveSubtitle || haveYear || haveGenre) {
					currentTitle += " (";
					if (haveSubtitle) {
						currentTitle += subtitle;
						if (haveYear) {
							currentTitle += ", " + year;
						}
						if (haveGenre) {
							currentTitle += ", " + genre;
						}
					} else if (haveYear) {
						currentTitle += year;
						if (haveGenre) {
							currentTitle += ", " + genre;
						}
					} else {
						if (haveGenre) {
							currentTitle += genre;
						}
					}
					currentTitle += ")";
				}
				
				// Only titled items add the URI here, since the untitled branch already used the
				// URI as the whole text.
				if (item.shouldShareUri()) {
					if (currentTitle.length() > 0) {
						currentTitle += " ";						
					}
					currentTitle += item.getUri();
				}
			} 
		}

		return getString(R.string.listening_to, currentTitle);
	}
	
	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * is valid, that the item is not a live stream, and, for TYPE_RINGTONE, that the device has
	 * phone service; each failure shows a long toast. On success the item, folder and type go to
	 * SetRingtoneService. type must be one of the three RingtoneManager types, or
	 * getRingtoneTypeName throws while the toast is built.
	 */
	private void setRingtone(int menuIndex, int type) {
		if (! Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(
					this, 
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
					Toast.LENGTH_LONG)
				.show();
			return;
		}
		
		if (currentPlaylist != null) {
			AudioItem item = null;
			if (currentPlaylist.isValidIndex(menuIndex)) {
				item = currentPlaylist.getItem(menuIndex);
			}
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					Toast.makeText(
							this, 
							getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
							Toast.LENGTH_LONG)
						.show();
				} else if ((! hasPhoneService()) && (type == RingtoneManager.TYPE_RINGTONE)) {
					Toast.makeText(
							this, 
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG)
						.show();
				} else {
					Intent setRing = new Intent(this, SetRingtoneService.class);
					setRing.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", item);
					setRing.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.getFolder());
					setRing.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE", type);
					startService(setRing);
				}
			} else {
				Toast.makeText(
						this, 
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG)
					.show();
			}
		} else {
			Toast.makeText(
					this, 
					R.string.error_no_playlist,
					Toast.LENGTH_LONG)
				.show();
		}
	}

	/**
	 * Creates the PlaylistAdapter on first use and afterwards only swaps its playlist. It then
	 * restores the list position saved by savePlaylistPosition, and on a fresh creation it may
	 * start playback. A null list does nothing, so that check waits for a later call.
	 */
	void refreshListAdapter(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, currentPlaylist, R.layout.audio_list_row_radio61992));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(currentPlaylist);
				}
			}

			// Restore saved list position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int offset = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, offset);
			}
			
			// See if we can start playing
			if (firstSyncPending && currentPlaylist != null && audioService != null) {
				// Starts track 0 when the service is stopped, or paused on another list. If it is
				// paused on this same playlist, nothing starts and the paused track stays.
				boolean samePlaylist = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
				boolean service_stopped = audioService.isStopped();				
				if (service_stopped || (audioService.isPaused() && (! samePlaylist))) {
					playTrack(0);
				} 
				// Cleared only once the check could run; without a service or a playlist it stays
				// pending for the next call.
				firstSyncPending = false;
			}
		}
	}

	/**
	 * Ends the pending fetch and hands the result to the handler, so the fields and the dialog are
	 * updated on the handler's thread whatever thread calls this.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		trackInfoTask = null;
		pendingInfoItem = null;
		if (handler != null) {
			handler.post(new Radio61992TrackInfoPoster(this, item, metadata));
		}
	}

	/**
	 * Fills the fields shown by dialog 2. item must not be null, because its title and description
	 * are read without a check. Artist, album and year are set to "" in each case.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			// With title "Jazz FM" and song "Blue", the result is "Jazz FM", two line separators,
			// then "Blue"; an empty song title leaves only "Jazz FM".
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// One line each for status, listeners, peak, max and bitrate; any non-zero stream
			// status counts as online.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStreamStatus() != 0
						? getString(R.string.metadata_status_online)
						: getString(R.string.metadata_status_offline))
				.append(newline)
				.append(getString(R.string.metadata_current_listeners,
						metadata.getCurrentListeners(), metadata.getUniqueListeners()))
				.append(newline)
				.append(getString(R.string.metadata_peak_listeners,
						metadata.getPeakListeners()))
				.append(newline)
				.append(getString(R.string.metadata_max_listeners,
						metadata.getMaxListeners()))
				.append(newline)
				.append(getString(R.string.metadata_bitrate,
						metadata.getBitrate()))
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
	 * Clears the track info fields before a result refills them.
	 */
	void resetTrackInfo() {
		trackInfoTitle = "";
		trackInfoAlbum = "";
		trackInfoArtist = "";
		trackInfoYear = "";
		trackInfoShoutcast = "";
		trackInfoDescription = "";
	}

	/**
	 * The fetch is over: no task and no item count as pending any more.
	 */
	void stopInfoLoading() {
		trackInfoTask = null;
		pendingInfoItem = null;
	}

	/**
	 * New track info starts at the top of the dialog; onPrepareDialog fills the views.
	 */
	void refreshTrackInfoViews() {
		trackInfoScrollY = 0;
	}

	/**
	 * Starts the time blinking, as for a paused service.
	 */
	void startTimeBlinking() {
		if (progressTicker != null) {
			progressTicker.startBlinking();
		}
	}

	/**
	 * The cache service went away.
	 */
	void clearCacheState() {
		audioCacheService = null;
	}

	/**
	 * The flag the connections hand to the service as its auto-resume setting.
	 */
	static boolean isAutoResume() {
		return sAutoPlayEnabled;
	}

	/**
	 * Returns the static HomeAsUpHelper that onCreate also uses to set up the home button.
	 */
	static HomeAsUpHelper getGridHelper() {
		return sStyleHelper;
	}

	/**
	 * True only when the cache service is bound and a file exists at its local path for this URI;
	 * a null or empty URI gives false without asking the service.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	// Hand the playlist to the service, keeping the service's current track selected
	void syncServicePlaylist(Playlist playlist) {
		// If the service holds the same instance as currentPlaylist, only the playback state is
		// copied. If it holds a different playlist, the method returns without touching the
		// service. If it holds a different instance of the same playlist, its current track is
		// carried into the new one.
		if (audioService != null && playlist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				// Runs before isSameInstance and isSamePlaylist below; keep that order.
				Playlist.validateState();
				if (! audioPlaylist.isSameInstance(currentPlaylist)) {
					if (! audioPlaylist.isSamePlaylist(playlist)) {
						return;
					}
					// When slot 4 of the service's list still holds the playing track, 4 is kept.
					// Otherwise the service's current item is searched in the new list, first as
					// an item and then by URI. If it is not found, -1 stays, and the index is set
					// only if isValidIndex accepts it.
					int currentIndex = audioPlaylist.getCurrentIndex();
					if (currentIndex == -1
							|| ! AudioItem.isSameTrack(audioPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = playlist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					if (playlist.isValidIndex(currentIndex)) {
						playlist.setCurrentIndex(currentIndex);
					}
				}
				// The new playlist takes on the service's playback state, so the row indicators
				// match what is playing.
				playlist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service had no playlist, so in that case the new playlist is
			// handed over directly.
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Applies the order to both the activity's and the service's playlist and stores its name
	 * under PLAYLIST_MODE in the shared AudioActivity preferences. The toast appears only for
	 * non-empty text, so menu items pass null to stay silent.
	 */
	private void setPlaylistMode(PlaybackOrder order, String toast) {
		if (currentPlaylist != null) {
			currentPlaylist.setPlaybackOrder(order);
		}
        Playlist theirList = null;
		if (audioService != null) {
			theirList = audioService.getPlaylist();
		}
        if (theirList != null) {
            theirList.setPlaybackOrder(order);
        }

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Applies repeat to the service and the playlist, then stores it under REPEAT_MODE in the same
	 * file; the repeat indicator in onClick cycles from that stored value.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (currentPlaylist != null) {
			currentPlaylist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Shows pause and hides play only when playing is true and the service holds this playlist; in
	 * every other case play shows. Buttons are looked up by id if they are not cached yet.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean our_audio = playing && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (our_audio) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (our_audio) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Makes index current, hands the playlist to the service with auto-resume off, and starts the
	 * service's play action with TRACK_INDEX. Requires the list adapter to be set, since the item
	 * is read from it. Without a connection it binds with the same intent instead of updating the
	 * display now.
	 */
	private void playTrack(int index) {
		if (currentPlaylist != null) {
			currentPlaylist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(index);

		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(currentPlaylist);
				audioService.refreshPlaylist();
                audioService.setAutoResume(false);

				Intent intent = new Intent(
						audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra(
						"com.mivorio.dev295341.app289377.extra.TRACK_INDEX",
						index);
				startService(intent);

				// Clearing the cached view makes updateNowPlaying's null test pass, so the next
				// update rewrites the title from the service.
				trackTitleView = null;
				if (!serviceConnected) {
					bindRequested = true;
					bindService(intent, audioConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * Stores the text in statusText even when the view can't be found, so it is still saved across
	 * recreation.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Builds a playlist with the station path, the current order and repeat OFF, but with no track
	 * resources, and puts it in the manager's static slot. It then asks the manager to expand it,
	 * passing the four resource array ids and the file name, and shows the spinner until
	 * PLAYLIST_EXPANDED or ERROR_EXPANDING hides it. If the builder returns null, a toast shows
	 * and the list is refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61992.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio61992_PlaylistManager.class);
		Playlist expandedPlaylist = new PlaylistExpander(this)
			.setPath("Radio61992/radio_playlist_289377_295341_61992")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaybackOrder(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwnerClass(getClass().getName())
			.build();
		if (expandedPlaylist != null) {
			Radio61992_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", R.array.Radio61992_track_files);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio61992_track_titles);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio61992_track_descriptions);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio61992_track_types);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61992_playlist.json");
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(
					this, 
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}
	
	/**
	 * Takes the order from the activity's playlist, else the service's, else SEQUENTIAL; the
	 * stored PLAYLIST_MODE preference is not read here.
	 */
	final PlaybackOrder getPlaylistMode() {
		PlaybackOrder mode = null;
		if (mode == null) {
			if (currentPlaylist != null) {
				mode = currentPlaylist.getPlaybackOrder();
			} else if (audioService != null) {
				mode = audioService.getPlaybackOrder();
			} else {
				mode = PlaybackOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Records the first visible row and its pixel offset, which refreshListAdapter reads back,
	 * plus the playlist's state and current index. A first row scrolled 20px up stores listTop
	 * -20, so the row is restored partly hidden.
	 */
	private void savePlaylistPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (currentPlaylist != null) {
					editor.putString("playerState", 
							currentPlaylist.getPlaybackState().name());
					editor.putInt("currentTrack",
							currentPlaylist.getCurrentIndex());					
				}
				editor.commit();
			}
			
		}
	}

	/**
	 * True only when the service is bound, a playlist exists and the service holds the same
	 * playlist; the receivers use it to ignore other playback.
	 */
	final boolean isPlayingPlaylist() {
		boolean playingStream = audioService != null;
		boolean playingPlaylist = currentPlaylist != null;
		return playingStream && playingPlaylist && currentPlaylist.isSamePlaylist(audioService.getPlaylist());	
	}
	
	/**
	 * A missing TelephonyManager counts as phone service, so only devices reporting
	 * PHONE_TYPE_NONE lose the ringtone option.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return (telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Share text comes from the service's now-playing text, unless it is the no-track string, plus
	 * the current item's URI when it should be shared. Failing that it comes from the playlist's
	 * current item through describeItem, and failing that it is "listening to" with the app name.
	 */
	private Intent createShareIntent() {
		
		String currentTitle = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String streamTitle = audioService.getNowPlayingText();
			if (streamTitle != null && streamTitle.length() > 0
					&& !streamTitle.equals(getString(R.string.no_track))) {
				currentTitle = getString(R.string.listening_to, streamTitle);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (currentTitle.length() > 0) {
					currentTitle += " ";						
				}
				currentTitle += item.getUri();
			}
		} else if (currentPlaylist != null && currentPlaylist.getCurrentIndex() != -1) {
			currentTitle = describeItem(currentPlaylist.getCurrentItem());
		}

		if (currentTitle.length() == 0) {
			currentTitle = getString(R.string.listening_to, 
					ActivityHelper.getAppName(this, themeId));
		}

		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(android.content.Intent.EXTRA_TEXT,
				currentTitle);
		
		return share;
	}
	
	/**
	 * Puts the indeterminate progress view on the refresh item, or defers the request through
	 * startProgressWhenReady while the menu isn't built yet.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	
	/**
	 * Also drops any deferred request, so a menu created later shows no spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	
	/**
	 * Acts only when the service holds this playlist. The title is set only when no view is
	 * cached, the time comes from the service position with -1 shown as 0:00, and while playing
	 * positionUpdater is scheduled one second ahead.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int seekPos = audioService.getPosition();
				if (seekPos != -1) {
					setTimeText(TimeFormatter.format(seekPos));
				} else {
					setTimeText("0:00");
				}

				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(positionUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * The playlist goes into the manager's static slot before the SAVE request, because the intent
	 * carries only the file name.
	 */
	final void savePlaylistFile() {
		Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61992.PlaylistManager.action.SAVE", null, this, Radio61992_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61992_playlist.json");
		Radio61992_PlaylistManager.setCurrentPlaylist(currentPlaylist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			// Play sends the playlist's current index, or 0 when there is no playlist, so it
			// resumes the selected row.
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(currentPlaylist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(
							audioService.getPlayAction(), null, this, audioService.getClass());				
					intent.putExtra(
							"com.mivorio.dev295341.app289377.extra.TRACK_INDEX",
							(currentPlaylist != null) ? currentPlaylist.getCurrentIndex() : 0);
					intent.putExtra(
							"com.mivorio.dev295341.app289377.extra.PLAYER_TYPE",
							3);
					startService(intent);
					Analytics.trackEvent("Radio", "Play", "Radio61992");
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.prev:
				// Previous and next go through the service only when it holds this playlist;
				// otherwise they move the playlist's own cursor and redraw the rows.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (currentPlaylist != null) {
					currentPlaylist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
							this,
							R.string.error_no_playlist, 
							Toast.LENGTH_LONG)
						.show();
				}
				break;
			case R.id.next:
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);				
				} else if (currentPlaylist != null) {
					currentPlaylist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
							this,
							R.string.error_no_playlist, 
							Toast.LENGTH_LONG)
						.show();
				}
				break;
			case R.id.indicator_shuffle_box:
				// Toggles the order: SEQUENTIAL becomes SHUFFLE, and any other order becomes
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaybackOrder.SEQUENTIAL) {
					setPlaylistMode(
							PlaybackOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(
							PlaybackOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the stored
				// preference; a stored name that is not a RepeatMode makes valueOf throw.
				switch (RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
				case OFF:
					setRepeatMode(
							RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(
							RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The menu item id is the list position, turned into a playlist index with playlistOffset, and
	 * the group id picks the action. An id of -1 goes straight to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int index = item.getItemId();
		if (index != -1) {
			index += playlistOffset;

			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				return true;
			case 2:
				if (notificationSoundEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				return true;
			case 3:
				if (alarmSoundEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				return true;
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (currentPlaylist != null) {
						AudioItem targetItem = currentPlaylist.getItem(index);
						if (targetItem != null) {
                            String currentTitle = describeItem(targetItem);
                            if (currentTitle.length() == 0) {
                                currentTitle = getString(R.string.listening_to,
                                        ActivityHelper.getAppName(this, themeId));
                            }
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT,
                                    currentTitle);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
						Toast.makeText(
							this, 
							R.string.error_no_playlist,
							Toast.LENGTH_LONG)
							.show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				return true;
			// Stores the item for onPrepareDialog and shows dialog 3, whose preparation starts the
			// fetch.
			case 6:
				if (currentPlaylist != null) {
					AudioItem targetItem = currentPlaylist.getItem(index);
					if (targetItem != null) {
						targetItem.getTrackType().isLiveStream();
						pendingInfoItem = targetItem;
						showDialog(3);
					}
				}
				return true;
			case 11:
				if (currentPlaylist != null) {
					AudioItem cacheItem = currentPlaylist.getItem(index);
					// Skips live streams and items that aren't downloadable. With the cache
					// service bound it downloads directly; otherwise a DOWNLOAD intent with
					// AUTOPLAY true starts the service.
					if (cacheItem != null && cacheItem.isDownloadable() && ! cacheItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(cacheItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", cacheItem.getUri());
							intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.trackEvent("Radio", "Play", "Radio61992");
					}
				}
				return true;
			case 12:
				if (currentPlaylist != null) {
					AudioItem cacheItem = currentPlaylist.getItem(index);
					// Same as group 11, but AUTOPLAY is false on the intent path and no analytics
					// event is sent.
					if (cacheItem != null && cacheItem.isDownloadable() && ! cacheItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(cacheItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", cacheItem.getUri());
							intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
							startService(intent);
						}					
					}
				}
				return true;
			case 13:
				// Cancelling needs the bound cache service; while unbound, nothing happens.
				if (currentPlaylist != null && audioCacheService != null) {
					AudioItem cancelItem = currentPlaylist.getItem(index);
					if (cancelItem != null) {
						audioCacheService.cancelDownload(cancelItem.getUri());
					}
				}
				return true;
			case 14:
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio61992");
				return true;
			case 15:
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio61992");
				return true;
			case 16:
				// Acts only on the service's current track of this playlist, sending the pause
				// action with auto-resume off.
				if (audioService != null
						&& currentPlaylist != null
						&& currentPlaylist.isSamePlaylist(audioService.getPlaylist()) 
						&& currentPlaylist.isCurrentIndex(index)) {
					audioService.refreshPlaylist();
                    audioService.setAutoResume(false);

					Intent playAgainIntent = new Intent(
							audioService.getPauseAction(), null, this, audioService.getClass());
					startService(playAgainIntent);
				}
				return true;
			case 17:
				// Same condition as group 16, but sends the stop action.
				if (audioService != null
						&& currentPlaylist != null
						&& currentPlaylist.isSamePlaylist(audioService.getPlaylist()) 
						&& currentPlaylist.isCurrentIndex(index)) {
					audioService.refreshPlaylist();
                    audioService.setAutoResume(false);

					Intent stopAndPlayIntent = new Intent(
							audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopAndPlayIntent);
				}
				return true;
			// Resets the row's cached position to 0. When the row is the service's current track,
			// the player is released first. Rows are redrawn only if a position was changed.
			case 18:
				boolean updatedIndicator = false;
				if (audioService != null && currentPlaylist != null) {
					if (currentPlaylist.isSamePlaylist(audioService.getPlaylist()) 
							&& currentPlaylist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.releasePlayer();
						if (audioCacheService != null) {
							audioCacheService.setPosition(currentPlaylist.getUriAt(index), 0);
						}
						updatedIndicator = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setPosition(currentPlaylist.getUriAt(index), 0);
							updatedIndicator = true;
						}
					}
				}
				if (updatedIndicator) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				return true;
			case 19:
				if (currentPlaylist != null) {
					// Deletes directly when the cache service is bound, otherwise through a DELETE
					// intent to it.
					AudioItem deleteItem = currentPlaylist.getItem(index);
					if (deleteItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(deleteItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", deleteItem.getUri());
							startService(intent);
						}
					}
				}
				return true;
			default:
				return super.onContextItemSelected(item);
			}
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Inflates the radio controls, wires play, pause and stop, and themes the action bar, then
	 * restores the track info and UI flags from savedInstanceState. firstSyncPending is true only
	 * on a fresh start, so the autoplay in refreshListAdapter happens at most once per creation.
	 * The playlist then comes from the manager service when expandable, or is built from resources
	 * and shown at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// INVALID_POSITION and View.NO_ID are both -1, so the inflated controls keep the id
			// from their own layout.
			stub.setInflatedId(AdapterView.INVALID_POSITION);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView title = (TextView) controls
						.findViewById(R.id.track_title);
				if (title != null) {
					// A parse failure is ignored and the layout's text color stays.
					try {
						title.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Ignore this exception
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
			ActivityHelper.setupHomeButton(actionBar, false, sStyleHelper.shouldUseHomeAsUp(this, "button_grid"));
			ActivityHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView list = getListView();
		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.radio61992_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean wantLocal = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastTrackPageHtml = savedInstanceState.getString("LastBad7Html");
			String debugKept = "got mLastBad7Html: " + lastTrackPageHtml;
			pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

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
		
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

			wantLocal = false;
		} else {
			wantLocal = true;
		}
		firstSyncPending = wantLocal;		

		if (! Radio61992_PlaylistManager.isLoading(this)) {
			// A saved playlist up to a day old is reused unless track info is being shown
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio61992_track_types, R.array.Radio61992_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long age = (! showingTrackInfo && pendingInfoItem == null) ? 24 * 60 * 60 * 1000 : 0;
				Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61992.PlaylistManager.action.LOAD", null, this, Radio61992_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61992_playlist.json");
				intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", age);	
				startService(intent);
			} else {
				currentPlaylist = new PlaylistExpander(this)
					.setPath("Radio61992/radio_playlist_289377_295341_61992")
					.setTrackResources(this, 
						R.array.Radio61992_track_files, 
						R.array.Radio61992_track_titles, 
						R.array.Radio61992_track_descriptions, 
						R.array.Radio61992_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaybackOrder(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwnerClass(getClass().getName())
					.build();
				refreshListAdapter(list);
			}
		} else {	
			// A restored instance already has playlistExpandable and needRefreshAction from the
			// bundle; only a fresh start recomputes them. No new request is sent, because the
			// running load reports through the receiver.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio61992_track_types, R.array.Radio61992_track_files);
				needRefreshAction = playlistExpandable;				
			}
			if (Radio61992_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Use media volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.setup(this);

		Display display =
			 ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Each item's id is the list position and its group is the action, which onContextItemSelected
	 * maps back using playlistOffset. An invalid index adds no items, and track info is offered
	 * only when the item exists.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;

		int index = info.position + playlistOffset;
		if (currentPlaylist != null && currentPlaylist.isValidIndex(index)) {
			AudioItem contextItem = currentPlaylist.getItem(index);

			if (contextItem != null) {
				menu.setHeaderTitle(contextItem.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Ensure that the ringtone menu item doesn't
			// show up if no phone service exists
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////
	// Track Info handling

	TrackInfoLoader pendingLoader;
	/**
	 * The running fetch; onDestroy cancels it, and postTrackInfo and stopInfoLoading clear it.
	 */
	InfoTask trackInfoTask;
	/**
	 * The item whose info dialog 3 fetches. It is saved across recreation under GettingTrackInfo,
	 * and while it is non-null onCreate requests the playlist with a max age of 0.
	 */
	AudioItem pendingInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	
	private View trackInfoView;
	/**
	 * Gates both filling dialog 2 in onPrepareDialog and saving its scroll position.
	 */
	boolean showingTrackInfo;
	boolean firstSyncPending;
	/**
	 * Compared by isNewTrackHtml and saved across recreation; volatile, so a write from another
	 * thread is seen by the next read.
	 */
	volatile String lastTrackPageHtml;
	
	/**
	 * Null is never new; any other value is new unless it equals the last one. Dialog 3 passes a
	 * stream URL here, so a URL equal to lastTrackPageHtml skips the fetch and posts empty
	 * metadata.
	 */
	boolean isNewTrackHtml(String trackPageHtml) {
		return trackPageHtml != null && ! trackPageHtml.equals(lastTrackPageHtml);
	}

	/**
	 * Dialog 0 comes from DialogHelper, dialog 2 is the info dialog whose view is kept in
	 * trackInfoView for onPrepareDialog, and dialog 3 is the cancellable loading dialog that
	 * starts the fetch when prepared.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			return DialogHelper.createDialog(this);
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
	        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
	        return new AlertDialog.Builder(this)
	            .setTitle(R.string.track_info_dialog_title)
	            .setView(trackInfoView)
	            .setPositiveButton(android.R.string.ok, 
	            	new InfoOkListener2(this))
	            .setOnCancelListener(
            		new InfoCancelListener3(this)
	            ).create();
		case 3:
			ProgressDialog loadDialog = new ProgressDialog(this);

			loadDialog.setMessage(getString(R.string.getting_track_info));
			loadDialog.setIndeterminate(true);
			// Add a listener to get called if the dialog is cancelled.
			loadDialog.setOnCancelListener(new Radio61992LoadCancelListener(this));
			return loadDialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * With shareProviderEnabled false the share item is removed. The refresh item stays only when
	 * needRefreshAction is set, and a spinner requested before the menu existed is applied now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			// We have to remove the menu entry if we're not using "share"
			menu.removeItem(R.id.share);
		}

		ActivityHelper.addCommonMenuItems(menuInflater, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the info fetch with interruption and drops the service and image references;
	 * unbinding is done in onStop.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative index, possible only with a negative playlistOffset, starts nothing.
		int index = position + playlistOffset;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio61992");
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Items this method leaves with result false fall to ActivityHelper and then the superclass;
	 * that includes both shuffle items and the repeat items when there is no playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
			// Stop
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			result = true;
			break;
        case R.id.refresh:
            // The position is saved first so refreshListAdapter can restore it after the
            // expansion.
            savePlaylistPosition();
            expandPlaylist();
            Analytics.trackEvent("Radio", "Refresh", "Radio61992");
            Analytics.logEvent("Radio", "Refresh", null);
            result = true;
            break;
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;
		case R.id.shuffle_mode_on:
			// Turn on shuffle mode
			setPlaylistMode(PlaybackOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			// Turn off shuffle mode
			setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Turn off repeat mode
			if (currentPlaylist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			// Turn on single-track repeat mode
			if (currentPlaylist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			// Turn on all-track repeat mode
			if (currentPlaylist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		// Shows the no-current-track toast in every case.
		case R.id.goto_current_track:
			if (currentPlaylist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
				.show();				

			result = true;
			break;
		}
		
		return result || ActivityHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		// Saved on every pause, so the position survives even when no instance state is saved.
		savePlaylistPosition();
		retainingInstance = false;
	}

	/**
	 * Dialog 2 copies each trackInfo field into its view and hides the heading, line and text of
	 * each empty field. Dialog 3 starts the fetch for pendingInfoItem, and dialog 0 is prepared by
	 * DialogHelper.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
    	if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}

				View title = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (title != null) {
						title.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (title != null) {
						title.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				title = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (title != null) {
						title.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (title != null) {
						title.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				title = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (title != null) {
						title.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (title != null) {
						title.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				title = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (title != null) {
						title.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (title != null) {
						title.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				title = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (title != null) {
						title.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToBottomRunnable(this, scrollView));
						}
					}
				} else {
					if (title != null) {
						title.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}					
				}
			}
		} else if (id == 3) {
			final AudioItem audioItem = pendingInfoItem;
			
			if (audioItem != null) {
				// Live streams fetch stream metadata by URL through MetadataTask unless the URL
				// matches lastTrackPageHtml.
				if (audioItem.getTrackType().isLiveStream()) {
					final String url = audioItem.getUri();
					if (isNewTrackHtml(url)) {
						pendingInfoItem = audioItem;
						MetadataCallback3 callback = new MetadataCallback3(this, audioItem);
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						task.execute(url);
					} else {
						postTrackInfo(audioItem, StreamMetadata.empty());
					}
				} else {
					pendingInfoItem = audioItem;
					Radio61992InfoCallback callback = new Radio61992InfoCallback(this, audioItem);
					// Assets open under the playlist folder when one is set. An IOException clears
					// the task and the pending item, then posts an error runnable. Other items go
					// to RemoteInfoTask by URI.
					if (audioItem.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							final String fileName = audioItem.getUri();
							AssetFileDescriptor assetFile = null;
							// currentPlaylist is still null while an expandable playlist reloads after
							// recreation; the bare file name is then tried.
							final String folder = currentPlaylist != null ? currentPlaylist.getFolder() : null;
							// With folder f and file a.mp3 the asset opened is f/a.mp3; a null or
							// empty folder opens a.mp3 directly.
							if (folder != null && ! "".equals(folder)) {
								String path = folder + "/" + fileName;
								assetFile = getAssets().openFd(path);
							} else {
								assetFile = getAssets().openFd(fileName);
							}
							task.execute(assetFile);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingInfoItem = null;
							if (handler != null) {
								handler.post(new Radio61992IoErrorRunnable(this, audioItem));
							}
						}
					} else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        trackInfoTask = task;
					    task.execute(audioItem.getUri());
                    }
				}
			} else {
				// With no item there is nothing to fetch, so an error runnable is posted and the
				// failure is logged.
				if (handler != null) {
					handler.post(new NullItemRunnable2(this));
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
		// Only kept here; onResume applies it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restore saved list view state
		if (listState != null) {
			// Applied once and then cleared, so later resumes keep the user's own scroll.
			ListView list = getListView();
			list.onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The scroll of dialog 2 is stored only while it shows; otherwise the key is absent and
	 * onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		ListView list = getListView();
		listState = list.onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingInfoItem);
		}
		outState.putString("LastBad7Html", lastTrackPageHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);
		
		ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeId);

		playerMode = PodcastPreferences.getPlaybackMode(this);

		// Binds once per start; onStop resets bindRequested only after it unbinds a connected
		// service.
		if (! serviceConnected && ! bindRequested) {
			bindRequested = true;
			Intent bindIntent = new Intent(
				"com.mivorio.dev295341.app289377.audio.action.START",
				null,
				this,
				AudioService.class);
			bindIntent.putExtra(
				"com.mivorio.dev295341.app289377.extra.PLAYER_TYPE",
				3);
			bindService(bindIntent, audioConnection,
					Context.BIND_AUTO_CREATE);				
		}

		// Receivers are created here because onStop unregisters them and sets them to null, so
		// each start registers a fresh set.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
			intentFilter.addAction(
					"com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction(
					"com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
			intentFilter.addAction(
					"com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
			intentFilter.addAction(
					"com.mivorio.dev295341.app289377.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// Register a receiver
			audioServiceReceiver = new Radio61992$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio61992$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			// Register a receiver
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev295341.app289377.Radio61992.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.Radio61992.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.Radio61992.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.Radio61992.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.Radio61992.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio61992$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// And update UI
		updateNowPlaying();
		
		Analytics.startSession(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on each stop unless the manager is already saving.
		if (playlistExpandable && ! Radio61992_PlaylistManager.isSaving(this)) {
			savePlaylistFile();		
		}

		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}

		// Unbinds only a connected service and resets both flags, so the next onStart binds again.
		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
			bindRequested = false;
		}

		// Unregister receivers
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

		// The cached views are cleared so the next use finds them again by id.
		trackTitleView = null;
		seekBar = null;
		
		// Removes the spinner and any deferred request, since the menu may be rebuilt before the
		// next start.
		hideRefreshProgress();
		
		LifecycleHelper.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
