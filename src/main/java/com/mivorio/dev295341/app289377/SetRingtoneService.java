/*
 * IntentService that makes a track the device's default ringtone, notification sound or alarm.
 * onHandleIntent reads the item, an optional asset folder and the type from the intent, and
 * rejects live streams and unmounted external storage. It then has addToMediaStore copy the track
 * into the shared folder for that type and register it, and passes the returned URI to
 * RingtoneManager. Every outcome ends in one broadcast limited to this package: RINGTONE_SET on
 * success, ERROR with ERROR_MESSAGE otherwise.
 */
package com.mivorio.dev295341.app289377;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets a track as the default ringtone, notification sound or alarm. The bundled asset, or the
 * cached copy of a downloadable file, is copied to external storage, added to the media store as
 * that type and made the default with RingtoneManager. The result goes back to the screen as a
 * RINGTONE_SET or ERROR broadcast.
 */
public class SetRingtoneService extends IntentService {

    /**
     * Intent extra keys the caller sets: the AudioItem parcelable, the asset folder and the
     * RingtoneManager type.
     */
    static final String AUDIO_ITEM = "com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_ITEM";
    static final String AUDIO_FOLDER = "com.mivorio.dev295341.app289377.SetRingtoneService.AUDIO_FOLDER";
    static final String RINGTONE_TYPE = "com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_TYPE";
    /**
     * Broadcast actions sent back to the screen; ERROR_MESSAGE names the extra that carries the
     * error text.
     */
    static final String RINGTONE_SET = "com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET";
    static final String ERROR = "com.mivorio.dev295341.app289377.SetRingtoneService.ERROR";
    static final String ERROR_MESSAGE = "com.mivorio.dev295341.app289377.SetRingtoneService.ERROR_MESSAGE";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The item is dereferenced below without a null check, so the caller has to supply this
        // extra.
        AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
        String folder = intent.getStringExtra(AUDIO_FOLDER);
        // A missing type extra falls back to TYPE_RINGTONE.
        int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // Live streams are rejected first, so they get that message even when storage is
        // unmounted.
        if (item.getTrackType().isLiveStream()) {
            broadcast(ERROR, getString(R.string.unable_to_set_live_stream));
        } else if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            broadcast(ERROR, getString(R.string.unable_to_set_no_external_storage));
        } else {
            try {
                RingtoneManager.setActualDefaultRingtoneUri(this, type, addToMediaStore(item, folder, type));
                broadcast(RINGTONE_SET, null);
            } catch (IOException e) {
                broadcast(ERROR, e.getMessage());
            } catch (SecurityException e) {
                // WRITE_SETTINGS not granted
                broadcast(ERROR, e.getMessage());
            }
        }
    }

    /**
     * Copies the track into the public folder of its type and returns its media store URI.
     */
    private Uri addToMediaStore(AudioItem item, String folder, int type) throws IOException {
        InputStream in;
        String name;
        if (item.isAsset()) {
            // Folder "f" and uri "t.mp3" open "f/t.mp3", as in the screens' track info.
            String path = item.getUri();
            if (folder != null && !"".equals(folder)) {
                path = folder + "/" + path;
            }
            in = getAssets().open(path);
            // The display name is the last segment of the item URI, so "t.mp3" under folder "f" is
            // still named "t.mp3".
            name = new File(item.getUri()).getName();
        } else {
            // The cached copy of a downloaded file, named as AudioCacheMap names it.
            AudioCacheMap cache = new AudioCacheMap();
            name = cache.getFileName(item.getUri());
            in = new FileInputStream(new File(cache.getCacheDirectory(), name));
        }
        // TYPE_NOTIFICATION maps to the notifications folder, TYPE_ALARM to alarms, and every
        // other type, ringtone included, to ringtones.
        String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // The MIME type comes from the name's extension, so "t.mp3" looks up "mp3"; an extension
        // MimeTypeMap does not know stores null.
        values.put(MediaStore.MediaColumns.MIME_TYPE,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
        // The three flags mirror type, so exactly one is true for the three known types, and any
        // other type leaves all three false.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        ContentResolver resolver = getContentResolver();
        Uri uri;
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                // Scoped storage: the media store creates the file in the shared folder.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                uri = resolver.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                // A null insert result skips the copy and reaches the IOException below, after the
                // input has been closed.
                if (uri != null) {
                    copy(in, resolver.openOutputStream(uri));
                }
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                // If the folder cannot be made, the FileOutputStream below throws
                // FileNotFoundException, which is an IOException.
                dir.mkdirs();
                File file = new File(dir, name);
                copy(in, new FileOutputStream(file));
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                Uri table = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                // A copy set before is replaced, not listed twice.
                resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
                uri = resolver.insert(table, values);
            }
        } finally {
            // The input is closed on every path, including a failed copy; copy closes the output
            // itself.
            in.close();
        }
        if (uri == null) {
            throw new IOException("Media store insert failed");
        }
        return uri;
    }

    /**
     * Streams in 8 KB chunks until read returns -1 at end of stream, and closes out even when a
     * read or write throws. in is left for the caller to close.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    private void broadcast(String action, String message) {
        Intent intent = new Intent(action);
        // Limiting the broadcast to this package keeps it from reaching receivers in other apps.
        intent.setPackage(getPackageName());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (message != null) {
            intent.putExtra(ERROR_MESSAGE, message);
        }
        sendBroadcast(intent);
    }
}
