/*
 * Only resets showingTrackInfo, the flag set to true right before Radio61989 shows dialog 2; no
 * dialog or task state is changed.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancelling Radio61989's track info dialog clears showingTrackInfo, the same as pressing OK.
 */
final class Radio61989TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio61989 radio;

    Radio61989TrackInfoCancelListener(Radio61989 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
