/*
 * Shows a list of radio stations from a playlist and drives playback through a bound audio
 * service, keeping the list, buttons, title and time text in step with that service through
 * broadcasts. onCreate either builds the playlist from resource arrays at once or asks a playlist
 * manager service to load or expand it. That result comes back as a broadcast, which installs the
 * playlist, syncs it into the audio service and fills the list adapter. onStart binds the audio
 * service and registers three receivers; onStop undoes both and saves the playlist file. The
 * playlist and service fields are shared by the click, menu, dialog and receiver code, which
 * checks them for null because either can arrive later. Shuffle and repeat choices are kept in
 * shared preferences and applied to both the local playlist and the service's playlist.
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
 * Implements View.OnClickListener itself, so the play, pause and stop buttons found in onCreate
 * all route into one onClick that switches on the view id.
 */
public class Radio61991 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by all instances. onCreate asks it, passing "button_grid", whether the home button
	 * should act as up, and getGridHelper hands out this same object.
	 */
	private static HomeAsUpHelper styleHelper = new HomeAsUpHelper();
	
	// ringtone context menu groups
	private static final int RINGTONE_ITEM_GROUP = 1;
	private static final int NOTIFICATION_ITEM_GROUP = 2;
	private static final int ALARM_ITEM_GROUP = 3;

	// context menu groups
	private static final int SHARE_ITEM_GROUP = 4;
	/**
	 * Group ids pick the action in onContextItemSelected, while the item id of every entry is the
	 * row's list position. The values must stay distinct because that switch dispatches on the
	 * group id alone.
	 */
	private static final int INFO_ITEM_GROUP = 6;
    private static final int DOWNLOAD_ITEM_GROUP = 11;
    private static final int CACHE_ITEM_GROUP = 12;
    private static final int CANCEL_DOWNLOAD_ITEM_GROUP = 13;
    private static final int PLAY_CACHED_ITEM_GROUP = 14;
    private static final int PLAY_ITEM_GROUP = 15;
    private static final int PAUSE_ITEM_GROUP = 16;
    private static final int STOP_ITEM_GROUP = 17;
    private static final int REWIND_ITEM_GROUP = 18;
    private static final int DELETE_CACHED_ITEM_GROUP = 19;

	// dialog ids
	private static final int BUILD_RINGTONE_PROGRESS_DIALOG = 0;
	/**
	 * Ids passed to showDialog. onCreateDialog builds each dialog and onPrepareDialog refreshes
	 * it, both switching on these same values.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int WAITING_FOR_TRACK_INFO_DIALOG = 3;
	
	/**
	 * Sentinel compared with the playlist's getCurrentIndex and indexOf results when no track is
	 * selected or found.
	 */
	private static final int NO_TRACK = -1;
	
	/**
	 * Read only through isAutoResume and never changed in this class, so it stays true.
	 */
	private static boolean initialized = true;
	
	/**
	 * -1 means the theme has not been looked up yet. onCreate replaces it once, and later code
	 * passes it to the theme and app-name helpers.
	 */
	int themeId = -1;
	
	private View trackInfoView;

	/**
	 * Refreshed from PodcastPreferences in every onStart.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;
	private Toast toast = null;
    /**
     * Added to a list position to get the playlist index in click and context-menu handling. This
     * class never assigns it, so it stays 0 and positions equal indexes.
     */
    private int listOffset;
	/**
	 * The playlist shown in the list. It is replaced by onCreate or by the playlist manager
	 * receiver, and handed to the service by playTrack, the play button and syncServicePlaylist.
	 */
	Playlist playlist;
	/**
	 * serviceBound and serviceBinding together stop onStart and playTrack from binding twice;
	 * onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * True only when onCreate ran without saved state; updateListAdapter clears it after one
	 * auto-play attempt.
	 */
	boolean needsInitialLoad;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the refresh menu item exists, so onCreateOptionsMenu
	 * can show the spinner later. It is saved across recreation.
	 */
	private boolean showRefreshProgress;
	/**
	 * Decides in onCreateOptionsMenu whether the refresh item stays in the menu. It follows
	 * whether the playlist is expandable.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, which applies it once and
	 * clears it.
	 */
	private Parcelable listState;
	/**
	 * Cancelled with interrupt in onStop and then cleared.
	 */
	private AsyncTask<?, ?, ?> pendingTask;
	PlaylistExpander pendingOperation;
	
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	/**
	 * Each connection is built with this activity. The audio connection is the one used by every
	 * bindService and unbindService call in this class.
	 */
	private ServiceConnection audioServiceConnection = new Radio61991AudioServiceConnection(this);
	private ServiceConnection playlistServiceConnection = new Radio61991CacheServiceConnection(this);
	
    private AudioServiceReceiver audioServiceReceiver;
    boolean pendingRebind;
    /**
     * When set, it is used directly for downloads, cancels, deletes, cache checks and rewinds.
     * When null, download and delete go out as intents to AudioCacheService instead, and cancel
     * does nothing.
     */
    AudioCacheService audioCacheService;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * True while the track info dialog is up. It is saved across recreation and, when set, makes
	 * onCreate load the saved playlist with no age limit.
	 */
	boolean showingTrackInfo;

	/**
	 * Text shown in the track info dialog by onPrepareDialog. Each field is saved in
	 * onSaveInstanceState under its own key and restored in onCreate.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; non-null means a fetch is pending. It is saved as
	 * "GettingTrackInfo" so a recreated activity still knows about the fetch.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running fetch task. It is cancelled in onDestroy and cleared when a result or an error
	 * arrives.
	 */
	InfoTask trackInfoLoader;
	/**
	 * Scroll offset of the info dialog's scroll view. It is captured in onSaveInstanceState and
	 * reset to 0 for each new result.
	 */
	int trackInfoScrollY;
	boolean dialogEnabled = false;
	/**
	 * isNewTrackHtml refuses a URI equal to this value. It is volatile, so a write made on another
	 * thread is seen by the UI thread.
	 */
	volatile String lastBadTrackHtml;
	
	/**
	 * The bound audio service. This class only ever assigns it null, in onDestroy, and checks it
	 * for null before most uses.
	 */
	AudioService audioService;
	
	private boolean showShareAction = false;
	TextView timeCurrentView;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	private TextView trackTitleView;
	String statusText;
	private ImageView backgroundImage;

	/**
	 * Drives the blinking time text: blinking starts while paused and stops when playing, stopped
	 * or preparing.
	 */
	ControlsHelper seekUpdater = new ControlsHelper(new SeekUpdateCallback(this));
	/**
	 * Posted on the time view with a 1000 ms delay by updateNowPlaying while the service plays.
	 */
	Runnable progressUpdater = new Radio61991ProgressUpdateRunnable(this);

	
	/**
	 * Builds the "listening to" line for an item. For example, title "Jazz FM", artist "Jazz", no
	 * album and year "1999" give "Jazz FM (Jazz, 1999)". The URI is appended after a space
	 * when it is visible. An empty title falls back to the URI alone, then to an empty station; a
	 * null item also gives an empty station.
	 */
	private String buildNowPlayingText(AudioItem item) {
		
		String station = "";
		if(item != null) {
			station = item.getTitle();
			if(station != null && station.length() > 0) {
				// The three locals hold artist, album and year, in that order, whatever their
				// names say. Each counts only when it is non-null and non-empty.
				String genre = item.getArtist();
				String format = item.getAlbum();
				String bitrate = item.getYear();
				boolean hasGenre = genre != null && genre.length() > 0;
				boolean hasFormat = format != null && format.length() > 0;
				boolean hasBitrate = bitrate != null && bitrate.length() > 0;
				// Present parts join with ", " in the fixed order artist, album, year. For
				// example, no artist, album "AAC" and year "128" give "Title (AAC, 128)". When
				// none is present, no parentheses are added.
				if(hasGenre || hasFormat || hasBitrate) {
					station += " (";
					if(hasGenre) {
						station += genre;
						if(hasFormat)
							station += ", " + format;
						if(hasBitrate)
							station += ", " + bitrate;
					}
					else if(hasFormat) {
						station += format;
						if(hasBitrate)
							 station += ", " + bitrate;
					}
					else if(hasBitrate) {
						station += bitrate;
					}
					station += ")";
				}
				
				// The title is non-empty on this branch, so the space before the URI is always
				// added.
				if(item.shouldShareUri()) {
					if(station.length() > 0) {
						station += " ";
					}
					station += item.getUri();
				}
			}
			else if(item.getUri() != null && item.getUri().length() > 0) {
				station = item.getUri();
			}
			else {
				station = "";
			}
		}
		
		// The station text, even an empty one, is formatted into the listening_to resource, so the
		// result always carries that resource's wording.
		return getString(R.string.listening_to, station);
	}
	
	/**
	 * Checks run in order: external storage mounted, playlist present, index valid, item not a
	 * live stream, and, for the ringtone type only, a phone radio. Each failure shows its own
	 * toast. On success, SetRingtoneService gets the item, the playlist folder and the type, and
	 * replies by broadcast to SetRingtoneReceiver. ringtoneOption must be one of the three
	 * RingtoneManager types, because getRingtoneTypeName throws for any other value and is called
	 * on the toast paths.
	 */
	private void setAsRingtone(int position, int ringtoneOption) { 
		String state = Environment.getExternalStorageState(); 
		
		if(Environment.MEDIA_MOUNTED.equals(state)) {
			if(playlist != null) {
				AudioItem item = null;
				
		    	// An out-of-range index leaves item null and ends in the "could not get selected
		    	// item" toast.
		    	if(playlist.isValidIndex(position))
		    		item = playlist.getItem(position);
	    		
		    	if(item != null) {
		    		if(item.getTrackType().isLiveStream()) {
		    			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
		    					getRingtoneTypeName(ringtoneOption)), Toast.LENGTH_LONG).show();
		    		}
		    		else if(!hasPhoneService() && ringtoneOption == RingtoneManager.TYPE_RINGTONE) {
		    			// Only the ringtone type needs a phone; notification and alarm sounds are
		    			// still allowed on devices without one.
		    			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
		    				.show();
		    		}
		    		else {
		    	        Intent intent = new Intent(this, SetRingtoneService.class);
		    	        intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM", item);
		    	        intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER",
		    	        		playlist.getFolder());
		    	        intent.putExtra("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE",
		    	        		ringtoneOption);
		    	        startService(intent);
		    		}
	    		}
		    	else {
		    		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
		    			.show();
		    	}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} 
		else { 
		    // Card is missing or read-only 
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
					getRingtoneTypeName(ringtoneOption)), Toast.LENGTH_LONG).show();
		} 		
	}
	
	/**
	 * Creates the adapter on first use; otherwise it points the existing adapter at the current
	 * playlist. It then restores the scroll position saved by savePlaylistState. A null list view
	 * skips everything, including the auto-play step.
	 */
	void updateListAdapter(ListView listView) {
		if(listView != null) {
			if(getListAdapter() == null) {
		        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio61991));
			}
			else {
				PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
				if(listAdapter != null)
					listAdapter.setPlaylist(playlist);
			}
			
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if(prefs != null) {
				// These keys are written by savePlaylistState; without them the list goes to row 0
				// with no offset.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Auto-play of track 0 happens at most once per fresh create, and only when the
			// service is stopped, or paused on another playlist. If no service is bound yet, the flag
			// stays set for a later call.
			if(needsInitialLoad && playlist != null && audioService != null) {
				// If we are already playing some other playlist,
				// don't start anything.
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if(audioService.isStopped() || 
						(audioService.isPaused() && !playingThisPlaylist)) {
					playTrack(0);
				}
				// Cleared even when nothing was started, so a later call never auto-plays.
				needsInitialLoad = false;
			}
		}
	}

	/**
	 * Called when a fetch finishes. The UI work is posted to the handler, so it runs on the thread
	 * that created the activity, whichever thread delivered the result.
	 */
	void showTrackInfo(AudioItem item, StreamMetadata metadata) {
		// The task has completed so clean up before
		// displaying the data.
		trackInfoLoader = null;
		trackInfoItem = null;
		
		if(handler != null) {
			handler.post(new Radio61991TrackInfoReadyRunnable(this, item, metadata));
		}
	}
	
	/**
	 * Metadata is compared by reference with what empty() returns, so only a real result adds the
	 * song title and the listener block. For example, item title "Jazz FM" and song "Blue" give
	 * "Jazz FM", a blank line, then "Blue". Artist, album and year are always emptied, so
	 * onPrepareDialog hides those rows.
	 */
	void fillTrackInfo(AudioItem item, StreamMetadata metadata) {
		if(metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			// getSongTitle must return non-null here, since its length is read directly.
			if(metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// A non-zero stream status shows as online. The following lines give current and
			// unique listeners, then peak, maximum and bitrate, each on its own line.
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
		}
		else {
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
	 * The fetch is over, so no loader and no item count as pending any more.
	 */
	void stopInfoLoading() {
		trackInfoLoader = null;
		trackInfoItem = null;
	}

	/**
	 * New track info starts at the top of the dialog; onPrepareDialog fills the views.
	 */
	void refreshTrackInfoViews() {
		trackInfoScrollY = 0;
	}

	/**
	 * The service is paused on this playlist, so the time blinks.
	 */
	void startTimeBlinking() {
		if(seekUpdater != null) {
			seekUpdater.startBlinking();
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
		return initialized;
	}

	static HomeAsUpHelper getGridHelper() {
		return styleHelper;
	}
	
	/**
	 * Applies the order to both the local playlist and the service's playlist, which may be
	 * separate objects. It then stores the enum name under PLAYLIST_MODE, which getPlaylistMode
	 * reads first.
	 */
	private void setPlaylistMode(PlaybackOrder mode, String announcement) {
		if(playlist != null)
			playlist.setPlaybackOrder(mode);
		
		Playlist audioPlaylist = null;
		if(audioService != null)
			audioPlaylist = audioService.getPlaylist();
		
		if(audioPlaylist != null)
			audioPlaylist.setPlaybackOrder(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", 
				Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit(); // saves prefs
			}
		}
		
		// The options menu passes null, so a mode chosen there changes silently.
		if(announcement != null && announcement.length() > 0) {
			showToast(announcement);
		}
	}
	
	/**
	 * Sets the mode on the service and on the local playlist, then stores its name under
	 * REPEAT_MODE. That stored value is what the repeat toggle in onClick reads to choose the next
	 * mode.
	 */
	private void setRepeatMode(RepeatMode mode, String announcement) {
		if(audioService != null)
			audioService.setRepeatMode(mode);
		
		if(playlist != null)
			playlist.setRepeatMode(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", 
				Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit(); // saves prefs
			}
		}
		
		if(announcement != null && announcement.length() > 0) {
			showToast(announcement);
		}
	}
	
	/**
	 * Shows exactly one of play and pause: pause while this playlist plays, play otherwise. Views
	 * are looked up lazily and kept; a missing view is skipped.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean play = playing;
		if(play && !isPlayingPlaylist()) // someone else's track queued
			play = false;
		
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if(playButton != null) {
			if(play) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if(pauseButton != null) {
			if(play) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the service's
	 * local path for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 &&
				new File(audioCacheService.getLocalPath(uri)).exists();
	}
	
	/**
	 * onPrepareDialog passes a stream URI here. Null, or a match with lastBadTrackHtml, returns
	 * false and makes the dialog show empty metadata instead of fetching.
	 */
	boolean isNewTrackHtml(String trackHtml) {
		if(trackHtml == null || trackHtml.equals(lastBadTrackHtml))
			return false;
		
		return true;
	}
	
	/**
	 * Moves the service onto source while keeping the track the service already plays. When the
	 * service holds a different object for the same playlist, the current index is carried over.
	 * The service playlist's own index is trusted only if its item is the service's current item.
	 * Otherwise that item is looked up in source, first as the same item and then by URI. For
	 * example, index 3 whose item no longer matches, with the current item now at 5 in source,
	 * gives 5.
	 */
	private void syncServicePlaylist(Playlist source) {
		if(audioService != null && source != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if(audioPlaylist != null) {
				Playlist.validateState();
				
				// If the audio playlist is a different reference than
				// this playlist, carry its current track over.
				if(!audioPlaylist.isSameInstance(playlist)) {
					if(!audioPlaylist.isSamePlaylist(source)) {
						// Returning here skips setPlaylist, so a service on another playlist keeps
						// playing undisturbed.
						return;
					}
					
					int audioTrackIndex = audioPlaylist.getCurrentIndex();
					if(audioTrackIndex == NO_TRACK || 
							!AudioItem.isSameTrack(audioPlaylist.getItem(audioTrackIndex), 
									audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if(audioItem != null) {
							audioTrackIndex = source.indexOf(audioItem);
							if(audioTrackIndex == NO_TRACK) { // track moved
								audioTrackIndex = source.indexOfUri(audioItem.getUri());
							}
						}
						else {
							audioTrackIndex = NO_TRACK;
						}
					}
					
					// A NO_TRACK result fails this check and leaves source on its own current
					// index.
					if(source.isValidIndex(audioTrackIndex)) {
						source.setCurrentIndex(audioTrackIndex);
					}
				}
				
				// The playback state is copied even when the service already holds this very
				// object.
				source.setPlaybackState(audioService.getState());
			}
			
			// Also reached when the service has no playlist yet, which hands it source directly.
			audioService.setPlaylist(source);
			audioService.refreshPlaylist();
		}
	}
	
	/**
	 * One Toast is created and reused, so each announcement replaces the text of the last one
	 * instead of queueing another toast.
	 */
	private void showToast(String text) {
		if(text != null && text.length() > 0) {
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if(toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * Needs a list adapter, since the item is read from it. It marks the track current, hands the
	 * playlist to the service with auto-resume off, and starts the service's play action with the
	 * track index. Without a service, only the selection changes.
	 */
	private void playTrack(int track) {
        if(playlist != null) {
        	playlist.setCurrentIndex(track);
        }
        
        AudioItem item = (AudioItem)getListAdapter().getItem(track);
        if(item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            // notify the service since its playlist has changed
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
	        Intent intent = new Intent(audioService.getPlayAction(), null, Radio61991.this, 
	        		audioService.getClass());
	        intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", track);
	        startService(intent);
	        // Dropping the cached view makes the next updateNowPlaying rewrite the title, because
	        // that method sets the title only when this is null.
	        trackTitleView = null;

    		// When already bound, the display updates at once. Otherwise the same play intent is
    		// used to bind, and the display is left as it is here.
    		if(!serviceBound) {
    			serviceBinding = true;
    			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    		}
    		else {	
	    		updateNowPlaying();
    		}
        }
	}
	
	/**
	 * The view is looked up once and kept; a layout without it makes this a no-op.
	 */
	void setTimeText(String time) {
		if(timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		
		if(timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String result = null;
		
		switch(type) {
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return result;
	}
	
	/**
	 * statusText keeps the text even when the view is missing. It is saved across recreation and
	 * compared with the no_track string by the audio receiver.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if(trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Builds a playlist shell with path, order and owner but no track resources, and hands it to
	 * the playlist manager through its static slot. It then starts the EXPAND action, passing the
	 * track resource array ids, the file name and a save flag. The receiver hides the spinner
	 * shown here on PLAYLIST_EXPANDED, or on ERROR with ERROR_EXPANDING.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61991.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Radio61991_PlaylistManager.class);
		
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist tempList = expander.setPath("Radio61991/radio_playlist_289377_295341_61991")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaybackOrder(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName())
				.build();
		
		if(tempList != null) {
			Radio61991_PlaylistManager.setCurrentPlaylist(tempList);
			
			// Transfer the raw data along with the args
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio61991_track_files);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio61991_track_titles);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio61991_track_descriptions);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio61991_track_types);
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME",
					"Radio61991_playlist.json");
			intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			showRefreshProgress();
		}
		else {
			// If the shell can't be built, a toast shows and the list is refreshed with whatever
			// playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * The saved preference wins, and a stored name that no longer matches an enum constant is
	 * ignored. Next comes the local playlist's order, then the service's, and SEQUENTIAL only when
	 * neither object exists.
	 */
	final PlaybackOrder getPlaylistMode() {
		PlaybackOrder result = null;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", 
				Context.MODE_PRIVATE);
		String savedMode = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
		if(savedMode != null) {
			try {
				result = PlaybackOrder.valueOf(savedMode);
			}
			catch(IllegalArgumentException iae) {
			}
		}
		if(result == null) {
			if(playlist != null)
				result = playlist.getPlaybackOrder();
			else if(audioService != null)
				result = audioService.getPlaybackOrder();
			else
				result = PlaybackOrder.SEQUENTIAL;
		}
		return result;
	}
	
	/**
	 * Records the first visible row and its pixel offset. For example, row 4 scrolled up by 20 px
	 * saves 4 and -20, which setSelectionFromTop in updateListAdapter restores. The playback state
	 * and current index go into the same activity preferences.
	 */
	private void savePlaylistState() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if(playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit(); // saves prefs
			}
		}
	}

	/**
	 * Playlists are compared with isSamePlaylist, not by reference.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE returns false.
	 */
	private boolean hasPhoneService() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Prefers the service's now-playing text, wrapped in listening_to, unless it is empty or
	 * equals the no_track string, and appends the item URI when the item allows sharing it.
	 * Without a current service track, it builds the text from the local playlist's current item.
	 * Empty text falls back to listening_to with the app name.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if(audioService != null && audioService.hasCurrentTrack()) {
			// get the current stream info but NOT the item info
			String streamInfo = audioService.getNowPlayingText();
			if(streamInfo != null && streamInfo.length() > 0 && 
					!streamInfo.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, streamInfo);
			}

			// get the item info if any
			AudioItem item = audioService.getCurrentItem();
			if(item != null && item.shouldShareUri()) {
				if(shareText.length() > 0) {
					shareText += " ";
				}

				shareText += item.getUri();
			}
		}
		else if(playlist != null && playlist.getCurrentIndex() != NO_TRACK) {
				shareText = buildNowPlayingText(playlist.getCurrentItem());
		}
		
		if(shareText.length() == 0) {
			shareText = getString(R.string.listening_to,
					ActivityHelper.getAppName(this, themeId));
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}
	
	/**
	 * With the refresh item present, the spinner shows at once and the request flag clears.
	 * Otherwise the flag is set, and onCreateOptionsMenu shows the spinner once the item exists.
	 */
	private void showRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showRefreshProgress = false;
		}
		else {
			showRefreshProgress = true;
		}
	}
	
	/**
	 * Clears the flag too, so a later menu rebuild does not restart the spinner.
	 */
	final void hideRefreshProgress() {
        if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showRefreshProgress = false;
	}
	
	/**
	 * Does nothing unless the service plays this playlist. The title is taken from the service
	 * only when the title view cache is empty, which playTrack and onStop arrange. A position of
	 * -1 shows "0:00". While playing, progressUpdater is queued on the time view, which
	 * setTimeText has just looked up.
	 */
	final void updateNowPlaying() {
        if(audioService != null && isPlayingPlaylist()) {
        	if(audioService.hasCurrentTrack()) {
        		if(trackTitleView == null) {
        			setTrackTitle(audioService.getNowPlayingText());
        		}
	        	int position = audioService.getPosition();
	    		if(position != -1)
	    			setTimeText(TimeFormatter.format(position));
	    		else
	    			setTimeText("0:00");
	    		if(audioService.isPlaying()) {
	    	        if(timeCurrentView != null) {
	    	        	timeCurrentView.postDelayed(progressUpdater, 1000);
	    	        }
	    		}
        	}
        	else
        		setTimeText("0:00");
        	
			updatePlayPauseButtons(audioService.isPlaying());
        }
	}
	
	/**
	 * The intent carries only the file name. The playlist itself travels through the manager's
	 * static slot, so the slot must be set before the service starts.
	 */
	final void savePlaylistFile() {
		Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61991.PlaylistManager.action.SAVE", null, this, 
				Radio61991_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME", "Radio61991_playlist.json");
		Radio61991_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * The lifecycle helper sees the back press before the superclass finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands the local playlist to the service and starts at its current index, or at 0
	 * without a playlist. Prev and next go to the service only while it plays this playlist.
	 * Otherwise they move the local selection and redraw the rows, or toast when there is no
	 * playlist.
	 */
	@Override
	public void onClick(View v) {
		if(v == null)
			return;

		int viewId = v.getId();
		
		if(viewId == R.id.play) {
            if(audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
		        Intent intent = new Intent(audioService.getPlayAction(), null, Radio61991.this, 
		        		audioService.getClass());
				intent.putExtra("com.mivorio.dev295341.app289377.extra.TRACK_INDEX", 
						playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
				startService(intent);

				Analytics.trackEvent("Radio", "Play", "Radio61991");
            }
		}
		else if(viewId == R.id.pause) {
            if(audioService != null) {
		        Intent intent = new Intent(audioService.getPauseAction(), null, 
		        		Radio61991.this, audioService.getClass());
		        startService(intent);
            }
		}
		else if(viewId == R.id.stop) {
            if(audioService != null) {
		        Intent intent = new Intent(audioService.getStopAction(), null, 
		        		Radio61991.this, audioService.getClass());
		        startService(intent);
            }
		}
		else if(viewId == R.id.prev) {
			if(isPlayingPlaylist()) {
	        	Intent intent = new Intent(audioService.getPreviousAction(), null, Radio61991.this, 
	        			audioService.getClass());
	    		startService(intent);
			}
			else {
	    		if(playlist != null) {
	    			playlist.moveToPrevious();
	    			BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    			if(adapter != null)
	    				adapter.notifyDataSetChanged();
	    		}
	    		else {
	    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    		}
			}
		}
		else if(viewId == R.id.next) {
			if(isPlayingPlaylist()) {
	        	Intent intent = new Intent(audioService.getNextAction(), null, Radio61991.this, 
	        			audioService.getClass());
				startService(intent);
			}
	    	else {
	    		if(playlist != null) {
	    			playlist.moveToNext(AdvanceMode.MANUAL);
	    			BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    			if(adapter != null)
	    				adapter.notifyDataSetChanged();
	    		}
	    		else {
	    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    		}
	    	}
		}
		else if(viewId == R.id.indicator_shuffle_box) {
			PlaybackOrder newMode = null;
			String toastText = null;

			// Any order other than SEQUENTIAL toggles back to SEQUENTIAL, and SEQUENTIAL toggles
			// to SHUFFLE.
			PlaybackOrder mode = getPlaylistMode();
			if(mode == PlaybackOrder.SEQUENTIAL) {
				newMode = PlaybackOrder.SHUFFLE;
				toastText = getString(R.string.audio_shuffle_is_on);
			}
			else {
				newMode = PlaybackOrder.SEQUENTIAL;
				toastText = getString(R.string.audio_shuffle_is_off);
			}
			setPlaylistMode(newMode, toastText);
		}
		else if(viewId == R.id.indicator_repeat_box) {
			// The cycle starts from the stored REPEAT_MODE, not from the playlist or the service,
			// and defaults to OFF. So the first tap with nothing stored turns on ONE_TRACK. A
			// stored name that no longer parses is ignored.
			RepeatMode newMode = RepeatMode.OFF;
			String toastText = null;
			SharedPreferences prefs = getSharedPreferences("com.mivorio.dev295341.app289377.AudioActivity", 
					Context.MODE_PRIVATE);
			String savedRepeat = prefs != null ? prefs.getString("REPEAT_MODE", null) : null;
			if(savedRepeat != null) {
				try {
					newMode = RepeatMode.valueOf(savedRepeat);
				}
				catch(IllegalArgumentException iae) {
				}
			}
			switch(newMode) {
				case OFF: // off -> repeat one
					newMode = RepeatMode.ONE_TRACK;
					toastText = getString(R.string.repeating_current_song);
					break;
				case ONE_TRACK: // repeat one -> repeat all
					newMode = RepeatMode.ALL_TRACKS;
					toastText = getString(R.string.repeating_all_songs);
					break;
				case ALL_TRACKS: // repeat all -> off
					newMode = RepeatMode.OFF;
					toastText = getString(R.string.repeat_is_off);
					break;
			}
			setRepeatMode(newMode, toastText);
		}
	}

	/**
	 * Item ids are list positions, so adding listOffset gives the playlist index. An id of -1 goes
	 * to the superclass, and so does an unknown group. The ringtone groups also recheck their
	 * enabled flags before acting.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		
		int itemId = item.getItemId();
        if(itemId != -1) {
			int track = listOffset + itemId;

        	switch(item.getGroupId()) {
        		case RINGTONE_ITEM_GROUP:
        			if(ringtoneEnabled) {
	        			setAsRingtone(track, RingtoneManager.TYPE_RINGTONE);
        			}
        			break;
        		case NOTIFICATION_ITEM_GROUP:
        			if(notificationEnabled) {
	        			setAsRingtone(track, RingtoneManager.TYPE_NOTIFICATION);
        			}
        			break;
        		case ALARM_ITEM_GROUP:
        			if(alarmEnabled) {
	        			setAsRingtone(track, RingtoneManager.TYPE_ALARM);
        			}
        			break;
        		case SHARE_ITEM_GROUP:
        			if(shareEnabled) {
        				Intent shareIntent = null;
        				
        				if(playlist != null) {
        			    	AudioItem audioItem = playlist.getItem(track);
        			    	if(audioItem != null) {
        			    		String shareText = buildNowPlayingText(audioItem);
        			    		if(shareText.length() == 0) {
        			    			shareText = getString(R.string.listening_to,
        			    					ActivityHelper.getAppName(this, themeId));
        						}

        						shareIntent = new Intent(Intent.ACTION_SEND);
        						shareIntent.setType("text/plain");
        						shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        			    	}
        			    	else {
        			    		Toast.makeText(this, R.string.error_could_not_get_selected_item, 
        			    				Toast.LENGTH_LONG).show();
        			    	}
        			    }
        			    else {
        			    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        			    }
        				
        				if(shareIntent != null) {
        					startActivity(shareIntent);
        				}
        			}
        			break;
        		// Only records the item and shows the waiting dialog; onPrepareDialog starts the
        		// actual fetch.
        		case INFO_ITEM_GROUP:
        			if(playlist != null) {
        				AudioItem audioItem = playlist.getItem(track);
        				if(audioItem != null) {
        					audioItem.getTrackType().isLiveStream();
        					trackInfoItem = audioItem;
        					showDialog(WAITING_FOR_TRACK_INFO_DIALOG);
        				}
        			}
        			break;
        		// Only downloadable items that are not live streams are fetched. They go through
        		// the bound cache service, or by a DOWNLOAD intent with AUTOPLAY set when no cache
        		// service is bound. CACHE below does the same with the last argument and AUTOPLAY
        		// false.
        		case DOWNLOAD_ITEM_GROUP:
        			if(playlist != null) {
        		    	AudioItem audioItem = playlist.getItem(track);
        		    	if(audioItem != null && audioItem.isDownloadable() && 
        		    			!audioItem.getTrackType().isLiveStream()) {
        		    		if(audioCacheService != null)
        		    			audioCacheService.download(audioItem.getUri(), false, true);
        		    		else {
        				        Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, 
        				        		getApplicationContext(), AudioCacheService.class);
        		        		intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
        		        		intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
        		        		startService(intent);
        		    		}
        		    		Analytics.trackEvent("Radio", "Play", "Radio61991");
        		    	}
        		    }
        			break;
        		case CACHE_ITEM_GROUP:
        			if(playlist != null) {
        		    	AudioItem audioItem = playlist.getItem(track);
        		    	if(audioItem != null && audioItem.isDownloadable() && 
        		    			!audioItem.getTrackType().isLiveStream()) {
        		    		if(audioCacheService != null)
        		    			audioCacheService.download(audioItem.getUri(), false, false);
        		    		else {
        				        Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD", null, 
        				        		getApplicationContext(), AudioCacheService.class);
        		        		intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
        		        		intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
        		        		startService(intent);
        		    		}
        		    	}
        		    }
        			break;
        		// Cancelling needs the bound cache service; without it nothing happens.
        		case CANCEL_DOWNLOAD_ITEM_GROUP:
        			if(playlist != null) {
            			if(audioCacheService != null) {
            		    	AudioItem audioItem = playlist.getItem(track);
            		    	if(audioItem != null) {
	        					audioCacheService.cancelDownload(audioItem.getUri());
	        				}
            			}
        			}
        			break;
        		case PLAY_CACHED_ITEM_GROUP:
        			playTrack(track);
        			Analytics.trackEvent("Radio", "Play", "Radio61991");
        			break;
        		case PLAY_ITEM_GROUP:
        			playTrack(track);
        			Analytics.trackEvent("Radio", "Play", "Radio61991");
        			break;
        		// Pause, stop and rewind act on the service only when the row is the current track
        		// of the playlist the service is playing.
        		case PAUSE_ITEM_GROUP:
	        		if(audioService != null && playlist != null)  {
						boolean isCurrentTrack = false;
						if(playlist.isSamePlaylist(audioService.getPlaylist())) {
							isCurrentTrack = playlist.isCurrentIndex(track);
						}
						
						if(isCurrentTrack) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
					        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, 
					        		audioService.getClass());
					        startService(pauseIntent);
						}
					}
        			break;
        		case STOP_ITEM_GROUP:
	        		if(audioService != null && playlist != null)  {
						boolean isCurrentTrack = false;
						if(playlist.isSamePlaylist(audioService.getPlaylist())) {
							isCurrentTrack = playlist.isCurrentIndex(track);
						}
						
						if(isCurrentTrack) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
					        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, 
					        		audioService.getClass());
					        startService(stopIntent);
						}
					}
        			break;
        		case REWIND_ITEM_GROUP:
	        		if(audioService != null && playlist != null)  {
	        			boolean rewound = false;
						boolean isCurrentTrack = false;
						if(playlist.isSamePlaylist(audioService.getPlaylist())) {
							isCurrentTrack = playlist.isCurrentIndex(track);
						}
						
						// For the current track, the player is released and the cached position
						// reset to 0. For any other row, only the cached position is reset, which
						// needs the cache service. The rows are redrawn only when something
						// changed.
						if(isCurrentTrack) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							audioService.releasePlayer();
							if(audioCacheService != null) {
								audioCacheService.setPosition(playlist.getUriAt(track), 0);
							}
							rewound = true;
						}
						else if(audioCacheService != null) {
	        				audioCacheService.setPosition(playlist.getUriAt(track), 0);
	        				rewound = true;
						}
						
						if(rewound) {
		        			BaseAdapter adapter = (BaseAdapter)getListAdapter();
		        			if(adapter != null)
		        				adapter.notifyDataSetChanged();
						}
					}
        			break;
        		// Deletes through the bound cache service, or by a DELETE intent when none is
        		// bound.
        		case DELETE_CACHED_ITEM_GROUP:
        			if(playlist != null) {
        		    	AudioItem audioItem = playlist.getItem(track);
        		    	if(audioItem != null) {
        		    		if(audioCacheService != null)
        		    			audioCacheService.deleteCachedFile(audioItem.getUri());
        		    		else {
        				        Intent intent = new Intent("com.mivorio.dev295341.app289377.AudioCache.action.DELETE", null, 
        				        		getApplicationContext(), AudioCacheService.class);
        		        		intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", audioItem.getUri());
        		        		startService(intent);
        		    		}
        		    	}
        			}
        			break;
        		default:
        			return super.onContextItemSelected(item);
	    	}
        }
	    else {
	    	result = super.onContextItemSelected(item);
	    }
		
		return result;
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // move to onCreateView if this is a fragment
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if(stub != null) {
        	stub.setLayoutResource(R.layout.radio_controls);
        	// -1 is View.NO_ID, so the inflated controls keep the id set in their own layout.
        	stub.setInflatedId(-1);
        	View v = stub.inflate();
        	if(v == null) {
        		stub.setVisibility(View.GONE);
        	}
        	else {
        		TextView name = (TextView)v.findViewById(R.id.track_title);
        		if(name != null) {
        			String color = "#bebebe";
        			if(color != null) {
	        			// A colour that fails to parse leaves the layout's own text colour.
	        			try {
	        				name.setTextColor(ColorParser.parse(color));
	        			}
	        			catch(IllegalArgumentException iae) {
	        			}
        			}
        		}
        	}
        }
        
        if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
        
		if(stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		
		if(stopButton != null) {
			stopButton.setOnClickListener(this);
		}
        
		Analytics.init(this);
		
		if(themeId == -1)
			themeId = ActivityHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            ActivityHelper.setupHomeButton(actionBar, false, 
            		styleHelper.shouldUseHomeAsUp(this, "button_grid"));
            ActivityHelper.applyTheme(this, actionBar, themeId);
        }
       
		ListView listView = this.getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if(backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), 
					R.drawable.radio61991_background_image);
		}
		
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if(backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		
		// True when restoring with a fetch pending or the dialog open; it makes the playlist load
		// below skip the age limit.
		boolean expecting7 = false;

        // Restore stuff
        if(savedInstanceState != null) {
	        showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	        lastBadTrackHtml = savedInstanceState.getString("LastBad7Html");
	        String text = "got mLastBad7Html: " +
	        		lastBadTrackHtml;
			trackInfoItem = 
        		(AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			expecting7 = trackInfoItem != null || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = 
			savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setTrackTitle(statusText);
			}
			showRefreshProgress = 
					savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
        // Only a fresh create may auto-play; a recreated activity keeps whatever the service is
        // doing.
        needsInitialLoad = savedInstanceState == null;

        // While the manager is busy, no new LOAD is sent, and the receiver registered in onStart
        // takes whatever it broadcasts. On a fresh create, expandability is still worked out so
        // the refresh item appears.
        if(Radio61991_PlaylistManager.isLoading(this)) {
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio61991_track_types,
						R.array.Radio61991_track_files);
				needRefreshAction = playlistExpandable;
			}

			if(Radio61991_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
        }
        else {
			// If the playlist is expandable then load it; the saved
			// copy expires after 24 hours.
			
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio61991_track_types,
					R.array.Radio61991_track_files);
			if(playlistExpandable) {
				needRefreshAction = true;

				// 24 × 60 × 60 × 1000 = 86,400,000 ms.
				long maxAge = 24L * 60L * 60L * 1000L;
				if(showingTrackInfo || expecting7)
					maxAge = 0L; // never expire when showing or getting track info

				// The receiver handles PLAYLIST_LOADED by installing the playlist, and
				// PLAYLIST_NOT_LOADED by calling expandPlaylist.
				Intent intent = new Intent("com.mivorio.dev295341.app289377.Radio61991.PlaylistManager.action.LOAD", null, this, 
						Radio61991_PlaylistManager.class);
				intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.FILENAME",
						"Radio61991_playlist.json");
				intent.putExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
			}
			else {
				// A non-expandable list is built at once from the resource arrays and shown
				// without waiting for any broadcast.
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setPath("Radio61991/radio_playlist_289377_295341_61991")
						.setTrackResources(this,
								R.array.Radio61991_track_files,
								R.array.Radio61991_track_titles,
								R.array.Radio61991_track_descriptions,
								R.array.Radio61991_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaybackOrder(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClass(getClass().getName())
						.build();
				updateListAdapter(listView);
			}
        }
        
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		ScreenHelper.setup(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(display != null) {
			displayRotation = display.getRotation();
		}
    }

    /**
     * Items get info.position as their id, not the playlist index, because onContextItemSelected
     * adds listOffset itself. Nothing is added for an index outside the playlist, and the ringtone
     * entry also needs a phone.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int track = info.position + listOffset;
        
        if(playlist != null && playlist.isValidIndex(track)) {
			AudioItem item = playlist.getItem(track);
			if(item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(INFO_ITEM_GROUP, info.position, 0,
			            R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
	        
			if(ringtoneEnabled && hasPhoneService()) { 
	        	menu.add(RINGTONE_ITEM_GROUP, info.position, 0,
	                R.string.audio_context_menu_ringtone);
	        }

	        if(notificationEnabled) {
	        	menu.add(NOTIFICATION_ITEM_GROUP, info.position, 0,
	                R.string.audio_context_menu_notification_sound);
	        }

	        if(alarmEnabled) {
	        	menu.add(ALARM_ITEM_GROUP, info.position, 0,
	                R.string.audio_context_menu_alarm_sound);
	        }
	        
	        if(shareEnabled) {
	        	menu.add(SHARE_ITEM_GROUP, info.position, 0,
		                R.string.audio_context_menu_share);
	        }
		}
    }

	/**
	 * Android builds each dialog id once through this method, so per-show work lives in
	 * onPrepareDialog. The info view is kept in a field so onPrepareDialog and onSaveInstanceState
	 * can reach its children.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        	case BUILD_RINGTONE_PROGRESS_DIALOG:
        		return DialogHelper.createDialog(this);
            case TRACK_INFO_DIALOG: {
            	trackInfoView = LayoutInflater.from(this).inflate(
            			R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                	.setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, 
                    		new Radio61991TrackInfoOkListener(this))
                    .setOnCancelListener(
                    		new Radio61991TrackInfoCancelListener(this))
                    .create();
            	}
            case WAITING_FOR_TRACK_INFO_DIALOG: {
	            ProgressDialog pd = new ProgressDialog(this);
	            pd.setMessage(getString(R.string.getting_track_info));
	            pd.setIndeterminate(true);
	            pd.setOnCancelListener(new TrackInfoWaitCancelListener(this));
	            return pd;
            }
        }
        
        return super.onCreateDialog(id);
    }
	
	/**
	 * The share provider gets a fresh share intent only when showShareAction is set; otherwise the
	 * share item is removed. The refresh item is kept only with needRefreshAction, and a spinner
	 * deferred by showRefreshProgress is replayed on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.radio_list_options_menu, menu);
		if(showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				ShareActionProvider actionProvider = 
						(ShareActionProvider)shareItem.getActionProvider();
				if(actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		ActivityHelper.addCommonMenuItems(inflater, menu);
		if(!needRefreshAction) {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		else {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(showRefreshProgress) {
				showRefreshProgress();
			}
		}
	    
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * The loader is cancelled with interrupt and the pending item cleared, so nothing counts as
	 * pending afterwards. The background drawables are also dropped.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		
		super.onDestroy();
		
		AudioService tempService = audioService;
		if(trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		trackInfoItem = null;
		audioService = null;
		
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A tap on any row with a non-negative index plays that track.
	 */
	@Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
    	int track = position + listOffset;
        if(track >= 0) {
        	playTrack(track);
        	Analytics.trackEvent("Radio", "Play", "Radio61991");
        }
        
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Items not handled here go to the common helper and then to the superclass. The two shuffle
     * cases leave consumed false, so they also pass through both.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean consumed = false;
        switch(item.getItemId()) {
	        case R.id.stop:
                if(audioService != null) {
                	Intent intent = new Intent(audioService.getStopAction(), null, Radio61991.this, 
                			audioService.getClass());
                    startService(intent);
                }
                consumed = true;
	        	break;
			case R.id.refresh:
				// The scroll position is saved first, so updateListAdapter can restore it when the
				// expanded playlist arrives.
				savePlaylistState();
				expandPlaylist();
				Analytics.trackEvent("Radio", "Refresh", "Radio61991");
				Analytics.logEvent("Radio", "Refresh", null);
				consumed = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				consumed = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaybackOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaybackOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat choices need a playlist; without one they fall through to the other
				// handlers.
				if(playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					consumed = true;
				}
				break;
			case R.id.repeat_mode_single:
				if(playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					consumed = true;
				}
				break;
			case R.id.repeat_mode_all:
				if(playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					consumed = true;
				}
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				consumed = true;
				break;
        }
        
        if(!consumed) {
        	consumed = ActivityHelper.handleCommonMenuItem(this, item);
        }

        if(!consumed) {
        	consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }
    
    @Override
    protected void onPause() {
		LifecycleHelper.onPause(this);
    	super.onPause();
    	
    	// Scroll position, playback state and current index are committed to preferences at every
    	// pause.
    	savePlaylistState();
    	
    	// The retain flag only lasts from onRetainNonConfigurationInstance to the next pause.
    	retainingInstance = false;
    }

    /**
     * For the info dialog, which is filled only while showingTrackInfo is set, artist, album,
     * year, stream block and description each have a heading, a divider and a text view. The three
     * are shown together when the text is non-empty and hidden together otherwise. An empty title
     * shows the track_has_no_title string.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
            super.onPrepareDialog(id, dialog);
            if(id == TRACK_INFO_DIALOG) {
            	if(showingTrackInfo && trackInfoView != null) {
	            	TextView name = (TextView)trackInfoView.findViewById(R.id.title_text);
	            	if(name != null) {
	                    if(trackInfoTitle != null && trackInfoTitle.length() > 0)
	        				name.setText(trackInfoTitle);
	                    else
	                    	name.setText(getString(R.string.track_has_no_title));
	            	}

	        		View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	        		View artistDivider = trackInfoView.findViewById(R.id.artist_line);
	        		TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
	            	if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
	        			if(artistHeading != null)
	        				artistHeading.setVisibility(View.VISIBLE);
	        			if(artistDivider != null)
	        				artistDivider.setVisibility(View.VISIBLE);
	                    if(artist != null) {
	        				artist.setText(trackInfoArtist);
	        				artist.setVisibility(View.VISIBLE);
	        			}
	        		}
	        		else {
	        			if(artistHeading != null)
	        				artistHeading.setVisibility(View.GONE);
	        			if(artistDivider != null)
	        				artistDivider.setVisibility(View.GONE);
	        			if(artist != null)
	        				artist.setVisibility(View.GONE);
	        		}

	        		View albumHeading = trackInfoView.findViewById(R.id.album_heading);
	        		View albumDivider = trackInfoView.findViewById(R.id.album_line);
	        		TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
	            	if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	        			if(albumHeading != null)
	        				albumHeading.setVisibility(View.VISIBLE);
	        			if(albumDivider != null)
	        				albumDivider.setVisibility(View.VISIBLE);
	                    if(album != null) {
	        				album.setText(trackInfoAlbum);
	        				album.setVisibility(View.VISIBLE);
	        			}
	        		}
	        		else {
	        			if(albumHeading != null)
	        				albumHeading.setVisibility(View.GONE);
	        			if(albumDivider != null)
	        				albumDivider.setVisibility(View.GONE);
	        			if(album != null)
	        				album.setVisibility(View.GONE);
	        		}

	        		View yearHeading = trackInfoView.findViewById(R.id.year_heading);
	        		View yearDivider = trackInfoView.findViewById(R.id.year_line);
	        		TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
	            	if(trackInfoYear != null && trackInfoYear.length() > 0) {
	        			if(yearHeading != null)
	        				yearHeading.setVisibility(View.VISIBLE);
	        			if(yearDivider != null)
	        				yearDivider.setVisibility(View.VISIBLE);
	                    if(year != null) {
	        				year.setText(trackInfoYear);
	        				year.setVisibility(View.VISIBLE);
	        			}
	        		}
	        		else {
	        			if(yearHeading != null)
	        				yearHeading.setVisibility(View.GONE);
	        			if(yearDivider != null)
	        				yearDivider.setVisibility(View.GONE);
	        			if(year != null)
	        				year.setVisibility(View.GONE);
	        		}

	        		View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
	        		View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
	        		TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	            	if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	        			if(shoutcastHeading != null)
	        				shoutcastHeading.setVisibility(View.VISIBLE);
	        			if(shoutcastDivider != null)
	        				shoutcastDivider.setVisibility(View.VISIBLE);
	                    if(shoutcast != null) {
	        				shoutcast.setText(trackInfoShoutcast);
	        				shoutcast.setVisibility(View.VISIBLE);
	        			}
	        		}
	        		else {
	        			if(shoutcastHeading != null)
	        				shoutcastHeading.setVisibility(View.GONE);
	        			if(shoutcastDivider != null)
	        				shoutcastDivider.setVisibility(View.GONE);
	        			if(shoutcast != null)
	        				shoutcast.setVisibility(View.GONE);
	        		}
	        		
	        		View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
	        		View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
	        		TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
	            	if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
	        			if(descriptionHeading != null)
	        				descriptionHeading.setVisibility(View.VISIBLE);
	        			if(descriptionDivider != null)
	        				descriptionDivider.setVisibility(View.VISIBLE);
	                    if(description != null) {
	        				description.setText(trackInfoDescription);
	        				description.setVisibility(View.VISIBLE);

	        				ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	        				if(scroll != null) {
	    	                	// The scroll is applied through a runnable posted to the scroll
	    	                	// view rather than directly, so it runs after this preparation
	    	                	// pass.
	    	                	scroll.post(new Radio61991TrackInfoScrollRunnable(this, scroll));
	        				}
	        			}
	        		}
	        		else {
	        			if(descriptionHeading != null)
	        				descriptionHeading.setVisibility(View.GONE);
	        			if(descriptionDivider != null)
	        				descriptionDivider.setVisibility(View.GONE);
	        			if(description != null)
	        				description.setVisibility(View.GONE);
	        		}
            	}
            }
            else if(id == WAITING_FOR_TRACK_INFO_DIALOG) {
            	// Showing the waiting dialog starts the fetch. A live stream gets a metadata task
            	// unless its URI is refused by isNewTrackHtml. Other items get an asset or a
            	// remote info task, and trackInfoLoader holds whichever task runs.
            	AudioItem item = trackInfoItem;
                if(item != null) {
                	if(item.getTrackType().isLiveStream()) {
                		// if new track info available then grab it
                		if(isNewTrackHtml(item.getUri())) {
                			trackInfoItem = item;
        					Radio61991StreamMetadataCallback metadataCallback = new Radio61991StreamMetadataCallback(this, item);
        					MetadataTask metadataTask = new MetadataTask(metadataCallback);
        					trackInfoLoader = metadataTask;
        					metadataTask.execute(item.getUri());
                		}
                		else {
                			showTrackInfo(item, StreamMetadata.empty());
                		}
                	}
                	else {
        				trackInfoItem = item;
        				Radio61991TrackInfoCallback trackInfoCallback = new Radio61991TrackInfoCallback(this, item);

        				if(item.isAsset()) {
        					AssetInfoTask infoTask = new AssetInfoTask(trackInfoCallback);
        					trackInfoLoader = infoTask;
        					try {
        						String filename = item.getUri();
        						// Assets live under the playlist folder when one is set. For
        						// example, folder "radio" and URI "a.mp3" open "radio/a.mp3"; with
        						// no folder, the URI is the asset path.
        						String path = playlist != null ? playlist.getFolder() : null;
        						if(path != null && !"".equals(path))
        							filename = path + "/" + filename;
        						AssetFileDescriptor assetDescriptor = getAssets().openFd(filename);
        						infoTask.execute(assetDescriptor);
        					}
        					catch(IOException ioe) {
        						// A failed open clears the pending state and reports through an
        						// error runnable posted to the handler.
        						ioe.printStackTrace();
        						trackInfoLoader = null;
        						trackInfoItem = null;
        						
        						if(handler != null) {
        							handler.post(new Radio61991TrackInfoErrorRunnable(this, item));
        						}
        					}
        				}
        				else {
		                	RemoteInfoTask getInfo = new RemoteInfoTask(trackInfoCallback);
		                	trackInfoLoader = getInfo;
							getInfo.execute(item.getUri());
        				}
                	}
                }
                else {
					// With no item, the missing-item runnable is posted and the event logged.
					if(handler != null) {
						handler.post(new Radio61991TrackInfoMissingRunnable(this));
					}
		    		Analytics.logEvent("Radio", "Show Track Info", 
		    				"Error (AudioItem null)");
                }
            }
            else if(id == BUILD_RINGTONE_PROGRESS_DIALOG) {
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
		
		// The lifecycle helper is told of a restart only for expandable playlists.
		if(playlistExpandable) {
			LifecycleHelper.onRestart();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    // Always call the superclass so it can restore the view hierarchy
	    super.onRestoreInstanceState(savedInstanceState);
	    
	    // Kept until onResume, which applies it to the list view.
	    listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Applied once and cleared, so later resumes keep the list where the user left it.
		if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleHelper.onResume(this);
	}

	/**
	 * The flag is read nowhere in this class and lasts only until the next onPause.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// set flag so we know we don't unbind from audio
		retainingInstance = true;
		
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
	    // Always call the superclass so it can save the view hierarchy state
	    super.onSaveInstanceState(bundle);

	    // Save list view state
    	listState = getListView().onSaveInstanceState();
	    bundle.putParcelable("listState", listState);
	    
		if(trackInfoItem != null) {
	        bundle.putParcelable("GettingTrackInfo", trackInfoItem);
		}
        bundle.putString("LastBad7Html", lastBadTrackHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog scroll is read only while the dialog shows. Otherwise the key is left out,
		// and onCreate restores 0.
		if(showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		// These keys mirror the ones onCreate reads back; renaming one on either side loses that
		// value on recreation.
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);

        ActivityHelper.applyActionBarTheme(getSupportActionBar(), themeId);
        
        playerType = PodcastPreferences.getPlaybackMode(this);

	    // Binds only when neither bound nor binding, using the START action. serviceBinding is set
	    // first, so a second onStart before the connection reports does not bind again.
	    if(!serviceBound && !serviceBinding) {
	    	serviceBinding = true;
	        Intent intent = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null, Radio61991.this, 
	        		AudioService.class);
	        intent.putExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 3);
	    	bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
	    }

	    // Register audio receiver
	    if(audioServiceReceiver == null) {
	    	// Each receiver is registered only while its field is null. onStop unregisters and
	    	// clears each one, so every start registers fresh receivers.
	    	String[] eventTypes = {
	    			"com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED", 
	    			"com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED", 
	    			"com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED",
	    			"com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED",
	    			"com.mivorio.dev295341.app289377.broadcast.ERROR"
			};
		    // 5 matches the length of the array above; adding an action means raising this count
		    // too.
		    int eventTypesLen = 5;
	        IntentFilter intentFilter = new IntentFilter(eventTypes[0]);
	        for(int i = 1; i < eventTypesLen; ++i) {
		        intentFilter.addAction(eventTypes[i]);
	        }
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new AudioServiceReceiver(this);
	        if(audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, intentFilter);
	        }
	    }
	    
	    // Register ringtone receiver
	    if(ringtoneReceiver == null) {
	    	String[] eventTypes = {
	    			"com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET", 
	    			"com.mivorio.dev295341.app289377.SetRingtoneService.ERROR"
			};
		    int eventTypesLen = eventTypes.length;
	        IntentFilter intentFilter = new IntentFilter(eventTypes[0]);
	        for(int i = 1; i < eventTypesLen; ++i) {
		        intentFilter.addAction(eventTypes[i]);
	        }
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new SetRingtoneReceiver(this);
	        if(ringtoneReceiver != null) {
	        	registerReceiver(ringtoneReceiver, intentFilter);
	        }
	    }
	    
	    // Register playlist manager receiver
	    if(playlistManagerReceiver == null) {
	    	String[] eventTypes = {
	    			"com.mivorio.dev295341.app289377.Radio61991.PlaylistManager.broadcast.PLAYLIST_LOADED", 
	    			"com.mivorio.dev295341.app289377.Radio61991.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED", 
	    			"com.mivorio.dev295341.app289377.Radio61991.PlaylistManager.broadcast.PLAYLIST_SAVED",
	    			"com.mivorio.dev295341.app289377.Radio61991.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
	    			"com.mivorio.dev295341.app289377.Radio61991.PlaylistManager.broadcast.ERROR"
			};
		    int eventTypesLen = 5;
	        IntentFilter intentFilter = new IntentFilter(eventTypes[0]);
	        for(int i = 1; i < eventTypesLen; ++i) {
		        intentFilter.addAction(eventTypes[i]);
	        }
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new PlaylistManagerReceiver(this);
	        if(playlistManagerReceiver != null) {
	        	registerReceiver(playlistManagerReceiver, intentFilter);
	        }
	    }

	    // Refreshes title, time and buttons from whatever the service is doing, once bound.
	    updateNowPlaying();
	    
	    Analytics.startSession(this, "Radio");
    }

	@Override
	protected void onStop() {
		super.onStop();
		
		// The playlist file is saved unless the manager is already saving.
		if(playlistExpandable && !Radio61991_PlaylistManager.isSaving(this)) {
			savePlaylistFile();
		}
		
		// Cancel any pending task.
		if(pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		
		// Unbinding clears both flags, so the next onStart binds again.
		if(serviceBound) {
			unbindService(audioServiceConnection);
			serviceBinding = serviceBound = false;
		}
		
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if(ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if(playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped, so the next start looks them up again and updateNowPlaying
		// rereads the title.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		LifecycleHelper.onStop(this);
		Analytics.endSession(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	/**
	 * Ignores every broadcast it gets.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio61991 radio;

		@Override
		public void onReceive(Context context, Intent intent) {
			// cache broadcasts need no handling here
		}
	}
	
	/**
	 * Broadcasts are acted on only while the service plays this activity's playlist; all others
	 * are ignored.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Radio61991 radio;
		
		public AudioServiceReceiver(Radio61991 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Note we might receive state change b'casts for other playlists.
			if(isPlayingPlaylist()) {
				if("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action)) {
					String value = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.STATE");
					int type = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.PLAYER_TYPE", 0);
					// The state extra must name a PlaybackState constant, because valueOf throws
					// for a missing or unknown name. Playing stops the blinking, Paused starts it,
					// and Stopped and Preparing reset the time to zero.
					switch(PlaybackState.valueOf(value)) {
						case Playing:
							updateNowPlaying();
							updatePlayPauseButtons(true);
				            if(seekUpdater != null && timeCurrentView != null) {
			            		seekUpdater.stopBlinking();
			            		timeCurrentView.setVisibility(View.VISIBLE);
				            }
							break;
						case Paused:
							updatePlayPauseButtons(false);
				            if(seekUpdater != null) {
				            	seekUpdater.startBlinking();
				            }
							break;
						case Stopped:
							// Only Stopped looks the seek bar up; Preparing resets it only if it
							// was already found.
							if(seekBar == null)
								seekBar = (SeekBar)findViewById(R.id.seekbar);
								
							if(seekBar != null)
								seekBar.setProgress(0);
							setTimeText("0:00");
							updatePlayPauseButtons(false);
				            if(seekUpdater != null && timeCurrentView != null) {
				            	seekUpdater.stopBlinking();
				            	timeCurrentView.setVisibility(View.VISIBLE);
				            }
							
							// On stop, the title is blanked unless it already shows the no_track
							// text.
							if(statusText != null && 
								!statusText.equals(radio.getString(R.string.no_track)))
									setTrackTitle("");
							break;
						case Preparing:
							if(audioService != null)
								setTrackTitle(audioService.getNowPlayingText());
							updatePlayPauseButtons(true);
				            if(seekUpdater != null && timeCurrentView != null) {
								seekUpdater.stopBlinking();
				            	timeCurrentView.setVisibility(View.VISIBLE);
				            }
							
							if(seekBar != null) {
								seekBar.setProgress(0);
							}
							setTimeText("0:00");
							break;
						default:
							break;
					}

					// Rows are redrawn after every state change so they reflect the new state.
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null)
						adapter.notifyDataSetChanged();
				}
				else if("com.mivorio.dev295341.app289377.broadcast.POSITION_CHANGED".equals(action)) {
					// The seek position goes to the bar when it exists and is always shown,
					// formatted, as the time text.
					if(seekBar != null) {
						int seekPos = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
						seekBar.setProgress(seekPos);
						setTimeText(TimeFormatter.format(seekPos));
					}
					else {
						int seekPos = intent.getIntExtra("com.mivorio.dev295341.app289377.extra.SEEK_POSITION", 0);
						setTimeText(TimeFormatter.format(seekPos));
					}
				}
				else if("com.mivorio.dev295341.app289377.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.NOW_PLAYING_TEXT");
					// Empty text shows no_track. Non-empty text is blanked while the service is
					// stopped, unless the title already reads no_track.
					if(text == null || text.length() == 0)
						text = radio.getString(R.string.no_track);
					else {
						// blank the text while stopped unless "no track" is shown
						if(audioService != null && 
								PlaybackState.Stopped == audioService.getState() && 
								statusText != null && 
								!statusText.equals(radio.getString(R.string.no_track))) {
							text = ""; // stopped
						}
					}
					setTrackTitle(text);
				}
				else if("com.mivorio.dev295341.app289377.broadcast.TRACK_CHANGED".equals(action)) {
					// track changes need no handling here
				}
				else if("com.mivorio.dev295341.app289377.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE");
					if(message != null) {
						setTrackTitle(message);
					}
				}
			}
		}
	}
	
	/**
	 * Both of its actions are accepted and ignored.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio61991 radio;
		
		public SetRingtoneReceiver(Radio61991 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// nothing to do
			}
			else if("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action)) {
				// Reserved ...
			}
		}
	}
	
	/**
	 * Receives the playlist manager's results and installs the new playlist into the list and the
	 * service.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio61991 radio;
		
		public PlaylistManagerReceiver(Radio61991 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if("com.mivorio.dev295341.app289377.Radio61991.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// The service uses this playlist if it has none or the same one.
				boolean usingThis = audioService != null && 
						(audioService.getPlaylist() == null ||
						audioService.getPlaylist().isSamePlaylist(playlist));
				
				// usingThis was computed before playlist is replaced, so it compares the service's
				// playlist with the old one. Repeat is forced OFF and the order comes from
				// getPlaylistMode each time a playlist arrives.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaybackOrder playbackOrder = getPlaylistMode();
				
				// The manager hands the playlist over through its static slot; a null there leaves
				// everything as it was.
				Playlist source = Radio61991_PlaylistManager.getCurrentPlaylist();
				if(source != null) {
					playlist = source;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaybackOrder(playbackOrder);
					
					syncServicePlaylist(playlist);
						
					updateListAdapter(getListView());
					// The loaded list is written back to the file at once.
					savePlaylistFile();

					if(usingThis) {
						audioService.setPlaylist(playlist);
						audioService.refreshPlaylist();
					}
					
					updateNowPlaying();
					// A service paused on this playlist gets the blinking time at once, as a
					// Paused state broadcast would.
					if(audioService != null && isPlayingPlaylist() && 
							audioService.getState() == PlaybackState.Paused) {
			            if(seekUpdater != null) {
			            	seekUpdater.startBlinking();
			            }
					}
				}
			}
			else if("com.mivorio.dev295341.app289377.Radio61991.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(
					action)) {
				// build the track list
				expandPlaylist();
			}
			else if("com.mivorio.dev295341.app289377.Radio61991.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(
					action)) {
				// Same as the load branch, except that nothing is saved, now-playing is not
				// refreshed, and the spinner is hidden whether or not a playlist came back.
				boolean usingThis = audioService != null && 
						(audioService.getPlaylist() == null ||
						audioService.getPlaylist().isSamePlaylist(playlist));
				
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaybackOrder playbackOrder = getPlaylistMode();
						
				Playlist source = Radio61991_PlaylistManager.getCurrentPlaylist();
				if(source != null) {
					playlist = source;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaybackOrder(playbackOrder);
					
					syncServicePlaylist(playlist);
						
					updateListAdapter(getListView());
					
					if(usingThis) {
						audioService.setPlaylist(playlist);
						audioService.refreshPlaylist();
					}
				}
				
				hideRefreshProgress();
			}
			else if("com.mivorio.dev295341.app289377.Radio61991.PlaylistManager.broadcast.ERROR".equals(action)) {
				String value = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
				if(value != null) {
					// The status must name a PlaylistStatus constant. Only ERROR_EXPANDING has an
					// effect here: it hides the spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(value);
					switch(status) {
						case ERROR_EXPANDING:
							hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
			else if("com.mivorio.dev295341.app289377.Radio61991.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(
					action)) {
				// nothing to do once saved
			}
		}
	}	
}
