/*
 * Click listener for Radio61987's track-info dialog.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button press, whatever n is.
 */
final class TrackInfoOkListener2 implements DialogInterface.OnClickListener
{
    final Radio61987 radio;

    TrackInfoOkListener2(final Radio61987 radio2)
    {
        this.radio = radio2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n)
    {
        // Only the flag changes; this listener does not dismiss or remove the dialog itself.
        this.radio.showingTrackInfo = false;
    }
}
