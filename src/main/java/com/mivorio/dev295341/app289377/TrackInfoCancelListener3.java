/*
 * Marks the track info dialog as no longer showing by clearing showingTrackInfo when the dialog it
 * is attached to is cancelled.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

final class TrackInfoCancelListener3 implements DialogInterface.OnCancelListener {
            final Radio61988 radio;

            @Override
            public final void onCancel(DialogInterface dialoginterface)
            {
                radio.showingTrackInfo = false;
            }

            TrackInfoCancelListener3(Radio61988 radio61988)
            {
                radio = radio61988;
            }
}
