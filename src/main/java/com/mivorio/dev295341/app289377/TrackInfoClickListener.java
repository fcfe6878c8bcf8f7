/*
 * Clears showingTrackInfo when any button of its dialog is clicked; the button index is not looked
 * at.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

final class TrackInfoClickListener implements DialogInterface.OnClickListener {
            final Radio61988 radio;

            @Override
            public final void onClick(DialogInterface dialoginterface, int i) {
                radio.showingTrackInfo = false;
            }

            TrackInfoClickListener(Radio61988 radio61988) {
                radio = radio61988;
            }
}
