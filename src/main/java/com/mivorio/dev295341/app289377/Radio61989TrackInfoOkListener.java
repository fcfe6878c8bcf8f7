/*
 * Click listener that resets showingTrackInfo for any button, since the which argument is not
 * examined; it makes no dialog call of its own.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * OK on Radio61989's track info dialog clears showingTrackInfo, the same as cancelling it.
 */
final class Radio61989TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio61989 radio;

    Radio61989TrackInfoOkListener(Radio61989 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
