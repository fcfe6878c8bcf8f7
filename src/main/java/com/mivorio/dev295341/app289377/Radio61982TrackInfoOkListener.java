/*
 * Click listener for Radio61982's track info dialog that sets showingTrackInfo to false whatever
 * button index arrives in which.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * OK on Radio61982's track info dialog clears showingTrackInfo, the same as cancelling it.
 */
final class Radio61982TrackInfoOkListener implements DialogInterface.OnClickListener {

    final Radio61982 radio;

    Radio61982TrackInfoOkListener(final Radio61982 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
