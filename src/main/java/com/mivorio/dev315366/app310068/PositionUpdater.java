/*
 * Updates the elapsed-time text from the audio service's position, and the seek bar too when one
 * exists. It reposts itself every second while the service is playing.
 */
package com.mivorio.dev315366.app310068;

final class PositionUpdater implements Runnable {
    final Radio47879 radio;

    PositionUpdater(Radio47879 r) {
        radio = r;
    }

    @Override
    public final void run() {
        final int position;
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                // A position of -1 means no position is known, and the time shows "0:00" instead
                // of a formatted value.
                if ((position = radio.audioService.getPosition()) != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setElapsedTime(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setElapsedTime("0:00");
                }
                // The repost happens only while playing, so the loop ends on pause or stop and
                // must be posted again to resume.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                if ((position = radio.audioService.getPosition()) != -1) {
                    radio.setElapsedTime(TimeFormatter.format(position));
                } else {
                    radio.setElapsedTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // With no seek bar, the delay is posted through timeCurrentView, so that view
                    // must not be null.
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
