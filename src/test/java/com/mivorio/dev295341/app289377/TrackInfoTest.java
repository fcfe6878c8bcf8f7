/*
 * Runs the three metadata loaders against a local stream server started fresh on a free port, and
 * collects what their listeners receive, in order, into one list. Stream errors are recorded as
 * the code, a space and the URL, so both an error and the empty metadata that follows it can be
 * checked. File tags come from Robolectric's metadata retriever, registered per data source before
 * each task runs.
 */
package com.mivorio.dev295341.app289377;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

	private StreamServer server;
	private final List<Object> results = new ArrayList<Object>();

	private final TrackListener2 streamListener = new TrackListener2() {
		public void onTrackLoaded(StreamMetadata metadata) {
			results.add(metadata);
		}

		public void onError(String url, int code) {
			results.add(code + " " + url);
		}
	};

	private final InfoLoadListener fileListener = new InfoLoadListener() {
		public void onMetadataLoaded(TrackMetadata metadata) {
			results.add(metadata);
		}
	};

	@Before
	public void startServer() throws Exception {
		server = new StreamServer(0);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** idles the main looper until the background task has delivered the given number of results */
	private void await(int count) throws InterruptedException {
		// Allows up to 500 rounds of idling plus a 20 ms sleep, about ten seconds, for the
		// background task to post its results; the count must then match exactly.
		for (int i = 0; i < 500 && results.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(count, results.size());
	}

	@Test
	public void liveStreamShowsTheServersStatusLine() throws Exception {
		server.setSongTitle("Artist - Song, live");
		String stream = "http://127.0.0.1:" + server.getPort() + "/stream";
		// Reading 64 bytes makes sure the server has counted this listener before the status line
		// is fetched.
		InputStream listening = new URL(stream).openStream();
		listening.read(new byte[64]);

		new MetadataTask(streamListener).execute(stream);
		await(1);

		StreamMetadata status = (StreamMetadata) results.get(0);
		assertEquals(1, status.getCurrentListeners());
		assertEquals(1, status.getStreamStatus());
		// 64 is the server's bitrate: 8000 one-byte samples per second times 8 bits, divided by
		// 1000.
		assertEquals(64, status.getBitrate());
		// The title holds a comma yet comes back whole, so everything after the sixth field is
		// read as the title.
		assertEquals("Artist - Song, live", status.getSongTitle());
		listening.close();
	}

	@Test
	public void malformedStatusLineReportsABadPageThenNoStreamData() throws Exception {
		// Three fields, where the computed status line has seven.
		server.setStatusLine("1,1,Song");
		String stream = "http://127.0.0.1:" + server.getPort() + "/stream";

		new MetadataTask(streamListener).execute(stream);
		await(2);

		assertEquals("-1 " + stream, results.get(0));
		// The failure must be followed by the shared empty instance, not by a new object.
		assertSame(StreamMetadata.empty(), results.get(1));
	}

	@Test
	public void serverDownReportsANetworkErrorThenNoStreamData() throws Exception {
		String stream = "http://127.0.0.1:" + server.getPort() + "/stream";
		// The server is stopped before the task runs, so the connection is refused.
		server.stop();

		new MetadataTask(streamListener).execute(stream);
		await(2);

		assertEquals("-2 " + stream, results.get(0));
		assertSame(StreamMetadata.empty(), results.get(1));
	}

	@Test
	public void bundledAssetShowsItsEmbeddedTags() throws Exception {
		AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets()
				.openFd("Radio41994/radio_playlist_289377_295341_41994/track.wav");
		// The data source must have the same descriptor, offset and length the task will use, or
		// the shadow retriever finds no tags.
		DataSource source = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Sox");

		new AssetInfoTask(fileListener).execute(fd);
		await(1);

		TrackMetadata tags = (TrackMetadata) results.get(0);
		assertEquals("Tone", tags.getTitle());
		assertEquals("Sox", tags.getArtist());
	}

	@Test
	public void remoteFileFallsBackToTheAlbumArtist() throws Exception {
		String file = "http://127.0.0.1:" + server.getPort() + "/track.wav";
		// Only the album artist is set, so the artist read back comes from it.
		ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
		ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");

		new RemoteInfoTask(fileListener).execute(file);
		await(1);

		TrackMetadata tags = (TrackMetadata) results.get(0);
		assertEquals("Band", tags.getArtist());
		assertEquals("1999", tags.getYear());
	}
}
