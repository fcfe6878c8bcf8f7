/*
 * Handles a button of Radio156387's track info dialog; whichever button is pressed,
 * showingTrackInfo becomes false.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * OK clears showingTrackInfo, the same as cancelling the dialog.
 */
final class Radio156387DialogClickListener implements DialogInterface.OnClickListener {
    final Radio156387 radio;

    Radio156387DialogClickListener(Radio156387 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored.
        radio.showingTrackInfo = false;
    }
}
