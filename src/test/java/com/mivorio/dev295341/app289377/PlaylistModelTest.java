/*
 * Tests the playlist model directly: building from the Radio156386 resource arrays and from inline
 * arrays whose .pls and .m3u entries come from a local JDK HttpServer, adapter rows, JSON save and
 * load through PlaylistFile, Parcel round trips, and the next and previous index rules. setUp
 * binds the server to a free port and serves fixed bodies; base holds its URL so expected URIs can
 * include it.
 */
package com.mivorio.dev295341.app289377;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class PlaylistModelTest {

	private static final String PATH = "Radio156386/radio_playlist_289377_295341_156386";

	private Context ctx;
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, which is read back only after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Two entries: an absolute stream titled Main and a relative "/backup" with no title,
		// which is expected to resolve against the server and keep the entry's own title "Pls".
		serve("/listen.pls", "[playlist]\nNumberOfEntries=2\nFile1=http://127.0.0.1:18000/stream\nTitle1=Main\nFile2=/backup\n");
		// The EXTINF title Low and relative "low" are expected to become base + "/low" as a STREAM
		// item.
		serve("/listen.m3u", "#EXTM3U\n#EXTINF:-1,Low\nlow\n");
		serve("/broken.pls", "<html>not a playlist</html>\n");
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void serve(String path, final String body) {
		// Each context answers 200 with the exact byte length; closing the body in
		// try-with-resources ends the exchange.
		server.createContext(path, exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
	}

	private Playlist stationPlaylist() {
		return new PlaylistExpander(ctx)
				.setPath(PATH)
				.setTrackResources(ctx, R.array.Radio156386_track_files, R.array.Radio156386_track_titles,
						R.array.Radio156386_track_descriptions, R.array.Radio156386_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaybackOrder(PlaybackOrder.SEQUENTIAL)
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass("com.mivorio.dev295341.app289377.Radio156386")
				.build();
	}

	@Test
	public void buildsTheStationPlaylistFromItsArraysAndShowsItsRows() {
		assertTrue(Playlist.isExpandable(ctx, R.array.Radio156386_track_types, R.array.Radio156386_track_files));

		Playlist p = stationPlaylist();
		assertEquals(4, p.size());
		assertEquals(PATH, p.getFolder());
		assertEquals(0, p.getCurrentIndex());
		assertTrue(p.getItem(0).isAsset());
		assertTrue(p.getItem(1).getTrackType().isLiveStream());
		assertTrue(p.getItem(3).isDownloadable());
		assertEquals("http://127.0.0.1:18000/stream", p.getUriAt(1));

		PlaylistAdapter adapter = new PlaylistAdapter(ctx, p, R.layout.audio_list_row_radio156386);
		View row = adapter.getView(1, null, new FrameLayout(ctx));
		// Row views take the title into text1 and the description into text2.
		assertEquals("Radio156386 live", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("The live stream", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
	}

	@Test
	public void expandsPlsAndM3uEntriesIntoTheirStreams() {
		PlaylistExpander expander = new PlaylistExpander(PATH, null);
		Playlist p = expander.addTracks(
				new String[] {"track.wav", base + "/listen.pls", base + "/listen.m3u"},
				new String[] {"Asset", "Pls", "M3u"},
				new String[] {"a", "b", "c"},
				new String[] {"asset", "playlist", "playlist"}).build();

		assertEquals(4, p.size());
		assertEquals("http://127.0.0.1:18000/stream", p.getUriAt(1));
		assertEquals("Main", p.getItem(1).getTitle());
		assertEquals(base + "/backup", p.getUriAt(2));
		assertEquals("Pls", p.getItem(2).getTitle());
		assertEquals(base + "/low", p.getUriAt(3));
		assertEquals("Low", p.getItem(3).getTitle());
		assertEquals(TrackType.STREAM, p.getItem(3).getTrackType());
		// isSamePlaylist holds here although titles and later URIs differ from the station
		// playlist's items.
		assertTrue(p.isSamePlaylist(stationPlaylist()));
	}

	@Test
	public void unreachableMalformedOrCancelledExpansionBuildsNothing() {
		String[] one = {"x"};
		// missing.pls has no registered context, so the server answers 404 and nothing is built;
		// broken.pls is fetched but is not a playlist.
		assertNull(new PlaylistExpander(PATH, null)
				.addTracks(new String[] {base + "/missing.pls"}, one, one, new String[] {"playlist"}).build());
		assertNull(new PlaylistExpander(PATH, null)
				.addTracks(new String[] {base + "/broken.pls"}, one, one, new String[] {"playlist"}).build());

		PlaylistExpander cancelled = new PlaylistExpander(PATH, null);
		// Cancelling before addTracks makes build return null and the flag stays set afterwards.
		cancelled.cancel();
		assertNull(cancelled.addTracks(new String[] {base + "/listen.pls"}, one, one, new String[] {"playlist"}).build());
		assertTrue(cancelled.isCancelled());
	}

	@Test
	public void savesAndLoadsThePlaylistAsJson() throws Exception {
		Playlist p = stationPlaylist();
		p.setCurrentIndex(2);
		p.setPlaybackOrder(PlaybackOrder.SHUFFLE);
		long before = System.currentTimeMillis();
		new PlaylistFile(p).save(ctx, "Radio156386_playlist.json");

		PlaylistFile file = new PlaylistFile();
		file.load(ctx, "Radio156386_playlist.json");
		assertFalse(file.isCancelled() || file.hasFailed());
		// The saved timestamp falls between the time taken before saving and now.
		assertTrue(file.timestamp >= before && file.timestamp <= System.currentTimeMillis());
		Playlist loaded = file.toPlaylist(ctx);
		assertEquals(4, loaded.size());
		assertEquals(2, loaded.getCurrentIndex());
		assertEquals(PlaybackOrder.SHUFFLE, loaded.getPlaybackOrder());
		assertEquals("com.mivorio.dev295341.app289377.Radio156386", loaded.getOwnerClass());
		assertTrue(AudioItem.isSameTrack(p.getItem(3), loaded.getItem(3)));
		assertTrue(loaded.getItem(0).isAsset());
		assertTrue(loaded.isSamePlaylist(p));
		// The loaded playlist matches the original by content but is a separate object.
		assertFalse(loaded.isSameInstance(p));

		try (FileOutputStream out = ctx.openFileOutput("Radio156387_playlist.json", Context.MODE_PRIVATE)) {
			out.write("{not json".getBytes("UTF-8"));
		}
		PlaylistFile corrupt = new PlaylistFile();
		corrupt.load(ctx, "Radio156387_playlist.json");
		// Corrupt JSON sets hasFailed rather than throwing.
		assertTrue(corrupt.hasFailed());

		try {
			// A missing file throws FileNotFoundException instead, so callers must handle both
			// outcomes.
			new PlaylistFile().load(ctx, "Radio61979_playlist.json");
			throw new AssertionError("no FileNotFoundException");
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void parcelRoundTripKeepsPlaylistAndItems() {
		Playlist p = stationPlaylist();
		p.setCurrentIndex(3);
		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		p.setPlaybackState(PlaybackState.Paused);

		Parcel parcel = Parcel.obtain();
		p.writeToParcel(parcel, 0);
		// Rewinding to 0 is needed before the creator can read back what was written.
		parcel.setDataPosition(0);
		Playlist copy = (Playlist) Playlist.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		assertEquals(4, copy.size());
		assertEquals(PATH, copy.getId());
		assertEquals(3, copy.getCurrentIndex());
		assertEquals(RepeatMode.ALL_TRACKS, copy.getRepeatMode());
		assertEquals(PlaybackState.Paused, copy.getPlaybackState());
		assertEquals(TrackType.FILE, copy.getCurrentItem().getTrackType());
		assertEquals(3, copy.indexOfUri(p.getUriAt(3)));
		// indexOf does not match the original item object against the copy, while indexOfUri finds
		// it by URI at 3.
		assertEquals(-1, copy.indexOf(p.getItem(3)));
	}

	@Test
	public void nextAndPreviousFollowOrderAndRepeat() {
		Playlist p = stationPlaylist();
		p.setCurrentIndex(0);
		// Previous from 0 wraps to 3 and manual next from 3 wraps to 0, while an automatic next
		// from the last index with repeat off gives -1.
		p.moveToPrevious();
		assertEquals(3, p.getCurrentIndex());
		p.moveToNext(AdvanceMode.MANUAL);
		assertEquals(0, p.getCurrentIndex());

		p.setCurrentIndex(3);
		p.moveToNext(AdvanceMode.AUTOMATIC);
		assertEquals(-1, p.getCurrentIndex());

		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		p.setCurrentIndex(3);
		p.moveToNext(AdvanceMode.AUTOMATIC);
		assertEquals(0, p.getCurrentIndex());

		p.setRepeatMode(RepeatMode.ONE_TRACK);
		// ONE_TRACK keeps an automatic advance on the same index, but a manual next still moves
		// on.
		p.moveToNext(AdvanceMode.AUTOMATIC);
		assertEquals(0, p.getCurrentIndex());
		p.moveToNext(AdvanceMode.MANUAL);
		assertEquals(1, p.getCurrentIndex());

		p.setRepeatMode(RepeatMode.OFF);
		p.setPlaybackOrder(PlaybackOrder.SHUFFLE);
		// In shuffle an automatic next never repeats the current index and never leaves the list,
		// even with repeat off, over 20 steps.
		for (int i = 0; i < 20; i++) {
			int before = p.getCurrentIndex();
			p.moveToNext(AdvanceMode.AUTOMATIC);
			assertNotEquals(before, p.getCurrentIndex());
			assertTrue(p.isValidIndex(p.getCurrentIndex()));
		}
	}
}
