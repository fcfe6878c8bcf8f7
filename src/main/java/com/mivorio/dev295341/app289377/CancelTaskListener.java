/*
 * When its dialog is cancelled and a track info load task exists, it cancels that task,
 * interrupting it if running. It then stops the loading state, resets the track info and removes
 * dialog 3.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio156394 radio;

    CancelTaskListener(Radio156394 radioArg) {
        radio = radioArg;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoLoadTask != null) {
            radio.trackInfoLoadTask.cancel(true);
            radio.stopInfoLoading();
            radio.resetTrackInfo();
            radio.removeDialog(3);
        }
    }
}
