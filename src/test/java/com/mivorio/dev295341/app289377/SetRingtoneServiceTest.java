/*
 * Runs SetRingtoneService's onHandleIntent directly on a Robolectric-built instance with an
 * AudioItem, the asset folder and a RingtoneManager type, then checks the last broadcast, the
 * default sound URI for that type and the media store insert. The shadow content resolver records
 * inserts; mediaRow registers an output stream on the URI the n-th insert returns so the copied
 * bytes can be compared with the asset.
 */
package com.mivorio.dev295341.app289377;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * SetRingtoneService run as a screen starts it. The test plays the media store: it takes the
 * bytes written to each inserted row.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private static final String FOLDER = "Radio61994/radio_playlist_289377_295341_61994";

    private Application app;
    private ShadowContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = shadowOf(app.getContentResolver());
        // External storage reports as mounted in every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the service as the screens start it and returns the last broadcast it sent. */
    private Intent setAsSound(AudioItem item, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(SetRingtoneService.AUDIO_ITEM, item)
                .putExtra(SetRingtoneService.AUDIO_FOLDER, FOLDER)
                .putExtra(SetRingtoneService.RINGTONE_TYPE, type);
        Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /** The row the media store gives the n-th insert, and the stream that takes its bytes. */
    private ByteArrayOutputStream mediaRow(int n) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream must be registered before the service opens the row; the first insert lands
        // at row(1), as the tests expect.
        resolver.registerOutputStream(row(n), out);
        return out;
    }

    private static Uri row(int n) {
        return Uri.withAppendedPath(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), "" + n);
    }

    @Test
    public void assetBecomesDefaultRingtone() throws Exception {
        ByteArrayOutputStream copy = mediaRow(1);
        Intent result = setAsSound(new AudioItem("track.wav", "Morning", null, TrackType.ASSET),
                RingtoneManager.TYPE_RINGTONE);

        assertEquals(SetRingtoneService.RINGTONE_SET, result.getAction());
        // The default ringtone now points at the inserted row.
        assertEquals(row(1), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        try (InputStream asset = app.getAssets().open(FOLDER + "/track.wav")) {
            // The row's bytes must equal the asset at FOLDER + "/track.wav".
            assertArrayEquals(asset.readAllBytes(), copy.toByteArray());
        }
        assertTrue(resolver.getInsertStatements().get(0).getContentValues()
                .getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
    }

    @Test
    public void alarmAndNotificationSetTheirTypes() {
        int[] types = { RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION };
        String[] flags = { MediaStore.Audio.AudioColumns.IS_ALARM, MediaStore.Audio.AudioColumns.IS_NOTIFICATION };
        for (int i = 0; i < types.length; i++) {
            // Each loop's insert takes the next row, i + 1, so row numbers line up with the insert
            // statements' order.
            mediaRow(i + 1);
            Intent result = setAsSound(new AudioItem("track.wav", "Morning", null, TrackType.ASSET), types[i]);

            assertEquals(SetRingtoneService.RINGTONE_SET, result.getAction());
            assertEquals(row(i + 1), RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
            assertTrue(resolver.getInsertStatements().get(i).getContentValues().getAsBoolean(flags[i]));
        }
        // Setting alarm and notification leaves the default ringtone unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void liveStreamIsRefused() {
        Intent result = setAsSound(new AudioItem("http://127.0.0.1:18000/stream", "Live", null, TrackType.STREAM),
                RingtoneManager.TYPE_ALARM);

        // A live stream gets an ERROR broadcast with unable_to_set_live_stream, no insert and no
        // alarm default.
        assertEquals(SetRingtoneService.ERROR, result.getAction());
        assertEquals(app.getString(R.string.unable_to_set_live_stream),
                result.getStringExtra(SetRingtoneService.ERROR_MESSAGE));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        assertTrue(resolver.getInsertStatements().isEmpty());
    }
}
