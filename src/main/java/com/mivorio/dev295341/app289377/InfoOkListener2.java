/*
 * Sets a Radio61992 screen's showingTrackInfo to false whichever button n names.
 * InfoCancelListener3 handles a cancel of the same dialog.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button press of Radio61992's track info dialog.
 */
final class InfoOkListener2 implements DialogInterface.OnClickListener
{
    final Radio61992 radio;

    InfoOkListener2(final Radio61992 radio2)
    {
        this.radio = radio2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int n)
    {
        this.radio.showingTrackInfo = false;
    }
}
