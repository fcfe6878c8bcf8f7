/*
 * Static storage checks with no instances; a read-only mount passes isStorageAvailable but fails
 * isDownloadAllowed.
 */
package com.mivorio.dev295341.app289377;

import android.os.Environment;

/**
 * The two gates of the track cache, read from the state of external storage, where the cache
 * lives: cached files can be kept while it is readable, and downloads and deletes are allowed
 * while it is writable.
 */
final class CacheEnvironment {

	/**
	 * The private constructor keeps the class static-only.
	 */
	private CacheEnvironment() {
	}

	static boolean isStorageAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	static boolean isDownloadAllowed() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
