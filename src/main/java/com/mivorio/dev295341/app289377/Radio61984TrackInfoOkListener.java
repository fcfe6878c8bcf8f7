/*
 * Click listener that sets Radio61984's showingTrackInfo to false for any button, reading neither
 * dialog nor which and dismissing nothing itself.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * OK on the Radio61984 track info dialog clears showingTrackInfo, the same as cancelling it.
 */
final class Radio61984TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio61984 radio;

    Radio61984TrackInfoOkListener(Radio61984 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
