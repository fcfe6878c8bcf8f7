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

/**
 * List activity for the radio playlist. It sends start intents to AudioService to control playback
 * and binds to it to read state. The binding and the three broadcast receivers are set up in
 * onStart and released in onStop, so they exist only while the activity is started.
 */
public class Radio61997 extends SherlockListActivity implements View.OnClickListener {

	private static HomeAsUpHelper buttonStyles = new HomeAsUpHelper();
	private static boolean autoStartEnabled = true;

	/**
	 * Ids for the managed dialogs handled by onCreateDialog and onPrepareDialog. They must stay
	 * distinct.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * -1 means the theme has not been looked up yet; onCreate resolves it only in that case.
	 */
	int themeId = -1;
	private PlaybackMode playerMode = PlaybackMode.STREAM;
	private View trackInfoView;
	private Toast toast = null;
	Playlist playlist;
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * serviceBound and bindInProgress together stop onStart and playTrackAt from binding twice.
	 * onStop clears both, but only when serviceBound is set.
	 */
	boolean serviceBound = false;
	private boolean bindInProgress = false;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	private ImageView backgroundImage;
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareEnabled = false;
	boolean uiUpdatePending = false;
	/**
	 * Created with the activity, so runnables posted here from background work run on the
	 * activity's thread.
	 */
	private final Handler handler = new Handler();
	boolean playerReady;
	PlaylistExpander pendingRequest;

	// -- Broadcast receivers --
	
	private Radio61997$AudioServiceReceiver audioServiceReceiver;
	private Radio61997$SetRingtoneReceiver setRingtoneReceiver;
	private Radio61997$PlaylistManagerReceiver playlistManagerReceiver;
	
	// -- End broadcast receivers --

	// -- Track info dialog state --
	
	private MetadataTask metadataTask;
	/**
	 * Item whose track info is being fetched. While it is non-null, onSaveInstanceState stores it
	 * so the fetch is restarted after recreation.
	 */
	AudioItem pendingItem;
	InfoTask trackInfoTask;
	/**
	 * Last value that could not be parsed. It is volatile so that a write made on one thread is
	 * seen by reads on another.
	 */
	volatile String lastBadHtml;
	boolean showingTrackInfo;
	/**
	 * Scroll offset of the track-info dialog. It is saved with the instance state and reapplied
	 * after the dialog is laid out.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoShoutcast;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoDescription;
	
	// -- End track info dialog state --

	private int displayRotation = -1;
	
	private ServiceConnection playerConnection = new Radio61997PlayerServiceConnection(this);
	
	private ServiceConnection cacheConnection = new Radio61997CacheServiceConnection(this);
	
	Runnable progressRunnable = new Radio61997ProgressRunnable(this);
	
	ControlsHelper progressTimer = new ControlsHelper(new ProgressCallback3(this));
	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
	 */
	private boolean retainingConfig;
	private Parcelable listState;
	/**
	 * True only when the activity is created without saved state. updateListView consumes it once,
	 * after the service is bound.
	 */
	boolean needsSelectionRestore;
	private MenuItem refreshItem;
	/**
	 * Records a refresh spinner that was requested before the menu's refresh item existed;
	 * onCreateOptionsMenu shows it once the item is found.
	 */
	private boolean progressPending;
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Added to every list position to get a playlist index. Nothing here assigns it, so it stays
	 * 0.
	 */
	private int positionOffset;
	/**
	 * The last text passed to setTrackTitle. It is saved with the instance state and compared
	 * against the no_track string by the service receiver.
	 */
	String statusText;

	/**
	 * Builds a string describing the currently displayed audio item.
	 * @param item
	 * @return 
	 */
	private String describeItem(AudioItem item) {
		// A null item gives an empty description.
		String description = "";
		if (item != null) {
			description = item.getTitle();
			if (description != null && description.length() > 0) {
				String album = item.getAlbum();
				String year = item.getYear();
				String artist = item.getArtist();
				boolean validAlbum = album != null && album.length() > 0;
				boolean validYear = year != null && year.length() > 0;
				boolean validArtist = artist != null && artist.length() > 0;
				// The parenthesised part lists album, year and artist in that order, skips empty
				// values and joins the rest with ", ". For example, album "A" and artist "B" with
				// no year give "Song (A, B)".
				if (validAlbum || validYear || validArtist) {
					description += " (";
					if (validAlbum) {
						description += album;
						if (validYear) {
							description += ", " + year;
						}
						if (validArtist) {
							description += ", " + artist;
						}
					} else {
						if (validYear) {
							description += year;
							if (validArtist) {
								description += ", " + artist;
							}
						} else {
							if (validArtist) {
								description += artist;
							}
						}
					}
					description += ")";
				}
				// The title is non-empty on this branch, so the URI is always separated from it by
				// a space.
				if (item.shouldShareUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			} else {
				// Without a title, the URI alone is used whether or not it is marked visible. A
				// null or empty URI leaves the description empty.
				String uri;
				uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					description = item.getUri();
				} else {
					description = "";
				}
			}
		}
		// Even an empty description is passed through the listening_to format string.
		return getString(R.string.listening_to, description);
	}

	/**
	 * Sets the specified audio item as either the phone ringtone, the default
	 * notification sound, or the default alarm sound, so long as the item is
	 * not a live stream.
	 *
	 * @param index index of track to be set as ringtone.
	 * @param type one of the ringtone types; either RingtoneManager.TYPE_RINGTONE,
	 * RingtoneManager.TYPE_NOTIFICATION, or RingtoneManager.TYPE_ALARM
	 */
	private void setAsRingtone(int index, int type) {
		// Nothing is requested unless external storage is mounted. Each refusal is reported with a
		// long toast.
		String storageState = Environment.getExternalStorageState();
		boolean hasExternalStorage = Environment.MEDIA_MOUNTED.equals(storageState);

		if (!hasExternalStorage) {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
		} else {
			if (playlist != null) {
				AudioItem track = null;
				if (playlist.isValidIndex(index)) {
					track = playlist.getItem(index);
				}
				if (track != null) {
					// Live streams are refused for all three types. On a device without telephony
					// only the ringtone type is refused; notification and alarm still go ahead.
					if (track.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// SetRingtoneService does the work. Its outcome comes back as RINGTONE_SET
						// or ERROR broadcasts to SetRingtoneReceiver. These extra keys must match
						// the ones the service reads.
						Intent i = new Intent(this, SetRingtoneService.class);
						i.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", track);
						i.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						i.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE", type);
						startService(i);
					}
				} else {
					// Couldn't get attributes for this track.
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Updates the list view with the current playlist, creating a new adapter
	 * for the events list if necessary. Applying the adapter to the list will
	 * cause the list to be redrawn.
	 * @param listView the ListView to display the events.
	 */
	void updateListView(ListView listView) {
		if (listView != null) {
			// The adapter is created once. Later calls pass the new playlist into the existing
			// adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio61997));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Restores the position written by saveListPosition; with nothing saved the list
				// starts at the top.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// On a fresh start only, track 0 starts when the service is stopped, or when it is
			// paused on a different playlist. The flag is cleared after this first check so later
			// reloads do not restart playback. Without a bound service the flag stays set for a
			// later call.
			if (needsSelectionRestore && playlist != null && audioService != null) {
				boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				boolean trackerReset = audioService.isStopped();
				if (trackerReset || (audioService.isPaused() && !playingPlaylist)) playTrackAt(0);
				needsSelectionRestore = false;
			}
		}
	}

	/**
	 * Called from a background thread to post a runnable to the UI thread
	 * to display the metadata record.
	 * @param item the item corresponding to the metadata record, so it can
	 * be added to the title
	 * @param record the metadata record containing values from the radio stream
	 */
	void postTrackInfo(AudioItem item, StreamMetadata record) {
		// Clearing these first marks the fetch as finished before the dialog runnable runs, so
		// onSaveInstanceState no longer stores a pending item.
		pendingItem = null;
		trackInfoTask = null;
		if (handler != null) {
			handler.post(new Radio61997ShowTrackInfoRunnable(this, item, record));
		}
	}

	/**
	 * Fills the track info fields from the item and its stream metadata.
	 * @param item the item whose info is shown
	 * @param record the metadata record read from the stream
	 */
	void setTrackInfo(AudioItem item, StreamMetadata record) {
		// The shared StreamMetadata.empty() instance is treated like null: only the item title is
		// shown and the stream section is left empty. item must not be null.
		if (record != null && record != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (record.getSongTitle().length() > 0) {
				// The song title goes below the item title after one blank line, for example
				// "Radio" + sep + sep + "Song", where sep is the system line separator.
				trackInfoTitle = item.getTitle() + newline + newline + record.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A non-zero status counts as online.
			trackInfoShoutcast = new StringBuilder()
					.append(record.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							record.getCurrentListeners(), record.getUniqueListeners())).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							record.getPeakListeners())).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							record.getMaxListeners())).append(newline)
					.append(getString(R.string.metadata_bitrate,
							record.getBitrate())).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so onPrepareDialog hides those rows for
		// stream info.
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
		pendingItem = null;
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
		return autoStartEnabled;
	}

	static HomeAsUpHelper getGridHelper() {
		return buttonStyles;
	}

	/**
	 * Applies shuffle mode to the player and playlist.
	 */
	private void setPlaylistMode(PlaybackOrder mode, String message) {
		// Applied to both the activity's playlist and the service's playlist, because they can be
		// different objects.
		if (playlist != null) {
			playlist.setPlaybackOrder(mode);
		}
		Playlist playerPlaylist;
		if (audioService != null) {
			playerPlaylist = audioService.getPlaylist();
		} else {
			playerPlaylist = null;
		}
		if (playerPlaylist != null) {
			playerPlaylist.setPlaybackOrder(mode);
		}
		// Save setting in the preferences.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}
		// Menu paths pass null to change the mode without a toast.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Applies repeat mode to the player and playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// Applied to both service and playlist, then stored by enum name under REPEAT_MODE.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		// Save setting in the preferences.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Updates the state of the Play and Pause buttons. If the playlist is not
	 * the current service playlist, the Pause button is hidden and the Play
	 * button is shown.
	 * @param inverseIsAvailable flag to indicate whether the second button (Pause)
	 * is available; if false, only the first button (Play) is available; if true,
	 * the Play button is hidden and the Pause button is shown.
	 */
	void updatePlayPauseButtons(boolean inverseIsAvailable) {
		// Pause is shown only when the service is playing this activity's playlist. Otherwise Play
		// shows even if the service is busy with another playlist. Exactly one of the two buttons
		// is visible when both are found.
		inverseIsAvailable = inverseIsAvailable && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (inverseIsAvailable) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (inverseIsAvailable) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks whether the given file has been cached by the AudioCacheService.
	 * @param uri the URI of the track
	 * @return true if a cached copy exists.
	 */
	boolean isCached(String uri) {
		// The order of the checks keeps getLocalPath from being called without a cache
		// service or with a null or empty URI. exists() touches the file system on the calling
		// thread.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Determines whether the given value differs from the last one that
	 * could not be parsed.
	 * @param newHtml the value to check
	 * @return true if the value is not null and not the same as the last bad
	 * value.
	 */
	boolean hasNewHtml(String newHtml) {
		// Null never counts as new. While lastBadHtml is null, any non-null value counts as new.
		return newHtml != null && !newHtml.equals(lastBadHtml);
	}

	/**
	 * Displays a Toast message.
	 *
	 * @param message the String to display
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused, so a quick second message replaces the first instead of
			// queueing behind it.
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
	 * Plays the AudioItem at the selected list item.
	 * @param i int position of AudioItem
	 */
	void playTrackAt(int i) {
		if (playlist != null) {
			// The index is set before the playlist is handed to the service, so the service sees
			// the chosen track.
			playlist.setCurrentIndex(i);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(i);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			// The service is told which track to start through the TRACK_INDEX extra.
			intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", i);
			startService(intent);
			// Reset track title field so that it will be read from the service.
			trackTitleView = null;
			// If the audio service is not bound yet, bind to it now.
			if (!serviceBound) {
				// Binds with the same play intent. bindInProgress stops onStart from starting a
				// second bind.
				bindInProgress = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Sets the text of the seek bar's current position time.
	 * @param time String representing MM:SS position within file
	 */
	void setTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Stops the blinking of the current time and shows it.
	 */
	void stopTimeBlinking() {
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the blinking of the current time.
	 */
	void startTimeBlinking() {
		if (progressTimer != null) {
			progressTimer.startBlinking();
		}
	}

	/**
	 * Resets the seek bar and the current time to the start.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// Same placeholder text used wherever no position is known.
		setTimeText("0:00");
	}

	/**
	 * Gets the name of the specified ringtone type.
	 * @param type the RingtoneManager type. 
	 * @return the name of the type (e.g. "ringtone")
	 * @throws IllegalArgumentException if an invalid type is specified.
	 */
	private String getTypeName(int type) {
		String name;
		// Only the three RingtoneManager types are accepted; any other value throws.
		switch (type) {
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
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	final void setTrackTitle(String title) {
		// Recorded even when the view is missing, so saved state and the receivers still see the
		// latest text.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	final void expandPlaylist() {
		// The manager receives the playlist through the static setCurrentPlaylist handoff before
		// startService. The intent carries only resource ids and the file name.
		Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61997.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio61997_PlaylistManager.class);
		// Built with the same name, source, repeat mode and owner as the non-expandable playlist
		// in onCreate.
		Playlist playlistx = new PlaylistExpander(this)
				.setPath("Radio61997/radio_playlist_289377_295341_61997")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaybackOrder(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName())
				.build();
		if (playlistx != null) {
			Radio61997_PlaylistManager.setCurrentPlaylist(playlistx);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio61997_track_files);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio61997_track_titles);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio61997_track_descriptions);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio61997_track_types);
			// Same file name that LOAD in onCreate and SAVE in savePlaylist use.
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME",
					"Radio61997_playlist.json");
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until the manager receiver gets PLAYLIST_EXPANDED or an
			// ERROR_EXPANDING status.
			showRefreshProgress();
		} else {
			// On failure the list is redrawn with whatever playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	final PlaybackOrder getPlaylistMode() {
		PlaybackOrder mode = null;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", Context.MODE_PRIVATE);
		String saved = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
		if (saved != null) mode = PlaybackOrder.valueOf(saved);
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaybackOrder();
			} else if (audioService != null) {
				mode = audioService.getPlaybackOrder();
			} else {
				mode = PlaybackOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		// Also keeping the first child's top offset lets the restore land at the same pixel
		// position. An empty list stores 0.
		int top = itemView == null ? 0 : itemView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);
				if (playlist != null) {
					// The player state is stored by enum name together with the current index.
					ed.putString("playerState", playlist.getPlaybackState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// Is there an AudioService that's playing this playlist?
		boolean result = (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
		return result;
	}

	private boolean hasTelephony() {
		// Check if phone is available by getting the telephony manager and checking the phone type.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony manager is treated as having telephony. Only PHONE_TYPE_NONE
		// disables the ringtone option.
		boolean result = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return result;
	}

	private Intent buildShareIntent() {
		// Send a message with the name of the current track.
		String msg = "";
		// Prefers the service's now-playing text but skips the no_track placeholder. The URI is
		// appended only when the item marks it visible.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String currentTitle = audioService.getNowPlayingText();
			if (currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(getString(R.string.no_track))) {
				msg = getString(R.string.listening_to, currentTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.shouldShareUri()) {
					if (msg.length() > 0) {
						msg += " ";
					}
					msg += item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			msg = describeItem(item);
		}
		// The station title is the last resort, so the shared text is never empty.
		if (msg.length() == 0) {
			String stationName = ActivityHelper.getAppName(this, themeId);
			msg = getString(R.string.listening_to, stationName);
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
		return intent;
	}

	private void showRefreshProgress() {
		// The menu can be created after this call. In that case the request is deferred through
		// progressPending.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	final void updateNowPlaying() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is read from the service only while the view reference is null.
				// playTrackAt and onStop clear the reference to force a fresh read.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int pos = audioService.getPosition();
				// -1 means the service has no position to report.
				if (pos != -1) {
					setTimeText(TimeFormatter.format(pos));
				} else {
					setTimeText("0:00");
				}
				// Set up to update the progress bar periodically.
				if (audioService.isPlaying() && currentTimeView != null) {
					// Schedules a single run of progressRunnable one second later, and only while
					// playing.
					currentTimeView.postDelayed(progressRunnable, 1000);
				}
			} else {
				// Player is not playing; show placeholders.
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61997.PlaylistManager.action.SAVE", null, this,
				Radio61997_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61997_playlist.json");
		// The manager saves the playlist passed through the static handoff, so this must come
		// before startService.
		Radio61997_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Sets current track index in the specified playlist to match the currently
	 * playing track in the AudioService playlist, then hands the playlist to
	 * the AudioService. Does nothing more if the AudioService playlist is a
	 * different playlist.
	 * @param refList the Playlist to check against the AudioService playlist
	 */
	void syncPlaylist(Playlist refList) {
		// Aligns refList's current track with the service's current track, then makes refList the
		// service playlist. If the service playlist comes from a different source, the method
		// returns without touching the service.
		if (audioService != null && refList != null) {
			// If AudioService playlist is not set, we don't need to update the track selection.
			Playlist sourceList = audioService.getPlaylist();
			if (sourceList != null) {
				Playlist.validateState();
				// When the service already holds an equal playlist, index matching is skipped but
				// the player state is still copied.
				if (!sourceList.isSameInstance(playlist)) {
					// Nothing to sync if the playlists are not based on the same file.
					if (!sourceList.isSamePlaylist(refList)) {
						return;
					}
					// Get the item at the source list's current index.
					int currentTrackIndex = sourceList.getCurrentIndex();
					// The service list's own index is trusted only if its item matches the
					// service's current item. Otherwise refList is searched by object, then by
					// URI.
					if (currentTrackIndex == -1 ||
							!AudioItem.isSameTrack(sourceList.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						// Otherwise, get the item from the audio service.
						AudioItem item = audioService.getCurrentItem();
						// Get the position for the item in the reference list.
						if (item != null) {
							currentTrackIndex = refList.indexOf(item);
							// If that position isn't found by object, find the matching URI in the playlist.
							if (currentTrackIndex == -1) {
								currentTrackIndex = refList.indexOfUri(item.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					// Set the reference list's track index if found.
					if (refList.isValidIndex(currentTrackIndex)) {
						refList.setCurrentIndex(currentTrackIndex);
					}
				}
				refList.setPlaybackState(audioService.getState());
			}

			// Also reached when the service has no playlist yet.
			audioService.setPlaylist(refList);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Called when an activity launched with startActivityForResult exits.
	 *
	 * @param requestCode one of the identifier constants that was used when
	 * the activity was started.
	 * @param resultCode the result code from the activity.
	 * @param intent any intent returned by the activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Called when one of the ImageButtons is pressed. This performs the
	 * appropriate action based on the ID of the View.
	 *
	 * @param v the View that was clicked.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) return;
		int id = v.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// Starts at the playlist's current index, or at 0 without a playlist. PLAYER_TYPE
				// 3 is the value onStart binds with.
				intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
				startService(intent);
				Analytics.trackEvent("Radio", "Play", "Radio61997");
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
			// Previous and next go to the service only while it plays this playlist. Otherwise
			// only the local selection moves and nothing starts.
			if (isPlayingPlaylist()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.moveToPrevious();
				// Update list view to show newly selected item.
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(intent);
			} else if (playlist != null) {
				playlist.moveToNext(AdvanceMode.MANUAL);
				// Update list view to show newly selected item.
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Toggle shuffle mode.
			if (getPlaylistMode() == PlaybackOrder.SEQUENTIAL) {
				setPlaylistMode(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Advance repeat mode.
			RepeatMode mode = RepeatMode.OFF;
			SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", Context.MODE_PRIVATE);
			String saved = prefs != null ? prefs.getString("REPEAT_MODE", null) : null;
			if (saved != null) mode = RepeatMode.valueOf(saved);
			switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,	getString(R.string.repeating_current_song));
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
	 * Called when an item in the Context menu is selected.
	 *
	 * @param item the MenuItem selected.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		// onCreateContextMenu stores the list position as the item id, and the group id selects
		// the action.
		int index = item.getItemId();
		if (index == -1) {
			// Parent didn't handle this, so call superclass.
			result = super.onContextItemSelected(item);
		} else {
			// Converts the list position into a playlist index.
			index += positionOffset;
			int groupId = item.getGroupId();
			switch (groupId) {
				// Removes the cached copy directly when the cache service is bound, and otherwise
				// through a DELETE intent.
				case 19:
					if (playlist != null) {
						AudioItem itemx = playlist.getItem(index);
						if (itemx != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(itemx.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", itemx.getUri());
								startService(intent);
							}
						}
					}
					break;
				case 18:
					// The cached position is reset to 0. If the track is playing, stop it
					// first; the reset needs the cache service.
					if (audioService != null && playlist != null) {
						boolean needNotify = false;
						boolean thisPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						// A track that is playing has its player released before the reset.
						if (thisPlaying) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							audioService.releasePlayer();
							if (audioCacheService != null) {
								audioCacheService.setPosition(playlist.getUriAt(index), 0);
							}
							needNotify = true;
						} else if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUriAt(index), 0);
							needNotify = true;
						}
						if (needNotify) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 17:
					// Stop and pause act only when the chosen track is the one the service is
					// playing from this playlist.
					if (audioService != null && playlist != null) {
						boolean thisPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (thisPlaying) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 16:
					if (audioService != null && playlist != null) {
						boolean thisPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
						if (thisPlaying) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 15:
					playTrackAt(index);
					Analytics.trackEvent("Radio", "Play", "Radio61997");
					break;
				case 14:
					playTrackAt(index);
					Analytics.trackEvent("Radio", "Play", "Radio61997");
					break;
				case 13:
					if (playlist != null && audioCacheService != null) {
						AudioItem itemy = playlist.getItem(index);
						if (itemy != null) {
							audioCacheService.cancelDownload(itemy.getUri());
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem itemz = playlist.getItem(index);
						// Only web items that are not live streams are downloaded. Group 12
						// downloads without autoplay and group 11 with it, in both the direct call
						// and the AUTOPLAY extra.
						if (itemz != null && itemz.isDownloadable() && !itemz.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(itemz.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", itemz.getUri());
								intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem itemw = playlist.getItem(index);
						if (itemw != null && itemw.isDownloadable() && !itemw.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(itemw.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", itemw.getUri());
								intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.trackEvent("Radio", "Play", "Radio61997");
						}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							selectedItem.getTrackType().isLiveStream();
							// pendingItem must be set before showDialog, because onPrepareDialog
							// reads it to start the fetch.
							pendingItem = selectedItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case 4:
					if (shareAllowed) {
						String trackDescription;
						Intent intent;
						intent = null;
						if (playlist != null) {
							AudioItem trackItem = playlist.getItem(index);
							if (trackItem != null) {
								trackDescription = describeItem(trackItem);
								if (trackDescription.length() == 0) {
									String stationName = ActivityHelper.getAppName(this, themeId);
									trackDescription = getString(R.string.listening_to, stationName);
								}
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, trackDescription);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 3:
					if (alarmAllowed) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 2:
					if (notificationAllowed) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 1:
					if (ringtoneAllowed) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				// Unknown groups return the superclass result directly and skip result = true.
				default:
					return super.onContextItemSelected(item);
			}
			result = true;
		}
		return result;
	}

	/**
	 * Called when the activity is first created.
	 *
	 * @param savedInstanceState Bundle for recreate after close; contains
	 * save state information
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflate the version of the player controls specific to radio.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// If parsing fails, the title keeps its default color.
						trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch(IllegalArgumentException ex) { }
				}
			}
		}
		// Initialize player functionality; check if buttons have already been
		// found (such as during a configuration change), and find them if necessary.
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
		
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActivityHelper.setupHomeButton(ab, false, buttonStyles.shouldUseHomeAsUp(this, "button_grid"));
			ActivityHelper.applyTheme(this, ab, themeId);
		}
		ListView listView = getListView();
		// Register list view for context menu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio61997_background_image);
		}
		View se = findViewById(R.id.background_frosting);
		if (se != null) {
			// ARGB value: alpha 0x7F (about half opacity) over gray 0x333333.
			se.setBackgroundColor(0x7F333333);
		}

		boolean gettingTrackInfo;
		if (savedInstanceState != null) {
			// Restore state
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String s = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch still in progress counts as showing track info.
			gettingTrackInfo = pendingItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) setTrackTitle(statusText);
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			gettingTrackInfo = false;
		}

		// If this is a new app instance (i.e. not a configuration change),
		// restore selection from service.
		needsSelectionRestore = savedInstanceState == null;

		// If a load is already running, for example across a rotation, no second load is started;
		// its result arrives through the manager receiver.
		if (!Radio61997_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio61997_track_types, R.array.Radio61997_track_files);
			if (playlistExpandable) {
				// Set the flag specifying that we need the refresh action.
				needRefreshAction = true;
				// Accept a saved playlist up to a day old unless track info is being shown.
				long maxAge;
				if (!showingTrackInfo && !gettingTrackInfo) {
					// 86400000 ms is 24 hours. The age is 0 while track info is shown or being
					// fetched.
					maxAge = 86400000L;
				} else {
					maxAge = 0;
				}
				Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61997.PlaylistManager.action.LOAD",
						null, this, Radio61997_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME",
						"Radio61997_playlist.json");
				intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
			} else {
				// A non-expandable playlist is built right away from the resource arrays and shown
				// at once.
				playlist = new PlaylistExpander(this)
						.setPath("Radio61997/radio_playlist_289377_295341_61997")
						.setTrackResources(this,
						R.array.Radio61997_track_files, R.array.Radio61997_track_titles,
						R.array.Radio61997_track_descriptions, R.array.Radio61997_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaybackOrder(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(getClass().getName())
						.build();
				updateListView(listView);
			}
		} else {
			// If we're loading and had a rotation, don't reset expandable flag.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio61997_track_types, R.array.Radio61997_track_files);
				needRefreshAction = playlistExpandable;
			}
			// If the playlist is being expanded after a rotation, set flag
			// to show the refresh progress when the options menu is created.
			if (Radio61997_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Allow the user to adjust the music volume while the activity is running.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentLayout);
		
		ScreenHelper.setup(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Creates a context menu for the specified track.
	 *
	 * @param menu ContextMenu to attach popup menu items to.
	 * @param v View that was pressed.
	 * @param menuInfo MenuInfo to identify which track the user selected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The raw position becomes the item id. onContextItemSelected adds positionOffset again.
		int index = info.position + positionOffset;
		// No entries are added unless the index is valid.
		boolean contentReady = playlist != null && playlist.isValidIndex(index);
		if (contentReady) {
			AudioItem selectedItem = playlist.getItem(index);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed) {
				// The ringtone entry is left out without telephony, matching the refusal in
				// setAsRingtone.
				if (hasTelephony()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				} 
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Creates a dialog for display by the application.
	 * @param id an integer identifier for the dialog to be created.
	 * @return the Dialog instance.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new Radio61997TrackInfoProgressCancelListener(this));
				dialog = pd;
				break;
			case DIALOG_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				// The view is kept so that onPrepareDialog and onSaveInstanceState can reach its
				// fields and scroll position.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Radio61997TrackInfoOkListener(this))
						.setOnCancelListener(new Radio61997TrackInfoCancelListener(this))
						.create();
				break;
			case DIALOG_ABOUT:
				dialog = DialogHelper.createDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Inflates the options menu from the XML resource.
	 *
	 * @param menu Menu to contain the defined items.
	 * @return true if the menu was displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.radio_list_options_menu, menu);

		// Set an intent in the share menu item.
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				// The share intent is fixed when the menu is built, so it reflects the track at
				// that moment.
				ShareActionProvider shareActionProvider =
						(ShareActionProvider) item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		ActivityHelper.addCommonMenuItems(mi, menu);

		if (needRefreshAction) {
			// Kept for showRefreshProgress. A spinner requested earlier is attached now.
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Called when the activity is about to be destroyed.
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService player = audioService;
		if (trackInfoTask != null) {
			// Cancels a track-info fetch that is still running.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Notifies the activity that an item from its list has been clicked.
	 *
	 * @param l ListView that received the click.
	 * @param v View that was pressed.
	 * @param position the position of the item that was pressed.
	 * @param id the id of the View that was pressed (supplied explicitly by
	 * the adapter).
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + positionOffset;
		// Negative indexes are ignored.
		if (index >= 0) {
			playTrackAt(index);
			Analytics.trackEvent("Radio", "Play", "Radio61997");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Responds to a selection from the Options menu.
	 *
	 * @param item the MenuItem that was selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.refresh:
				// The position is saved first so that updateListView can restore it after the
				// expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				Analytics.trackEvent("Radio", "Refresh", "Radio61997");
				Analytics.logEvent("Radio", "Refresh", null);
				handled = true;
				break;
			case R.id.share:
				Intent intent = buildShareIntent();
				startActivity(intent);
				handled = true;
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService player = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaybackOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// The repeat items count as handled only when a playlist exists.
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
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
				handled = true;
				break;
		}
		// Unhandled items go to ActivityHelper first, then to the superclass.
		if (!handled) {
			handled = ActivityHelper.handleCommonMenuItem(this, item);
		}
		// Use Super impl result if not handled.
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Called when this activity sleeps, receding for another activity.
	 *
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saved on every pause, so updateListView always restores the latest position.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Runs on every show. Each section (album, artist, year, stream, description) shows its
		// heading, rule and text together, or hides all three when its value is empty.
		if (id == DIALOG_TRACK_INFO) {
			// Populate views in the metadata dialog.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				// Album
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
				// Artist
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
				// Year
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
				// Shoutcast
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
				// Description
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
						// Adjust the scroll position once the view has been laid out.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the saved offset is applied after the text has been laid
							// out.
							scrollView.post(new Radio61997ScrollRestoreRunnable(this, scrollView));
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
			// Start reading the track info for the pending item; report an
			// error if there is none.
			AudioItem track = pendingItem;
			if (track != null) {
				boolean isStream = track.getTrackType().isLiveStream();
				if (isStream) {
					// A stream whose URI matches the last bad value is not fetched again; it shows
					// empty metadata.
					if (hasNewHtml(track.getUri())) {
						pendingItem = track;
						Radio61997MetadataCallback callback = new Radio61997MetadataCallback(this, track);
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						task.execute(track.getUri());
					} else {
						postTrackInfo(track, StreamMetadata.empty());
					}
				} else {
					pendingItem = track;
					Radio61997InfoCallback callback = new Radio61997InfoCallback(this, track);
					boolean isLocal = track.isAsset();
					if (isLocal) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							String path = track.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are prefixed with the playlist folder when that folder
							// is non-empty.
							if (folder != null && !"".equals(folder)) path = folder + "/" + path;
							AssetFileDescriptor fd = getAssets().openFd(path);
							task.execute(fd);
						} catch (IOException e) {
							// Report failure to display metadata.
							e.printStackTrace();
							// Fetch state is cleared so that nothing is saved as pending. The
							// error is posted and runs after this method returns.
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Radio61997TrackInfoErrorRunnable(this, track));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(callback);
						trackInfoTask = task;
						task.execute(track.getUri());
					}
				}
			} else {
				if (handler != null) {
					// Without a pending item, a message is posted instead of starting a fetch.
					handler.post(new Radio61997TrackInfoMissingRunnable(this));
				}
				Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_ABOUT) {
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
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Applied once in onResume and then cleared.
		listState = state.getParcelable("listState");
	}

	/**
	 * Restores the list position saved before the activity was recreated.
	 *
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	/**
	 * Stores the object containing retained variables when the activity is
	 * restarted with a configuration change.
	 *
	 * @return the Object to be stored.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration-change restart; onPause resets the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Stores variables in the Bundle object before the activity is killed so
	 * that they can be restored when the activity is recreated.
	 *
	 * @param outState Bundle for create; contains current state information
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys must match the ones read in onCreate.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Stored only while a fetch is pending. If absent, onCreate restores null.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// Read from the live view only while the dialog shows. Otherwise the key is
				// omitted and onCreate falls back to 0.
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Called just before the activity becomes visible to the user.
	 *
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeId);
		playerMode = PodcastPreferences.getPlaybackMode(this);
		// Binds only if neither bound nor already binding.
		if (!serviceBound && !bindInProgress) {
			bindInProgress = true;
			Intent intent = new Intent("com.mivorio.dev295341.app289377.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// Set up receivers to get notification about events happening in
		// other classes and executing in other threads.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev295341.app289377.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio61997$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio61997$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.Radio61997.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev295341.app289377.Radio61997.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev295341.app289377.Radio61997.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev295341.app289377.Radio61997.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev295341.app289377.Radio61997.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio61997$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Brings the controls up to date from the service if it is already bound.
		updateNowPlaying();
		Analytics.startSession(this, "Radio");
	}

	/**
	 * Called when this activity becomes invisible for another activity to
	 * take over.
	 *
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless the manager is already saving.
		if (playlistExpandable && !Radio61997_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (serviceBound) {
			// Unbinds only when bound.
			unbindService(playerConnection);
			serviceBound = false;
			bindInProgress = false;
		}
		// Unregister broadcast receivers.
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
		// Drop cached view references so they are looked up again.
		trackTitleView = null;
		seekBar = null;
		// Also clears progressPending, so no spinner is pending after a restart.
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService player = audioService;
	}

}
