/*
 * Each run reads radio.audioService's position, puts it on radio.seekBar and in the time text, and
 * posts radio.positionUpdater again. It posts on seekBar when the screen has one and on
 * currentTimeView otherwise.
 */
package com.mivorio.dev295341.app289377;

/**
 * Shows the playback position of Radio61992, re-posting itself once a second while playing.
 */
final class PositionRunnable implements Runnable {
            final Radio61992 radio;

            @Override
            public final void run()
            {
                // With no audio service, nothing is updated or posted, so the loop stops until
                // something posts it again.
                if(radio.audioService != null) {
                    if (radio.seekBar != null) {
                        int i = radio.audioService.getPosition();
                        // A position of -1 is shown as "0:00", while the seek bar still receives
                        // -1.
                        if (i != -1) {
                            radio.seekBar.setProgress(i);
                            radio.setTimeText(TimeFormatter.format(i));
                        } else {
                            radio.seekBar.setProgress(i);
                            radio.setTimeText("0:00");
                        }
                        // Rescheduling only while playing means a pause or stop ends the loop
                        // until something posts it again.
                        if (radio.audioService.isPlaying()) {
                            // postDelayed runs the runnable on the view's UI thread, so the seek
                            // bar and text are only ever touched there.
                            radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                        }
                    } else {
                        // This path posts on currentTimeView, so that view needs to be non-null
                        // while playing.
                        Radio61992.getGridHelper();
                        int position = radio.audioService.getPosition();
                        if (position != -1) {
                            radio.setTimeText(TimeFormatter.format(position));
                        } else {
                            radio.setTimeText("0:00");
                        }
                        if (radio.audioService.isPlaying()) {
                            radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
                        }
                    }
                }
            }

            /**
             * Keeps the screen it updates, and every run reads that screen's fields afresh.
             */
            PositionRunnable(Radio61992 radio61992)
            {
                radio = radio61992;
            }
        }
