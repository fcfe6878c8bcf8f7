/*
 * Shows a list of radio tracks, keeps its playlist in step with a bound AudioService, and updates
 * the play controls and title from the service's broadcasts. A playlist that can be expanded is
 * loaded or expanded by the Radio61994_PlaylistManager service: the request goes out as an intent,
 * the playlist itself passes through that class's static setPlaylist/getPlaylist, and
 * PlaylistManagerReceiver installs the result. A playlist that cannot be expanded is built at once
 * from resource arrays. onStart binds the player service and registers three receivers, and onStop
 * undoes both, so broadcasts reach this screen only while it is started. Track info is fetched in
 * the background for the item in pendingItem. The result lands in the trackInfo fields, which
 * onPrepareDialog copies into the info dialog.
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

public class Radio61994 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Private, static and never assigned in this class, so isAutoResume hands out true.
	 */
	private static boolean enabledFlag = true;

	/**
	 * -1 means the theme has not been looked up yet; onCreate fills it once from
	 * ActivityHelper.getThemeId, and the share and menu code pass it on.
	 */
	int themeResId = -1;

	private AsyncTask<?, ?, ?> metadataTask;

	private ImageView backgroundImage;

	/**
	 * The refresh action item from the options menu. It is null before the menu is built and
	 * whenever the refresh item was removed, which is why showRefreshProgress falls back to
	 * progressWhenReady.
	 */
	private MenuItem refreshItem;

	TextView timeCurrentView;
	private TextView trackTitleView;

	private View trackInfoView;
	private boolean retainingInstance;

	SeekBar seekBar;

	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * Added to every adapter position before it is used as a playlist index, both in the context
	 * menu and on list clicks. It is not assigned here, so positions map one to one.
	 */
	private int listOffset;

	/**
	 * The link that isDifferentFromLast compares against. A live stream whose link equals it skips
	 * the metadata fetch and gets empty metadata. It is saved and restored under the
	 * "LastBad7Html" key.
	 */
	volatile String lastHtml;

	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist is
	 * expandable and survives recreation through the saved state.
	 */
	private boolean needRefreshAction;

	/**
	 * List scroll state read in onRestoreInstanceState, applied once in onResume and then cleared,
	 * so it is not applied again on later resumes.
	 */
	private Parcelable listState;

	/**
	 * Records a progress request that arrived before the refresh item existed; onCreateOptionsMenu
	 * replays it through showRefreshProgress once the item is found.
	 */
	private boolean progressWhenReady;

	/**
	 * Shared by every instance and handed out through getGridHelper; onCreate asks it whether the
	 * home button should act as up.
	 */
	private static HomeAsUpHelper buttonStyles = new HomeAsUpHelper();

	/**
	 * Result of Playlist.isExpandable for this station's track arrays. It selects loading through
	 * the playlist manager in onCreate, saving in onStop and the LifecycleHelper call in
	 * onRestart.
	 */
	private boolean playlistExpandable;

	/**
	 * True only on a fresh create with no saved state. restoreListState clears it once a bound
	 * service is available, so the first-start playback check runs once per fresh create.
	 */
	boolean needsSync;

	/**
	 * Never set to true in this class, so onCreateOptionsMenu removes the share item and skips the
	 * share provider setup.
	 */
	private boolean shareMenuVisible = false;

	private int rotation = -1;

	Playlist playlist;

	/**
	 * The track info fetch in progress, if any. postTrackInfo, stopInfoLoading and the asset error
	 * path clear it together with pendingItem, and onDestroy cancels it.
	 */
	InfoTask infoTask;

	/**
	 * The item whose info is being fetched or is about to be. It is saved under
	 * "GettingTrackInfo", so a recreation during a fetch restores it and onCreate then loads the
	 * playlist with no age limit.
	 */
	AudioItem pendingItem;

	/**
	 * The last text given to setTrackTitle, kept even when the title view is missing. It is
	 * restored in onCreate, and the Stopped and now-playing handlers compare it with the no_track
	 * string.
	 */
	String statusText;

	/**
	 * Vertical scroll offset of the info dialog's scroll view. It is saved in onSaveInstanceState
	 * and reset to 0 by refreshTrackInfoViews.
	 */
	int scrollY;

	/**
	 * The trackInfo strings are what onPrepareDialog shows in dialog 2. An empty or null value
	 * hides that section's heading, divider and text.
	 */
	String trackInfoTitle;

	String trackInfoArtist;

	String trackInfoAlbum;

	String trackInfoYear;

	/**
	 * Blinks the current time view while the service is paused on this playlist; the Preparing,
	 * Playing and Stopped handlers stop it and make the view visible again.
	 */
	ControlsHelper indeterminateLoader = new ControlsHelper(new TimeViewBlinker(this));

	/**
	 * Gates the refill of dialog 2 in onPrepareDialog and the scroll save in onSaveInstanceState.
	 */
	boolean showingTrackInfo;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * The bound player service. Each use checks it for null, and onDestroy drops it.
	 */
	AudioService audioService;

	/**
	 * bound is true while a connection is held; binding marks a bind request still in flight, so
	 * onStart does not bind twice. onStop resets both after unbinding.
	 */
	boolean bound = false;
	private boolean binding = false;
	private ServiceConnection playerConnection = new Radio61994AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio61994CacheServiceConnection(this);
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private PlaybackMode playerMode = PlaybackMode.STREAM;
	/**
	 * One Toast is created lazily and reused, so quick shuffle or repeat toggles change the text
	 * of the same toast instead of queuing new ones.
	 */
	private Toast toast = null;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Feature switches for the context menu: they decide which entries onCreateContextMenu adds
	 * and are checked again when an entry is chosen. Only share starts enabled.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	boolean serviceStarted = false;
	boolean stateDirty;
	AudioCacheService cacheService;
	PlaylistExpander playlistLoader;

	/**
	 * Created with the activity, so runnables posted to it (track info results, errors) run on the
	 * thread that created the activity.
	 */
	private final Handler handler = new Handler();

	/**
	 * Posted to the time view 1000 ms after refreshPlaybackUi runs while the service is playing.
	 */
	Runnable timeUpdater = new Radio61994TimeUpdater(this);

	/**
	 * Builds the "listening to" text for an item as the title followed by whichever of artist,
	 * album and year are non-empty, in parentheses. For example, title "Song", artist "A", no
	 * album and year "1999" give "Song (A, 1999)". If the item asks for its URI to be shared, the
	 * URI is appended after a space. With no title, only the URI is used; with no item, the text
	 * is empty, but the result is still wrapped in the listening_to string.
	 */
	private String describeNowPlaying(AudioItem item) {
		String text;
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					// Title (artist, album, year)
					String details = text + " (";
					// The first part present carries no leading comma, and each later part adds ",
					// " before itself.
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}
				if (item.shouldShareUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			} else {
				// Without a title the bare URI stands in for the description, and nothing else is
				// appended.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Checks run in this order before anything is sent: external storage must be mounted, a
	 * playlist must exist, the position must be valid, the item must not be a live stream, and a
	 * ringtone also needs telephony hardware. Only then does SetRingtoneService receive the item,
	 * the playlist folder and the type. Each refusal shows a long toast. Only the three
	 * RingtoneManager types are accepted, because getRingtoneTypeName throws for any other value.
	 */
	private void setAsSound(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Installs the adapter on first use or points the existing one at the current playlist, then
	 * restores the scroll position that savePosition stored in this activity's preferences. On a
	 * fresh create it also starts track 0 when the service is not already on this playlist.
	 * needsSync is cleared only when the service is available, so a call made before binding
	 * leaves the check for a later call.
	 */
	void restoreListState(ListView listView) {
		if (listView == null) {
			return;
		}

		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio61994));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			// With nothing saved, both values default to 0, which shows the top of the list.
			int listIndex = prefs.getInt("listIndex", 0);
			int listTop = prefs.getInt("listTop", 0);
			ListView list = getListView();
			list.setSelectionFromTop(listIndex, listTop);
		}
		if (needsSync && playlist != null) {
			AudioService service = audioService;
			if (service != null) {
				boolean alreadyLoaded = playlist.isSamePlaylist(service.getPlaylist());
				// Playback restarts from track 0 in two cases: the service is stopped, or it is
				// paused on a different playlist. If it holds this playlist, nothing is restarted.
				if (service.isStopped() || (service.isPaused() && !alreadyLoaded)) {
					// Start from the first track
					playTrack(0);
				}
				// Cleared only inside the service check, so a call made before the service is
				// bound leaves the first-start check pending.
				needsSync = false;
			}
		}
	}

	/**
	 * Clears the fetch bookkeeping first, so a new request is not mistaken for a running one, then
	 * hands the result to the handler so the dialog work runs on the handler's thread.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Radio61994TrackInfoRunnable(this, item, metadata));
		}
	}

	/**
	 * With real metadata (non-null and not the same object as StreamMetadata.empty()), the title
	 * becomes the item title, a blank line and the song title, and the shoutcast text lists
	 * status, listeners, peak, maximum and bitrate. For example, item "Station" with song "Tune"
	 * gives "Station", an empty line, then "Tune". Any non-zero stream status counts as online.
	 * Artist, album and year are always blanked here, so those sections stay hidden for this path.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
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
	 * Clears the track info fields before a result fills them again.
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
	 * The fetch is over, so no task or item is pending any more.
	 */
	void stopInfoLoading() {
		infoTask = null;
		pendingItem = null;
	}

	/**
	 * New track info starts at the top of the dialog. onPrepareDialog fills the views.
	 */
	void refreshTrackInfoViews() {
		scrollY = 0;
	}

	/**
	 * The service is paused on this playlist, so the time blinks.
	 */
	void startTimeBlinking() {
		if (indeterminateLoader != null) {
			indeterminateLoader.startBlinking();
		}
	}

	/**
	 * The cache service went away.
	 */
	void clearCacheState() {
		cacheService = null;
	}

	/**
	 * The flag the connections hand to the service as its auto-resume setting.
	 */
	static boolean isAutoResume() {
		return enabledFlag;
	}

	static HomeAsUpHelper getGridHelper() {
		return buttonStyles;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the file at the cache's
	 * local path for that URI exists; while unbound every track reads as not cached.
	 */
	boolean isTrackCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Hands newPlaylist to the service while keeping the track it is playing. When the service
	 * holds a different instance of the same playlist, its current index is carried over. If that
	 * index is -1 or no longer points at the item being played, the item is looked up in
	 * newPlaylist first by identity and then by URI. The service's playback state is copied
	 * across. If the service holds a different playlist altogether, the method returns and the
	 * service keeps it. A service with no playlist simply receives newPlaylist.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.validateState();
				// Compares against the activity's field rather than the parameter; both callers
				// assign the new playlist to the field before calling.
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int serviceTrackIndex = servicePlaylist.getCurrentIndex();
					if (serviceTrackIndex == -1
							|| !AudioItem.isSameTrack(servicePlaylist.getItem(serviceTrackIndex),
									audioService.getCurrentItem())) {
						// Find the track the service is playing in the new playlist
						AudioItem nowPlayingItem = audioService.getCurrentItem();
						if (nowPlayingItem != null) {
							serviceTrackIndex = newPlaylist.indexOf(nowPlayingItem);
							if (serviceTrackIndex == -1) {
								serviceTrackIndex = newPlaylist.indexOfUri(nowPlayingItem.getUri());
							}
						} else {
							serviceTrackIndex = -1;
						}
					}
					// An index that could not be found (-1) leaves newPlaylist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(serviceTrackIndex)) {
						newPlaylist.setCurrentIndex(serviceTrackIndex);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Applies the order to both the activity's and the service's playlists so neither falls out of
	 * step, then stores its name under PLAYLIST_MODE. The menu items pass a null message, so they
	 * change the mode without a toast; the shuffle indicator passes one.
	 */
	private void setPlaylistMode(PlaybackOrder order, String message) {
		if (playlist != null) {
			playlist.setPlaybackOrder(order);
		}
		if (audioService != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				servicePlaylist.setPlaybackOrder(order);
			}
		}
		// A named preferences file, separate from the per-activity preferences that hold the list
		// position; the repeat handling reads and writes the same file.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", order.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same pattern as setPlaylistMode. The stored REPEAT_MODE value is what the repeat indicator
	 * reads to decide the next mode in its cycle.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Play and pause are shown one at a time. Playback on some other playlist counts as not
	 * playing, so this screen offers play. The buttons are looked up lazily in case they were not
	 * found earlier.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		boolean isOn = isPlaying;
		if (isOn && !isPlayingPlaylist()) {
			isOn = false;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isOn) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isOn) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A null link returns false, so no fetch starts. For example, if lastHtml is "x", the link "x"
	 * returns false and "y" returns true.
	 */
	boolean isDifferentFromLast(String link) {
		boolean ret = false;
		if (link != null && !link.equals(lastHtml)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Makes position current, gives the playlist to the service with auto-resume off, and starts
	 * the service's play action with the index. The adapter check returns early when the row has
	 * no item. If the service is not bound yet, it binds with the same intent; otherwise the
	 * controls are refreshed at once.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		Object obj = getListAdapter().getItem(position);
		if (obj == null) {
			return;
		}
		AudioService service = audioService;
		if (service != null) {
			service.setPlaylist(playlist);
			service.refreshPlaylist();
			service.setAutoResume(false);
			Intent intent = new Intent(service.getPlayAction(), null,
					Radio61994.this, service.getClass());
			intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", position);
			startService(intent);
			// refreshPlaybackUi sets the title only when this view reference is null, so dropping
			// it makes the new track's now-playing text appear.
			trackTitleView = null;
			if (!bound) {
				binding = true;
				bindService(intent, playerConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	/**
	 * Empty or null messages are ignored, so callers can pass an optional message straight
	 * through.
	 */
	private void showToast(String message) {
		if (message == null || message.length() <= 0) {
			return;
		}
		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.setText(message);
			toast.show();
		}
	}

	void setTimeText(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name. Any other type throws
	 * IllegalArgumentException; setAsSound is called with only these three constants.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
	}

	/**
	 * statusText is updated even when the view cannot be found, so the text still reaches the
	 * saved state and onCreate can show it again.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Asks the playlist manager to expand the playlist from its manifest path. Unlike the resource
	 * build in onCreate, no track arrays are attached to the builder; they travel as resource ids
	 * in the intent together with the file name and the save-after flag. The result arrives as a
	 * PLAYLIST_EXPANDED or ERROR broadcast, and the refresh spinner runs until then. If the
	 * builder returns null, a toast is shown and the list is rebuilt from the current playlist.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent(
				"com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio61994_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		String manifestUrl = "Radio61994/radio_playlist_289377_295341_61994";
		Playlist playlist = expander.setPath(manifestUrl)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaybackOrder(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName()).build();
		if (playlist != null) {
			// The playlist travels through this static slot rather than in the intent, and the
			// receiver later reads the result from the same class through getPlaylist.
			Radio61994_PlaylistManager.setPlaylist(playlist);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio61994_track_files);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio61994_track_titles);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio61994_track_descriptions);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio61994_track_types);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME",
					"Radio61994_playlist.json");
			intent.putExtra(
					"com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}

	/**
	 * Takes the order from the activity's playlist first, then from the service, and falls back to
	 * SEQUENTIAL when neither exists.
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

	private void savePosition() {
		// Save our position for next time
		ListView list = getListView();
		// Saves the first visible row and its pixel offset, which restoreListState feeds to
		// setSelectionFromTop. For example, if row 5 is first and scrolled 12 px past the top,
		// index 5 and top -12 put it back in the same place. An empty list stores index and top as
		// 0.
		int listIndex = list.getFirstVisiblePosition();
		View firstChild = list.getChildAt(0);
		int listTop = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", listIndex);
				edit.putInt("listTop", listTop);
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlaybackState()
							.name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	/**
	 * Equality is by isSamePlaylist rather than by instance, so a reloaded copy of the same
	 * playlist still counts. The service receiver and the control refresh use this to ignore
	 * playback that belongs to another playlist.
	 */
	final boolean isPlayingPlaylist() {
		AudioService service = audioService;
		if (service != null && playlist != null && playlist.isSamePlaylist(service.getPlaylist())) {
			return true;
		}
		return false;
	}

	/**
	 * Only PHONE_TYPE_NONE counts as having no phone; if the telephony service is missing, the
	 * device is treated as having one.
	 */
	private boolean isPhoneAvailable() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			return false;
		}
		return true;
	}

	/**
	 * Prefers the service's now-playing text unless it is the no_track placeholder, and appends
	 * the item's URI when the item asks for it. Without a current service track, it describes the
	 * playlist's current item. If nothing produced text, it falls back to "listening to" plus the
	 * app name, so the message is never empty.
	 */
	private Intent createShareIntent() {
		String message = "";
		AudioService service = audioService;
		if (service != null && service.hasCurrentTrack()) {
			String nowPlaying = service.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 &&
					!nowPlaying.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = service.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (message.length() > 0) {
					message += " ";
				}
				message = message + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			message = describeNowPlaying(playlist.getCurrentItem());
		}
		if (message.length() == 0) {
			String title = ActivityHelper.getAppName(this, themeResId);
			message = getString(R.string.listening_to, title);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		return intent;
	}

	/**
	 * Replaces the refresh icon with an indeterminate progress view. Before the menu exists the
	 * request is only recorded, and onCreateOptionsMenu applies it later.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * Also clears any request that is still pending, so a menu built later does not start a
	 * spinner for work that has already finished.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Does nothing unless the bound service is on this playlist. A position of -1 is shown as
	 * "0:00". While the service plays, the time updater is scheduled one second out, provided the
	 * time view has been found.
	 */
	final void refreshPlaybackUi() {
		AudioService service = audioService;
		if (service != null && isPlayingPlaylist()) {
			if (service.hasCurrentTrack()) {
				if (trackTitleView == null) {
					String nowPlaying = service.getNowPlayingText();
					setTrackTitle(nowPlaying);
				}
				int progress = service.getPosition();
				if (progress != -1) {
					setTimeText(TimeFormatter.format(progress));
				} else {
					setTimeText("0:00");
				}
				if (service.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(timeUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(service.isPlaying());
		}
	}

	/**
	 * Passes the playlist through the manager's static slot and asks it to write the file; the
	 * PLAYLIST_SAVED reply needs no action.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.action.SAVE", null, this,
				Radio61994_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME",
				"Radio61994_playlist.json");
		Radio61994_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper sees the back press before the default handling finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Play sends the current index, or 0 without a playlist, with the same PLAYER_TYPE value
		// that onStart binds with; pause and stop only forward the service's action. Prev and next
		// go to the service only when it is on this playlist; otherwise they move the local
		// current index and redraw the list without starting playback.
		if (v == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.play) {
			AudioService service = audioService;
			if (service != null) {
				service.setPlaylist(playlist);
				service.refreshPlaylist();
				Intent intent = new Intent(service.getPlayAction(), null,
						Radio61994.this, service.getClass());
				intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
				startService(intent);
				Analytics.trackEvent("Radio", "Play", "Radio61994");
			}
		} else if (id == R.id.pause) {
			AudioService service = audioService;
			if (service != null) {
				Intent intent = new Intent(service.getPauseAction(), null,
						Radio61994.this, service.getClass());
				startService(intent);
			}
		} else if (id == R.id.stop) {
			AudioService service = audioService;
			if (service != null) {
				Intent intent = new Intent(service
						.getStopAction(), null, Radio61994.this,
						service.getClass());
				startService(intent);
			}
		} else if (id == R.id.prev) {
			if (isPlayingPlaylist()) {
				Intent intent = new Intent(audioService.getPreviousAction(),
						null, this, audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				Intent intent = new Intent(audioService.getNextAction(),
						null, this, audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.moveToNext(AdvanceMode.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Toggles between the two orders, using the order that getPlaylistMode currently
			// reports.
			if (getPlaylistMode() == PlaybackOrder.SEQUENTIAL) {
				setPlaylistMode(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF. The current value comes from
			// the stored preference rather than from the playlist, and an unset value counts as
			// OFF.
			SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity",
					Context.MODE_PRIVATE);
			RepeatMode mode = RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
			switch (mode) {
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

	/**
	 * The item id is the adapter position that onCreateContextMenu stored, and the group id
	 * selects the action. listOffset turns the id back into a playlist index. An id of -1 or an
	 * unknown group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int index = item.getItemId();
		if (index != -1) {
			int position = listOffset + index;
			switch (item.getGroupId()) {
			case 1: {
				// Set as ringtone
				if (ringtoneEnabled) {
					// The enable flags are checked again here as well as when the menu is built.
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				// Set as notification sound
				if (notificationEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				// Set as alarm sound
				if (alarmEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			case 4: {
				// Share
				if (shareEnabled) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String shareMessage = describeNowPlaying(audioItem);
							if (shareMessage.length() == 0) {
								shareMessage = getString(R.string.listening_to,
										ActivityHelper.getAppName(this, themeResId));
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			}
			case 6: {
				// Track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// Stores the item and shows dialog 3. Its onPrepareDialog case starts the
						// fetch that later fills dialog 2.
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;
			}
			case 11: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable()) {
						// Download the file to the cache and play when done
						if (!audioItem.getTrackType().isLiveStream()) {
							// When the cache service is bound it is called directly; otherwise a
							// DOWNLOAD intent carries the URI. The last argument and the AUTOPLAY
							// extra are both true here and both false in group 12, the plain
							// download.
							if (cacheService != null) {
								// We're bound
								cacheService.download(audioItem.getUri(),
										false, true);
							} else {
								Intent intent = new Intent(
										"com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.mivorio.dev295341.app289377.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra(
										"com.mivorio.dev295341.app289377.extra.AUTOPLAY",
										true);
								startService(intent);
							}
							Analytics.trackEvent("Radio", "Play", "Radio61994");
						}
					}
				}
				break;
			}
			case 12: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable()) {
						// Download the file to the cache
						if (!audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								// We're bound
								cacheService.download(audioItem.getUri(),
										false, false);
							} else {
								Intent intent = new Intent(
										"com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.mivorio.dev295341.app289377.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra(
										"com.mivorio.dev295341.app289377.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
				}
				break;
			}
			case 13: {
				// Cancelling needs a bound cache service; without one this does nothing and no
				// intent is sent.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			}
			case 14:
				// Groups 14 and 15 behave alike: play the track and log a play event.
				playTrack(position);
				Analytics.trackEvent("Radio", "Play", "Radio61994");
				break;
			case 15:
				playTrack(position);
				Analytics.trackEvent("Radio", "Play", "Radio61994");
				break;
			case 16: {
				// Pauses only when the service is on this playlist and the chosen row is its
				// current track; any other row is ignored.
				AudioService service = audioService;
				if (service != null) {
					boolean playingThisAlbum = playlist != null ? playlist.isSamePlaylist(service.getPlaylist()) : false;
					boolean reloadAlbum = playingThisAlbum && playlist.isCurrentIndex(position);
					if (reloadAlbum) {
						service.refreshPlaylist();
						service.setAutoResume(false);
						Intent intent = new Intent(service.getPauseAction(), null,
								Radio61994.this, service.getClass());
						startService(intent);
					}
				}
				break;
			}
			case 17: {
				// Same test as group 16, but sends the stop action.
				AudioService svc1 = audioService;
				if (svc1 != null) {
					boolean playingThisPlaylist = playlist != null ? playlist.isSamePlaylist(svc1.getPlaylist()) : false;
					boolean reloadOnStartup = playingThisPlaylist && playlist.isCurrentIndex(position);
					if (reloadOnStartup) {
						svc1.refreshPlaylist();
						svc1.setAutoResume(false);
						Intent intent = new Intent(
								svc1.getStopAction(), null,
								Radio61994.this, svc1.getClass());
						startService(intent);
					}
				}
				break;
			}
			case 18: {
				boolean changed = false;
				// Rewinds the track's saved cache position to 0. If the row is the service's
				// current track, the player is also released. The list redraws only when something
				// changed, which needs the cache service unless the current track was released.
				AudioService svc = audioService;
				if (svc != null && playlist != null) {
					boolean playingThisPlaylist = playlist.isSamePlaylist(svc.getPlaylist());
					boolean reloadOnPlay = playingThisPlaylist && playlist.isCurrentIndex(position);
					if (reloadOnPlay) {
						svc.refreshPlaylist();
						svc.setAutoResume(false);
						svc.releasePlayer();
						if (cacheService != null) {
							cacheService.setPosition(playlist.getUriAt(position), 0);
						}
						changed = true;
					} else {
						if (cacheService != null) {
							cacheService.setPosition(playlist.getUriAt(position), 0);
							changed = true;
						}
					}
				}
				if (changed) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case 19: {
				// Deletes the cached file through the bound cache service, or through a DELETE
				// intent when unbound.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCachedFile(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev295341.app289377.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev295341.app289377.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			}
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Inflates the radio controls into the stub, wires the buttons, applies the theme and
	 * background, and restores saved fields. It then chooses where the playlist comes from. If the
	 * playlist manager is already loading or expanding, it waits for that broadcast. An expandable
	 * playlist is requested with a LOAD intent. Otherwise the playlist is built from resource
	 * arrays and the list is filled right away.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated layout keeps the id from its own root.
			viewStub.setInflatedId(-1);
			View inflatedView = viewStub.inflate();
			if (inflatedView == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView tv = (TextView) inflatedView
						.findViewById(R.id.track_title);
				if (tv != null) {
					// Change text color to look better
					try {
						// If the color string cannot be parsed, the text keeps its default color.
						tv.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// do nothing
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
		if (themeResId == -1) {
			themeResId = ActivityHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.setupHomeButton(actionBar, false, buttonStyles.shouldUseHomeAsUp(this, "button_grid"));
			ActivityHelper.applyTheme(this, actionBar, themeResId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.radio61994_background_image);
		}
		View frostingImage = findViewById(R.id.background_frosting);
		if (frostingImage != null) {
			frostingImage.setBackgroundColor(0x7F333333);
		}
		// Restore previous state if we can
		boolean showingTrackInfoRestorable = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch that was still running at save time counts like an open info dialog: the
			// playlist load below then uses an age limit of 0.
			if (pendingItem != null) {
				showingTrackInfoRestorable = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh start, with no saved state, may start playback automatically in
		// restoreListState.
		needsSync = savedInstanceState == null;
		// No second request is sent while the manager is busy; its broadcast will deliver the
		// playlist. The expandable flag is recomputed only on a fresh start, because saved state
		// already carries it.
		if (Radio61994_PlaylistManager.isLoadingOrExpanding(this)) {
			// The playlist manager is already loading or expanding the playlist
			if (savedInstanceState == null) {
				// Force this if there isn't a state
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio61994_track_types,
						R.array.Radio61994_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio61994_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio61994_track_types,
					R.array.Radio61994_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A day, unless track info is being shown
				long maxAge = showingTrackInfo || showingTrackInfoRestorable ? 0
						: 86400000L;
				// The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the latter
				// makes the receiver fall back to expandPlaylist.
				Intent intent = new Intent(
						"com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.action.LOAD", null,
						this, Radio61994_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME",
						"Radio61994_playlist.json");
				intent.putExtra(
						"com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxAge);
				startService(intent);
			} else {
				// Playlist is not expandable - build it from the resources
				PlaylistExpander expander = new PlaylistExpander(this);
				// No broadcast follows this path, so the list is filled at once below.
				String manifestUrl = "Radio61994/radio_playlist_289377_295341_61994";
				playlist = expander
						.setPath(manifestUrl)
						.setTrackResources(this, R.array.Radio61994_track_files,
								R.array.Radio61994_track_titles, R.array.Radio61994_track_descriptions,
								R.array.Radio61994_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaybackOrder(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(getClass().getName())
						.build();
				restoreListState(listView);
			}
		}
		// The hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.setup(this);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Menu item ids hold the raw adapter position, and onContextItemSelected adds listOffset back.
	 * Entries are added only for a valid index. Track info also needs a non-null item, and the
	 * ringtone entry needs both its flag and a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneAvailable()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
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

	/**
	 * Dialog 2 inflates trackInfoView once and keeps it, so onPrepareDialog and
	 * onSaveInstanceState can reach its views. Dialog 3 is the indeterminate progress shown while
	 * info loads. Id 0 is built by DialogHelper.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogHelper.createDialog(this);
			break;
		case 2:
			// Track info
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new Radio61994TrackInfoOkListener(this))
			.setOnCancelListener(new Radio61994TrackInfoCancelListener(this))
			.create();
			break;
		case 3: {
			// Progress while getting the track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio61994ProgressCancelListener(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share item is set up only when sharing is visible and is removed otherwise. The refresh
	 * item is kept and remembered only while needRefreshAction holds; a spinner requested earlier
	 * is applied now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareAction = (ShareActionProvider) shareItem.getActionProvider();
				if (shareAction != null) {
					shareAction.setShareHistoryFileName("share_history.xml");
					shareAction.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActivityHelper.addCommonMenuItems(inflater, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any info fetch with interruption allowed, forgets the pending item and the service,
	 * and removes the background drawables so the image view holds no bitmap after destruction.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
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
	protected void onListItemClick(ListView l, View v,
			int position, long id) {
		// The list position plus listOffset gives the playlist index; a negative result starts
		// nothing.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio61994");
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService
						.getStopAction(), null, Radio61994.this,
						audioService.getClass()));
			}
			handled = true;
		} else if (id == R.id.refresh) {
			// The position is saved first so restoreListState can return the list to the same
			// place after the expanded playlist arrives.
			savePosition();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio61994");
			Analytics.logEvent("Radio", "Refresh", null);
			handled = true;
		} else if (id == R.id.share) {
			Intent intent = createShareIntent();
			startActivity(intent);
			handled = true;
		} else if (id == R.id.shuffle_mode_on) {
			// The shuffle items leave handled false, so ActivityHelper and the superclass still
			// see them; the repeat items count as handled only when a playlist exists.
			setPlaylistMode(PlaybackOrder.SHUFFLE, null);
		} else if (id == R.id.shuffle_mode_off) {
			setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
		} else if (id == R.id.repeat_mode_off) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
		} else if (id == R.id.goto_current_track) {
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
		}
		if (!handled) {
			handled = ActivityHelper.handleCommonMenuItem(this, item);
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saving here means the list position is stored each time the screen leaves the
		// foreground, before any stop or kill.
		savePosition();
		retainingInstance = false;
	}

	/**
	 * Dialog 2 is refilled from the trackInfo fields only while showingTrackInfo is set. Dialog 3
	 * starts the fetch for pendingItem, and dialog 0 is prepared by DialogHelper.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2:
			// Restore the dialog to the correct info
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv;
				// Each section (artist, album, year, shoutcast, description) shows its heading,
				// divider and text together when the text is non-empty and hides all three
				// otherwise. A missing title shows the track_has_no_title string instead.
				View title = trackInfoView
						.findViewById(R.id.title_text);
				if (title != null) {
					tv = (TextView) title;
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView
						.findViewById(R.id.artist_line);
				View artist = trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artist != null) {
						tv = (TextView) artist;
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView
						.findViewById(R.id.album_line);
				View album = trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (album != null) {
						tv = (TextView) album;
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (album != null) {
						album.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = trackInfoView
						.findViewById(R.id.year_line);
				View year = trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (year != null) {
						tv = (TextView) year;
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (year != null) {
						year.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				View shoutcast = trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcast != null) {
						tv = (TextView) shoutcast;
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcast != null) {
						shoutcast.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				View description = trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (description != null) {
						tv = (TextView) description;
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						// The scroll is posted to the view instead of being applied now, so it
						// runs after this preparation pass has set the new text.
						ScrollView sv = (ScrollView)
								trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new Radio61994ScrollRunnable(this, sv));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (description != null) {
						description.setVisibility(View.GONE);
					}
				}
			}
			break;
		case 3: {
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// Fetch the stream metadata unless this link is the last bad one
					String link = item.getUri();
					// When the link matches the last stored one, empty metadata is posted at once
					// and no task starts.
					boolean different = isDifferentFromLast(link);
					if (different) {
						pendingItem = item;
						Radio61994MetadataCallback callback = new Radio61994MetadataCallback(this, item);
						MetadataTask task = new MetadataTask(callback);
						infoTask = task;
						task.execute(new String[]{link});
					} else {
						postTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					// Get the metadata in the background
					pendingItem = item;
					Radio61994InfoCallback updater = new Radio61994InfoCallback(this, item);
					// Asset paths are relative to the playlist folder when it has one; for example
					// folder "radio" and URI "a.mp3" open "radio/a.mp3". If the file cannot be
					// opened, the fetch state is cleared and the error runnable is posted. Items
					// that are not assets are fetched from their URI by RemoteInfoTask.
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(updater);
						infoTask = assetTask;
						try {
							String relativePath = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								relativePath = folder + "/" + relativePath;
							}
							AssetFileDescriptor fd = getAssets().openFd(relativePath);
							assetTask.execute(new AssetFileDescriptor[]{fd});
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Radio61994TrackInfoErrorRunnable(this, item));
							}
						}
					} else {
						RemoteInfoTask loader = new RemoteInfoTask(updater);
						infoTask = loader;
						loader.execute(new String[]{item.getUri()});
					}
				}
			} else {
				// With no pending item there is nothing to fetch, so the no-item runnable is
				// posted and the case is logged.
				if (handler != null) {
					handler.post(new Radio61994NoItemRunnable(this));
				}
				Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
			break;
		}
		case 0:
			DialogHelper.prepareDialog(dialog);
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// LifecycleHelper.onRestart runs only for expandable playlists.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
		}
	}

	/**
	 * Runs after onStart and before onResume, so the list state is kept here and applied in
	 * onResume.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		listState = inState.getParcelable("listState");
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

	/**
	 * Stores the list state, any pending fetch item, the info strings, the menu flags and the
	 * status text under the keys that onCreate reads back. The dialog's scroll offset is read live
	 * from its scroll view while the dialog is showing. The pending item is written only when set,
	 * and onCreate then reads null for the missing key.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				scrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the player service unless a connection exists or is in flight. Each receiver is
	 * registered only while its field is null; onStop unregisters it and clears the field, so each
	 * start registers it once. The control refresh at the end does nothing until the service
	 * connection is in place.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeResId);
		playerMode = PodcastPreferences.getPlaybackMode(this);
		if (!bound && !binding) {
			binding = true;
			Intent intent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null,
					Radio61994.this, AudioService.class);
			intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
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
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
		refreshPlaybackUi();
		Analytics.startSession(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the playlist unless the manager is already saving or expanding it, so two writes
		// of the same file do not overlap.
		if (playlistExpandable && !Radio61994_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// Unbinds before unregistering, and drops the cached title and seek bar views so they are
		// looked up again after the next start.
		if (bound) {
			unbindService(playerConnection);
			bound = false;
			binding = false;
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
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Installs playlists that the playlist manager loaded or expanded, retries with an expansion
	 * when loading fails, and stops the refresh spinner when an expansion ends or fails.
	 */
	static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Radio61994 activity;

		public PlaylistManagerReceiver(Radio61994 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Worked out before activity.playlist is replaced, so the test compares the service
			// with the previous playlist. A service with no playlist counts as playing it. For
			// example, with the service on the old copy of this playlist, the new copy is handed
			// straight to the service.
			boolean playingPlaylist = false;
			String action = intent.getAction();
			if ("com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				AudioService service = activity.audioService;
				if (service != null) {
					if (service.getPlaylist() == null
							|| service.getPlaylist().isSamePlaylist(
									activity.playlist)) {
						playingPlaylist = true;
					}
				}
				RepeatMode defaultRepeatMode = RepeatMode.OFF;
				PlaybackOrder defaultPlaybackOrder = activity
						.getPlaylistMode();
				Playlist loadedPlaylist = Radio61994_PlaylistManager
						.getPlaylist();
				if (loadedPlaylist != null) {
					// The playlist loaded properly
					activity.playlist = loadedPlaylist;
					activity.playlist
							.setRepeatMode(defaultRepeatMode);
					activity.playlist.setPlaybackOrder(
							defaultPlaybackOrder);
					activity.syncServicePlaylist(activity.playlist);
					activity.restoreListState(
							activity.getListView());
					activity.savePlaylist();
					if (playingPlaylist) {
						// playingPlaylist is true only when a service was found above, so
						// audioService is not null here.
						activity.audioService
								.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
					activity.refreshPlaybackUi();
					// Blinks the time when the service is paused on this playlist, matching what
					// the Paused state handler does.
					if (activity.audioService != null
							&& activity.isPlayingPlaylist()
							&& activity.audioService
									.getState() == PlaybackState.Paused) {
						if (activity.indeterminateLoader != null) {
							activity.indeterminateLoader
									.startBlinking();
						}
					}
				}
			} else if ("com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// Try to expand it
				activity.expandPlaylist();
			} else if ("com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				AudioService service = activity.audioService;
				if (service != null) {
					if (service.getPlaylist() == null
							|| service.getPlaylist().isSamePlaylist(
									activity.playlist)) {
						playingPlaylist = true;
					}
				}
				RepeatMode defaultRepeatMode = RepeatMode.OFF;
				PlaybackOrder defaultPlaybackOrder = activity
						.getPlaylistMode();
				Playlist loadedPlaylist = Radio61994_PlaylistManager
						.getPlaylist();
				if (loadedPlaylist != null) {
					// The playlist expanded properly
					activity.playlist = loadedPlaylist;
					activity.playlist
							.setRepeatMode(defaultRepeatMode);
					activity.playlist.setPlaybackOrder(
							defaultPlaybackOrder);
					activity.syncServicePlaylist(activity.playlist);
					activity.restoreListState(
							activity.getListView());
					if (playingPlaylist) {
						activity.audioService
								.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
				}
				// The spinner stops whether or not a playlist came back.
				activity.hideRefreshProgress();
			} else if ("com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
				// do nothing
			} else if ("com.mivorio.dev295341.app289377.Radio61994.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				// Only ERROR_EXPANDING stops the spinner; other statuses leave the screen
				// unchanged.
				String status = intent
						.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
				if (status != null) {
					PlaylistStatus playlistStatus = PlaylistStatus
							.valueOf(status);
					switch (playlistStatus) {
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

	/**
	 * Maps the player service's broadcasts onto the controls. Every broadcast is ignored unless
	 * the service is on this playlist.
	 */
	static class AudioServiceReceiver extends BroadcastReceiver {

		final Radio61994 activity;

		public AudioServiceReceiver(Radio61994 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (activity.isPlayingPlaylist()) {
				if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED"
						.equals(action)) {
					String stateString = intent
							.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
					intent.getIntExtra(
							"com.mivorio.dev295341.app289377.extra.PLAYER_TYPE",
							0);
					PlaybackState state = PlaybackState
							.valueOf(stateString);
					// Preparing and Playing show pause and stop the blinking; Paused shows play
					// and blinks. Stopped rewinds the seek bar and time and shows play. After any
					// state change the list redraws so row markers follow the state.
					switch (state) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.indeterminateLoader != null && activity.timeCurrentView != null) {
							activity.indeterminateLoader
									.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
					case Playing:
						activity.refreshPlaybackUi();
						activity.updatePlayPauseButtons(true);
						if (activity.indeterminateLoader != null && activity.timeCurrentView != null) {
							activity.indeterminateLoader.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.indeterminateLoader != null) {
							activity.indeterminateLoader.startBlinking();
						}
						break;
					case Stopped:
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity
									.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.indeterminateLoader != null && activity.timeCurrentView != null) {
							activity.indeterminateLoader.stopBlinking();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// The title is cleared only when it holds a real message, not when it is
						// null or the no_track placeholder.
						if (activity.statusText == null
								|| activity.statusText.equals(activity
										.getString(R.string.no_track))) {
							// statusText can be preserved for messages from the service
						} else {
							activity.setTrackTitle("");
						}
						break;
					}
					BaseAdapter adapter = (BaseAdapter) activity
							.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED"
						.equals(action)) {
					// The same position drives both the seek bar, when one has been found, and the
					// time text.
					if (activity.seekBar != null) {
						int progress = intent
								.getIntExtra(
										"com.mivorio.dev295341.app289377.extra.SEEK_POSITION",
										0);
						activity.seekBar.setProgress(progress);
						activity.setTimeText(TimeFormatter
								.format(progress));
					} else {
						int progress = intent
								.getIntExtra(
										"com.mivorio.dev295341.app289377.extra.SEEK_POSITION",
										0);
						activity.setTimeText(TimeFormatter
								.format(progress));
					}
				} else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
					String nowPlayingText = intent.getStringExtra(
							"com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
					// An empty or missing text becomes the no_track placeholder. When the service
					// is stopped and the title still holds a real message, the new text is
					// blanked. For example, a stopped service sending "Song" while the title reads
					// "Song" clears the title.
					if (nowPlayingText != null && nowPlayingText.length() != 0) {
						if (activity.audioService != null && activity.audioService
								.getState() == PlaybackState.Stopped) {
							if (activity.statusText != null
									&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
								nowPlayingText = "";
							}
						}
					} else {
						nowPlayingText = activity.getString(R.string.no_track);
					}
					activity.setTrackTitle(nowPlayingText);
				} else if ("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED"
						.equals(action)) {
				} else if ("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)) {
					String errorMessage = intent
							.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
					// Service errors replace the title, so they stay visible until the next
					// now-playing or state update.
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the ringtone service's success and error actions and unregistered
	 * in onStop.
	 */
	static class SetRingtoneReceiver extends BroadcastReceiver {

		final Radio61994 activity;

		public SetRingtoneReceiver(Radio61994 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Radio61994 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			Radio61994 act = activity;
		}
	}
}
