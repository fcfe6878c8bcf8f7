/*
 * Drives the radio playlist screen: it shows the station list, binds to AudioService for playback,
 * and keeps the play, pause, time and status views in step with the service through receivers
 * registered in onStart and removed in onStop. The playlist is either built straight from resource
 * arrays or, when expandable, obtained from Radio41994_PlaylistManager. That manager is asked to
 * LOAD, EXPAND or SAVE, answers by broadcast, and exchanges the playlist object through its static
 * getPlaylist and setPlaylist. Track info is fetched by a background task chosen by item type
 * while a progress dialog shows, then shown in a second dialog. Shuffle and repeat choices are
 * applied to the local and service playlists and stored in shared preferences; list scroll
 * position and pending track info survive restarts through preferences and the saved bundle.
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

public class Radio41994 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Returned by isAutoResume; this class never reassigns it, so it stays true.
	 */
	private static boolean initialized = true;

	private static HomeAsUpHelper gridStyler = new HomeAsUpHelper();

    /**
     * The playlist shown in the list. It may be a different object from the one the service holds,
     * so isPlayingPlaylist compares the two with isSamePlaylist. It is null until loaded, and the
     * playlist receiver replaces it when the manager broadcasts a loaded or expanded playlist.
     */
    Playlist playlist;

    boolean audioConnected;
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView backgroundImage;

    /**
     * Last text passed to setStatusText, kept even when the title view is missing. It is saved in
     * onSaveInstanceState and compared against the no_track string by the receivers.
     */
    String statusText;
    /**
     * Looked up lazily by setStatusText. Setting it to null in playTrack or onStop makes the next
     * updateNowPlaying rewrite the status from the service.
     */
    private TextView trackTitleView;
    
    TextView currentTimeView;
    /**
     * Both views are looked up lazily. The receivers check seekBar for null before using it, and
     * onStop clears seekBar so a later resetProgress looks it up again.
     */
    SeekBar seekBar;
    
    private Radio41994CacheRefreshTask infoTask;
    /**
     * The fetch in progress for the track info dialog and the item it belongs to. showTrackInfo or
     * stopInfoLoading clears both when a result arrives. pendingItem is saved across restarts so
     * onCreate can tell a fetch was interrupted.
     */
    InfoTask pendingTask;
    AudioItem pendingItem;
    /**
     * Text last shown in the track info dialog, saved and restored through the bundle so an open
     * dialog can be redrawn after a restart. onPrepareDialog hides each section whose string is
     * null or empty.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * Last value isNewHtml compares against, restored from the bundle; a live stream URI equal to
     * it skips the metadata fetch.
     */
    volatile String lastHtml;
    
    /**
     * Inflated in onCreateDialog for TRACK_INFO_DIALOG and filled in onPrepareDialog;
     * onSaveInstanceState reads the dialog's scroll offset from it.
     */
    private View trackInfoView;
    
    /**
     * Null until the service connects and again after onDestroy; the control paths check it before
     * sending any request.
     */
    AudioService audioService;
    
    /**
     * Created on the thread that constructs the activity, so results and error toasts posted
     * through it run on the UI thread.
     */
    private final Handler handler = new Handler();
    
    private Radio41994$AudioServiceReceiver audioReceiver;
    private Radio41994$SetRingtoneReceiver ringtoneReceiver;
    private Radio41994$PlaylistManagerReceiver playlistReceiver;
    AudioCacheService audioCacheService;
    
    /**
     * Added to an adapter position to get a playlist index in the context menu, item click and
     * context item handlers; for example, position 3 with offset 0 is playlist index 3.
     */
    private int listOffset;
    
    /**
     * -1 means the theme id has not been resolved yet; onCreate fills it from
     * ActivityHelper.getThemeId only in that case.
     */
    int themeColor = -1;
    
    /**
     * These flags decide which context menu entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on them. With these values only share appears, plus track info
     * for a row with an item.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;

    /**
     * When false, onCreateOptionsMenu removes the share item; when true, it wires a
     * ShareActionProvider with the current share intent.
     */
    private boolean shareActionEnabled = false;
    /**
     * Whether the refresh menu item is kept. It is set when the playlist is expandable and saved
     * across restarts.
     */
    private boolean needRefreshAction;
    /**
     * Whether the playlist comes through Radio41994_PlaylistManager rather than being built from
     * resources. It gates saving in onStop and the LifecycleHelper restart hook.
     */
    private boolean playlistExpandable;
    /**
     * Held only while the refresh item exists, so showRefreshProgress can swap a spinner action
     * view into it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the options menu existed; onCreateOptionsMenu honours
     * it once the refresh item is found.
     */
    private boolean startProgressWhenReady;
    
    /**
     * A single reused Toast, so repeated mode toggles replace the text instead of queuing several
     * toasts.
     */
    private Toast toast = null;

    /**
     * Name of the shared preferences file that holds the shuffle and repeat choices; the list
     * position uses the activity's getPreferences file instead.
     */
    private static final String PREF_NAME = "com.mivorio.dev295341.app289377.AudioActivity";

    /**
     * The path given to PlaylistExpander when building the playlist, and the file name the manager
     * loads from and saves to.
     */
    private static final String PLAYLIST_URL = "Radio41994/radio_playlist_289377_295341_41994";
    private static final String PLAYLIST_FILE = "Radio41994_playlist.json";
    private static final String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_PREF = "REPEAT_MODE";
    
    /**
     * Bundle keys used by onSaveInstanceState and onCreate; each value is read back under the same
     * key it was written with.
     */
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String LIST_STATE_KEY = "listState";
    private static final String HTML_KEY = "LastBad7Html";
    private static final String INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String INFO_YEAR_KEY = "TrackInfoYear";
    private static final String INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String STATUS_TEXT_KEY = "StatusText";
    private static final String START_PROGRESS_WHEN_READY_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";
    private static final String SCROLL_Y_INFO_KEY = "TrackInfoScrollY";

    /**
     * 24 hours (86,400,000 ms), sent as the MAX_AGE_MILLISECS extra of a playlist load. It drops
     * to 0 when track info is being shown or restored.
     */
    private static final long MAX_AGE_MILLISECS = 86400000L;

    /**
     * Blinks the time label while playback is paused; startTimeBlinking and stopTimeBlinking drive
     * it.
     */
    ControlsHelper progressIndicator = new ControlsHelper(new BlinkRunnableLegacy(this));
    
    /**
     * Posted on the time view one second after updateNowPlaying sees the service playing.
     */
    Runnable updateTimeTask = new ProgressUpdateRunnableLegacy(this);

    /**
     * serviceBound marks a completed connection. bindRequested stops onStart from binding again
     * while a bind is pending, and onStop resets both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    
    /**
     * Dialog ids for showDialog; onCreateDialog builds each dialog once and onPrepareDialog
     * refreshes it every time it is shown.
     */
    private static final int BUSY_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int TASK_ALERT_DIALOG = 3;
    
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    
    /**
     * Connection objects handed to bindService; onStop unbinds audioConnection.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnectionLegacy(this);
    private ServiceConnection audioCacheConnection = new CacheServiceConnectionLegacy(this);
    
    /**
     * True only when onCreate had no saved state. refreshList uses it once to start the first
     * track automatically, then clears it.
     */
    boolean needsInitialLoad;
    
    Radio41994MetadataListener infoCallback;

    /**
     * Screen rotation read at the end of onCreate; it stays -1 when no display was returned.
     */
    private int displayRotation = -1;
    
    boolean dirty = false;
    
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
    
    /**
     * List scroll state captured in onSaveInstanceState or onRestoreInstanceState and applied once
     * in onResume.
     */
    private Parcelable listState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);

        // The controls layout is inflated into a stub, and setInflatedId(View.NO_ID) keeps the
        // inflated root's own id. If nothing inflates, the stub is hidden.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
        	controlsStub.setLayoutResource(R.layout.radio_controls);
        	controlsStub.setInflatedId(View.NO_ID);
        	View controls = controlsStub.inflate();
        	if (controls == null) {
        		controlsStub.setVisibility(View.GONE);
        	} else {
        		TextView titleView = (TextView) controls.findViewById(R.id.track_title);
        		if (titleView != null) {
        			try {
        				titleView.setTextColor(ColorParser.parse("#bebebe"));
        			} catch (IllegalArgumentException e) {
        				// an invalid color keeps the layout's default
        			}
        		}
        	}
        }
        
        // Each button may be missing from the inflated layout, so every lookup is null-checked;
        // clicks on present buttons arrive in onClick.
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

		boolean restoringTrackInfo = false;

        // Restores the state saved by onSaveInstanceState. A saved pendingItem means a track info
        // fetch was running, which makes loadPlaylist ask for a load with max age 0.
        if (savedInstanceState != null) {
    		showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
    		lastHtml = savedInstanceState.getString(HTML_KEY);

			String debugText = "got mLastBad7Html: " + lastHtml;

    		pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
    		if (pendingItem != null) {
    			restoringTrackInfo = true;
    		}
    		trackInfoTitle = savedInstanceState.getString(INFO_TITLE_KEY);
    		trackInfoAlbum = savedInstanceState.getString(INFO_ALBUM_KEY);
    		trackInfoArtist = savedInstanceState.getString(INFO_ARTIST_KEY);
    		trackInfoYear = savedInstanceState.getString(INFO_YEAR_KEY);
    		trackInfoShoutcast = savedInstanceState.getString(INFO_SHOUTCAST_KEY);
    		trackInfoDescription = savedInstanceState.getString(INFO_DESCRIPTION_KEY);
    		trackInfoScrollY = savedInstanceState.getInt(SCROLL_Y_INFO_KEY, 0);
    		// The status text is pushed straight to the title view so the label reappears before
    		// the service reconnects.
    		statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
    		if (statusText != null) {
    			setStatusText(statusText);
    		}
    		startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY_KEY);
    		needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
    		playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_KEY);
        }
        
        if (themeColor == -1) {
        	themeColor = ActivityHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
        	ActivityHelper.setupHomeButton(actionBar, false, gridStyler.shouldUseHomeAsUp(this, "button_grid"));
        	ActivityHelper.applyTheme(this, actionBar, themeColor);
        }

		needsInitialLoad = savedInstanceState == null;
        
        ListView list = getListView();

        // Long-pressing a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(list);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio41994_background_image);
        }

        View background = findViewById(R.id.background_frosting);
        if (background != null) {
        	// An ARGB colour: dark grey with alpha 0x7F, roughly half opaque, laid over the
        	// background image.
        	background.setBackgroundColor(0x7F333333);
        }
        
        // Runs after the state restore because loadPlaylist reads showingTrackInfo and the
        // restored playlist flags.
        loadPlaylist(savedInstanceState, restoringTrackInfo);
        
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.setup(this);
        
    	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	if (display != null) {
    		displayRotation = display.getRotation();
    	}

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);

    	// Menu item ids carry the adapter position, not the playlist index, and
    	// onContextItemSelected adds listOffset back. Group ids choose the action: 6 track info, 1
    	// ringtone, 2 notification, 3 alarm, 4 share.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	
    	int index = info.position + listOffset;
    	
    	// An invalid index gets no header and no entries.
    	if ((playlist != null) && (playlist.isValidIndex(index))) {
    		
    		AudioItem audioItem = playlist.getItem(index);
    		
    		if (audioItem != null) {
    			menu.setHeaderTitle(audioItem.getTitle());
    			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
    		} else {
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
    		// The ringtone entry needs both the flag and isWifiOnly, which is true when no
    		// telephony service is returned or the phone type is anything but PHONE_TYPE_NONE.
    		if (ringtoneMenuEnabled && isWifiOnly()) {
    			menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
    		}
    		if (notificationMenuEnabled) {
    			menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
    		}
    		if (alarmMenuEnabled) {
    			menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
    		}
    		if (shareMenuEnabled) {
    			menu.add(4, info.position, 0, R.string.audio_context_menu_share);
    		}
    		
    	}
    	
    }
    
    /**
     * Called prior to menu being displayed, so we can make changes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	
        super.onPrepareDialog(id, dialog);
        
        // Called every time a dialog is shown, after onCreateDialog on first use, so contents are
        // refreshed here rather than at creation.
        switch (id) {
	        case TRACK_INFO_DIALOG:
	        	
	        	// Filled only while track info should be showing and the view exists. Each
	        	// optional section (artist, album, year, station, description) shows its heading,
	        	// divider and text only when its string is non-empty; otherwise all three are
	        	// GONE.
	        	if ((showingTrackInfo) && (trackInfoView != null)) {
	        		
		        	TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
		        	if (titleText != null) {
		        		// A null or empty title falls back to the track_has_no_title string.
		        		if ((trackInfoTitle == null) || (trackInfoTitle.length() <= 0)) {
		        			titleText.setText(getString(R.string.track_has_no_title));
		        		} else {
		        			titleText.setText(trackInfoTitle);
		        		}
		        	}
		        	
		        	View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
		        	View artistLine = trackInfoView.findViewById(R.id.artist_line);
		        	TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
		        	
		        	if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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
		        	
		        	if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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
		        	
		        	if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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

		        	View stationHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
		        	View stationLine = trackInfoView.findViewById(R.id.shoutcast_line);
		        	TextView stationText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
		        	
		        	if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
		        		if (stationHeading != null) {
		        			stationHeading.setVisibility(View.VISIBLE);
		        		}
		        		if (stationLine != null) {
		        			stationLine.setVisibility(View.VISIBLE);
		        		}
		        		if (stationText != null) {
		        			stationText.setText(trackInfoShoutcast);
		        			stationText.setVisibility(View.VISIBLE);
		        		}
		        	} else {
		        		if (stationHeading != null) {
		        			stationHeading.setVisibility(View.GONE);
		        		}
		        		if (stationLine != null) {
		        			stationLine.setVisibility(View.GONE);
		        		}
		        		if (stationText != null) {
		        			stationText.setVisibility(View.GONE);
		        		}
		        	}

		        	View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
		        	View descriptionLine = trackInfoView.findViewById(R.id.description_line);
		        	TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
		        	
		        	if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
		        		if (descriptionHeading != null) {
		        			descriptionHeading.setVisibility(View.VISIBLE);
		        		}
		        		if (descriptionLine != null) {
		        			descriptionLine.setVisibility(View.VISIBLE);
		        		}
		        		if (descriptionText != null) {
		        			descriptionText.setText(trackInfoDescription);
		        			descriptionText.setVisibility(View.VISIBLE);
		        			
		        	        // The scroll restore is posted to the scroll view's queue, so it runs
		        	        // after this method has set the text.
		        	        ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
		        	        if (scroller != null) {
		        	            scroller.post(new Radio41994ScrollRunnable(this, scroller));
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
	        	
	        	break;
        
	        // The progress dialog shows while the fetch for pendingItem starts here. A live stream
	        // fetches station metadata only when its URI differs from lastHtml, and otherwise
	        // shows the info at once with empty metadata. An asset is opened from the playlist
	        // folder, and any other item is read from its URI.
	        case TASK_ALERT_DIALOG:
	    		AudioItem item = pendingItem;
	    		
	    		if (item != null) {
	    			
	    			if (item.getTrackType().isLiveStream()) {
	    				
	    				if (isNewHtml(item.getUri())) {
	    					pendingItem = item;
	    					Radio41994Callback callback = new Radio41994Callback(this, item);
	    					MetadataTask metadataTask = new MetadataTask(callback);
	    					pendingTask = metadataTask;
	    					metadataTask.execute(new String[] { item.getUri() });
	    				} else {
	    					showTrackInfo(item, StreamMetadata.empty());
	    				}
	    				
	    			} else {
	    				
	    				pendingItem = item;
	    				Radio41994MetadataListener listener = new Radio41994MetadataListener(this, item);
	    				if (item.isAsset()) {
	    					
	    					AssetInfoTask assetTask = new AssetInfoTask(listener);
	    					pendingTask = assetTask;
	    					
	    					try {
								String fileName = item.getUri();
								// For example, folder "radio" and uri "a.mp3" open "radio/a.mp3";
								// a null or empty folder opens the uri as given.
								String prefix = playlist != null ? playlist.getFolder() : null;
								if ((prefix != null) && (!"".equals(prefix))) {
									fileName = prefix + "/" + fileName;
								}
	    	    				AssetFileDescriptor fd = getAssets().openFd(fileName);
	    	    				assetTask.execute(new AssetFileDescriptor[] { fd });
							} catch (IOException e) {
								e.printStackTrace();
								pendingTask = null;
								pendingItem = null;
			    				if (handler != null) {
			    					handler.post(new Radio41994ErrorRunnable(this, item));
			    				}
							}
	    					
	    				} else {
	    					RemoteInfoTask loader = new RemoteInfoTask(listener);
	    					pendingTask = loader;
	    					loader.execute(new String[] { item.getUri() });
	    				}
	    			}
	    			
	    		} else {
			        // Without an item there is nothing to fetch, so a toast is posted and the
			        // event is logged.
			        if (handler != null) {
			        	handler.post(new Radio41994TrackInfoToast(this));
			        }
			        Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
	    		}
        	break;
        	
	        case BUSY_DIALOG:
	        	DialogHelper.prepareDialog(dialog);
	        	break;
        }
        
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	
    	Dialog dialog = null;
    	
    	switch (id) {
	    	case TRACK_INFO_DIALOG:
	    		LayoutInflater inflater = LayoutInflater.from(this);
	            // The inflated view is kept in trackInfoView so onPrepareDialog and
	            // onSaveInstanceState can reach its children.
	            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
	    		dialog = new AlertDialog.Builder(this)
	    			.setTitle(R.string.track_info_dialog_title)
	    			.setView(trackInfoView)
	    			.setPositiveButton(android.R.string.ok, new Radio41994DialogClickListener(this))
	    			.setOnCancelListener(new Radio41994DialogCancelListener(this))
	    			.create();
	    		break;
	    		
	    	case TASK_ALERT_DIALOG:
	            // An indeterminate progress dialog; cancelling it goes to
	            // Radio41994TaskCancelListener.
	            ProgressDialog progress = new ProgressDialog(this);
	            dialog = progress;
	            progress.setMessage(getString(R.string.getting_track_info));
	        	progress.setIndeterminate(true);
	            progress.setOnCancelListener(new Radio41994TaskCancelListener(this));
	            break;
	           
	    	case BUSY_DIALOG:
				dialog = DialogHelper.createDialog(this);
				break;
				
	    	default:
	            // Unknown ids go to the superclass.
	            dialog = super.onCreateDialog(id);
    	}
    
        return dialog;
        
    }
    
    @Override
    protected void onStart() {
    	
        super.onStart();
        
        LifecycleHelper.onStart(this);

    	ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeColor);
    	
    	playerType = PodcastPreferences.getPlaybackMode(this);

        // Binds at most once per start; BIND_AUTO_CREATE creates the service if it is not running.
        // The START action and PLAYER_TYPE 3 travel in the bind intent.
        if ((!serviceBound) && (!bindRequested)) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only after onStop has unregistered and cleared
        // the previous one, so none is registered twice.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev295341.app289377.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio41994$AudioServiceReceiver(this);
            if (audioReceiver != null) {
            	registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio41994$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
            	registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        // Playlist manager broadcasts carry the load, expand, save and error results that
        // loadPlaylist and expandPlaylist ask for.
        if (playlistReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.Radio41994.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	filter.addAction("com.mivorio.dev295341.app289377.Radio41994.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio41994.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio41994.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev295341.app289377.Radio41994.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio41994$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
            	registerReceiver(playlistReceiver, filter);
            }
        }
        
		// If the service is already connected and playing this playlist, the controls update at
		// once; otherwise nothing changes until broadcasts arrive.
		updateNowPlaying();

		Analytics.startSession(this, "Radio");

    }
    
    @Override
    protected void onRestart() {
    	
        super.onRestart();
        
        // LifecycleHelper's restart hook runs only for expandable playlists.
        if (playlistExpandable) {
        	LifecycleHelper.onRestart();
        }
        
    }
    
    @Override
    protected void onResume() {
    	
    	super.onResume();
    	
    	// The saved list state is applied once and then dropped, so later resumes don't jump back
    	// to it.
    	if (listState != null) {
    		getListView().onRestoreInstanceState(listState);
    		listState = null;
    	}
    	
        LifecycleHelper.onResume(this);
        
    }
    
    @Override
    protected void onPause() {
    	
    	LifecycleHelper.onPause(this);

    	super.onPause();
    	
    	// Writes the scroll position and playback state to preferences each time the screen leaves
    	// the foreground.
    	saveListState();

    	retainingConfig = false;

    }
    
    @Override
    protected void onStop() {
    	
        super.onStop();

        // An expandable playlist is saved through the manager unless a save is already running.
        if ((playlistExpandable) && (!Radio41994_PlaylistManager.isSaving(this))) {
        	savePlaylist();
        }
        
        // infoTask is cancelled here, while pendingTask is cancelled only in onDestroy, so a track
        // info fetch can finish across a stop.
        if (infoTask != null) {
        	infoTask.cancel(true);
        	infoTask = null;
        }

        // Only a completed connection is unbound, and both flags are reset so the next onStart
        // binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        
        if (playlistReceiver != null) {
        	unregisterReceiver(playlistReceiver);
        	playlistReceiver = null;
        }
        
        // Dropping the cached views makes setStatusText and resetProgress look them up again, and
        // lets updateNowPlaying rewrite the status text next time.
        trackTitleView = null;
        seekBar = null;
        
        hideRefreshProgress();
        
        LifecycleHelper.onStop(this);
        
        Analytics.endSession(this);
        
    }
    
    @Override
    protected void onDestroy() {
    	
    	LifecycleHelper.onDestroy(this);
    	
    	super.onDestroy();
    	
    	AudioService service = audioService;

    	// A running track info task is cancelled and its item dropped, so no result arrives for a
    	// destroyed screen.
    	if (pendingTask != null) {
    		pendingTask.cancel(true);
    		pendingTask = null;
    	}
    	pendingItem = null;
    	audioService = null;
    	
    	// The drawables are detached so the view no longer references the background bitmap.
    	if (backgroundImage != null) {
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
    	}
    	
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	
        super.onSaveInstanceState(outState);

        // The list state is also kept in listState so onResume can reapply it if the activity is
        // not recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, listState);

        // A pending item is saved so onCreate knows a fetch was interrupted.
        if (pendingItem != null) {
        	outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
        }
        
        outState.putString(HTML_KEY, lastHtml);
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        
        // The scroll offset is read from the live dialog view only while it is showing; otherwise
        // no offset is written.
        if ((showingTrackInfo) && (trackInfoView != null)) {
        	View scrollView = trackInfoView.findViewById(R.id.scrollview);
        	if (scrollView != null) {
        		trackInfoScrollY = scrollView.getScrollY();
        		outState.putInt(SCROLL_Y_INFO_KEY, trackInfoScrollY);
        	}
        }
        
        outState.putString(INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(INFO_ARTIST_KEY, trackInfoArtist);
		outState.putString(INFO_YEAR_KEY, trackInfoYear);
        outState.putString(INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(INFO_DESCRIPTION_KEY, trackInfoDescription);
        
        outState.putBoolean(START_PROGRESS_WHEN_READY_KEY, startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_EXPANDABLE_KEY, playlistExpandable);
        
        outState.putString(STATUS_TEXT_KEY, statusText);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
    	super.onRestoreInstanceState(state);
    	
    	// Stored for onResume, which runs after this and applies it.
    	listState = state.getParcelable(LIST_STATE_KEY);
    }

    @Override
	public Object onRetainNonConfigurationInstance() {

		retainingConfig = true;

		return super.onRetainNonConfigurationInstance();
		
	}
    
    private void saveListState() {

    	// Records the first visible row and its pixel offset, which refreshList later passes to
    	// setSelectionFromTop. For example, row 5 scrolled 20 px up gives listIndex 5 and listTop
    	// -20; an empty list stores top 0.
    	int index = getListView().getFirstVisiblePosition();

    	View view = getListView().getChildAt(0);
		int top = view == null ? 0 : view.getTop();

		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
    	if (settings != null) {
    		SharedPreferences.Editor editor = settings.edit();
    		if (editor != null) {
    			editor.putInt("listIndex", index);
    			editor.putInt("listTop", top);
    			// The playback state name and current index are stored alongside the position when
    			// a playlist exists.
    			if (playlist != null) {
    				editor.putString("playerState", playlist.getPlaybackState().name());
    				editor.putInt("currentTrack", playlist.getCurrentIndex());
    			}
    			// commit writes synchronously, so the values are in place before this method
    			// returns.
    			editor.commit();
    		}
    	}

    }
    
    /**
     * Builds the share text for an item: the title, then any non-empty artist, album and year in
     * parentheses, then the URI when the item allows sharing it. For example, title "Song", artist
     * "A", no album and year "1999" give "Song (A, 1999)". Without a title the URI alone is used,
     * and a null item gives empty text, before the listening_to format is applied.
     */
    private String buildListeningText(AudioItem item) {

    	String text = "";
    	
    	if (item != null) {
    		text = item.getTitle();
			if ((text != null) && (text.length() > 0)) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				
				if (hasArtist || hasAlbum || hasYear) {
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasAlbum) {
						text += album;
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasYear) {
						text += year;
					}
					text += ")";
				}
				
				if (item.shouldShareUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			} else {
				text = item.getUri();
				if ((text == null) || (text.length() <= 0)) {
					text = "";
				} else {
					text = item.getUri();
				}
			}
		} else {
			text = "";
		}
    	
    	return getString(R.string.listening_to, text);
    	
    }

	/**
	 * Receives a fetch result. It clears the pending fields so a restart does not fetch again,
	 * then posts the dialog update to the UI thread through the handler.
	 */
	void showTrackInfo(AudioItem item, StreamMetadata metadata) {

		pendingTask = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new Radio41994TrackInfoRunnable(this, item, metadata));
		}

	}

	// fills the track info dialog fields from the item and, for streams, the station metadata
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {

		// The empty metadata object is compared by identity. Only real metadata adds the song
		// title on its own line after a blank line and builds the station block.
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// The station block has these lines: online or offline (any non-zero stream status
			// counts as online), current and unique listeners, peak, max and bitrate, joined by
			// the platform line separator.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStreamStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(newline)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
				.append(newline)
				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
				.append(newline)
				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
				.append(newline)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
				.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so the dialog hides those three sections
		// for these items.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();

	}

	// clears the track info fields before a result refills them
	void resetTrackInfo() {
		trackInfoTitle = "";
		trackInfoAlbum = "";
		trackInfoArtist = "";
		trackInfoYear = "";
		trackInfoShoutcast = "";
		trackInfoDescription = "";
	}

	// the fetch is over: nothing is pending any more
	void stopInfoLoading() {
		pendingTask = null;
		pendingItem = null;
	}

	// new track info starts at the top of the dialog; onPrepareDialog fills the views
	void refreshTrackInfoViews() {
		trackInfoScrollY = 0;
	}

	// the cache service went away
	void clearCacheState() {
		audioCacheService = null;
	}

	// the flag the connections hand to the service as its auto-resume setting
	static boolean isAutoResume() {
		return initialized;
	}

	// the Up-button helper all instances share
	static HomeAsUpHelper getGridStyler() {
		return gridStyler;
	}

	/**
	 * True only with a connected cache service, a non-empty URI, and an existing file at the local
	 * path the cache service maps it to.
	 */
	boolean isCached(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
			&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	// hands the given playlist to the audio service, keeping the service's current track selected
	void updateServicePlaylist(Playlist newPlaylist) {

		// Nothing happens until the service is connected and a playlist is given.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			// When the service has no playlist, the new one is handed over as it is.
			if (servicePlaylist != null) {
				Playlist.validateState();
				// If the service already holds this activity's own playlist object, only the
				// playback state is copied below.
				if (!servicePlaylist.isSameInstance(playlist)) {
					// A different playlist playing in the service is left alone, and the method
					// returns without touching the service.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's current index is trusted only while the item there is still
					// the service's current item. Otherwise the current item is looked up in the
					// new playlist, first as an item, then by URI. For example, a reloaded list
					// where the playing stream moved from index 2 to 4 resolves to 4.
					int index = servicePlaylist.getCurrentIndex();
					if ((index == -1) || (!AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem()))) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index that is still -1 or out of range leaves the new playlist's own
					// selection.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes over the service's current playback state before it is
				// handed to the service.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}

	}

    /**
     * Selects the track locally. If the service is connected and the row has an item, it hands the
     * playlist to the service with auto-resume off and sends the play action with TRACK_INDEX.
     */
    private void playTrack(int index) {

    	if (playlist != null) {
    		playlist.setCurrentIndex(index);
    	}
    	
    	if (((AudioItem) getListAdapter().getItem(index) != null) && (audioService != null)) {
        	
    		audioService.setPlaylist(playlist);
    		audioService.refreshPlaylist();
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", index);
            startService(intent);
            
            // Clearing the cached title view makes updateNowPlaying rewrite the status text.
            trackTitleView = null;
    		
            // If the service is not bound yet, the same play intent is used to bind; otherwise the
            // controls update at once.
            if (!serviceBound) {
            	
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                
            } else {
            	
            	updateNowPlaying();
            	
            }
            
    	}

	}
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	
		int index = listOffset + position;
		// The index is negative only when listOffset is negative and larger than the position;
		// such clicks start nothing.
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio41994");
		}
    	
    	super.onListItemClick(l, v, position, id);
    	
    }
    
    /**
     * True when the service is connected and its playlist is the one shown here. The receivers and
     * controls use it to ignore a different playlist.
     */
    final boolean isPlayingPlaylist() {
    	return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Precedence: the shown playlist's order, then the service's order, then the stored
     * PLAYLIST_MODE preference, then sequential if that name is missing or unknown.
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
        		String orderName = getSharedPreferences(PREF_NAME, MODE_PRIVATE).getString(PLAYLIST_MODE_PREF, null);
        		if (orderName != null) {
        			try {
        				order = PlaybackOrder.valueOf(orderName);
        			} catch (IllegalArgumentException e) {
        				// an unknown stored value keeps sequential order
        			}
        		}
        	}
    	}
    	return order;
    }
    
    /**
     * Applies the order to both the shown playlist and the service playlist, which can be
     * different objects. It then persists the order's name, which getPlaylistMode reads back with
     * valueOf, and shows the message if one is given.
     */
    private void setPlaylistMode(PlaybackOrder order, String message) {
    	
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
    	
    	SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    	if (settings != null) {
    		SharedPreferences.Editor editor = settings.edit();
    		if (editor != null) {
    			editor.putString(PLAYLIST_MODE_PREF, order.name());
    			editor.commit();
    		}
    	}

    	if ((message != null) && (message.length() > 0)) {
        	showToast(message);
    	}

    }

    /**
     * The repeat mode goes to the service through its own setter and to the shown playlist. The
     * stored name is what the repeat toggle in onClick reads.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
    	
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	}
    	    	
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}

    	SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    	if (settings != null) {
    		SharedPreferences.Editor editor = settings.edit();
    		if (editor != null) {
    			editor.putString(REPEAT_MODE_PREF, mode.name());
    			editor.commit();
    		}
    	}

    	if ((message != null) && (message.length() > 0)) {
        	showToast(message);
    	}
    	
    }

    private void showToast(String message) {
		// A null or empty message shows nothing.
		if ((message != null) && (message.length() > 0)) {
	    	if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    	}
	    	if (toast != null) {
				toast.setText(message);
				toast.show();
	    	}
		}
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
	    // The item id is the adapter position set in onCreateContextMenu, and -1 is left to the
	    // superclass. Known groups report handled after running, even when their flag stops the
	    // action; unknown groups go to the superclass.
	    int index = item.getItemId();
	    boolean handled = false;
	    if (index != -1) {
		    index += listOffset;
	    	switch (item.getGroupId()) {
			    case 1: // set ringtone
			    	if (ringtoneMenuEnabled) {
						setRingtoneOfType(index, RingtoneManager.TYPE_RINGTONE);
			    	}
			    	break;
			    case 2: // set notification sound
			    	if (notificationMenuEnabled) {
						setRingtoneOfType(index, RingtoneManager.TYPE_NOTIFICATION);
			    	}
			    	break;
			    case 3: // set alarm sound
			    	if (alarmMenuEnabled) {
						setRingtoneOfType(index, RingtoneManager.TYPE_ALARM);
				    }
			    	break;
			    case 4: // share
			    	if (shareMenuEnabled) {
				    	
				    	// Share builds a plain-text ACTION_SEND intent from buildListeningText; a
				    	// missing playlist or item shows an error toast instead.
				    	Intent share = null;
				    	
				    	if (playlist != null) {
				    		
				    		AudioItem shareItem = playlist.getItem(index);
				    		
				    		if (shareItem != null) {
				    			String listeningTo = buildListeningText(shareItem);
				    			if (listeningTo.length() == 0) {
			    		    		listeningTo = getString(R.string.listening_to, ActivityHelper.getAppName(this, themeColor));
			    		    	}
					    		share = new Intent(Intent.ACTION_SEND);
					    		share.setType("text/plain");
					    		share.putExtra(Intent.EXTRA_TEXT, listeningTo);
				    		} else {
				    	    	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				    		}
				    		
				    	} else {
				    		
			    	    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			    	    	
				    	}
				    	
		    	    	if (share != null) {
		    	    		startActivity(share);
		    	    	}
		    	    	
		    		}
			    	break;
			    case 6: // track info
			    	// Track info stores the item and shows the progress dialog, whose
			    	// onPrepareDialog starts the fetch from pendingItem.
			    	if (playlist != null) {
			    		AudioItem removeItem = playlist.getItem(index);
				    	if (removeItem != null) {
				    		removeItem.getTrackType().isLiveStream();
				    		pendingItem = removeItem;
				    		showDialog(TASK_ALERT_DIALOG);
				    	}
			    	}
			    	break;
			    case 11: // download
			    	// Download skips live streams and items that are not downloadable. It calls
			    	// the cache service directly when connected, or otherwise sends a DOWNLOAD
			    	// intent with AUTOPLAY true.
			    	if (playlist != null) {
						AudioItem shareItem = playlist.getItem(index);
						if ((shareItem != null) && (shareItem.isDownloadable()) && (!shareItem.getTrackType().isLiveStream())) {
							String uri = shareItem.getUri();
							if (audioCacheService != null) {
						    	audioCacheService.download(uri, false, true);
							} else {
						    	Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						    	intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", uri);
						    	intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
		    					startService(intent);
							}
					    	Analytics.trackEvent("Radio", "Play", "Radio41994");
						}
			    	}
			    	break;
			    case 12: // queue download
			    	// Same as download, but the intent form sets AUTOPLAY to false.
			    	if (playlist != null) {
						AudioItem shareItem = playlist.getItem(index);
						if ((shareItem != null) && (shareItem.isDownloadable()) && (!shareItem.getTrackType().isLiveStream())) {
							String uri = shareItem.getUri();
							if (audioCacheService != null) {
						    	audioCacheService.download(uri, false, false);
							} else {
						    	Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						    	intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", uri);
						    	intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
						    	startService(intent);
							}
						}
			    	}
			    	break;
			    case 13: // cancel
			    	// Cancel needs a connected cache service; without one nothing happens.
			    	if ((playlist != null) && (audioCacheService != null)) {
						AudioItem shareItem = playlist.getItem(index);
						if (shareItem != null) {
							String uri = shareItem.getUri();
							audioCacheService.cancelDownload(uri);
						}
			    	}
			    	break;
			    case 14: // play
			    	// Groups 14 and 15 both start the track.
			    	playTrack(index);
			    	Analytics.trackEvent("Radio", "Play", "Radio41994");
			    	break;
			    case 15: // play
			    	playTrack(index);
			    	Analytics.trackEvent("Radio", "Play", "Radio41994");
			    	break;
			    case 16: // pause
			    	// Pause and stop act only when the row is the current track of the playlist
			    	// the service is playing.
			    	if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()))) {
			    		boolean isCurrent = playlist.isCurrentIndex(index);
			    		if (isCurrent) {
					        audioService.refreshPlaylist();
					        audioService.setAutoResume(false);
					        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					        startService(intent);
			    		}
			    	}
			    	break;
			    case 17: // stop
			    	if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()))) {
			    		boolean isCurrent = playlist.isCurrentIndex(index);
			    		if (isCurrent) {
					        audioService.refreshPlaylist();
					        audioService.setAutoResume(false);
					        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					        startService(intent);
			    		}
			    	}
			    	break;
			    case 18:
			    	if ((audioService != null) && (playlist != null)) {
			    		boolean resume = false;
			    		// For the track currently playing from this playlist, the player is
			    		// released before its cached position is reset. For any other track, only the
			    		// position is reset.
			    		if ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(index))) {
						    audioService.refreshPlaylist();
						    audioService.setAutoResume(false);
						    audioService.releasePlayer();
			    		    if (audioCacheService != null) {
			    		    	audioCacheService.setPosition(playlist.getUriAt(index), 0);
			    		    }
			    		    resume = true;
			    		} else if (audioCacheService != null) {
			    			audioCacheService.setPosition(playlist.getUriAt(index), 0);
			    			resume = true;
			    		}
			    		// resume only records that a position was reset, which triggers a list
			    		// redraw.
			    		if (resume) {
			    			BaseAdapter adapter = (BaseAdapter) getListAdapter();
			    			if (adapter != null) {
			    				adapter.notifyDataSetChanged();
			    			}
			    		}
			    	}
			    	break;
			    case 19: // remove download
			    	// Remove download deletes the cached file directly, or through a DELETE intent
			    	// when the cache service is not connected.
			    	if (playlist != null) {
			    		AudioItem removeItem = playlist.getItem(index);
				    	if (removeItem != null) {
				    	    if (audioCacheService != null) {
				    	    	audioCacheService.deleteCachedFile(removeItem.getUri());
				    	    } else {
				    	    	Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				    	    	intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", removeItem.getUri());
				    	    	startService(intent);
				    	    }
				    	}
			    	}
			    	break;
			    default:
			    	return super.onContextItemSelected(item);
	    	}
	    	handled = true;
	    } else {
	    	handled = super.onContextItemSelected(item);
	    }
	    return handled;
    }
    
    final void savePlaylist() {

    	// The playlist reaches the manager through its static setPlaylist, set before startService
    	// so it is in place when the SAVE request runs; the intent carries only the file name.
    	Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio41994.PlaylistManager.action.SAVE", null, this, Radio41994_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		Radio41994_PlaylistManager.setPlaylist(playlist);
		startService(intent);

    }

    private void loadPlaylist(Bundle savedInstanceState, boolean restoringTrackInfo) {

    	// If the manager is already loading, for example after a rotation mid-load, no new request
    	// is sent and only the flags and spinner are restored.
    	if (!Radio41994_PlaylistManager.isLoading(this)) {
	
			// Playlist.isExpandable decides from the track types and files arrays which of the two
			// paths is taken.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio41994_track_types, R.array.Radio41994_track_files);
			
			if (playlistExpandable) {
	
				// load the remote playlist; the broadcast receiver sets it once loaded
				
				needRefreshAction = true;
				
				long maxAgeMillis = MAX_AGE_MILLISECS;
				// Showing or restoring track info sends a max age of 0 instead of 24 hours.
				if ((showingTrackInfo) || (restoringTrackInfo)) {
					maxAgeMillis = 0;
				}
	
				Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio41994.PlaylistManager.action.LOAD", null, this, Radio41994_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
				intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
				startService(intent);
	
			} else {
	
				// A resource-built playlist is ready immediately, so the list is filled here with
				// repeat off and the current shuffle order.
				playlist = new PlaylistExpander(this)
					.setPath(PLAYLIST_URL)
					.setTrackResources(this, R.array.Radio41994_track_files, R.array.Radio41994_track_titles, R.array.Radio41994_track_descriptions, R.array.Radio41994_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaybackOrder(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwnerClass(getClass().getName())
					.build();
				
				refreshList(getListView());
	
			}
			
    	} else {
    		// On a fresh create the flags are recomputed; after a restart they were already
    		// restored from the bundle.
    		if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio41994_track_types, R.array.Radio41994_track_files);
    			needRefreshAction = playlistExpandable;
    		}
    		if (Radio41994_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
    		}
    	}
    	
	}
    
    /**
     * Creates the adapter the first time and afterwards swaps in the current playlist, then
     * restores the scroll position saved in preferences.
     */
    void refreshList(ListView list) {
    	if (list != null) {
	        if (getListAdapter() == null) {
	            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio41994));
	        } else {
	        	PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
	            if (adapter != null) {
	            	adapter.setPlaylist(playlist);
	            }
	        }
	        
	        SharedPreferences settings = getPreferences(MODE_PRIVATE);
	        if (settings != null) {
	        	int index = settings.getInt("listIndex", 0);
	        	int top = settings.getInt("listTop", 0);
			    getListView().setSelectionFromTop(index, top);
	        }
	        
	        // On a fresh create with the service connected, playback starts at track 0 if the
	        // service is stopped, or paused on a different playlist. In either case the flag is
	        // cleared, so this happens at most once.
	        if ((needsInitialLoad) && (playlist != null) && (audioService != null)) {
	            boolean isActivePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	        	if ((audioService.isStopped()) || ((audioService.isPaused()) && (!isActivePlaylist))) {
	                playTrack(0);
	        	}
	            needsInitialLoad = false;
	        }
    	}
    }

    /**
     * Shows a spinner in the refresh item, or records the request for onCreateOptionsMenu when the
     * menu is not built yet.
     */
    private void showRefreshProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		startProgressWhenReady = false;
    	} else {
    		startProgressWhenReady = true;
    	}
    }
    
    final void hideRefreshProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
    	// Also cancels a deferred spinner request, so a later onCreateOptionsMenu does not start
    	// one.
    	startProgressWhenReady = false;
    }

    final void expandPlaylist() {
    	
    	// Builds a playlist with path and order but no track resources, and hands it to the
    	// manager statically. It then sends EXPAND with the resource array ids and
    	// SAVE_AFTER_EXPANDING; the manager answers with PLAYLIST_EXPANDED or ERROR.
    	Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio41994.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio41994_PlaylistManager.class);
		Playlist expanded = new PlaylistExpander(this)
			.setPath(PLAYLIST_URL)
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaybackOrder(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwnerClass(getClass().getName())
			.build();
		if (expanded != null) {
			Radio41994_PlaylistManager.setPlaylist(expanded);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID", R.array.Radio41994_track_files);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio41994_track_titles);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio41994_track_descriptions);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio41994_track_types);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
    		intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
	    	// If no playlist could be built, a toast is shown and the list is refreshed with the
	    	// existing playlist.
	    	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
	    	refreshList(getListView());
		}
		
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	boolean handled = false;
    	boolean activityHandled = false;
    	
		// Handle item selection
		switch (item.getItemId()) {
		
			case R.id.goto_current_track:
				
				if (playlist != null) {
					
					AudioService audioService = this.audioService;
					
				}
				
	        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				
				handled = true;
				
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

			case R.id.refresh:
				
				// The scroll position is saved first, so refreshList restores it after the
				// expanded playlist arrives.
				saveListState();
				
				expandPlaylist();
				
				Analytics.trackEvent("Radio", "Refresh", "Radio41994");
				Analytics.logEvent("Radio", "Refresh", null);

				handled = true;

				break;
				
			case R.id.share:
				
				startActivity(createShareIntent());
				
				handled = true;
				
				break;
				
			case R.id.stop:
	
	    		// Stop from the menu acts on whatever the service is playing, unlike the context
	    		// menu stop, which checks the playlist and row.
	    		if (audioService != null) {
			        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			        startService(intent);
	    		}

	    		handled = true;
	    		
				break;
			}
    	
    	// Items not handled above go to ActivityHelper's shared menu handling, then to the
    	// superclass.
    	if ((!handled) && (!activityHandled)) {
    		activityHandled = ActivityHelper.handleCommonMenuItem(this, item);
    	}
    	
        return handled || activityHandled || super.onOptionsItemSelected(item);
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
    	if (shareActionEnabled) {
    		MenuItem shareItem = menu.findItem(R.id.share);
    		if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                	shareProvider.setShareHistoryFileName("share_history.xml");
                	shareProvider.setShareIntent(createShareIntent());
                }
    		}
    	} else {
    		menu.removeItem(R.id.share);
    	}

        ActivityHelper.addCommonMenuItems(inflater, menu);
        
        // The refresh item stays only when needRefreshAction is set; a spinner requested earlier
        // is started now that the item exists.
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
     * Prefers the service's now-playing text, ignoring the no_track placeholder, plus the URI when
     * it may be shared. It falls back to the shown playlist's current item, and finally to a line
     * naming the app.
     */
    private Intent createShareIntent() {
    	
		String listeningTo = "";
    	
    	if ((audioService != null) && (audioService.hasCurrentTrack())) {

    		String nowPlaying = audioService.getNowPlayingText();
    		if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
    			listeningTo = getString(R.string.listening_to, nowPlaying);
    		}
    		
    		AudioItem audioItem = audioService.getCurrentItem();
    		
			if ((audioItem != null) && (audioItem.shouldShareUri())) {
				if (listeningTo.length() > 0) {
					listeningTo += " ";
				}
	    		listeningTo += audioItem.getUri();
			}
    	
    	} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
    		AudioItem currentItem = playlist.getCurrentItem();
    		listeningTo = buildListeningText(currentItem);
		}
    	
    	if (listeningTo.length() == 0) {
    		listeningTo = getString(R.string.listening_to, ActivityHelper.getAppName(this, themeColor));
    	}
   		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
    	
    	return shareIntent;
    	
    }
    
    final void updateNowPlaying() {

    	// Acts only while the service is playing this playlist.
    	if ((audioService != null) && (isPlayingPlaylist())) {
			
			if (audioService.hasCurrentTrack()) {
				
	    		// The status text is taken from the service only while trackTitleView is null,
	    		// which is the case after playTrack or onStop, or before the first lookup.
	    		if (trackTitleView == null) {
	    			setStatusText(audioService.getNowPlayingText());
	    		}
				
	            int seekPos = audioService.getPosition();
	
	            // A position of -1 from the service shows as 0:00.
	            if (seekPos != -1) {
	                setTimeText(TimeFormatter.format(seekPos));
	            } else {
	                setTimeText("0:00");
	            }
			    
	        	// While playing, the time updater is scheduled one second ahead on the time view.
	        	if ((audioService.isPlaying()) && (currentTimeView != null)) {
	        		currentTimeView.postDelayed(updateTimeTask, 1000);
	        	}
				
			} else {
				
	        	setTimeText("0:00");
				
			}
	        
	        updatePlayPauseButtons(audioService.isPlaying());
	        
        }
        
    }

    void setTimeText(String time) {
    	// Looks the view up lazily; the text is dropped if the layout has no time view.
    	if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
    	}
    	if (currentTimeView != null) {
    		currentTimeView.setText(time);
    	}
    }

    // stops the time blinking and shows the current time
    void stopTimeBlinking() {
    	// The time view must exist so it can be forced visible after the blinking stops.
    	if ((progressIndicator != null) && (currentTimeView != null)) {
    		progressIndicator.stopBlinking();
    		currentTimeView.setVisibility(View.VISIBLE);
    	}
    }

    void startTimeBlinking() {
    	if (progressIndicator != null) {
    		progressIndicator.startBlinking();
    	}
    }

    void resetProgress() {
    	// Sets the seek bar to 0 and the time to 0:00, looking the seek bar up again if onStop
    	// cleared it.
    	if (seekBar == null) {
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	}
    	if (seekBar != null) {
    		seekBar.setProgress(0);
    	}
    	setTimeText("0:00");
    }
    
    final void setStatusText(String status) {
    	
    	// statusText is updated even when the view is missing, so it can still be saved and
    	// compared.
    	statusText = status;
    	
    	if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
    		trackTitleView.setText(status);
    	}
    
    }
    
    void updatePlayPauseButtons(boolean playing) {
    	
    	// Exactly one of play and pause is visible: pause only when playing and the service's
    	// playlist is this one.
    	boolean playingThisTrack = (playing) && (isPlayingPlaylist());

    	if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
    	}
    	
    	if (playButton != null) {
    		if (playingThisTrack) {
    			playButton.setVisibility(View.GONE);
    		} else {
    			playButton.setVisibility(View.VISIBLE);
    		}
    	}
    	
    	if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
    	}

    	if (pauseButton != null) {
    		if (playingThisTrack) {
    			pauseButton.setVisibility(View.VISIBLE);
    		} else {
    			pauseButton.setVisibility(View.GONE);
    		}
    	}
    	
    }
    
    boolean isNewHtml(String html) {
    	// True for a non-null value that differs from lastHtml; null never counts as new.
    	return (html != null) && (!html.equals(lastHtml));
    }

    private boolean isWifiOnly() {
        TelephonyManager telephony = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // True when no telephony service is returned or the phone type is anything but
        // PHONE_TYPE_NONE.
        return (telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    
    private String getRingtoneTypeName(int type) {
    	// Only the three RingtoneManager types have names; any other value throws
    	// IllegalArgumentException.
    	switch (type) {
    		case RingtoneManager.TYPE_RINGTONE:
    			return getString(R.string.ringtone);
    		case RingtoneManager.TYPE_NOTIFICATION:
    			return getString(R.string.notification_sound);
    		case RingtoneManager.TYPE_ALARM:
    			return getString(R.string.alarm_sound);
    		default:
    			throw new IllegalArgumentException("Invalid type: " + type);
    	}
    }
    
    private void setRingtoneOfType(int index, int type) {
	    // Needs mounted external storage, a playlist, a valid index and a non-stream item. A plain
	    // ringtone also needs isWifiOnly to be true, while notification and alarm sounds do not.
	    // The request goes to SetRingtoneService with item, folder and type, and each failed
	    // condition shows its own toast.
	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	    	if (playlist != null) {
	    		AudioItem ringtoneItem = null;
	    		if (playlist.isValidIndex(index)) {
	    			ringtoneItem = playlist.getItem(index);
    			}
				if (ringtoneItem != null) {
		    		if (ringtoneItem.getTrackType().isLiveStream()) {
		    	    	Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		    		} else if ((isWifiOnly()) || (type != RingtoneManager.TYPE_RINGTONE)) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", ringtoneItem);
						intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
		    		} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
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

    @Override
    protected void onUserLeaveHint() {
    	AudioService audioService = this.audioService;
    }
    
    @Override
	public void onClick(View v) {
		
		if (v != null) {
			
			int vid = v.getId();
			
		    // Play hands the shown playlist to the service and starts at its current index, or at
		    // 0 when there is no playlist.
		    if (vid == R.id.play) {
		    	if (audioService != null) {
		    		audioService.setPlaylist(playlist);
		    		audioService.refreshPlaylist();
		            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		            intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
		            intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
		            startService(intent);
					Analytics.trackEvent("Radio", "Play", "Radio41994");
		    	}
		    } else if (vid == R.id.pause) {
		    	if (audioService != null) {
			        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
			        startService(intent);
		    	}
		    } else if (vid == R.id.stop) {
		    	if (audioService != null) {
			        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			        startService(intent);
		    	}
		    } else if (vid == R.id.prev) {
		    	// Previous and next go to the service only if it plays this playlist; otherwise
		    	// only the local selection moves and the list redraws.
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
	    	    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
		    } else if (vid == R.id.next) {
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
	    	    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
			} else if (vid == R.id.indicator_shuffle_box) {
		    	// Shuffle toggles between sequential and shuffle, reading the current order
		    	// through getPlaylistMode.
		    	if (getPlaylistMode() == PlaybackOrder.SEQUENTIAL) {
		    		setPlaylistMode(PlaybackOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
		    	} else {
		    		setPlaylistMode(PlaybackOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		    	}
			} else if (vid == R.id.indicator_repeat_box) {
		    	// Repeat cycles off, one track, all tracks, off. It starts from the stored
		    	// preference, not from the playlist or service, and an unknown stored name counts
		    	// as off.
		    	RepeatMode currentRepeat = RepeatMode.OFF;
		    	String repeatName = getSharedPreferences(PREF_NAME, MODE_PRIVATE).getString(REPEAT_MODE_PREF, null);
		    	if (repeatName != null) {
		    		try {
		    			currentRepeat = RepeatMode.valueOf(repeatName);
		    		} catch (IllegalArgumentException e) {
		    			// an unknown stored value counts as off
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
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	super.onActivityResult(requestCode, resultCode, data);
        
    }
    
    @Override
    public void onBackPressed() {
    	
    	LifecycleHelper.onBackPressed(this);
    	
        super.onBackPressed();
        
    }

}
