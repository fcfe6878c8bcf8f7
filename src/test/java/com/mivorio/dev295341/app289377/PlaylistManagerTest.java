/*
 * Runs once per station in StationList.STATIONS, loading "<station>_PlaylistManager" by name and
 * calling its onHandleIntent by reflection on a Robolectric-built service. Each test seeds the
 * manager's static current playlist through a reflective setter, sends LOAD, EXPAND, SAVE or
 * CANCEL intents, then checks that static playlist, the ordered broadcast name suffixes and the
 * STATUS string in the manager's shared preferences. The static playlist outlives test instances,
 * so setUp clears it first.
 */
package com.mivorio.dev295341.app289377;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The LOAD / EXPAND / SAVE protocol of every RadioNNNNN_PlaylistManager, run on its real service. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Actions are P + station + ".PlaylistManager.action." + name; extras are EXTRA + key.
     */
    private static final String P = "com.mivorio.dev295341.app289377.";
    private static final String EXTRA = P + "PlaylistManager.extra.";

    /**
     * The "{0}" name labels each run with its station.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> stations() {
        List<Object[]> list = new ArrayList<Object[]>();
        for (String station : StationList.STATIONS) {
            list.add(new Object[] {station});
        }
        return list;
    }

    private final String station;
    private final String fileName;
    private Application app;
    private Class<?> managerClass;
    private StreamServer server;

    public PlaylistManagerTest(String station) {
        this.station = station;
        // The file under the app's files dir that SAVE writes and LOAD reads.
        this.fileName = station + "_playlist.json";
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A station without a matching manager class fails here with ClassNotFoundException.
        managerClass = Class.forName(P + station + "_PlaylistManager");
        // Passing null to the static one-argument setter clears any playlist an earlier test left
        // behind.
        staticMethod(Playlist.class).invoke(null, (Object) null);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void expandBuildsTheStationFromItsArraysExpandsThePlsAndSavesIt() throws Exception {
        // Every expected URI below uses port 18000, so the server must be up before expanding.
        server = new StreamServer(18000);
        server.start();
        // substring(5) drops the first five characters of the station name, e.g. "Radio61994"
        // gives "61994", matching the folder AudioServiceTest uses.
        setCurrent(new PlaylistExpander(app).setPath(station + "/radio_playlist_289377_295341_" + station.substring(5)).build());

        // SAVE_AFTER_EXPANDING makes one intent produce both the EXPANDED and the SAVED broadcast.
        handle(expandIntent().putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));

        Playlist expanded = current();
        List<String> uris = new ArrayList<String>();
        for (int i = 0; i < expanded.size(); i++) {
            uris.add(expanded.getItem(i).getUri());
        }
        assertEquals(Arrays.asList("track.wav", "http://127.0.0.1:18000/stream", "http://127.0.0.1:18000/stream",
                "http://127.0.0.1:18000/stream2", "http://127.0.0.1:18000/track.wav"), uris);
        assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts());
        assertTrue(new File(app.getFilesDir(), fileName).length() > 0);
        assertEquals("SAVED", status());
    }

    @Test
    public void savedPlaylistLoadsBackWhileFreshAndReportsStaleWhenOlderThanMaxAge() throws Exception {
        // Builds from the arrays without expanding, saves, then clears the static so LOAD has to
        // read the file back.
        setCurrent(new PlaylistExpander(app).setPath("saved").setTrackResources(app, res("files"), res("titles"),
                res("descriptions"), res("types")).build());
        handle(action("SAVE"));
        setCurrent(null);

        handle(action("LOAD"));
        assertEquals(4, current().size());
        assertEquals("saved", current().getId());
        // The first LOAD has no MAX_AGE_MILLISECS and reports FRESH.
        assertEquals("FRESH", status());

        // Sleeping 5 ms makes the saved file older than the 1 ms max age, so the second LOAD
        // refuses it and reports STALE in the broadcast.
        Thread.sleep(5);
        handle(action("LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L));
        // Broadcasts accumulate across handle calls within one test.
        assertEquals(Arrays.asList("PLAYLIST_SAVED", "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED"), broadcasts());
        assertEquals("STALE", last().getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void unreadableSavedPlaylistEndsInErrorLoading() throws Exception {
        // An unparsable file gives ERROR_LOADING and only a NOT_LOADED broadcast.
        java.nio.file.Files.write(new File(app.getFilesDir(), fileName).toPath(), "not json".getBytes());

        handle(action("LOAD"));

        assertEquals("ERROR_LOADING", status());
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED"), broadcasts());
        assertEquals("ERROR_LOADING", last().getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void unreachablePlaylistEndsInErrorExpandingWithTheErrorBroadcast() throws Exception {
        // Nothing listens on port 18000 here, so the .pls entry cannot be fetched.
        setCurrent(new PlaylistExpander(app).setPath("unreachable").build());

        handle(expandIntent());

        assertEquals("ERROR_EXPANDING", status());
        assertEquals(Arrays.asList("ERROR"), broadcasts());
        assertEquals("ERROR_EXPANDING", last().getStringExtra(EXTRA + "STATUS"));
        // The error broadcast carries the id given to setPath.
        assertEquals("unreachable", last().getStringExtra(EXTRA + "PLAYLIST_ID"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cancelSeenBeforeAnExpandIsReportedOnce() throws Exception {
        setCurrent(new PlaylistExpander(app).setPath("cancelled").build());
        Intent expand = expandIntent();
        // One instance takes both intents, so the CANCEL recorded through onStartCommand is seen
        // by the following EXPAND; the result is one ERROR broadcast and CANCELLED_EXPANDING.
        Service service = (Service) Robolectric.buildService((Class) managerClass, expand).create().get();

        service.onStartCommand(action("CANCEL"), 0, 1);
        handle(service, expand);

        assertEquals("CANCELLED_EXPANDING", status());
        assertEquals(Arrays.asList("ERROR"), broadcasts());
    }

    private Intent action(String name) {
        // Every action carries FILENAME so each one names the same saved file.
        return new Intent(P + station + ".PlaylistManager.action." + name).putExtra(EXTRA + "FILENAME", fileName);
    }

    private Intent expandIntent() {
        return action("EXPAND").putExtra(EXTRA + "FILES_RES_ID", res("files"))
                .putExtra(EXTRA + "TITLES_RES_ID", res("titles"))
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", res("descriptions"))
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", res("types"));
    }

    private int res(String kind) {
        // Looks up the array "<station>_track_<kind>"; getIdentifier gives 0 when no such resource
        // exists.
        return app.getResources().getIdentifier(station + "_track_" + kind, "array", app.getPackageName());
    }

    @SuppressWarnings("unchecked")
    private void handle(Intent intent) throws Exception {
        // Each call builds a fresh service, so state passes between calls only through the static
        // playlist, preferences and files.
        handle(Robolectric.buildService((Class) managerClass, intent).create().get(), intent);
    }

    private void handle(Object service, Intent intent) throws Exception {
        // getDeclaredMethod needs onHandleIntent declared on the manager class itself;
        // setAccessible lets reflection call it when it is not public.
        Method onHandleIntent = managerClass.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
    }

    /** The short names of the manager's broadcasts, in order. */
    private List<String> broadcasts() {
        List<String> names = new ArrayList<String>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            String action = sent.getAction();
            // Fails if anything but this station's manager broadcast during the test.
            assertTrue(action, action.startsWith(P + station + ".PlaylistManager.broadcast."));
            // Keeps the text after the last dot, e.g. PLAYLIST_SAVED.
            names.add(action.substring(action.lastIndexOf('.') + 1));
        }
        return names;
    }

    private Intent last() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private String status() {
        // Returns null when the manager never wrote a status.
        return app.getSharedPreferences(P + station + ".PlaylistManager", Context.MODE_PRIVATE).getString("STATUS", null);
    }

    private Playlist current() throws Exception {
        // With no parameter types, staticMethod finds the static no-argument getter that returns
        // Playlist.
        Playlist playlist = (Playlist) staticMethod().invoke(null);
        assertNotNull(playlist);
        return playlist;
    }

    private void setCurrent(Playlist playlist) throws Exception {
        staticMethod(Playlist.class).invoke(null, playlist);
    }

    /** The manager's static playlist getter or setter, whatever that manager calls it. */
    private Method staticMethod(Class<?>... params) {
        // Returns the first static method with exactly these parameter types; a getter must also
        // return Playlist, while a setter's return type is not checked. If several match, the
        // first in getDeclaredMethods order wins.
        for (Method m : managerClass.getDeclaredMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && Arrays.equals(m.getParameterTypes(), params)
                    && (params.length > 0 || m.getReturnType() == Playlist.class)) {
                m.setAccessible(true);
                return m;
            }
        }
        throw new AssertionError("no static playlist accessor in " + managerClass);
    }
}
