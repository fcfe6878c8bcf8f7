/*
 * Sets a Radio61983 screen's showingTrackInfo to false when a dialog button is pressed. It keeps
 * only the screen passed to its constructor.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Clears a Radio61983 screen's showingTrackInfo on any button press, whatever n is.
 */
final class OkClickListener implements DialogInterface.OnClickListener
{
    final Radio61983 radio;

    OkClickListener(final Radio61983 radio2)
    {
        this.radio = radio2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n)
    {
        this.radio.showingTrackInfo = false;
    }
}
