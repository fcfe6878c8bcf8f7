/*
 * Clears Radio156387's showingTrackInfo when the track info dialog is cancelled, for example by
 * back or a touch outside it.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancelling clears showingTrackInfo, the same as pressing OK.
 */
final class Radio156387DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio156387 radio;

    Radio156387DialogCancelListener(Radio156387 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
