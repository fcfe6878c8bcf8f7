/*
 * IntentService worker: start intents are handled one at a time on a single background thread.
 * Every request ends in exactly one package-scoped broadcast that echoes the FILENAME extra, so a
 * receiver can match the reply to its request.
 */
package com.mivorio.dev295341.app289377;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache map from the app file named by FILENAME on a worker thread and broadcasts
 * LOADED with it as AUDIO_CACHE. A file that does not exist yet gives a new empty map for that
 * file; a missing name or an unreadable file gives ERROR.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		// The name given to super names the worker thread.
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.FILENAME");
		AudioCacheMap map = null;
		if ( fileName != null && fileName.length() > 0 ) {
			try {
				// openFileInput reads from the app's private files folder, and a name that
				// contains a path separator throws IllegalArgumentException.
				DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
				try {
					map = AudioCacheMap.readFrom(in);
				}
				finally {
					// The stream is closed in finally, so it is released even when readFrom
					// throws.
					in.close();
				}
			}
			catch (FileNotFoundException e) {
				// FileNotFoundException is caught before IOException, its superclass; the other
				// order would not compile.
				map = new AudioCacheMap();
			}
			catch (IOException e) {
				// map stays null here, which selects ERROR below.
				e.printStackTrace();
			}
		}
		Intent broadcast = new Intent(map != null ? "com.mivorio.dev295341.app289377.AudioCacheLoader.broadcast.LOADED"
				: "com.mivorio.dev295341.app289377.AudioCacheLoader.broadcast.ERROR");
		// setPackage limits delivery to receivers inside this app.
		broadcast.setPackage(getPackageName());
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The name is echoed even when it is null or empty, so ERROR replies carry it too.
		broadcast.putExtra("com.mivorio.dev295341.app289377.extra.FILENAME", fileName);
		if ( map != null ) {
			broadcast.putExtra("com.mivorio.dev295341.app289377.extra.AUDIO_CACHE", map);
		}
		sendBroadcast(broadcast);
	}
}
