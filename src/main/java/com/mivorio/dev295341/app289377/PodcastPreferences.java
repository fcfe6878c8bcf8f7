/*
 * Reads one string from the default shared preferences and maps it to a PlaybackMode.
 */
package com.mivorio.dev295341.app289377;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The playback-mode setting: stream, or download and play. Streaming unless the setting says
 * otherwise.
 */
public final class PodcastPreferences
{
	static final String KEY_PLAYBACK_MODE = "playback_mode";

	private PodcastPreferences()
	{
	}

	public static PlaybackMode getPlaybackMode(Context context)
	{
		String mode = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PLAYBACK_MODE, null);
		// Only the exact name "DOWNLOAD_AND_PLAY" selects download mode. A missing, null or other
		// value gives STREAM.
		return PlaybackMode.DOWNLOAD_AND_PLAY.name().equals(mode) ? PlaybackMode.DOWNLOAD_AND_PLAY : PlaybackMode.STREAM;
	}
}
