/*
 * Runs a list screen for a fixed radio playlist: it builds or loads the playlist, shows it in a
 * list, and turns taps, long presses and menu choices into intents for the audio, cache, ringtone
 * and playlist-manager services. onStart binds the audio service once and registers three
 * broadcast receivers, and onStop undoes all of these, so most paths check audioService for null
 * before using it. Playback changes come back through AudioServiceReceiver, which updates the
 * title, time, seek bar and play/pause buttons only while the service plays this activity's
 * playlist. Playlist loading and expansion run in Radio42000_PlaylistManager, whose broadcasts
 * PlaylistManagerReceiver turns into a new playlist, a rebound list and an updated service
 * playlist. Track info uses two dialogs: preparing dialog 3 starts a fetch task, and dialog 2
 * displays the trackInfo fields that the fetch results fill.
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

public class Radio42000 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Name of the stored playlist file passed to the playlist manager on load and save;
	 * expandPlaylist writes the same name as a literal, so both must change together.
	 */
	private static final String PLAYLIST_FILENAME = "Radio42000_playlist.json";

	/**
	 * Returned by isAutoResume(); nothing in this file changes it.
	 */
	private static boolean enabled = true;
	/**
	 * Sent as the PLAYER_TYPE extra with the play intent in onClick and with the bind intent in
	 * onStart.
	 */
	private static final int PLAYER_TYPE = 3;

	/**
	 * Reread from PodcastPreferences on each onStart.
	 */
	private PlaybackMode streamMode = PlaybackMode.STREAM;

	/**
	 * Created lazily by showToast and reused, so a new message replaces the text of the toast on
	 * screen instead of queuing another one.
	 */
	private Toast toast = null;

	boolean serviceBound = false;
	/**
	 * Set when bindService is called and cleared together with serviceBound in onStop, so onStart
	 * issues one bind per start even before the connection reports back.
	 */
	private boolean bindRequested = false;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Each ringtone-type entry appears in the context menu only when its flag is set, and
	 * onContextItemSelected checks the same flag again before acting.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	/**
	 * When set, the options menu's share item is wired to a ShareActionProvider; otherwise that
	 * item is removed.
	 */
	private boolean shareActionEnabled = false;

	private final Handler handler = new Handler();
	/**
	 * Static, so every instance of this activity shares it; exposed through getHomeAsUpHelper.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * Passed to bindService in onStart and playItem and to unbindService in onStop.
	 */
	private ServiceConnection audioServiceConnection = new Radio42000PlaybackConnection(this);

	private ServiceConnection ringtoneServiceConnection = new Radio42000CacheConnection(this);

	/**
	 * Null until a connection sets it and again after onDestroy, which is why call sites check it
	 * first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;

	TextView timeCurrentView;
	private TextView trackTitleView;

	/**
	 * URI of a stream whose metadata is not requested again; hasChangedHtml compares against it,
	 * and it survives recreation under the saved-state key LastBad7Html. Volatile so a write from
	 * another thread is seen by the main thread.
	 */
	volatile String lastBadHtml;

	/**
	 * Last text passed to setTrackTitle; saved and restored so the title survives recreation, and
	 * compared with the no_track string by the receiver.
	 */
	String statusText;
	SeekBar seekBar;
	private ImageView backgroundImage;
	/**
	 * The receiver stops the blinking on Preparing, Stopped and Playing and starts it on Paused.
	 */
	ControlsHelper progressTicker = new ControlsHelper(new Radio42000BlinkRunnable(this));
	/**
	 * Posted on the time view to run 1000 ms later by refreshPlaybackUi while the service is
	 * playing.
	 */
	Runnable progressUpdater = new Radio42000ProgressRunnable(this);
	/**
	 * List scroll state: captured in onSaveInstanceState, reloaded in onRestoreInstanceState and
	 * applied once in onResume, then cleared so later resumes do not jump back.
	 */
	private Parcelable listState;
	/**
	 * Rotation recorded at the end of onCreate; -1 means no display was available.
	 */
	private int displayRotation = -1;
	private boolean paused;

	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, saved with the other track info fields and reset to
	 * 0 by refreshTrackInfoViews.
	 */
	int trackInfoScrollY;
	/**
	 * Text sections of the track info dialog; onPrepareDialog hides the heading, rule and text of
	 * any section whose value is null or empty.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	/**
	 * Item whose info is being fetched; saved as GettingTrackInfo so a recreated activity knows a
	 * fetch was under way, and cleared when the fetch ends or fails.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running fetch; onDestroy cancels it.
	 */
	InfoTask trackInfoTask;
	/**
	 * Only while this is set does onPrepareDialog fill dialog 2's views and onSaveInstanceState
	 * record the dialog's scroll offset.
	 */
	boolean showingTrackInfo;

	/**
	 * Added to list positions to turn them into playlist indexes in clicks, context menus and
	 * context item handling.
	 */
	private int pageOffset;
	/**
	 * True only for a launch without saved state; bindList clears it after its first check made
	 * with both a playlist and a bound service.
	 */
	boolean needsInitialSelect;
	/**
	 * Whether the options menu keeps the refresh item; set when the playlist can be expanded.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * Set when showRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
	 * then shows the spinner, which clears it.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the playlist comes from the playlist manager rather than straight from resource
	 * arrays; decides loading in onCreate and saving in onStop.
	 */
	private boolean playlistExpandable;
	private CacheSyncTask2 playlistLoadTask;

	private PlaylistManagerReceiver playlistReceiver;

	private AudioServiceReceiver audioServiceReceiver;

	boolean pendingFlag = false;

	/**
	 * Playlist shown in the list; replaced whenever the playlist manager reports a loaded or
	 * expanded playlist.
	 */
	Playlist playlist;

	private SetRingtoneReceiver ringtoneReceiver;

	TrackInfoLoader trackInfoLoader;
	boolean serviceBindPending;

	/**
	 * -1 until onCreate reads the theme, after which the value is kept.
	 */
	int themeId = -1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper sees the press before the default back handling runs.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				// Play hands this activity's playlist to the service first, so the TRACK_INDEX
				// extra indexes the list shown here; with no playlist, index 0 is sent.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					// The intent targets the runtime class of audioService with the action that
					// service reports, so the same code drives whichever service instance is
					// bound.
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", PLAYER_TYPE);
					startService(intent);
					Analytics.trackEvent("Radio", "Play", "Radio42000");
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
				// When the service plays this playlist, skipping goes through the service;
				// otherwise only the playlist's current index moves and the list redraws to show
				// the new selection, without starting playback.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any order other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaybackOrder() == PlaybackOrder.SEQUENTIAL) {
					setPlaybackOrder(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaybackOrder(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The mode is read from the same preferences file setRepeatMode writes, not from
				// the playlist, and cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF; a missing
				// key counts as OFF.
				SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE);
				RepeatMode mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean selectionHandled = false;
		// Item ids are the adapter positions set in onCreateContextMenu and groups name the
		// action; with pageOffset 0, a long press on row 3 that picks group 4 shares playlist item
		// 3. An id of -1 goes straight to the superclass.
		final int menuInfo = item.getItemId();
		if (menuInfo != -1) {
			final int pos = menuInfo + pageOffset;

			// Known groups report the selection handled even when a disabled flag or a null
			// playlist means nothing happened; unknown groups return the superclass result.
			switch (item.getGroupId()) {
				case 1:
					// Set Ringtone
					if (ringtoneMenuEnabled) {
						setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					// Set Notification
					if (notificationMenuEnabled) {
						setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					// Set Alarm
					if (alarmMenuEnabled) {
						setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					// Share
					if (shareMenuEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(pos);
							if (audioItem != null) {
								String s = buildNowPlayingText(audioItem);
								if (s.length() == 0) {
									s = getString(R.string.listening_to, ActivityHelper.getAppName(this, themeId));
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, s);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case 6:
					// Track info
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(pos);
						if (item1 != null) {
							item1.getTrackType().isLiveStream();
							// Kept in pendingTrackItem because onPrepareDialog for dialog 3 reads
							// it to choose and start the fetch.
							pendingTrackItem = item1;
							showDialog(3);
						}
					}
					break;
				case 11:
					// Download and play
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(pos);
						if (item1 != null) {
							// Downloading requires an item marked downloadable that is not a live
							// stream.
							boolean b = item1.isDownloadable();
							if (b) {
								b = !item1.getTrackType().isLiveStream();
							}
							if (b) {
								// With the cache service bound the call is direct; otherwise an
								// intent starts the service with the same URI and the autoplay
								// flag set.
								if (audioCacheService != null) {
									audioCacheService.download(item1.getUri(), false, true);
								} else {
									Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", item1.getUri());
									intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
									startService(intent);
								}
								Analytics.trackEvent("Radio", "Play", "Radio42000");
							}
						}
					}
					break;
				case 12:
					// Download only
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(pos);
						if (item1 != null) {
							boolean b = item1.isDownloadable();
							if (b) {
								b = !item1.getTrackType().isLiveStream();
							}
							if (b) {
								// Same as download and play, but with autoplay off.
								if (audioCacheService != null) {
									audioCacheService.download(item1.getUri(), false, false);
								} else {
									Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", item1.getUri());
									intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				case 13:
					// Cancel download
					if (playlist != null && audioCacheService != null) {
						AudioItem item1 = playlist.getItem(pos);
						if (item1 != null) {
							audioCacheService.cancelDownload(item1.getUri());
						}
					}
					break;
				case 14:
					// Play
					playItem(pos);
					Analytics.trackEvent("Radio", "Play", "Radio42000");
					break;
				case 15:
					// Play
					playItem(pos);
					Analytics.trackEvent("Radio", "Play", "Radio42000");
					break;
				case 16:
					if (audioService != null && playlist != null) {
						// Pausing acts only when the long-pressed row is the current track of the
						// playlist the service is playing; auto-resume is switched off before the
						// pause intent is sent.
						boolean b = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);

						// Pause
						if (b) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						// Stop follows the same rule as pause: only the current track of the
						// service's playlist, with auto-resume switched off first.
						boolean b = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);

						// Stop
						if (b) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						// Reset the cached position
						boolean b = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);
						boolean needsSync = false;

						// Stop, if playing
						if (b) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							// The player is released before the track's cached position is reset
							// to 0.
							audioService.releasePlayer();
							if (audioCacheService != null) {
								audioCacheService.setPosition(playlist.getUriAt(pos), 0);
							}
							needsSync = true;
						} else if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUriAt(pos), 0);
							needsSync = true;
						}

						// The list is refreshed only when a reset was actually requested; with
						// no cache service nothing changes.
						if (needsSync) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					// Delete download
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(pos);
						if (item1 != null) {
							// Without the bound cache service, deletion is requested by intent.
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(item1.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", item1.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			selectionHandled = true;
		} else {
			selectionHandled = super.onContextItemSelected(item);
		}
		return selectionHandled;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The stub becomes radio_controls; NO_ID leaves the inflated root with its own id from the
		// layout, and the stub is hidden if inflation yields nothing.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			viewStub.setInflatedId(View.NO_ID);
			View inflatedView = viewStub.inflate();
			if (inflatedView != null) {
				TextView trackTitleView = (TextView) inflatedView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// A parse failure leaves the colour from the layout.
						trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException iae) {
						// Ignore
					}
				}
			} else {
				viewStub.setVisibility(View.GONE);
			}
		}

		// Buttons are looked up only when not cached; updatePlayPauseButtons uses the same lazy
		// lookup.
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

		// A theme already set is kept, so the theme is read once per instance.
		if (themeId == -1) {
			themeId = ActivityHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.setupHomeButton(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "button_grid"));
			ActivityHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.radio42000_background_image);
		}

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// ARGB colour with alpha 0x7f, 127 of 255, so the grey layer lets the background image
			// show through.
			frostingView.setBackgroundColor(0x7f333333);
		}

		boolean keepTrackInfo = false;
		// Saved state restores the track info fields, the last status text and the refresh flags;
		// keepTrackInfo records that a fetch or the info dialog was under way.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String logMessage = "got mLastBad7Html: " + lastBadHtml;
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

			keepTrackInfo = pendingTrackItem != null || showingTrackInfo;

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

			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsInitialSelect = savedInstanceState == null;

		// When the playlist manager is idle, the expandable playlist is requested from it or a
		// fixed playlist is built from the resource arrays and bound at once; when it is busy, its
		// later broadcast delivers the playlist.
		if (!Radio42000_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio42000_track_types,
					R.array.Radio42000_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				boolean needsFetch = !(showingTrackInfo || keepTrackInfo);
				// A fresh load sends a maximum age of 1000 × 60 × 60 × 24 = 86,400,000 ms, one
				// day; while track info is being restored the value sent is 0.
				long maxAge = needsFetch ? 1000L * 60L * 60L * 24L : 0L;

				Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.action.LOAD", null,
						this, Radio42000_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
				intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
			} else {
				// The fixed playlist takes the order from getPlaybackOrder, repeat OFF, and this
				// class as owner.
				playlist = new PlaylistExpander(this).setPath("Radio42000/radio_playlist_289377_295341_42000")
						.setTrackResources(this, R.array.Radio42000_track_files,
								R.array.Radio42000_track_titles,
								R.array.Radio42000_track_descriptions,
								R.array.Radio42000_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaybackOrder(getPlaybackOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(getClass().getName()).build();
				bindList(listView);
			}
		} else {
			// Only a fresh launch recomputes expandability here; a recreated activity keeps the
			// flags it restored.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio42000_track_types,
						R.array.Radio42000_track_files);
			}

			// If an expansion is running, the spinner is requested; before the options menu exists
			// this only sets refreshInProgress.
			if (Radio42000_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentLayout);

		ScreenHelper.setup(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Entries are offered only for rows that map to a valid playlist index. Each entry's item
		// id is the raw adapter position and its group the action, which onContextItemSelected
		// decodes after adding pageOffset again.
		int position = adapterMenuInfo.position + pageOffset;
		Playlist playlistTemp = playlist;
		if (playlistTemp != null && playlistTemp.isValidIndex(position)) {
			AudioItem item = playlistTemp.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (item != null) {
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			// The ringtone entry also needs the device to report telephony.
			if (ringtoneMenuEnabled && hasTelephony()) {
				menu.add(1, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// Dialog ids: 0 comes from DialogHelper, 2 is the track info display and 3 the
		// indeterminate progress shown while info is fetched; onPrepareDialog fills 2 and starts
		// the fetch for 3.
		switch (id) {
			case 0:
				dialog = DialogHelper.createDialog(this);
				break;
			case 2:
				// Track info
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach the
				// dialog's fields and scroll view.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Radio42000DialogClickListener(this))
						.setOnCancelListener(new Radio42000DialogCancelListener(this)).create();
				break;
			case 3:
				// Fetching track info
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Radio42000TaskCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built once, when the menu is created, from whatever is
					// playing then.
					Intent shareIntent = buildShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActivityHelper.addCommonMenuItems(inflater, menu);

		// The refresh item stays only for expandable playlists; a spinner requested earlier
		// through refreshInProgress is applied now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		// Clean up resources
		AudioService audioServiceTemp = audioService;

		// The pending fetch and its item are dropped along with the service reference.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;

		audioService = null;

		// Both drawables are cleared before the view reference is dropped, so the view no longer
		// holds the background image.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// A click plays the row at once; with pageOffset 0, row 2 plays playlist item 2.
		int actualPosition = position + pageOffset;
		if (actualPosition >= 0) {
			playItem(actualPosition);
			Analytics.trackEvent("Radio", "Play", "Radio42000");
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selectionHandled = false;

		// Cases that set selectionHandled end the search; the others fall through to the common
		// menu items and then to the superclass.
		switch (item.getItemId()) {
			// Stop playback
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				selectionHandled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved before expansion so bindList can restore it when
				// the expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				Analytics.trackEvent("Radio", "Refresh", "Radio42000");
				Analytics.logEvent("Radio", "Refresh", null);
				selectionHandled = true;
				break;
			case R.id.share:
				Intent shareIntent = buildShareIntent();
				startActivity(shareIntent);
				selectionHandled = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaybackOrder(PlaybackOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaybackOrder(PlaybackOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat mode changes only when a playlist exists; otherwise the item falls
				// through to the common handlers.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					selectionHandled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					selectionHandled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					selectionHandled = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService tempService = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				selectionHandled = true;
				break;
		}

		if (!selectionHandled) {
			selectionHandled = ActivityHelper.handleCommonMenuItem(this, item);
		}

		if (!selectionHandled) {
			selectionHandled = super.onOptionsItemSelected(item);
		}
		return selectionHandled;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);

		super.onPause();

		// List position and playback state are written on every pause, so bindList can restore the
		// scroll after recreation.
		saveListPosition();

		paused = false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Track info
			if (showingTrackInfo && trackInfoView != null) {
				TextView contentView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (contentView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						contentView.setText(trackInfoTitle);
					} else {
						contentView.setText(getString(R.string.track_has_no_title));
					}
				}

				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				contentView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (contentView != null) {
						contentView.setText(trackInfoArtist);
						contentView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (contentView != null) {
						contentView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				contentView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (contentView != null) {
						contentView.setText(trackInfoAlbum);
						contentView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (contentView != null) {
						contentView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				contentView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (contentView != null) {
						contentView.setText(trackInfoYear);
						contentView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (contentView != null) {
						contentView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				contentView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (contentView != null) {
						contentView.setText(trackInfoShoutcast);
						contentView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (contentView != null) {
						contentView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				contentView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (contentView != null) {
						contentView.setText(trackInfoDescription);
						contentView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The runnable is posted to the scroll view, so it runs on a later
							// pass of the main loop, after this method's text and visibility
							// changes.
							scrollView.post(new Radio42000ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (contentView != null) {
						contentView.setVisibility(View.GONE);
					}
				}

			}
		} else if (id == 3) {
			// Fetching track info
			AudioItem audioItem = pendingTrackItem;
			if (audioItem != null) {
				// Live streams get a stream metadata request; other items are read either from the
				// app's assets or by URI.
				if (audioItem.getTrackType().isLiveStream()) {
					// A stream whose URI equals lastBadHtml is not queried again; its dialog is
					// filled at once with StreamMetadata.empty(). A null URI also takes that path.
					if (hasChangedHtml(audioItem.getUri())) {
						pendingTrackItem = audioItem;

						Radio42000Callback callback = new Radio42000Callback(this, audioItem);
						MetadataTask metadataTask = new MetadataTask(callback);
						trackInfoTask = metadataTask;
						String streamUri = audioItem.getUri();
						metadataTask.execute(new String[]{streamUri});
					} else {
						applyTrackInfo(audioItem, StreamMetadata.empty());
					}
				} else {
					pendingTrackItem = audioItem;

					Radio42000MetadataListener listener = new Radio42000MetadataListener(this, audioItem);

					if (audioItem.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
						trackInfoTask = assetInfoTask;

						try {
							String trackName = audioItem.getUri();
							// Asset tracks may sit under the playlist's folder: folder "radio" and
							// URI "a.mp3" open "radio/a.mp3", while a null or empty folder opens
							// the URI as it stands.
							String audioFolder = playlist != null ? playlist.getFolder() : null;
							if (audioFolder != null && !"".equals(audioFolder)) {
								trackName = audioFolder + "/" + trackName;
							}

							AssetFileDescriptor assetFd = getAssets().openFd(trackName);
							assetInfoTask.execute(new AssetFileDescriptor[]{assetFd});
						} catch (IOException ioe) {
							ioe.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new Radio42000ErrorRunnable(this, audioItem));
							}
						}
					} else {
						RemoteInfoTask metadataTask = new RemoteInfoTask(listener);
						trackInfoTask = metadataTask;

						metadataTask.execute(new String[]{audioItem.getUri()});
					}
				}
			} else {
				// Without an item there is nothing to fetch; a toast is posted and the failure
				// logged.
				if (handler != null) {
					handler.post(new Radio42000TrackInfoToast(this));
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

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			LifecycleHelper.onRestart();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/*
	 * (non-Javadoc)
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

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		paused = true;
		return super.onRetainNonConfigurationInstance();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is kept in the field too, so a later onResume of this same instance
		// restores it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Stored only when set; onCreate reads the missing key as null.
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing; otherwise no
		// offset is written.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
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

		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		ActivityHelper.applyActionBarTheme(actionBar, themeId);

		streamMode = PodcastPreferences.getPlaybackMode(this);

		// Binding happens once per start; onStop resets both flags so the next start binds again.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", PLAYER_TYPE);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		IntentFilter intentFilter;
		// Each receiver is registered only if absent; onStop unregisters and nulls all three, so
		// every start registers a fresh set.
		if (audioServiceReceiver == null) {
			intentFilter = new IntentFilter("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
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
			intentFilter = new IntentFilter("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			intentFilter = new IntentFilter(
					"com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}

		// Brings the title, time and buttons in line with the service; it does nothing until the
		// service is bound and playing this playlist.
		refreshPlaybackUi();

		Analytics.startSession(this, "Radio");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is handed to the manager for saving unless a save is already
		// under way.
		if (playlistExpandable && !Radio42000_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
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

		// Nulling the cached title view makes the next refreshPlaybackUi reload the title, since
		// it sets the title only when trackTitleView is null.
		trackTitleView = null;
		seekBar = null;

		// refreshInProgress also goes false here, so the spinner is not restored when the menu is
		// next created.
		hideRefreshProgress();

		LifecycleHelper.onStop(this);

		Analytics.endSession(this);

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	@Override
	protected void onUserLeaveHint() {
		AudioService tempService = audioService;
	}

	/**
	 * The local named artist begins as the item title. For a title "Song" with album "Alb" and
	 * year "1999" it becomes "Song (Alb, 1999)", with " " plus the URI appended when
	 * shouldShareUri() is true. With no title the URI alone is used, and every result is wrapped in
	 * the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlayingText = "";
		if (audioItem != null) {
			String artist = audioItem.getTitle();
			if (artist != null && artist.length() > 0) {
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				String shoutcastTitle = audioItem.getArtist();

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				boolean hasShoutcastTitle = shoutcastTitle != null && shoutcastTitle.length() > 0;

				// The parts inside the parentheses are joined with ", " in the order album, year,
				// getArtist(); a title "Song" with only year "1999" and artist "X" gives "Song
				// (1999, X)".
				if (hasAlbum || hasYear || hasShoutcastTitle) {
					artist += " (";
					if (hasAlbum) {
						artist += album;
						if (hasYear) {
							artist += ", " + year;
						}
						if (hasShoutcastTitle) {
							artist += ", " + shoutcastTitle;
						}
					} else {
						if (hasYear) {
							artist += year;
							if (hasShoutcastTitle) {
								artist += ", " + shoutcastTitle;
							}
						} else {
							if (hasShoutcastTitle) {
								artist += shoutcastTitle;
							}
						}
					}
					artist += ")";
				}

				if (audioItem.shouldShareUri()) {
					if (artist.length() > 0) {
						artist += " ";
					}
					artist += audioItem.getUri();
				}

				nowPlayingText = artist;
			} else {
				// With no title the URI is used; if it is empty too, the text inside listening_to
				// is empty.
				String title = audioItem.getUri();
				if (title != null && title.length() > 0) {
					nowPlayingText = audioItem.getUri();
				}
			}
		}

		nowPlayingText = getString(R.string.listening_to, nowPlayingText);
		return nowPlayingText;
	}

	private void setAsRingtone(int trackIndex, int ringtoneType) {
		// Checks run in order: external storage mounted, a valid index, a track that is not a live
		// stream, and telephony for a ringtone. Each failure shows its own toast, and only a track
		// that passes all of them starts SetRingtoneService.
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem trackToRingtone = playlist.isValidIndex(trackIndex) ? playlist
						.getItem(trackIndex) : null;
				if (trackToRingtone != null) {
					if (trackToRingtone.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", trackToRingtone);
						intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
					.show();
		}
	}

	void bindList(ListView listView) {
		if (listView != null) {
			// The adapter is created once; later calls swap its playlist so the ListView keeps the
			// same adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio42000));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Missing values give index 0 and offset 0, the top of the list.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// On a fresh launch, the first track starts if the service is stopped, or if it is
			// paused with a different playlist.
			if (needsInitialSelect) {
				final Playlist tempPlaylist = playlist;
				if (tempPlaylist != null && audioService != null) {
					boolean playerIsForPlaylist = tempPlaylist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped()) {
						playItem(0);
					} else if (audioService.isPaused()) {
						if (!playerIsForPlaylist) {
							playItem(0);
						}
					}
					needsInitialSelect = false;
				}
			}
		}
	}

	void applyTrackInfo(AudioItem audioItem, StreamMetadata shoutcastInfo) {
		// Clears the fetch state, then posts the result through the handler so it is applied on
		// the thread that created this activity.
		trackInfoTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new Radio42000TrackInfoRunnable(this, audioItem, shoutcastInfo));
		}
	}

	// Fills the track info dialog fields from the item and the stream's server info.
	void setTrackInfo(AudioItem audioItem, StreamMetadata shoutcastInfo) {
		// The metadata is compared by reference with StreamMetadata.empty(). With real metadata
		// the stream's song title follows a blank line, and the shoutcast section lists, one per
		// line, online when getStreamStatus() is non-zero, current and unique listeners, peak,
		// maximum and bitrate.
		if (shoutcastInfo != null && shoutcastInfo != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (shoutcastInfo.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + shoutcastInfo.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(shoutcastInfo.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							shoutcastInfo.getCurrentListeners(), shoutcastInfo.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, shoutcastInfo.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, shoutcastInfo.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, shoutcastInfo.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are emptied, so dialog 2 hides those sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	// Clears the track info fields before a result refills them.
	void resetTrackInfo() {
		trackInfoTitle = "";
		trackInfoAlbum = "";
		trackInfoArtist = "";
		trackInfoYear = "";
		trackInfoShoutcast = "";
		trackInfoDescription = "";
	}

	// The fetch is over, so nothing is pending any more.
	void stopInfoLoading() {
		trackInfoTask = null;
		pendingTrackItem = null;
	}

	// New track info starts at the top of the dialog; onPrepareDialog fills the views.
	void refreshTrackInfoViews() {
		trackInfoScrollY = 0;
	}

	// The cache service went away.
	void clearCacheState() {
		audioCacheService = null;
	}

	// The service is paused on this playlist, so the time blinks as the receiver makes it do for
	// Paused.
	void resumePlaybackUi() {
		if (progressTicker != null) {
			progressTicker.startBlinking();
		}
	}

	// The flag the connections hand to the service as its auto-resume setting.
	static boolean isAutoResume() {
		return enabled;
	}

	static HomeAsUpHelper getHomeAsUpHelper() {
		return homeAsUpHelper;
	}

	boolean isCached(String uri) {
		// True only when the cache service is bound, the URI is non-empty and a file exists at the
		// service's local path for it.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	// Hands a newly loaded playlist to the service, keeping the service's current track.
	private void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.validateState();
				// The field playlist has already been set to newPlaylist by the callers in this
				// file. When the service holds a different playlist object that is not the same
				// playlist, the service keeps its own and nothing is handed over.
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentIndex = servicePlaylist.getCurrentIndex();
					// The service playlist's index is trusted only if it points at the service's
					// current item; otherwise the current item is looked up in the new playlist,
					// first with indexOf and then by URI, and -1 means not found.
					if (currentIndex == -1
							|| !AudioItem.isSameTrack(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							currentIndex = newPlaylist.indexOf(currentTrack);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The service's playback state is copied so the new playlist shows the same state
				// in its rows.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	private void setPlaybackOrder(PlaybackOrder order, String message) {
		// The order goes to the activity's playlist, the service's playlist and the PLAYLIST_MODE
		// preference, which commit writes synchronously; options menu calls pass null and stay
		// silent.
		if (playlist != null) {
			playlist.setPlaybackOrder(order);
		}

		final AudioService service = audioService;
		Playlist servicePlaylist = service != null ? service.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaybackOrder(order);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void setRepeatMode(RepeatMode mode, String message) {
		// The mode goes to the service, the playlist and REPEAT_MODE, which the repeat indicator
		// reads to pick the next mode.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updatePlayPauseButtons(boolean playing) {
		// Playback of another playlist counts as not playing here, so the play button shows;
		// exactly one of play and pause is visible.
		playing = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}

	}

	boolean hasChangedHtml(String uri) {
		// False for a null URI and for the URI stored in lastBadHtml, so those streams skip the
		// metadata request.
		return uri != null && !uri.equals(lastBadHtml);
	}

	private void playItem(final int position) {
		Playlist tempPlaylist = playlist;
		if (tempPlaylist != null) {
			// The index is set first, so the playlist handed to the service already has the chosen
			// track as current.
			tempPlaylist.setCurrentIndex(position);
		}

		// The item is read from the adapter at the same position; without a bound service nothing
		// plays.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(tempPlaylist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", position);
				startService(intent);

				// Clearing the cached title view makes refreshPlaybackUi reload the title for the
				// new track.
				trackTitleView = null;

				// If the service is not bound yet, the play intent itself is used to bind;
				// otherwise the UI is refreshed now.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshPlaybackUi();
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

	private String ringtoneTypeName(int ringtoneType) {
		String ringtoneTypeName;

		// Maps the three RingtoneManager types to display names; callers in this file pass only
		// those three, and any other value throws.
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneTypeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return ringtoneTypeName;
	}

	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	final void setTrackTitle(String title) {
		// statusText is updated even when no title view is found, so the saved status stays
		// current.
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	final void expandPlaylist() {
		// The request carries the resource arrays of the fixed playlist and asks the manager to
		// save after expanding; the playlist built here without track resources goes to the
		// manager through its static setter, not in the intent.
		Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio42000_PlaylistManager.class);
		Playlist tempPlaylist = new PlaylistExpander(this)
				.setPath("Radio42000/radio_playlist_289377_295341_42000")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaybackOrder(getPlaybackOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName()).build();
		if (tempPlaylist != null) {
			Radio42000_PlaylistManager.setPlaylist(tempPlaylist);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio42000_track_files);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio42000_track_titles);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio42000_track_descriptions);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio42000_track_types);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio42000_playlist.json");
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
					.show();

			// If no playlist could be built, the list is rebound to the current playlist.
			bindList(getListView());
		}
	}

	final PlaybackOrder getPlaybackOrder() {
		// Prefers the activity's playlist, then the bound service, then SEQUENTIAL.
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

	private void saveListPosition() {
		// Saves the first visible row and its top in pixels: first row 5 scrolled 12 px up gives
		// listIndex 5 and listTop -12, which setSelectionFromTop in bindList restores.
		int first = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", first);
				editor.putInt("listTop", top);

				Playlist tempPlaylist = playlist;
				if (tempPlaylist != null) {
					editor.putString("playerState", tempPlaylist.getPlaybackState().name());
					editor.putInt("currentTrack", tempPlaylist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		final AudioService service = audioService;
		final Playlist mPlaylist = playlist;
		// The fields are copied to locals, then a bound service is required whose playlist is the
		// same playlist as this one.
		return service != null && mPlaylist != null && mPlaylist.isSamePlaylist(service.getPlaylist());
	}

	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE reports none.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent buildShareIntent() {
		String s = "";
		// The service's now-playing text is preferred unless it is the no_track string, with the
		// URI appended when shouldShareUri() allows; otherwise the playlist's current item is
		// described, and the app name is the last fallback.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				s = getString(R.string.listening_to, title);
			}

			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.shouldShareUri()) {
					if (s.length() > 0) {
						s += " ";
					}
					s += audioItem.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			s = buildNowPlayingText(audioItem);
		}
		if (s.length() == 0) {
			s = getString(R.string.listening_to, ActivityHelper.getAppName(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, s);
		return shareIntent;
	}

	private void showRefreshProgress() {
		// Before the menu exists the request is only remembered in refreshInProgress, for
		// onCreateOptionsMenu to apply.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	final void refreshPlaybackUi() {
		final AudioService service = audioService;
		if (service != null && isPlayingPlaylist()) {
			if (service.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(service.getNowPlayingText());
				}

				int pos = service.getPosition();
				// A position of -1 shows 0:00.
				if (pos != -1) {
					setTimeText(TimeFormatter.format(pos));
				} else {
					setTimeText("0:00");
				}

				// progressUpdater is scheduled only while playing and only when the time view has
				// been found.
				if (service.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(progressUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(service.isPlaying());
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.action.SAVE", null, this,
				Radio42000_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The playlist goes to the manager through its static setter, and the intent names the
		// file.
		Radio42000_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio42000 activity;

		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		final Radio42000 activity;

		public AudioServiceReceiver(Radio42000 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Broadcasts are ignored unless the service is playing this activity's playlist.
			if (activity.isPlayingPlaylist()) {
				if ("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action)) {
					String stateString = intent
							.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");

					intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);

					PlaybackState state = PlaybackState.valueOf(stateString);
					switch (state) {
						case Preparing:
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService
										.getNowPlayingText());
							}

							activity.updatePlayPauseButtons(true);

							if (activity.progressTicker != null
									&& activity.timeCurrentView != null) {
								activity.progressTicker.stopBlinking();
								activity.timeCurrentView
										.setVisibility(View.VISIBLE);
							}

							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setTimeText("0:00");

							break;
						case Stopped:
							// The seek bar is looked up only here; the other cases use it only
							// once it is cached.
							if (activity.seekBar == null) {
								activity.seekBar = (SeekBar) activity
										.findViewById(R.id.seekbar);
							}
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setTimeText("0:00");

							activity.updatePlayPauseButtons(false);
							if (activity.progressTicker != null
									&& activity.timeCurrentView != null) {
								activity.progressTicker.stopBlinking();
								activity.timeCurrentView
										.setVisibility(View.VISIBLE);
							}

							// The title is cleared on stop unless it already shows no_track.
							if (activity.statusText != null
									&& !activity.statusText
									.equals(activity
											.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
							break;
						case Playing:
							activity.refreshPlaybackUi();
							activity.updatePlayPauseButtons(true);

							if (activity.progressTicker != null
									&& activity.timeCurrentView != null) {
								activity.progressTicker.stopBlinking();
								activity.timeCurrentView
										.setVisibility(View.VISIBLE);
							}

							break;
						case Paused:
							activity.updatePlayPauseButtons(false);

							if (activity.progressTicker != null) {
								activity.progressTicker.startBlinking();
							}

							break;
					}

					// Rows redraw after every state change so the list reflects the new state.
					BaseAdapter adapter = (BaseAdapter) activity
							.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED"
						.equals(action)) {
					int pos;

					if (activity.seekBar != null) {
						pos = intent.getIntExtra(
								"com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(pos);
						activity.setTimeText(TimeFormatter.format(pos));
					} else {
						pos = intent.getIntExtra(
								"com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
						activity.setTimeText(TimeFormatter.format(pos));
					}
				} else if ("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
					String nowPlayingText = intent
							.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
					// Empty text shows no_track; non-empty text is blanked instead when the
					// service is stopped and the title is anything but no_track.
					if (nowPlayingText == null || nowPlayingText.length() == 0) {
						nowPlayingText = activity.getString(R.string.no_track);
					} else if (activity.audioService != null
							&& activity.audioService.getState() == PlaybackState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
					activity.setTrackTitle(nowPlayingText);
				} else if ("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)) {
					String message = intent
							.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
					// Error messages replace the title text.
					if (message != null) {
						activity.setTrackTitle(message);
					}
				}
			}
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio42000 activity;

		public PlaylistManagerReceiver(Radio42000 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// needResume is computed before the playlist is replaced: true when the service
				// has no playlist or is on the one this activity currently shows.
				boolean needResume = activity.audioService != null
						&& (activity.audioService.getPlaylist() == null || activity.audioService
						.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaybackOrder order = activity.getPlaybackOrder();
				// The new playlist comes from the manager's static getter; it gets repeat OFF and
				// the current order, then goes to the service, the list, and back to the manager
				// for saving.
				Playlist playlistTemp = Radio42000_PlaylistManager.getPlaylist();
				if (playlistTemp != null) {
					activity.playlist = playlistTemp;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaybackOrder(order);
					activity.updateServicePlaylist(activity.playlist);
					activity.bindList(activity.getListView());

					activity.savePlaylist();

					if (needResume) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}

					activity.refreshPlaybackUi();
					// If the service is paused on this playlist, the time starts blinking as it
					// does for a Paused broadcast.
					if (activity.audioService != null
							&& activity.isPlayingPlaylist()) {
						if (activity.audioService.getState() == PlaybackState.Paused) {
							if (activity.progressTicker != null) {
								activity.progressTicker.startBlinking();
							}
						}
					}
				}
			} else if ("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// No stored playlist leads to an expansion from the resource arrays.
				activity.expandPlaylist();
			} else if ("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean needResume = activity.audioService != null
						&& (activity.audioService.getPlaylist() == null || activity.audioService
						.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaybackOrder order = activity.getPlaybackOrder();
				Playlist playlistTemp = Radio42000_PlaylistManager.getPlaylist();
				if (playlistTemp != null) {
					activity.playlist = playlistTemp;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaybackOrder(order);
					activity.updateServicePlaylist(activity.playlist);
					activity.bindList(activity.getListView());

					if (needResume) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
				}
				// The spinner is hidden even when no playlist came back.
				activity.hideRefreshProgress();
			} else if ("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			} else if ("com.mivorio.dev295341.app289377.Radio42000.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// Only ERROR_EXPANDING hides the spinner; other statuses are ignored.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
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

	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio42000 activity;

		public SetRingtoneReceiver(Radio42000 activity) {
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
}
