/*
 * Counterpart of AudioCacheLoader: it writes, with AudioCacheMap.writeTo, the file that readFrom
 * parses back. Requests run one at a time on the IntentService thread. The reply echoes FILENAME
 * but does not carry the map back.
 */
package com.mivorio.dev295341.app289377;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the app file named by FILENAME on a worker thread, then
 * broadcasts SAVED, or ERROR when there is nothing to save or the write fails.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.FILENAME");
		// The map comes back through AudioCacheMap.CREATOR, so it arrives with no listener.
		AudioCacheMap map = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev295341.app289377.extra.AUDIO_CACHE");
		boolean saved = false;
		if ( fileName != null && fileName.length() > 0 && map != null ) {
			try {
				// MODE_PRIVATE replaces any earlier file of that name rather than appending to it.
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)));
				try {
					map.writeTo(out);
				}
				finally {
					// close flushes the buffer; if that flush throws, saved stays false and ERROR
					// is sent.
					out.close();
				}
				// Set only after both writeTo and close have returned normally.
				saved = true;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		Intent broadcast = new Intent(saved ? "com.mivorio.dev295341.app289377.AudioCacheSaver.broadcast.SAVED"
				: "com.mivorio.dev295341.app289377.AudioCacheSaver.broadcast.ERROR");
		broadcast.setPackage(getPackageName());
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev295341.app289377.extra.FILENAME", fileName);
		sendBroadcast(broadcast);
	}
}
