/*
 * Dialog cancel listener that sets Radio61982's showingTrackInfo back to false; the error runnable
 * sets it true just before showing dialog 2.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancelling Radio61982's track info dialog clears showingTrackInfo, the same as pressing OK.
 */
final class Radio61982TrackInfoCancelListener implements DialogInterface.OnCancelListener {

    final Radio61982 radio;

    Radio61982TrackInfoCancelListener(final Radio61982 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
