/*
 * Each run toggles the visibility of the Radio156394 current time view, so posting it repeatedly
 * makes the time text blink.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Radio156394 radio;

    BlinkRunnable(Radio156394 radioArg) {
        radio = radioArg;
    }
    
    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.pendingFlag) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            
            // Flipping the flag after each run alternates visible and invisible; a null view
            // leaves the flag unchanged.
            radio.pendingFlag = !radio.pendingFlag;
        }
    }
}
