/*
 * Drives AudioService under Robolectric with a four-item playlist (a bundled asset, one stream and
 * two files) and checks its state broadcasts, current item, position and now-playing text. setUp
 * registers fake media with the shadow player, creates the service, binds to it to get the
 * instance, and hands it the playlist. Each test then sends command intents through send, which
 * drains the main looper so prepare and start callbacks have run before any assertion. The
 * broadcast helpers read the whole ordered history the application recorded since setUp.
 * finishTrack moves the clock by one track length so completion fires.
 */
package com.mivorio.dev295341.app289377;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * The same folder string the ringtone test uses to open track.wav from the assets.
     */
    private static final String FOLDER = "Radio61994/radio_playlist_289377_295341_61994";
    /**
     * These URIs only key the shadow player's media table; playback answers from the registered
     * MediaInfo, so nothing has to listen on the address.
     */
    private static final String A = "http://127.0.0.1:18000/a";
    private static final String B = "http://127.0.0.1:18000/b";
    private static final String C = "http://127.0.0.1:18000/c";

    private Application app;
    private ServiceController<AudioService> controller;
    private AudioService service;
    private Playlist playlist;
    /**
     * Incremented before each startCommand so every command gets a fresh start id.
     */
    private int startId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // every asset descriptor is one data source for the shadow player
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        // MediaInfo(1000, 0) gives each source a 1000 ms duration and no preparation delay, which
        // is why one idle finishes preparing and finishTrack's 1000 ms reaches the end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset"), new MediaInfo(1000, 0));
        for (String uri : new String[] {A, B, C}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new MediaInfo(1000, 0));
        }
        // Item order fixes the indices the tests pass: 0 is the asset, 1 is A (stream), 2 is B and
        // 3 is C (files).
        playlist = new Playlist(FOLDER, "Radio61994", Arrays.asList(
                new AudioItem("track.wav", "asset", null, TrackType.ASSET),
                new AudioItem(A, "a", null, TrackType.STREAM),
                new AudioItem(B, "b", null, TrackType.FILE),
                new AudioItem(C, "c", null, TrackType.FILE)));
        // The player type given here comes back as an extra on the Preparing broadcast, which the
        // first test checks.
        Intent start = new Intent("com.mivorio.dev295341.app289377.audio.action.START", null, app, AudioService.class)
                .putExtra(AudioService.EXTRA_PLAYER_TYPE, 3);
        controller = Robolectric.buildService(AudioService.class, start).create();
        // Binding returns a ServiceBinder whose getService is the created instance, so tests can
        // call its getters and setters directly alongside the intents.
        service = (AudioService) ((ServiceBinder) controller.get().onBind(start)).getService();
        service.setPlaylist(playlist);
        service.refreshPlaylist();
    }

    /**
     * An index below zero leaves EXTRA_TRACK_INDEX out, as pause, stop, next and previous act on
     * the current item.
     */
    private void send(String action, int index) {
        Intent intent = new Intent(action, null, app, AudioService.class);
        if (index >= 0) {
            intent.putExtra(AudioService.EXTRA_TRACK_INDEX, index);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
        // Idling runs the tasks the command posted; without it the state broadcasts would not yet
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void finishTrack() {
        // Advancing exactly the registered 1000 ms duration makes the shadow player complete the
        // track and run the service's completion handling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * The shadow application keeps every broadcast in send order, so filtered lists keep that
     * order across all commands in a test.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    private List<String> states() {
        List<String> states = new ArrayList<String>();
        for (Intent intent : broadcasts(AudioService.BROADCAST_STATE_CHANGED)) {
            states.add(intent.getStringExtra(AudioService.EXTRA_STATE));
        }
        return states;
    }

    private String playing() {
        // For the asset item this is its file name, "track.wav".
        return service.getCurrentItem().getUri();
    }

    @Test
    public void playsTheBundledAssetPreparingThenPlaying() {
        send(service.getPlayAction(), 0);

        assertEquals(Arrays.asList("Preparing", "Playing"), states());
        Intent preparing = broadcasts(AudioService.BROADCAST_STATE_CHANGED).get(0);
        assertEquals(3, preparing.getIntExtra(AudioService.EXTRA_PLAYER_TYPE, 0));
        // The now-playing text is the item's title, here "asset".
        assertEquals("asset", broadcasts(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED).get(0)
                .getStringExtra(AudioService.EXTRA_NOW_PLAYING_TEXT));
        assertEquals(1, broadcasts(AudioService.BROADCAST_TRACK_CHANGED).size());
        assertTrue(service.isPlaying());
        assertEquals(PlaybackState.Playing, playlist.getPlaybackState());
    }

    @Test
    public void pauseSendsTheItemAndPlayResumesIt() {
        send(service.getPlayAction(), 1);
        // Letting 400 ms pass gives the stream a nonzero position before it is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        send(service.getPauseAction(), -1);

        // Index 2 is the third state broadcast, after Preparing and Playing.
        Intent paused = broadcasts(AudioService.BROADCAST_STATE_CHANGED).get(2);
        assertEquals("Paused", paused.getStringExtra(AudioService.EXTRA_STATE));
        assertEquals(A, ((AudioItem) paused.getParcelableExtra(AudioService.EXTRA_CURRENT_ITEM)).getUri());
        List<Intent> positions = broadcasts(AudioService.BROADCAST_POSITION_CHANGED);
        int pausedAt = positions.get(positions.size() - 1).getIntExtra(AudioService.EXTRA_SEEK_POSITION, -1);
        // The last position broadcast equals the service's position, so pausing reports where
        // playback froze.
        assertEquals(service.getPosition(), pausedAt);

        send(service.getPlayAction(), playlist.getCurrentIndex());

        // Resuming adds Playing with no second Preparing, so the item is not prepared again, and
        // the position never goes back before pausedAt.
        assertEquals(Arrays.asList("Preparing", "Playing", "Paused", "Playing"), states());
        assertTrue(service.getPosition() >= pausedAt);
    }

    @Test
    public void stopEndsPlayback() {
        send(service.getPlayAction(), 2);
        send(service.getStopAction(), -1);

        assertEquals(Arrays.asList("Preparing", "Playing", "Stopped"), states());
        assertTrue(service.isStopped());
        // After stop the position reads -1 and the now-playing text falls back to the no_track
        // string.
        assertEquals(-1, service.getPosition());
        assertEquals(app.getString(R.string.no_track), service.getNowPlayingText());
    }

    @Test
    public void nextAndPreviousStepThroughTheListInOrder() {
        send(service.getPlayAction(), 3);
        // Manual next from the last index 3 wraps to 0 even though repeat is off; previous then
        // wraps from 0 back to 3, then steps to 2.
        send(service.getNextAction(), -1);
        assertEquals("track.wav", playing());
        send(service.getPreviousAction(), -1);
        assertEquals(C, playing());
        send(service.getPreviousAction(), -1);
        assertEquals(B, playing());
        assertTrue(service.isPlaying());
    }

    @Test
    public void nextInShufflePlaysAnotherTrack() {
        playlist.setPlaybackOrder(PlaybackOrder.SHUFFLE);
        send(service.getPlayAction(), 1);
        for (int i = 0; i < 5; i++) {
            String before = playing();
            send(service.getNextAction(), -1);
            assertNotEquals(before, playing());
            assertTrue(service.isPlaying());
        }
        int current = playlist.getCurrentIndex();
        send(service.getPreviousAction(), -1);
        // Previous still steps back one place in list order under shuffle: with current 0 it
        // expects index (0 + 3) % 4 = 3.
        assertEquals(playlist.getUriAt((current + 3) % 4), playing());
    }

    @Test
    public void repeatOneReplaysTheTrack() {
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 2);
        finishTrack();

        assertEquals(B, playing());
        // ONE_TRACK replays B on completion, so a second Preparing and Playing pair follows.
        assertEquals(Arrays.asList("Preparing", "Playing", "Preparing", "Playing"), states());
    }

    @Test
    public void repeatAllWrapsToTheFirstTrack() {
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), 3);
        // With ALL_TRACKS, finishing index 3 wraps to index 0.
        finishTrack();

        assertEquals("track.wav", playing());
        assertTrue(service.isPlaying());
    }

    @Test
    public void repeatOffGoesOnThenStopsAfterTheLastTrack() {
        send(service.getPlayAction(), 2);
        // With repeat off, finishing index 2 moves on to 3; finishing 3 has no next track and
        // appends Stopped.
        finishTrack();
        assertEquals(C, playing());
        finishTrack();

        assertEquals(Arrays.asList("Preparing", "Playing", "Preparing", "Playing", "Stopped"), states());
        assertTrue(service.isStopped());
    }

    @Test
    public void aSourceThatFailsEndsInError() {
        // The registered IOException makes C's data source fail, giving Preparing then Stopped and
        // exactly one error broadcast built from unable_to_play and the title "c".
        ShadowMediaPlayer.addException(DataSource.toDataSource(C), new IOException("unreachable"));
        send(service.getPlayAction(), 3);

        assertEquals(Arrays.asList("Preparing", "Stopped"), states());
        List<Intent> errors = broadcasts(AudioService.BROADCAST_ERROR);
        assertEquals(1, errors.size());
        assertEquals(app.getString(R.string.unable_to_play, "c"),
                errors.get(0).getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
    }

    @Test
    public void aDownloadWithAutoplayPlaysTheCachedFile() throws IOException {
        File cached = File.createTempFile("track", ".wav");
        // B's own URI fails, so B can only play through the cached file registered on the next
        // line.
        ShadowMediaPlayer.addException(DataSource.toDataSource(B), new IOException("offline"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()), new MediaInfo(1000, 0));
        Intent downloaded = new Intent("com.mivorio.dev295341.app289377.AudioCache.broadcast.DOWNLOADED");
        downloaded.setPackage(app.getPackageName());
        downloaded.addCategory(Intent.CATEGORY_DEFAULT);
        downloaded.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", B);
        downloaded.putExtra("com.mivorio.dev295341.app289377.extra.TO_PATH", cached.getAbsolutePath());
        downloaded.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", true);
        app.sendBroadcast(downloaded);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(B, playing());
        assertTrue(service.isPlaying());
        // The service still reports B's URI and index 2 while playing from the cached path.
        assertEquals(2, playlist.getCurrentIndex());
    }
}
