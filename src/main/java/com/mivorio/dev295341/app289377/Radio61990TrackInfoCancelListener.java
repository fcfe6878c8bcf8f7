/*
 * Clears Radio61990's showingTrackInfo when its dialog is cancelled. This is the only state it
 * touches, and the flag is set again the next time dialog 2 is shown.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancelling Radio61990's track info dialog clears showingTrackInfo, the same as pressing OK.
 */
final class Radio61990TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
    final Radio61990 radio;

    Radio61990TrackInfoCancelListener(Radio61990 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        radio.showingTrackInfo = false;
    }
}
