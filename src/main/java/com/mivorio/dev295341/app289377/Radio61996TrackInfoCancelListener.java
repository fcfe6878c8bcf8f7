/*
 * Runs when Radio61996's dialog is cancelled, for example by the back key, and only writes false
 * into showingTrackInfo; nothing else is closed or reset.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog clears showingTrackInfo, the same as pressing OK.
 */
final class Radio61996TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
    final Radio61996 radio;

    Radio61996TrackInfoCancelListener(final Radio61996 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        this.radio.showingTrackInfo = false;
    }
}
