/*
 * Click handler for Radio61996 that ignores which button was pressed and only writes false into
 * showingTrackInfo, touching no field or dialog.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * OK on the track info dialog clears showingTrackInfo, the same as cancelling it.
 */
final class Radio61996TrackInfoOkListener implements DialogInterface.OnClickListener
{
    final Radio61996 radio;

    Radio61996TrackInfoOkListener(final Radio61996 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.radio.showingTrackInfo = false;
    }
}
