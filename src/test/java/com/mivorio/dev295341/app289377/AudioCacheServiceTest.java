/*
 * Exercises AudioCacheService end to end against a local StreamServer. A download runs through the
 * started FileDownloader, and the cache is saved and reloaded through AudioCacheSaver and
 * AudioCacheLoader. Results are checked through the service's getters and the broadcasts the app
 * sent. Robolectric only records started services, so runStartedServices takes each recorded
 * intent, calls onHandleIntent directly, and then idles the main looper. AsyncTasks run inline and
 * external storage reports as mounted, so every step completes synchronously within the test
 * method.
 */
package com.mivorio.dev295341.app289377;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * AudioCacheService with its FileDownloader, AudioCacheSaver and AudioCacheLoader, downloading
 * from the StreamServer stand-in. The test plays the host: it delivers the services the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * Package prefix shared by every action, broadcast and extra name the code under test uses.
	 */
	private static final String PREFIX = "com.mivorio.dev295341.app289377.";

	private StreamServer server;
	private Application app;
	private String trackUrl;

	@Before
	public void setUp() throws Exception {
		server = new StreamServer(0);
		server.start();
		// The URL is built from getPort(), so it follows whatever port the server bound.
		trackUrl = "http://127.0.0.1:" + server.getPort() + "/track.wav";
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Runs AsyncTask work on the calling thread, so background steps finish before the next
		// statement.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static Intent action(String action, String uri) {
		// Builds the intent form that AudioCacheService commands take: an action name plus the
		// source URL extra.
		return new Intent(PREFIX + "AudioCache.action." + action).putExtra(PREFIX + "extra.FROM_URI", uri);
	}

	/** Runs every service start the app asked for in the real service, and delivers the broadcasts. */
	private void runStartedServices() {
		Intent intent;
		// Loops until no recorded start remains, so services started while another is being
		// handled are run too.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (name.equals(FileDownloader.class.getName())) {
				Robolectric.buildService(FileDownloader.class, intent).create().get().onHandleIntent(intent);
			} else if (name.equals(AudioCacheSaver.class.getName())) {
				Robolectric.buildService(AudioCacheSaver.class, intent).create().get().onHandleIntent(intent);
			} else if (name.equals(AudioCacheLoader.class.getName())) {
				Robolectric.buildService(AudioCacheLoader.class, intent).create().get().onHandleIntent(intent);
			}
			// Idling the main looper after each service lets posted callbacks and broadcasts take
			// effect before the next intent.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Walks backward so that the newest matching broadcast is returned when several share an
		// action.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ((PREFIX + "AudioCache.broadcast." + action).equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	private ServiceController<AudioCacheService> downloaded() {
		ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
		// Start id 1 marks the first command; runStartedServices then performs the download the
		// service asked for.
		controller.withIntent(action("DOWNLOAD", trackUrl)).startCommand(0, 1);
		runStartedServices();
		return controller;
	}

	@Test
	public void downloadPutsTheTrackInTheCacheAndGivesItsLocalPath() {
		AudioCacheService service = downloaded().get();

		File local = new File(service.getLocalPath(trackUrl));
		// The local file must hold all 8044 bytes the server sends for track.wav.
		assertEquals(44 + 8000, local.length());
		assertTrue(service.isCached(trackUrl));
		assertEquals(CacheStatus.DOWNLOADED, service.getStatus(trackUrl));
		assertEquals(local.getPath(), lastBroadcast("DOWNLOADED").getStringExtra(PREFIX + "extra.TO_PATH"));
	}

	@Test
	public void secondRequestIsAnsweredAlreadyInCache() {
		AudioCacheService service = downloaded().get();

		// A repeat request returns true without starting any service. The answer comes only as a
		// broadcast, whose autoplay extra is true here, matching the true third argument.
		assertTrue(service.download(trackUrl, false, true));

		assertNull(shadowOf(app).getNextStartedService());
		Intent answer = lastBroadcast("ALREADY_IN_CACHE");
		assertEquals(service.getLocalPath(trackUrl), answer.getStringExtra(PREFIX + "extra.TO_PATH"));
		assertTrue(answer.getBooleanExtra(PREFIX + "extra.AUTOPLAY", false));
	}

	@Test
	public void deleteRemovesTheFileAndTheCachedEntry() {
		ServiceController<AudioCacheService> controller = downloaded();
		File local = new File(controller.get().getLocalPath(trackUrl));

		// DELETE is handled inside startCommand, so only the main looper needs idling and no
		// worker service runs.
		controller.withIntent(action("DELETE", trackUrl)).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(local.exists());
		assertFalse(controller.get().isCached(trackUrl));
		// After deletion, the status reads READY.
		assertEquals(CacheStatus.READY, controller.get().getStatus(trackUrl));
		assertEquals(trackUrl, lastBroadcast("DELETED").getStringExtra(PREFIX + "extra.FROM_URI"));
	}

	@Test
	public void cacheIsSavedAndLoadedBackByANewService() {
		ServiceController<AudioCacheService> first = Robolectric.buildService(AudioCacheService.class).create();
		// Both services request the same file name, which is what links the saved cache to the
		// reloaded one.
		first.get().requestCache("Test_cache.dat");
		runStartedServices();
		first.withIntent(action("DOWNLOAD", trackUrl)).startCommand(0, 1);
		runStartedServices();
		String path = first.get().getLocalPath(trackUrl);
		first.destroy();
		// Services started by the shutdown run here, so the cache file is written before the
		// second service reads it.
		runStartedServices();

		AudioCacheService second = Robolectric.buildService(AudioCacheService.class).create().get();
		// A new service has no cached entries until the file has been loaded.
		assertFalse(second.isCached(trackUrl));
		second.requestCache("Test_cache.dat");
		runStartedServices();

		assertTrue(second.isCached(trackUrl));
		assertEquals(path, second.getLocalPath(trackUrl));
		assertEquals(CacheStatus.DOWNLOADED, second.getStatus(trackUrl));
		assertNotNull(lastBroadcast("LOADED"));
	}

	@Test
	public void failedDownloadCachesNothingAndReportsTheError() {
		String missing = "http://127.0.0.1:" + server.getPort() + "/missing.wav";
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();

		// download returns true even for a missing URL; the failure shows only after the worker
		// has run.
		assertTrue(service.download(missing, false, false));
		runStartedServices();

		assertFalse(service.isCached(missing));
		assertFalse(new File(service.getLocalPath(missing)).exists());
		assertEquals(CacheStatus.ERROR, service.getStatus(missing));
		Intent error = lastBroadcast("ERROR");
		assertEquals(missing, error.getStringExtra(PREFIX + "extra.FILE"));
		// The error message carries the 404 status the server answered with.
		assertTrue(error.getStringExtra(PREFIX + "extra.ERROR_MESSAGE").contains("404"));
	}

	@Test
	public void cancellingTheCurrentDownloadKeepsTheQueuedOnes() {
		File first = new File(app.getCacheDir(), "first.wav");
		File second = new File(app.getCacheDir(), "second.wav");
		FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();
		// The worker looper is read by reflection and paused, so queued starts wait until they are
		// stepped by hand.
		Looper worker = ReflectionHelpers.getField(downloader, "mServiceLooper");
		shadowOf(worker).pause();
		downloader.onStartCommand(new Intent(app, FileDownloader.class).putExtra(PREFIX + "extra.FROM_URI", trackUrl)
				.putExtra(PREFIX + "extra.TO_PATH", first.getPath()), 0, 1);
		downloader.onStartCommand(new Intent(app, FileDownloader.class).putExtra(PREFIX + "extra.FROM_URI", trackUrl)
				.putExtra(PREFIX + "extra.TO_PATH", second.getPath()), 0, 2);
		// Exactly one task runs: the first download completes while the second stays queued.
		shadowOf(worker).runOneTask();

		// The CANCEL for the same URL arrives while no download is in progress. The expected
		// sequence shows it still broadcasts CANCELLED and leaves the queued second request in
		// place.
		downloader.onStartCommand(new Intent(PREFIX + "FileDownloader.action.CANCEL", null, app, FileDownloader.class)
				.putExtra(PREFIX + "extra.FROM_URI", trackUrl), 0, 3);
		shadowOf(worker).idle();

		List<String> sent = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			String action = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
			// PROGRESS and DOWNLOADING broadcasts are filtered out, leaving only the outcomes, in
			// order.
			if (!action.equals("PROGRESS") && !action.equals("DOWNLOADING")) {
				sent.add(action);
			}
		}
		assertEquals(Arrays.asList("DOWNLOADED", "CANCELLED", "DOWNLOADED"), sent);
		// The second file holding all 8044 bytes proves the queued request survived the cancel.
		assertEquals(44 + 8000, second.length());
	}
}
