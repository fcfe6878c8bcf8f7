/*
 * Each run toggles the visibility of the Radio41994 current time view, so posting it repeatedly
 * makes the time text blink.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;

final class BlinkRunnableLegacy implements Runnable {
    final Radio41994 radio;

    BlinkRunnableLegacy(Radio41994 radioArg) {
        radio = radioArg;
    }
    
    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.dirty) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            
            // Flipping the flag after each run alternates visible and invisible; a null view
            // leaves the flag unchanged.
            radio.dirty = !radio.dirty;
        }
    }
}
