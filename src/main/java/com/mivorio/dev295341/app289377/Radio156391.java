/*
 * Radio playlist screen: a list of tracks plus play, pause, stop, previous and next controls that
 * drive a separate AudioService through intents and a bound connection. onCreate either asks
 * Radio156391_PlaylistManager to load a saved JSON playlist (when the track resources are
 * expandable) or builds the list directly from resources. Manager results return through the
 * playlist receiver, which replaces playlist and syncs it into the service. onStart binds the
 * service and registers three receivers, and onStop unbinds, unregisters them and saves. Context
 * menu actions and a progress dialog start track-info and download work whose results come back
 * through postTrackInfo and the receivers.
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

public class Radio156391 extends SherlockListActivity implements View.OnClickListener {
	private static HomeAsUpHelper gridButtonFactory = new HomeAsUpHelper();
	/**
	 * Returned by isAutoResume. Nothing in this class assigns it after initialisation.
	 */
	static private boolean initialFlag = true;
	/**
	 * -1 means the theme is not resolved yet; onCreate fills it in, and the share text and action
	 * bar read it.
	 */
	int themeIndex = -1;
	private PlaybackMode playbackSource = PlaybackMode.STREAM;
	private Toast toast = null;
	private boolean playlistExpandable;
	/**
	 * Last text passed to setTrackTitle. The audio receiver compares it with the no-track string,
	 * and it is saved in and restored from the instance bundle.
	 */
	String statusText;
	private TextView trackTitleView;
	TextView currentTimeView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Looked up lazily by resetProgress and set to null in onStop, so every user must allow null.
	 */
	SeekBar seekBar;
	/**
	 * serviceBound and bindingPending together keep onStart and playTrack from calling bindService
	 * twice; onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindingPending = false;
	AudioService audioService;
	private Radio156391$AudioServiceReceiver audioServiceReceiver;
	boolean cacheBound = false;
	AudioCacheService audioCacheService;
	boolean extraFlag = false;
	private Radio156391$SetRingtoneReceiver setRingtoneReceiver;
	private Radio156391$PlaylistManagerReceiver playlistManagerReceiver;
	PlaylistExpander loadingTask;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuVisible = false;
	private final Handler mainHandler = new Handler();
	private int displayRotation = -1;
	/**
	 * Added to list-row positions to get playlist indexes. The class never assigns it, so rows and
	 * indexes are equal.
	 */
	private int playlistOffset;
	/**
	 * Scroll state held from onRestoreInstanceState until onResume applies it to the list, then
	 * cleared.
	 */
	private Parcelable listState;
	/**
	 * Set when showRefreshProgress runs before the options menu exists; onCreateOptionsMenu
	 * applies the spinner once the refresh item is available.
	 */
	private boolean progressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set only when the track
	 * resources are expandable.
	 */
	private boolean needRefreshAction;
	private ServiceConnection audioConnection = new Radio156391PlaybackConnection(this);
	private ServiceConnection cacheConnection = new AudioCacheServiceConnection(this);
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean configRetained;
	ControlsHelper controlsHelper = new ControlsHelper(new ControlsHelperCallback(this));
	private MenuItem refreshItem;
	boolean initialLoad;
	private AsyncTask<?, ?, ?> infoTask;
	Playlist playlist;
	/**
	 * Posted on the time view with a 1000 ms delay by updateNowPlaying while the service is
	 * playing.
	 */
	Runnable positionUpdater = new PositionUpdater(this);
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. Case 6 of the context menu sets it before showing dialog
	 * 3, it survives rotation through the bundle, and it also makes onCreate's load request use a
	 * max age of 0.
	 */
	AudioItem gettingTrackInfoItem;
	int trackInfoScrollY;
	InfoTask trackInfoTask;
	/**
	 * A live stream whose URI equals this value skips the metadata fetch in onPrepareDialog, which
	 * posts empty metadata instead.
	 */
	volatile String lastBadHtml;
	/**
	 * Clears the spinner and also drops any deferred request, so a later onCreateOptionsMenu does
	 * not start it again.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
		progressWhenReady = false;
	}
	
	/**
	 * Builds the "listening to" text from title, artist, album and year. For example, title
	 * "Show", artist "A", no album and year "C" give "Show (A, C)". A linked item then gets " "
	 * plus its URI. With no title, the URI alone is used. A null item gives the format applied to
	 * an empty string.
	 */
	private String getListeningText(AudioItem item) {
		String show = "";
		if (item != null) {
			show = item.getTitle();
			if (show != null && show.length() > 0) {
				boolean showGuest = false;
				boolean showCo = false;
				boolean showHost = false;
				String guest = item.getArtist();
				String co = item.getAlbum();
				String host = item.getYear();
				if (guest != null && guest.length() > 0)
					showGuest = true;
				if (co != null && co.length() > 0)
					showCo = true;
				if (host != null && host.length() > 0)
					showHost = true;
				// Parts are joined with ", " only between present values; for example title "Show"
				// with only a year "Y" gives "Show (Y)".
				if (showGuest || showCo || showHost) {
					show = show + " (";
					if (showGuest) {
						show = show + guest;
						if (showCo)
							show = show + ", " + co;
						if (showHost)
							show = show + ", " + host;
					} else if (showCo) {
						show = show + co;
						if (showHost)
							show = show + ", " + host;
					} else if (showHost) {
						show = show + host;
					}
					show = show + ")";
				}
				if (item.shouldShareUri()) {
					if (show.length() > 0)
						show = show + " ";
					show = show + item.getUri();
				}
			} else {
				String title = item.getUri();
				if (title != null && title.length() > 0)
					show = item.getUri();
				else
					show = "";
			}
		}
		return getString(R.string.listening_to, show);
	}

	/**
	 * Checks run in order: external storage mounted, playlist present, valid index, not a live
	 * stream, and a phone-capable device for TYPE_RINGTONE. The first failure shows a toast. If
	 * all pass, SetRingtoneService gets the item, the playlist folder and the type. ringtoneType
	 * must be one of the three RingtoneManager types, because getRingtoneTypeName throws for
	 * anything else.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			Playlist playlist = this.playlist;
			if (playlist == null)
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			else {
				AudioItem item = null;
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);
				if (item == null)
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				else {
					if (item.getTrackType().isLiveStream()) {
						final String message = getString(
								R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if (!isPhoneCapable()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
				}
			}
		} else {
			final String message = getString(
					R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Does nothing for a null list view. The first call creates the adapter and later calls only
	 * swap its playlist. The scroll restore reads the listIndex and listTop values that
	 * savePosition writes.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio156391));
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			// Scroll to the last-saved position
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Auto-play runs once per fresh start. It starts track 0 when the service is stopped,
			// or when it is paused on another playlist. initialLoad stays true if the playlist or
			// service is still missing, so a later call can still trigger it.
			if (initialLoad && playlist != null && audioService != null) {
				boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isPaused() && !playingThis)) {
					this.playTrack(0);
				}
				initialLoad = false;
			}
		}
	}

	/**
	 * Clears the pending fetch, then hands the display step to mainHandler, which was created with
	 * the activity and so runs on its main looper.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		trackInfoTask = null;
		gettingTrackInfoItem = null;
		if (mainHandler != null)
			mainHandler.post(new Radio156391TrackInfoRunnable(this, item, metadata));
	}

	/**
	 * item must be non-null. Metadata counts as present only when it is not the
	 * StreamMetadata.empty() instance. For example, title "Radio X" with song "Tune" gives "Radio
	 * X", two line separators, then "Tune". A non-zero stream status reads as online. Artist,
	 * album and year are always cleared, and the description comes from the item.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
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
	 * The fetch is over, so no task and no item count as pending any more.
	 */
	void stopInfoLoading() {
		trackInfoTask = null;
		gettingTrackInfoItem = null;
	}

	/**
	 * New track info starts at the top of the dialog. onPrepareDialog fills the views.
	 */
	void refreshTrackInfoViews() {
		trackInfoScrollY = 0;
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
		return initialFlag;
	}

	static HomeAsUpHelper getGridHelper() {
		return gridButtonFactory;
	}

	/**
	 * The activity's list and the service's list can be different objects, so the order is set on
	 * both. It is stored as PLAYLIST_MODE in the shared AudioActivity preferences, and the toast
	 * appears only for non-empty text.
	 */
	private void setPlaylistMode(PlaybackOrder playbackOrder, String toastMessage) {
		if (playlist != null)
			playlist.setPlaybackOrder(playbackOrder);
		Playlist serviceList = null;
		if (audioService != null)
			serviceList = audioService.getPlaylist();
		if (serviceList != null)
			serviceList.setPlaybackOrder(playbackOrder);
		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playbackOrder.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	/**
	 * Stored as REPEAT_MODE in the same preferences file. onClick reads it back from there, not
	 * from the playlist, to pick the next mode in the cycle.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		SharedPreferences settings = getSharedPreferences(
				"com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode
						.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	/**
	 * Exactly one of play and pause is shown when both exist. Pause appears only when playback is
	 * on and the service holds this playlist.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = false;
		if (isPlaying)
			showPause = isPlayingThisPlaylist();
		if (playButton == null)
			playButton = ((ImageButton) findViewById(R.id.play));
		if (playButton != null) {
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = ((ImageButton) findViewById(R.id.pause));
		if (pauseButton != null) {
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True only when the cache service is bound and a file exists at its local path for the URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * A null value never counts as new.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	void playTrack(int position) {
		// Start the audio service on the selected track and bind to it if needed.
		if (playlist != null)
			playlist.setCurrentIndex(position);
		// The item comes from the list adapter, so the adapter must already be set. Nothing beyond
		// the index change happens until the service is connected.
		AudioItem item = (AudioItem) this.getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached view makes updateNowPlaying set the title again from the
			// service, since it only sets the title when this view is null.
			trackTitleView = null;
			if (!serviceBound) {
				bindingPending = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else
				updateNowPlaying();
		}
	}

	/**
	 * Playlist.validateState() must run before isSameInstance. If the service holds a different
	 * list that is not the same as newPlaylist, the method returns early and the service keeps its
	 * own list.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.validateState();
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;
					// When the service's own index does not point at its current item, the track
					// is found in the new list by equality, then by URI. For example, a current
					// item at index 3 of the old list and at 5 in the new list gives index 5. -1
					// leaves the new list's index unchanged.
					int currentTrack = servicePlaylist.getCurrentIndex();
					if (currentTrack == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
						AudioItem nowPlayingTrack = audioService.getCurrentItem();
						if (nowPlayingTrack != null) {
							currentTrack = newPlaylist.indexOf(nowPlayingTrack);
							if (currentTrack == -1)
								currentTrack = newPlaylist.indexOfUri(nowPlayingTrack.getUri());
						} else
							currentTrack = -1;
					}
					if (newPlaylist.isValidIndex(currentTrack))
						newPlaylist.setCurrentIndex(currentTrack);
				}
				// The new list takes the service's playback state so the rows reflect it.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Reached when the service had no list, already held this instance, or held an equal
			// playlist, and the service then works from the new list.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * One Toast instance is reused, and each call changes its text before showing it.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Throws IllegalArgumentException for any type other than ringtone, notification or alarm.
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
		final String message = "Invalid type: " + ringtoneType;
		throw new IllegalArgumentException(message);
	}

	void setTimeText(String timeText) {
		if (currentTimeView == null)
			currentTimeView = ((TextView) findViewById(R.id.time_current));
		if (currentTimeView != null)
			currentTimeView.setText(timeText);
	}

	/**
	 * statusText is stored even when the view is missing, so the title survives into the saved
	 * bundle.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = ((TextView) findViewById(R.id.track_title));
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * The builder only sets path, source, order and repeat mode. The manager receives the track
	 * resource array ids and the file name and expands the list itself. The skeleton list goes to
	 * the manager through setCurrentPlaylist, because the intent carries no list. The result comes
	 * back as PLAYLIST_EXPANDED or ERROR, both of which end the spinner shown here.
	 */
	final void expandPlaylist() {
		Intent playlistManagerIntent = new Intent(
				"com.mivorio.dev295341.app289377.Radio156391.PlaylistManager.action.EXPAND", null, this
				.getApplicationContext(), Radio156391_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist playlist = expander.setPath(
				"Radio156391/radio_playlist_289377_295341_156391")
				.setSource(PlaylistSource.AUTOMATIC).setPlaybackOrder(getPlaybackOrder())
				.setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
		if (playlist != null) {
			Radio156391_PlaylistManager.setCurrentPlaylist(playlist);
			playlistManagerIntent.putExtra(
					"com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio156391_track_files);
			playlistManagerIntent.putExtra(
					"com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio156391_track_titles);
			playlistManagerIntent.putExtra(
					"com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio156391_track_descriptions);
			playlistManagerIntent.putExtra(
					"com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio156391_track_types);
			playlistManagerIntent.putExtra(
					"com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME",
					"Radio156391_playlist.json");
			playlistManagerIntent.putExtra(
					"com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistManagerIntent);
			showRefreshProgress();
		} else {
			// When no list can be built, the adapter is refreshed with whatever playlist the
			// activity already has.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Priority: the activity's playlist, then the service's order, then SEQUENTIAL when neither
	 * exists.
	 */
	final PlaybackOrder getPlaybackOrder() {
		PlaybackOrder order = null;
		if (order == null) {
			if (playlist != null)
				order = playlist.getPlaybackOrder();
			else if (audioService != null)
				order = audioService.getPlaybackOrder();
			else
				order = PlaybackOrder.SEQUENTIAL;
		}
		return order;
	}

	/**
	 * Stores the first visible row and its pixel top offset, so updateListAdapter can scroll back
	 * to the same spot. It also stores playback state and current index when a playlist exists.
	 * These use the activity's private preferences, not the shared AudioActivity file.
	 */
	private void savePosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist
							.getPlaybackState().name());
					editor.putInt("currentTrack", playlist
							.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as capable; only PHONE_TYPE_NONE returns false.
	 */
	private boolean isPhoneCapable() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The text comes from the first available source: the service's now-playing text (skipped when
	 * it reads no-track) plus the item URI when the item allows sharing; otherwise the playlist's
	 * current item through getListeningText; otherwise the app name. For example, a stopped
	 * service with a current index of -1 shares the listening text built from the app name.
	 */
	private Intent createShareIntent() {
		String sharedMessage = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String target = audioService.getNowPlayingText();
			if (target != null && target.length() > 0 && !target.equals(getString(R.string.no_track))) 
				sharedMessage = getString(R.string.listening_to, target);
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (sharedMessage.length() > 0)
					sharedMessage = sharedMessage + " ";
				sharedMessage = sharedMessage + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1)
			sharedMessage = getListeningText(playlist.getCurrentItem());
		if (sharedMessage.length() == 0)
			sharedMessage = getString(R.string.listening_to, ActivityHelper.getAppName(this, themeIndex));
		Intent newIntent = new Intent(android.content.Intent.ACTION_SEND);
		newIntent.setType("text/plain");
		newIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedMessage);
		return newIntent;
	}

	/**
	 * Before onCreateOptionsMenu has run there is no refresh item, so the request is remembered in
	 * progressWhenReady.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else
			progressWhenReady = true;
	}

	/**
	 * Does nothing until the time view has been looked up. Afterwards the time is left visible.
	 */
	void stopTimeBlink() {
		if (controlsHelper != null && currentTimeView != null) {
			controlsHelper.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void resetProgress() {
		if (seekBar == null)
			seekBar = ((SeekBar) findViewById(R.id.seekbar));
		if (seekBar != null)
			seekBar.setProgress(0);
		setTimeText("0:00");
	}

	void startTimeBlink() {
		if (controlsHelper != null)
			controlsHelper.startBlinking();
	}

	/**
	 * Acts only while the service holds this playlist. A position of -1 shows 0:00. The first
	 * position update is scheduled one second later, and only while playing. The buttons are
	 * updated even when there is no current track.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getPosition();
				if (position != -1)
					setTimeText(TimeFormatter.format(position));
				else
					setTimeText("0:00");
				if (audioService.isPlaying() && currentTimeView != null)
					currentTimeView.postDelayed(positionUpdater, 1000);
			} else
				setTimeText("0:00");
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The intent carries only the file name; the list reaches the manager through
	 * setCurrentPlaylist, which must happen before startService.
	 */
	final void savePlaylist() {
		Intent playlistManagerIntent = new Intent(
				"com.mivorio.dev295341.app289377.Radio156391.PlaylistManager.action.SAVE", null, this,
				Radio156391_PlaylistManager.class);
		playlistManagerIntent.putExtra(
				"com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME",
				"Radio156391_playlist.json");
		Radio156391_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistManagerIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			// Play sends the current index, or 0 with no playlist, after handing the playlist to
			// the service.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					int position = 0;
					if (playlist != null)
						position = playlist.getCurrentIndex();
					intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", position);
					intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.trackEvent("Radio", "Play", "Radio156391");
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// Previous and next go through the service only when it plays this playlist;
				// otherwise they just move the list selection.
				if (isPlayingThisPlaylist()) {
					//If the current playing track is from this playlist, perform previous track command
					Intent intent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					//If the current playing track is NOT from this playlist, just move the selection in the playlist
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
			} else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					//If the current playing track is from this playlist, perform next track command
					Intent intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					//If the current playing track is NOT from this playlist, just move the selection in the playlist
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
			} else if (viewId == R.id.indicator_shuffle_box) {
				PlaybackOrder playbackOrder = getPlaybackOrder();
				// Any order other than SEQUENTIAL switches to SEQUENTIAL.
				if (playbackOrder == PlaybackOrder.SEQUENTIAL)
					this.setPlaylistMode(PlaybackOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				else
					this.setPlaylistMode(PlaybackOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
			} else if (viewId == R.id.indicator_repeat_box) {
				// The stored name must be a RepeatMode constant or valueOf throws. Modes cycle
				// OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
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
					setRepeatMode(
							RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * onCreateContextMenu uses the row position as the menu item id, so adding playlistOffset
	 * turns it back into a playlist index. The group id selects the action, and unknown groups or
	 * an item id of -1 go to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean consumed = false;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int position = playlistOffset + itemId;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled)
					this.setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				consumed = true;
				break;
			case 2:
				if (notificationEnabled)
					this.setAsRingtone(position,
							RingtoneManager.TYPE_NOTIFICATION);
				consumed = true;
				break;
			case 3:
				if (alarmEnabled)
					this.setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				consumed = true;
				break;
			case 6:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);
					if (selected != null) {
						selected.getTrackType().isLiveStream();
						gettingTrackInfoItem = selected;
						// Dialog 3 is the progress dialog. Its onPrepareDialog starts the fetch
						// for gettingTrackInfoItem on each showing.
						showDialog(3);
					}
				}
				consumed = true;
				break;
			case 4:
				Intent intent = null;
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null) {
							String sharedMessage = getListeningText(selected);
							if (sharedMessage.length() == 0)
								sharedMessage = getString(
										R.string.listening_to,
										ActivityHelper.getAppName(this, themeIndex));
							intent = new Intent(
									android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, sharedMessage);
						} else
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
				}
				if (intent != null)
					startActivity(intent);
				consumed = true;
				break;
			case 14:
				playTrack(position);
				Analytics.trackEvent("Radio", "Play", "Radio156391");
				consumed = true;
				break;
			case 15:
				playTrack(position);
				Analytics.trackEvent("Radio", "Play", "Radio156391");
				consumed = true;
				break;
			case 11:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);
					// Only downloadable items that are not live streams are fetched. The bound
					// cache service is used directly; otherwise a DOWNLOAD intent starts it. Group
					// 11 asks for autoplay and group 12 does not.
					if (selected != null && selected.isDownloadable() && !selected.getTrackType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(selected.getUri(), false, true);
						else {
							Intent intent1 = new Intent(
									"com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent1.putExtra(
									"com.mivorio.dev295341.app289377.extra.FROM_URI", selected
											.getUri());
							intent1
									.putExtra(
											"com.mivorio.dev295341.app289377.extra.AUTOPLAY",
											true);
							startService(intent1);
						}
						Analytics.trackEvent("Radio", "Play", "Radio156391");
					}
				}
				consumed = true;
				break;
			case 12:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);
					if (selected != null && selected.isDownloadable() && !selected.getTrackType().isLiveStream()) {
						if (audioCacheService != null)
							audioCacheService.download(selected.getUri(), false, false);
						else {
							Intent intent2 = new Intent(
									"com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent2.putExtra(
									"com.mivorio.dev295341.app289377.extra.FROM_URI", selected
											.getUri());
							intent2
									.putExtra(
											"com.mivorio.dev295341.app289377.extra.AUTOPLAY",
											false);
							startService(intent2);
						}
					}
				}
				consumed = true;
				break;
			case 13:
				// Cancelling needs the bound cache service; without one nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem selected = playlist.getItem(position);
					if (selected != null)
						audioCacheService.cancelDownload(selected.getUri());
				}
				consumed = true;
				break;
			case 19:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(position);
					if (selected != null) {
						if (audioCacheService != null)
							audioCacheService.deleteCachedFile(selected.getUri());
						else {
							Intent intent3 = new Intent(
									"com.mivorio.dev295341.app289377.AudioCache.action.DELETE", null,
									this.getApplicationContext(),
									AudioCacheService.class);
							intent3.putExtra(
									"com.mivorio.dev295341.app289377.extra.FROM_URI", selected
											.getUri());
							this.startService(intent3);
						}
					}
				}
				consumed = true;
				break;

			case 16:
				if (audioService != null && playlist != null) {
					// Pause and stop act only on the row that is the current track of the playlist
					// the service holds.
					boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (isCurrent) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent4 = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(intent4);
					}
				}
				consumed = true;
				break;
	
			case 17:
				if (audioService != null && playlist != null) {
					boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (isCurrent) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent5 = new Intent(audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(intent5);
					}
				}
				consumed = true;
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					// Resets the cached position to 0 and, for the current track, also releases
					// the player. The list is redrawn only when one of these happened.
					boolean done = false;
					if (isCurrent) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.releasePlayer();
						if (audioCacheService != null)
							audioCacheService.setPosition(playlist.getUriAt(position), 0);
						done = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUriAt(position), 0);
						done = true;
					}
					if (done) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				consumed = true;
				break;
			default:
				return super.onContextItemSelected(item);
			}
		} else
			consumed = super.onContextItemSelected(item);
		return consumed;
	}
		
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Inflates the controls into the stub, wires play, pause and stop, restores the saved
		// fields, then picks how to get a playlist.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		View controls = null;
		ViewStub musicControlStub = ((ViewStub)findViewById(R.id.music_controls));
		if (musicControlStub != null) {
			musicControlStub.setLayoutResource(R.layout.radio_controls);
			// -1 equals View.NO_ID, so the inflated controls keep the id from their layout.
			musicControlStub.setInflatedId(-1);
			controls = musicControlStub.inflate();
			if (controls == null)
				musicControlStub.setVisibility(View.GONE);
			else {
				TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A parse failure leaves the title in its default colour.
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException iae) {
					}
				}
			}
		}
		//Get image buttons
		if (playButton == null)
			playButton = ((ImageButton) findViewById(R.id.play));
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = ((ImageButton) findViewById(R.id.pause));
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = ((ImageButton)findViewById(R.id.stop));
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		Analytics.init(this);
		if (themeIndex == -1)
			themeIndex = ActivityHelper.getThemeId(this);
		//Set up action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.setupHomeButton(actionBar, false, gridButtonFactory.shouldUseHomeAsUp(this, "button_grid"));
			ActivityHelper.applyTheme(this, actionBar, themeIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = ((ImageView) findViewById(R.id.background_image));
		if (backgroundImage != null)
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio156391_background_image);
		View frostView = findViewById(R.id.background_frosting);
		if (frostView != null) 
			frostView.setBackgroundColor(0x7F333333);
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastBadHtml;
			gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh start allows the one-time auto-play in updateListAdapter.
		initialLoad = (savedInstanceState == null);
		// If the manager is idle, expandable resources are loaded from the saved JSON file, with
		// the result coming through the playlist receiver; otherwise the list is built and shown
		// right away.
		if (!Radio156391_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio156391_track_types, R.array.Radio156391_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Max age is 0 instead of 86400000 ms while track info is shown or being fetched.
				long maxAgeMillis = showingTrackInfo || gettingTrackInfoItem != null ? 0 : 86400000; // one day
				Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio156391.PlaylistManager.action.LOAD", null, this,
						Radio156391_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio156391_playlist.json");
				intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
				startService(intent);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setPath("Radio156391/radio_playlist_289377_295341_156391")
						.setTrackResources(this, R.array.Radio156391_track_files, R.array.Radio156391_track_titles,
						R.array.Radio156391_track_descriptions, R.array.Radio156391_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlaybackOrder(getPlaybackOrder())
						.setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			// When the manager is already busy, no request is sent; the result arrives through the
			// receiver registered in onStart.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio156391_track_types, R.array.Radio156391_track_files);
				if (playlistExpandable)
					needRefreshAction = true;
			}
			if (Radio156391_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.setup(this);
		// Records the rotation at creation time.
		Display disp = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (disp != null)
			displayRotation = disp.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The list view is registered for the context menu in onCreate, so menuInfo is the adapter
		// variant. The menu item id is the row position, which onContextItemSelected turns back
		// into an index.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			// The ringtone entry also requires a phone-capable device.
			if (ringtoneEnabled && isPhoneCapable())
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case 0:
			result = DialogHelper.createDialog(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			result = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok,
						new Radio156391DialogClickListener(this))
				.setOnCancelListener(
						new Radio156391DialogCancelListener(this)).create();
				break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			result = progressDialog;
			progressDialog
					.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new TrackInfoProgressCancelListener(this));
			break;
		default:
			result = super.onCreateDialog(id);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = this.getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuVisible) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				ShareActionProvider provider = (ShareActionProvider) share
						.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else
			menu.removeItem(R.id.share);
		ActivityHelper.addCommonMenuItems(menuInflater, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady)
				showRefreshProgress();
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService convertedService = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Converts the row to a playlist index for playTrack, then back to the row for super.
		position += playlistOffset;
		if (position >= 0) {
			playTrack(position);
			Analytics.trackEvent("Radio", "Play", "Radio156391");
		}
		super.onListItemClick(l, v, position - playlistOffset, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
			consumed = true;
			break;
		case R.id.refresh:
			// Saving the scroll position first lets the list return to it once the expanded
			// playlist rebinds the adapter.
			savePosition();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio156391");
			Analytics.logEvent("Radio", "Refresh", null);
			consumed = true;
			break;
		case R.id.share: {
			startActivity(createShareIntent());
			consumed = true;
			break;
		}
		// The shuffle items leave consumed false, so ActivityHelper.handleCommonMenuItem and
		// super still see them.
		case R.id.shuffle_mode_on:
			this.setPlaylistMode(PlaybackOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			this.setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				consumed = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				consumed = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				consumed = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			consumed = true;
			break;
		}
		if (consumed || ActivityHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item))
			return true;
		else
			return false;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saves the scroll position whenever the screen leaves the foreground.
		savePosition();
		configRetained = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = ((TextView) trackInfoView.findViewById(R.id.title_text));
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(R.string.track_has_no_title));
				}
				// artist
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = ((TextView) trackInfoView.findViewById(R.id.artist_text));
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) 
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) 
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) 
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null) 
						artistLine.setVisibility(View.GONE);
					if (artistText != null) 
						artistText.setVisibility(View.GONE);
				}
				// album
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = ((TextView) trackInfoView.findViewById(R.id.album_text));
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) 
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) 
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) 
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null) 
						albumLine.setVisibility(View.GONE);
					if (albumText != null) 
						albumText.setVisibility(View.GONE);
				}
				// year
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = ((TextView) trackInfoView.findViewById(R.id.year_text));
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) 
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) 
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) 
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null) 
						yearLine.setVisibility(View.GONE);
					if (yearText != null) 
						yearText.setVisibility(View.GONE);
				}
				// shoutcast
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = ((TextView) trackInfoView.findViewById(R.id.shoutcast_text));
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) 
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) 
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) 
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) 
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null) 
						shoutcastText.setVisibility(View.GONE);
				}
				// description
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = ((TextView) trackInfoView.findViewById(R.id.description_text));
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) 
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						// The scroll is restored in a posted runnable, after the description has
						// been laid out.
						if (sv != null)
							sv.post(new ScrollPositionRestorer(this, sv));
					}
				} else {
					if (descriptionHeading != null) 
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null) 
						descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) { 
			// Live streams use MetadataTask unless their URI matches lastBadHtml, in which case
			// empty metadata is posted directly. Assets use AssetInfoTask on a file descriptor
			// from the app's assets. Other items use RemoteInfoTask. A null item posts the
			// missing-info runnable.
			AudioItem item = gettingTrackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					String newHtml = item.getUri();
					if (isNewHtml(newHtml)) {
						gettingTrackInfoItem = item;
						StreamMetadataCallback callback = new StreamMetadataCallback(
								this, item);
						MetadataTask metadataTask = new MetadataTask(callback); 
						trackInfoTask = metadataTask;
						metadataTask.execute(new String[]{item.getUri()});
					} else
						this.postTrackInfo(item, StreamMetadata.empty());
				} else {
					gettingTrackInfoItem = item;
					TrackInfoCallback listener = new TrackInfoCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask infoTask = new AssetInfoTask(listener); 
						trackInfoTask = infoTask;
						try {
							String fileName = item.getUri();
							// A folder f and a URI a.mp3 give the asset path f/a.mp3; a null or
							// empty folder leaves the URI as it is.
							String folderName = playlist != null ? playlist.getFolder() : null;
							if (folderName != null && !"".equals(folderName))
								fileName = folderName + "/" + fileName;
							infoTask.execute(new AssetFileDescriptor[]{
									getAssets().openFd(fileName)
							});
						} catch (IOException ioe) {
							// An asset that cannot be opened clears the pending fetch and posts
							// the error runnable instead.
							ioe.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if (mainHandler != null)
								mainHandler.post(new Radio156391ErrorRunnable(this, item));
						}
					} else {
						RemoteInfoTask metadataTask = new RemoteInfoTask(listener); 
						trackInfoTask = metadataTask;
						metadataTask.execute(new String[]{item.getUri()});
					}
				}
			} else {
				if (mainHandler != null)
					mainHandler.post(new TrackInfoMissingRunnable(this));
				Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0)
			DialogHelper.prepareDialog(dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable)
			LifecycleHelper.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held rather than applied here; onResume restores it onto the list.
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
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// it.
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The track-info scroll offset is captured only while that dialog is showing; otherwise
		// the last stored value is saved.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (gettingTrackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View trackInfo = trackInfoView.findViewById(R.id.scrollview);
			if (trackInfo != null) {
				trackInfoScrollY = trackInfo.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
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

	@Override
	protected void onStart() {
		// Binds with the START action only when neither bound nor pending. Each receiver is
		// registered only while its field is null, and onStop sets it back to null, so each
		// start/stop pair registers once.
		super.onStart();
		LifecycleHelper.onStart(this);
		ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);
		playbackSource = PodcastPreferences.getPlaybackMode(this);
		if (!serviceBound && !bindingPending) {
			bindingPending = true;
			Intent intent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Set up listener for broadcasts from audio service
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio156391$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				this.registerReceiver(audioServiceReceiver, intentFilter);
		}
		// Set up listener for broadcasts from ringtone service
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio156391$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				this.registerReceiver(setRingtoneReceiver, intentFilter);
		}
		// Set up listener for broadcasts from playlist manager
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev295341.app289377.Radio156391.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter
					.addAction("com.mivorio.dev295341.app289377.Radio156391.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter
					.addAction("com.mivorio.dev295341.app289377.Radio156391.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter
					.addAction("com.mivorio.dev295341.app289377.Radio156391.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.Radio156391.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio156391$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				this.registerReceiver(playlistManagerReceiver, intentFilter);
		}
		// Brings the title, time and buttons in line with the service when it is already
		// connected.
		updateNowPlaying();
		Analytics.startSession(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is not saved while the manager is saving or expanding, since expansion
		// saves its own result.
		if (playlistExpandable && !Radio156391_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		// Unbind from the audio service
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindingPending = false;
		}
		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			this.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			this.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Drop cached views
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		// Copies the service reference into a local and does nothing more.
		AudioService temp = audioService;
	}
}
