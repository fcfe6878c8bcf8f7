/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives a bound audio
 * service by sending it start intents for play, pause, stop, previous and next. The service's
 * state comes back through three broadcast receivers, registered in onStart and removed in onStop,
 * which update the buttons, seek bar, time and title through package-visible fields and helpers
 * here. The playlist is either built straight from resource arrays or obtained from a playlist
 * manager service, and the manager's static current-playlist slot carries it in both directions.
 * Playback order, repeat mode and list position persist in shared preferences. The track-info
 * dialog is driven by pendingTrackInfoItem, onPrepareDialog and posted runnables.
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

/**
 * Fields without private access are the state that the receivers in this package read and change
 * directly.
 */
public class Radio61986 extends SherlockListActivity implements View.OnClickListener {
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	/**
	 * A value of -1 means no theme has been resolved yet. onCreate resolves it once, and it is
	 * then passed to the theme and app-name helpers.
	 */
	int themeIndex = -1;
	/**
	 * Static, so it is shared by every instance; isAutoResume returns it.
	 */
	private static boolean enabled = true;
	private PlaybackMode playerType = PlaybackMode.STREAM;
	/**
	 * One Toast is reused by showToast, so a new message replaces the text on screen instead of
	 * queueing another toast.
	 */
	private Toast toast = null;
	/**
	 * connected and binding together keep onStart from binding twice. binding is set whenever
	 * bindService is called, and onStop clears both after it unbinds.
	 */
	boolean connected = false;
	private boolean binding = false;
	/**
	 * These flags gate the ringtone, notification, alarm and share entries, both in the context
	 * menu and in its handler. shareMenuEnabled decides whether the action bar keeps its share
	 * provider.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	boolean transitioning = false;
	/**
	 * Created on the thread that builds the activity, so runnables posted to it run on the main
	 * thread; track-info results are shown that way.
	 */
	private final Handler mainHandler = new Handler();
	private int displayRotation = -1;
	
	/**
	 * The activity's own playlist. The service may hold another, and isPlayingOurPlaylist decides
	 * which one the controls reflect.
	 */
	Playlist playlist;
	/**
	 * Null until the service connection supplies it and again after onDestroy, so every use checks
	 * it first.
	 */
	AudioService audioService;
	/**
	 * Null while the cache service is not bound, and clearCacheState resets it. While it is null,
	 * download and delete requests go out as intents instead.
	 */
	AudioCacheService audioCacheService;
	private Radio61986$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio61986$AudioServiceReceiver audioServiceReceiver;
	private Radio61986$SetRingtoneReceiver ringtoneReceiver;
	
	private ServiceConnection audioConnection = new Radio61986AudioServiceConnection(this);
	private ServiceConnection pendingConnection = new Radio61986CacheServiceConnection(this);

	/**
	 * The control views are looked up lazily and cached. onStop drops trackTitleView and seekBar,
	 * so the next use looks them up again.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	private TextView trackTitleView;
	TextView timeCurrentView;
	/**
	 * Set when the track type and file arrays allow expansion. It decides whether onCreate asks
	 * the manager to load the playlist and whether onStop saves it.
	 */
	private boolean playlistExpandable;

	/**
	 * Keeps the refresh item in the options menu; without it, onCreateOptionsMenu removes the
	 * item.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * True when a spinner was requested before the refresh menu item existed. onCreateOptionsMenu
	 * then shows it, and the value survives recreation.
	 */
	private boolean refreshingProgress;
	private ImageView backgroundImage;


	private static final int PLAY_CAPACITY_DIALOG_ID = 0;
	private static final int TRACK_INFO_DIALOG_ID = 2;
	/**
	 * Showing this progress dialog is what starts a track-info fetch, in onPrepareDialog.
	 */
	private static final int GETTING_TRACK_INFO_DIALOG_ID = 3;
	private View trackInfoView;
	private AsyncTask<?, ?, ?> trackInfoTask_unused;
	/**
	 * List scroll state, held from onRestoreInstanceState until onResume applies it once.
	 */
	private Parcelable listState;
	/**
	 * Added to adapter positions to get playlist indexes in the list and context-menu handlers.
	 */
	private int listOffset;

	/**
	 * True only for a fresh creation. setupListAdapter clears it after its one chance to start
	 * track 0.
	 */
	boolean firstLoad;
	boolean ready;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	PlaylistExpander pendingRequest;

	/**
	 * Builds the listening_to text for one item: the title followed by the non-empty artist, album
	 * and year in parentheses, joined by commas. For example, title Song, no artist, album Live
	 * and year 1999 give Song (Live, 1999), and with none of the three the result is just Song.
	 * When shouldShareUri is set, the URI follows after a space. An item with no title is
	 * described by its URI alone, and a null item, or one with neither, formats an empty
	 * description.
	 */
	private String describeTrack(AudioItem audioItem) {
		String trackDescription = "";
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					trackDescription = title + " (";
					if (hasArtist) {
						trackDescription += artist;
						if (hasAlbum) {
							trackDescription += ", " + album;
						}
						if (hasYear) {
							trackDescription += ", " + year;
						}
					} else if (hasAlbum) {
						trackDescription += album;
						if (hasYear) {
							trackDescription += ", " + year;
						}
					} else if (hasYear) {
						trackDescription += year;
					}
					trackDescription += ")";
				} else {
					trackDescription = title;
				}
	            if (audioItem.shouldShareUri()) {
	                if (trackDescription.length() > 0) {
	                	trackDescription += " ";
	                }
	                trackDescription += audioItem.getUri();
	            }
			} else {
				title = audioItem.getUri();
				if (title != null && title.length() > 0) {
					trackDescription = audioItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, trackDescription);
	}

	/**
	 * Checks in order that external storage is mounted, that a playlist exists and that the index
	 * names an item, showing a long toast at the first failure. Live streams are refused. A
	 * ringtone request goes on only when isPhoneUnavailable is true, which means there is no
	 * TelephonyManager or its phone type is not PHONE_TYPE_NONE. Notification and alarm sounds
	 * always go on to SetRingtoneService, with the item, the playlist folder and the type.
	 */
	private void setAsRingtone(int currentSelectionIndex, int type) {
		String sdState = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(sdState)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(currentSelectionIndex)) {
					audioItem = playlist.getItem(currentSelectionIndex);
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						if (isPhoneUnavailable() || type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(Radio61986.this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Makes the list show the current playlist. The first call creates a PlaylistAdapter; later
	 * calls swap the playlist into the existing adapter, which must therefore be a
	 * PlaylistAdapter. It then restores the scroll position saved by saveListPosition, defaulting
	 * to the top.
	 */
	void setupListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter (new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio61986));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// firstLoad is cleared only once both a playlist and a bound service exist, so a call
			// made before the service connects leaves the auto-play check for a later call.
			if (firstLoad && playlist != null && audioService != null) {
				boolean thisPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				// Track 0 starts when the service is stopped, or paused on another playlist, so
				// returning to a list the service already holds does not restart it.
				if (audioService.isStopped() || (audioService.isPaused() && !thisPlaylistPlaying)) {
					playTrackAt(0);
				}
				firstLoad = false;
			}
		}
	}

	/**
	 * Track-info text shown by onPrepareDialog. setTrackInfo fills it, resetTrackInfo empties it,
	 * and the instance-state bundle keeps it across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog, read from its scroll view when state is saved.
	 */
	int trackInfoScrollY;
	/**
	 * True while the track-info dialog is meant to be visible; onPrepareDialog fills the views
	 * only then.
	 */
	boolean showingTrackInfo;
	
	/**
	 * Ends the pending fetch and queues the display of its result on mainHandler, so the dialog
	 * work happens on the main thread whichever thread calls this.
	 */
	void postTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;
		if (mainHandler != null) {
			mainHandler.post(new Radio61986ShowTrackInfoRunnable(this, audioItem, metadata));
		}
	}

	/**
	 * Fills the track-info fields from the item, which must be non-null, and from optional stream
	 * metadata. Metadata counts only when it is non-null and not the very object
	 * StreamMetadata.empty() returns, the value onPrepareDialog posts for a repeated URI. With
	 * metadata, a non-empty stream song title goes two line breaks below the item title. The
	 * shoutcast text then lists online or offline (any nonzero status counts as online),
	 * listeners, peak, maximum and bitrate, each on its own line. Artist, album and year are
	 * always emptied, so onPrepareDialog hides those sections.
	 */
	void setTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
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
							metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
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
		pendingTrackInfoItem = null;
	}

	/**
	 * New track info starts at the top of the dialog; onPrepareDialog fills the views.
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
		return enabled;
	}

	static HomeAsUpHelper getGridHelper() {
		return themeHelper;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the cache service maps it to. The file system is checked on every call.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}
	
	/**
	 * Applies the order to the activity's playlist and to the service's, which may be a different
	 * object. It then commits the order under PLAYLIST_MODE, the value getPlaylistMode reads
	 * first, and commit writes synchronously. A null or empty message shows no toast, which is how
	 * the options-menu items stay silent while the shuffle indicator announces the change.
	 */
	private void setPlaylistMode(PlaybackOrder orderType, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaybackOrder(orderType);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaybackOrder(orderType);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
		    	editor.putString("PLAYLIST_MODE", orderType.name());
		    	editor.commit();
			}
		}
	    if (toastMessage != null && toastMessage.length() > 0) {
	    	showToast(toastMessage);
	    }
	}
	
	/**
	 * Sends the mode through the service, sets it on the activity's playlist and commits it under
	 * REPEAT_MODE, which the repeat indicator reads back to choose the next mode. Playlists built
	 * by expandPlaylist, onCreate or the manager receiver start with RepeatMode.OFF, whatever
	 * value was saved.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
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
	    if (toastMessage != null && toastMessage.length() > 0) {
	    	showToast(toastMessage);
	    }
	}
	
	/**
	 * Pause shows only when playing is true and the service holds this playlist. Play shows in
	 * every other case, including when no service is bound.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean playThisPlaylist = playing && isPlayingOurPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playThisPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playThisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Compared by isDifferentFromLast and kept across recreation. Because it is volatile, a write
	 * on one thread is seen by reads on another.
	 */
	volatile String lastBad7Html;
	/**
	 * The item whose info is being fetched, or is about to be. It is kept in the saved state so
	 * the fetch can start again after recreation.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running info fetch, cancelled in onDestroy.
	 */
	InfoTask trackInfoTask;
	/**
	 * False for a null URI and for a URI equal to lastBad7Html.
	 */
	boolean isDifferentFromLast(String uri) {
		return uri != null && !uri.equals(lastBad7Html);
	}
	
	/**
	 * The playlist's current index moves first, and then the item is read from the adapter, which
	 * must already be set. The service gets this playlist with auto-resume turned off before the
	 * play intent carrying TRACK_INDEX is sent. Nothing is sent when the adapter has no item at
	 * that index or no service is bound.
	 */
	void playTrackAt(int playlistIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(playlistIndex);
		}
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(playlistIndex);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(
					audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", playlistIndex);
			// A started service keeps running on its own, so playback outlives the unbind in
			// onStop.
			startService(intent);
			// Dropping the cached title view makes updatePlaybackUi set the title again, because
			// it only does so when no view is cached.
			trackTitleView = null;
			// With a service reference but no connection, binding is marked as in progress so that
			// onStart does not bind again.
			if (!connected) {
				binding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	// Hands the given playlist to the service, keeping the service's current track selected
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			// When the service has no playlist yet, the new one is handed over as it is.
			if (servicePlaylist != null) {
				Playlist.validateState();
				// If the service holds this very instance, there is no index to carry over.
				// Otherwise, a service that is playing a different playlist keeps it, and the
				// method returns without handing anything over.
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept when it points at the service's current item.
					// Otherwise the item is looked up in the new playlist, first as an item and
					// then by URI. For example, a service index of -1 with the current item's URI
					// at position 2 of the new playlist selects 2. A current item found nowhere
					// leaves the new playlist's index unchanged.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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
				// The new playlist takes on the service's playback state before it replaces the
				// service's playlist.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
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
	 * Any type other than the three RingtoneManager constants throws IllegalArgumentException, and
	 * the callers here pass only those three.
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
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	String statusText;
	/**
	 * The text is stored in statusText even when the view is missing, because the receivers
	 * compare against it and onSaveInstanceState saves it.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Asks the playlist manager to rebuild the list from the resource arrays and to save it
	 * afterwards. The skeleton playlist, with the saved order and repeat OFF, goes into the
	 * manager's static slot before the service starts, and the receiver later reads the result
	 * from the same slot. The receiver hides the refresh spinner on PLAYLIST_EXPANDED or on an
	 * ERROR_EXPANDING status. If build returns null, a toast shows and the list is bound to
	 * whatever playlist the activity already holds.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio61986_PlaylistManager.class);
		Playlist expandingPlaylist = new PlaylistExpander(this).
				setPath("Radio61986/radio_playlist_289377_295341_61986").
				setSource(PlaylistSource.AUTOMATIC).
				setPlaybackOrder(getPlaylistMode()).
				setRepeatMode(RepeatMode.OFF).
				setOwnerClass(getClass().getName()).
				build();
		if (expandingPlaylist != null) {
			Radio61986_PlaylistManager.setCurrentPlaylist(expandingPlaylist);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio61986_track_files);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio61986_track_titles);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio61986_track_descriptions);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio61986_track_types);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME",
					"Radio61986_playlist.json");
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
			
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			setupListAdapter(getListView());
		}
	}

	/**
	 * Takes the order from the first source that has one: the saved PLAYLIST_MODE, then the
	 * activity's playlist, then the service, and finally SEQUENTIAL. A saved name that is not a
	 * PlaybackOrder constant is ignored. So PLAYLIST_MODE set to SHUFFLE gives SHUFFLE, while an
	 * unknown name falls through to the playlist's order.
	 */
	final PlaybackOrder getPlaylistMode() {
		PlaybackOrder theMode = null;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", Context.MODE_PRIVATE);
		String savedMode = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
		if (savedMode != null) {
			try {
				theMode = PlaybackOrder.valueOf(savedMode);
			} catch (IllegalArgumentException e) {
			}
		}
		if (theMode == null) {
			if (playlist != null) {
				theMode = playlist.getPlaybackOrder();
			} else if (audioService != null) {
				theMode = audioService.getPlaybackOrder();
			} else {
				theMode = PlaybackOrder.SEQUENTIAL;
			}
		}
		return theMode;
	}	

	/**
	 * Records the first visible row and its top offset (0 when the list has no children) for
	 * setupListAdapter to restore. When a playlist exists, it also records the playlist's playback
	 * state and current index.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int listTop = (firstChild == null) ? 0 : firstChild.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingOurPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	
	private boolean isPhoneUnavailable() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Builds a plain-text share intent. If the service has a current track, whichever playlist it
	 * plays, its now-playing text is used unless that is the no_track string, and the URI is added
	 * when the item allows sharing it. Otherwise the current item of the activity's playlist is
	 * described by describeTrack. If the text is still empty, it falls back to listening_to with
	 * the app name.
	 */
	private Intent createShareIntent() {
		String trackDescription = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				trackDescription = getString(R.string.listening_to, title);
			}
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (trackDescription.length() > 0) {
                	trackDescription += " ";
                }
                trackDescription += item.getUri();
            }
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackDescription = describeTrack(playlist.getCurrentItem());
		}
		if (trackDescription.length() == 0) {
			trackDescription = getString(R.string.listening_to, ActivityHelper.getAppName(this, themeIndex));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);
		return shareIntent;
	}
	
	/**
	 * When the menu exists, this puts the indeterminate spinner into the refresh action. Before
	 * that, it only sets refreshingProgress, which onCreateOptionsMenu acts on.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshingProgress = false;
		} else {
			refreshingProgress = true;
		}
	}
	
	/**
	 * Clears both the spinner and any pending request for one.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshingProgress = false;
	}
	
	/**
	 * Blinking helper for the time text. The audio receiver starts it for Paused and stops it for
	 * the other states.
	 */
	ControlsHelper progressTimer = new ControlsHelper(new Radio61986ProgressTimerCallback(this));

	void stopProgressTimer() {
		// This does nothing until the time view has been looked up. Afterwards the view is left
		// visible, whatever state the blinking left it in.
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.stopBlinking();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startProgressTimer() {
		if (progressTimer != null) {
			progressTimer.startBlinking();
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Refreshes the title, time and buttons, but only while the service plays this playlist. The
	 * title is set only when no title view is cached, which playTrackAt and onStop arrange by
	 * dropping the view. A position of -1 shows 0:00, and while playing, timeUpdater is posted on
	 * the time view to run after 1000 ms.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlayingOurPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentPosition = audioService.getPosition();
				if (currentPosition != -1) {
					setTimeText(TimeFormatter.format(currentPosition));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(timeUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	Runnable timeUpdater = new Radio61986TimeUpdateRunnable(this);
    
    /**
     * The playlist reaches the manager through its static current-playlist slot, which is set just
     * before the service starts; the intent carries only the file name.
     */
    final void savePlaylist() {
    	Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.action.SAVE", null, this,
    			Radio61986_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61986_playlist.json");
		Radio61986_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
    }
    
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * LifecycleHelper sees the back press before the default handling finishes the activity.
	 */
	@Override public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands this playlist to the service and starts it at the current index, or at 0 when
	 * there is no playlist, even if the service was playing something else. Pause and stop act on
	 * whatever the service is playing.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(
							audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.trackEvent("Radio", "Play", "Radio61986");
				}

			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}

			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}

			} else if (viewId == R.id.prev) {
				// Previous and next go to the service only while it plays this playlist. Otherwise
				// they just move the local selection and redraw the rows, without starting
				// playback.
				if (isPlayingOurPlaylist()) {
					Intent intent = new Intent(
							audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingOurPlaylist()) {
					Intent intent = new Intent(
							audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Any order other than SEQUENTIAL counts as shuffle on, so the toggle turns it
				// off.
				if (getPlaylistMode() == PlaybackOrder.SEQUENTIAL) {
					setPlaylistMode(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from
				// the saved value. A missing or unknown saved name counts as OFF, so the first tap
				// selects ONE_TRACK.
				RepeatMode currentRepeat = RepeatMode.OFF;
				SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", Context.MODE_PRIVATE);
				String savedRepeat = prefs != null ? prefs.getString("REPEAT_MODE", null) : null;
				if (savedRepeat != null) {
					try {
						currentRepeat = RepeatMode.valueOf(savedRepeat);
					} catch (IllegalArgumentException e) {
					}
				}
				switch (currentRepeat) {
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
		
	/**
	 * The item id is the adapter position that onCreateContextMenu stored, and adding listOffset
	 * gives the playlist index; the group id picks the action. An id of -1 skips the switch and
	 * goes straight to the superclass.
	 */
	@Override public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int currentSelectionIndex = item.getItemId();
		if (currentSelectionIndex != -1) {
			currentSelectionIndex += listOffset;
			AudioItem audioItem = null;
			switch (item.getGroupId()) {
			case 14: // play
				playTrackAt(currentSelectionIndex);
				Analytics.trackEvent("Radio", "Play", "Radio61986");
				handled = true;
				break;
			case 15: // play
				playTrackAt(currentSelectionIndex);
				Analytics.trackEvent("Radio", "Play", "Radio61986");
				handled = true;
				break;
			case 16: // pause
				// Pause, stop and the reset below act only when the chosen row is the current
				// track of the playlist the service holds. On any other row they do nothing but
				// still count as handled.
				if (audioService != null && playlist != null) {
					boolean playThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(currentSelectionIndex);
					if (playThisPlaylist) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(
								audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					handled = true;
				}
				break;
			case 17: // stop
				if (audioService != null && playlist != null) {
					boolean playThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(currentSelectionIndex);
					if (playThisPlaylist) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(
								audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					handled = true;
				}
				break;
			case 18: // reset the cached position
				// Releases the player when the row is the current track, then sets the cached
				// position for the row's URI to 0 through the cache service.
				if (audioService != null && playlist != null) {
					boolean playThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(currentSelectionIndex);
					if (playThisPlaylist) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.releasePlayer();
					}
					if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUriAt(currentSelectionIndex), 0);
						handled = true;
					} else if (playThisPlaylist) {
						handled = true;
					}
					if (handled) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 11: // download and play
				if (playlist != null) {
					audioItem = playlist.getItem(currentSelectionIndex);
					// Only downloadable, non-live items are fetched. Without a bound cache
					// service, the request goes out as a DOWNLOAD intent whose AUTOPLAY extra
					// matches the last argument of the bound call.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent downloadIntent = new Intent(
									"com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra(
									"com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
							downloadIntent.putExtra(
									"com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
						Analytics.trackEvent("Radio", "Play", "Radio61986");
						handled = true;
					}
				}
				break;
			case 12: // download without playing
				if (playlist != null) {
					audioItem = playlist.getItem(currentSelectionIndex);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent downloadIntent = new Intent(
									"com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra(
									"com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
							downloadIntent.putExtra(
									"com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
						handled = true;
					}
				}
				break;
			case 13: // cancel download
				// Cancelling needs the bound cache service; when none is bound, nothing is sent.
				if (playlist != null && audioCacheService != null) {
					audioItem = playlist.getItem(currentSelectionIndex);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
						handled = true;
					}
				}
				break;
			case 19: // delete downloaded file
				if (playlist != null) {
					audioItem = playlist.getItem(currentSelectionIndex);
					if (audioItem != null) {
						// Deleting goes through the bound cache service when there is one, and
						// otherwise through a DELETE intent.
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUri());
							handled = true;
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev295341.app289377.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
							startService(intent);
							handled = true;
						}
					}
				}
				break;
			case 6: // track info
				if (playlist != null) {
					audioItem = playlist.getItem(currentSelectionIndex);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// This only remembers the item and shows the progress dialog;
						// onPrepareDialog starts the fetch.
						pendingTrackInfoItem = audioItem;
						showDialog(GETTING_TRACK_INFO_DIALOG_ID);
						handled = true;
					}
				}
				break;
			case 1: // set as ringtone
				// The ringtone, notification and alarm actions still depend on their flags here,
				// not only on the menu having offered them.
				if (ringtoneEnabled) {
					setAsRingtone(currentSelectionIndex, RingtoneManager.TYPE_RINGTONE);
					handled = true;
				}
				break;
			case 2: // set as notification sound
				if (notificationEnabled) {
					setAsRingtone(currentSelectionIndex, RingtoneManager.TYPE_NOTIFICATION);
					handled = true;
				}
				break;
			case 3: // set as alarm sound
				if (alarmEnabled) {
					setAsRingtone(currentSelectionIndex, RingtoneManager.TYPE_ALARM);
					handled = true;
				}
				break;
			case 4: // share
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						audioItem = playlist.getItem(
								currentSelectionIndex);
						if (audioItem != null) {
							// Describes the chosen row, not the track the service is playing.
							String trackDescription = describeTrack(audioItem);
							if (trackDescription.length() == 0) {
								trackDescription = getString(R.string.listening_to,
										ActivityHelper.getAppName(this, themeIndex));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(
									Intent.EXTRA_TEXT, trackDescription);
							handled = true;
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			// Every group that breaks out of the switch is reported as handled, so the superclass
			// call below runs only for an id of -1.
			handled = true;
		}
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Sets up the views and then gets the playlist in one of three ways. It waits for a load or
	 * expansion the manager already has under way, or asks the manager to LOAD the saved file when
	 * the playlist is expandable, or builds the playlist straight from the resource arrays and
	 * binds it at once. The service binding and the receivers come later, in onStart.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// An inflated id of -1, which is View.NO_ID, keeps the id that the controls layout
			// gives its root view.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// If the colour string fails to parse, the title keeps its layout colour.
					try {
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		Analytics.init(this);

		if (themeIndex == -1) {
			themeIndex = ActivityHelper.getThemeId(this);
		}
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
			ActivityHelper.setupHomeButton(actionBar, false,
					themeHelper.shouldUseHomeAsUp(
							this, "button_grid"));
			ActivityHelper.applyTheme(this, actionBar, themeIndex);
        }
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio61986_background_image);
		}
		View frostedGlass = findViewById(R.id.background_frosting);
		if (frostedGlass != null) {
			// translucent dark gray overlay
			frostedGlass.setBackgroundColor(0x7f333333);
		}

		boolean restoringTrackInfo;
		// restoringTrackInfo is true when a fetch was pending or the info dialog was showing, and
		// it later sets the LOAD request's age limit.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBad7Html;

			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;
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
			refreshingProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		firstLoad = savedInstanceState == null;
		// While the manager is already loading or expanding, no new request is sent and the
		// playlist is left to the manager receiver. On a fresh start the expandable flag is
		// computed here; after recreation it comes from the saved state.
		if (Radio61986_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio61986_track_types, R.array.Radio61986_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio61986_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio61986_track_types, R.array.Radio61986_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The LOAD request gets a fixed nonzero age limit normally, and 0 while a
				// track-info dialog is being restored.
				long ageLimit = !showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L;
				Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.action.LOAD", null,
						this, Radio61986_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61986_playlist.json");
				intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", ageLimit);
				// The manager receiver handles PLAYLIST_LOADED and PLAYLIST_NOT_LOADED, and the
				// latter calls expandPlaylist.
				startService(intent);
			} else {
				// A playlist that cannot be expanded is built here from the track arrays, so there
				// is no round trip through the manager.
				playlist = new PlaylistExpander(this).
						setPath("Radio61986/radio_playlist_289377_295341_61986").
						setTrackResources(this,
								R.array.Radio61986_track_files,
								R.array.Radio61986_track_titles,
								R.array.Radio61986_track_descriptions,
								R.array.Radio61986_track_types).
						setSource(PlaylistSource.AUTOMATIC).
						setPlaybackOrder(getPlaylistMode()).
						setRepeatMode(RepeatMode.OFF).
						setOwnerClass(getClass().getName()).
						build();
				setupListAdapter(listView);
			}
		}

		// Volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, layout);
		ScreenHelper.setup(this);
		
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
        	displayRotation = display.getRotation();
        }
	}
	
	/**
	 * Builds the long-press menu only for a row whose playlist index, the adapter position plus
	 * listOffset, is valid. Each entry stores the bare adapter position as its id, which
	 * onContextItemSelected offsets again. The ringtone entry also needs isPhoneUnavailable to be
	 * true. The other entries depend only on their flags, and track info only on the item being
	 * non-null.
	 */
	@Override public void onCreateContextMenu(
			ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo =
				(AdapterView.AdapterContextMenuInfo)menuInfo;
		int currentSelectionIndex =
				adapterMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(currentSelectionIndex)) {
            AudioItem audioItem = playlist.getItem(currentSelectionIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneUnavailable()) {
            	menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
            	menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
            	menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
            	menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
		}
	}

	/**
	 * Creates each managed dialog once, and onPrepareDialog fills it before every showing. The
	 * track-info layout is inflated into trackInfoView, which onPrepareDialog and
	 * onSaveInstanceState read.
	 */
	@Override protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case GETTING_TRACK_INFO_DIALOG_ID:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new Radio61986TrackInfoProgressCancelListener(this));
			break;
		case TRACK_INFO_DIALOG_ID:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new Radio61986TrackInfoOkListener(this))
				.setOnCancelListener(new Radio61986TrackInfoCancelListener(this))
				.create();
			break;
		case PLAY_CAPACITY_DIALOG_ID:
			dialog = DialogHelper.createDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider gets an intent built now, so it describes the track as it was when the
	 * menu was created. The refresh item is kept only when needRefreshAction is set, and a spinner
	 * requested before the menu existed is applied once refreshMenuItem is found.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider =
						(ShareActionProvider)item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActivityHelper.addCommonMenuItems(inflater, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshingProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running info fetch with interruption allowed and drops the service reference.
	 * The background image view loses both its drawables, so it no longer holds the image loaded
	 * in onCreate.
	 */
	@Override protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Tapping a row plays the track at listOffset plus the row position; a negative result is
	 * ignored.
	 */
	@Override protected void onListItemClick(ListView listView, View selectedView,
			int selectedIndex, long id) {
		int currentSelectionIndex = listOffset + selectedIndex;
		if (currentSelectionIndex >= 0) {
			playTrackAt(currentSelectionIndex);
			Analytics.trackEvent("Radio", "Play", "Radio61986");
		}
		super.onListItemClick(listView, selectedView, selectedIndex, id);
	}

	/**
	 * Items that leave handled false fall through to ActivityHelper.handleCommonMenuItem and then
	 * to the superclass. The shuffle items always do so, and the repeat items do when there is no
	 * playlist.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(
						audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved before expanding, so setupListAdapter can restore it when
			// the expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio61986");
			Analytics.logEvent("Radio", "Refresh", null);
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaybackOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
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
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		if (!handled) {
			handled = ActivityHelper.handleCommonMenuItem(this, item);
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Saves the list position every time the activity leaves the foreground.
	 */
	@Override protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * Runs before each showing of a managed dialog. For the info dialog it sets the title, falling
	 * back to track_has_no_title. Each of the artist, album, year, shoutcast and description
	 * sections is shown, with its heading and divider, only when its text is non-empty, and all
	 * three views are hidden otherwise. For the progress dialog it starts the fetch that suits the
	 * pending item.
	 */
	@Override protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG_ID) {
			// Nothing is filled unless the dialog is meant to be showing and its view has been
			// inflated.
			if (showingTrackInfo && trackInfoView != null) {
				TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text.setText(trackInfoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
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
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll runnable is posted, so it runs after the current pass has
							// handled the new text.
							scrollView.post(new Radio61986TrackInfoScrollRunnable(this, scrollView));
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
		} else if (id == GETTING_TRACK_INFO_DIALOG_ID) {
			AudioItem audioItem = pendingTrackInfoItem;
			if (audioItem != null) {
				// A live stream is queried for stream metadata only when its URI differs from
				// lastBad7Html; a repeat of that URI posts empty metadata straight away.
				if (audioItem.getTrackType().isLiveStream()) {
					if (isDifferentFromLast(audioItem.getUri())) {
						pendingTrackInfoItem = audioItem;
						MetadataTask metadataTask = new MetadataTask(
								new Radio61986StreamMetadataCallback(this, audioItem));
						trackInfoTask = metadataTask;
						metadataTask.execute(new String[] {audioItem.getUri()});
					} else {
						postTrackInfo(audioItem, StreamMetadata.empty());
					}
				} else {
					pendingTrackInfoItem = audioItem;
					Radio61986TrackInfoCallback callback = new Radio61986TrackInfoCallback(this, audioItem);
					// Bundled items are opened from the app's assets, under the playlist folder
					// when that folder is non-empty; for example, folder radio and URI a.mp3 open
					// radio/a.mp3.
					if (audioItem.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							String audioUri = audioItem.getUri();
							String audioFolder = playlist != null ? playlist.getFolder() : null;
							if (audioFolder != null && !"".equals(audioFolder)) {
								audioUri = audioFolder + "/" + audioUri;
							}
							AssetFileDescriptor afd = getAssets().openFd(audioUri);
							task.execute(new AssetFileDescriptor[] {afd});
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (mainHandler != null) {
								mainHandler.post(new Radio61986TrackInfoErrorRunnable(this, audioItem));
							}
						}
					} else {
						RemoteInfoTask loader = new RemoteInfoTask(callback); 
						trackInfoTask = loader;
						loader.execute(new String[] {audioItem.getUri()});
					}
				}
			} else {
				// With no pending item, a missing-info runnable is posted and the event is logged.
				if (mainHandler != null) {
					mainHandler.post(new Radio61986MissingTrackInfoRunnable(this));
				}
				Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == PLAY_CAPACITY_DIALOG_ID) {
			DialogHelper.prepareDialog(dialog);
		}
	}
	
	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}


	@Override protected void onRestart() {
		super.onRestart();
		// LifecycleHelper hears of the restart only when the playlist is expandable.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
		}
	}

	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume and then dropped, so it is used only once.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves what onCreate and onRestoreInstanceState read back: the list state, the pending info
	 * item when there is one, lastBad7Html, the track-info text and dialog scroll, the refresh
	 * flags and the title. The scroll offset is read from the live dialog only while it is
	 * showing; otherwise the value already in memory is not written.
	 */
	@Override public void onSaveInstanceState(Bundle b) {
		super.onSaveInstanceState(b);
		listState = getListView().onSaveInstanceState();
		b.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			b.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		b.putString("LastBad7Html", lastBad7Html);
		b.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				b.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		b.putString("TrackInfoTitle", trackInfoTitle);
		b.putString("TrackInfoAlbum", trackInfoAlbum);
		b.putString("TrackInfoArtist", trackInfoArtist);
		b.putString("TrackInfoYear", trackInfoYear);
		b.putString("TrackInfoShoutcast", trackInfoShoutcast);
		b.putString("TrackInfoDescription", trackInfoDescription);
		b.putBoolean("StartProgressWhenActionReady", refreshingProgress);
		b.putBoolean("NeedRefreshAction", needRefreshAction);
		b.putBoolean("PlaylistIsExpandable", playlistExpandable);
		b.putString("StatusText", statusText);
	}

	/**
	 * Binds to the audio service with a START intent unless a binding exists or is under way, then
	 * registers the three receivers. Each receiver is created only when its field is null, and
	 * onStop unregisters it and nulls the field, so a receiver is never registered twice. The UI
	 * is then refreshed in case the service is already bound.
	 */
	@Override protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ActivityHelper.applyActionBarTheme(actionBar, themeIndex);
		
		this.playerType = PodcastPreferences.getPlaybackMode(this);
		if (!connected && !binding) {
			binding = true;
			Intent intent = new Intent(
					"com.mivorio.dev295341.app289377.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
		    IntentFilter filter = new IntentFilter(
		    		"com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
		    filter.addAction(
		    		"com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    filter.addAction(
		    		"com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
		    filter.addAction(
		    		"com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
		    filter.addAction(
		    		"com.mivorio.dev295341.app289377.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioServiceReceiver = new Radio61986$AudioServiceReceiver(this);
		    if (audioServiceReceiver != null) {
		    	registerReceiver(audioServiceReceiver, filter);
		    }
		}
		if (ringtoneReceiver == null) {
		    IntentFilter filter = new IntentFilter(
		    		"com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
		    filter.addAction(
		    		"com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    ringtoneReceiver = new Radio61986$SetRingtoneReceiver(this);
		    if (ringtoneReceiver != null) {
		    	registerReceiver(ringtoneReceiver, filter);
		    }
		}
		if (playlistManagerReceiver == null) {
		    IntentFilter filter = new IntentFilter(
		    		"com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    filter.addAction("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    filter.addAction("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    filter.addAction("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    filter.addAction("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    playlistManagerReceiver = new Radio61986$PlaylistManagerReceiver(this);
		    if (playlistManagerReceiver != null) {
		    	registerReceiver(playlistManagerReceiver, filter);
		    }
		}

		updatePlaybackUi();
		Analytics.startSession(this, "Radio");
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding it, and
	 * unbinds only when connected. It also unregisters the receivers and drops the cached title
	 * and seek bar views, so their next use looks them up again, and hides any refresh spinner.
	 */
	@Override protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio61986_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (trackInfoTask_unused != null) {
			trackInfoTask_unused.cancel(true);
			trackInfoTask_unused = null;
		}
		if (connected) {
			unbindService(audioConnection);
			connected = false;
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
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
		Analytics.endSession(this);
	}

	@Override protected void onUserLeaveHint()  {
		AudioService audioService = this.audioService;
	}
}
