/*
 * Runs one test instance per station screen class found in the build, and each instance drives
 * that screen as a user and the host platform would. Every test begins with open(), which clicks
 * the station's launcher row and builds the screen from the intent it starts. open() then calls
 * host(), which drains started services into a single AudioService that is also bound to the
 * screen. The tests read the screen through its views, its list adapter and menus built on demand,
 * and check AudioService's state and playlist. setUp starts the stream server on port 18000 and
 * tearDown stops it, so tests never overlap on the port.
 */
package com.mivorio.dev295341.app289377;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of a station screen, run on every screen of StationList.STATIONS that is in the build.
 * Each screen is opened from the launcher and driven through its UI by ids; the test plays the
 * host's part: it delivers started services (AudioService, the playlist manager, ...), connects the
 * AudioService bind and runs the stream-server stand-in on 127.0.0.1:18000, where the station data
 * points.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StationScreenTest {

	private static final String PACKAGE = "com.mivorio.dev295341.app289377";

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		List<Object[]> screens = new ArrayList<Object[]>();
		for (String station : StationList.STATIONS) {
			try {
				// Loading without initialising only checks that the class is present; a missing
				// station is skipped instead of failing the run.
				Class.forName(PACKAGE + "." + station, false, StationScreenTest.class.getClassLoader());
				screens.add(new Object[] { station });
			} catch (ClassNotFoundException e) {
				// not in the build yet
			}
		}
		return screens;
	}

	private final String station;
	private Application app;
	private StreamServer server;
	/**
	 * The one AudioService instance; start commands and the bind both reach it, so its state is
	 * what the screen drives.
	 */
	private AudioService audio;
	private ActivityController<? extends Activity> controller;
	/**
	 * Package-visible so Start can read the screen it opened; it is replaced after each recreate.
	 */
	SherlockListActivity screen;
	/**
	 * Start ids handed to onStartCommand, counted up across all services within one test.
	 */
	private int startId;

	public StationScreenTest(String station) {
		this.station = station;
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the station data points at port 18000; another test run may hold it for a while
		for (int i = 0; server == null; i++) {
			try {
				StreamServer started = new StreamServer(18000);
				started.start();
				server = started;
			} catch (java.net.BindException e) {
				if (i == 120) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
		// Every source the shadow media player gets reports a 60000 ms duration and no preparation
		// delay, so tracks prepare at once and last a minute.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		audio = Robolectric.buildService(AudioService.class).create().get();
		// Binding AudioService returns this instance's binder, so a bound screen and the test see
		// the same service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				audio.onBind(new Intent()));
	}

	@After
	public void tearDown() {
		// Closing the server socket and its open clients frees port 18000 for the next parameter's
		// setUp.
		server.stop();
	}

	/**
	 * Walks the station's title and type arrays side by side against the shown rows. A playlist
	 * entry must expand into at least one live-stream row whose URI differs from the entry's file;
	 * the expansion ends at the row titled like the next entry, or at the end for a last entry.
	 * Every other entry is one row with its own title, and no rows may be left over.
	 */
	@Test
	public void opensWithItsRowsBackgroundAndControls() throws Exception {
		open();

		List<String> rows = rowTitles();
		String[] titles = array("_track_titles");
		String[] types = array("_track_types");
		List<String> files = Arrays.asList(array("_track_files"));
		int row = 0;
		for (int i = 0; i < titles.length; i++) {
			if ("playlist".equals(types[i])) {
				// expanded into the streams it lists
				String next = (i + 1 < titles.length) ? titles[i + 1] : null;
				int first = row;
				while (row < rows.size() && !rows.get(row).equals(next)) {
					assertTrue(item(row).getTrackType().isLiveStream());
					assertFalse(item(row).getUri().equals(files.get(i)));
					row++;
				}
				assertTrue(row > first);
			} else {
				assertEquals(titles[i], rows.get(row++));
			}
		}
		assertEquals(rows.size(), row);

		assertNotNull(((ImageView) view(R.id.background_image)).getDrawable());
		// Exactly one of play and pause is visible.
		assertTrue(view(R.id.play).getVisibility() == View.VISIBLE ^ view(R.id.pause).getVisibility() == View.VISIBLE);
		for (int id : new int[] { R.id.stop, R.id.prev, R.id.next, R.id.seekbar, R.id.time_current, R.id.track_title }) {
			assertNotNull(view(id));
		}
	}

	/**
	 * Starts a stream, recreates the activity as a rotation would, and checks that the rows, the
	 * current title and the playing state survive; host() delivers what the new screen starts.
	 */
	@Test
	public void rotationKeepsItsState() throws Exception {
		open();
		tapRow(firstRow(true));
		List<String> rows = rowTitles();
		String title = text(R.id.track_title);

		controller.recreate();
		screen = (SherlockListActivity) controller.get();
		host();

		assertEquals(rows, rowTitles());
		assertEquals(title, text(R.id.track_title));
		assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());
	}

	@Test
	public void tapOnARowPlaysItThroughAudioServiceWithItsControls() throws Exception {
		open();
		// firstRow(true) leaves a following row, so next and prev below have somewhere to go.
		int row = firstRow(true);
		tapRow(row);

		assertEquals(PlaybackState.Playing, audio.getState());
		assertEquals(item(row).getUri(), audio.getCurrentItem().getUri());
		assertEquals(item(row).getTitle(), text(R.id.track_title));
		assertEquals(View.GONE, view(R.id.play).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());
		// With the 60 s media from setUp, 2100 ms of looper time shows as 0:02.
		idle(2100);
		assertEquals("0:02", text(R.id.time_current));

		click(R.id.pause);
		assertEquals(PlaybackState.Paused, audio.getState());
		assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
		// While paused, the time label blinks; four samples 500 ms apart must catch it both
		// visible and invisible.
		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 4; i++) {
			idle(500);
			seen.add(view(R.id.time_current).getVisibility());
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(View.VISIBLE, View.INVISIBLE)), seen);

		click(R.id.play);
		assertEquals(PlaybackState.Playing, audio.getState());
		assertEquals(View.VISIBLE, view(R.id.time_current).getVisibility());

		click(R.id.next);
		assertEquals(item(row + 1).getTitle(), text(R.id.track_title));
		click(R.id.prev);
		assertEquals(item(row).getTitle(), text(R.id.track_title));

		click(R.id.stop);
		assertEquals(PlaybackState.Stopped, audio.getState());
		assertEquals("0:00", text(R.id.time_current));
		assertEquals(0, ((SeekBar) view(R.id.seekbar)).getProgress());
		assertEquals(View.VISIBLE, view(R.id.play).getVisibility());

		// the seek bar follows the position (the screens look it up again after a stop)
		click(R.id.play);
		idle(2100);
		// After 2100 ms the bar stands at 2, so its progress counts whole seconds here.
		assertEquals(2, ((SeekBar) view(R.id.seekbar)).getProgress());
	}

	/**
	 * Each option is checked against the playlist AudioService holds; the toast text is checked
	 * only when the screen shows one.
	 */
	@Test
	public void repeatAndShuffleFromTheOptionsMenu() throws Exception {
		open();
		tapRow(firstRow(true));
		Playlist playlist = audio.getPlaylist();

		selectOption(R.id.repeat_mode_single, R.string.repeating_current_song);
		assertEquals(RepeatMode.ONE_TRACK, playlist.getRepeatMode());
		selectOption(R.id.repeat_mode_all, R.string.repeating_all_songs);
		assertEquals(RepeatMode.ALL_TRACKS, playlist.getRepeatMode());
		selectOption(R.id.repeat_mode_off, R.string.repeat_is_off);
		assertEquals(RepeatMode.OFF, playlist.getRepeatMode());
		selectOption(R.id.shuffle_mode_on, R.string.audio_shuffle_is_on);
		assertEquals(PlaybackOrder.SHUFFLE, playlist.getPlaybackOrder());
		selectOption(R.id.shuffle_mode_off, R.string.audio_shuffle_is_off);
		assertEquals(PlaybackOrder.SEQUENTIAL, playlist.getPlaybackOrder());
	}

	@Test
	public void repeatAndShuffleBoxesCycleThroughTheModes() throws Exception {
		open();
		tapRow(firstRow(true));
		Playlist playlist = audio.getPlaylist();

		// Starting from OFF, each tap on the repeat box moves one mode on, and the third tap
		// returns to OFF.
		for (RepeatMode mode : new RepeatMode[] { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF }) {
			click(R.id.indicator_repeat_box);
			assertEquals(mode, playlist.getRepeatMode());
		}
		click(R.id.indicator_shuffle_box);
		assertEquals(PlaybackOrder.SHUFFLE, playlist.getPlaybackOrder());
		click(R.id.indicator_shuffle_box);
		assertEquals(PlaybackOrder.SEQUENTIAL, playlist.getPlaybackOrder());
	}

	@Test
	public void goToCurrentTrackWithNothingPlaying() throws Exception {
		open();
		click(R.id.stop);
		// Toasts from stopping are cleared, so only the menu item's toast is read.
		ShadowToast.reset();

		screen.onOptionsItemSelected(optionsMenu().findItem(R.id.goto_current_track));

		assertEquals(app.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshExpandsThePlaylistAgainstTheStreamServer() throws Exception {
		open();
		MenuItem refresh = optionsMenu().findItem(R.id.refresh);
		assertNotNull(refresh);

		// host() lets the refresh reach the playlist manager and the server, whose /listen.pls
		// lists /stream and /stream2.
		screen.onOptionsItemSelected(refresh);
		host();

		List<String> uris = new ArrayList<String>();
		for (int i = 0; i < screen.getListAdapter().getCount(); i++) {
			uris.add(item(i).getUri());
		}
		// The expanded list holds the server's second stream and no longer holds the playlist file
		// itself.
		assertTrue(uris.toString(), uris.contains("http://127.0.0.1:18000/stream2"));
		assertFalse(uris.toString(), uris.contains("http://127.0.0.1:18000/listen.pls"));
		// A freshly built menu's refresh item carries no action view once loading is over.
		assertNull(optionsMenu().findItem(R.id.refresh).getActionView());
	}

	@Test
	public void trackInfoForAStream() throws Exception {
		open();
		int stream = firstRow(true);
		// Set before asking, so the status line read for the info dialog carries this title.
		server.setSongTitle("Song of the test");

		selectContext(stream, R.string.audio_context_menu_track_info);

		Dialog info = awaitDialog();
		assertTrue(dialogText(info, R.id.title_text).startsWith(item(stream).getTitle()));
		assertTrue(dialogText(info, R.id.title_text).endsWith("Song of the test"));
		assertTrue(dialogText(info, R.id.shoutcast_text).startsWith(app.getString(R.string.metadata_status_online)));
		((AlertDialog) info).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dismissing through the positive button takes effect once the looper runs.
		idle(0);
		assertFalse(info.isShowing());
	}

	// Robolectric prepares a managed dialog only when it creates it, so each kind gets a fresh screen
	@Test
	public void trackInfoForAnAsset() throws Exception {
		open();
		int asset = firstAssetRow();

		selectContext(asset, R.string.audio_context_menu_track_info);

		Dialog info = awaitDialog();
		// An asset shows exactly its row title and hides the stream status text.
		assertEquals(item(asset).getTitle(), dialogText(info, R.id.title_text));
		assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
	}

	// Robolectric restores no managed dialog on recreation: the test shows the one the old screen
	// showed, before the playlist manager has answered, as Android does; it must not stay up
	@Test
	public void rotationWhileAssetTrackInfoLoads() throws Exception {
		open();
		int asset = firstAssetRow();
		screen.onContextItemSelected(contextItem(contextMenu(asset), R.string.audio_context_menu_track_info));
		Activity old = screen;
		int dialogId = 0;
		// Probes managed-dialog ids from 0 until one maps to the dialog just shown; reaching 100
		// fails the test.
		while (shadowOf(old).getDialogById(dialogId) != ShadowDialog.getLatestDialog()) {
			assertTrue(++dialogId < 100);
		}

		controller.recreate();
		screen = (SherlockListActivity) controller.get();
		// A final copy of the id for the lambda below.
		int id = dialogId;
		screen.showDialog(id);
		Dialog progress = shadowOf(screen).getDialogById(id);
		host();

		// removeDialog, which some screens use, only forgets the dialog under Robolectric
		await(() -> !progress.isShowing() || shadowOf(screen).getDialogById(id) == null);
	}

	@Test
	public void shareFromTheContextMenu() throws Exception {
		open();
		int row = firstRow(true);
		selectContext(row, R.string.audio_context_menu_share);
		// sharedIntent unwraps a chooser, so screens that start ACTION_SEND directly pass too.
		Intent share = sharedIntent(shadowOf(screen).getNextStartedActivity());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(item(row).getTitle()));
	}

	@Test
	public void commonMenuAndUpButton() throws Exception {
		open();
		Menu menu = optionsMenu();

		screen.onOptionsItemSelected(menu.findItem(R.id.about));
		assertEquals(About29893.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// the store link opens in the browser while no store app answers it
		screen.onOptionsItemSelected(menu.findItem(R.id.market));
		assertEquals("http://play.google.com/store/apps/details?id=" + PACKAGE, shadowOf(screen).getNextStartedActivity().getDataString());

		// A home item is added by hand with android.R.id.home, which is how the action bar
		// delivers the up button. Selecting it must return to StationList and clear the activities
		// above it.
		screen.onOptionsItemSelected(menu.add(0, android.R.id.home, 0, "Up"));
		Intent up = shadowOf(screen).getNextStartedActivity();
		assertEquals(StationList.class.getName(), up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void noPlaylistOrAGoneRowShowsTheScreensErrorNotACrash() throws Exception {
		// Services are not delivered yet, so the screen has no playlist when next is tapped.
		openWithoutHost();
		click(R.id.next);
		assertEquals(app.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
		host();

		int count = screen.getListAdapter().getCount();
		// The last row's share item gives the group and title for a copy whose id is the row
		// count, one past the end. The copy is built on a builder with no menu info, and the
		// screen must answer with its error toast.
		android.view.MenuItem share = contextItem(contextMenu(count - 1), R.string.audio_context_menu_share);
		ContextMenuBuilder gone = new ContextMenuBuilder(screen);
		ShadowToast.reset();
		screen.onContextItemSelected(gone.add(share.getGroupId(), count, 0, share.getTitle()));
		assertEquals(app.getString(R.string.error_could_not_get_selected_item), ShadowToast.getTextOfLatestToast());
	}

	// the host's part

	void open() throws Exception {
		openWithoutHost();
		host();
	}

	private void openWithoutHost() throws Exception {
		ActivityController<StationList> launcher = Robolectric.buildActivity(StationList.class).setup();
		ListView stations = launcher.get().getListView();
		shadowOf(stations).performItemClick(Arrays.asList(StationList.STATIONS).indexOf(station));
		Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screenClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(screenClass, intent).setup();
		screen = (SherlockListActivity) controller.get();
	}

	/** Delivers every started service until none is left, idling the main looper in between. */
	private void host() throws Exception {
		// Runs what the screen posted first, so the services it has started are queued.
		idle(0);
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			if (cls == AudioService.class) {
				// The shared instance takes the start directly instead of a new one being built.
				audio.onStartCommand(intent, 0, ++startId);
			} else if (IntentService.class.isAssignableFrom(cls)) {
				@SuppressWarnings("unchecked")
				Service service = Robolectric.buildService((Class<? extends Service>) cls, intent).create().get();
				// onHandleIntent is protected. Invoking it reflectively on the test thread
				// dispatches to the subclass and finishes its work before the next service is
				// handled.
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, intent);
			} else {
				@SuppressWarnings("unchecked")
				Class<? extends Service> serviceClass = (Class<? extends Service>) cls;
				// Any other service is built fresh, created and started with the next start id.
				Robolectric.buildService(serviceClass, intent).create().startCommand(0, ++startId);
			}
			// Idling after each service lets its replies reach the screen, which may start further
			// services that the loop then picks up.
			idle(0);
		}
	}

	/**
	 * Advances the main looper's clock by the given time and runs every task that falls due; 0
	 * runs only what is due now.
	 */
	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for background tasks (track info) while the main looper runs. */
	private void await(BooleanSupplier done) throws InterruptedException {
		// Tries at most 100 rounds of 50 ms, about five seconds; after that the condition must
		// hold.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle(0);
		}
		assertTrue(done.getAsBoolean());
	}

	// the UI

	private View view(int id) {
		return (View) screen.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void click(int id) throws Exception {
		view(id).performClick();
		host();
	}

	private void tapRow(int position) throws Exception {
		shadowOf(screen.getListView()).performItemClick(position);
		host();
	}

	private AudioItem item(int position) {
		return (AudioItem) screen.getListAdapter().getItem(position);
	}

	private List<String> rowTitles() {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = screen.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is inflated fresh, with no view to reuse, and must carry
			// android.R.id.text1.
			View row = adapter.getView(i, null, screen.getListView());
			titles.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		}
		return titles;
	}

	/** first live-stream row (true) that is followed by another row */
	private int firstRow(boolean liveStream) {
		// The bound i + 1 < count leaves out the last row, so the row found always has a
		// successor.
		for (int i = 0; i + 1 < screen.getListAdapter().getCount(); i++) {
			if (item(i).getTrackType().isLiveStream() == liveStream) {
				return i;
			}
		}
		throw new AssertionError("no such row");
	}

	private int firstAssetRow() {
		for (int i = 0; i < screen.getListAdapter().getCount(); i++) {
			if (item(i).isAsset()) {
				return i;
			}
		}
		throw new AssertionError("no asset row");
	}

	private String[] array(String suffix) {
		Resources res = app.getResources();
		// Looks up the resource named by the station plus the suffix, e.g.
		// Radio41994_track_titles; a missing one gives id 0, and getStringArray then throws.
		return res.getStringArray(res.getIdentifier(station + suffix, "array", PACKAGE));
	}

	private Menu optionsMenu() {
		// A new menu is built on every call, so each read sees the screen's current menu state
		// rather than items from an earlier build.
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		return menu;
	}

	/** selects the item; a toast, where the screen shows one, carries the expected text */
	private void selectOption(int id, int toast) throws Exception {
		ShadowToast.reset();
		screen.onOptionsItemSelected(optionsMenu().findItem(id));
		host();
		if (ShadowToast.shownToastCount() > 0) {
			assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
		}
	}

	private ContextMenuBuilder contextMenu(int position) {
		ListView list = screen.getListView();
		// The menu info has no target view, only the position and the adapter's item id. It is set
		// on the builder before onCreateContextMenu, so every item added gets it.
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position,
				list.getAdapter().getItemId(position));
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		menu.setCurrentMenuInfo(info);
		screen.onCreateContextMenu(menu, list, info);
		return menu;
	}

	private android.view.MenuItem contextItem(ContextMenuBuilder menu, int title) {
		for (int i = 0; i < menu.size(); i++) {
			// Items are matched by their title text; no match gives null.
			if (app.getString(title).contentEquals(menu.getItem(i).getTitle())) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	private void selectContext(int position, int title) throws Exception {
		android.view.MenuItem item = contextItem(contextMenu(position), title);
		assertNotNull(app.getString(title), item);
		screen.onContextItemSelected(item);
		idle(0);
	}

	private Dialog awaitDialog() throws InterruptedException {
		// A showing dialog without R.id.title_text does not end the wait.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static String dialogText(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static Intent sharedIntent(Intent started) {
		// A chooser is unwrapped to the intent it carries before the send action is checked.
		if (Intent.ACTION_CHOOSER.equals(started.getAction())) {
			started = started.getParcelableExtra(Intent.EXTRA_INTENT);
		}
		assertEquals(Intent.ACTION_SEND, started.getAction());
		return started;
	}

}
