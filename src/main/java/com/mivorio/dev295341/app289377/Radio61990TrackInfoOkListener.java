/*
 * Resets Radio61990's showingTrackInfo on any button click, since which is not checked; it makes
 * no dialog call of its own.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * OK on Radio61990's track info dialog clears showingTrackInfo, the same as cancelling it.
 */
final class Radio61990TrackInfoOkListener implements DialogInterface.OnClickListener
{
    final Radio61990 radio;

    Radio61990TrackInfoOkListener(Radio61990 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }
}
