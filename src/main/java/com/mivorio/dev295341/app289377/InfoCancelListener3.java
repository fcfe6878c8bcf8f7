/*
 * Sets a Radio61992 screen's showingTrackInfo to false when its dialog is cancelled.
 * InfoOkListener2 covers button presses on the same screen.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when Radio61992's track info dialog is cancelled.
 */
final class InfoCancelListener3 implements DialogInterface.OnCancelListener
{
    final Radio61992 radio;

    InfoCancelListener3(final Radio61992 radio2)
    {
        this.radio = radio2;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        this.radio.showingTrackInfo = false;
    }
}
