/*
 * Clears the showingTrackInfo flag on the Radio156394 screen when its dialog is cancelled.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Radio156394 radio;
    
    DismissCancelListener(Radio156394 radioArg) {
        radio = radioArg;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
