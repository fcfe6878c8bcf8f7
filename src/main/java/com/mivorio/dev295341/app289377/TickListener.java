/*
 * Alternates the time view of a Radio61983 screen. The stopOnLeave field is the visibility phase,
 * which each run reads and then inverts.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;

/**
 * Each run flips a Radio61983 screen's current-time view between visible and invisible. Nothing
 * happens while the view is null.
 */
final class TickListener implements Runnable {
    /**
     * Screen owning timeCurrentView and stopOnLeave. This class keeps no state of its own, so two
     * instances would share one phase.
     */
    final Radio61983 radio;

    TickListener(Radio61983 radioArg) {
        radio = radioArg;
    }
    
    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.stopOnLeave) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            
            // Flipped after applying, so the next run shows the opposite state.
            radio.stopOnLeave = !radio.stopOnLeave;
        }
    }
}
