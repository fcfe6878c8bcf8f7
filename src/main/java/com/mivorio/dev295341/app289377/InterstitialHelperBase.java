/*
 * Static state shared through the class, plus a receiver that fills it in. While awaitingItem is
 * true, the first STATE_CHANGED broadcast whose state is Paused stores its CURRENT_ITEM extra in
 * currentItem and clears awaitingItem. Broadcasts with other states leave the fields alone.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {

    static AudioItem currentItem;
    static AudioServiceReceiver receiver;
    /**
     * Set by other code before an item is expected; the receiver clears it once it stores an item.
     */
    static boolean awaitingItem;

	/**
	 * Stores the current audio item once playback is paused while an item is awaited.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(null != intent) {

				String action = intent.getAction();
				String message = "AudioServiceReceiver onReceive(): " + action;

				if("com.mivorio.dev295341.app289377.broadcast.STATE_CHANGED".equals(action)) {
					String stateKey = "com.mivorio.dev295341.app289377.extra.STATE";
					String state = intent.getStringExtra(stateKey);
					String stateMessage = "AudioServiceReceiver onReceive(): " + state;

					// valueOf throws if the STATE extra is missing or is not a PlaybackState name.
					PlaybackState playbackState = PlaybackState.valueOf(state);
					// Only Paused is acted on; other states fall out of the switch.
					switch(playbackState) {
					case Paused:
	                    if(InterstitialHelperBase.awaitingItem) {
	                        String currentItemKey = "com.mivorio.dev295341.app289377.extra.CURRENT_ITEM";
	                        InterstitialHelperBase.currentItem = (AudioItem)intent.getParcelableExtra(currentItemKey);
	                        InterstitialHelperBase.awaitingItem = false;
						}
						break;
					}

				}
			}
		}
	}
}
