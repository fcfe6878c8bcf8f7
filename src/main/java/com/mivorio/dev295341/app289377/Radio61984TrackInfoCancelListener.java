/*
 * Cancel listener that sets Radio61984's showingTrackInfo to false; InfoCallback and
 * InfoErrorRunnable set it true just before showing dialog 2.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancelling the Radio61984 track info dialog clears showingTrackInfo, the same as pressing OK.
 */
final class Radio61984TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio61984 radio;

    Radio61984TrackInfoCancelListener(Radio61984 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
