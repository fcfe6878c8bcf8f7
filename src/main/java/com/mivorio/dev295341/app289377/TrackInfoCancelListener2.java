/*
 * Cancel listener for Radio61987's track-info dialog.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the attached dialog is cancelled.
 */
final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener
{
    final Radio61987 radio;

    TrackInfoCancelListener2(final Radio61987 radio2)
    {
        this.radio = radio2;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        // Together with TrackInfoOkListener2, this clears the flag whether the dialog is backed
        // out of or closed with a button.
        this.radio.showingTrackInfo = false;
    }
}
