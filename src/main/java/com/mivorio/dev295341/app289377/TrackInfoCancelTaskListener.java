/*
 * When its dialog is cancelled and an info task exists, it cancels that task with true, stops the
 * loading state, clears the track info fields and removes dialog 3. With no infoTask nothing
 * happens.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

final class TrackInfoCancelTaskListener implements DialogInterface.OnCancelListener {
            final Radio61988 radio;

            @Override
            public final void onCancel(DialogInterface dialoginterface)
            {
                if(radio.infoTask != null)
                {
                    radio.infoTask.cancel(true);
                    radio.stopInfoLoading();
                    radio.resetTrackInfo();
                    radio.removeDialog(3);
                }
            }

            TrackInfoCancelTaskListener(Radio61988 radio61988)
            {
                radio = radio61988;
            }
}
