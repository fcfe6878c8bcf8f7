/*
 * Button listener for Radio156386: it ignores the dialog and the button pressed and only sets
 * showingTrackInfo to false.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button press, whatever which is.
 */
final class DialogOkListener implements DialogInterface.OnClickListener {
    final Radio156386 radio;

    DialogOkListener(Radio156386 radioArg) {
        radio = radioArg;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
