/*
 * Clears the showingTrackInfo flag on the Radio156394 screen when any button of its dialog is
 * clicked, whatever the button index.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final Radio156394 radio;
    
    DismissClickListener(Radio156394 radioArg) {
        radio = radioArg;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        radio.showingTrackInfo = false;
    }
}
