/*
 * Shows one radio playlist as a list and controls an AudioService that plays it. The playlist is
 * either built at once from resource arrays or loaded and expanded by Radio61988_PlaylistManager,
 * which hands the result back through its static current playlist and a broadcast. Each onStart
 * binds the audio service and registers three receivers; onStop saves, unbinds and unregisters
 * them. AudioServiceReceiver turns state, position and now-playing broadcasts into title, time and
 * button updates, but only while the service holds this activity's playlist. A track info lookup
 * runs from the context menu through pendingItem, the getting-info progress dialog and a
 * background task, whose result fills the trackInfo fields that onPrepareDialog shows in the track
 * info dialog.
 */
package com.mivorio.dev295341.app289377;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
 * onCreate registers this listener on the play, pause and stop buttons. onClick also branches on
 * the prev, next, shuffle and repeat ids.
 */
public class Radio61988 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * isAutoResume() returns this value. No code in this class assigns it after its initializer,
	 * so here it stays true.
	 */
	private static boolean enabled = true;
	/**
	 * Ids for showDialog. The loading dialog is built and prepared by DialogHelper. The track info
	 * dialog shows the filled fields. Preparing the getting-info dialog is what starts a lookup.
	 */
	static final int DIALOG_LOADING_TRACK_INFO = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Both modes are stored in the AUDIO_TYPE_PREF preferences as an enum name() and read back
	 * with valueOf.
	 */
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	/**
	 * Bundle keys for onSaveInstanceState and onCreate. KEY_LIST_INDEX, KEY_LIST_TOP,
	 * KEY_PLAYER_STATE and KEY_CURRENT_TRACK are the exception: savePlaybackState writes them to
	 * getPreferences, so they persist beyond the bundle.
	 */
	private static final String KEY_LIST_STATE = "listState";
	private static final String KEY_LIST_INDEX = "listIndex";
	private static final String KEY_LIST_TOP = "listTop";
	private static final String KEY_PLAYER_STATE = "playerState";
	private static final String KEY_CURRENT_TRACK = "currentTrack";
	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_LASTBAD_HTML = "LastBad7Html";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	/**
	 * Holds progressOnReady, a spinner request that was made before the refresh menu item existed.
	 */
	private static final String KEY_REFRESH_ICON = "StartProgressWhenActionReady";
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	private static final String KEY_STATUS_TEXT = "StatusText";
	/**
	 * Name of the private shared preferences file that holds the playlist and repeat modes.
	 */
	private static final String AUDIO_TYPE_PREF = "com.mivorio.dev295341.app289377.AudioActivity";
	/**
	 * Static, so every instance shares one helper. onCreate reads it and getGridHelper returns it.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * -1 means the theme is not resolved yet. onCreate then asks ActivityHelper for it once.
	 */
	int themeId = -1;
	/**
	 * Null whenever no service is bound. Code that uses it either checks for null or first calls
	 * isPlaybackActive(), which includes that check.
	 */
	AudioService audioService = null;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * Reloaded from PodcastPreferences on every onStart.
	 */
	private PlaybackMode mediaMode = PlaybackMode.STREAM;
	/**
	 * One Toast that showToast reuses, so successive mode messages replace the text of a single
	 * toast.
	 */
	private Toast toast = null;
	private ImageView backgroundImage = null;
	/**
	 * Null while an expandable playlist is still loading. PlaylistManagerReceiver replaces it when
	 * the manager broadcasts a loaded or expanded list.
	 */
	Playlist playlist;
	private View trackInfoView;
	/**
	 * The showingTrackInfo flag, the scroll offset and the six strings below survive recreation
	 * through the bundle. onPrepareDialog renders them.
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
	 * The item whose info is being fetched. It is saved in the bundle, so a recreated activity
	 * knows a lookup was in progress. showTrackInfoAsync and stopInfoLoading clear it.
	 */
	AudioItem pendingItem;
	/**
	 * The running lookup task. onDestroy cancels it.
	 */
	InfoTask infoTask;
	/**
	 * Compared with a live stream's URI by differsFromLastHtml. Because it is volatile, a write
	 * from another thread is visible here.
	 */
	volatile String lastHtml;
	/**
	 * Found lazily by setTimeText. The progress runnable is posted on this view.
	 */
	TextView currentTimeView;
	private TextView trackTitleView;
	SeekBar seekBar;
	/**
	 * The last text passed to setTrackTitle. It is kept even when the view is missing, so it can
	 * be saved and restored.
	 */
	String statusText;
	private ImageButton play;
	private ImageButton pause;
	private ImageButton stop;
	private AsyncTask<?, ?, ?> refreshTask;
	/**
	 * Together with serviceBinding, this keeps onStart from issuing a second bindService while one
	 * is connected or in progress.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	boolean cacheServiceConnected;
	AudioCacheService audioCacheService;
	TrackInfoLoader playlistLoader;
	boolean needsInitialLoad;
	/**
	 * Added to every list position before that position indexes the playlist. It is 0 unless
	 * assigned.
	 */
	private int listOffset;
	/**
	 * With these initial values, the context menu offers track info and share, but not ringtone,
	 * notification or alarm.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * While false, onCreateOptionsMenu removes the share action.
	 */
	private boolean shareVisible = false;
	boolean autoPlayPending = false;
	private boolean retaining = false;
	/**
	 * Non-null only after onCreateOptionsMenu has kept the refresh item, which it does when
	 * needRefreshAction is set.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressOnReady;
	private boolean needRefreshAction;
	/**
	 * True when the resource arrays describe a playlist that the manager must load or expand,
	 * rather than one built directly.
	 */
	private boolean playlistExpandable;
	/**
	 * Created with the activity, so it posts to the main thread's looper. Task callbacks reach the
	 * UI through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Rotation of the default display, recorded in onCreate.
	 */
	private int displayRotation = -1;
	/**
	 * Both connection objects receive this activity, so that binding results can reach its service
	 * fields.
	 */
	private ServiceConnection playlistServiceConnection = new PlaylistServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection3(this);
	ControlsHelper controlsHelper = new ControlsHelper(new BlinkRunnable2(this));
	Runnable progressRunnable = new ProgressRunnable(this);


	/**
	 * Builds the title with optional album, year and artist. For example, "Song" with album "A",
	 * year "1999" and no artist gives "Song (A, 1999)". When shouldShareUri() holds, getUri() is appended after a
	 * space. Without a title, getUri() alone is used when non-empty. The result always goes through
	 * listening_to, so a null item still yields that string with an empty argument.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlayingText = "";
		if (audioItem != null) {
			nowPlayingText = audioItem.getTitle();
			boolean hasText = nowPlayingText != null && nowPlayingText.length() > 0;

			if (hasText) {
				String album = audioItem.getArtist();
				String year = audioItem.getAlbum();
				String artist = audioItem.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				// The branches put ", " only between the parts that exist. For example, "Song"
				// with no album, year "1999" and artist "X" gives "Song (1999, X)".
				if (hasAlbum || hasYear || hasArtist) {
					nowPlayingText += " (";
					if (hasAlbum) {
						nowPlayingText += album;
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
						if (hasArtist) {
							nowPlayingText += ", " + artist;
						}
					} else if (hasYear) {
						nowPlayingText += year;
						if (hasArtist) {
							nowPlayingText += ", " + artist;
						}
					} else if (hasArtist) {
						nowPlayingText += artist;
					}
					nowPlayingText += ")";
				}
				if (audioItem.shouldShareUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += audioItem.getUri();
				}
			} else {
				String description = audioItem.getUri();
				boolean hasDescription = description != null && description.length() > 0;
				if (hasDescription) {
					nowPlayingText = audioItem.getUri();
				} else {
					nowPlayingText = "";
				}
			}
		}
		// Formatting through listening_to happens for every path, including the empty-text ones.
		nowPlayingText = getString(R.string.listening_to, nowPlayingText);
		return nowPlayingText;
	}

	/**
	 * Checks in order: external storage is mounted, a playlist exists, isValidIndex(pos) accepts the
	 * position, and the item is not a live stream. Ringtones, unlike notification and alarm
	 * sounds, also need telephony. Only then is the request handed to SetRingtoneService.
	 */
	private void setAsRingtone(int pos, int type) {
		final String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(pos)) {
					item = playlist.getItem(pos);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						// ringtoneTypeName throws for any type other than the three
						// RingtoneManager constants. The callers here pass only those three.
						String typeString = ringtoneTypeName(type);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeString), Toast.LENGTH_LONG).show();
					} else {
						// hasTelephony() treats a missing TelephonyManager as telephony present,
						// so only a device reporting PHONE_TYPE_NONE is refused a ringtone.
						if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// The item travels as a Parcelable extra, together with the playlist
							// folder and the type. The service reports back through the
							// RINGTONE_SET or ERROR broadcasts that onStart registers.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String typeString = ringtoneTypeName(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeString), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Creates the PlaylistAdapter on the first call and later only swaps its playlist. It then
	 * restores the scroll position that savePlaybackState stored, and may start the first track. A
	 * null listView makes the call do nothing.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio61988));
			} else {
				// The only adapter this class sets is a PlaylistAdapter, so the cast holds.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Mode 0 is MODE_PRIVATE, the same preferences savePlaybackState writes. Example:
			// index 4 and top -30 put row 4 at the top, scrolled 30 pixels up.
			SharedPreferences preferences = getPreferences(0);
			if (preferences != null) {
				int listIndex = preferences.getInt(KEY_LIST_INDEX, 0);
				int listTop = preferences.getInt(KEY_LIST_TOP, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// needsInitialLoad is true only after a create without saved state. It is cleared
			// after the first attempt, so later loads and expansions never auto-start playback.
			// The condition reads isStopped() || (isPaused() && !samePlaylist), because && binds tighter.
			if (needsInitialLoad && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped()
						|| audioService.isPaused() && !samePlaylist) {
					// Playback starts from the first track, index 0, rather than from a remembered
					// index.
					playTrack(0);
				}
				needsInitialLoad = false;
			}
		}
	}

	/**
	 * Clears the lookup state first, so onSaveInstanceState no longer saves a finished item.
	 * Posting to handler moves the rest onto the main thread, whichever thread calls this.
	 */
	void showTrackInfoAsync(final AudioItem audioItem, final StreamMetadata info) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new TrackInfoPostRunnable(this, audioItem, info));
		}
	}

	// Fills the track info dialog fields; stream metadata goes into the Shoutcast section.
	void applyTrackInfo(AudioItem audioItem, StreamMetadata info) {
		// StreamMetadata.empty() is compared by identity as the no-data marker. With data, getSongTitle() follows
		// the title after a blank line, so "Song" and "Live" give "Song", an empty line, then
		// "Live". Status reads online when getStreamStatus() is non-zero.
		if (info != null && info != StreamMetadata.empty()) {
			// Android's line separator is "\n". The Shoutcast text below puts each status line on
			// its own line.
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// audioItem must be non-null: both branches read its title and description.
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked, so onPrepareDialog hides those sections. Only
		// the title, the Shoutcast text and the description getDescription() remain.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Sets the order on the activity's playlist and on the service's playlist, which may be the
	 * same object. It then persists the order and shows the toast when it is non-empty. A null
	 * order would throw at order.name().
	 */
	private void setPlaylistMode(PlaybackOrder order, String toast) {
		if (playlist != null) {
			playlist.setPlaybackOrder(order);
		}
		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlaybackOrder(order);
		}
		SharedPreferences sharedPrefs = getSharedPreferences(AUDIO_TYPE_PREF, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MODE, order.name());
				// commit() writes synchronously, so the stored mode is current before the toast
				// shows.
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Same steps as setPlaylistMode for the repeat mode. onClick reads the stored value back to
	 * pick the next mode in the cycle.
	 */
	private void setRepeatMode(RepeatMode order, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(order);
		}
		if (playlist != null) {
			playlist.setRepeatMode(order);
		}
		SharedPreferences sharedPrefs = getSharedPreferences(AUDIO_TYPE_PREF, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, order.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Shows exactly one of play and pause for each button that is found. Pause shows only when
	 * isPlaying is true and the service holds this activity's playlist. Example: a playing service
	 * on another playlist still shows play.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		final boolean playbackActive = isPlaying && isPlaybackActive();

		if (play == null) {
			play = (ImageButton) findViewById(R.id.play);
		}
		if (play != null) {
			if (playbackActive) {
				play.setVisibility(View.GONE);
			} else {
				play.setVisibility(View.VISIBLE);
			}
		}
		if (pause == null) {
			pause = (ImageButton) findViewById(R.id.pause);
		}
		if (pause != null) {
			if (playbackActive) {
				pause.setVisibility(View.VISIBLE);
			} else {
				pause.setVisibility(View.GONE);
			}
		}
	}

	boolean isCached(String uri) {
		// False when the cache service is unbound or uri is null or empty. Otherwise it checks
		// whether the file at getLocalPath(uri) exists.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * A null html never differs. While lastHtml is null, any non-null html differs. Otherwise the
	 * strings are compared with equals.
	 */
	boolean differsFromLastHtml(String html) {
		final boolean result = html != null && !html.equals(lastHtml);
		return result;
	}

	// Clears the track info fields before a result fills them again.
	void resetTrackInfo() {
		trackInfoTitle = "";
		trackInfoAlbum = "";
		trackInfoArtist = "";
		trackInfoYear = "";
		trackInfoShoutcast = "";
		trackInfoDescription = "";
	}

	// The lookup is over, so no task or item is pending any more.
	void stopInfoLoading() {
		infoTask = null;
		pendingItem = null;
	}

	// New track info starts at the top of the dialog. onPrepareDialog fills the views.
	void refreshTrackInfoViews() {
		trackInfoScrollY = 0;
	}

	// The service is paused on this playlist, so the time blinks.
	void startTimeBlinking() {
		if (controlsHelper != null) {
			controlsHelper.startBlinking();
		}
	}

	// The cache service went away.
	void clearCacheState() {
		audioCacheService = null;
	}

	// The flag the connections hand to the service as its auto-resume setting.
	static boolean isAutoResume() {
		return enabled;
	}

	/**
	 * Returns the one static helper that onCreate also uses.
	 */
	static HomeAsUpHelper getGridHelper() {
		return homeAsUpHelper;
	}

	// Hands the reloaded playlist to the audio service, keeping its current track and state.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				Playlist.validateState();
				// The current track is carried over only when the service holds some playlist
				// other than the activity's current one. If that playlist does not match
				// newPlaylist by isSamePlaylist(), the method returns and the service keeps what it has.
				if (!audioPlaylist.isSameInstance((Object) playlist)) {
					if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service playlist's own index is trusted only while its item still
					// matches the service's current item getCurrentItem(). Otherwise the current item is looked
					// up in the new list, first as an item and then by its getUri(). setCurrentIndex() is called only
					// when isValidIndex() accepts the resulting index.
					int index = audioPlaylist.getCurrentIndex();
					// Example: the service playlist's index is 3, but its item 3 is not the
					// service's current item. That item is then found at index 5 of newPlaylist,
					// so newPlaylist gets current index 5.
					if (index == -1 || !AudioItem.isSameTrack(audioPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's state getState() is copied into the new list before the service receives
				// it.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// When the service had no playlist at all, newPlaylist is handed over as it is, with
			// no index or state copied.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper runs before the default handling, which finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * The item id carries the list position that onCreateContextMenu used, and the group id
	 * selects the action. Example: list position 2 with listOffset 0 acts on playlist index 2. An
	 * id of -1 and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		final int index = item.getItemId();
		if (index != -1) {
			final int pos = listOffset + index;
			switch (item.getGroupId()) {
				// Groups 1 to 3 act only while their enabled flag is set. With the initial flag
				// values they do nothing.
				case 1:
					if (ringtoneEnabled) {
						setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
					}
					break;
				// Builds a plain-text ACTION_SEND from the item at pos. A missing playlist or item
				// shows an error toast and starts nothing.
				case 4:
					if (shareEnabled) {
						Intent shareIntent;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(pos);
							if (audioItem != null) {
								String nowPlayingText = buildNowPlayingText(audioItem);
								if (nowPlayingText.length() == 0) {
									String radioName = ActivityHelper.getAppName(this, themeId);
									nowPlayingText = getString(R.string.listening_to, radioName);
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								shareIntent = null;
							}
						} else {
							Toast.makeText(Radio61988.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				// showDialog first builds the dialog through onCreateDialog and then prepares it
				// in onPrepareDialog. Setting pendingItem here is what tells onPrepareDialog which
				// item to look up.
				case 6:
					if (playlist != null) {
						AudioItem ai = playlist.getItem(pos);
						if (ai != null) {
							ai.getTrackType().isLiveStream();
							pendingItem = ai;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case 11:
					// Groups 11 and 12 both queue a download of the item's getUri() and differ only in
					// the autoplay flag. Items failing isDownloadable() or live streams are skipped. With
					// the cache service unbound, the same request goes out as a DOWNLOAD intent.
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(pos);
						if (item1 != null && item1.isDownloadable() && !item1.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(item1.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", item1.getUri());
								intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.trackEvent("Radio", "Play", "Radio61988");
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(pos);
						if (item1 != null && item1.isDownloadable() && !item1.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(item1.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", item1.getUri());
								intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				// Cancelling works only through a bound cache service. Unlike groups 11, 12 and
				// 19, it has no intent fallback.
				case 13:
					if (playlist != null && audioCacheService != null) {
						final AudioItem item1 = playlist.getItem(pos);
						if (item1 != null) {
							audioCacheService.cancelDownload(item1.getUri());
						}
					}
					break;
				// Groups 14 and 15 both play the track at pos and log the same analytics event.
				case 14:
					playTrack(pos);
					Analytics.trackEvent("Radio", "Play", "Radio61988");
					break;
				case 15:
					playTrack(pos);
					Analytics.trackEvent("Radio", "Play", "Radio61988");
					break;
				case 16:
					// Pause and stop act only when the service is playing this activity's playlist
					// and isCurrentIndex(pos) holds. Otherwise the entry does nothing.
					if (audioService != null && playlist != null) {
						boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						if (samePlaylist && playlist.isCurrentIndex(pos)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							// The intent uses the service's own action string and class, so the
							// command reaches that same service. Auto-resume is switched off
							// before it is sent.
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pauseIntent);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						if (samePlaylist && playlist.isCurrentIndex(pos)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);
						}
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						boolean handled;
						// For the live position, playback is halted through releasePlayer() before
						// setPosition(playlist.getUriAt(pos), 0) runs. Other positions go straight to the cache
						// service. Without a bound cache service nothing happens and the list is
						// not redrawn.
						boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						if (samePlaylist && playlist.isCurrentIndex(pos)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							audioService.releasePlayer();
							if (audioCacheService != null) {
								audioCacheService.setPosition(playlist.getUriAt(pos), 0);
							}
							handled = true;
						} else if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUriAt(pos), 0);
							handled = true;
						} else {
							handled = false;
						}
						if (handled) {
							// Redraws the rows so they reflect the reset position.
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes the item's cached file directly when the cache service is bound.
				// Otherwise it sends a DELETE intent with the URI.
				case 19:
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(pos);
						if (item1 != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(item1.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", item1.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					result = super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The playlist is handed over first, so TRACK_INDEX refers to this playlist.
					// The index is the playlist's current index, or 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, Radio61988.this, audioService.getClass());
					intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					// The same PLAYER_TYPE value as the bind intent in onStart.
					intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);

					startService(intent);
					Analytics.trackEvent("Radio", "Play", "Radio61988");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Radio61988.this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, Radio61988.this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// When the service holds this playlist, the service steps back. Otherwise only the
				// local selection moves and the list redraws, without starting playback.
				if (isPlaybackActive()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, Radio61988.this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				// Mirrors prev. The local move uses AdvanceMode.MANUAL.
				if (isPlaybackActive()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, Radio61988.this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// SEQUENTIAL turns into SHUFFLE. Any other order turns into SEQUENTIAL.
				PlaybackOrder order = getPlaylistMode();
				if (order == PlaybackOrder.SEQUENTIAL) {
					setPlaylistMode(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The current mode comes from preferences, with OFF as the default. valueOf throws
				// if the stored string is not a RepeatMode name. The cycle runs OFF, ONE_TRACK,
				// ALL_TRACKS, then back to OFF.
				RepeatMode order = RepeatMode.valueOf(getSharedPreferences(AUDIO_TYPE_PREF, Context.MODE_PRIVATE).getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
				switch (order) {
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
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflate stub for music controls
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the ids from their own layout. The
			// lookups below depend on that.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView tt = (TextView) inflated.findViewById(R.id.track_title);
				if (tt != null) {
					try {
						// An unparsable colour throws IllegalArgumentException. It is caught, and
						// the title keeps its default colour.
						tt.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		if (play == null) {
			play = (ImageButton) findViewById(R.id.play);
		}
		if (play != null) {
			play.setOnClickListener(this);
		}
		if (pause == null) {
			pause = (ImageButton) findViewById(R.id.pause);
		}
		if (pause != null) {
			pause.setOnClickListener(this);
		}
		if (stop == null) {
			stop = (ImageButton) findViewById(R.id.stop);
		}
		if (stop != null) {
			stop.setOnClickListener(this);
		}
		Analytics.init(this);
		if (themeId == -1) {
			this.themeId = ActivityHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.setupHomeButton(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "button_grid"));
			ActivityHelper.applyTheme(this, actionBar, themeId);
		}
		final ListView listView = getListView();
		// A long press on a row then builds the menu in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio61988_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		// True when the dialog was showing, or a lookup was running, before recreation. It
		// shortens the playlist age limit further down.
		boolean trackInfoPending = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
			trackInfoPending = showingTrackInfo;
			lastHtml = savedInstanceState.getString(KEY_LASTBAD_HTML);
			String lbh = "got mLastBad7Html: " + lastHtml;
			pendingItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
			if (pendingItem != null) {
				trackInfoPending = true;
			}
			trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			if (statusText != null) {
				// Puts the saved title back at once, before the service reconnects.
				setTrackTitle(statusText);
			}
			progressOnReady = savedInstanceState.getBoolean(KEY_REFRESH_ICON);
			needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_EXPANDABLE);
		}

		// Only a fresh create, without saved state, may auto-start playback in refreshList.
		this.needsInitialLoad = savedInstanceState == null;
		// If the manager is already loading, no second LOAD is sent. The running load answers
		// through the playlist broadcast.
		boolean loading = Radio61988_PlaylistManager.isLoading(this);
		if (!loading) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio61988_track_types, R.array.Radio61988_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A saved playlist younger than a day is reused unless track info is being restored
				long staleTimeout = 24 * 3600 * 1000;
				if (showingTrackInfo || trackInfoPending) {
					staleTimeout = 0;
				}
				// The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
				// PlaylistManagerReceiver handles it, and NOT_LOADED leads to expandPlaylist.
				// Until then, playlist stays null.
				Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61988.PlaylistManager.action.LOAD", null, this, Radio61988_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61988_playlist.json");
				intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", staleTimeout);
				startService(intent);
			} else {
				// A list that is not expandable is built synchronously from the resource arrays
				// and shown right away.
				playlist = new PlaylistExpander(this)
						.setPath("Radio61988/radio_playlist_289377_295341_61988")
						.setTrackResources(this, R.array.Radio61988_track_files, R.array.Radio61988_track_titles,
								R.array.Radio61988_track_descriptions, R.array.Radio61988_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaybackOrder(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(this.getClass().getName())
						.build();
				refreshList(listView);
			}
		} else {
			// On recreation these flags came from the bundle. Only a fresh create computes them
			// again.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio61988_track_types, R.array.Radio61988_track_files);
				this.needRefreshAction = playlistExpandable;
			}
			boolean expanding = Radio61988_PlaylistManager.isExpanding(this);
			// Asks for the refresh spinner. Before the menu exists, that request is stored in
			// progressOnReady.
			if (expanding) {
				showProgressAction();
			}
		}

		// The volume keys then change the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ScreenHelper.setup(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Adds a track info entry when the item exists, plus the enabled actions, each with group id
	 * as action and item id as list position. If the shifted position is not a valid index, no
	 * header or entries are added.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The item id keeps info.position without the offset, because onContextItemSelected adds
		// listOffset again.
		int effectivePos = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(effectivePos)) {
			AudioItem item = playlist.getItem(effectivePos);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// A ringtone also needs telephony, the same check setAsRingtone makes.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		ProgressDialog progressDialog;
		switch (id) {
			default:
				dialog = super.onCreateDialog(id);
				break;
			case DIALOG_LOADING_TRACK_INFO:
				dialog = DialogHelper.createDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				// onCreateDialog runs once per id. The inflated view is kept, so onPrepareDialog
				// and onSaveInstanceState can find its child views later.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				AlertDialog built = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new TrackInfoClickListener(this))
						.setOnCancelListener(new TrackInfoCancelListener3(this))
						.create();
				dialog = built;
				break;
			case DIALOG_GETTING_TRACK_INFO:
				progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog goes to TrackInfoCancelTaskListener, which
				// receives this activity.
				progressDialog.setOnCancelListener(new TrackInfoCancelTaskListener(this));
				break;
		}
		return dialog;
	}

	/**
	 * Removes share unless shareVisible is set, and removes refresh unless needRefreshAction is
	 * set. A spinner request made before the menu existed is applied here through progressOnReady.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareVisible) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActivityHelper.addCommonMenuItems(inflater, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressOnReady) {
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the running lookup with interruption, drops the service and pending item, and
	 * releases the background drawables so their bitmaps are not held by this activity.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService as = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int pos, long id) {
		// The list position is shifted by listOffset. A negative result is skipped, but the
		// superclass is still called.
		final int offset = pos + listOffset;
		if (offset >= 0) {
			playTrack(offset);
			Analytics.trackEvent("Radio", "Play", "Radio61988");
		}
		super.onListItemClick(listView, view, pos, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent oi = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(oi);
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first, so refreshList can restore it when the
				// expanded list arrives.
				savePlaybackState();
				expandPlaylist();
				handled = true;
				Analytics.trackEvent("Radio", "Refresh", "Radio61988");
				Analytics.logEvent("Radio", "Refresh", null);
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			// The shuffle entries leave handled false, so the chain below still passes them on to
			// the common handler and the superclass.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaybackOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
				break;
			// The repeat entries act, and count as handled, only when a playlist exists.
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
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService as = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		// Short-circuits: an item handled here never reaches the common handler or the superclass.
		return handled || ActivityHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Runs on every pause, so the scroll position and playback index stored in preferences
		// stay current.
		savePlaybackState();
		retaining = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each of the five sections is shown only when its string is non-empty. An empty or null
		// title shows track_has_no_title instead. Nothing is filled unless showingTrackInfo is set
		// and the view exists.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view, so ScrollRunnable2 runs on a later pass
							// of the main thread's queue, not inside onPrepareDialog.
							scrollView.post(new ScrollRunnable2(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			final AudioItem audioItem = pendingItem;
			if (audioItem != null) {
				// For live-stream items, metadata is fetched from getUri() only when it differs
				// from lastHtml. A match or a null getUri() skips the fetch and shows the dialog with
				// StreamMetadata.empty(), which applyTrackInfo treats as no stream data.
				if (audioItem.getTrackType().isLiveStream()) {
					if (differsFromLastHtml(audioItem.getUri())) {
						pendingItem = audioItem;
						final TrackListener listener = new TrackListener(this, audioItem);
						infoTask = new MetadataTask(listener);
						String filePath = audioItem.getUri();
						((MetadataTask) infoTask).execute(filePath);
					} else {
						showTrackInfoAsync(audioItem, StreamMetadata.empty());
					}
				} else {
					pendingItem = audioItem;
					TrackInfoCallback2 callback = new TrackInfoCallback2(this, audioItem);
					// Items with isAsset() set are read from the app's assets. The playlist folder getFolder()
					// is prefixed when non-empty: folder "music" and file "a.mp3" open
					// "music/a.mp3". The playlist is still null while an expandable playlist reloads
					// after recreation; the bare file name is then tried.
					if (audioItem.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						AssetFileDescriptor afd;
						infoTask = task;
						try {
							String filePath = audioItem.getUri();
							String podcastFolder = playlist != null ? playlist.getFolder() : null;
							if (podcastFolder != null && !"".equals(podcastFolder)) {
								filePath = podcastFolder + "/" + filePath;
							}
							// An IOException, for example a missing asset, clears the lookup state
							// and posts TrackInfoErrorRunnable3, so the progress dialog is not
							// left waiting on a task that never started.
							afd = getAssets().openFd(filePath);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable3(this, audioItem));
							}
						}
					} else {
						// Items that are not assets are looked up by RemoteInfoTask from their
						// URI.
						final RemoteInfoTask loader = new RemoteInfoTask(callback);
						infoTask = loader;
						String filePath = audioItem.getUri();
						loader.execute(filePath);
					}
				}
			} else {
				// With no pending item, as after a recreation whose bundle held none, the toast
				// runnable is posted and the error is logged.
				if (handler != null) {
					handler.post(new TrackInfoToastRunnable(this));
				}
				Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_LOADING_TRACK_INFO) {
			// The loading dialog is prepared by DialogHelper, the same helper that built it.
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
		// LifecycleHelper.onRestart runs only for an expandable playlist.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// onRestoreInstanceState runs after onStart and before onResume. The list state is held
		// until onResume applies it once and clears it.
		listState = state.getParcelable(KEY_LIST_STATE);
	}

	private Parcelable listState;

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retaining = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ListView listView = getListView();
		// Captures the list's own saved state, including its scroll position, for the bundle.
		listState = listView.onSaveInstanceState();
		outState.putParcelable(KEY_LIST_STATE, listState);
		// The item is written only when a lookup is pending, so its absence on restore means
		// nothing was pending.
		if (pendingItem != null) {
			outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingItem);
		}
		outState.putString(KEY_LASTBAD_HTML, lastHtml);
		outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll offset is read from the live dialog at save time. Otherwise the last
				// stored value is kept, but only written when the view is found.
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(KEY_REFRESH_ICON, progressOnReady);
		outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(KEY_PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(KEY_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		ActivityHelper.applyActionBarTheme(actionBar, themeId);

		mediaMode = PodcastPreferences.getPlaybackMode(this);

		// Binds once. The START intent doubles as the bind intent, and BIND_AUTO_CREATE creates
		// the service if it is not running.
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
			bindService(intent, playlistServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only while its field is null. onStop unregisters it and
		// nulls the field, so each start and stop pair registers each one once.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev295341.app289377.Radio61988.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.Radio61988.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.Radio61988.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.Radio61988.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.Radio61988.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
		// Updates the title, time and buttons from whatever service reference is already held.
		// refreshPlaybackUi does nothing when that reference is null.
		refreshPlaybackUi();
		Analytics.startSession(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the playlist unless the manager is already saving it.
		if (playlistExpandable && !Radio61988_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		// Unbinds only a connected service and resets both binding flags.
		if (serviceConnected) {
			unbindService(playlistServiceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Drops the cached views so that setTrackTitle and the receivers look them up again.
		trackTitleView = null;
		seekBar = null;
		// Removes any spinner and clears progressOnReady.
		hideProgressAction();
		LifecycleHelper.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Ignores null or empty text. Otherwise it reuses one Toast, creating it with empty text the
	 * first time.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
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
	 * Maps a RingtoneManager type to its label for error toasts. Any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * statusText is updated even when the title view cannot be found, so the text can still be
	 * saved and restored.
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

	private void savePlaybackState() {
		// Example: with row 4 the first visible row and scrolled 30 pixels up, listIndex is 4 and
		// listTop is -30. An empty list gives top 0.
		int listIndex = getListView().getFirstVisiblePosition();
		View listTopView = getListView().getChildAt(0);
		int listTop = listTopView == null ? 0 : listTopView.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt(KEY_LIST_INDEX, listIndex);
				editor.putInt(KEY_LIST_TOP, listTop);
				// The playback state name and current index are stored only when a playlist
				// exists.
				if (playlist != null) {
					editor.putString(KEY_PLAYER_STATE, playlist.getPlaybackState().name());
					editor.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when both exist and isSamePlaylist() reports the service's playlist as this activity's. It does
	 * not check whether audio is playing.
	 */
	final boolean isPlaybackActive() {
		final boolean result;
		if (audioService == null || playlist == null) {
			result = false;
		} else {
			result = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return result;
	}

	/**
	 * The order comes from the activity's playlist, then from the service, and falls back to
	 * SEQUENTIAL.
	 */
	final PlaybackOrder getPlaylistMode() {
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
	 * A missing TelephonyManager counts as telephony present. Only PHONE_TYPE_NONE gives false.
	 */
	private boolean hasTelephony() {
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		final boolean result = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return result;
	}

	private Intent createShareIntent() {
		String nowPlayingText = "";
		// While the service reports hasCurrentTrack(), its text getNowPlayingText() is used unless it is empty or the no_track
		// placeholder. getUri() is appended after a space when the item's shouldShareUri() holds. Otherwise the
		// playlist's selected item is described, if an index is selected.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String track = audioService.getNowPlayingText();
			boolean hasTrack = track != null && track.length() > 0 && !track.equals(getString(R.string.no_track));
			if (hasTrack) {
				nowPlayingText = getString(R.string.listening_to, track);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShareUri()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText += " ";
				}
				nowPlayingText += audioItem.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem audioItem = playlist.getCurrentItem();
				nowPlayingText = buildNowPlayingText(audioItem);
			}
		}
		// When nothing else gave text, the app name from ActivityHelper goes into listening_to.
		if (nowPlayingText.length() == 0) {
			String radioName = ActivityHelper.getAppName(this, themeId);
			nowPlayingText = getString(R.string.listening_to, radioName);
		}
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return shareIntent;
	}

	/**
	 * Builds a template playlist without track resources and registers it with the manager. It
	 * then sends EXPAND with the resource ids, asking for a save afterwards. The result arrives as
	 * PLAYLIST_EXPANDED, and the spinner stays until that broadcast or ERROR_EXPANDING.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61988.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio61988_PlaylistManager.class);
		Playlist p = new PlaylistExpander(this)
				.setPath("Radio61988/radio_playlist_289377_295341_61988")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaybackOrder(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName())
				.build();
		if (p != null) {
			Radio61988_PlaylistManager.setCurrentPlaylist(p);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", R.array.Radio61988_track_files);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio61988_track_titles);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio61988_track_descriptions);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio61988_track_types);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61988_playlist.json");
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressAction();
		} else {
			// If no template could be built, a toast is shown and the list is refreshed with the
			// current playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * The current playlist is set as the manager's static playlist before startService, so it is
	 * in place before the SAVE command is delivered.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61988.PlaylistManager.action.SAVE", null, this, Radio61988_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61988_playlist.json");
		Radio61988_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Moves the playlist to pos, then plays the adapter's item at pos through the service. The
	 * adapter must already be set by refreshList, because getListAdapter() is dereferenced.
	 * Nothing happens while no service reference is held.
	 */
	private void playTrack(int pos) {
		if (playlist != null) {
			playlist.setCurrentIndex(pos);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(pos);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", pos);
				startService(intent);
				// Clearing the cached view makes refreshPlaybackUi set the title again.
				trackTitleView = null;
				// If not yet connected, it binds with the same play intent, so playback does not
				// depend on an earlier bind.
				if (!serviceConnected) {
					serviceBinding = true;
					bindService(intent, playlistServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshPlaybackUi();
				}
			}
		}
	}

	/**
	 * Example: called from onCreate before the menu exists, it sets progressOnReady.
	 * onCreateOptionsMenu then calls it again, shows the spinner and clears the flag.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressOnReady = false;
		} else {
			progressOnReady = true;
		}
	}

	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressOnReady = false;
	}

	/**
	 * Runs only while the service holds this playlist. It updates the title once per cleared view,
	 * sets the time text, schedules the progress runnable while playing, and updates the buttons.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null && isPlaybackActive()) {
			if (audioService.hasCurrentTrack()) {
				// The title is refreshed only when the view reference was cleared, after onStop or
				// playTrack.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int pos = audioService.getPosition();
				// getPosition() gives -1 when no position is known, which shows as 0:00.
				if (pos != -1) {
					String duration = TimeFormatter.format(pos);
					setTimeText(duration);
				} else {
					setTimeText("0:00");
				}
				// While isPlaying() holds, the progress runnable is scheduled 1000 ms ahead on the time
				// view.
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(progressRunnable, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			boolean playing = audioService.isPlaying();
			updatePlayPauseButtons(playing);
		}
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio61988 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Radio61988 activity;

		public AudioServiceReceiver(Radio61988 radio61988) {
			this.activity = radio61988;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts are ignored unless the service holds this activity's playlist.
			if (activity.isPlaybackActive()) {
				if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action)) {
					String stateString = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
					intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);
					// valueOf throws if the STATE extra is missing or is not a PlaybackState name.
					PlaybackState state = PlaybackState.valueOf(stateString);
					switch (state) {
						// Preparing shows pause, stops any blinking and resets the seek bar and
						// time. Stopped also resets them, shows play, and blanks the title unless
						// it already reads no_track.
						case Preparing:
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}
							activity.updatePlayPauseButtons(true);
							if (activity.controlsHelper != null && activity.currentTimeView != null) {
								activity.controlsHelper.stopBlinking();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setTimeText("0:00");
							break;
						case Stopped:
							if (activity.seekBar == null) {
								activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
							}
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setTimeText("0:00");
							activity.updatePlayPauseButtons(false);
							if (activity.controlsHelper != null && activity.currentTimeView != null) {
								activity.controlsHelper.stopBlinking();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
							break;
						case Playing:
							activity.refreshPlaybackUi();
							activity.updatePlayPauseButtons(true);
							if (activity.controlsHelper != null && activity.currentTimeView != null) {
								activity.controlsHelper.stopBlinking();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
							break;
						// Paused shows play and starts blinking the time.
						case Paused:
							activity.updatePlayPauseButtons(false);
							if (activity.controlsHelper != null) {
								activity.controlsHelper.startBlinking();
							}
							break;
						default:
							break;
					}
					// Every state change redraws the rows, so the list's marks follow the service.
					BaseAdapter list = (BaseAdapter) activity.getListAdapter();
					if (list != null) {
						list.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action)) {
					// The time text updates even when no seek bar was found.
					if (activity.seekBar != null) {
						int time = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(time);
						activity.setTimeText(TimeFormatter.format(time));
					} else {
						int time = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
						activity.setTimeText(TimeFormatter.format(time));
					}
				} else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlaying = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
					// An empty text shows no_track. While the service is stopped, a non-empty text
					// is replaced with an empty title unless the title currently reads no_track.
					if (nowPlaying == null || nowPlaying.length() == 0) {
						nowPlaying = activity.getString(R.string.no_track);
					} else {
						if (activity.audioService != null) {
							PlaybackState audioState = activity.audioService.getState();
							if (audioState == PlaybackState.Stopped
									&& activity.statusText != null
									&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
								nowPlaying = "";
							}
						}
					}
					activity.setTrackTitle(nowPlaying);
				} else if (!"com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED".equals(action)
						&& "com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio61988 activity;

		public PlaylistManagerReceiver(Radio61988 radio61988) {
			activity = radio61988;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev295341.app289377.Radio61988.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// The service keeps following the list only if it was already playing this one
				boolean playing = activity.audioService != null;
				if (playing) {
					Playlist old = activity.audioService.getPlaylist();
					if (old != null && !old.isSamePlaylist(activity.playlist)) {
						playing = false;
					}
				}
				// Repeat is reset to OFF. The order is read before activity.playlist is replaced,
				// so the previous list's order carries over.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaybackOrder order = activity.getPlaylistMode();
				Playlist newList = Radio61988_PlaylistManager.getCurrentPlaylist();
				if (newList != null) {
					activity.playlist = newList;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaybackOrder(order);
					// The service is synced first, then the list is redrawn, then the loaded list
					// is saved back through the manager.
					activity.syncServicePlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					activity.savePlaylist();
					if (playing) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
					activity.refreshPlaybackUi();
					// If the service is paused on this playlist, the time blinks.
					if (activity.audioService != null && activity.isPlaybackActive()
							&& activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.controlsHelper != null) {
							activity.controlsHelper.startBlinking();
						}
					}
				}
			} else if ("com.mivorio.dev295341.app289377.Radio61988.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No stored playlist could be loaded, so it is expanded from the resources
				// instead.
				activity.expandPlaylist();
			} else if ("com.mivorio.dev295341.app289377.Radio61988.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same steps as PLAYLIST_LOADED, without the save, because the expand request
				// already asked the manager to save. The spinner is hidden even when no list
				// arrived.
				boolean playing = activity.audioService != null;
				if (playing) {
					Playlist old = activity.audioService.getPlaylist();
					if (old != null && !old.isSamePlaylist(activity.playlist)) {
						playing = false;
					}
				}
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaybackOrder order = activity.getPlaylistMode();
				Playlist newList = Radio61988_PlaylistManager.getCurrentPlaylist();
				if (newList != null) {
					activity.playlist = newList;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaybackOrder(order);
					activity.syncServicePlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					if (playing) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
				}
				activity.hideProgressAction();
			} else if (!"com.mivorio.dev295341.app289377.Radio61988.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.mivorio.dev295341.app289377.Radio61988.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
						case ERROR_EXPANDING:
							activity.hideProgressAction();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio61988 activity;

		public SetRingtoneReceiver(Radio61988 radio61988) {
			activity = radio61988;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
}
