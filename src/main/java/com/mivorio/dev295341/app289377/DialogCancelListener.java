/*
 * Cancel listener for Radio156386: it ignores the dialog it is given and only resets
 * showingTrackInfo to false.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track info dialog is cancelled.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio156386 radio;

    DialogCancelListener(Radio156386 radioArg) {
        radio = radioArg;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
