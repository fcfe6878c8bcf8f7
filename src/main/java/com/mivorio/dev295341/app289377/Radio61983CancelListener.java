/*
 * Sets Radio61983's showingTrackInfo to false when its dialog is cancelled; InfoCallback and
 * InfoErrorRunnable set it true just before showing dialog 2.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Clears a Radio61983 screen's showingTrackInfo when the track info dialog is cancelled.
 */
final class Radio61983CancelListener implements DialogInterface.OnCancelListener
{
    final Radio61983 radio;

    Radio61983CancelListener(final Radio61983 radio2)
    {
        this.radio = radio2;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        this.radio.showingTrackInfo = false;
    }
}
